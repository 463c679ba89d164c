package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.normelor.lingdong.tomoloo.utils.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frames and commands the Lights tab builds for each model: check byte, command form, channel order. */
@RunWith(RobolectricTestRunner.class)
public class LightsFramesTest {

    @Test
    public void checkByteCountsTheZeroBitsOfTheData() {
        // the tab's one fixed frame (power off): AA, data, check byte, BB
        String off = "AA33FFFF0000000024BB";
        assertEquals(off.substring(16, 18), DensityUtil.getZeroOfTimeToHex(off.substring(2, 16)));
        // the tab builds the rest from lower-case hex digits
        assertEquals("14", DensityUtil.getZeroOfTimeToHex("33FFFFff0000ff"));
    }

    @Test
    public void textModelsSendTheirCommandsWithTheirChannelOrder() {
        LightsTab tab = LightsTab.connected("imoogoo-toml19");
        View power = tab.view(R.id.lights_color_on);
        tab.click(R.id.lights_color_on);
        assertEquals("RDA+V9", tab.last());
        tab.click(R.id.lights_color_on);
        assertEquals("RDA+V8", tab.last());
        // toml19 takes blue, green, red
        tab.click(R.id.h_yellow);
        assertEquals("RDA+M100FFFF", tab.last());
        Vehicle.later(600);
        tab.touch(R.id.light_color, 100, 70);
        Vehicle.later(600);
        assertEquals("RDA+M10080FF", tab.last());
        mode(tab, R.id.lights_stealth);
        assertEquals("RDA+M40080FF", tab.last());

        // toml29 asks for the light's state and shows the reply; red, green, blue
        tab.reopen("imoogoo-toml29");
        power = tab.view(R.id.lights_color_on);
        assertTrue(tab.vehicle.received.contains("AT#?"));
        tab.vehicle.send("AT#V9");
        App.idle();
        assertFalse(power.isSelected());
        tab.click(R.id.lights_color_on);
        assertEquals("AT#V8", tab.last());
        assertTrue(power.isSelected());
        tab.click(R.id.h_yellow);
        assertEquals("AT#M1FFFF00", tab.last());
        Vehicle.later(600);
        tab.touch(R.id.light_color, 100, 70);
        Vehicle.later(600);
        assertEquals("AT#M1ff8000", tab.last());
        mode(tab, R.id.lights_random);
        assertEquals("AT#M3ff8000", tab.last());

        // toml02: text for power, frames with its own mode codes and full brightness for the rest
        tab.reopen("imoogoo-toml02");
        tab.click(R.id.lights_color_on);
        assertEquals("RDA+V9", tab.last());
        tab.click(R.id.lights_color_on);
        assertEquals("RDA+V8", tab.last());
        tab.click(R.id.h_red);
        assertEquals("AA33A105FF0000FF1FBB", tab.last());
        Vehicle.later(600);
        tab.touch(R.id.light_color, 100, 70);
        Vehicle.later(600);
        assertEquals("AA33A105FF8000FF1EBB", tab.last());
        mode(tab, R.id.lights_stealth);
        assertEquals("AA33A405FF8000FF1EBB", tab.last());
        mode(tab, R.id.lights_music);
        assertEquals("AA33A505FF8000FF1DBB", tab.last());
        assertEquals(View.VISIBLE, tab.view(R.id.ll_light_music).getVisibility());
    }

    @Test
    public void beamChannelOrderAndPrefixPerModel() {
        LightsTab tab = LightsTab.connected("imoogoo-toml12");
        tab.click(R.id.lianglun_h_red);
        assertEquals("LGHT+FF0500ff00", tab.last());    // green, red, blue
        tab.reopen("imoogoo-toml27");
        tab.click(R.id.lianglun_h_red);
        assertEquals("LGHT+A405ff0000", tab.last());    // red, green, blue
        tab.reopen("imoogoo-toml26");
        tab.click(R.id.lianglun_h_red);
        assertEquals("LGHT+A40500ff00", tab.last());    // green, red, blue

        // dimmed on toml26: two lit channels at 8 or under keep their ratio with the smaller one at 8
        tab.slide(R.id.light_beam_seekBar_bright, 10);
        assertEquals("LGHT+A405000a00", tab.last());
        tab.slide(R.id.light_beam_seekBar, 601);    // red 91, green 164: at 10, red 3 and green 6
        assertEquals("LGHT+A405100800", tab.last());
    }

    private static void mode(LightsTab tab, int id) {
        tab.click(R.id.light_solid_select);
        tab.click(id);
    }
}
