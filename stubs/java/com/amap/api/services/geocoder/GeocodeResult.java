// Stands in for the AMap SDK (class GeocodeResult), written from its callers: only named by
// GeocodeSearch.OnGeocodeSearchListener, since nothing asks for forward geocoding.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}
