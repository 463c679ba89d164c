/*
 * Robolectric tests check rules behind the ride screen. They cover which vehicle frames
 * GaoMapActivity accepts and how it shows them, the text formats of the two time helpers, and
 * whether the ride clock stops after the screen is recreated. They also check what start and back
 * do when no vehicle is connected or the map panel is open. The screen tests run through the Rides
 * helper, which opens GaoMapActivity from the vehicle tab's map button and plays the vehicle.
 */
package com.normelor.lingdong.tomoloo;

import static com.normelor.lingdong.tomoloo.Rides.click;
import static com.normelor.lingdong.tomoloo.Rides.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.amap.GaoMapActivity;
import com.normelor.lingdong.tomoloo.amaputils.GaoChangeToHour;
import com.normelor.lingdong.tomoloo.utils.ChangeToHour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RidesRulesTest {

    @Test
    public void framesNeedTheirCheckByteAndBatteryAndShortFrameSpeedAreCapped() {
        Rides rides = new Rides().connect();
        GaoMapActivity ride = rides.openRide();
        // This raw frame is expected to be dropped, so the speed still reads its initial 0.0 km/h.
        rides.vehicle.send("AAA10032016800000ABB");
        App.idle();
        assertEquals("0.0 km/h", text(ride, R.id.sports_speed_value));

        // Frames built by rides.frame are accepted and fill the speed, battery and
        // sports_show_value05 fields.
        rides.frame("A1", "00C801680000");
        assertEquals("36.00km/h", text(ride, R.id.sports_speed_value));
        assertEquals("100.0%", text(ride, R.id.sports_show_value06));
        assertEquals("12.00", text(ride, R.id.sports_show_value05));
        // A slower frame lowers the live speed to 10.00, while sports_show_value03 keeps 36.00, so
        // that field holds the highest speed seen so far.
        rides.frame("A1", "003200640000");
        assertEquals("10.00km/h", text(ride, R.id.sports_speed_value));
        assertEquals("36.00", text(ride, R.id.sports_show_value03));

        // The shorter frame is accepted too, changing speed to 20.00 km/h and battery to 50.0%,
        // with the highest speed left at 36.00.
        rides.vehicle.send("AAF132FA00BB");
        App.idle();
        assertEquals("20.00km/h", text(ride, R.id.sports_speed_value));
        assertEquals("50.0%", text(ride, R.id.sports_show_value06));
        assertEquals("36.00", text(ride, R.id.sports_show_value03));
    }

    @Test
    public void timeIsWrittenWithWholeHoursAndMinutes() {
        // GaoChangeToHour.change writes whole hours, minutes and seconds without padding, e.g.
        // 7259 s = 2 h 0 m 59 s. Its changeTomin pads minutes and seconds but not hours, while
        // ChangeToHour.changeTomin also pads hours to two digits, e.g. 36005 s = 10:00:05.
        assertEquals("0 h 59 m 59 s", GaoChangeToHour.change(3599));
        assertEquals("1 h 0 m 0 s", GaoChangeToHour.change(3600));
        assertEquals("1 h 1 m 0 s", GaoChangeToHour.change(3660));
        assertEquals("2 h 0 m 59 s", GaoChangeToHour.change(7259));
        assertEquals("0:02:05", GaoChangeToHour.changeTomin(125));
        assertEquals("1:00:00", GaoChangeToHour.changeTomin(3600));
        assertEquals("1:01:00", GaoChangeToHour.changeTomin(3660));
        assertEquals("00:59:59", ChangeToHour.changeTomin(3599));
        assertEquals("01:00:00", ChangeToHour.changeTomin(3600));
        assertEquals("10:00:05", ChangeToHour.changeTomin(36005));
    }

    @Test
    public void aRideScreenTurnedMidRideLeavesNoClockTicking() throws Exception {
        Rides rides = new Rides().connect();
        GaoMapActivity ride = rides.openRide();
        click(ride, R.id.sports_start);
        // The ride is started and then the screen is recreated. The clock it shows must then hold
        // still through more than a second of real time and the posted work that follows.
        ride.recreate();
        App.idle();
        int seconds = Rides.seconds(ride, R.id.home_current_time);
        Thread.sleep(1200);
        App.idle();
        assertEquals(seconds, Rides.seconds(ride, R.id.home_current_time));
    }

    @Test
    public void startWithoutTheVehicleSaysSoAndBackClosesTheMapBeforeLeaving() {
        // Without connect(), start raises the vehicle_not_connected alert, and the start button
        // stays visible because no ride began.
        GaoMapActivity ride = new Rides().openRide();
        click(ride, R.id.sports_start);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ride.getString(R.string.vehicle_not_connected),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, ride.findViewById(R.id.fl_sports_start).getVisibility());
        dialog.dismiss();

        click(ride, R.id.sports_map);
        // With the map panel open, the first back press only hides map_show and keeps the screen;
        // the second press finishes it.
        ride.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, ride.findViewById(R.id.map_show).getVisibility());
        assertFalse(ride.isFinishing());
        ride.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ride.isFinishing());
    }
}
