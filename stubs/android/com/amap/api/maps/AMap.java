// Stand-in for the AMap 3D map (the renderer is not rebuilt): keeps the markers, polylines and camera
// the app gives it, and runs the LocationSource (activate while my-location is on, deactivate when off).
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private LatLng target;
    private float zoom = 10;

    /**
     * Ignored here, whereas the AMap map uses this style to draw its position marker.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        activate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            activate();
        } else if (locationSource != null) {
            locationSource.deactivate();
        }
    }

    private void activate() {
        if (myLocationEnabled && locationSource != null) {
            // This listener drops every fix, so no position dot is ever drawn, unlike the AMap
            // map, which shows each location the source hands it.
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // the blue dot is not drawn
                }
            });
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }

    /** The camera's centre (null until moved there) and zoom. */
    public LatLng getCameraTarget() {
        // The AMap SDK exposes the centre and zoom through getCameraPosition instead.
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    public void setMapTextZIndex(int zIndex) {
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }
}
