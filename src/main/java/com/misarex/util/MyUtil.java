/*
 * Static helpers with no shared state: a connectivity check, a pass-through temperature hook,
 * decimal rounding, a SHA-1 hex digest, and reading an asset as UTF-8 text.
 */
package com.misarex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Network, number, hash and asset helpers.
 */
public class MyUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network means no connection; a network that exists but is not connected also
        // gives false.
        return info != null && info.isConnected();
    }

    /**
     * The prediction formula is not known, so the measured value is returned unchanged.
     */
    public static double adjustBodyTemperature(double temperature) {
        return temperature;
    }

    public static float formatToNumberDouble(float value, int digits) {
        // Float.toString gives the short decimal form, so rounding works on the printed digits
        // rather than the binary value; e.g. 36.45f with 1 digit becomes 36.5 (half up), returned
        // as the nearest float.
        return new BigDecimal(Float.toString(value)).setScale(digits, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static String SHA1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff makes each byte non-negative and %02x pads it to two digits, so the
                // 20-byte hash always gives 40 lowercase hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // The Java platform always provides SHA-1 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String getFromAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // All chunks are collected before decoding, so UTF-8 characters split across
                // 1024-byte reads still decode correctly.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset gives an empty string, which callers cannot tell apart
            // from an empty file.
            return "";
        }
    }
}
