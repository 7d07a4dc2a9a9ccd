package com.meltatec.ibms.okhttp;

import com.meltatec.ibms.util.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP requests: a form POST or a GET with the params as its query, answered through a
 * CallBackUtil.
 * The Java system property ibms.server (e.g. "http://127.0.0.1:5000") names the server that gets
 * every request, keeping the URL's path and query whatever host it names; unset, URLs go out as written.
 */
public class OkhttpUtil {

    public static final String SERVER_PROPERTY = "ibms.server";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    public static void okHttpPost(String url, Map<String, String> params, CallBackUtil callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        HttpUrl httpUrl = target(url);
        if (httpUrl == null) {
            fail(url, callBack);
            return;
        }
        enqueue(new Request.Builder().url(httpUrl).post(form.build()).build(), callBack);
    }

    public static void okHttpGet(String url, Map<String, String> params, CallBackUtil callBack) {
        HttpUrl httpUrl = target(url);
        if (httpUrl == null) {
            fail(url, callBack);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    /**
     * url, moved to the server of the setting when there is one; null when it is not a URL.
     */
    public static HttpUrl target(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (httpUrl == null || server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.parse(server);
        if (base == null) {
            LogUtil.e("OkhttpUtil", "bad " + SERVER_PROPERTY + ": " + server);
            return httpUrl;
        }
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private static void fail(String url, CallBackUtil callBack) {
        if (callBack != null) {
            callBack.deliverFailure(null, new IOException("bad URL: " + url));
        }
    }

    private static void enqueue(Request request, final CallBackUtil callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("OkhttpUtil", call.request().url() + " failed: " + e.getMessage());
                if (callBack != null) {
                    callBack.deliverFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (callBack == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        callBack.deliverFailure(call, new IOException("HTTP " + response.code()));
                    } else {
                        callBack.deliverResponse(call, response);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
