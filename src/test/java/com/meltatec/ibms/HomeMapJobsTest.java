/*
 * Drives the home screen under Robolectric against the server field inherited from AppTestBase,
 * with AppTestBase.PlaceGeocoder installed as a shadow for the whole class. Each test signs in
 * with one of the accounts and builds HomeBottom through open(). It then checks the map tab's info
 * window, its marker, the dialogs shown, the intents started and the requests the server logged.
 * The helpers read info-window text, fetch the single marker, convert GPS coordinates the way the
 * map does, find a showing IosDialog by its text and count server calls by path. open() must run
 * before any helper that touches home or map, and closeHome tears the activity down after each
 * test.
 */
package com.meltatec.ibms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.meltatec.ibms.util.GPSTransformer;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.widget.IosDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home screen and its map tab. */
@Config(shadows = AppTestBase.PlaceGeocoder.class)
public class HomeMapJobsTest extends AppTestBase {

    /**
     * Application context used for resources, colours and system services such as the location and
     * download managers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeBottom> controller;
    private HomeBottom home;
    private HomeBottomFragment1 map;

    @After
    public void closeHome() {
        // The controller is null when a test fails before open() builds the activity, so teardown
        // skips it then.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Signs in, opens the home screen and waits for the map tab to show the chosen device with its address. */
    private HomeBottomFragment1 open(String account) throws Exception {
        logIn(account);
        controller = Robolectric.buildActivity(HomeBottom.class).setup();
        home = controller.get();
        // The map tab is the first entry of the fragment list; the swipe test relies on this and
        // expects index 1 to be the next tab.
        map = (HomeBottomFragment1) home.getFragmentList().get(0);
        // Waits until the device info has loaded and the area label carries its "Near …" text. It
        // then drains every activity started during startup, so started() and
        // getNextStartedActivity() later see only what the test itself triggers.
        waitFor(() -> map.mDeviceInfoBean != null && text(R.id.tv_device_area).startsWith("Near"));
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return map;
    }

    private String text(int id) {
        TextView v = map.mapView.findViewById(id);
        // Returns an empty string while the info-window view is not yet inflated, so conditions
        // polled by waitFor read false instead of throwing.
        return v == null ? "" : v.getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Runs the work the click posted to the main looper, so assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Marker marker() {
        List<Marker> markers = map.aMap.getMapScreenMarkers();
        // Exactly one marker must be on screen, the chosen device's.
        assertEquals(1, markers.size());
        return markers.get(0);
    }

    private LatLng gcj(double lat, double lng) {
        // Converts WGS-84 GPS coordinates with the map library's CoordinateConverter. Positions
        // are compared with this result, e.g. the device at 22.5333,114.0550 must appear at
        // gcj(22.5333, 114.0550), not at the raw numbers.
        return new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
    }

    private static void assertAt(LatLng expected, double lat, double lng) {
        // A 1e-9 degree tolerance means the app must apply the very same conversion, not an
        // approximation of it.
        assertEquals(expected.latitude, lat, 1e-9);
        assertEquals(expected.longitude, lng, 1e-9);
    }

    private static IosDialog dialog(String text) {
        // Scans every dialog shown so far and returns one that is still showing with exactly this
        // text. It returns null when none matches, which tests use to assert that a prompt is
        // absent.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof IosDialog && d.isShowing() && ((IosDialog) d).getTextView().getText().toString().equals(text)) return (IosDialog) d;
        }
        return null;
    }

    private Intent started(Class<?> screen) {
        Intent i = waitForStart(home);
        // Fails unless the next started activity is the given screen class.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String page(Intent web) {
        String url = web.getStringExtra("url");
        // Keeps everything from '#' onward, so asserts compare only the front-end route and its
        // query, whatever the server base URL is.
        return url.substring(url.indexOf('#'));
    }

    private int count(String path) {
        int n = 0;
        // The path must match exactly, so counts by path stay separate from calls to other
        // endpoints.
        for (String c : server.calls()) n += c.equals(path) ? 1 : 0;
        return n;
    }

    private int iconOf(Marker m) {
        // Resource id the marker's bitmap was decoded from, read through the Robolectric bitmap
        // shadow.
        return shadowOf(m.getOptions().getIcon().getBitmap()).getCreatedFromResId();
    }

