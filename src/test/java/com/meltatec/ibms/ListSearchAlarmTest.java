/*
 * Drives the home screen's list tab, the account-tree drawer, the device search screen and the
 * alarm web tab under Robolectric, against a test server whose data a test edits before logging
 * in. Each test logs an account in and builds HomeBottom through build, which records every
 * controller in opened so that closeScreens can tear all screens down afterwards. The helpers read
 * what is shown straight from views and adapters: titles and rows give the status titles and a
 * page's device numbers, and node finds tree labels. Results arrive asynchronously after a tap, so
 * every check waits through waitFor before it asserts.
 */
package com.meltatec.ibms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meltatec.ibms.adapter.ViewPagerAdapter;
import com.meltatec.ibms.bean.DeviceInfoBean;
import com.meltatec.ibms.bean.ScanResultBean;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.treeview.holder.IconTreeItemHolder;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.PreferenceUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list tab, the account tree, device search and the alarm tab. */
public class ListSearchAlarmTest extends AppTestBase {

    /**
     * Holds every controller made by build, so closeScreens can take down each screen a test
     * opened, including the second home screen and the search screens some tests open.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Holds the screen from the latest home call. listTab, mapDevice, waitShownOnMap and the alarm
     * helpers all read from it, so a second home call in one test points them at the new screen.
     */
    private HomeBottom home;

    @After
    public void closeScreens() {
        // Takes each screen through pause, stop and destroy in the order Android uses, so no
        // screen from one test keeps running into the next.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private HomeBottom home(String account) throws Exception {
        // Logs in before the screen is built, because the home screen is set up from the stored
        // session.
        logIn(account);
        return home = build(HomeBottom.class, null);
    }

