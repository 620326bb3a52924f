package com.misarex.activity;

import static com.misarex.activity.ThermometerJobsTest.alarmSound;
import static com.misarex.activity.ThermometerJobsTest.colour;
import static com.misarex.activity.ThermometerJobsTest.confirm;
import static com.misarex.activity.ThermometerJobsTest.image;
import static com.misarex.activity.ThermometerJobsTest.vibrator;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.misarex.BluetoothLeService;
import com.misarex.ThermometerTest;
import com.misarex.ble.HistoryDataObject;
import com.misarex.ble.HistoryDataParser;
import com.misarex.ble.UUIDConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;

public class ThermometerRulesTest extends ThermometerTest {

    private void show(String bodyAndEnv) {
        notify(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID, reading(bodyAndEnv));
    }

    @Test
    public void scanTimesOutEmptyThenListsEachThermometerOnce() {
        startMain();
        main.findViewById(R.id.animation_wendu_now_top).performClick();
        View tip = ShadowDialog.getLatestDialog().findViewById(R.id.scan_timeout_tip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.GONE, tip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tip.getVisibility());

        advertise(remote("Phone", "C0:FF:EE:00:00:02"), -50, ADVERT);
        advertise(remote(null, "C0:FF:EE:00:00:03"), -50, ADVERT);
        advertise(remote("therm-B", "C0:FF:EE:00:00:04"), -50, ADVERT);
        advertise(remote("therm-B", "C0:FF:EE:00:00:04"), -40, ADVERT);
        advertise(remote("iCcur-C", "C0:FF:EE:00:00:05"), -50, ADVERT);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_device);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void historyParserCommitsBlocksAtEndTimeAndRejectsMalformedDumps() throws Exception {
        HistoryDataObject two = HistoryDataParser.parseString("BF 1.0 EL BT 202401011200 5 EL \u000E\u0042\u000E\u004C"
                + " EL ET 202401011201 EL BT 202401011300 60 EL \u000E\u0060 EL ET 202401011301 EL EF EL");
        assertEquals(3, two.getDataArray().size());
        assertEquals(36.6f, two.getDataArray().get(1).value, 0.001f);
        assertEquals("2024-01-01 12:00:05", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(two.getDataArray().get(1).time));
        assertEquals(36.8f, two.getDataArray().get(2).value, 0.001f);
        assertEquals(0, HistoryDataParser.parseString("BF 1.0 EL BT 202401011200 5 EL \u000E\u0042 EL EF EL")
                .getDataArray().size());

        assertNull(HistoryDataParser.parseString("XF 1.0 EL BT 202401011200 5 EL \u000E\u0042 EL ET 202401011201 EL EF EL"));
        assertNull(HistoryDataParser.parseString("BF 1.0 EL ET 202401011201 EL EF EL"));
        assertNull(HistoryDataParser.parseString("BF 1.0 EL BT 202401011200 0 EL \u000E\u0042 EL ET 202401011201 EL EF EL"));
        assertNull(HistoryDataParser.parseString("BF 1.0 EL BT 202401011200 5 EL \u000E\u0042 EL BT 202401011300 5 EL EF EL"));
        assertNull(HistoryDataParser.parseString("BF 1.0"));
        assertNull(HistoryDataParser.parseString("BF 1.0 EL BT 202401011200 EL \u000E\u0042 EL ET 202401011201 EL EF EL"));
        assertNull(HistoryDataParser.parseString("BF 1.0 EL BT 202401011200 5s EL \u000E\u0042 EL ET 202401011201 EL EF EL"));
    }

    @Test
    public void readingBandsChooseColourFeverTextAndRangeMarks() {
        startConnected();
        show("37603100");
        assertEquals(Color.WHITE, colour(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.has_low_fever), text(main, R.id.temperature_msg));
        show("38003100");
        assertEquals(Color.YELLOW, colour(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.has_low_fever), text(main, R.id.temperature_msg));
        show("39003100");
        assertEquals(Color.YELLOW, colour(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.has_moderate_fever), text(main, R.id.temperature_msg));
        show("39013100");
        assertEquals(Color.RED, colour(main, R.id.animation_wendu_now_top));
        assertEquals(main.getString(R.string.has_high_fever), text(main, R.id.temperature_msg));
        show("29003100");
        assertEquals("<30 ", text(main, R.id.animation_wendu_now_top));
        show("43503100");
        assertEquals(">43 ", text(main, R.id.animation_wendu_now_top));
    }

    @Test
    public void iconFollowsLevelsAndStopsBlinkingBelow38() throws Exception {
        startConnected();
        show("37003100");
        assertEquals(R.drawable.thermometer_zero, image(main, R.id.animation_wendu_one));
        show("37403100");
        assertEquals(R.drawable.thermometer_onee, image(main, R.id.animation_wendu_one));
        show("37903100");
        assertEquals(R.drawable.thermometer_two, image(main, R.id.animation_wendu_one));
        show("39603100");
        Thread.sleep(600);
        idle();
        assertTrue(Arrays.asList(R.drawable.thermometer_five, R.drawable.thermometer_seven)
                .contains(image(main, R.id.animation_wendu_one)));
        show("37403100");
        for (int i = 0; i < 3; i++) {
            Thread.sleep(400);
            idle();
            assertEquals(R.drawable.thermometer_onee, image(main, R.id.animation_wendu_one));
        }
    }

