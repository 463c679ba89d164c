// Stand-in for Google Play services' map (the renderer is not rebuilt): the settings are accepted.
package com.google.android.gms.maps;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private final UiSettings uiSettings = new UiSettings();

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
