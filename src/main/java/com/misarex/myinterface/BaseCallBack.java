/*
 * Generic callback reporting either a success result or an error, both typed T.
 */
package com.misarex.myinterface;

public interface BaseCallBack<T> {
    void onSuccess(T data);// 成功

    void onError(T error); // 错误
}
