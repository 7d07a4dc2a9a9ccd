package com.meltatec.ibms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.meltatec.ibms.bean.BmsInfo;
import com.meltatec.ibms.bluetooth.BlueListAdapter;
import com.meltatec.ibms.jt808.bean.JTT808Bean;
import com.meltatec.ibms.jt808.coding.JTT808Coding;
import com.meltatec.ibms.jt808.coding.SocketConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import standin.BmsDevice;
import standin.Jt808Platform;
import standin.Jt808Platform.Upload;

/** The JT/T 808 link of the battery page: connect, uploads, downlinks, close, and the framing it rests on. */
public class Jt808LinkTest extends AppTestBase {

    /**
     * The pack number: the app learns it from the pack and registers with it as the terminal phone
     * field.
     */
    private static final String PACK = "865432100001";
    private Jt808Platform platform;
    private ActivityController<HomeBottom> home;
    private ActivityController<Web> page;

    @Before
    public void startPlatform() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the app's settings.
        platform = new Jt808Platform().start(0);
        System.setProperty("ibms.jt808", platform.address());
        SocketConfig.IP2 = "127.0.0.1";
        SocketConfig.PORT2 = platform.getPort();
        // a fresh app process: no pack known yet
        BmsInfo.getInstance().deviceId = new byte[12];
        BmsInfo.getInstance().isBleConnect = false;
    }

    @After
    public void stopAll() throws Exception {
        // The page is destroyed before the home screen that started it, then the pack and the
        // platform go.
        if (page != null) page.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
        BmsDevice.drop();
        platform.stop();
        // Clearing the property keeps later tests from connecting to a stopped platform.
        System.clearProperty("ibms.jt808");
    }

    /**
     * With no pack known, the first netState call shows the get-device-id toast and sends
     * stateread to the pack. It tells the page unknowDevice and hands it the pack number, and no
     * terminal connects yet. The second call registers (0x0100) with the pack number and
     * authenticates (0x0102) with eight ASCII digits. The page is then told it is connected, and a
     * heartbeat (0x0002) follows within 6 s.
     */
    @Test
    public void btConnectNetAsksThePackFirstThenRegistersAuthenticatesAndBeats() throws Exception {
        batteryPage();
        call("js://btConnectNet?method=netState");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_get_device_id), ShadowToast.getTextOfLatestToast());
        until(() -> told("updateH5NetState('unknowDevice')") && js.stream().anyMatch(s -> s.contains(PACK)), 5000);
        assertTrue(BmsDevice.received().contains("stateread"));
        assertEquals(0, platform.terminals());

        call("js://btConnectNet?method=netState");
        Upload register = upload(u -> u.msgId == 0x0100, 5000);
        assertEquals(PACK, register.phone);
        Upload auth = upload(u -> u.msgId == 0x0102, 5000);
        assertTrue(new String(auth.body, StandardCharsets.US_ASCII).matches("\\d{8}"));
        until(() -> told("updateH5NetState('connected')"), 5000);
        assertEquals(PACK, upload(u -> u.msgId == 0x0002, 6000).phone);
        assertTrue(told("updateNetLog('updateHeart')"));
    }

    @Test
    public void uploadCycleSendsStateSettingsVersionCodeLocationAndBlocks() throws Exception {
        // The last known GPS fix is set before the page opens, so the location report carries it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.230416);
        fix.setLongitude(121.473701);
        fix.setSpeed(5f);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        connectedPage();

        assertTrue(hex(upload(block(0xE1), 8000).body).contains("003A0C" + hex(PACK.getBytes())));
        assertTrue(hex(upload(block(0xE2), 8000).body).contains("000E120032003C"));
        assertEquals("BMS-V2.1.07", new String(upload(u -> u.msgId == 0x8881, 8000).body));
        assertEquals(":-0-5CC336000001-mu", new String(upload(u -> u.msgId == 0x8883, 8000).body));
        byte[] at = upload(u -> u.msgId == 0x0200, 8000).body;
        // In the 0x0200 body, latitude sits at offset 8 and longitude at 12, in millionths of a
        // degree: 31.230416 gives 31230416, give or take 30.
        assertEquals(31230416, dword(at, 8), 30);
        assertEquals(121473701, dword(at, 12), 30);
        // Speed at offset 18 is in tenths of km/h: 5 m/s is 18 km/h, which gives 180.
        assertEquals(180, (at[18] & 0xff) << 8 | (at[19] & 0xff));
        assertEquals("E9000000000010" + "006001000061040CFD00050062020078", hex(upload(block(0xE9), 8000).body));
        assertEquals("EE000000000009" + "00AA010200AF020099", hex(upload(block(0xEE), 8000).body));
        assertTrue(told("updateNetLog('updateLocate')"));
    }

    /**
     * A text downlink of at least 64 characters must reach the pack prefixed with "textcmd".
     */
    @Test
    public void textDownlinkReachesThePackAsTextcmdAndIsAcknowledged() throws Exception {
        connectedPage();
        String text = "###MDESETMCUCMD###[BMS|SET|SERVER,jt808.platform.example,6808,APN,CMNET]#";
        assertTrue(text.length() >= 64);
        assertEquals(1, platform.sendText(text));
        until(() -> BmsDevice.received().contains("textcmd" + text), 5000);
        // The general response body starts with the 2-byte reply serial, skipped as 4 hex
        // characters. What remains is the answered id 8300 and result 00.
        assertEquals("830000", hex(upload(u -> u.msgId == 0x0001, 5000).body).substring(4));
        until(() -> told("updateNetLog('recvTextCmd')"), 5000);
    }

    @Test
    public void settingsDownlinkIsSetOnThePackThenReadBack() throws Exception {
        connectedPage();
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        records.write(new byte[]{0x00, 0x03, 0x02, 0x0E, 0x7D}, 0, 5);
        records.write(new byte[]{0x00, 0x0E, 0x12}, 0, 3);
        // Nine two-byte values follow the 000E header, whose length byte 0x12 is 18 bytes.
        for (int i = 0; i < 9; i++) records.write(new byte[]{0x00, (byte) (55 + 10 * i)}, 0, 2);
        records.write(new byte[]{0x00, 0x10, 0x28}, 0, 3);
        for (int i = 0; i < 20; i++) records.write(new byte[]{0x13, (byte) (0x88 + i)}, 0, 2);
        assertEquals(1, platform.sendSettings(records.toByteArray()));
        until(() -> "0E7D".equals(BmsDevice.setting("0003")), 5000);
        // In hex, the first record is 10 characters and the 000E header 6, so 000E's 18 bytes span
        // characters 16 to 52.
        assertEquals(hex(records.toByteArray()).substring(16, 52), BmsDevice.setting("000E"));
        // The first of the twenty values under 0010 is 0x13,0x88, so its stored setting starts
        // with "1388".
        assertEquals("1388", BmsDevice.setting("0010").substring(0, 4));
        // The read-back arrives as an E2 block containing the first record exactly as it was sent.
        upload(u -> block(0xE2).test(u) && hex(u.body).contains("0003020E7D"), 5000);
        List<String> got = BmsDevice.received();
        int set = got.indexOf("settingset" + hex(records.toByteArray()));
        // The settingread must come after the settingset in the pack's log, proving the values
        // were read back after being set.
        assertTrue(got.toString(), set >= 0 && got.subList(set, got.size()).contains("settingread"));
        assertEquals("890000", hex(upload(u -> u.msgId == 0x0001, 5000).body).substring(4));
        assertTrue(told("updateNetLog('recvSetSetting')"));
    }

    /**
     * sendRead(false) must make the pack run settingread and sendRead(true) stateread, each
     * acknowledged, two general responses in total. Only entries logged after the sizes n and m
     * count, so earlier reads can't satisfy the waits.
     */
    @Test
    public void readCommandsRunStatereadOrSettingread() throws Exception {
        connectedPage();
        until(() -> BmsDevice.received().contains("stateread"), 5000);
        int n = BmsDevice.received().size();
        platform.sendRead(false);
        until(() -> BmsDevice.received().subList(n, BmsDevice.received().size()).contains("settingread"), 3000);
        int m = BmsDevice.received().size();
        platform.sendRead(true);
        until(() -> BmsDevice.received().subList(m, BmsDevice.received().size()).contains("stateread"), 3000);
        until(() -> platform.uploads().stream().filter(u -> u.msgId == 0x0001).count() == 2, 3000);
    }

    /**
     * A netState call while connected drops the terminal without telling the page close. A further
     * call reconnects, and stopping the platform then makes the app report close.
     */
    @Test
    public void btConnectNetAgainClosesAndADropTellsThePageClose() throws Exception {
        connectedPage();
        assertEquals(1, platform.terminals());
        call("js://btConnectNet?method=netState");
        until(() -> platform.terminals() == 0, 3000);
        assertFalse(told("updateH5NetState('close')"));

        js.clear();
        call("js://btConnectNet?method=netState");
        until(() -> told("updateH5NetState('connected')"), 5000);
        platform.stop();
        until(() -> told("updateH5NetState('close')"), 5000);
    }

    /**
     * Both 0x7E and 0x7D in the body must be escaped, so only the end flags hold 0x7E.
     * check808Data must return the message, ending with the body, and resolve808 must read the id
     * and a body length of 100 from the low 10 attribute bits.
     */
    @Test
    public void framesAreEscapedCheckedAndBrokenOnesRefused() {
        byte[] body = new byte[100];
        body[0] = 0x7E;
        body[1] = 0x7D;
        body[99] = 0x7E;
        byte[] frame = JTT808Coding.generate808(0x8900, PACK, body, 0, 0, 1);
        assertEquals(0x7E, frame[0]);
        assertEquals(0x7E, frame[frame.length - 1]);
        for (int i = 1; i < frame.length - 1; i++) assertNotEquals(0x7E, frame[i]);
        // The first two body bytes become 7D02 and 7D01, placed right after the start flag and the
        // header.
        assertEquals("7D027D01", hex(Arrays.copyOfRange(frame, 13, 17)));
        byte[] msg = JTT808Coding.check808Data(frame);
        assertNotNull(msg);
        JTT808Bean bean = JTT808Coding.resolve808(msg);
        assertEquals(0x8900, bean.getMsgId());
        assertEquals(100, bean.getMsgBodyAttributes() & 0x3FF);
        assertArrayEquals(body, Arrays.copyOfRange(msg, SocketConfig.getSocketHeadLength() - 4, msg.length));

        byte[] badCheck = frame.clone();
        // Flipping one bit breaks the check code.
        badCheck[20] ^= 0x01;
        assertNull(JTT808Coding.check808Data(badCheck));
        byte[] badEscape = frame.clone();
        // Offset 14 holds the byte after a 7D escape; 0x03 is no valid escape.
        badEscape[14] = 0x03;
        assertNull(JTT808Coding.check808Data(badEscape));
        byte[] cut = Arrays.copyOfRange(frame, 0, frame.length - 10);
        // A shortened frame, even with its end flag restored, must be refused.
        cut[cut.length - 1] = 0x7E;
        assertNull(JTT808Coding.check808Data(cut));
        assertNull(JTT808Coding.check808Data(Arrays.copyOfRange(frame, 0, frame.length - 1)));
    }

    /** Opens the battery page as the Bluetooth tab does after connecting the classic pack. */
    private void batteryPage() throws Exception {
        // The permissions and an enabled adapter let the Bluetooth tab scan, and BmsDevice.install
        // makes the pack discoverable. The fourth tab is at index 3 of the fragment list. Clicking
        // the pack named B101N1234567 must start Web, and the page is built from that very intent.
        logIn("admin");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        BmsDevice.install(app);
        home = Robolectric.buildActivity(HomeBottom.class).setup();
        home.get().findViewById(R.id.llBottom4).performClick();
        ListView list = ((HomeBottomFragment4) home.get().getFragmentList().get(3)).getView().findViewById(R.id.lv_bluetooth);
        int[] at = {-1};
        // One-element arrays let the lambdas hand back the found position and intent.
        until(() -> (at[0] = position(list, "B101N1234567")) >= 0, 5000);
        // Drains earlier starts so only the intent from the item click is checked.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
        }
        list.performItemClick(null, at[0], 0);
        Intent[] web = {null};
        until(() -> (web[0] = shadowOf(home.get()).getNextStartedActivity()) != null
                && web[0].getComponent().getClassName().equals(Web.class.getName()), 5000);
        page = Robolectric.buildActivity(Web.class, web[0]).setup();
        // Stores the page's WebView in the base-class field that call() uses.
        view = page.get().findViewById(R.id.web_view);
    }

    private void connectedPage() throws Exception {
        batteryPage();
        call("js://btConnectNet?method=netState");
        // The first call only obtains the pack number; the second opens the link.
        until(() -> js.stream().anyMatch(s -> s.contains(PACK)), 5000);
        call("js://btConnectNet?method=netState");
        until(() -> told("updateH5NetState('connected')"), 5000);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Returns -1 while the adapter is absent or the name is not listed yet.
            if (name.equals(((BlueListAdapter.BlueToothWapper) list.getAdapter().getItem(i)).name)) return i;
        }
        return -1;
    }

    private boolean told(String call) {
        // js collects the calls the page received, each prefixed with Web.METHOD_PROFIX.
        return js.contains(Web.METHOD_PROFIX + call);
    }

    private Upload upload(Predicate<Upload> which, long ms) {
        Upload[] u = {null};
        // Takes the first match in uploads() order, so a repeated upload returns its earliest
        // copy.
        until(() -> (u[0] = platform.uploads().stream().filter(which).findFirst().orElse(null)) != null, ms);
        return u[0];
    }

    private static Predicate<Upload> block(int type) {
        // 0x0900 uploads name their block type in the first body byte.
        return u -> u.msgId == 0x0900 && (u.body[0] & 0xff) == type;
    }

    private static long dword(byte[] b, int i) {
        // Reads a big-endian unsigned 32-bit value; masking the top byte as a long keeps, e.g.,
        // 0xFF000000 positive.
        return (b[i] & 0xffL) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // Two uppercase digits per byte, matching the expected hex strings.
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }
}
