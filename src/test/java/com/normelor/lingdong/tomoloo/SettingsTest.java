package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.ui.ModeSelectActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The vehicle's settings screens, with the vehicle connected through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The vehicle whose password is stored is heard by the app's scan and logs in by itself. */
    static MainActivity connect(Vehicle vehicle) {
        MyApplication.preferences.edit().putString(Vehicle.ADDRESS, vehicle.password).commit();
        MainActivity main = App.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        vehicle.advertise();
        App.waitFor(() -> vehicle.received.contains("CODE=" + vehicle.password));
        App.idle();
        return main;
    }

    /** Runs the main looper's delayed work (the screens space their frames 100-500 ms apart). */
    static void after(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rideModeShowsTheVehiclesModeAndATapSendsItsThreeFrames() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connect(vehicle);
        ModeSelectActivity mode = App.start(new Intent(main, ModeSelectActivity.class), ModeSelectActivity.class);

        vehicle.send("AAF6043500BB");
        App.idle();
        assertTrue(mode.findViewById(R.id.mode_inter).isSelected());
        assertEquals(2, MyApplication.preferences.getInt("select_mode", 0));

        mode.findViewById(R.id.ll_advanced).performClick();
        after(200);
        assertTrue(mode.findViewById(R.id.mode_advanced).isSelected());
        assertFalse(mode.findViewById(R.id.mode_inter).isSelected());
        assertEquals(3, MyApplication.preferences.getInt("select_mode", 0));
        int at = vehicle.received.indexOf("AA5F0608BB");
        assertEquals("AA6F0F06BB", vehicle.received.get(at + 1));
        assertEquals("AA7F0A07BB", vehicle.received.get(at + 2));
    }
}
