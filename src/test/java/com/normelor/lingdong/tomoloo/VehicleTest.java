package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.normelor.lingdong.tomoloo.bluetooth.DiscoverActivity;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    @Test
    public void scanListsTheVehicleAndATapConnectsWithThePasswordTyped() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = App.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        DiscoverActivity discover = App.start(new Intent(main, DiscoverActivity.class), DiscoverActivity.class);
        vehicle.advertise();
        App.idle();
        ListView list = (ListView) discover.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = (EditText) shadowOf(dialog).getView();
        password.setText("123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.waitFor(discover::isFinishing);
        assertEquals("123456", MyApplication.preferences.getString(Vehicle.ADDRESS, null));
        assertTrue(vehicle.received.contains("CODE=123456"));
    }
}
