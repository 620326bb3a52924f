/*
 * Runs a one-second countdown on the main thread: each tick increments elapsed and reports the
 * seconds left, and the tick that reaches seconds reports timeout instead and schedules nothing
 * more. Example: seconds = 3 gives onTick(2), onTick(1), then onTimeout() at 3 s.
 */
package com.misarex.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down whole seconds on the main looper; start() restarts the count.
 */
public class CustomTimer {

    private final int seconds;
    private final CustomTimerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int elapsed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed++;
            if (elapsed >= seconds) {
                callback.onTimeout();
            } else {
                callback.onTick(seconds - elapsed);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CustomTimer(int seconds, CustomTimerCallback callback) {
        this.seconds = seconds;
        this.callback = callback;
    }

    public void start() {
        // Removing any pending tick first keeps a restart from running two tick chains at once.
        stop();
        elapsed = 0;
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
