/*
 * Checks the Lights tab of MainActivity against a simulated vehicle, with LightsTab starting the
 * app for a given model name and Vehicle capturing what the app writes and sending replies. Each
 * test reads the last string written. Framed models get AA, seven data bytes, a check byte
 * counting the zero bits of the data, and BB, while other models get text commands. Colour,
 * brightness, mode and on or off state are also read back from MyApplication.preferences. For the
 * head light, the vehicle's reply decides what the button shows.
 */
package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The Lights tab's jobs, with the vehicle played through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class LightsTest {
    /**
     * The same preferences the app writes, so a test can read back what a tap stored.
     */
    private final SharedPreferences prefs = MyApplication.preferences;

    @Test
    public void powerOffAndOnSendTheColourFrameOnAFreshInstall() {
        LightsTab tab = LightsTab.connected("tomoloo2111");
        View power = tab.view(R.id.lights_color_on);
        // On a fresh install the power button starts selected.
        assertTrue(power.isSelected());
        tab.click(R.id.lights_color_on);
        assertFalse(power.isSelected());
        // The fixed off frame: data 33FFFF00000000 has 4 + 8 + 8 + 8 + 8 = 36 zero bits, so the
        // check byte is 0x24.
        assertEquals("AA33FFFF0000000024BB", tab.last());
        tab.click(R.id.lights_color_on);
        Vehicle.later(200);
        assertTrue(power.isSelected());
        // the saved colour (red at first) at the saved brightness (full at first)
        assertEquals("AA33FFFFFF0000FF14BB", tab.last());

        tab.slide(R.id.light_seekBar_bright, 128);
        Vehicle.later(200);
        tab.click(R.id.lights_color_on);
        tab.click(R.id.lights_color_on);
        Vehicle.later(200);
        // Brightness 128 puts 0x80 in the last data byte, which adds seven zero bits to the
        // full-brightness frame: 20 becomes 27, check byte 0x1B.
        assertEquals("AA33FFFFFF0000801BBB", tab.last());

        tab.click(R.id.lights_color_on);
        // Power is left off and the app is opened again; the button comes back unselected, so the
        // off state outlives the restart.
        tab.reopen("tomoloo2111");
        assertFalse(tab.view(R.id.lights_color_on).isSelected());
    }

    @Test
    public void presetsWheelBrightnessAndModesSendTheColourAndSaveIt() {
        LightsTab tab = LightsTab.connected("tomoloo2111");
        tab.click(R.id.h_blue);
        // Blue at full brightness: data 33FFFF0000FFFF has 4 + 8 + 8 = 20 zero bits, check byte
        // 0x14. The preset also stores its hex colour and its wheel angle, 120 for blue.
        assertEquals("AA33FFFF0000FFFF14BB", tab.last());
        assertEquals("0000FF", prefs.getString("color_rgb", null));
        assertEquals(120f, prefs.getFloat("color_jiaodu", 0), 0);
        Vehicle.later(600);

        // the wheel (a plain orange disc) at the right of its centre
        tab.touch(R.id.light_color, 100, 70);
        Vehicle.later(600);
        // The wheel point stores lower-case "ff8000" at angle 90 while the frame carries it
        // upper-case; 0x80 has seven zero bits, so data 33FFFFFF8000FF has 19 and the check byte
        // is 0x13.
        assertEquals("AA33FFFFFF8000FF13BB", tab.last());
        assertEquals("ff8000", prefs.getString("color_rgb", null));
        assertEquals(90f, prefs.getFloat("color_jiaodu", 0), 0.01);

        tab.slide(R.id.light_seekBar_bright, 128);
        Vehicle.later(200);
        // The slider value is stored and becomes the last data byte: 33FFFFFF800080 has 4 + 7 + 8
        // + 7 = 26 zero bits, check byte 0x1A.
        assertEquals(128, prefs.getInt("color_liangdu", 0));
        assertEquals("AA33FFFFFF8000801ABB", tab.last());

        TextView mode = (TextView) tab.view(R.id.light_solid_select_tv);
        View list = tab.view(R.id.ll_solid_select);
        // Each mode is picked through the drop-down. The list opens on the selector and closes on
        // the pick, and only the third data byte changes (A2, A3, 00). The last byte is FF even
        // though brightness was set to 128. Without the mode byte the data holds 25 zero bits, so
        // A2 (five) gives 0x1E, A3 (four) gives 0x1D and 00 (eight) gives 0x21.
        int[] modes = {R.id.lights_random, R.id.lights_stealth, R.id.lights_solid};
        String[] frames = {"AA33A205FF8000FF1EBB", "AA33A305FF8000FF1DBB", "AA330005FF8000FF21BB"};
        String[] names = {"Random", "Stealth", "Solid"};
        for (int i = 0; i < modes.length; i++) {
            tab.click(R.id.light_solid_select);
            assertEquals(View.VISIBLE, list.getVisibility());
            tab.click(modes[i]);
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(frames[i], tab.last());
            assertEquals(names[i], mode.getText().toString());
            // The chosen mode's name is both shown and stored under light_text_mode.
            assertEquals(names[i], prefs.getString("light_text_mode", null));
        }
    }

    @Test
    public void musicModeShowsTheBarsThatMoveOnlyWhileMusicPlays() throws InterruptedException {
        // toml19 is a text model, so music mode goes out as an RDA+M5 command, and the tab swaps
        // the colour wheel and preset row for the bars.
        LightsTab tab = LightsTab.connected("imoogoo-toml19");
        tab.click(R.id.light_solid_select);
        tab.click(R.id.lights_music);
        assertEquals("RDA+M50000FF", tab.last());
        assertEquals(View.VISIBLE, tab.view(R.id.ll_light_music).getVisibility());
        assertEquals(View.GONE, tab.view(R.id.light_color_ll).getVisibility());
        assertEquals(View.GONE, tab.view(R.id.red_select_ll).getVisibility());
        int[] bars = bars(tab);

        // With no music active the bars keep the same images after 1.7 s. Once the shadowed
        // AudioManager reports music, waitFor polls until any bar's image changes.
        Thread.sleep(1700);
        App.idle();
        assertArrayEquals(bars, bars(tab));
        AudioManager audio = (AudioManager) tab.main.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        App.waitFor(() -> !Arrays.equals(bars, bars(tab)));
    }

    @Test
    public void twoWheelBeamColourBrightnessOnOffAndHeadLightFromTheReply() {
        // toml04 shows the two-wheel panel with the beam already on. The green preset sends
        // LGHT+FF05 with 00ff00 and moves the hue slider to 510.
        LightsTab tab = LightsTab.connected("imoogoo-toml04");
        assertEquals(View.VISIBLE, tab.view(R.id.light_lianglun).getVisibility());
        View beam = tab.view(R.id.lianglun_beam_lights_btn);
        assertTrue(beam.isSelected());
        tab.click(R.id.lianglun_h_green);
        assertEquals("LGHT+FF0500ff00", tab.last());
        assertEquals(510, ((SeekBar) tab.view(R.id.light_beam_seekBar)).getProgress());
        tab.slide(R.id.light_beam_seekBar_bright, 128);
        assertEquals("LGHT+FF05008000", tab.last());
        // hue 303: red 0, green 48, blue 207, at brightness 128
        tab.slide(R.id.light_beam_seekBar, 303);
        // Each channel is scaled by 128/255 and rounded down: green 48 becomes 24 (0x18) and blue
        // 207 becomes 103 (0x67). The stored beam colour keeps the unscaled 0030cf.
        assertEquals("LGHT+FF05001867", tab.last());
        assertEquals("0030cf", prefs.getString("color_rgb_beam", null));

        // Turning the beam off sends all zeros and stores beamLightOn false. A preset tap while
        // off still sends zeros, and turning the beam on again resends the colour from before it
        // was turned off.
        tab.click(R.id.lianglun_beam_lights_btn);
        assertEquals("LGHT+FF00000000", tab.last());
        assertFalse(beam.isSelected());
        assertFalse(prefs.getBoolean("beamLightOn", true));
        tab.click(R.id.lianglun_h_red);
        assertEquals("LGHT+FF00000000", tab.last());
        tab.click(R.id.lianglun_beam_lights_btn);
        assertEquals("LGHT+FF05001867", tab.last());
        assertTrue(beam.isSelected());

        View head = tab.view(R.id.lianglun_head_lights_btn);
        // For each state the tap sends HLGT=1 or HLGT=0 and then queries with HLGT=?. The button
        // and headLightOn change only when the vehicle replies.
        for (String state : new String[]{"1", "0"}) {
            tab.click(R.id.lianglun_head_lights_btn);
            assertEquals("HLGT=" + state, tab.last());
            Vehicle.later(200);
            assertEquals("HLGT=?", tab.last());
            // the button follows the vehicle's reply, not the tap
            assertEquals(state.equals("0"), head.isSelected());
            tab.vehicle.send("HLGT=" + state);
            App.idle();
            assertEquals(state.equals("1"), head.isSelected());
            assertEquals(state.equals("1"), prefs.getBoolean("headLightOn", false));
        }
    }

    @Test
    public void notConnectedTheModeListPowerAndPresetsShowTheDialog() {
        // With no vehicle, each of the mode selector, power and the four presets opens a new
        // dialog with the not-connected message. None of these taps opens the mode list or turns
        // the power off.
        LightsTab tab = LightsTab.notConnected();
        AlertDialog previous = null;
        for (int id : new int[]{R.id.light_solid_select, R.id.lights_color_on, R.id.h_red, R.id.h_green, R.id.h_blue, R.id.h_yellow}) {
            tab.click(id);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(previous, dialog);
            assertTrue(dialog.isShowing());
            assertEquals(tab.main.getString(R.string.vehicle_not_connected), shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            previous = dialog;
        }
        assertEquals(View.GONE, tab.view(R.id.ll_solid_select).getVisibility());
        assertTrue(tab.view(R.id.lights_color_on).isSelected());
    }

    /**
     * Reads the drawable resource id of each of the 15 bar images, looked up by the names
     * light_music01 to light_music15, so two snapshots can be compared.
     */
    private static int[] bars(LightsTab tab) {
        int[] bars = new int[15];
        for (int i = 0; i < 15; i++) {
            int id = tab.main.getResources().getIdentifier(String.format("light_music%02d", i + 1), "id", tab.main.getPackageName());
            bars[i] = shadowOf(((ImageView) tab.view(id)).getDrawable()).getCreatedFromResId();
        }
        return bars;
    }
}
