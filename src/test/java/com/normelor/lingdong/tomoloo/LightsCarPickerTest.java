/*
 * Drives the model picker through Robolectric. Each collapsible model group is opened and closed,
 * rows are chosen within one group and then across groups, and confirm is pressed. The picker
 * keeps a single chosen row across all groups. It writes that row's code to
 * MyApplication.preferences only on confirm, then starts NewHandActivity and finishes itself. The
 * test follows that intent into the guide and back out, then starts a fresh picker to check that a
 * choice in a second group replaces the first.
 */
package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.ui.NewHandActivity;
import com.normelor.lingdong.tomoloo.ui.SelectCar01Activity;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The model picker: groups open and close, one row is chosen, confirm saves it and opens the beginner guide. */
@RunWith(RobolectricTestRunner.class)
public class LightsCarPickerTest {

    @Test
    public void groupsToggleRowIsChosenAndConfirmSavesItThenOpensTheGuide() {
        SelectCar01Activity picker = App.start(new Intent(RuntimeEnvironment.getApplication(), SelectCar01Activity.class),
                SelectCar01Activity.class);
        // A fresh picker shows its title and the confirm bar before any row is chosen.
        assertEquals(picker.getString(R.string.select_car_title), ((TextView) picker.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.confirm_ll).getVisibility());

        // Each row is {header to tap, arrow image, row list}, and the loop reads the three by
        // index, so the order inside each row matters.
        int[][] groups = {{R.id.select_car_hoverboard_q_ll, R.id.select_car_hoverboard_q, R.id.select_car_q_ll},
                {R.id.select_car_hoverboard_k_ll, R.id.select_car_hoverboard_k, R.id.select_car_k_ll},
                {R.id.select_car_hoverboard_v_ll, R.id.select_car_hoverboard_v, R.id.select_car_v_ll},
                {R.id.select_car_electric_ll, R.id.select_car_electric, R.id.select_car_e_ll}};
        // Each list starts hidden. One tap on its header shows it with the up arrow, and a second
        // tap hides it again with the down arrow, so every group is closed before the next one is
        // tried.
        for (int[] group : groups) {
            View list = picker.findViewById(group[2]);
            assertEquals(View.GONE, list.getVisibility());
            picker.findViewById(group[0]).performClick();
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(R.mipmap.shecect_car_up, arrow(picker, group[1]));
            picker.findViewById(group[0]).performClick();
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(R.mipmap.shecect_car_down, arrow(picker, group[1]));
        }

        // open the K group, choose K1 then K3: only the last row stays highlighted
        picker.findViewById(R.id.select_car_hoverboard_k_ll).performClick();
        // K1 and then K3 in the same group: choosing a row clears the one chosen before.
        picker.findViewById(R.id.selector_car_k1_ll).performClick();
        picker.findViewById(R.id.selector_car_k3_ll).performClick();
        assertTrue(picker.findViewById(R.id.selector_car_k3_ll).isSelected());
        assertFalse(picker.findViewById(R.id.selector_car_k1_ll).isSelected());
        // nothing is saved before confirm
        assertFalse(MyApplication.preferences.contains(Constants.PREFERENCES_CAR_STYLE));

        // Confirm writes the chosen row's code ("12" for K3) under PREFERENCES_CAR_STYLE, starts
        // NewHandActivity and finishes the picker.
        picker.findViewById(R.id.confirm_ll).performClick();
        assertEquals("12", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, null));
        Intent next = App.nextStarted(picker);
        assertEquals(NewHandActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(picker.isFinishing());

        // The started intent is used as it is to open the guide, whose back button finishes it.
        NewHandActivity guide = App.start(next, NewHandActivity.class);
        assertEquals(guide.getString(R.string.new_hand_title), ((TextView) guide.findViewById(R.id.text_title)).getText().toString());
        guide.findViewById(R.id.top_back).performClick();
        assertTrue(guide.isFinishing());

        // a new picker: V2, then Q1 (c); confirm saves Q1 (c)'s code, not V2's
        picker = App.start(new Intent(RuntimeEnvironment.getApplication(), SelectCar01Activity.class), SelectCar01Activity.class);
        picker.findViewById(R.id.select_car_hoverboard_v_ll).performClick();
        picker.findViewById(R.id.selector_car_v2_ll).performClick();
        // The Q group is opened while V is still open, so the choice moves between groups rather
        // than within one.
        picker.findViewById(R.id.select_car_hoverboard_q_ll).performClick();
        picker.findViewById(R.id.selector_car_q1_c_ll).performClick();
        assertTrue(picker.findViewById(R.id.selector_car_q1_c_ll).isSelected());
        assertFalse(picker.findViewById(R.id.selector_car_v2_ll).isSelected());
        // The stored code is replaced by the new row's code.
        picker.findViewById(R.id.confirm_ll).performClick();
        assertEquals("tomoloo2111", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, null));
    }

    /**
     * Returns the resource id Robolectric records for the drawable the arrow image was made from,
     * so the up arrow can be told from the down one.
     */
    private static int arrow(SelectCar01Activity picker, int id) {
        return shadowOf(((ImageView) picker.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
