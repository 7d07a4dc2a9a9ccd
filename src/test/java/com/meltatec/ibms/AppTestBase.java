/*
 * Gives each Robolectric test a freshly started PlatformServer, publishes its address in the
 * "ibms.server" system property, and offers a login that stores the session in the app's
 * preferences. It also offers helpers that drive the main looper. Subclasses set view to a
 * WebView: call() hands that view a page URL, run() drains due looper tasks while keepJs() appends
 * each new script to js, and until() advances wall time and looper time together. Screens built by
 * open() collect in the static OPENED list. stopServer() destroys them before it clears the
 * property and stops the server.
 */
package com.meltatec.ibms;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatec.ibms.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.PhoneKeyStore;
import standin.PlatformServer;

/** Starts a fresh stand-in platform for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Replaced before every test by startServer(); post() and logIn() build their URLs from its
     * url().
     */
    protected PlatformServer server;

    /** The screens open() built, destroyed after each test so that their timers stop. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Screens of earlier tests stay registered on the default bus; events must reach only this test's.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // Clearing the static field makes the next EventBus.getDefault() create a new bus, so
        // subscribers left behind by earlier tests' screens receive nothing.
        bus.setAccessible(true);
        bus.set(null, null);
        PhoneKeyStore.install();
        server = new PlatformServer().start(0);
        // Set only after start() returns, so the address published is that of the running server.
        System.setProperty("ibms.server", server.url());
    }

    @After
    public void stopServer() {
        // Screens are destroyed in the order they were opened; pause, stop and destroy must run in
        // that lifecycle order.
        for (ActivityController<?> screen : OPENED) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen the test already closed
            }
        }
        // OPENED is static and shared by every test in the JVM, so clearing it keeps a later test
        // from destroying these screens again.
        OPENED.clear();
        System.clearProperty("ibms.server");
        server.stop();
    }

    /** Opens a session on the platform and stores it as Login_Activity and SplashActivity do. */
    protected void logIn(String account) throws IOException {
        // Every stored value comes from the reply's "data" object, and the password is the same
        // for every account; a reply without one of these keys throws before anything later is
        // stored.
        JsonObject data = post("login", "username=" + account + "&password=123456").getAsJsonObject("data");
        PreferenceUtil.commitString("key_user_sid", data.get("sid").getAsString());
        PreferenceUtil.commitString("key_user_userkey", data.get("userkey").getAsString());
        PreferenceUtil.commitString("key_user_account", account);
        PreferenceUtil.commitInt("key_login_identity", data.get("login_identity").getAsInt());
        PreferenceUtil.commitInt("key_login_company_id", data.get("company_id").getAsInt());
        // A JSON null phone is stored as an empty string rather than left unset.
        PreferenceUtil.commitString("key_login_bind_phone", data.get("phone").isJsonNull() ? "" : data.get("phone").getAsString());
    }

    /**
     * Posts the form to /index.php/app/v1.0/<path> on the current server and parses the whole
     * reply body as one JSON object; an HTTP error status surfaces as an IOException from
     * getInputStream().
     */
    private JsonObject post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/index.php/app/v1.0/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // Only the appended token value is URL-encoded; the caller's form text is sent exactly
            // as given.
            os.write((form + "&token=" + URLEncoder.encode("t", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter matches only at the start of input, so next() returns the entire
        // body; an empty body makes next() throw NoSuchElementException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    /** Runs the main looper until the condition holds, letting network threads answer meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of wall time; the looper clock is never advanced here, so tasks
        // posted with a delay do not become due.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The condition is checked only after idling, so even a condition that already holds
            // runs one pass of due tasks first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** The Web screen's page under test, and each script the app has run in it, in order. */
    protected WebView view;
    /**
     * Grows across every run(); subclasses clear it when they load a new page, so lookups see only
     * that page's scripts.
     */
    protected final List<String> js = new ArrayList<>();
    /**
     * Compared by reference, so a script whose text repeats but arrives as a new String is still
     * kept; only the very same object seen again is skipped.
     */
    private Object lastJs;

    /** The page's call into the app: its js:// URL handed to the WebView's client. */
    protected void call(String url) {
        // view must already be set; the client's boolean answer is ignored, and run() then
        // executes whatever the client posted.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url));
        run();
    }

    /** Runs the main looper's due tasks one by one, keeping each script the app runs in the page. */
    protected void run() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Checking before the loop catches a script evaluated before run() was called.
        keepJs();
        while (!looper.isIdle()) {
            // Running one task at a time lets keepJs() see every script; a single idle() would
            // leave only the last one visible.
            looper.runOneTask();
            keepJs();
        }
    }

    private void keepJs() {
        String s = view == null ? null : shadowOf(view).getLastEvaluatedJavascript();
        if (s != null && s != lastJs) {
            js.add(s);
            lastJs = s;
        }
    }

    /** Lets real and looper time pass together until the condition holds. */
    protected void until(BooleanSupplier condition, long ms) {
        // The condition is tested before each round, so one that already holds returns without
        // running any task.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); ) {
            // The failure message lists every script the page received, to show how far the
            // exchange got.
            if (System.currentTimeMillis() > end) fail("not reached in " + ms + " ms; the page got " + js);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each round moves the looper clock by the same 10 ms as the sleep, so until(c, 500)
            // allows about 50 rounds and makes tasks delayed up to about 500 ms due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            run();
        }
    }

    /** Waits until the map tab has the device info answer that its grid's click handler reads. */
    public static void waitForDeviceInfo(HomeBottom home) {
        // The map tab is fragment 0 of HomeBottom; mDeviceInfoBean stays null until the answer
        // arrives.
        HomeBottomFragment1 map = (HomeBottomFragment1) home.getFragmentList().get(0);
        waitFor(() -> map.mDeviceInfoBean != null);
    }

    /** Waits for the activity to start another one and returns its Intent. */
    public static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        // The array holds the result because a lambda cannot assign a local;
        // getNextStartedActivity() removes the Intent it returns, so it must be kept from that
        // same call.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The page's call into the app: its js:// (or other) URL as the WebView hands it to its client. */
    public static WebResourceRequest request(String url) {
        // Every request claims to be a main-frame GET with a user gesture, no redirect and no
        // headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** A geocoder that names the WGS-84 point it is asked about, so that screens have an address to show. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the app go on to call getFromLocation().
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            // Locale.US keeps the decimal point fixed, so (31.23456, 121.5) becomes "Near
            // 31.2346,121.5000"; exactly one address is returned whatever max is.
            a.setAddressLine(0, String.format(Locale.US, "Near %.4f,%.4f", lat, lng));
            return Collections.singletonList(a);
        }
    }

    /** Creates, starts and resumes the activity that the Intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the Intent's component name, so the Intent must name a
            // component.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> screen = Robolectric.buildActivity(cls, intent);
            // Registered before setup(), so stopServer() also reaches a screen whose setup threw
            // part way.
            OPENED.add(screen);
            // setup() takes the screen through create, start and resume before it is returned.
            return screen.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
