package com.meltatec.ibms.okhttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.meltatec.ibms.bean.BaseResponse;
import com.meltatec.ibms.util.GsonUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What a request hands its answer to. OkhttpUtil reads the answer on its own thread; onFailure
 * and onResponse are then run on the main thread.
 */
public abstract class CallBackUtil<T> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * Reads the answer's body; called off the main thread.
     */
    abstract T parseResponse(Response response) throws IOException;

    void deliverFailure(final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }

    void deliverResponse(final Call call, Response response) {
        final T result;
        try {
            result = parseResponse(response);
        } catch (IOException e) {
            deliverFailure(call, e);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        });
    }

    /**
     * The answer as text. One whose code is "-200" (the sid has expired) is also posted on EventBus
     * as a BaseResponse.
     */
    public abstract static class CallBackString extends CallBackUtil<String> {
        @Override
        String parseResponse(Response response) throws IOException {
            String body = response.body() == null ? "" : response.body().string();
            if (body.trim().startsWith("{")) {
                BaseResponse base = GsonUtil.GsonToBean(body, BaseResponse.class);
                if (base != null && "-200".equals(base.getCode())) {
                    EventBus.getDefault().post(base);
                }
            }
            return body;
        }
    }

    /**
     * The answer as an image; null when the body is not one.
     */
    public abstract static class CallBackBitmap extends CallBackUtil<Bitmap> {
        @Override
        Bitmap parseResponse(Response response) throws IOException {
            if (response.body() == null) {
                return null;
            }
            byte[] bytes = response.body().bytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
