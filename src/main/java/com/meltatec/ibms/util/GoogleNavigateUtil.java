/*
 * Builds a driving-route URI for one map app and starts only that app's package. A missing app is
 * only logged, so the caller gets no sign that the route did not open.
 */
package com.meltatec.ibms.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;

/**
 * Hands a destination to a navigation app (Baidu Maps or AMap) by its URI scheme.
 */
public class GoogleNavigateUtil {

    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    private static final String GAODE_PACKAGE = "com.autonavi.minimap";

    /**
     * @param latLng the destination in BD-09
     */
    public static void startBaiduNavigate(Activity activity, LatLng latLng) {
        // coord_type=bd09ll tells the app the point is BD-09, so a GCJ-02 or WGS-84 point would
        // land off target; GPSTransformer.wgs84tobd09 converts a GPS fix to this form.
        String uri = "baidumap://map/direction?destination=latlng:" + latLng.latitude + "," + latLng.longitude
                + "&coord_type=bd09ll&mode=driving&src=" + activity.getPackageName();
        start(activity, uri, BAIDU_PACKAGE);
    }

    /**
     * @param latLng the destination in GCJ-02 (dev=0: no further offset)
     */
    public static void startGaodeNavigate(Activity activity, LatLng latLng) {
        String uri = "amapuri://route/plan/?sourceApplication=" + activity.getPackageName()
                + "&dlat=" + latLng.latitude + "&dlon=" + latLng.longitude + "&dev=0&t=0";
        start(activity, uri, GAODE_PACKAGE);
    }

    private static void start(Activity activity, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the intent to that one app, so no other app that handles the scheme
        // can answer it.
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("GoogleNavigateUtil", packageName + " is not installed");
        }
    }
}
