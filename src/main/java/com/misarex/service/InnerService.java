package com.misarex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.misarex.BluetoothLeService;
import com.misarex.ble.BLEManager;

/**
 * Started once the BLE service is bound, to bring that service to the foreground.
 */
public class InnerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BLEManager.sharedBleManage().setForeground(BluetoothLeService.getInstance(), this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
