/*
 * Covers the mine tab, phone binding, repair lists and details, QR scans fed through a simulated
 * camera frame, the Web container screen and the screens nothing else starts, all under
 * Robolectric against the test server. home launches through the splash screen as a real start
 * would, so the state left by logIn decides where the splash leads. tap empties the queue of
 * started intents before clicking, so the Intent it returns comes from that click. Dialogs are
 * found by the text they show, and server data is edited before the screen that reads it opens.
 */
package com.meltatec.ibms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltatec.ibms.adapter.ViewPagerAdapter;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.zxingnew.ScanActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Predicate;

/** The mine tab, bind phone, repairs, scans, the web container and the screens nothing starts. */
public class MineRepairWebTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    private static String sid() {
        return PreferenceUtil.getString("key_user_sid", "");
    }

    private static String text(Object from, int id) {
        // Accepts either an activity or a view, so one helper reads screens, dialogs and adapter
        // rows alike.
        View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Taps the view and returns the Intent of the screen it starts. */
    private static Intent tap(Activity a, View v) {
        // Empties the queue of started intents first, so what waitForStart returns comes from this
        // click.
        shadowOf(a).clearNextStartedActivities();
        v.performClick();
        return waitForStart(a);
    }

    private static Intent tap(Activity a, int id) {
        return tap(a, a.findViewById(id));
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private HomeBottom home(String account) throws Exception {
        logIn(account);
        // The splash screen starts the next screen from the stored session. waitForStart takes
        // that Intent, and open builds the screen from it.
        return open(waitForStart(open(new Intent(app(), SplashActivity.class))));
    }

    private static View tab(HomeBottom home, int i) {
        // Index i picks the bottom button and the fragment at the same position: 1 is the list, 2
        // the alarm tab and 4 the mine tab.
        home.findViewById(new int[]{R.id.llBottom1, R.id.llBottom2, R.id.llBottom3, R.id.llBottom4, R.id.llBottom5}[i]).performClick();
        return home.getFragmentList().get(i).getView();
    }

    /** Opens the scan screen of the Intent and feeds its camera one NV21 frame holding a QR code of the text. */
    private static void scan(Intent intent, String text) throws Exception {
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        ScanActivity scan = open(intent);
        // The frame is built to the preview size set on the scan screen's camera.
        Camera.Size size = scan.getCamera().getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The code is half the preview height on each side, so it has a white border above and
        // below it.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h / 2, h / 2);
        // NV21 holds a full-size luma plane followed by an interleaved chroma plane of half that
        // size. For a 640x480 preview this is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Filling with 128 leaves the chroma plane neutral, since the loop below writes only the
        // luma plane.
        Arrays.fill(frame, (byte) 128);
        // Centres the code: a 640x480 preview with a 240-pixel code puts its corner at 200, 120.
        int x0 = (w - code.getWidth()) / 2, y0 = (h - code.getHeight()) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A pixel is black only inside the code's box where the matrix bit is set.
                // Everything else is white, for full contrast.
                boolean dark = x >= x0 && y >= y0 && x - x0 < code.getWidth() && y - y0 < code.getHeight() && code.get(x - x0, y - y0);
                frame[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback as the camera would. A successful decode
        // finishes the scan screen.
        shadowOf(scan.getCamera()).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
    }


    /** The first view of the Web title bar that passes the test. */
    private static View barChild(Web web, Predicate<View> test) {
        ViewGroup bar = web.findViewById(R.id.qsTitleNavi);
        // Children are tested in view order, and the result is null when none passes.
        for (int i = 0; i < bar.getChildCount(); i++) if (test.test(bar.getChildAt(i))) return bar.getChildAt(i);
        return null;
    }

    /** A dialog on screen that shows the text. */
    private static Dialog shownDialog(String text) {
        // getShownDialogs also keeps dialogs that have since been dismissed, so isShowing is
        // checked. The text is searched through the whole window.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && hasText(d.getWindow().getDecorView(), text)) return d;
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        // Walks the view tree depth first; a view matches only on exactly equal text.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private void addRepairs(int n) {
        for (int i = 0; i < n; i++) {
            // Adds repairs with ids from 601 upward, all with status 1 and all for the same
            // device. It must run before the repair screen loads.
            server.data().getAsJsonArray("repairs").add(JsonParser.parseString("{\"id\":\"" + (601 + i) + "\",\"status\":1,"
                    + "\"device_no\":\"865432100001\",\"device_type\":\"Pack\",\"report_content\":\"r\",\"imgs\":[]}"));
        }
    }

    private static ListView repairList(RepairListBottom screen, int page) {
        ViewPager pager = screen.findViewById(R.id.vPager1);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.listView);
    }

    private static void refresh(ListView list, boolean more) {
        SmartRefreshLayout layout = (SmartRefreshLayout) list.getParent();
        // more selects load-more; otherwise the list refreshes from page 1.
        if (more) layout.autoLoadmore(); else layout.autoRefresh();
    }

    @Test
    public void mineTabHeaderAndEntries() throws Exception {
        HomeBottom home = home("admin");
        tab(home, 4);
        // The header shows the account name and the app version. The security setting stays hidden
        // for admin.
        assertEquals("admin", text(home, R.id.tvPhone));
        assertEquals("1.0.0", text(home, R.id.tvVersion));
        assertEquals(View.GONE, home.findViewById(R.id.secureSet).getVisibility());
        // The two arrays pair by index: tapping each entry must start the screen at the same
        // position.
        int[] ids = {R.id.llWarranty, R.id.rlChangePwd, R.id.rl_bindPhone, R.id.llLangage, R.id.llSetting, R.id.rlUserAgreement};
        Class<?>[] screens = {RepairListBottom.class, PasswordChange.class, BindPhone.class, LanguageSettings.class,
                NotificationSettings.class, UserAgreement.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), tap(home, ids[i]).getComponent().getClassName());
        }
        // The about page carries no session, while the question page carries the session id.
        Intent about = tap(home, R.id.rlAbout), question = tap(home, R.id.rlQuestion);
        assertEquals(str(R.string.about_ting_and_tang), about.getStringExtra("title"));
        assertTrue(about.getStringExtra("url").endsWith("#/aboutUs?"));
        assertEquals(str(R.string.str_normal_question), question.getStringExtra("title"));
        assertTrue(question.getStringExtra("url").endsWith("#/question?sid=" + sid()));
    }

    @Test
    public void mineTabIdentityRules() throws Exception {
        HomeBottom home = home("operator");
        tab(home, 4);
        // The operator sees phone binding, and the security page is opened with getData=true.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_bindPhone).getVisibility());
        Intent secure = tap(home, R.id.secureSet);
        assertEquals(str(R.string.str_secure_set), secure.getStringExtra("title"));
        assertTrue(secure.getStringExtra("url").endsWith("#/secureSetting?sid=" + sid() + "&getData=true"));

        home = home("rider");
        tab(home, 4);
        // The rider sees neither entry, and the warranty entry gives a no-permission toast without
        // starting anything.
        assertEquals(View.GONE, home.findViewById(R.id.rl_bindPhone).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.secureSet).getVisibility());
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.llWarranty).performClick();
        toast(str(R.string.no_permission));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void versionCheckByTap() throws Exception {
        HomeBottom home = home("admin");
        tab(home, 4);
        // With the server's version equal to the app's, a tap only says the app is up to date.
        home.findViewById(R.id.rlAppVersion).performClick();
        toast(str(R.string.is_latest_version));

        // Raising the server version shows the update dialog. Its confirm button queues one
        // download of the apk from the server, titled with the new version.
        server.data().getAsJsonObject("version").addProperty("version", "1.1.0");
        home.findViewById(R.id.rlAppVersion).performClick();
        Dialog[] tip = new Dialog[1];
        waitFor(() -> (tip[0] = shownDialog(str(R.string.has_new_version_do_you_update))) != null);
        tip[0].findViewById(R.id.submit).performClick();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request req = shadowOf(dm).getRequest(0);
        assertEquals(server.url() + "/btApkTools/ibms.apk", shadowOf(req).getUri().toString());
        assertEquals(String.format(str(R.string.base_version_update_title), "1.1.0"), shadowOf(req).getTitle().toString());
    }

    @Test
    public void bindPhoneSavesAndRiderPromptStops() throws Exception {
        HomeBottom home = home("admin");
        tab(home, 4);
        BindPhone bind = open(tap(home, R.id.rl_bindPhone));
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13912345678");
        // Submitting saves the number both on the server's first account and in preferences, then
        // closes the screen.
        bind.findViewById(R.id.tv_submit).performClick();
        waitFor(bind::isFinishing);
        assertEquals(str(R.string.str_bind_phone_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13912345678", server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().get("phone").getAsString());
        assertEquals("13912345678", PreferenceUtil.getString("key_login_bind_phone", ""));

        HomeBottom rider = home("rider");
        Dialog[] prompt = new Dialog[1];
        // A rider is prompted at startup to bind a phone. The prompt's button opens the web
        // screen, where a bindPhoneCallbk link stores the value it carries.
        waitFor(() -> (prompt[0] = shownDialog(str(R.string.str_bindPhone_tips))) != null);
        Web details = open(tap(rider, prompt[0].findViewById(R.id.btn_exit)));
        WebView wv = details.findViewById(R.id.web_view);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, request("js://bindPhoneCallbk?value=13912345679"));
        assertEquals("13912345679", PreferenceUtil.getString("key_login_bind_phone", ""));
        // Resetting the dialog record means shownDialog can only find dialogs from the new launch.
        ShadowDialog.reset();
        HomeBottom again = open(waitForStart(open(new Intent(app(), SplashActivity.class))));
        // Waits for the device to load, so a startup prompt would already be up. With a number now
        // stored, none appears.
        waitFor(() -> !text(again, R.id.tvDeviceNo).isEmpty());
        assertNull(shownDialog(str(R.string.str_bindPhone_tips)));
    }

    @Test
    public void repairTabsListsAndDetails() throws Exception {
        addRepairs(11);
        HomeBottom home = home("admin");
        tab(home, 4);
        RepairListBottom screen = open(tap(home, R.id.llWarranty));
        RecyclerView titles = screen.findViewById(R.id.titleRV);
        waitFor(() -> titles.getAdapter() != null && titles.getChildCount() == 5);
        // 11 added repairs plus the server's four make 15 in All, with 12 in the second status.
        // The first title is dark and underlined; the others are grey with the line hidden.
        String[] want = {"(15)", "(12)", "(1)", "(1)", "(1)"};
        for (int i = 0; i < 5; i++) {
            TextView t = titles.getChildAt(i).findViewById(R.id.tv_title);
            assertTrue(t.getText().toString(), t.getText().toString().endsWith(want[i]));
            assertEquals(app().getColor(i == 0 ? R.color.textColor333333 : R.color.textColorGray8d8d8d), t.getCurrentTextColor());
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, titles.getChildAt(i).findViewById(R.id.viewLine).getVisibility());
        }
        ListView all = repairList(screen, 0);
        // Repairs come ten to a page: load-more brings 15, and refresh returns to 10.
        waitFor(() -> all.getAdapter().getCount() == 10);
        refresh(all, true);
        waitFor(() -> all.getAdapter().getCount() == 15);
        refresh(all, false);
        waitFor(() -> all.getAdapter().getCount() == 10);

        titles.getChildAt(1).performClick();
        // Runs the posted work so the pager switch and the moved underline can be seen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vPager1)).getCurrentItem());
        assertEquals(View.VISIBLE, titles.getChildAt(1).findViewById(R.id.viewLine).getVisibility());
        ListView pending = repairList(screen, 1);
        waitFor(() -> pending.getAdapter().getCount() == 10);

        // Without a convert view, getView builds row 1 afresh, here repair 502. The shown type
        // comes out as Lithium pack.
        View row = all.getAdapter().getView(1, null, all);
        assertEquals("865432100003", text(row, R.id.tvTitle));
        assertEquals(String.format(str(R.string.device_type_text), "Lithium pack"), text(row, R.id.tvType));
        String status = text(row, R.id.tvStatus);
        shadowOf(screen).clearNextStartedActivities();
        all.performItemClick(row, 1, 1);
        Intent open = waitForStart(screen);
        assertEquals("502", open.getStringExtra("id"));
        // The detail screen loads repair 502 from the server. Its status text must match the list
        // row's.
        Repair_details details = open(open);
        waitFor(() -> !text(details, R.id.tvDeviceNo).isEmpty());
        assertEquals("865432100003", text(details, R.id.tvDeviceNo));
        assertEquals("861234567890003", text(details, R.id.tvIMEI));
        assertEquals(status, text(details, R.id.tvStatus));
        assertEquals("Lithium pack", text(details, R.id.tvType));
        assertEquals("No signal for two days.", text(details, R.id.tvConent));
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.llImages)).getChildCount());
    }

    @Test
    public void repairsAnswerNotOneKeepsRowsAndPage() throws Exception {
        addRepairs(11);
        logIn("admin");
        RepairListBottom screen = open(new Intent(app(), RepairListBottom.class));
        waitFor(() -> ((ViewPager) screen.findViewById(R.id.vPager1)).getAdapter() != null);
        ListView all = repairList(screen, 0);
        waitFor(() -> all.getAdapter().getCount() == 10);
        // After the sessions expire, both refresh and load-more show the server's expiry message
        // and keep the ten rows already shown. The toast record is reset so the second message
        // must appear again.
        server.expireSessions();
        String expired = "Login expired, please log in again";
        refresh(all, false);
        toast(expired);
        assertEquals(10, all.getAdapter().getCount());
        ShadowToast.reset();
        refresh(all, true);
        toast(expired);
        logIn("admin");
        // a load-more lost on the network: the next one, started once it ends, asks for page 2 again
        System.setProperty("ibms.server", "http://127.0.0.1:1");
        refresh(all, true);
        System.setProperty("ibms.server", server.url());
        // autoLoadmore returns false while a load is still running, so this retries until a new
        // one starts. That one must ask for page 2 again, giving 15.
        waitFor(() -> ((SmartRefreshLayout) all.getParent()).autoLoadmore());
        waitFor(() -> all.getAdapter().getCount() == 15);
    }

    @Test
    public void repairPagesRecreatedBySystemAskForTheirStatus() throws Exception {
        addRepairs(11);
        logIn("admin");
        ActivityController<RepairListBottom> c = Robolectric.buildActivity(RepairListBottom.class).setup();
        waitFor(() -> ((ViewPager) c.get().findViewById(R.id.vPager1)).getAdapter() != null);
        waitFor(() -> repairList(c.get(), 0).getAdapter().getCount() == 10);
        // recreate rebuilds the activity as a configuration change would. The pager's fragments
        // come back from the fragment manager under FragmentPagerAdapter's switcher tag, and page
        // 1 must still load its own status.
        c.recreate();
        Fragment page = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager1 + ":1");
        ListView pending = page.getView().findViewById(R.id.listView);
        waitFor(() -> pending.getAdapter().getCount() == 10);
        // This controller is not the base's, so the test takes it down itself.
        c.pause().stop().destroy();
    }

    @Test
    public void scanIntoLoginAccount() throws Exception {
        Login_Activity login = open(waitForStart(open(new Intent(app(), SplashActivity.class))));
        // The camera permission is granted so the scan screen can open its camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditText account = login.findViewById(R.id.account_number);
        account.setText("");
        scan(tap(login, R.id.iv_login_scan), "12345");
        // A code that is not a device number is refused with a toast and leaves the box empty. A
        // device number fills the box.
        assertEquals(str(R.string.str_invalid_id), ShadowToast.getTextOfLatestToast());
        assertEquals("", account.getText().toString());
        scan(tap(login, R.id.iv_login_scan), "865432100001");
        assertEquals("865432100001", account.getText().toString());
    }

    @Test
    public void scanTypesOfListSearchAndAlarm() throws Exception {
        HomeBottom home = home("admin");
        View list = tab(home, 1);
        // Each scan button starts the scan screen, and the result goes to the box of the screen
        // that asked: the list tab, the search screen and the alarm tab.
        scan(tap(home, list.findViewById(R.id.ivScan)), "865432100003");
        assertEquals("865432100003", text(list, R.id.etSearch));
        ListSearchActivity search = open(tap(home, list.findViewById(R.id.image_reseach)));
        scan(tap(search, R.id.iv_lsf_sacn), "865432100002");
        assertEquals("865432100002", text(search, R.id.et_lsf_search));
        View alarm = tab(home, 2);
        scan(tap(home, alarm.findViewById(R.id.ivScan)), "865432100004");
        assertEquals("865432100004", text(alarm, R.id.etSearch));
    }

    @Test
    public void webTitleBarVariants() throws Exception {
        HomeBottom home = home("admin");
        waitForDeviceInfo(home);
        Intent diagramIntent = tap(home, R.id.ll_orders);
        assertEquals(str(R.string.str_diagram), diagramIntent.getStringExtra("title"));
        Web diagram = open(diagramIntent);
        // The diagram page runs full screen in landscape with no title bar, and a loading dialog
        // that progress 100 closes. Its URL carries the current device number.
        assertEquals(View.GONE, diagram.findViewById(R.id.qsTitleNavi).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, diagram.getRequestedOrientation());
        assertTrue((diagram.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Dialog loading = shownDialog(str(R.string.str_loading_data));
        assertNotNull(loading);
        WebView wv = diagram.findViewById(R.id.web_view);
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("#/diagram?sid=" + sid() + "&device_id=865432100001&lang="));
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        assertFalse(loading.isShowing());

        Intent instructions = tap(home, R.id.ll_instructions);
        Web rules = open(instructions);
        View history = barChild(rules, c -> c instanceof TextView && ((TextView) c).getText().toString().equals(str(R.string.str_history_list)));
        // The instructions page's history button opens the URL that was passed in as ruleUrl.
        Intent historyIntent = tap(rules, history);
        assertEquals(str(R.string.str_history_list), historyIntent.getStringExtra("title"));
        assertEquals(instructions.getStringExtra("ruleUrl"), historyIntent.getStringExtra("url"));

        Web question = open(tap(home, tab(home, 4).getRootView().findViewById(R.id.rlQuestion)));
        // The question page hides the title bar.
        assertEquals(View.GONE, question.findViewById(R.id.qsTitleNavi).getVisibility());

        Web bt = open(new Intent(app(), Web.class).putExtra("title", "BT01").putExtra("righttitle", str(R.string.bluetooth))
                .putExtra("url", "https://app.vendor.example:883/front/battery_h5_android/dist/index.html#/BMSWrapper?isBlueTooth=true"));
        // With a right title, the bar shows an icon in place of text, and no text other than the
        // title is visible.
        View icon = barChild(bt, c -> c instanceof ImageView && c.getId() != R.id.iv_back && c.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.title_bt, shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId());
        assertNull(barChild(bt, c -> c instanceof TextView && c.getVisibility() == View.VISIBLE && !((TextView) c).getText().toString().equals("BT01")));
    }

    @Test
    public void webPayLinksHtmlAndBack() throws Exception {
        logIn("operator");
        Web pay = open(new Intent(app(), Web.class).putExtra("title", str(R.string.recharge))
                .putExtra("url", "https://app.battery-cloud.example:883/front/battery_h5_android/dist/index.html#/recharge?sid=s&loginType=2"));
        WebView wv = pay.findViewById(R.id.web_view);
        // The loaded URL is given the saved user key and the phone key.
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("&userkey=" + PreferenceUtil.getString("key_user_userkey", "") + "&key="));
        shadowOf(pay).clearNextStartedActivities();
        // A payment-app link is handed to the system as ACTION_VIEW, and the override returns true
        // so the web view does not load it.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, request("weixin://wap/pay?prepayid=wx1")));
        Intent wx = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", wx.getDataString());
        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";
        // This payment page is loaded in place, with a Referer header set to the vendor site.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, request(tenpay));
        assertEquals(tenpay, shadowOf(wv).getLastLoadedUrl());
        assertEquals("https://app.vendor.example/", shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));

        Web html = open(new Intent(app(), Web.class).putExtra("title", "t").putExtra("html", "<b>电池</b>"));
        // HTML passed in is wrapped in a body with black text.
        assertTrue(shadowOf((WebView) html.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("<body style='color: black'><p></p><b>电池</b></body>"));

        // Both the back icon and system back finish the screen and set blueFlush to true, so it is
        // reset to false before each check.
        PreferenceUtil.commitBoolean("blueFlush", false);
        pay.findViewById(R.id.iv_back).performClick();
        assertTrue(pay.isFinishing());
        assertTrue(PreferenceUtil.getBoolean("blueFlush", false));
        PreferenceUtil.commitBoolean("blueFlush", false);
        html.onBackPressed();
        assertTrue(html.isFinishing());
        assertTrue(PreferenceUtil.getBoolean("blueFlush", false));
    }

    @Test
    public void instructionsDialogsAndRecord() {
        Instructions screen = open(new Intent(app(), Instructions.class));
        int[] images = {R.id.instructions_text1, R.id.instructions_text2, R.id.instructions_text3,
                R.id.instructions_text4, R.id.instructions_text5, R.id.instructions_text6};
        int[] closers = {R.id.text_toast3, R.id.text_toast5, R.id.text_toast7, R.id.text_toast9, R.id.text_toast11, R.id.text_toast13};
        for (int i = 0; i < 6; i++) {
            // Each image opens a dialog that is closed by the id at the same position in closers.
            screen.findViewById(images[i]).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            d.findViewById(closers[i]).performClick();
            assertFalse(d.isShowing());
        }
        // Opening the record screen finishes the instructions screen. Its list holds two rows.
        Record record = open(tap(screen, R.id.record));
        assertTrue(screen.isFinishing());
        ListView rows = record.findViewById(R.id.listView4);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("文本信息下发", text(row, R.id.textView43));
        assertEquals(0xFF0384E6, ((TextView) row.findViewById(R.id.textView45)).getCurrentTextColor());
        record.findViewById(R.id.back13).performClick();
        assertTrue(record.isFinishing());

        EquipmentOrder order = open(new Intent(app(), EquipmentOrder.class));
        // Back on the order screen starts the home screen and finishes itself.
        assertEquals(HomeBottom.class.getName(), tap(order, R.id.back18).getComponent().getClassName());
        assertTrue(order.isFinishing());
    }

    @Test
    public void bmsBottomTabsRefreshAndSettings() throws Exception {
        BMSBottom bms = open(new Intent(app(), BMSBottom.class));
        TextView[] tabs = {bms.findViewById(R.id.textView1), bms.findViewById(R.id.textView2), bms.findViewById(R.id.textView3)};
        int[] marks = {R.id.textView_1view, R.id.textView_2view, R.id.textView_3view};
        // Tabs are tapped in the order 1, 2, 0, so each switch comes from a different tab. The
        // chosen tab is dark with its mark shown, the others grey with the mark hidden, and the
        // cursor animates.
        for (int t : new int[]{1, 2, 0}) {
            tabs[t].performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < 3; i++) {
                assertEquals(i == t ? 0xFF333333 : 0xFF8D8D8D, tabs[i].getCurrentTextColor());
                assertEquals(i == t ? View.VISIBLE : View.INVISIBLE, bms.findViewById(marks[i]).getVisibility());
            }
            assertNotNull(bms.findViewById(R.id.cursor).getAnimation());
        }
        TextView time = bms.findViewById(R.id.text_0_2);
        time.setText("");
        // The refresh icon animates and writes the time as year-month-day hours:minutes:seconds.
        bms.findViewById(R.id.animation_imageview).performClick();
        assertNotNull(bms.findViewById(R.id.animation_imageview).getAnimation());
        assertTrue(time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        View save = bms.findViewById(R.id.distributing);
        int[] fields = {R.id.text_1_3, R.id.text_2_3, R.id.text_3_3, R.id.text_4_3, R.id.text_5_3, R.id.text_6_3,
                R.id.text_7_3, R.id.text_8_3, R.id.text_9_3, R.id.text_10_3, R.id.text_11_3, R.id.text_12_3};
        // Save is checked before each field is filled, so it must stay disabled until all twelve
        // fields hold text.
        for (int i = 0; i < 12; i++) {
            assertFalse(save.isEnabled());
            ((EditText) bms.findViewById(fields[i])).setText("1" + i);
        }
        assertTrue(save.isEnabled());
        assertEquals("完成", text(bms, R.id.text_12_4));

        // Back on the BMS screen starts the home screen.
        assertEquals(HomeBottom.class.getName(), tap(bms, R.id.back11).getComponent().getClassName());
    }

    /** Each activity of the manifest opens under Robolectric without an error. */
    @Test
    public void everyManifestActivityOpens() throws Exception {
        logIn("admin");
        // GET_ACTIVITIES lists every activity declared in the manifest.
        ActivityInfo[] all = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : all) {
            // Each activity gets the same extras, covering every key these screens read, including
            // divice_id alongside device_id.
            Intent i = new Intent().setClassName(app(), info.name)
                    .putExtra("url", "https://app.vendor.example:883/front/battery_h5_android/dist/index.html#/details?sid=s")
                    .putExtra("device_id", "1001").putExtra("divice_id", "1001").putExtra("number", "865432100001")
                    .putExtra("device_no", "865432100001").putExtra("area", "").putExtra("time", "2024-01-01 00:00:00")
                    .putExtra("curLat", 22.5).putExtra("curLng", 114.0).putExtra("id", "501").putExtra("type", "login")
                    .putExtra("statu", 0).putExtra("search_string", "8654").putExtra("isAddFence", true);
            Activity a = open(i);
            waitFor(() -> true);
            assertNotNull(info.name, a.getWindow().getDecorView());
        }
    }
}
