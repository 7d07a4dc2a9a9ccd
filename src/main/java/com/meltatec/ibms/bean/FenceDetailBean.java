/*
 * Reply holder for one fence: result, message and data whose coordinate_set lists the fence
 * vertices. LatLng also has a two-string constructor, so code can build vertices itself as well as
 * read them from a reply.
 */
package com.meltatec.ibms.bean;

import java.util.List;

/**
 * elefence/getElementInfo reply (addElement is read with it too, result and message only).
 */
public class FenceDetailBean {

    private String result;
    private String message;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null when the reply has no coordinates; an empty list means a fence with no vertices.
         */
        private List<LatLng> coordinate_set;

        public List<LatLng> getCoordinate_set() {
            return coordinate_set;
        }

        public void setCoordinate_set(List<LatLng> coordinate_set) {
            this.coordinate_set = coordinate_set;
        }

        /**
         * A fence vertex in map (GCJ-02) coordinates, kept as decimal strings.
         */
        public static class LatLng {

            /**
             * Kept as strings so the decimal text stays unchanged. A caller that needs numbers
             * must parse them, for example Double.parseDouble("22.5431").
             */
            private String lat;
            private String lng;

            public LatLng(String lat, String lng) {
                this.lat = lat;
                this.lng = lng;
            }

            public String getLat() {
                return lat;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public String getLng() {
                return lng;
            }

            public void setLng(String lng) {
                this.lng = lng;
            }
        }
    }
}
