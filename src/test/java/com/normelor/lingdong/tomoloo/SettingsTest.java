/*
 * Drives the vehicle settings screens end to end. A MainActivity is started and a Vehicle
 * connects. The settings, password, self-check, system-info and ride-mode screens are then opened
 * from it and driven by clicks and by frames the Vehicle sends. The static helpers are shared with
 * SettingsFramesTest and chain as connect, then model to choose the layout, then openSettings,
 * then open for any screen reached from a row. Assertions read back widgets, toasts, dialogs,
 * saved preferences and the frames collected in vehicle.received.
 */
package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.ui.ChangePasswordActivity;
import com.normelor.lingdong.tomoloo.ui.CheckInfoActivity;
import com.normelor.lingdong.tomoloo.ui.CheckInfoLiangLunActivity;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.ui.ModeSelectActivity;
import com.normelor.lingdong.tomoloo.ui.SettingActivity;
import com.normelor.lingdong.tomoloo.ui.SystemInfoActivity;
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

/** The vehicle's settings screens, with the vehicle connected through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The Vehicle tab, and the vehicle in range logged in. */
    static MainActivity connect(Vehicle vehicle) {
        MainActivity main = App.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        vehicle.connect();
        return main;
    }

    /** The vehicle tells its model name; the Vehicle tab stores the model the screens lay out by. */
    static void model(Vehicle vehicle, String name) {
        // The name goes out as a plain string, not a hex frame. Idling lets the tab store it, so
        // call this before openSettings if the layout is to follow it.
        vehicle.send(name);
        App.idle();
    }

    /** The Vehicle tab's settings icon opens the settings; the vehicle's live data marks them connected. */
    static SettingActivity openSettings(MainActivity main, Vehicle vehicle) {
        SettingActivity settings = open(main, R.id.vehicle_setting, SettingActivity.class).get();
        // With null no frame is sent and the screen stays not connected, which the not-connected
        // test relies on.
        if (vehicle != null) {
            vehicle.send(Vehicle.frame("A1", "0050000000" + "01"));
            App.idle();
        }
        return settings;
    }

    /** What a row or a button of the screen opens. */
    static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> type) {
        // The click's started intent is taken from the source activity, and the class check fails
        // the test at once if the row opened the wrong screen.
        from.findViewById(id).performClick();
        App.idle();
        Intent next = App.nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup drives the new screen through create, start and resume. The controller is returned
        // rather than the activity so a test can pause it, as the self-check tests do.
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        App.idle();
        return screen;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String shown(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Moves a slider as a finger would and lets go. */
    static void slide(SettingActivity settings, int id, int progress) {
        SeekBar bar = (SeekBar) settings.findViewById(id);
        // setProgress fires no touch callbacks, so onStopTrackingTouch is called by hand to run
        // what a released finger would.
        bar.setProgress(progress);
        settings.onStopTrackingTouch(bar);
        App.idle();
    }

    static int dialogs() {
        // The count grows with each dialog shown in the test, so callers compare before and after
        // instead of expecting a fixed number.
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void notConnectedEachSettingShowsTheNotConnectedDialog() {
        MainActivity main = App.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        // null skips the live-data frame, so the settings never count as connected.
        SettingActivity settings = openSettings(main, null);
        int[] rows = {R.id.ll_setting_change_blu_name, R.id.ll_setting_change_blu_pwd, R.id.ll_setting_shutdown_time,
                R.id.ll_setting_system_information, R.id.ll_setting_self_check, R.id.startup_zero, R.id.setting_walk_mode};
        // Each of the seven rows must add exactly one dialog carrying the not-connected message.
        for (int row : rows) {
            int before = dialogs();
            settings.findViewById(row).performClick();
            App.idle();
            assertEquals(before + 1, dialogs());
            assertEquals(text(R.string.vehicle_not_connected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        // The slid power bar snaps back to 0 and adds one more dialog, and no row may have started
        // another screen.
        slide(settings, R.id.seekBar_power, 4);
        assertEquals(0, ((SeekBar) settings.findViewById(R.id.seekBar_power)).getProgress());
        assertEquals(text(R.string.vehicle_not_connected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(rows.length + 1, dialogs());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void renameSendsTheNewNameAndRefusesABlankOne() {
        Vehicle vehicle = new Vehicle();
        SettingActivity settings = openSettings(connect(vehicle), vehicle);

        // The blank name comes first and is refused with the empty_name toast, though its dialog
        // still closes. The second pass sends SN+Rocket, and only one SN+ frame may reach the
        // vehicle.
        for (String name : new String[]{"  ", "Rocket"}) {
            settings.findViewById(R.id.ll_setting_change_blu_name).performClick();
            App.idle();
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.bluetooth_new_name)).setText(name);
            rename.findViewById(R.id.change_name_ok).performClick();
            App.idle();
            assertFalse(rename.isShowing());
        }
        assertEquals(text(R.string.change_name_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(text(R.string.empty_name)));
        assertEquals(1, vehicle.received.stream().filter(s -> s.startsWith("SN+")).count());
        assertTrue(vehicle.received.contains("SN+Rocket"));
    }

    @Test
    public void devicePasswordIsCheckedThenSentAndSaved() {
        Vehicle vehicle = new Vehicle();
        SettingActivity settings = openSettings(connect(vehicle), vehicle);
        ChangePasswordActivity change = open(settings, R.id.ll_setting_change_blu_pwd, ChangePasswordActivity.class).get();

        // Rows run in order, each with the old, new and confirm entries and the toast expected.
        // The cases are an empty field, a wrong old password, five digits, seven digits and a
        // mismatch, then success with old password 123456. Only the last makes the screen finish.
        String[][] wrong = {
                {"", "654321", "654321", text(R.string.label_is_empty)},
                {"111111", "654321", "654321", text(R.string.validation_error_old_password)},
                {"123456", "65432", "65432", text(R.string.validation_error_password_too_short)},
                {"123456", "6543210", "6543210", text(R.string.validation_error_password_too_long)},
                {"123456", "654321", "654320", text(R.string.validation_error_password_not_match)},
                {"123456", "654321", "654321", text(R.string.validation_password_success)},
        };
        for (int i = 0; i < wrong.length; i++) {
            String[] entry = wrong[i];
            ((EditText) change.findViewById(R.id.enter_old_password)).setText(entry[0]);
            ((EditText) change.findViewById(R.id.enter_new_password)).setText(entry[1]);
            ((EditText) change.findViewById(R.id.confirm_new_password)).setText(entry[2]);
            change.findViewById(R.id.change_password_save).performClick();
            App.idle();
            assertEquals(entry[3], ShadowToast.getTextOfLatestToast());
            assertEquals(i == wrong.length - 1, change.isFinishing());
        }
        // Only the accepted password goes out, as SC+ with the new value, and it is saved under
        // bluetooth_password.
        assertEquals(1, vehicle.received.stream().filter(s -> s.startsWith("SC+")).count());
        assertTrue(vehicle.received.contains("SC+654321"));
        assertEquals("654321", MyApplication.preferences.getString("bluetooth_password", null));
    }

    @Test
    public void autoPowerOffShowsTheVehiclesChoiceAndSendsTheNewOne() {
        Vehicle vehicle = new Vehicle();
        SettingActivity settings = openSettings(connect(vehicle), vehicle);
        // 0x5A is 90 minutes, and 90/30 puts the check on row 3.
        vehicle.send("AAFA5A0000BB");
        App.idle();

        settings.findViewById(R.id.ll_setting_shutdown_time).performClick();
        App.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        // Row 1 with OK sends an AABF frame whose first value is 1E, that is 30 minutes.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(vehicle.received.contains("AABF1E05BB"));
    }

    @Test
    public void unitsAreTheVehiclesOnModelsThatTakeThemElseSavedHere() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connect(vehicle);
        SettingActivity settings = openSettings(main, vehicle);
        // With no model reported, the units are kept on the phone. MPH is saved, the top-speed bar
        // gets a maximum of 6, the mph label shows and no +UNIT frame is sent.
        settings.findViewById(R.id.setting_mile).performClick();
        App.idle();
        assertTrue(settings.findViewById(R.id.setting_mile).isSelected());
        assertEquals("MPH", MyApplication.preferences.getString("unit", null));
        assertEquals(6, ((SeekBar) settings.findViewById(R.id.seekBar_max)).getMax());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.max_speed_mph).getVisibility());
        assertFalse(vehicle.received.contains("+UNIT=1"));
        settings.finish();

        // the vehicle's unit (km) replaces the one saved here, and a tap changes it on the vehicle
        model(vehicle, "imoogoo-toml08");
        settings = openSettings(main, vehicle);
        assertTrue(settings.findViewById(R.id.setting_km).isSelected());
        assertEquals("KPH", MyApplication.preferences.getString("unit", null));
        // The tap only sends +UNIT=1, and km stays selected. After Vehicle.later(300), once the
        // vehicle's unit reads 1, mile is selected and MPH saved.
        settings.findViewById(R.id.setting_mile).performClick();
        App.idle();
        assertTrue(vehicle.received.contains("+UNIT=1"));
        assertTrue(settings.findViewById(R.id.setting_km).isSelected());
        Vehicle.later(300);
        assertEquals("1", vehicle.unit);
        assertTrue(settings.findViewById(R.id.setting_mile).isSelected());
        assertEquals("MPH", MyApplication.preferences.getString("unit", null));
    }

    @Test
    public void zeroStartAndWalkModeFollowTheVehiclesReplies() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connect(vehicle);
        model(vehicle, "imoogoo-toml08");
        SettingActivity settings = openSettings(main, vehicle);
        // After Vehicle.later(500) the screen has sent both query frames. Replies of 1 select
        // startup_non and turn walk mode on.
        Vehicle.later(500);
        assertTrue(vehicle.received.contains("+ZSST=?"));
        assertTrue(vehicle.received.contains("+CRZE=?"));
        vehicle.send("+ZSST=1");
        vehicle.send("+CRZE=1");
        App.idle();
        assertTrue(settings.findViewById(R.id.startup_non).isSelected());
        assertTrue(settings.findViewById(R.id.setting_walk_mode).isSelected());

        // Each tap sends the =0 value and then queries again, so the last frame received is the
        // query. The =0 replies then select zero start, clear walk mode and save both preferences
        // as 0.
        settings.findViewById(R.id.startup_zero).performClick();
        Vehicle.later(300);
        assertEquals("+ZSST=?", vehicle.received.get(vehicle.received.size() - 1));
        assertTrue(vehicle.received.contains("+ZSST=0"));
        vehicle.send("+ZSST=0");
        settings.findViewById(R.id.setting_walk_mode).performClick();
        Vehicle.later(300);
        assertEquals("+CRZE=?", vehicle.received.get(vehicle.received.size() - 1));
        assertTrue(vehicle.received.contains("+CRZE=0"));
        vehicle.send("+CRZE=0");
        App.idle();
        assertTrue(settings.findViewById(R.id.startup_zero).isSelected());
        assertFalse(settings.findViewById(R.id.setting_walk_mode).isSelected());
        assertEquals("0", MyApplication.preferences.getString("startup_mode", null));
        assertEquals("0", MyApplication.preferences.getString("walk_mode", null));
    }

    @Test
    public void slidersStartFromTheVehiclesReplyAndSendAfterTheConfirmDialog() {
        Vehicle vehicle = new Vehicle();
        SettingActivity settings = openSettings(connect(vehicle), vehicle);
        // Worked reply: 04 sets power to 4. 5A gives sensitivity 5 from the high nibble and step
        // 10 from the low one, which in km sits at progress 9.
        vehicle.send("AAF6045A00BB");
        App.idle();
        assertEquals(4, ((SeekBar) settings.findViewById(R.id.seekBar_power)).getProgress());
        assertEquals(5, ((SeekBar) settings.findViewById(R.id.seekBar_sensitivity)).getProgress());
        assertEquals(9, ((SeekBar) settings.findViewById(R.id.seekBar_max)).getProgress());

        // Each slide opens a confirm dialog. Max 4 reads 10 km/h, and OK sends AA6F0A08BB. Power 2
        // is cancelled, so AA5F0209BB never goes out. Sensitivity 7 is confirmed as AA7F0706BB.
        slide(settings, R.id.seekBar_max, 4);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("10 km/h", ((TextView) confirm.findViewById(R.id.tv_speed_value)).getText().toString());
        confirm.findViewById(R.id.blt_set_ok_fix).performClick();
        slide(settings, R.id.seekBar_power, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_cancle_fix).performClick();
        slide(settings, R.id.seekBar_sensitivity, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
        App.idle();
        assertTrue(vehicle.received.contains("AA6F0A08BB"));
        assertFalse(vehicle.received.contains("AA5F0209BB"));
        assertTrue(vehicle.received.contains("AA7F0706BB"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void layoutFollowsTheModelWithTipsAndTheCarousel() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connect(vehicle);
        SettingActivity settings = openSettings(main, vehicle);
        // With no model reported, the carousel and the second item block show and the startup and
        // walk row is hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.slideView).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_items02).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_startup_walk_ll).getVisibility());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) settings.findViewById(R.id.myviewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // The four-page pager moves on by itself, and the test waits until it reaches page 1
        // before reading the dots.
        App.waitFor(() -> pager.getCurrentItem() == 1);
        android.view.ViewGroup dots = (android.view.ViewGroup) settings.findViewById(R.id.dotLayout);
        assertEquals(R.mipmap.dots_normal, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.dots_light, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        settings.finish();

        // toml03 switches to the h3 layout, hiding the carousel and the first item block.
        model(vehicle, "imoogoo-toml03");
        settings = openSettings(main, vehicle);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_car_h3).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.slideView).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_items01).getVisibility());
        settings.finish();

        // toml08 shows the startup and walk row in place of the second block, and its tips dialog
        // closes on OK.
        model(vehicle, "imoogoo-toml08");
        settings = openSettings(main, vehicle);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_startup_walk_ll).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_items02).getVisibility());
        settings.findViewById(R.id.setting_startup_tips).performClick();
        App.idle();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.dialog_ok).performClick();
        assertFalse(tips.isShowing());
    }

    @Test
    public void selfCheckOfAThreeWheelerStartsShowsEachRowAndStops() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connect(vehicle);
        model(vehicle, "imoogoo-toml03");
        SettingActivity settings = openSettings(main, vehicle);
        // Opening the self-check leaves AA8F010ABB as the last frame sent.
        ActivityController<CheckInfoActivity> check = open(settings, R.id.ll_setting_self_check, CheckInfoActivity.class);
        assertEquals("AA8F010ABB", vehicle.received.get(vehicle.received.size() - 1));

        // 0x90 is 10010000, so of the high four bits only the outer two are set, and rows 1 and 4
        // fault.
        vehicle.send(Vehicle.frame("A3", "00" + "90" + "0F14" + "0000"));
        App.idle();
        String ok = text(R.string.check_info_ok), fault = text(R.string.check_info_fault);
        assertEquals(fault, shown(check.get(), R.id.self_check01));
        assertEquals(ok, shown(check.get(), R.id.self_check02));
        assertEquals(ok, shown(check.get(), R.id.self_check03));
        assertEquals(fault, shown(check.get(), R.id.self_check04));

        // Back is tapped and pause driven through the controller, after which the last frame sent
        // must be AA8F000BBB.
        check.get().findViewById(R.id.top_back).performClick();
        check.pause();
        assertEquals("AA8F000BBB", vehicle.received.get(vehicle.received.size() - 1));
    }

    @Test
    public void selfCheckOfAScooterShowsEachThreeFramesAnew() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connect(vehicle);
        model(vehicle, "imoogoo-toml01");
        SettingActivity settings = openSettings(main, vehicle);
        ActivityController<CheckInfoActivity> check = open(settings, R.id.ll_setting_self_check, CheckInfoActivity.class);
        int[] rows = {R.id.check_info_item02, R.id.check_info_item03, R.id.check_info_item04,
                R.id.check_info_item05, R.id.check_info_item06, R.id.check_info_item07};
        String ok = text(R.string.check_info_ok), fault = text(R.string.check_info_fault);
        // Each payload is sent three times before one idle. All six rows fault when it ends in 1
        // and show OK for all zeros, so the second round must overwrite the first.
        for (String bits : new String[]{"010101010101", "000000000000"}) {
            for (int i = 0; i < 3; i++) {
                vehicle.send(Vehicle.frame("A3", bits));
            }
            App.idle();
            for (int row : rows) {
                assertEquals(bits.endsWith("1") ? fault : ok, shown(check.get(), row));
            }
        }
        // After the all-OK round the first row is drawn in text_dark.
        TextView first = check.get().findViewById(rows[0]);
        assertEquals(check.get().getResources().getColor(R.color.text_dark), first.getCurrentTextColor());
    }

    @Test
    public void selfCheckOfATwoWheelerShowsFiveRows() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connect(vehicle);
        model(vehicle, "imoogoo-toml05");
        SettingActivity settings = openSettings(main, vehicle);
        ActivityController<CheckInfoLiangLunActivity> check = open(settings, R.id.ll_setting_self_check, CheckInfoLiangLunActivity.class);
        // A two-wheeler starts with the same AA8F010ABB frame and pauses with AA8F000BBB.
        assertEquals("AA8F010ABB", vehicle.received.get(vehicle.received.size() - 1));

        // 0xE9 is 11101001. Rows 1 to 5 read bits 4 down to 0 (0, 1, 0, 0, 1), so rows 2 and 5
        // fault.
        vehicle.send(Vehicle.frame("A3", "00" + "E9" + "0F14" + "0000"));
        App.idle();
        String ok = text(R.string.check_info_ok), fault = text(R.string.check_info_fault);
        assertEquals(ok, shown(check.get(), R.id.self_check_lianglun01));
        assertEquals(fault, shown(check.get(), R.id.self_check_lianglun02));
        assertEquals(ok, shown(check.get(), R.id.self_check_lianglun03));
        assertEquals(ok, shown(check.get(), R.id.self_check_lianglun04));
        assertEquals(fault, shown(check.get(), R.id.self_check_lianglun05));
        check.pause();
        assertEquals("AA8F000BBB", vehicle.received.get(vehicle.received.size() - 1));
    }

    @Test
    public void systemInfoShowsTheVehiclesVersions() {
        Vehicle vehicle = new Vehicle();
        SettingActivity settings = openSettings(connect(vehicle), vehicle);
        SystemInfoActivity info = open(settings, R.id.ll_setting_system_information, SystemInfoActivity.class).get();

        // Read as tenths: 0F is 15 and 14 is 20.
        vehicle.send(Vehicle.frame("A3", "00" + "00" + "0F14" + "0000"));   // software 1.5, firmware 2.0
        App.idle();
        assertEquals("1.5", shown(info, R.id.system_info_software));
        assertEquals("2.0", shown(info, R.id.system_info_firmware));
    }

    @Test
    public void rideModeShowsTheVehiclesModeAndATapSendsItsThreeFrames() {
        Vehicle vehicle = new Vehicle();
        MainActivity main = connect(vehicle);
        // This 04 reply shows as mode_inter once the screen opens.
        vehicle.send("AAF6043500BB");
        App.idle();
        ModeSelectActivity mode = open(main, R.id.vehicle_mode, ModeSelectActivity.class).get();
        assertTrue(mode.findViewById(R.id.mode_inter).isSelected());

        // Tapping advanced saves select_mode 3 and sends three frames: AA5F, then AA6F, then AA7F.
        // The indexOf lookup makes the test depend on that order.
        mode.findViewById(R.id.ll_advanced).performClick();
        Vehicle.later(200);
        assertTrue(mode.findViewById(R.id.mode_advanced).isSelected());
        assertFalse(mode.findViewById(R.id.mode_inter).isSelected());
        assertEquals(3, MyApplication.preferences.getInt("select_mode", 0));
        int at = vehicle.received.indexOf("AA5F0608BB");
        assertEquals("AA6F0F06BB", vehicle.received.get(at + 1));
        assertEquals("AA7F0A07BB", vehicle.received.get(at + 2));

        // Once the tap has settled, a 01 reply moves the screen back to mode_begin and saves
        // select_mode 1.
        vehicle.send("AAF6013500BB");
        App.idle();
        assertTrue(mode.findViewById(R.id.mode_begin).isSelected());
        assertEquals(1, MyApplication.preferences.getInt("select_mode", 0));
    }
}
