/*
 * Handles the reply to the enrollee activate request that LoopEnrolleeBiz.loopState sends for
 * TOBEACTIVE or ACTIVEFAILURE. On success it arms the ACTIVING timeout and starts the periodic
 * state poll. On failure it turns the response into an error code with a fixed desc and hands it
 * to handleFailure, which cancels both timers and posts ERROR.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

class ActiveDeviceListener implements MTopBusiness.IListener {

    final LoopEnrolleeBiz loopFlow;

    ActiveDeviceListener(LoopEnrolleeBiz loopFlow) {
        this.loopFlow = loopFlow;
    }

    @Override
    public void onSuccess(IMTopRequest iMTopRequest, MTopResponse mTopResponse) {
        ALog.d(LoopEnrolleeBiz.TAG, "loopState(),TOBEACTIVE/ACTIVEFAILURE, req active,succ");
        // After stop2 (statusHandler cleared) the flow is over: start no timers.
        if (loopFlow.statusHandler == null) {
            return;
        }
        // getStatusTimeout yields 0 when no positive ACTIVING timeout is configured, and the
        // timeout timer is armed before the poll starts.
        loopFlow.setupTimeoutTimer(loopFlow.getStatusTimeout(DeviceEnrolleeStatus.ACTIVING));
        loopFlow.startStatePoll();
    }

    @Override
    public void onFailed(IMTopRequest iMTopRequest, MTopResponse mTopResponse) {
        ALog.d(LoopEnrolleeBiz.TAG, "loopState(),TOBEACTIVE/ACTIVEFAILURE, req active,fail");
        DCErrorCode code = DCErrorCode.parseMtopRsp(mTopResponse);
        code.desc = "loopState(),TOBEACTIVE/ACTIVEFAILURE, req active,onFailed";

        loopFlow.handleFailure(code);
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
