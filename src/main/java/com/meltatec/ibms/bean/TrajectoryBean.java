/*
 * Holds the device/appTrajectory reply: result and message, one TrajectoryData for the track, and
 * its fixes as TrajectoryDataData in the reply's order. The numbers the reply sends as text
 * (start_time, sumTrade, createtime, distance, speed) stay strings, and whoever uses them must
 * parse them; only lat and lng are doubles. A missing field stays null, or 0.0 for the
 * coordinates.
 */
package com.meltatec.ibms.bean;

import java.util.List;

/**
 * device/appTrajectory reply: the track's day (start_time, epoch seconds), its length in km
 * (sumTrade) and its GPS fixes in data.data.
 */
public class TrajectoryBean {

    private String result;
    private String message;
    private TrajectoryData data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public TrajectoryData getData() {
        return data;
    }

    public void setData(TrajectoryData data) {
        this.data = data;
    }

    public static class TrajectoryData {

        /**
         * Epoch seconds, not milliseconds: multiply by 1000 before handing it to Date or Calendar,
         * or the day lands near the epoch.
         */
        private String start_time;
        private String sumTrade;
        /**
         * Null when the reply has no fixes; check before drawing a track from it.
         */
        private List<TrajectoryDataData> data;

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getSumTrade() {
            return sumTrade;
        }

        public void setSumTrade(String sumTrade) {
            this.sumTrade = sumTrade;
        }

        public List<TrajectoryDataData> getData() {
            return data;
        }

        public void setData(List<TrajectoryDataData> data) {
            this.data = data;
        }
    }

    /**
     * One fix: raw GPS lat/lng, its time, distance (km) and speed (km/h).
     */
    public static class TrajectoryDataData {

        /**
         * Doubles default to 0.0 when the reply lacks them, and 0.0, 0.0 is a real point, so a
         * missing coordinate cannot be told apart from these fields alone.
         */
        private double lat;
        private double lng;
        private String createtime;
        /**
         * Distance and speed are text in km and km/h; parse them before any arithmetic.
         */
        private String distance;
        private String speed;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }
    }
}
