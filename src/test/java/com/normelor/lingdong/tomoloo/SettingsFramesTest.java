/*
 * Checks how the settings, self-check, system-info and ride-mode screens decode hex frames that a
 * Vehicle sends, reusing the helpers of SettingsTest. Each test connects, sends frames with
 * Vehicle.send, calls App.idle and reads the widgets back. Some tests also send frames whose check
 * byte was spoiled by broken, or frames of an unexpected type. The screen must then keep what it
 * showed before.
 */
package com.normelor.lingdong.tomoloo;

import static com.normelor.lingdong.tomoloo.SettingsTest.connect;
import static com.normelor.lingdong.tomoloo.SettingsTest.model;
import static com.normelor.lingdong.tomoloo.SettingsTest.open;
import static com.normelor.lingdong.tomoloo.SettingsTest.openSettings;
import static com.normelor.lingdong.tomoloo.SettingsTest.shown;
import static com.normelor.lingdong.tomoloo.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.SeekBar;

import com.normelor.lingdong.tomoloo.ui.CheckInfoActivity;
import com.normelor.lingdong.tomoloo.ui.CheckInfoLiangLunActivity;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.ui.ModeSelectActivity;
import com.normelor.lingdong.tomoloo.ui.SettingActivity;
import com.normelor.lingdong.tomoloo.ui.SystemInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** How the settings screens read the vehicle's frames. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFramesTest {

    /** A frame whose check byte is wrong. */
    static String broken(String frame) {
        // Keeps the first 16 hex characters and replaces the two at index 16 with 01 or 00,
        // whichever differs from what was there. It then closes with BB, so the result is always
        // 20 characters and anything past index 18 is dropped. The frame must be at least 16
        // characters long or substring throws.
        return frame.substring(0, 16) + (frame.startsWith("00", 16) ? "01" : "00") + "BB";
    }

    @Test
    public void inMilesTheTopSpeedStepFoldsIntoSevenAndSensitivityStaysWithin1To10() {
        Vehicle vehicle = new Vehicle();
        // Unit 1, set before connecting, makes the vehicle report miles, so the top-speed bar is
        // expected to have a maximum of 6.
        vehicle.unit = "1";
        MainActivity main = connect(vehicle);
        Vehicle.later(700);
        SettingActivity settings = openSettings(main, vehicle);
        SeekBar max = (SeekBar) settings.findViewById(R.id.seekBar_max);
        SeekBar sensitivity = (SeekBar) settings.findViewById(R.id.seekBar_sensitivity);
        assertEquals(6, max.getMax());

        // byte b: sensitivity in the high nibble, the top-speed step (1-10) in the low one
        String[][] replies = {{"02", "1", "1"}, {"F6", "3", "10"}, {"57", "4", "5"}, {"58", "5", "5"}, {"5A", "6", "5"}};
        // Worked cases: 02 is step 2 at progress 1, and its sensitivity 0 is raised to 1. F6 is
        // sensitivity 15 held at 10, with step 6 at progress 3. Steps 7, 8 and 10 (57, 58, 5A)
        // land on progress 4, 5 and 6.
        for (String[] reply : replies) {
            vehicle.send("AAF604" + reply[0] + "00BB");
            App.idle();
            assertEquals(reply[0], Integer.parseInt(reply[1]), max.getProgress());
            assertEquals(reply[0], Integer.parseInt(reply[2]), sensitivity.getProgress());
        }
    }

    @Test
    public void autoPowerOffRowIsTheMinutesOver30HeldWithinTheFiveRows() {
        Vehicle vehicle = new Vehicle();
        SettingActivity settings = openSettings(connect(vehicle), vehicle);
        // Each pair is the byte after FA and the row expected to be checked. 0x0A is 10 minutes,
        // and 10/30 is row 0. 0x3C is 60, so row 2. 0xFF is 255, and 255/30 is 8, held at the last
        // row, 4.
        String[][] replies = {{"FF", "4"}, {"0A", "0"}, {"3C", "2"}};
        for (String[] reply : replies) {
            vehicle.send("AAFA" + reply[0] + "0000BB");
            App.idle();
            settings.findViewById(R.id.ll_setting_shutdown_time).performClick();
            App.idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(Integer.parseInt(reply[1]), dialog.getListView().getCheckedItemPosition());
            // Cancel closes each dialog without sending, which the check for no AABF frame relies
            // on.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        assertFalse(vehicle.received.stream().anyMatch(s -> s.startsWith("AABF")));
    }

    @Test
    public void systemInfoReadsBothVersionFramesAndDropsFramesThatFailTheirCheck() {
        Vehicle vehicle = new Vehicle();
        SettingActivity settings = openSettings(connect(vehicle), vehicle);
        SystemInfoActivity info = open(settings, R.id.ll_setting_system_information, SystemInfoActivity.class).get();

        // Read as tenths, 19 (25) becomes firmware 2.5 and 0A (10) becomes software 1.0.
        vehicle.send("AAF9190A00BB");   // firmware first here
        App.idle();
        assertEquals("2.5", shown(info, R.id.system_info_firmware));
        assertEquals("1.0", shown(info, R.id.system_info_software));

        // Neither frame may change the versions: the A3 frame fails its check byte, and the valid
        // A1 frame is not read as a version frame.
        vehicle.send(broken(Vehicle.frame("A3", "0000" + "1E28" + "0000")));
        vehicle.send(Vehicle.frame("A1", "0000" + "1E28" + "0000"));
        App.idle();
        assertEquals("2.5", shown(info, R.id.system_info_firmware));
        assertEquals("1.0", shown(info, R.id.system_info_software));
    }

    /** Sends self-check bits and reads the rows back: "1" for a fault, "0" for OK. */
    static String rows(Vehicle vehicle, Activity check, String frame, int... ids) {
        vehicle.send(frame);
        App.idle();
        StringBuilder shownRows = new StringBuilder();
        for (int id : ids) {
            // A row with any text other than the fault or OK string counts as "-", so it fails the
            // comparison instead of passing as OK.
            shownRows.append(shown(check, id).equals(text(R.string.check_info_fault)) ? "1"
                    : shown(check, id).equals(text(R.string.check_info_ok)) ? "0" : "-");
        }
        return shownRows.toString();
    }

    @Test
    public void selfCheckRowsFollowTheirBitsOfTheLatestA3FrameOnly() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connect(vehicle);
        model(vehicle, "imoogoo-toml06");
        SettingActivity settings = openSettings(main, vehicle);
        Activity check = open(settings, R.id.ll_setting_self_check, CheckInfoLiangLunActivity.class).get();
        int[] five = {R.id.self_check_lianglun01, R.id.self_check_lianglun02, R.id.self_check_lianglun03,
                R.id.self_check_lianglun04, R.id.self_check_lianglun05};
        // The five rows read bits 4 down to 0 of the second byte. 1F sets all five. E4 is
        // 11100100, where only bit 2 of those is set, so only the third row faults.
        assertEquals("11111", rows(vehicle, check, Vehicle.frame("A3", "00" + "1F" + "00000000"), five));
        assertEquals("00100", rows(vehicle, check, Vehicle.frame("A3", "00" + "E4" + "00000000"), five));
        // A bad check byte here, and an A2 frame below carrying the same bits, are both ignored,
        // so the E4 result stays.
        assertEquals("00100", rows(vehicle, check, broken(Vehicle.frame("A3", "00" + "1F" + "00000000")), five));
        assertEquals("00100", rows(vehicle, check, Vehicle.frame("A2", "00" + "1F" + "00000000"), five));
        check.finish();
        settings.finish();

        model(vehicle, "imoogoo-toml11");
        settings = openSettings(main, vehicle);
        check = open(settings, R.id.ll_setting_self_check, CheckInfoActivity.class).get();
        int[] four = {R.id.self_check01, R.id.self_check02, R.id.self_check03, R.id.self_check04};
        // The four-row screen reads the high four bits. 0F sets only low bits and shows no fault,
        // while 60 (bits 5 and 6) faults the middle two rows.
        assertEquals("0000", rows(vehicle, check, Vehicle.frame("A3", "00" + "0F" + "00000000"), four));
        assertEquals("0110", rows(vehicle, check, Vehicle.frame("A3", "00" + "60" + "00000000"), four));
        assertEquals("0110", rows(vehicle, check, broken(Vehicle.frame("A3", "00" + "F0" + "00000000")), four));
    }

    @Test
    public void rideModeIgnoresTheVehicleWhileATapIsSentAndModesItDoesNotKnow() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connect(vehicle);
        vehicle.send("AAF6010000BB");
        App.idle();
        ModeSelectActivity mode = open(main, R.id.vehicle_mode, ModeSelectActivity.class).get();
        assertTrue(mode.findViewById(R.id.mode_begin).isSelected());

        mode.findViewById(R.id.ll_intemerdiate).performClick();
        // Sent right after the tap, this 01 reply must not undo the chosen mode.
        vehicle.send("AAF6010000BB");
        App.idle();
        assertTrue(mode.findViewById(R.id.mode_inter).isSelected());
        Vehicle.later(200);
        // After Vehicle.later(200) the screen listens again, but 02 is a mode it does not map, so
        // mode_inter stays selected.
        vehicle.send("AAF6020000BB");
        App.idle();
        assertTrue(mode.findViewById(R.id.mode_inter).isSelected());
        assertFalse(mode.findViewById(R.id.mode_begin).isSelected());
    }
}
