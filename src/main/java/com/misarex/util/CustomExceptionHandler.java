/*
 * Acts as an uncaught-exception handler that first appends a crash record to the file at
 * PathUtils.getLogPath() and then passes the exception to the default handler that was set when
 * this object was built. Each record is a timestamp, the package name, version name and code, the
 * thread name, and the stack trace. A failure while writing is only logged, so the chained handler
 * still runs.
 */
package com.misarex.util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes each uncaught exception to a file in PathUtils' log folder, then passes it on.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Application application;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CustomExceptionHandler(Application application) {
        this.application = application;
        // Read once at construction; a default handler installed after this object is built is not
        // chained.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeLog(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(Thread thread, Throwable ex) {
        try {
            File file = new File(PathUtils.getLogPath());
            // Creates the log folder if it does not exist yet.
            file.getParentFile().mkdirs();
            // Append mode keeps earlier crash records in the same file.
            PrintWriter writer = new PrintWriter(new FileWriter(file, true));
            try {
                PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                        + " " + info.packageName + " " + info.versionName + " (" + info.versionCode + ")"
                        + " thread " + thread.getName());
                ex.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } catch (Throwable e) {
            // Throwable is caught so a logging failure cannot replace the original crash before it
            // reaches the default handler.
            Log.e("CustomExceptionHandler", "crash log not written", e);
        }
    }
}
