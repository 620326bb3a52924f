/*
 * Drives the main screen of a Bluetooth LE temperature device app. It shows the latest body
 * reading, or the surroundings reading in sleep mode, along with the link state and swipeable
 * history charts. Readings arrive by three paths: GATT notifications that mGattUpdateReceiver
 * forwards through bleHandler to handleBleData, broadcasts with the action "update_temperature",
 * and cloud polls that the 4-second commonTimer starts through autoGetTemp. Every path ends in
 * updateMainFrame, which formats the value, stores it through HistoryDataDao and adds it to the
 * charts. Work on timer and network threads reaches the views through bleHandler messages or
 * handler posts. Many flags and counters, such as isBleConnect, isAdvMode, isCloudMode and the
 * missing-data counters, are read and written from both the timer thread and the main thread.
 */
package com.misarex.activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.j256.ormlite.dao.Dao;
import com.misarex.BluetoothLeService;
import com.misarex.adapter.DeviceListAdapter;
import com.misarex.adapter.TimeSelectAdapter;
import com.misarex.adapter.WenduIcion;
import com.misarex.bean.DataObject;
import com.misarex.bean.IotUploadDeviceDataBaseBean;
import com.misarex.bean.IotUploadDeviceDataBody;
import com.misarex.bean.IotUploadDeviceDataConfigBean;
import com.misarex.bean.MedicineReminderInfo;
import com.misarex.bean.TimeSelectBean;
import com.misarex.ble.BLEManager;
import com.misarex.ble.BleDeviceInfo;
import com.misarex.ble.HistoryDataObject;
import com.misarex.ble.HistoryDataParser;
import com.misarex.ble.UUIDConfig;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.dao.HistoryDataDao;
import com.misarex.dao.LocalDao;
import com.misarex.dao.SQLHandle;
import com.misarex.finals.Constants;
import com.misarex.graph.NewStickChart;
import com.misarex.graph.NewStickChart.TimeType;
import com.misarex.http.HttpUtil;
import com.misarex.http.NewHttpClient;
import com.misarex.model.BaseActivity;
import com.misarex.model.MyApplication;
import com.misarex.myinterface.BaseCallBack;
import com.misarex.recevier.SoundReceiver;
import com.misarex.recevier.VibrateReceiver;
import com.misarex.resource.BaseMessage;
import com.misarex.resource.IConstants;
import com.misarex.resource.PermissionResource;
import com.misarex.util.DateUtils;
import com.misarex.util.FileUtils;
import com.misarex.util.LogUtil;
import com.misarex.util.MyUtil;
import com.misarex.util.OAAlinkLoginAdapterImpl;
import com.misarex.util.PathUtils;
import com.misarex.util.PermissionsUtil;
import com.misarex.util.RequestEncapsulation;
import com.misarex.util.RequestUtil;
import com.misarex.util.SetLog;
import com.misarex.util.SharedPrefsUtil;
import com.misarex.util.TextNullUtils;
import com.misarex.util.ToastUtil;
import com.misarex.widget.CDialog;
import com.misarex.widget.CustomViewPager;
import com.misarex.widget.NewScanBleDialog;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, touch and gesture listener. Every button goes through onClick by
 * view id. Touches on the animation area feed mGestureDetector, whose onFling opens or closes the
 * chart panel with the same animations that the direction icon starts.
 */
@SuppressWarnings({"unused", "static-access"})
public class MainActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {
	private MainActivity mActivity;
	// Static, so every instance and every class that reads MainActivity.sleepModle sees the same
	// mode. When true, updateMainFrame shows the surroundings reading, onFling ignores swipes and
	// the direction icon does not open the chart panel.
	public static boolean sleepModle = false;
	// Set true by updateQuanState(true) and by every GATT notification in handleBleData, and set
	// false on disconnect, broadcast mode and reload. It blocks autoGetTemp, showScanDlg and
	// startUpdateTime while a device is linked.
	public static boolean isBleConnect = false;
	// 云同步是否完毕
	public static boolean isSynced;
	public static boolean isYichang = false;
	// Action string that upUi listens for; sending a broadcast with it makes this screen redraw
	// the alarm icon from MyApplication's alarm flag.
	public static String uiAction = "mainActivity.up.ui";
	public static final double LOW = 35.0;
	/***************************************
	 * 初始化组件
	 */
	private RelativeLayout headLay;// 左右图标布局
	private ImageView leftImg,
			rightImg;// 左右动画显示图标
	private ImageView rabbit;
	private TextView temperature_msg, shishi,sheshidu, shushidu;
	private ImageView wenduType;
	private TextView mTimeSelectBtn, areaTitle, areaValue,
			yigexiaoshi_time, yigexiaoshi_temper_danwei, yigexiaoshi_temper;
	private ImageView mSendMsg;
	private LinearLayout stickLay, mSceondView, bottomLay, popLay;// 热点图和显示时间布局
	private LinearLayout bottomSleepLay;
	private LinearLayout maxTemperature;
	private FrameLayout misarexLay;
	private TextView tempeChange, mBleState, current_toptime,
			animation_wendu_now_top;
	private TextView mBleStateIcom;
	private TextView guangguangTips;
	private ImageView misarex_shop, mSettingBtn;
	
	// Obtained once in initHelpDb. Every query and update through HistoryDataDao in this class,
	// whether from the main thread, QueryDataThread, the history timer or the cloud thread, passes
	// this same DAO.
	private Dao<DataObject, Integer> historyDao;
	
	// Collects raw history packets between debounce timer runs. It is null between batches,
	// created on the first packet of a batch, and only touched inside a block synchronized on this
	// activity.
	private StringBuilder historyDataSb;
	private TextView mSyncProgress,mSyncTime;
	private RelativeLayout mainLay, animationLay, animationIcon1;// 顶部主窗口布局与动画加入布局
	private Animation mFlingUpAnim1, mFlingUpAnim2, mFlingDownAnim1,
			mFlingDownAnim2, mRotateAnim;// 五个不同的动画
	private ImageView animOne, fuyaotixing, safeIcon, directionIcon,inquiryImg;
	// Last page index reported by onPageScrolled. It feeds the time-range label in the header.
	private int currentIndex;
	// Records from the last hour, replaced on every getHourHig call. The old list is cleared
	// first, so a caller holding the previous list sees it emptied.
	private List<DataObject> dataObjects;
	// True means Celsius. It is reloaded from the "issheshi" preference (default true) in onResume
	// and setHourHigTemper, and picks between the raw value and value * 1.8 + 32 in every display
	// and SMS path.
	private boolean issheshi = true;// 判断是否为设置界面
	private View mWenduji;// 温度计
	private View view;
	private GestureDetector mGestureDetector;// 滑动Gesture控制器
	// commonTimer ticks every 4 s for polling, missing-data checks and reminders. mTimer is
	// recreated on every history packet, so it fires only once packets stop for 500 ms.
	private Timer commonTimer, mTimer;
	private TimerTask commonTimerTask;
	private TimerTask getCloudTempTask;
	TimerTask autoConnectTask;
	Timer autoConnectTimer;
	// Filled on the next clock tick (message 2) from the "bTemperature" preference once
	// handleBleData has set syncTemp.
	private Double syncTemperature;
	// Last body reading in °C as ParsingXls converts it, before any prediction adjustment. This
	// raw value is what uploadTemperature sends and what the SMS text reports.
	private double bTemperature;
	// Last surroundings reading in °C. Sleep mode shows this value instead of the body reading,
	// and fanghanWarn compares it with its limit.
	private double eTemperature;
	// Set in onResume from the stored index. syncNowTemp compares a cloud reading with it to turn
	// the text red and start sound and vibration.
	private float jingbaoxianTemper;
	// Receives every displayed reading through setWenduIcion. A value of 0 is passed when the
	// screen returns to its idle prompt, and onDestroy calls stopRun.
	private WenduIcion wenuIcion;
	// Highest body reading seen since this activity started. getAllHigTemper only ever raises it,
	// and allHigDate keeps the clock time of that reading.
	private double allHigTemp;// 统计高于标准温度das总和
	// Read only by initYKedu, where 0 labels the axis °C and any other value °F.
	private int tType;// 选择温度显示类型
	boolean isConnecting = false;//是否正在进行连接
	// Set when "ble_error" turned Bluetooth off, to ask for it back once the adapter is off.
	private boolean enableAfterOff = false;

	private MyApplication myapp;
	private Intent serviceIntent;
	private PopupWindow payPop;
	private String startAreaValue = null;// 下拉开始区间温度
	private String endAreaValue = null;
	// 浮点数格式控制
	private DecimalFormat df;
	// 白天or夜晚
	private int dayFlag = 0;
	private List<BleDeviceInfo> mDeviceList;
	private DeviceListAdapter mDeviceAdapter = null;
	private ListView listview;
	private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	// True while the chart panel is open. It is set at the end of the fling-down animation and
	// cleared at the end of the fling-up one, and it picks the smaller text sizes (15 instead of
	// 20, 30 instead of 40) used while the panel is open.
	private boolean animationStart = false;// 动画是否开始
	// 历史温度
	private ArrayList<NewStickChart> pageViews = new ArrayList<NewStickChart>();
	// The chart views live in three fixed lists: 24 one-hour pages, 4 six-hour pages and one
	// one-day page, all built in initViewpager. Each new reading is added to all of them, so
	// switching span only swaps which list pageViews points at.
	private ArrayList<NewStickChart> pageViewOneHour = new ArrayList<NewStickChart>();
	private ArrayList<NewStickChart> pageViewSixHour = new ArrayList<NewStickChart>();
	// 一天的绘图表
	private ArrayList<NewStickChart> pageViewOneDay = new ArrayList<NewStickChart>();
	boolean autoGetTempBlink = true;
	// One adapter for the whole activity. updateTimeMode sets it on the pager again after
	// refilling pageViews.
	private PageAdapter pageAdapter = null;
	private CustomViewPager viewPager;
	private SetLog setLog;
	private int pageSize = 24;
	// Day shown by the charts as "yyyy-MM-dd". turnPage sets it from DateUtils.changeDate, and
	// QueryDataThread loads that day's records.
	private String dateString = "1900-00-00";
	// Today's date at onCreate. turnPage passes it to DateUtils.changeDate as the base for the day
	// offset in dayFlag.
	public Date currentDate = null;
	boolean haveTwoAddress = false;
	private GuidePageChangeListener pageChangeListenr = null;
	// Current and previous chart span. getPopIndex uses the pair to map the selected page from the
	// old span to the new one.
	private NewStickChart.TimeType mTimeType = NewStickChart.TimeType.one_hour;
	private NewStickChart.TimeType mOldTimeType = NewStickChart.TimeType.one_hour;

	// Set by reload just before the activity restarts itself.
	public boolean isReload = false;

    // 闪烁设置度
	boolean blink = false;
	TimerTask blinkTT = null;
	Timer blinkTimer = null;

	private Button nowTime;// 获取立即温度

	private SQLHandle sqlHandle;
	private Date mRealTime;
	// Time of the last back press that showed the exit toast. A second press within 2000 ms of it
	// exits.
	private long exitTime = 0;
	private SharedPreferences spf;
	// Whether the chart panel is open. The direction icon flips it, both animation ends set it,
	// and it picks text sizes in updateQuanState and onRefreshDisState.
	private boolean isOpen = false;
	// Counts 4-second ticks with neither broadcast nor cloud data. A temperature notification or a
	// live link resets it, and 45 ticks (180 s) send message 11.
	public int disconnectNum = 0;
	private boolean isTopLay = true;
	private String wenduDanwen = "°C";
	// When true, the day's records on arrival (handler message 1) move the pager to the current
	// time slot. It is cleared after every load.
	private boolean isGetNow = false;
	float currentMeasureMaxTemperature = 0;
	float oneHourMeasureMaxTemperature = 0;
	// 默认为上传
	private boolean isyuntongbu = true;
	// 默认连接wifi
	private boolean iswifi = true;
	// 是否有历史数据
	private boolean syncHistoryDataFlag = false;
	// 云同步上次时间
	private String lastSyncTime = "1900-01-01 00:00:00";

	private long templ = 0;
	private long t1 = 0;
	private long t2;
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	// Set when a connected reading above 30 °C is saved for a logged-in user. The next clock tick
	// reads it back and clears it.
	private boolean syncTemp = false;
	private static final String LAST_SYNC_HISTORY_TIME_KEY = "last_sync_history_time";
	private boolean isVirate = false;
	private boolean issound = false;
	// 1 lets message 11 raise the disconnect alarm; message 11 sets it to 0 so the alarm fires
	// once. setAlarm is the only way shown to arm it again.
	private static int needAlarm = 1;// 默认为有声警报
	/**
	 * The cold-warning timer and its counter are static, so they are not tied to one activity
	 * instance. The timer's task holds the activity that started it, so onDestroy stops it.
	 */
	private static Timer coldTimer;
	private static TimerTask coldTimerTask;
	// Seconds counted by coldTimer, 4 per tick. Static like the timer, and zeroed on recovery, on
	// repeat alarm and when alarms are switched on.
	private static int timesCold = 0;
	// Page index last chosen, from onPageSelected. turnPage compares it with the current time slot
	// to decide whether to jump and which right-arrow image to show.
	private int pagerIndex = 0;
	// True while readings come as "update_temperature" broadcasts rather than over a GATT link. It
	// selects the 45- or 90-tick limit in commonTimerTask and the rescan in messages 6 and 7.
	private boolean isAdvMode = false;
	// Ticks to skip before cloud polling resumes. The "update_gui" broadcast sets it to 60, which
	// is 60 × 4 s = 240 s.
	private int delayCloudSyncCnt = 0;
	// True after a cloud reading or cloud history request. Message 10 shows the cloud state, and
	// message 11 leaves cloud mode when 45 ticks pass without a reading.
	private boolean isCloudMode = false;
	// Drives the sync label in message 10: 1 shows the syncing text and spins the icon, 2 shows
	// the stored upload time, 3 shows failure, and 0 only refreshes the mode label.
	private int cloudSyncState = 0;
	// Ticks without a cloud reading in cloud mode. syncNowTemp zeroes it on every parsed reading,
	// and 45 ticks send message 11.
	private int cloudDataSyncMissingCnt = 0;
	// Ticks without a broadcast in broadcast mode. The limit is 45 ticks (180 s) in the foreground
	// and 90 (360 s) when isBackground is set.
	private int advDataMissingCnt = 0;
	// Only changed on Android O and later, in onResume and onPause. On older versions it stays
	// false, so the foreground limit always applies.
	private boolean isBackground = false;
	private int globalCount = 0;
	// Counts commonTimer ticks; every 15 ticks (about 60 s) message 12 checks medicine reminders
	// and the count restarts.
	private int medicineReminderCnt = 0;
	// Cleared and refilled by getValidReminderInfoList on each reminder check. Only the main
	// thread reads it.
	List<MedicineReminderInfo> reminderItemList = new ArrayList<MedicineReminderInfo>();
	// Crash logs uploaded in the current round. upLoadCrashLog zeroes it first and deletes the log
	// folder once it equals the file count.
	int logListSize = 0;
	private BluetoothGattService serv;
	private VibrateReceiver vibrateReceiver;
	private SoundReceiver soundRecevier;
	private OnePixelReceiver mOnepxReceiver;
	private CDialog mCdialog;
	private ProgressDialog mProgressDialog;
	// Cold-warning state for fanghanWarn: 0 waits for the reading to rise above the limit, 1
	// raises the first alarm when it drops back below, and 2 repeats the alarm on a timer. Static,
	// so it survives a new activity instance.
	public static int coldWarningStage = 0;

	// Becomes true after the first successful IoT data upload. uploadTemperature then posts data
	// directly instead of logging in and registering the device again.
	public static boolean isLoginIot = false;
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_FAILURE = 0;
	// Set in onCreate from whether a "uid" is stored. handleBleData saves readings for the clock
	// tick only when it equals LOGIN_SUCCESS.
	public static int loginStatus;

