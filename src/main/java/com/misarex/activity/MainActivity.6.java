package com.misarex.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.misarex.ble.BLEManager;
import com.misarex.model.BaseActivity;
import com.misarex.widget.NewScanBleDialog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 *
 */
public class MainActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    boolean isConnecting = false;
    private boolean animationStart = false;

    // 闪烁设置度
    boolean blink = false;
    TimerTask blinkTT = null;
    Timer blinkTimer = null;

    private boolean isOpen = false;
    private String lastSyncTime = "1900-01-01 00:00:00";
    private boolean isAdvMode = false;
    private boolean isCloudMode = false;
    private int cloudSyncState = 0;
    boolean isDown = false;
    boolean isMoving = false;

    private RelativeLayout animationLay, animationIcon1;
    private TextView animation_wendu_now_top; 
    private ImageView directionIcon;

    private GestureDetector mGestureDetector;
    private Animation mFlingDownAnim1, mFlingUpAnim1, mFlingDownAnim2,
            mFlingUpAnim2;

    private TextView shishi, shushidu, current_toptime;
    private TextView sheshidu;
    private SharedPreferences spf;
    int stickHeight, aniIconWidth, aniIconHeight;
    private LinearLayout stickLay;
    private View mWenduji;

    public static boolean isSynced = false;
    public static boolean isBleConnect = false;
    public static boolean sleepModle = false;

    /**
     * Converts pixels to dp using the display density. The +0.5f rounds to the nearest whole
     * number for positive input: 301 px at density 2.0 gives 150.5 + 0.5, so 151.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Builds the two fling-down and two fling-up animations. Translation distances are fixed from
     * stickHeight when this runs, so stickHeight must already be measured, and a later change
     * needs this method to be called again.
     */
    private void createAnimation() {
        //获取屏幕的高度,获取滑杆的高度,然后执行动画事件
        mFlingDownAnim2 = new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, (float) -0.21, Animation.RELATIVE_TO_SELF, (float) 1.5);
        mFlingDownAnim2.setDuration(400);

        mFlingDownAnim2.setFillAfter(true);

        mFlingDownAnim1 = new TranslateAnimation(0, 0f, 0, stickHeight);
        // The translation is not kept after it ends. onAnimationEnd moves the panel for real with
        // a top margin of stickHeight, so it stays where the animation left it.
        mFlingDownAnim1.setFillAfter(false);
        mFlingDownAnim1.setDuration(400);

        mFlingDownAnim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                initYKedu();
                mWenduji.setVisibility(View.GONE);
                current_toptime.setVisibility(View.GONE);
                shishi.setVisibility(View.GONE);
                animation_wendu_now_top.setVisibility(View.GONE);
                sheshidu.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Clear the running transforms before setting new layout params. Otherwise a kept
                // scale would be applied on top of the new size.
                animationLay.clearAnimation();
                animationIcon1.clearAnimation();
                animation_wendu_now_top.setTextSize(30);
                sheshidu.setTextSize(30);
                Log.i("0608", "text6");
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                        animationLay.getWidth(), animationLay.getHeight());
                params1.setMargins(0, stickHeight, 0, 0);

                animationLay.setLayoutParams(params1);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (float) (aniIconWidth * 0.6),
                        (int) (float) (aniIconHeight * 0.6));
                // Places the shrunken icon just below mid-screen. For example, screenHeight 1920
                // and aniIconHeight 600 give a top margin of 960 + 60 = 1020, for a 360 px tall
                // icon.
                params.setMargins(20, (int) (float) (screenHeight * 0.5 + (aniIconHeight * 0.1)), 0,
                        0);

                animationIcon1.setLayoutParams(params);
                animationIcon1.setVisibility(View.VISIBLE);

                 if (isBleConnect) {
                    mWenduji.setVisibility(View.VISIBLE);
                    current_toptime.setVisibility(View.GONE);
                    shishi.setVisibility(View.GONE);
                    animation_wendu_now_top.setVisibility(View.VISIBLE);
                    Log.i("shiqun", "tracking . 111");
                     sheshidu.setVisibility(View.VISIBLE);

                } else {
                    mWenduji.setVisibility(View.VISIBLE);
                    current_toptime.setVisibility(View.GONE);
                    shishi.setVisibility(View.GONE);
                    sheshidu.setVisibility(View.GONE);
                    animation_wendu_now_top.setVisibility(View.VISIBLE);
                }

                animationStart = true;
                // When the top text contains 设备 or device, it is shown smaller and the sheshidu
                // view is hidden.
                if (animation_wendu_now_top.getText().toString().contains("设备") || animation_wendu_now_top.getText().toString().contains("device")) {
                    animation_wendu_now_top.setTextSize(15);
                    sheshidu.setVisibility(View.GONE);
                }
                directionIcon.setImageResource(R.drawable.graph_bottom_bg_u);
                isOpen = true;
                stickLay.setVisibility(View.VISIBLE);

                // Sleep mode settles mWenduji and shushidu last, overriding the visibility set
                // above, so this block must stay at the end.
                if (MainActivity.sleepModle) {

                    mWenduji.setVisibility(View.GONE);
                    shushidu.setVisibility(View.VISIBLE);
                    shushidu.setTextSize(15);
                } else {
                    mWenduji.setVisibility(View.VISIBLE);
                    shushidu.setVisibility(View.GONE);
                }
                // The down fling sets isMoving, and this clears it so the next fling is accepted.
                // Both animations last 400 ms, so this end marks the end of the pair.
                isMoving = false;


            }
        });

        mFlingUpAnim1 = new TranslateAnimation(0, 0f, 0, -stickHeight);
        mFlingUpAnim1.setDuration(400);
        mFlingUpAnim1.setFillAfter(true);

        mFlingUpAnim2 = new ScaleAnimation(1f, 1.66f, 1f, 1.66f, Animation.RELATIVE_TO_SELF, (float) -0.21, Animation.RELATIVE_TO_SELF, (float) 1.5);
        mFlingUpAnim2.setDuration(400);
        mFlingUpAnim2.setFillAfter(true);

        // The up gesture clears its flags in this listener, not in mFlingUpAnim1's listener, which
        // has none.
        mFlingUpAnim2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mWenduji.setVisibility(View.GONE);
                current_toptime.setVisibility(View.GONE);
                shishi.setVisibility(View.GONE);
                animation_wendu_now_top.setVisibility(View.GONE);
                sheshidu.setVisibility(View.GONE);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationLay.clearAnimation();
                animationIcon1.clearAnimation();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        animationLay.getWidth(), animationLay.getHeight());
                params.setMargins(0, 0, 0, 0);
                animationLay.setLayoutParams(params);

                // Restores the large icon as a square, screenWidth - 200 on each side. For
                // example, 1080 gives 880 × 880.
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                        (screenWidth - 200),
                        (screenWidth - 200));
                params3.setMargins((screenWidth / 2) - aniIconWidth / 2, (screenHeight / 2) - aniIconHeight / 2, 0, 0);
                animationIcon1.setLayoutParams(params3);
                animationIcon1.invalidate();

                Log.i("shiqun", "now the animation is over");
                if (isBleConnect) {
                    mWenduji.setVisibility(View.VISIBLE);
                    current_toptime.setVisibility(View.VISIBLE);
                    shishi.setVisibility(View.VISIBLE);
                    Log.i("shiqun", "tracking 444");
                    sheshidu.setVisibility(View.VISIBLE);
                    animation_wendu_now_top.setVisibility(View.VISIBLE);
                } else {
                    mWenduji.setVisibility(View.VISIBLE);
                    current_toptime.setVisibility(View.GONE);
                    Log.i("shiqun", "tracking 555");
                    sheshidu.setVisibility(View.GONE);
                    shishi.setVisibility(View.GONE);
                    animation_wendu_now_top.setVisibility(View.VISIBLE);
                }

                shishi.setTextSize(16);
                current_toptime.setTextSize(16);
                animationStart = false;
                if (animation_wendu_now_top.getText().toString().contains("设备") || animation_wendu_now_top.getText().toString().contains("device")) {
                    animation_wendu_now_top.setTextSize(20);
                    Log.i("shiqun", "tracking 666");
                    sheshidu.setVisibility(View.GONE);
                } else {

                    animation_wendu_now_top.setTextSize(40);
                    Log.i("shiqun", "tracking 777");
                    sheshidu.setTextSize(40);
                }

                stickLay.setVisibility(View.INVISIBLE);

                isOpen = false;
                directionIcon.setImageResource(R.drawable.graph_bottom_bg_d);
                if (MainActivity.sleepModle) {
                    mWenduji.setVisibility(View.GONE);
                    shushidu.setVisibility(View.VISIBLE);
                    shushidu.setTextSize(30);
                } else {
                    mWenduji.setVisibility(View.VISIBLE);
                    shushidu.setVisibility(View.GONE);
                }
                isMoving = false;
            }
        });
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // In sleep mode, flings are consumed and the panel never moves.
        if (MainActivity.sleepModle) {
            return true;
        }
        // A down fling needs more than 100 px of downward travel and more than 100 px/s vertical
        // speed. It is ignored while the panel is already down or an animation is running.
        if (e2.getY() - e1.getY() > 100
                && Math.abs(velocityY) > 100 && !isDown && !isMoving) {
            isMoving = true;
            isDown = true;
            Log.i("sync", "the isAdvMode is: " + isAdvMode + " the isBleConnect is: " + isBleConnect + " isCloudMode is: " + isCloudMode);
            if (!isCloudMode) {
                if (!MainActivity.isBleConnect) {
                    //距上次同步超过10分钟且信号足够强时,自动扫描连接同步
                        lastSyncTime = spf.getString("last_sync_history_time", lastSyncTime);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                        Log.i("sync", "about to sync data");
                        try {
                            Date startTime = df.parse(lastSyncTime);
                            Date curDate = new Date();//获取当前时间
                            // The reading is taken as an absolute value, so -65 becomes 65 and
                            // passes the < 70 test, while -80 becomes 80 and fails it.
                            int myRssi = Math.abs(BLEManager.sharedBleManage().getRssi());
                            Log.i("sync", "current time: " + curDate.getTime() + " and the lastSyncTime: " + startTime.getTime() + " and the rssi: " + myRssi);
                            // 10*60*1000 = 600000 ms, which is ten minutes since the last sync.
                            if (curDate.getTime() - startTime.getTime() > 10*60*1000 && myRssi < 70) {
                                Log.i("sync", "now we set the advForceConnect");
                                isSynced = false;
                                BLEManager.sharedBleManage().setAdvForceConnect(true);
                                BLEManager.sharedBleManage().setScanStatus(false);
                                BLEManager.sharedBleManage().startScan();

                            }

                        } catch (ParseException e) {
                            // If the stored time cannot be parsed, no scan starts, but the panel
                            // still animates.
                            e.printStackTrace();
                        }
                }
            }
            // Cloud mode skips the BLE scan above and fetches history from the web instead.
            if (isCloudMode) {
                cloudSyncState = 1;
                bleHandler.obtainMessage(10).sendToTarget();
                Log.i("csync", "begin to download data from cloud");
                getHistoryfromWeb();
            }
            // Panel and icon start together. Each pair uses one translation and one scale so the
            // two views move in step.
            animationLay.startAnimation(mFlingDownAnim1);
            animationIcon1.startAnimation(mFlingDownAnim2);

            return false;
        } else if (e1.getY() - e2.getY() > 100
                && Math.abs(velocityY) > 100 && isDown && !isMoving) {
            isMoving = true;
            isDown = false;
            animationLay.startAnimation(mFlingUpAnim1);
            animationIcon1.startAnimation(mFlingUpAnim2);
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Every touch is handed to the gesture detector and always consumed, so onFling's return
        // value does not reach the view system.
        mGestureDetector.onTouchEvent(event);
        return true;

    }

    private NewScanBleDialog mScanBleDialog = null;

    /**
     * 显示搜索Dialog
     */
    public void showScanDlg() {

        // No scan dialog while a device is connected.
        if (isBleConnect)
            return;
        // A new dialog is built on every call. It is only shown if the Bluetooth check passes;
        // otherwise only the toast appears.
        mScanBleDialog = new NewScanBleDialog(this, new NewScanBleDialog.ScanCallbak() {

            @Override
            public void startConnect() {

                progressShow(getResources().getString(R.string.connecting));
                Log.i("test", "正在连接");

            }

        });
        if (BLEManager.sharedBleManage().checkBleState()) {
            mScanBleDialog.show();
        } else {
            toastShow(getResources().getString(R.string.please_open_bluetooth));
        }

    }

    /**
     * Applies connection state to the views. true means connected, false means disconnected.
     */
    public void updateQuanState(boolean curState) {
        if (curState) {
            progressHide();

            startUpdateTime();
            isBleConnect = true;
            Log.i("0608", "text13");
            if (MainActivity.sleepModle) {

                mWenduji.setVisibility(View.GONE);
                shushidu.setVisibility(View.VISIBLE);
            } else {
                mWenduji.setVisibility(View.VISIBLE);
                shushidu.setVisibility(View.GONE);
            }
            Log.i("shiqun", "now the content is :" + animation_wendu_now_top.getText().toString());

            if (animation_wendu_now_top.getText().toString().contains("设备") || animation_wendu_now_top.getText().toString().contains("device")) {

                Log.i("ttt", "circle_tip display 2");

                // While the panel is down (animationStart), text uses the smaller sizes: 15 or 30,
                // against 20 or 40 when up.
                if (animationStart) {
                    animation_wendu_now_top.setTextSize(15);

                } else
                    animation_wendu_now_top.setTextSize(20);
                // "0" is the fallback when no address is stored, and it selects circle_tip. Any
                // stored address selects circle_tips_2.
                if (spf.getString("address", "0").equals("0")) {
                    animation_wendu_now_top.setText(getResources().getString(R.string.circle_tip));

                } else {
                    animation_wendu_now_top.setText(getResources().getString(R.string.circle_tips_2));
                }
                sheshidu.setVisibility(View.GONE);
                shishi.setVisibility(View.GONE);
                current_toptime.setVisibility(View.GONE);


            } else {
                if (isOpen) {
                    animation_wendu_now_top.setTextSize(30);
                    Log.i("0608", "text14");
                    sheshidu.setTextSize(30);
                } else {
                    animation_wendu_now_top.setTextSize(40);
                    Log.i("0608", "text15");
                    sheshidu.setTextSize(40);

                }
                Log.i("shiqun", "tracking 666");
                sheshidu.setVisibility(View.VISIBLE);
                if (animationStart) {
                    shishi.setVisibility(View.GONE);
                    current_toptime.setVisibility(View.GONE);
                } else {
                    shishi.setVisibility(View.VISIBLE);
                    current_toptime.setVisibility(View.VISIBLE);
                }
            }


            animation_wendu_now_top.setVisibility(View.VISIBLE);

            Log.i("shiqun", "yes, it is here to show <30 and isOpen is: " + isOpen);


        } else {
            stopUpdateTime();
            isBleConnect = false;
            if (mScanBleDialog != null && mScanBleDialog.isShowing())
                mScanBleDialog.dismiss();


            if (MainActivity.sleepModle) {
                mWenduji.setVisibility(View.GONE);
                shushidu.setVisibility(View.VISIBLE);
            } else {
                mWenduji.setVisibility(View.VISIBLE);
                shushidu.setVisibility(View.GONE);
            }
            current_toptime.setVisibility(View.GONE);
            shishi.setVisibility(View.GONE);
            Log.i("shiqun", "tracking 777");
            sheshidu.setVisibility(View.GONE);
            animation_wendu_now_top.setVisibility(View.VISIBLE);
            if (!isConnecting)
                Log.i("bleManager", "test1");

            Log.i("0407", "???");
            // With the panel down, only the top text is resized, and the time and sheshidu views
            // stay hidden.
            if (isOpen) {
                animation_wendu_now_top.setTextSize(15);
                Log.i("0608", "text16");
            } else {
                current_toptime.setVisibility(View.VISIBLE);
                shishi.setVisibility(View.VISIBLE);
                sheshidu.setVisibility(View.VISIBLE);
                animation_wendu_now_top.setTextSize(40);
                if (animation_wendu_now_top.getText().toString().contains("设备") || animation_wendu_now_top.getText().toString().contains("device")) {
                    if (animationStart) {
                        animation_wendu_now_top.setTextSize(15);
                    } else {
                        animation_wendu_now_top.setTextSize(20);
                    }
                    Log.i("shiqun", "tracking 888");
                    sheshidu.setVisibility(View.GONE);
                    current_toptime.setVisibility(View.GONE);
                    shishi.setVisibility(View.GONE);
                    sheshidu.setVisibility(View.GONE);
                }

                Log.i("0608", "text17");

                /*启动闪烁定时任务 */
                if (blinkTT == null) {
                    blinkTT = new TimerTask() {

                        @Override
                        public void run() {


                            // The timer runs on its own thread, so view changes are posted to the
                            // handler.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Log.i("0611", "闪烁");
                                    // Each tick flips blink. sheshidu shows for one 4 s tick and
                                    // hides for the next, which makes an 8 s cycle.
                                    if (blink) {
                                        if (animation_wendu_now_top.getText().toString().equals(getResources().getString(R.string.circle_tips_2)) || animation_wendu_now_top.getText().toString().equals(getResources().getString(R.string.circle_tip))) {

                                            Log.i("ttt", "circle_tip display 8");
                                            Log.i("shiqun", "tracking 999");
                                            if (animationStart) {
                                                animation_wendu_now_top.setTextSize(15);

                                            } else
                                                animation_wendu_now_top.setTextSize(20);

                                            sheshidu.setVisibility(View.INVISIBLE);
                                            shishi.setVisibility(View.GONE);
                                            current_toptime.setVisibility(View.GONE);

                                            // Returns before blink is flipped. While a prompt
                                            // string is shown, blink stays unchanged and sheshidu
                                            // stays INVISIBLE.
                                            return;
                                        }
                                        Log.i("shiqun", "tracking 111000");
                                        sheshidu.setVisibility(View.VISIBLE);
                                    } else {
                                        Log.i("shiqun", "tracking 111111");
                                        sheshidu.setVisibility(View.GONE);
                                    }
                                    blink = !blink;
                                }
                            });
                        }
                    };
                }
                if (blinkTimer == null) {
                    // A daemon timer, so it does not keep the process alive. The first run is
                    // immediate, then every 4000 ms.
                    blinkTimer = new Timer(true);
                    blinkTimer.schedule(blinkTT, 0, 4000);
                }

            }
            shushidu.setText("");
        }

    }
}
