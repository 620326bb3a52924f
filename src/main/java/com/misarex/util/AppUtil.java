/*
 * Decides whether the app counts as backgrounded by scanning ActivityManager's running processes
 * for one with foreground importance whose package list contains this app's package name; a null
 * process list also counts as background.
 */
package com.misarex.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether the app has a foreground process.
 */
public class AppUtil {

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Non-foreground processes and those with no package list are skipped, so only a
            // foreground process listing this package returns false.
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                if (pkg.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }
}
