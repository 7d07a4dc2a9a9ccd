// Stands in for the AMap SDK (class MyLocationStyle), written from its callers: how the map shows the phone's position.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int myLocationType = 1;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
