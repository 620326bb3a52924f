/*
 * Builds file paths under two app directories, a temp directory and a log directory. Both are
 * rooted at the external app files directory when it is available and at the internal one
 * otherwise. The static initializer creates both directories the first time the class is used,
 * taking the context from MyApplication. Each path getter appends a name stamped with the current
 * time to the second, so two calls in the same second return the same path. setTempDir replaces
 * the temp root for later image, local and apk paths but leaves the log directory unchanged.
 */
package com.misarex.util;

import android.content.Context;
import android.os.Environment;

import com.misarex.model.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取文件路径工具类
 */
public class PathUtils {

    public static final String DIR_NAME = "misarex_pf/temp";
    public static final String DIR_LOG = "misarex_pf/log";

    /**
     * Resolved during class initialization, so MyApplication.getContext() must already return a
     * context when PathUtils is first used.
     */
    private static File tempDir = new File(getFilesPath(MyApplication.getContext()), DIR_NAME);
    public static File logDir;//log文件路径

    static {
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        logDir = new File(getFilesPath(MyApplication.getContext()), DIR_LOG);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    /**
     * 获取files目录
     */
    public static String getFilesPath(Context context) {
        //SD卡是否可用
        boolean external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable();
        // The external files directory is used when storage is mounted or is not removable and
        // the system returns it (null while it is unavailable). Otherwise the internal files
        // directory is used.
        File externalDir = external ? context.getExternalFilesDir(null) : null;
        return externalDir != null ? externalDir.getPath() : context.getFilesDir().getPath();
    }

    public static String getLocalImgPath() {
        // Returns null only after setTempDir(null), because the field is otherwise set when the
        // class loads.
        if (tempDir == null) {
            return null;
        }
        // The stamp is four year digits, then month, day, hour, minute and second digits; at
        // 14:05:09 the name ends in 140509.png after the eight date digits.
        String currentTime = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        return new File(tempDir, "temp_temperature_pf_photo_" + currentTime + ".png").getPath();
    }

    /**
     * 获取本地路径
     */
    public static String getLocalPath() {
        if (tempDir == null) {
            return null;
        }
        String currentTime = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        // File drops the trailing slash, so the result has no separator and no extension, and no
        // directory is created here.
        return new File(tempDir, "temp_temperature_pf_photo_" + currentTime + "/").getPath();
    }

    /**
     * 获取本地Log路径
     */
    public static String getLogPath() {
        if (logDir == null) {
            return null;
        }
        String currentTime = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        return new File(logDir, "temperature_pf_android_" + currentTime + ".log").getPath();
    }

    /**
     * 获取本地apk名称
     */
    public static String getApkPath() {
        if (tempDir == null) {
            return null;
        }
        String currentTime = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        return new File(tempDir, "temperature_pf_android_" + currentTime + ".apk").getPath();
    }

    public static String getTempDir() {
        return tempDir.getPath();
    }

    public static void setTempDir(File tempDir) {
        PathUtils.tempDir = tempDir;
    }

    public static String getLogDir() {
        return logDir.getPath();
    }
}
