// Stand-in for the JT/T 808 platform (TCP, reached through -Dibms.jt808=127.0.0.1:PORT): answers register 0x0100
// with 0x8100 and an auth code, auth 0x0102 and the other uploads with 0x8001, logs and keeps each upload, and
// sends 0x8300 text and 0x8900 pass-through downlinks. Run: java standin.Jt808Platform [port], then type
// "text <cmd>", "8900 <hex body>", "set <hex records>", "read state|para" or "list".
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Jt808Platform {

    public static class Upload {
        public final int msgId;
        public final String phone;
        public final byte[] body;

        Upload(int msgId, String phone, byte[] body) {
            this.msgId = msgId;
            this.phone = phone;
            this.body = body;
        }

        @Override
        public String toString() {
            return String.format("0x%04X phone=%s len=%d", msgId, phone, body.length);
        }
    }

    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> authCodes = new ConcurrentHashMap<>();
    private final Random rnd = new Random();
    private ServerSocket server;
    private final AtomicInteger flow = new AtomicInteger();

    public Jt808Platform start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Link l = new Link(server.accept());
                    links.add(l);
                    daemon(l::run);
                }
            } catch (IOException e) {
                // closed by stop()
            }
        });
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The value for -Dibms.jt808. */
    public String address() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() throws IOException {
        server.close();
        for (Link l : links) l.socket.close();
    }

    public List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    public void clearUploads() {
        uploads.clear();
    }

    /** How many terminals are connected. */
    public int terminals() {
        return links.size();
    }

    /** The first kept upload with this message id, waiting up to timeoutMs for it; null if none came. */
    public Upload await(int msgId, long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; ; Thread.sleep(20)) {
            for (Upload u : uploads) if (u.msgId == msgId) return u;
            if (System.currentTimeMillis() > end) return null;
        }
    }

    /** 0x8300: flag byte + GBK text, to every connected terminal; returns how many got it. */
    public int sendText(String text) {
        byte[] t = text.getBytes(Charset.forName("GBK"));
        byte[] body = new byte[t.length + 1];
        body[0] = 0x01;
        System.arraycopy(t, 0, body, 1, t.length);
        return send(0x8300, body);
    }

    /** 0x8900 with this body (pass-through type byte + content). */
    public int send8900(byte[] body) {
        return send(0x8900, body);
    }

    /** Settings records (id(2) len(1) value) for the pack, as an E2 pass-through. */
    public int sendSettings(byte[] records) {
        return send8900(passThrough(0xE2, records));
    }

    /** A read command (DA pass-through): STATEREAD or PARAREAD. */
    public int sendRead(boolean state) {
        return send8900(passThrough(0xDA, (state ? "STATEREAD" : "PARAREAD").getBytes()));
    }

    /** Pass-through content: type (1), reserved (4), data length (2), data. */
    public static byte[] passThrough(int type, byte[] data) {
        byte[] b = new byte[7 + data.length];
        b[0] = (byte) type;
        b[5] = (byte) (data.length >> 8);
        b[6] = (byte) data.length;
        System.arraycopy(data, 0, b, 7, data.length);
        return b;
    }

    private int send(int msgId, byte[] body) {
        int n = 0;
        // Every downlink goes to all connected terminals. A JT/T 808 platform addresses each
        // message to one terminal by its phone number.
        for (Link l : links) {
            try {
                l.send(msgId, body);
                n++;
            } catch (IOException e) {
                System.out.println("808 send failed: " + e);
            }
        }
        return n;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "jt808");
        t.setDaemon(true);
        t.start();
    }

    /** One terminal connection. */
    private class Link {
        final Socket socket;
        byte[] phone = new byte[6];

        Link(Socket socket) {
            this.socket = socket;
        }

        void run() {
            System.out.println("808 terminal connected " + socket.getRemoteSocketAddress());
            try (InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                boolean inFrame = false;
                for (int b; (b = in.read()) >= 0; ) {
                    if (b == 0x7e) {
                        if (inFrame && buf.size() > 0) {
                            onFrame(buf.toByteArray());
                            inFrame = false;
                        } else {
                            inFrame = true;
                        }
                        buf.reset();
                    } else if (inFrame) {
                        buf.write(b);
                    }
                }
            } catch (IOException e) {
                // dropped
            } finally {
                links.remove(this);
                System.out.println("808 terminal closed");
            }
        }

        void onFrame(byte[] escaped) throws IOException {
            byte[] f = unescape(escaped);
            int check = 0;
            for (int i = 0; f != null && i < f.length - 1; i++) check ^= f[i];
            // Only the 2013 header is read, and bit 0x2000 (split message) widens it to 16 bytes.
            // A 2019 frame sets the version flag and carries a longer header, so it fails the
            // length check below and is dropped as broken. The encryption bits are ignored, so an
            // encrypted body is kept as sent.
            int attr = f == null || f.length < 13 ? 0 : u16(f, 2), head = (attr & 0x2000) != 0 ? 16 : 12;
            if (f == null || f.length < 13 || (byte) check != f[f.length - 1] || head + (attr & 0x3FF) + 1 != f.length) {
                System.out.println("808 dropped a broken frame");
                return;
            }
            int msgId = u16(f, 0), flowNo = u16(f, 10);
            phone = Arrays.copyOfRange(f, 4, 10);
            String ph = hex(phone);
            // Each piece of a split message is kept as its own upload with its packet fields cut
            // off. The pieces are never put back together, as JT/T 808 requires a platform to do.
            Upload u = new Upload(msgId, ph, Arrays.copyOfRange(f, head, f.length - 1));
            uploads.add(u);
            System.out.println("808 <- " + u);
            byte[] reply = {(byte) (flowNo >> 8), (byte) flowNo, (byte) (msgId >> 8), (byte) msgId, 0};
            if (msgId == 0x0100) {
                byte[] code = String.format("%08d", rnd.nextInt(100000000)).getBytes();
                authCodes.put(ph, code);
                // Registration always succeeds: the result byte body[2] stays 0, while the
                // standard also defines refusal codes. The terminal then has to authenticate with
                // exactly these eight ASCII digits, or its 0x0102 gets result 1 below.
                byte[] body = new byte[3 + code.length];
                System.arraycopy(reply, 0, body, 0, 2);
                System.arraycopy(code, 0, body, 3, code.length);
                send(0x8100, body);
            } else if (msgId != 0x0001) {
                if (msgId == 0x0102 && !Arrays.equals(u.body, authCodes.get(ph))) reply[4] = 1;
                send(0x8001, reply);
            }
        }

        synchronized void send(int msgId, byte[] body) throws IOException {
            socket.getOutputStream().write(frame(msgId, phone, flow.getAndIncrement() & 0xFFFF, body));
            socket.getOutputStream().flush();
            System.out.println(String.format("808 -> 0x%04X phone=%s len=%d", msgId, hex(phone), body.length));
        }
    }

    /** A frame: 0x7e, header (id, attributes, BCD phone, flow no), body, XOR check, escaped, 0x7e. */
    static byte[] frame(int msgId, byte[] phone, int flowNo, byte[] body) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(msgId >> 8);
        raw.write(msgId);
        raw.write(body.length >> 8 & 0x03);
        raw.write(body.length);
        raw.write(phone, 0, 6);
        raw.write(flowNo >> 8);
        raw.write(flowNo);
        raw.write(body, 0, body.length);
        byte[] r = raw.toByteArray();
        int check = 0;
        for (byte b : r) check ^= b;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7e);
        for (int i = 0; i <= r.length; i++) {
            int b = (i < r.length ? r[i] : check) & 0xff;
            if (b == 0x7e || b == 0x7d) {
                out.write(0x7d);
                out.write(b == 0x7e ? 0x02 : 0x01);
            } else {
                out.write(b);
            }
        }
        out.write(0x7e);
        return out.toByteArray();
    }

    /** Undoes the 0x7d escapes; null on an escape that JT/T 808 does not define. */
    static byte[] unescape(byte[] e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < e.length; i++) {
            if (e[i] != 0x7d) {
                out.write(e[i]);
            } else if (i + 1 < e.length && (e[i + 1] == 0x01 || e[i + 1] == 0x02)) {
                out.write(e[++i] == 0x02 ? 0x7e : 0x7d);
            } else {
                return null;
            }
        }
        return out.toByteArray();
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    static byte[] unhex(String s) {
        s = s.replaceAll("\\s", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static void main(String[] args) throws Exception {
        Jt808Platform p = new Jt808Platform().start(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println("JT/T 808 stand-in on " + p.address() + "  (run the app with -Dibms.jt808=" + p.address() + ")");
        System.out.println("commands: text <cmd> | 8900 <hex body> | set <hex records> | read state|para | list");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "text": System.out.println("sent to " + p.sendText(arg)); break;
                    case "8900": System.out.println("sent to " + p.send8900(unhex(arg))); break;
                    case "set": System.out.println("sent to " + p.sendSettings(unhex(arg))); break;
                    case "read": System.out.println("sent to " + p.sendRead(!arg.startsWith("para"))); break;
                    case "list": for (Upload u : p.uploads()) System.out.println(u); break;
                    default: if (!w[0].isEmpty()) System.out.println("unknown command");
                }
            } catch (RuntimeException e) {
                System.out.println("bad command: " + e);
            }
        }
        Thread.sleep(Long.MAX_VALUE);
    }
}
