/*
 * Owns one Bluetooth LE GATT connection, turns its callbacks into broadcasts, and sends
 * characteristic and descriptor writes one at a time through a static queue. Clients bind through
 * LocalBinder, call initialize() to get the adapter, then connect(address); mGattCallbacks then
 * broadcasts each event and, on each write completion, starts the next queued write. Notifications
 * from the temperature characteristic go to tackleMessage. In sleep mode it runs the staged check
 * in fanghanWarn; otherwise it runs highTempAlarm and uploads the reading on a background thread.
 * mBusy is set by direct reads and writes, cleared by broadcasts and descriptor callbacks, and
 * polled by waitIdle.
 */
package com.misarex;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.misarex.activity.MainActivity;
import com.misarex.activity.R;
import com.misarex.finals.Constants;
import com.misarex.ble.UUIDConfig;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.http.NewHttpClient;
import com.misarex.util.GattInfo;
import com.misarex.util.LogUtil;
import com.misarex.util.MyUtil;
import com.misarex.util.SharedPrefsUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Static members (mThis, coldTimer, WFlag, the write queue and its flag) are shared by every
 * instance; the static getters reach instance state through mThis.
 */
public class BluetoothLeService extends Service {
	static final String TAG = "BluetoothLeService";
	/**
	 * Refreshed from the "issheshi" preference on each characteristic broadcast; when false,
	 * highTempAlarm and fanghanWarn convert their stored thresholds with (value - 32) / 1.8.
	 */
	boolean isSheshi = true;// 默认是摄氏温度
	/**
	 * Non-null means a cold count is running; static so cleanColdTimer() can be called without an
	 * instance.
	 */
	public static Timer coldTimer;
	private TimerTask coldTimerTask;// 开启计时器
	private String mBluetoothDeviceAddress;
	private BluetoothGattService serv;
	public  Intent serviceIntent  ;

	/**
	 * Writes the static WFlag, so the value is shared by every instance.
	 */
	public void setWFlag(boolean wFlag) {
		WFlag = wFlag;
	}

	public static Boolean WFlag = false;// 报警标志
	/**
	 * sleepModle, loginStatus and coldWarningStage are read and written through this instance, so
	 * the cold stage persists across notifications.
	 */
	private static MainActivity mainActivity = new MainActivity();
	private boolean isNotFirstCold = false;// 是否是第一次警报

	// --------------------- <More Action> ---------------------
	/** Emitted when the remote RSSI has been read. */
	public final static String ACTION_RSSI = "com.example.bluetooth.le.ACTION_RSSI";
	/** When connected to GATT server. */
	public final static String ACTION_GATT_CONNECTED = "ti.android.ble.common.ACTION_GATT_CONNECTED";
	/** When disconnected from GATT server. */
	public final static String ACTION_GATT_DISCONNECTED = "ti.android.ble.common.ACTION_GATT_DISCONNECTED";
	/** When discovered GATT services. */
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED";
	/** When data written to GATT Characteristic. */
	public final static String ACTION_DATA_WRITE = "ti.android.ble.common.ACTION_DATA_WRITE";
	/** When data read from GATT Characteristic. */
	public final static String ACTION_DATA_READ = "ti.android.ble.common.ACTION_DATA_READ";
	/** When data notified GATT Characteristic. */
	public final static String ACTION_DATA_NOTIFY = "ti.android.ble.common.ACTION_DATA_NOTIFY";
	/** Extra key of the RSSI value. */
	public final static String ACTION_DATA_RSSI = "com.example.bluetooth.le.ACTION_DATA_RSSI";
	/** Service Address. */
	public final static String EXTRA_ADDRESS = "ti.android.ble.common.EXTRA_ADDRESS";
	/** Service Status. */
	public final static String EXTRA_STATUS = "ti.android.ble.common.EXTRA_STATUS";
	/** Service UUID. */
	public final static String EXTRA_UUID = "ti.android.ble.common.EXTRA_UUID";
	/** Service DATA. */
	public final static String EXTRA_DATA = "ti.android.ble.common.EXTRA_DATA";
	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothGatt mBluetoothGatt = null;
	/**
	 * Volatile because GATT callbacks clear it while another thread may be looping in waitIdle.
	 */
	private volatile boolean mBusy = false;
	/**
	 * Set by initialize(); getBtGatt and getBtManager dereference it, so they need initialize() to
	 * have run first.
	 */
	private static BluetoothLeService mThis = null;
	/**
	 * True from doWrite until onCharacteristicWrite or onDescriptorWrite, a connection state
	 * change, or a write the stack refuses.
	 */
	private static boolean sIsWriting = false;
	/**
	 * Holds BluetoothGattCharacteristic or BluetoothGattDescriptor objects waiting behind the one
	 * in flight, in FIFO order.
	 */
	private static final Queue<Object> sWriteQueue = new ConcurrentLinkedQueue<Object>();

