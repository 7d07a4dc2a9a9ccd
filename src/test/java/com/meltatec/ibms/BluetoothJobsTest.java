/*
 * Drives the Bluetooth tab (fragment 3 of HomeBottom) and the Web battery page against BmsDevice.
 * The test checks the texts BmsDevice records as received and the scripts the page gets back.
 * bluetoothTab() logs in, grants permissions, installs BmsDevice and opens the tab; connect() taps
 * a pack's row and returns the Intent for the page. page() builds the Web screen and points view
 * at its WebView. send() and reply() pair each page command with the text the pack must get and
 * the callback that carries the answer. close() tears all of this down and resets the BmsInfo
 * singleton, so tests do not depend on each other's order.
 */
package com.meltatec.ibms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatec.ibms.bean.BmsInfo;
import com.meltatec.ibms.bluetooth.BlueListAdapter.BlueToothWapper;
import com.meltatec.ibms.util.BlueBaseCommandUtil;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.HexUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BmsDevice;

/** The Bluetooth tab, the packs' links, the battery page's commands and the replies it gets. */
public class BluetoothJobsTest extends AppTestBase {

    /**
     * Opens the page with bleFlag set.
     */
    private static final String BLE = "B999X1234567";
    /**
     * Opens the page without a bleFlag extra, over the classic link.
     */
    private static final String SPP = "B101N1234567";
    /**
     * The pack id expected in the 003A record and in BmsInfo.deviceId.
     */
    private static final String PACK = "865432100001";
    /**
     * Compared verbatim with the toast the app shows once a link is lost.
     */
    private static final String LOST = "蓝牙连接已断开";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeBottom> home;
    private ActivityController<Web> page;
    private View tab;

    @After
    public void close() {
        // The page goes before the home screen that started it; either may be null if the test
        // failed early.
        if (page != null) page.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
        BmsDevice.drop();
        // Leaves Bluetooth off, which the first test asserts as its starting state.
        BluetoothAdapter.getDefaultAdapter().disable();
        // BmsInfo is a singleton that outlives each test, so its id is replaced with a fresh array
        // of the same 12-byte length as PACK.
        BmsInfo.getInstance().deviceId = new byte[12];
    }

