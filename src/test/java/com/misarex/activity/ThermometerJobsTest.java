package com.misarex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misarex.BluetoothLeService;
import com.misarex.ThermometerTest;
import com.misarex.bean.DataObject;
import com.misarex.ble.UUIDConfig;
import com.misarex.dao.HistoryDataDao;
import com.misarex.dao.LocalDao;
import com.misarex.graph.NewStickChart;
import com.misarex.model.MyApplication;
import com.misarex.service.InnerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ThermometerJobsTest extends ThermometerTest {

    static int colour(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    static int image(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Values the chart page now shown holds. */
    static List<Float> chartValues(MainActivity main) {
        List<NewStickChart> pages = ReflectionHelpers.getField(main, "pageViews");
        int current = ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
        List<DataObject> rows = ReflectionHelpers.getField(pages.get(current), "mDataObject");
        List<Float> values = new ArrayList<>();
        for (DataObject row : new ArrayList<>(rows)) {
            values.add(row.value);
        }
        return values;
    }

    /** The clip SoundReceiver is playing, or null. */
    static MediaPlayer alarmSound(MainActivity main) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(main, "soundRecevier"), "player");
    }

    static Vibrator vibrator(MainActivity main) {
        return (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        idle();
    }

    static List<DataObject> today(Context context) {
        return HistoryDataDao.findDataByDate(LocalDao.getDao(context, DataObject.class),
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    @Test
    public void scanListsThermometerAndPickConnectsAndInitialises() throws Exception {
        startConnected();
        assertEquals("iCcur-T1", prefs().getString("devicename", null));
        assertEquals(ADDRESS, prefs().getString("address", null));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertArrayEquals(new byte[] {3, 1}, written(UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID).get(0));
        assertArrayEquals(new byte[] {1}, written(UUIDConfig.CURRENT_TEMPERATURE_CONFIG_UDID).get(0));
        byte[] time = written(UUIDConfig.SET_CURRENT_TIME_CONFIG_UDID).get(0);
        assertEquals(20, time.length);
        assertEquals(0, time[0]);
        Date sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new String(time, 1, 19, StandardCharsets.US_ASCII));
        assertTrue(Math.abs(sent.getTime() - System.currentTimeMillis()) < 120000);
        assertEquals(main.getString(R.string.has_connection), text(main, R.id.ble_state));
    }

    @Test
    public void writesTheLinkRefusesWhileBusyHoldBackNoLaterWrite() {
        startMain();
        pick("iCcur-T1", ADDRESS);
        shadowOf(BluetoothLeService.getBtGatt())
                .setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        connect();
        assertTrue(written(UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID).isEmpty());
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        notify(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID, new byte[] {3, 1});
        assertEquals("1900-01-01 00:00:00",
                new String(written(UUIDConfig.HISTORY_VALUE_SYNC_CONFIG_UDID).get(0), StandardCharsets.US_ASCII));
    }

    @Test
    public void notifiedReadingShowsOnMainScreenAndIsStored() {
        startConnected();
        notify(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID, reading("38503100"));
        assertEquals("38.5 ", text(main, R.id.animation_wendu_now_top));
        assertEquals(Color.YELLOW, colour(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.has_moderate_fever), text(main, R.id.temperature_msg));
        notify(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID, reading("37203100"));
        assertEquals("37.2 ", text(main, R.id.animation_wendu_now_top));
        assertEquals(Color.WHITE, colour(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.no_fever), text(main, R.id.temperature_msg));
        assertEquals(R.drawable.thermometer_onee, image(main, R.id.animation_wendu_one));
        assertEquals("38.50", text(main, R.id.yigexiaoshi_temper));
        List<Float> stored = new ArrayList<>();
        for (DataObject row : today(app)) {
            stored.add(row.value);
        }
        assertEquals(Arrays.asList(38.5f, 37.2f), stored);

        prefs().edit().putString("tel", "5550100").commit();
        main.findViewById(R.id.send_msg).performClick();
        String sms = shadowOf(main).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(sms, sms.contains("Now: 37.20°C. Highest in 24 h: 38.50°C"));
    }

    @Test
    public void advertisedReadingOfSavedThermometerShowsOnMainScreen() {
        advertisedReading(-80);
        assertEquals("36.5 ", text(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.has_connection), text(main, R.id.ble_state));
        assertEquals(1, today(app).size());
    }

    @Test
    public void turnedScreenStoresEachReadingOnceAndTheOldOneRaisesNoAlarm() throws Exception {
        savedThermometer().putBoolean("isdiaoxian", true).commit();
        startMain();
        MainActivity old = main;
        main = controller.recreate().get();
        old.disconnectNum = 44;
        advertise(remote("iCcur-T1", ADDRESS), -80, ADVERT);
        assertEquals(1, today(app).size());
        Thread.sleep(4500);
        idle();
        assertNull(alarmSound(main));
    }

    @Test
    public void historySyncStoresChartsAndShowsSyncTime() {
        startConnected();
        notify(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID, new byte[] {3, 1});
        assertEquals("1900-01-01 00:00:00",
                new String(written(UUIDConfig.HISTORY_VALUE_SYNC_CONFIG_UDID).get(0), StandardCharsets.US_ASCII));

        String begin = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        String dump = "BF 1.0 EL BT " + begin + " 5 EL \u000E\u0042\u000E\u004C EL ET " + begin + " ";
        for (int i = 0; i < dump.length(); i += 20) {
            notify(UUIDConfig.HISTORY_VALUE_SYNC_DATA_UDID,
                    dump.substring(i, Math.min(dump.length(), i + 20)).getBytes(StandardCharsets.ISO_8859_1));
        }
        notify(UUIDConfig.HISTORY_VALUE_SYNC_DATA_UDID, reading("EL EF EL"));
        String second = begin.substring(0, 4) + "-" + begin.substring(4, 6) + "-" + begin.substring(6, 8) + " "
                + begin.substring(8, 10) + ":" + begin.substring(10, 12) + ":05";
        await(() -> second.equals(prefs().getString("last_sync_history_time", "")));
        await(() -> written(UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID).size() == 2);
        assertArrayEquals(new byte[] {3, 2}, written(UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID).get(1));
        await(() -> today(app).size() == 2);

        notify(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID, new byte[] {3, 2});
        assertTrue(text(main, R.id.sync_time).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\n"));
        await(() -> chartValues(main).equals(Arrays.asList(36.5f, 36.6f)));
    }

    @Test
    public void chartPagesShowTheChosenDayAndRange() {
        long now = System.currentTimeMillis();
        for (long t : new long[] {now, now - 24 * 3600 * 1000L}) {
            DataObject row = new DataObject();
            row.setTime(new Date(t));
            row.setValue(t == now ? 36.5f : 37.0f);
            row.setDateString(new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)));
            row.setDateTime(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(t)));
            HistoryDataDao.updata(LocalDao.getDao(app, DataObject.class), row);
        }
        startMain();
        await(() -> chartValues(main).equals(Arrays.asList(36.5f)));
        assertEquals(main.getString(R.string.today), text(main, R.id.area_title));

        main.findViewById(R.id.left_icon).performClick();
        await(() -> chartValues(main).equals(Arrays.asList(37.0f)));
        assertEquals(main.getString(R.string.yesterday), text(main, R.id.area_title));
        main.findViewById(R.id.right_icon).performClick();
        await(() -> chartValues(main).equals(Arrays.asList(36.5f)));
        main.findViewById(R.id.left_icon).performClick();
        await(() -> chartValues(main).equals(Arrays.asList(37.0f)));
        main.findViewById(R.id.now_time).performClick();
        await(() -> chartValues(main).equals(Arrays.asList(36.5f)));
        assertEquals(main.getString(R.string.today), text(main, R.id.area_title));

        main.findViewById(R.id.right_btn).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView ranges = popup.getContentView().findViewById(R.id.listview);
        ranges.getAdapter().getView(1, null, ranges).performClick();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(Arrays.asList(36.5f), chartValues(main));
        main.findViewById(R.id.right_btn).performClick();
        ranges.getAdapter().getView(2, null, ranges).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(Arrays.asList(36.5f), chartValues(main));
    }

    /** A failed day query hands the charts null; the next live reading still lands on them. */
    @Test
    public void chartTakesReadingsAfterAFailedDayQuery() {
        NewStickChart chart = new NewStickChart(app);
        chart.setData(null);
        DataObject row = new DataObject();
        row.setTime(new Date());
        row.setValue(36.5f);
        chart.addDataInThread(row);
        assertEquals(Arrays.asList(row), ReflectionHelpers.getField(chart, "mDataObject"));
    }

    @Test
    public void highReadingSoundsAndVibratesUntilAlarmIconTapped() {
        startConnected();
        List<NewStickChart> charts = ReflectionHelpers.getField(main, "pageViews");
        assertEquals(38.5f, (float) ReflectionHelpers.getField(charts.get(0), "jingbaoxianTemper"), 0.001f);
        notify(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID, reading("38203100"));
        assertNull(alarmSound(main));
        notify(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID, reading("39503100"));
        MediaPlayer sound = alarmSound(main);
        assertNotNull(sound);
        shadowOf(sound).invokePreparedListener();
        assertTrue(sound.isPlaying());
        assertTrue(shadowOf(vibrator(main)).isVibrating());

        main.findViewById(R.id.safe_icon).performClick();
        idle();
        assertNull(alarmSound(main));
        assertTrue(shadowOf(vibrator(main)).isCancelled());
        assertEquals(R.drawable.alarm_icon_disabled,
                shadowOf(main.findViewById(R.id.safe_icon).getBackground()).getCreatedFromResId());
        assertFalse(prefs().getBoolean("issound_activity", true));
    }

    @Test
    public void lostThermometerRaisesDisconnectAlarmUntilConfirmed() {
        savedThermometer().putBoolean("isdiaoxian", true).commit();
        startMain();
        main.disconnectNum = 44;
        await(() -> alarmSound(main) != null);
        assertTrue(shadowOf(vibrator(main)).isVibrating());
        assertEquals(main.getString(R.string.circle_tips_2), text(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(alink.rncontainer.R.id.title)).getText());

        confirm();
        assertNull(alarmSound(main));
        assertTrue(shadowOf(vibrator(main)).isCancelled());
    }

    @Test
    public void sleepModeShowsBedTemperatureUntilLeft() {
        startConnected();
        notify(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID, reading("36503100"));
        main.findViewById(R.id.misarex).performClick();
        assertEquals(main.getString(R.string.enter_dongri),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(alink.rncontainer.R.id.title)).getText());
        confirm();
        assertTrue(MainActivity.sleepModle);
        assertEquals("31.0 ", text(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.bed_temperature), text(main, R.id.shishiwendu));
        assertEquals(main.getString(R.string.qin_have_a_good_dream), text(main, R.id.temperature_msg));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.max_temperature).getVisibility());
        notify(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID, reading("36502600"));
        assertEquals("26.0 ", text(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.pianliang), text(main, R.id.shushidu));

        main.findViewById(R.id.misarex).performClick();
        confirm();
        assertFalse(MainActivity.sleepModle);
        assertEquals("36.5 ", text(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.no_fever), text(main, R.id.temperature_msg));
        assertEquals(View.VISIBLE, main.findViewById(R.id.max_temperature).getVisibility());
    }

    private void fling(float fromY, float toY) {
        View area = main.findViewById(R.id.animation_lay);
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void flingDownShowsChartsAndFlingUpHidesThem() {
        startMain();
        fling(100, 500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.stickchart_lay).getVisibility());
        assertEquals(R.drawable.graph_bottom_bg_u, image(main, R.id.direction_icon));
        fling(500, 100);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.stickchart_lay).getVisibility());
        assertEquals(R.drawable.graph_bottom_bg_d, image(main, R.id.direction_icon));
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void boundServiceGoesForegroundAndScreenOffShowsOnePixelPage() {
        MyApplication.switchTime = 0;
        startMain();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!InnerService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(InnerService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        screen(Intent.ACTION_SCREEN_OFF);
        Intent onePixel = shadowOf(app).getNextStartedActivity();
        assertEquals(OnePiexlActivity.class.getName(), onePixel.getComponent().getClassName());
        OnePiexlActivity page = Robolectric.buildActivity(OnePiexlActivity.class, onePixel).setup().get();
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