    private <T extends android.app.Activity> T build(Class<T> cls, Intent intent) {
        // setup runs create, start and resume and makes the views visible, so the returned
        // activity can take clicks at once.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Taps the list tab and waits for its five status titles and the first page's rows. */
    private HomeBottomFragment2 listTab() {
        // Selects the list tab, which is index 1 of the home fragment list.
        home.findViewById(R.id.llBottom2).performClick();
        HomeBottomFragment2 f = (HomeBottomFragment2) home.getFragmentList().get(1);
        // Waits for two things, because both arrive from the server after the tap: all five status
        // titles, and at least one row on page 0.
        waitFor(() -> titles(f).size() == 5 && rows(page(f, 0)).size() > 0);
        return f;
    }

    private static List<String> titles(HomeBottomFragment2 f) {
        List<String> l = new ArrayList<>();
        ViewGroup rv = f.getView().findViewById(R.id.titleRV);
        // Reads the title of each laid-out child of the title strip, in order. A title not yet
        // laid out is missing, which is why listTab waits for a count of five.
        for (int i = 0; i < rv.getChildCount(); i++) l.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        return l;
    }

    private static RecyclerView page(HomeBottomFragment2 f, int statu) {
        ViewPager pager = f.getView().findViewById(R.id.vPager2);
        // The page index matches the position of its title, so 0 is All and 2 is Offline. The list
        // is taken from the view of the pager adapter's fragment at that index.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(statu).getView().findViewById(R.id.ry_all);
    }

    private static List<String> rows(RecyclerView rv) {
        List<String> l = new ArrayList<>();
        // Reads numbers from the adapter's data rather than from row views, so rows scrolled off
        // screen still count. After a full load-more this gives all 67 numbers.
        for (com.meltatec.ibms.bean.ApplistBeanForList.RowsData r : ((AppListAdapter) rv.getAdapter()).getData()) l.add(r.getNumber());
        return l;
    }

    private static SmartRefreshLayout refresher(RecyclerView rv) {
        // The list sits directly inside the refresh layout, so its parent is what pull-to-refresh
        // and load-more act on.
        return (SmartRefreshLayout) rv.getParent();
    }

    /** Taps a shown row and returns its number as shown. */
    private static String tap(RecyclerView rv, int position) {
        // A list that has just been filled may not have bound the position yet, so this waits for
        // its view holder before clicking.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        return ((TextView) row.findViewById(R.id.tv_number)).getText().toString();
    }

    /** Waits until the map tab shows the device: its number on top and its marker. */
    private void waitShownOnMap(String number) {
        // Requires both the marker object and the header text to name the device, so a marker left
        // over from an earlier pick does not pass on its own, and neither does the header alone.
        waitFor(() -> number.equals(mapDevice()) && number.equals(((TextView) home.findViewById(R.id.tvDeviceNo)).getText().toString()));
    }

    private String mapDevice() {
        // Returns the number of the first on-screen marker that carries a device record. Markers
        // holding other objects are skipped, and the result is null when no such marker is shown.
        for (Marker m : ((MapView) home.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof DeviceInfoBean.DeviceInfoData) return ((DeviceInfoBean.DeviceInfoData) m.getObject()).getNumber();
        }
        return null;
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Adds n online devices of West Operator's Bao'an Store, numbered 8654322000nn. */
    private void moreDevices(int n) {
        // Appends to the server's device array, so it must run before home, since the list loads
        // on login.
        JsonArray all = server.data().getAsJsonArray("devices");
        for (int i = 1; i <= n; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("id", String.valueOf(2000 + i));
            // Pads numbers to two digits: i = 7 gives id 2007 and number 865432200007. All of them
            // share one operator id and one store id.
            d.addProperty("number", String.format("8654322000%02d", i));
            d.addProperty("name", "Bulk " + i);
            d.addProperty("lat", 22.55);
            d.addProperty("lng", 113.9);
            d.addProperty("operator_id", "12");
            d.addProperty("store_id", "23");
            all.add(d);
        }
    }

    // ---- the list tab ----

    @Test
    public void statusTabsPageAndShowTappedDeviceOnMap() throws Exception {
        // Sixty extra devices plus the account's seven make 67 in All. A first page of 50
        // therefore leaves 17 for a single load-more.
        moreDevices(60);
        home("admin");
        HomeBottomFragment2 f = listTab();
        // The titles come in a fixed order with their counts, and the four status counts add up to
        // All: 63 + 2 + 1 + 1 = 67.
        assertEquals(Arrays.asList("All(67)", "Online(63)", "Offline(2)", "Overdue(1)", "Not enabled(1)"), titles(f));
        RecyclerView all = page(f, 0);
        assertEquals(50, rows(all).size());
        // a load-more lost on the network asks for the same page again
        System.setProperty("ibms.server", "http://127.0.0.1:1");
        refresher(all).autoLoadmore();
        System.setProperty("ibms.server", server.url());
        waitToast(home.getString(R.string.internetWrong));
        refresher(all).autoLoadmore();
        waitFor(() -> rows(all).size() == 67);
        // A load-more past the last page shows the no-more toast and leaves the 67 rows as they
        // were.
        refresher(all).autoLoadmore();
        waitToast(home.getString(R.string.str_msg_no_more));
        assertEquals(67, rows(all).size());
        // Refresh starts again at page 1 and replaces the rows, so the count drops back to 50
        // instead of growing.
        refresher(all).autoRefresh();
        waitFor(() -> rows(all).size() == 50);

        ((ViewGroup) f.getView().findViewById(R.id.titleRV)).getChildAt(2).performClick();
        // Tapping the third title moves the pager to page 2, which loads its own rows: exactly the
        // two offline devices.
        RecyclerView offline = page(f, 2);
        waitFor(() -> rows(offline).equals(Arrays.asList("865432100003", "865432100007")));
        // Tapping a row switches the home pager to the map tab at index 0 and shows that device
        // there. The tapped row then shows its check mark as the current pick.
        assertEquals("865432100007", tap(offline, 1));
        assertEquals(0, home.mViewPager.getCurrentItem());
        waitShownOnMap("865432100007");
        waitFor(() -> offline.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rechargeButtonOnlyForIdentitiesThatMayRecharge() throws Exception {
        // The admin identity gets no recharge button; the store identity gets one.
        home("admin");
        assertEquals(View.GONE, listTab().getView().findViewById(R.id.btn_fab).getVisibility());
        home("store");
        View fab = listTab().getView().findViewById(R.id.btn_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // The button opens the web screen on the recharge page. Its URL carries the session id, an
        // empty user type and user id, and login type 3.
        Intent web = waitForStart(home);
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals("Recharge", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("#/recharge?sid=" + PreferenceUtil.getString("key_user_sid", "")
                + "&user_type=&user_id=&loginType=3"));
    }

    // ---- the account tree ----

    private static TextView node(HomeBottomFragment2 f, String label) {
        // findViewsWithText matches substrings and ignores case, so the loop keeps only a view
        // whose whole text equals the label. The cast passes the List as the ArrayList the API
        // takes, and null means the label is not in the tree.
        List<View> found = new ArrayList<>();
        f.getView().findViewById(R.id.rootTreeView).findViewsWithText((ArrayList<View>) (List<?>) found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(label)) return (TextView) v;
        return null;
    }

    /** Runs the drawer's slide frame by frame, as drawing the screen would. */
    private static void slide(DrawerLayout d) {
        // Robolectric never draws, so the drawer's scroller never moves on by itself. Each of the
        // 30 steps advances the clock 20 ms and calls computeScroll, which covers 600 ms of
        // sliding.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            d.computeScroll();
        }
    }

    private static DrawerLayout openDrawer(HomeBottomFragment2 f) {
        // Tapping the title opens the drawer; the wait then requires the drawer to report itself
        // open after the slide.
        f.getView().findViewById(R.id.text_16_1).performClick();
        DrawerLayout d = f.getView().findViewById(R.id.drawer_layout);
        slide(d);
        waitFor(() -> d.isDrawerOpen(GravityCompat.START));
        return d;
    }

    private static void pick(HomeBottomFragment2 f, String label, String title, String allCount) {
        // Clicks the row that holds the label, which is the label's parent, and then slides the
        // drawer shut.
        DrawerLayout d = openDrawer(f);
        ((View) node(f, label).getParent()).performClick();
        slide(d);
        // Waits for three things: the drawer to close, the All title to show allCount, and page 0
        // to hold that many rows. allCount is a string so it can go into the title as it is and be
        // parsed for the row count.
        waitFor(() -> !d.isDrawerOpen(GravityCompat.START) && titles(f).get(0).equals("All(" + allCount + ")")
                && rows(page(f, 0)).size() == Integer.parseInt(allCount));
        // After a pick, the title shows the node's name without its count.
        assertEquals(title, ((TextView) f.getView().findViewById(R.id.text_16_1)).getText().toString());
    }

    @Test
    public void treePicksFilterListAndCountsWholeAccountAndRefresh() throws Exception {
        home("admin");
        HomeBottomFragment2 f = listTab();
        // Before any pick, the title shows the account's name.
        assertEquals("Demo Battery Co.", ((TextView) f.getView().findViewById(R.id.text_16_1)).getText().toString());
        pick(f, "West Operator(3)", "West Operator", "3");
        // After a pick, the counts cover only the picked node: 1 + 0 + 1 + 1 = 3 in All.
        assertEquals(Arrays.asList("All(3)", "Online(1)", "Offline(0)", "Overdue(1)", "Not enabled(1)"), titles(f));
        openDrawer(f);
        ((View) node(f, "East Operator(3)").getParent()).findViewById(R.id.node_arrow).performClick();
        // East Operator's arrow was tapped just before this, to expand it so its store row is
        // shown to pick. That store holds the first two devices.
        pick(f, "Futian Store(2)", "Futian Store", "2");
        assertEquals(Arrays.asList("865432100001", "865432100002"), rows(page(f, 0)));
        pick(f, "Pack Maker A(4)", "Pack Maker A", "4");

        // The normal button clears the pick, so the counts return to the whole account's seven
        // devices and the title returns to the account name.
        openDrawer(f);
        f.getView().findViewById(R.id.btnNormal).performClick();
        waitFor(() -> titles(f).get(0).equals("All(7)") && rows(page(f, 0)).size() == 7);
        assertEquals("Demo Battery Co.", ((TextView) f.getView().findViewById(R.id.text_16_1)).getText().toString());

        synchronized (server) {
            // Renames the second entry of the tree data, shown as West Operator. This lets the
            // refresh prove that it fetched the tree again.
            server.data().getAsJsonObject("tree").getAsJsonArray("array").get(1).getAsJsonObject().addProperty("name", "West Ops");
        }
        openDrawer(f);
        // The refresh button reloads the tree. The new name appears and the old label is gone, so
        // the tree was rebuilt rather than added to.
        f.getView().findViewById(R.id.iv_nav_refresh).performClick();
        waitFor(() -> node(f, "West Ops(3)") != null);
        assertNull(node(f, "West Operator(3)"));
    }

    private static boolean lit(HomeBottomFragment2 f, String label) {
        // A label counts as lit only when its text is Spanned and carries a ForegroundColorSpan;
        // plain text counts as not lit. node must find the label, or this throws.
        CharSequence t = node(f, label).getText();
        return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class).length > 0;
    }

    @Test
    public void treeSearchStepsThroughMatches() throws Exception {
        home("admin");
        HomeBottomFragment2 f = listTab();
        openDrawer(f);
        EditText box = f.getView().findViewById(R.id.et_nav_search);
        View search = f.getView().findViewById(R.id.iv_nav_search);
        // An empty box gives a prompt toast, and a term that matches nothing gives the
        // search-error toast.
        search.performClick();
        waitToast(home.getString(R.string.str_input_operator_or_store));
        box.setText("Nowhere");
        search.performClick();
        waitToast(home.getString(R.string.str_search_error));

        // Each press with the same term moves the highlight to the next match and wraps around:
        // East, West, then East again, with only one lit at a time.
        box.setText("Operator");
        search.performClick();
        waitFor(() -> lit(f, "East Operator(3)") && !lit(f, "West Operator(3)"));
        search.performClick();
        waitFor(() -> lit(f, "West Operator(3)") && !lit(f, "East Operator(3)"));
        search.performClick();
        waitFor(() -> lit(f, "East Operator(3)") && !lit(f, "West Operator(3)"));

        // The matching stores sit under collapsed operators. The first press expands the tree and
        // says so in a toast, and the next press lights the store.
        box.setText("Store");
        search.performClick();
        waitToast(home.getString(R.string.str_list_expand));
        assertTrue(node(f, "Futian Store(2)").isShown());
        search.performClick();
        waitFor(() -> lit(f, "Futian Store(2)"));
    }

    // ---- scan into the list's search box ----

    @Test
    public void scannedNumberFiltersListAndSurvivesDrawerSearchEdits() throws Exception {
        home("admin");
        HomeBottomFragment2 f = listTab();
        ScanResultBean scan = new ScanResultBean();
        // A scan of type 2 posted on the event bus goes to the list tab. The list filters to the
        // scanned number and the search box shows it.
        scan.setType(2);
        scan.setResult("865432100003");
        EventBus.getDefault().post(scan);
        RecyclerView all = page(f, 0);
        waitFor(() -> rows(all).equals(Arrays.asList("865432100003")));
        assertEquals("865432100003", ((TextView) f.getView().findViewById(R.id.etSearch)).getText().toString());

        // Typing and then clearing text in the drawer's search box must not drop the scanned
        // filter. A refresh shows the loading dialog, and once it closes the list still holds only
        // the scanned device.
        openDrawer(f);
        EditText navBox = f.getView().findViewById(R.id.et_nav_search);
        navBox.setText("East");
        navBox.setText("");
        refresher(all).autoRefresh();
        assertTrue(LoadingDialog.isShow());
        waitFor(() -> !LoadingDialog.isShow());
        assertEquals(Arrays.asList("865432100003"), rows(all));
    }

    // ---- device search ----

    private ListSearchActivity search(HomeBottomFragment2 f, String text) {
        ((EditText) f.getView().findViewById(R.id.etSearch)).setText(text);
        // Tapping search with text in the box starts the search screen. Its Intent is built
        // through build so that closeScreens also takes it down.
        f.getView().findViewById(R.id.image_reseach).performClick();
        return build(ListSearchActivity.class, waitForStart(home));
    }

    private static RecyclerView results(ListSearchActivity s) {
        return s.findViewById(R.id.ry_lsf);
    }

    @Test
    public void searchScreenPagesKeepsHistoryAndShowsPickOnMapAndTree() throws Exception {
        moreDevices(60);
        home("admin");
        HomeBottomFragment2 f = listTab();
        // With an empty box, the search tap only shows a prompt toast.
        f.getView().findViewById(R.id.image_reseach).performClick();
        waitToast(home.getString(R.string.str_input_number));
        ListSearchActivity s = search(f, "865432 200");
        // Spaces are removed before the term is saved, so 865432 200 is stored as 865432200.
        assertEquals("865432200", PreferenceUtil.getString("str_search_list", ""));
        // The search screen is started with status 0, and the list's box is cleared once it has
        // started.
        assertEquals(0, s.getIntent().getIntExtra("statu", -1));
        assertEquals("", ((TextView) f.getView().findViewById(R.id.etSearch)).getText().toString());
        RecyclerView r = results(s);
        // Results come 20 to a page. Load-more gives 40, and refresh goes back to 20. The
        // load-more after that asks for page 2 again rather than page 3.
        waitFor(() -> rows(r).size() == 20);
        refresher(r).autoLoadmore();
        waitFor(() -> rows(r).size() == 40);
        refresher(r).autoRefresh();
        waitFor(() -> rows(r).size() == 20);
        refresher(r).autoLoadmore();
        waitFor(() -> rows(r).size() == 40);

        // a new term starts again at page 1
        EditText box = s.findViewById(R.id.et_lsf_search);
        box.setText("86543210000");
        s.findViewById(R.id.iv_lsf_search).performClick();
        // This term matches only the seven devices that come before the bulk ones, so there is one
        // page and load-more shows no-more.
        waitFor(() -> rows(r).size() == 7);
        refresher(r).autoLoadmore();
        waitToast(s.getString(R.string.str_msg_no_more));
        // History keeps the newest term first, comma separated. Spaces are stripped before the
        // comparison.
        assertEquals("86543210000,865432200", PreferenceUtil.getString("str_search_list", "").replace(" ", ""));

        // history popup: pick the older term, then delete the other
        s.findViewById(R.id.iv_lsf_more).performClick();
        // The history list lives in the latest popup window. populateItems makes the ListView
        // create its child views, so row 1, the older term, can be clicked into the box.
        ListView history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_window);
        shadowOf(history).populateItems();
        history.performItemClick(history.getChildAt(1), 1, 1);
        assertEquals("865432200", box.getText().toString());
        s.findViewById(R.id.iv_lsf_more).performClick();
        history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_window);
        shadowOf(history).populateItems();
        // Deleting row 1 leaves only 865432200 saved, so the row removed here is the other term.
        history.getChildAt(1).findViewById(R.id.popup_iv_del).performClick();
        assertEquals("865432200", PreferenceUtil.getString("str_search_list", ""));

        // a term that finds nothing leaves none of the last search's rows
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        box.setText("QX404");
        s.findViewById(R.id.iv_lsf_search).performClick();
        // A search that finds nothing empties the list instead of leaving the last search's rows.
        waitFor(() -> rows(r).isEmpty());
        box.setText("865432200");
        // The keyboard's search action runs the same search as the button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(r).size() == 20 && rows(r).get(0).equals("865432200001"));
        // Picking a result finishes the search screen and switches home to the map tab.
        assertEquals("865432200001", tap(r, 0));
        assertTrue(s.isFinishing());
        assertEquals(0, home.mViewPager.getCurrentItem());
        waitShownOnMap("865432200001");
        // The pick also selects the device's store in the tree. Its label counts 62, which is the
        // 60 bulk devices plus two of the seven.
        assertEquals("Bao'an Store", ((TextView) f.getView().findViewById(R.id.text_16_1)).getText().toString());
        assertEquals("Bao'an Store(62)", ((IconTreeItemHolder.IconTreeItem) f.currTreeNode.getValue()).text);
    }

    @Test
    public void disabledDeviceIsRefusedToViewer() throws Exception {
        home("viewer");
        // A viewer tapping the not-enabled device gets a toast and stays on the search screen.
        ListSearchActivity s = search(listTab(), "865432100005");
        waitFor(() -> rows(results(s)).size() == 1);
        tap(results(s), 0);
        assertEquals(s.getString(R.string.str_not_enable), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        // Searching with an empty box prompts for a number.
        s.<EditText>findViewById(R.id.et_lsf_search).setText("");
        s.findViewById(R.id.iv_lsf_search).performClick();
        assertEquals(s.getString(R.string.str_input_number), ShadowToast.getTextOfLatestToast());
    }

    // ---- the alarm tab ----

    private WebView page3() {
        // The alarm tab's web view is the first child of rl_root in the fragment at index 2.
        return (WebView) ((ViewGroup) home.getFragmentList().get(2).getView().findViewById(R.id.rl_root)).getChildAt(0);
    }

    private String loaded() {
        return shadowOf(page3()).getLastLoadedUrl();
    }

    private static String tail() {
        // Every alarm page URL ends with the language, the saved user key and the phone key, in
        // that order. Tests append this to the part they expect.
        return "&lang=" + CommonUtils.getLanguage() + "&userkey=" + PreferenceUtil.getString("key_user_userkey", "")
                + "&key=" + CommonUtils.getCellphoneKey();
    }

    @Test
    public void alarmTabLoadsSearchesScansAndOpensSettingsAndDetail() throws Exception {
        home("admin");
        home.findViewById(R.id.llBottom3).performClick();
        View tab = home.getFragmentList().get(2).getView();
        String list = "#/alarmList?sid=" + PreferenceUtil.getString("key_user_sid", "");
        // Opening the alarm tab loads the alarm list with the session id. Passing the URL as the
        // message shows the actual value when the check fails.
        assertTrue(loaded(), loaded().endsWith(list + tail()));

        EditText box = tab.findViewById(R.id.etSearch);
        box.setText("8654 32");
        tab.findViewById(R.id.image_reseach).performClick();
        // Spaces are removed from the keyword before it goes into the URL.
        assertTrue(loaded(), loaded().endsWith(list + "&keyword=865432" + tail()));
        tab.findViewById(R.id.ivAlarmDel).performClick();
        // The clear button reloads the list with an empty keyword.
        assertTrue(loaded(), loaded().endsWith(list + "&keyword=" + tail()));
        ScanResultBean scan = new ScanResultBean();
        // A scan of type 1 goes to the alarm tab. It fills the box and searches at once.
        scan.setType(1);
        scan.setResult("865432100002");
        EventBus.getDefault().post(scan);
        assertEquals("865432100002", box.getText().toString());
        assertTrue(loaded(), loaded().endsWith(list + "&keyword=865432100002" + tail()));

        // The settings button opens the web screen on the alarm settings page with the session id.
        tab.findViewById(R.id.image_reseach_setup).performClick();
        Intent settings = waitForStart(home);
        assertEquals("Alarm settings", settings.getStringExtra("title"));
        assertTrue(settings.getStringExtra("url").endsWith("#/alarmSettings?sid=" + PreferenceUtil.getString("key_user_sid", "")));

        WebView web = page3();
        // A link in the aboutinfo scheme is caught by the web client and opens the detail screen.
        // Its query is appended to the alarm list URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "aboutinfo://detail?id=9&type=2");
        Intent detail = waitForStart(home);
        assertEquals("Alarm details", detail.getStringExtra("title"));
        assertTrue(detail.getStringExtra("url").endsWith(list + "&id=9&type=2"));

        String first = loaded(), next = "https://h5.example/#/alarmList/more?page=2";
        shadowOf(web).pushEntryToHistory(first);
        // An ordinary link is loaded in the same web view. Both pages are pushed to the shadow's
        // history so that back has somewhere to go.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        assertEquals(next, loaded());
        shadowOf(web).pushEntryToHistory(next);
        // Back on the home screen steps the web view back to the first page and leaves the alarm
        // tab selected.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(first, web.getUrl());
        assertEquals(2, home.mViewPager.getCurrentItem());
    }

    @Test
    public void listTabViewMadeAgainStillGetsEventsAndShowsOneTree() throws Exception {
        home("admin");
        HomeBottomFragment2 f = listTab();
        androidx.fragment.app.FragmentManager fm = home.getSupportFragmentManager();
        // Detaching and then attaching the fragment destroys and rebuilds its view. After loading
        // ends, the tree container holds one tree rather than two, and a scan still reaches the
        // new views.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        waitFor(() -> !LoadingDialog.isShow());
        assertEquals(1, ((ViewGroup) f.getView().findViewById(R.id.rootTreeView)).getChildCount());
        ScanResultBean scan = new ScanResultBean();
        scan.setType(2);
        scan.setResult("865432100002");
        EventBus.getDefault().post(scan);
        assertEquals("865432100002", ((TextView) f.getView().findViewById(R.id.etSearch)).getText().toString());
    }

    @Test
    public void titleTapWhileTheTreeRefreshesForgetsThePickedNode() throws Exception {
        home("admin");
        HomeBottomFragment2 f = listTab();
        pick(f, "West Operator(3)", "West Operator", "3");
        openDrawer(f);
        // Taps the title while the tree is reloading. Once things settle, the whole account is
        // counted again and no node is left picked.
        f.getView().findViewById(R.id.iv_nav_refresh).performClick();
        f.getView().findViewById(R.id.text_16_1).performClick();
        waitFor(() -> node(f, "West Operator(3)") != null && titles(f).get(0).equals("All(7)"));
        assertNull(f.currTreeNode);
    }
}
