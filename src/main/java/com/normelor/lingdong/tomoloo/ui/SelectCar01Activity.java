/*
 * Runs a vehicle-model picker screen. The user expands collapsible groups, taps one of 18 model
 * rows, and then confirms. Each row tap does two things: onClick stores a code string in catStyle,
 * and a matching selectCarNN method marks that row selected and clears the other 17. The confirm
 * tap passes catStyle to goHome, which commits it to shared preferences under
 * Constants.PREFERENCES_CAR_STYLE, opens NewHandActivity and finishes. A touch listener on the
 * scroll view shows or hides a "more" hint depending on whether the content's bottom is in view.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * 选择车辆
 */

public class SelectCar01Activity extends Activity implements View.OnClickListener {

    /**
     * The code that confirm will save. It starts with the same string the Q1 announced-model row
     * assigns, but no row is highlighted at start, so confirming before any tap saves this
     * default. It is only a field, so a recreated activity starts again from this value.
     */
    private String catStyle = "tomoloo2111";

    /**
     * Title bar text view, filled once in initView.
     */
    private TextView mTitle;

    /**
     * Must be assigned in initView before initEvent runs, because initEvent attaches the touch
     * listener to it and reads it inside that listener.
     */
    private ScrollView mScrollView;

    /**
     * Taken from MyApplication.preferences rather than opened here, so it shares that
     * application-wide instance; it is only used to get mEditor.
     */
    private SharedPreferences preferences;
    /**
     * Created once in initView and reused by goHome; putString has no effect on storage until
     * commit is called.
     */
    private SharedPreferences.Editor mEditor;

    //点击滑板车型号展开收起
    private boolean qOpen = false;
    /**
     * Each flag mirrors whether its group panel is shown, and it decides the direction of the next
     * toggle. All four start false, so the first tap on any group header always makes its panel
     * VISIBLE and switches its arrow to the up icon.
     */
    private boolean kOpen = false;
    private boolean vOpen = false;
    private boolean eOpen = false;

    /**
     * Setup order matters. The layout must be set before initView looks up views, and initView
     * must run before initEvent, which dereferences mScrollView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car01);

        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);/*设置状态栏颜色*/

