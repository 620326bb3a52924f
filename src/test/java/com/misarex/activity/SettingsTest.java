/*
 * Tests the settings screen. Its rows open other screens or dialogs, and its bottom-sheet pickers
 * and bitmap switches write preferences. The unit toggle converts the stored alarm values,
 * unbinding clears the saved device, and the emergency contact it stores is used by the main
 * screen's message button. settings() opens settings from the main screen's left button and pauses
 * main, keeping both in fields so a test can resume main and see what settings changed. Playback
 * is observed through ShadowMediaPlayer, contacts through a nested content provider, and the
 * device through the shadow GATT of BluetoothLeService.
 */
package com.misarex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.misarex.AppTest;
import com.misarex.BluetoothLeService;
import com.misarex.ble.BLEManager;
import com.misarex.ble.UUIDConfig;
import com.misarex.util.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTest {
    /**
     * Set only by settings(); tests that build SettingActivity directly leave mainScreen and main
     * null.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    private SettingActivity settings() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        main.findViewById(R.id.left_btn).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        // Main is paused rather than destroyed, so a test can later resume it.
        mainScreen.pause();
        return Robolectric.buildActivity(SettingActivity.class, open).setup().get();
    }

    /**
     * Clicks the view and returns the class name of the next activity the given screen started.
     */
    private static String follow(android.app.Activity a, int view) {
        a.findViewById(view).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens a picker row, taps the list entry at position, then confirms. */
    private static void pick(SettingActivity s, int row, int position) {
        s.findViewById(row).performClick();
        idle();
        assertEquals(View.VISIBLE, s.findViewById(R.id.bottom_lay).getVisibility());
        ListView list = (ListView) s.findViewById(R.id.listview);
        // setSelection brings the entry into view, and 100 ms of looper time lets the list lay
        // out. The child index is position minus the first visible position: position 40 with 36
        // first visible is child 4.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        s.findViewById(R.id.repeat_confirm).performClick();
        idle();
        assertEquals(View.GONE, s.findViewById(R.id.bottom_lay).getVisibility());
    }

    /** From now on, the sources the media player is given, in order. */
    private static List<DataSource> played() {
        // Replaces the media info provider for players set up afterwards. Each data source is
        // recorded, in order, and described as lasting 500 ms with no preparation delay.
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        return played;
    }

    /** Slides a bitmap switch to its right (true) or left end and lets go. */
    private static void slide(SettingActivity s, int id, boolean right) {
        View toggle = s.findViewById(id);
        // x is the view's right edge or 0, and y 1 lies inside the view. Down and up share one
        // time and place, so the switch sees a tap at that end.
        float x = right ? toggle.getWidth() : 0;
        long t = SystemClock.uptimeMillis();
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void rowsOpenTheirScreensAndThePrivacyText() {
        SettingActivity s = settings();
        assertEquals(AboutActivity.class.getName(), follow(s, R.id.about_lay));
        assertEquals(NurseStationActiviy.class.getName(), follow(s, R.id.nurse_station_lay));
        assertEquals(ImateConfigActivity.class.getName(), follow(s, R.id.config_imate_lay));

        s.findViewById(R.id.yisi_lay).performClick();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        // The privacy message contains the given phrase, and its positive button closes the
        // dialog.
        assertTrue(shadowOf(privacy).getMessage().toString().contains("隐私政策"));
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(privacy.isShowing());

        // With no user name stored, the login row opens the login screen and finishes settings.
        // Once "uname" is stored, a new settings screen shows it, and the same row opens the
        // account screen.
        assertEquals(LoginActivity.class.getName(), follow(s, R.id.login_lay));
        assertTrue(s.isFinishing());
        SharedPrefsUtil.putString(main, "uname", "anna@mail.example");
        s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("anna@mail.example", text(s, R.id.username));
        assertEquals(UserAccountInfoActivity.class.getName(), follow(s, R.id.login_lay));
    }

    @Test
    public void firmwareRowOpensTheUpdateWhenTheConnectedDeviceOffersOad() {
        // Built directly, so main stays null. The firmware row is expected to open the update
        // screen once the service's static GATT offers the OAD service and
        // MainActivity.isBleConnect is true.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class).create();
        BluetoothLeService ble = service.get();
        ble.initialize();
        // Makes AsyncTasks run on the calling thread, so any task started while connecting has
        // finished before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ble.connect("00:11:22:33:44:55");
        BluetoothGatt gatt = BluetoothLeService.getBtGatt();
        // The shadow GATT is given a primary OAD service, which discoverServices then reports.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                UUIDConfig.getUUID(UUIDConfig.OAD_SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        gatt.discoverServices();
        MainActivity.isBleConnect = true;
        try {
            assertEquals(FwUpdateActivity.class.getName(), follow(s, R.id.firmwareupgrade_lay));
        } finally {
            MainActivity.isBleConnect = false;
            service.destroy();
        }
    }

    @Test
    public void pickersStoreToneThresholdsTimeoutAndAccuracy() {
        // Installed before settings() so the players built from then on use the recording
        // provider.
        List<DataSource> played = played();
        SettingActivity s = settings();
        // Tone option 2 plays echo from the raw resources and stores huisheng as soundname, which
        // the row label also shows.
        pick(s, R.id.sound_lay, 2);
        assertEquals(DataSource.toDataSource("android.resource://" + s.getPackageName() + "/" + R.raw.echo),
                played.get(played.size() - 1));
        assertEquals(s.getString(R.string.huisheng), prefs().getString("soundname", ""));
        assertEquals(s.getString(R.string.huisheng), text(s, R.id.sound_txt));

        // Index 40 stores 39.0 as a string together with the index itself. The timeout index 6
        // stores 60 minutes and sets isTimeoutModel.
        pick(s, R.id.warn_temperature_lay, 40);
        assertEquals("39.0", prefs().getString("warntemperature", ""));
        assertEquals(40, prefs().getInt("warnTemperatureSelectIndex", 0));
        assertEquals("39.0℃", text(s, R.id.warn_temperature_txt));

        pick(s, R.id.timeout_lay, 6);
        assertEquals("60" + s.getString(R.string.minutes_2), prefs().getString("timeout_warn", ""));
        assertTrue(prefs().getBoolean("isTimeoutModel", false));

        pick(s, R.id.fanghan_lay, 12);
        // The fanghan value is stored under update_temperatureghanwarnTemperature and shown in
        // temp_lay.
        assertEquals("22.0", prefs().getString("update_temperatureghanwarnTemperature", ""));
        assertEquals("22.0℃", text(s, R.id.temp_lay));

        pick(s, R.id.accuracy_lay, 1);
        assertEquals("0.01", prefs().getString("accuracyStr", ""));
        assertEquals("0.01", text(s, R.id.temperature_accuracy_txt));
    }

    @Test
    public void switchesAndUnitStoreTheirsAndTheMainScreenFollows() {
        SharedPrefsUtil.putString(RuntimeEnvironment.getApplication(), "uname", "anna@mail.example");
        SettingActivity s = settings();
        // For these four switches the left end stores true and the right end false: iswifi and
        // isdiaoxian end true after sliding left, isyuntongbu and isvibrate end false after
        // sliding right.
        slide(s, R.id.iswifi_btn, false);
        assertTrue(SharedPrefsUtil.getBoolean(s, "iswifi"));
        slide(s, R.id.isyuntongbu_btn, true);
        assertFalse(prefs().getBoolean("isyuntongbu", true));
        slide(s, R.id.isvibrate_btn, true);
        assertFalse(prefs().getBoolean("isvibrate", true));
        slide(s, R.id.isdiaoxian_btn, false);
        assertTrue(prefs().getBoolean("isdiaoxian", false));

        // With issound switched off, picking a tone records no playback.
        List<DataSource> played = played();
        slide(s, R.id.issound_btn, true);
        assertFalse(prefs().getBoolean("issound", true));
        pick(s, R.id.sound_lay, 1);
        assertTrue(played.isEmpty());

        // The unit toggle clears issheshi and switches the alarm label to ℉. Resuming main then
        // shows °F in its unit label.
        s.findViewById(R.id.temperature_toggle).performClick();
        assertFalse(prefs().getBoolean("issheshi", true));
        assertTrue(text(s, R.id.warn_temperature_txt).endsWith("℉"));
        mainScreen.resume();
        assertEquals("°F", text(main, R.id.text_c));
    }

    @Test
    public void unbindClearsTheSavedDevice() {
        SettingActivity s = settings();
        // Device name and address are written straight to preferences. Confirming the unbind
        // dialog sets both to "0", clears forced advertising connect, and shows the not-bound
        // text.
        prefs().edit().putString("devicename", "iCcur01").putString("address", "00:11:22:33:44:55").commit();
        BLEManager.sharedBleManage().setAdvForceConnect(true);
        s.findViewById(R.id.sensor_lay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", prefs().getString("devicename", ""));
        assertEquals("0", prefs().getString("address", ""));
        assertFalse(BLEManager.sharedBleManage().getAdvForceConnect());
        assertEquals(s.getString(R.string.device_not_bind), text(s, R.id.shebei));
        assertEquals(s.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
    }

    /** The phone's contacts. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the same two rows of id, name and number, whatever the uri or
            // selection. Column names come from the projection, so the projection must name three
            // columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Anna", "+49 151 2345678"});
            cursor.addRow(new Object[]{2, "Ben", "+49 160 9876543"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void emergencyContactIsPickedStoredAndTextedFromTheMainScreen() {
        SettingActivity s = settings();
        // Main is resumed before any contact is stored, so its message button only shows the
        // set-contact toast and starts nothing.
        mainScreen.resume();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.send_msg).performClick();
        assertEquals(main.getString(R.string.set_lianxiren), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The first tap only requests READ_CONTACTS. Once the permission is granted, a second tap
        // starts ShareFriendActivity for a result with type 1.
        s.findViewById(R.id.tongzhidianhua_lay).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(s).clearNextStartedActivities();
        shadowOf(s.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        s.findViewById(R.id.tongzhidianhua_lay).performClick();
        ShadowActivity.IntentForResult pickContact = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(ShareFriendActivity.class.getName(), pickContact.intent.getComponent().getClassName());
        assertEquals(1, pickContact.intent.getIntExtra("type", 0));

        // The provider is registered before the contact screen is built. Item 1 is the second row,
        // and picking it finishes that screen with result code 101.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ShareFriendActivity contacts = Robolectric.buildActivity(ShareFriendActivity.class, pickContact.intent)
                .setup().get();
        idle();
        ListView list = (ListView) contacts.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(contacts.isFinishing());
        assertEquals(101, shadowOf(contacts).getResultCode());
        // The contact screen's code and result intent are passed back to settings, which shows the
        // number and stores it as "tel".
        shadowOf(s).receiveResult(pickContact.intent, 101, shadowOf(contacts).getResultIntent());
        assertEquals("+49 160 9876543", text(s, R.id.tongzhidianhua_tv));
        assertEquals("+49 160 9876543", prefs().getString("tel", ""));

        // The broadcast values are hundredths of a degree: 3712 appears as 37.12°C and 2450 as
        // 24.50°C in the body of the SMS to the stored number.
        main.sendBroadcast(new Intent("update_temperature").putExtra("BTEMP", 3712).putExtra("ETEMP", 2450));
        idle();
        main.findViewById(R.id.send_msg).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:+49 160 9876543"), sms.getData());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("37.12°C") && body.contains("24.50°C"));
    }

    @Test
    public void unitSwitchKeepsTheAlarmTemperatureAndTurnsBackAfterReopening() {
        // Fresh preferences give a 38.5℃ alarm. The unit toggle stores 101.3, since 38.5 × 1.8 +
        // 32 = 101.3, and 82.4℉ is the fanghan value that corresponds to 28.0℃.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("38.5℃", text(s, R.id.warn_temperature_txt));
        s.findViewById(R.id.temperature_toggle).performClick();
        assertEquals("101.3", prefs().getString("warntemperature", ""));
        assertEquals("101.3℉", text(s, R.id.warn_temperature_txt));
        assertEquals("82.4", prefs().getString("update_temperatureghanwarnTemperature", ""));
        assertEquals("82.4℉", text(s, R.id.temp_lay));

        // A new screen toggles back: issheshi is true again and (101.3 − 32) / 1.8 gives 38.5, so
        // the round trip keeps the alarm unchanged.
        s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.temperature_toggle).performClick();
        assertTrue(prefs().getBoolean("issheshi", false));
        assertEquals("38.5", prefs().getString("warntemperature", ""));
    }
}
