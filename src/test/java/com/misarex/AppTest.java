package com.misarex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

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
}
