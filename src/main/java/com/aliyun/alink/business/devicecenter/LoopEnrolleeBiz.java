/*
 * Drives one device enrollment as a state machine keyed on enrolleeData.status: each status leads
 * to a server request (add, activate or delete) or to a wait under timers. start2 registers a
 * listener for pushed status changes and starts loopState. Pushed changes replace the data and
 * feed loopState again, while request callbacks arm a one-shot timeout and a periodic poll.
 * Results reach the callback on the main thread through StatusHandler, and stop2 ends the flow by
 * clearing statusHandler and both timers.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeBusiness;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeConfigStatus;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeData;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;
import com.aliyun.alink.business.devicecenter.deviceenrollee.IDeviceEnrolleeListener;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 响应设备主动触发的一级状态改变
 * (start,onlineFailure,toBeActive,finished)
 * 以及API调用二级状态改变
 * (onlining,active)
 */
public class LoopEnrolleeBiz {

    static final String TAG = "AlinkDC_LoopEnrolleeBiz";
    private final int onlineTimeout = 60;
    private final int activeTimeout = 60;
    /**
     * Replaced whole by DeviceStatusListener when a matching status change is pushed.
     */
    DeviceEnrolleeData enrolleeData = null;
    /**
     * Filled only when an ACTIVED push carries "uuid" in statusExtra.
     */
    String uuid = null;
    private LoopEnrolleeCallback callback = null;
    /**
     * Package-visible because the request listeners read it: null marks a stopped flow, and they
     * then start nothing.
     */
    StatusHandler statusHandler = null;
    private DeviceStatusListener statusListener = null;
    private Timer pollTimer = null;
    private Timer timeoutTimer = null;

    /**
     * enrolleeData must be non-null here, because its toString is called for the log.
     */
    public LoopEnrolleeBiz(DeviceEnrolleeData enrolleeData) {
        ALog.d(TAG, "LoopEnrolleeBiz(), creator, " + enrolleeData.toString());
        this.enrolleeData = enrolleeData;
        statusHandler = new StatusHandler();
    }

    /**
     * Checks the data, registers one status listener and defaults the status to START. It then
     * drives loopState directly, or requests the config list first when ONLINING has no config.
     */
    public void start2() {
        ALog.d(TAG, "start(),call");
        // stop2 clears statusHandler, so it is created again before anything is posted through it.
        if (statusHandler == null) {
            statusHandler = new StatusHandler();
        }
        if (enrolleeData == null || TextUtils.isEmpty(enrolleeData.id)) {
            ALog.d(TAG, "start(), enrollee data is empty");
            DCErrorCode code = DCErrorCode.PARAMS_ERROR();
            code.desc = "enrollee data is empty";
            statusHandler.sendStatus(StatusHandler.ERROR, code);
            return;
        }
        // The listener is registered at most once per run, even if start2 is called repeatedly;
        // stop2 clears it so the next start2 registers again.
        if (statusListener == null) {
            statusListener = new DeviceStatusListener();
            DeviceEnrolleeBusiness.getInstance().registerDeviceEnrolleeListener(statusListener);
        }
        if (enrolleeData.status == null) {
            enrolleeData.status = DeviceEnrolleeStatus.START;
        }
        // A missing ONLINING config means the status config list has not been loaded. The list is
        // requested, and loopState is not called from here.
        if (DeviceEnrolleeBusiness.getInstance().getStatusConfig(DeviceEnrolleeStatus.ONLINING) == null) {
            ALog.d(TAG, "start(), config is empty");
            //更新配置
            DeviceEnrolleeBusiness.getInstance().reqEnrolleeListGet(new EnrolleeListGetListener(this));
        } else {
            loopState();
        }
    }

    public void stop2() {
        ALog.d(TAG, "stop(),call");
        if (statusListener != null) {
            // Only messages posted after this point are suppressed; messages already in the main
            // looper queue are not removed and still reach the callback.
            DeviceEnrolleeBusiness.getInstance().unregisterDeviceEnrolleeListener(statusListener);
            statusListener = null;
        }
        statusHandler = null;
        cancelStatePoll();
        cancelTimeoutTimer();
    }

    public void setCallback(LoopEnrolleeCallback callback) {
        this.callback = callback;
    }

