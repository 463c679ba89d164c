// Stand-in for the AMap map's blue-dot style (the renderer is not rebuilt): the settings are accepted.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle interval(long interval) {
        return this;
    }
}
