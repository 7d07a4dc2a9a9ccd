/*
 * Returns the width in pixels of the window manager's default display, read from that display's
 * metrics.
 */
package com.meltatec.ibms;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ElectronicFenceUtils {

    /*
    屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The metrics object is filled in place by getMetrics before widthPixels is read.
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
