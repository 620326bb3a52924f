/*
 * Groups static helpers used around temperature alarms: converting device codes to degrees, two
 * broadcasts that carry alarm flags to sound and vibration receivers, and posting a notification
 * for a medicine reminder. The broadcasts are implicit intents using the action strings below, so
 * only receivers registered for the same string get them. No state is kept between calls.
 */
package com.misarex.ble.javabean;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.misarex.activity.R;
import com.misarex.model.MyApplication;

/** Temperature code conversion, alarm broadcasts and the medicine reminder notification. */
public class ParsingXls {
    /**
     * Shared with the receivers' filters; changing a string here without changing the filter stops
     * delivery.
     */
    public static final String SOUND_ACTION = "com.misarex.activity.receiver.action.SoundReceiver";
    public static final String VIBRATE_ACTION = "com.misarex.activity.receiver.action.VibrateReceiver";
    /**
     * Serves as both the id and the visible name of the notification channel.
     */
    private static final String CHANNEL_ID = "com.misarex.activity";

    /** The device sends hundredths of a degree Celsius: 3650 is 36.50. */
    public static float getTemper(int code) {
        return code / 100f;
    }

    /**
     * Uses the same scale as getTemper, so 2510 gives 25.10.
     */
    public static float getEnvTemper(int code) {
        return code / 100f;
    }

    public static float getHuaTemperatur(int celsius) {
        // celsius * 9 is exact integer math, and dividing by 5f then gives a float. For 37 that is
        // 333 / 5 = 66.6, plus 32 = 98.6.
        return celsius * 9 / 5f + 32;
    }

    public static void setSoundReceiver(Context context, boolean isOver, boolean isStop, boolean warning,
                                        boolean music, boolean isDisconnect) {
        Intent intent = new Intent(SOUND_ACTION);
        intent.putExtra("isOver", isOver);
        intent.putExtra("isStop", isStop);
        intent.putExtra("warning", warning);
        intent.putExtra("music", music);
        intent.putExtra("isDisconnect", isDisconnect);
        // Timeout mode is read from the application here, whereas setVibrateReceiver takes it as a
        // parameter.
        intent.putExtra("isTimeoutModel", MyApplication.getApp().isTimeoutModel());
        context.sendBroadcast(intent);
    }

    public static void setVibrateReceiver(Context context, boolean isOver, boolean isStop, boolean isTimeoutModel,
                                          boolean warning) {
        Intent intent = new Intent(VIBRATE_ACTION);
        intent.putExtra("isOver", isOver);
        intent.putExtra("isStop", isStop);
        intent.putExtra("isTimeoutModel", isTimeoutModel);
        intent.putExtra("warning", warning);
        context.sendBroadcast(intent);
    }

    public static void sendNotification(Context context, String name, String time, String medicineName,
                                        String amount, String note) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification needs a channel. Creating a channel that already exists
        // does not reset the user's settings for it, so doing it on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // For medicine M and amount 2 the text is "M 2" followed by the medicine_pc string, then a
        // space and the note if there is one.
        String text = medicineName + " " + amount + context.getString(R.string.medicine_pc);
        // A null or empty note adds nothing, so the text has no trailing space.
        if (note != null && note.length() > 0) {
            text += " " + note;
        }
        builder.setSmallIcon(R.drawable.alarm_icon)
                .setContentTitle(time + " " + name)
                .setContentText(text)
                .setAutoCancel(true);
        // The id is derived from name, time and medicine, so the same reminder posted again
        // replaces its earlier notification while different reminders stack. Two different triples
        // with equal hashes would also replace each other.
        manager.notify((name + time + medicineName).hashCode(), builder.build());
    }
}
