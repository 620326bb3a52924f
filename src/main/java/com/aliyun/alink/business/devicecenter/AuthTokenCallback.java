/*
 * Handles the reply to the auth token request of a DeviceAuthBusiness and moves that business on
 * through its static accessors. A successful reply stores the token, switches the status to
 * SendToken, submits the token sending task and schedules a delayed check. A failed reply ends the
 * auth with either success or failure, depending on the response code.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.concurrent.TimeUnit;

public class AuthTokenCallback implements MTopBusiness.IListener {
    final DeviceAuthBusiness business;

    public AuthTokenCallback(DeviceAuthBusiness business) {
        this.business = business;
    }

    @Override
    public void onSuccess(IMTopRequest iMTopRequest, MTopResponse mTopResponse) {
        try {
            ALog.d("DeviceAuthBusiness",
                    "requestAuthToken(),onSuccess,rsp=" + (mTopResponse.data != null ?
                            mTopResponse.data.toString() : " empty data"));
            // A null data or a payload that is not a JSONObject throws here, and the catch reports
            // AUTH_ERROR instead of success.
            JSONObject data = (JSONObject) mTopResponse.data.data;
            DeviceAuthBusiness.setAuthToken(business, data.getString("authToken"));
            // Token and status are set before the send task is submitted, so both are already in
            // place when that task starts.
            DeviceAuthBusiness.setStatus(business, DeviceAuthBusiness.STATUS.SendToken);
            // Both futures are stored on the business, and both tasks run on the business's own
            // executor.
            DeviceAuthBusiness.setSendTokenFuture(business, DeviceAuthBusiness.getExecutor(business)
                    .submit(business.new SendTokenTask(DeviceAuthBusiness.getSendTokenParam(business))));

            // The check runs 3100 ms after the token send was submitted, whether or not that send
            // has finished.
            DeviceAuthBusiness.setDelayedCheckFuture(business, DeviceAuthBusiness.getExecutor(business)
                    .schedule(new DelayedAuthCheck(this), 3100, TimeUnit.MILLISECONDS));
        } catch (Exception e) {
            ALog.d("DeviceAuthBusiness", "requestAuthToken,onSucc, error," + e);
            DeviceAuthBusiness.notifyFail(business, DCErrorCode.AUTH_ERROR()
                    .setMsg("requestAuthToken succ,but parse error"));
        }
    }

    @Override
    public void onFailed(IMTopRequest iMTopRequest, MTopResponse mTopResponse) {
        ALog.d("DeviceAuthBusiness",
                "requestAuthToken(),onFailed,rsp=" + (mTopResponse.data != null ?
                        mTopResponse.data.toString() : " empty data"));

        // Code "3086" is reported as success with the current auth result instead of as a failure.
        // Every other code, and a response with no data, goes through parseMtopRsp.
        if (mTopResponse.data != null && "3086".equals(mTopResponse.data.code)) {
            ALog.d("DeviceAuthBusiness", "requestAuthToken(),onFailed, 已有绑定关系");
            DeviceAuthBusiness.notifySuccess(business, DeviceAuthBusiness.getAuthResult(business));
        } else {
            DeviceAuthBusiness.notifyFail(business, DCErrorCode.parseMtopRsp(mTopResponse));
        }
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
