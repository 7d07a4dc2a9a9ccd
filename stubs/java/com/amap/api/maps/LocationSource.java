// Stands in for the AMap SDK (interface LocationSource), written from its callers: a source of the phone's
// position for the map's my-location layer.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