    private void startSleepModeOnTheLink() {
        startConnected();
        main.findViewById(R.id.misarex).performClick();
        confirm();
    }

    @Test
    public void coldAlarmNeedsBedWarmAboveThresholdFirstAndBedTextFollowsBands() {
        startSleepModeOnTheLink();
        show("36502500");
        assertNull(alarmSound(main));
        assertEquals(main.getString(R.string.pianliang), text(main, R.id.shushidu));
        show("36503000");
        assertEquals(main.getString(R.string.shushi), text(main, R.id.shushidu));
        assertEquals(Color.WHITE, colour(main, R.id.animation_wendu_now_top));
        assertNull(alarmSound(main));
        show("36502500");
        assertNotNull(alarmSound(main));
        assertTrue(shadowOf(vibrator(main)).isVibrating());
        show("36503600");
        assertEquals(main.getString(R.string.pianre), text(main, R.id.shushidu));
        assertEquals(Color.RED, colour(main, R.id.animation_wendu_now_top));
    }

    @Test
    public void coldAlarmWithNothingStoredSoundsBelowTheLineSettingsShows() {
        startSleepModeOnTheLink();
        show("36503000");
        assertNull(alarmSound(main));
        show("36502700");
        assertNotNull(alarmSound(main));
    }

    /** The cold line at 19 °C, picked while Settings shows °F, and the repeat interval "Never". */
    private void coldLineInFahrenheitNeverRepeated() {
        prefs().edit().putBoolean("issheshi", false).putString("update_temperatureghanwarnTemperature", "66.2")
                .putString("timeout_warn", app.getString(R.string.never)).putBoolean("isTimeoutModel", false).commit();
    }

    @Test
    public void coldAlarmOnTheLinkComparesAFahrenheitLineInCelsiusAndTakesNever() {
        coldLineInFahrenheitNeverRepeated();
        startSleepModeOnTheLink();
        show("36502300");
        assertNull(alarmSound(main));
        show("36501750");
        assertNotNull(alarmSound(main));
    }

    /** An advertised reading of 36.50 °C with the bed at etemp hundredths of a degree. */
    private void advertisedBed(int etemp) {
        main.sendBroadcast(new Intent("update_temperature").putExtra("BTEMP", 3650).putExtra("ETEMP", etemp));
        idle();
    }

    @Test
    public void coldAlarmFromAdvertisementsComparesAFahrenheitLineInCelsiusAndTakesNever() {
        coldLineInFahrenheitNeverRepeated();
        startMain();
        MainActivity.sleepModle = true;
        advertisedBed(2300);
        assertNull(alarmSound(main));
        advertisedBed(1750);
        assertNotNull(alarmSound(main));
    }

    /** The repeat interval saved while the app showed another language (30 分钟). */
    @Test
    public void coldAlarmOnTheLinkTakesARepeatSavedInAnotherLanguage() {
        prefs().edit().putString("timeout_warn", "30分钟").commit();
        startSleepModeOnTheLink();
        show("36503000");
        show("36502500");
        assertNotNull(alarmSound(main));
    }

    @Test
    public void coldAlarmFromAdvertisementsTakesARepeatSavedInAnotherLanguage() {
        prefs().edit().putString("timeout_warn", "30分钟").commit();
        startMain();
        MainActivity.sleepModle = true;
        advertisedBed(3000);
        advertisedBed(2500);
        assertNotNull(alarmSound(main));
    }

    /** A high reading with a setting saved while the app showed another language (山泉, 30 分钟). */
    private void highReadingWithSetting(String key, String savedInAnotherLanguage) {
        prefs().edit().putString(key, savedInAnotherLanguage).commit();
        startConnected();
        show("39503100");
    }

    @Test
    public void highAlarmVibratesWithASoundNameSavedInAnotherLanguage() {
        highReadingWithSetting("soundname", "山泉");
        assertNull(alarmSound(main));
        assertTrue(shadowOf(vibrator(main)).isVibrating());
    }

    @Test
    public void alarmIconSilencesTheAlarmWithARepeatSavedInAnotherLanguage() {
        highReadingWithSetting("timeout_warn", "30分钟");
        assertNotNull(alarmSound(main));
        main.findViewById(R.id.safe_icon).performClick();
        idle();
        assertNull(alarmSound(main));
        assertTrue(shadowOf(vibrator(main)).isCancelled());
    }

    @Test
    public void directionIconForcesConnectOnlyWithStrongSignal() {
        advertisedReading(-60);
        assertEquals("36.5 ", text(main, R.id.animation_wendu_now_top));
        await(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());

        main.findViewById(R.id.direction_icon).performClick();
        advertise(device, -80, ADVERT);
        assertNull(BluetoothLeService.getBtGatt());
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        advertise(device, -60, ADVERT);
        assertNotNull(BluetoothLeService.getBtGatt());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