    /**
     * Maps the current status to the next step. START sends add; TOBEACTIVE and ACTIVEFAILURE send
     * activate; ONLINEFAILURE sends delete; ONLINING and ACTIVING only arm the timeout and poll;
     * ACTIVED and FINISHED stop timers and send the final delete. Other statuses do nothing. The
     * status must be non-null, since a switch on null throws; start2 defaults it and the listener
     * drops null statuses.
     */
    final void loopState() {
        ALog.d(TAG, "loopState(),call," + enrolleeData.status.name());
        switch (enrolleeData.status) {
            case START:
                ALog.d(TAG, "loopState(),Start, req add");
                DeviceEnrolleeBusiness.getInstance().reqEnrolleeAddDevice(enrolleeData.model,
                        enrolleeData.mac, enrolleeData.sn,
                        enrolleeData.isEnrolleeAddFromApp, new AddDeviceListener(this));
                break;
            case TOBEACTIVE :
            case ACTIVEFAILURE:
                ALog.d(TAG, "loopState(), TOBEACTIVE/ACTIVEFAILURE,req active");
                DeviceEnrolleeBusiness.getInstance().reqEnrolleeActive(enrolleeData.model,
                        enrolleeData.mac, enrolleeData.sn, new ActiveDeviceListener(this));
                break;
            case ONLINEFAILURE:
                ALog.d(TAG, "loopState(), ONLINEFAILURE,req del");
                DeviceEnrolleeBusiness.getInstance().reqEnrolleeDelete(enrolleeData.model,
                        enrolleeData.mac, enrolleeData.sn, new DeleteOnFailListener(this));
                break;
            case ONLINING:
                //等待刷新
                ALog.d(TAG, "loopState(), ONLINING");
                setupTimeoutTimer(getStatusTimeout(DeviceEnrolleeStatus.ONLINING));
                startStatePoll();
                break;
            case ACTIVING:
                //等待刷新
                ALog.d(TAG, "loopState(), ONLINING");
                setupTimeoutTimer(getStatusTimeout(DeviceEnrolleeStatus.ACTIVING));
                startStatePoll();
                break;
            case ACTIVED:
            case FINISHED:
                ALog.d(TAG, "loopState(), ACTIVED/FINISHED,req del");
                // Timers stop before the final delete, so no timeout or poll run overlaps it.
                cancelStatePoll();
                cancelTimeoutTimer();
                DeviceEnrolleeBusiness.getInstance().reqEnrolleeDelete(enrolleeData.model,
                        enrolleeData.mac, enrolleeData.sn, new DeleteFinishedListener(this));
                break;
            default:
                break;
        }
    }

    /**
     * Both timers are cancelled before ERROR is posted, so no later timeout or poll run follows
     * the reported failure. A request that fails after stop2 posts nothing.
     */
    void handleFailure(DCErrorCode code) {
        ALog.d(TAG, "failHandle(), code = " + code.toString());
        cancelTimeoutTimer();
        cancelStatePoll();

        if (statusHandler != null) {
            statusHandler.sendStatus(StatusHandler.ERROR, code);
        }
    }

    /**
     * Registered on the shared DeviceEnrolleeBusiness instance, so it sees changes for every
     * device and filters by id.
     */
    class DeviceStatusListener implements IDeviceEnrolleeListener {
        private DeviceStatusListener() {
        }

        @Override
        public void onDeviceFound(DeviceEnrolleeData enrolleeData) {
            ALog.d(TAG, "EnrolleeDeviceListener : onDeviceStatusChange(),  "
                    + (enrolleeData != null ? enrolleeData.toString() : ""));
        }

