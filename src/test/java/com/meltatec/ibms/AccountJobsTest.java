/*
 * Robolectric tests that drive the account screens by setting text and tapping views by id. Each
 * then waits for a toast or a started intent, and checks both the stored preferences and the test
 * server's records in server.data(). The helpers below keep steps short: signIn and mineTab reach
 * a logged-in state, assertOpens checks which screen an intent starts, and sessionKnown asks the
 * server directly whether a sid still works. ShadowToast is reset wherever an earlier toast with
 * the same text could satisfy a later wait.
 */
package com.meltatec.ibms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Start-up, log in, session expiry, passwords, language, push setting, agreement pages and log out. */
public class AccountJobsTest extends AppTestBase {

    /**
     * The phone number typed on the forgotten-password screen; the server's image and SMS codes
     * are looked up under it.
     */
    private static final String PHONE = "13800000000";

    @Test
    public void startUpOpensLoginOrHomeByTheSession() throws Exception {
        // With no session stored yet, the splash screen must open login and finish itself.
        SplashActivity splash = open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertOpens(Login_Activity.class, waitForStart(splash));
        assertTrue(splash.isFinishing());

        logIn("admin");
        splash = open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertOpens(HomeBottom.class, waitForStart(splash));
        // After logIn the splash opens the home screen instead, and stores "renew" under
        // login_specialAuth.
        assertEquals("renew", PreferenceUtil.getString("login_specialAuth", ""));
    }

