/*
 * Drives the account screens as a user would under Robolectric. It types into fields, clicks, and
 * follows each activity the screen starts, then checks the toasts, the saved preferences and the
 * accounts and mails held by the shared VendorServer. Navigation goes through next and open, which
 * first assert that the started intent names the expected class. started and toast read what a
 * screen did without starting anything further. The server is reset before each test and the
 * Facebook properties are cleared after it.
 */
package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.ui.ResetPwdActivity;
import com.normelor.lingdong.tomoloo.user.CheckEmailActivity;
import com.normelor.lingdong.tomoloo.user.ForgotActivity;
import com.normelor.lingdong.tomoloo.user.LoginActivity;
import com.normelor.lingdong.tomoloo.user.LoginZhActivity;
import com.normelor.lingdong.tomoloo.user.SignUpActivity;
import com.normelor.lingdong.tomoloo.user.SignUpZhActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.Store;
import stubserver.VendorServer;

/** The account jobs from their screens against the server stand-in, then their error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * One shared instance for all tests; setUp resets it because tests assert exact contents of
     * its store and mail list, such as one mail or no accounts.
     */
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.shared();
        server.reset();
    }

    @After
    public void tearDown() {
        // The test for Facebook without an account expects a cancelled login, which it only gets
        // once the properties set by the Facebook account test are gone.
        System.clearProperty("facebook.id");
        System.clearProperty("facebook.last_name");
    }

    /**
     * Builds an account named Ann and returns what store.add gives back; tests compare that
     * object's id, token and password with what the app saved or changed.
     */
    private Store.Account account(String email, String phone, String password) {
        Store.Account a = new Store.Account();
        a.nickName = "Ann";
        a.email = email;
        a.phone = phone;
        a.password = password;
        return server.store.add(a);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper after the click runs what the click posted before the caller asserts;
     * server replies still need App.waitFor.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        App.idle();
    }

    /** A screen started directly, as another screen of the app starts it. */
    private static <T extends Activity> T screen(Class<T> type) {
        return App.start(new Intent(RuntimeEnvironment.getApplication(), type), type);
    }

    /**
     * Both password fields get the same text, so the unequal-passwords refusal is not hit.
     */
    private static void fillSignUp(SignUpActivity sign, String name, String email, String password) {
        type(sign, R.id.et_sign_username, name);
        type(sign, R.id.et_sign_email, email);
        type(sign, R.id.et_sign_pwd, password);
        type(sign, R.id.et_sign_re_password, password);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Checking the class first makes a wrong screen fail here with both class names, rather
        // than later on a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return App.start(intent, type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits, through App.nextStarted, until the given activity has started another, then
        // starts that one as the expected type.
        return open(App.nextStarted(from), type);
    }

    /** The next activity started (permission requests passed over), or null. */
    private static Intent started(Activity from) {
        // Unlike App.nextStarted it neither waits nor runs the looper, so callers use it after
        // toast() has already waited for the screen's reaction; null means the screen started
        // nothing.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static String toast() {
        // Waiting is needed because server replies arrive off the main thread; resetting
        // afterwards makes the next call wait for a new toast instead of returning this one again,
        // as when one test expects several messages in a row.
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    private static String string(int id) {
        // Reads the app's own string resource, so assertions follow the text the app has for the
        // test's locale.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPreferences prefs() {
        // The static preferences of MyApplication, where the tests find the logged-in user after a
        // login.
        return MyApplication.preferences;
    }

    /** Drags a wheel by one row: up shows the next item. */
    private static void dragOneRowUp(View wheel) {
        long t = SystemClock.uptimeMillis();
        // dy is one third of the height, exactly one PickerView row: offset reaches minus one row,
        // past minus half a row, so the selection moves by one item and the release reports it; a
        // height of 300 gives dy = -100.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, dy = -wheel.getHeight() / 3f;
        // An unlaid-out wheel has height 0, which would give dy 0 and a drag that silently changes
        // nothing.
        assertTrue(wheel.getHeight() > 0);
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Phone login as a user reaches it: the launcher's Skip, the More tab, then its login. */
    private static LoginZhActivity phoneLogin() {
        // Each call starts a new chain of activities, so a test can call it twice and get a fresh
        // login screen.
        LoginActivity launcher = App.launch();
        click(launcher, R.id.tv_login_skip);
        MainActivity main = next(launcher, MainActivity.class);
        click(main, R.id.tab_more);
        click(main, R.id.more_login);
        return next(main, LoginZhActivity.class);
    }

    @Test
    public void emailLoginOpensMainAndSavesTheUser() {
        Store.Account a = account("ann@mail.example", "", "secret");
        LoginActivity login = App.launch();
        type(login, R.id.et_login_email, "ann@mail.example");
        type(login, R.id.et_login_pwd, "secret");
        click(login, R.id.tv_login);
        next(login, MainActivity.class);
        // The saved user comes from the store's account: its id and token, with the nickname under
        // username.
        assertEquals(a.id, prefs().getString("userID", null));
        assertEquals("Ann", prefs().getString("username", null));
        assertEquals(a.token, prefs().getString("token", null));
        assertTrue(prefs().getBoolean("isLogin", false));
        // The password is not written to the preferences.
        assertNull(prefs().getString("password", null));
    }

    @Test
    public void emailSignUpTakesTheBirthdayFromTheWheelsThenOpensLogin() {
        LoginActivity login = App.launch();
        click(login, R.id.tv_login_sign);
        SignUpActivity sign = next(login, SignUpActivity.class);
        fillSignUp(sign, "Bob", "bob@mail.example", "pw1234");
        // Only the year wheel moves one row; the test expects the untouched month and day wheels
        // to give 07/16, so in year Y the stored age reads (Y - 24)/07/16.
        dragOneRowUp(sign.findViewById(R.id.year_pv));
        click(sign, R.id.tv_sign_up);
        LoginActivity again = next(sign, LoginActivity.class);
        Store.Account a = server.store.find("email", "bob@mail.example");
        assertEquals("Bob", a.nickName);
        assertEquals("pw1234", a.password);
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 24) + "/07/16", a.age);
        // The login screen opened after sign-up arrives with the new email already filled in.
        assertEquals("bob@mail.example", ((EditText) again.findViewById(R.id.et_login_email)).getText().toString());
    }

    @Test
    public void forgotPasswordRecordsTheMailAndSaysSo() {
        account("ann@mail.example", "", "secret");
        LoginActivity login = App.launch();
        click(login, R.id.tv_login_forgot);
        ForgotActivity forgot = next(login, ForgotActivity.class);
        type(forgot, R.id.forgot_email, "ann@mail.example");
        click(forgot, R.id.forgot_send);
        CheckEmailActivity check = next(forgot, CheckEmailActivity.class);
        assertEquals(1, server.mails.size());
        // Exactly one mail, whose record begins with "to: ", the address and a space, so a longer
        // address sharing the prefix would not match.
        assertTrue(server.mails.get(0).startsWith("to: ann@mail.example "));
        click(check, R.id.top_back);
        assertTrue(check.isFinishing());
    }

    @Test
    public void phoneSignUpThenLogin() {
        LoginZhActivity login = phoneLogin();
        click(login, R.id.login_sign);
        SignUpZhActivity sign = next(login, SignUpZhActivity.class);
        type(sign, R.id.sign_zh_phone, "13800000000");
        type(sign, R.id.sign_zh_username, "Chen");
        type(sign, R.id.sign_zh_pwd, "pw1234");
        type(sign, R.id.sign_zh_re_pwd, "pw1234");
        click(sign, R.id.sign_zh_up);
        LoginZhActivity again = next(sign, LoginZhActivity.class);
        Store.Account a = server.store.find("phone", "13800000000");
        assertEquals("Chen", a.nickName);
        // Signing up saves no password.
        assertNull(prefs().getString("password", null));
        // Only the password is typed: the login screen reached after sign-up is expected to hold
        // the phone number already.
        type(again, R.id.login_pwd_zh, "pw1234");
        click(again, R.id.login);
        next(again, MainActivity.class);
        assertEquals(a.id, prefs().getString("userID", null));
        assertEquals(a.token, prefs().getString("token", null));
    }

    @Test
    public void phonePasswordResetThenLogin() {
        Store.Account a = account("", "13800000000", "old");
        LoginZhActivity login = phoneLogin();
        click(login, R.id.login_forgot_zh);
        ResetPwdActivity reset = next(login, ResetPwdActivity.class);
        type(reset, R.id.reset_phone, "13800000000");
        type(reset, R.id.reset_pwd, "new123");
        type(reset, R.id.reset_re_pwd, "new123");
        click(reset, R.id.reset_save);
        // The save closes the screen once the server has answered; polling is needed because the
        // answer arrives off the main thread.
        App.waitFor(reset::isFinishing);
        // The account object from the store shows the new password, and no password is kept
        // locally.
        assertEquals("new123", a.password);
        assertNull(prefs().getString("password", null));
        // A fresh login screen with no phone typed, expected to hold the number used in the reset
        // already.
        LoginZhActivity again = phoneLogin();
        type(again, R.id.login_pwd_zh, "new123");
        click(again, R.id.login);
        next(again, MainActivity.class);
        assertEquals(a.id, prefs().getString("userID", null));
    }

    @Test
    public void facebookLoginWithAnAccountSavesTheUserAndOpensMain() {
        // The test expects the id to become the account's facebook key and the last name its
        // nickname.
        System.setProperty("facebook.id", "fb42");
        System.setProperty("facebook.last_name", "Dee");
        LoginActivity login = App.launch();
        click(login, R.id.tv_login_facebook);
        next(login, MainActivity.class);
        Store.Account a = server.store.find("facebook", "fb42");
        assertEquals("Dee", a.nickName);
        // A Facebook login also stores "yes" under facebook, beside the usual user id and token.
        assertEquals("yes", prefs().getString("facebook", null));
        assertEquals(a.id, prefs().getString("userID", null));
        assertEquals(a.token, prefs().getString("token", null));
    }

    @Test
    public void facebookLoginWithoutAnAccountShowsTheCancel() {
        LoginActivity login = App.launch();
        click(login, R.id.tv_login_facebook);
        // Without the properties the login is cancelled: the toast shows the raw cancel text, no
        // screen opens and no account is made.
        assertEquals("facebook_account_oauth_Cancel", toast());
        assertNull(started(login));
        assertTrue(server.store.accounts.isEmpty());
    }

    @Test
    public void skipFromPhoneLoginAndSignUpOpensMain() {
        LoginZhActivity login = phoneLogin();
        click(login, R.id.login_skip);
        // App.nextStarted is used directly since only the target class is checked; skipping also
        // finishes the login screen.
        assertEquals(MainActivity.class.getName(), App.nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());

        SignUpActivity sign = screen(SignUpActivity.class);
        click(sign, R.id.tv_sign_skip);
        assertEquals(MainActivity.class.getName(), App.nextStarted(sign).getComponent().getClassName());
        assertTrue(sign.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        // The account has both an email and a phone, so the same wrong password is tried on both
        // login screens.
        account("ann@mail.example", "13800000000", "secret");
        LoginActivity login = App.launch();
        type(login, R.id.et_login_email, "ann@mail.example");
        type(login, R.id.et_login_pwd, "wrong");
        click(login, R.id.tv_login);
        // Each screen has its own error string, and neither starts another screen.
        assertEquals(string(R.string.login_email_pwd_error), toast());
        assertNull(started(login));

        LoginZhActivity phone = phoneLogin();
        type(phone, R.id.login_phone_no, "13800000000");
        type(phone, R.id.login_pwd_zh, "wrong");
        click(phone, R.id.login);
        assertEquals(string(R.string.login_phone_pwd_error), toast());
        assertNull(started(phone));
    }

    @Test
    public void takenAccountShowsTheServersError() {
        account("ann@mail.example", "13800000000", "secret");
        SignUpActivity sign = screen(SignUpActivity.class);
        fillSignUp(sign, "Ann2", "ann@mail.example", "pw");
        click(sign, R.id.tv_sign_up);
        // The server's own message is shown word for word, not a string resource.
        assertEquals("This account is already registered.", toast());
        assertNull(started(sign));

        SignUpZhActivity signZh = screen(SignUpZhActivity.class);
        type(signZh, R.id.sign_zh_phone, "13800000000");
        type(signZh, R.id.sign_zh_username, "Ann2");
        type(signZh, R.id.sign_zh_pwd, "pw");
        type(signZh, R.id.sign_zh_re_pwd, "pw");
        click(signZh, R.id.sign_zh_up);
        assertEquals("This account is already registered.", toast());
        assertNull(started(signZh));
        // Neither sign-up added a second account.
        assertEquals(1, server.store.accounts.size());
    }

    @Test
    public void unknownEmailOrPhoneIsRefused() {
        account("ann@mail.example", "13800000000", "secret");
        ForgotActivity forgot = screen(ForgotActivity.class);
        type(forgot, R.id.forgot_email, "nobody@mail.example");
        click(forgot, R.id.forgot_send);
        // The forgot screen shows its own resource string for an unknown email, while the reset
        // screen below shows the server's message.
        assertEquals(string(R.string.forgot_password_email_error), toast());
        assertNull(started(forgot));
        assertTrue(server.mails.isEmpty());

        ResetPwdActivity reset = screen(ResetPwdActivity.class);
        type(reset, R.id.reset_phone, "13900000000");
        type(reset, R.id.reset_pwd, "new");
        type(reset, R.id.reset_re_pwd, "new");
        click(reset, R.id.reset_save);
        assertEquals("No account has this phone number.", toast());
        // A refused reset leaves the screen open.
        assertTrue(!reset.isFinishing());
    }

    @Test
    public void serverFailuresAreToldAndKeepTheScreen() {
        account("ann@mail.example", "", "secret");
        // Both handlers throw JSONException, and each screen is expected to show the check-network
        // message and stay where it is.
        server.on("smtp.php", null, call -> { throw new JSONException("down"); });
        server.on("user.php", "register", call -> { throw new JSONException("down"); });
        ForgotActivity forgot = screen(ForgotActivity.class);
        type(forgot, R.id.forgot_email, "ann@mail.example");
        click(forgot, R.id.forgot_send);
        assertEquals(string(R.string.homefragment_check_network), toast());
        assertNull(started(forgot));
        assertFalse(forgot.isFinishing());

        SignUpActivity sign = screen(SignUpActivity.class);
        fillSignUp(sign, "Bob", "bob@mail.example", "pw1234");
        click(sign, R.id.tv_sign_up);
        assertEquals(string(R.string.homefragment_check_network), toast());
        assertNull(started(sign));
    }

    @Test
    public void emptyFieldsAndUnequalPasswordsAreRefused() {
        LoginActivity login = App.launch();
        type(login, R.id.et_login_email, "ann@mail.example");
        click(login, R.id.tv_login);
        // An email without a password gives the empty-field message of the email login.
        assertEquals(string(R.string.login_email_pwd_empty), toast());

        LoginZhActivity phone = phoneLogin();
        type(phone, R.id.login_phone_no, "13800000000");
        click(phone, R.id.login);
        // The phone screen, with a number but no password, has its own message.
        assertEquals(string(R.string.login_phone_pwd_empty), toast());

        SignUpActivity sign = screen(SignUpActivity.class);
        type(sign, R.id.et_sign_email, "bob@mail.example");
        click(sign, R.id.tv_sign_up);
        // With only the email filled, the sign-up screen reports sign_up_email_empty.
        assertEquals(string(R.string.sign_up_email_empty), toast());
        type(sign, R.id.et_sign_username, "Bob");
        type(sign, R.id.et_sign_pwd, "one");
        type(sign, R.id.et_sign_re_password, "two");
        click(sign, R.id.tv_sign_up);
        // With all fields filled but unequal passwords, the mismatch message comes next.
        assertEquals(string(R.string.password_entries_must_match), toast());

        ForgotActivity forgot = screen(ForgotActivity.class);
        click(forgot, R.id.forgot_send);
        // An empty forgot field gives login_email_empty.
        assertEquals(string(R.string.login_email_empty), toast());
        // None of the refused screens started another, and the server gained no account.
        assertNull(started(login));
        assertNull(started(phone));
        assertNull(started(sign));
        assertNull(started(forgot));
        assertTrue(server.store.accounts.isEmpty());
    }
}
