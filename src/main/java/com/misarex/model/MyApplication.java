/*
 * Application subclass that sets up process-wide state at startup. onCreate stores static
 * references to itself and its context, installs a global uncaught-exception handler, initializes
 * the SDK with a login adapter, loads saved settings from shared preferences into fields and
 * registers a lifecycle listener. The listener counts started activities, so the static isAppTop
 * flag and switchTime show when the app moves to the background. Static helpers keep a list of
 * activities that can be finished together, and getters and setters expose the cached settings to
 * other classes.
 */
package com.misarex.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.aliyun.alink.AlinkSDK;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.misarex.BluetoothLeService;
import com.misarex.LoopReceiver;
import com.misarex.LoopReceiver2;
import com.misarex.LoopService2;
import com.misarex.finals.Constants;
import com.misarex.util.CustomExceptionHandler;
import com.misarex.util.DateUtils;
import com.misarex.util.LogUtil;
import com.misarex.util.OAAlinkLoginAdapterImpl;
import com.misarex.util.PlaySoundPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the process-wide instance and the settings read from the "misarex" preferences file.
 * Setters change only the in-memory value; only setPlayIndex writes to preferences.
 */
public class MyApplication extends Application {
    /**
     * Assigned in onCreate; getApp returns null if it is called before the application has been
     * created.
     */
    public static MyApplication myApp;
    /**
     * Instance list walked by exit; it is separate from the static Activity_list used by
     * addActivity, finishAllActivity and onActivityDestroyed.
     */
    public List<Activity> activities;
    private static Context mContext;
    /**
     * Cached settings filled by checkLocalMsg, each with its own default there, e.g. sound
     * defaults to true and the tel check to false.
     */
    private boolean hasMusic = false, hasShake = false,hanMusicActivity = false,
            isTimeoutModel = false, hasTel = false, hasKiloMeter = false, hasMile = false, isHua = false, isdiaoxian = false;
    private String currentUname;
    private String upValue, downValue, tel;
    /**
     * Stays 0 when no "warntemperature" preference is stored.
     */
    private double temperatur = 0;
    /**
     * Static so any class can read the foreground state; ActivityLifecycleListener updates it.
     */
    public static boolean isAppTop = true;

    private PlaySoundPool playSoundPool;
    /**
     * Sound id used by playSound and stopSound; it is refreshed from preferences only when
     * getPlayIndex runs, defaulting to 1.
     */
    private int playIndex = 1;
    private String music = "";
    /**
     * Assigned in checkLocalMsg; setPlayIndex and getPlayIndex need it to be set first.
     */
    SharedPreferences preferences;

    /**
     * Created when the class loads and handed to the SDK init in onCreate.
     */
    public static IAlinkLoginAdaptor loginAdapter = new OAAlinkLoginAdapterImpl();
    /**
     * Null until onCreate creates it, so addActivity ignores calls made before that.
     */
    private static List<Activity> Activity_list;

    public static MyApplication getApp() {
        return myApp;
    }

    public static Context getContext() {
        return mContext;
    }
    public DaemonClient mDaemonClient;
    @Override
    public void onCreate() {
        super.onCreate();
        // Cached statically so other classes can reach the application context through getContext.
        mContext = getApplicationContext();
        LogUtil.e("cuode=asdasd==");
        myApp = this;
        Activity_list = new ArrayList<>();
        //开启全局异常捕获
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(myApp));

        // The log level and the identifier string go straight to the SDK, together with the shared
        // static loginAdapter.
        AlinkSDK.setLogLevel((byte) 2);
        AlinkSDK.init(this, "24744504", loginAdapter);

        activities = new ArrayList<>();
        // Must run before any getter, setter or getPlayIndex call, because it assigns preferences
        // and fills the cached settings.
        checkLocalMsg();
        initMusicData(this);
        getAppKey();

