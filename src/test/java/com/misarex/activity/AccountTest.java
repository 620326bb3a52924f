/*
 * Drives the account screens (login, registration, password recovery, password change and the
 * account page) through Robolectric against a StandInServer started before each test. Each test
 * types into a screen's fields, clicks a view, and checks the toast that follows, the next screen
 * started, the values left in prefs() and what the server then holds for the account. The helpers
 * wait instead of assuming timing: toastOf polls until a toast appears and nextScreen until the
 * screen is finishing. Failing cases run in sequence on one screen, so each step relies on the
 * fields left by the step before.
 */
package com.misarex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.misarex.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

public class AccountTest extends AppTest {
    /**
     * Set again before every test. addAccount, codeFor and passwordOf seed and read the accounts
     * the screens use, and setting down drives the screens' error path.
     */
    private StandInServer server;

    @Before
    public void serverUp() throws Exception {
        server = StandInServer.start();
    }

    /**
     * Replaces the field's whole text. The view must be an EditText or the cast throws.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the toast it leads to, waiting for the worker thread if there is one. */
    private static String toastOf(View view) throws InterruptedException {
        // Clearing the shadow's toasts first is what gives the wait meaning: otherwise a toast
        // from an earlier click would satisfy it at once, and that toast's text would be returned.
        ShadowToast.reset();
        view.performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String nextScreen(Activity screen) throws InterruptedException {
        // The wait on isFinishing comes first. If the started activity were read before the screen
        // moved on, getNextStartedActivity could give null and getComponent would throw.
        await(screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private LoginActivity login(String account, String password) {
        // setup() takes the screen through create, start and resume, so its views exist before the
        // fields are typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, account);
        type(login, R.id.password, password);
        return login;
    }

    private static View loginButton(Activity login) {
        ArrayList<View> found = new ArrayList<>();
        // This matches on the login label, but findViewsWithText can also collect views that are
        // not buttons. The loop keeps the first Button it finds and fails the test if there is
        // none.
        login.getWindow().getDecorView().findViewsWithText(found, login.getString(R.string.login), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return view;
            }
        }
        throw new AssertionError("no login button");
    }

    @Test
    public void loginStoresAccountAndGoesOnWrongPasswordIsRefused() throws Exception {
        // addAccount returns the uid the server gives the account. The token asserted below is
        // that uid with a t in front.
        String uid = server.addAccount("13800000011", "pass11");
        LoginActivity wrong = login("13800000011", "nope");
        assertEquals(wrong.getString(R.string.wrong_account_or_password), toastOf(loginButton(wrong)));
        // The static flag stays 0 after a refused login and becomes 1 once a login succeeds.
        assertEquals(0, MainActivity.loginStatus);

        LoginActivity login = login("13800000011", "pass11");
        // Only the screen change is checked here, so the click is made directly instead of through
        // toastOf.
        loginButton(login).performClick();
        assertEquals("a first run goes on to the main screen", MainActivity.class.getName(), nextScreen(login));
        assertEquals(uid, prefs().getString("uid", null));
        assertEquals("t" + uid, prefs().getString("token", null));
        assertEquals("13800000011", prefs().getString("uname", null));
        assertNull("the password is not kept", prefs().getString("password", null));
        assertEquals(1, MainActivity.loginStatus);
    }

    /** Opens the screen of the given type with account, password and its confirmation typed in. */
    private static <T extends Activity> T passwordScreen(Class<T> type, String account, String password, String confirm) {
        T screen = Robolectric.buildActivity(type).setup().get();
        type(screen, R.id.account, account);
        type(screen, R.id.password, password);
        // Every screen built here must have all three fields. On the edit screen, password holds
        // the current password and password_confirm holds the new one.
        type(screen, R.id.password_confirm, confirm);
        return screen;
    }

    @Test
    public void registerByEmailAndByMobile() throws Exception {
        RegistrationActivity2 byMail = passwordScreen(RegistrationActivity2.class, "new.user@mail.example", "pass12", "pass12");
        // The email account gets send_to_email and the mobile number below gets send_to_phone.
        // codeFor then reads the code the server issued for that account.
        assertEquals(byMail.getString(R.string.send_to_email), toastOf(byMail.findViewById(R.id.validate_code_btn)));
        type(byMail, R.id.validate_code_edit, server.codeFor("new.user@mail.example"));
        assertEquals(byMail.getString(R.string.register_success), toastOf(byMail.findViewById(R.id.submit_btn)));
        // A registration by email ends on the main screen, while one by mobile ends on the login
        // screen.
        assertEquals(MainActivity.class.getName(), nextScreen(byMail));
        assertEquals("pass12", server.passwordOf("new.user@mail.example"));

        RegistrationActivity2 byMobile = passwordScreen(RegistrationActivity2.class, "13800000012", "pass12", "pass12");
        assertEquals(byMobile.getString(R.string.send_to_phone), toastOf(byMobile.findViewById(R.id.validate_code_btn)));
        type(byMobile, R.id.validate_code_edit, server.codeFor("13800000012"));
        assertEquals(byMobile.getString(R.string.register_success), toastOf(byMobile.findViewById(R.id.submit_btn)));
        assertEquals(LoginActivity.class.getName(), nextScreen(byMobile));
        assertEquals("pass12", server.passwordOf("13800000012"));
    }

    @Test
    public void findPasswordByMobileCode() throws Exception {
        server.addAccount("13800000013", "old13");
        Activity find = passwordScreen(FindPasswordActivity.class, "13800000013", "new13", "new13");
        assertEquals(find.getString(R.string.send_to_phone), toastOf(find.findViewById(R.id.validate_code_btn)));
        type(find, R.id.validate_code_edit, server.codeFor("13800000013"));
        assertEquals(find.getString(R.string.reset_success), toastOf(find.findViewById(R.id.submit_btn)));
        assertEquals(LoginActivity.class.getName(), nextScreen(find));
        assertEquals("new13", server.passwordOf("13800000013"));
    }

    @Test
    public void changePasswordStoresTheNewOne() throws Exception {
        server.addAccount("member@mail.example", "old14");
        Activity edit = passwordScreen(EditPasswordActivity.class, "member@mail.example", "old14", "new14");
        assertEquals(edit.getString(R.string.reset_success), toastOf(edit.findViewById(R.id.submit_btn)));
        // A successful change returns to settings. As with login, no password is written to prefs.
        assertEquals(SettingActivity.class.getName(), nextScreen(edit));
        assertNull("the password is not kept", prefs().getString("password", null));
        assertEquals("new14", server.passwordOf("member@mail.example"));
    }

    @Test
    public void accountPageShowsAccountOpensEditAndLogsOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the page built next reads these values during setup. A
        // non-empty password is seeded so that logout can be seen clearing it.
        prefs().edit().putString("uname", "owner@mail.example").putString("password", "p15").putString("uid", "15").commit();
        UserAccountInfoActivity page = Robolectric.buildActivity(UserAccountInfoActivity.class).setup().get();
        // The username view shows the account label followed by the stored uname.
        assertEquals(page.getString(R.string.account) + "owner@mail.example", text(page, R.id.username));
        page.findViewById(R.id.edit_password).performClick();
        assertEquals(EditPasswordActivity.class.getName(), nextScreen(page));

        // A fresh page is built because the first one finished when it opened the edit screen.
        page = Robolectric.buildActivity(UserAccountInfoActivity.class).setup().get();
        assertEquals(page.getString(R.string.logout_success), toastOf(page.findViewById(R.id.logout)));
        assertEquals(LoginActivity.class.getName(), nextScreen(page));
        // Logout leaves the keys set to empty strings. With a null default, a removed key would
        // read as null and fail these checks.
        assertEquals("", prefs().getString("uname", null));
        assertEquals("", prefs().getString("password", null));
        assertEquals("", prefs().getString("uid", null));
    }

    @Test
    public void loginRefusesEmptyFields() throws Exception {
        // Each call builds a new login screen, so only one field is empty per check.
        LoginActivity login = login("", "x");
        assertEquals(login.getString(R.string.qin_input_account), toastOf(loginButton(login)));
        login = login("13800000016", "");
        assertEquals(login.getString(R.string.qin_input_password), toastOf(loginButton(login)));
    }

    @Test
    public void registrationRefusesBadInputKnownAccountsAndWrongCodes() throws Exception {
        server.addAccount("13800000017", "pass17");
        // The account 1234 is taken as neither a mobile number nor an email, so both buttons give
        // wrong_phone.
        RegistrationActivity2 screen = passwordScreen(RegistrationActivity2.class, "1234", "a", "a");
        View code = screen.findViewById(R.id.validate_code_btn);
        View submit = screen.findViewById(R.id.submit_btn);
        assertEquals(screen.getString(R.string.wrong_phone), toastOf(code));
        assertEquals(screen.getString(R.string.wrong_phone), toastOf(submit));
        type(screen, R.id.account, "13800000017");
        // A number the server already knows is refused at the code request. Once a code is typed,
        // submit gets account_existed for it.
        assertEquals(screen.getString(R.string.this_account_has_registered), toastOf(code));
        type(screen, R.id.validate_code_edit, "000000");
        assertEquals(screen.getString(R.string.account_existed), toastOf(submit));

        type(screen, R.id.account, "someone@mail.example");
        assertEquals(screen.getString(R.string.send_to_email), toastOf(code));
        type(screen, R.id.account, "13800000018");
        assertEquals(screen.getString(R.string.send_to_phone), toastOf(code));
        type(screen, R.id.validate_code_edit, "");
        assertEquals(screen.getString(R.string.qin_input_certification_code), toastOf(submit));
        // The real code with an x in front is a wrong code and gives the generic error.
        type(screen, R.id.validate_code_edit, "x" + server.codeFor("13800000018"));
        assertEquals(screen.getString(R.string.error), toastOf(submit));
        // The code field still holds the wrong code here, yet the toast is the mismatch one. So
        // the screen compares the two passwords before the code is checked.
        type(screen, R.id.password_confirm, "b");
        assertEquals(screen.getString(R.string.qin_two_password_not_same), toastOf(submit));
        // The one-letter password a got past every earlier step. An empty password is refused with
        // its own toast.
        type(screen, R.id.password, "");
        assertEquals(screen.getString(R.string.qin_input_password), toastOf(submit));
        // No step of the sequence registered the mobile number.
        assertNull(server.passwordOf("13800000018"));
    }

    @Test
    public void findPasswordRefusesBadInputAndWrongCode() throws Exception {
        server.addAccount("13800000019", "old19");
        // Password and confirmation already differ, but the bad account is what gets reported.
        Activity find = passwordScreen(FindPasswordActivity.class, "1234", "new19", "other");
        assertEquals(find.getString(R.string.wrong_phone), toastOf(find.findViewById(R.id.validate_code_btn)));
        assertEquals(find.getString(R.string.wrong_phone), toastOf(find.findViewById(R.id.submit_btn)));
        type(find, R.id.account, "13800000019");
        type(find, R.id.validate_code_edit, "000000");
        assertEquals(find.getString(R.string.qin_two_password_not_same), toastOf(find.findViewById(R.id.submit_btn)));
        // With the passwords matching, the made-up code 000000 gives error and the old password
        // stays in place.
        type(find, R.id.password_confirm, "new19");
        assertEquals(find.getString(R.string.error), toastOf(find.findViewById(R.id.submit_btn)));
        assertEquals("old19", server.passwordOf("13800000019"));
    }

    @Test
    public void withTheServerDownEachAccountScreenSaysSo() throws Exception {
        // down is reset in the finally block even when an assertion fails.
        server.down = true;
        try {
            LoginActivity login = login("13800000021", "pass21");
            assertEquals(login.getString(R.string.error), toastOf(loginButton(login)));
            // A failed login must also dismiss the wait dialog the screen showed.
            assertFalse("the wait dialog is gone", ShadowDialog.getLatestDialog().isShowing());
            Activity find = passwordScreen(FindPasswordActivity.class, "13800000021", "new21", "new21");
            assertEquals(find.getString(R.string.error), toastOf(find.findViewById(R.id.validate_code_btn)));
            // Any code is typed so that submit is not refused for an empty code field.
            type(find, R.id.validate_code_edit, "123456");
            assertEquals(find.getString(R.string.error), toastOf(find.findViewById(R.id.submit_btn)));
            Activity edit = passwordScreen(EditPasswordActivity.class, "13800000021", "pass21", "new21");
            assertEquals(edit.getString(R.string.error), toastOf(edit.findViewById(R.id.submit_btn)));
            Activity register = passwordScreen(RegistrationActivity2.class, "13800000021", "pass21", "pass21");
            assertEquals(register.getString(R.string.error), toastOf(register.findViewById(R.id.validate_code_btn)));
            type(register, R.id.validate_code_edit, "123456");
            assertEquals(register.getString(R.string.error), toastOf(register.findViewById(R.id.submit_btn)));
        } finally {
            server.down = false;
        }
    }

    @Test
    public void changePasswordRefusesSamePasswordAndWrongOldOne() throws Exception {
        server.addAccount("13800000020", "old20");
        Activity edit = passwordScreen(EditPasswordActivity.class, "13800000020", "old20", "old20");
        // An old and new password that are equal get their own toast.
        assertEquals(edit.getString(R.string.two_password_is_same), toastOf(edit.findViewById(R.id.submit_btn)));
        type(edit, R.id.password, "wrong");
        assertEquals(edit.getString(R.string.wrong_account_or_password), toastOf(edit.findViewById(R.id.submit_btn)));
        // With password set to wrong and confirm still old20 the two differ, so only the account
        // 1234 is left to refuse.
        type(edit, R.id.account, "1234");
        assertEquals(edit.getString(R.string.wrong_phone), toastOf(edit.findViewById(R.id.submit_btn)));
        assertEquals("old20", server.passwordOf("13800000020"));
    }
}
