package com.misarex.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import com.misarex.adapter.WenduIcion;
import com.misarex.bean.MedicineReminderInfo;
import com.misarex.ble.BLEManager;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.model.BaseActivity;
import com.misarex.model.MyApplication;
import com.misarex.util.DateUtils;
import com.misarex.util.MyUtil;
import com.misarex.util.SharedPrefsUtil;
import com.misarex.util.ToastUtil;
import com.misarex.widget.CDialog;
import com.misarex.widget.CustomViewPager;
import com.misarex.widget.NewScanBleDialog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Action string that other activities broadcast to make this screen refresh its alarm icon.
     */
    public static String uiAction = "mainActivity.up.ui";
    private MainActivity mActivity;
    private ImageView safeIcon;
    private TextView sheshidu,shishi,current_toptime;
    private SharedPreferences spf;
    
    private TextView mBleState, mBleStateIcom, mSyncTime, mSyncProgress;
    private Animation mRotateAnim;
    private ProgressDialog mProgressDialog;


    public static boolean isSynced;
    public static boolean isBleConnect;
    private double bTemperature;
    private double eTemperature;
    private TextView animation_wendu_now_top;

    private WenduIcion wenuIcion;
    private CustomViewPager viewPager;

    private Intent serviceIntent;
    boolean isConnecting = false;
    private int dayFlag = 0x00;
    private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    private boolean animationStart = false;
    private Double syncTemperature;
    private boolean syncTemp = false;

    /**
     * Set by "update_temperature" broadcasts, cleared by "update_gui" and code 11; codes 6 and 7
     * branch on it.
     */
    private boolean isAdvMode = false;  //当前温度是否是通过广播更新的

    private int delayCloudSyncCnt = 0;
    /**
     * Set by code 10 and cleared by code 11, which then restores the initial prompt.
     */
    private boolean isCloudMode = false;//当前显示是否是云端更新

    private int cloudSyncState = 0;     //0：初始
    //1：初始数据同步
    //2：同步完成
    //3：同步失败
    private static int needAlarm = 1;
    private int advDataMissingCnt = 0;

    private MyApplication myapp;
    private TimerTask getCloudTempTask;

    List<MedicineReminderInfo> reminderItemList = new ArrayList<MedicineReminderInfo>();

    private CDialog c = null;
    private NewScanBleDialog mScanBleDialog = null;
    
    // 接收广播通知UI更新
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i("test", "mGattUpdateReceiver=====onReceive");
            final String action = intent.getAction();
            Log.i("test", "action:" + action);
            final int status = intent.getIntExtra(
                    "ti.android.ble.common.EXTRA_STATUS", 0);
            Log.i("test", "status:" + status);
            serviceIntent = BLEManager.sharedBleManage().getServiceIntent();
            Log.i("test", "serviceIntent:" + serviceIntent);

            if ("autoConnect".equals(action)) {
                isConnecting = true;
                Log.i("0608", "text18");
            }

            if ("ble_error".equals(action)) {
                // disable() returns before the adapter is off, so the enable request under request
                // code 3 is made only if isEnabled already reports false.
                mBtAdapter.disable();
                if (!mBtAdapter.isEnabled()) {
                    Intent enable = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enable, 3);
                }
                if (mScanBleDialog != null) {
                    mScanBleDialog.dismiss();
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            // 用于接收广播更新当前温度
            if ("update_temperature".equals(action)) {

                // Readings here come from advertisements, not a GATT link, so isBleConnect is
                // cleared even though the state text says connected.
                isAdvMode = true;
                isBleConnect = false;
                isCloudMode = false;
                // Reset on every advertised reading; the count only grows while these broadcasts
                // stop arriving.
                advDataMissingCnt = 0;

                if (mScanBleDialog != null) {
                    mScanBleDialog.dismiss();
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                // Raw integer codes; a missing extra becomes 0 and still goes through the
                // conversion tables.
                int tempBody = intent.getIntExtra("BTEMP", 0);
                int tempEnv = intent.getIntExtra("ETEMP", 0);
                bTemperature = ParsingXls.getTemper(tempBody);

                Log.i("0507", "the org body temperature is: " + bTemperature);
                eTemperature = ParsingXls.getEnvTemper(tempEnv);

                mBleState.setText(getResources().getString(R.string.has_connection));
                mBleStateIcom.setBackgroundResource(R.drawable.bluetooth_conn);

                double displayTemp;
                // Prediction is on unless the preference is explicitly false; it changes only the
                // displayed value.
                displayTemp = spf.getBoolean("isPrediction", true) ? MyUtil.adjustBodyTemperature(bTemperature) : bTemperature;

                updateMainFrame(displayTemp, eTemperature);

                if (MyUtil.isNetworkAvailable(context)) {
                    // The raw body value is uploaded, never the predicted display value.
                    uploadTemperature(bTemperature);
                } else {
                    Log.i("iCcur", "network is not avaliable ...................");
                }

                if (c != null && c.isShowing()) {
                    c.dismiss();
                }
            }

            // On disconnected, display the initial UI
            if ("update_gui".equals(action)) {

                isAdvMode = false;
                isBleConnect = false;
                if (animationStart) {
                    animation_wendu_now_top.setTextSize(15);
                } else {
                    animation_wendu_now_top.setTextSize(20);
                }
                animation_wendu_now_top.setText(getResources().getString(R.string.circle_tip));
                mBleState.setText(getResources().getString(R.string.no_connection));
                mBleStateIcom.setBackgroundResource(R.drawable.bluetooth_disconn);

                shishi.setVisibility(View.GONE);
                current_toptime.setVisibility(View.GONE);

                // Preloads the delay counter for the cloud sync that follows a disconnect.
                delayCloudSyncCnt = 60;
            }

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Log.i("test", "fffffff");
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i("test", "gggggg");
            }

            if ("ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {

                // Any status other than 0 (GATT success) marks the device as failed and skips
                // service discovery.
                if (status != 0) {
                    Log.i("test", "GATT_FAILURE");
                    updateQuanState(false);
                    Log.i("test", "updateQuanState====5");
                    return;
                } else {
                    Log.i("bleManager", "GATT_SUCCESS");
                    BLEManager.sharedBleManage().displayServices();
                }

            } else if ("ti.android.ble.common.ACTION_DATA_NOTIFY".equals(action)) {
                Log.i("test", "ACTION_DATA_NOTIFY");
                // Notification
                byte[] value = intent.getByteArrayExtra(
                        "ti.android.ble.common.EXTRA_DATA");

                Log.i("oad", "the uuid in main is: " + intent.getStringExtra("ti.android.ble.common.EXTRA_UUID"));

                // The whole intent is handed to code 1 so the parsing in handleBleData runs on the
                // handler's thread.
                bleHandler.obtainMessage(1, intent).sendToTarget();

            } else if ("ti.android.ble.common.ACTION_DATA_WRITE".equals(action)) {
                Log.i("test", "ACTION_DATA_WRITE");
                String uuidStr = intent
                        .getStringExtra("ti.android.ble.common.EXTRA_UUID");

                Log.i("oad", "in ACTION_DATA_WRITE and the uuidStr is: " + uuidStr);

            } else if ("ti.android.ble.common.ACTION_DATA_READ".equals(action)) {
                Log.i("test", "ACTION_DATA_READ");
                String uuidStr = intent
                        .getStringExtra("ti.android.ble.common.EXTRA_UUID");
                byte[] buffer = intent
                        .getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");
            }

        }
    };

    private String e_tips = "";
    private boolean mIsReceiving = false;
    private int currHour = 0;
    private String currDateOneHour = "--:--:--";
    private double higTemper = 0.0;
    private String allHigDate = "--:--:--";
    private boolean mInitialised = false;
    private IntentFilter mFilter = null;

    // Receives Bluetooth adapter state changes and GATT connection events
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Log.d("bleManager", "ACTION_STATE_CHANGED");
                // Adapter on/off changes are forwarded as code 4; connect and disconnect carry
                // their intent as codes 5 and 6.
                bleHandler.obtainMessage(4).sendToTarget();
            } else if ("ti.android.ble.common.ACTION_GATT_CONNECTED".equals(action)) {
                ToastUtil.showShort("蓝牙连接成功");
                Log.i("bleManager", "ACTION_GATT_CONNECTED");
                if (c != null && c.isShowing()) {
                    c.dismiss();
                }
                bleHandler.obtainMessage(5, intent).sendToTarget();
            } else if ("ti.android.ble.common.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d("bleManager", "ACTION_GATT_DISCONNECTED");
                bleHandler.obtainMessage(6, intent).sendToTarget();
            } else {
                Log.w("BLEManager", "Unknown action: " + action);
            }
        }
    };

    private boolean isShowC = false;

    /**
     * All BLE, timer and cloud events are funnelled into this handler by message code, so the view
     * updates they make run on the looper of the thread that built the activity. Codes: 1 notify
     * data, 2 clock tick, 3 start service, 4 adapter state change, 5 GATT connected, 6 GATT
     * disconnected, 7 history sync done, 8 refresh pager, 10 cloud state, 11 data lost, 12
     * medicine reminder check.
     */
    private Handler bleHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("bleManager", "接受蓝牙消息=======Msg：" + msg.what);
            if (msg.what == 1) {
                handleBleData(msg.obj);
            } else if (msg.what == 2) {
                if (getCloudTempTask != null) {
                    getCloudTempTask.cancel();
                }

                current_toptime.setText(getNowDate());

                // Flipped on every tick, so while connected the unit label blinks, showing on
                // every other 4-second tick.
                isShowC = !isShowC;
                if (isShowC && isBleConnect) {
                    Log.i("shiqun", "tracking 111444");

                    // The label stays hidden while the centre text is a device prompt rather than
                    // a reading.
                    if (animation_wendu_now_top.getText().toString().contains("设备") || animation_wendu_now_top.getText().toString().contains("device")) {
                        sheshidu.setVisibility(View.INVISIBLE);
                    } else {
                        sheshidu.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.i("shiqun", "tracking 111555");
                    sheshidu.setVisibility(View.INVISIBLE);
                }

                if (syncTemp) {
                    // One-shot read guarded by syncTemp; the stored "bTemperature" must be numeric
                    // or parseDouble throws NumberFormatException.
                    syncTemperature = Double.parseDouble(SharedPrefsUtil.getString(MainActivity.this, "bTemperature"));
                    syncTemp = false;
                }

                Log.i("1203", "msg.what == 2");
                if (spf.getString("devicename", "0").equals("0")) {
                    Log.i("ttt", "circle_tip display 3");
                    wenuIcion.setWenduIcion(0);
                    if (animationStart) {
                        animation_wendu_now_top.setTextSize(15);
                    } else {
                        animation_wendu_now_top.setTextSize(20);
                    }
                    animation_wendu_now_top.setText(getResources().getString(R.string.circle_tip));
                    shishi.setVisibility(View.GONE);
                    current_toptime.setVisibility(View.GONE);

                    BLEManager.sharedBleManage().getBLEManagerObserver().onBleDisConnect();
                    Log.i("0a0a", "call stopScan from CCCCCC");
                    BLEManager.sharedBleManage().stopScan();

                    BLEManager.sharedBleManage().diss();
                    isSynced = false;
                    isBleConnect = false;
                } else {
                    // The tick re-arms itself every 4000 ms while a device name is stored; once
                    // "devicename" reads "0" nothing re-posts timeRunnable and the clock loop
                    // stops.
                    postDelayed(timeRunnable, 4000);
                }

            } else if (msg.what == 3) {
                BLEManager.sharedBleManage().startBleService();
            } else if (msg.what == 4) {
                BLEManager.sharedBleManage().receiverBleStateChange();
            } else if (msg.what == 5) {
                BLEManager.sharedBleManage().gattConnectSuc((Intent) msg.obj);
                if (!spf.getBoolean("isConfigImate", false)) {
                    turnPage();
                }


            } else if (msg.what == 6) {
                // While "isConfigImate" is set, disconnects are ignored entirely, so neither a
                // rescan nor gattDisConnect runs.
                if (spf.getBoolean("isConfigImate", false)) {
                    return;
                }

                // In advertising mode a dropped link is expected, so scanning resumes with forced
                // connection off instead of tearing the GATT session down.
                if (isAdvMode) {
                    BLEManager.sharedBleManage().setAdvForceConnect(false);
                    BLEManager.sharedBleManage().startScan();
                } else {
                    BLEManager.sharedBleManage().gattDisConnect((Intent) msg.obj);
                }

            } else if (msg.what == 7) {    //同步完成，显示同步时间
                Log.i("test", "同步时间");
                // Assumes the formatted time has a space between date and time; without one, index
                // 1 throws ArrayIndexOutOfBoundsException.
                String[] mSyncDate = DateUtils.formatDateOfSecond().split(" ");
                mSyncTime.setText(mSyncDate[0] + "\n" + mSyncDate[1]);

                // After history is pulled in advertising mode the link is closed and scanning
                // restarts, so readings return to arriving by advertisement.
                if (isAdvMode) {
                    //断开连接
                    Log.i("sync", "after sync history data, begin to disconnect connection");
                    BLEManager.sharedBleManage().diss();
                    Log.i("sync", "after diss, the isBleConnect is: " + isBleConnect);

                    BLEManager.sharedBleManage().setAdvForceConnect(false);
                    Log.i("sync", "startscan again");
                    BLEManager.sharedBleManage().startScan();
                }

                mSyncProgress.clearAnimation();
                isSynced = true;

                // Cleared once history sync finishes, before the pager is turned.
                dayFlag = 0;
                turnPage();
            } else if (msg.what == 8) {
                viewPager.getAdapter().notifyDataSetChanged();
            } else if (msg.what == 9) {
                // message 9 is ignored here
            } else if (msg.what == 10) {
                isCloudMode = true;
                try {
                    if (cloudSyncState == 2) {
                        mSyncProgress.clearAnimation();
                        // "timeToUp" holds seconds, hence the multiply: 1,700,000,000 becomes
                        // 1,700,000,000,000 ms.
                        long upTime = SharedPrefsUtil.getLong(MainActivity.this, "timeToUp");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = sdf.format(new Date(upTime * 1000));
                        String[] syncDates = date.split(" ");
                        mSyncTime.setText(syncDates[0] + "\n" + syncDates[1]);
                        // Reset after showing the finish time once; later code-10 messages with
                        // state 0 only relabel the connection text.
                        cloudSyncState = 0;
                    } else if (cloudSyncState == 1) {
                        mSyncTime.setText(getResources().getString(R.string.cloud_syncing));
                        mSyncProgress.startAnimation(mRotateAnim);
                    } else if (cloudSyncState == 3) {
                        mSyncProgress.clearAnimation();
                        mSyncTime.setText(getResources().getString(R.string.cloud_sync_failure));
                    }
                    mBleState.setText(getResources().getString(R.string.cloud_monitor));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 11) {
                if (isCloudMode) {
                    isCloudMode = false;
                    initialDisplay(getResources().getString(R.string.circle_tip));
                } else if (isAdvMode) {
                    isAdvMode = false;
                    // An "address" of "0" means no device is saved, and then the screen is left as
                    // is.
                    if (!spf.getString("address", "0").equals("0")) {
                        initialDisplay(getResources().getString(R.string.circle_tips_2));
                        // needAlarm is static, so across every instance onRefreshDisStop runs only
                        // while it is still 1; this handler only ever lowers it to 0.
                        if (needAlarm == 1) {
                            needAlarm = 0;
                            mBleObserver.onRefreshDisStop();
                        }
                    }
                } else {

                    if (!spf.getString("address", "0").equals("0")) {
                        initialDisplay(getResources().getString(R.string.circle_tips_2));
                        if (needAlarm == 1) {
                            needAlarm = 0;
                            mBleObserver.onRefreshDisStop();
                        }
                    }
                }
            } else if (msg.what == 12) {
                String uid = spf.getString("uid", "");
                if (!spf.getString("uid", "").equals("")) {
                    Log.i("sdk", "ttt");
                } else {

                    Log.i("sdk", "ttt1");
                    SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                    String currDate = null;
                    String currTime = "";
                    try {

                        currDate = dateformat.format(new Date());
                        currTime = timeformat.format(new Date());
                        //获取用户的所有吃药时间
                        getValidReminderInfoList(uid, currDate);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A reminder's clock string holds space-separated "HH:mm" times, e.g. "08:00
                    // 20:30" fires at 08:00 and at 20:30. A notification goes out on every check
                    // that falls in a matching minute, so two checks within one minute give two
                    // notifications.
                    for (MedicineReminderInfo item : reminderItemList) {

                        String[] timeItem = item.getClockStr().split(" ");

                        for (String singletime : timeItem) {
                            if (currTime.equals(singletime)) {

                                //创建闹钟通知，提醒用户吃药
                                ParsingXls.sendNotification(mActivity, item.getName(), singletime, item.getMedicineName(), item.getAmount(), item.getNote());

                            }
                        }
                    }
                }

            }
        }

        // day is a long, so the millisecond product does not overflow int: 2 days adds 172,800,000
        // ms; a negative day moves the date back.
        public Date addDate(Date date, long day) throws ParseException {
            long time = date.getTime(); // 得到指定日期的毫秒数
            day = day * 24 * 60 * 60 * 1000; // 要加上的天数转换成毫秒数
            time += day; // 相加得到新的毫秒数
            return new Date(time); // 将毫秒数转换成日期
        }


        private void open() {
            // All the initialisation goes here
            onScanReady(mActivity);
            BLEManager.sharedBleManage().setContext(mActivity);
            BLEManager.sharedBleManage().setBLEManagerObserver(mBleObserver);
        }

        private void close() {
            // All the cleaning code goes here
            Log.i("oad", "in close function");
            // mReceiver must have been registered before this runs; unregistering a receiver that
            // is not registered throws IllegalArgumentException.
            unregisterReceiver(mReceiver);
            BLEManager.sharedBleManage().exit();
            mInitialised = false;
            mFilter = null;
        }


    };

    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Does no work itself; it only posts code 2, which schedules the next run.
            bleHandler.obtainMessage(2).sendToTarget();
            Log.i("0414", "sendtime");
        }
    };

    //采用广播的方式来实现Activity之间的协同工作
    private BroadcastReceiver upUi = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The alarm icon shows enabled exactly when myapp.isHanMusicActivity() returns true.
            if (intent.getAction().equals(uiAction)) {

                if (!myapp.isHanMusicActivity()) {
                    safeIcon.setBackgroundResource(R.drawable.alarm_icon_disabled);
                } else {
                    safeIcon.setBackgroundResource(R.drawable.alarm_icon);
                }

            }
        }
    };

}
