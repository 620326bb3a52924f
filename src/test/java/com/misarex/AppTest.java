package com.misarex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/** Common set-up: the device's media player knows every sound the app plays. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void mediaPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work that other threads post; fails after 20 s. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
