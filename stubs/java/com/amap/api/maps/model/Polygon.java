// Stands in for the AMap SDK (class Polygon), written from its callers: a closed shape the map draws until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public class Polygon {
    private final AMap map;
    private final PolygonOptions options;

    public Polygon(AMap map, PolygonOptions options) {
        this.map = map;
        this.options = options;
    }

    public PolygonOptions getOptions() {
        return options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