	/**
	 * Passed to connectGatt in connect(); each callback turns its event into a broadcast, and the
	 * write callbacks also advance the queue.
	 */
	private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			Log.i(TAG, "hhhhhh");
			Log.i("shiqun", "the gatt is: " + gatt
					+ " and the mBluetoothGatt is: " + mBluetoothGatt);

			// Resetting tempTime here means that, once synced, notifications in the first 4
			// seconds after any connection change are dropped by the throttle below.
			tempTime = System.currentTimeMillis();
			// Events that arrive after close() or onDestroy() have nulled mBluetoothGatt are
			// dropped with no broadcast.
			if (mBluetoothGatt == null) {
				Log.e(TAG, "mBluetoothGatt not created!");
				return;
			}

			BluetoothDevice device = gatt.getDevice();
			String address = device.getAddress();

			Log.i("shiqun", "onConnectionStateChange (" + address + ") "
					+ newState + " status: " + status);
			try {

				switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:
					broadcastUpdate(ACTION_GATT_CONNECTED, address, status);
					Log.i("shiqun", "now the state changed to connected and clear the sWriteQueue");
					// Writes queued for an earlier link are discarded, and the flag is reset so
					// the first write on the new link is sent at once.
					sWriteQueue.clear();
					sIsWriting = false;
					break;
				case BluetoothProfile.STATE_DISCONNECTED:
					// Always call mBluetoothGatt.close() on disconnect to free
					// up resources.
					Log.i("shiqun", "the state is disconnected and the status is "+ status +" the new state is " + newState);
					broadcastUpdate(ACTION_GATT_DISCONNECTED, address, status);
					if (mBluetoothGatt != null) {
						mBluetoothGatt.close();
					}
					// Writes pending at disconnect never get a callback, so without this the queue
					// would stall with sIsWriting stuck true.
					sWriteQueue.clear();
					sIsWriting = false;
					break;
				default:
					Log.e(TAG, "New state not processed: " + newState);
					Log.i("shiqun", "the status is :" + status + " and the new state is :" + newState);
					break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			Log.i(TAG, "onServicesDiscovered");
			BluetoothDevice device = gatt.getDevice();

			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED,
					device.getAddress(), status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {

			Log.i("iCcur", "I am in onCharacteristic");

			// Before sync, every notification is broadcast. After sync, at most one passes per 4
			// whole seconds: the check compares truncated seconds, so tempTime 10.9 s and now 14.2
			// s gives 14 - 10 = 4 and passes after only 3.3 s.
			if (!MainActivity.isSynced) {
				Log.i("BLE", "1111");
				Log.i("oad", "the charac is: "
						+ characteristic.getUuid().toString());
				broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, 0);
			}

			if (MainActivity.isSynced) {
				long now = System.currentTimeMillis();
				if (now / 1000 - tempTime / 1000 < 4) {
					Log.i("bleManager", "<4");
					return;
				}

				Log.i("bleManager", ">4");
				tempTime = now;
				broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, 0);

			}

			Log.i("BLE", "onCharacteristicChanged");
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

