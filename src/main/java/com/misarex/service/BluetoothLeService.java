package com.misarex.service;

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
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.http.NewHttpClient;
import com.misarex.util.GattInfo;
import com.misarex.util.MyUtil;
import com.misarex.util.SharedPrefsUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {
	public static Boolean WFlag = false;
	boolean isSheshi = true;
	boolean isNotFirstCold = false;// 是否第一次被窝低温报警
	boolean timerIsStart = false;// 定时器是否开启
	private boolean flg = false;
	ArrayList list = new ArrayList();

	long tempTime = 0;
	TimerTask task = null;

	private BluetoothGattService serv;
	private MainActivity mainActivity = new MainActivity();

	public void setWFlag(boolean flag) {
		WFlag = flag;
	}


	// Bluetooth
	static final String TAG = "BluetoothLeService";
	private static BluetoothLeService mThis = null;

	public final static String ACTION_GATT_CONNECTED =
			"ti.android.ble.common.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED =
			"ti.android.ble.common.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED =
			"ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_NOTIFY =
			"ti.android.ble.common.ACTION_DATA_NOTIFY";
	public final static String ACTION_DATA_WRITE =
			"ti.android.ble.common.ACTION_DATA_WRITE";
	public final static String ACTION_DATA_READ =
			"ti.android.ble.common.ACTION_DATA_READ";
	public final static String ACTION_DATA_RSSI =
			"com.example.bluetooth.le.ACTION_DATA_RSSI";
	public final static String ACTION_RSSI =
			"com.example.bluetooth.le.ACTION_RSSI";
	public final static String EXTRA_DATA =
			"ti.android.ble.common.EXTRA_DATA";
	public final static String EXTRA_UUID =
			"ti.android.ble.common.EXTRA_UUID";
	public final static String EXTRA_STATUS =
			"ti.android.ble.common.EXTRA_STATUS";
	public final static String EXTRA_ADDRESS =
			"ti.android.ble.common.EXTRA_ADDRESS";

	// Implements callback methods for GATT events that the app cares about.  For example,
	// connection change and services discovered.
	private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.i(TAG, "hhhhhh");
			Log.i("shiqun", "the gatt is: " + gatt + " and the mBluetoothGatt is: " + mBluetoothGatt);

			// Every connection change restarts the throttle window, so while synced the first
			// notification after a (re)connect is dropped for about 4 seconds.
			tempTime = System.currentTimeMillis();

			// Events are ignored until connect() has stored a client.
			if (mBluetoothGatt == null) {
				Log.e(TAG, "mBluetoothGatt not created!");
				return;
			}
			BluetoothDevice device = gatt.getDevice();
			String address = device.getAddress();
			Log.i("shiqun", "onConnectionStateChange (" + address + ") " + newState + " status: " + status);
			try {

				switch (newState) {
					case BluetoothProfile.STATE_CONNECTED:
						broadcastUpdate(ACTION_GATT_CONNECTED, address, status);
						Log.i("shiqun", "now the state changed to connected and clear the sWriteQueue");
						// No write callback will arrive for a write issued on an earlier link, so
						// the queue and the in-flight flag are reset here; otherwise write() would
						// keep queueing behind a stale sIsWriting.
						sWriteQueue.clear();
						sIsWriting = false;
						break;
					case BluetoothProfile.STATE_DISCONNECTED:
						Log.i("shiqun", "the state is disconnected and the status is " + String.valueOf(status) + " the new state is " + newState);
						broadcastUpdate(ACTION_GATT_DISCONNECTED, address, status);

						if (mBluetoothGatt != null) {
							mBluetoothGatt.close();
						}

						// Same reset as on connect: pending writes belong to the closed link and
						// must not block the next one.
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
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, device.getAddress(), status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
		                                    BluetoothGattCharacteristic characteristic) {

			Log.i("iCcur", "I am in onCharacteristic");
			// When not synced, every notification is forwarded without the throttle.
			if (!MainActivity.isSynced) {
				Log.i("BLE", "1111");
				Log.i("oad", "the charac is: " + characteristic.getUuid().toString());
				broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, 0);
			}
			if (MainActivity.isSynced) {
				long now = System.currentTimeMillis();
				// Seconds are compared after integer division, so a notification is dropped unless
				// its whole-second value is at least 4 above the last one. For example, tempTime
				// 10.9 s and now 14.2 s gives 14 - 10 = 4, so it passes even though only 3.3 s
				// have passed.
				if (now / 1000 - tempTime / 1000 < 4) {
					Log.i("bleManager", "<4");
					return;
				} else {
					Log.i("bleManager", ">4");
					tempTime = now;
					broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, 0);
				}

			}
			Log.i("BLE", "onCharacteristicChanged");
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The RSSI value is put under the ACTION_DATA_RSSI string as the extra key.
			broadcastUpdate(ACTION_RSSI, String.valueOf(rssi));
			Log.i("0416", "rssi:" + rssi);
			Log.i("rssi", "获取rssi:" + rssi);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
		                                 BluetoothGattCharacteristic characteristic, int status) {
			broadcastUpdate(ACTION_DATA_READ, characteristic, status);

			Log.i("BLE", "onCharacteristicRead");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcastUpdate(ACTION_DATA_WRITE, characteristic, status);
			Log.i("BLE", "onCharacteristicWrite");
			Log.i("oad", "onCharacteristicWrite");
			// The in-flight flag must be cleared before nextWrite(), because nextWrite() only
			// sends while sIsWriting is false.
			sIsWriting = false;
			nextWrite();
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
		                             BluetoothGattDescriptor descriptor, int status) {
			// A completed descriptor read ends the busy period that waitIdle() polls.
			mBusy = false;
			Log.i(TAG, "onDescriptorRead");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mBusy = false;
			Log.i(TAG, "onDescriptorWrite");
			sIsWriting = false;
			nextWrite();
		}
	};

	private void broadcastUpdate(final String action, String deviceAddress, int status) {

		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_ADDRESS, deviceAddress);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
		// Clearing mBusy after each broadcast is what lets waitIdle() return.
		mBusy = false;
	}

	public boolean readrssi() {
		Log.i("0416", "readrssi");
		if (mBluetoothGatt == null) return false;
		return mBluetoothGatt.readRemoteRssi();
	}

	private void broadcastUpdate(final String action,
	                             final BluetoothGattCharacteristic characteristic, int status) {
		Log.i("0331", "broadcastUpdate");
		flg = true;
		// The unit flag is re-read on every broadcast, so a settings change applies from the next
		// reading.
		isSheshi = this.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean("issheshi", true);

		// Characteristics whose UUID starts with either prefix are only broadcast. All others are
		// also run through the temperature handling first.
		if (!characteristic.getUuid().toString().startsWith("ccccffc") && !characteristic.getUuid().toString().startsWith("0000")) {
			tackleMessage(action, characteristic, status);
		}
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());

		// Always put the data, even for NULL (0 length)
		intent.putExtra(EXTRA_DATA, characteristic.getValue());
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
		mBusy = false;
	}

	private void tackleMessage(final String action,
	                           final BluetoothGattCharacteristic characteristic, int status) {

		Log.i("0331", "tackleMessage");
		String payload = new String(characteristic.getValue());
		Log.i("oad", "the oad info is:" + payload + " and the length is:" + payload.length());
		// Only 8-character payloads are handled. Sleep mode reads characters 4..8 in fanghanWarn;
		// otherwise characters 0..4 are used once the first two parse above 30. A non-digit prefix
		// makes Integer.parseInt throw NumberFormatException out of the GATT callback.
		if (payload.length() == 8) {
			if (MainActivity.sleepModle) {
				fanghanWarn(payload);
			} else {// 非睡眠模式下处理体温数据
				Log.i("bleManager", "t:" + payload);
				if (payload.length() == 8) {
					Log.i("0331", "loginStatus:" + MainActivity.loginStatus);
					if (Integer.parseInt((payload.substring(0, 2))) > 30) {
						float value = 0f;
						if (payload.length() >= 4) {
							value = ParsingXls.getTemper(Integer.valueOf(payload.substring(0, 4)));
						} else {
							value = ParsingXls.getTemper(Integer.valueOf(payload.substring(0, payload.length())));
						}
						highTempAlarm(value);
						Log.i("iCcur", "haha ------------------------");
						if (MyUtil.isNetworkAvailable(this.getBaseContext())) {
							uploadTemperature(value);
						} else {
							Log.i("iCcur", "network is not avaliable ...................");
						}
					}
				}
			}
		}
	}

	//询问报警温度，判断当前温度是否需要报警
	public void highTempAlarm(float value) {
		SharedPreferences share = this.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		String bJingbaoxian = share.getString("warntemperature", "38.0");

		if (!isSheshi) {
			// When isSheshi is false, the stored threshold is converted with (x - 32) / 1.8 before
			// the comparison. For example, 100.4 becomes 38.0.
			bJingbaoxian = (Double.parseDouble(bJingbaoxian) - 32) / 1.8+"";
		}
		Log.i("0129", "bJingbaoxian:" + Float.parseFloat(bJingbaoxian) + "==当前温度是:" + value);
		// 询问报警温度，判断当前温度是否需要报警
		if (value > Float.parseFloat(bJingbaoxian)) {
			Log.i("0129", "高温报");
			Log.i("0611", "声音7");
			// The alarm sounds only when "firstone" is stored as false. With the default true,
			// this branch does the same as a normal reading.
			if (!share.getBoolean("firstone", true)) {
				ParsingXls.setSoundReceiver(BluetoothLeService.this,true,false,false,false,false);
				ParsingXls.setVibrateReceiver(BluetoothLeService.this, true, false, false, false);
				Log.i("0129", "报警完成");
			}else{
				ParsingXls.setSoundReceiver(this.getBaseContext(),false,true,false,false,false);
				ParsingXls.setVibrateReceiver(this.getBaseContext(), false, true, false,false);
			}
		} else {
			ParsingXls.setSoundReceiver(this.getBaseContext(),false,true,false,false,false);
			ParsingXls.setVibrateReceiver(this.getBaseContext(), false, true, false,false);
		}
	}

	private int timesCold = 0;
	private int timesSound = 0;
	Timer coldTimer;
	TimerTask coldTimerTask;

	//睡眠模式下的防寒报警
	private void fanghanWarn(final String payload) {
		SharedPreferences share = this.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		String eJingbaoxianStr = share.getString("fanghanwarnTemperature", "26.0");

		Log.i("0129", "string t is:" + payload + "and the length is:" + payload.length());
		Log.i("0129", "eJingbaoxian:" + Float.parseFloat(eJingbaoxianStr));
		// 开启新定时器
		if (!timerIsStart) {
			Log.i("0509", "计时器没有开启,准备开启新计时器");
			timerIsStart = !timerIsStart;
			timesCold = 0;

			coldTimerTask = new TimerTask() {
				@Override
				public void run() {
					timesCold++;
					Log.i("0509", "计时秒数：" + timesCold);
				}
			};// 创建任务
			coldTimer = new Timer();
			coldTimer.schedule(coldTimerTask, 0, 1000);
		}
		// 如果被窝还没被打扰过
		if (!isNotFirstCold) {
			// 开启一个新线程判断被窝中的温度是否低了
			new Thread(new Runnable() {
				@Override
				public void run() {
					float value = ParsingXls.getEnvTemper(Integer.valueOf(payload.substring(4, 8)));
					// 如果被窝温度正常
					if (value >= Float.parseFloat(eJingbaoxianStr)) {
						Log.i("0509", "被窝温度正常");
						ParsingXls.setSoundReceiver(BluetoothLeService.this.getBaseContext(), false, false,false,false,false);
						ParsingXls.setVibrateReceiver(BluetoothLeService.this.getBaseContext(), false, false, false, false);
					} else if (timesCold > 480) {// 计时超过480秒后第一次报警
						Log.i("0509", "过了10分钟以后第一次报警");
						isNotFirstCold = !isNotFirstCold;
						timesCold = 0;
						timerIsStart = !timerIsStart;
						coldTimer.cancel();
						coldTimerTask.cancel();
						Log.i("0611", "声音5");
						ParsingXls.setSoundReceiver(BluetoothLeService.this.getBaseContext(), true, false, false, false, false);
						ParsingXls.setVibrateReceiver(BluetoothLeService.this.getBaseContext(), true, false, false, false);
					}
				}
			}).start();
		} else {// 如果被窝已经被打扰过了
			float value = ParsingXls.getEnvTemper(Integer.valueOf(payload.substring(4, 8)));
			//被窝温度正常
			if (value >= Float.parseFloat(eJingbaoxianStr)) {
				ParsingXls.setSoundReceiver(BluetoothLeService.this.getBaseContext(), false, false,false,false,false);
				ParsingXls.setVibrateReceiver(BluetoothLeService.this.getBaseContext(), false, false, false, false);
				// Puts the counter past the 480-second first-alarm limit while the temperature is
				// normal.
				timesCold = 481;//将计时设为超过480秒
			}
			//如果温度依旧很低
			if (value < Float.parseFloat(eJingbaoxianStr)) {
				String timeout_warn = share.getString("timeout_warn", "30" + getResources().getString(R.string.minutes_2));//分
				// The stored setting is a number followed by the minutes string; only the digits
				// before it are parsed, whatever language the suffix is in. With the default, "30"
				// gives a limit of 30 * 60 = 1800 seconds.
				int timeOutValue = Integer.parseInt(timeout_warn.split("\\D")[0]);
				//如果时间超过设置，则开始警报
				if (timesCold > (timeOutValue * 60)) {
					timesCold = 0;
					timerIsStart = !timerIsStart;
					coldTimer.cancel();
					coldTimerTask.cancel();
					Log.i("0611", "声音6");
					ParsingXls.setSoundReceiver(BluetoothLeService.this.getBaseContext(), true, false, false, false, false);
					ParsingXls.setVibrateReceiver(BluetoothLeService.this.getBaseContext(), true, false, false, false);
				}
			}
		}
	}


	private void broadcastUpdate(final String action, String rssi) {
		final Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(ACTION_DATA_RSSI, rssi);
		sendBroadcast(intent);
	}

	private String mBluetoothDeviceAddress;
	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothGatt mBluetoothGatt = null;
	private volatile boolean mBusy = false;


	private boolean checkGatt() {
		boolean ret = true;
		if (mBtAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			ret = false;
		} else if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothGatt not initialized");
			ret = false;
		}
		return ret;
	}

	// Writing one gatt entity should not be done in the time of other writes,
	// so pending writes are kept in a queue and sent one after another.
	private static final Queue<Object> sWriteQueue = new ConcurrentLinkedQueue<>();

	private static boolean sIsWriting = false;

	public synchronized void write(Object object) {
		Log.i("bleManager", "write and sIsWriting is: " + sIsWriting);
		// Sends at once only when nothing is queued and nothing is in flight; otherwise it
		// appends. Together with nextWrite() this keeps at most one queued GATT write outstanding.
		if (sWriteQueue.isEmpty() && !sIsWriting) {
			Log.i("bleManager", "sWriteQueue.isEmpty");
			doWrite(object);
		} else {
			Log.i("bleManager", "sWriteQueue.isnotEmpty");
			sWriteQueue.add(object);
		}
	}

	public void clearQueue() {
		sWriteQueue.clear();
	}

	private synchronized void nextWrite() {
		if ((!sWriteQueue.isEmpty()) && (!sIsWriting))
			doWrite(sWriteQueue.poll());
	}

	private synchronized void doWrite(Object object) {
		Log.i("shiqun", "the mBluetoothGatt in do Write is: " + mBluetoothGatt);
		Log.i("shiqun", "the queue is: " + sWriteQueue.toString());
		boolean sent = false;
		if (object instanceof BluetoothGattCharacteristic) {
			Log.i("bleManager", "=====1======");
			// The flag is set before the call so that write() calls queue behind it; a write
			// callback or a connection change clears it.
			sIsWriting = true;
			if (mBluetoothGatt != null) {
				Log.i("bleManager", "=====2======");
				sent = mBluetoothGatt.writeCharacteristic((BluetoothGattCharacteristic) object);
				Log.i("bleManager", "writeCharateristic=====object + write state:" + sent + "the mBluetoothGatt is: " + mBluetoothGatt);
			}
		} else if (object instanceof BluetoothGattDescriptor) {
			Log.i("bleManager", "=====3======");
			sIsWriting = true;
			if (mBluetoothGatt != null) {
				Log.i("bleManager", "=====4======");
				sent = mBluetoothGatt.writeDescriptor((BluetoothGattDescriptor) object);
			}
		} else {
			Log.i("bleManager", "=====5======");
		}
		// Objects that are neither a characteristic nor a descriptor, and writes that the stack
		// refuses or that find no GATT, get no callback: they are dropped, and the next queued
		// item is tried instead.
		if (!sent) {
			sIsWriting = false;
			nextWrite();
		}
	}

	public boolean isQueueEmpty() {
		return ((sWriteQueue.isEmpty()) && (!sIsWriting));
	}


	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {

			return BluetoothLeService.this;

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called
		// such that resources are cleaned up properly. In this particular example,
		// close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}

	// Return service instance
	public static BluetoothLeService getInstance() {
		// Returns null until initialize() has run.
		return mThis;
	}

	// Initializes a reference to the local Bluetooth adapter.
	public boolean initialize() {
		Log.d(TAG, "initialize");

		// Get a reference to BluetoothAdapter through bluetoothManager.
		mThis = this;
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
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

	Handler handler = new Handler();
	public Intent serviceIntent;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Received start id " + startId + ": " + intent);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		this.serviceIntent = intent;
		super.onStartCommand(intent, START_STICKY, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public Intent getServiceIntent() {
		return serviceIntent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("0416", "onDestroy() called");
		if (mBluetoothGatt != null) {
			// Clearing the reference makes later checkGatt() calls fail.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}


	private final IBinder binder = new LocalBinder();


	public void showBluetoothGatt() {
		Log.i("0416", "mBluetoothGatt:" + mBluetoothGatt);
	}


	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
	 * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 *
	 * @param characteristic The characteristic to read from.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (checkGatt()) {
			mBusy = true;
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	/**
	 * 单字节单字节的往服务特征发送数字
	 *
	 * @param characteristic 蓝牙服务中对应的特征
	 * @param command        发送的数字
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte command) {
		Log.i("BLE", "writeCharateristic=====byte==2");
		boolean ret = false;
		if (checkGatt()) {
			byte[] value = new byte[1];
			value[0] = command;
			characteristic.setValue(value);
			Log.i("oad", "writeCharateristic, already set value");
			mBusy = true;
			// Writes directly, bypassing sWriteQueue and sIsWriting.
			ret = mBluetoothGatt.writeCharacteristic(characteristic);
		}
		return ret;
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, boolean isNotify) {
		Log.i("BLE", "writeCharateristic=====boolean==2");
		boolean ret = false;
		if (!checkGatt()) {
			ret = false;
		} else {
			// Sends a one-byte value: 1 for true, 0 for false.
			characteristic.setValue(new byte[] { (byte) (isNotify ? 1 : 0) });
			mBusy = true;
			ret = mBluetoothGatt.writeCharacteristic(characteristic);
		}
		return ret;
	}

	/**
	 * Request to write a given
	 * {@code BluetoothGattCharacteristic} to the Bluetooth LE device.
	 *
	 * @param characteristic The characteristic to write.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		Log.i("BLE", "writeCharateristic=====character==2");
		boolean ret = false;
		if (!checkGatt()) {
			ret = false;
		} else {
			mBusy = true;
			ret = mBluetoothGatt.writeCharacteristic(characteristic);
		}
		return ret;
	}


	/**
	 * Retrieves the number of GATT services on the connected device. This should
	 * be invoked only after
	 * {@code BluetoothGatt#discoverServices()} completes successfully.
	 *
	 * @return A {@code integer} number of supported services.
	 */
	public int getNumServices() {
		return mBluetoothGatt == null ? 0 : mBluetoothGatt.getServices()
				.size();
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 *
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 * <p/>
	 * 开启或关闭特定角色的通知功能.
	 *
	 * @param characteristic Characteristic to act on.
	 * @param enabled        If true, enable notification.  False otherwise.
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		boolean ret = false;
		Log.i("BLE", "setCharacteristicNotification");
		if (checkGatt()) {
			if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
				Log.w(TAG, "setCharacteristicNotification failed");
			} else {

				final BluetoothGattDescriptor clientConfig = characteristic
						.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
				if (clientConfig != null) {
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
					ret = mBluetoothGatt.writeDescriptor(clientConfig);
				}
			}
		}
		return ret;
	}

	/**
	 * This version goes through the write queue instead of writing directly, so it waits behind
	 * any write in flight. It returns true once the descriptor is queued, not when it is sent.
	 */
	public boolean setCNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		boolean ret = false;
		Log.i("BLE", "setCNotification");
		if (checkGatt()) {
			if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
				Log.w(TAG, "setCharacteristicNotification failed");
			} else {

				final BluetoothGattDescriptor clientConfig = characteristic
						.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
				if (clientConfig != null) {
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
					write(clientConfig);
					ret = true;
				}
			}
		}
		return ret;
	}


	/**
	 * Check if the CLIENT_CONFIG descriptor of the characteristic holds
	 * ENABLE_NOTIFICATION_VALUE.
	 *
	 * @param characteristic
	 * @return false if the descriptor is missing or its value is not
	 * ENABLE_NOTIFICATION_VALUE
	 */
	public boolean isNotificationEnabled(BluetoothGattCharacteristic characteristic) {
		boolean ret = false;
		Log.i("BLE", "isNotificationEnabled");
		if (checkGatt()) {
			BluetoothGattDescriptor clientConfig = characteristic
					.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
			if (clientConfig != null && clientConfig.getValue() == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 *
	 * @param address The device address of the destination device.
	 * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 */
	public boolean connect(final String address) {

		Log.w(TAG, "now connect called");
		if (mBtAdapter == null || address == null) {
			return false;
		}
		final BluetoothDevice device = mBtAdapter.getRemoteDevice(address);

		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}

		Log.i("shiqun", "the device is: " + device + " and the address is: " + address);
		//save device in pref
		SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The device name and address are stored only while "isConfigImate" is false.
		if (!preferences.getBoolean("isConfigImate", false)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("devicename", device.getName());
			editor.putString("address", device.getAddress());
			editor.commit();
		}
		int connectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
		Log.i("shiqun", "hahahahah, the connectionState for now is: " + connectionState);
		// An old client is closed before connectGatt below replaces mBluetoothGatt.
		if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
			if (mBluetoothGatt != null) {
				Log.i("shiqun", "I will close the gatt connection first");
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
		}

		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				for (int i = 0; i < 5; i++) {
					mBluetoothGatt = device.connectGatt(getBaseContext(), false, mGattCallbacks);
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
		return true;
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result
	 * is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */

	public void disconnectAll() {
		// Needs mBluetoothManager, which only initialize() sets.
		for (BluetoothDevice d : mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT)) {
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
		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);

		Log.i("shiqun", "the BluetoothDevice is: " + device);

		int connectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
		Log.i("shiqun", "the connectionState is: " + connectionState);

		Log.i("shiqun", "the mBluetoothGatt is: " + mBluetoothGatt);
		if (mBluetoothGatt != null) {
			Log.i(TAG, "disconnect mBluetoothGatt");
			// Only the single mBluetoothGatt is ever disconnected. The address is used just to
			// look up that device's connection state.
			if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
				mBluetoothGatt.disconnect();
			} else {
				Log.i(TAG, "Attempt to disconnect in state: " + connectionState);
			}
		}
	}


	/**
	 * After using a given BLE device, the app must call this method to ensure
	 * resources are released properly.
	 */
	public void close() {
		// All GATT-connected devices are disconnected before this client is closed.
		if (mBluetoothGatt != null) {
			Log.i("0416", "close");
			disconnectAll();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Get the number of connected LE devices
	 */
	public int numConnectedDevices() {
		int ret = 0;

		if (mBluetoothGatt != null) {
			ret = mBluetoothManager
					.getConnectedDevices(BluetoothProfile.GATT).size();
		}

		return ret;
	}

	/**
	 * Requires initialize() to have run; otherwise mThis is null and this throws
	 * NullPointerException.
	 */
	public static BluetoothGatt getBtGatt() {
		return mThis.mBluetoothGatt;
	}

	public static BluetoothManager getBtManager() {
		return mThis.mBluetoothManager;
	}

	/**
	 * Wait for this service to be idle (no more GATT commands to send)
	 *
	 * @param timeout timeout in milliseconds, polled in steps of 10 ms
	 * @return true if it is idle, false if it is still busy after the timeout
	 */
	public boolean waitIdle(int timeout) {
		// Polls in 10 ms steps, at most timeout / 10 - 1 times. For example, 100 gives 9 checks. A
		// timeout below 20 returns false without checking mBusy.
		timeout = timeout / 10;
		while (--timeout > 0) {
			if (mBusy) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else
				break;
		}

		return timeout > 0;
	}


	private void uploadTemperature(final float value) {
		// Readings below 32 are never uploaded.
		if (value < 32) {
			return;
		}
		Log.i("iCcur", "call uploademperature in BluetoothLeService");
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpPost ContentRequest;
				List<NameValuePair> params;
				try {
					Log.i("0117", "======================88888");
					//上传时需要用到本地已经存储的uid
					String uid = SharedPrefsUtil.getString(BluetoothLeService.this.getBaseContext(), "uid");
					// Upload time is in whole seconds since the epoch.
					long time = System.currentTimeMillis() / 1000;
					Log.i("0124", "上传实时温度====温度：" + value);
					String syncCurrentTempUrl = "https://api.vendor.example/api/iccur/AddTemperature";
					ContentRequest = new HttpPost(syncCurrentTempUrl);
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("uid", uid));
					// "#.00" rounds to two decimals, for example 37.456 becomes "37.46", with a
					// decimal point whatever the device's locale.
					params.add(new BasicNameValuePair("value", "" + new DecimalFormat("#.00",
							DecimalFormatSymbols.getInstance(Locale.US)).format(value)));
					params.add(new BasicNameValuePair("time", time + ""));
					Log.i("iCcur", "the uid" + uid + " and value is: " + value + " time is: " + time);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				try {
					ContentRequest.setEntity(new UrlEncodedFormEntity(params,
							"UTF-8"));
					HttpResponse response = NewHttpClient.getNewHttpClient().execute(ContentRequest);
					// Only a 200 response body is read. Any failure in the request is swallowed.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String syncCurrentTempResult = EntityUtils.toString(response.getEntity());
						Log.i("0117", "upload temperature syncCurrentTempResult:" + syncCurrentTempResult);
					}

				} catch (Exception e) {
				}
			}
		}).start();
	}
}
