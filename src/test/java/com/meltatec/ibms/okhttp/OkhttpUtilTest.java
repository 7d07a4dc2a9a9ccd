package com.meltatec.ibms.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meltatec.ibms.bean.BaseResponse;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class OkhttpUtilTest {

    private HttpServer server;
    private volatile String answer;
    private volatile String gotUri;
    private volatile String gotBody;
    private final Catcher catcher = new Catcher();

    public static class Catcher {
        public BaseResponse event;

        @Subscribe
        public void on(BaseResponse bean) {
            event = bean;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            gotUri = exchange.getRequestURI().toString();
            gotBody = read(exchange.getRequestBody());
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty(OkhttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        EventBus.getDefault().register(catcher);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(catcher);
        System.clearProperty(OkhttpUtil.SERVER_PROPERTY);
        server.stop(0);
    }

    @Test
    public void postGoesToTheSetServerAndAnswersOnTheMainThread() throws Exception {
        answer = "{\"result\":\"1\",\"code\":\"200\"}";
        Map<String, String> params = new HashMap<>();
        params.put("username", "a b");
        params.put("sid", "s1");
        Result result = post("https://app.vendor.example:883/index.php/app/v1.0/login?v=2", params);

        assertEquals("/index.php/app/v1.0/login?v=2", gotUri);
        assertTrue(gotBody, gotBody.contains("username=a%20b") || gotBody.contains("username=a+b"));
        assertTrue(gotBody, gotBody.contains("sid=s1"));
        assertEquals(answer, result.response);
        assertTrue(result.onMainThread);
        assertNull(catcher.event);
    }

    @Test
    public void expiredSessionIsPostedAsBaseResponse() throws Exception {
        answer = "{\"code\":\"-200\",\"result\":\"0\",\"message\":\"sid expired\"}";
        Result result = post("http://other.example/index.php/app/v1.0/device/getLoginType", new HashMap<>());

        assertEquals(answer, result.response);
        assertEquals("-200", catcher.event.getCode());
        assertEquals("sid expired", catcher.event.getMessage());
    }

    private static class Result {
        volatile String response;
        volatile boolean onMainThread;
        volatile boolean done;
    }

    private Result post(String url, Map<String, String> params) throws InterruptedException {
        final Result result = new Result();
        OkhttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                result.response = "failure: " + e;
                result.done = true;
            }

            @Override
            public void onResponse(String response) {
                result.response = response;
                result.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                result.done = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", result.done);
        return result;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
