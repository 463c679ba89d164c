/*
 * Tests the Vehicle tab's jobs against the played Vehicle: scanning and logging in, reading
 * 10-byte frames, standby and lock commands, and the mode and enjoy controls. It also covers
 * uploading a ride to the VendorServer and stopping the tab's threads and timer when the activity
 * ends. vehicleTab starts MainActivity directly. Tests then drive it by clicks, Vehicle
 * notifications and main-looper runs. text and last read a view's text and the vehicle's latest
 * write.
 */
package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.bluetooth.DiscoverActivity;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.ui.ModeSelectActivity;
import com.normelor.lingdong.tomoloo.user.LoginActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

import stubserver.Store;
import stubserver.VendorServer;

/** The vehicle's jobs, from the Vehicle tab, with the vehicle played through the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    /**
     * Starts MainActivity from a plain intent without the login screen; the vehicle tab's views
     * are found right away.
     */
    static MainActivity vehicleTab() {
        return App.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
    }

    @Test
    public void scanListsTheVehicleAndATapConnectsWithThePasswordTyped() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = vehicleTab();
        main.findViewById(R.id.vehicle_bluetooth).performClick();
        DiscoverActivity discover = App.start(App.nextStarted(main), DiscoverActivity.class);
        vehicle.advertise();
        App.idle();
        ListView list = (ListView) discover.findViewById(R.id.listView);
        // The single advertisement, heard by every scan callback, gives exactly one row.
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The device list closes after CODE_OK, the typed password is saved under the address, and
        // the login is the only write.
        App.waitFor(discover::isFinishing);
        assertEquals("123456", MyApplication.preferences.getString(Vehicle.ADDRESS, null));
        assertEquals("[CODE=123456]", vehicle.received.toString());
    }

    @Test
    public void dashboardShowsBatterySpeedTripAndOdometerFromTheFrames() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = vehicleTab();
        vehicle.connect();
        Vehicle.later(700);
        // The delayed sends include +UNIT=?; the Vehicle's default reply 0 keeps KMH.
        assertTrue(vehicle.received.contains("+UNIT=?"));
        assertEquals("KMH", text(main, R.id.vehicle_speed_style));

        // In the A1 frame, 0x40 = 64 % battery and 0x0064 = 100 reads as 10.0 km/h. A2 carries
        // trip 0x007B = 123 and odometer 0x0004D2 = 1234, both in tenths of a km.
        vehicle.send(Vehicle.frame("A1", "00" + "40" + "0064" + "0000"));   // 64 %, 10.0 km/h
        vehicle.send(Vehicle.frame("A2", "00" + "007B" + "0004D2"));        // trip 12.3 km, odometer 123.4 km
        Vehicle.later(500);
        assertEquals("64%", text(main, R.id.vehicle_battery_tv));
        assertEquals("10.0", text(main, R.id.vehicle_speed));
        // Here the pin turns 9.0625 degrees per km/h from -144, so 10.0 gives -53.375. The
        // progress bar reads 90 and 64 % picks the battery4 image.
        assertEquals(-144 + 10 * 9.0625, main.findViewById(R.id.vehicle_pin).getRotation(), 0.01);
        assertEquals(90, (int) ReflectionHelpers.getField(main.findViewById(R.id.vehicle_speed_progress), "progress"));
        assertEquals(R.mipmap.vehicle_battery4, shadowOf(((ImageView) main.findViewById(R.id.vehicle_battery)).getDrawable()).getCreatedFromResId());
        assertEquals("12.3", text(main, R.id.vehicle_trip));
        assertEquals("123.4", text(main, R.id.vehicle_odo));
    }

    @Test
    public void standbyTogglesThePowerAndFollowsTheVehiclesReply() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = vehicleTab();
        vehicle.connect();
        TextView standby = (TextView) main.findViewById(R.id.vehicle_standby);
        standby.performClick();
        // Each tap writes a standby frame, compared as upper-case hex, and flips the selection at
        // once without a reply. A later F7 state frame from the vehicle sets it again.
        assertEquals("AA0F010BBB", last(vehicle));
        assertTrue(standby.isSelected());
        standby.performClick();
        assertEquals("AA0F000CBB", last(vehicle));
        assertFalse(standby.isSelected());

        vehicle.send("AAF7000100BB");   // the vehicle reports it is on
        App.idle();
        assertTrue(standby.isSelected());
    }

    @Test
    public void lockShowsOnTheModelsThatHaveItAndLocksTheVehicle() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = vehicleTab();
        vehicle.connect();
        ImageView lock = (ImageView) main.findViewById(R.id.vehicle_l1_lock_btn);
        assertEquals(View.GONE, lock.getVisibility());
        // The lock shows only after a model reply; later(900) also runs the app's delayed +LOCK=?
        // query.
        vehicle.send("imoogoo-toml12");
        Vehicle.later(900);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(vehicle.received.contains("+LOCK=?"));

        lock.performClick();
        Vehicle.later(300);
        // A tap writes +LOCK=1 and, 300 ms later, +LOCK=?. The Vehicle stores 1 and answers the
        // query with it, which turns the icon to the locked image.
        assertEquals("[+LOCK=1, +LOCK=?]", vehicle.received.subList(vehicle.received.size() - 2, vehicle.received.size()).toString());
        assertEquals(R.mipmap.vehicle_l1_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void modeIconOpensModeSelectWhenConnectedAndWarnsWhenNot() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = vehicleTab();
        // Not connected yet: the tap opens a not-connected alert and starts no activity.
        main.findViewById(R.id.vehicle_mode).performClick();
        App.idle();
        assertEquals(main.getString(R.string.vehicle_not_connected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        vehicle.connect();
        main.findViewById(R.id.vehicle_mode).performClick();
        assertEquals(ModeSelectActivity.class.getName(), App.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void enjoyShowsItsDialogUntilOk() {
        MainActivity main = vehicleTab();
        // The dialog stays up until its OK button is pressed.
        main.findViewById(R.id.vehicle_enjoy).performClick();
        Dialog enjoy = ShadowDialog.getLatestDialog();
        assertTrue(enjoy.isShowing());
        enjoy.findViewById(R.id.enjoy_ok).performClick();
        assertFalse(enjoy.isShowing());
    }

    @Test
    public void aRideOf90SecondsIsUploadedForTheLoggedInRider() throws Exception {
        // The shared server is reset and given one account. The rider logs in through the login
        // screen so the upload carries that account's id.
        VendorServer server = VendorServer.shared();
        server.reset();
        Store.Account rider = new Store.Account();
        rider.email = "rider@example.com";
        rider.password = "secret";
        server.store.add(rider);
        LoginActivity login = App.launch();
        ((EditText) login.findViewById(R.id.et_login_email)).setText(rider.email);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(rider.password);
        login.findViewById(R.id.tv_login).performClick();
        Intent next = App.nextStarted(login);

        Vehicle vehicle = new Vehicle();
        App.start(next, MainActivity.class);
        vehicle.connect();
        // A 12.5 km/h frame (0x7D = 125) goes out every fifth 200 ms step, about one a second,
        // until a ride reaches the server. The loop fails after 900 steps, about three minutes.
        for (int i = 0; server.store.rides.isEmpty(); i++) {   // riding at 12.5 km/h, a frame a second
            assertTrue("no ride uploaded", i < 900);
            if (i % 5 == 0) {
                vehicle.send(Vehicle.frame("A1", "00" + "50" + "007D" + "0000"));
            }
            Thread.sleep(200);
            App.idle();
        }
        // One more second passes so that any further upload would show in the count.
        Thread.sleep(1000);
        App.idle();
        assertEquals(1, server.store.rides.size());
        Store.Ride ride = server.store.rides.get(0);
        assertEquals(rider.id, ride.userId);
        // Speeds arrive in m/s: 12.5 / 3.6 ≈ 3.47, and 90 s at that speed is 312.5 m, checked
        // within 1.
        assertEquals(12.5 / 3.6, ride.topSpeed, 0.001);
        assertEquals(12.5 / 3.6 * 90, ride.mileage, 1);
    }

    @Test
    public void closingTheAppEndsTheRideTimerAndTheMusicLoop() throws Exception {
        // The rider counts as logged in without the server. A speed frame and a visit to the
        // lights tab come before the wait for the ride timer.
        MyApplication.preferences.edit().putBoolean("isLogin", true).commit();
        Vehicle vehicle = new Vehicle();
        ActivityController<MainActivity> main = App.control(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        vehicle.connect();
        vehicle.send(Vehicle.frame("A1", "00" + "50" + "007D" + "0000"));
        main.get().findViewById(R.id.tab_lights).performClick();
        App.idle();
        // Fragments are found by tags made from the tab ids. The private threads and timer are
        // read by reflection once challengeTime is set.
        Fragment dashboard = main.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_vehicle));
        Fragment lights = main.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_lights));
        App.waitFor(() -> ReflectionHelpers.getField(dashboard, "challengeTime") != null);
        Thread read = ReflectionHelpers.getField(dashboard, "ReadThread");
        Thread music = ReflectionHelpers.getField(lights, "randomThread");
        Timer timer = ReflectionHelpers.getField(dashboard, "challengeTime");

        // Ending the activity must end both threads within two seconds each and cancel the timer.
        // A cancelled Timer rejects schedule with IllegalStateException, which is the passing
        // path.
        main.pause().stop().destroy();
        read.join(2000);
        music.join(2000);
        assertFalse(read.isAlive());
        assertFalse(music.isAlive());
        try {
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the ride timer still runs");
        } catch (IllegalStateException cancelled) {
            // a cancelled Timer takes no more tasks
        }
    }

    /**
     * Reads the shown text of a TextView in the activity.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Takes the newest write the vehicle received; received must not be empty.
     */
    static String last(Vehicle vehicle) {
        return vehicle.received.get(vehicle.received.size() - 1);
    }
}
