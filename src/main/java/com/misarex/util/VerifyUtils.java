/*
 * Checks for eleven digits starting with 1, then 3, 5, 7 or 8; empty input gives false.
 */
package com.misarex.util;

import android.text.TextUtils;

public class VerifyUtils {
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches("[1][3578]\\d{9}");
    }
}
