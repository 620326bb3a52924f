/*
 * Logs at error level under a shared tag or a given one; a null message is logged as "null".
 */
package com.misarex.util;

import android.util.Log;

/**
 * Error-level logging shared by the app.
 */
public class LogUtil {

    private static final String TAG = "misarex";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
