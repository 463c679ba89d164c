/*
 * Converts a location fix into a map LatLng using only its latitude and longitude.
 */
package com.normelor.lingdong.tomoloo.amaputils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

/**
 * 高德地图工具
 */
public class GaoUtils {
    /**
     * 定位结果转为地图坐标
     */
    public static LatLng getLocationLatLng(AMapLocation location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
