/*
 * Converts points between WGS-84, GCJ-02 and BD-09 coordinates. The WGS-84 to GCJ-02 step adds
 * offsets from two polynomial-and-sine series, evaluated relative to a fixed centre point and
 * converted to degrees for the point's latitude. The GCJ-02 to BD-09 step turns the point in polar
 * form and then shifts it. The way back from GCJ-02 has no closed form, so gcj02towgs84 repeats
 * the forward step. Every method returns a new point and leaves its argument unchanged.
 */
package com.meltatec.ibms.util;

/**
 * Coordinate systems: WGS-84 (GPS), GCJ-02 (the offset system of maps in China, AMap) and BD-09
 * (Baidu, derived from GCJ-02). Points outside China are not offset.
 */
public class GPSTransformer {

    private static final double PI = Math.PI;
    private static final double X_PI = PI * 3000.0 / 180.0;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static class GPSPoint {
        /**
         * Latitude and longitude in decimal degrees, as the radian conversion in wgs84togcj02
         * requires.
         */
        public double lat;
        public double lng;

        public GPSPoint() {
        }

        GPSPoint(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static GPSPoint wgs84tobd09(GPSPoint point) {
        return gcj02tobd09(wgs84togcj02(point));
    }

    /**
     * The inverse of wgs84togcj02, found by refining a guess until its offset matches (well under a metre).
     */
    public static GPSPoint gcj02towgs84(GPSPoint point) {
        // Starts the guess at the GCJ-02 point; each round subtracts the gap between the guess's
        // forward result and the target.
        GPSPoint wgs = new GPSPoint(point.lat, point.lng);
        for (int i = 0; i < 10; i++) {
            GPSPoint gcj = wgs84togcj02(wgs);
            double dLat = gcj.lat - point.lat;
            double dLng = gcj.lng - point.lng;
            wgs.lat -= dLat;
            wgs.lng -= dLng;
            // At most 10 rounds, stopping early once both gaps are under 1e-9 degrees, about a
            // tenth of a millimetre.
            if (Math.abs(dLat) < 1e-9 && Math.abs(dLng) < 1e-9) {
                break;
            }
        }
        return wgs;
    }

    private static GPSPoint wgs84togcj02(GPSPoint point) {
        // Outside the box the point is copied unchanged, so gcj02towgs84 also returns such points
        // as given.
        if (outOfChina(point.lat, point.lng)) {
            return new GPSPoint(point.lat, point.lng);
        }
        // Both series are evaluated at the point's offset from longitude 105 and latitude 35.
        double dLat = transformLat(point.lng - 105.0, point.lat - 35.0);
        double dLng = transformLng(point.lng - 105.0, point.lat - 35.0);
        double radLat = point.lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // dLat is divided by the meridian radius and dLng by the radius of the point's parallel,
        // so the same raw offset gives more degrees of longitude further north.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new GPSPoint(point.lat + dLat, point.lng + dLng);
    }

    private static GPSPoint gcj02tobd09(GPSPoint point) {
        double x = point.lng;
        double y = point.lat;
        // Treats (lng, lat) as an x, y point: the radius z and angle theta get small nudges that
        // depend on latitude and longitude, and then fixed shifts of 0.006 and 0.0065 are added.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new GPSPoint(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static boolean outOfChina(double lat, double lng) {
        // A rectangle, not the border, so some points just outside the country are still offset.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
