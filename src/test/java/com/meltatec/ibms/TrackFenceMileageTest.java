/*
 * Drives the trajectory, electronic fence and mileage screens, each opened from a cell of the home
 * map tab's grid. The tests check drawn polylines, polygons, markers, info bubbles, toasts, and
 * the fence data the server holds afterwards. Every test signs in through fromGrid. Geocoder is
 * replaced by the nested Geocoding shadow, whose static offline flag is shared by all tests and
 * reset before each one by online(). The expected counts come from the server's data: today's
 * track has 5 points, yesterday's 3, and the last three days 11 in one line.
 */
package com.meltatec.ibms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.meltatec.ibms.loading.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/** Trajectory, fences and mileage, each opened from the map tab's grid against the stand-in platform. */
@Config(shadows = TrackFenceMileageTest.Geocoding.class)
public class TrackFenceMileageTest extends AppTestBase {

    /** The place geocoder, or while offline is set one that fails as it does without a network. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Static, so a test can set it before the screen looks anything up. It is read on every
         * lookup, so changing it mid-test affects only later lookups.
         */
        static boolean offline;

        @Implementation
        protected static boolean isPresent() {
            // Always reporting a geocoder as present lets app code that checks isPresent go on to
            // call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            // An IOException is how Geocoder reports a lookup it cannot finish, so the app meets
            // the same failure it would get with no network.
            if (offline) throw new IOException("no network");
            return new PlaceGeocoder().getFromLocation(lat, lng, max);
        }
    }

    @Before
    public void online() {
        // Without this reset, a test that sets offline would leave every later test without
        // addresses.
        Geocoding.offline = false;
    }

    /** Signs in as admin, waits for the map tab to show its device and taps a cell of its grid. */
    private <T extends Activity> T fromGrid(int cell) throws IOException {
        logIn("admin");
        HomeBottom home = open(new Intent(RuntimeEnvironment.getApplication(), HomeBottom.class));
        MapView map = home.findViewById(R.id.map);
        // The map having children and no loading dialog showing mark the tab's first load as done.
        // Tapping earlier could race the device fetch.
        waitFor(() -> map.getChildCount() > 0 && !LoadingDialog.isShow());
        waitForDeviceInfo(home);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(cell).performClick();
        // The cast to T is unchecked. A cell that opens a different activity fails with
        // ClassCastException where the caller assigns the result.
        T screen = open(waitForStart(home));
        waitFor(() -> !LoadingDialog.isShow());
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AMap map(Activity a, int id) {
        return ((MapView) a.findViewById(id)).getMap();
    }

    private static void tapAndLoad(Activity a, int id) {
        a.findViewById(id).performClick();
        // Waits until no loading dialog is showing, so the next assertion sees reloaded data. If
        // the click raised no dialog, it returns at once.
        waitFor(() -> !LoadingDialog.isShow());
    }

    /**
     * Calendar.add rolls over months and years, so day(1) on the 1st of March gives the last day
     * of February. Locale.US keeps the digits ASCII so the result matches the screen's text.
     */
    private static String day(int ago) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -ago);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static int points(Activity t) {
        List<Polyline> lines = map(t, R.id.map4).getPolylines();
        // Only the first polyline is counted. When there is no line it returns 0, which is how an
        // empty track shows up.
        return lines.isEmpty() ? 0 : lines.get(0).getPoints().size();
    }

    private static Marker marker(AMap map, Object object) {
        // Markers are found by the object attached to them. Track ends carry point indexes (0 for
        // the start, 4 for today's end), and the moving car carries null. Returns null when
        // nothing matches.
        for (Marker m : map.getMapScreenMarkers()) if (Objects.equals(object, m.getObject())) return m;
        return null;
    }

    private static String bubble(Activity a, int mapId) {
        MapView map = a.findViewById(mapId);
        // Assumes the shown info window is the map view's first child. An empty string means no
        // bubble view is attached.
        return map.getChildCount() == 0 ? "" : ((TextView) map.getChildAt(0).findViewById(R.id.tvText)).getText().toString();
    }

    /** Lets the geocoding answers still on their way reach the screen. */
    private static void settle() {
        try {
            // 300 ms gives lookups answered off the main thread time to post their results. Idling
            // the main looper then runs those posts.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickFromPopup(Activity a, int anchor, int item) {
        a.findViewById(anchor).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // The popup is shown only after the looper runs, so it is idled before the item click. The
        // loading wait then covers any reload that the choice starts.
        shadowOf(Looper.getMainLooper()).idle();
        popup.performItemClick(item);
        waitFor(() -> !LoadingDialog.isShow());
    }

    @Test
    public void trajectoryShowsTodaysTrackWithMarkersTotalAndBubble() throws IOException {
        Trajectory t = fromGrid(R.id.ll_trajectory);
        AMap map = map(t, R.id.map4);
        assertEquals("Date: " + day(0), text(t, R.id.tv_date_range));
        // Today's five points run from index 0 to 4, which is why the start and end markers are
        // compared with points 0 and 4.
        assertEquals(5, points(t));
        assertEquals("Total mileage: 2.67km", text(t, R.id.tv_total_lic));
        Marker end = marker(map, 4);
        assertEquals(map.getPolylines().get(0).getPoints().get(0), marker(map, 0).getPosition());
        assertEquals(map.getPolylines().get(0).getPoints().get(4), end.getPosition());
        map.clickMarker(end);
        // The info window opens after the click has been handled, so the bubble is read only once
        // it is shown.
        waitFor(() -> end.isInfoWindowShown());
        String b = bubble(t, R.id.map4);
        assertTrue(b, b.startsWith("Device number: 865432100001\nTime: " + day(0) + " 00:45:00\nLocation: Near "));
        // Newlines are removed so that the coordinate text matches however the address is broken
        // across lines.
        assertTrue(b, b.replace("\n", "").contains("Near 22.5470,114.0763"));
        assertTrue(b, b.endsWith("Speed: 19km/h"));
    }

    @Test
    public void trajectoryStepsThroughDaysAndTheLastThree() throws IOException {
        Trajectory t = fromGrid(R.id.ll_trajectory);
        tapAndLoad(t, R.id.button_prev);
        assertEquals("Date: " + day(1), text(t, R.id.tv_date_range));
        // Prev loads yesterday's 3 points, and next brings back today's 5.
        assertEquals(3, points(t));
        tapAndLoad(t, R.id.button_next);
        assertEquals("Date: " + day(0), text(t, R.id.tv_date_range));
        assertEquals(5, points(t));
        tapAndLoad(t, R.id.button_next);
        // A further next from today is refused, and a toast is shown instead.
        assertEquals("已是最新的日期", ShadowToast.getTextOfLatestToast());
        tapAndLoad(t, R.id.button_three);
        assertEquals("Date: " + day(2) + " -- " + day(0), text(t, R.id.tv_date_range));
        // The last three days are drawn as a single line, so all 11 points sit in the first
        // polyline.
        assertEquals(11, points(t));
    }

    @Test
    public void trajectoryRangePopupDrawsAndLabelsEachRange() throws IOException {
        Trajectory t = fromGrid(R.id.ll_trajectory);
        // Popup items 0 to 2 are today, yesterday and the last three days. Item 3 opens the custom
        // range as a BottomSheetDialog.
        pickFromPopup(t, R.id.textView51, 1);
        assertEquals("Date: " + day(1), text(t, R.id.tv_date_range));
        assertEquals(3, points(t));
        pickFromPopup(t, R.id.textView51, 2);
        assertEquals("Date: " + day(2) + " -- " + day(0), text(t, R.id.tv_date_range));
        assertEquals(11, points(t));
        pickFromPopup(t, R.id.textView51, 0);
        assertEquals("Date: " + day(0), text(t, R.id.tv_date_range));
        assertEquals(5, points(t));
        pickFromPopup(t, R.id.textView51, 3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    /** Sets the wheels of the date picker that is showing to the day `ago` days back, and confirms. */
    private static void pickDay(int ago) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -ago);
        // Calendar.MONTH is 0-based while the month wheel is 1-based, so March (2) is set as 3.
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
        String[] tags = {"year", "month", "day"};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = root.findViewWithTag(tags[i]);
            wheel.setValue(values[i]);
            // NumberPicker.setValue does not call the change listener, so it is called by hand for
            // the dialog to record each wheel's value.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, values[i]);
        }
        root.findViewWithTag("confirm").performClick();
    }

    private static void customRange(Dialog range, int startAgo, int endAgo) {
        // Start and end are each picked in their own date picker before the range dialog's confirm
        // button is tapped.
        range.findViewById(R.id.tvStartTime).performClick();
        pickDay(startAgo);
        range.findViewById(R.id.tvEndTime).performClick();
        pickDay(endAgo);
        range.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> !LoadingDialog.isShow());
    }

    @Test
    public void trajectoryCustomRangeIsCheckedThenDrawn() throws IOException {
        Trajectory t = fromGrid(R.id.ll_trajectory);
        t.findViewById(R.id.button_custom).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        customRange(range, 0, 1);
        // An end one day before the start is refused.
        assertEquals("结束时间不可以小于开始时间", ShadowToast.getTextOfLatestToast());
        customRange(range, 3, 0);
        // From three days back through today covers four calendar days, which is refused. The
        // drawn track stays at today's 5 points.
        assertEquals("时间段不能大于三天", ShadowToast.getTextOfLatestToast());
        assertEquals(5, points(t));
        // From two days back through today is three days. It is accepted, closes the dialog and
        // draws 11 points.
        customRange(range, 2, 0);
        assertFalse(range.isShowing());
        assertEquals("Date: " + day(2) + " -- " + day(0), text(t, R.id.tv_date_range));
        assertEquals(11, points(t));
    }

    @Test
    public void trajectoryWithNoPointsSaysSoAndCannotPlay() throws IOException {
        // An empty track array for the device means the day's query returns no points.
        server.device("865432100001").add("track", new JsonArray());
        Trajectory t = fromGrid(R.id.ll_trajectory);
        assertEquals("No more data", ShadowToast.getTextOfLatestToast());
        assertEquals("Total mileage: 0km", text(t, R.id.tv_total_lic));
        assertEquals(0, map(t, R.id.map4).getPolylines().size());
        // getCreatedFromResId shows which drawable the play icon came from, here the disabled one.
        assertEquals(R.drawable.new_icon_store_history_play_disable, shadowOf(((ImageView) t.findViewById(R.id.imageView26)).getDrawable()).getCreatedFromResId());
        t.findViewById(R.id.imageView26).performClick();
        // Two seconds of looper time would move a running playback, so the bar staying at 0 shows
        // that the tap started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((SeekBar) t.findViewById(R.id.seekbar)).getProgress());
        map(t, R.id.map4).clickMap(new LatLng(22.54, 114.07));
        assertFalse(t.isFinishing());
    }

    @Test
    public void trajectoryPlaysPausesAndRunsAtTheChosenSpeed() throws IOException {
        Trajectory t = fromGrid(R.id.ll_trajectory);
        SeekBar bar = t.findViewById(R.id.seekbar);
        ImageView play = t.findViewById(R.id.imageView26);
        // The car is the marker with no object attached, unlike the two track ends.
        Marker car = marker(map(t, R.id.map4), null);
        pickFromPopup(t, R.id.textView52, 2);
        assertEquals("Slow", text(t, R.id.textView52));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // After 150 ms at Slow the bar is still below 100. The next tap turns the icon to play,
        // which shows playback was already running after the load.
        assertTrue(bar.getProgress() < 100);
        play.performClick();
        assertEquals(R.drawable.new_icon_store_history_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        LatLng paused = car.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While paused, two seconds of looper time leave the car where it was.
        assertEquals(paused, car.getPosition());
        play.performClick();
        assertEquals(R.drawable.new_icon_store_history_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Once resumed, two seconds at Slow run playback to the end: the bar is at 100, the car is
        // on point 4 and the icon is back to play.
        assertEquals(100, bar.getProgress());
        assertEquals(map(t, R.id.map4).getPolylines().get(0).getPoints().get(4), car.getPosition());
        assertEquals(R.drawable.new_icon_store_history_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The end bubble's address lookup has to be posted before the info window and its text are
        // checked.
        settle();
        assertTrue(car.isInfoWindowShown());
        assertTrue(bubble(t, R.id.map4).startsWith("Device number: 865432100001\nTime: " + day(0)));
        pickFromPopup(t, R.id.textView52, 0);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void trajectoryShowsWhereThePhoneIs() throws IOException {
        // The permission and a location fix have to be in place before the screen opens, so its
        // location request is answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.55);
        here.setLongitude(114.1);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Trajectory t = fromGrid(R.id.ll_trajectory);
        AMap map = map(t, R.id.map4);
        waitFor(() -> map.getMyLocation() != null);
        // The map reports the phone's position in GCJ-02, the coordinates AMap uses in China, so
        // the GPS fix is converted the same way before the comparison.
        LatLng gcj = new CoordinateConverter(t).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(22.55, 114.1)).convert();
        assertEquals(gcj.latitude, map.getMyLocation().getLatitude(), 1e-9);
        assertEquals(gcj.longitude, map.getMyLocation().getLongitude(), 1e-9);
    }

    private static View row(ElectronicFence f, int position) {
        RecyclerView list = f.findViewById(R.id.recyclerview);
        // A view holder exists only once the RecyclerView has laid out and bound that position, so
        // the test waits for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private JsonArray fenceCoordinates(String number) {
        // A null result means the server no longer holds fence `number` for device 1001, which is
        // how deletions are confirmed.
        for (JsonElement e : server.data().getAsJsonArray("fences")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("device_id").getAsString().equals("1001") && f.get("number").getAsString().equals(number))
                return f.getAsJsonArray("coordinate_set");
        }
        return null;
    }

    private static List<LatLng> polygon(Activity d) {
        List<Polygon> polygons = map(d, R.id.map3).getPolygons();
        // Returns the first polygon's points, or an empty list before any polygon is drawn.
        return polygons.isEmpty() ? Collections.emptyList() : polygons.get(0).getPoints();
    }

    @Test
    public void fenceListShowsEachFenceWithTheDeviceAddress() throws IOException {
        ElectronicFence f = fromGrid(R.id.ll_fence);
        // Row 1's info text is filled by an address lookup after the list shows, so the test waits
        // for it.
        waitFor(() -> ((TextView) row(f, 1).findViewById(R.id.info)).getText().toString().startsWith("Near 22.5"));
        assertEquals(2, ((RecyclerView) f.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("1", ((TextView) row(f, 0).findViewById(R.id.name)).getText().toString());
        // The server's two fences are listed in order as 1 and 9.
        assertEquals("9", ((TextView) row(f, 1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void fenceIsDeletedFromTheListOnlyWhenItIsTheUsersAppFence() throws IOException {
        ElectronicFence f = fromGrid(R.id.ll_fence);
        // Fence 9 has no delete button and fence 1 has one, so only fence 1 can be removed from
        // the list.
        assertEquals(View.GONE, row(f, 1).findViewById(R.id.tv_delete).getVisibility());
        View delete = row(f, 0).findViewById(R.id.tv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Confirming the alert sends the delete, and the row goes away only once the count drops
        // after the server answers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = f.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(null, fenceCoordinates("1"));
        assertEquals("9", ((TextView) row(f, 0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void fenceScreensOpenWithTheServersAddressWhenTheLookupFails() throws IOException {
        // Set before the screen opens, so that every address lookup on both the list and the
        // details fails.
        Geocoding.offline = true;
        ElectronicFence f = fromGrid(R.id.ll_fence);
        settle();
        // With the lookup failing, the row's info text is empty.
        assertEquals("", ((TextView) row(f, 0).findViewById(R.id.info)).getText().toString());
        row(f, 0).findViewById(R.id.layout_content).performClick();
        ElectronicFenceDetails d = open(waitForStart(f));
        waitFor(() -> polygon(d).size() == 4);
        settle();
        // The details screen's address also stays empty after its failed lookup.
        assertEquals("", text(d, R.id.tvAddress));
    }

    @Test
    public void fenceRowsDeletedBeforeTheFirstAnswerAreTheOnesRemoved() throws Exception {
        // A copy of fence 1 renumbered 5 is appended, so the list has three rows: 1, 9 and 5.
        JsonObject five = server.data().getAsJsonArray("fences").get(0).getAsJsonObject().deepCopy();
        five.addProperty("number", "5");
        server.data().getAsJsonArray("fences").add(five);
        ElectronicFence f = fromGrid(R.id.ll_fence);
        View first = row(f, 0).findViewById(R.id.tv_delete), last = row(f, 2).findViewById(R.id.tv_delete);
        // The stand-in holds the first delete until the second is confirmed; its answer comes first.
        synchronized (server) {
            first.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling between the two confirmations lets the first delete be sent before the second
            // one is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            last.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        while (fenceCoordinates("1") != null) Thread.sleep(10);
        settle();
        waitFor(() -> fenceCoordinates("5") == null);
        settle();
        // existNums is the screen's record of numbers in use. Only 9 is left, and one row remains,
        // so each answer removed the row it was sent for.
        assertEquals(Collections.singletonList("9"), f.existNums);
        assertEquals(1, ((RecyclerView) f.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void fenceIsAddedWithACheckedNumberAndTheTappedPoints() throws IOException {
        ElectronicFence f = fromGrid(R.id.ll_fence);
        // The number check in the add flow reads existNums, so both taken numbers must be loaded
        // first.
        waitFor(() -> f.existNums.size() == 2);
        f.findViewById(R.id.textView49).performClick();
        ElectronicFenceDetails d = open(waitForStart(f));
        // 600 ms of looper time lets the details screen raise its fence-number dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = number.findViewById(R.id.etContent);
        field.setText("1");
        number.findViewById(R.id.text_toast16).performClick();
        assertEquals("This fence number already exists", ShadowToast.getTextOfLatestToast());
        field.setText("");
        number.findViewById(R.id.text_toast16).performClick();
        assertEquals("Please enter the fence number", ShadowToast.getTextOfLatestToast());
        field.setText("5");
        number.findViewById(R.id.text_toast16).performClick();
        // Number 1 is taken, an empty field is refused, and 5 is accepted, which closes the
        // dialog.
        assertFalse(number.isShowing());
        AMap map = map(d, R.id.map3);
        LatLng[] taps = {new LatLng(22.53, 114.05), new LatLng(22.53, 114.06), new LatLng(22.54, 114.06), new LatLng(22.54, 114.07)};
        for (LatLng p : taps) map.clickMap(p);
        d.findViewById(R.id.iv_undo).performClick();
        // Four taps and then one undo leave the first three taps as the polygon.
        assertEquals(Arrays.asList(taps).subList(0, 3), polygon(d));
        d.findViewById(R.id.tvEdit).performClick();
        waitFor(d::isFinishing);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        JsonArray saved = fenceCoordinates("5");
        assertEquals(3, saved.size());
        assertEquals("22.54", saved.get(2).getAsJsonObject().get("lat").getAsString());
        // Three points are stored. The third is the tap at 22.54,114.06, and both parts are kept
        // as strings.
        assertEquals("114.06", saved.get(2).getAsJsonObject().get("lng").getAsString());
    }

    @Test
    public void fenceOpensWithItsPolygonAndIsSavedAgainAfterAnEdit() throws IOException {
        ElectronicFence f = fromGrid(R.id.ll_fence);
        row(f, 0).findViewById(R.id.layout_content).performClick();
        ElectronicFenceDetails d = open(waitForStart(f));
        waitFor(() -> polygon(d).size() == 4);
        // The stored fence opens with its four points drawn, the third at 22.538,114.065.
        assertEquals(new LatLng(22.538, 114.065), polygon(d).get(2));
        d.findViewById(R.id.iv_undo).performClick();
        // Undo is refused until Edit is tapped. After that the button reads Save, and undo removes
        // the last point.
        assertEquals("This fence cannot be edited", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.tvEdit).performClick();
        assertEquals("Save", text(d, R.id.tvEdit));
        d.findViewById(R.id.iv_undo).performClick();
        assertEquals(3, polygon(d).size());
        d.findViewById(R.id.tvEdit).performClick();
        waitFor(d::isFinishing);
        // Saving stores the three points that are left.
        assertEquals(3, fenceCoordinates("1").size());
    }

    @Test
    public void fenceWhoseSaveLosesTheNetworkAfterTheDeleteSaysSoAndIsSavedAgain() throws IOException {
        ElectronicFence f = fromGrid(R.id.ll_fence);
        row(f, 0).findViewById(R.id.layout_content).performClick();
        ElectronicFenceDetails d = open(waitForStart(f));
        waitFor(() -> polygon(d).size() == 4);
        d.findViewById(R.id.tvEdit).performClick();
        // The first tap enters edit mode and the second saves.
        d.findViewById(R.id.tvEdit).performClick();
        // Right after the save starts, ibms.server is pointed at a loopback port nothing is
        // expected to answer on, so the save's later request fails and the test waits for the
        // network-error toast.
        System.setProperty("ibms.server", "http://127.0.0.1:9");
        waitFor(() -> d.getString(R.string.internetWrong).equals(ShadowToast.getTextOfLatestToast()));
        // By then the server no longer holds fence 1, so the save had already deleted the old
        // fence before its write failed.
        assertEquals(null, fenceCoordinates("1"));
        System.setProperty("ibms.server", server.url());
        d.findViewById(R.id.tvEdit).performClick();
        waitFor(d::isFinishing);
        // With the server address restored, a new Save writes all four points back.
        assertEquals(4, fenceCoordinates("1").size());
    }

    @Test
    public void mileageShowsTheWeeksBarsLabelsAndTotal() throws IOException {
        MileageStatistics m = fromGrid(R.id.ll_statistics);
        BarChart chart = m.findViewById(R.id.bar_chart);
        waitFor(() -> chart.getData() != null);
        // 57.75 is the total shown for the week ending today.
        assertEquals("57.75", text(m, R.id.textView56));
        // The bar labels are MM-dd, which substring(5) cuts from yyyy-MM-dd. The first bar is six
        // days back and the last is today.
        assertEquals(day(6).substring(5), chart.getData().getXVals().get(0));
        assertEquals(day(0).substring(5), chart.getData().getXVals().get(6));
        assertEquals(9.9f, chart.getData().getDataSet().getEntries().get(0).getVal(), 0);
        assertEquals(5.2f, chart.getData().getDataSet().getEntries().get(6).getVal(), 0);
        // With this week's data the left axis tops out at 20. The next test shows it rising to 40
        // once a bar of 25.3 is present.
        assertEquals(20f, chart.getAxisLeft().getAxisMaxValue(), 0);
    }

    @Test
    public void mileageReloadsThePickedDaysWeekWithItsOwnAxisTop() throws IOException {
        // Replacing mileage entry 0 with 25.3 lifts this week's axis top to 40.
        server.device("865432100001").getAsJsonArray("mileage").set(0, new JsonPrimitive(25.3));
        MileageStatistics m = fromGrid(R.id.ll_statistics);
        BarChart chart = m.findViewById(R.id.bar_chart);
        waitFor(() -> chart.getData() != null);
        assertEquals(40f, chart.getAxisLeft().getAxisMaxValue(), 0);
        m.findViewById(R.id.ll_time).performClick();
        // Picking a day reloads the seven days that end on it. That week's total is 15.40 and its
        // axis top returns to 20, so the 25.3 value is outside it.
        pickDay(7);
        assertEquals(day(7), text(m, R.id.ll_time));
        waitFor(() -> text(m, R.id.textView56).equals("15.40"));
        assertEquals(day(7).substring(5), chart.getData().getXVals().get(6));
        assertEquals(20f, chart.getAxisLeft().getAxisMaxValue(), 0);
    }
}