        // Registered last; from here on isAppTop and switchTime follow activity starts and stops.
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());

    }

    /**
     * Reads the app key from the security component's static store and logs only its state; any
     * exception is caught and logged, so startup continues.
     */
    private void getAppKey() {
        try {
            // Index 2 is used in the Daily environment and 0 in every other.
            int index = ALinkConfigure.alinkEnv == ALinkEnv.Daily ? 2 : 0;
            // Initialization comes before getInstance, and both null checks below make a missing
            // component skip the lookup instead of throwing.
            SecurityGuardManager.getInitializer().initialize(this.getApplicationContext());
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(this);
            if (securityGuardManager != null) {
                IStaticDataStoreComponent staticDataStoreComponent =
                        securityGuardManager.getStaticDataStoreComp();
                if (staticDataStoreComponent != null) {
                    String appKey = staticDataStoreComponent.getAppKeyByIndex(index, "");
                    // the key itself is not written to the log
                    LogUtil.e("getAppKeyasd", appKey != null && !appKey.isEmpty() ? "loaded" : "empty");
                }
            }
        } catch (Exception exception) {
            LogUtil.e("ExcepitionASD="+exception.getMessage());
        }
    }

    /**
     * Runs before onCreate, so MultiDex is installed before onCreate's work loads classes.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    /**
     * Builds two process descriptions, process1 with BluetoothLeService and LoopReceiver and
     * process2 with LoopService2 and LoopReceiver2, passing class names as canonical strings and
     * MyDaemonListener for the callbacks.
     */
    private DaemonConfigurations createDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.misarex.activity:process1",
                BluetoothLeService.class.getCanonicalName(),
                LoopReceiver.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.misarex.activity:process2",
                LoopService2.class.getCanonicalName(),
                LoopReceiver2.class.getCanonicalName());
        DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(configuration1, configuration2, listener);    }
    //往Activity_list中添加activity
    public static void addActivity(Activity activity) {
        // The contains check keeps an activity from being added twice.
        if(Activity_list != null){
            if(!Activity_list.contains(activity))
                Activity_list.add(activity);
        }
    }
    //退出所有activity
    public static void finishAllActivity() {
        // Finishes every tracked activity, then clears the list so the same ones are not finished
        // again on a later call.
        for(Activity activity : Activity_list){
            activity.finish();
        }
        Activity_list.clear();
    }

    public void playSound() {
        // Each call starts a new thread and plays with the cached playIndex, which reflects the
        // preference only after getPlayIndex has run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                playSoundPool.play(playIndex, -1);
            }
        }).start();

    }

    public void stopSound() {
        // Stops by the current playIndex, the same value playSound used if it has not changed in
        // between.
        playSoundPool.stop(playIndex);

    }
    public void setPlayIndex(int i){
        // commit writes synchronously; the in-memory playIndex is left as is and is reloaded by
        // getPlayIndex.
        preferences.edit().putInt("playIndex",i).commit();
    }

    public int getPlayIndex(){
        // Reads the stored value on each call, defaulting to 1, and caches it for playSound and
        // stopSound.
        playIndex = preferences.getInt("playIndex",1);
        return playIndex;
    }
    public void exit() {
        // Finishes the activities in the instance list, then ends the process with status 0.
        for (Activity activity : activities) {
            activity.finish();
        }
        System.exit(0);
    }

    public boolean isHasMusic() {
        return hasMusic;
    }

    public void setHasMusic(boolean hasMusic) {
        this.hasMusic = hasMusic;
    }

    public boolean isHasShake() {
        return hasShake;
    }

    public void setHasShake(boolean hasShake) {
        this.hasShake = hasShake;
    }

    public boolean isHasTel() {
        return hasTel;
    }

    public void setHasTel(boolean hasTel) {
        this.hasTel = hasTel;
    }

    public boolean isHasKiloMeter() {
        return hasKiloMeter;
    }

    public void setHasKiloMeter(boolean hasKiloMeter) {
        this.hasKiloMeter = hasKiloMeter;
    }

    public boolean isHasMile() {
        return hasMile;
    }

    public void setHasMile(boolean hasMile) {
        this.hasMile = hasMile;
    }

    public String getCurrentUname() {
        return currentUname;
    }

    public void setCurrentUname(String currentUname) {
        this.currentUname = currentUname;
    }

    public String getUpValue() {
        return upValue;
    }

    public void setUpValue(String upValue) {
        this.upValue = upValue;
    }

    public String getDownValue() {
        return downValue;
    }

    public void setDownValue(String downValue) {
        this.downValue = downValue;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public double getTemperatur() {
        return temperatur;
    }

    public void setTemperatur(String temperatur) {
        // Parses the string; a non-numeric value throws NumberFormatException and leaves the old
        // value in place.
        this.temperatur = Double.parseDouble(temperatur);
    }

    public boolean isTimeoutModel() {
        return isTimeoutModel;
    }

    public void setTimeoutModel(boolean timeoutModel) {
        isTimeoutModel = timeoutModel;
    }

    public boolean isHua() {
        return isHua;
    }

    public void setHua(boolean hua) {
        isHua = hua;
    }

    public boolean isHanMusicActivity() {
        return hanMusicActivity;
    }

    public void setHanMusicActivity(boolean hanMusicActivity) {
        this.hanMusicActivity = hanMusicActivity;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public boolean isIsdiaoxian() {
        return isdiaoxian;
    }

    public void setIsdiaoxian(boolean diaoxian) {
        isdiaoxian = diaoxian;
    }

    /**
     * Loads each cached setting from the preferences file named by Constants.PREFERENCE_NAME;
     * missing strings become empty.
     */
    public void checkLocalMsg() {
        preferences = getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        upValue = preferences.getString("up", "");
        downValue = preferences.getString("down", "");
        tel = preferences.getString("tel", "");
        currentUname = preferences.getString("uName", "");
        String valueTem = preferences.getString("warntemperature", "");
        // Parsed only when non-empty, e.g. "37.5" gives 37.5; otherwise temperatur keeps its
        // previous value.
        if (!"".equals(valueTem))
            temperatur = Double.parseDouble(valueTem);
        hasMusic = preferences.getBoolean("issound", true);
        hanMusicActivity = preferences.getBoolean("issound_activity", true);
        hasShake = preferences.getBoolean("isvibrate", true);
        hasTel = preferences.getBoolean("checkTel", false);
        hasKiloMeter = preferences.getBoolean("kilometer", true);
        hasMile = preferences.getBoolean("mile", false);
        isHua = preferences.getBoolean("isHua", false);
        isdiaoxian = preferences.getBoolean("isdiaoxian", false);
        isTimeoutModel = preferences.getBoolean("isTimeoutModel", true);
    }

    public void initMusicData(Context context) {
    }
    /**
     * Counts started minus stopped activities, e.g. A started (1), B started (2), A stopped (1), B
     * stopped (0), and at 0 the app is marked as in the background.
     */
    private class ActivityLifecycleListener implements ActivityLifecycleCallbacks {
        private int refCount = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LogUtil.e("生命周期======onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtil.e("生命周期======onActivityStarted");
            refCount++;
            LogUtil.e("APP处于前台======");
            isAppTop = true;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtil.e("生命周期======onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtil.e("生命周期======onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtil.e("生命周期======onActivityStopped");
            refCount--;
            if (refCount == 0) {
                isAppTop = false;
                // Records the moment the last visible activity stopped in the static switchTime.
                switchTime = DateUtils.getCurrentDateTime();
                LogUtil.e("APP处于后台======"+ switchTime);
            }
            LogUtil.e("APPrefCount======"+ refCount);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            LogUtil.e("生命周期======onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtil.e("生命周期======onActivityDestroyed");
            // Removes the destroyed activity so finishAllActivity does not finish it again.
            Activity_list.remove(activity);
        }
    }
    /**
     * Stays 0 until the app first goes to the background.
     */
    public static long switchTime = 0;
    /**
     * Only logs each daemon callback; createDaemonConfigurations passes it into the configuration.
     */
    class MyDaemonListener implements DaemonConfigurations.DaemonListener{
        @Override
        public void onPersistentStart(Context context) {
            LogUtil.e("aaaaaaa====onPersistentStart");
        }

        @Override
        public void onDaemonAssistantStart(Context context) {
            LogUtil.e("aaaaaaa====onDaemonAssistantStart");

        }

        @Override
        public void onWatchDaemonDaed() {
            LogUtil.e("aaaaaaa====onWatchDaemonDaed");

        }
    }
}
