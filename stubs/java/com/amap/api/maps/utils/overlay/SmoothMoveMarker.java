// Stands in for the AMap SDK (class SmoothMoveMarker), written from its callers: moves its marker along the
// points at the speed that covers the whole path in the set duration, on the main thread's Handler, and
// tells its MoveListener the distance (metres) left after each step, exactly 0 at the end. Its marker is
// added by setPoints and is null before that and after removeMarker.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {
    private static final int STEP_MS = 100;

    public interface MoveListener {
        void move(double remainDistance);
    }

    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = this::step;
    private final List<LatLng> points = new ArrayList<>();
    private BitmapDescriptor descriptor;
    private MoveListener moveListener;
    private Marker marker;
    private int totalDuration;
    private int index;
    private LatLng position;
    private boolean moving;
    private double speed;
    private long lastTime;

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
        if (marker != null) {
            marker.setIcon(descriptor);
        }
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    /** Stops any move and puts the marker, added if there is none, on the first point. */
    public void setPoints(List<LatLng> list) {
        stopMove();
        points.clear();
        points.addAll(list);
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().icon(descriptor));
        }
        resetIndex();
    }

    /** Seconds for the whole path. */
    public void setTotalDuration(int seconds) {
        totalDuration = seconds;
    }

    public void startSmoothMove() {
        if (points.isEmpty() || moving) {
            return;
        }
        speed = totalDuration <= 0 ? Double.MAX_VALUE : remaining(0, points.get(0)) / (totalDuration * 1000.0);
        moving = true;
        lastTime = SystemClock.uptimeMillis();
        handler.postDelayed(step, STEP_MS);
    }

    public void stopMove() {
        moving = false;
        handler.removeCallbacks(step);
    }

    public void resetIndex() {
        index = 0;
        position = points.isEmpty() ? null : points.get(0);
        if (marker != null) {
            marker.setPosition(position);
        }
    }

    public int getIndex() {
        return index;
    }

    public LatLng getPosition() {
        return position;
    }

    public Marker getMarker() {
        return marker;
    }

    public void removeMarker() {
        stopMove();
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    private void step() {
        if (!moving) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        double left = speed == Double.MAX_VALUE ? Double.MAX_VALUE : speed * (now - lastTime);
        lastTime = now;
        boolean atEnd = points.size() < 2;
        while (!atEnd) {
            LatLng next = points.get(index + 1);
            double d = distance(position, next);
            if (left < d) {
                double f = left / d;
                position = new LatLng(position.latitude + f * (next.latitude - position.latitude),
                        position.longitude + f * (next.longitude - position.longitude));
                break;
            }
            left -= d;
            position = next;
            if (index + 2 >= points.size()) {
                atEnd = true;
            } else {
                index++;
            }
        }
        marker.setPosition(position);
        if (atEnd) {
            moving = false;
        }
        if (moveListener != null) {
            moveListener.move(atEnd ? 0.0 : remaining(index, position));
        }
        if (moving) {
            handler.removeCallbacks(step);
            handler.postDelayed(step, STEP_MS);
        }
    }

    /** Metres from the given position on segment i to the last point. */
    private double remaining(int i, LatLng from) {
        if (points.size() < 2) {
            return 0;
        }
        double sum = distance(from, points.get(i + 1));
        for (int k = i + 2; k < points.size(); k++) {
            sum += distance(points.get(k - 1), points.get(k));
        }
        return sum;
    }

    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
