// Stands in for the AMap SDK (class GeocodeSearch), written from its callers: reverse geocodes with
// android.location.Geocoder (AMAP (GCJ-02) points are first taken back to WGS-84) on a background thread and
// answers on the main thread: rCode 1000 with the address lines joined, or 1900 with no result (null)
// when there is no geocoder or it fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";
    private static final int CODE_OK = 1000;
    private static final int CODE_FAILED = 1900;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GeocodeSearch");
        t.setDaemon(true);
        return t;
    });

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException("context is null");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        WORKER.execute(() -> {
            int code = CODE_FAILED;
            String text = "";
            try {
                if (Geocoder.isPresent()) {
                    LatLng p = toWgs84(query.getPoint().getLatitude(), query.getPoint().getLongitude(),
                            AMAP.equals(query.getLatLonType()));
                    // The query's radius is ignored, and the address comes from the device's
                    // android.location.Geocoder in this stub, unlike the AMap SDK, which asks
                    // AMap's online service and fills a structured address.
                    List<Address> found = new Geocoder(context, locale).getFromLocation(p.latitude, p.longitude, 1);
                    code = CODE_OK;
                    text = found == null || found.isEmpty() ? "" : join(found.get(0));
                }
            } catch (Exception e) {
                code = CODE_FAILED;
            }
            RegeocodeResult result = code == CODE_OK ? new RegeocodeResult(query, new RegeocodeAddress(text)) : null;
            int rCode = code;
            handler.post(() -> {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, rCode);
                }
            });
        });
    }

    private LatLng toWgs84(double lat, double lng, boolean gcj) {
        LatLng p = new LatLng(lat, lng);
        if (!gcj) {
            return p;
        }
        CoordinateConverter converter = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS);
        LatLng w = p;
        for (int i = 0; i < 3; i++) {
            LatLng g = converter.coord(w).convert();
            w = new LatLng(w.latitude + lat - g.latitude, w.longitude + lng - g.longitude);
        }
        return w;
    }

    private static String join(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                sb.append(sb.length() == 0 ? "" : " ").append(address.getAddressLine(i));
            }
        }
        return sb.toString();
    }
}
