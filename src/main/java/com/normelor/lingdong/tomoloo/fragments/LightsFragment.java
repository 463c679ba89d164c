/*
 * Drives a vehicle's lights over Bluetooth: the user picks a lighting mode, touches a color dial,
 * taps preset colors or drags brightness and beam sliders, and each choice becomes a command for
 * the LFBluetootService singleton. The command format depends on the saved car style. toml19 uses
 * "RDA+" text, and toml02 also uses it for on/off. toml29 uses "AT#" text, followed 200 ms later
 * by BytesUtils.sendSound. The beam light on the two-wheel styles uses "LGHT+" text. Every other
 * case uses a hex frame "AA" + payload + DensityUtil.getZeroOfTimeToHex(payload) + "BB". The
 * current color, angle, brightness and modes live in fields that are mirrored to the shared
 * preferences, and later handlers re-read those values from preferences before building a command.
 * onViewCreated builds the views, starts the music-animation thread and registers the receiver.
 * onResume loads the car style and restores the controls, and onDestroy tears the receiver and
 * thread down.
 */
package com.normelor.lingdong.tomoloo.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.bluetooth.BytesUtils;
import com.normelor.lingdong.tomoloo.bluetooth.LFBluetootService;
import com.normelor.lingdong.tomoloo.ui.GiftInfoActivity;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.DensityUtil;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, touch and seek-bar listener, so each callback switches on the id of the
 * view that fired it.
 */
