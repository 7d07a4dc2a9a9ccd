/*
 * Process-wide application object. On creation it publishes itself as a static instance and sets
 * up the web view cache interceptor. It also keeps a registry of activities, which can all be
 * finished at once.
 */
package com.meltatec.ibms;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps itself in {@link #instance} and the open activities, which
 * CommonUtils.logoutToLogin finishes.
 */
public class BaseApplication extends Application {

    /**
     * Assigned in onCreate, so it is null only before the application has been created.
     */
    public static BaseApplication instance;

    /**
     * Holds strong references until finishActivities clears it. The contains check keeps out
     * duplicates.
     */
    private final List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WebViewCacheInterceptorInst.getInstance().init(new WebViewCacheInterceptor.Builder(this));
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * Finishes every activity added so far and forgets them.
     */
    public void finishActivities() {
        for (Activity activity : activityList) {
            // Activities that are already finishing are skipped, so finish is not called on them a
            // second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