	// Receives BLEManager's events. It updates the link label and icon, closes the scan dialog and
	// calls updateQuanState so that connect and disconnect reach the same place. Where a callback
	// may not run on the main thread, it posts to handler or uses runOnUiThread.
	private BLEManager.BLEManagerObserver mBleObserver= new BLEManager.BLEManagerObserver() {
		@Override
		public void onBluetoothLeServiceConnected() {
			Log.i("test", "onBluetoothLeServiceConnected");
		}
		
		@Override
		public void onBluetoothLeServiceDisconnected() {
			Log.i("test", "onBluetoothLeServiceDisconnected");
			MainActivity.this.toastShow(MainActivity.this
                    .getResources().getString(
                            R.string.bluetooth_device_exception));
            if (mScanBleDialog != null && mScanBleDialog.isShowing()) {
                mScanBleDialog.dismiss();
            }
            updateQuanState(false);
            Log.i("test", "updateQuanState====3");
		}
		
		@Override
		//连接成功
		public void onBleConnect() {
			Log.i("test", "onBleConnect");
			mBleState.setText(MainActivity.this.getResources().getString(
                    R.string.has_connection));
            mBleStateIcom.setBackgroundResource(R.drawable.bluetooth_conn);
            if (mScanBleDialog != null) {
                mScanBleDialog.dismiss();
            }
            updateQuanState(true);
            Log.i("test", "updateQuanState====1");
		}
		
		//断开连接
		@Override
		public void onBleDisConnect() {
			Log.i("test", "onBleDisConnect");
			mBleState.setText(MainActivity.this.getResources().getString(
                    R.string.no_connection));
            mBleStateIcom.setBackgroundResource(R.drawable.bluetooth_disconn);

            updateQuanState(false);
            Log.i("test", "updateQuanState====2");
		}
		
		@Override
		//通知界面显示
		public void onShow(final String s) {
			Log.i("test", "onShow");
			MainActivity.this.toastShow(s);
		}

		@Override
		//bleManager提示系统错误
		public void onError(String msg) {
			Log.i("test", "onError");
			toastShowRunUiThread(msg);
		}

		@Override
		//扫描设备列表改变
		public void onBLEManagerDeviceListChanged() {
			Log.i("test", "onBLEManagerDeviceListChanged");
			// handler was made on the main thread, so posting here lets the dialog refresh its
			// device list safely from a scan callback on another thread.
			handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("test", "aaaa");
                    if (mScanBleDialog != null && mScanBleDialog.isShowing()) {
                    	Log.i("test", "bbbb");
                        mScanBleDialog.notifyDataSetChanged();
                        Log.i("test", "ccccc");
                    }
                }
            });
		}

		@Override
		//扫描超时
		public void onBLEManagerScanTimeOut() {
			Log.i("test", "onBLEManagerScanTimeOut");
			mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mScanBleDialog != null && mScanBleDialog.isShowing()) {
                         mScanBleDialog.showTimeOutTip();
                    }
                }
            });
		}

		// 蓝牙状态变化时
		@Override
		public void onBluetoothStateON() {
			Log.i("test", "onBluetoothStateON");
		}
		
		@Override
		public void onConnectTimeOut() {
			Log.i("test", "onConnectTimeOut");
		}
		
		//蓝牙状态关闭
		@Override
		public void onBluetoothStateOFF() {
			Log.i("test", "onBluetoothStateOFF");
			// Second half of the "ble_error" sequence: once the adapter is really off, ask the
			// user to enable it again under request code 3.
			if (enableAfterOff) {
				enableAfterOff = false;
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3);
			}
			updateQuanState(false);
			mBleState.setText(MainActivity.this.getResources().getString(
					R.string.no_connection));
			mBleStateIcom.setBackgroundResource(R.drawable.bluetooth_disconn);
			MainActivity.this.toastShow(MainActivity.this.getResources().getString(
					R.string.bluetooth_off));
		}

		@Override
		public void onRefreshDisState(final int tick) {
			Log.i("bleManager", "onRefreshDisStates");
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Splits a countdown in seconds for the tip text, for example 125 gives
					// minutes 2 and seconds 5. Only minutes and seconds go into the text.
					int hours = tick / 3600;
					int shiTick = tick % 3600;
					int minutes = shiTick / 60;
					int miao = shiTick % 60;
					String tipBefore = MainActivity.this.getResources().getString(
							R.string.connection_failure_tips_1);
					String tipAfter = MainActivity.this.getResources().getString(
							R.string.connection_failure_tips_2);

					String time = minutes + getResources().getString(R.string.minutes)
							+ miao + getResources().getString(R.string.seconds);
					String cont = tipBefore + time + tipAfter;
					if (isOpen) {
						animation_wendu_now_top.setTextSize(15);
						Log.i("0608","text4");
					} else {
						animation_wendu_now_top.setTextSize(15);
						Log.i("0608","text5");
					}
					animation_wendu_now_top.setText(cont);
				}
			});
		}

		@Override
		public void onRefreshDisStop() {
			Log.i("test", "onRefreshDisStop");
			// The "isdiaoxian" setting decides whether a dropped link sounds and vibrates. The
			// dialog below is shown in either case.
			if(spf.getBoolean
					("isdiaoxian", false)){
				Log.i("0611","声音10");
				ParsingXls.setSoundReceiver(MainActivity.this, true, false,
					false, false, true);
				ParsingXls.setVibrateReceiver(MainActivity.this, true,
					false, false, false);
			}else {
				System.out.println("设置里面 掉线警报没打开");
			}
			
			
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					//如果没有配对过蓝牙，就不弹出蓝牙连接失败的提示信息
					if(!spf.getString("devicename", "0").equals("0"))
					{
						// The dialog and its OK listener are built once and kept in disconnectDialog, so
						// later disconnects reuse the same dialog instead of stacking new ones.
						if (disconnectDialog == null) {
							disconnectDialog = new CDialog(mActivity, R.layout.c_dialog2);
							disconnectDialog.setTitleAndContent(MainActivity.this.getResources()
									.getString(R.string.tip), MainActivity.this.getResources()
									.getString(R.string.connection_failure_tips_1));
							disconnectDialog.setOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View view)
								{
									handler.post(new Runnable() {
										@Override
										public void run() {
											ParsingXls.setSoundReceiver(MainActivity.this,false,
													true, false, false, false);
											ParsingXls.setVibrateReceiver(MainActivity.this,false, true, false, false);
										}
									});
									disconnectDialog.dismiss();
									updateQuanState(false);
									Log.i("test", "updateQuanState====4");
									// 停止蓝牙搜索
									Log.i("0a0a", "call stopScan from onRefreshDisStop");
									BLEManager.sharedBleManage().stopScan();
								}
							});
						}
						disconnectDialog.show();
					}
				}

				
			});
		}

	};

	
	private CDialog disconnectDialog = null;

	// 是否已经发送广播，防止重复发广播
	boolean isSendNotice = false;
	Handler getTempHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
				switch (msg.what) {
				case 0:
					
					break;
				default:
					break;
				}
			
		};
	};
	Handler temperatureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				
				DataObject obj;
				obj = (DataObject) msg.obj;
				obj.getValue();
			}
		};
	};
   
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 carries the list QueryDataThread loaded for dateString. setData replaces
			// each chart's data, unlike addData elsewhere, so all 29 pages show exactly that day.
			if (msg.what == 1) {
				progressHide();
				List<DataObject> historyData = (List<DataObject>) msg.obj;

				// 更新的是历史数据，全部更新
				for (NewStickChart one : pageViewOneDay) {
					one.setData(historyData);
				}

				for (NewStickChart one : pageViewSixHour) {
					one.setData(historyData);
				}

				for (NewStickChart one : pageViewOneHour) {
					one.setData(historyData);

				}
				// The adapter does not rebuild pages on this call (see PageAdapter), so this only
				// updates page count; the charts redraw from setData.
				viewPager.getAdapter().notifyDataSetChanged();
				if (isGetNow) {
					viewPager.setCurrentItem(getNowTimeIndex());
				}
				isGetNow = false;
			}
		}
	};

	/** ****************************测试数据**************************************************** */

	final Runnable testDataRunnable = new Runnable() {
		@Override
		public void run() { 
			DataObject obj = new DataObject();
			obj.setTime(new Date());
			obj.setValue(35);
			testDataHandler.obtainMessage(0, obj).sendToTarget();
		}
	};

	final Handler testDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DataObject sample = (DataObject) msg.obj;
			for (NewStickChart one : pageViewOneDay) {
				one.addData(sample);
			}

			for (NewStickChart one : pageViewSixHour) {
				one.addData(sample);
			}

			for (NewStickChart one : pageViewOneHour) {
				one.addData(sample);
			}
			// This reposts testDataRunnable every 1000 ms, so once started the loop keeps adding a
			// sample to every chart until its callbacks are removed from testDataHandler.
			postDelayed(testDataRunnable, 1000*1);
		}
		
	};
	/** ****************************测试数据**************************************************** */

	int headWidth, headHeight; // 图标区域尺寸
	int safeWidth, safeHeight; // 图标尺寸
	int aniIconWidth, aniIconHeight;
	int directionWidth, directionHeight;
	int stickWidth, stickHeight;

	private ArrayList<TimeSelectBean> mDatas = new ArrayList<TimeSelectBean>();

	int[] resIds = { R.drawable.one_hour_selector, // 注意对应mDatas的顺序！
			R.drawable.six_hour_selector, R.drawable.one_day_selector, };

	private String[] timeArray = null;

	private boolean isPopShow = false;
	private int selectIndex = 0;

	// dialog
	AlertDialog ad = null;
	AlertDialog soundAd = null;

	boolean isDown = false;

	boolean isMoving = false;

	private NewScanBleDialog mScanBleDialog = null;
    
    // 接收广播通知UI更新
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i("test", "mGattUpdateReceiver=====onReceive");
            final String action = intent.getAction();
            Log.i("test", "action:" + action);
            // With no status extra the value is 0, which equals BluetoothGatt.GATT_SUCCESS, so a
            // missing status counts as success.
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
                // disable() returns before the adapter is off, so while isEnabled still reports
                // true the enable request under request code 3 waits for onBluetoothStateOFF.
                mBtAdapter.disable();
                enableAfterOff = mBtAdapter.isEnabled();
                if (!enableAfterOff) {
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

                // A broadcast reading means broadcast mode: cloud mode and the link flag are
                // cleared, and the missing-data counter restarts so the next tick does not time
                // out.
                isAdvMode = true;
                isBleConnect = false;
                isCloudMode = false;
                advDataMissingCnt = 0;

                if (mScanBleDialog != null) {
                    mScanBleDialog.dismiss();
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                // Both extras are raw integers; ParsingXls turns them into °C. A missing extra
                // gives 0 before conversion.
                int tempBody = intent.getIntExtra("BTEMP", 0);
                int tempEnv = intent.getIntExtra("ETEMP", 0);
                bTemperature = ParsingXls.getTemper(tempBody);

                Log.i("0507", "the org body temperature is: " + bTemperature);
                eTemperature = ParsingXls.getEnvTemper(tempEnv);

                mBleState.setText(getResources().getString(R.string.has_connection));
                mBleStateIcom.setBackgroundResource(R.drawable.bluetooth_conn);

                double displayTemp;
                // The "isPrediction" setting (default true) chooses whether the display shows the
                // adjusted value. The upload below always sends the unadjusted bTemperature.
                displayTemp = spf.getBoolean("isPrediction", true) ? MyUtil.adjustBodyTemperature(bTemperature) : bTemperature;

                updateMainFrame(displayTemp, eTemperature);

                if (MyUtil.isNetworkAvailable(context)) {
                    uploadTemperature(bTemperature);
                } else {
                    Log.i("iCcur", "network is not avaliable ...................");
                }

                if (disconnectDialog != null && disconnectDialog.isShowing()) {
                    disconnectDialog.dismiss();
                }
            }

            // On disconnected, display the initial UI
            if ("update_gui".equals(action)) {

                // Back to the idle prompt. Cloud polling then waits 60 ticks so a device that
                // reappears is not pre-empted by a cloud reading.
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

                if (status != BluetoothGatt.GATT_SUCCESS) {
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

                // The whole intent goes to bleHandler message 1, so handleBleData always runs on
                // the main thread in arrival order.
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
        // Registered once by onScanReady and unregistered by onDestroy or the back-press exit.
        // Each event becomes a bleHandler message (4, 5 or 6) so BLEManager is driven from the
        // main thread.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Log.d("bleManager", "ACTION_STATE_CHANGED");
                bleHandler.obtainMessage(4).sendToTarget();
            } else if ("ti.android.ble.common.ACTION_GATT_CONNECTED".equals(action)) {
                ToastUtil.showShort("蓝牙连接成功");
                Log.i("bleManager", "ACTION_GATT_CONNECTED");
                if (disconnectDialog != null && disconnectDialog.isShowing()) {
                    disconnectDialog.dismiss();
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

    // Dispatches messages by number: 1 data, 2 clock tick, 3 start the BLE service, 4 adapter
    // state, 5 and 6 GATT connect and disconnect, 7 sync finished, 8 pager refresh, 10 cloud
    // state, 11 data timeout, 12 medicine reminders. Timers and receivers post here so the views
    // are only changed on the main thread.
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

                // Message 2 is the clock tick that timeRunnable posts every 4 s while a device is
                // bound. Each tick refreshes the time label and flips isShowC, so the unit label
                // blinks while connected.
                current_toptime.setText(getNowDate());

                isShowC = !isShowC;
                if (isShowC && isBleConnect) {
                    Log.i("shiqun", "tracking 111444");

                    // Text containing either word is handled as a prompt rather than a reading, so
                    // the unit stays hidden behind it.
                    if (animation_wendu_now_top.getText().toString().contains("设备") || animation_wendu_now_top.getText().toString().contains("device")) {
                        sheshidu.setVisibility(View.INVISIBLE);
                    } else {
                        sheshidu.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.i("shiqun", "tracking 111555");
                    sheshidu.setVisibility(View.INVISIBLE);
                }

                // Reads back the reading that handleBleData saved.
                if (syncTemp) {
                    syncTemperature = Double.parseDouble(SharedPrefsUtil.getString(MainActivity.this, "bTemperature"));
                    syncTemp = false;
                }

                Log.i("1203", "msg.what == 2");
                // "devicename" of "0" means no device is bound. The tick then resets the screen,
                // stops scanning, drops the link and does not post itself again, which ends the
                // clock loop.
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
                    // Reposting keeps the clock loop alive at 4-second steps. stopUpdateTime
                    // removes the pending post.
                    postDelayed(timeRunnable, 4000);
                }

            } else if (msg.what == 3) {
                // Sent once by onScanReady; the handler hop means the BLE service is started on
                // the main thread after onCreate has registered mReceiver.
                BLEManager.sharedBleManage().startBleService();
            } else if (msg.what == 4) {
                BLEManager.sharedBleManage().receiverBleStateChange();
            } else if (msg.what == 5) {
                // After a GATT connect the charts for today reload through turnPage, unless the
                // "isConfigImate" setting is on.
                BLEManager.sharedBleManage().gattConnectSuc((Intent) msg.obj);
                if (!spf.getBoolean("isConfigImate", false)) {
                    turnPage();
                }


            } else if (msg.what == 6) {
                // During that configuration a disconnect is ignored here. In broadcast mode
                // scanning resumes without a forced connect, and otherwise BLEManager handles the
                // disconnect.
                if (spf.getBoolean("isConfigImate", false)) {
                    return;
                }

                if (isAdvMode) {
                    BLEManager.sharedBleManage().setAdvForceConnect(false);
                    BLEManager.sharedBleManage().startScan();
                } else {
                    BLEManager.sharedBleManage().gattDisConnect((Intent) msg.obj);
                }

            } else if (msg.what == 7) {    //同步完成，显示同步时间
                Log.i("test", "同步时间");
                // The formatted sync time is split at its space so date and time show on two
                // lines.
                String[] mSyncDate = DateUtils.formatDateOfSecond().split(" ");
                mSyncTime.setText(mSyncDate[0] + "\n" + mSyncDate[1]);

                // A forced connect in broadcast mode exists only to pull history, so once the sync
                // is done the link is dropped and passive scanning starts again.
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

                // dayFlag 0 makes turnPage reload today's records, so the charts include what was
                // just synced.
                dayFlag = 0;
                turnPage();
            } else if (msg.what == 8) {
                viewPager.getAdapter().notifyDataSetChanged();
            } else if (msg.what == 9) {
                // message 9 is ignored here
            } else if (msg.what == 10) {
                // Cloud mode is set on every message 10; cloudSyncState then chooses what the sync
                // label shows.
                isCloudMode = true;
                try {
                    if (cloudSyncState == 2) {
                        mSyncProgress.clearAnimation();
                        // "timeToUp" is stored in seconds, so it is multiplied by 1000 for Date.
                        long upTime = SharedPrefsUtil.getLong(MainActivity.this, "timeToUp");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = sdf.format(new Date(upTime * 1000));
                        String[] syncDates = date.split(" ");
                        mSyncTime.setText(syncDates[0] + "\n" + syncDates[1]);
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
                // Message 11 means no data arrived in time. Cloud mode returns to the unbound
                // prompt. Broadcast mode and the plain disconnected case show the bound prompt
                // when an address is saved, and raise the disconnect alarm at most once while
                // needAlarm is 1.
                if (isCloudMode) {
                    isCloudMode = false;
                    initialDisplay(getResources().getString(R.string.circle_tip));
                } else if (isAdvMode) {
                    isAdvMode = false;
                    if (!spf.getString("address", "0").equals("0")) {
                        initialDisplay(getResources().getString(R.string.circle_tips_2));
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
                // Reminders need a logged-in user; without a "uid" nothing is checked.
                String uid = spf.getString("uid", "");
                if (spf.getString("uid", "").equals("")) {
                    Log.i("sdk", "ttt");
                } else {

                    Log.i("sdk", "ttt1");
                    // Reminder clocks are compared as "HH:mm". Since this runs about once a
                    // minute, a matching minute is usually seen on one check.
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

                    for (MedicineReminderInfo item : reminderItemList) {

                        // A reminder's ClockStr holds several "HH:mm" times separated by spaces;
                        // each one that equals the current minute sends a notification.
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
            unregisterReceiver(mReceiver);
            BLEManager.sharedBleManage().exit();
            mInitialised = false;
            mFilter = null;
        }


    };

    // Posts message 2 rather than doing the tick itself, so the work runs in bleHandler on the
    // main thread.
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            bleHandler.obtainMessage(2).sendToTarget();
            Log.i("0414", "sendtime");
        }
    };

    //采用广播的方式来实现Activity之间的协同工作
    private BroadcastReceiver upUi = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the alarm icon in step with MyApplication's flag when another screen changes
            // it.
            if (intent.getAction().equals(uiAction)) {

                if (!myapp.isHanMusicActivity()) {
                    safeIcon.setBackgroundResource(R.drawable.alarm_icon_disabled);
                } else {
                    safeIcon.setBackgroundResource(R.drawable.alarm_icon);
                }

            }
        }
    };

    private void initHelpDb() {
        // Must run before any HistoryDataDao call; onCreate calls it before the charts load
        // through turnPage.
        historyDao = LocalDao.getDao(this, DataObject.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("shiqun", "onCreate");
        // onCreate marks "firstone" false on every start; the alarm icon click sets it to true
        // when alarms are switched off.
        spf = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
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
        currentDate = DateUtils.parseDate(dateString);
        lastSyncTime = spf.getString("last_sync_history_time", lastSyncTime);
        Log.i("shiqun", "onCreate1");
        mSyncTime.setText(lastSyncTime);

        if (!MyUtil.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(mActivity, getResources().getString(R.string.network_unavaliable), Toast.LENGTH_SHORT).show();
        }
        // On Android M and later the crash logs upload only if the permissions are already
        // granted; otherwise the request goes out and onRequestPermissionsResult retries the
        // upload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionsUtil.checkAndRequestPermission(this, PermissionResource.permissionBlueToothAndWriteFile_requestcode, PermissionResource.permissionBlueToothAndWriteFile_request)) {
                ToastUtil.showLong("请在系统设置中请给小珂APP开启定位以及文件读写权限");
            } else {
                upLoadCrashLog();
            }
        } else {
            upLoadCrashLog();
        }

        /*--------------BLEManage*/
        onScanReady(mActivity);
        // The observer is set after onScanReady has queued message 3, so it is in place before
        // that message starts the BLE service.
        BLEManager.sharedBleManage().setContext(this);
        BLEManager.sharedBleManage().setBLEManagerObserver(mBleObserver);
        /*--------------BLEManage*/
        Log.i("hahahahhahahhah", "the uid is :" + spf.getString("uid", ""));
        // Login status comes only from whether a "uid" is stored.
        if (!spf.getString("uid", "").equals("")) {
            setLoginStatus(LOGIN_SUCCESS);
        } else {
            setLoginStatus(LOGIN_FAILURE);
        }

        // The pager must exist before turnPage and the message 1 handler touch viewPager and its
        // adapter.
        initViewpager();
        //判断是否绑定体温计，如果绑定过则调用扫描
        if (!spf.getString("devicename", "0").equals("0")) {
            // Scanning starts at launch only when a device has been bound before.
            BLEManager.sharedBleManage().startScan();
        }

        // Runs on the Timer thread, not the main thread. Anything that touches views goes through
        // bleHandler messages, and autoGetTemp may block this thread for a network call.
        commonTimerTask = new TimerTask() {
            @Override
            public void run() {
                medicineReminderCnt++;
                Log.i("iCcur", "the reminderCnt is:" + medicineReminderCnt);
                Log.i("iCcur", "the advDataMissingCnt is:" + advDataMissingCnt);
                Log.i("iCcur", "the disconnectNum is:" + disconnectNum);
                Log.i("iCcur", "the isBleConnect is:" + isBleConnect);

                // 15 ticks of 4 s make about one reminder check per minute.
                if (medicineReminderCnt % 15 == 0) {
                    bleHandler.obtainMessage(12).sendToTarget();
                    medicineReminderCnt = 0;
                }

                // A live link clears all three missing-data counters, so none of them can time out
                // while connected.
                if (isBleConnect) {
                    advDataMissingCnt = 0; //连接上后进行清零操作
                    cloudDataSyncMissingCnt = 0;
                    disconnectNum = 0;
                }

                // While delayCloudSyncCnt is positive, the tick only counts it down; no polling
                // and no missing-data checks happen.
                if (delayCloudSyncCnt > 0) {
                    delayCloudSyncCnt--;
                } else {
                    // Called on every tick past the delay; autoGetTemp itself returns early unless
                    // no device is bound, nothing is linked, a user is logged in and cloud sync is
                    // allowed.
                    autoGetTemp();
                    if (isCloudMode) { //云同步模式
                        disconnectNum = 0;
                        advDataMissingCnt = 0; //adv mode is false

                        cloudDataSyncMissingCnt++;

                        // 45 ticks × 4 s = 180 s without a cloud reading sends message 11.
                        if (cloudDataSyncMissingCnt >= 45) {
                            cloudSyncState = 0; //云同步
                            cloudDataSyncMissingCnt = 0;
                            bleHandler.obtainMessage(11).sendToTarget();
                        }
                    } else if (isAdvMode) { //广播模式
                        disconnectNum = 0;
                        cloudDataSyncMissingCnt = 0; //cloud mode is false

                        // In the background the broadcast limit doubles to 90 ticks (360 s); in
                        // the foreground it is 45 ticks (180 s).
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

                        // With no broadcast or cloud data, this counter runs until a GATT
                        // temperature notification zeroes it; 45 ticks send message 11.
                        disconnectNum++;

                        if (disconnectNum >= 45) {
                            disconnectNum = 0;
                            bleHandler.obtainMessage(11).sendToTarget();
                        }
                    }
                }
            }
        };

        commonTimer = new Timer(true);
        // First run after 4 s, then every 4 s. Every tick count in this class uses that period.
        commonTimer.schedule(commonTimerTask, 4000, 4000); //set a timer, call back for every 4 seconds

        // Only on Android O and later. A player for R.raw.mute loops from the moment it is
        // prepared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            muteMediaPlayer = MediaPlayer.create(MyApplication.getApp(), R.raw.mute);
            muteMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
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
        // Listens for screen off, screen on and unlock; onDestroy unregisters it.
        mOnepxReceiver = new OnePixelReceiver();
        IntentFilter screenIF = new IntentFilter();
        screenIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenIF.addAction(Intent.ACTION_SCREEN_ON);
        screenIF.addAction(Intent.ACTION_USER_PRESENT);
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
        // An empty result is a cancelled request, as when the screen turns while one is open;
        // asking again from here would be cancelled at once, over and over.
        if (grantResults.length == 0) {
            return;
        }
        // After any other permission result, the write-file permission is checked again (request
        // code 2). Logs are uploaded only once it is granted.
        if (!PermissionsUtil.checkAndRequestPermission(this, PermissionResource.permissionWriteFile_requestCode, PermissionResource.permissionWriteFile_request)) {
            ToastUtil.showLong("权限请求失败，请到手机应用权限中开启相应权限");
        } else {
            upLoadCrashLog();
        }
    }

    /**
     * 把crash日志上传到服务器
     */
    private void upLoadCrashLog() {
        // The count is reset before any request starts, and each success callback adds one. For 3
        // files, the third success deletes the whole log folder, while any single error deletes it
        // at once.
        logListSize = 0;
        PathUtils.logDir.mkdirs();
        final int _logListSize = PathUtils.logDir.list().length;
        LogUtil.e("日志上传==_logListSize==" + _logListSize);
        if (_logListSize != 0) {
            File[] crashFileList = PathUtils.logDir.listFiles();
            for (File file : crashFileList) {
                try {
                    LogUtil.e("日志上传==crashFileList==");
                    // Each file is sent as Base64 text in the "logtext" field, one request per
                    // file.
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
                            logListSize++;
                            if (logListSize == _logListSize) {
                                logListSize = 0;
                                FileUtils.RecursionDeleteFile(new File(PathUtils.getLogDir()));
                            }
                        }

                        @Override
                        public void onError(String msg) {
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

        isyuntongbu = spf.getBoolean("isyuntongbu", true);
        if (!isyuntongbu) {
            return false;
        }

        // With the "iswifi" setting on, cloud polling requires Wi-Fi to be switched on; only the
        // radio state is checked.
        WifiManager mwifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        iswifi = SharedPrefsUtil.getBoolean(this, "iswifi");
        if (iswifi == true) {
            if (mwifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                return false;
            }
        }

        // syncNowTemp blocks the calling thread for at least 2 s plus the request; here that is
        // the commonTimer thread.
        syncNowTemp();

        Log.i("csync", "I am return true and in cloud mode");
        return true;
    }

    // Fetches the latest cloud reading for the stored uid. The response must contain "desc", "suc"
    // or "Suc", and "value" before it is parsed; otherwise nothing changes. Every exception is
    // caught and only printed.
    private void syncNowTemp() {
        Log.i("0407", "syncNowTemp");
        try {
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
                    if (resutl != null && resutl.contains("desc") && (resutl.contains("suc") || resutl.contains("Suc")) && resutl.contains("value")) {
                        JSONObject jsonRoot = new JSONObject(resutl);
                        JSONArray info = jsonRoot.getJSONArray("info");
                        String time = "";
                        String newTemp = "";
                        // Only the last entry of "info" survives the loop, so with several entries
                        // the display uses the final one. An empty array leaves newTemp empty and
                        // Double.valueOf throws, which the outer catch absorbs.
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject entry = info.getJSONObject(i);
                            time = entry.getString("time");
                            newTemp = entry.getString("value");
                        }
                        Log.i("cloud", "has cloud temperature: " + newTemp);
                        double newTemperature = Double.valueOf(newTemp);
                        if (spf.getBoolean("isPrediction", true) == true) {
                            newTemperature = MyUtil.adjustBodyTemperature(newTemperature);
                        }
                        cloudDataSyncMissingCnt = 0; //clear this missing cnt

                        // Only a reading above 30 counts: it switches the screen to cloud mode
                        // through message 10 and updates the display on the main thread.
                        if (newTemperature > 30) {
                            cloudSyncState = 0; //think it as souyun sync mode
                            bleHandler.obtainMessage(10).sendToTarget();
                            final double displayTemp = newTemperature;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateMainFrame(displayTemp, 0);
                                    // At or above the limit set in onResume the text turns red and
                                    // sound and vibration start, once per cloud reading that meets
                                    // it.
                                    if (displayTemp >= jingbaoxianTemper) {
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
        // One dialog is created and reused. Title, text and OK listener are replaced on every
        // call, so only the latest listener is active.
        if (mCdialog == null) {
            mCdialog = new CDialog(this);
        }
        mCdialog.setTitleAndContent(title, content);
        mCdialog.setOkListener(listener);
        mCdialog.show();

    }



    // Loads the day in dateString off the main thread and hands the list to handler as message 1.
    // Changing dateString before the query runs changes which day loads.
    public class QueryDataThread extends Thread{
        @Override
        public void run() {
            super.run();
            // dateString is read when the thread runs, not when it is created.
            List<DataObject> result = HistoryDataDao.findDataByDate(historyDao, dateString);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void initUI() {
        myapp = MyApplication.getApp();

        // spf is assigned here as well as in onCreate, so views set up in initUI can read
        // preferences even if this runs first.
        spf = this.getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);

        guangguangTips = (TextView)findViewById(R.id.guangguang_tip);

        inquiryImg  = (ImageView)findViewById(R.id.online_doctor);


        // 标题栏
        mTimeSelectBtn = (TextView) findViewById(R.id.right_btn);
        mSettingBtn = (ImageView) findViewById(R.id.left_btn);
        mSyncTime = (TextView) findViewById(R.id.sync_time);
        mSyncProgress = (TextView) findViewById(R.id.sync_progress);
        mRotateAnim = AnimationUtils.loadAnimation(this, R.anim.sync_rotate);
        mBleState = (TextView) findViewById(R.id.ble_state);
        mBleStateIcom = (TextView) findViewById(R.id.ble_icon);

        misarexLay = (FrameLayout)findViewById(R.id.misarex_lay);
        stickLay = (LinearLayout)findViewById(R.id.stickchart_lay);
        viewPager = (CustomViewPager)findViewById(R.id.viewpager);
        stickLay.setVisibility(View.INVISIBLE);
        areaTitle = (TextView)findViewById(R.id.area_title);
        areaValue = (TextView)findViewById(R.id.area_value);
        leftImg = (ImageView)findViewById(R.id.left_icon);
        rightImg = (ImageView)findViewById(R.id.right_icon);
        rightImg.setImageResource(R.drawable.nav_right_arrow_p);

        Log.i("shiqun", "onCreate21");

        yigexiaoshi_temper = (TextView)findViewById(R.id.yigexiaoshi_temper);
        yigexiaoshi_temper_danwei = (TextView)findViewById(R.id.yigexiaoshi_temper_danwei);
        yigexiaoshi_time = (TextView)findViewById(R.id.yigexiaoshi_time);

        safeIcon = (ImageView)findViewById(R.id.safe_icon);
        wenduType = (ImageView)findViewById(R.id.animation_wendu_type);

        if(!myapp.isHanMusicActivity()){
            safeIcon.setBackgroundResource(R.drawable.alarm_icon_disabled);

        }

        if(spf.getBoolean("issheshi", true)){
            wenduType.setImageResource(R.drawable.thermometer_scale_c);
        }else{
            wenduType.setImageResource(R.drawable.thermometer_scale_f);
        }


        Log.i("shiqun", "onCreate22");


        mainLay = (RelativeLayout)findViewById(R.id.main_lay);
        animationLay = (RelativeLayout)findViewById(R.id.animation_lay);
        animationIcon1 = (RelativeLayout)findViewById(R.id.animation_icon);

        mSceondView = (LinearLayout)findViewById(R.id.animation_icon_second_layout);
        // The second circle is a square of screenWidth - 200 px; onAnimationEnd of the fling-up
        // gives animationIcon1 the same size.
        mSceondView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth-200, screenWidth-200));

        wenuIcion = new WenduIcion(this);

        rabbit = (ImageView)findViewById(R.id.misarex);
        fuyaotixing = (ImageView)findViewById(R.id.fuyaotixing);
        bottomLay = (LinearLayout)findViewById(R.id.bottom);
        bottomSleepLay = (LinearLayout)findViewById(R.id.bottom_sleep);
        temperature_msg =  (TextView)findViewById(R.id.temperature_msg);

        current_toptime = (TextView)findViewById(R.id.animation_time_now_top);
        current_toptime.setTextSize(16);
        shishi = (TextView)findViewById(R.id.shishiwendu);
        shishi.setTextSize(16);
        sheshidu = (TextView)findViewById(R.id.text_c);
        shushidu = (TextView)findViewById(R.id.shushidu);
        shushidu.setTextSize(30);
        shushidu.setText("");
        shushidu.setVisibility(View.GONE);

        animation_wendu_now_top = (TextView)findViewById(R.id.animation_wendu_now_top);

        Log.i("shiqun", "onCreate23");

        animation_wendu_now_top.setTextSize(20);
        Log.i("shiqun", "onCreate231");

        // "address" of "0" means no device has been paired, which picks between the two idle
        // prompts.
        if(spf.getString("address", "0").equals("0")){

            Log.i("shiqun", "onCreate232");
            animation_wendu_now_top.setText(this.getResources().getString(R.string.circle_tip));
            Log.i("shiqun", "onCreate233");

        }else{

            animation_wendu_now_top.setText(this.getResources().getString(R.string.circle_tips_2));

            Log.i("shiqun", "onCreate234");
        }

        Log.i("0608", "text3");

        Log.i("test", "4");


        animOne = (ImageView)findViewById(R.id.animation_wendu_one);
        nowTime = (Button)findViewById(R.id.now_time);

        mWenduji = findViewById(R.id.wenduji_layout);//温度计layout
        headLay = (RelativeLayout)findViewById(R.id.head);//箭头图标布局
        directionIcon = (ImageView)findViewById(R.id.direction_icon);//箭头图标
        maxTemperature = (LinearLayout)findViewById(R.id.max_temperature);
        tempeChange = (TextView)findViewById(R.id.tempe_change);
        mGestureDetector = new GestureDetector(this);

        Log.i("shiqun", "onCreate24");

        mSendMsg = (ImageView) findViewById(R.id.send_msg);

        // UNSPECIFIED specs measure each view at its natural size before layout. stickHeight from
        // this is the distance the panel moves in createAnimation.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);//计算头部布局大小

        safeIcon.measure(w, h);
        animationIcon1.measure(w, h);
        headLay.measure(w, h);
        stickLay.measure(w, h);
        safeHeight = safeIcon.getMeasuredHeight();
        safeWidth = safeIcon.getMeasuredWidth();
        directionHeight = directionIcon.getMeasuredHeight();
        directionWidth = directionIcon.getMeasuredWidth();
        aniIconHeight = animationIcon1.getMeasuredHeight();
        aniIconWidth = animationIcon1.getMeasuredWidth();
        headHeight = headLay.getMeasuredHeight();

        Log.i("shiqun", "onCreate25");

        headWidth = headLay.getMeasuredWidth();
        stickHeight = stickLay.getMeasuredHeight();
        stickWidth = stickLay.getMeasuredWidth();

        directionIcon.setOnClickListener(this);
        animationIcon1.setOnClickListener(this);
        mTimeSelectBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        leftImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        rabbit.setOnClickListener(this);
        fuyaotixing.setOnClickListener(this);
        nowTime.setOnClickListener(this);
        maxTemperature.setOnClickListener(this);
        safeIcon.setOnClickListener(this);
        guangguangTips.setOnClickListener(this);
        animation_wendu_now_top.setOnClickListener(this);
        mSendMsg.setOnClickListener(this);

        Log.i("shiqun", "onCreate26");


        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        animationLay.setOnTouchListener(this);
        animationIcon1.setOnTouchListener(this);

        // Must run after the measurements above, since the translations read stickHeight when they
        // are built.
        createAnimation();

        Log.i("shiqun", "onCreate27");

    }



    private void progressShow(String lable) {
        // One dialog is created lazily and reused; touching outside does not close it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(lable);
        mProgressDialog.show();
    }

    private void progressHide() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void toastShowRunUiThread(final String text) {
        // Toasts from callbacks that may run off the main thread are sent through runOnUiThread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void toastShow(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 动态注册接收者
     */
    public void registReceiver(){


        // The sound and vibration receivers get the actions that ParsingXls.setSoundReceiver and
        // setVibrateReceiver presumably broadcast; onDestroy unregisters all three receivers.
        vibrateReceiver = new VibrateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.misarex.activity.receiver.action.VibrateReceiver");
        this.registerReceiver(vibrateReceiver, intentFilter);

        soundRecevier = new SoundReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.misarex.activity.receiver.action.SoundReceiver");
        this.registerReceiver(soundRecevier, intentFilter2);

        IntentFilter mintent = new IntentFilter();
        mintent.addAction(uiAction);
        this.registerReceiver(upUi, mintent);


        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 画坐标轴温度刻度
     * y轴8个间隔，9个内容
     *
     */
    public void initYKedu()
    {

        // Draws the y-axis labels onto a bitmap the size of the ImageView. The view must already
        // be laid out, because a zero width or height makes createBitmap throw; the fling-down
        // animation start calls this once the screen is shown.
        ImageView iv  =(ImageView)findViewById(R.id.yasix); // 为ImageView实例化
        Bitmap bmp = Bitmap.createBitmap(iv.getWidth(),iv.getHeight(), Bitmap.Config.ARGB_4444);// 创建一个和ImageView大小一样的位图
        iv.setImageBitmap(bmp); // 将生成的位图在屏幕中显示出来
        Canvas c = new Canvas(bmp); // 画布

        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        p.setStrokeWidth(1);
        p.setTextSize(16);

        c.drawBitmap(bmp, 0, 0, p); // //将图片显示在画布上
        String ydu[] = new String[]{"42.00", "41.00", "40.00", "39.00", "38.00", "37.00", "36.00", "35.00", "34.00"};

        //第一个纵坐标刻度头坐标点，到底部的头坐标点需要两者中心点,个数为9，8等分；
        float yy = dip2px(this, 20);
        float xx = dip2px(this, 20);
        // The nine labels are 8 steps apart. With density 2 and a 400 px view: 35 dp is 70 px,
        // (400 - 70) / 8 is 41 in integer division, and labels sit at y 44, 85, … 372.
        float hei = (iv.getHeight() - dip2px(this, 35))/8;

        int he;

        float yyy = yy + dip2px(this, 2);
        Log.i("draw", "in initYKedu, num 3");
        float a = dip2px(this, 10);
        float b = dip2px(this, 20);
        String kuohao = "";
        if(tType == 0){
            kuohao = "°C";
        }else{
            kuohao = "°F";
        }
        c.drawText(kuohao, b, dip2px(this, 12), p); // 刻度单位
        Log.i("draw", "in initYKedu, num 4");
        // The labels are fixed strings from 42.00 down to 34.00, whatever the unit.
        for(int i = 0; i < 9; i++){

            c.drawText(ydu[i], a, yyy, p); // 刻度
            yy += hei;
            yyy = yy + dip2px(this, 2);
        }

        //after draw the index, we should draw the line
        Paint mp = new Paint();
        mp.setStyle(Paint.Style.STROKE);
        mp.setColor(Color.rgb(227, 227, 227));
        mp.setAntiAlias(true);
        mp.setStrokeWidth(2);
        Path path = new Path();
        // The axis line runs at x 30 dp from y 20 dp down to 17 dp above the bottom.
        path.moveTo(dip2px(this, 30),  dip2px(this, 20));
        he = (int) (iv.getHeight() - dip2px(this, 17));
        path.lineTo(dip2px(this, 30),  he);
        path.close();
        c.drawPath(path, mp);
    }



    private void initViewpager(){
        SimpleDateFormat sdformat1;

        try {
            // "HH" parses only the hour from each string, so every chart gets a start time at that
            // hour of the epoch day.
            sdformat1 = new SimpleDateFormat("HH");
            // Pages 0 to 23 start at hours 00 to 23, which is why a page index equals the hour in
            // getNowTimeIndex.
            for(int c = 0; c < 24; c++){//添加按小时变化的pageradapter
                NewStickChart viewItem = new NewStickChart(this);
                viewItem.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                String format1 = "";
                if(c < 10){
                    format1 = "0"+c+":00:00";
                }else{
                    format1 = c+":00:00";
                }
                viewItem.updateShijianduan(NewStickChart.TimeType.one_hour, sdformat1.parse(format1));
                pageViewOneHour.add(viewItem);
            }
            for(int c = 0; c < 4; c++){//添加按六小时变化的pageradapter
                NewStickChart viewItem = new NewStickChart(this);
                viewItem.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                // Six-hour pages start at hours 0, 6, 12 and 18.
                viewItem.updateShijianduan(NewStickChart.TimeType.six_hour, sdformat1.parse((6*c)+":00:00"));
                pageViewSixHour.add(viewItem);
            }
            NewStickChart viewItem = new NewStickChart(this);
            viewItem.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            pageViewOneDay.add(viewItem);
            // The pager starts in one-hour mode, matching mTimeType's initial value.
            pageViews.addAll(pageViewOneHour);
            pageAdapter = new PageAdapter();
            viewPager.setAdapter(pageAdapter);
            pageChangeListenr = new GuidePageChangeListener();
            viewPager.setOnPageChangeListener(pageChangeListenr);
            // Open on the current hour, then load today's records through turnPage.
            viewPager.setCurrentItem(getNowTimeIndex());
            dayFlag = 0;
            turnPage();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 切换日期
     */
    private void turnPage(){
        // A positive offset would be a future day, so it is set back to today. Only the pager
        // moves, and no records are reloaded; for example, pressing right on today gives 1, which
        // returns here.
        if(dayFlag > 0){
            dayFlag = 0;
            if(pagerIndex != getNowTimeIndex()){
                viewPager.setCurrentItem(getNowTimeIndex());
            }

            return;
        }
        // DateUtils.changeDate gives the date string to query at index 0 and a label at index 1
        // for days before yesterday.
        String[] dateArr = DateUtils.changeDate(currentDate, dayFlag);
        dateString = dateArr[0];
        if(dayFlag == 0){
            areaTitle.setText(this.getResources().getString(R.string.today));
            // Today cannot scroll past the current slot: a later page jumps back, and the right
            // arrow shows its "p" image when on the current slot.
            if(pagerIndex == getNowTimeIndex()){
                rightImg.setImageResource(R.drawable.nav_right_arrow_p);
            }else if(pagerIndex < getNowTimeIndex()){
                rightImg.setImageResource(R.drawable.arrow_right_selector);
            }else{
                viewPager.setCurrentItem(getNowTimeIndex());
                rightImg.setImageResource(R.drawable.nav_right_arrow_p);
            }
        }else if(dayFlag == -1){
            areaTitle.setText(this.getResources().getString(R.string.yesterday));
            rightImg.setImageResource(R.drawable.arrow_right_selector);
        }else{
            areaTitle.setText(dateArr[1]);
            rightImg.setImageResource(R.drawable.arrow_right_selector);
        }

        // Each day change reloads in the background; the result arrives as handler message 1.
        new QueryDataThread().start();
    }


    /**
     * 当查找历史记录的时间长度改变的时候执行
     */
    private void updateTimeMode(){
        // Called after the span changes. pageViews is refilled from the matching list and the
        // pager is rebuilt from scratch, since the adapter does not replace pages on
        // notifyDataSetChanged.
        Log.i("draw", "in updateTimeMode");
        pageViews.clear();
        int childCounts = viewPager.getChildCount();
        if(mTimeType == NewStickChart.TimeType.one_hour){

            pageViews.addAll(pageViewOneHour);

        }else if(mTimeType == NewStickChart.TimeType.six_hour){

            pageViews.addAll(pageViewSixHour);

        }else{

            pageViews.addAll(pageViewOneDay);

        }
        // Views are removed before the adapter is set again, so no chart stays attached twice when
        // the same objects return.
        viewPager.removeAllViews();
        viewPager.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();
        // pagerIndex still holds the old span's page; getPopIndex converts it to the matching page
        // of the new span.
        viewPager.setCurrentItem(getPopIndex(pagerIndex));
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.send_msg:

			// The SMS needs a saved contact number; without it only a toast shows.
			String phoneNo = spf.getString("tel", "");
			if ("".equals(phoneNo)) {
				toastShow(getResources().getString(R.string.set_lianxiren));

			} else {
				// 当前
				String currTempType = new DecimalFormat("#.00")
						.format(issheshi ? bTemperature
								: (bTemperature * 1.8) + 32)
						+ wenduDanwen;
				// 24 小时最高
				String OneDayHighTempper = new DecimalFormat("#.00")
						.format(issheshi ? allHigTemp : allHigTemp * 1.8 + 32)
						+ wenduDanwen;
				// Each value in the text is converted to °F as value * 1.8 + 32 when that unit is
				// chosen, for example 37.0 gives "98.60".
				String OneDayHighTempperDate = allHigDate;
				// 1当前小时最高
				String oneHourHighTemp = new DecimalFormat("#.00")
						.format(issheshi ? higTemper : higTemper * 1.8 + 32)
						+ wenduDanwen;
				String oneHourHighTempperDate = currDateOneHour;

				String envTemp = new DecimalFormat("#.00")
						.format(issheshi ? eTemperature
								: eTemperature * 1.8 + 32)
						+ wenduDanwen;
				String envTips = e_tips;

				// The message text is built from the sms_content string and handed to the SMS app;
				// nothing is sent without the user.
				String content = getResources().getString(
						R.string.sms_content, currTempType, OneDayHighTempper,
						OneDayHighTempperDate, oneHourHighTemp,
						oneHourHighTempperDate, envTemp,
						envTips);
				Uri smsToUri = Uri.parse("smsto:" + phoneNo);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", content);
				startActivity(intent);
			}
			break;
		case R.id.animation_wendu_now_top:
			Log.i("test", "点击屏幕中间连接设备");
			 // A tap on the big text starts a 30-unit scan timeout and opens the scan dialog,
			 // which showScanDlg skips when already connected.
			 BLEManager.sharedBleManage().setSCAN_TIMEOUT(30);
			showScanDlg();
			break;

		case R.id.right_icon:
			isGetNow = false;
			// A step right from yesterday (-1) reaches today (0); a step right from today makes 1,
			// which turnPage turns back into today.
			dayFlag += 1;
			turnPage();
			break;
		case R.id.now_time:
			isGetNow = true;
			dayFlag = 0;
			turnPage();
			break;
		case R.id.left_icon:
			viewPager.setTouchEnabled(true);
			isGetNow = false;
			// The pager is unlocked for past days so any hour can be swiped to.
			dayFlag -= 1;
			turnPage();
			break;
		case R.id.left_btn:
			startActivity(new Intent(mActivity, SettingActivity.class));
			overridePendingTransition(R.anim.push_up_in1, R.anim.push_up_in);
			break;
		case R.id.right_btn:
			// The same button opens and closes the span popup; isPopShow records which was last
			// done.
			if (isPopShow) {
				isPopShow = false;
				payPop.dismiss();
			} else if (payPop == null || !payPop.isShowing()) {
				showTimePop();
				isPopShow = true;
			}
			break;
		case R.id.direction_icon:
			// isOpen flips before the sleep-mode check, so a tap in sleep mode still changes it
			// even though nothing animates.
			isOpen = !isOpen;
			//动眠模式下面不让弹出象鼻 
			if(sleepModle){
				return;
			}
			if (isOpen) {
				// isDown means the panel is open and isMoving that an animation is running; a tap
				// during either is ignored. The animation end handlers clear isMoving.
				if (isDown || isMoving) {

				} else {
					isMoving = true;
					isDown = true;
					//判断是否要强制主动连接，查看之前的同步时间
					if (isAdvMode && !isBleConnect) {
						// In broadcast mode a forced connect pulls history when the last sync is
						// more than 5 minutes old and the signal is strong enough; the swipe in
						// onFling uses 10 minutes instead.
						lastSyncTime = spf.getString("last_sync_history_time", lastSyncTime);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							Date oldDate = simpleDateFormat.parse(lastSyncTime);
							Date currDate = new Date();
							// The RSSI is compared by magnitude: -65 dBm gives 65, which is below
							// 70 and allows the forced connect, while -80 gives 80 and does not.
							int rssi = BLEManager.sharedBleManage().getRssi();
							rssi = Math.abs(rssi);
							//5分钟和信号强度
							if (currDate.getTime() - oldDate.getTime() > (5 * 60 * 1000)
									&& rssi < 70) {
								Log.i("sync", "now we set the advForceConnect");
								isSynced = false;
								BLEManager.sharedBleManage().setAdvForceConnect(true);
								// 主动广播连接
								BLEManager.sharedBleManage().setScanStatus(false);
								BLEManager.sharedBleManage().startScan();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// The panel slides and the icon shrinks together; only the panel's animation
					// has the listener that finishes the layout.
					animationLay.startAnimation(mFlingDownAnim1);
					animationIcon1.startAnimation(mFlingDownAnim2);
				}
			} else {
				// Closing only runs from a fully open, idle panel.
				if (isDown && !isMoving) {
					isMoving = true;
					isDown = false;
					animationLay.startAnimation(mFlingUpAnim1);
					animationIcon1.startAnimation(mFlingUpAnim2);
				}
			}
			break;
		case R.id.fuyaotixing:
			startActivity(new Intent(this, AddMedicineReminderActivity.class));
			break;
		case R.id.misarex:
			// The rabbit icon toggles sleep mode, each way only after the user confirms in the
			// dialog.
			if (sleepModle) {
				String dongri_content = getResources().getString(
						R.string.exit_dongri);
				String toexit = getResources().getString(
						R.string.confirm_go_on);
				showCdialog(dongri_content, toexit, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Leaving sleep mode brings back the body-temperature layout and redraws
						// bTemperature at the stored precision.
						rabbit.setImageResource(R.drawable.misarex);
						sleepModle = false;
						rabbit.bringToFront();
						mCdialog.dismiss();

						bottomSleepLay.setBackgroundResource(R.drawable.high_view_bg);
						maxTemperature.setVisibility(View.VISIBLE);
						mSendMsg.setVisibility(View.VISIBLE);
						mWenduji.setVisibility(View.VISIBLE);
						shushidu.setVisibility(View.GONE);
						mSyncTime.setVisibility(View.VISIBLE);
						mSyncProgress.setVisibility(View.VISIBLE);
						directionIcon.setVisibility(View.VISIBLE);

						// A prompt text stays as it is; only a reading is reformatted.
						if (!animation_wendu_now_top.getText().toString()
								.contains("设备")
								&& !animation_wendu_now_top.getText()
										.toString().contains("device")) {
							String format = spf.getString("accuracyStr", "0.1");
							if (format.equals("0.01")) {
								df = new DecimalFormat("#.00");
							} else {
								df = new DecimalFormat("#.0");
							}
							set_temperature_color(bTemperature);
							if (bTemperature < 30) {
								animation_wendu_now_top.setText("<30 ");
							} else {
								animation_wendu_now_top.setText(df
										.format(bTemperature) + " ");
							}
						}

						mSceondView
								.setBackgroundResource(R.drawable.current_view_bg);
						temperature_msg.setText(getResources().getString(
								R.string.no_fever));
						shishi.setText(getResources().getString(
								R.string.current_temperature));

						// Sleep mode may have forced a connect; leaving it stops forcing.
						BLEManager.sharedBleManage().setAdvForceConnect(false);
					}
				});
			} else {
				boolean issheshi = spf.getBoolean("issheshi", true);
				int warnTemperatureSelectIndex_s = spf.getInt(
						"warnTemperatureSelectIndex_s", 0);
				warnTemperatureSelectIndex_s += 5;
				if (!issheshi) {
					ParsingXls.getHuaTemperatur(warnTemperatureSelectIndex_s);
				}
				String dongri_content = getResources().getString(
						R.string.enter_dongri);
				String confirm_go_on = getResources().getString(
						R.string.confirm_go_on);
				showCdialog(dongri_content, confirm_go_on, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Entering sleep mode first closes an open chart panel, since sleep mode
						// blocks the panel.
						if (isDown && !isMoving) {
							isMoving = true;
							isDown = false;
							animationLay.startAnimation(mFlingUpAnim1);
							animationIcon1.startAnimation(mFlingUpAnim2);
						}
						rabbit.setImageDrawable(ContextCompat.getDrawable(
								MainActivity.this,R.drawable.sleep_icon_new_three));

						// Sleep mode shows the surroundings reading, eTemperature, in the main
						// text.
						sleepModle = true;
						rabbit.bringToFront();
						mCdialog.dismiss();

						bottomSleepLay.setBackground(ContextCompat.getDrawable(
								MainActivity.this,R.drawable.high_view_bg_sleep));
						maxTemperature.setVisibility(View.INVISIBLE);
						mSendMsg.setVisibility(View.GONE);
						mWenduji.setVisibility(View.GONE);
						shushidu.setVisibility(View.VISIBLE);
						mSyncTime.setVisibility(View.GONE);
						mSyncProgress.setVisibility(View.GONE);
						directionIcon.setVisibility(View.GONE);

						if (animation_wendu_now_top.getText().toString()
								.contains("设备")
								|| animation_wendu_now_top.getText().toString()
										.contains("device")) {
							shishi.setVisibility(View.GONE);
						} else {
							String format = spf.getString("accuracyStr", "0.1");
							if (format.equals("0.01")) {
								df = new DecimalFormat("#.00");
							} else {
								df = new DecimalFormat("#.0");
							}
							shishi.setVisibility(View.VISIBLE);
							set_temperature_color(eTemperature);
							animation_wendu_now_top.setText(df
									.format(eTemperature) + " ");
						}

						mSceondView
								.setBackgroundResource(R.drawable.current_view_bg_sleep);
						temperature_msg.setText(getResources().getString(
								R.string.qin_have_a_good_dream));
						shishi.setText(getResources().getString(
								R.string.bed_temperature));

						// While linked the rabbit plays its sleep animation; otherwise a forced
						// broadcast connect starts so readings can come in.
						if (isBleConnect) {
							rabbit.setImageResource(R.drawable.tuzi_sleep_anim);
							AnimationDrawable sleepAnimation = (AnimationDrawable) rabbit
									.getDrawable();
							sleepAnimation.start();
						}
						if (!isBleConnect) {
							isAdvMode = false;
							// 主动广播连接
							BLEManager.sharedBleManage().setAdvForceConnect(true);
							BLEManager.sharedBleManage().setScanStatus(false);
							BLEManager.sharedBleManage().startScan();
						}
					}
				});
			}
			break;
		case R.id.safe_icon:

			Log.i("0611", "safe_icon_1");

			SharedPreferences.Editor editor = spf.edit();

			// The alarm icon toggles MyApplication's alarm flag. Turning alarms off also stops
			// sound and vibration and cancels both cold-warning timers, this class's and
			// BluetoothLeService's.
			if (myapp.isHanMusicActivity()) {
				Log.i("0611", "safe_icon_2");

				safeIcon.setBackgroundResource(R.drawable.alarm_icon_disabled);
				editor.putBoolean("firstone", true);
				 ParsingXls.setSoundReceiver(this, false, true, false, false,
				 false);
				ParsingXls
						.setVibrateReceiver(this, false, true, false, false);

				if (coldTimer != null) {
					coldTimer.cancel();
					coldTimer = null;
				}
				if (BluetoothLeService.coldTimer != null) {
					BluetoothLeService.cleanColdTimer();
				}
			} else {
				// Turning alarms on restarts the cold-warning count from zero.
				timesCold = 0;
				Log.i("0611", "safe_icon_3");
				safeIcon.setBackgroundResource(R.drawable.alarm_icon);
				editor.putBoolean("firstone", false);
			}

			// The flag is flipped after the branch above, which read its old value, and the new
			// value is saved as "issound_activity".
			myapp.setHanMusicActivity(!myapp.isHanMusicActivity());

			editor.putBoolean("issound_activity", myapp.isHanMusicActivity());
			editor.commit();
			isSendNotice = false;
			break;
		case R.id.guangguang_tip:
			Intent intent = new Intent(mActivity,NurseStationActiviy.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// Maps a page index from mOldTimeType to mTimeType. Six-hour page 2 (12:00–18:00) becomes hour
	// 2 × 6 + 3 = 15, its middle, and hour 15 becomes 15 / 6 = 2. From the single day page, the
	// one-hour view opens at hour 12 and the six-hour view at page 2. Any move into one_day gives
	// 0.
	private int getPopIndex(int beforeIndex) {
		int afterIndex = 0;
		if (mTimeType == TimeType.one_hour) {
			if (mOldTimeType == TimeType.one_hour) {
				afterIndex = beforeIndex;
			} else if (mOldTimeType == TimeType.six_hour) {
				afterIndex = (beforeIndex * 6) + 3;
			} else if (mOldTimeType == TimeType.one_day) {
				afterIndex = 12;
			}
		} else if (mTimeType == TimeType.six_hour) {
			if (mOldTimeType == TimeType.one_hour) {
				afterIndex = beforeIndex / 6;
			} else if (mOldTimeType == TimeType.six_hour) {
				afterIndex = beforeIndex;
			} else if (mOldTimeType == TimeType.one_day) {
				afterIndex = 2;
			}
		} else if (mTimeType == TimeType.one_day) {

		}
		return afterIndex;
	}

	// Page for the current time in the current span. At 14:xx that is page 14 in one-hour mode,
	// page 2 (12 ≤ 14 < 18) in six-hour mode and page 0 in one-day mode.
	private int getNowTimeIndex() {
		int indexNowTime = 0;
		int hour;
		Time time = new Time();
		time.setToNow();
		hour = time.hour;
		if (mTimeType == TimeType.one_hour) {
			indexNowTime = hour;
		} else if (mTimeType == TimeType.six_hour) {
			if (hour < 6)
				indexNowTime = 0;
			else if (hour < 12)
				indexNowTime = 1;
			else if (hour < 18)
				indexNowTime = 2;
			else if (hour < 24)
				indexNowTime = 3;
		} else if (mTimeType == TimeType.one_day) {
			indexNowTime = 0;
		}
		return indexNowTime;
	}

	public void showTimePop() {
		// The popup is built once. Its three rows pair time_texts[i] with resIds[i], so the array
		// order and resIds must stay aligned.
		if (payPop == null) {
			view = LayoutInflater.from(this)
					.inflate(R.layout.pop_park_lay, null);
			payPop = new PopupWindow(view,
					dip2px(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			listview = (ListView) view.findViewById(R.id.listview);
			popLay = (LinearLayout) view.findViewById(R.id.pop_lay);
			timeArray = getResources().getStringArray(R.array.time_texts);
			payPop.setFocusable(false);
			payPop.setOutsideTouchable(true);
			mDatas.clear();
			for (int i = 0; i < 3; i++) {
				TimeSelectBean tb = new TimeSelectBean();
				tb.setName(timeArray[i]);
				tb.setResouceId(resIds[i]);
				mDatas.add(tb);
			}
			TimeSelectAdapter adapter = new TimeSelectAdapter(mActivity, mDatas);
			adapter.setViewClickListener(new TimeSelectAdapter.ViewClickCallback() {
				@Override
				public void click(View parentView, int position) {
					// 点击了view,弹出的这布局需要消除,跟新一下数据
					if (payPop != null && payPop.isShowing()) {
						isPopShow = false;
						payPop.dismiss();
					}
					// Choosing the span already shown does nothing.
					if (selectIndex == position) {
						return;
					}
					selectIndex = position;
					// Saves the old span before changing mTimeType, because updateTimeMode passes
					// both to getPopIndex.
					mOldTimeType = mTimeType;
					if (selectIndex == 0) {
						mTimeType = TimeType.one_hour;
					} else if (selectIndex == 1) {
						mTimeType = TimeType.six_hour;
					} else {
						mTimeType = TimeType.one_day;
					}
					updateTimeMode();
				}

			});
			listview.setAdapter(adapter);
		}
		payPop.update();
		// Shown below the right button, 30 px right and 18 px down.
		payPop.showAsDropDown(findViewById(R.id.right_btn),30, 18);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press only shows a toast. A second one within 2000 ms unregisters
			// mReceiver, closes the app and BLE manager, and kills the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.again_exit_application),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.unregisterReceiver(mReceiver);
				MyApplication.getApp().exit();
				BLEManager.sharedBleManage().exit();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());

				overridePendingTransition(R.anim.push_right_in,
						R.anim.overview_close);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel by adding 0.5 before truncation: 20 dp at density 2.75 is
		// 55.0 + 0.5 = 55.5, which becomes 55.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private void createAnimation() {
        //获取屏幕的高度,获取滑杆的高度,然后执行动画事件
        mFlingDownAnim2 = new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, -0.21f, Animation.RELATIVE_TO_SELF, 1.5f);
        // The shrink goes to 0.6 of the icon's size around a pivot at -0.21 of its width and 1.5
        // of its height, so the icon moves down and left as it shrinks.
        mFlingDownAnim2.setDuration(400);

        mFlingDownAnim2.setFillAfter(true);

        // Slides the panel down by the measured chart height. fillAfter is false because
        // onAnimationEnd moves the layout itself.
        mFlingDownAnim1 = new TranslateAnimation(0, 0f, 0, stickHeight);
        mFlingDownAnim1.setFillAfter(false);
        mFlingDownAnim1.setDuration(400);

        mFlingDownAnim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                // The axis is drawn as the panel starts opening, when the view has its size; the
                // big readings hide for the duration.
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

                // Clearing the animations and then setting margins makes the end position real
                // layout, so touches match what is drawn.
                animationLay.clearAnimation();
                animationIcon1.clearAnimation();
                animation_wendu_now_top.setTextSize(30);
                sheshidu.setTextSize(30);
                Log.i("0608", "text6");
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                        animationLay.getWidth(), animationLay.getHeight());
                // The panel's top margin equals the chart height, so the charts above it become
                // visible.
                params1.setMargins(0, stickHeight, 0, 0);

                animationLay.setLayoutParams(params1);
                // The icon keeps 0.6 of its measured size, matching the scale it just finished.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (float) (aniIconWidth * 0.6),
                        (int) (float) (aniIconHeight * 0.6));
                // Top margin is half the screen plus 10% of the icon: for a 1920 px screen and a
                // 600 px icon, 960 + 60 = 1020.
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

                // animationStart now selects the smaller open-panel text sizes everywhere.
                animationStart = true;
                if (animation_wendu_now_top.getText().toString().contains("设备") || animation_wendu_now_top.getText().toString().contains("device")) {
                    animation_wendu_now_top.setTextSize(15);
                    sheshidu.setVisibility(View.GONE);
                }
                directionIcon.setImageResource(R.drawable.graph_bottom_bg_u);
                isOpen = true;
                stickLay.setVisibility(View.VISIBLE);

                if (MainActivity.sleepModle) {

                    mWenduji.setVisibility(View.GONE);
                    shushidu.setVisibility(View.VISIBLE);
                    shushidu.setTextSize(15);
                } else {
                    mWenduji.setVisibility(View.VISIBLE);
                    shushidu.setVisibility(View.GONE);
                }
                // Cleared last, so taps and flings are ignored until the layout above is final.
                isMoving = false;


            }
        });

        // Moves the panel back up by the same chart height.
        mFlingUpAnim1 = new TranslateAnimation(0, 0f, 0, -stickHeight);
        mFlingUpAnim1.setDuration(400);
        mFlingUpAnim1.setFillAfter(true);

        // 1.66 is about 1 / 0.6, undoing the earlier shrink around the same pivot.
        mFlingUpAnim2 = new ScaleAnimation(1f, 1.66f, 1f, 1.66f, Animation.RELATIVE_TO_SELF, -0.21f, Animation.RELATIVE_TO_SELF, 1.5f);
        mFlingUpAnim2.setDuration(400);
        mFlingUpAnim2.setFillAfter(true);

        // On closing, the icon's animation carries the listener, unlike opening where the panel's
        // does.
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
                // Resets the panel to margin 0 and the circle to its original centred square.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        animationLay.getWidth(), animationLay.getHeight());
                params.setMargins(0, 0, 0, 0);
                animationLay.setLayoutParams(params);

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
                // Gestures work again once the closed layout is final.
                isMoving = false;
            }
        });
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Sleep mode ignores swipes and reports them handled.
        if (MainActivity.sleepModle) {
            return true;
        }
        // A swipe down of more than 100 px at more than 100 px/s opens an idle, closed panel; the
        // mirror test below closes an idle, open one.
        if (e2.getY() - e1.getY() > 100
                && Math.abs(velocityY) > 100 && !isDown && !isMoving) {
            isMoving = true;
            isDown = true;
            Log.i("sync", "the isAdvMode is: " + isAdvMode + " the isBleConnect is: " + isBleConnect + " isCloudMode is: " + isCloudMode);
            // Without cloud mode and without a link, opening may force a connect to pull history:
            // more than 10 minutes since the last sync and RSSI magnitude under 70.
            if (!isCloudMode) {
                if (!MainActivity.isBleConnect) {
                    //距上次同步超过10分钟且信号足够强时,自动扫描连接同步
                        lastSyncTime = spf.getString("last_sync_history_time", lastSyncTime);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                        Log.i("sync", "about to sync data");
                        try {
                            Date startTime = df.parse(lastSyncTime);
                            Date curDate = new Date();//获取当前时间
                            int myRssi = Math.abs(BLEManager.sharedBleManage().getRssi());
                            Log.i("sync", "current time: " + curDate.getTime() + " and the lastSyncTime: " + startTime.getTime() + " and the rssi: " + myRssi);
                            if (curDate.getTime() - startTime.getTime() > 10*60*1000 && myRssi < 70) {
                                Log.i("sync", "now we set the advForceConnect");
                                isSynced = false;
                                BLEManager.sharedBleManage().setAdvForceConnect(true);
                                BLEManager.sharedBleManage().setScanStatus(false);
                                BLEManager.sharedBleManage().startScan();

                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                }
            }
            // In cloud mode, opening shows the syncing state at once (cloudSyncState 1 through
            // message 10) and fetches history in the background.
            if (isCloudMode) {
                cloudSyncState = 1;
                bleHandler.obtainMessage(10).sendToTarget();
                Log.i("csync", "begin to download data from cloud");
                getHistoryfromWeb();
            }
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

        // Every touch on the animation area goes to the gesture detector. Returning true consumes
        // the event, so these views' own touch handling does not run for it.
        mGestureDetector.onTouchEvent(event);
        return true;

    }

    /**
     * 显示搜索Dialog
     */
    public void showScanDlg() {

        // No dialog while linked. A new dialog is built each time, and BLEManager must report
        // Bluetooth ready before it shows.
        if (isBleConnect)
            return;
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

    public void updateQuanState(boolean curState) {
        // Entering the connected state. startUpdateTime runs before isBleConnect becomes true,
        // because it returns early when the flag is already set; the clock loop therefore starts
        // only on a change from disconnected.
        if (curState) {
            progressHide();

            startUpdateTime();
            // The clock ticks blink the unit while connected, so the blink that a disconnect
            // started stops here; the next disconnect starts a new one.
            if (blinkTimer != null) {
                blinkTimer.cancel();
                blinkTimer = null;
                blinkTT = null;
            }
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

            // If the big text still shows a prompt, the prompt is refreshed and the unit, label
            // and time stay hidden until a reading arrives.
            if (animation_wendu_now_top.getText().toString().contains("设备") || animation_wendu_now_top.getText().toString().contains("device")) {

                Log.i("ttt", "circle_tip display 2");

                if (animationStart) {
                    animation_wendu_now_top.setTextSize(15);

                } else
                    animation_wendu_now_top.setTextSize(20);
                if (spf.getString("address", "0").equals("0")) {
                    animation_wendu_now_top.setText(getResources().getString(R.string.circle_tip));

                } else {
                    animation_wendu_now_top.setText(getResources().getString(R.string.circle_tips_2));
                }
                sheshidu.setVisibility(View.GONE);
                shishi.setVisibility(View.GONE);
                current_toptime.setVisibility(View.GONE);


            } else {
                // A reading shows at 30 with the panel open and 40 with it closed, matching the
                // animation end sizes.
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
            // Leaving the connected state stops the clock loop and closes the scan dialog.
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
            // With the panel open only the text size changes; the blink below starts only with it
            // closed.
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
                    // Each 4-second blink run toggles the unit label. On an idle prompt it keeps
                    // the unit, label and time hidden and returns before flipping blink.
                    blinkTT = new TimerTask() {

                        @Override
                        public void run() {


                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Log.i("0611", "闪烁");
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
                // A daemon timer fires at once and then every 4 s; updateQuanState(true) and
                // onDestroy cancel it.
                if (blinkTimer == null) {
                    blinkTimer = new Timer(true);
                    blinkTimer.schedule(blinkTT, 0, 4000);
                }

            }
            shushidu.setText("");
        }

    }
    
    private void getHistoryfromWeb(){
    	// Downloads cloud history newer than "timeToUp" on a new thread, stores every sample, adds
    	// them to the charts and reports the outcome through cloudSyncState and message 10.
    	new Thread(){
    		public void run() {
    			
    			String uid = SharedPrefsUtil.getString(MainActivity.this, "uid");
    			// "timeToUp" is in seconds. When the stored value is -1, the request uses the
    			// current time instead.
    			long upTime = SharedPrefsUtil.getLong(MainActivity.this, "timeToUp");
    			if (Long.toString(upTime).equals("null") || Long.toString(upTime).equals("-1")) {
					upTime = System.currentTimeMillis()/1000;
				}
    			
    			Log.i("csync", "the time is : " + upTime);
    			
    			HttpPost post = new HttpPost("https://api.thermometer.example/api/iccur/GetHistoryData");
        		List<NameValuePair> params = new ArrayList<NameValuePair>();
        		params.add(new BasicNameValuePair("uid", uid));
        		params.add(new BasicNameValuePair("time", upTime + ""));
        		try{
	        		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	        		// An HTTP 200 always ends in state 2, even when the body lacks "success";
	        		// other statuses give state 3, and any exception also gives 3.
	        		HttpResponse response = NewHttpClient.getNewHttpClient().execute(post);
	        		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

	        			String result = EntityUtils.toString(response.getEntity());
	        			
	        			Log.i("csync", "the result is : " + result);
	        			
	        			Date dd = new Date();
	        			if (result != null && result.contains("success")) {

	            			// On success the next request starts from now, in seconds.
	            			long curSec = System.currentTimeMillis()/1000;
	            			SharedPrefsUtil.putLong(MainActivity.this, "timeToUp", curSec);

	        				if (result.contains("value")) {
	        					JSONObject json = new JSONObject(result);
	            				JSONArray info = json.getJSONArray("info");   	
	                    		System.out.println("pheeeeeeeeeeeeeeeee--->" + info.get(0));
	        					for (int i = 0; i < info.length(); i++) {
	        						JSONObject jsonobject = info.getJSONObject(i);
	        						String value = jsonobject.getString("value");
	        						String time = jsonobject.getString("time");
	        						// put to db
	        						Log.i("test", "value--->" + value + "  and time--->" + time);
	        						
	        						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        						// Each entry's time is in seconds since the epoch, so it is
	        						// multiplied by 1000. Formatting and parsing again gives whole
	        						// seconds.
	        						long longTime = Long.parseLong(time);
	        						Date date = new Date(longTime*1000);
	        						dd = sdf.parse(sdf.format(date));
	        						Log.i("test", "date:" + dd);
	        						DataObject mDataObject = new DataObject();
	        						mDataObject.setTime(dd);
	        						mDataObject.setValue(Float.valueOf(value));
	        						mDataObject.setDateString(new SimpleDateFormat("yyyy-MM-dd").format(dd));
	        						mDataObject.setDateTime(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(dd));
	        						
	        						// Every sample is stored, but only values above 34 are added
	        						// to the charts.
	        						HistoryDataDao.updata(historyDao, mDataObject);
	        						
	        						if (mDataObject.value>34) {
	        	        				for (NewStickChart sticks : pageViewOneDay) {
	        	        					sticks.addDataInThread(mDataObject);
	        	        				}
	        	        				
	        	        				for (NewStickChart sticks : pageViewSixHour) {
	        	        					sticks.addDataInThread(mDataObject);
	        	        				}
	        							
	        	        				for (NewStickChart sticks : pageViewOneHour) {
	        	        					sticks.addDataInThread(mDataObject);
	        	        				}
	        						}
	        					} 
	        				}
	        			}
	        			cloudSyncState = 2;
	        		} else {
	        			cloudSyncState = 3;
	        		}
	        		
	        		bleHandler.obtainMessage(10).sendToTarget();
	        		
        		} catch (Exception e) {
        			Log.i("test", "e:" + e.getMessage());
        			
        			cloudSyncState = 3;
        			bleHandler.obtainMessage(10).sendToTarget();
        		}
        		
    			super.run();
    			
    		};
    	}.start();
    }

	private String getNowDate() {
        String dateString = "";  
        Date currentTime = new Date();  
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");  
        dateString = formatter.format(currentTime);  
        return dateString;
    }
    
	// Handles one GATT notification, choosing the work by characteristic UUID. It runs on the main
	// thread through bleHandler message 1, and the UUID extra must be present.
	private void handleBleData(Object msg) {

		// Any notification marks the link as live, which the 4-second tick uses to clear its
		// missing-data counters.
		isBleConnect = true;
		isConnecting = true;
		Intent intent = (Intent) msg;

		byte[] byte_array = intent.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");
		Log.i("0507", "data feedback from device:" + new String(byte_array));

		String uuidStr = intent.getStringExtra("ti.android.ble.common.EXTRA_UUID");
		Log.i("test", "uuidStr" + uuidStr);
		
		if (uuidStr.equals(UUIDConfig.SET_CURRENT_TIME_DATA_UDID)) { //时间
			Log.i("test", "时间==" + byte_array);
			System.out.println("时间" + new String(byte_array) +"==" +uuidStr);
		} else if (uuidStr.equals(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID)) {
			// A temperature notification resets the disconnected counter.
			disconnectNum = 0;
			System.out.println("温度" + new String(byte_array) +"==" +uuidStr);

			String payload = new String(byte_array);
			Log.i("0507", "t:" + payload);
			// The payload must hold at least eight digit characters: the first four are the raw
			// body value and the next four the raw surroundings value. For "12345678" these are
			// 1234 and 5678, which ParsingXls then converts; a shorter or non-numeric payload
			// makes substring or Integer.valueOf throw.
			bTemperature = ParsingXls.getTemper(Integer.valueOf(payload.substring(0, 4))); //体温
			Log.i("0507", "the org temp is :" + bTemperature);
			eTemperature = ParsingXls.getEnvTemper(Integer.valueOf(payload.substring(4, 8))); //环境温度
			
			// Readings above 30 from a logged-in user are saved so the next clock tick can copy
			// them into syncTemperature.
			if (bTemperature>30 && loginStatus == LOGIN_SUCCESS) {
				
				SharedPrefsUtil.putString(this, "bTemperature", bTemperature+"");
				syncTemp = true;
			}

			
			// The display uses the adjusted value when "isPrediction" is on (default true);
			// bTemperature itself stays raw.
			double temp = bTemperature;
			if (spf.getBoolean("isPrediction", true)) { //开启预测算法，对体温数据进行更新算法计算
				
				temp = MyUtil.adjustBodyTemperature(bTemperature);
					
			}
			Log.i("0507", "the adjust is: " + bTemperature);
			updateMainFrame(temp, eTemperature);
			
		} else if (uuidStr.equals(UUIDConfig.HISTORY_VALUE_SYNC_DATA_UDID)) {
			Log.i("test", "历史数据:" + new String(byte_array));
			Log.i("0631", "history data:" + new String(byte_array));
			// This flag is true only while the timer body is parsing. History packets that arrive
			// then are dropped.
			if (syncHistoryDataFlag) {
				Log.i("test", "没有数据包");
				return;
			}
			
			Log.i("0616", "historyDateSb:" + historyDataSb);

			// parse the collected packets once no new packet has arrived for 500 ms
			System.out.println("start timer");
			// Each packet cancels the pending timer and starts a new one. The batch is parsed only
			// after 500 ms without packets, for example 20 packets 100 ms apart parse once, 500 ms
			// after the last.
			if (mTimer != null) {
				mTimer .cancel();
				mTimer = null;
			} 
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					StringBuilder data;
					// The buffer is taken and cleared under the lock that the append holds, so a
					// packet that comes after this starts the next batch instead of being lost.
					synchronized (MainActivity.this) {
						syncHistoryDataFlag = true;
						data = historyDataSb;
						historyDataSb = null;
					}
					// Switches the device's transmission mode to 2 before parsing, whether or not
					// any data was collected.
					BLEManager.sharedBleManage().changeDataTransmissionMode((byte) 2);
					
					if (data != null && data.length() > 0) {
						Log.i("test", "解析数据");
						// The buffer was filled byte for byte in ISO-8859-1, so the parser gets
						// one character per received byte.
						HistoryDataObject object = HistoryDataParser.parseString(data.toString());
						
						String uid = SharedPrefsUtil.getString(MainActivity.this, "uid");
						SharedPrefsUtil.getString(MainActivity.this, "token");
						
						if (object != null) {
							for (DataObject dataObj : object.getDataArray()) {
								Log.i("test", "the his obj time is: " + dataObj.getTime() + "====the value is: " + dataObj.value);
								
								Log.i("0613", (dataObj.getTime().getTime()/1000) + "====" + dataObj.value);
								// Each sample is uploaded with its time in seconds and its value,
								// one request per sample.
								long time = dataObj.getTime().getTime()/1000;
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("uid", uid));
								params.add(new BasicNameValuePair("time", time+""));
								params.add(new BasicNameValuePair("value", dataObj.value+""));
								
								Log.i("tttt", "the time is: " + dataObj.time + " and the value is: " + dataObj.value);
								String url = "https://api.thermometer.example/api/iccur/AddTemperature";
								HttpUtil.postDataByUrl(url, params);
								
								try {
									
									SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 									Date fDate = format.parse(lastSyncTime);
	 								Date sDate = dataObj.time;
	 								
	 								// lastSyncTime only moves forward, to the newest sample time
	 								// in the batch.
	 								if (fDate.getTime()<sDate.getTime()) {
	 									lastSyncTime = format.format(sDate);
	 								}
								} catch (Exception e) {
									Log.i("test", "e:" + e.getMessage());
								}
								
								for (NewStickChart sticks : pageViewOneDay) {
									
									sticks.addDataInThread(dataObj);
									
								}
	
								for (NewStickChart sticks : pageViewSixHour) {
									
									sticks.addDataInThread(dataObj);
									
								}
								
								for (NewStickChart sticks : pageViewOneHour) {
		
									sticks.addDataInThread(dataObj);
									
								}
							}
						}
						
						Log.i("test", "the lastSyncTime is: " + lastSyncTime);
						SharedPreferences.Editor editor = spf.edit();
						// The newest sync time is saved and "isSyncHistoryData" is cleared, so the
						// next 30 ms power report does not start another history sync.
						editor.putString("last_sync_history_time", lastSyncTime).commit();
						editor.putBoolean("isSyncHistoryData", false);
						editor.commit();
						
						// The whole batch is also stored locally after the per-sample uploads.
						if (object != null) {
							HistoryDataDao.updata(historyDao, object.getDataArray());
						}
					}
					syncHistoryDataFlag = false;
				}
			}, 500);
			
			try {
				synchronized (this) {
					if (historyDataSb == null) {
						historyDataSb = new StringBuilder();
					}
					// Appended under the same lock the timer takes the buffer under, so a packet
					// lands either in the batch being parsed or in a fresh one.
					historyDataSb.append(new String(byte_array, "ISO-8859-1"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (uuidStr.equals(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID)) {
			Log.i("test1", "当前电量" + uuidStr);
			Log.i("test1", "value[1]:" + byte_array[1]);
			// Bytes [0x03, 0x01] report the 30 ms working rate; a pending history sync then starts
			// from lastSyncTime. At least two bytes are read, so a shorter packet throws.
			if(byte_array[0] == 0x3 && byte_array[1] == 0x01){
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt("workingRate", 30);
				editor.commit();
				//30ms工作模式
				System.out.println("30ms工作模式");
				// "isSyncHistoryData" set marks a history sync as still due.
				boolean isSyncData = spf.getBoolean("isSyncHistoryData", false);
				if(isSyncData) {
					System.out.println("30ms模式,开启同步历史数据");
					BLEManager.sharedBleManage().syncHistoryTemperature(lastSyncTime);
				}
			} else if(byte_array[1] == 0x02) {
				// Any packet whose second byte is 0x02 means the 2 s rate; this test comes before
				// the battery check, so [0x02, 0x02] is handled here rather than as a battery
				// level.
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt("workingRate", 2000);
				editor.commit();
				//2s工作模式
				System.out.println("2s工作模式");
				// With "is4DBMode" set, the device is switched to 4 dBm; otherwise message 7 marks
				// the sync as finished.
				boolean is4DBMode = spf.getBoolean("is4DBMode", false);
				if(is4DBMode){
					editor.putBoolean("is4DBMode", true);
					editor.commit();
					BLEManager.sharedBleManage().changeTo4dbm();
				}else{
					bleHandler.obtainMessage(7).sendToTarget();
				}
					
				System.out.println("正常模式");
			} else {
				// A first byte of 0x02 carries a battery reading: for 92, (92 - 83) × 100 / 19 =
				// 900 / 19 = 47 in integer division. 102 and above clamp to 100, 83 and below to
				// 0, and bytes above 127 are negative in Java, so they clamp to 0 too.
				if(byte_array[0] == 0x02){ //计算电池电量
					// map the raw reading to a percentage, clamped to 0..100
					int power = (byte_array[1] - 83) * 100 / 19;
					Log.i("test1", "the calculated power is: " + power);
					if (power >= 100) {
						power = 100;
					} else if (power <= 0) {
						power = 0;
					}
					SharedPreferences.Editor editor = spf.edit();
					editor.putInt("battery", power);
					editor.commit();
					bleHandler.obtainMessage(7).sendToTarget();
				}else if(byte_array[0] == 5 && byte_array[1] == 6){
					// Bytes [5, 6] ask the manager to read the battery again.
					BLEManager.sharedBleManage().getCurrentBatteryPower();
				}
			}
		} else if (uuidStr.equals(UUIDConfig.SERIES_ID_DATA_UDID)){
			//序列号
		}else if (uuidStr.equals(UUIDConfig.IMATE_DATA_UUID)){
			LogUtil.e("来了啊===" + BaseMessage.isTwiceSendBleData);
			// In the repeat-send case only an acknowledgement of step 1 acts: it sends the SSID
			// again as step 1 and clears the flag, and every other byte is ignored.
			if(BaseMessage.isTwiceSendBleData){
				if(byte_array[0] == 0x01){
					BaseMessage.isTwiceSendBleData = false;
					String wifi_ssid = spf.getString("wifi_ssid", "");
					BLEManager.sharedBleManage().configImateInfo(0x01, wifi_ssid);
				}
				return;
			}
			// Wi-Fi setup runs as a chain: each acknowledged step sends the next one, SSID,
			// password, host and then port, and the acknowledgement of step 4 stores config status
			// 3.
			if(byte_array[0] == 0x01){
				String password = spf.getString("wifi_password", "");
				BLEManager.sharedBleManage().configImateInfo(0x02, password);
			}else if(byte_array[0] == 0x02){
				String host = spf.getString("server_ip", "");
				BLEManager.sharedBleManage().configImateInfo(0x03, host);
			}else if(byte_array[0] == 0x03){
				String port = spf.getString("server_port", "");
				BLEManager.sharedBleManage().configImateInfo(0x04, port);
			}else if(byte_array[0] == 0x04){
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt("imate_config_status", 3);
				editor.commit();
			}
		} 
		
	}
	
	// Shows one reading and records it. temperature is the value to display in °C; eTemperature is
	// the surroundings value. The reading is saved with the current time, both maximums update,
	// and today's charts receive it on a background thread.
	private void updateMainFrame(double temperature, double eTemperature) {
		LogUtil.e("updateMainFrame=====" + temperature + "===" + eTemperature + "==="+MyApplication.getApp().getTemperatur());
		spf.getString("accuracyStr", "0.1");
		animation_wendu_now_top.setTextSize(40);
		Log.i("shiqun", "tracking 111222");
		sheshidu.setTextSize(40);
		// Sleep mode colours and shows the surroundings value, and runs the cold warning only in
		// broadcast mode.
		if (sleepModle) {
			set_temperature_color(eTemperature);
			shishi.setVisibility(View.VISIBLE);
			current_toptime.setVisibility(View.VISIBLE);
			if (animationStart == false) {
				animation_wendu_now_top.setTextSize(40);
				Log.i("0608", "text20");
			}else {
				animation_wendu_now_top.setTextSize(30);
				Log.i("0608", "text19");
			}
			
			if(isAdvMode){ //开启了防寒模式
				fanghanWarn(eTemperature);
			}
		
			// Surroundings values at or below -10 are not drawn, leaving the previous text.
			if (eTemperature > -10) {
				set_wendu_now_top(eTemperature, issheshi);
			}
		} else {
			// Normal mode colours by the body value and hides the time row while the panel is
			// open.
			set_temperature_color(temperature);
			if (animationStart == false) {
				animation_wendu_now_top.setTextSize(40);
				sheshidu.setTextSize(40);
				shishi.setVisibility(View.VISIBLE);
				current_toptime.setVisibility(View.VISIBLE);
				current_toptime.setText(getNowDate());
				Log.i("0608", "text28");
			} else {
				animation_wendu_now_top.setTextSize(30);
				sheshidu.setTextSize(30);
				shishi.setVisibility(View.GONE);
				current_toptime.setVisibility(View.GONE);
				Log.i("0608", "text27");
			}
			
			
			// Out-of-range values show as bounds. In °F the bounds are 30 × 1.8 + 32 = 86 and 43 ×
			// 1.8 + 32 = 109.4, written as 109.
			if (temperature< 30) {
				if (issheshi) {
					Log.i("ttt", "<30 1");
					animation_wendu_now_top.setText("<30 ");
				}else {
					animation_wendu_now_top.setText("<86 ");
				}
			}else if(temperature>43){
				if (issheshi) {
					Log.i("ttt", ">43 1");
					animation_wendu_now_top.setText(">43 ");
				}else {
					animation_wendu_now_top.setText(">109 ");
				}
			} else {
				set_wendu_now_top(temperature, issheshi);
			}
			
			// Fever text by band: under 37.5 none, to 38 low, to 39 moderate, above 39 high.
			// Exactly 37.5 matches no branch and keeps the previous text.
			if (temperature<37.5) {
				guangguangTips.setText(getResources().getString(R.string.come_in));
				temperature_msg.setText(getResources().getString(R.string.no_fever));
			}else if (temperature >37.5 && temperature <=38) {
				temperature_msg.setText(getResources().getString(R.string.has_low_fever));
			} else if (temperature >38 && temperature <=39) {
				temperature_msg.setText(getResources().getString(R.string.has_moderate_fever));
			}else if (temperature >39) {
				temperature_msg.setText(getResources().getString(R.string.has_high_fever));
			}

		}
		
		// mRealTime must be set before setHourHigTemper runs, because both maximum helpers format
		// it as the time of the new highest value.
		mRealTime = new Date();
		final DataObject dataObject = new DataObject();
		dataObject.setTime(mRealTime);
		dataObject.setValue((float) temperature);
		dataObject.setDateString(new SimpleDateFormat("yyyy-MM-dd").format(mRealTime));
		dataObject.setDateTime(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(mRealTime));
		// Stored with the unclamped value; the 42 limit below applies only to what the charts get.
		HistoryDataDao.updata(historyDao, dataObject);
		wenuIcion.setWenduIcion(temperature);
		
		// Uses eTemperature only through its signature; the maximums track the displayed body
		// value.
		setHourHigTemper(temperature, eTemperature);
		//去掉超过42度的最大值
		if (dataObject.value >= 42-0f) {
			dataObject.value = 42-0f;
		} 
		
		// Only while today is shown (dayFlag 0) and only values strictly between 34 and 42 are
		// added to the charts.
		if (dayFlag == 0 && dataObject.value > 34 && dataObject.value < 42) {
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for (NewStickChart sticks : pageViewOneDay) {
						
						sticks.addDataInThread(dataObject);
						
					}

					for (NewStickChart sticks : pageViewSixHour) {
						
						sticks.addDataInThread(dataObject);
						
					}
					
					for (NewStickChart sticks : pageViewOneHour) {

						sticks.addDataInThread(dataObject);
						
					}
				}
			}).start();
			
		}
		
	}

	// Lets other classes re-arm the one-shot disconnect alarm that message 11 raises.
	public static void setAlarm(int alarm) {
		needAlarm = alarm;
	}

	public static int getAlarm() {
		return needAlarm;
	}

	@SuppressLint("SimpleDateFormat")
	private void set_wendu_now_top(double temper, boolean issheshi) {
		// A missing "accuracyStr" means one decimal. For 37.26: "#.0" gives "37.3", and in °F
		// 37.26 × 1.8 + 32 = 99.068 gives "99.1".
		String accuracyStr = spf.getString("accuracyStr", "0.1");
		double dd;
		if (issheshi) {
			dd = temper;
		} else {
			dd = (temper * 1.8) + 32;
		}
		String pattern;
		if (accuracyStr.equals("0.01")) {
			pattern = "#.00";
		} else {
			pattern = "#.0";
		}
		// The trailing space separates the number from the unit label drawn beside it.
		DecimalFormat sf = new DecimalFormat(pattern);
		animation_wendu_now_top.setText(sf.format(dd) + " ");
	}

	// 用于设置睡眠和体温字体颜色
	private void set_temperature_color(double temper) {
		// Sleep mode colours by surroundings bands: under 27 white, 27 to under 35 white, 35 and
		// up red. Each band also sets e_tips, which the SMS text reuses.
		if (sleepModle) {// 睡眠
			if (!getResources().getConfiguration().locale.getCountry().equals(
					"CN")) {
				shushidu.setTextSize(20);
			}
			if (temper < 27) {
				animation_wendu_now_top.setTextColor(Color.WHITE);
				sheshidu.setTextColor(Color.WHITE);
				shushidu.setTextColor(Color.WHITE);
				e_tips = getResources().getString(R.string.pianliang);
			} else if (temper >= 27 && temper < 35) {
				sheshidu.setTextColor(Color.WHITE);
				animation_wendu_now_top.setTextColor(Color.WHITE);
				e_tips = getResources().getString(R.string.shushi);// "睡眠正常";
				shushidu.setTextColor(Color.WHITE);
			} else if (temper >= 35) {
				e_tips = getResources().getString(R.string.pianre);// "有点高了...";
				sheshidu.setTextColor(Color.RED);
				shushidu.setTextColor(Color.RED);
				animation_wendu_now_top.setTextColor(Color.RED);
			}
			shushidu.setText(e_tips);
		} else {
			// Body colours: under 38 white, 38 to 39 inclusive yellow, above 39 red.
			if (temper < 38) {
				animation_wendu_now_top.setTextColor(Color.WHITE);
				sheshidu.setTextColor(Color.WHITE);
			} else if (temper >= 38 && temper <= 39) {
				animation_wendu_now_top.setTextColor(Color.YELLOW);
				sheshidu.setTextColor(Color.YELLOW);
			} else if (temper > 39) {// 39度
				animation_wendu_now_top.setTextColor(Color.RED);
				sheshidu.setTextColor(Color.RED);
			}
		}
	}

	// Actions for mGattUpdateReceiver, including the app's own "ble_error", "autoConnect",
	// "update_temperature" and "update_gui" broadcasts.
	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("ti.android.ble.common.ACTION_DATA_NOTIFY");
		intentFilter.addAction("ti.android.ble.common.ACTION_DATA_WRITE");
		intentFilter.addAction("ti.android.ble.common.ACTION_DATA_READ");
		intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
		intentFilter.addAction("ble_error");
		intentFilter.addAction("autoConnect");
		intentFilter.addAction("update_temperature");
		intentFilter.addAction("update_gui");
		return intentFilter;
	}

	private double getAllHigTemper(double temp) {
		Log.i("0409", "-====");
		// Raises the running maximum only on a strictly higher value, so a tie keeps the earlier
		// time.
		if (allHigTemp < temp) {
			Log.i("0409", "!!!!!!");
			allHigTemp = temp;
			allHigDate = (new SimpleDateFormat("HH:mm:ss")).format(mRealTime);
			Log.i("0409", "??");
		}
		return allHigTemp;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onResume() {
		super.onResume();
		// The background flag goes to BLEManager and to the tick's 45/90 limit only on Android O
		// and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			isBackground = false;
			BLEManager.sharedBleManage().setBackgroundMode(isBackground);
		}
		Log.i("0402", "onResume");
		myapp.getPlayIndex();
		// Registered on the first resume only; mIsReceiving stays true and onDestroy unregisters
		// it.
		if (!mIsReceiving) {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			mIsReceiving = true;
		}

		issheshi = spf.getBoolean("issheshi", true);
		// The alarm line is 35 plus 0.1 per stored index step. The default index 35 gives 38.5, as
		// Settings shows, and index 15 gives 36.5. The float cast is shared by every chart below.
		double temper = spf.getInt("warnTemperatureSelectIndex", 35) * 0.1 + 35;
		jingbaoxianTemper = (float) temper;
		// Every chart gets the unit and limit again on each resume, so changes made in Settings
		// show on return.
		for (NewStickChart chart : pageViewOneDay) {
			chart.setTemperatureType(issheshi ? 0 : 1);
			chart.setJingBaoXian((float) temper);
			chart.resumeData();
		}
		for (NewStickChart chart : pageViewSixHour) {
			chart.setTemperatureType(issheshi ? 0 : 1);
			chart.setJingBaoXian((float) temper);
			chart.resumeData();
		}
		for (NewStickChart chart : pageViewOneHour) {
			chart.setTemperatureType(issheshi ? 0 : 1);
			chart.setJingBaoXian((float) temper);
			chart.resumeData();
		}
		viewPager.getAdapter().notifyDataSetChanged();

		// The alarm icon follows MyApplication's flag, which another screen may have changed.
		if (!myapp.isHanMusicActivity()) {
			safeIcon.setBackgroundResource(R.drawable.alarm_icon_disabled);
		} else {
			safeIcon.setBackgroundResource(R.drawable.alarm_icon);
		}
		if (issheshi) {
			wenduType.setImageResource(R.drawable.thermometer_scale_c);
			wenduDanwen = "°C";
		} else {
			wenduType.setImageResource(R.drawable.thermometer_scale_f);
			wenduDanwen = "°F";
		}
		Log.i("shiqun", "tracking 111333");
		sheshidu.setText(wenduDanwen);
		yigexiaoshi_temper_danwei.setText(wenduDanwen);
	}

	@Override
	protected void onPause() {
		cleanup();
		// The background flag is set before super.onPause.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			isBackground = true;
			BLEManager.sharedBleManage().setBackgroundMode(isBackground);
		}
		super.onPause();
		Log.i("0402", "onPause");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("0402", "onDestroy");
		if (soundRecevier != null)
			unregisterReceiver(soundRecevier);
		if (vibrateReceiver != null)
			unregisterReceiver(vibrateReceiver);
		if (upUi != null)
			unregisterReceiver(upUi);
		if (mIsReceiving)
			unregisterReceiver(mGattUpdateReceiver);
		if (mOnepxReceiver != null)
			unregisterReceiver(mOnepxReceiver);
		if (commonTimer != null)
			commonTimer.cancel();
		if (blinkTimer != null)
			blinkTimer.cancel();
		// Static timer, nulled as well as cancelled so a later instance can start a new one.
		if (coldTimer != null) {
			coldTimer.cancel();
			coldTimer = null;
		}
		if (wenuIcion != null) {
			wenuIcion.stopRun();
		}
		// mReceiver is unregistered here as well as by the back-press exit, and the BLE manager is
		// shut down with the activity.
		unregisterReceiver(mReceiver);
		BLEManager.sharedBleManage().exit();
	}

	private void onScanReady(Activity act) {
		// The filter is rebuilt on every call, but mReceiver is registered and the BLE service
		// started only on the first call per instance.
		mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		mFilter.addAction("ti.android.ble.common.ACTION_GATT_CONNECTED");
		mFilter.addAction("ti.android.ble.common.ACTION_GATT_DISCONNECTED");

		// Message 3 starts the BLE service through bleHandler, after the receiver is registered.
		if (!mInitialised) {
			// 开启广播
			Log.i("shiqun", "send message 3 for startBle");

			registerReceiver(mReceiver, mFilter);
			// 开始扫描
			bleHandler.obtainMessage(3).sendToTarget();

			mInitialised = true;
		}
	}

	private void setHourHigTemper(double temp, double temp2) {
		Log.i("0409", "temp:" + temp);
		// The day maximum is updated before the hour maximum, and both read mRealTime, which
		// updateMainFrame sets first.
		getAllHigTemper(temp);
		getHourHig(temp);
		Log.i("0407", "6");
		issheshi = spf.getBoolean("issheshi", true);
		// Here a missing accuracy setting means two decimals. The hour maximum and its time are
		// shown in the chosen unit.
		String accuracyStr = spf.getString("accuracyStr", "0.01");
		if (issheshi) {
			if (accuracyStr.equals("0.01")) {
				Log.i("0407", "7");
				Log.i("0407", "8");
				yigexiaoshi_temper.setText((new DecimalFormat("#.00"))
						.format(higTemper));
				Log.i("0407", "9");
			} else {
				yigexiaoshi_temper.setText((new DecimalFormat("#.0"))
						.format(higTemper));
			}
			Log.i("0407", "10");
			yigexiaoshi_time.setText(currDateOneHour);
			Log.i("0407", "11");
		} else {
			String wenduStr = "--°F";
			if (accuracyStr.equals("0.01")) {
				String str = (new DecimalFormat("#.00")).format(allHigTemp);
				// The Celsius maximum is rounded to the chosen precision before converting, then
				// the result is rounded again. With one decimal, 37.04 becomes 37.0, then 98.6.
				// The rounded text is parsed back, so it takes a decimal point in any locale.
				double f1 = Double.parseDouble((new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)))
						.format(higTemper)) * 1.8 + 32;
				wenduStr = (new DecimalFormat("#.00")).format(f1);
				yigexiaoshi_temper.setText(wenduStr);
				yigexiaoshi_time.setText(currDateOneHour);
			} else {
				String str = (new DecimalFormat("#.0")).format(allHigTemp);
				double f1 = Double.parseDouble((new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)))
						.format(higTemper)) * 1.8 + 32;
				wenduStr = (new DecimalFormat("#.0")).format(f1);
				yigexiaoshi_temper.setText(wenduStr);
				yigexiaoshi_time.setText(currDateOneHour);
			}
		}
		Log.i("0407", "22");

	}

	@SuppressLint("SimpleDateFormat")
	public double getHourHig(double temp) {
		// The window runs from one hour ago to now. Timestamps are formatted
		// "yyyy-MM-dd-HH-mm-ss", whose text order matches time order for the string range query.
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		cal.add(Calendar.HOUR, -1);
		Date oneHourAgo = cal.getTime();
		if (dataObjects != null) {
			dataObjects.clear();
		}
		dataObjects = HistoryDataDao.findDataByTime(historyDao,
				new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(oneHourAgo),
				new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(date));
		// The first record after sorting with TComparator gives the hour value, and the new
		// reading replaces it if higher. With no records, the new reading is the hour value and
		// mRealTime is its time.
		if (dataObjects != null && dataObjects.size() > 0) {
			Collections.sort(dataObjects, new TComparator());
			higTemper = dataObjects.get(0).value;
			currDateOneHour = new SimpleDateFormat("HH:mm:ss")
					.format(dataObjects.get(0).getTime());
			if (higTemper < temp) {
				higTemper = temp;
				currDateOneHour = new SimpleDateFormat("HH:mm:ss")
						.format(mRealTime);
			}
		} else {
			higTemper = temp;
			currDateOneHour = new SimpleDateFormat("HH:mm:ss")
					.format(mRealTime);
		}

		return higTemper;
	}

	// Puts the screen in its idle state with the given prompt: not connected, last sync time, icon
	// at 0 and the time row hidden.
	private void initialDisplay(String value) {
		mBleState.setText(getResources().getString(R.string.no_connection));
		mSyncTime.setText(lastSyncTime);
		mBleStateIcom.setBackgroundResource(R.drawable.bluetooth_disconn);
		wenuIcion.setWenduIcion(0.0);
		if (animationStart) {
			animation_wendu_now_top.setTextSize(15);
		} else {
			animation_wendu_now_top.setTextSize(20);
		}
		animation_wendu_now_top
		.setText(value);
		shishi.setVisibility(View.GONE);
		current_toptime.setVisibility(View.GONE);
	}

	@SuppressLint("SimpleDateFormat")
	private void getValidReminderInfoList(String uid, String reminderDate) {
		// Refills the shared list each call; rows whose dates fail to parse are skipped.
		reminderItemList.clear();
		try {
			// 转义单引号，防止 SQL 注入
			String safeUid = uid == null ? null : uid.replace("'", "''");
			// Only reminders with Status '1' for this user are read.
			String sql = "select * from mReminderTable where Status='1' and Uid='"
					+ safeUid + "'";
			Cursor myCursor = sqlHandle.findQuery(sql);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			if (myCursor.getCount() > 0) {
				while (myCursor.moveToNext()) {
					String endDate = myCursor.getString(myCursor
							.getColumnIndex("EndDate"));
					long longEndDate;
					try {
						longEndDate = simpleDateFormat.parse(endDate).getTime();
						long longReminderDate = simpleDateFormat.parse(
								reminderDate).getTime();

						// Dates are compared at day precision, so a reminder ending today still
						// counts.
						if (longEndDate >= longReminderDate) {
							MedicineReminderInfo info = new MedicineReminderInfo();

							info.setId(myCursor.getString(myCursor
									.getColumnIndex("Id")));
							info.setUid(uid);
							info.setName(myCursor.getString(myCursor
									.getColumnIndex("Name")));
							info.setMedicineName(myCursor.getString(myCursor
									.getColumnIndex("MedicineName")));
							info.setStartDate(myCursor.getString(myCursor
									.getColumnIndex("StartDate")));
							info.setEndDate(myCursor.getString(myCursor
									.getColumnIndex("EndDate")));
							info.setAmount(myCursor.getString(myCursor
									.getColumnIndex("Amount")));
							info.setClockStr(myCursor.getString(myCursor
									.getColumnIndex("ClockStr")));
							info.setStatus(myCursor.getString(myCursor
									.getColumnIndex("Status")));
							info.setNote(myCursor.getString(myCursor
									.getColumnIndex("Note")));
							reminderItemList.add(info);
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}
		} catch (SQLException e) {
		}
	}

	// Restarts this activity with its own intent and no animation; updateQuanState(false) runs
	// first so the timers tied to the link state stop.
	public void reload() {
		isReload = true;
		updateQuanState(false);
		isBleConnect = false;
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	public void startUpdateTime() {
		// Guard that makes the clock loop start only once: updateQuanState calls this before
		// setting isBleConnect.
		if (isBleConnect) {
			return;
		}
		bleHandler.post(timeRunnable);
	}

	// Removes only a pending post; a tick already running can still repost it through message 2.
	public void stopUpdateTime() {
		bleHandler.removeCallbacks(timeRunnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the request code: 99 toasts whether Bluetooth came on, and other codes,
		// including 3 from the enable request, reach the default log.
		switch (requestCode) {
		case Activity.RESULT_OK:
			break;
		case 0:
			break;
		case 99:
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, R.string.bt_on, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, R.string.bt_not_on, Toast.LENGTH_SHORT)
						.show();
			}

			break;

		default:
			Log.e("MainActivity", "Unknown request code");
			break;
		}
	}

	private void checkData() {
		Collections.sort(dataObjects, new Comparator<DataObject>() {
			@Override
			public int compare(DataObject lhs, DataObject rhs) {
				return Double.compare(rhs.value, lhs.value);
			}
		});
		int i = 0;
		for (DataObject dataObject : dataObjects) {
			if (i > 20) {
				break;
			}
			System.out.println(dataObject.value);
			i++;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isIgnoringBatteryOptimizations(Activity activity) {
		boolean isIgnoring = false;
		String packageName = activity.getPackageName();
		PowerManager powerManager = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
		if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
			isIgnoring = true;
		} else {
			isIgnoring = false;
		}
		return isIgnoring;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void requestIgnoreBatteryOptimizations(Activity activity) {
		try {
			// Only on Android O and later, and only when the app is not already exempt, opens the
			// system dialog under request code 12123.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Intent intent = new Intent();
				String packageName = activity.getPackageName();
				PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
				if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
					activity.startActivityForResult(intent, 12123);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Sends one reading to both the IoT service and the temperature server. Nothing happens
	// without a logged-in user or for values under 32.
	private void uploadTemperature(final double value) {
		final String uid = spf.getString("uid", "");
		if (uid.equals("")) {
			return;
		}
		if (value < 32) {
			return;
		}
		// The IoT upload is throttled to once per 10 minutes using the seconds in
		// "beforeUploadTime": with 1000 stored, 1500 - 600 = 900 is not above 1000 and skips,
		// while 1601 - 600 = 1001 uploads.
		String beforeUploadTime = getSharedPreferences("AliIotMessage",
				Activity.MODE_PRIVATE).getString("beforeUploadTime", "");
		if (!TextNullUtils.isEmpty(beforeUploadTime)) {
			
			// Without a prior IoT login the whole chain runs: login, device registration, binding
			// and then the upload.
			if ((DateUtils.getSystenTimeSecond() - 10 * 60) > Long
					.parseLong(beforeUploadTime)) {
				if (isLoginIot) {
					uploadIotBleData(String.valueOf(value));
				} else {
					setAliIotNet(uid, String.valueOf(value));
				}
			}
		} else {
			if (isLoginIot) {
				uploadIotBleData(String.valueOf(value));
			} else {
				setAliIotNet(uid, String.valueOf(value));
			}
		}
		Log.i("iCcur", "call uploademperature in MainActivity");
		// The server upload is not throttled: every accepted reading is posted on a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("0117", "======================88888");
					String uid = spf.getString("uid", "0");
					final long time = System.currentTimeMillis() / 1000;
					Log.i("0124", "上传实时温度====" + "温度：" + value);
					HttpPost httpPost = new HttpPost(
							"https://api.vendor.example/api/iccur/AddTemperature");
					List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair pair1 = new BasicNameValuePair("uid",
							uid);
					pairs.add(pair1);
					// Two decimals with a decimal point whatever the device's locale.
					BasicNameValuePair pair2 = new BasicNameValuePair("value",
							"" + (new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US))).format(value));
					pairs.add(pair2);
					BasicNameValuePair pair3 = new BasicNameValuePair("time",
							"" + time);
					pairs.add(pair3);
					Log.i("iCcur",
							"the uid" + uid + " and value is: " + value
									+ " time is: " + time);
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(pairs,
								HTTP.UTF_8));
						HttpClient httpClient = NewHttpClient.getNewHttpClient();
						final HttpResponse response = httpClient
								.execute(httpPost);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String syncCurrentTempResult = EntityUtils
									.toString(response.getEntity());
							Log.i("0117", "upload temperature syncCurrentTempResult:"
									+ syncCurrentTempResult);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    public static void setColdWarningStage(int coldWarningStage) {
        MainActivity.coldWarningStage = coldWarningStage;
    }

    // Logs in with the user id as the session. On success it waits 2 s on a background thread,
    // then registers the device on the main thread.
    private void setAliIotNet(String oaUserId, final String value){
        OAAlinkLoginAdapterImpl.SessionID = oaUserId;
        AlinkLoginBusiness.getInstance().login(this, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e("登陆成功");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setIotBle(value);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(int i, String s) {
                LogUtil.e("登录失败"+s);
            }
        });
    }


    private void setIotBle(final String value){
        LogUtil.e("setIotBle");
        SharedPreferences prefs = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
        String address = prefs.getString("address","0");
        BaseMessage.BlueToothName = prefs.getString("devicename","0");
        BaseMessage.BlueToothMAC = address;
        // Registration needs a bound device name; without one the chain stops here.
        if(TextNullUtils.isEmpty(BaseMessage.BlueToothName))return;
        TransitoryRequest mTransitoryRequest = new TransitoryRequest();
        mTransitoryRequest.setMethod("mtop.openalink.app.core.device.register.byuser");
        String UserInfo = SharedPrefsUtil.getString(this, "uname") + "==="
                + SharedPrefsUtil.getString(this, "userId");
        LogUtil.e("用户Session====="+UserInfo);
        mTransitoryRequest.putParam("model",BaseMessage.IotBleModel);
        mTransitoryRequest.putParam("sn","F6A79703B");
        ALinkBusinessEx alinkbusinessEx = new ALinkBusinessEx();
        LogUtil.e("setIotBle2");
        alinkbusinessEx.request(mTransitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse result) {
                LogUtil.e("注册成功");
                MTopResponse mTopResponse= (MTopResponse) result.getOriginResponseObject();
                MTopResponseData dataResult = mTopResponse.data;
                new JSONObject();
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(String.valueOf(dataResult.data));
                // The uuid is stored before the result code is checked; only code "1000" goes on
                // to binding.
                String uuid = json.getString("uuid");
                BaseMessage.IotBleUUID = uuid;
                if ("1000".equalsIgnoreCase(dataResult.code)) {
                    setIotBindBle(value);
                }
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                LogUtil.e("注册失败");
                String.format(Locale.ENGLISH, "请求失败: code:%d,message:%s",
                        error.getCode(), error.getMsg());
                LogUtil.e("IOT=setIotBle===getMsg==" + error.getMsg() + "==getCode==" +error.getCode()+"==getDomain=="+error.getDomain()+
                        "==getSubDomain=="+error.getSubDomain() + "==getSubMsg=="+error.getSubMsg() + "==getOriginResponseObject==" +error.getOriginResponseObject() + "==getSubCode==" +error.getSubCode());
            }
        });
    }
    private void setIotBindBle(final String value){
        // Binding needs the uuid from registration; code "1000" goes on to the data upload.
        if(TextNullUtils.isEmpty(BaseMessage.IotBleUUID))return;
        TransitoryRequest mTransitoryRequest = new TransitoryRequest();
        mTransitoryRequest.setMethod("mtop.openalink.app.core.user.binddevice");
        mTransitoryRequest.putParam("uuid",BaseMessage.IotBleUUID);
        ALinkBusinessEx alinkbusinessEx = new ALinkBusinessEx();
        alinkbusinessEx.request(mTransitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse result) {

                MTopResponse mTopResponse= (MTopResponse) result.getOriginResponseObject();
                MTopResponseData dataResult = mTopResponse.data;
                if ("1000".equalsIgnoreCase(dataResult.code)) {
                    uploadIotBleData(value);
                }
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {

            }
        });
    }
    private void uploadIotBleData(final String value){
        TransitoryRequest mTransitoryRequest = new TransitoryRequest();
        IotUploadDeviceDataBaseBean iotUploadDeviceDataBaseBean = new IotUploadDeviceDataBaseBean();
        List<IotUploadDeviceDataBody> mIotUploadDeviceDataBodies = new ArrayList<>();
        IotUploadDeviceDataBody bodyData = new IotUploadDeviceDataBody();
        IotUploadDeviceDataConfigBean bodyTemperature = new IotUploadDeviceDataConfigBean();
        // The body holds the reading and the current time, each stamped with the current time in
        // seconds.
        bodyTemperature.setWhen(String.valueOf(DateUtils.getDate2longSecondTime(DateUtils.getDate())));
        bodyTemperature.setValue(value);
        bodyData.setBodyTemperature(bodyTemperature);
        IotUploadDeviceDataConfigBean dataTime = new IotUploadDeviceDataConfigBean();
        dataTime.setWhen(String.valueOf(DateUtils.getDate2longSecondTime(DateUtils.getDate())));
        dataTime.setValue(String.valueOf(DateUtils.getSystenTimeSecond()));
        bodyData.setDateTime(dataTime);
        mIotUploadDeviceDataBodies.add(bodyData);
        iotUploadDeviceDataBaseBean.setDeviceData(mIotUploadDeviceDataBodies);
        String iotUploadDeviceDataBaseBeanStr = JSON.toJSONString(mIotUploadDeviceDataBodies);
        mTransitoryRequest.setMethod("mtop.openalink.app.device.data.post");
        mTransitoryRequest.putParam("uuid",BaseMessage.IotBleUUID);
        mTransitoryRequest.putParam("deviceData",iotUploadDeviceDataBaseBeanStr);
        ALinkBusinessEx alinkbusinessEx = new ALinkBusinessEx();
        alinkbusinessEx.request(mTransitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse result) {
                MTopResponse mTopResponse= (MTopResponse) result.getOriginResponseObject();
                MTopResponseData dataResult = mTopResponse.data;
                LogUtil.e("上传成功===="+dataResult.msg+dataResult.code+dataResult.description+dataResult.toString());
                // Any success callback, whatever dataResult.code says, marks the IoT login and
                // starts the 10-minute throttle.
                isLoginIot = true;
                SharedPreferences Sharedpreferences = getSharedPreferences("AliIotMessage", MODE_PRIVATE);
                SharedPreferences.Editor editor = Sharedpreferences.edit();
                editor.putString("beforeUploadTime", String.valueOf(DateUtils.getSystenTimeSecond()));
                editor.commit();
                editor.clear();

                final boolean success = "1000".equalsIgnoreCase(dataResult.code);
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                LogUtil.e("上传失败===="+error.getMsg());
            }
        });
    }

    private void fanghanWarn(double temperature){
        // Limit for the surroundings alarm, stored as text with "28.0" as the default. In °F it is
        // converted back to °C: 82.4 gives (82.4 - 32) / 1.8 = 28.0.
        String eJingbaoxian = spf.getString("update_temperatureghanwarnTemperature", "28.0");//预警温度
        if (!issheshi) {
            // Settings stores the value in the unit it shows; readings are in °C.
            eJingbaoxian = (Double.parseDouble(eJingbaoxian) - 32) / 1.8 + "";
        }
        Log.i("0129", "etemp  is:" + temperature);
        Log.i("0129", "eJingbaoxian:" + Float.parseFloat(eJingbaoxian));
        // The stored value is a number followed by the minutes string, so splitting at the first
        // non-digit leaves the number, whatever language the suffix is in. The default gives 30,
        // and 30 minutes becomes 1800 seconds below.
        // "Never" (isTimeoutModel false) holds no number: the alarm then sounds once and doesn't
        // repeat.
        boolean isTimeoutModel = spf.getBoolean("isTimeoutModel", true);
        int Morentime = isTimeoutModel ? Integer.parseInt(spf.getString("timeout_warn",
                30 + getResources().getString(R.string.minutes_2)).split("\\D")[0]) : 0;
        // Stage 0 waits until the reading rises above the limit, so a start that is already cold
        // does not alarm at once.
        switch (coldWarningStage) {
            case 0:
                if (temperature > Float.parseFloat(eJingbaoxian)) {
                    coldWarningStage = 1;
                }
                break;
            // Stage 1 sounds and vibrates once when the reading drops below the limit, then moves
            // to stage 2.
            case 1:
                if (temperature < Float.parseFloat(eJingbaoxian)) {
                    ParsingXls.setSoundReceiver(getBaseContext(), true, false, false, false, false);
                    ParsingXls.setVibrateReceiver(getBaseContext(), true, false, false, false);
                    Log.i("Tag", "第一次报警");
                    coldWarningStage = 2;
                }
                break;
            case 2:
                // The null check keeps only one timer running. Recovery below cancels it and sets
                // it back to null, so a later drop starts a new count.
                if (temperature < Float.parseFloat(eJingbaoxian) && coldTimer == null) {
                    Log.i("0509", "计时器没有开启,准备开启新计时器");
                    timesCold = 0;
                    coldTimerTask = new TimerTask() {
                        public void run() {
                            timesCold = timesCold + 4;
                            Log.i("0509", "计时秒数：" + timesCold);
                        }
                    };
                    coldTimer = new Timer();
                    coldTimer.schedule(coldTimerTask, 0L, 4000);
                }
                // Recovery zeroes the count, stops the timer and silences sound and vibration. The
                // stage stays at 2.
                if (temperature >= Float.parseFloat(eJingbaoxian)) {
                    if (coldTimer != null) {
                        coldTimer.cancel();
                        coldTimer = null;
                    }
                    timesCold = 0;
                    ParsingXls.setSoundReceiver(getBaseContext(), false, false, false, false, false);
                    ParsingXls.setVibrateReceiver(getBaseContext(), false, false, false, false);
                }
                // With the default 30 minutes, the count must pass 1800 s. At 4 s per tick that is
                // the 451st tick (1804 s), and the check runs only when a reading arrives.
                if (isTimeoutModel && timesCold > Morentime*60) {
                    timesCold =0;
                    ParsingXls.setSoundReceiver(getBaseContext(), true, false, false, false, false);
                    ParsingXls.setVibrateReceiver(getBaseContext(), true, false, false, false);
                }
                break;
        }
    }

    @Override
    protected int getTitleType() {
        return 1;
    }

    @Override
    protected int getTitleLayout() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    public void cleanup() {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * PageAdapter是Chart的适配器类，既有Fragmentpageradapter的某些功能，也不同于fragmentpageradapter
     * 只是为了封装Chart多层view的设计。
     */
    class PageAdapter extends PagerAdapter {
        /**
         * Pages are the NewStickChart objects in pageViews themselves; each view is its own key in
         * isViewFromObject.
         */
        public void updateViews() {
            notifyDataSetChanged();

        }

        /**
         * Page count follows whichever list updateTimeMode copied into pageViews.
         */
        @Override
        public int getCount() {
            if (pageViews != null) {
                return pageViews.size();
            } else {
                return 0;
            }
        }

        /**
         * The default keeps existing pages on notifyDataSetChanged, which is why updateTimeMode
         * removes every view and sets the adapter again.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object arg2) {
            // A single page, as in one-day mode, is never removed.
            if (pageViews.size() > 1 && pageViews.size() > position) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

    }

    /**
     * 自定义ViewPager的改变监听类
     * **/
    public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * 页面滑动时调用
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int arg2) {

            // Runs repeatedly during a swipe, updating the header range from the page index.
            currentIndex = position;
            Log.i("draw", "onPageScrolled and currentIndex:" + currentIndex+" and offset:"+positionOffset);
            // One-hour page 9 shows "09:00 - 10:00" and page 23 shows "23:00 - 24:00".
            if (mTimeType == NewStickChart.TimeType.one_hour) {
                if (currentIndex < 10) {
                    startAreaValue = "0" + currentIndex + ":00";
                } else
                    startAreaValue = currentIndex + ":00";

                if (currentIndex + 1 < 10) {
                    endAreaValue = "0" + (currentIndex + 1) + ":00";
                } else
                    endAreaValue = (currentIndex + 1) + ":00";

                // Reaching the last hour moves the day one step forward through turnPage: from
                // yesterday this loads today, and from today turnPage keeps today and jumps to the
                // current slot.
                if (currentIndex + 1 >= 24) {
                        isGetNow = false;
                        dayFlag++;
                        turnPage();
                }
            } else if (mTimeType == NewStickChart.TimeType.six_hour) {
                // Six-hour page 1 shows "06:00 - 12:00" and page 0 shows "00:00 - 06:00".
                if (currentIndex * 6 < 10) {
                    startAreaValue = "0" + currentIndex * 6 + ":00";
                } else
                    startAreaValue = (currentIndex * 6) + ":00";

                if ((currentIndex + 1) * 6 < 10) {
                    endAreaValue = "0" + (currentIndex + 1) * 6 + ":00";
                } else
                    endAreaValue = ((currentIndex + 1) * 6) + ":00";
            } else {
                // The single day page always shows the full day.
                startAreaValue = "00:00";
                endAreaValue = "24:00";
            }
            areaValue.setText(startAreaValue + " - " + endAreaValue);
        }

        /**
         * 此方法是页面跳转完毕副调用
         */
        @Override
        public void onPageSelected(int position) {
            // Stored for turnPage and updateTimeMode, which read it later.
            pagerIndex = position;
            Log.i("draw", "in onPageSelect and the arg0:" + position);
            // For today, the current slot and later ones lock swiping, and a later page jumps back
            // to the current slot; past days are always swipeable.
            if (dayFlag == 0) {
                if (position == getNowTimeIndex()) {
                    viewPager.setTouchEnabled(false);
                } else if (position > getNowTimeIndex()) {
                    viewPager.setTouchEnabled(false);
                    viewPager.setCurrentItem(getNowTimeIndex());
                } else {
                    viewPager.setTouchEnabled(true);
                }
                if (pagerIndex == getNowTimeIndex()) {
                    rightImg.setImageResource(R.drawable.nav_right_arrow_p);
                } else {
                    rightImg.setImageResource(R.drawable.arrow_right_selector);
                }
            } else {
                viewPager.setTouchEnabled(true);
            }
        }
    }

    // Reacts to screen events more than 1000 ms after MyApplication.switchTime. Screen off starts
    // OnePiexlActivity in a new task; screen on broadcasts "finish" and opens the home screen.
    public class OnePixelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("洗==A==="+(DateUtils.getCurrentDateTime() - MyApplication.switchTime > 1000));
            if(DateUtils.getCurrentDateTime() - MyApplication.switchTime > 1000){
                if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                    Intent newIntent = new Intent(context,OnePiexlActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(newIntent);
                }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    context.sendBroadcast(new Intent("finish"));
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addCategory(Intent.CATEGORY_HOME);
                    context.startActivity(i);
                }
            }
        }

    }

	

}
