/*
 * Handles the reply to the enrollee add request that LoopEnrolleeBiz.loopState sends for START. On
 * success it arms the ONLINING timeout and starts the periodic state poll. On failure it builds an
 * error code from the response with a fixed desc and passes it to handleFailure, which stops both
 * timers and reports ERROR.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

class AddDeviceListener implements MTopBusiness.IListener {

    final LoopEnrolleeBiz loopFlow;

    AddDeviceListener(LoopEnrolleeBiz loopFlow) {
        this.loopFlow = loopFlow;
    }

    @Override
    public void onSuccess(IMTopRequest iMTopRequest, MTopResponse mTopResponse) {
        ALog.d(LoopEnrolleeBiz.TAG, "loopState(),Start, req add,succ");
        // After stop2 (statusHandler cleared) the flow is over: start no timers.
        if (loopFlow.statusHandler == null) {
            return;
        }
        // For example, an ONLINING config with timeout 30 arms a 30 000 ms one-shot timer, while a
        // missing config gives 0.
        loopFlow.setupTimeoutTimer(loopFlow.getStatusTimeout(DeviceEnrolleeStatus.ONLINING));
        loopFlow.startStatePoll();
    }

    @Override
    public void onFailed(IMTopRequest iMTopRequest, MTopResponse mTopResponse) {
        ALog.d(LoopEnrolleeBiz.TAG, "loopState(),Start, req add,fail");
        DCErrorCode code = DCErrorCode.parseMtopRsp(mTopResponse);
        code.desc = "loopState(),Start, req add,onFailed";

        loopFlow.handleFailure(code);
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
