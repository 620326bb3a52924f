package com.misarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.misarex.activity.MainActivity;
import com.misarex.activity.R;
import com.misarex.ble.BLEManager;
import com.misarex.ble.UUIDConfig;
import com.misarex.dao.LocalDao;
import com.misarex.util.GattInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

/** Plays the thermometer through Robolectric's Bluetooth shadows for tests that drive MainActivity. */
public abstract class ThermometerTest extends AppTest {
    protected static final String ADDRESS = "C0:FF:EE:00:00:01";
    /** An advertisement carrying 36.50 °C (0x0E42) body and 31.00 °C (0x0C1C) ambient temperature. */
    protected static final byte[] ADVERT = {0x0B, (byte) 0xFF, 0, 0, 0, 0x0E, 0x42, 0x0C, 0x1C};

    protected Application app;
    protected BluetoothAdapter adapter;
    protected BluetoothLeService service;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected BluetoothDevice device;
    protected BluetoothGatt gatt;
    private final Map<String, List<byte[]>> writes = new HashMap<>();

    /** Clears the statics, turns Bluetooth LE on, runs AsyncTasks inline and hands in the bound service. */
    @Before
    public void bluetoothOn() {
        // Clips last an hour: Robolectric doubles a looping clip's events at each completion.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        app = RuntimeEnvironment.getApplication();
        BLEManager.deleteBLEManager();
        BLEManager.sharedBleManage().setScanStatus(false);
        BLEManager.setRssi(100);
        ReflectionHelpers.setStaticField(BluetoothLeService.class, "sIsWriting", false);
        ReflectionHelpers.setStaticField(BluetoothLeService.class, "mThis", null);
        ReflectionHelpers.setStaticField(LocalDao.class, "helper", null);
        MainActivity.sleepModle = false;
        MainActivity.isBleConnect = false;
        MainActivity.isSynced = false;
        MainActivity.setColdWarningStage(0);
        MainActivity.setAlarm(1);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(BluetoothLeService.class).create().get();
        service.clearQueue();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                written(intent.getStringExtra(BluetoothLeService.EXTRA_UUID))
                        .add(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA));
            }
        }, new IntentFilter(BluetoothLeService.ACTION_DATA_WRITE));
    }

    /** Stops the timers that the screen, the manager and the service leave running. */
    @After
    public void stopTimers() {
        BLEManager.sharedBleManage().stopOpenTimer();
        BluetoothLeService.cleanColdTimer();
        cancel(ReflectionHelpers.getStaticField(MainActivity.class, "coldTimer"));
        ReflectionHelpers.setStaticField(MainActivity.class, "coldTimer", null);
        if (main != null) {
            for (String timer : new String[] {"commonTimer", "blinkTimer", "mTimer"}) {
                cancel(ReflectionHelpers.getField(main, timer));
            }
            controller.pause().stop().destroy();
        }
    }

    private static void cancel(Object timer) {
        if (timer != null) {
            ((Timer) timer).cancel();
        }
    }

    /** Opens the main screen as the app does and lets the BLE service bind. */
    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** Taps the centre text, lets the scan find a thermometer named name at address, and picks it. */
    protected BluetoothDevice pick(String name, String address) {
        main.findViewById(R.id.animation_wendu_now_top).performClick();
        idle();
        device = remote(name, address);
        advertise(device, -50, new byte[] {2, 1, 6, 0, 0, 0, 0, 0, 0});
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_device);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        return device;
    }

    /** The remote device at address, named name. */
    protected BluetoothDevice remote(String name, String address) {
        BluetoothDevice remote = adapter.getRemoteDevice(address);
        shadowOf(remote).setName(name);
        return remote;
    }

    /** A primary service whose characteristics are writable and notify, each with its config descriptor. */
    protected static BluetoothGattService service(String uuid, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : characteristics) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(id),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        return service;
    }

    /** The device on the link the app has opened offers service. */
    protected void offer(BluetoothGattService service) {
        gatt = BluetoothLeService.getBtGatt();
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(gatt).addDiscoverableService(service);
    }

    /** Makes the picked device accept the GATT link with the cccc1e08 service and its aa0x characteristics. */
    protected BluetoothGatt connect() {
        String[] characteristics = new String[10];
        for (int i = 0; i < characteristics.length; i++) {
            characteristics[i] = String.format("ccccaa%02x-93d4-4c06-bcba-e719578f1408", i + 1);
        }
        offer(service(UUIDConfig.SERVICE_UUID, characteristics));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return gatt;
    }

    /** The thermometer iCcur-T1 at ADDRESS, saved as by an earlier pick; commit() stores it. */
    protected static SharedPreferences.Editor savedThermometer() {
        return prefs().edit().putString("devicename", "iCcur-T1").putString("address", ADDRESS);
    }

    /** Starts the main screen with the thermometer saved; it then sends ADVERT at rssi to the scan started. */
    protected void advertisedReading(int rssi) {
        savedThermometer().commit();
        startMain();
        device = remote("iCcur-T1", ADDRESS);
        advertise(device, rssi, ADVERT);
    }

    /** A live reading as the thermometer sends it: body and ambient temperature in hundredths, "BBBBEEEE". */
    protected static byte[] reading(String bodyAndEnv) {
        return bodyAndEnv.getBytes(StandardCharsets.US_ASCII);
    }

    /** Starts the main screen with a thermometer picked and connected. */
    protected MainActivity startConnected() {
        startMain();
        pick("iCcur-T1", ADDRESS);
        connect();
        return main;
    }

    /** The thermometer notifies value on characteristic uuid (a UUIDConfig id). */
    protected void notify(String uuid, byte[] value) {
        notifyOn(UUIDConfig.SERVICE_UUID, uuid, value);
    }

    /** The device notifies value on characteristic uuid of service. */
    protected void notifyOn(String service, String uuid, byte[] value) {
        BluetoothGattCharacteristic c = gatt.getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(uuid));
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle();
    }

    /** The running scan receives an advertisement record from a device. */
    protected void advertise(BluetoothDevice from, int rssi, byte[] record) {
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(from, rssi, record);
        idle();
    }

    /** The values written so far to characteristic uuid (a UUIDConfig id), oldest first. */
    protected List<byte[]> written(String uuid) {
        return writes.computeIfAbsent(uuid, key -> new ArrayList<>());
    }
}