    @Test
    public void tabTurnsBluetoothOnListsThePacksFiltersAndStops() throws Exception {
        bluetoothTab("admin");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertFalse(adapter.isEnabled());
        assertEquals(app.getString(R.string.bluetooth_open_discovery), text(R.id.connect_info));
        // One tap both enables the adapter and starts discovery; the list then fills with the two
        // packs.
        tab.findViewById(R.id.rl_bluetooth).performClick();
        until(() -> names(R.id.lv_bluetooth).size() == 2);
        assertTrue(adapter.isEnabled() && adapter.isDiscovering());
        assertEquals(app.getString(R.string.searching), text(R.id.connect_info));
        assertTrue(names(R.id.lv_bluetooth).containsAll(Arrays.asList(BLE, SPP)));

        // The extra device's name is one character longer than BLE; neither it nor the repeated
        // BmsDevice.announce() may add a row, so the count stays two.
        BluetoothDevice other = adapter.getRemoteDevice("5C:C3:36:00:00:09");
        shadowOf(other).setName("B999X12345678");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        BmsDevice.announce();
        run();
        assertEquals(2, names(R.id.lv_bluetooth).size());

        ((EditText) tab.findViewById(R.id.etSearch)).setText("b101");
        // The lowercase "b101" still finds SPP, so the filter ignores case; matches show in
        // searchResult while the full list is hidden.
        assertEquals(Collections.singletonList(SPP), names(R.id.searchResult));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.searchResult).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.lv_bluetooth).getVisibility());
        ((EditText) tab.findViewById(R.id.etSearch)).setText("");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lv_bluetooth).getVisibility());

        // A second tap stops discovery and restores the prompt text.
        tab.findViewById(R.id.rl_bluetooth).performClick();
        assertFalse(adapter.isDiscovering());
        assertEquals(app.getString(R.string.bluetooth_open_discovery), text(R.id.connect_info));
    }

    @Test
    public void connectingOpensTheBatteryPageWithBleFlagOrWithout() throws Exception {
        bluetoothTab("admin");
        Intent ble = connect(BLE);
        assertTrue(ble.getBooleanExtra("bleFlag", false));
        assertEquals(BLE, ble.getStringExtra("title"));
        assertEquals(app.getString(R.string.bluetooth), ble.getStringExtra("righttitle"));
        assertTrue(ble.getStringExtra("url").endsWith("#/BMSWrapper?isBlueTooth=true"));
        assertEquals(app.getString(R.string.connected), state(BLE));
        page(ble);
        // The page loads the Intent's URL with "&lang=" appended after the fragment's query.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("#/BMSWrapper?isBlueTooth=true&lang="));

        // Back closes the page, so the tab is in front again for the next connection.
        page.get().findViewById(R.id.iv_back).performClick();
        Intent spp = connect(SPP);
        assertFalse(spp.hasExtra("bleFlag"));
        assertEquals(SPP, spp.getStringExtra("title"));
        assertTrue(spp.getStringExtra("url").endsWith("#/BMSWrapper?isBlueTooth=true"));
        assertEquals(app.getString(R.string.connected), state(SPP));
        // Over the classic link the pack's last received text becomes "MTKSPPForMMI" once the page
        // is up.
        until(() -> "MTKSPPForMMI".equals(last()));
    }

    @Test
    public void blePageCommandsReachThePackAndRepliesReachTheirCallbacksAsHex() throws Exception {
        bluetoothTab("admin");
        page(connect(BLE));
        // Over BLE the locate command reaches the pack as "locateadmin".
        sendEach("locateadmin");
        // The blevalue of sendBleCmd is passed through as is, while settingtextcmd reshapes its
        // value: "setapn:cmnet" arrives without the colon, and "activebms" arrives as "PIN_08=5".
        send("sendBleCmd?blevalue=stateread", "stateread");
        send("settingtextcmd?blevalue=setapn:cmnet", "setapncmnet");
        send("settingtextcmd?blevalue=activebms", "PIN_08=5");
        String state = reply("cbState");
        // BLE replies reach the page as hex: the state frame starts with E1 and carries record
        // 003A with length 0C, that is 12 bytes, followed by PACK in hex.
        assertTrue(state.startsWith("E1000102148C") && state.contains("003A0C" + hex(PACK)));
        assertTrue(reply("cbSetting").startsWith("E200010101000201100003020E42"));
        // The discharge, heat and locate callbacks all receive the same frame as cbState.
        for (String cb : new String[]{"cbDis", "cbHeat", "cbLocate"}) assertEquals(state, reply(cb));
        BmsInfo info = BmsInfo.getInstance();
        // Decoding the state frame also fills BmsInfo with the pack's id, version and Bluetooth
        // address.
        assertEquals(PACK, new String(info.deviceId));
        assertEquals("BMS-V2.1.07", new String(info.version));
        assertEquals("5CC336000001", info.strBtCode);
        assertFalse(page.get().isFinishing());
    }

    @Test
    public void classicPageCommandsReachThePackAndRepliesReachTheirCallbacksDecoded() throws Exception {
        bluetoothTab("admin");
        page(connect(SPP));
        sendEach("locate");
        // Over the classic link the page gets decoded JSON instead of hex, and records() maps each
        // command id to its text.
        Map<String, String> state = records(reply("cbState"));
        assertEquals(PACK, state.get("003A"));
        assertEquals("BMS-V2.1.07", state.get("0031"));
        assertEquals("25.1", state.get("001B"));
        assertEquals("-273", state.get("001F"));
        assertEquals("12,-3,0,5", state.get("0061"));
        Map<String, String> settings = records(reply("cbSetting"));
        assertEquals("50,60,70,80,90,100,110,120,130", settings.get("000E"));
        assertTrue(settings.get("0010").startsWith("60.0,55.0,-20.0,-15.0,"));
        for (String cb : new String[]{"cbDis", "cbHeat", "cbLocate"}) assertEquals(reply("cbState"), reply(cb));
        assertFalse(page.get().isFinishing());
    }

    @Test
    public void aPackTheAccountDoesNotHoldClosesThePage() throws Exception {
        // The "rider" account does not hold PACK, so the first state read ends in the permission
        // dialog instead of a reply.
        bluetoothTab("rider");
        page(connect(BLE));
        send("stateread?method=cbState", "stateread");
        // Waits until the dialog has been laid out far enough that its message view exists.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_permission_for_device), ((TextView) tip.findViewById(R.id.message)).getText().toString());
        // The page stays open while the dialog shows and closes only when submit is tapped.
        assertFalse(page.get().isFinishing());
        tip.findViewById(R.id.submit).performClick();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void aLostLinkIsToldAndGobackClosesThePage() throws Exception {
        bluetoothTab("admin");
        page(connect(BLE));
        BmsDevice.drop();
        // run() delivers the loss: the toast appears and the row changes to connect_overtime.
        run();
        assertEquals(LOST, ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.connect_overtime), state(BLE));
        call("js://goback?method=goback");
        assertTrue(page.get().isFinishing());

        page(connect(SPP));
        // The classic pack is dropped before the command, so the toast comes only after the app
        // tries to use the link, and cbState never gets a reply.
        BmsDevice.drop();
        ShadowToast.reset();
        call("js://stateread?method=cbState");
        until(() -> LOST.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(reply("cbState"));
    }

    @Test
    public void decodersRefuseAFrameWhoseRecordsDoNotFit() {
        // Each record is a 2-byte id, a 1-byte length and that many bytes: 003A with 0C and 12
        // bytes, 0031 with 04 and 4 bytes, 0060 with 01 and 1 byte, so the frame fits exactly.
        String e1 = "E1" + "003A0C" + hex("865432100007") + "003104" + hex("V3.0") + "006001" + "01";
        assertEquals("865432100007", records(GsonUtil.GsonString(BlueBaseCommandUtil.parseStr(e1))).get("003A"));
        BmsInfo info = BmsInfo.getInstance();
        // The length passed is in bytes, which is half the number of hex characters.
        info.setBmsStateInfo(HexUtil.hexStringToByte(e1), e1.length() / 2);
        assertEquals("865432100007", new String(info.deviceId));
        assertEquals("E900000000000400600101", hex(info.getBmsStateInfoE9()));
        // A frame one byte short, one byte too long, or holding only its header decodes to null.
        for (String bad : new String[]{e1.substring(0, e1.length() - 2), e1 + "00", "E1"}) {
            assertNull(bad, BlueBaseCommandUtil.parseStr(bad));
        }
        // Here 0031 declares 4 bytes but only 2 follow; deviceId keeps its earlier value, so the
        // whole frame is ignored even though its 003A record fits.
        String cut = "E1" + "003A0C" + hex(PACK) + "003104" + hex("V3");
        info.setBmsStateInfo(HexUtil.hexStringToByte(cut), cut.length() / 2);
        assertEquals("865432100007", new String(info.deviceId));
        // 000E decodes as unsigned words, 0x0032 = 50 and 0xFFCE = 65486; 0010 decodes as signed
        // hundredths, 0x00C8 = 200 giving 2.0 and 0xFF38 = -200 giving -2.0.
        String e2 = "E2" + "000E04" + "0032FFCE" + "00100400C8FF38";
        Map<String, String> settings = records(GsonUtil.GsonString(BlueBaseCommandUtil.parseStr(e2)));
        assertEquals("50,65486", settings.get("000E"));
        assertEquals("2.0,-2.0", settings.get("0010"));
        // Two bytes left over after the last record also reject the frame.
        assertNull(BlueBaseCommandUtil.parseStr(e2 + "0001"));
    }

    @Test
    public void aLongBleCommandArrivesWholeAndOneAfterTheLinkDropsIsToldLost() throws Exception {
        bluetoothTab("admin");
        page(connect(BLE));
        // Counts the texts already received, so only the ones this command causes are examined.
        int n = BmsDevice.received().size();
        call("js://settingsetonekey?sChPtVolt=3600&sChReVolt=3350&standCapSet=50000"
                + "&chPtArray=55,65,75,85,95,105,115,125,135&dChPtArray=110,130,150,170,190,210,230,250,270"
                + "&tempArray=6100,5600,-2100,-1600,7100,6600,100,600,5600,5100,8600,8100,-1100,-600,4600,4100,6600,6100,1100,1600");
        until(() -> BmsDevice.received().size() > n);
        // The whole 214-character command is recorded as a single received text.
        assertEquals(214, BmsDevice.received().get(n).length());
        // 3600 becomes 0E10 and 50000 becomes 0000C350; the arrays hold one 2-byte word each, so
        // 55 and 65 give 0037 and 0041, and 6100, 5600 and -2100 give 17D4, 15E0 and F7CC in two's
        // complement.
        assertEquals("0E10", BmsDevice.setting("0003"));
        assertEquals("0000C350", BmsDevice.setting("0011"));
        assertEquals("0037004100", BmsDevice.setting("000E").substring(0, 10));
        assertEquals("17D415E0F7CC", BmsDevice.setting("0010").substring(0, 12));

        BmsDevice.drop();
        // 200 ms of looper time lets the app register the loss, so the next command is refused at
        // once; the toast is checked without waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowToast.reset();
        call("js://stateread?method=cbState");
        assertEquals(LOST, ShadowToast.getTextOfLatestToast());
        assertFalse(page.get().isFinishing());
    }

    @Test
    public void aBlePackWithoutTheBmsServiceIsToldAsAFailedConnection() throws Exception {
        Path conf = Files.createTempFile("bms", ".json");
        // Copies the config the pack reads, replacing every "0000fa0" with "0000ffe".
        Files.write(conf, new String(Files.readAllBytes(Paths.get("stubs/device/bms.json")), StandardCharsets.UTF_8)
                .replace("0000fa0", "0000ffe").getBytes(StandardCharsets.UTF_8));
        System.setProperty("ibms.bms", conf.toString());
        try {
            bluetoothTab("admin");
        } finally {
            // The property is cleared straight after bluetoothTab(), so only the
            // BmsDevice.install() inside that call can read it.
            System.clearProperty("ibms.bms");
        }
        tab.findViewById(R.id.rl_bluetooth).performClick();
        until(() -> names(R.id.lv_bluetooth).contains(BLE));
        // Clears earlier starts so the final assertNull sees only starts caused by this tap.
        shadowOf(home.get()).clearNextStartedActivities();
        ((ListView) tab.findViewById(R.id.lv_bluetooth)).performItemClick(null, names(R.id.lv_bluetooth).indexOf(BLE), 0);
        // The row ends in connect_overtime and no page is started.
        until(() -> app.getString(R.string.connect_overtime).equals(state(BLE)));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void aClassicPackThatClosesTheLinkIsNoLongerShownConnected() throws Exception {
        bluetoothTab("admin");
        page(connect(SPP));
        BmsDevice.drop();
        page.get().findViewById(R.id.iv_back).performClick();
        // the tab reads the link again on each resume, once the reader has seen the stream end
        until(() -> {
            // Each round pauses and resumes the home screen, because the tab reads the link state
            // again only on resume; the row's status becomes null once the link is gone.
            home.pause().resume();
            return state(SPP) == null;
        });
    }

    @Test
    public void aPageCallOutsideTheBridgeReachesNoPack() throws Exception {
        bluetoothTab("admin");
        page(connect(SPP));
        // Waits for the connection's own text first, so that n counts only the texts caused by the
        // page calls below.
        until(() -> "MTKSPPForMMI".equals(last()));
        int n = BmsDevice.received().size();
        // sendMsg must give the pack nothing; the stateread that follows provides a reply to wait
        // for, and afterwards it must be the only new text.
        call("js://sendMsg?cmd=reset");
        call("js://stateread?method=cbState");
        until(() -> reply("cbState") != null);
        assertEquals(Collections.singletonList("stateread"), BmsDevice.received().subList(n, BmsDevice.received().size()));
    }

    /** The commands both transports offer, each with the text the pack gets and the callback of its reply. */
    private void sendEach(String locate) {
        // Each row holds the page command, the exact text the pack must get, and the callback to
        // await, or null when none is awaited. Worked values: 3600 gives 0E10 after id 0003 and
        // length 02; -100 gives 8064, with the top bit set and 0x64 = 100; 4.20 gives 01A4 = 420;
        // -5.5 gives 8226 = 0x8000 + 550.
        String[][] commands = {
                {"stateread?method=cbState", "stateread", "cbState"},
                {"settingread?method=cbSetting", "settingread", "cbSetting"},
                {"forceDis?method=cbDis", "FORCEDIS", "cbDis"},
                {"forceHeat?method=cbHeat", "FORCEHEAT", "cbHeat"},
                {"locate?method=cbLocate", locate, "cbLocate"},
                {"restart?method=cbRestart", "restart", null},
                {"reset?method=cbReset", "reset", null},
                {"mreboot?method=cbReboot", "mreboot", null},
                {"shutdownSleep?method=cbSleep", "textcmd###MDESETMCUCMD###[BMS|ENTRY|SLEEP,ON]#", null},
                {"settingsetonekey?sChPtVolt=3600", "settingset0003020E10", null},
                {"settingsetonekeyHard?mosOvTmp=-100", "settingset000C028064", null},
                {"settingsetonekeyExt?blevalue=00180114", "settingset00180114", null},
                {"settingset?chargingprotectionVoltage=4.20&lowTemperatureProtectionValue=-5.5", "settingset00010201a40019028226", null}};
        for (String[] c : commands) {
            send(c[0], c[1]);
            // Waiting for each reply before the next command keeps replies from overlapping.
            if (c[2] != null) until(() -> reply(c[2]) != null);
        }
        // Settings the pack holds once the whole table has run.
        assertEquals("0E10", BmsDevice.setting("0003"));
        assertEquals("8064", BmsDevice.setting("000C"));
        assertEquals("14", BmsDevice.setting("0018"));
        assertEquals("01A4", BmsDevice.setting("0001"));
        assertEquals("8226", BmsDevice.setting("0019"));
    }

    private void send(String command, String text) {
        int n = BmsDevice.received().size();
        call("js://" + command);
        until(() -> BmsDevice.received().size() > n);
        // Only the first new text is compared, and the command serves as the failure message.
        assertEquals(command, text, BmsDevice.received().get(n));
    }

    /** The payload of the first reply the page's callback got, or null. */
    private String reply(String callback) {
        String head = Web.METHOD_PROFIX + callback + "('";
        for (String s : js) {
            // Returns the first matching script, with the head and the final two characters
            // removed.
            if (s.startsWith(head)) return s.substring(head.length(), s.length() - 2);
        }
        return null;
    }

    /** The command ids of a decoded reply (the JSON the classic page gets) with their decoded text. */
    private static Map<String, String> records(String json) {
        Map<String, String> out = new HashMap<>();
        for (JsonElement c : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("commands")) {
            JsonObject o = c.getAsJsonObject();
            // Ids are uppercased for lookup; a record without contentDesc maps to null.
            out.put(o.get("command").getAsString().toUpperCase(), o.has("contentDesc") ? o.get("contentDesc").getAsString() : null);
        }
        return out;
    }

    private static String hex(String ascii) {
        return hex(ascii.getBytes(StandardCharsets.US_ASCII));
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // Two uppercase hex digits per byte, so a 12-character id gives 24 characters.
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    private void bluetoothTab(String account) throws Exception {
        // The login comes first so that the tab finds a session when it is created.
        logIn(account);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BmsDevice.install(app);
        home = Robolectric.buildActivity(HomeBottom.class).setup();
        home.get().findViewById(R.id.llBottom4).performClick();
        // llBottom4 selects the fourth tab, which is at index 3 of the fragment list.
        tab = home.get().getFragmentList().get(3).getView();
        // Lets the tab finish its first round of posted work before the test starts tapping.
        run();
    }

    /** Taps the pack's row with Bluetooth on and returns the battery page's Intent. */
    private Intent connect(String name) {
        // Tapping only when Bluetooth is off, because a tap during discovery stops it.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) tab.findViewById(R.id.rl_bluetooth).performClick();
        until(() -> names(R.id.lv_bluetooth).contains(name));
        ListView list = tab.findViewById(R.id.lv_bluetooth);
        shadowOf(home.get()).clearNextStartedActivities();
        // The list position is the row's index in names(); no item view is needed.
        list.performItemClick(null, names(R.id.lv_bluetooth).indexOf(name), 0);
        Intent[] next = {null};
        until(() -> (next[0] = shadowOf(home.get()).getNextStartedActivity()) != null);
        assertEquals(Web.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private void page(Intent intent) {
        page = Robolectric.buildActivity(Web.class, intent).setup();
        view = page.get().findViewById(R.id.web_view);
        // Cleared so that reply() sees only scripts sent to this page.
        js.clear();
    }

    private String state(String name) {
        ListView lv = tab.findViewById(R.id.lv_bluetooth);
        // The row's status text, such as connected or connect_overtime.
        return ((BlueToothWapper) lv.getAdapter().getItem(names(R.id.lv_bluetooth).indexOf(name))).getBondStatus();
    }

    private static String last() {
        List<String> got = BmsDevice.received();
        // Null until the pack has received any text.
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private List<String> names(int list) {
        ListView lv = tab.findViewById(list);
        List<String> names = new ArrayList<>();
        // An adapter that is not set yet gives an empty list.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            names.add(((BlueToothWapper) lv.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private void until(BooleanSupplier condition) {
        // Gives each wait 8 s of wall and looper time.
        until(condition, 8000);
    }

    @Test
    public void tabViewMadeAgainKeepsOneReceiverAndScansAgainWhenBluetoothReturns() throws Exception {
        bluetoothTab("admin");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        tab.findViewById(R.id.rl_bluetooth).performClick();
        until(() -> names(R.id.lv_bluetooth).size() == 2);
        HomeBottomFragment4 f = (HomeBottomFragment4) home.get().getFragmentList().get(3);
        androidx.fragment.app.FragmentManager fm = home.get().getSupportFragmentManager();
        // Detaching and attaching rebuilds the fragment's view, so tab must be fetched again.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        tab = f.getView();
        int receivers = 0;
        // Rebuilding the view must leave exactly one BluetoothReceiver registered, not one per
        // view.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receivers += w.broadcastReceiver instanceof com.meltatec.ibms.bluetooth.BluetoothReceiver ? 1 : 0;
        }
        assertEquals(1, receivers);

        // Bluetooth goes off during the search, the tab is left and shown again, then Bluetooth comes back.
        int scans = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size();
        adapter.disable();
        run();
        // Switching to the first tab and back makes the Bluetooth tab show again while Bluetooth
        // is off.
        home.get().findViewById(R.id.llBottom1).performClick();
        home.get().findViewById(R.id.llBottom4).performClick();
        adapter.enable();
        run();
        assertEquals(scans + 1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }
}
