/*
 * Runs a Bluetooth LE discovery scan and reports advertising devices to a PairSceneListener,
 * optionally filtered. The constructor builds the scan callbacks and looks up the default adapter.
 * enter starts a scan through either the newer scanner API or the older adapter API, depending on
 * SDK level, and exit stops it through the same API. Both kinds of callback feed onDeviceFound,
 * which checks the current Filtersetting against the devices seen so far before notifying the
 * listener.
 */
package com.aliyun.iot.smurfs.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.aliyun.iot.smurfs.listener.PairSceneListener;
import com.aliyun.iot.smurfs.utils.BluetoothUtil;
import com.aliyun.iot.smurfs.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class PairScene {
    private PairSceneListener listener;
    /**
     * Holds every device seen since construction, whether or not it was reported. It only ever
     * grows, so it survives exit and a later enter, and duplicates are judged across scans.
     */
    private List<BluetoothDevice> discoveredDevices;
    private Filtersetting filterSetting = new Filtersetting(false, false);
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    //21以下
    private BluetoothAdapter.LeScanCallback leScanCallback;
    //21以上
    private ScanCallback scanCallback;
    //21以上搜索设置
    private ScanSettings scanSettings;

    /**
     * These filter flags are read for every found device. Both must be non-null, since
     * onDeviceFound unboxes them. The default skips neither duplicates nor devices that fail the
     * alink check.
     */
    class Filtersetting {
        private Boolean ignoreDuplicates;
        private Boolean alinkOnly;

        public Filtersetting(Boolean ignoreDuplicates, Boolean alinkOnly) {
            this.alinkOnly = alinkOnly;
            this.ignoreDuplicates = ignoreDuplicates;
        }
    }

    public PairScene(Context context, PairSceneListener listener) {
        this.discoveredDevices = new ArrayList<BluetoothDevice>();
        this.listener = listener;
        initScanCallbacks(context);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    /**
     * Returns false only when there is no adapter or it is disabled, so true means the adapter was
     * usable, not that a scan began. API levels above 21 use the scanner, levels 19 through 21 use
     * startLeScan, and level 18 or lower starts nothing.
     */
    public Boolean enter() {
        Log.d("sps", "enter");

        if ((bluetoothAdapter == null) || !bluetoothAdapter.isEnabled()) {
            Log.e("sps", ">>> pariScene enter failed , adapter unable");
            return false;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            // The scanner is null when Bluetooth is not on, and then no scan starts.
            if (leScanner != null)
                leScanner.startScan(null, scanSettings, scanCallback);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void exit() {
        Log.d("sps", "exit");
        // Uses the same SDK split as enter, so the stop call matches the API that started the
        // scan. The callbacks are kept, since a later enter starts its scan with them again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner == null) {
                return;
            }
            Log.i("sps", "-- 设备停止扫描 21");
            leScanner.stopScan(scanCallback);
        } else {
            if (bluetoothAdapter == null) {
                return;
            }
            Log.i("sps", "-- 设备停止扫描");
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Replaces both flags at once. The new filter applies from the next found device, even during
     * a running scan.
     */
    public void setfilterSetting(Boolean ignoreDuplicates, Boolean alinkOnly) {
        filterSetting = new Filtersetting(ignoreDuplicates, alinkOnly);

    }

    /**
     * leScanCallback is built only when a context is given and the device reports the BLE feature.
     * scanCallback and the low-latency settings are built only above API 21, the same split enter
     * uses.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initScanCallbacks(Context context) {

        if (context != null && context.getPackageManager() != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        onDeviceFound(device, rssi, scanRecord);
                    }
                };
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanCallback = new ScanCallback() {
                @Override
                public void onScanFailed(int errorCode) {
                    Log.e("sps", "api21+ 启动扫描失败,error:" + errorCode);
                }

                public void onScanResult(int callbackType, ScanResult result) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        // Unwraps the result into the same device, signal strength and raw
                        // advertisement bytes that the older callback passes.
                        onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                }

                public void onBatchScanResults(List<ScanResult> results) {

                }
            };
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void onDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

        Log.d("sps", "mac:" + device.getAddress() + " name:" + device.getName() + " scanRecord:" + Util.toHexString(scanRecord));

        if (PairScene.this.listener == null) {
            return;
        }
        String mac = device.getAddress();
        // Logs a warning when the address matches either of two fixed addresses; nothing else
        // depends on this check.
        if (device.getAddress().toLowerCase().equals("F4:5C:89:96:F0:5A".toLowerCase())
                || device.getAddress().toLowerCase().equals("18:7A:93:06:16:A6".toLowerCase())) {

            Log.w("sps", "找到测试设备!!!!!!!!!");
        }

        // Either filter can mark the device ignored. Example with ignoreDuplicates on: at the
        // first sighting the device is not in the list, so it is reported and added; at the second
        // sighting it is in the list and is ignored.
        Boolean ignore = false;
        if (filterSetting.ignoreDuplicates) {
            if (discoveredDevices.contains(device)) {
                ignore = true;
            }
        }
        if (filterSetting.alinkOnly) {
            if (!BluetoothUtil.isAlinkDevice(scanRecord)) {
                ignore = true;
            }
        }
        // The device is recorded even when it is ignored. So with both flags on, a device rejected
        // by alinkOnly the first time is also treated as a duplicate afterwards.
        if (!discoveredDevices.contains(device)) {
            discoveredDevices.add(device);
        }
        if (!ignore) {
            // mac is the address read before filtering, passed alongside the device itself.
            PairScene.this.listener.onDiscoverPeripheral(device, rssi, scanRecord, mac);

            Log.i("sps", ">>> mac:" + mac);
        }

    }

}
