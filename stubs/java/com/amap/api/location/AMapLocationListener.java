// Stands in for the AMap SDK (interface AMapLocationListener), written from its callers.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
