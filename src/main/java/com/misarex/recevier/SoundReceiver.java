/*
 * Plays a looping alert clip or stops it in response to broadcasts, and can start a countdown that
 * later switches the app into its sound-activity state. onReceive reads flags from the intent and
 * settings from the preferences file, then either calls stop and play, or calls delay and then
 * stop. play builds a MediaPlayer for the chosen clip and attaches a prepared listener that starts
 * looping and a completion listener that releases the player. runing stays true between those two
 * listeners, and while it is set onReceive ignores further start requests. delay runs a Timer that
 * counts ten-minute ticks and, after the configured timeout, updates preferences, the application
 * object and MainActivity.
 */
package com.misarex.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import com.misarex.activity.MainActivity;
import com.misarex.activity.R;
import com.misarex.finals.Constants;
import com.misarex.model.MyApplication;
import com.misarex.util.LogUtil;
import com.misarex.util.TextNullUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SoundReceiver extends BroadcastReceiver {

    /**
     * Set true when the countdown in delay finishes, and false each time the prepared listener
     * starts playback.
     */
    private boolean timeout = false;
    /**
     * True from the prepared listener starting playback until the completion listener or stop
     * clears it; while set, start requests in onReceive return early and a stop request may start
     * the countdown in delay.
     */
    private boolean runing = false;

    /**
     * Countdown timer created in delay; its own task cancels it once the timeout passes.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Copy of the firstone preference, reloaded on each broadcast; delay only counts down while it
     * is true.
     */
    private boolean first_one = false;

    int playPosition = 0;

    int repeatNum = 0;
    boolean isSound = false;
    String soundName = "";
    MediaPlayer player = null;


    /**
     * Timeout setting made of a number and a localized minutes suffix; only its leading digits are
     * used, parsed in delay.
     */
    String timeout_warn = "";


    /**
     * Taken from the intent on each broadcast, set true when playback starts and false when the
     * countdown ends; delay starts a countdown only while it is true.
     */
    boolean isTimeoutModel = false;
    /**
     * Number of ten-minute ticks seen so far; delay starts a new countdown only while this is zero
     * or less, and the task resets it to 0 when it finishes.
     */
    int index = 0;
    /**
     * Tick count after which the countdown fires: the parsed minutes divided by ten with integer
     * division, so 25 gives 2.
     */
    int timeoutTicks = 0;

    boolean isDisconnect;
    SharedPreferences spf;

    private Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.e("啊啊啊啊啊啊啊啊啊啊啊");

        mContext=context;
        final boolean isOver = intent.getBooleanExtra("isOver", false);
        final boolean isStop = intent.getBooleanExtra("isStop", false);
        isDisconnect = intent.getBooleanExtra("isDisconnect", false);
        isTimeoutModel = intent.getBooleanExtra("isTimeoutModel", false);


        boolean music = false;

        try {
            music = intent.getBooleanExtra("music", false);


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            intent.getBooleanExtra("warning", false);


        } catch (Exception e) {
            e.printStackTrace();
        }
        spf = context.getSharedPreferences(Constants.PREFERENCE_NAME, context.MODE_PRIVATE);
        // The default name is the localized mountain-spring string, which play maps to
        // R.raw.mountainspring; a stored name matching none of play's six names leaves play with
        // no player.
        soundName = spf.getString("soundname", context.getResources().getString(R.string.mountain_spring));
        LogUtil.e("ddddd=====soundName"+soundName);
        isSound = spf.getBoolean("issound", true);


        timeout_warn = spf.getString("timeout_warn", "30" + mContext.getResources().getString(R.string.minutes_2));

        first_one = spf.getBoolean("firstone", false);

        myapp = MyApplication.getApp();

        SharedPreferences.Editor editor = spf.edit();


        // Music branch: any clip already playing is stopped first, and a non-empty music name held
        // by the application object replaces the stored sound name before play.
        if (music) {


            Log.i("0313","1111");
            stop();
            if (!TextNullUtils.isEmpty(myapp.getMusic())) {
                soundName = myapp.getMusic();
            }

            play(isOver, isStop, context);
        } else {
            // Stop request: the countdown starts only when firstone is set, the app is not yet in
            // its sound-activity state and a clip is running. The runing check has to come before
            // stop, which clears it. Playback is then stopped in every case.
            if (isStop) {

                if (first_one) {
                    if (!myapp.isHanMusicActivity()) {
                        if (runing) {

                            Log.i("0313","2222");
                            delay(editor, isStop);
                        }
                    }
                }
                stop();
            } else {

                // Start request while in the sound-activity state: a request without isOver stops
                // any clip and ends here.
                if (!isOver && myapp.isHanMusicActivity()) {


                    Log.i("0313","5555");
                    stop();
                    return;
                }
                //正在运行一直不让其走到下层逻辑
                if (runing) {
                    Log.i("0313","3333");
                    return;
                }
                // Only a finished (isOver) request while in the sound-activity state reaches play;
                // a request outside that state does nothing.
                if (isOver && myapp.isHanMusicActivity()) {

                    Log.i("0313","4444");
                    play(isOver, isStop, context);
                }
            }
        }
    }


    /**
     * Application object fetched on each broadcast and shared with the countdown task, which sets
     * its sound-activity flag.
     */
    private MyApplication myapp;


    /**
     * Starts the countdown at most once per firstone cycle, because the firstone preference is
     * committed as false before the timer is created.
     */
    private void delay(SharedPreferences.Editor editor, final boolean isStop) {

        if (first_one) {
            if (isTimeoutModel) {
                if (index <= 0) {
                    editor.putBoolean("firstone", false);
                    //当前是首次计时   开始倒计时
                    editor.commit();

                    // Splitting at the first non-digit leaves the number, whatever language the
                    // suffix is in.
                    String str[] = timeout_warn.split("\\D");
                    // timeout_warn must begin with digits for parseInt to succeed; the default
                    // 30-minute value splits to 30 and gives timeoutTicks 3.
                    int timeOutValue = Integer.parseInt(str[0]);
                    Log.i("0313","timeOutValue:"+timeOutValue);
                    timeoutTicks = timeOutValue / 10;

                    timer = new Timer();

                    TimerTask task = new TimerTask() {
                        public void run() {
                            index++;
                            Log.i("chen", " SoundReceiver index: " + index);



                            if (index>timeoutTicks){



                                // On timeout, this marks the sound activity in preferences, sets
                                // the application flag and sends MainActivity's uiAction
                                // broadcast. It then resets the countdown state, so a later delay
                                // call can start over.
                                SharedPreferences.Editor editor = spf.edit();
                                editor.putBoolean("issound_activity", true);
                                editor.putBoolean("firstone", false);
                                editor.commit();

                                myapp.setHanMusicActivity(true);



                                Intent uiUpdate=new Intent();
                                uiUpdate.setAction(MainActivity.uiAction);
                                mContext.sendBroadcast(uiUpdate);

                                isTimeoutModel = false;
                                index = 0;
                                timeout = true;


                                // Cancelling both the timer and the task ends the repeating
                                // schedule; otherwise index would stay above timeoutTicks and the
                                // timeout actions would repeat every ten minutes.
                                timer.cancel();

                                this.cancel();
                            }

                        }
                    };

                    // The first tick comes after 100 ms, then one every 10 minutes. With
                    // timeoutTicks 3, the ticks at about 0, 10, 20 and 30 minutes give index 1 to
                    // 4, so the timeout fires at about 30 minutes. A value under 10 minutes gives
                    // 0 ticks and fires on the first tick.
                    timer.schedule(task, 100, 1000 * 60 * 10);
                }
            }
        }
    }

    /**
     * Does nothing unless the request is finished, is not a stop, and sound is enabled in
     * preferences.
     */
    public void play(final boolean isOver, final boolean isStop, final Context context) {

        Log.i("0611","firstone:"+spf.getBoolean("firstone", false));
        //audio是完成了并且是true 才播放声音
        LogUtil.e("ddddd=====1=====");
        if (isOver && !isStop) {
            LogUtil.e("ddddd=====2=====");
            if (isSound ) {

                LogUtil.e("ddddd=====3====="+soundName);

                System.out.println(soundName);

                // The stored name is compared with localized resource strings, so it only matches
                // a name in the current language.
                if (soundName.equals(context.getResources().getString(R.string.mountain_spring))) {//山泉
                    player = MediaPlayer.create(context, R.raw.mountainspring);
                } else if (soundName.equals(context.getResources().getString(R.string.bibibi))) {//布布布
                    player = MediaPlayer.create(context, R.raw.bebebe);
                } else if (soundName.equals(context.getResources().getString(R.string.huisheng))) {//回声
                    player = MediaPlayer.create(context, R.raw.echo);

                } else if (soundName.equals(context.getResources().getString(R.string.jinji))) {//紧急
                    player = MediaPlayer.create(context, R.raw.emergency);
                } else if (soundName.equals(context.getResources().getString(R.string.kehuan))) {//科幻
                    player = MediaPlayer.create(context, R.raw.scifi);
                } else if (soundName.equals(context.getResources().getString(R.string.niaoming))) {//鸟鸣
                    player = MediaPlayer.create(context, R.raw.birdsing);
                }

                LogUtil.e("ddddd=====4====="+(player==null?true:false)+"");
                // No clip (a name that matches none of the six, or create failed): nothing plays.
                if (player == null) {
                    return;
                }

                // A saved playPosition is applied once and cleared. Playback then loops until the
                // timer below turns looping off, after which the current pass ends and the
                // completion listener runs.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(final MediaPlayer mp) {

                        //从上次位置继续播放
                        if (playPosition > 0) {
                            mp.seekTo(playPosition);
                            playPosition = 0;
                        }
                        //设置循环播放
                        mp.setLooping(true);
                        mp.start();


                        timerTask = new TimerTask() {
                            public void run() {
                                try {
                                    if (mp != null)
                                        mp.setLooping(false);
                                } catch (Exception e) {

                                }
                            }
                        };
                        Timer timer = new Timer(true);

                        // Looping is switched off after 20 s when the intent marked a disconnect,
                        // otherwise after 2,000,000 ms (33 min 20 s); Timer(true) runs its thread
                        // as a daemon.
                        if (isDisconnect) {
                            timer.schedule(timerTask, 20000);
                        } else {
                            timer.schedule(timerTask, 2000000);
                        }
                        // These flags are set only after start, so runing marks a clip that has
                        // actually started.
                        runing = true;
                        timeout = false;

                        isTimeoutModel = true;
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        Log.i("0409","1");
                        // Clearing the field after release keeps stop from calling methods on a
                        // released player, and clearing runing lets the next start request
                        // through.
                        player.reset();
                        Log.i("0409","2");
                        player.release();
                        Log.i("0409","3");
                        SoundReceiver.this.player = null;
                        runing = false;
                    }
                });

            }

        }
    }


    /**
     * Clears runing even when there is no player; otherwise stops and releases the player and
     * drops the reference, so a second call does nothing more.
     */
    public void stop() {
        runing = false;
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }

    }

}
