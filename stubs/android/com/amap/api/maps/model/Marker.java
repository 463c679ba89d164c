// Stand-in for a marker on the AMap map: keeps its position and icon (nothing is drawn).
package com.amap.api.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The app's drawable or mipmap id the icon was made from. */
    public int getIconResource() {
        return icon == null ? 0 : icon.resourceId;
    }
}
