package com.misarex.util;

/**
 * Receives CustomTimer's ticks and its timeout.
 */
public interface CustomTimerCallback {

    void onTick(int remaining);

    void onTimeout();
}