        @Override
        public void onDeviceStatusChange(DeviceEnrolleeData enrolleeData) {
            ALog.d(TAG, "EnrolleeDeviceListener : onDeviceStatusChange(),  " + enrolleeData.toString());
            // Changes for a different id, or with an empty id, are ignored.
            if (enrolleeData == null || TextUtils.isEmpty(enrolleeData.id) ||
                    !enrolleeData.id.equals(LoopEnrolleeBiz.this.enrolleeData.id)) {
                return ;
            }
            ALog.d(TAG, "EnrolleeDeviceListener : onDeviceStatusChange(), match");
            if (enrolleeData.status == null) {
                ALog.d(TAG, "EnrolleeDeviceListener : onDeviceStatusChange(), state is null");
                return ;
            }
            // The pushed object replaces this flow's data, so loopState acts on its status and
            // fields.
            LoopEnrolleeBiz.this.enrolleeData = enrolleeData;
            // The change is reported before acting on it, so onStatusChange reaches the callback
            // ahead of any result of the request that follows.
            statusHandler.sendStatus(StatusHandler.STATUSCHANGE, enrolleeData.status);
            switch (enrolleeData.status) {
                // These statuses restart the cycle: old timers stop, then loopState issues the
                // request for the new status. For example, an ONLINEFAILURE push leads to a
                // delete.
                case START:
                case ONLINEFAILURE:
                case TOBEACTIVE:
                case FINISHED:
                    cancelStatePoll();
                    cancelTimeoutTimer();
                    loopState();
                    break;
                // Timers stop but loopState is not called, so no activate request is sent from
                // here.
                case ACTIVEFAILURE:
                    cancelStatePoll();
                    cancelTimeoutTimer();
                    break;
                case ACTIVED:
                    if (enrolleeData.statusExtra != null && enrolleeData.statusExtra.containsKey("uuid")) {
                        uuid = enrolleeData.statusExtra.getString("uuid");
                    } else {
                        ALog.d(TAG, "onDeviceStatusChange: actived , but not found uuid");
                    }
                    // loopState cancels both timers and sends the delete that ends the flow.
                    loopState();
                    break;
                // ONLINING and ACTIVING pushes are only reported; any running timers keep going.
                default:
                    break;
            }
        }
    }

    final void startStatePoll()
    {
        ALog.d(TAG, "curDeviceStatePoll(), set");
        // The first poll runs at once, then every 5000 ms on a daemon timer thread.
        TimerTask task = new StatePollTask(this);
        pollTimer = new Timer(true);
        pollTimer.schedule(task, 0, 5 * 1000);
    }

    private void cancelStatePoll() {
        ALog.d(TAG, "cancelCurStatePoll()");
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        // Nulling the field makes a second cancel a no-op.
        pollTimer = null;
    }

    /**
     * timeout is in seconds and fires once. 60 becomes 60 000 ms; the long factor 1000L keeps
     * values above 2 147 483 s from overflowing int.
     */
    void setupTimeoutTimer(int timeout) {
        ALog.d(TAG, "setupTimeoutTimer(),set timeout = " + timeout);
        TimerTask timeoutTask = new TimeoutTask(this);
        timeoutTimer = new Timer(true);
        timeoutTimer.schedule(timeoutTask, timeout * 1000L);
    }

    private void cancelTimeoutTimer() {
        ALog.d(TAG, "cancelTimeoutTimer()");
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    /**
     * Returns the configured timeout only when it is positive. A null state, a missing config, or
     * a timeout of 0 or less gives 0, and 0 passed to setupTimeoutTimer schedules the timeout task
     * with no delay.
     */
    int getStatusTimeout(DeviceEnrolleeStatus state) {
        if (state == null) {
            return 0;
        }
        DeviceEnrolleeConfigStatus config = DeviceEnrolleeBusiness.getInstance().getStatusConfig(state);
        if (config != null && config.timeout > 0) {
            return config.timeout;
        }
        return 0;
    }

    /**
     * Bound to the main looper, so callback methods run on the main thread even when timer or
     * network threads post.
     */
    class StatusHandler extends Handler {

        public static final int STATUSCHANGE = 1;
        public static final int SUCCESS = 2;
        public static final int ERROR = 3;

        public StatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // callback is read when the message is handled, not when it is posted; with no
            // callback set, the message is dropped.
            if (msg != null && callback != null) {
                switch (msg.what) {
                    case STATUSCHANGE:
                        callback.onStatusChange((DeviceEnrolleeStatus) msg.obj);
                        break;
                    case SUCCESS:
                        callback.onSuccess((String) msg.obj);
                        break;
                    case ERROR:
                        callback.onFail((DCErrorCode) msg.obj);
                        break;
                }
            }
        }

        public void sendStatus(int code, Object obj) {
            // The message comes from the handler's pool, and the 10 ms delay queues it behind work
            // already on the main thread.
            Message msg = obtainMessage();
            msg.what = code;
            msg.obj = obj;
            sendMessageDelayed(msg, 10);
        }
    }
}
