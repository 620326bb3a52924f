/*
 * Starts or cancels a ten-second device vibration in response to broadcasts, reading the same
 * intent flags as the sound alert. onReceive reads the flags and the isvibrate preference. A
 * warning cancels any vibration and starts a new one, and a stop cancels it. Otherwise vibration
 * starts only for a finished request while the app is in its sound-activity state. play sets
 * runing before calling startVibrator, which clears it again once the vibrate call returns.
 */
package com.misarex.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.misarex.activity.R;
import com.misarex.finals.Constants;
import com.misarex.model.MyApplication;
import com.misarex.util.LogUtil;

import java.util.Timer;

public class VibrateReceiver extends BroadcastReceiver {
    private boolean timeout = false;
    /**
     * Makes onReceive ignore start requests, but it is true only from play until startVibrator
     * returns.
     */
    private boolean runing = false;

    private Timer timer;
    private boolean first_one = false;

    boolean isVibrate = false;

    /**
     * Kept from the last startVibrator call so stopVibrator can cancel it; it stays null until
     * vibration has started once.
     */
    Vibrator vibrator;


    boolean isTimeoutModel = false;

    String timeout_warn = "";


    int timeoutTicks = 0;
    int index = 0;
    int repeatNum = 0;
    SharedPreferences spf;


    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.e("啊啊啊啊啊啊啊啊啊啊啊==2==");
        final boolean isOver = intent.getBooleanExtra("isOver", false);
        final boolean isStop = intent.getBooleanExtra("isStop", false);
        isTimeoutModel = intent.getBooleanExtra("isTimeoutModel", false);
        //接到闹铃通知，并调用方法震动
        boolean warning = false;

        try {
            warning = intent.getBooleanExtra("warning", false);


        } catch (Exception e) {
            e.printStackTrace();
        }
        spf = context.getSharedPreferences(Constants.PREFERENCE_NAME, context.MODE_PRIVATE);
        // Vibration is on unless "isvibrate" was stored as false.
        isVibrate = spf.getBoolean("isvibrate", true);


        timeout_warn = spf.getString("timeout_warn", "30" + context.getResources().getString(R.string.minutes_2));

        first_one = spf.getBoolean("firstone", false);



        MyApplication myapp = MyApplication.getApp();

        spf.edit();

        if (warning) {

            stopVibrator();
            play(isOver, isStop, context);
        } else {

            if (isStop) {

                stopVibrator();

            } else {

                //正在运行一直不让其走到下层逻辑
                if (runing) {
                    return;
                }
                if (isOver && myapp.isHanMusicActivity()) {
                    //在计步界面
                    play(isOver, isStop, context);
                }

            }
        }
    }

    public void play(boolean isOver, boolean isStop, Context context) {


        if (isOver && !isStop) {
            if (isVibrate) {
                runing = true;
                timeout = false;
                startVibrator(context);
            }
        }
    }


    public void startVibrator(Context context) {

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        //振动10秒
        vibrator.vibrate(10000);

        // vibrate returns without waiting out the 10 seconds, so runing is false again while the
        // device is still vibrating.
        runing = false;
    }

    public void stopVibrator() {

        // If no vibrator has been obtained yet there is nothing to cancel, and runing and
        // repeatNum are left unchanged.
        if (vibrator != null) {

            runing = false;
            vibrator.cancel();
            runing = false;
            repeatNum = 0;
        }
    }

}
