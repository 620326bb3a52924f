package com.misarex.http.model;

import com.misarex.http.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model与Activity沟通，服务器返回后，数据解析完毕，数据传回Activity
 * 
 * 
 */
public interface BusinessResponse {

    /**
     * 消息回调
     * 
     * @param methodName 方法名
     * @param jo 数据项
     * @param status 请求状态对象
     */
    public void OnMessageResponse(String methodName, JSONObject jo, AjaxStatus status) throws JSONException;

}