    @Test
    public void startUpAndLogInTellOfAFailedLoginTypeRequest() throws Exception {
        // The login-type request now gets an HTML page in place of the reply the app expects. That
        // must show internetWrong and open nothing.
        server.data().getAsJsonObject("files").addProperty("/index.php/app/v1.0/device/getLoginType", "<html>502 Bad Gateway</html>");
        Login_Activity login = loginScreen();
        type(login, R.id.account_number, "admin");
        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.login).performClick();
        waitForToast(login.getString(R.string.internetWrong));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Cleared so that the toast the login screen already showed cannot meet the next wait.
        ShadowToast.reset();
        SplashActivity splash = open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        waitForToast(splash.getString(R.string.internetWrong));
        // Changes the ibms.server property so the request fails in another way, and the same toast
        // is expected.
        System.setProperty("ibms.server", "http://127.0.0.1:1");
        ShadowToast.reset();
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        waitForToast(splash.getString(R.string.internetWrong));
    }

    @Test
    public void logInRemembersAccountsToPickAndDelete() {
        // Logging in with remember on stores the account and a sid the server accepts. Neither
        // stored entry may hold the password in plain text.
        Login_Activity login = signIn(loginScreen(), "admin", "123456", true);
        assertEquals("admin", PreferenceUtil.getString("key_user_account", ""));
        assertTrue(sessionKnown(PreferenceUtil.getString("key_user_sid", "")));
        assertFalse(PreferenceUtil.getString("password", "").contains("123456"));
        assertFalse(PreferenceUtil.getString("usermap", "").contains("123456"));
        // Clearing the sid drops the session, so the login screen comes back filled with the
        // remembered account and password.
        PreferenceUtil.commitString("key_user_sid", "");
        login = loginScreen();
        assertEquals("admin", text(login, R.id.account_number));
        assertEquals("123456", text(login, R.id.password_et));
        signIn(login, "viewer", "123456", true);
        PreferenceUtil.commitString("key_user_sid", "");

        login = loginScreen();
        assertEquals("viewer", text(login, R.id.account_number));
        ListView list = dropDown(login);
        assertEquals(2, list.getCount());
        // The drop-down order is not relied on, so admin's position is looked up before its row is
        // clicked.
        int admin = list.getItemAtPosition(0).equals("admin") ? 0 : 1;
        list.performItemClick(row(list, admin), admin, admin);
        assertEquals("admin", text(login, R.id.account_number));
        assertEquals("123456", text(login, R.id.password_et));
        // Deleting through the second row's icon must shrink the list and leave only admin in the
        // stored usermap.
        row(list, 1).findViewById(R.id.popup_iv_del).performClick();
        assertEquals(1, list.getCount());
        assertEquals("[admin]", PreferenceUtil.getMap("usermap").keySet().toString());
    }

    @Test
    public void logInRefusesAWrongPasswordAndEmptyFields() {
        Login_Activity login = loginScreen();
        type(login, R.id.account_number, "admin");
        login.findViewById(R.id.login).performClick();
        // With the password empty the button is disabled, so the tap shows no toast.
        assertFalse(login.findViewById(R.id.login).isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_et, "000000");
        login.findViewById(R.id.login).performClick();
        // This text comes from the server. After it no screen opens and no sid is stored.
        waitForToast("Wrong account or password");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PreferenceUtil.getString("key_user_sid", ""));
    }

    @Test
    public void anExpiredSessionSendsTheUserToLogin() throws Exception {
        HomeBottom home = mineTab("admin");
        // With the server's sessions expired, the settings screen's request must send the user to
        // login, toast logon_failure and clear the sid.
        server.expireSessions();
        home.findViewById(R.id.llSetting).performClick();
        open(waitForStart(home));
        assertOpens(Login_Activity.class, waitForStart(home));
        assertTrue(ShadowToast.showedToast(home.getString(R.string.logon_failure)));
        assertEquals("", PreferenceUtil.getString("key_user_sid", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithImageAndSmsCodes() {
        Login_Activity login = loginScreen();
        login.findViewById(R.id.forget_password).performClick();
        Forget_password forget = open(waitForStart(login));
        type(forget, R.id.forget_password_editText1, "admin");
        // The test reads the image code from the server only after the phone number has made the
        // code view visible.
        showImageCode(forget);
        type(forget, R.id.forget_password_editText3, server.imgCode(PHONE));
        forget.findViewById(R.id.messageCode).performClick();
        // The SMS code arrives asynchronously, so the test polls until the server holds it.
        waitFor(() -> server.smsCode(PHONE) != null);
        type(forget, R.id.forget_password_editText4, server.smsCode(PHONE));
        type(forget, R.id.forget_password_editText5, "654321");
        type(forget, R.id.forget_password_editText6, "654321");
        forget.findViewById(R.id.submit).performClick();
        waitForToast(forget.getString(R.string.change_password_success));
        assertTrue(forget.isFinishing());
        // The new password is checked in the server's account record, not only in the UI.
        assertEquals("654321", account("admin").get("password").getAsString());
    }

    @Test
    public void forgottenPasswordChecksCodesAndPasswords() {
        Forget_password forget = open(new Intent(RuntimeEnvironment.getApplication(), Forget_password.class));
        showImageCode(forget);
        // The checks come in this order: image code, then account, then the code's value on the
        // server. No SMS is sent after a wrong image code.
        forget.findViewById(R.id.messageCode).performClick();
        waitForToast(forget.getString(R.string.enter_imgcode_hint));
        type(forget, R.id.forget_password_editText3, server.imgCode(PHONE));
        forget.findViewById(R.id.messageCode).performClick();
        waitForToast(forget.getString(R.string.enter_account_hint));
        type(forget, R.id.forget_password_editText1, "admin");
        type(forget, R.id.forget_password_editText3, "x" + server.imgCode(PHONE));
        forget.findViewById(R.id.messageCode).performClick();
        waitForToast("Wrong image code");
        assertNull(server.smsCode(PHONE));

        type(forget, R.id.forget_password_editText3, server.imgCode(PHONE));
        forget.findViewById(R.id.messageCode).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        type(forget, R.id.forget_password_editText4, "x");
        type(forget, R.id.forget_password_editText5, "654321");
        type(forget, R.id.forget_password_editText6, "654322");
        // The app catches the password mismatch before the server sees the wrong SMS code. The
        // stored password must stay 123456.
        forget.findViewById(R.id.submit).performClick();
        waitForToast(forget.getString(R.string.enter_inconsistent_passwords));
        type(forget, R.id.forget_password_editText6, "654321");
        forget.findViewById(R.id.submit).performClick();
        waitForToast("Wrong SMS code");
        assertEquals("123456", account("admin").get("password").getAsString());
    }

    @Test
    public void passwordChangedFromMineTabThenLogInAgain() throws Exception {
        HomeBottom home = mineTab("admin");
        home.findViewById(R.id.rlChangePwd).performClick();
        PasswordChange change = open(waitForStart(home));
        changePassword(change, "123456", "654321", "654321");
        // After the change the app opens login by itself, and the new password must get the user
        // in.
        Login_Activity login = open(assertOpens(Login_Activity.class, waitForStart(change)));
        assertTrue(ShadowToast.showedToast(change.getString(R.string.change_password_success)));
        assertEquals("654321", account("admin").get("password").getAsString());
        signIn(login, "admin", "654321", false);
    }

    @Test
    public void passwordChangeChecksThePasswords() throws Exception {
        logIn("admin");
        PasswordChange change = open(new Intent(RuntimeEnvironment.getApplication(), PasswordChange.class));
        // Each case gets its own toast: a mismatch, a five-character password, a new password
        // equal to the old one, and a wrong old password reported by the server.
        changePassword(change, "123456", "654321", "654322");
        waitForToast(change.getString(R.string.newpwd_and_againpwd_inconformity_hint));
        changePassword(change, "123456", "12345", "12345");
        waitForToast(change.getString(R.string.password_format_error_hint));
        changePassword(change, "123456", "123456", "123456");
        waitForToast(change.getString(R.string.str_pwd_same));
        changePassword(change, "111111", "654321", "654321");
        waitForToast("Wrong old password");
        assertEquals("123456", account("admin").get("password").getAsString());
    }

    @Test
    public void languageSwitchesOnLoginAndInLanguageSettings() throws Exception {
        signIn(loginScreen(), "admin", "123456", true);
        PreferenceUtil.commitString("key_user_sid", "");
        Login_Activity login = loginScreen();
        assertEquals("Log in", text(login, R.id.login));
        // The login screen starts in English. The language icon switches its labels to Chinese,
        // and only the one remembered account is listed.
        login.findViewById(R.id.imageview).performClick();
        assertEquals("登录", text(login, R.id.login));
        assertEquals(1, dropDown(login).getCount());

        CommonUtils.saveLanguage("en_US");
        HomeBottom home = mineTab("admin");
        home.findViewById(R.id.llLangage).performClick();
        LanguageSettings settings = open(waitForStart(home));
        settings.findViewById(R.id.languageSettings_relative1).performClick();
        // Picking the first language saves zh_CN and restarts the home screen with CLEAR_TASK, so
        // the restarted screen shows the Chinese tab label.
        Intent restart = assertOpens(HomeBottom.class, waitForStart(settings));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("zh_CN", CommonUtils.getLanguage());
        assertEquals("我的", text(open(restart), R.id.textView5));
    }

    @Test
    public void notificationSettingsShowAndTogglePush() throws Exception {
        HomeBottom home = mineTab("admin");
        home.findViewById(R.id.llSetting).performClick();
        NotificationSettings settings = open(waitForStart(home));
        View toggle = settings.findViewById(R.id.notificationsettings);
        // The toggle's state is loaded from the server, so the test waits for the open drawable
        // before tapping. After the tap the server must hold push_switch 0.
        waitFor(() -> shows(toggle, R.drawable.icon_test_open2));
        assertFalse(shows(toggle, R.drawable.icon_test_close2));
        toggle.performClick();
        waitFor(() -> shows(toggle, R.drawable.icon_test_close2));
        assertEquals(0, account("admin").get("push_switch").getAsInt());
    }

    @Test
    public void agreementAndPrivacyPagesGetLangUserkeyAndKey() throws Exception {
        Login_Activity login = loginScreen();
        login.findViewById(R.id.textView37).performClick();
        // Before login the agreement URL carries an empty userkey. After login the privacy URL
        // carries the stored key_user_userkey. Both end with the device key.
        assertTrue(loadedUrl(waitForStart(login)).endsWith("#/userAgreement?lang=en_US&userkey=&key=" + CommonUtils.getCellphoneKey()));

        HomeBottom home = mineTab("admin");
        home.findViewById(R.id.rlUserAgreement).performClick();
        UserAgreement agreement = open(waitForStart(home));
        agreement.findViewById(R.id.relativeLayout4).performClick();
        assertTrue(loadedUrl(waitForStart(agreement)).endsWith("#/privacy?lang=en_US&userkey="
                + PreferenceUtil.getString("key_user_userkey", "") + "&key=" + CommonUtils.getCellphoneKey()));
    }

    @Test
    public void logOutFromMineTabUnbindsPushAndOpensLogin() throws Exception {
        HomeBottom home = mineTab("admin");
        String sid = PreferenceUtil.getString("key_user_sid", "");
        home.findViewById(R.id.textView14).performClick();
        assertOpens(Login_Activity.class, waitForStart(home));
        assertTrue(home.isFinishing());
        assertEquals("", PreferenceUtil.getString("key_user_sid", ""));
        // Polled, because the server may learn of the logout after the login screen has already
        // opened.
        waitFor(() -> !sessionKnown(sid));
    }

    // ---- helpers ----

    private static Login_Activity loginScreen() {
        return open(new Intent(RuntimeEnvironment.getApplication(), Login_Activity.class));
    }

    /**
     * Sets the remember box either way and asserts that the home screen opens; the same login
     * activity is returned.
     */
    private static Login_Activity signIn(Login_Activity login, String account, String password, boolean remember) {
        type(login, R.id.account_number, account);
        type(login, R.id.password_et, password);
        ((android.widget.CheckBox) login.findViewById(R.id.ck_remember_pwd)).setChecked(remember);
        login.findViewById(R.id.login).performClick();
        assertOpens(HomeBottom.class, waitForStart(login));
        return login;
    }

    private HomeBottom mineTab(String account) throws Exception {
        logIn(account);
        HomeBottom home = open(new Intent(RuntimeEnvironment.getApplication(), HomeBottom.class));
        waitFor(() -> true);
        // Empties the intents home started on opening, so a later waitForStart(home) sees only
        // what the next tap starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.llBottom5).performClick();
        return home;
    }

    private static void showImageCode(Forget_password forget) {
        type(forget, R.id.forget_password_editText2, PHONE);
        // Typing the phone makes the image code appear, and the test waits for it before reading
        // the code from the server.
        waitFor(() -> forget.findViewById(R.id.iv_showCode).getVisibility() == View.VISIBLE);
    }

    private static void changePassword(PasswordChange change, String old, String pwd, String again) {
        type(change, R.id.password_change_edit1, old);
        type(change, R.id.password_change_edit2, pwd);
        type(change, R.id.password_change_edit3, again);
        change.findViewById(R.id.password_change_login).performClick();
    }

    private static ListView dropDown(Login_Activity login) {
        login.findViewById(R.id.iv_more).performClick();
        // The popup is found through Robolectric's shadow of the application, which keeps the
        // latest shown PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.lv_popup_window);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter, so the test does not rely on the list having laid
        // out its children.
        return list.getAdapter().getView(position, null, list);
    }

    private static String loadedUrl(Intent intent) {
        Web web = open(assertOpens(Web.class, intent));
        return shadowOf(web.webview).getLastLoadedUrl();
    }

    private static Intent assertOpens(Class<?> screen, Intent intent) {
        // Compares the class name of the started component, so the check fails if any other screen
        // was started.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shows(View v, int drawable) {
        // Each getDrawable call makes a new object, so the same resource is recognised by its
        // shared ConstantState.
        return v.getBackground() != null && v.getBackground().getConstantState()
                .equals(v.getResources().getDrawable(drawable).getConstantState());
    }

    private static void waitForToast(String text) {
        // Only the latest toast counts: an older toast with the same text is missed if another one
        // followed it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JsonObject account(String name) {
        for (JsonElement e : server.data().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(name)) return e.getAsJsonObject();
        }
        // If the server data has no such user, the test fails with the name as its message.
        throw new AssertionError(name);
    }

    /** Whether the platform still answers a request of this session. */
    private boolean sessionKnown(String sid) {
        try {
            // Posts the sid to the push-switch endpoint. A reply containing "-200" is taken to
            // mean the session is unknown.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/index.php/app/v1.0/user/getPushSwitch").openConnection();
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(("sid=" + sid + "&token=t").getBytes("UTF-8"));
            }
            // The \A delimiter makes next() return the whole reply body as one token.
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return !s.next().contains("\"-200\"");
            }
        } catch (Exception e) {
            // Connection errors fail the test and are never read as a known or unknown session.
            throw new AssertionError(e);
        }
    }
}
