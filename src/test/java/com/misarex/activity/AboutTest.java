/*
 * Robolectric tests of the About screen: the version label and an update check that finds nothing;
 * an update check that finds a newer version, downloads it through UpdateService and hands it to
 * the package installer; and the feedback-mail, share-by-SMS and help links. Each test builds a
 * fresh AboutActivity, clicks its views, then checks the toasts, dialogs and intents the screen
 * produces.
 */
package com.misarex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.misarex.AppTest;
import com.misarex.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

public class AboutTest extends AppTest {

    /**
     * setup() drives the activity through create, start and resume, so its views and click
     * listeners are ready.
     */
    private static AboutActivity about() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void showsTheVersionAndFindsNoNewerOne() {
        AboutActivity about = about();
        // The label is the app-name string followed by the version name "1.0".
        assertEquals(about.getString(R.string.misarex_tiwenyi) + "1.0", text(about, R.id.version_code));
        about.findViewById(R.id.check_update_lay).performClick();
        assertEquals(about.getString(R.string.update_tip_1), ShadowToast.getTextOfLatestToast());
        // With no newer version found, only the toast appears and no alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Apk content starting with the ZIP header; the downloaded file is later compared with
        // these bytes.
        byte[] apk = "PK\3\4 update".getBytes("UTF-8");
        // StandInServer serves the bytes at /apk/misarex.apk, the path the download URL checked
        // below ends with.
        StandInServer.start().putFile("/apk/misarex.apk", apk);
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed versionCode to 0 makes the version the check finds count as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        AboutActivity about = about();
        about.findViewById(R.id.check_update_lay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.find_new_version), shadowOf(dialog).getMessage().toString());
        // Accepting the dialog should start UpdateService with the full apk URL in the "url"
        // extra.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        assertEquals("https://api.firmware-host.example:446/apk/misarex.apk", start.getStringExtra("url"));

        // Robolectric only records started services, so the service is built and given its start
        // command by hand, with no flags and start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        // The download finishes off the main thread, so await idles the looper until the install
        // activity has been started; the one-element array lets the lambda hand back the intent.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is offered through a FileProvider content URI, and the saved file in the cache
        // directory must match the served bytes exactly.
        assertEquals(Uri.parse("content://com.misarex.activity.fileprovider/update/update.apk"), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getCacheDir(), "update.apk").toPath()));
    }

    @Test
    public void feedbackMailShareBySmsAndAboutPages() {
        AboutActivity about = about();
        about.findViewById(R.id.suggestions_lay).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:feedback@mail.example"), mail.getData());
        assertEquals(about.getString(R.string.this_is_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // checkActivities(true) makes startActivity fail for intents that no activity resolves, so
        // the mail intent finds no handler and the screen shows a toast.
        shadowOf(about.getApplication()).checkActivities(true); // a phone with no mail app
        about.findViewById(R.id.suggestions_lay).performClick();
        assertEquals(about.getString(R.string.no_mail_app), ShadowToast.getTextOfLatestToast());
        shadowOf(about.getApplication()).checkActivities(false);

        about.findViewById(R.id.share_friend_lay).performClick();
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(ShareFriendActivity.class.getName(), share.getComponent().getClassName());
        // Granted up front so the contacts screen can read contacts and send the invite without
        // asking.
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS);
        // The Contacts provider from SettingsTest supplies the list of contacts shown.
        Robolectric.setupContentProvider(SettingsTest.Contacts.class, ContactsContract.AUTHORITY);
        // the phone's SMS service, which the host does not provide
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        ShareFriendActivity contacts = Robolectric.buildActivity(ShareFriendActivity.class, share).setup().get();
        // Lets the contact loading posted to the main looper finish before the list is read.
        idle();
        ListView list = (ListView) contacts.findViewById(R.id.list);
        // Tapping the first contact sends the invite text by SMS to that contact's number.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+49 151 2345678", sms.getDestinationAddress());
        assertEquals(about.getString(R.string.share_friend_invite_text), sms.getText());

        about.findViewById(R.id.about_lay).performClick();
        Intent help = shadowOf(about).getNextStartedActivity();
        assertEquals(AppHelpActivity.class.getName(), help.getComponent().getClassName());
        // The help screen opens with app_help_key set to true, and the About screen finishes
        // itself.
        assertTrue(help.getBooleanExtra("app_help_key", false));
        assertTrue(about.isFinishing());
    }
}
