// Stand-in for the platform's HTTP API (/index.php/app/v1.0/...), the text files the app fetches (banner)
// and the repair photos. Data comes from stubs/server/platform.json, held in memory and never written back;
// each answer is computed from the request. Run: java standin.PlatformServer [port] [data file].
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformServer {
    private static final String API = "/index.php/app/v1.0/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");
    /** Seven-segment masks (bits a..g) of the digits drawn into the image code. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private final JsonObject db;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> imgCodes = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final Set<String> open = new HashSet<>(Arrays.asList("login", "common/getAppVersion", "push/unbind",
            "forgetPwd/sendForgetCode", "forgetPwd/forgetPwd"));
    private final Random rnd = new Random();
    private HttpServer http;
    private ExecutorService pool;

    interface Handler {
        JsonElement on(Req r);
    }

    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static class Req {
        final Map<String, String> p;
        final boolean en;
        JsonObject user;
        String msg;

        Req(Map<String, String> p) {
            this.p = p;
            boolean e = false;
            for (Map.Entry<String, String> kv : p.entrySet()) {
                e |= kv.getKey().toLowerCase().contains("lang") && kv.getValue().startsWith("en");
            }
            en = e;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Fail fail(String en, String zh) {
            return new Fail(this.en ? en : zh);
        }

        /** A text of the data file: a plain string, or [English, Chinese]. */
        String tr(JsonElement e) {
            return e.isJsonArray() ? e.getAsJsonArray().get(en ? 0 : 1).getAsString() : e.getAsString();
        }
    }

    public PlatformServer() throws IOException {
        this("stubs/server/platform.json");
    }

    public PlatformServer(String dataFile) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        routes.put("login", this::login);
        routes.put("device/getLoginType", r -> obj("specialAuth", s(r.user, "specialAuth")));
        routes.put("common/getAppVersion", this::version);
        routes.put("push/check", r -> null);
        routes.put("push/unbind", r -> {
            sessions.remove(r.s("sid"));
            return null;
        });
        routes.put("user/getPushSwitch", r -> {
            JsonObject o = new JsonObject();
            o.add("push_switch", r.user.get("push_switch"));
            return o;
        });
        routes.put("user/setPushSwitch", this::setPush);
        routes.put("applist/getLeftMenu", r -> menu(node(r.user), scope(r)));
        routes.put("applist/getListCount", this::count);
        routes.put("applist/getListExt", this::list);
        routes.put("device/getAppDeviceInfo", r -> info(device(r, "number", r.s("number")), r));
        routes.put("device/deviceDefense", this::defense);
        routes.put("device/queryDevExpireFlag", r -> {
            int n = 0;
            for (JsonObject d : scope(r)) n += tab(d) == 3 ? 1 : 0;
            return obj("total", String.valueOf(n), "popFlag", n > 0 ? "1" : "0");
        });
        routes.put("device/appTrajectory", this::track);
        routes.put("elefence/index", this::fences);
        routes.put("elefence/getElementInfo", this::fence);
        routes.put("elefence/addElement", this::addFence);
        routes.put("elefence/delElement", this::delFence);
        routes.put("mileage/index", this::mileage);
        routes.put("repairs/satusCountList", this::repairCounts);
        routes.put("repairs/index", this::repairs);
        routes.put("repairs/detail", this::repair);
        routes.put("forgetPwd/sendForgetCode", this::sendSms);
        routes.put("forgetPwd/forgetPwd", this::resetPassword);
        routes.put("modify/modifyPassword", this::changePassword);
        routes.put("modify/editPhone", this::editPhone);
    }

    public PlatformServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool = Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for -Dibms.server. */
    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- for tests: the live data, the codes sent, and sessions ----

    public synchronized JsonObject data() {
        return db;
    }

    public synchronized JsonObject device(String number) {
        return find("devices", "number", number);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String imgCode(String phone) {
        return imgCodes.get(phone);
    }

    /** The paths asked for so far, oldest first; API paths without /index.php/app/v1.0/. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized void expireSessions() {
        sessions.clear();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = new PlatformServer(args.length > 1 ? args[1] : "stubs/server/platform.json")
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Platform stand-in on " + s.url() + "  (run the app with -Dibms.server=" + s.url() + ")");
    }

    // ---- HTTP ----

    private void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            Req r = new Req(params(x));
            synchronized (this) {
                calls.add(path.startsWith(API) ? path.substring(API.length()) : path);
            }
            JsonElement file = db.getAsJsonObject("files").get(path);
            if (file != null) {
                type = "text/plain; charset=utf-8";
                out = file.getAsString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(API + "forgetPwd/getImgCode")) {
                type = "image/png";
                out = imageCode(r.s("phone"));
            } else if (path.endsWith(".png")) {
                type = "image/png";
                out = picture(path);
            } else if (path.startsWith(API)) {
                String key = path.substring(API.length());
                status = routes.containsKey(key) ? 200 : 404;
                out = api(key, r, "POST".equals(x.getRequestMethod())).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("HTTP " + x.getRequestMethod() + " " + path + " -> " + status);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private static Map<String, String> params(HttpExchange x) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = x.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        Map<String, String> p = new HashMap<>();
        for (String part : new String[]{x.getRequestURI().getRawQuery(), b.toString("UTF-8")}) {
            if (part == null) continue;
            for (String kv : part.split("&")) {
                int e = kv.indexOf('=');
                if (!kv.isEmpty()) p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"),
                        e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        }
        return p;
    }

    private synchronized JsonObject api(String key, Req r, boolean post) {
        JsonObject o = new JsonObject();
        try {
            Handler h = routes.get(key);
            if (h == null) throw new Fail("no such endpoint: " + key);
            if (post && r.s("token").isEmpty()) throw r.fail("Missing token", "缺少token");
            if (!open.contains(key) && (r.user = sessions.get(r.s("sid"))) == null) {
                return obj("code", "-200", "result", "0", "message", r.en ? "Login expired, please log in again" : "登录已失效，请重新登录");
            }
            JsonElement data = h.on(r);
            o = obj("code", "200", "result", "1", "message", r.msg != null ? r.msg : r.en ? "Success" : "成功");
            if (data != null) o.add("data", data);
        } catch (Exception e) {
            o = obj("code", "400", "result", "0", "message", e instanceof Fail ? e.getMessage() : String.valueOf(e));
        }
        return o;
    }

    // ---- accounts, codes, passwords ----

    private JsonElement login(Req r) {
        JsonObject u = find("accounts", "username", r.s("username"));
        if (u == null || !s(u, "password").equals(r.s("password")))
            throw r.fail("Wrong account or password", "账号或密码错误");
        String sid = hex(32);
        sessions.put(sid, u);
        JsonObject d = obj("sid", sid, "userkey", hex(16));
        for (String k : new String[]{"login_identity", "company_id", "phone"}) d.add(k, u.get(k));
        return d;
    }

    private JsonElement version(Req r) {
        JsonObject v = db.getAsJsonObject("version").deepCopy();
        if (s(v, "android").startsWith("/")) v.addProperty("android", url() + s(v, "android"));
        return v;
    }

    private JsonElement setPush(Req r) {
        String v = r.s("push_switch");
        if (!v.equals("0") && !v.equals("1")) throw r.fail("Bad push switch", "推送开关参数错误");
        r.user.addProperty("push_switch", Integer.parseInt(v));
        return null;
    }

    private synchronized byte[] imageCode(String phone) throws IOException {
        String code = String.format("%04d", rnd.nextInt(10000));
        imgCodes.put(phone, code);
        // The code is printed so that tests and testers can read it, and it is drawn as
        // seven-segment digits rather than as a distorted captcha.
        System.out.println("Image code for " + phone + ": " + code);
        BufferedImage img = canvas(100, 40, code.hashCode());
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(30, 60, 140));
        for (int i = 0; i < 4; i++) {
            int m = SEGMENTS[code.charAt(i) - '0'], x = 10 + i * 22, y = 6, w = 14, h = 13, t = 3;
            int[][] seg = {{x, y, w, t}, {x + w - t, y, t, h}, {x + w - t, y + h, t, h}, {x, y + 2 * h - t, w, t},
                    {x, y + h, t, h}, {x, y, t, h}, {x, y + h - 1, w, t}};
            for (int s = 0; s < 7; s++) if ((m >> s & 1) != 0) g.fillRect(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
        }
        g.dispose();
        return png(img);
    }

    private byte[] picture(String path) throws IOException {
        BufferedImage img = canvas(320, 200, path.hashCode());
        // Any .png path gets a picture drawn from the path's hash, the same one on every call,
        // instead of a stored repair photo. A missing photo therefore never answers 404.
        Graphics2D g = img.createGraphics();
        Random r = new Random(path.hashCode());
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(r.nextInt(0xFFFFFF)));
            g.fillOval(r.nextInt(260), r.nextInt(140), 60, 60);
        }
        g.dispose();
        return png(img);
    }

    private static BufferedImage canvas(int w, int h, long seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random(seed);
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
            g.drawLine(r.nextInt(w), r.nextInt(h), r.nextInt(w), r.nextInt(h));
        }
        g.dispose();
        return img;
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    private JsonElement sendSms(Req r) {
        String phone = r.s("phone"), img = imgCodes.get(phone);
        if (img == null || !img.equalsIgnoreCase(r.s("code"))) throw r.fail("Wrong image code", "图形验证码错误");
        JsonObject u = find("accounts", "username", r.s("username"));
        if (u == null || !s(u, "phone").equals(phone)) throw r.fail("The phone number is not bound to this account", "该手机号未绑定此账号");
        String code = String.format("%06d", rnd.nextInt(1000000));
        smsCodes.put(phone, code);
        // The code is only printed, never sent as an SMS; tests read it through smsCode. It stays
        // valid until resetPassword uses it, whatever the printed five minutes say.
        System.out.println("SMS to " + phone + ": Your verification code is " + code + ". It is valid for 5 minutes.");
        return null;
    }

    private JsonElement resetPassword(Req r) {
        String phone = r.s("phone");
        if (smsCodes.get(phone) == null || !smsCodes.get(phone).equals(r.s("sms_code")))
            throw r.fail("Wrong SMS code", "短信验证码错误");
        JsonObject u = find("accounts", "username", r.s("username"));
        if (u == null || !s(u, "phone").equals(phone)) throw r.fail("The phone number is not bound to this account", "该手机号未绑定此账号");
        newPassword(r, r.s("password"), r.s("repassword"));
        u.addProperty("password", r.s("password"));
        smsCodes.remove(phone);
        return null;
    }

    private JsonElement changePassword(Req r) {
        if (!s(r.user, "password").equals(r.s("oldpassword"))) throw r.fail("Wrong old password", "原密码错误");
        newPassword(r, r.s("newpassword"), r.s("renewpassword"));
        if (r.s("newpassword").equals(r.s("oldpassword"))) throw r.fail("The new password equals the old one", "新密码不能与原密码相同");
        r.user.addProperty("password", r.s("newpassword"));
        return null;
    }

    private static void newPassword(Req r, String pwd, String again) {
        if (pwd.length() < 6) throw r.fail("The password needs at least 6 characters", "密码至少6位");
        if (!pwd.equals(again)) throw r.fail("The passwords differ", "两次密码不一致");
    }

    private JsonElement editPhone(Req r) {
        if (!r.s("phone").matches("1\\d{10}")) throw r.fail("Wrong phone number", "手机号格式错误");
        r.user.addProperty("phone", r.s("phone"));
        return null;
    }

    // ---- account tree and devices ----

    private JsonObject node(JsonObject user) {
        String[] t = s(user, "node").split(":");
        JsonObject n = node(db.getAsJsonObject("tree"), t[0], t[1]);
        if (n == null) throw new Fail("account node not found: " + s(user, "node"));
        return n;
    }

    private static JsonObject node(JsonObject n, String type, String id) {
        if (s(n, "type").equals(type) && s(n, "id").equals(id)) return n;
        for (JsonElement c : arr(n, "array")) {
            JsonObject f = node(c.getAsJsonObject(), type, id);
            if (f != null) return f;
        }
        return null;
    }

    /** A node holds a device when the device names it as its owner; the company root holds every device. */
    private static boolean holds(JsonObject n, JsonObject d) {
        String t = s(n, "type");
        return t.equals("company") || s(d, t + "_id").equals(s(n, "id"));
    }

    private List<JsonObject> scope(Req r) {
        JsonObject n = node(r.user);
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(db, "devices")) if (holds(n, e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject device(Req r, String key, String value) {
        for (JsonObject d : scope(r)) if (s(d, key).equals(value)) return d;
        throw r.fail("Device not found", "设备不存在");
    }

    private JsonObject menu(JsonObject n, List<JsonObject> devices) {
        JsonObject o = obj("name", s(n, "name"), "type", s(n, "type"), "id", s(n, "id"));
        int num = 0;
        for (JsonObject d : devices) num += holds(n, d) ? 1 : 0;
        o.addProperty("num", String.valueOf(num));
        JsonArray kids = new JsonArray();
        for (JsonElement c : arr(n, "array")) kids.add(menu(c.getAsJsonObject(), devices));
        if (kids.size() > 0) o.add("array", kids);
        return o;
    }

    /** The account's devices under the tree node that user_type ("1" operator, "2" store, "3" manufacturer) and user_id name. */
    private List<JsonObject> filtered(Req r) {
        List<JsonObject> l = scope(r);
        String t = r.s("user_type"), id = r.s("user_id");
        if (!t.isEmpty()) {
            String key = t.equals("1") ? "operator_id" : t.equals("2") ? "store_id" : "manufacturer_id";
            l.removeIf(d -> !s(d, key).equals(id));
        }
        return l;
    }

    /** The device's fields over deviceDefaults. */
    private JsonObject merged(JsonObject d) {
        JsonObject o = db.getAsJsonObject("deviceDefaults").deepCopy();
        for (Map.Entry<String, JsonElement> e : d.entrySet()) if (e.getValue().isJsonPrimitive()) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** Status tab of a device: 1 online (reported in the last 30 minutes), 2 offline, 3 overdue, 4 not enabled. */
    private int tab(JsonObject d) {
        JsonObject m = merged(d);
        if (!m.get("enabled").getAsBoolean()) return 4;
        if (LocalDate.parse(s(m, "expire")).isBefore(LocalDate.now())) return 3;
        // The data holds the age of the last report in minutes, not a time, so a device keeps its
        // online or offline tab whatever day the tests run. With the cut-off at 30, an age of 29
        // is online and 30 is offline.
        return m.get("liveMinutesAgo").getAsLong() < 30 ? 1 : 2;
    }

    private JsonObject info(JsonObject d, Req r) {
        JsonObject o = merged(d);
        String status = new String[]{"", "1", "2", "3", "8"}[tab(d)];
        // The platform reports a stored report time; here "live" and "locatetime" are now minus
        // liveMinutesAgo. For example, an age of 90 minutes at 12:00:00 gives 10:30:00 today.
        String live = LocalDateTime.now().minusMinutes(o.get("liveMinutesAgo").getAsLong()).format(TIME);
        o.addProperty("status", status);
        o.addProperty("status_title", r.tr(db.getAsJsonObject("statusTitles").get(status)));
        o.addProperty("live", live);
        o.addProperty("locatetime", live);
        o.remove("enabled");
        o.remove("liveMinutesAgo");
        return o;
    }

    private JsonElement count(Req r) {
        int[] n = new int[5];
        for (JsonObject d : filtered(r)) {
            n[0]++;
            n[tab(d)]++;
        }
        return obj("all", "" + n[0], "online", "" + n[1], "offline", "" + n[2], "expire", "" + n[3], "initail", "" + n[4]);
    }

    private JsonElement list(Req r) {
        int status = r.i("status", 0), page = Math.max(1, r.i("page", 1)), limit = Math.max(1, r.i("limit", 50));
        String kw = r.s("device_ion").toLowerCase();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject d : filtered(r)) {
            if ((status == 0 || tab(d) == status) && (s(d, "number").toLowerCase().contains(kw) || s(d, "name").toLowerCase().contains(kw)))
                hits.add(d);
        }
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(hits.size(), page * limit); i++) rows.add(info(hits.get(i), r));
        JsonObject o = new JsonObject();
        o.add("rows", rows);
        o.addProperty("total", String.valueOf(hits.size()));
        return o;
    }

    private JsonElement defense(Req r) {
        JsonObject d = device(r, "number", r.s("number"));
        String op = r.s("operation");
        if (!op.equals("1") && !op.equals("2")) throw r.fail("Unknown operation", "未知操作");
        d.addProperty("theftState", op);
        r.msg = op.equals("1") ? (r.en ? "Armed" : "设防成功") : (r.en ? "Disarmed" : "撤防成功");
        return null;
    }

    // ---- track, fences, mileage ----

    private JsonElement track(Req r) {
        JsonObject d = device(r, "id", r.s("device_id"));
        LocalDate today = LocalDate.now(), from, to;
        if (!r.s("start_time").isEmpty()) {
            from = LocalDate.parse(r.s("start_time").substring(0, 10));
            to = LocalDate.parse(r.s("end_time").substring(0, 10));
            String action = r.s("action");
            if (action.equals("prev")) from = to = from.minusDays(1);
            if (action.equals("next")) from = to = to.plusDays(1);
            if (to.isBefore(from)) throw r.fail("The end is before the start", "结束时间不可以小于开始时间");
            if (to.toEpochDay() - from.toEpochDay() > 2) throw r.fail("The range may not exceed three days", "时间段不能大于三天");
        } else {
            int type = r.i("type", 1);
            to = type == 2 ? today.minusDays(1) : today;
            from = type == 3 ? today.minusDays(2) : to;
        }
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement e : arr(d, "track")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            // Track points store days ago, not dates, and get a date counted back from today. For
            // example, "day": 1 lands on yesterday, so a type 2 request (yesterday only) picks it
            // up on any run date.
            LocalDate day = today.minusDays(p.get("day").getAsInt());
            p.addProperty("createtime", day + " " + s(p, "time"));
            if (!day.isBefore(from) && !day.isAfter(to)) points.add(p);
        }
        points.sort(Comparator.comparing((JsonObject p) -> s(p, "createtime")));
        JsonArray out = new JsonArray();
        double km = 0;
        JsonObject prev = null;
        for (JsonObject p : points) {
            if (prev != null) km += distance(prev, p);
            JsonObject o = obj("createtime", s(p, "createtime"), "distance", String.format(Locale.US, "%.2f", km), "speed", s(p, "speed"));
            o.add("lat", p.get("lat"));
            o.add("lng", p.get("lng"));
            out.add(o);
            prev = p;
        }
        JsonObject o = obj("start_time", String.valueOf(from.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()),
                "sumTrade", String.format(Locale.US, "%.2f", km));
        o.add("data", out);
        return o;
    }

    private static double distance(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(a.get("lat").getAsDouble()), la2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(h));
    }

    private JsonElement fences(Req r) {
        String id = s(device(r, "id", r.s("device_id")), "id");
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr(db, "fences")) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "device_id").equals(id)) rows.add(obj("number", s(f, "number"), "isapp", s(f, "isapp"), "user_id", s(f, "user_id")));
        }
        JsonObject o = obj("address", "", "now_user_id", s(r.user, "id"));
        o.add("rows", rows);
        return o;
    }

    private JsonObject fenceOf(String deviceId, String number) {
        for (JsonElement e : arr(db, "fences")) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "device_id").equals(deviceId) && s(f, "number").equals(number)) return f;
        }
        return null;
    }

    private JsonElement fence(Req r) {
        JsonObject f = fenceOf(s(device(r, "id", r.s("device_id")), "id"), r.s("elementNum"));
        if (f == null) throw r.fail("Fence not found", "围栏不存在");
        JsonObject o = new JsonObject();
        o.add("coordinate_set", f.get("coordinate_set"));
        return o;
    }

    private JsonElement addFence(Req r) {
        String id = s(device(r, "id", r.s("device_id")), "id"), number = r.s("number"), me = s(r.user, "id");
        if (number.isEmpty()) throw r.fail("Enter the fence number", "请输入围栏编号");
        boolean mine = false;
        for (JsonElement e : arr(db, "fences")) mine |= s(e.getAsJsonObject(), "user_id").equals(me) && s(e.getAsJsonObject(), "number").equals(number);
        if (mine || fenceOf(id, number) != null) throw r.fail("The fence number is taken", "围栏编号已存在");
        JsonArray points = JsonParser.parseString(r.s("coordinate_set")).getAsJsonArray();
        if (points.size() < 3) throw r.fail("A fence needs at least 3 points", "围栏至少需要3个点");
        JsonObject f = obj("device_id", id, "number", number, "isapp", "1", "user_id", me);
        f.add("coordinate_set", points);
        db.getAsJsonArray("fences").add(f);
        return null;
    }

    /** The app names only the number: it deletes this account's own app fence with that number. */
    private JsonElement delFence(Req r) {
        JsonArray all = db.getAsJsonArray("fences");
        for (int i = 0; i < all.size(); i++) {
            JsonObject f = all.get(i).getAsJsonObject();
            if (s(f, "number").equals(r.s("number")) && s(f, "user_id").equals(s(r.user, "id")) && s(f, "isapp").equals("1")) {
                all.remove(i);
                return null;
            }
        }
        throw r.fail("No fence of yours has this number", "没有可删除的该编号围栏");
    }

    /** Seven days ending on `date` (default today); `mileage` of a device lists km by days ago, today first. */
    private JsonElement mileage(Req r) {
        JsonObject d = device(r, "id", r.s("device_id"));
        LocalDate today = LocalDate.now(), end = r.s("date").isEmpty() ? today : LocalDate.parse(r.s("date"));
        JsonArray km = arr(d, "mileage"), days = new JsonArray();
        double total = 0;
        for (int i = 6; i >= 0; i--) {
            LocalDate day = end.minusDays(i);
            long ago = today.toEpochDay() - day.toEpochDay();
            double v = ago >= 0 && ago < km.size() ? km.get((int) ago).getAsDouble() : 0;
            total += v;
            JsonObject o = obj("day", day.format(MONTH_DAY));
            o.addProperty("todayMileage", v);
            days.add(o);
        }
        JsonObject o = obj("total", String.format(Locale.US, "%.2f", total));
        o.add("data", days);
        return o;
    }

    // ---- repairs ----

    private List<JsonObject> repairList(Req r, String status) {
        Set<String> numbers = new HashSet<>();
        for (JsonObject d : scope(r)) numbers.add(s(d, "number"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(db, "repairs")) {
            JsonObject p = e.getAsJsonObject();
            if (numbers.contains(s(p, "device_no")) && (status.isEmpty() || s(p, "status").equals(status))) l.add(p);
        }
        return l;
    }

    private String repairTitle(Req r, String status) {
        for (JsonElement e : arr(db, "repairStatuses")) {
            if (s(e.getAsJsonObject(), "value").equals(status)) return r.tr(e.getAsJsonObject().get("title"));
        }
        return status;
    }

    private JsonElement repairCounts(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(db, "repairStatuses")) {
            String v = s(e.getAsJsonObject(), "value");
            JsonObject o = obj("title", r.tr(e.getAsJsonObject().get("title")), "value", v);
            o.addProperty("count", repairList(r, v).size());
            a.add(o);
        }
        return a;
    }

    private JsonObject repairRow(Req r, JsonObject p) {
        JsonObject o = obj("id", s(p, "id"), "device_no", s(p, "device_no"), "status_title", repairTitle(r, s(p, "status")),
                "device_type_title", r.tr(p.get("device_type")));
        o.addProperty("status_value", p.get("status").getAsInt());
        return o;
    }

    private JsonElement repairs(Req r) {
        List<JsonObject> l = repairList(r, r.s("status"));
        int page = Math.max(1, r.i("page", 1)), limit = Math.max(1, r.i("limit", 10));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(l.size(), page * limit); i++) rows.add(repairRow(r, l.get(i)));
        JsonObject o = new JsonObject();
        o.add("rows", rows);
        return o;
    }

    private JsonElement repair(Req r) {
        for (JsonObject p : repairList(r, "")) {
            if (!s(p, "id").equals(r.s("id"))) continue;
            JsonObject o = repairRow(r, p);
            o.addProperty("device_imei", s(p, "device_imei"));
            o.addProperty("report_content", r.tr(p.get("report_content")));
            JsonArray imgs = new JsonArray();
            for (JsonElement i : arr(p, "imgs")) imgs.add(i.getAsString().startsWith("/") ? url() + i.getAsString() : i.getAsString());
            o.add("report_content_imgs", imgs);
            return o;
        }
        throw r.fail("Repair not found", "报修单不存在");
    }

    // ---- JSON helpers ----

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : arr(db, list)) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private String hex(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(Integer.toHexString(rnd.nextInt(16)));
        return b.toString();
    }
}
