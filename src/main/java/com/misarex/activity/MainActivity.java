package com.misarex.activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.j256.ormlite.dao.Dao;
import com.misarex.adapter.DeviceListAdapter;
import com.misarex.adapter.WenduIcion;
import com.misarex.bean.DataObject;
import com.misarex.bean.MedicineReminderInfo;
import com.misarex.bean.TimeSelectBean;
import com.misarex.ble.BLEManager;
import com.misarex.ble.BleDeviceInfo;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.dao.SQLHandle;
import com.misarex.graph.NewStickChart;
import com.misarex.model.BaseActivity;
import com.misarex.model.MyApplication;
import com.misarex.recevier.SoundReceiver;
import com.misarex.recevier.VibrateReceiver;
import com.misarex.util.SetLog;
import com.misarex.widget.CDialog;
import com.misarex.widget.CustomViewPager;
import com.misarex.widget.NewScanBleDialog;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {
	private MainActivity mActivity;
	/**
	 * The static flags here outlive any single activity instance and are shared with every class
	 * that reads them, so a new MainActivity starts with the last values written, not these
	 * defaults.
	 */
	public static boolean sleepModle = false;
	public static boolean isBleConnect = false;
	// 云同步是否完毕
	public static boolean isSynced;
	public static boolean isYichang = false;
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
	
	private Dao<DataObject, Integer> historyDao;
	
	private StringBuilder historyDataSb;
	private TextView mSyncProgress,mSyncTime;
	private RelativeLayout mainLay, animationLay, animationIcon1;// 顶部主窗口布局与动画加入布局
	private Animation mFlingUpAnim1, mFlingUpAnim2, mFlingDownAnim1,
			mFlingDownAnim2, mRotateAnim;// 五个不同的动画
	private ImageView animOne, fuyaotixing, safeIcon, directionIcon,inquiryImg;
	private int currentIndex;
	private List<DataObject> dataObjects;
	private boolean issheshi = true;// 判断是否为设置界面
	private View mWenduji;// 温度计
	private View view;
	private GestureDetector mGestureDetector;// 滑动Gesture控制器
	private Timer commonTimer, mTimer;
	private TimerTask commonTimerTask;
	private TimerTask getCloudTempTask;
	TimerTask autoConnectTask;
	Timer autoConnectTimer;
	private Double syncTemperature;
	private double bTemperature;
	private double eTemperature;
	private float jingbaoxianTemper;
	private WenduIcion wenuIcion;
	private double allHigTemp;// 统计高于标准温度das总和
	private int tType;// 选择温度显示类型
	boolean isConnecting = false;//是否正在进行连接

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
	/**
	 * getDefaultAdapter returns null on a device without Bluetooth.
	 */
	private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	private boolean animationStart = false;// 动画是否开始
	// 历史温度
	private ArrayList<NewStickChart> pageViews = new ArrayList<NewStickChart>();
	private ArrayList<NewStickChart> pageViewOneHour = new ArrayList<NewStickChart>();
	private ArrayList<NewStickChart> pageViewSixHour = new ArrayList<NewStickChart>();
	// 一天的绘图表
	private ArrayList<NewStickChart> pageViewOneDay = new ArrayList<NewStickChart>();
	boolean autoGetTempBlink = true;
	private PageAdapter pageAdapter = null;
	private CustomViewPager viewPager;
	private SetLog setLog;
	private int pageSize = 24;
	private String dateString = "1900-00-00";
	public Date currentDate = null;
	boolean haveTwoAddress = false;
	private GuidePageChangeListener pageChangeListenr = null;
	/**
	 * Both the current and the previous range start at one hour, so they compare equal until the
	 * user picks another range.
	 */
	private NewStickChart.TimeType mTimeType = NewStickChart.TimeType.one_hour;
	private NewStickChart.TimeType mOldTimeType = NewStickChart.TimeType.one_hour;

	public boolean isReload = false;

	boolean blink = false;
	TimerTask blinkTT = null;
	Timer blinkTimer = null;

	private Button nowTime;// 获取立即温度

	private SQLHandle sqlHandle;
	private Date mRealTime;
	private long exitTime = 0;
	private SharedPreferences spf;
	private boolean isOpen = false;
	public int disconnectNum = 0;
	private boolean isTopLay = true;
	private String wenduDanwen = "°C";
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
	private boolean syncTemp = false;
	/**
	 * This is the SharedPreferences key under which the last history sync time is stored.
	 */
	private static final String LAST_SYNC_HISTORY_TIME_KEY = "last_sync_history_time";
	private boolean isVirate = false;
	private boolean issound = false;
	/**
	 * Static, so the alarm mode set here carries over to every instance of this activity.
	 */
	private static int needAlarm = 1;// 默认为有声警报
	/**
	 * The cold-warning timer and its counter are static, so they are not tied to one activity
	 * instance.
	 */
	private static Timer coldTimer;
	private static TimerTask coldTimerTask;
	private static int timesCold = 0;
	private int pagerIndex = 0;
	private boolean isAdvMode = false;
	private int delayCloudSyncCnt = 0;
	private boolean isCloudMode = false;
	private int cloudSyncState = 0;
	private int cloudDataSyncMissingCnt = 0;
	private int advDataMissingCnt = 0;
	private boolean isBackground = false;
	private int globalCount = 0;
	private int medicineReminderCnt = 0;
	List<MedicineReminderInfo> reminderItemList = new ArrayList<MedicineReminderInfo>();
	int logListSize = 0;
	private BluetoothGattService serv;
	private VibrateReceiver vibrateReceiver;
	private SoundReceiver soundRecevier;
	private OnePixelReceiver mOnepxReceiver;
	private CDialog mCdialog;
	private ProgressDialog mProgressDialog;
	public static int coldWarningStage = 0;

	public static boolean isLoginIot = false;
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_FAILURE = 0;
	public static int loginStatus;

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
            // Unlike the other callbacks, this dismisses without checking isShowing.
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
			// The post runs notifyDataSetChanged on this activity's handler thread, so the scan
			// dialog's list is only touched from there.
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
			// mActivity must be assigned before a scan timeout is reported, since the timeout
			// callback goes through it.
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
			// The view updates are posted to the UI thread because this callback may arrive on
			// another thread.
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// tick is a count of seconds. shiTick keeps only the part below one hour, so
					// minutes and miao stay in 0..59; for example, a tick of 125 shows 2 minutes
					// and 5 seconds.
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
			// The disconnect alarm stays off unless "isdiaoxian" has been set, since the default
			// read here is false. This call runs on the calling thread, before the UI post below.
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
			
			
			// The dialog is shown only when "devicename" holds something other than its default
			// "0", that is, after a device has been paired. The sound and vibrate alarm above
			// still runs without a paired device if "isdiaoxian" is on.
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					//如果没有配对过蓝牙，就不弹出蓝牙连接失败的提示信息
					if(!spf.getString("devicename", "0").equals("0"))
					{
						// The dialog and its OK listener are built once and kept in c, so later
						// disconnects reuse the same dialog instead of stacking new ones.
						if (c == null) {
							c = new CDialog(mActivity, R.layout.c_dialog2);
							c.setTitleAndContent(MainActivity.this.getResources()
									.getString(R.string.tip), MainActivity.this.getResources()
									.getString(R.string.connection_failure_tips_1));
							c.setOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View view)
								{
									// Pressing OK first posts the alarm receivers back to their
									// other flag set, then closes the dialog, marks the state
									// disconnected and stops the BLE scan.
									handler.post(new Runnable() {
										@Override
										public void run() {
											ParsingXls.setSoundReceiver(MainActivity.this,false,
													true, false, false, false);
											ParsingXls.setVibrateReceiver(MainActivity.this,false, true, false, false);
										}
									});
									c.dismiss();
									updateQuanState(false);
									Log.i("test", "updateQuanState====4");
									// 停止蓝牙搜索
									Log.i("0a0a", "call stopScan from onRefreshDisStop");
									BLEManager.sharedBleManage().stopScan();
								}
							});
						}
						c.show();
					}
				}

				
			});
		}

	};

	
	/**
	 * This field holds the disconnect dialog built lazily in onRefreshDisStop. Null means it has
	 * not been created yet.
	 */
	private CDialog c = null;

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
   
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this activity, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				progressHide();
				// For what == 1, msg.obj must be a List<DataObject>. The same full list replaces
				// the data in every chart of all three time ranges.
				List<DataObject> footprintObjects = (List<DataObject>) msg.obj;

				// 更新的是历史数据，全部更新
				for (NewStickChart one : pageViewOneDay) {
					one.setData(footprintObjects);
				}

				for (NewStickChart one : pageViewSixHour) {
					one.setData(footprintObjects);
				}

				for (NewStickChart one : pageViewOneHour) {
					one.setData(footprintObjects);

				}
				viewPager.getAdapter().notifyDataSetChanged();
				if (isGetNow) {
					// The pager jumps to the current-time page only when isGetNow was set. The
					// flag is cleared after every history update, so each jump needs a new
					// request.
					viewPager.setCurrentItem(getNowTimeIndex());
				}
				isGetNow = false;
			}
		}
	};

	/** ****************************测试数据**************************************************** */

	final Runnable r = new Runnable() {
		@Override
		public void run() { 
			DataObject obj = new DataObject();
			obj.setTime(new Date());
			obj.setValue((float) 35);
			h.obtainMessage(0, obj).sendToTarget();
		}
	};

	final Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DataObject footprintObject = (DataObject) msg.obj;
			for (NewStickChart one : pageViewOneDay) {
				one.addData(footprintObject);
			}

			for (NewStickChart one : pageViewSixHour) {
				one.addData(footprintObject);
			}

			for (NewStickChart one : pageViewOneHour) {
				one.addData(footprintObject);
			}
			// This reposts r every 1000 ms, so once started the loop keeps adding a sample to
			// every chart until r's callbacks are removed from h.
			postDelayed(r, 1000*1);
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

	/**
	 * This field stays null until a scan dialog is opened, which is why every observer callback
	 * checks it before use.
	 */
	private NewScanBleDialog mScanBleDialog = null;

	

}
