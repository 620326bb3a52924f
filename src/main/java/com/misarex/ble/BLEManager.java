/*
 * Manages one Bluetooth LE thermometer link for an Activity: it binds BluetoothLeService, scans
 * for advertisements, and for each result decides whether to read two temperatures straight from
 * the advertisement or to connect. After a connection it discovers GATT services and writes
 * command bytes to config characteristics. The singleton from sharedBleManage holds the shared
 * state, and setContext must run first because init fills the preferences, adapter, device list
 * and name filter that most other methods dereference. Control runs from the scan callbacks
 * through do_callback to connectDevice or connectImate, then gattConnectSuc,
 * startServiceDiscovery, displayServices and one of three init*Communication methods, which set
 * the serv field that every characteristic write reads. A java.util.Timer alternates startScan and
 * stopScan, and events leave through BLEManagerObserver and broadcast Intents.
 */
package com.misarex.ble;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;
import android.widget.Toast;

import com.misarex.BluetoothLeService;
import com.misarex.activity.MainActivity;
import com.misarex.activity.R;
import com.misarex.finals.Constants;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.graph.NewStickChart;
import com.misarex.service.InnerService;
import com.misarex.util.CustomTimer;
import com.misarex.util.CustomTimerCallback;
import com.misarex.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BLEManager{

	/**
	 * Set only by setContext; supplies preferences, system services, toasts, service binding,
	 * startActivityForResult and the broadcasts sent from here.
	 */
	private Activity mContext = null;
	private ArrayList<NewStickChart> pageViewOneHour = new ArrayList<NewStickChart>();
	private ArrayList<NewStickChart> pageViewSixHour = new ArrayList<NewStickChart>();
	private ArrayList<NewStickChart> pageViewOneDay = new ArrayList<NewStickChart>();
	
	/**
	 * Both timeout values are read only when their CustomTimer is first built, so calling
	 * setSCAN_TIMEOUT or setCONNECT_TIMEOUT after that doesn't change a timer that already exists.
	 */
	private boolean isNeedScanTimeout = true;
	private boolean isNeedConnectTimeout = true;
	private int SCAN_TIMEOUT = 10;
	private int CONNECT_TIMEOUT = 10;
	
	String connectAddress = "0";
	private static final int NO_DEVICE = -1;
	/**
	 * Static, and overwritten by setRssi for every scan result before any filtering, so it holds
	 * the signal strength of the last advertisement from any device.
	 */
	private static int RSSI = 100;
	private static BLEManager ble_instance = null;
	private static final int GATT_TIMEOUT = 100;
	
	public static final String ERR_START_ERR = "扫描失败";
	public static final String ERR_NOT_SUPPORT_BLE = "不支持此设备";
	public static final String ERR_CONNECT_FAIL = "连接失败";
	
	private boolean mBleSupported = true;
	/**
	 * Static, so all instances share it; set true only when a scan start reports success, and
	 * cleared by stopScan and scanLeDevice(false).
	 */
	private static boolean mScanning;
	/**
	 * Filled by do_callback only while no address is saved in preferences; startScan and exit
	 * clear it.
	 */
	private List<BleDeviceInfo> mDeviceInfoList = null;
	
	
	private static BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothDevice mBluetoothDevice = null;
	/**
	 * Set in onServiceConnected and nulled in exit and onServiceDisconnected; the connect methods
	 * poll it before use.
	 */
	private BluetoothLeService mBluetoothLeService = null;
	/**
	 * Taken from BluetoothLeService.getInstance() in startServiceDiscovery and used for every
	 * notification and characteristic write.
	 */
	private BluetoothLeService mBtLeService = null;
	private IntentFilter mFilter = null;
	/**
	 * Loaded from resources in init; checkDeviceFilter consults only its length.
	 */
	private String mDeviceFilter[] = null;
	
	public static final int REQ_ENABLE_BT = 99;
	
	private BluetoothGatt mBtGatt = null;
	private List<BluetoothGattService> mServiceList = null;
	/**
	 * True once displayServices has read the service list; while true, startServiceDiscovery does
	 * nothing.
	 */
	private boolean mServicesRdy = false;
	/**
	 * The GATT service found by the init*Communication methods; all characteristic methods
	 * dereference it, so they need one of those to have succeeded first.
	 */
	private BluetoothGattService serv;

	private CustomTimer mScanTimer = null;
	private CustomTimer mConnectTimer = null;
	
	/**
	 * Must be set before scanning, connecting or state handling; several call sites invoke it
	 * without a null check.
	 */
	private BLEManagerObserver bleObserver = null;
	
	/**
	 * When both force flags are false, a matching advertisement is only read, not connected to;
	 * firmwareUpgradeForceConnect is cleared again once displayServices has used it.
	 */
	boolean advForceConnect = false;
	boolean isBackground = false;
	boolean firmwareUpgradeForceConnect = false;
	
	/**
	 * While isScanImate is true, do_callback ignores every result except a device whose name
	 * equals iMateSN.
	 */
	String iMateSN = "";
	Boolean isConfigImate = false;
	Boolean isScanImate = false;
	
	/**
	 * Written by the periodic start and stop tasks; closeTT compares them to decide whether a scan
	 * on API 26+ has run long enough.
	 */
	private long startTimeMillis = 0;
	private long endTimeMillis = 0;
	
	boolean haveTwoAddress = false;
	Handler handler = new Handler();
	
	private boolean isScanAgain = false;
	
	private CustomTimer scanTimer  = null;
	/**
	 * Set by startScanAgain so that the next advertisement read below API 26 replaces its 24 s
	 * cycle with an 8 s one instead of leaving it running.
	 */
	private boolean longPeriodTimer = false;
	/**
	 * List position chosen in onItemSelect; connectDevice marks that entry connected, and it keeps
	 * its last value (0 at first) when the connect comes from do_callback instead.
	 */
	private int index;
	/**
	 * The timer and both tasks are created together and torn down together by stopOpenTimer,
	 * because a cancelled TimerTask can't be scheduled again.
	 */
	private Timer openTimer;
	private TimerTask openTT;
	private TimerTask closeTT;
	SharedPreferences share;
	
	public static final byte battery = 0;
	public static final byte history_30ms = 1;
	public static final byte history_2s = 2;
	
	Timer autoConnectTimer;
	TimerTask autoConnectTask;
	/**
	 * Saved address from preferences, where "0" means no device has been chosen yet.
	 */
	String originalAddress;
	/**
	 * All callbacks go to the single observer set with setBLEManagerObserver; the manager keeps no
	 * list of listeners.
	 */
	public interface BLEManagerObserver{
		public void onShow(String s);
		public void onError(String err);
		public void onBluetoothStateON();
		public void onBluetoothStateOFF();
		public void onBluetoothLeServiceConnected();
		public void onBluetoothLeServiceDisconnected();
		public void onBleConnect();
		public void onConnectTimeOut();
		public void onBleDisConnect();
		public void onBLEManagerDeviceListChanged();
		public void onBLEManagerScanTimeOut();
		public void onRefreshDisState(int state);
		public void onRefreshDisStop();
	}
	
	public BLEManager(){
	}
	/**
	 * Lazily creates the shared instance on first call, with no locking; a new instance has no
	 * context until setContext is called.
	 */
	public static BLEManager sharedBleManage(){
		if(ble_instance==null)
		{
			ble_instance = new BLEManager();
		}
		
		return ble_instance;
	}
	/**
	 * Only drops the static reference; timers, scans and bindings held by the old instance aren't
	 * stopped here.
	 */
	public static void deleteBLEManager()
	{
		if(ble_instance!=null)
			ble_instance = null;
	}
	
	/**
	 * Must be called before any other method, since init sets share, mBtAdapter, mDeviceInfoList
	 * and mDeviceFilter.
	 */
	public void setContext(Activity context) {
		this.mContext = context;
		
		init();
	}
	
	public Activity getContext()
	{
		return mContext;
	}
	
	/**
	 * Lookup table for bytesToHex: index 0-15 gives the uppercase hex digit.
	 */
	static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	@SuppressWarnings("deprecation")
	private void init() {
		share = mContext.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (mContext != null) {
			
			if (mContext.getPackageManager() == null ||
					!mContext.getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_BLUETOOTH_LE)) {
				Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
				mBleSupported = false;
			}

			mBluetoothManager = (BluetoothManager)
					mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = mBluetoothManager.getAdapter();

			if (mBtAdapter == null) {
				Toast.makeText(mContext, R.string.bt_not_supported, Toast.LENGTH_LONG).show();
				mBleSupported = false;
			}
			
			mDeviceInfoList = new ArrayList<BleDeviceInfo>();

			// Only the array length matters later: an empty array lets checkDeviceFilter accept
			// any named device.
			mDeviceFilter = mContext.getResources().getStringArray(R.array.device_filter);			
		}
	}
	
	@Deprecated
	public void init(int scan_time,int connectTimeout){
		this.setSCAN_TIMEOUT(scan_time);
		this.setCONNECT_TIMEOUT(connectTimeout);
	}
	
	public void setBLEManagerObserver(BLEManagerObserver obs){
		this.bleObserver = obs;
	}
	
	public BLEManagerObserver getBLEManagerObserver(){
		return bleObserver;
	}
	
	public void setSCAN_TIMEOUT(int sCAN_TIMEOUT) {
		this.SCAN_TIMEOUT = sCAN_TIMEOUT;
	}
	
	public void setCONNECT_TIMEOUT(int cONNECT_TIMEOUT) {
		this.CONNECT_TIMEOUT = cONNECT_TIMEOUT;
	}
	
	public boolean isNeedScanTimeout() {
		return isNeedScanTimeout;
	}
	
	public void setNeedScanTimeout(boolean isNeedScanTimeout) {
		this.isNeedScanTimeout = isNeedScanTimeout;
	}
	
	public boolean isNeedConnectTimeout() {
		return isNeedConnectTimeout;
	}

	public void setNeedConnectTimeout(boolean isNeedConnectTimeout) {
		this.isNeedConnectTimeout = isNeedConnectTimeout;
	}
	
	public List<BleDeviceInfo> getDeviceInfoList(){
		return mDeviceInfoList;
	}
	
		
	/**
	 * If Bluetooth is off it only asks the user to enable it; binding happens later when
	 * receiverBleStateChange sees STATE_ON.
	 */
	public void startBleService(){
		Log.i("jdoe", "the mBtAdapter enabled? :" + mBtAdapter.isEnabled());
		
		if(mBtAdapter.isEnabled()){
			startBluetoothLeService();
		}else{
			Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mContext.startActivityForResult(enableBTIntent, 0);
		}
	} 
	
	/**
	 * Reads the adapter's current state, not the broadcast extra; STATE_ON both notifies and
	 * rebinds the service, while the turning-on and turning-off states are only logged.
	 */
	public void receiverBleStateChange(){
		int state = mBtAdapter.getState();
		switch (state) {
		case BluetoothAdapter.STATE_ON:
			bleObserver.onBluetoothStateON();
			this.startBluetoothLeService();
			break;
		case BluetoothAdapter.STATE_OFF:
			bleObserver.onBluetoothStateOFF();
			break;
		default:
			Log.w(BLEManager.class.getSimpleName(), "Action STATE CHANGED not processed ");
			break;
		}
	}
	
	/**
	 * Needs mBluetoothDevice, which only onItemSelect sets.
	 */
	public void dis() {
		mBluetoothLeService.disconnect(mBluetoothDevice.getAddress());
	}
	
	/**
	 * On failure in iMate config mode it rescans for iMateSN; otherwise exit unbinds the service
	 * and clears the list before a fresh startScan.
	 */
	public void gattConnectSuc(Intent intent){
		// A missing extra yields BluetoothGatt.GATT_FAILURE. Only GATT_SUCCESS goes on to service
		// discovery.
		int status =intent.getIntExtra(BluetoothLeService.EXTRA_STATUS, BluetoothGatt.GATT_FAILURE);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.e("bleManager", "gattConnectSuc success");
			Log.i("bleManager", "bleObserver:" + bleObserver);
			if(!share.getBoolean("isConfigImate", false)){
				
				bleObserver.onBleConnect();
				
			}
			MainActivity.isBleConnect = true;
			
			startServiceDiscovery();
		}else {
			Log.e("bleManager", "gattConnectSuc fail");
			bleObserver.onBleDisConnect();
			
			if(share.getBoolean("isConfigImate", false)){
				scanImate(iMateSN);
			}else{
				
				this.exit();
				Log.i("0a0a",  "call startScan from 111111");
				this.startScan();
			}
		}
	}
	
	/**
	 * Makes the next startServiceDiscovery call run discovery or read services again.
	 */
	public void resetServicesReady(){
		this.mServicesRdy = false;
	}
	
	/**
	 * Clears readiness and the device list, closes the service and unbinds it; any exception, such
	 * as unbinding a connection that isn't bound, is swallowed.
	 */
	public void exit(){
		try {
			
			this.mServicesRdy = false;
			
			this.mDeviceInfoList.clear();
			if(mBluetoothLeService!=null){
				mBluetoothLeService.close();
				Log.i("jdoe", "mBluetoothLeService close");
			}
			
			if(mServiceConnection!=null){
				mContext.unbindService(mServiceConnection);
				Log.i("jdoe", "mServiceConnection close");
			}
			
			mBluetoothLeService = null;
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only acts while the adapter is on: isScanAgain makes onServiceConnected start the 1 s/24 s
	 * scan cycle once the rebinding completes.
	 */
	public void gattDisConnect(Intent intent){
		intent.getIntExtra(BluetoothLeService.EXTRA_STATUS, BluetoothGatt.GATT_FAILURE);
		if(mBtAdapter.getState()==BluetoothAdapter.STATE_ON){
			Log.i("bleManager", "断线重连");
			
			
			isScanAgain = true;
			this.startBluetoothLeService();
			bleObserver.onBleDisConnect();
		}
		
	}
	
	/**
	 * Schedules a stop at 0 s and a start at 1 s, each repeating every 24 s, so below API 26 the
	 * scan runs about 23 s of every 24. If openTimer already exists, startOpenTimer changes
	 * nothing.
	 */
	public void startScanAgain(){
		Log.i("0a0a",  "call startOpenTimer with 1000, 24000");
		startOpenTimer(1000,24000);
		longPeriodTimer = true;
		if(scanTimer!=null){
			scanTimer.stop();
			scanTimer  = null;
		}
	}
	
	
	/**
	 * exit runs before bind, so an old binding and its GATT state are closed before a new bind.
	 */
	private void startBluetoothLeService(){
		
		Log.i("jdoe", "before exit");
		this.exit();
		Log.i("jdoe", "after exit");
		boolean isBind = this.bind();
		Log.i("jdoe", "after bind");
		if(isBind){
			Log.i("bleManager", "BluetoothLeService1 - success");
		}else{
			Log.i("bleManager", "BluetoothLeService2 - fail");
		}
	}
	
	/**
	 * Starting the service before binding keeps it running after unbindService; the return value
	 * is bindService's result.
	 */
	private boolean bind() {
		Intent intent = new Intent(mContext, BluetoothLeService.class);
		mContext.startService(intent);
		return mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void setAdvForceConnect(boolean b){
		this.advForceConnect = b;
	}
	
	public void setBackgroundMode(boolean b){
		this.isBackground = b;
	}
	
	public void setFirmwareUpgradeForceConnect(boolean b){
		this.firmwareUpgradeForceConnect = b;
	}
	
	public boolean getAdvForceConnect(){
		return this.advForceConnect;
	}
	
	/**
	 * Returns false and asks the user to enable Bluetooth when the adapter is off; the request's
	 * result goes back to mContext.
	 */
	public boolean checkBleState(){
		if(!mBtAdapter.isEnabled()){
			Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mContext.startActivityForResult(enableBTIntent, 0);
			return false;
		}else{
			return true;
		}
	}
	
	public static boolean getScanStatus(){
		return BLEManager.mScanning;
	}
	
	public static int getRssi()
	{
		return BLEManager.RSSI;
	}
	public static void setRssi(int rssi)
	{
		BLEManager.RSSI = rssi;
	}
	public void setScanStatus(boolean scanStatus){
		BLEManager.mScanning = scanStatus;
	}
	
	/**
	 * Always uses the legacy startLeScan, whatever the API level, and doesn't set mScanning;
	 * matches are handled in do_callback's isScanImate branch.
	 */
	public void scanImate(String sn){
		Log.i("imate", "Scanning iMate");
		ToastUtil.showShort("Scan imate " + sn);
		this.iMateSN = sn;
		isScanImate = true;
		isConfigImate = share.getBoolean("isConfigImate", false);
		if(!mBtAdapter.startLeScan(mLeScanCallback)){
			Log.i("imate", "scan imate failed");
		}
	}
	
	/**
	 * Does nothing while a scan is already running, so the periodic start task can fire repeatedly
	 * without restarting the scan.
	 */
	public void startScan(){
		Log.i("iCcur", "the scan status is:" + mScanning);
		if(mBleSupported){
			if(mScanning){
				Log.i("0a0a",  "ALready in scan stage, skip ...");
				return;
			}
			// Starting a scan forgets earlier results, so the list only shows devices seen in this
			// scan.
			mDeviceInfoList.clear();
			
			this.scanLeDevice(true);
			if(!mScanning){
				bleObserver.onError(ERR_START_ERR);
				Log.i("GOOD", "start scan again for previous error");
				// After a failed start it drops all connections and rebinds the service (or
				// requests enabling), then tries once more without starting the scan timeout
				// timer.
				this.diss();
				this.startBleService();
				this.scanLeDevice(true);
			} else{
				Log.i("iCcur", "start scanTimeoutTimer in scanAgain");
				this.startScanTimeoutTimer();
			}
		}else{
			bleObserver.onError(ERR_NOT_SUPPORT_BLE);
		}
	}
	
	/**
	 * Clears the flag before calling scanLeDevice(false), which also stops the scan timeout timer.
	 */
	public void stopScan(){
		mScanning = false;
		this.scanLeDevice(false);
		Log.i("iCcur", "stop scan now...");
	}
	
	/**
	 * Receives results from the filtered BluetoothLeScanner scan used in background mode on API
	 * 26+, and hands the raw record and RSSI to do_callback.
	 */
	protected ScanCallback mScanCallback = new ScanCallback(){
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			byte[] scanRecord = result.getScanRecord().getBytes();
			Log.i("0507", "the raw data is: " + scanRecord.toString());
			int rssi = result.getRssi();
			BluetoothDevice device = result.getDevice();
			do_callback(device,rssi,scanRecord);
		}
		
		@Override
		public void onScanFailed(int errorCode) {
			Toast.makeText(mContext, "Failed", Toast.LENGTH_LONG);
		}
	};
	
	/**
	 * Only the timeout matters; the observer hears of it if one is set.
	 */
	private CustomTimerCallback mPgScanCallback = new CustomTimerCallback() {
		@Override
		public void onTick(int count) {
		}
		
		@Override
		public void onTimeout() {
			if(bleObserver!=null){
				bleObserver.onBLEManagerScanTimeOut();
			}
		}
	};
	
	/**
	 * Receives results from the legacy startLeScan path used in the foreground, for every API
	 * level, and by scanImate.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi,
					byte[] scanRecord) {
				do_callback(device,rssi,scanRecord);
			}
	};
	/**
	 * Returns mScanning rather than ret, so a failed start leaves the previous flag unchanged; for
	 * example, a failed start while already scanning still returns true.
	 */
	public boolean scanLeDevice(final boolean enable) {
		Log.i("0507", "scanLeDevice");
		boolean ret = false;
		if (enable) {
			
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
				if(isBackground) {
					Log.i("0507", "since the version is > 26, so use a high version startScan");
					List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
					ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
					// An all-ones mask makes every bit of the service UUID significant, so only
					// advertisements carrying exactly SERVICE_IMATE_UUID match.
					ParcelUuid mask = ParcelUuid.fromString("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");
					
					
					ParcelUuid serviceUuid = ParcelUuid.fromString(UUIDConfig.SERVICE_IMATE_UUID);
					
					filterBuilder.setServiceUuid(serviceUuid,mask);
					scanFilters.add(filterBuilder.build());
				    ScanSettings.Builder settingBuilder = new ScanSettings.Builder();
				    settingBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
				    settingBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
				    settingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
				    // Legacy mode limits matching to legacy advertisements.
				    settingBuilder.setLegacy(true);
				    ScanSettings mScanSettings = settingBuilder.build();
				    Log.i("0507", "the mAdapter is " + mBtAdapter);
				    BluetoothLeScanner bluetoothLeScanner = mBtAdapter.getBluetoothLeScanner();
				    Log.i("0507", "the bluetoothLeScanner is " + bluetoothLeScanner);
				    if(bluetoothLeScanner!=null) {
				    	try {
				    		bluetoothLeScanner.startScan(scanFilters,mScanSettings, mScanCallback);
					        ret = true;
				    	} catch(Exception ex ) {
				    		Log.i("0507", "Error: failed to startScan");
				    	}
					}
				} else {
					// Foreground scans on API 26+ use the unfiltered legacy call, so do_callback's
					// name filter does the selection.
					ret = mBtAdapter.startLeScan(mLeScanCallback);
				}
			}else {
				ret = mBtAdapter.startLeScan(mLeScanCallback);
			}
			
			Log.i("iCcur", "the startLeScan return value is: " + ret);
			mScanning = (ret) ? true : mScanning;
		} else {

			mScanning = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					Log.i("0a0a",  "call stopscan from scanLeDevice");
					if(mBtAdapter!=null && mBtAdapter.getBluetoothLeScanner()!=null)
						mBtAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
					// A foreground scan was started with startLeScan.
					mBtAdapter.stopLeScan(mLeScanCallback);
				} catch(Exception ex ) {
					Log.i("0a0a",  "StopScan failed");
				}
			} else {
				mBtAdapter.stopLeScan(mLeScanCallback);
			}
			
			// Stopping always cancels the scan timeout, so a timeout can't fire after a deliberate
			// stop.
			this.stopScanTimeoutTimer();
		}

		return mScanning;
	}
	
	/**
	 * Only runs when isNeedScanTimeout is true; the timer is built once with the SCAN_TIMEOUT
	 * value current at that time and restarted after that.
	 */
	private void startScanTimeoutTimer() {
		if(isNeedScanTimeout){
			if (mScanTimer == null) {
				mScanTimer = new CustomTimer(SCAN_TIMEOUT, mPgScanCallback);
			}
			mScanTimer.start();
		}
	}
	
	private void stopScanTimeoutTimer() {
		if (mScanTimer != null) {
			mScanTimer.stop();
		}
	}
	
	/**
	 * Reports a scan timeout directly, the same way mPgScanCallback does when the timer expires.
	 */
	public void onScanTimeout() {
		if (bleObserver != null) {
			bleObserver.onBLEManagerScanTimeOut();
		}
	}
	
	/**
	 * Routes every scan result: iMate configuration, then the saved device, then the selection
	 * list.
	 */
	private void do_callback(final BluetoothDevice device, final int rssi,
			byte[] scanRecord) {
		BLEManager.setRssi(rssi);
		
		// Non-matching results return early, so nothing else is processed while an iMate is being
		// searched for.
		if(isScanImate){
			Log.i("imate", "the iMateSn is: " + iMateSN + " and the device name is:" + device.getName());
			if(iMateSN.equals(device.getName())){
				Log.i("imate", "find imate");
				this.stopScan();
				isScanImate = false;
				
				// Status 1 is saved before connecting; configImateInfo later moves it to 2.
				Editor editor = share.edit();
				editor.putInt("imate_config_status", 1);
				editor.commit();
				
				ToastUtil.showShort("Connect imate " + iMateSN);
				connectImate(device);
			}
			return;
		}
		
		Log.i("uuuu", "the mac is: " + device.getAddress() + "the byte array is :" + bytesToHex(scanRecord));
		// Devices without a name, or not passing the name filter, are dropped here.
		if (this.checkDeviceFilter(device)) {
			Log.i("0507", "the device I got is " + device.getName());
			
			// Read again for each result, so a device chosen in onItemSelect takes effect on the
			// next advertisement.
			originalAddress = share.getString("address", "0");
			// With a saved address, only that device's advertisements are handled; every other
			// device is ignored and never added to the list.
			if(!originalAddress.equals("0")){
				if(originalAddress.equals(device.getAddress())){
					String result = bytesToHex(scanRecord);
					MainActivity.setAlarm(0x01);
					Log.i("sync", "now the advForceConnect is :" + advForceConnect);
					// An advertisement that fails checkAdv always leads to a connection, whatever
					// the force flags.
					if(this.checkAdv(result) ){
						// Without a forced connect (or with a weak signal) only read the temperatures from the advertisement
						if((!advForceConnect && !firmwareUpgradeForceConnect) || Math.abs(rssi) > 70) {
							// Hex digits 10-17 are record bytes 5-8, read as two big-endian 16-bit
							// values; bytes 0x01,0x2C give 1*256+44=300.
							int btemp = Integer.parseInt(bytesToHex(scanRecord).substring(10, 12), 16)*256+Integer.parseInt(bytesToHex(scanRecord).substring(12, 14), 16);
							int etemp = Integer.parseInt(bytesToHex(scanRecord).substring(14, 16), 16)*256+Integer.parseInt(bytesToHex(scanRecord).substring(16, 18), 16);
							
							Intent intent = new Intent("update_temperature");
							intent.putExtra("BTEMP", btemp);
							intent.putExtra("ETEMP", etemp);
							this.mContext.sendBroadcast(intent);
							Log.i("adv", "the temp is:" + btemp);
							
							float temperature;
							// The alarm call is in a try block, so any exception, for example with
							// no service bound, is ignored; the broadcast has already gone out.
							temperature=ParsingXls.getTemper(btemp);
							
							try {
								mBluetoothLeService.highTempAlarm(temperature);
							}catch(Exception e){
								
							}
							
							// Below API 26 scanning cycles every 8 s (stop at 0 s, start at 4 s,
							// so about 4 s of every 8). From API 26 the cycle is 60 s, unless a
							// timer already exists.
							if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
								if(longPeriodTimer){
									restartOpenTimer(4000, 8000);
									longPeriodTimer = false;
								}else{
									startOpenTimer(4000,8000);
								}
							}else{
								Log.i("0a0a",  "call startOpenTimer from do_callback");
								startOpenTimer(4000,60000);
							}
							Log.i("adv", "the scanStr is: " + result);	

						} else {
							// A forced connect with a strong signal, for example rssi -65 (65 is
							// not over 70), stops the scan and periodic timer before connecting.
							this.stopScan();
							Log.i("0a0a", "call stopOpenTimer from aaaaa");
							this.stopOpenTimer();
							connectDevice(device);
						}
					}else{
						Log.i("0a0a",  "call stopScan from bbbb");
						this.stopScan();
						Log.i("0a0a",  "call stopOpenTimer from bbbb");
						this.stopOpenTimer();
						Log.i("conn", "I am here to connect the device");
						this.connectDevice(device);
					}
					
				}
				
				
			}else if(!this.deviceInfoExists(device.getAddress())){
				// In selection mode each address is listed once, with the RSSI from its first
				// advertisement.
				this.addDevice(this.createDeviceInfo(device, rssi));
				
				Log.i("adv", "add device in: " + device.getName());
			}
			
		}
	}
	/**
	 * Needed because startOpenTimer does nothing while a timer exists; tearing down first lets the
	 * new delay and period apply.
	 */
	private void restartOpenTimer(int delay, int period){
		Log.i("0a0a",  "call stopScan from DDDDDD");
		this.stopOpenTimer();
		this.startOpenTimer(delay, period);
		
	}
	/**
	 * Does nothing while openTimer exists. closeTT is scheduled at 0 and openTT at delay, both
	 * repeating every period, so each cycle is a stop followed by a start.
	 */
	public void startOpenTimer(int delay, int period){
		if(openTimer == null){
			this.openTimer= new Timer();
			if (openTT == null) {
				openTT = new TimerTask() {
					@Override
					public void run() {
						// Recorded even when startScan skips because a scan is still running, so
						// the next stop measures from this tick.
						startTimeMillis = new Date().getTime();
						startScan();
						Log.i("iCcur", "start scan now");
					}
				};
			}
			
			if (closeTT == null) {
				closeTT = new TimerTask() {
					@Override
					public void run() {
						Log.i("0a0a",  "call stopScan from CloseTT");
						endTimeMillis = new Date().getTime();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// On API 26+ a stop needs 30 s since the last start tick. With period
							// 24000 the gap is about 23 s, so after its first run this task
							// doesn't stop the scan; with 60000 the gap is 56 s, so it does.
							if (endTimeMillis - startTimeMillis >= 30000)
								stopScan();
						} else {
							stopScan();
						}
						Log.i("iCcur", "stop scan now");
					}
				};
			}
			try{

				Log.i("iCcur", "start the openTT timer");

				// A task can only be scheduled once, so scheduling fails if the tasks were kept
				// after an earlier timer; the catch only logs that.
				openTimer.schedule(closeTT,0, period);
				openTimer.schedule(openTT,delay, period);
			}catch(Exception ex){
				Log.i("05071", ex.getMessage());
			}
		}
		
		
	}
	/**
	 * Cancels the timer and both tasks and nulls all three, so the next startOpenTimer builds
	 * fresh ones.
	 */
	public void stopOpenTimer(){
		if(openTimer!=null){
			openTimer.cancel();
			openTimer = null;
		}
		if(openTT!=null){
			openTT.cancel();
			openTT = null;
		}
		if(closeTT!=null){
			closeTT.cancel();
			closeTT = null;
		}
	}
	/**
	 * Looks only at the first 10 hex digits (record bytes 0-4), and matches the text, so two
	 * adjacent bytes such as 0F F0 also contain "FF".
	 */
	public boolean checkAdv(String s){
		String checkAdv = s.substring(0,10);
		if(checkAdv.contains("FF")){
			return true;
		}
		else
			return false;
	}
	
	   /**
	    * Only broadcasts "update_gui"; receivers do the work.
	    */
	   public void refresh(){
		   Intent intent = new Intent("update_gui");
		   mContext.sendBroadcast(intent);
	   }
	
	/**
	 * Each byte becomes two uppercase digits: 0xAB is -85 as a byte, and -85 & 0xFF = 171, so
	 * 171>>>4=10 gives 'A' and 171&0x0F=11 gives 'B'.
	 */
	private static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	/**
	 * Follows the same steps as connectDevice but doesn't touch the device list, and shows a toast
	 * on failure.
	 */
	private void connectImate(BluetoothDevice device) {
		
		Log.i("jdoe", "the before mBluetoothLeService is :" + mBluetoothLeService);
		// Gives the service binding up to 10 × 100 ms, about 1 s, to deliver mBluetoothLeService.
		for(int i=0;i<10;i++){
			if(mBluetoothLeService!=null){
				Log.i("jdoe", "it is No." + i + "times before it is ok");
				break;
			}else{
				try{
					Thread.sleep(100);
				}catch(Exception ec){
					
				}
			}
		}
		
		// If the service still isn't bound, it rebinds with isScanAgain set, so scanning restarts
		// instead of connecting now.
		if(mBluetoothLeService==null){
			isScanAgain = true;
			this.startBluetoothLeService();
			return;
		}
		
		// The iMate is a new link: its services must be discovered even after an earlier one.
		this.mServicesRdy = false;
		boolean connectFlag = false;
		for (int i = 0; i < 5; i++) {
			Log.i("jdoe", "the mBluetoothLeService is :" + mBluetoothLeService);
			connectFlag = mBluetoothLeService.connect(device.getAddress());
			if (connectFlag) {
				Log.i("jdoe", "connect success to iMate");
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					Log.i("jdoe", "cannot connect to iMate device:" + device.getAddress());
				}
			}
		}
		// After 5 failed connect calls 100 ms apart, it reports ERR_CONNECT_FAIL and stops the
		// connect timeout timer.
		if (!connectFlag) {
			Log.i("jdoe", "connect not ok");
			ToastUtil.showShort("蓝牙连接失败，请重启APP重新配置");
			bleObserver.onError(ERR_CONNECT_FAIL);
			stopConnectTimeoutTimer();
		}else{
			Log.i("bleManager", "connect iMate success_1");
		}
	}
	/**
	 * Waits up to about 1 s for the service, then calls connect up to 5 times, 100 ms apart; it
	 * returns before the GATT link is up, and gattConnectSuc reports the outcome.
	 */
	public void connectDevice(BluetoothDevice device) {
		Log.i("jdoe", "the before mBluetoothLeService is :" + mBluetoothLeService);
		for(int i=0;i<10;i++){
			if(mBluetoothLeService!=null){
				Log.i("jdoe", "it is No." + i + "times before it is ok");
				break;
			}else{
				try{
					Thread.sleep(100);
				}catch(Exception ec){
					
				}
			}
		}

		if(mBluetoothLeService==null){
			isScanAgain = true;
			this.startBluetoothLeService();
			return;
		}
		
		Log.i("jdoe", "the after mBluetoothLeService is :" + mBluetoothLeService);
		boolean connectFlag = false;
		for (int i = 0; i < 5; i++) {
			Log.i("jdoe", "the mBluetoothLeService is :" + mBluetoothLeService);
			connectFlag = mBluetoothLeService.connect(device.getAddress());
			if (connectFlag) {
				Log.i("jdoe", "connect success until No." + i + " times");
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					Log.i("jdoe", "cannot connect device:" + device.getAddress());
				}
			}
		}
		if (!connectFlag) {
			Log.i("jdoe", "connect not ok");
			bleObserver.onError(ERR_CONNECT_FAIL);
			stopConnectTimeoutTimer();
		}else{
			
			Log.i("bleManager", "connect success_1");
			// Marks only the entry at index as connected; that entry matches the device only when
			// the connect came from onItemSelect.
			if(mDeviceInfoList.size()>0){
				for(BleDeviceInfo info : mDeviceInfoList){
					info.setConnect(false);
				}
				mDeviceInfoList.get(index).setConnect(true);
			}
		}
	}
	
	/**
	 * Same waiting and retry steps as connectDevice, for an address string, with no device list
	 * update.
	 */
	public void connectDeviceWithMac(String mac) {
		Log.i("jdoe", "the before mBluetoothLeService is :" + mBluetoothLeService);
		for(int i=0;i<10;i++){
			if(mBluetoothLeService!=null){
				Log.i("jdoe", "it is No." + i + "times before it is ok");
				break;
			}else{
				try{
					Thread.sleep(100);
				}catch(Exception ec){
					
				}
			}
		}
		if(mBluetoothLeService==null){
			isScanAgain = true;
			this.startBluetoothLeService();
			return;
		}
		
		Log.i("jdoe", "the after mBluetoothLeService is :" + mBluetoothLeService);
		boolean connectFlag = false;
		for (int i = 0; i < 5; i++) {
			Log.i("jdoe", "the mBluetoothLeService is :" + mBluetoothLeService);
			connectFlag = mBluetoothLeService.connect(mac);
			if (connectFlag) {
				Log.i("jdoe", "connect success until No." + i + " times");
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					Log.i("jdoe", "cannot connect device:" + mac);
				}
			}
		}
		if (!connectFlag) {
			Log.i("jdoe", "connect not ok");
			bleObserver.onError(ERR_CONNECT_FAIL);
			stopConnectTimeoutTimer();
		}else{
			Log.i("0507", "connect failed now");
		}
	}

	/**
	 * Stores the RSSI seen when the device was first found.
	 */
	private BleDeviceInfo createDeviceInfo(BluetoothDevice device, int rssi) {
		return new BleDeviceInfo(device, rssi);
	}

	/**
	 * With a non-empty filter array it accepts names starting with "iCcur" or "therm", whatever
	 * the array holds; with an empty array any non-null name passes.
	 */
	public boolean checkDeviceFilter(BluetoothDevice device) {
		boolean ret = false;
		String dname = null;
		int filterLen = mDeviceFilter.length;
		
		if (device == null) {
			return false;
		}

		dname = device.getName();

		if(dname == null)
			return false;
		
		if(filterLen>0)	{
			for(int i=0; (i<filterLen)&&(!ret)  ;i++ ) {
				if (device.getName().startsWith("iCcur") || device.getName().startsWith("therm")) {
					ret = true;
				}
			}	
		}else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Also stops and drops scanTimer, then tells the observer that the list changed.
	 */
	private void addDevice(BleDeviceInfo deviceInfo) {
		System.out.println("addDevice"+deviceInfo.getBluetoothDevice().getAddress());
		if(scanTimer!=null){
			scanTimer.stop();
			scanTimer = null;
		}
		mDeviceInfoList.add(deviceInfo);
		
		if(bleObserver!=null){
			bleObserver.onBLEManagerDeviceListChanged();
		}
	}

	/**
	 * Linear search by MAC address; it keeps the list free of duplicates.
	 */
	private boolean deviceInfoExists(String address) {
		for (int i = 0; i < mDeviceInfoList.size(); i++) {
			Log.i("jdoe", "the device in list is:" + mDeviceInfoList.get(i).getBluetoothDevice().getAddress() + " and the device is now" + address);
			if (mDeviceInfoList.get(i).getBluetoothDevice().getAddress().equals(address)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the address isn't in the list.
	 */
	private BleDeviceInfo findDeviceInfo(BluetoothDevice device) {
		for (int i = 0; i < mDeviceInfoList.size(); i++) {
			if (mDeviceInfoList.get(i).getBluetoothDevice().getAddress().equals(device.getAddress())) {
				return mDeviceInfoList.get(i);
			}
		}
		return null;
	}

	/**
	 * Saving the address switches do_callback into saved-device mode for later scans; the scan is
	 * stopped before connecting.
	 */
	public void onItemSelect(int index) {

		mBluetoothDevice = mDeviceInfoList.get(index).getBluetoothDevice();
		this.index = index;
		SharedPreferences preferences = mContext.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("devicename",mBluetoothDevice.getName());
		editor.putString("address",mBluetoothDevice.getAddress());
		editor.commit();
		if (mScanning) {
			this.stopScan();
		}
		connectDevice(mBluetoothDevice);

	}

	/**
	 * On connect it initializes the service and starts InnerService. The observer hears of it, and
	 * a pending rescan starts, only when no device is connected yet.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			
			Log.i("jdoe", "initialize mBluetoothLeService");
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) rawBinder).getService();
			
			Log.i("jdoe", " mBluetoothLeService is now:" + mBluetoothLeService);
			if (!mBluetoothLeService.initialize()) {
				Log.e("bleManager", "Unable to initialize BluetoothLeService");
				return;
			}
			
			Intent startService = new Intent(mContext, InnerService.class);
			Log.i("iCcur", "begin to start tmp service");
			mContext.startService(startService);
			
			// With a device already connected, the service may be rebinding to a live link, so no
			// scan is started.
			if(mBluetoothLeService.numConnectedDevices()<=0){
				bleObserver.onBluetoothLeServiceConnected();
				if(isScanAgain){
					Log.i("bleManager", "startScanAgagin");
					startScanAgain();
				}
				Log.i("bleManager", "BluetoothLeService connected");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			mBluetoothLeService = null;
			bleObserver.onBluetoothLeServiceDisconnected();
			Log.i("bleManager", "BluetoothLeService disconnected");
		}
	};
	
	/**
	 * Clears readiness so the next connection rediscovers services.
	 */
	public void diss(){
		if(mBluetoothLeService!=null)
			mBluetoothLeService.disconnectAll();
		this.mServicesRdy = false;
	}
	
	@SuppressWarnings("unused")
	private void startConnectTimeoutTimer() {
		if(isNeedConnectTimeout){
			if (mConnectTimer == null) {
				mConnectTimer = new CustomTimer(CONNECT_TIMEOUT ,mPgConnectCallback);
			}
			mConnectTimer.start();
		}
	}
	
	private CustomTimerCallback mPgConnectCallback = new CustomTimerCallback() {
		
		@Override
		public void onTimeout() {
			bleObserver.onConnectTimeOut();
		}
		
		@Override
		public void onTick(int arg0) {
		}
	};
	
	/**
	 * Stops the connect timer if one was ever built; it is called on every connect failure.
	 */
	private void stopConnectTimeoutTimer() {
		Log.i("0120", "5");
		if (mConnectTimer != null) {
			Log.i("0120", "6");
			mConnectTimer.stop();
		}
		Log.i("0120", "7");
	}

	public void startServiceDiscovery() {
		Log.i("bleManager", "startServiceDiscovery");		
		// The GATT handle comes from a static on BluetoothLeService, not from the bound instance.
		mBtLeService = BluetoothLeService.getInstance();
		mServiceList = new ArrayList<BluetoothGattService>();
		mBtGatt = BluetoothLeService.getBtGatt();

		Log.i("0507", "mBtGatt:" + mBtGatt + "and mServicesRdy: " + mServicesRdy);
		// This runs once per connection: mServicesRdy stays true until exit, diss,
		// resetServicesReady or connectImate clears it. Services the service already holds are used
		// directly. Otherwise discovery is only started here.
		if (!mServicesRdy && mBtGatt != null) {
			if (mBtLeService.getNumServices() == 0) {
				discoverServices();
			} else {
				displayServices();
			}
		}
	}

	/**
	 * Only starts discovery; the list is cleared only if the start call succeeded, and results
	 * arrive later through the GATT callback.
	 */
	private void discoverServices() {
		Log.i("0507", "discoverServices");
		if (mBtGatt.discoverServices()) {
			mServiceList.clear();
		} else {
			Log.e("bleManager", "Service discovery start failed");
		}
	}

	/**
	 * Sets readiness before reading so a repeated call can't run twice; a failed read resets it
	 * and reports to the observer.
	 */
	public void displayServices() {
		Log.i("0507", "displayServices");
		this.mServicesRdy = true;
		try {
			mServiceList = mBtLeService.getSupportedGattServices();
		} catch (Exception e) {
			e.printStackTrace();
			this.mServicesRdy = false;
		}

		if (this.mServicesRdy) {
			Log.i("jdoe", "jdoe ignore a initCommunication here");
			if(share.getBoolean("isConfigImate", false)){
				Log.i("imate", "init imate communication");
				initImateCommunication();
				ToastUtil.showShort("开始配置imate...");
			}else{
				
				// The upgrade path is taken once, and the flag is cleared so the next connection
				// uses normal setup.
				if(firmwareUpgradeForceConnect){
					initUpgradeCommunication();
					this.firmwareUpgradeForceConnect = false;
				}else {
					initCommunication();
				}
			}
		} else {
			bleObserver.onError("Failed to read services");
		}
	}

	/**
	 * Looks up the main service up to 5 times, 10 ms apart, and stops silently if it's absent,
	 * leaving serv null.
	 */
	private void initCommunication() {
		Log.i("bleManager", "initCommunication");
		for(int i=0;i<5;i++){
			serv = mBtGatt.getService(UUIDConfig.getUUID(UUIDConfig.SERVICE_UUID));
			if(serv!=null)
				break;
			else{
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		Log.i("jdoe", "now the serv is: " + serv);
		if(serv == null){
			return;
		}
		// Only in foreground mode does it flag history sync and send mode {3, history_30ms}; both
		// modes then request the current temperature and set the clock.
		if(!isBackground) {
			Log.i("0507", "now in background mode, will not sync history data");
			Editor esp = share.edit();
			esp.putBoolean("isSyncHistoryData", true);
			esp.commit();
			changeDataTransmissionMode(history_30ms);
		}
		// Each request enables notifications on the data characteristic before writing the config
		// characteristic.
		getCurrentTemperature();
		syncCurrentTime();
		
	}
	
	/**
	 * Sends the saved Wi-Fi SSID, with "perffun" as the default when none is stored, as mode 1.
	 */
	private void initImateCommunication(){
		Log.i("bleManager", "initImateCommunication");
		for(int i=0;i<5;i++){
			serv = mBtGatt.getService(UUIDConfig.getUUID(UUIDConfig.SERVICE_IMATE_UUID));
			if(serv!=null)
				break;
			else{
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		Log.i("jdoe", "now the serv is: " + serv);
		if(serv == null){
			return;
		}
		configImateInfo(1, share.getString("wifi_ssid", "perffun"));
	}
	
	/**
	 * Only finds the main service and sets serv; it sends no command.
	 */
	private void initUpgradeCommunication(){
		Log.i("bleManager", "initUpgradeCommunication");
		for(int i=0;i<5;i++){
			serv = mBtGatt.getService(UUIDConfig.getUUID(UUIDConfig.SERVICE_UUID));
			if(serv!=null)
				break;
			else{
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		Log.i("jdoe", "now the serv is: " + serv);
		if(serv == null){
			return ;
		}
		
	}
	
	/**
	 * Retries the characteristic lookup up to 5 times, 10 ms apart, and saves status 2 before
	 * doing so.
	 */
	public void configImateInfo(int mode, String text){
		
		Editor editor = share.edit();
		editor.putInt("imate_config_status", 2);
		editor.commit();
		
		
		BluetoothGattCharacteristic characConfig = null;
		BluetoothGattCharacteristic characData = null;
		for(int i=0;i<5;i++){
			characConfig = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.IMATE_CONFIG_UUID)); 
			characData = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.IMATE_DATA_UUID));
			if(characConfig!=null && characData!=null){
				break;
			}else{
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(characConfig != null && characData != null){
			// 20-byte payload (longer for a text over 18 bytes): mode, text length, text bytes, zero padding
			byte[] b = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			byte[] textBytes = StringToByte(text, "UTF-8");
			// The cast keeps the low 8 bits, so a text over 127 bytes gives a negative length
			// byte; 200 bytes, for example, gives -56.
			byte length = (byte)textBytes.length;
			byte[] data = new byte[]{1, length};
			
			// Modes 1-3 go out as given; any other value is sent as 4.
			if(mode == 1){
				data[0] = 0x01;
			}else if(mode == 2){
				data[0] = 0x02;
			}else if(mode == 3){
				data[0] = 0x03;
			}else{
				data[0] = 0x04;
			}
			byte[] task = byteMerger(data, textBytes);
			
	        // task is 2 bytes plus the text. For example, "home" gives mode, 4, h, o, m, e and
	        // then 14 zero bytes. A text over 18 UTF-8 bytes makes task longer than 20 bytes,
	        // and the frame then grows to fit it.
	        if (task.length > b.length) {
	            b = new byte[task.length];
	        }
	        for (int i = 0; i < task.length; i++) {
	            b[i] = task[i];
	        }
	        
			characConfig.setValue(b);
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		}else{
			Log.i("bleManager", "characConfig || characData == null");
			ToastUtil.showShort("获取蓝牙属性失败，请重启APP重新配置");
		}
	}
	
	/**
	 * Sends {2, 0} to the power config characteristic after the same retried lookup.
	 */
	public void getCurrentBatteryPower(){
		Log.i("test1", "getCurrentBatteryPower");
		BluetoothGattCharacteristic characConfig = null;
		BluetoothGattCharacteristic characData = null;
		for(int i=0;i<5;i++){
			characConfig = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID));
			characData = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID));
			if(characConfig!=null && characData!=null){
				break;
			}else{
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(characConfig != null && characData != null){
			
			characConfig.setValue(new byte[]{2, 0});
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		}else{
			Log.i("bleManager", "characConfig || characData == null");
		}
	}

	/**
	 * Writes {1}; closeCurrentTemperature writes {0} to the same characteristics.
	 */
	private void getCurrentTemperature() {
		Log.i("bleManager", "getCurrentTemperature");
		BluetoothGattCharacteristic characConfig = null;
		BluetoothGattCharacteristic characData = null;
		for(int i=0;i<5;i++){
			characConfig = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.CURRENT_TEMPERATURE_CONFIG_UDID));
			characData = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID));
			if(characConfig!=null && characData!=null){
				break;
			}else{
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(characConfig != null && characData != null){
			characConfig.setValue(new byte[]{1});
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		}else{
			Log.i("bleManager", "characConfig || characData == null");
		}
	}
	
	/**
	 * Uses serv without checking it, so a connection must have set serv first.
	 */
	public void closeCurrentTemperature(){
		Log.i("bleManager", "closeCurrentTemperature");
		Log.i("oad", "the serv now is : " + serv);
		BluetoothGattCharacteristic characConfig = null;
		BluetoothGattCharacteristic characData = null;
		for(int i=0;i<5;i++){
			characConfig = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.CURRENT_TEMPERATURE_CONFIG_UDID));
			characData = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID));
			if(characConfig!=null && characData!=null){
				break;
			}else{
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(characConfig != null && characData != null){
			characConfig.setValue(new byte[]{0});
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		}else{
			Log.i("bleManager", "characConfig || characData == null");
		}
	}
	
	/**
	 * Frame is a 0 byte followed by the 19 UTF-8 bytes of "yyyy-MM-dd HH:mm:ss", 20 bytes in all;
	 * no retry is done for the lookup.
	 */
	private void syncCurrentTime() {
		Log.i("asmith", "syncCurrentTime");
		BluetoothGattCharacteristic characConfig = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.SET_CURRENT_TIME_CONFIG_UDID));
		Log.i("0507", "characConfig:" + characConfig);
		BluetoothGattCharacteristic characData = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.SET_CURRENT_TIME_DATA_UDID));
		if(characConfig != null && characData != null){
			byte[] result = new byte[]{0};
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			byte[] nowDate = StringToByte(sdf.format(new Date()), "UTF-8");
			byte[] task = byteMerger(result, nowDate);
			Log.i("I0528", "study:" + ByteToString(task, "UTF-8"));
		        
			characConfig.setValue(task);
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		}
	}
	
	/**
	 * Concatenates the two arrays; {0} plus 19 bytes gives 20.
	 */
	public static byte[] byteMerger(byte[] byte_1, byte[] byte_2){  
	    byte[] byte_3 = new byte[byte_1.length+byte_2.length];  
	    System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);  
	    System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);  
	    return byte_3;  
	}  
	
	/**
	 * NUL characters become spaces, so zero padding shows as blanks.
	 */
	public static String ByteToString(byte[] bytes, String encoding){
		Log.i("0507", "ByteToString()");
		String string = null;
		try {
			string = new String(bytes, encoding);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		string = string.replaceAll("\0", " ");
		return string;
	}
	
	public static byte[]  StringToByte(String string, String encoding) {
		return StringToByte(string, encoding, false);
	}
	
	/**
	 * A null or whitespace-only string gives an empty array, so "  " yields length 0; an encoding
	 * error returns null.
	 */
	public static byte[]  StringToByte(String string, String encoding, boolean ShowNull) {
		Log.i("0507", "StringToByte()");
        byte[] bRet = null;
        try {
            if (string != null && !string.trim().equals("")) {
                bRet = string.getBytes(encoding);
            } else {
                bRet = new byte[0];
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
 
        return bRet;
    }
	
	/**
	 * Sends {3, mode} through the power characteristics.
	 */
	public void changeDataTransmissionMode(byte mode) {
		this.batteryUID((byte)3,mode);
	}
		/**
		 * Sends {0, 2} through the same characteristics.
		 */
		public void getCurrentBattery(){
			Log.i("haha", "in getCurrentBattery function");
			this.batteryUID((byte)0x00, (byte)0x02);
		}
		
		/**
		 * Writes {0x05, 0x06} to the power characteristics with no retried lookup.
		 */
		public void changeTo4dbm(){
			Log.i("rssi", "切换到4dbm模式" + "===serv1:" + serv);
			BluetoothGattCharacteristic characConfig = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID));
			Log.i("rssi", "111");
			BluetoothGattCharacteristic characData = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID));
			Log.i("rssi", "222");
			if(characConfig != null && characData != null){
				characConfig.setValue(new byte[] {0x05, 0x06});
				mBtLeService.setCNotification(characData, true);
				mBtLeService.write(characConfig);
				
			}
			
			
		}
		
	
		
		
	
	/**
	 * Shared two-byte writer for the power characteristics; nothing is sent if either
	 * characteristic is missing.
	 */
	public void batteryUID(byte mode,byte mode2){
		Log.i("0107", "serv:" + serv);
		BluetoothGattCharacteristic characConfig = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID));
		BluetoothGattCharacteristic characData = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID));
		if(characConfig != null && characData != null){
			Log.i("iCcur", "change mode now: mode: " + mode +  " and mode2 is: " + mode2);
			characConfig.setValue(new byte[] {mode, mode2});
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		}
	}
	
	/**
	 * Sends the string's bytes in the platform default charset, not a fixed encoding.
	 */
	public void syncHistoryTemperature(String minuteStr){
		BluetoothGattCharacteristic characConfig = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.HISTORY_VALUE_SYNC_CONFIG_UDID));
		BluetoothGattCharacteristic characData = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.HISTORY_VALUE_SYNC_DATA_UDID));
		if(characConfig != null && characData != null){
			byte[] minute = minuteStr.getBytes();
			Log.i("sync", "the sync time is from: " + minuteStr);
			characConfig.setValue(minute);
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
			Log.i("0113", "characData.getValue():" + characConfig.getValue());
		}
	}
	
	/**
	 * Writes {0} to the series ID characteristics with no retry.
	 */
	private void getDeviceSequenceNumber(){
		BluetoothGattCharacteristic characConfig = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.SERIES_ID_CONFIG_UDID));
		BluetoothGattCharacteristic characData = serv.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.SERIES_ID_DATA_UDID));
		if(characConfig != null && characData != null){
			characConfig.setValue(new byte[] {0x0});
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		}
	}
	
	private String getNowDate(){
		Date now = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(now);
	}
	/**
	 * Returns null while no service is bound.
	 */
	public Intent getServiceIntent(){
		Log.i("0416", "mBluetoothLeService:" + mBluetoothLeService);
		if(mBluetoothLeService==null)
			return null;
		else
		return mBluetoothLeService.getServiceIntent();
	}
	
	/**
	 * Needs a bound service.
	 */
	public void readRssi(){
		mBluetoothLeService.readrssi();
	}

	/**
	 * Every path uses notification ID 1. From API 26 only bleService goes to the foreground, with
	 * a notification on a channel created here; creating a channel whose ID already exists doesn't
	 * add another. Below that, bleService gets an empty Notification, and from API 18
	 * helperService is put in the foreground with the same ID and then stopped.
	 */
	public void setForeground(Service bleService,Service helperService){
		if(bleService!= null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String NOTIFICATION_CHANNEL_ID = "com.misarex.activity";
				String channelName = "com.misarex.activity";
				NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
						channelName, NotificationManager.IMPORTANCE_HIGH);
				((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
				Notification notification = new Notification.Builder(getContext(), NOTIFICATION_CHANNEL_ID).build();
				bleService.startForeground(1, notification);

			} else {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					bleService.startForeground(1, new Notification());

				} else {
					bleService.startForeground(1, new Notification());
					Log.i("iCcur", " this is great --------------------------");

					if(helperService!= null){
						helperService.startForeground(1, new Notification());
						helperService.stopSelf();
					}

				}

			}
		}
	}
	public void reGattConnect() {
		
	}
}
