package com.normelor.lingdong.tomoloo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.normelor.lingdong.tomoloo.amap.GaoMapActivity;
import com.normelor.lingdong.tomoloo.ui.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Test helper for the rides part: the app on its vehicle tab with location allowed, the vehicle played
 * as the vehicle tests play it, GPS fixes through Android's location shadow, and the ride screen opened
 * from the tab's map button.
 */
final class Rides {
    final Vehicle vehicle = new Vehicle();
    final MainActivity main;
    private final LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.LOCATION_SERVICE);
    private long fixAt = SystemClock.elapsedRealtimeNanos();

    Rides() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main = VehicleTest.vehicleTab();
    }

    Rides connect() {
        vehicle.connect();
        return this;
    }

    GaoMapActivity openRide() {
        main.findViewById(R.id.vehicle_map).performClick();
        return App.start(App.nextStarted(main), GaoMapActivity.class);
    }

    /** A 10-byte frame of the given type from its six data bytes in hex. */
    void frame(String type, String data) {
        vehicle.send(Vehicle.frame(type, data));
        App.idle();
    }

    /** A GPS fix, two seconds after the last one. */
    void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(12.5);
        location.setTime(System.currentTimeMillis());
        fixAt += 2_000_000_000L;
        location.setElapsedRealtimeNanos(fixAt);
        shadowOf(gps).simulateLocation(location);
        App.idle();
    }

    static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map_amap)).getMap();
    }

    /** The map's lines by their points' latitudes, e.g. "22.51-22.52 22.52-22.53". */
    static String track(AMap map) {
        StringBuilder track = new StringBuilder();
        for (Polyline line : map.getPolylines()) {
            List<LatLng> points = line.getPoints();
            track.append(track.length() > 0 ? " " : "").append(points.get(0).latitude);
            for (LatLng point : points.subList(1, points.size())) {
                track.append("-").append(point.latitude);
            }
        }
        return track.toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Seconds shown by an "H:MM:SS" clock. */
    static int seconds(Activity activity, int id) {
        String[] parts = text(activity, id).split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        App.idle();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Vehicle.later(ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        App.idle();
    }

    /** A vertical swipe on the view. */
    static void swipe(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 5, toY, 0));
    }
}