    /**
     * Clicks the tabs from the last down to the first, so every click changes the page. Each time
     * the pager item, the current index and the selected colour must all follow, and only the
     * chosen label may be coloured. Back on the first tab starts a HOME-category intent, leaving
     * the app.
     */
    @Test
    public void tabsSwitchAndBackLeavesOrStepsBackInAlarms() throws Exception {
        open("admin");
        int[] bars = {R.id.llBottom1, R.id.llBottom2, R.id.llBottom3, R.id.llBottom4, R.id.llBottom5};
        int[] labels = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5};
        int selected = app.getColor(R.color.main_top_tab_color_2);
        for (int i = 4; i >= 0; i--) {
            click(bars[i]);
            assertEquals(i, home.mViewPager.getCurrentItem());
            assertEquals(i, home.getCurrIndex());
            for (int j = 0; j < 5; j++) assertEquals(i == j, ((TextView) home.findViewById(labels[j])).getCurrentTextColor() == selected);
        }
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The third tab hosts a WebView added into rl_root; the wait ends once it has loaded a
        // URL.
        click(R.id.llBottom3);
        ViewGroup root = home.findViewById(R.id.rl_root);
        waitFor(() -> root.getChildCount() > 0 && shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl() != null);
        WebView web = (WebView) root.getChildAt(0);
        // Two history entries around a link to the alarm detail page give the WebView somewhere to
        // return to. Back must then call goBack exactly once and start no activity.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ibms.example:883/front/index.html#/alarmInfo?id=1");
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The admin device is online: it shows its number, a marker at its converted position with the
     * normal icon, an open info window, a black status and the values served. The refresh button
     * image3 reloads after the server changes soc to 40.
     */
    @Test
    public void mapShowsTheDeviceAndRefreshesOnTheButtonAndEvery30s() throws Exception {
        open("admin");
        assertEquals("865432100001", ((TextView) home.findViewById(R.id.tvDeviceNo)).getText().toString());
        Marker m = marker();
        assertAt(gcj(22.5333, 114.0550), m.getPosition().latitude, m.getPosition().longitude);
        assertEquals(R.mipmap.icon_store_position_3x, iconOf(m));
        assertTrue(m.isInfoWindowShown());
        assertEquals("Pack 01", text(R.id.tv_name));
        assertEquals("Online", text(R.id.tv_status));
        assertEquals(Color.BLACK, ((TextView) map.mapView.findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals(app.getString(R.string.no_fortification), text(R.id.tv_theftproof_status));
        assertEquals("52.6V", text(R.id.tv_device_voltage));
        assertEquals("76%", text(R.id.tv_infowindow_soc));
        assertEquals(app.getString(R.string.str_work_charge), text(R.id.tv_infowindow_bms_state));
        assertEquals("89860000000000000001", text(R.id.tv_iccid));
        assertEquals("Near 22.5333,114.0550", text(R.id.tv_device_area));
        // An online device must not raise the offline toast.
        assertNotEquals(app.getString(R.string.str_offline_toast), ShadowToast.getTextOfLatestToast());

        server.device("865432100001").addProperty("soc", "40");
        click(R.id.image3);
        waitFor(() -> text(R.id.tv_infowindow_soc).equals("40%"));
        int fetches = count("device/getAppDeviceInfo");
        click(R.id.image3);
        server.device("865432100001").addProperty("soc", "30");
        // Polls for up to 40 s of real time, idling the main looper every 50 ms, which spans one
        // 30 s refresh period.
        long end = System.currentTimeMillis() + 40000;
        while (!text(R.id.tv_infowindow_soc).equals("30%") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("30%", text(R.id.tv_infowindow_soc));
        // Exactly one more device-info request may arrive after the count taken before the second
        // button click.
        assertEquals(fetches + 1, count("device/getAppDeviceInfo"));
    }

    /**
     * The rider account's device is offline, so the marker uses the offline icon, the status is
     * red and the offline toast appears.
     */
    @Test
    public void offlineDeviceGetsTheOfflineIconAndWarning() throws Exception {
        open("rider");
        assertEquals(R.mipmap.icon_store_position_3x_offline, iconOf(marker()));
        assertEquals(Color.RED, ((TextView) map.mapView.findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals(app.getString(R.string.str_offline_toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Location permissions are granted before open() so the app can read the simulated fix. The
     * image1 button must centre the camera on the converted phone position.
     */
    @Test
    public void locateMePutsThePhoneOnTheMap() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open("admin");
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.61);
        phone.setLongitude(114.12);
        phone.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(phone);
        click(R.id.image1);
        LatLng target = map.aMap.getCameraPosition().target;
        assertAt(gcj(22.61, 114.12), target.latitude, target.longitude);
    }

    /**
     * The first navigation option, toast_text1, starts a baidumap URI whose destination is
     * "latlng:lat,lng". Its expected value comes from GPSTransformer.wgs84tobd09 applied to the
     * device's GPS point. The second option starts an amapuri URI carrying the converted position
     * in dlat and dlon.
     */
    @Test
    public void navigateSendsBaiduAndAMapTheConvertedPosition() throws Exception {
        open("admin");
        click(R.id.ll_navigation);
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_text1).performClick();
        Uri baidu = shadowOf(home).getNextStartedActivity().getData();
        assertEquals("baidumap", baidu.getScheme());
        // The "latlng:" prefix is stripped, then latitude and longitude are split at the comma.
        String[] bd = baidu.getQueryParameter("destination").substring("latlng:".length()).split(",");
        GPSTransformer.GPSPoint wgs = new GPSTransformer.GPSPoint();
        wgs.lat = 22.5333;
        wgs.lng = 114.0550;
        GPSTransformer.GPSPoint expected = GPSTransformer.wgs84tobd09(wgs);
        assertAt(new LatLng(expected.lat, expected.lng), Double.parseDouble(bd[0]), Double.parseDouble(bd[1]));

        click(R.id.ll_navigation);
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_text2).performClick();
        Uri amap = shadowOf(home).getNextStartedActivity().getData();
        assertEquals("amapuri", amap.getScheme());
        assertAt(gcj(22.5333, 114.0550), Double.parseDouble(amap.getQueryParameter("dlat")), Double.parseDouble(amap.getQueryParameter("dlon")));
    }

    /**
     * The sid is read back from the key_user_sid preference stored at login. Pages take either
     * device_id=1001 or number=865432100001, depending on the page, and some add is_soft=1. Native
     * screens get the same ids as extras: the trajectory also gets area and time, and the fence
     * gets the converted current position.
     */
    @Test
    public void functionGridOpensThePagesAndScreensOfTheDevice() throws Exception {
        open("admin");
        String sid = PreferenceUtil.getString("key_user_sid", "");
        click(R.id.ll_bms);
        Intent i = started(Web.class);
        assertEquals("865432100001", i.getStringExtra("title"));
        assertEquals("#/BMSWrapper?sid=" + sid + "&device_id=1001&is_soft=1", page(i));
        click(R.id.ll_details);
        assertEquals("#/details?sid=" + sid + "&number=865432100001", page(started(Web.class)));
        click(R.id.ll_orders);
        assertEquals("#/diagram?sid=" + sid + "&device_id=865432100001", page(started(Web.class)));
        click(R.id.ll_instructions);
        i = started(Web.class);
        assertEquals("#/instructions?sid=" + sid + "&device_id=1001&number=865432100001", page(i));
        String history = i.getStringExtra("ruleUrl");
        assertEquals("#/instructionsHistory?sid=" + sid + "&number=865432100001&is_soft=1", history.substring(history.indexOf('#')));

        click(R.id.ll_trajectory);
        i = started(Trajectory.class);
        assertEquals("1001", i.getStringExtra("device_id"));
        assertEquals("865432100001", i.getStringExtra("number"));
        assertEquals("Shenzhen", i.getStringExtra("area"));
        assertEquals("2024-03-01 10:00:00", i.getStringExtra("time"));
        click(R.id.ll_fence);
        i = started(ElectronicFence.class);
        assertEquals("1001", i.getStringExtra("divice_id"));
        assertEquals("865432100001", i.getStringExtra("device_no"));
        assertAt(gcj(22.5333, 114.0550), i.getDoubleExtra("curLat", 0), i.getDoubleExtra("curLng", 0));
        click(R.id.ll_statistics);
        assertEquals("1001", started(MileageStatistics.class).getStringExtra("device_id"));
    }

    /**
     * The rider's device is marked expired, so every grid entry tried must show the expiry toast
     * and start nothing.
     */
    @Test
    public void expiredDeviceIsRefusedToOthersThanIdentity0() throws Exception {
        server.device("865432100003").addProperty("expire", "2023-01-01");
        open("rider");
        for (int id : new int[]{R.id.ll_bms, R.id.ll_navigation, R.id.ll_trajectory, R.id.ll_statistics}) {
            // Resetting makes the latest toast belong to this click only.
            ShadowToast.reset();
            click(id);
            assertEquals(app.getString(R.string.str_device_expire), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The server stores theftState as a JSON string, so String.valueOf of the element reads
     * "\"1\"" after arming. Arming is followed by a refresh so the info window shows
     * set_up_defences, and disarming must store "2".
     */
    @Test
    public void armAndDisarmChangeTheTheftState() throws Exception {
        open("admin");
        click(R.id.ll_defense);
        waitFor(() -> String.valueOf(server.device("865432100001").get("theftState")).equals("\"1\"") && ShadowToast.getTextOfLatestToast() != null);
        click(R.id.image3);
        waitFor(() -> text(R.id.tv_theftproof_status).equals(app.getString(R.string.set_up_defences)));
        click(R.id.ll_cancel_defense);
        waitFor(() -> server.device("865432100001").get("theftState").getAsString().equals("2"));
    }

    /**
     * The store account's device is overdue, so startup shows a dialog built from two resource
     * strings around the number 1. Its confirm button opens the recharge page with loginType=3 and
     * empty user fields.
     */
    @Test
    public void overduePromptLeadsToTheRechargePage() throws Exception {
        server.device("865432100002").addProperty("expire", "2023-01-01");
        open("store");
        String text = app.getString(R.string.str_overdu_toast1) + 1 + app.getString(R.string.str_overdu_toast3);
        waitFor(() -> dialog(text) != null);
        dialog(text).findViewById(R.id.btn_exit).performClick();
        Intent i = started(Web.class);
        assertEquals(app.getString(R.string.recharge), i.getStringExtra("title"));
        assertEquals("#/recharge?sid=" + PreferenceUtil.getString("key_user_sid", "") + "&user_type=&user_id=&loginType=3", page(i));
    }

    /**
     * The notice served from /btApkTools/banner.txt fills the banner. Tapping it opens a dialog
     * with the same text, and the close icon hides the banner.
     */
    @Test
    public void bannerShowsTheServedNoticeUntilClosed() throws Exception {
        open("admin");
        View banner = home.findViewById(R.id.ll_banner);
        TextView note = home.findViewById(R.id.tv_banner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Platform maintenance tonight from 23:00 to 23:30.", note.getText().toString());
        note.performClick();
        assertTrue(dialog(note.getText().toString()) != null);
        home.findViewById(R.id.iv_banner_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        // Pause and resume fetch the banner again. The 300 ms sleep and the idle let that response
        // be handled, and the banner must still stay hidden after it.
        int fetches = count("/btApkTools/banner.txt");
        controller.pause().resume();
        waitFor(() -> count("/btApkTools/banner.txt") > fetches);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * The rider account has no bound phone, so a bind prompt appears. Confirming it opens the
     * details page for the rider's device 865432100003.
     */
    @Test
    public void riderWithoutPhoneIsAskedToBindOne() throws Exception {
        open("rider");
        IosDialog d = dialog(app.getString(R.string.str_bindPhone_tips));
        d.findViewById(R.id.btn_exit).performClick();
        Intent i = started(Web.class);
        assertEquals("#/details?sid=" + PreferenceUtil.getString("key_user_sid", "") + "&number=865432100003", page(i));
    }

    /**
     * A served version of 9.9.9 is newer, so confirming the prompt enqueues a DownloadManager
     * request for /btApkTools/ibms.apk, titled with that version.
     */
    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        server.data().getAsJsonObject("version").addProperty("version", "9.9.9");
        open("admin");
        waitFor(() -> dialog(app.getString(R.string.str_new_version)) != null);
        dialog(app.getString(R.string.str_new_version)).findViewById(R.id.btn_exit).performClick();
        DownloadManager.Request r = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(server.url() + "/btApkTools/ibms.apk", shadowOf(r).getUri().toString());
        assertEquals(app.getString(R.string.base_version_update_title, "9.9.9"), shadowOf(r).getTitle().toString());
    }

    /**
     * With the same version, startup posts push/check and common/getAppVersion once each. After
     * the response is idled in, no update dialog may be showing.
     */
    @Test
    public void startPostsPushCheckAndNoUpdateForTheSameVersion() throws Exception {
        open("admin");
        waitFor(() -> count("push/check") == 1 && count("common/getAppVersion") == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(app.getString(R.string.str_new_version)));
        assertTrue(!home.isUpdateDialogShowing());
    }

    /**
     * Compared part by part, 1.10.0 beats 1.9.0 because 1 = 1 and then 10 > 9. A plain string
     * comparison would put "1.10.0" first, so the prompt shows that parts are compared as numbers.
     */
    @Test
    public void versionsCompareByTheNumbersOfTheirParts() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        server.data().getAsJsonObject("version").addProperty("version", "1.10.0");
        open("admin");
        waitFor(() -> dialog(app.getString(R.string.str_new_version)) != null);
    }

    /**
     * The pager is made scrollable first. A swipe from 90 % of its width down to 10 %, in eight 10
     * % steps 10 ms apart, must land on tab 1.
     */
    @Test
    public void scrollablePagerSwipesToTheNextTab() throws Exception {
        open("admin");
        home.mViewPager.setScrollable(true);
        int w = home.mViewPager.getWidth(), y = home.mViewPager.getHeight() / 2;
        long t = android.os.SystemClock.uptimeMillis();
        home.mViewPager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            home.mViewPager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        home.mViewPager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 90, android.view.MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, home.mViewPager.getCurrentItem());
        assertEquals(1, home.getCurrIndex());
    }
}
