package com.misarex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.j256.ormlite.dao.Dao;
import com.misarex.adapter.WenduIcion;
import com.misarex.bean.DataObject;
import com.misarex.bean.MedicineReminderInfo;
import com.misarex.ble.BLEManager;
import com.misarex.dao.HistoryDataDao;
import com.misarex.dao.SQLHandle;
import com.misarex.graph.NewStickChart;
import com.misarex.http.NewHttpClient;
import com.misarex.model.BaseActivity;
import com.misarex.model.MyApplication;
import com.misarex.recevier.SoundReceiver;
import com.misarex.recevier.VibrateReceiver;
import com.misarex.util.DateUtils;
import com.misarex.util.TextNullUtils;
import com.misarex.widget.CustomViewPager;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("static-access")
public class MainActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	public static boolean isLoginIot = false; // 是否阿里云链接成功
	public static boolean isBleConnect = false; // 是否设置温度绑定成功

	private VibrateReceiver vibrateReceiver;
	private SoundReceiver soundRecevier;
	private MyApplication myapp;

	private SharedPreferences spf;
	private Dao<DataObject, Integer> historyDao;
	private List<DataObject> dataObjects;

	private CustomViewPager viewPager; // 页卡内容
	private ImageView wenduType;// 温度类别
	private TextView sheshidu;
	private TextView shushidu;
	private ImageView safeIcon;
	// 动画视图显示box
	private TextView animation_wendu_now_top;// 温度0
	private TextView yigexiaoshi_temper;// 温度1
	private TextView yigexiaoshi_time;// 时间1
	private TextView yigexiaoshi_temper_danwei;// 一个小时温度的单位
	private TextView current_toptime;
	private TextView shishi;
	private TextView mBleState;// 蓝牙连接状态
	private TextView mBleStateIcom;
	private WenduIcion wenuIcion; // 体温icon
	private SQLHandle sqlHandle;// 数据库操作类

	private Date mRealTime;
	private boolean issheshi = true;
	private TextView mSyncTime;
	private boolean animationStart = false;
	private float jingbaoxianTemper;
	private double bTemperature;
	private ArrayList<NewStickChart> pageViewOneHour = new ArrayList<NewStickChart>();
	private ArrayList<NewStickChart> pageViewSixHour = new ArrayList<NewStickChart>();
	private ArrayList<NewStickChart> pageViewOneDay = new ArrayList<NewStickChart>();

	public static boolean sleepModle = false;// 是否睡眠模式
	private double eTemperature;
	public boolean isReload = false;
	private String wenduDanwen = "°C";
	private String lastSyncTime = "1900-01-01 00:00:00";
	private boolean isBackground = false;
	List<MedicineReminderInfo> reminderItemList = new ArrayList<MedicineReminderInfo>();

	private String e_tips = "";// 恭喜！温度正常 体温正常 有点低了 有点高了
	private boolean mIsReceiving = false;
	private String currDateOneHour = "--:--:--";
	private double higTemper = 0;
	private double allHigTemp;
	private String allHigDate ="--:--:--";

	// 是否需要开启报警音乐，默认开启
	private static int needAlarm = 1;
	private boolean mInitialised = false;
	private IntentFilter mFilter = null;

	public static void setAlarm(int is) {
		needAlarm = is;
	}

	public static int getAlarm() {
		return needAlarm;
	}

	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			// The runnable does not repost itself, so each startUpdateTime sends message 2 exactly
			// once.
			bleHandler.obtainMessage(2).sendToTarget();
			Log.i("0414", "sendtime");
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void set_wendu_now_top(double temper, boolean issheshi) {
		String accuracyStr = spf.getString("accuracyStr", "0.1");
		double dd;
		if (issheshi) {
			dd = temper;
		} else {
			// Fahrenheit is C times 1.8 plus 32, so 37.0 shows as 98.6.
			dd = (temper * 1.8) + 32;
		}
		String pattern;
		// Only "0.01" gives two decimals; any other stored value gives one. DecimalFormat rounds
		// half-even, so 36.25 shows as "36.2".
		if (accuracyStr.equals("0.01")) {
			pattern = "#.00";
		} else {
			pattern = "#.0";
		}
		DecimalFormat sf = new DecimalFormat(pattern);
		// The trailing space is part of the displayed text.
		String f = sf.format(dd) + " ";
		animation_wendu_now_top.setText(f);
	}

	// 用于设置睡眠和体温字体颜色
	private void set_temperature_color(double temper) {
		if (sleepModle) {// 睡眠
			// Outside the CN locale the tip text is shrunk to size 20.
			if (!getResources().getConfiguration().locale.getCountry().equals(
					"CN")) {
				shushidu.setTextSize(20);
			}
			// In sleep mode the colour and tip are chosen by the thresholds 27 and 35.
			if (temper < 27) {
				animation_wendu_now_top.setTextColor(Color.WHITE);
				sheshidu.setTextColor(Color.WHITE);
				shushidu.setTextColor(Color.WHITE);
				e_tips = getResources().getString(R.string.pianliang);
			} else if (temper >= 27 && eTemperature < 35) {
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
			// In normal mode, readings below 38 are white, 38 to 39 yellow, and above 39 red.
			if (temper < 38) {
				animation_wendu_now_top.setTextColor(Color.WHITE);
				sheshidu.setTextColor(Color.WHITE);
			} else if (temper >= 38 && bTemperature <= 39) {
				animation_wendu_now_top.setTextColor(Color.YELLOW);
				sheshidu.setTextColor(Color.YELLOW);
			} else if (temper > 39) {// 39度
				animation_wendu_now_top.setTextColor(Color.RED);
				sheshidu.setTextColor(Color.RED);
			}
		}
	}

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
		// allHigTemp starts at 0, so the first positive reading becomes the maximum. mRealTime
		// must be set before this runs, because it timestamps the new maximum.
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
		// Background mode is only passed to BLEManager on API 26 and above. Lower versions never
		// change it here.
		if (Build.VERSION.SDK_INT >= 26) {
			isBackground = false;
			BLEManager.sharedBleManage().setBackgroundMode(isBackground);
		}
		Log.i("0402", "onResume");
		myapp.getPlayIndex();
		// The flag keeps this receiver from being registered again on repeated resumes while it is
		// already registered.
		if (!mIsReceiving) {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			mIsReceiving = true;
		}

		issheshi = spf.getBoolean("issheshi", true);
		// The alarm line is 35 plus 0.1 per stored index step. The default index 5 gives 35.5, and
		// index 15 gives 36.5. The float cast is shared by every chart below.
		double temper = spf.getInt("warnTemperatureSelectIndex", 5) * 0.1 + 35;
		jingbaoxianTemper = (float) temper;
		for (NewStickChart chart : pageViewOneDay) {
			// Chart type 0 means Celsius and 1 means Fahrenheit, following issheshi.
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
		// The charts were changed in place, so the pager must be told to redraw them.
		viewPager.getAdapter().notifyDataSetChanged();

		boolean ishanmusic = myapp.isHanMusicActivity();
		if (!ishanmusic) {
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
		if (Build.VERSION.SDK_INT >= 26) {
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
		if (wenuIcion != null) {
			wenuIcion.stopRun();
		}
		unregisterReceiver(mReceiver);
		BLEManager.sharedBleManage().exit();
	}

	private void onScanReady(Activity act) {
		mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		mFilter.addAction("ti.android.ble.common.ACTION_GATT_CONNECTED");
		mFilter.addAction("ti.android.ble.common.ACTION_GATT_DISCONNECTED");

		// The receiver registration and the scan start (message 3) happen once per activity. Later
		// calls only rebuild mFilter.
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
		getAllHigTemper(temp);
		getHourHig(temp);
		Log.i("0407", "6");
		issheshi = spf.getBoolean("issheshi", true);
		// With no stored setting this shows two decimals.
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
				double f1 = Double.parseDouble((new DecimalFormat("#.00"))
						.format(higTemper)) * 1.8 + 32;
				wenduStr = (new DecimalFormat("#.00")).format(f1);
				yigexiaoshi_temper.setText(wenduStr);
				yigexiaoshi_time.setText(currDateOneHour);
			} else {
				String str = (new DecimalFormat("#.0")).format(allHigTemp);
				double f1 = Double.parseDouble((new DecimalFormat("#.0"))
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
		// The window runs from one hour ago to now. Its bounds use fixed-width, zero-padded
		// fields, so these strings sort in time order.
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		cal.add(Calendar.HOUR, -1);
		Date currentTime = cal.getTime();
		if (dataObjects != null) {
			dataObjects.clear();
		}
		dataObjects = HistoryDataDao.findDataByTime(historyDao,
				new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(currentTime),
				new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(date));
		if (dataObjects != null && dataObjects.size() > 0) {
			// The first element after sorting becomes the hour's maximum. The live reading
			// replaces it only when strictly higher, and then takes the time of mRealTime.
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
			// With no stored rows in the last hour, the live reading alone is the hourly maximum.
			higTemper = temp;
			currDateOneHour = new SimpleDateFormat("HH:mm:ss")
					.format(mRealTime);
		}

		return higTemper;
	}

	private void initialDisplay(String value) {
		mBleState.setText(getResources().getString(R.string.no_connection));
		mSyncTime.setText(lastSyncTime);
		mBleStateIcom.setBackgroundResource(R.drawable.bluetooth_disconn);
		// The icon is reset to 0.0 while nothing is connected.
		wenuIcion.setWenduIcion(0.0);
		// Once the animation has started the placeholder uses the smaller size.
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
		try {
			// 转义单引号，防止 SQL 注入
			String safeUid = uid == null ? null : uid.replace("'", "''");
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
						// A row whose date fails to parse is skipped; the other rows are still
						// read.
						longEndDate = simpleDateFormat.parse(endDate).getTime();
						long longReminderDate = simpleDateFormat.parse(
								reminderDate).getTime();

						// Dates are parsed to whole days, so a reminder ending on reminderDate
						// itself is still kept.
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
							// Entries are appended without clearing the list, so each call adds to
							// what is already there.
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

	public void reload() {
		// The state flags are reset before the activity restarts itself.
		isReload = true;
		updateQuanState(false);
		isBleConnect = false;
		Intent intent = getIntent();
		// Transitions are suppressed on both the finish and the restart. The same intent is
		// reused, so its extras carry into the new instance.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	public void startUpdateTime() {
		// Nothing is posted while a device is bound.
		if (isBleConnect) {
			return;
		}
		bleHandler.post(timeRunnable);
	}

	public void stopUpdateTime() {
		bleHandler.removeCallbacks(timeRunnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Activity.RESULT_OK:
			break;
		case 0:
			break;
		// Request 99 reports whether the user agreed to turn Bluetooth on.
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
				// rhs comes first, so values sort highest first. The loop below prints at most 21
				// of them (i from 0 to 20).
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

	@TargetApi(23)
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

	@TargetApi(23)
	public static void isIgnoreBatteryOption(Activity activity) {
		try {
			// The request screen opens only on API 26 and above, and only when the app is not
			// already exempt. Request code 12123 lands in the default branch of onActivityResult
			// and is logged as unknown.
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

	private void uploadTemperature(final double value) {
		final String uid = spf.getString("uid", "");
		if (uid.equals("")) {
			return;
		}
		// Readings below 32 return here, so they skip both the IoT path and the HTTP upload.
		if (value < 32) {
			return;
		}
		String beforeUploadTime = getSharedPreferences("AliIotMessage",
				Activity.MODE_PRIVATE).getString("beforeUploadTime", "");
		if (!TextNullUtils.isEmpty(beforeUploadTime)) {
			
			// beforeUploadTime holds epoch seconds. The IoT upload runs only once 600 seconds have
			// passed since it. An empty value means no earlier upload, so it goes at once. The
			// HTTP upload further down runs on every call whatever this check decides.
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
		// Network calls must run off the main thread, so the POST runs on its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("0117", "======================88888");
					String uid = spf.getString("uid", "0");
					// The time is sent in Unix seconds.
					final long time = System.currentTimeMillis() / 1000;
					Log.i("0124", "上传实时温度====" + "温度：" + value);
					HttpPost httpPost = new HttpPost(
							"https://api.vendor.example/api/iccur/AddTemperature");
					List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair pair1 = new BasicNameValuePair("uid",
							uid);
					pairs.add(pair1);
					BasicNameValuePair pair2 = new BasicNameValuePair("value",
							"" + (new DecimalFormat("#.00")).format(value));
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
						// The body is read only for status 200. Other statuses are dropped without
						// retry.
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

}
