/*
 * Downloads the file given in the "url" extra on a worker thread, saves it as update.apk in the
 * app's cache directory and opens the package installer on it through a FileProvider content URI.
 * A failed download shows a toast, posted to the main looper because the worker thread has none.
 * START_NOT_STICKY keeps the system from restarting a download that was killed.
 */
package com.misarex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.misarex.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK named by the "url" extra and hands it to the system installer.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        new Thread(new Runnable() {
            public void run() {
                File apk = download(url);
                if (apk != null) {
                    install(apk);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(UpdateService.this, R.string.update_download_failed,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // download started afterwards keeps running.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private File download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect phase is limited here; reads have no timeout set.
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("UpdateService", "download answered " + conn.getResponseCode());
                return null;
            }
            // Every download overwrites the same file.
            File file = new File(getCacheDir(), "update.apk");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream and never 0 for a non-empty buffer, so the
            // loop ends only when the stream is exhausted.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the declared provider, and the file's directory must be covered
        // by that provider's paths; otherwise getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
