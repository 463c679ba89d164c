package com.normelor.lingdong.tomoloo;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.normelor.lingdong.tomoloo.ui.MainActivity;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the Lights tab as MainActivity hosts it, and the vehicle it talks to. */
final class LightsTab {
    final Vehicle vehicle = new Vehicle();
    MainActivity main;

    /** The app opens on the Vehicle tab, the vehicle in range logs in and tells its model name, then the Lights tab. */
    static LightsTab connected(String modelName) {
        LightsTab tab = new LightsTab();
        tab.main = App.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        tab.vehicle.connect();
        Vehicle.later(700);
        tab.vehicle.send(modelName);
        tab.click(R.id.tab_lights);
        return tab;
    }

    /** The Lights tab with no vehicle connected. */
    static LightsTab notConnected() {
        LightsTab tab = new LightsTab();
        tab.main = App.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        tab.click(R.id.tab_lights);
        return tab;
    }

    /** The connected vehicle tells another model name, and the app is opened again on the Lights tab. */
    void reopen(String modelName) {
        vehicle.send(modelName);
        App.idle();
        main = App.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        click(R.id.tab_lights);
    }

    View view(int id) {
        return main.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        App.idle();
    }

    /** A finger put down and lifted at (x, y) on the view. */
    void touch(int id, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view(id).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        App.idle();
    }

    /** A finger lifted off the slider at the pixel where it shows the given progress. */
    void slide(int id, int progress) {
        SeekBar bar = (SeekBar) view(id);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        int x = 0;
        while (Math.round(x * (float) bar.getMax() / track) < progress) {
            x++;
        }
        touch(id, bar.getPaddingLeft() + x, bar.getHeight() / 2f);
        Assert.assertEquals("no pixel shows " + progress, progress, bar.getProgress());
    }

    /** What the app last wrote to the vehicle. */
    String last() {
        return vehicle.received.isEmpty() ? null : vehicle.received.get(vehicle.received.size() - 1);
    }
}
