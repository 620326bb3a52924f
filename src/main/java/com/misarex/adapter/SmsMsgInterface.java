/*
 * Callback that receives the number, the text and the single final outcome of an SMS send.
 */
package com.misarex.adapter;

public interface SmsMsgInterface {
    enum SMS_SEND_RESULT{
        SMS_SEND_SUCCESSFUL,
        SMS_SEND_FAIL ,
    };
    void smsSendResult(String phoneNum,String content,SMS_SEND_RESULT sendResult);
}