			// Goes through the two-argument broadcastUpdate, which does not clear mBusy; status is
			// not forwarded.
			broadcastUpdate(ACTION_RSSI, rssi + "");
			Log.i("0416", "rssi:" + rssi);
			Log.i("rssi", "获取rssi:" + rssi);
		};

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			broadcastUpdate(ACTION_DATA_READ, characteristic, status);
			Log.i("BLE", "onCharacteristicRead");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			broadcastUpdate(ACTION_DATA_WRITE, characteristic, status);
			Log.i("BLE", "onCharacteristicWrite");

			Log.i("oad", "onCharacteristicWrite");

			// Cleared before nextWrite so the queue can advance; a failed status advances it too.
			sIsWriting = false;

			nextWrite();
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {

			// Only mBusy is cleared; no broadcast is sent for descriptor reads.
			mBusy = false;

			Log.i(TAG, "onDescriptorRead");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {

			mBusy = false;
			Log.i(TAG, "onDescriptorWrite");

			// Descriptor writes share the queue with characteristic writes, for example those
			// queued by setCNotification.
			sIsWriting = false;
			nextWrite();
		}
	};

	private boolean timerIsStart = false;// 设置计时器是否启动
	private boolean flg = false;
	ArrayList list = new ArrayList<>();
	TimerTask task = null;

	// --------------------- </More Action> ---------------------

	// --------------------- Service ---------------------

	public class LocalBinder extends Binder {
		/**
		 * Returns the outer service so clients in the same process can call its methods directly.
		 */
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
    Handler handler=new Handler();
	/**
	 * Used for connection and discovery events; clearing mBusy here also releases waitIdle.
	 */
	private void broadcastUpdate(String action, String address, int status) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_ADDRESS, address);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
		mBusy = false;
	}

	/**
	 * The value arrives later through onReadRemoteRssi as an ACTION_RSSI broadcast; false means no
	 * GATT or the request was not started.
	 */
	public boolean readrssi() {
		Log.i("0416", "readrssi");
		if (mBluetoothGatt == null) {
			return false;
		}
		return mBluetoothGatt.readRemoteRssi();

	}
 
 
	/**
	 * Loads isSheshi before tackleMessage because the alarm checks it reaches depend on it;
	 * EXTRA_DATA carries the raw value bytes.
	 */
	private void broadcastUpdate(String action,
			BluetoothGattCharacteristic characteristic, int status) {

		Log.i("0331", "broadcastUpdate");
		flg = true;
		SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		isSheshi = preferences.getBoolean("issheshi", true);
		// Only the temperature characteristic carries the 8-character reading parsed by
		// tackleMessage. Every characteristic is still broadcast below.
		if (characteristic.getUuid().toString().equals(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID)) {

			tackleMessage(action, characteristic, status);

		}
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
		intent.putExtra(EXTRA_DATA, characteristic.getValue());
		intent.putExtra(EXTRA_STATUS, status);

		sendBroadcast(intent);
		mBusy = false;
	}

	/**
	 * cancel() stops future runs; nulling the field lets stage 2 of fanghanWarn start a new timer.
	 */
	public static void cleanColdTimer() {
		if (coldTimer != null) {
			coldTimer.cancel();
			coldTimer = null;
		}
	}

	/**
	 * Decodes the value with the platform default charset into an 8-character string. Characters
	 * 0–3 go to ParsingXls.getTemper and 4–7 to getEnvTemper; non-digit characters make
	 * Integer.valueOf throw NumberFormatException, which is not caught here.
	 */
	private void tackleMessage(String action,
			BluetoothGattCharacteristic characteristic, int status) {
		LogUtil.e("");
		Log.i("0331", "tackleMessage");
		String payload = new String(characteristic.getValue());
		Log.i("oad", "the oad info is:" + payload + " and the length is:" + payload.length());
		if (payload.length() != 8) {
			return;
		}
		// In sleep mode only the last four characters are used, and only the cold check runs.
		if (mainActivity.sleepModle) {// 睡眠模式,只做防寒警报
			double etemp = ParsingXls.getEnvTemper(Integer.valueOf(payload.substring(
					4, 8)));

			fanghanWarn(etemp);// 防寒警报

		} else {

			Log.i("bleManager", "t:" + payload);
			if (payload.length() == 8) {
				Log.i("0331", "loginStatus:" + mainActivity.loginStatus);
				// Gate on the first two characters: "3650…" gives 36 > 30 and continues, while
				// "2900…" gives 29 and does nothing.
				if (Integer.parseInt(payload.substring(0, 2)) > 30) {
					float temp;

					if (payload.length() >= 4) {
						temp = ParsingXls.getTemper(Integer.valueOf(payload
								.substring(0, 4)));

					} else {
						temp = ParsingXls.getTemper(Integer.valueOf(payload
								.substring(0, payload.length())));
					}

					highTempAlarm(temp);// 高温预警报
					if (temp>39) {
						Log.i("iCcur", "this must be something wrong");
					}
					Log.i("iCcur", "haha ------------------------");
					// Uploads are skipped offline; uploadTemperature also drops values below 32.
					if (MyUtil.isNetworkAvailable(getBaseContext())) {
						uploadTemperature(temp);// 仅网络正常时才上传实时体温
					}else {
						Log.i("iCcur", "network is not avaliable ...................");
					}
				}

			}

		}

	}

	/**
	 * Threshold comes from "warntemperature", default "38.5". With isSheshi false, a stored 101.3
	 * becomes (101.3 - 32) / 1.8 = 38.5. Only a reading strictly above it takes the first branch;
	 * an equal reading goes to the else branch.
	 */
	public void highTempAlarm(float temp) {

		SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		String jingbaoxian = preferences.getString("warntemperature", "38.5");
		if (!isSheshi) {
			// 华氏度转换为摄氏度
			jingbaoxian = (Double.parseDouble(jingbaoxian) - 32) / 1.8
					+ "";
		}

		Log.i("0129", "bJingbaoxian:" + Float.parseFloat(jingbaoxian) + "=="
				+ "当前温度是:" + temp);

		// 大于
		if (temp > Float.parseFloat(jingbaoxian)) {

			Log.i("0129", "高温报");
			Log.i("0611", "声音7");

			// "firstone" defaults to true, so until something stores false, readings above the
			// threshold use the same flag set as readings below it.
			if (!preferences.getBoolean("firstone", true)) {

				ParsingXls.setSoundReceiver(BluetoothLeService.this, true,
						false, false, false, false);
				ParsingXls.setVibrateReceiver(BluetoothLeService.this, true,
						false, false, false);
				Log.i("0129", "报警完成");

			} else {
				ParsingXls.setSoundReceiver(getBaseContext(), false, true,
						false, false, false);
				ParsingXls.setVibrateReceiver(getBaseContext(), false, true,
						false, false);
			}

		} else {

			ParsingXls.setSoundReceiver(getBaseContext(), false, true, false,
					false, false);
			ParsingXls.setVibrateReceiver(getBaseContext(), false, true, false,
					false);

			return;
		}

	}

	/**
	 * Seconds counted by the cold timer in steps of 4; incremented on the Timer thread and read
	 * and reset in fanghanWarn.
	 */
	private int timesCold = 0;
	private int timesSound = 0;

	// 防寒报警
	private void fanghanWarn(double etemp) {
		// Threshold from "update_temperatureghanwarnTemperature", default "28.0", compared with
		// the environment value from tackleMessage.
		SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		String eJingbaoxian = preferences.getString(
				"update_temperatureghanwarnTemperature", "28.0");
		if (!isSheshi) {
			// Settings stores the value in the unit it shows; readings are in °C.
			eJingbaoxian = (Double.parseDouble(eJingbaoxian) - 32) / 1.8 + "";
		}

		Log.i("0129", "etemp  is:" + etemp);
		Log.i("0129", "eJingbaoxian:" + Float.parseFloat(eJingbaoxian));

		// timeout_warn is stored as a number followed by the minutes string. Splitting at the
		// first non-digit gives "30" for the default, i.e. 30 minutes, whatever language the suffix
		// is in. With "Never" (isTimeoutModel false) it holds no number, and the alarm sounds once
		// without repeating.
		boolean isTimeoutModel = preferences.getBoolean("isTimeoutModel", true);
		String timeingNum = preferences.getString("timeout_warn",
				"30" + getResources().getString(R.string.minutes_2));
		int jiangeshijian = isTimeoutModel ? Integer.parseInt(timeingNum.split("\\D")[0]) : 0;
		// Three stages kept on mainActivity: 0 waits for a reading strictly above the threshold, 1
		// fires once when a reading drops strictly below it, and 2 repeats while it stays below.
		// An exactly equal reading moves no stage forward.
		if (mainActivity.coldWarningStage == 0) {// 阶段0,初始状态,等待当前温度大于预警值
			if (etemp > Float.parseFloat(eJingbaoxian)) {
				mainActivity.setColdWarningStage(1);
			}

		} else if (mainActivity.coldWarningStage == 1) {// 当从大于预警值变为小于预警值时报警
			if (etemp < Float.parseFloat(eJingbaoxian)) {// 首次报警
				ParsingXls.setSoundReceiver(getBaseContext(), true, false,
						false, false, false);
				ParsingXls.setVibrateReceiver(getBaseContext(), true, false,
						false, false);
				Log.i("Tag", "第一次报警");
				mainActivity.setColdWarningStage(2);
			}

		} else if (mainActivity.coldWarningStage == 2) {// 小于预警值状态，启动计时器监测预警时间，到时间后重新触发报警
			if (etemp < Float.parseFloat(eJingbaoxian)) {// 判断当前温度小于预警值，且计时器处于停止状态时，启动计时器
				// Only one cold timer runs at a time. cleanColdTimer() nulls it, on recovery below or
				// from the alarm icon, so a later stage 2 can start a new one.
				if (coldTimer == null) {// 停止状态
					Log.i("0509", "计时器没有开启,准备开启新计时器");
					timesCold = 0;// 计时器调零
					// The task first runs with no delay, so timesCold is already 4 right after the
					// timer starts, then grows by 4 every 4 seconds.
					coldTimerTask = new TimerTask() {
						public void run() {

							timesCold += 4;
							Log.i("0509", "计时秒数：" + timesCold);
						}
					};
					coldTimer = new Timer();
					coldTimer.schedule(coldTimerTask, 0, 4 * 1000);// 计时器启动，每4秒过来一次

				}
			}
			// Equal to the threshold counts as recovered here, though stage 1 needs strictly below
			// to fire.
			if (etemp >= Float.parseFloat(eJingbaoxian)) {
				// Recovery stops the count too; the next drop starts a new one.
				cleanColdTimer();
				timesCold = 0;
				ParsingXls.setSoundReceiver(getBaseContext(), false, false,
						false, false, false);
				ParsingXls.setVibrateReceiver(getBaseContext(), false, false,
						false, false);
			}
			// Checked only when a notification reaches here. With the default 30 minutes the limit
			// is 1800 s, so the repeat fires at the first notification after timesCold reaches
			// 1804; the reset then starts a new 30-minute wait.
			if (isTimeoutModel && timesCold > jiangeshijian * 60) {// 超过预警时间，则开始重复报警
				timesCold = 0;
				ParsingXls.setSoundReceiver(getBaseContext(), true, false,
						false, false, false);
				ParsingXls.setVibrateReceiver(getBaseContext(), true, false,
						false, false);
			}
		}

	}

	/**
	 * Millisecond timestamp shared by the connection callback and the notification throttle.
	 */
	long tempTime = 0;

	/**
	 * Puts the RSSI string under the ACTION_DATA_RSSI key; unlike the other broadcasts it leaves
	 * mBusy unchanged.
	 */
	private void broadcastUpdate(String action, String rssi) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(ACTION_DATA_RSSI, rssi);
		sendBroadcast(intent);
	}

	/**
	 * The adapter comes from initialize() and the GATT from connect(); every direct read or write
	 * needs both.
	 */
	private boolean checkGatt() {
		if (mBtAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothGatt not initialized");
			return false;
		}
		return true;
	}

	// 写入操作
	public synchronized void write(Object object) {

		Log.i("bleManager", "write and sIsWriting is: " + sIsWriting);

		// A write is sent at once only when nothing is queued and nothing is in flight; otherwise
		// it is appended. The check and the send are atomic because they are synchronized on the
		// instance.
		if (sWriteQueue.isEmpty() && !sIsWriting) {
			Log.i("bleManager", "sWriteQueue.isEmpty");
			doWrite(object);

		} else {
			Log.i("bleManager", "sWriteQueue.isnotEmpty");
			sWriteQueue.add(object);
		}
	}

	/**
	 * Leaves sIsWriting alone, so a write already in flight still completes, and nextWrite then
	 * finds the queue empty.
	 */
	public void clearQueue() {
		sWriteQueue.clear();
	}

	/**
	 * Called from the write callbacks and from doWrite after a refused write; together with
	 * doWrite it keeps taking items until one is accepted or the queue is empty.
	 */
	private synchronized void nextWrite() {
		if (!sWriteQueue.isEmpty() && !sIsWriting) {
			doWrite(sWriteQueue.poll());
		}
	}

	/**
	 * sIsWriting is set before the call so concurrent write() calls queue behind it. Objects that
	 * are neither a characteristic nor a descriptor, and writes that the stack refuses or that
	 * find no GATT, are dropped and the next queued item is tried instead: no callback follows them.
	 */
	private synchronized void doWrite(Object object) {

		Log.i("shiqun", "the mBluetoothGatt in do Write is: " + mBluetoothGatt);
		Log.i("shiqun", "the queue is: " + sWriteQueue.toString());
		boolean sent = false;

		if (object instanceof BluetoothGattCharacteristic) {

			Log.i("bleManager", "=====1======");
			sIsWriting = true;
			if (mBluetoothGatt != null) {

				Log.i("bleManager", "=====2======");
				sent = mBluetoothGatt.writeCharacteristic((BluetoothGattCharacteristic) object);
				Log.i("bleManager",
						"writeCharateristic=====object + write state:"
								+ sent
								+ "the mBluetoothGatt is: " + mBluetoothGatt);
			}

		} else if (object instanceof BluetoothGattDescriptor) {

			Log.i("bleManager", "=====3======");
			sIsWriting = true;
			if (mBluetoothGatt != null) {

				Log.i("bleManager", "=====4======");
				sent = mBluetoothGatt.writeDescriptor(((BluetoothGattDescriptor) object));
			}

		} else {
			Log.i("bleManager", "=====5======");
		}
		if (!sent) {
			sIsWriting = false;
			nextWrite();
		}
	}

	/**
	 * True only when nothing is queued and no write is waiting for its callback.
	 */
	public boolean isQueueEmpty() {
		return sWriteQueue.isEmpty() && !sIsWriting;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.e("onStartCommand退出了吗===onBind==");
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Must run before connect() and the read and write methods. The manager is fetched once and
	 * reused; the adapter is fetched again on each call.
	 */
	public boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through BluetoothManager.
		Log.d(TAG, "initialize");
		mThis = this;
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) this
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBtAdapter = mBluetoothManager.getAdapter();
		if (mBtAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}
	@Override
	public void onCreate() {
		super.onCreate();

		try {
			Thread.sleep(1000);
			LogUtil.e(	"AonCreateHHH");
		} catch (InterruptedException e) {
			LogUtil.e(	"AonCreateHHHInterruptedException===="+e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Keeps the latest start intent for getServiceIntent(). START_STICKY lets the system recreate
	 * the service after it is killed, and the intent is null on such a restart.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.e(	"onStartCommand退出了吗=====");
		Log.i(TAG, "Received start id " + startId + ": " + intent);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		serviceIntent = intent;

		super.onStartCommand(intent, Service.START_STICKY, startId);

		return Service.START_STICKY;
	}
	public Intent getServiceIntent() {
		return serviceIntent;
	}
	

	@Override
	public void onDestroy() {
		// Closing and nulling the GATT makes later callbacks return at their null check.
		super.onDestroy();
		Log.d("0416", "onDestroy() called");
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void showBluetoothGatt() {
		Log.i("0416", "mBluetoothGatt:" + mBluetoothGatt);
	}

	/**
	 * The result comes back through onCharacteristicRead as ACTION_DATA_READ, whose broadcast
	 * clears mBusy; reads do not use the write queue.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (!checkGatt())
			return;
		mBusy = true;
		mBluetoothGatt.readCharacteristic(characteristic);

	}

	/**
	 * These overloads write directly rather than through sWriteQueue. Completion arrives in
	 * onCharacteristicWrite, which clears mBusy through the broadcast and also advances the queue.
	 */
	public boolean writeCharacteristic(
			BluetoothGattCharacteristic characteristic, byte b) {

		Log.i("BLE", "writeCharateristic=====byte==2");

		if (!checkGatt())
			return false;

		characteristic.setValue(new byte[] { b });
		Log.i("oad", "writeCharateristic, already set value");

		mBusy = true;
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public boolean writeCharacteristic(
			BluetoothGattCharacteristic characteristic, boolean b) {

		Log.i("BLE", "writeCharateristic=====boolean==2");

		if (!checkGatt())
			return false;

		// The boolean is sent as a single byte, 1 or 0.
		characteristic.setValue(new byte[] { (byte) (b ? 1 : 0) });

		mBusy = true;
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public boolean writeCharacteristic(
			BluetoothGattCharacteristic characteristic) {

		Log.i("BLE", "writeCharateristic=====character==2");

		if (!checkGatt())
			return false;

		mBusy = true;
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Returns 0 before connect(); the list is filled only after service discovery.
	 */
	public int getNumServices() {
		if (mBluetoothGatt == null)
			return 0;

		return mBluetoothGatt.getServices().size();
	}

	/**
	 * Null when there is no GATT, so callers must check before iterating.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;

		return mBluetoothGatt.getServices();
	}

	/**
	 * Enables notifications locally, then writes the client configuration descriptor directly,
	 * bypassing the queue. If the descriptor is missing it returns false, with the local setting
	 * already changed.
	 */
	public boolean setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, final boolean enabled) {

		Log.i("BLE", "setCharacteristicNotification");

		if (!checkGatt())
			return false;

		if (!mBluetoothGatt.setCharacteristicNotification(characteristic,
				enabled)) {
			Log.w(TAG, "setCharacteristicNotification failed");
			return false;
		}

		final BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
		if (clientConfig == null)
			return false;

		if (enabled) {
			Log.i(TAG, "enable notification");
			clientConfig
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			Log.i(TAG, "disable notification");

			clientConfig
					.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}

		mBusy = true;
		return mBluetoothGatt.writeDescriptor(clientConfig);
	}

	/**
	 * Same steps as setCharacteristicNotification, but the descriptor goes through write(), so it
	 * returns true once the descriptor is sent or queued, not once the stack accepts it.
	 */
	public boolean setCNotification(
			BluetoothGattCharacteristic characteristic, final boolean enabled) {
		Log.i("BLE", "setCNotification");

		if (!checkGatt())
			return false;

		if (!mBluetoothGatt.setCharacteristicNotification(characteristic,
				enabled)) {
			Log.w(TAG, "setCharacteristicNotification failed");
			return false;
		}

		BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
		if (clientConfig == null)
			return false;

		if (enabled) {
			Log.i(TAG, "enable notification");
			clientConfig
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			Log.i(TAG, "disable notification");
			clientConfig
					.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}

		// Queue the descriptor write behind pending writes
		mBusy = true;
		write(clientConfig);
		return true;
	}

	/**
	 * Compares the descriptor's locally held value, which the two setters above assign; nothing is
	 * read from the device.
	 */
	public boolean isNotificationEnabled(
			BluetoothGattCharacteristic characteristic) {

		Log.i("BLE", "isNotificationEnabled");

		if (!checkGatt())
			return false;

		BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
		if (clientConfig == null)
			return false;

		if (Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean connect(final String address) {
		Log.w(TAG, "now connect called");
		// A null adapter means initialize() has not succeeded.
		if (mBtAdapter == null || address == null) {
			return false;
		}

		final BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}

		Log.i("shiqun", "the device is: " + device + " and the address is: "
				+ address);

		SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCE_NAME,
				Context.MODE_PRIVATE);


		// Unless "isConfigImate" is set, the device name and address are saved so they can be read
		// back later.
		if (!preferences.getBoolean("isConfigImate", false)) {//不是以点击吾知连接的方式连接，需要保存设备信息
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("devicename", device.getName());
			editor.putString("address", device.getAddress());
			editor.commit();
		}

		int connectionState = mBluetoothManager.getConnectionState(device,
				BluetoothProfile.GATT);
		Log.i("shiqun", "hahahahah, the connectionState for now is: "
				+ connectionState);

		// An old GATT object is disconnected, closed and nulled when the system reports the device
		// disconnected, so connectGatt below starts on a fresh object.
		if (connectionState == BluetoothProfile.STATE_DISCONNECTED
				&& mBluetoothGatt != null) {

			Log.i("shiqun", "I will close the gatt connection first");
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}

		// We want to directly connect to the device, so we are setting the
		// autoConnect parameter to false.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// connectGatt returns null on failure; up to 5 attempts with 100 ms pauses, about
				// 400 ms of sleep in the worst case.
				for (int i = 0; i < 5; i++) {

					mBluetoothGatt = device.connectGatt(getBaseContext(),
							false, mGattCallbacks);

					if (mBluetoothGatt != null) {
						break;
					}

					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return null;
			}
		}.execute();

		Log.i("shiqun", "fucking, the mBluetoothGatt is now: " + mBluetoothGatt);

		Log.d(TAG, "Trying to create a new connection.");
		mBluetoothDeviceAddress = address;
		// Returns before the background task runs, so true means only that an attempt was started;
		// the outcome arrives as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
		return true;
	}
  

	/**
	 * Loops over every device the system reports as GATT-connected, but each disconnect call acts
	 * on the single mBluetoothGatt.
	 */
	public void disconnectAll() {
		for (BluetoothDevice d : mBluetoothManager
				.getConnectedDevices(BluetoothProfile.GATT)) {
			Log.i("shiqun", "disconnectAll");

			disconnect(d.getAddress());
		}
	}

	public void disconnect(String address) {

		Log.i("shiqun", "disconnect: the mBtAdapter is: " + mBtAdapter);
		if (mBtAdapter == null) {
			Log.i(TAG, "disconnect: BluetoothAdapter not initialized");
			return;
		}

		// The address is used only to look up the connection state; getRemoteDevice throws
		// IllegalArgumentException for a malformed address.
		final BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		Log.i("shiqun", "the BluetoothDevice is: " + device);

		int connectionState = mBluetoothManager.getConnectionState(device,
				BluetoothProfile.GATT);
		Log.i("shiqun", "the connectionState is: " + connectionState);

		Log.i("shiqun", "the mBluetoothGatt is: " + mBluetoothGatt);
		if (mBluetoothGatt != null) {
			Log.i(TAG, "disconnect mBluetoothGatt");
			// disconnect() triggers the connection state change callback.
			if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
				mBluetoothGatt.disconnect();
			} else {
				Log.i(TAG, "Attempt to disconnect in state: "
						+ connectionState);
			}
		}

	}

	public void close() {
		if (mBluetoothGatt != null) {
			Log.i("0416", "close");
			// Disconnects before closing; afterwards mBluetoothGatt is null, so later callbacks
			// return at their null check.
			disconnectAll();
			mBluetoothGatt.close();
			mBluetoothGatt = null;

		}
	}

	/**
	 * Counts every GATT device the system reports, not only this service's link, and returns 0
	 * while there is no GATT object.
	 */
	public int numConnectedDevices() {
		if (mBluetoothGatt != null) {
			return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT)
					.size();
		} else {
			return 0;
		}
	}

	/**
	 * Both static getters need mThis, which initialize() sets.
	 */
	public static BluetoothGatt getBtGatt() {
		return mThis.mBluetoothGatt;
	}

	public static BluetoothManager getBtManager() {
		return mThis.mBluetoothManager;
	}

	public static BluetoothLeService getInstance() {
		return mThis;
	}

	/**
	 * timeout is in ms, polled every 10 ms. waitIdle(100) gives timeout = 10 and at most 9 sleeps
	 * (about 90 ms). It returns true only if mBusy cleared before the count ran out. Values below
	 * 20 leave timeout <= 1, so it returns false without checking.
	 */
	public boolean waitIdle(int timeout) {
		timeout /= 10;
		while (--timeout > 0) {
			if (mBusy) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		return timeout > 0;
	}

	// 以下是上传接口
	private void uploadTemperature(final float temper) {
		// Readings below 32 are dropped before any thread is started.
		if (temper < 32) {// 不合法的体温数值
			return;
		}
		Log.i("iCcur", "call uploademperature in BluetoothLeService");

		// Each upload starts its own thread, so uploads run concurrently with no limit.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.i("0117", "======================88888");
					String url = "https://api.temperature-service.example/api/device/AddTemperature";

					// 上传实时温度
					String loginUid = SharedPrefsUtil.getString(getBaseContext(),
							"uid");
					// Timestamp in whole seconds, not milliseconds.
					long time = System.currentTimeMillis() / 1000;// 时间戳
					Log.i("0124", "上传实时温度====" + "温度：" + temper);
					HttpPost httppost = new HttpPost(url);
					List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
					params.add(new BasicNameValuePair("uid", loginUid));
					// Two decimals with a decimal point whatever the device's locale, e.g. 36.5 is
					// sent as "36.50".
					params.add(new BasicNameValuePair("value", new DecimalFormat("#.00",
							DecimalFormatSymbols.getInstance(Locale.US)).format(temper) + ""));
					params.add(new BasicNameValuePair("time", time + ""));
					Log.i("iCcur","the uid"+loginUid +" and value is: "+temper+" time is: "+time);

					// Failures while building or sending the request are swallowed here, and
					// non-200 responses are ignored.
					try {
						// 添加请求参数到请求对象
						httppost.setEntity(new UrlEncodedFormEntity(params,
								"UTF-8"));
						// 发送请求并等待响应
						HttpResponse httpresponse = NewHttpClient.getNewHttpClient().execute(httppost);
						// The response body is read only on HTTP 200 and is only logged.
						if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String syncCurrentTempResult = EntityUtils
									.toString(httpresponse.getEntity());

							Log.i("0117", "upload temperature syncCurrentTempResult:"
											+ syncCurrentTempResult);
							
						}

					} catch (Exception e) {

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
}
