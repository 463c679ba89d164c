/*
 * Tests how the dashboard reads what the vehicle sends: short 6-byte frames, the reply to +UNIT=?,
 * a 10-byte frame with a bad check byte, and model-name replies that switch the layout. Each test
 * connects through connected. It then sends notifications and runs the main looper so the delayed
 * view updates land before the views are read.
 */
package com.normelor.lingdong.tomoloo;

import static com.normelor.lingdong.tomoloo.VehicleTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the dashboard makes of the vehicle's frames and replies: the 6-byte frames, the unit, the model, the check byte. */
@RunWith(RobolectricTestRunner.class)
public class VehicleFramesTest {

    /**
     * After login, later(700) runs the app's delayed sends, such as the +UNIT=? query, so the unit
     * reply is in place before any frame is sent.
     */
    static MainActivity connected(Vehicle vehicle) {
        MainActivity main = VehicleTest.vehicleTab();
        vehicle.connect();
        Vehicle.later(700);
        return main;
    }

    @Test
    public void sixByteFramesShowBatterySpeedTripOdometerModeAndRiding() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connected(vehicle);
        // A 6-byte frame is AA, a type byte, two data bytes, 00 and BB. Here 0x55 = 85 % and 0x64
        // = 100 read as 10.0 km/h. Trip 0x007B = 123 is 12.3 km and odometer 0x04D2 = 1234 is
        // 123.4 km.
        vehicle.send("AAF1556400BB");   // 85 %, 10.0 km/h
        vehicle.send("AAF2007B00BB");   // trip 12.3 km
        vehicle.send("AAF304D200BB");   // odometer 123.4 km
        vehicle.send("AAF6063500BB");   // advanced
        vehicle.send("AAF7000300BB");   // riding
        Vehicle.later(500);
        assertEquals("85 %", text(main, R.id.vehicle_battery_tv));
        assertEquals("10.0", text(main, R.id.vehicle_speed));
        // The pin starts at -144 degrees and turns 14.5 degrees per shown unit here, so 10.0 gives
        // 1 degree.
        assertEquals(-144 + 10 * 14.5, main.findViewById(R.id.vehicle_pin).getRotation(), 0.01);
        assertEquals("12.3", text(main, R.id.vehicle_trip));
        assertEquals("123.4", text(main, R.id.vehicle_odo));
        ImageView mode = (ImageView) main.findViewById(R.id.vehicle_mode);
        assertEquals(R.drawable.selector_mode_adv, shadowOf(mode.getDrawable()).getCreatedFromResId());
        // The mode frame also stores 3 under select_mode. While the riding state holds, tapping
        // the mode icon only shows the riding toast.
        assertEquals(3, MyApplication.preferences.getInt("select_mode", 0));
        mode.performClick();
        assertEquals(main.getString(R.string.riding), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void milesFromTheUnitReplyConvertAndCapTheGauge() {
        Vehicle vehicle = new Vehicle();
        // The Vehicle answers +UNIT=? with 1, which switches both unit labels and saves MPH.
        vehicle.unit = "1";
        MainActivity main = connected(vehicle);
        assertEquals("MPH", text(main, R.id.vehicle_speed_style));
        assertEquals(main.getString(R.string.vehicle_odo_mph), text(main, R.id.vehicle_odo_style));
        assertEquals("MPH", MyApplication.preferences.getString("unit", null));
        vehicle.send(Vehicle.frame("A1", "00" + "50" + "0190" + "0000"));   // 40 km/h = 24.8 mph
        // Trip 0x0064 = 100 and odometer 0x0003E8 = 1000, in tenths of a km, are 10.0 and 100.0
        // km, shown as 6.2 and 62.0 miles.
        vehicle.send(Vehicle.frame("A2", "00" + "0064" + "0003E8"));        // trip 10 km, odometer 100 km
        Vehicle.later(500);
        assertEquals("20.0", text(main, R.id.vehicle_speed));
        assertEquals(-144 + 20 * 14.5, main.findViewById(R.id.vehicle_pin).getRotation(), 0.01);
        assertEquals("6.2", text(main, R.id.vehicle_trip));
        assertEquals("62.0", text(main, R.id.vehicle_odo));
    }

    @Test
    public void aFrameWithAWrongCheckByteIsIgnored() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connected(vehicle);
        String frame = Vehicle.frame("A1", "00" + "40" + "0064" + "0000");
        // The first 16 hex digits are bytes 0-7. The right check byte would be
        // AA^A1^00^40^00^64^00^00 = 2F, so 00 makes the frame invalid and the dashboard keeps its
        // initial 0% and 0.0.
        vehicle.send(frame.substring(0, 16) + "00BB");
        App.idle();
        assertEquals("0%", text(main, R.id.vehicle_battery_tv));
        assertEquals("0.0", text(main, R.id.vehicle_speed));
    }

    @Test
    public void theModelNamePicksTheLayout() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connected(vehicle);
        // toml11 is stored as toml03 under car01 and gets the track button without the start-mode
        // and map rows. toml06 then shows the two-wheel mode icon and the map and hides lock and
        // track, so each model reply sets the layout again.
        vehicle.send("imoogoo-toml11");   // a three-wheeler
        App.idle();
        assertEquals("toml03", MyApplication.preferences.getString("car01", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vehicle_track_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.start_mode_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vehicle_map_ll).getVisibility());

        vehicle.send("imoogoo-toml06");   // a two-wheeler
        App.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lianglun_mode_iv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vehicle_l1_lock_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vehicle_track_btn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vehicle_map_ll).getVisibility());
    }
}
