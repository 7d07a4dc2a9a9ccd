// Stands in for the AMap SDK (class SpatialRelationUtil), written from its callers.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class SpatialRelationUtil {
    private SpatialRelationUtil() {
    }

    /**
     * The point of the polyline nearest to the given point, with the index of the vertex it lies at or
     * after (the start of its segment, or the segment's end when it is that end). The first nearest wins.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        if (points == null || points.isEmpty() || point == null) {
            return null;
        }
        if (points.size() == 1) {
            return new Pair<>(0, points.get(0));
        }
        double kx = Math.cos(Math.toRadians(point.latitude));
        double best = Double.MAX_VALUE;
        Pair<Integer, LatLng> result = null;
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLng a = points.get(i), b = points.get(i + 1);
            double ax = (a.longitude - point.longitude) * kx, ay = a.latitude - point.latitude;
            double dx = (b.longitude - a.longitude) * kx, dy = b.latitude - a.latitude;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
            double px = ax + t * dx, py = ay + t * dy;
            double d = px * px + py * py;
            if (d < best) {
                best = d;
                LatLng nearest = t == 0 ? a : t == 1 ? b : new LatLng(a.latitude + t * (b.latitude - a.latitude),
                        a.longitude + t * (b.longitude - a.longitude));
                result = new Pair<>(t == 1 ? i + 1 : i, nearest);
            }
        }
        return result;
    }
}
