/*
 * Thin wrappers over one private SharedPreferences file named by Constants.SHARE_NAME; writes use
 * commit(), which blocks until the file is written, and reads return fixed defaults for missing
 * keys.
 */
package com.misarex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarex.finals.Constants;

/**
 * Reads and writes the app's "misarex" preferences file.
 */
public class SharedPrefsUtil {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(Constants.SHARE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as "", never null.
        return getPrefs(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as -1, so it cannot be told apart from a stored -1.
        return getPrefs(context).getLong(key, -1);
    }
}