        // Finds the title, scroll view and preferences editor.
        initView();
        // Wires click handlers and the scroll hint; this relies on fields that initView sets.
        initEvent();
    }


    /**
     * The lint suppression covers the touch listener below, which watches touches without
     * performing a click.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        // The confirm row is made visible in code. It is the only path to goHome, so without this
        // call the user could not leave the screen with a choice.
        findViewById(R.id.confirm_ll).setVisibility(View.VISIBLE);  //显示确认按钮

        // Every click target is handled by this activity's onClick, which dispatches on the view
        // id.
        findViewById(R.id.confirm_ll).setOnClickListener(this);

        /*滑板车型号展开收起的点击*/
        findViewById(R.id.select_car_hoverboard_q_ll).setOnClickListener(this);
        // Tapping one of the four group headers (q, k, v, electric) toggles its own panel only;
        // the other panels keep their state.
        findViewById(R.id.select_car_hoverboard_k_ll).setOnClickListener(this);
        findViewById(R.id.select_car_hoverboard_v_ll).setOnClickListener(this);
        findViewById(R.id.select_car_electric_ll).setOnClickListener(this);

        // There are 18 model rows. Any new row needs a listener here, a case in onClick, and an
        // extra setSelected(false) line in every selectCarNN method, or the highlight will no
        // longer be exclusive.
        findViewById(R.id.selector_car_q1_c_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q1_x_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q1_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q2_c_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q2_x_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q2_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q3_c_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q3_x_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q3_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_k1_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_k2_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_k3_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_v1_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_v2_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_v3_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_h1_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_h3_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_l1_ll).setOnClickListener(this);

        // Called on each touch of the scroll view. Returning false below leaves the event to the
        // ScrollView, so scrolling still works.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only drag moves are checked, so a plain tap never changes the hint. The hint is
                // hidden once the bottom of the content is in view. Example: child height 2000,
                // scrollY 1200 and view height 800 give 2000 <= 2000, so the hint is hidden; at
                // scrollY 1100 the sum is 1900, so it is shown.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //滑到底部时隐藏“更多”提示
                    if (mScrollView.getChildAt(0).getMeasuredHeight() <= mScrollView.getScrollY() + mScrollView.getHeight()) {
                        // INVISIBLE rather than GONE keeps the hint's space in the layout, so
                        // hiding it does not shift the surrounding views.
                        findViewById(R.id.select_car_more).setVisibility(View.INVISIBLE);
                    }else {
                        // Scrolling back up from the bottom brings the hint back, because every
                        // move re-evaluates the condition.
                        findViewById(R.id.select_car_more).setVisibility(View.VISIBLE);
                    }
                }
                // The event is not consumed, so the ScrollView still handles the fling and scroll.
                return false;
            }
        });

    }

    /**
     * Must be called after setContentView, since every findViewById here depends on the inflated
     * layout.
     */
    private void initView() {
        mTitle = findViewById(R.id.text_title);
        // The title is set from a string resource each time the activity is created.
        mTitle.setText(getText(R.string.select_car_title));

        // Requires MyApplication.preferences to be assigned before this activity is created,
        // because edit() is called on it right away.
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();

        // Needed before initEvent, which registers the touch listener on this view.
        mScrollView = findViewById(R.id.select_car_scroll);
    }


    /**
     * A single click dispatcher for the confirm row, the four group headers and the 18 model rows.
     * Ids that match no case are ignored.
     */
    @Override
    public void onClick(View view) {
        // Each model case follows the same pattern: assign catStyle, then call its highlight
        // method. Only catStyle affects what is saved; the highlight is visual.
        switch (view.getId()) {
            case R.id.confirm_ll: //当前车款主页面
                // Passes the current catStyle. That is the last tapped row's code, or the initial
                // default if no row was tapped.
                goHome(catStyle);
                break;
            case R.id.select_car_hoverboard_q_ll: //滑板车型号展开收起的点击
                // Toggling works by checking the flag, flipping it, and then setting both the
                // arrow icon and the panel visibility so all three stay consistent.
                if (qOpen) {
                    qOpen = false;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_q)).setImageResource(R.mipmap.shecect_car_down);
                    // GONE removes the panel from the layout, so the scroll content gets shorter
                    // and the "more" hint check sees the new height on the next drag.
                    findViewById(R.id.select_car_q_ll).setVisibility(View.GONE);
                } else {
                    // The else branch opens the panel: the flag becomes true, the arrow shows the
                    // up icon, and the model rows underneath become tappable.
                    qOpen = true;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_q)).setImageResource(R.mipmap.shecect_car_up);
                    findViewById(R.id.select_car_q_ll).setVisibility(View.VISIBLE);
                }
                break;

            // The same toggle for the k group, using its own flag, arrow and panel ids.
            case R.id.select_car_hoverboard_k_ll: //滑板车型号展开收起的点击
                if (kOpen) {
                    kOpen = false;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_k)).setImageResource(R.mipmap.shecect_car_down);
                    findViewById(R.id.select_car_k_ll).setVisibility(View.GONE);
                } else {
                    kOpen = true;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_k)).setImageResource(R.mipmap.shecect_car_up);
                    findViewById(R.id.select_car_k_ll).setVisibility(View.VISIBLE);
                }
                break;
            // The same toggle for the v group.
            case R.id.select_car_hoverboard_v_ll: //滑板车型号展开收起的点击
                if (vOpen) {
                    vOpen = false;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_v)).setImageResource(R.mipmap.shecect_car_down);
                    findViewById(R.id.select_car_v_ll).setVisibility(View.GONE);
                } else {
                    vOpen = true;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_v)).setImageResource(R.mipmap.shecect_car_up);
                    findViewById(R.id.select_car_v_ll).setVisibility(View.VISIBLE);
                }
                break;
            // The same toggle for the electric group, whose arrow and panel ids use "electric" and
            // "e" rather than a letter matching the header.
            case R.id.select_car_electric_ll: //滑板车型号展开收起的点击
                // Collapsing a panel does not clear a selection inside it, so catStyle can still
                // hold the code of a row that is now hidden.
                if (eOpen) {
                    eOpen = false;
                    ((ImageView) findViewById(R.id.select_car_electric)).setImageResource(R.mipmap.shecect_car_down);
                    findViewById(R.id.select_car_e_ll).setVisibility(View.GONE);
                } else {
                    eOpen = true;
                    ((ImageView) findViewById(R.id.select_car_electric)).setImageResource(R.mipmap.shecect_car_up);
                    findViewById(R.id.select_car_e_ll).setVisibility(View.VISIBLE);
                }
                break;

            case R.id.selector_car_q1_c_ll:  //Q1公告机型
                // Each case assigns catStyle before calling its highlight method.
                // Highlighting only changes view state, and the assigned string is the one that
                // confirm saves.
                catStyle = "tomoloo2111";
                selectCar01();
                break;
            case R.id.selector_car_q1_x_ll:  //Q1形象机型
                // Each code is a fixed string literal saved as-is. Changing one changes what the
                // preference holds for that model.
                catStyle = "02";
                selectCar02();
                break;
            // The three Q1 rows (announced, image, custom) have distinct codes, so the saved value
            // tells the variants apart, not just the series.
            case R.id.selector_car_q1_ll:    //Q1非公告机型-自定义机型
                catStyle = "03";
                selectCar03();
                break;
            case R.id.selector_car_q2_c_ll:  //Q2公告机型
                // Q2 rows use codes "04" to "06", following Q1's "02" to "03"; the first Q1 row
                // uses the default literal instead of "01".
                catStyle = "04";
                selectCar04();
                break;
            case R.id.selector_car_q2_x_ll:  //Q2形象机型
                catStyle = "05";
                selectCar05();
                break;
            case R.id.selector_car_q2_ll:    //Q2非公告机型-自定义机型
                catStyle = "06";
                selectCar06();
                break;
            case R.id.selector_car_q3_c_ll:  //Q3公告机型
                catStyle = "07";
                selectCar07();
                break;
            case R.id.selector_car_q3_x_ll:  //Q3形象机型
                catStyle = "08";
                selectCar08();
                break;
            case R.id.selector_car_q3_ll:    //Q3非公告机型-自定义机型
                catStyle = "09";
                selectCar09();
                break;
            case R.id.selector_car_k1_ll:    //K1形象机型
                // The k, v and h1 and l1 rows each have a single image-model entry, with codes
                // running on from the Q3 rows.
                catStyle = "10";
                selectCar10();
                break;
            case R.id.selector_car_k2_ll:    //K2形象机型
                catStyle = "11";
                selectCar11();
                break;
            case R.id.selector_car_k3_ll:    //K3形象机型
                catStyle = "12";
                selectCar12();
                break;
            case R.id.selector_car_v1_ll:    //V1形象机型
                catStyle = "13";
                selectCar13();
                break;
            case R.id.selector_car_v2_ll:    //V2形象机型
                catStyle = "14";
                selectCar14();
                break;
            case R.id.selector_car_v3_ll:    //V3形象机型
                catStyle = "15";
                selectCar15();
                break;
            case R.id.selector_car_h1_ll:    //H1形象机型
                catStyle = "16";
                selectCar16();
                break;
            case R.id.selector_car_h3_ll:    //H3形象机型
                // H3 stores "toml03", which has a different form from the two-digit codes of its
                // neighbours. The literal must be kept exactly, because it is what confirm
                // persists.
                catStyle = "toml03";
                selectCar17();
                break;
            case R.id.selector_car_l1_ll:    //L1形象机型
                catStyle = "18";
                selectCar18();
                break;
            // Includes the ids of views that have no listener set here, so any other id falls
            // through without effect.
            default:
                break;
        }
    }

    //弹出选择车型的提示
    private void showDialogInfo() {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_no_login, null);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        ((TextView) view.findViewById(R.id.tv_no_data)).setText(getText(R.string.select_car_info01));

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //保存选择的车型并跳转相应的界面
    private void goHome(String catStyle) {
        /*SharedPreferences的储存
         * 传递的值参数：KEY,VALUES
         * Editor是一个接口，里面存储着设置SharedPreferences值得方法*/
        mEditor.putString(Constants.PREFERENCES_CAR_STYLE, catStyle);
        // commit writes synchronously and returns before the next activity starts, so the stored
        // value is already in place when the new screen starts.
        mEditor.commit();

        // The next screen always starts with an empty intent; the chosen model is passed only
        // through the stored preference.
        Intent intent = new Intent(SelectCar01Activity.this, NewHandActivity.class);
        startActivity(intent);
        // Finishing removes the picker from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    //Q1公告机型点击
    private void selectCar01() {
        // The row for the current choice is set to true and all 18 rows are written explicitly.
        // Whatever was highlighted before is cleared without tracking it. setSelected only changes
        // view state, which state-list backgrounds can display.
        findViewById(R.id.selector_car_q1_c_ll).setSelected(true);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //Q1形象机型点击
    private void selectCar02() {
        // Highlights the Q1 image row; onClick has just set catStyle to "02".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(true);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //Q1非公告机型点击-自定义机型
    private void selectCar03() {
        // Highlights the Q1 custom row, paired with code "03"; only the third line is true.
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(true);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //Q2公告机型点击
    private void selectCar04() {
        // Highlights the Q2 announced row, paired with code "04". The order of lines matches the
        // other methods, so the single true line is easy to spot.
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(true);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //Q2形象机型点击
    private void selectCar05() {
        // Highlights the Q2 image row, paired with code "05".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(true);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //Q2非公告机型点击-自定义机型
    private void selectCar06() {
        // Highlights the Q2 custom row, paired with code "06".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(true);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //Q3公告机型点击
    private void selectCar07() {
        // Highlights the Q3 announced row, paired with code "07".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(true);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //Q3形象机型点击
    private void selectCar08() {
        // Highlights the Q3 image row, paired with code "08".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(true);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //Q3非公告机型点击-自定义机型
    private void selectCar09() {
        // Highlights the Q3 custom row, paired with code "09"; this is the last of the nine
        // Q-series rows.
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(true);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //K1形象机型点击
    private void selectCar10() {
        // Highlights the K1 row, paired with code "10", and clears all Q, V, H and L rows even
        // when their panels are collapsed.
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(true);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //K2形象机型点击
    private void selectCar11() {
        // Highlights the K2 row, paired with code "11".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(true);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //K3形象机型点击
    private void selectCar12() {
        // Highlights the K3 row, paired with code "12".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(true);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //V1形象机型点击
    private void selectCar13() {
        // Highlights the V1 row, paired with code "13".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(true);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //V2形象机型点击
    private void selectCar14() {
        // Highlights the V2 row, paired with code "14".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(true);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //V3形象机型点击
    private void selectCar15() {
        // Highlights the V3 row, paired with code "15".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(true);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //H1形象机型点击
    private void selectCar16() {
        // Highlights the H1 row, paired with code "16"; this row sits in the panel toggled by the
        // electric header only if the layout places it there.
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(true);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //H3形象机型
    private void selectCar17() {
        // Highlights the H3 row, paired with the non-numeric code "toml03".
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(true);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    //L1形象机型
    private void selectCar18() {
        // Highlights the L1 row, paired with code "18"; this is the last row in the list that
        // every highlight method resets.
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(true);
    }
}
