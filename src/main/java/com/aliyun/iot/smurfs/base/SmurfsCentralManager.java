/*
 * Keeps one process-wide Bluetooth manager that tracks adapter power state for listeners and
 * connects to LE devices by address. preload stores the context and registers a receiver for
 * adapter state broadcasts, which updates centralStatus and notifies listeners; connect relies on
 * that stored context. connect reaches a bonded device directly. Otherwise it queues the request,
 * starts a scan and arms a 7000 ms timeout. Each scan result is matched against the queue,
 * connected and removed, and the scan stops once the queue is empty or the timeout clears it.
 */
package com.aliyun.iot.smurfs.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.iot.smurfs.listener.CentralManagerUpdateStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SmurfsCentralManager {
    private static SmurfsCentralManager instance;
    public Context context;
    private BluetoothAdapter bluetoothAdapter;
    public boolean isBroadcase = false;
    /**
     * Starts as powerOn and is set to powerOff in preload when the adapter is missing or disabled.
     * After that it follows the ON and OFF broadcasts.
     */
    public String centralStatus = "powerOn";
    private BroadcastReceiver stateReceiver;

    private ScanCallback scanCallback;
    private ScanSettings scanSettings;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Holds connect requests waiting for a scan hit, at most one per address compared
     * case-insensitively, because queueConnect drops older entries for the same address.
     */
    private ArrayList<ConnectParam> pendingConnects = new ArrayList<ConnectParam>();
    /**
     * The single timeout shared by all pending connects; queueConnect reschedules it for each
     * queued request.
     */
    private Runnable stopScanTimeoutTask;
    private Handler handler;


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private SmurfsCentralManager() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The listener list is created together with the instance, so it exists before any add, remove
     * or broadcast uses it.
     */
    public static SmurfsCentralManager getInstance() {
        if (SmurfsCentralManager.instance == null) {
            SmurfsCentralManager.instance = new SmurfsCentralManager();
            SmurfsCentralManager.instance.stateListeners = new ArrayList<CentralManagerUpdateStateListener>();
        }
        return SmurfsCentralManager.instance;
    }
    private List<CentralManagerUpdateStateListener> stateListeners;

    /**
     * A listener already in the list is not added again, so it is notified once per state change.
     */
    public void addUpdateStateListener(CentralManagerUpdateStateListener listener) {
        if (!this.stateListeners.contains(listener)) {
            this.stateListeners.add(listener);
        }
    }

    public void removeUpdateStateListener(CentralManagerUpdateStateListener listener) {
        this.stateListeners.remove(listener);
    }

    /**
     * Must run before connect, because without the stored context connect neither connects nor
     * queues. Each call registers another receiver with the given context.
     */
    public void preload(Context context) {

        this.context = context;
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            this.centralStatus = "powerOff";
        }

        this.stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    Log.i("SmurfsCM", "onReceive,state="+state);
                    String status = "";
                    // Only STATE_ON and STATE_OFF set a status. The turning-on and turning-off
                    // states leave it empty, so listeners hear only powerOn or powerOff.
                    switch (state) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            status = "powerOn";
                            SmurfsCentralManager.this.centralStatus = "powerOn";
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            status = "powerOff";
                            SmurfsCentralManager.this.centralStatus = "powerOff";
                            break;
                    }
                    if (!status.equals("")) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("event", status);
                            object.put("data", "");
                            object.put("uuid", "");
                            for (CentralManagerUpdateStateListener listener : SmurfsCentralManager.this.stateListeners) {
                                listener.onStateUpdate(status);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        context.registerReceiver(stateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Returns a GATT handle only when a bonded device matches mac case-insensitively and a context
     * is set. Otherwise it returns null, and if a context exists the connection is made later from
     * a scan result with the same callback. mac must be non-null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGatt connect(String mac, BluetoothGattCallback callback) {

        Set<BluetoothDevice> set = this.bluetoothAdapter.getBondedDevices();
        if(set!=null) {
            for (BluetoothDevice item : set) {
                if (item.getAddress().toLowerCase().equals(mac.toLowerCase())) {
                    Log.i("SmurfsCM", "尝试直接连接设备");
                    if ((this.context != null)) {
                        return item.connectGatt(this.context, false, callback);
                    }
                }
            }
        }
        if (this.context != null) {
            queueConnect(this.context, callback, mac);
        }
        Log.i("SmurfsCM", "-- 尝试扫描连接设备");

        return null;
    }


    /**
     * Replacing any earlier entry for this address means only the newest callback is used. Each
     * call restarts scanning and the timeout, so the timeout counts from the latest request:
     * queueing A at 0 ms and B at 3000 ms ends the scan at 10000 ms and drops whichever is still
     * pending.
     */
    private void queueConnect(Context context, final BluetoothGattCallback callback, final String address)
    {
        ArrayList<ConnectParam> items = new ArrayList<ConnectParam>();
        for(ConnectParam paramItem : this.pendingConnects)
        {
            if(paramItem.address.toLowerCase().equals(address.toLowerCase()))
            {
                items.add(paramItem);
            }
        }
        this.pendingConnects.removeAll(items);
        this.pendingConnects.add(new ConnectParam(context, callback, address));
        this.startScanning();
        // Created lazily on the main looper, so the timeout task runs on the main thread.
        if(this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        // Cancels the previous timeout before replacing it; otherwise the old task would still
        // fire at its own time and clear the queue early.
        this.handler.removeCallbacks(this.stopScanTimeoutTask);
        this.stopScanTimeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.i("SmurfsCM", "automatically stop scan after timeout. timeout:"+7000);
                // Connects still pending at the timeout are dropped with the scan, so a later
                // scan neither connects them nor keeps running for them.
                SmurfsCentralManager.this.pendingConnects.clear();
                SmurfsCentralManager.this.stopScan();
            }
        };
        this.handler.postDelayed(this.stopScanTimeoutTask, 7000);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void onDeviceScanned(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        Log.d("SmurfsCM", "扫描到设备-- mac:" + device.getAddress() + " ||  name:"+device.getName());
        if (device.getAddress().toLowerCase().equals("F4:5C:89:96:F0:5A".toLowerCase())
                || device.getAddress().toLowerCase().equals("18:7A:93:06:16:A6".toLowerCase())) {
            Log.w("SmurfsCM", "找到测试设备!!!!!!!!!");
        }
        // Only the first pending entry for this address is connected, which is enough because
        // queueConnect keeps at most one per address.
        ConnectParam target = null;
        for(ConnectParam paramItem : this.pendingConnects)
        {
            Log.d("SmurfsCM", "task item mac:" + paramItem.address);

            if(paramItem.address.toLowerCase().equals(device.getAddress().toLowerCase()))
            {
                Log.d("SmurfsCM","启动连接到设备-- mac:" + device.getAddress() + " ||  name:"+device.getName());
                target = paramItem;
                device.connectGatt(target.context, false, target.callback);
                // The timeout is cancelled only with the last pending entry; the others still
                // need it to end the scan.
                if(this.handler != null && this.pendingConnects.size() == 1)
                {
                    this.handler.removeCallbacks(this.stopScanTimeoutTask);
                }
                break;
            }
        }
        if(target != null)
        {
            this.pendingConnects.remove(target);
        }
        // Runs on every scan result, matched or not, so the scan stops as soon as the queue is
        // empty.
        this.stopScanRequest();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startScanning()
    {
        Log.i("SmurfsCM", "-- 设备开始扫描");
        // Callbacks are rebuilt here when stopScan has cleared them. Above API 21 the scan uses
        // the scanner; otherwise it uses the older adapter call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = this.bluetoothAdapter
                    .getBluetoothLeScanner();
            if(scanCallback == null) {
                this.initScanCallbacks();
            }
            if (scanner != null) {
                scanner.startScan(null, scanSettings, scanCallback);
            }
        } else {
            if(leScanCallback == null) {
                this.initScanCallbacks();
            }
            this.bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopScan() {
        // The else branch runs on older API levels, and also on newer ones once scanCallback has
        // been cleared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && this.scanCallback != null) {
            BluetoothLeScanner scanner = this.bluetoothAdapter.getBluetoothLeScanner();
            // The scanner is null while Bluetooth is off, and then no scan is left to stop.
            if (scanner != null) {
                scanner.stopScan(this.scanCallback);
            }
            Log.i("SmurfsCM", "-- 设备停止扫描");

            // Clearing the callback makes the next startScanning build fresh callbacks, and makes
            // a repeated stopScan skip the stop call.
            this.scanCallback = null;
        } else {
            if(this.leScanCallback != null) {
                this.bluetoothAdapter.stopLeScan(this.leScanCallback);
                Log.i("SmurfsCM", "-- 设备停止扫描");

                this.leScanCallback = null;
            }
        }
    }

    /**
     * Stops the scan only when no connect is pending, so a caller that has finished cannot end a
     * scan another request still waits on.
     */
    public void stopScanRequest() {
        if(pendingConnects.size() == 0)
        {
            this.stopScan();
        }
    }

    /**
     * Drops every pending connect for mac, compared case-insensitively, then stops the scan only
     * if none remain. An armed timeout is left to fire.
     */
    public void stopScanRequest(String mac) {
        ArrayList<ConnectParam> items = new ArrayList<ConnectParam>();
        for(ConnectParam param : this.pendingConnects)
        {
            if(param.address.toLowerCase().equals(mac.toLowerCase()))
            {
                items.add(param);
            }
        }
        this.pendingConnects.removeAll(items);
        this.stopScanRequest();
    }

    /**
     * leScanCallback is created only with a context whose package manager reports BLE. Above API
     * 21 the scanner callback and low-power settings are built as well, and both callbacks route
     * results to onDeviceScanned.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initScanCallbacks() {
        if (this.context != null && this.context.getPackageManager() != null) {
            PackageManager packageManager = this.context.getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        SmurfsCentralManager.this.onDeviceScanned(device, rssi, scanRecord);
                    }
                };
            }
        }


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            this.scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
            this.scanCallback = new ScanCallback() {
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.e("SmurfsCM", "api21+ 启动扫描失败,error:" + errorCode);
                }

                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        // Unwraps the result into the same device, signal strength and
                        // advertisement bytes that the older callback delivers.
                        SmurfsCentralManager.this.onDeviceScanned(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                }

                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }
            };
        }
    }

    /**
     * One queued connect request: the context and callback that connectGatt uses when a scan
     * result matches address.
     */
    public class ConnectParam {
        Context context;
        BluetoothGattCallback callback;
        String address;
        public ConnectParam(Context context, BluetoothGattCallback callback, String address)
        {
            this.context = context;
            this.callback = callback;
            this.address = address;
        }
    }

}
