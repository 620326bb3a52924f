/*
 * Tests the app's start-up path under Robolectric. The loading screen hands off to the intro on a
 * first run and to the main screen on later runs. The intro asks for consent and routes the
 * buttons on its last page to other screens. Closing a screen drops it from the application's
 * static screen list, and pressing back twice on the main screen exits the process. Each test
 * builds activities with Robolectric controllers and reads the intent an activity started from its
 * shadow, so no target screen is actually launched.
 */
package com.misarex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.misarex.AppTest;
import com.misarex.model.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class LaunchTest extends AppTest {

    /**
     * Runs the loading screen through setup, then advances the paused main looper by four seconds
     * so its delayed hand-off fires. The screen must be finishing by then, and the returned
     * intent's component names the screen that comes next.
     */
    private Intent launch() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsIntroThenLaterRunsOpenMainScreen() {
        // With no "isFirst" flag stored, the launch goes to the intro. Once the flag is committed
        // as false, a second launch from a new loading screen goes straight to the main screen;
        // commit() writes synchronously, so that launch already sees the flag.
        assertEquals(AppHelpActivity.class.getName(), launch().getComponent().getClassName());
        prefs().edit().putBoolean("isFirst", false).commit();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    private AppHelpActivity intro() {
        AppHelpActivity help = Robolectric.buildActivity(AppHelpActivity.class).setup().get();
        // The pager holds four pages, so index 3 used by clickAndFollow is the last page.
        assertEquals(4, ((ViewPager) help.findViewById(R.id.queue_viewpager)).getAdapter().getCount());
        return help;
    }

    /**
     * Moves the pager to its last page and looks the button up in the page view kept at index 3 of
     * help.views. It clicks the button and returns the class name of the intent that click
     * started.
     */
    private String clickAndFollow(AppHelpActivity help, int id) {
        ((ViewPager) help.findViewById(R.id.queue_viewpager)).setCurrentItem(3);
        View button = help.views.get(3).findViewById(id);
        button.performClick();
        return shadowOf(help).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void consentThenNowButtonOpensMainAndClearsFirstRun() {
        AppHelpActivity help = intro();
        // Building the intro shows a consent dialog; after its positive button is tapped and the
        // looper drained, "isyinsi" reads true.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(consent);
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("isyinsi", false));
        // "isFirst" becomes false only after the now button on the last page has opened the main
        // screen.
        assertEquals(MainActivity.class.getName(), clickAndFollow(help, R.id.now_btn));
        assertFalse(prefs().getBoolean("isFirst", true));
    }

    /**
     * Under the zh-rCN qualifier the last page offers start, login and buy buttons. Each click
     * uses a newly built intro. The shop screen is then built once, so any exception thrown during
     * its setup fails the test.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseIntroButtonsOpenRegistrationLoginAndShop() {
        assertEquals(RegistrationActivity2.class.getName(), clickAndFollow(intro(), R.id.start_btn));
        assertEquals(LoginActivity.class.getName(), clickAndFollow(intro(), R.id.login_btn));
        assertEquals(BuyActivity.class.getName(), clickAndFollow(intro(), R.id.buy_btn));
        Robolectric.buildActivity(BuyActivity.class).setup();
    }

    @Test
    public void closedScreenLeavesTheAppsScreenList() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // Activity_list is read by reflection from MyApplication's static field, and the same list
        // object is checked before and after the screen is closed.
        List<Activity> screens = ReflectionHelpers.getStaticField(MyApplication.class, "Activity_list");
        assertTrue(screens.contains(about.get()));
        // Pause, stop and destroy are run in lifecycle order, and contains is checked against the
        // same activity instance.
        about.pause().stop().destroy();
        assertFalse(screens.contains(about.get()));
    }

    @Test
    public void backTwiceOnMainScreenWarnsThenExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One ACTION_DOWN back event is reused for both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press only shows the press-again-to-exit toast.
        assertEquals(main.getString(R.string.again_exit_application), ShadowToast.getTextOfLatestToast());
        // System.exit would end the test JVM, so a security manager is installed whose checkExit
        // throws a SecurityException naming the status. Its checkPermission allows everything, so
        // nothing else in the run is refused.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        String exit = null;
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // The previous manager is restored in finally, whether or not the second press reached
            // exit.
            System.setSecurityManager(previous);
        }
        // exit stays null if no exit was attempted; "exit 0" means the second press called exit
        // with status 0.
        assertEquals("exit 0", exit);
    }
}
