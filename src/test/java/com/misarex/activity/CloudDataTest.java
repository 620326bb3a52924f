package com.misarex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.TextView;

import com.misarex.ThermometerTest;
import com.misarex.bean.DataObject;
import com.misarex.ble.UUIDConfig;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.dao.HistoryDataDao;
import com.misarex.dao.LocalDao;
import com.misarex.graph.NewStickChart;
import com.misarex.http.HttpUtil;
import com.misarex.resource.BaseMessage;
import com.misarex.util.PathUtils;
import com.misarex.util.SharedPrefsUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import standin.StandInServer;

public class CloudDataTest extends ThermometerTest {
    private StandInServer server;
    private String uid;

    @Before
    public void serverUp() throws Exception {
        server = StandInServer.start();
        uid = "cloud" + System.nanoTime();
        MainActivity.isLoginIot = false;
        BaseMessage.IotBleUUID = "";
    }

    private void logIn() {
        SharedPrefsUtil.putString(app, "uid", uid);
    }

    /** A reading another device put on the cloud. */
    private void uploaded(String value, long time) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("value", value));
        params.add(new BasicNameValuePair("time", String.valueOf(time)));
        HttpUtil.postDataByUrl("https://api.thermometer.example/api/iccur/AddTemperature", params);
    }

    /** Starts the main screen and runs one tick of its 4 s timer here rather than waiting for it. */
    private void startInCloudMode() {
        startMain();
        ((TimerTask) ReflectionHelpers.getField(main, "commonTimerTask")).run();
        await(() -> main.getString(R.string.cloud_monitor).equals(text(main, R.id.ble_state)));
    }

    private SharedPreferences iot() {
        return app.getSharedPreferences("AliIotMessage", Context.MODE_PRIVATE);
    }

    /** On a device whose locale writes decimals with a comma, as German does. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void advertisedReadingIsUploadedAndRunsTheIotChain() {
        logIn();
        advertisedReading(-80);
        await(() -> server.readingsOf(uid).containsValue("36.50"));
        await(() -> !iot().getString("beforeUploadTime", "").isEmpty());
        assertTrue(MainActivity.isLoginIot);
        assertEquals(BaseMessage.IotBleModel + "-F6A79703B", BaseMessage.IotBleUUID);
    }

    /** On a device whose locale writes decimals with a comma, as German does. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void liveReadingIsUploadedByTheService() {
        logIn();
        startConnected();
        notify(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID, reading("36503100"));
        await(() -> server.readingsOf(uid).containsValue("36.50"));
    }

    @Test
    public void eachHistorySampleIsUploaded() throws Exception {
        logIn();
        startConnected();
        notify(UUIDConfig.HISTORY_VALUE_SYNC_DATA_UDID, ("BF 1.0 EL BT 202401011200 5 EL \u000E\u0042\u000E\u004C"
                + " EL ET 202401011210 EL EF EL").getBytes(StandardCharsets.ISO_8859_1));
        long begin = new SimpleDateFormat("yyyyMMddHHmm").parse("202401011200").getTime() / 1000;
        await(() -> server.readingsOf(uid).size() == 2);
        assertEquals("{" + begin + "=36.5, " + (begin + 5) + "=36.6}", server.readingsOf(uid).toString());
    }

    @Test
    public void cloudModeShowsNewestCloudReadingAndAlarmsWhenHigh() {
        logIn();
        prefs().edit().putInt("warnTemperatureSelectIndex", 30).commit();
        long now = System.currentTimeMillis() / 1000;
        uploaded("36.80", now - 60);
        uploaded("38.60", now);
        startInCloudMode();
        await(() -> "38.6 ".equals(text(main, R.id.animation_wendu_now_top)));
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.animation_wendu_now_top)).getCurrentTextColor());
        boolean alarmed = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            alarmed |= ParsingXls.SOUND_ACTION.equals(sent.getAction()) && sent.getBooleanExtra("isOver", false);
        }
        assertTrue(alarmed);
    }

    @Test
    public void swipeDownInCloudModeFillsTheDayViewsFromCloudHistory() {
        logIn();
        long now = System.currentTimeMillis() / 1000;
        SharedPrefsUtil.putLong(app, "timeToUp", now - 60);
        uploaded("36.00", now - 80);
        uploaded("36.60", now - 40);
        uploaded("37.10", now - 20);
        startInCloudMode();
        main.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0),
                MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 400, 0), 0, 2000);
        await(() -> SharedPrefsUtil.getLong(app, "timeToUp") >= now && text(main, R.id.sync_time).contains("\n"));
        Map<Long, Float> saved = new TreeMap<>();
        for (long time : new long[] {now - 80, now - 40, now - 20}) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
            for (DataObject row : HistoryDataDao.findDataByDate(LocalDao.getDao(main, DataObject.class), day)) {
                if (row.getTime().getTime() == time * 1000) {
                    saved.put(time, row.getValue());
                }
            }
        }
        assertEquals("{" + (now - 40) + "=36.6, " + (now - 20) + "=37.1}", saved.toString());
        List<NewStickChart> days = ReflectionHelpers.getField(main, "pageViewOneDay");
        Set<Long> charted = new HashSet<>();
        for (DataObject row : new ArrayList<DataObject>(ReflectionHelpers.getField(days.get(0), "mDataObject"))) {
            charted.add(row.getTime().getTime() / 1000);
        }
        assertTrue(charted.contains(now - 40) && charted.contains(now - 20));
    }

    @Test
    public void crashIsLoggedThenUploadedAndRemovedOnNextStart() throws Exception {
        String marker = "crash " + uid;
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        crashing.start();
        crashing.join();
        assertTrue(PathUtils.logDir.list().length > 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMain();
        await(() -> !PathUtils.logDir.exists());
        boolean posted = false;
        for (Map<String, String> log : server.logs()) {
            posted |= "Android".equals(log.get("tag"))
                    && new String(Base64.decode(log.get("logtext"), 0), StandardCharsets.UTF_8).contains(marker);
        }
        assertTrue(posted);
        int logs = server.logs().size();
        ((Timer) ReflectionHelpers.getField(main, "commonTimer")).cancel();
        controller.pause().stop().destroy();
        startMain();
        assertEquals(logs, server.logs().size());
    }

    @Test
    public void readingWithinTenMinutesOfTheLastIotUploadGoesOnlyToTheServer() {
        logIn();
        MainActivity.isLoginIot = true;
        String last = String.valueOf(System.currentTimeMillis() / 1000 - 300);
        iot().edit().putString("beforeUploadTime", last).commit();
        advertisedReading(-80);
        await(() -> server.readingsOf(uid).containsValue("36.50"));
        assertEquals(last, iot().getString("beforeUploadTime", ""));
    }
}
