// Stands in for the AMap SDK (class MapView), written from its callers: a plain view that keeps its AMap,
// draws its polygons, lines, markers and my-location dot on a Web-Mercator projection of the camera,
// shows the info window over its marker, and turns a tap into a marker click or a map click.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public class MapView extends FrameLayout {
    private static final String KEY_CAMERA = "com.amap.api.maps.camera";
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final double tile = 256 * density;
    private View infoWindow;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (c != null) {
            map.camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
        }
    }

    public void onResume() {
        map.setPaused(false);
    }

    public void onPause() {
        map.setPaused(true);
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.camera;
        outState.putDoubleArray(KEY_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
    }

    public void onDestroy() {
        map.setPaused(true);
        setInfoWindow(null);
    }

    void setInfoWindow(View view) {
        if (infoWindow != null && infoWindow != view) {
            removeView(infoWindow);
        }
        infoWindow = view;
        if (view != null && view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.infoWindowMarker;
        if (infoWindow != null && marker != null && marker.getPosition() != null) {
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = icon(marker);
            int w = infoWindow.getMeasuredWidth(), h = infoWindow.getMeasuredHeight();
            int l = Math.round(p.x - w / 2f), t = Math.round(p.y - h - (icon == null ? 0 : icon.getHeight()));
            infoWindow.layout(l, t, l + w, t + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a tap is handled: drags and pinches never pan or zoom here, unlike AMap's MapView,
        // which moves the camera on those gestures.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            Marker hit = markerAt(event.getX(), event.getY());
            if (hit != null) {
                map.clickMarker(hit);
            } else {
                map.clickMap(fromScreen(event.getX(), event.getY()));
            }
        }
        return true;
    }

    private Marker markerAt(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            if (m.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(m.getPosition());
            Bitmap icon = icon(m);
            float halfW = icon == null ? 16 * density : icon.getWidth() / 2f;
            float h = icon == null ? 32 * density : icon.getHeight();
            if (x >= p.x - halfW && x <= p.x + halfW && y >= p.y - h && y <= p.y + 8 * density) {
                return m;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a plain background is painted, unlike AMap, which draws map tiles beneath the
        // overlays.
        canvas.drawColor(0xFFF2EFE9);
        for (Polygon polygon : map.polygons) {
            PolygonOptions o = polygon.getOptions();
            Path path = new Path();
            List<LatLng> pts = o.getPoints();
            for (int i = 0; i < pts.size(); i++) {
                PointF p = toScreen(pts.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(o.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(o.getStrokeWidth());
            paint.setColor(o.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            PolylineOptions o = line.getOptions();
            List<LatLng> pts = o.getPoints();
            paint.setStrokeWidth(o.getWidth());
            for (int i = 1; i < pts.size(); i++) {
                paint.setColor(segmentColor(o, i - 1, pts.size() - 1));
                PointF a = toScreen(pts.get(i - 1)), b = toScreen(pts.get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        if (map.myLocationEnabled && map.myLocation != null) {
            PointF p = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(p.x, p.y, 9 * density, paint);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
        }
        for (Marker m : map.markers) {
            if (m.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(m.getPosition());
            Bitmap icon = icon(m);
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                paint.setColor(0xFFE53935);
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
            }
        }
    }

    private static int segmentColor(PolylineOptions o, int segment, int segments) {
        List<Integer> colors = o.getColorValues();
        if (colors.isEmpty()) {
            return 0xFF000000;
        }
        if (!o.isUseGradient() || colors.size() == 1) {
            return colors.get(Math.min(segment, colors.size() - 1));
        }
        double f = segments <= 1 ? 0 : (double) segment / (segments - 1) * (colors.size() - 1);
        int lo = Math.min((int) f, colors.size() - 2);
        return blend(colors.get(lo), colors.get(lo + 1), f - lo);
    }

    private static int blend(int a, int b, double t) {
        int c = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int x = (a >>> shift) & 0xFF, y = (b >>> shift) & 0xFF;
            c |= ((int) Math.round(x + (y - x) * t) & 0xFF) << shift;
        }
        return c;
    }

    private static Bitmap icon(Marker m) {
        return m.getOptions().getIcon() == null ? null : m.getOptions().getIcon().getBitmap();
    }

    private static double mercX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static LatLng fromMerc(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private float centerX() {
        return map.centerX >= 0 ? map.centerX : getWidth() / 2f;
    }

    private float centerY() {
        return map.centerY >= 0 ? map.centerY : getHeight() / 2f;
    }

    private double scale() {
        return tile * Math.pow(2, map.camera.zoom);
    }

    /**
     * Tilt and bearing are ignored, so the map is always drawn flat and north-up, unlike AMap,
     * which tilts and rotates it.
     */
    PointF toScreen(LatLng p) {
        LatLng t = map.camera.target;
        return new PointF((float) (centerX() + (mercX(p.longitude) - mercX(t.longitude)) * scale()),
                (float) (centerY() + (mercY(p.latitude) - mercY(t.latitude)) * scale()));
    }

    LatLng fromScreen(float x, float y) {
        LatLng t = map.camera.target;
        return fromMerc(mercX(t.longitude) + (x - centerX()) / scale(), mercY(t.latitude) + (y - centerY()) / scale());
    }

    CameraPosition fit(LatLngBounds bounds, int padding, CameraPosition c) {
        double x1 = mercX(bounds.southwest.longitude), x2 = mercX(bounds.northeast.longitude);
        double y1 = mercY(bounds.northeast.latitude), y2 = mercY(bounds.southwest.latitude);
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        double zx = Math.log(Math.max(1, w - 2 * padding) / (tile * Math.max(x2 - x1, 1e-12))) / Math.log(2);
        double zy = Math.log(Math.max(1, h - 2 * padding) / (tile * Math.max(y2 - y1, 1e-12))) / Math.log(2);
        float zoom = (float) Math.max(3, Math.min(20, Math.min(zx, zy)));
        return new CameraPosition(fromMerc((x1 + x2) / 2, (y1 + y2) / 2), zoom, c.tilt, c.bearing);
    }
}
