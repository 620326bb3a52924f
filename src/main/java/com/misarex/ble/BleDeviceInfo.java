package com.misarex.ble;

import android.bluetooth.BluetoothDevice;

/** A device found by the scan, with its signal strength and whether it is the connected one. */
public class BleDeviceInfo {
    private BluetoothDevice bluetoothDevice;
    private int rssi;
    private boolean connect;

    public BleDeviceInfo(BluetoothDevice device, int rssi) {
        this.bluetoothDevice = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
