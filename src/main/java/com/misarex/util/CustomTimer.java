package com.misarex.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts down whole seconds on a timer thread; start() restarts the count.
 */
public class CustomTimer {

    private final int seconds;
    private final CustomTimerCallback callback;
    private Timer timer;

    public CustomTimer(int seconds, CustomTimerCallback callback) {
        this.seconds = seconds;
        this.callback = callback;
    }

    public synchronized void start() {
        stop();
        final Timer t = new Timer(true);
        timer = t;
        t.schedule(new TimerTask() {
            private int elapsed;

            @Override
            public void run() {
                elapsed++;
                synchronized (CustomTimer.this) {
                    if (timer != t) {
                        return;
                    }
                    if (elapsed >= seconds) {
                        t.cancel();
                        timer = null;
                    }
                }
                if (elapsed >= seconds) {
                    callback.onTimeout();
                } else {
                    callback.onTick(seconds - elapsed);
                }
            }
        }, 1000, 1000);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
