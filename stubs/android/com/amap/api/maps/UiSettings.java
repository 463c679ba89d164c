// Stand-in for the AMap map's UI settings (the renderer is not rebuilt): there are no controls to show.
package com.amap.api.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
