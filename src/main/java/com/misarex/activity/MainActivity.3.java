package com.misarex.activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.j256.ormlite.dao.Dao;
import com.misarex.bean.DataObject;
import com.misarex.ble.BLEManager;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.dao.LocalDao;
import com.misarex.dao.SQLHandle;
import com.misarex.http.NewHttpClient;
import com.misarex.model.BaseActivity;
import com.misarex.model.MyApplication;
import com.misarex.myinterface.BaseCallBack;
import com.misarex.resource.BaseMessage;
import com.misarex.resource.IConstants;
import com.misarex.resource.PermissionResource;
import com.misarex.util.DateUtils;
import com.misarex.util.FileUtils;
import com.misarex.util.LogUtil;
import com.misarex.util.MyUtil;
import com.misarex.util.PathUtils;
import com.misarex.util.PermissionsUtil;
import com.misarex.util.RequestEncapsulation;
import com.misarex.util.RequestUtil;
import com.misarex.util.SharedPrefsUtil;
import com.misarex.util.ToastUtil;
import com.misarex.widget.CDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    /******************************静态变量***********************************/
    public static int loginStatus = 0;
    /**
     * These static fields are shared by every MainActivity instance; getBleStatus and
     * getLoginStatus return the shared values.
     */
    public static boolean isBleConnect = false;
    public static boolean sleepModle;

    private TimerTask commonTimerTask;
    private Timer commonTimer;

    private MainActivity mActivity;

    private Dao<DataObject, Integer> historyDao;

    private TextView mSyncTime;

    private float jingbaoxianTemper;
    private CDialog mCdialog;

    private SharedPreferences spf;
    private TextView sheshidu;
    private TextView animation_wendu_now_top;
    private String dateString = "1900-00-00";
    public Date currentDate = null;
    public int disconnectNum = 0;

    private boolean isyuntongbu = true;
    private boolean iswifi = true;
    private String lastSyncTime = "1900-01-01 00:00:00";

    private boolean isAdvMode = false;
    private int delayCloudSyncCnt = 0;
    private boolean isCloudMode = false;
    private int cloudSyncState = 0; //0, 云同步;  1,model1
    private int cloudDataSyncMissingCnt = 0;
    private int advDataMissingCnt = 0;
    private boolean isBackground = false;
    private int medicineReminderCnt = 0;

    private OnePixelReceiver mOnepxReceiver;
    private SQLHandle sqlHandle;

    private void initHelpDb() {
        historyDao = LocalDao.getDao(this, DataObject.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("shiqun", "onCreate");
        spf = getSharedPreferences("misarex", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = spf.edit();
        mEditor.putBoolean("firstone", false);
        mEditor.commit();
        mActivity = this;
        LogUtil.e("阿里IOT===tempUid===" + spf.getString("uid", ""));
        sqlHandle = new SQLHandle(this);
        SharedPrefsUtil.putBoolean(this, "isFirst", false);
        Log.i("shiqun", "onCreate1");
        getPhoneInfo();
        initHelpDb();
        registReceiver();
        dateString = DateUtils.formatDate();
        // currentDate comes from today's formatted date and replaces the "1900-00-00" placeholder.
        currentDate = DateUtils.parseDate(dateString);
        // The stored sync time takes precedence; the field default is used only when nothing is
        // stored.
        lastSyncTime = spf.getString("last_sync_history_time", lastSyncTime);
        Log.i("shiqun", "onCreate1");
        mSyncTime.setText(lastSyncTime);

        if (!MyUtil.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(mActivity, getResources().getString(R.string.network_unavaliable), Toast.LENGTH_SHORT).show();
        }
        // From API 23, permissions are granted at runtime. The crash-log upload waits for the
        // grant here or in onRequestPermissionsResult; below 23, permissions are granted at
        // install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PermissionsUtil.checkAndRequestPermission(this, 4, PermissionResource.permissionBlueToothAndWriteFile_request)) {
                ToastUtil.showLong("请在系统设置中请给小珂APP开启定位以及文件读写权限");
            } else {
                upLoadCrashLog();
            }
        } else {
            upLoadCrashLog();
        }

        /*--------------BLEManage*/
        onScanReady(mActivity);
        // The context and observer are set on the shared BLEManager before any startScan call
        // below.
        BLEManager.sharedBleManage().setContext(this);
        BLEManager.sharedBleManage().setBLEManagerObserver(mBleObserver);
        /*--------------BLEManage*/
        Log.i("hahahahhahahhah", "the uid is :" + spf.getString("uid", ""));
        // Login status depends only on whether a non-empty uid is stored.
        if (!spf.getString("uid", "").equals("")) {
            setLoginStatus(1);
        } else {
            setLoginStatus(0);
        }

        initViewpager();
        //判断是否绑定体温计，如果绑定过则调用扫描
        if (!spf.getString("devicename", "0").equals("0")) {
            // A stored "devicename" other than the default "0" means a thermometer is bound, so
            // scanning starts right away.
            BLEManager.sharedBleManage().startScan();
        }

        commonTimerTask = new TimerTask() {
            @Override
            public void run() {
                medicineReminderCnt++;
                Log.i("iCcur", "the reminderCnt is:" + medicineReminderCnt);
                Log.i("iCcur", "the advDataMissingCnt is:" + advDataMissingCnt);
                Log.i("iCcur", "the disconnectNum is:" + disconnectNum);
                Log.i("iCcur", "the isBleConnect is:" + isBleConnect);

                // Message 12 is posted every 15 ticks (about 60 s), and the count then restarts.
                if (medicineReminderCnt % 15 == 0) {
                    bleHandler.obtainMessage(12).sendToTarget();
                    medicineReminderCnt = 0;
                }

                // A live BLE connection clears all three missing counters on every tick, so none
                // of the timeouts can fire while connected.
                if (isBleConnect) {
                    advDataMissingCnt = 0; //连接上后进行清零操作
                    cloudDataSyncMissingCnt = 0;
                    disconnectNum = 0;
                }

                // While delayCloudSyncCnt is positive, a tick only counts it down. The cloud fetch
                // and all three timeout checks are skipped until it reaches 0.
                if (delayCloudSyncCnt > 0) {
                    delayCloudSyncCnt--;
                } else {
                    // autoGetTemp runs on the timer thread and can block it. syncNowTemp sleeps 2
                    // s and then makes a blocking HTTP call, which delays the next tick by that
                    // long.
                    autoGetTemp();
                    // Each mode branch zeroes the other modes' counters. Only the active mode's
                    // counter moves toward its limit, and switching modes starts the new count
                    // from 0.
                    if (isCloudMode) { //云同步模式
                        disconnectNum = 0;
                        advDataMissingCnt = 0; //adv mode is false

                        cloudDataSyncMissingCnt++;

                        // 45 ticks without an accepted cloud reading (about 180 s) posts message
                        // 11. syncNowTemp resets this counter whenever it parses a reading.
                        if (cloudDataSyncMissingCnt >= 45) {
                            cloudSyncState = 0; //云同步
                            cloudDataSyncMissingCnt = 0;
                            bleHandler.obtainMessage(11).sendToTarget();
                        }
                    } else if (isAdvMode) { //广播模式
                        disconnectNum = 0;
                        cloudDataSyncMissingCnt = 0; //cloud mode is false

                        // In the background the advertising limit doubles to 90 ticks (about 360
                        // s); the foreground limit is 45 ticks (about 180 s).
                        if (isBackground == true) { //back ground mode
                            advDataMissingCnt++;
                            if (advDataMissingCnt >= 90) {
                                advDataMissingCnt = 0;
                                bleHandler.obtainMessage(11).sendToTarget();
                            }
                        } else { //前台
                            advDataMissingCnt++;
                            if (advDataMissingCnt >= 45) {
                                advDataMissingCnt = 0;
                                bleHandler.obtainMessage(11).sendToTarget();
                            }
                        }
                    } else {         //非广播非云同步模式
                        advDataMissingCnt = 0; //advData false
                        cloudDataSyncMissingCnt = 0; //cloudsyn false

                        disconnectNum++;

                        // With no connection and neither mode active, message 11 is posted after
                        // 45 ticks (about 180 s).
                        if (disconnectNum >= 45) {
                            disconnectNum = 0;
                            bleHandler.obtainMessage(11).sendToTarget();
                        }
                    }
                }
            }
        };

        // A daemon Timer runs the task on its own background thread. That is why the task body
        // reaches the UI only through bleHandler messages or handler.post.
        commonTimer = new Timer(true);
        // Every tick-based limit below assumes this 4000 ms period: 15 ticks is about 60 s, 45
        // ticks about 180 s, 90 ticks about 360 s. The first run also comes 4 s after onCreate.
        commonTimer.schedule(commonTimerTask, 4000, 4000); //set a timer, call back for every 4 seconds

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MediaPlayer mp_mute_music = MediaPlayer.create(MyApplication.getApp(), R.raw.mute);
            mp_mute_music.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //循坏播放
                    mp.setLooping(true);
                    mp.start();
                    LogUtil.e("加载完成");
                }
            });
        }

        initListener();
    }

    private void initListener() {
        mOnepxReceiver = new OnePixelReceiver();
        IntentFilter screenIF = new IntentFilter();
        screenIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenIF.addAction(Intent.ACTION_SCREEN_ON);
        screenIF.addAction(Intent.ACTION_USER_PRESENT);
        // A single receiver handles screen off, screen on and user-present (unlock) broadcasts.
        registerReceiver(mOnepxReceiver, screenIF);
    }

    /**
     * 加密相关测试
     */
    private void test() {
        String woa = "";
        LogUtil.e("woa=1==" + woa);
        SecurityGuardManager securityGuardManager = null;
        try {
            securityGuardManager = SecurityGuardManager.getInstance(this);
        } catch (SecException e) {
            LogUtil.e("woaError=" + e.getMessage());
            e.printStackTrace();
        }
        LogUtil.e("woa=2==" + woa);
        if (securityGuardManager != null) {
            LogUtil.e("woa=3==" + woa);
            IStaticDataStoreComponent staticDataStore = securityGuardManager.getStaticDataStoreComp();
            if (staticDataStore != null) {
                try {
                    woa = staticDataStore.getAppKeyByIndex(1, "");
                } catch (SecException e) {
                    e.printStackTrace();
                }
                // the key itself is never logged
                LogUtil.e("woa===" + (woa == null || woa.isEmpty() ? "" : "***"));
            }
        }
        LogUtil.e("woa=4==" + (woa == null || woa.isEmpty() ? "" : "***"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After any permission result, the write-file permission is checked again (request code
        // 2). Logs are uploaded only once it is granted.
        if (!PermissionsUtil.checkAndRequestPermission(this, 2, PermissionResource.permissionWriteFile_request)) {
            ToastUtil.showLong("权限请求失败，请到手机应用权限中开启相应权限");
        } else {
            upLoadCrashLog();
        }
    }


    int logListSize = 0;

    /**
     * 把crash日志上传到服务器
     */
    private void upLoadCrashLog() {
        // logListSize is a field shared by all upload callbacks, so it must be reset before a new
        // batch starts.
        logListSize = 0;
        // The file count is captured before any upload starts. The success callbacks compare their
        // running total against this snapshot.
        final int _logListSize = PathUtils.logDir.list().length;
        LogUtil.e("日志上传==_logListSize==" + _logListSize);
        if (_logListSize != 0) {
            File[] crashFileList = PathUtils.logDir.listFiles();
            for (File file : crashFileList) {
                try {
                    LogUtil.e("日志上传==crashFileList==");
                    String fileBase64String = FileUtils.encodeBase64File(file.getPath());
                    RequestEncapsulation requestEncapsulation = new RequestEncapsulation(IConstants.uploadCrashLog);
                    requestEncapsulation.addParam("usercode", BaseMessage.UserCode);
                    LogUtil.e("日志上传==fileBase64String==" + fileBase64String);
                    requestEncapsulation.addParam("logtext", fileBase64String);
                    requestEncapsulation.addParam("tag", "Android");
                    RequestUtil.doPost(requestEncapsulation, new BaseCallBack<String>() {

                        @Override
                        public void onSuccess(String response) {
                            LogUtil.e("日志上传==onSuccess==" + response);
                            // The log directory is deleted only after every file in the snapshot
                            // has reported success.
                            logListSize++;
                            if (logListSize == _logListSize) {
                                logListSize = 0;
                                FileUtils.RecursionDeleteFile(new File(PathUtils.getLogDir()));
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // A single failed upload deletes the whole log directory, including
                            // files whose uploads have not reported back yet.
                            FileUtils.RecursionDeleteFile(new File(PathUtils.getLogDir()));
                            LogUtil.e("日志上传==onError==" + msg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void autoConnect() {
        BLEManager.sharedBleManage().startScan();
    }

    private void getPhoneInfo() {
        Log.i("test", "phone model:" + android.os.Build.MODEL);
    }


    public boolean getBleStatus() {
        return isBleConnect;
    }

    public boolean getSleepMode() {
        return sleepModle;
    }


    /**
     * 云同步模式，从云端获取当前温度
     * @return 是否进行了云端同步
     */
    private boolean autoGetTemp() {
        //已绑定体温计，返回false
        if (!spf.getString("devicename", "0").equals("0")) {
            return false;
        }

        //广播包模式，返回false
        if (isAdvMode == true) {
            return false;
        }

        //蓝牙已连接,返回false
        if (isBleConnect) {
            return false;
        }

        //未登录用户返回false
        if (spf.getString("uid", "").equals("")) {
            return false;
        }

        // The preference defaults to true, so cloud fetching stays on until it is explicitly
        // turned off.
        isyuntongbu = spf.getBoolean("isyuntongbu", true);
        if (!isyuntongbu) {
            return false;
        }

        // The Wi-Fi check only applies when "iswifi" is set. It tests that Wi-Fi is enabled, not
        // that it is connected.
        WifiManager mwifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        iswifi = SharedPrefsUtil.getBoolean(this, "iswifi");
        if (iswifi == true) {
            int v = mwifi.getWifiState();
            if (v != WifiManager.WIFI_STATE_ENABLED) {
                return false;
            }
        }

        syncNowTemp();

        Log.i("csync", "I am return true and in cloud mode");
        return true;
    }

    private void syncNowTemp() {
        Log.i("0407", "syncNowTemp");
        try {
            // This sleep blocks the calling thread, which here is the timer thread.
            Thread.sleep(2000); //wati for 2 seconds;
            String uid = SharedPrefsUtil.getString(this, "uid");

            HttpPost httpPost = new HttpPost("https://api.vendor.example/api/iccur/GetTemperature");
            String resutl;
            List<BasicNameValuePair> parame = new ArrayList<BasicNameValuePair>();

            parame.add(new BasicNameValuePair("uid", uid));
            Log.i("cloud", "the uid is: " + uid);

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(parame, "UTF-8"));
                HttpResponse httpResponse;
                httpResponse = NewHttpClient.getNewHttpClient().execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    resutl = EntityUtils.toString(httpResponse.getEntity());
                    Log.i("cloud", "download current temperature: " + resutl);
                    // The full JSON parse runs only when the body contains these substrings. Any
                    // parse or number error below ends up in the catch blocks.
                    if (resutl != null && resutl.contains("desc") && (resutl.contains("suc") || resutl.contains("Suc")) && resutl.contains("value")) {
                        JSONObject jsonRoot = new JSONObject(resutl);
                        JSONArray info = jsonRoot.getJSONArray("info");
                        String time = "";
                        String newTemp = "";
                        // Only the last entry in "info" survives the loop; earlier times and
                        // values are overwritten.
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject users = info.getJSONObject(i);
                            time = users.getString("time");
                            newTemp = users.getString("value");
                        }
                        Log.i("cloud", "has cloud temperature: " + newTemp);
                        // An empty "info" array leaves newTemp as "". Double.valueOf then throws,
                        // the outer catch ends the sync, and cloudDataSyncMissingCnt is not reset.
                        double newTemperature = Double.valueOf(newTemp);
                        if (spf.getBoolean("isPrediction", true) == true) {
                            newTemperature = MyUtil.adjustBodyTemperature(newTemperature);
                        }
                        // The counter is cleared for any parsed reading, including readings of 30
                        // or below that are not shown.
                        cloudDataSyncMissingCnt = 0; //clear this missing cnt

                        // Readings of 30 or below are neither displayed nor reported with message
                        // 10.
                        if (newTemperature > 30) {
                            cloudSyncState = 0; //think it as souyun sync mode
                            bleHandler.obtainMessage(10).sendToTarget();
                            // The runnable is an inner class, so it needs a final copy of the
                            // value.
                            final double displayTemp = newTemperature;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateMainFrame(displayTemp, 0);
                                    // The alarm threshold is inclusive: a reading equal to
                                    // jingbaoxianTemper already turns the text red and triggers
                                    // sound and vibration.
                                    if (Double.valueOf(displayTemp) >= jingbaoxianTemper) {
                                        animation_wendu_now_top.setTextColor(Color.RED);
                                        sheshidu.setTextColor(Color.RED);
                                        Log.i("0611", "声音1");
                                        ParsingXls.setSoundReceiver(MainActivity.this, true, false, false, false, false);
                                        ParsingXls.setVibrateReceiver(MainActivity.this, true, false, false, false);
                                    }

                                }
                            });

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoginStatus(int status) {
        loginStatus = status;
    }

    public int getLoginStatus() {
        return loginStatus;
    }


    /**
     * 告警弹出框
     *
     * @param title
     * @param content
     * @param listener
     */
    private void showCdialog(String title, String content, View.OnClickListener listener) {
        // One dialog instance is reused. Each call overwrites its title, content and OK listener
        // before showing it.
        if (mCdialog == null) {
            mCdialog = new CDialog(this);
        }
        mCdialog.setTitleAndContent(title, content);
        mCdialog.setOkListener(listener);
        mCdialog.show();

    }

}
