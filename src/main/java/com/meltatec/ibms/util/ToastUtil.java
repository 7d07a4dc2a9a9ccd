/*
 * Every public call ends as a Runnable run on the main thread, so mToast is only ever read and
 * written there.
 */
package com.meltatec.ibms.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meltatec.ibms.BaseApplication;

/**
 * Short toasts on the application's context, so they work without (or after) an activity.
 * A new toast replaces the one showing; callers off the main thread are moved onto it.
 */
public class ToastUtil {

    private static Toast mToast;
    /**
     * Bound to the main looper when the class loads, so a post from any thread runs on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showMsg(String msg) {
        show(msg);
    }

    public static void showMsg(Context context, String msg) {
        show(msg);
    }

    public static void showMsg(Context context, int resId) {
        // The resource is read through the given context, or the application's when that is null.
        // The toast itself always uses the application context.
        Context ctx = context != null ? context : BaseApplication.instance.getContext();
        show(ctx.getString(resId));
    }

    public static void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
            }
        });
    }

    private static void show(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(BaseApplication.instance.getContext(), msg, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the runnable runs at once, so the toast is created and shown before
        // showMsg returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