public class LightsFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    private Context mContext;
    private View rootView;
    private SharedPreferences preference;
    private SharedPreferences.Editor mEditor;
    private static String TAG = "LightsFragment";

    /**
     * Gates the receiver's debug logs; because it is a constant true, those logs are always
     * written.
     */
    private static final boolean D = true;
    private int red;
    private int green;
    private int blue;
    private int pixel;
    /**
     * Mirrors the "is_light_on" preference; mode and color changes are saved either way but are
     * only transmitted while this is true.
     */
    private boolean isLightOn = true;
    /**
     * Debounces the four preset color buttons: onClick sets it before calling setLightColorBtn,
     * which clears it 600 ms after sending.
     */
    private boolean isClick = false;
    /**
     * A 0 to 5 step derived from the brightness bar and stored as "liangdu_count"; it is never
     * part of a command.
     */
    private int liangduCount = 0;
    private LinearLayout llSolidSelect;
    private SeekBar mSeekBar_bright,mSeekBar_beam,mSeekBar_beam_bright;
    AudioManager am;

    private TextView lightSolidTv;
    private Timer challengeTime;
    private TimerTask challengeTimeTask;
    private ImageView h_color;
    private Bitmap bitmap;
    private Handler mTimerHandler;
    /**
     * result holds the last built command, and delayed runnables read this field when they fire,
     * so a newer build inside the delay changes what they send.
     */
    private String result = "", randomDigits, musicDigits, color_r, color_g, color_b, color_rgb, color_rgb_beam, color_liangdu, dataHex,
            colorDateOld, colorType, carStyle, btnColorStyle, btnColorStr;
    private ImageView lightsColorOn;
    private String lightStyle, lightColor;
    /**
     * Color in blue-green-red order for toml19; it stays "0000FF" until a picked or saved value
     * replaces it.
     */
    private String lightColor19 = "0000FF";
    private static final int COLOR_CHANGE = 1;
    private String uid, myTime;
    private Map<String, String> mapGoodsCount;
    private int giftRandom = 0;
    private double current_time = 0;
    private boolean moreDetail;
    private Random randomGift;
    private Animation operatingAnim;
    private ValueAnimator indicatorAnimator;
    /**
     * jiaodu is the dial pointer angle in degrees, measured clockwise from straight up, which is
     * also the pointer's view rotation.
     */
    private float eventX, eventY, jiaodu, v1;
    private double atan;
    /**
     * yuan_x and yuan_y are the dial's center in the dial view's own coordinates, set by getBGXY;
     * the other fields here are scratch values for onTouch.
     */
    private float x_x, yuan_x, x_y, yuan_y, ex, yx, ey, yy;
    /**
     * mImage_bgwidth and mImage_bgheight bound the pixel pick in onTouch; width and height hold
     * the display size and are only logged.
     */
    private int width, height, zero, s0, s1, s2, s3, mImage_bgheight, mImage_bgwidth;
    /**
     * Mirror the "headLightOn" and "beamLightOn" preferences; headLightOn changes only from device
     * replies, while beamLightOn flips on each beam toggle.
     */
    private boolean headLightOn, beamLightOn;
    private ImageView lightMusic01, lightMusic02, lightMusic03, lightMusic04, lightMusic05;
    private ImageView lightMusic06, lightMusic07, lightMusic08, lightMusic09, lightMusic10;
    private ImageView lightMusic11, lightMusic12, lightMusic13, lightMusic14, lightMusic15;
    /**
     * The 15 music bars in layout order; showMusicIcon sets entry i from digit i of a digit
     * string.
     */
    private List<ImageView> resultList;
    /**
     * Ten bar images; a digit d selects musicIconArray[d].
     */
    private int[] musicIconArray;
    /**
     * Volatile because randomThread polls these flags from a background thread while the main
     * thread writes them.
     */
    private volatile boolean isConnect, isMusic;
    private Thread randomThread;
    private String zeroHexStr;
    /**
     * Channel values inside getColorValue after brightness scaling and the low-level adjustment.
     */
    private int colorIntR, colorIntG, colorIntB;
    /**
     * Beam channels derived from the beam hue slider in onStopTrackingTouch.
     */
    private int beamRed, beamBlue, beamGreen;


    /**
     * Only inflates the layout; all view lookups wait for onViewCreated, when rootView is set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_light_qs, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first because it sets mContext and preference, which initEvent and the
        // receiver registration below depend on.
        initView();
        initMusicView();
        randomNumbers();
        initEvent();

        // The receiver is unregistered only in onDestroy, so device replies keep updating state
        // while the fragment is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * 用于初始化view
     */
    private void initView() {
        // Caches the host context for registerReceiver, unregisterReceiver, dialogs and system
        // services.
        mContext = getContext();
        // Uses the application-wide preferences and keeps one editor; every write block in this
        // fragment ends with commit.
        preference = MyApplication.preferences;
        mEditor = preference.edit();

        am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        rootView.findViewById(R.id.top_back).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.text_title)).setText(getText(R.string.lights_title));

        llSolidSelect = rootView.findViewById(R.id.ll_solid_select);
        lightSolidTv = rootView.findViewById(R.id.light_solid_select_tv);
        lightsColorOn = rootView.findViewById(R.id.lights_color_on);
        h_color = rootView.findViewById(R.id.light_color);

        mSeekBar_bright = rootView.findViewById(R.id.light_seekBar_bright);
        mSeekBar_beam = rootView.findViewById(R.id.light_beam_seekBar);
        mSeekBar_beam_bright = rootView.findViewById(R.id.light_beam_seekBar_bright);
        mTimerHandler = new Handler();
        // Shows the power button as on until onResume applies the saved state.
        lightsColorOn.setSelected(true);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        Log.i("width==", width + "--height--" + height + "--demp--" + getResources().getDimension(R.dimen.x1));

    }

    /**
     * 用于初始化事件
     */
    private void initEvent() {
        // uid is sent by postGiftCount and is "0" when no user id is stored.
        uid = preference.getString("userID", "0");
        moreDetail = preference.getBoolean("more_detail", false);

        rootView.findViewById(R.id.light_main).setOnClickListener(this);
        rootView.findViewById(R.id.light_solid_select).setOnClickListener(this);
        rootView.findViewById(R.id.lights_solid).setOnClickListener(this);
        rootView.findViewById(R.id.lights_random).setOnClickListener(this);
        rootView.findViewById(R.id.lights_stealth).setOnClickListener(this);
        rootView.findViewById(R.id.lights_music).setOnClickListener(this);
        rootView.findViewById(R.id.lights_color_on).setOnClickListener(this);
        rootView.findViewById(R.id.h_green).setOnClickListener(this);
        rootView.findViewById(R.id.h_blue).setOnClickListener(this);
        rootView.findViewById(R.id.h_red).setOnClickListener(this);
        rootView.findViewById(R.id.h_yellow).setOnClickListener(this);
        rootView.findViewById(R.id.no_lights_ll).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_head_lights_btn).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_beam_lights_btn).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_h_red).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_h_green).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_h_blue).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_h_yellow).setOnClickListener(this);
        rootView.findViewById(R.id.light_lianglun).setOnClickListener(this);

        mSeekBar_bright.setOnSeekBarChangeListener(this);
        mSeekBar_beam.setOnSeekBarChangeListener(this);
        mSeekBar_beam_bright.setOnSeekBarChangeListener(this);

        h_color.setOnTouchListener(this);

        lightStyle = preference.getString("light_text_mode", "Solid");
        colorDateOld = preference.getString("color_data", "33A105");

        // Seeds the connection flag from the saved value; the receiver keeps it current
        // afterwards, and the connection-gated clicks and the music thread read it.
        isConnect = preference.getBoolean(Constants.PREFERENCES_ISCONNECT, false);
    }


    /**
     * 初始化显示音乐图片
     */
    private void initMusicView() {
        // Image index equals digit value, and the digits come from randomNumbers.
        musicIconArray = new int[]{R.mipmap.light_music01, R.mipmap.light_music02, R.mipmap.light_music03,
                R.mipmap.light_music04, R.mipmap.light_music05, R.mipmap.light_music06, R.mipmap.light_music07,
                R.mipmap.light_music08, R.mipmap.light_music09, R.mipmap.light_music10};

        lightMusic01 = rootView.findViewById(R.id.light_music01);
        lightMusic02 = rootView.findViewById(R.id.light_music02);
        lightMusic03 = rootView.findViewById(R.id.light_music03);
        lightMusic04 = rootView.findViewById(R.id.light_music04);
        lightMusic05 = rootView.findViewById(R.id.light_music05);
        lightMusic06 = rootView.findViewById(R.id.light_music06);
        lightMusic07 = rootView.findViewById(R.id.light_music07);
        lightMusic08 = rootView.findViewById(R.id.light_music08);
        lightMusic09 = rootView.findViewById(R.id.light_music09);
        lightMusic10 = rootView.findViewById(R.id.light_music10);
        lightMusic11 = rootView.findViewById(R.id.light_music11);
        lightMusic12 = rootView.findViewById(R.id.light_music12);
        lightMusic13 = rootView.findViewById(R.id.light_music13);
        lightMusic14 = rootView.findViewById(R.id.light_music14);
        lightMusic15 = rootView.findViewById(R.id.light_music15);
        resultList = new ArrayList<>();
        resultList.add(lightMusic01);
        resultList.add(lightMusic02);
        resultList.add(lightMusic03);
        resultList.add(lightMusic04);
        resultList.add(lightMusic05);
        resultList.add(lightMusic06);
        resultList.add(lightMusic07);
        resultList.add(lightMusic08);
        resultList.add(lightMusic09);
        resultList.add(lightMusic10);
        resultList.add(lightMusic11);
        resultList.add(lightMusic12);
        resultList.add(lightMusic13);
        resultList.add(lightMusic14);
        resultList.add(lightMusic15);

    }


    /**
     * 广播接收器
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Tracks connection state and parses the device's text replies; carStyle must already be
        // set by onResume, because the data branch compares against it.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Bond-state changes are only logged.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_NONE:
                        if (D) Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        if (D) Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        if (D) Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    default:
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
                // Connect and disconnect events set isConnect, which gates the clicks and the
                // music animation.
                isConnect = true;

            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                isConnect = false;

            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);

            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                if (D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.i("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                // Decodes the payload with the platform charset, re-encodes it as UTF-8 and
                // decodes that as GBK; ASCII replies such as "HLGT=1" come through unchanged.
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
                // Any incoming data also marks the link as connected.
                isConnect = true;
                String data = new String(rawValue);
                try {
                    data = new String(data.getBytes("utf-8"), "gbk");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // For these six styles, only the exact replies "HLGT=0" and "HLGT=1" change the
                // head-light state and its button; other text containing HLGT just re-saves the
                // current value.
                if (carStyle.equals("toml04") || carStyle.equals("toml05") || carStyle.equals("toml08")
                        || carStyle.equals("toml12") || carStyle.equals("toml26") || carStyle.equals("toml27")) {
                    if (data.contains("HLGT")) {
                        if (data.equals("HLGT=0")) {
                            headLightOn = false;
                            rootView.findViewById(R.id.lianglun_head_lights_btn).setSelected(false);
                        } else if (data.equals("HLGT=1")) {
                            headLightOn = true;
                            rootView.findViewById(R.id.lianglun_head_lights_btn).setSelected(true);
                        }
                        mEditor.putBoolean("headLightOn", headLightOn).commit();
                    }
                }
                if (carStyle.equals("toml29")) {
                    // Compares the two characters at index 3 and 4 with "V9": "AT#V9" shows off,
                    // while "AT#V8" or "AT#M1…" show on. The result updates the button but is not
                    // written to "is_light_on".
                    if (data.contains("AT#") && data.length() >= 5) {
                        isLightOn = !data.substring(3, 5).equals("V9");
                        Log.w("AT01#==", data + "---" + isLightOn + "---" + carStyle);
                        lightsColorOn.setSelected(isLightOn);
                    }
                }
            }
        }
    };

    /**
     * Releases what onViewCreated started: the receiver registration and the music thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mReceiver);
        // Interrupting ends the loop from either sleep; an interrupt that lands between sleeps
        // leaves the flag set, so the next sleep throws at once.
        randomThread.interrupt();
    }

    /**
     * Reloads the car style and saved light state on every resume, then lays out the controls for
     * that style and restores the dial and sliders.
     */
    @Override
    public void onResume() {
        super.onResume();
        // carStyle is first assigned here, and every later path compares against it; the fallback
        // "tomoloo2111" matches none of the listed styles, so the last layout branch applies.
        carStyle = preference.getString(Constants.PREFERENCES_CAR_STYLE, "tomoloo2111");
        headLightOn = preference.getBoolean("headLightOn", false);
        beamLightOn = preference.getBoolean("beamLightOn", true);
        isLightOn = preference.getBoolean("is_light_on", true);

        if (isLightOn) {
            lightsColorOn.setSelected(true);
        } else lightsColorOn.setSelected(false);
        rootView.findViewById(R.id.lianglun_beam_lights_btn).setSelected(beamLightOn);
        rootView.findViewById(R.id.lianglun_head_lights_btn).setSelected(headLightOn);
        Log.w("Lights_carStyle==", carStyle + "--isLightOn--" + isLightOn);
        // Three layout groups. The six two-wheel styles show the head and beam panel. toml02,
        // toml19 and toml29 hide the brightness bar and offer music mode. Any other style shows
        // the brightness bar without music.
        if (carStyle.equals("toml04") || carStyle.equals("toml05") || carStyle.equals("toml08")
                || carStyle.equals("toml12") || carStyle.equals("toml26") || carStyle.equals("toml27")) {
            rootView.findViewById(R.id.light_lianglun).setVisibility(View.VISIBLE);
            // Asks the device for the head-light state; the reply is handled by the receiver's
            // HLGT branch.
            if (LFBluetootService.getInstent() != null)
                LFBluetootService.getInstent().sendString("HLGT=?");
        } else if (carStyle.equals("toml02") || carStyle.equals("toml19") || carStyle.equals("toml29")) {
            rootView.findViewById(R.id.light_lianglun).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_lights_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.light_seekBar_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.lights_music).setVisibility(View.VISIBLE);
            ((ImageView) rootView.findViewById(R.id.lights_stealth_iv)).setImageResource(R.mipmap.light_random_bg);
            // Only toml29 queries its light state here; the reply goes through the receiver's AT#
            // branch.
            if (carStyle.equals("toml29") && LFBluetootService.getInstent() != null)
                LFBluetootService.getInstent().sendString("AT#?");
        } else {
            rootView.findViewById(R.id.light_lianglun).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_lights_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.light_seekBar_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.lights_music).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.lights_stealth_iv)).setImageResource(R.mipmap.light_stealth_bg);
        }

        // Must run before any touch on the dial, because onTouch measures angles from the center
        // it computes.
        getBGXY();
        // setProgress only fires the empty onProgressChanged, so restoring the sliders sends
        // nothing. The defaults are full brightness 255, beam hue 0 (red) and beam brightness 255.
        jiaodu = preference.getFloat("color_jiaodu", 0);
        setRotationValue(jiaodu);
        int liangdu = preference.getInt("color_liangdu", 255);
        mSeekBar_bright.setProgress(liangdu);
        mSeekBar_beam.setProgress(preference.getInt("mSeekBar_beam", 0));
        mSeekBar_beam_bright.setProgress(preference.getInt("liangdu_beam", 255));

    }

    /**
     * Measures the dial with UNSPECIFIED specs to get its natural size, since this runs in
     * onResume possibly before layout.
     */
    public void getBGXY() {
        int view_width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int view_height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        Log.d(TAG, "view_width=" + view_width + "view_height=" + view_height);
        h_color.measure(view_width, view_height);
        mImage_bgheight = h_color.getMeasuredHeight();
        mImage_bgwidth = h_color.getMeasuredWidth();
        // Integer halves are stored as floats: a 301 px wide dial gives a center x of 150.
        yuan_x = mImage_bgwidth / 2;
        yuan_y = mImage_bgheight / 2;
        Log.d(TAG, "yuan_x=" + yuan_x + "yuan_y=" + yuan_y);
    }


    /**
     * Clicks that talk to the device either check isConnect or bail out when the service instance
     * is null. Mode and color clicks save their choice to preferences even when nothing is sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light_main:
                llSolidSelect.setVisibility(View.GONE);
                break;
            // The mode chooser opens only while connected; otherwise the disconnect dialog
            // appears.
            case R.id.light_solid_select:
                if (isConnect) {
                    llSolidSelect.setVisibility(View.VISIBLE);
                } else SystemUtility.disconnectDialog(getActivity());
                break;
            // Maps each mode to a command prefix by car style: "RDA+M<n>" for toml19, "AT#M<n>"
            // for toml29, or a hex payload prefix otherwise, with toml02 having its own prefixes
            // for Solid and Stealth. These buttons don't check the connection; showSelectView
            // sends only when connected and on.
            case R.id.lights_solid:
                if (carStyle.equals("toml02")) showSelectView("Solid", "33A105");
                else if (carStyle.equals("toml19")) showSelectView("Solid", "RDA+M1");
                else if (carStyle.equals("toml29")) showSelectView("Solid", "AT#M1");
                else showSelectView("Solid", "330005");
                break;
            case R.id.lights_random:
                if (carStyle.equals("toml19")) showSelectView("Random", "RDA+M3");
                else if (carStyle.equals("toml29")) showSelectView("Random", "AT#M3");
                else showSelectView("Random", "33A205");
                break;
            case R.id.lights_stealth:
                if (carStyle.equals("toml02")) showSelectView("Stealth", "33A405");
                else if (carStyle.equals("toml19")) showSelectView("Stealth", "RDA+M4");
                else if (carStyle.equals("toml29")) showSelectView("Stealth", "AT#M4");
                else showSelectView("Stealth", "33A305");
                break;
            case R.id.lights_music:
                if (carStyle.equals("toml19")) showSelectView("Music", "RDA+M5");
                else if (carStyle.equals("toml29")) showSelectView("Music", "AT#M5");
                else showSelectView("Music", "33A505");
                break;
            // For the hex-frame styles, turning on rebuilds the frame from the saved color_rgb and
            // the saved color_liangdu and sends it 200 ms later. Style "10000" gets no command
            // in either direction. toml29 follows its command with sendSound 200 ms later.
            case R.id.lights_color_on:
                if (isConnect) {
                    if (isLightOn) {
                        isLightOn = false;
                        lightsColorOn.setSelected(false);
                        if (carStyle.equals("toml02") || carStyle.equals("toml19")) {
                            result = "RDA+V9";
                            LFBluetootService.getInstent().sendString(result);
                        } else if (carStyle.equals("toml29")) {
                            result = "AT#V9";
                            LFBluetootService.getInstent().sendString(result);

                            mTimerHandler.postDelayed(new Runnable() {
                                public void run() {
                                    BytesUtils.sendSound();
                                }
                            }, 200);

                        } else if (!carStyle.equals("10000")) {
                            result = "AA33FFFF0000000024BB";
                            LFBluetootService.getInstent().sendHexString(result);
                        }
                    } else {
                        lightSolidTv.setText(getText(R.string.lights_solid));
                        isLightOn = true;
                        lightsColorOn.setSelected(true);
                        if (carStyle.equals("toml02") || carStyle.equals("toml19")) {
                            result = "RDA+V8";
                            LFBluetootService.getInstent().sendString(result);
                        } else if (carStyle.equals("toml29")) {
                            result = "AT#V8";
                            LFBluetootService.getInstent().sendString(result);
                            mTimerHandler.postDelayed(new Runnable() {
                                public void run() {
                                    BytesUtils.sendSound();
                                }
                            }, 200);
                        } else if (!carStyle.equals("10000")) {
                            color_rgb = preference.getString("color_rgb", "FF0000");
                            dataHex = "33FFFF" + color_rgb + String.format("%02x", preference.getInt("color_liangdu", 255));
                            result = "AA" + dataHex + DensityUtil.getZeroOfTimeToHex(dataHex) + "BB";
                            mTimerHandler.postDelayed(new Runnable() {
                                public void run() {
                                    LFBluetootService.getInstent().sendHexString(result);
                                }
                            }, 200);
                        }
                    }
                    // The on/off state is saved in both directions, but only when connected,
                    // because the disconnected path only shows the dialog.
                    mEditor.putBoolean("is_light_on", isLightOn).commit();
                } else {
                    SystemUtility.disconnectDialog(getActivity());
                }
                break;

            // Each preset color acts only when connected, with the lamp on and no earlier preset
            // still inside its 600 ms window.
            case R.id.h_green:
                if (isConnect) {
                    if (isLightOn && !isClick) {
                        isClick = true;
                        setLightColorBtn("green");
                    }
                } else SystemUtility.disconnectDialog(getActivity());
                break;
            case R.id.h_red:
                if (isConnect) {
                    if (isLightOn && !isClick) {
                        isClick = true;
                        setLightColorBtn("red");
                    }
                } else SystemUtility.disconnectDialog(getActivity());
                break;
            case R.id.h_blue:
                if (isConnect) {
                    if (isLightOn && !isClick) {
                        isClick = true;
                        setLightColorBtn("blue");
                    }
                } else SystemUtility.disconnectDialog(getActivity());
                break;
            case R.id.h_yellow:
                if (isConnect) {
                    if (isLightOn && !isClick) {
                        isClick = true;
                        setLightColorBtn("yellow");
                    }
                } else SystemUtility.disconnectDialog(getActivity());
                break;
            // Beam presets move the hue slider to a matching position, then save and send the
            // fixed hex color rather than the slider's derived mix. They do nothing while the beam
            // is off.
            case R.id.lianglun_h_red:
                if (beamLightOn) {
                    mSeekBar_beam.setProgress(0);
                    sendColorBeamStyle("red", "FF0000", 0);
                }
                break;
            case R.id.lianglun_h_green:
                if (beamLightOn) {
                    mSeekBar_beam.setProgress(510);
                    sendColorBeamStyle("green", "00FF00", 510);
                }
                break;
            case R.id.lianglun_h_blue:
                if (beamLightOn) {
                    mSeekBar_beam.setProgress(255);
                    sendColorBeamStyle("blue", "0000FF", 255);
                }
                break;
            case R.id.lianglun_h_yellow:
                if (beamLightOn) {
                    mSeekBar_beam.setProgress(637);
                    sendColorBeamStyle("yellow", "FFFF00", 637);
                }
                break;

            // A null service instance skips the toggle silently. Off sends an all-zero LGHT
            // command; on resends the saved beam color at the saved beam brightness. The color_rgb
            // field is reused here, and the main-color paths re-read it from preferences before
            // use.
            case R.id.lianglun_beam_lights_btn:
                if (LFBluetootService.getInstent() == null) break;
                if (beamLightOn) {
                    beamLightOn = false;
                    LFBluetootService.getInstent().sendString("LGHT+FF00000000");
                    rootView.findViewById(R.id.lianglun_beam_lights_btn).setSelected(false);
                } else {
                    color_rgb = preference.getString("color_rgb_beam", "FF0000");
                    int liangdu = preference.getInt("liangdu_beam", 255);
                    String rgbBeam = getColorValue(color_rgb, liangdu);
                    LFBluetootService.getInstent().sendString(rgbBeam);
                    beamLightOn = true;
                    rootView.findViewById(R.id.lianglun_beam_lights_btn).setSelected(true);
                }
                mEditor.putBoolean("beamLightOn", beamLightOn).commit();
                break;
            // Sends the set command and queries 200 ms later; headLightOn and the button change
            // only when the receiver sees "HLGT=0" or "HLGT=1".
            case R.id.lianglun_head_lights_btn:
                if (LFBluetootService.getInstent() == null) break;
                if (headLightOn) {
                    LFBluetootService.getInstent().sendString("HLGT=0");
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            LFBluetootService.getInstent().sendString("HLGT=?");
                        }
                    }, 200);
                } else {
                    LFBluetootService.getInstent().sendString("HLGT=1");
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            LFBluetootService.getInstent().sendString("HLGT=?");
                        }
                    }, 200);
                }
                break;
        }
    }

    /**
     * Saves the beam color and slider position, then sends the color scaled by the stored beam
     * brightness, only while the beam is on. For example, "00FF00" at brightness 128 becomes
     * "LGHT+FF05008000" on a default style.
     */
    private void sendColorBeamStyle(String rgbStyle, String rgbColor, int progress) {
        int beam_liangdu_seekar = preference.getInt("liangdu_beam", 255);
        String rgbBeam = getColorValue(rgbColor, beam_liangdu_seekar);
        Log.i(TAG, "seekBarLen==" + beam_liangdu_seekar + "--colorRgb--" + rgbBeam);
        mEditor.putString("color_rgb_beam", rgbColor);
        mEditor.putInt("mSeekBar_beam", progress);
        mEditor.commit();
        if (beamLightOn)
            LFBluetootService.getInstent().sendString(rgbBeam);
    }

    /**
     * Builds and sends a preset color with its pointer angle. Example for red on a default style
     * with saved brightness 128: payload "33FFFF" + "FF0000" + "80" = "33FFFFFF000080", framed as
     * "AA33FFFFFF000080" + check + "BB". toml02 uses prefix "33A105" and fixed brightness "ff".
     */
    private void setLightColorBtn(String colorStyle) {
        if (carStyle.equals("toml02")) {
            color_liangdu = Integer.toHexString(255);
            btnColorStyle = "33A105";
        } else {
            btnColorStyle = "33FFFF";
            color_liangdu = Integer.toHexString(preference.getInt("color_liangdu", 255));
        }
        // Pads one hex digit to two: brightness 10 gives "a", which becomes "0a".
        color_liangdu = color_liangdu.length() < 2 ? "0" + color_liangdu : color_liangdu;
        // For toml19 the red and blue bytes trade places (red sends "0000FF", yellow "00FFFF"),
        // matching that style's blue-green-red order.
        if (colorStyle.equals("red")) {
            jiaodu = 0;
            if (carStyle.equals("toml19"))
                btnColorStr = "0000FF";
            else btnColorStr = "FF0000";
        } else if (colorStyle.equals("green")) {
            jiaodu = 235;
            btnColorStr = "00FF00";
        } else if (colorStyle.equals("blue")) {
            jiaodu = 120;
            if (carStyle.equals("toml19"))
                btnColorStr = "FF0000";
            else btnColorStr = "0000FF";
        } else if (colorStyle.equals("yellow")) {
            jiaodu = 300;
            if (carStyle.equals("toml19"))
                btnColorStr = "00FFFF";
            else btnColorStr = "FFFF00";
        }
        // Swings the dial pointer to the preset's fixed angle: red 0, blue 120, green 235, yellow
        // 300.
        setRotationValue(jiaodu);
        dataHex = btnColorStyle + btnColorStr + color_liangdu;
        result = "AA" + dataHex + DensityUtil.getZeroOfTimeToHex(dataHex) + "BB";
        Log.w(TAG, "btnColor_result==" + result + "--dataHex--" + dataHex + "--jiaodu--" + jiaodu);

        if (isLightOn) {
            lightSolidTv.setText(getText(R.string.lights_solid));
            mEditor.putString("color_rgb", btnColorStr);
            mEditor.putFloat("color_jiaodu", jiaodu);
            // Both branches store btnColorStyle under "color_data".
            if (carStyle.equals("toml02")) mEditor.putString("color_data", btnColorStyle);
            else mEditor.putString("color_data", btnColorStyle);
            mEditor.putString("color_rgb_19", btnColorStr);
            mEditor.commit();
            if (carStyle.equals("toml19"))
                LFBluetootService.getInstent().sendString("RDA+M1" + btnColorStr);
            else if (carStyle.equals("toml29")) {
                LFBluetootService.getInstent().sendString("AT#M1" + btnColorStr);
                mTimerHandler.postDelayed(new Runnable() {
                    public void run() {
                        BytesUtils.sendSound();
                    }
                }, 200);
            } else LFBluetootService.getInstent().sendHexString(result);
            // Re-enables the preset buttons 600 ms after sending.
            mTimerHandler.postDelayed(new Runnable() {
                public void run() {
                    isClick = false;
                }
            }, 600);
        }
    }

    /**
     * Tracks a finger on the color dial. Moves only turn the pointer; lifting the finger also
     * picks the pixel under it and sends that color.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.light_color) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Angle is clockwise from 12 o'clock around the center. With center (100,100):
                    // touch (150,50) gives atan(50/50) = 45; (150,150) gives 45+90 = 135; (50,150)
                    // gives 225; (50,50) gives 315. A point straight right has dy 0, so the float
                    // division gives Infinity and atan yields 90.
                    atan = 0;
                    v1 = 0;
                    eventX = event.getX();
                    eventY = event.getY();
                    ey = Math.abs(eventY);
                    ex = Math.abs(eventX);
                    yx = Math.abs(yuan_x);
                    yy = Math.abs(yuan_y);
                    x_x = Math.abs(ex - yx);
                    x_y = Math.abs(ey - yy);
                    Log.d(TAG, "eventX=" + eventX + "eventY=" + eventY);
                    if (ey <= yy && ex >= yx) {
                        v1 = x_x / x_y;
                        atan = Math.atan(v1) * 180 / Math.PI + 0.0;
                    } else if (ey > yy && ex > yx) {
                        v1 = x_y / x_x;
                        atan = Math.atan(v1) * 180 / Math.PI + 90.0;
                    } else if (ey > yy && ex < yx) {
                        v1 = x_x / x_y;
                        atan = Math.atan(v1) * 180 / Math.PI + 180.0;
                    } else if (ey <= yy && ex <= yx) {
                        v1 = x_y / x_x;
                        atan = Math.atan(v1) * 180 / Math.PI + 270.0;
                    }
                    Log.d(TAG, "v1==" + v1 + " ey==" + ey + " yy==" + yy + " ex==" + ex + " yx==" + yx + " atan111==" + atan);
                    setRotationValue((float) atan);
                    break;

                // Same angle computation as ACTION_MOVE, followed by the color pick and send.
                case MotionEvent.ACTION_UP:
                    atan = 0;
                    v1 = 0;
                    eventX = event.getX();
                    eventY = event.getY();
                    ey = Math.abs(eventY);
                    ex = Math.abs(eventX);
                    yx = Math.abs(yuan_x);
                    yy = Math.abs(yuan_y);
                    x_x = Math.abs(ex - yx);
                    x_y = Math.abs(ey - yy);
                    Log.d(TAG, "eventX=" + eventX + "eventY=" + eventY);
                    if (ey <= yy && ex >= yx) {
                        v1 = x_x / x_y;
                        atan = Math.atan(v1) * 180 / Math.PI + 0.0;
                    } else if (ey > yy && ex > yx) {
                        v1 = x_y / x_x;
                        atan = Math.atan(v1) * 180 / Math.PI + 90.0;
                    } else if (ey > yy && ex < yx) {
                        v1 = x_x / x_y;
                        atan = Math.atan(v1) * 180 / Math.PI + 180.0;
                    } else if (ey <= yy && ex <= yx) {
                        v1 = x_y / x_x;
                        atan = Math.atan(v1) * 180 / Math.PI + 270.0;
                    }
                    Log.d(TAG, "v1==" + v1 + " ey==" + ey + " yy==" + yy + " ex==" + ex + " yx==" + yx + " atan==" + atan);
                    setRotationValue((float) atan);
                    // The pixel is read from the dial's bitmap at the raw touch coordinates, only
                    // when they fall inside the measured size (0 < x ≤ width, 0 < y ≤ height).
                    bitmap = ((BitmapDrawable) h_color.getDrawable()).getBitmap();
                    if (eventX <= mImage_bgwidth && eventX > 0 && eventY <= mImage_bgheight && eventY > 0) {
                        pixel = bitmap.getPixel((int) eventX, (int) eventY);
                        red = Color.red(pixel);
                        green = Color.green(pixel);
                        blue = Color.blue(pixel);


                        // Each channel becomes two lowercase hex digits: 10 gives "0a", 200 gives
                        // "c8".
                        color_r = Integer.toHexString(red);
                        color_r = color_r.length() < 2 ? "0" + color_r : color_r;
                        color_g = Integer.toHexString(green);
                        color_g = color_g.length() < 2 ? "0" + color_g : color_g;
                        color_b = Integer.toHexString(blue);
                        color_b = color_b.length() < 2 ? "0" + color_b : color_b;

                        if (carStyle.equals("toml02")) {
                            colorType = "33A105";
                            color_liangdu = Integer.toHexString(255);
                        } else {
                            colorType = "33FFFF";
                            color_liangdu = Integer.toHexString(preference.getInt("color_liangdu", 255));
                        }
                        color_liangdu = color_liangdu.length() < 2 ? "0" + color_liangdu : color_liangdu;
                        // lightColor is red-green-blue for hex frames and toml29, while
                        // lightColor19 is blue-green-red in upper case for toml19. A black pick
                        // falls back to the saved "color_rgb" for lightColor only.
                        lightColor = color_r + color_g + color_b;
                        lightColor19 = (color_b + color_g + color_r).toUpperCase();
                        if (lightColor.equals("000000")) {
                            lightColor = preference.getString("color_rgb", "FF0000");
                        }
                        Log.d(TAG, "pixel=" + pixel + "--" + red + "--" + green + "--" + blue);
                        // toml02 frames use "33A105" and full brightness "ff"; other styles use
                        // "33FFFF" and the saved brightness, as in setLightColorBtn.
                        dataHex = colorType + lightColor + color_liangdu;
                        result = "AA" + dataHex + DensityUtil.getZeroOfTimeToHex(dataHex) + "BB";
                        Log.d(TAG, "result=" + result + "  color_liangdu=" + color_liangdu + "  lightColor=" + lightColor);

                        // The picked color and angle are saved even when the lamp is off, so
                        // turning it on later uses them.
                        mEditor.putString("color_rgb", lightColor);
                        mEditor.putString("color_rgb_19", lightColor19);
                        mEditor.putFloat("color_jiaodu", (float) atan);
                        mEditor.commit();
                        if (isLightOn) {
                            lightSolidTv.setText(getText(R.string.lights_solid));
                            // Sends 600 ms after release; result is read when the runnable fires,
                            // not when it is posted.
                            mTimerHandler.postDelayed(new Runnable() {
                                public void run() {
                                    if (carStyle.equals("toml19"))
                                        LFBluetootService.getInstent().sendString("RDA+M1" + lightColor19);
                                    else if (carStyle.equals("toml29")) {
                                        LFBluetootService.getInstent().sendString("AT#M1" + lightColor);
                                        mTimerHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                BytesUtils.sendSound();
                                            }
                                        }, 200);
                                    } else LFBluetootService.getInstent().sendHexString(result);
                                }
                            }, 600);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning true consumes ACTION_DOWN, so the MOVE and UP events keep arriving.
        return true;
    }

    /**
     * Each call starts a fresh animator from the pointer's current rotation to the target. Values
     * are not wrapped, so going from 350 to 10 turns back through 180.
     */
    public void setRotationValue(float rotation) {
        ImageView light_pin = rootView.findViewById(R.id.light_pin);
        indicatorAnimator = ObjectAnimator.ofFloat(light_pin, "rotation", rotation);
        indicatorAnimator.start();
    }

    /**
     * Applies a mode: it switches the panels and title, saves the mode, and sends its command with
     * the saved color. style is the display name, and stype is the command prefix or hex prefix
     * from onClick.
     */
    private void showSelectView(String style, String stype) {
        llSolidSelect.setVisibility(View.GONE);
        lightColor19 = preference.getString("color_rgb_19", lightColor19);
        color_rgb = preference.getString("color_rgb", "FF0000");
        // Music mode is only honored for these three styles. isMusic lets randomThread animate the
        // bars; the message 3 sent here matches no case in mHandler.
        if (style.equals("Music") && (carStyle.equals("toml02") || carStyle.equals("toml19") || carStyle.equals("toml29"))) {
            lightSolidTv.setText(getText(R.string.lights_music));
            isMusic = true;
            mHandler.sendEmptyMessage(3);
            rootView.findViewById(R.id.ll_light_music).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.light_music_logo).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.light_color_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.red_select_ll).setVisibility(View.GONE);
        } else {
            isMusic = false;
            rootView.findViewById(R.id.light_color_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.red_select_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_light_music).setVisibility(View.GONE);
            rootView.findViewById(R.id.light_music_logo).setVisibility(View.GONE);
            if (style.equals("Solid")) lightSolidTv.setText(getText(R.string.lights_solid));
            else if (style.equals("Random")) lightSolidTv.setText(getText(R.string.lights_random));
            else if (style.equals("Stealth")) lightSolidTv.setText(getText(R.string.lights_stealth));
        }
        // Hex-frame styles send the mode at full brightness "FF". For example, Random with saved
        // "FF0000" gives payload "33A205FF0000FF".
        if (!carStyle.equals("toml19") && !carStyle.equals("toml29")) {
            dataHex = stype + color_rgb + "FF";
            result = "AA" + dataHex + DensityUtil.getZeroOfTimeToHex(dataHex) + "BB";
        }
        // toml19 keeps its mode under its own key "color_data_19".
        if (carStyle.equals("toml02")) mEditor.putString("color_data", stype);
        else if (carStyle.equals("toml19")) mEditor.putString("color_data_19", stype);
        else mEditor.putString("color_data", stype);

        mEditor.putString("light_text_mode", style);
        mEditor.commit();

        if (isLightOn) {
            if (isConnect) {

                // toml19 appends the blue-green-red color ("RDA+M1" + "0000FF"). toml29 appends
                // the red-green-blue color and then triggers sendSound 200 ms later.
                if (carStyle.equals("toml19"))
                    LFBluetootService.getInstent().sendString(stype + lightColor19);
                else if (carStyle.equals("toml29")) {
                    LFBluetootService.getInstent().sendString(stype + color_rgb);
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            BytesUtils.sendSound();
                        }
                    }, 200);
                } else LFBluetootService.getInstent().sendHexString(result);
            }
        }
    }

    /**
     * Builds a modal gift prompt that outside touches can't dismiss. Both buttons save
     * "more_detail", report the choice, and close the dialog; "more" also opens GiftInfoActivity
     * with CLEAR_TOP.
     */
    private void showGiftDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_warn);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_gift, null);
        layout.findViewById(R.id.gift_dialog_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.putBoolean("more_detail", true).commit();
                postGiftCount("Y");
                startActivity(new Intent(mContext, GiftInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.gift_dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.putBoolean("more_detail", false).commit();
                postGiftCount("N");
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts uid, the choice "Y" or "N", and method "receivePrize" as form fields through the
     * shared Volley queue; the map is stored in a field and getParams returns it.
     */
    private void postGiftCount(final String choose) {
        mapGoodsCount = new HashMap<>();
        mapGoodsCount.put("uid", uid);
        mapGoodsCount.put("choose", choose);
        mapGoodsCount.put("method", "receivePrize");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-host.example/api/Model/user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("receivePrize_s====", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            // Only parses the response and reads its "status"; a parse failure or
                            // network error is only logged.
                            object.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapGoodsCount;
            }
        };
        VolleySingleton.getVolleySingleton(mContext).addToRequestQueue(stringRequest);
    }


    /**
     * Background loop that, while connected and in music mode, builds 15 random digits every 800
     * ms and hands them to mHandler on the main thread. It ends when onDestroy interrupts it.
     */
    private void randomNumbers() {
        final Random random = new Random();
        randomThread = new Thread(new Runnable() {
            public void run() {
                // The loop spins once every 800 ms. It builds digits only while connected and in
                // music mode, and otherwise just sleeps.
                while (true) {
                    if (isConnect && isMusic)
                        try {
                            String digits = "";
                            for (int i = 0; i < 15; i++) {
                                // nextInt(9) yields 0 to 8, so only the first nine of the ten bar
                                // images can appear.
                                digits += random.nextInt(9);
                            }
                            randomDigits = digits;
                            // Hands the digits to the main thread via message 2, because views
                            // can't be touched from this thread.
                            mHandler.sendEmptyMessage(2);
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            return;
                        }
                    else try { Thread.sleep(800); } catch (InterruptedException e) { return; } // 其余时间也休眠，免得空转
                }
            }

        });
        randomThread.start();
    }

    /**
     * Requires num to have at least 15 characters, each a digit from 0 to 9. For example, "301…"
     * gives bar 0 image 3, bar 1 image 0 and bar 2 image 1.
     */
    private void showMusicIcon(String num) {
        musicDigits = "";
        char ch[] = new char[15];
        for (int i = 0; i < 15; i++) {
            ch[i] = num.charAt(i);
            musicDigits = musicDigits + ch[i] + ",";// 将单个字符转换成字符串形式
        }
        String[] split = musicDigits.split(",");
        for (int i = 0; i < 15; i++) {
            resultList.get(i).setImageResource(musicIconArray[Integer.parseInt(split[i])]);
        }
    }

    /**
     * Runs on the thread that created the fragment and handles only message 2; other codes are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Bars update only while AudioManager reports music playing; otherwise they
                    // keep their last images.
                    boolean musicActive = am.isMusicActive();
                    Log.w("musicActive==", musicActive + "-----");
                    if (musicActive) showMusicIcon(randomDigits);
                    break;
            }
        }
    };

    /**
     * Left empty, so programmatic setProgress calls never send commands; sending happens only in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Acts only when the user releases a slider, and each slider has its own command path.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress;
        switch (seekBar.getId()) {
            case R.id.light_seekBar_bright:
                // Reads the main brightness 200 ms after release and always builds a "33FFFF"
                // frame with the saved color. It sends only while the lamp is on.
                mTimerHandler.postDelayed(new Runnable() {
                    public void run() {
                        color_rgb = preference.getString("color_rgb", "FF0000");
                        // Buckets the progress into a step: 0–50 gives 0, 51–101 gives 1, 102–152
                        // gives 2, 153–203 gives 3, 204–254 gives 4, and 255 or more gives 5. For
                        // example, 120 gives step 2.
                        if (mSeekBar_bright.getProgress() <= 50) {
                            liangduCount = 0;
                        } else if (mSeekBar_bright.getProgress() > 50 && mSeekBar_bright.getProgress() <= 101) {
                            liangduCount = 1;
                        } else if (mSeekBar_bright.getProgress() > 101 && mSeekBar_bright.getProgress() <= 152) {
                            liangduCount = 2;
                        } else if (mSeekBar_bright.getProgress() > 152 && mSeekBar_bright.getProgress() <= 203) {
                            liangduCount = 3;
                        } else if (mSeekBar_bright.getProgress() > 203 && mSeekBar_bright.getProgress() <= 254) {
                            liangduCount = 4;
                        } else if (mSeekBar_bright.getProgress() >= 255) {
                            liangduCount = 5;
                        }

                        color_liangdu = Integer.toHexString(mSeekBar_bright.getProgress());
                        color_liangdu = color_liangdu.length() < 2 ? "0" + color_liangdu : color_liangdu;
                        Log.d(TAG, "progress" + mSeekBar_bright.getProgress() + "color_liangdu" + color_liangdu);

                        // For example, progress 120 gives hex "78", and with saved "FF0000" the
                        // payload is "33FFFFFF000078".
                        dataHex = "33FFFF" + color_rgb + color_liangdu;
                        result = "AA" + dataHex + DensityUtil.getZeroOfTimeToHex(dataHex) + "BB";

                        mEditor.putInt("color_liangdu", mSeekBar_bright.getProgress());
                        mEditor.putInt("liangdu_count", liangduCount);
                        mEditor.commit();
                        if (isLightOn) {
                            Log.d(TAG, "result2=" + result);
                            LFBluetootService.getInstent().sendHexString(result);
                        }
                    }
                }, 200);
                break;
            // Maps the hue slider onto a red→blue→green→red cycle over 0–765. 100 gives 155,0,100
            // ("9b0064"); 300 gives 0,45,210 ("002dd2"); 600 gives 90,165,0 ("5aa500").
            case R.id.light_beam_seekBar:
                progress = mSeekBar_beam.getProgress();
                if (progress <= 255) {
                    beamRed = 255 - progress;
                    beamGreen = 0;
                    beamBlue = progress;
                } else if (progress <= 510) {
                    beamRed = 0;
                    beamGreen = progress - 255;
                    beamBlue = 510 - progress;
                } else {
                    beamRed = progress - 510;
                    beamGreen = 765 - progress;
                    beamBlue = 0;
                }
                String beamRedStr = Integer.toHexString(beamRed);
                if (beamRedStr.length() < 2) beamRedStr = "0" + beamRedStr;
                String beamGreenStr = Integer.toHexString(beamGreen);
                if (beamGreenStr.length() < 2) beamGreenStr = "0" + beamGreenStr;
                String beamBlueStr = Integer.toHexString(beamBlue);
                if (beamBlueStr.length() < 2) beamBlueStr = "0" + beamBlueStr;

                String rgbBeamStr = beamRedStr + beamGreenStr + beamBlueStr;
                // The hue is sent at the stored beam brightness. The color and position are saved
                // even while the beam is off.
                final int beam_liangdu = preference.getInt("liangdu_beam", 255);
                final String rgbBeam = getColorValue(rgbBeamStr, beam_liangdu);

                mEditor.putInt("mSeekBar_beam", progress);
                mEditor.putString("color_rgb_beam", rgbBeamStr);
                mEditor.commit();
                if (beamLightOn)
                    LFBluetootService.getInstent().sendString(rgbBeam);
                break;
            case R.id.light_beam_seekBar_bright:
                progress = mSeekBar_beam_bright.getProgress();
                // Beam brightness is clamped to at least 8 before it is saved and sent.
                if (progress < 8) progress = 8;
                color_rgb_beam = preference.getString("color_rgb_beam", "FF0000");
                String rgbBeamBright = getColorValue(color_rgb_beam, progress);
                mEditor.putInt("liangdu_beam", progress).commit();
                Log.i(TAG, "beam_seekBar_bright==" + progress + "--rgbBeam--" + rgbBeamBright);
                if (beamLightOn)
                    LFBluetootService.getInstent().sendString(rgbBeamBright);
                break;
            default:
                break;
        }
    }


    /**
     * Scales a six-digit RGB hex by brightness/255 and wraps it as an LGHT command whose prefix
     * and byte order depend on the car style. "FF0000" at 128 gives R 128 ("80"), hence
     * "LGHT+FF05800000" by default, or "LGHT+FF05008000" for toml12, which sends green first.
     */
    private String getColorValue(String rgbBeamStr, int beam_liangdu) {

        // Integer math truncates: 255*128/255 = 128, and 128*8/255 = 4.
        colorIntR = Integer.parseInt(rgbBeamStr.substring(0, 2), 16) * beam_liangdu / 255;
        colorIntG = Integer.parseInt(rgbBeamStr.substring(2, 4), 16) * beam_liangdu / 255;
        colorIntB = Integer.parseInt(rgbBeamStr.substring(4, 6), 16) * beam_liangdu / 255;
        Log.w("beamSeekRgb00==", colorIntR + "--" + colorIntG + "--" + colorIntB);
        // For toml26 and toml27, when every channel is at most 8, the smaller of two lit channels
        // is raised to 8 and the other is scaled by the same ratio. "FF8000" at 8 gives R 8 and G
        // 4, which becomes R 8*8/4 = 16 and G 8.
        if ((carStyle.equals("toml26") || carStyle.equals("toml27")) && colorIntR <= 8 && colorIntG <= 8 && colorIntB <= 8) {
            if (colorIntR != 0 && colorIntG != 0 && colorIntB == 0) {
                if (colorIntR <= colorIntG) {
                    colorIntG = colorIntG * 8 / colorIntR;
                    colorIntR = 8;
                } else {
                    colorIntR = colorIntR * 8 / colorIntG;
                    colorIntG = 8;
                }
            } else if (colorIntR != 0 && colorIntG == 0 && colorIntB != 0) {
                if (colorIntR <= colorIntB) {
                    colorIntB = colorIntB * 8 / colorIntR;
                    colorIntR = 8;
                } else {
                    colorIntR = colorIntR * 8 / colorIntB;
                    colorIntB = 8;
                }
            } else if (colorIntR == 0 && colorIntG != 0 && colorIntB != 0) {
                if (colorIntB <= colorIntG) {
                    colorIntG = colorIntG * 8 / colorIntB;
                    colorIntB = 8;
                } else {
                    colorIntB = colorIntB * 8 / colorIntG;
                    colorIntG = 8;
                }
            }
            // A single lit channel at this low level is set to 8, so "FF0000" at 4 sends R 8.
            if (colorIntR != 0 && colorIntG == 0 && colorIntB == 0)
                colorIntR = 8;
            else if (colorIntR == 0 && colorIntG != 0 && colorIntB == 0)
                colorIntG = 8;
            else if (colorIntR == 0 && colorIntG == 0 && colorIntB != 0)
                colorIntB = 8;
        }

        // Pads each channel to two lowercase hex digits.
        String colorBeamR = Integer.toHexString(colorIntR);
        if (colorBeamR.length() < 2) colorBeamR = "0" + colorBeamR;
        String colorBeamG = Integer.toHexString(colorIntG);
        if (colorBeamG.length() < 2) colorBeamG = "0" + colorBeamG;
        String colorBeamB = Integer.toHexString(colorIntB);
        if (colorBeamB.length() < 2) colorBeamB = "0" + colorBeamB;


        // toml12 and toml26 send green, red, blue; toml27 and the rest send red, green, blue.
        // toml26 and toml27 use the "A405" prefix, and the rest use "FF05".
        String rgbBeamSend;
        if (carStyle.equals("toml12"))
            rgbBeamSend = "LGHT+FF05" + colorBeamG + colorBeamR + colorBeamB;
        else if (carStyle.equals("toml26"))
            rgbBeamSend = "LGHT+A405" + colorBeamG + colorBeamR + colorBeamB;
        else if (carStyle.equals("toml27"))
            rgbBeamSend = "LGHT+A405" + colorBeamR + colorBeamG + colorBeamB;
        else
            rgbBeamSend = "LGHT+FF05" + colorBeamR + colorBeamG + colorBeamB;

        Log.w(TAG, "beamSeekRgb02==" + rgbBeamStr + "--rgbBeamSeekSend--" + rgbBeamSend);
        return rgbBeamSend;
    }

    private void getEachColorData(int red, int green) {

    }
}
