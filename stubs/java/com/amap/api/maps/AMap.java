// Stands in for the AMap SDK (class AMap), written from its callers: keeps the markers, lines, polygons,
// camera, info-window adapter and listeners that the code sets, and calls the listeners when its MapView
// is tapped (or through clickMap/clickMarker). Its my-location layer takes fixes from the LocationSource
// set, or else from an AMapLocationClient of its own.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    /** Locate once and move the camera to the fix. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 10f, 0f, 0f);
    int centerX = -1, centerY = -1;
    Marker infoWindowMarker;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private String mapLanguage = "zh_cn";
    boolean myLocationEnabled;
    Location myLocation;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private LocationSource locationSource, ownSource, activeSource;
    private boolean paused, firstFix;

    private final LocationSource.OnLocationChangedListener layerListener = location -> {
        if (activeSource == null || location == null) {
            return;
        }
        myLocation = location;
        if (firstFix && myLocationType == LOCATION_TYPE_LOCATE) {
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        firstFix = false;
        refresh();
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapLanguage(String language) {
        mapLanguage = language;
    }

    public String getMapLanguage() {
        return mapLanguage;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        refresh();
        return polygon;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = camera;
        if (update.position != null) {
            c = update.position;
        } else if (update.target != null) {
            c = new CameraPosition(update.target, c.zoom, c.tilt, c.bearing);
        } else if (update.bounds != null) {
            c = mapView.fit(update.bounds, update.padding, c);
        }
        camera = c;
        refresh();
    }

    /**
     * This jumps straight to the new camera with no animation, while the SDK eases the camera
     * there over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Screen point (pixels) where the camera target is drawn. */
    public void setPointToCenter(int x, int y) {
        centerX = x;
        centerY = y;
        refresh();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
        updateLocationLayer();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationLayer();
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        // Only the style's location type is taken here, while the SDK also applies the style's
        // look and update interval.
        myLocationType = style.getMyLocationType();
        refresh();
    }

    public Location getMyLocation() {
        return myLocation;
    }

    /**
     * This returns every marker added, in insertion order, including ones outside the view,
     * whereas the SDK lists only the markers now on screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /** A tap on the map away from any marker. */
    public void clickMap(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /** A tap on a marker: its listener, or else the marker's info window. */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    // Called by Marker, Polyline and Polygon.

    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = marker;
        mapView.setInfoWindow(view);
    }

    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            mapView.setInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && infoWindowMarker == marker;
    }

    public void removeOverlay(Object overlay) {
        if (overlay instanceof Marker) {
            hideInfoWindow((Marker) overlay);
        }
        markers.remove(overlay);
        polylines.remove(overlay);
        polygons.remove(overlay);
        refresh();
    }

    public void refresh() {
        mapView.invalidate();
        if (infoWindowMarker != null) {
            mapView.requestLayout();
        }
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        updateLocationLayer();
    }

    private void updateLocationLayer() {
        boolean want = myLocationEnabled && !paused;
        if (locationSource == null && ownSource == null) {
            ownSource = new OwnLocationSource();
        }
        LocationSource source = locationSource != null ? locationSource : ownSource;
        if (activeSource != null && (!want || activeSource != source)) {
            LocationSource old = activeSource;
            activeSource = null;
            old.deactivate();
        }
        if (want && activeSource == null) {
            activeSource = source;
            firstFix = true;
            source.activate(layerListener);
        }
        refresh();
    }

    private final class OwnLocationSource implements LocationSource, AMapLocationListener {
        private AMapLocationClient client;
        private OnLocationChangedListener listener;

        @Override
        public void activate(OnLocationChangedListener l) {
            listener = l;
            try {
                client = new AMapLocationClient(mapView.getContext());
            } catch (Exception e) {
                return;
            }
            client.setLocationListener(this);
            client.setLocationOption(new AMapLocationClientOption());
            client.startLocation();
        }

        @Override
        public void deactivate() {
            if (client != null) {
                client.onDestroy();
            }
            client = null;
            listener = null;
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (listener != null && location.getErrorCode() == 0) {
                listener.onLocationChanged(location);
            }
        }
    }
}
