/*
 * Sends one SMS text, possibly split into several parts, and reports a single outcome through an
 * SmsMsgInterface callback. opSmsSendMsg registers the sent and delivered receivers, stores the
 * callback and sends every part with the same sent intent. opSendMessage counts the part
 * confirmations down and then calls smsSendResult. smsSendResult unregisters both receivers,
 * resets the count and passes the number and text to the callback. A failure on any part ends the
 * send at once, and delivery reports are received but ignored.
 */
package com.misarex.adapter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import java.util.List;

/**
 * 本程序实现短信发送接口
 */
public class SmsMessageSend {
    private final static String SENT_SMS_ACTION = "com.misarex.activity.send";
    private final static String DELIVERED_SMS_ACTION = "com.misarex.activity.receive";

    private String smsPhoneNum; //电话号码
    private String smsRecordInfo; //短信内容
    private SmsMsgInterface smsMsgInterface; //短信接口
    /**
     * Counts the parts still awaiting a sent confirmation. It is reset to zero before each send
     * and after each outcome.
     */
    private int sendSmsCount = 0;

    /*
    卸载广播事件
     */
    private void smsUnregBroadcastReceiver(Context context)
    {
    // Both receivers are unregistered together. An exception, such as one from unregistering a
    // receiver that is not registered, is only printed.
    try
        {
            context.unregisterReceiver(opSendMessage);
            context.unregisterReceiver(opReceiver);
        }
    catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /*
    发送短信结果
     */
    private void smsSendResult(Context context,SmsMsgInterface.SMS_SEND_RESULT sendResult)
    {
        smsUnregBroadcastReceiver(context);
        sendSmsCount=0;
        if (smsMsgInterface!=null){
            smsMsgInterface.smsSendResult(smsPhoneNum,smsRecordInfo,sendResult);
        }
    }
    /*
    发短信语句
     */
    private void smsSendContent(Context context,String number,String smsText)
    {
        SmsManager smsManager=SmsManager.getDefault();
        PendingIntent sentIntent=PendingIntent.getBroadcast(context, 0, new Intent(SENT_SMS_ACTION), 0);
        PendingIntent deliveryIntent = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED_SMS_ACTION), 0);

        // Example: text needing three parts sets the count to 3, and three RESULT_OK broadcasts
        // bring it to 0 and report success once.
        List<String> divideContents = smsManager.divideMessage(smsText);

        sendSmsCount=0;
        smsPhoneNum=number;
        smsRecordInfo=smsText;

        for (String txt : divideContents) {
            sendSmsCount++;
            smsManager.sendTextMessage(number, null, txt, sentIntent, deliveryIntent);
        }
    }

    // 注册广播接收短信的状态
    private void smsRegBroadcastReceiver(Context context)
    {

        try {
            context.registerReceiver(opSendMessage, new IntentFilter(SENT_SMS_ACTION));
            context.registerReceiver(opReceiver, new IntentFilter(DELIVERED_SMS_ACTION));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private BroadcastReceiver opSendMessage=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
            if (action.equals(SENT_SMS_ACTION)){
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        sendSmsCount--;
                        if (sendSmsCount<=0){
                            // 短信发送成功
                            smsSendResult(context, SmsMsgInterface.SMS_SEND_RESULT.SMS_SEND_SUCCESSFUL);
                        }
                        break;
                    // Any result code other than RESULT_OK reports failure right away and
                    // unregisters both receivers, so confirmations for the remaining parts are no
                    // longer received.
                    default:
                        // 短信发送失败
                        smsSendResult(context,SmsMsgInterface.SMS_SEND_RESULT.SMS_SEND_FAIL);
                        break;
                }
            }
        }
    };

    private BroadcastReceiver opReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        String action =intent.getAction();
        if (action.equals(DELIVERED_SMS_ACTION)){
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    break;
                default:
                    break;
            }
        }
        }
    };
    /*
    公共用户接口
    参数说明：
    String phoneNum: 发送的电话号码
    String content:  发送的信息内容
    SmsMsgInterface smsMsgInterface : 发送结果的回调接口
     */
    public boolean opSmsSendMsg(Context context,String phoneNum,String content, SmsMsgInterface smsMsgInterface){
        // Number and content must be non-null, since length is called on both. If either is empty,
        // the method returns false and sends nothing.
        if (phoneNum.length()>0&&content.length()>0 ){
            //注册短信返回广播
            smsRegBroadcastReceiver(context);
            //保存短信结果返回接口
            if (smsMsgInterface!=null){
                this.smsMsgInterface=smsMsgInterface;
            }

            //发送短信
            smsSendContent(context,phoneNum,content);
            return true;
        }
        return  false;
    }

}
