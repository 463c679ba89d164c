/*
 * Tests how the app connects to the played Vehicle. A password already saved for its address is
 * sent without a dialog. A typed password meets the vehicle's CODE_OK or CODE_NG reply. The device
 * list reacts to a second pick, to a music-playing model and to a phone without Bluetooth LE.
 * tapTheVehicle drives the path from the Vehicle tab through the device list to the password
 * dialog, and type answers that dialog.
 */
package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.normelor.lingdong.tomoloo.bluetooth.DiscoverActivity;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Connecting: the saved password, the password dialog's refusals, and what CODE_OK and CODE_NG lead to. */
@RunWith(RobolectricTestRunner.class)
public class VehicleConnectTest {

    /** Opens the device list from the Vehicle tab, taps the vehicle, and waits for the password dialog. */
    static DiscoverActivity tapTheVehicle(Vehicle vehicle) {
        // No password is saved for the address here, so the tap leads to the dialog. The Vehicle
        // must be built before this call, since its constructor turns Bluetooth on and advertise
        // waits for the app's scan.
        MainActivity main = VehicleTest.vehicleTab();
        main.findViewById(R.id.vehicle_bluetooth).performClick();
        DiscoverActivity discover = App.start(App.nextStarted(main), DiscoverActivity.class);
        vehicle.advertise();
        App.idle();
        // Item 0 is the single advertised vehicle.
        shadowOf((ListView) discover.findViewById(R.id.listView)).performItemClick(0);
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return discover;
    }

    /**
     * Fills the latest dialog's custom view, which must be an EditText, then presses OK. It then
     * idles so the vehicle's reply and the app's answer to it are handled before the caller
     * checks.
     */
    static void type(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aSavedPasswordIsSentWithoutAsking() {
        Vehicle vehicle = new Vehicle();
        VehicleTest.vehicleTab();
        vehicle.connect();
        // connect() saved 123456 under the address before advertising, so the very first write is
        // the login and no dialog opens.
        assertEquals("CODE=123456", vehicle.received.get(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theVehicleConnectsAgainWhenTheAppIsOpenedAgain() {
        Vehicle vehicle = new Vehicle();
        VehicleTest.vehicleTab();
        vehicle.connect();
        // received is cleared so the second connect() waits for a new CODE=123456 write, not the
        // one left from the first login.
        App.newBluetoothService();
        vehicle.received.clear();
        VehicleTest.vehicleTab();
        vehicle.connect();
        assertTrue(vehicle.connected());
    }

    @Test
    public void pickingTheConnectedVehicleAgainClosesItsFormerLink() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = VehicleTest.vehicleTab();
        vehicle.connect();
        main.findViewById(R.id.vehicle_bluetooth).performClick();
        DiscoverActivity discover = App.start(App.nextStarted(main), DiscoverActivity.class);
        vehicle.advertise();
        App.idle();
        shadowOf((ListView) discover.findViewById(R.id.listView)).performItemClick(0);
        // Link 0 comes from connect() and link 1 from the pick; opening the second must close the
        // first.
        assertEquals(2, vehicle.links.size());
        assertTrue(shadowOf(vehicle.links.get(0)).isClosed());
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        Vehicle vehicle = new Vehicle();
        tapTheVehicle(vehicle);
        // An empty entry only gets a toast; nothing reaches the vehicle.
        type("");
        assertEquals(text(R.string.validation_error_password_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(vehicle.received.isEmpty());
    }

    @Test
    public void aWrongPasswordAsksAgainAndTheThirdDropsTheLink() {
        Vehicle vehicle = new Vehicle();
        tapTheVehicle(vehicle);
        // Each of the first two wrong passwords gets CODE_NG, a toast and a new dialog object
        // while the link stays up. The third closes the link, shows another message and leaves no
        // password saved for the address.
        for (int i = 0; i < 2; i++) {
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            type("111111");
            assertEquals(text(R.string.bluetooth_alert_connect_error1_message), ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != asked);
            assertTrue(vehicle.connected());
        }
        type("111111");
        assertFalse(vehicle.connected());
        assertEquals(text(R.string.bluetooth_alert_connect_error3_message), ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.preferences.getString(Vehicle.ADDRESS, null));
    }

    @Test
    public void aModelThatPlaysMusicGetsTheBluetoothSettingsDialog() {
        Vehicle vehicle = new Vehicle();
        DiscoverActivity discover = tapTheVehicle(vehicle);
        // The model name arrives before the password. After CODE_OK the music settings dialog
        // shows, and the device list stays open until that dialog is closed.
        vehicle.send("imoogoo-toml02");
        App.idle();
        type("123456");
        Dialog music = ShadowDialog.getLatestDialog();
        assertTrue(music.isShowing());
        assertFalse(discover.isFinishing());
        music.findViewById(R.id.ble_music_set_close).performClick();
        assertTrue(discover.isFinishing());
    }

    @Test
    public void withoutBluetoothLeTheDeviceListClosesAtOnce() {
        // No Vehicle is built, so the LE feature and adapter stay at Robolectric's defaults. The
        // controller is kept so the activity, already finishing after setup, can be destroyed.
        MainActivity main = VehicleTest.vehicleTab();   // no Vehicle: the phone lacks Bluetooth LE
        main.findViewById(R.id.vehicle_bluetooth).performClick();
        ActivityController<DiscoverActivity> discover = Robolectric.buildActivity(DiscoverActivity.class, App.nextStarted(main)).setup();
        assertTrue(discover.get().isFinishing());
        discover.destroy();
    }
}
