/*
 * Shows a live vehicle dashboard fed by Bluetooth broadcasts. A registered BroadcastReceiver reads
 * 10-byte and 6-byte binary frames and text replies, then updates the battery, speed needle, trip,
 * odometer, mode, power and lock views. Unit and timer work goes through mHandler on the main
 * thread. A background polling thread starts a 10 ms Timer whenever the user is logged in,
 * connected and isSend is set. Each tick adds distance from currentSpeed; after 90 seconds the top
 * speed and distance are posted with Volley, and the response re-arms isSend. The receiver, the
 * handler and the thread share currentSpeed, topSpeed, ss, isConnect, isSend, ratioNum and
 * carStyle.
 */
package com.normelor.lingdong.tomoloo.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.amap.GaoMapActivity;
import com.normelor.lingdong.tomoloo.bluetooth.DiscoverActivity;
import com.normelor.lingdong.tomoloo.bluetooth.LFBluetootService;
import com.normelor.lingdong.tomoloo.ui.ModeSelectActivity;
import com.normelor.lingdong.tomoloo.ui.SettingActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.VolleySingleton;
import com.normelor.lingdong.tomoloo.utils.YiHuoUtil;
import com.normelor.lingdong.tomoloo.view.CircleView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import static com.normelor.lingdong.tomoloo.utils.Constants.PREFERENCES_CAR_STYLE;
import static com.normelor.lingdong.tomoloo.utils.Constants.PREFERENCES_ISCONNECT;
import static com.normelor.lingdong.tomoloo.utils.Constants.PREFERENCES_PREFERENCE_UNIT;
import static com.normelor.lingdong.tomoloo.utils.Constants.PREFERENCES_SELECT_MODE;

/**
 *
 * 车辆信息页
 */
public class VehicleFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "VehicleFragment";
    /**
     * Request code passed with the DiscoverActivity launch from the Bluetooth button.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Compile-time switch; the Log calls guarded by it run only while it is true.
     */
    private static final boolean D = true;

    /**
     * Assigned in initView from getContext(); initReceiver registers with it and onDestroy
     * unregisters with it, so it must be set before initReceiver runs.
     */
    private Context mContext;
    private View rootView;
    /**
     * Created in initEvent on the main thread and used for the delayed unit and lock queries;
     * showCarView posts to it, so showCarView must not run before initEvent.
     */
    private Handler mTimeHandler;

    private ImageView mBluetoothIv;
    private ImageView mSettingIv;
    private ImageView mPinIv;
    private ImageView mImageDial;
    private ImageView mImageDial01;
    private ImageView mBatteryIv;
    private ImageView mModeIv;
    private ImageView mEnjoyIv;
    private TextView mBatteryTv;
    private TextView mStandbyIv;
    private ImageView mModeLiangLunIv;
    private TextView mODOTv;
    private TextView mODOStyleTv;
    private TextView mTRIPTv;
    private TextView mTRIPStyleTv;
    private TextView mSpeedTv;
    private TextView mSpeedStyleTv;
    private ImageView mLockBtn;
    /**
     * Ring drawn around the dial; initEvent gives it a max of 360 and speed frames set it to the
     * needle sweep, which is at most 290.
     */
    private CircleView vehicleSpeedProgress;

    private SharedPreferences preference;
    private SharedPreferences.Editor mEditor;
    /**
     * Either "KPH" or "MPH", taken from preferences in onResume or from a +UNIT= reply; speed
     * frames compare it with "MPH" to pick the dial clamp and scale.
     */
    private String mUnit;
    /**
     * Power state shown on the standby button; toggled by clicks and overwritten by a type 247
     * reply.
     */
    private boolean isStart = false;
    /**
     * True only while the last type 247 reply had low digit 3; while true, the mode button shows a
     * toast instead of opening mode selection.
     */
    private boolean isRing = false;//是否在骑行
    /**
     * Kept in km/h whatever the display unit; raised by each speed frame and reset to 0 by
     * startTime.
     */
    private double topSpeed = 0;//最高时速
    /**
     * Advances by 0.01 per timer tick, so it reaches 90 after about 9000 ticks.
     */
    private double current_time = 0;//计时（秒）
    /**
     * Distance for the current 90-second window, in metres if the speed is km/h: each tick adds
     * speed / 3.6 (m/s) times 0.01 s.
     */
    private double ss = 0;//变化的行程
    /**
     * Last speed frame value in km/h, read by every timer tick; it stays at its last value until
     * the next frame arrives.
     */
    private double currentSpeed = 0;//当前速度

    private boolean isLogin;
    private String token;
    private String carNumber;//当前连接设备的编号
    /**
     * Rebuilt by each postSpeedDistant call and returned by the request's getParams when Volley
     * builds the form body.
     */
    private HashMap<String,String> mapSpeedDistant;

    /**
     * Gate for starting a timing window. ReadThread clears it when it starts the timer. It is set
     * again by any upload outcome, or directly when the distance is out of range, so only one
     * window runs at a time.
     */
    private boolean isSend;//是否发送数据
    /**
     * Set true by every data broadcast and false on disconnect or services-discovered; each change
     * is mirrored to preferences under PREFERENCES_ISCONNECT.
     */
    private boolean isConnect = false;//是否已经与蓝牙连接
    /**
     * Six icons: index 0 for 0 %, then one icon for each 20 % band up to 100 %.
     */
    private int[] batteryIconArray;//电池图标
    /**
     * Display width in pixels; widths of 600 or less shift the sports section in the enjoy dialog.
     */
    private int width01;
    /**
     * Multiplies every displayed speed and distance. For example, raw speed 250 is 25.0 km/h with
     * 1, and 25.0 × 0.62 = 15.5 with 0.62.
     */
    private double ratioNum = 1;//单位换算比例系数
    /**
     * Both are recreated by each startTime call and cancelled together by stopTime.
     */
    private TimerTask challengeTimeTask;
    private Timer challengeTime;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the view; every findViewById in
        // this class goes through rootView.
        rootView = inflater.inflate(R.layout.fragment_vehicle, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first because initEvent needs mContext and the views it looks up. The
        // receiver is registered last, so no broadcast reaches views that are not yet bound.
        initView();
        initEvent();
        // A Thread can be started only once. When the view is recreated, the thread is no longer
        // NEW, and calling start again would throw IllegalThreadStateException.
        if (ReadThread.getState() == Thread.State.NEW) ReadThread.start();
        initReceiver();
    }

    private void initReceiver() {
        IntentFilter mIntent = new IntentFilter();
        // Bond changes are only logged; the LFBluetootService actions drive the connection state
        // and data parsing in mReceiver.
        mIntent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mIntent.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        mIntent.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        mIntent.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        mIntent.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        mIntent.addAction(LFBluetootService.ACTION_BLE_CODE_OK);
        // Paired with unregisterReceiver in onDestroy.
        mContext.registerReceiver(mReceiver,mIntent);
    }

    @SuppressLint("CommitPrefEdits")
    private void initView() {
        // A single editor is kept for the life of the fragment and reused for every commit below.
        preference = MyApplication.preferences;
        mEditor = preference.edit();

        // Starts true, so the first poll after login and connection can open a timing window.
        isSend = true;
        mContext = getContext();
        mBluetoothIv = (ImageView) rootView.findViewById(R.id.vehicle_bluetooth);
        mSettingIv = (ImageView) rootView.findViewById(R.id.vehicle_setting);
        mImageDial = (ImageView) rootView.findViewById(R.id.vehicle_dial);
        mImageDial01 = (ImageView) rootView.findViewById(R.id.vehicle_dial01);
        mPinIv = (ImageView) rootView.findViewById(R.id.vehicle_pin);
        mBatteryIv = (ImageView) rootView.findViewById(R.id.vehicle_battery);
        mModeIv = (ImageView) rootView.findViewById(R.id.vehicle_mode);
        mEnjoyIv = (ImageView) rootView.findViewById(R.id.vehicle_enjoy);
        mModeLiangLunIv = (ImageView) rootView.findViewById(R.id.lianglun_mode_iv);
        mBatteryTv = (TextView) rootView.findViewById(R.id.vehicle_battery_tv);
        mStandbyIv = (TextView) rootView.findViewById(R.id.vehicle_standby);

        mODOStyleTv = (TextView) rootView.findViewById(R.id.vehicle_odo_style);
        mODOTv = (TextView) rootView.findViewById(R.id.vehicle_odo);
        mTRIPStyleTv = (TextView) rootView.findViewById(R.id.vehicle_trip_style);
        mTRIPTv = (TextView) rootView.findViewById(R.id.vehicle_trip);
        mSpeedTv = (TextView) rootView.findViewById(R.id.vehicle_speed);
        mSpeedStyleTv = (TextView) rootView.findViewById(R.id.vehicle_speed_style);
        vehicleSpeedProgress = (CircleView) rootView.findViewById(R.id.vehicle_speed_progress);
        mLockBtn = (ImageView) rootView.findViewById(R.id.vehicle_l1_lock_btn);

    }

    private void initEvent() {
        mTimeHandler = new Handler();
        mBluetoothIv.setOnClickListener(this);
        mSettingIv.setOnClickListener(this);
        mModeIv.setOnClickListener(this);
        mStandbyIv.setOnClickListener(this);
        mEnjoyIv.setOnClickListener(this);
        rootView.findViewById(R.id.vehicle_map).setOnClickListener(this);
        rootView.findViewById(R.id.vehicle_track_btn).setOnClickListener(this);
        mLockBtn.setOnClickListener(this);

        batteryIconArray = new int[]{R.mipmap.vehicle_battery0, R.mipmap.vehicle_battery1,
                R.mipmap.vehicle_battery2, R.mipmap.vehicle_battery3,
                R.mipmap.vehicle_battery4, R.mipmap.vehicle_battery5};
        //设置圆环转盘的宽度与指针图片的宽度一致
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mImageDial.measure(w, h);
        int sport_bg_h = mImageDial.getMeasuredHeight();
        int sport_bg_w = mImageDial.getMeasuredWidth();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        width01 = display.getWidth();

        ViewGroup.LayoutParams pinLayoutParams = vehicleSpeedProgress.getLayoutParams();
        // The ring is made 3 px smaller than the dial in each direction. The params are changed in
        // place before the first layout, so this size is used when the view is first laid out.
        pinLayoutParams.width = sport_bg_w - 3;
        pinLayoutParams.height = sport_bg_h - 3;
        // Dial values top out at 290, so at full scale the ring covers 290 of its 360 units.
        vehicleSpeedProgress.setMax(360);
        // Must come after batteryIconArray is assigned, because defaultView reads its first entry.
        defaultView();
    }
    /**
     * Resets every readout to zero. It runs at startup and whenever the connection drops or
     * services are rediscovered.
     */
    private void defaultView(){
        mODOTv.setText("0.0");
        mTRIPTv.setText("0.0");
        mSpeedTv.setText("0.0");
        mBatteryTv.setText("0%");
        mBatteryIv.setImageResource(batteryIconArray[0]);
        mModeIv.setSelected(false);
        mStandbyIv.setSelected(false);
        // -144 degrees is the needle's zero position; every speed frame adds its dial value to
        // -144.
        setSpeedValue(-144);
        vehicleSpeedProgress.setProgress(0);
    }

    /**
     * 开始计时
     */
    private void startTime(){
        // Each window starts from zero distance, zero top speed and zero elapsed time.
        ss = 0;
        topSpeed = 0;
        current_time = 0;
        // A new Timer is created each time because a cancelled Timer cannot schedule again.
        challengeTime = new Timer();
        challengeTimeTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts message 10; mHandler does the
                // counting on the main thread.
                mHandler.sendEmptyMessage(10);
            }
        };
        // Starts at once and repeats every 10 ms, so 90 seconds is about 9000 ticks.
        challengeTime.schedule(challengeTimeTask,0, 10);// 设定指定的时间time,此处为毫秒
    }
    /**
     * 停止计时
     */
    private void stopTime(){
        // Null checks cover onDestroy running before any window has started.
        if (challengeTime != null){
            challengeTime.cancel();
        }
        if (challengeTimeTask != null){
            challengeTimeTask.cancel();
        }
    }

    /**
     * 最高速度与里程上传
     */
    private void postSpeedDistant(){
        // Current time in seconds with a fractional part; it becomes the JSON key for this record.
        String time = String.valueOf((double)(System.currentTimeMillis())/1000);
        // topSpeed is converted from km/h to m/s. For example, 18 km/h becomes 5.0, and ss 450.0
        // gives a record with topSpeed 5.0 and distance 450.0 under the time key.
        String mileageStr = "{\""+time+"\":{\"topSpeed\":"+ topSpeed / 3.6+",\"distance\":"+ ss +"}}";
        // Stored in a field because getParams below reads it when Volley builds the POST body.
        mapSpeedDistant = new HashMap<>();
        mapSpeedDistant.put("token",token);
        mapSpeedDistant.put("mileageArr",mileageStr);
        mapSpeedDistant.put("carNumber",carNumber);
        mapSpeedDistant.put("method","updateActivityInfo");
        if (D) Log.i("mileageArr_token==", "mileageArr==" + mileageStr + "  carNumber==" + carNumber + "  method==" + "updateActivityInfo");

        StringRequest sr = new StringRequest(Request.Method.POST,"https://app.example/Model/challenge.php"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (D) Log.i("updateActivityInfo===", s);
                // Every branch, including a JSON parse failure or any other exception, sets isSend
                // so ReadThread can start the next window.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status");
                    if (status.equals("0")){
                        isSend = true;
                    }else {
                        isSend = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isSend = true;
                }catch (Exception e){
                    e.printStackTrace();
                    isSend = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                // A network or server error also re-arms isSend, so one failed upload does not
                // stop later windows.
                isSend = true;
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                return mapSpeedDistant;
            }
        };
        // Queued on the shared Volley queue; the response and error listeners run on the main
        // thread.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(sr);
    }

    /**
     * 单位切换；计时消息每10毫秒一次
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Messages 0 and 1 switch the display unit; message 10 is one timer tick from
            // startTime. The Handler binds to the looper of the thread that builds the fragment.
            switch (msg.what){
                case 0:
                    // Kilometre mode uses a ratio of 1.
                    ratioNum = 1;
                    mODOStyleTv.setText(getText(R.string.vehicle_odo_km));
                    mTRIPStyleTv.setText(getText(R.string.vehicle_trip_km));
                    mSpeedStyleTv.setText("KMH");
                    // For the listed styles, the dial images are swapped relative to the other
                    // styles: they get the mph-named dial here and the plain dial in case 1.
                    if (carStyle.equals("toml03")||carStyle.equals("toml04")||carStyle.equals("toml05")||carStyle.equals("toml08")||
                            carStyle.equals("toml12")||carStyle.equals("toml26")||carStyle.equals("toml27")||carStyle.equals("toml31")){
                        mImageDial01.setImageResource(R.mipmap.vehicle_dial_sanlun_mph);
                    }else {
                        mImageDial01.setImageResource(R.mipmap.vehicle_dial01);
                    }
                    break;
                case 1:
                    // Mile mode scales km values by 0.62, so 100 km reads as 62.0.
                    ratioNum = 0.62;
                    mODOStyleTv.setText(getText(R.string.vehicle_odo_mph));
                    mTRIPStyleTv.setText(getText(R.string.vehicle_trip_mph));
                    mSpeedStyleTv.setText("MPH");
                    if (carStyle.equals("toml03")||carStyle.equals("toml04")||carStyle.equals("toml05")||carStyle.equals("toml08")||
                            carStyle.equals("toml12")||carStyle.equals("toml26")||carStyle.equals("toml27")||carStyle.equals("toml31")){
                        mImageDial01.setImageResource(R.mipmap.vehicle_dial01);
                    }else {
                        mImageDial01.setImageResource(R.mipmap.vehicle_dial01mph);
                    }
                    break;
                case 10:
                    current_time = current_time + 0.01;
                    // At 18 km/h a tick adds 18 / 3.6 × 0.01 = 0.05, so a full 90-second window at
                    // that speed gives 450.
                    ss = ss + currentSpeed / 3.6 * 0.01;
                    // Adding 0.01 repeatedly may not land exactly on 90, so >= ends the window on
                    // the first tick at or past it.
                    if (current_time >= 90){
                        stopTime();
                        current_time = 0;
                        // Only a distance above 0 and at most 800 is uploaded. Any other value
                        // re-arms isSend directly, so the next window can start without a network
                        // call.
                        if (ss > 0 && ss <= 800){
                            postSpeedDistant();//传递速度&里程
                        }else {
                            isSend = true;
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * 满足条件时开始计时
     */
    Thread ReadThread = new Thread() {
        // Polls every 100 ms. Clearing isSend before startTime keeps the loop from opening a
        // second window while one is running or uploading.
        public void run() {
            while (true) {
                //判断是否登录，是否连接，是否发送数据
                if (isLogin && isConnect && isSend){
                    isSend = false;
                    startTime();
                }
                try {
                    Thread.sleep(100);//轮询间隔，不空转
                } catch (InterruptedException e) {
                    // onDestroy's interrupt ends the loop. If it arrives outside sleep, the
                    // interrupt flag stays set and the next sleep throws at once.
                    return;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Preferences are re-read on every resume, so values written while the fragment was paused
        // show up. Defaults are mode 1, "KPH", and the default car number and style.
        int selectMode = preference.getInt(PREFERENCES_SELECT_MODE,1);
        mUnit = preference.getString(PREFERENCES_PREFERENCE_UNIT, "KPH");
        isLogin = preference.getBoolean("isLogin",false);
        token = preference.getString("token","");
        carNumber = preference.getString("carNumber","Tomoloo");
        carStyle = preference.getString(PREFERENCES_CAR_STYLE, "tomoloo2111");
        // showCarView uses mTimeHandler, which initEvent created during onViewCreated, before this
        // resume.
        if (carStyle != null)showCarView(carStyle);
        showModeView(selectMode);
        // Any stored unit other than "KPH" selects the mile display through message 1. The message
        // runs after this method returns.
        if (mUnit.equals("KPH")){
            mHandler.sendEmptyMessage(0);
        }else {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 1 selects beginner, 2 normal, and any other value advanced; each branch leaves the button
     * unselected, and only a type 246 reply selects it.
     */
    private void showModeView(int selectMode){
        if (selectMode == 1) {
            mModeIv.setImageResource(R.drawable.selector_mode_beginner);
            mModeIv.setSelected(false);
        }else if (selectMode == 2) {
            mModeIv.setImageResource(R.drawable.selector_mode_normal);
            mModeIv.setSelected(false);
        }else {
            mModeIv.setImageResource(R.drawable.selector_mode_adv);
            mModeIv.setSelected(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes initReceiver, ends ReadThread through its InterruptedException path, then cancels
        // any running timer.
        mContext.unregisterReceiver(mReceiver);
        ReadThread.interrupt();
        stopTime();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vehicle_bluetooth://蓝牙连接
                // CLEAR_TOP makes an existing DiscoverActivity instance in the task come to the
                // front and clears the activities above it.
                Intent serverIntent = new Intent(mContext, DiscoverActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                break;
            case R.id.vehicle_setting://设置
                startActivity(new Intent(mContext, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.vehicle_map://骑行记录
                startActivity(new Intent(mContext, GaoMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.vehicle_mode://模式选择
                // Mode selection needs a connection and is refused while isRing is set.
                if (isConnect){
                    if (isRing){
                        Toast.makeText(mContext,R.string.riding,Toast.LENGTH_SHORT).show();
                    }else {
                        startActivity(new Intent(mContext, ModeSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }else {
                    SystemUtility.disconnectDialog(getActivity());
                }
                break;
            case R.id.vehicle_standby://待机夏电
                if (isConnect){
                    // The button state is flipped at once and one of two fixed commands is sent; a
                    // later type 247 reply can overwrite the state.
                    if (isStart) {//待机
                        isStart = false;
                        mStandbyIv.setSelected(false);
                        LFBluetootService.getInstent().sendHexString("AA0F000CBB");
                    } else {//开始
                        isStart = true;
                        mStandbyIv.setSelected(true);
                        LFBluetootService.getInstent().sendHexString("AA0F010BBB");
                    }
                }else {
                    SystemUtility.disconnectDialog(getActivity());
                }
                break;
            case R.id.vehicle_enjoy://enjoy模式
                showEnjoyDialog();
                break;
            case R.id.vehicle_l1_lock_btn:////L1车锁
                if (isConnect){
                    // l1Lock holds the last +LOCK= reply. The command asks for the opposite of
                    // that state.
                    if (l1Lock){//已锁车
                        LFBluetootService.getInstent().sendString("+LOCK=0");//解锁
                    }else {//未锁车
                        LFBluetootService.getInstent().sendString("+LOCK=1");//锁车
                    }
                    // 200 ms later, a status query is sent so that its +LOCK= reply, handled in
                    // checkCarStyle, sets the icon.
                    mTimeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LFBluetootService.getInstent().sendString("+LOCK=?");//查询状态
                        }
                    },200);
                }else {
                    SystemUtility.disconnectDialog(getActivity());
                }
                break;
            case R.id.vehicle_track_btn://MOVe定位
                if (isConnect){
                }else {
                    SystemUtility.disconnectDialog(getActivity());
                }
                break;
        }
    }


    /**
     * 接收蓝牙状态与数据广播
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint({"DefaultLocale", "SetTextI18n"})
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Bond changes are only logged and do not touch isConnect.
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                    case BluetoothDevice.BOND_BONDING:
                        if (D)
                            Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        if (D)
                            Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        if (D)
                            Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            } else if (LFBluetootService.ACTION_BLE_CODE_OK.equals(action)) {//数字码连接成功以后发送查询单位命令
                // Once the numeric-code connection succeeds, a unit query is sent after 600 ms;
                // its +UNIT= reply is handled in checkCarStyle.
                mTimeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendString("+UNIT=?");
                    }
                }, 600);
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {//已连接GATT服务
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {//断开连接
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                // A disconnect clears the state, resets the readouts and persists the flag.
                isConnect = false;
                defaultView();
                mEditor.putBoolean(PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {//已发现GATT服务
                // Discovering services also counts as not connected; only an arriving data
                // broadcast sets isConnect to true.
                isConnect = false;
                defaultView();
                mEditor.putBoolean(PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {//接收信息
                isConnect = true;
                mEditor.putBoolean(PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                byte[] Rxdata = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                //以字符串形式显示接收命令
                String readStr = new String(Rxdata);
                checkCarStyle(readStr);//根据车型版本进行个性化设定
                // A 10-byte frame must begin with 0xAA and end with 0xBB, and YiHuoUtil.getXor
                // over the frame must match byte 8 when both are masked to 0 to 255. Other packets
                // fall through to the 6-byte check.
                if (Rxdata.length == 10 && (Rxdata[0] & 0xff) == 0xAA && (Rxdata[9] & 0xff) == 0xBB && (YiHuoUtil.getXor(Rxdata)& 0xff) == (Rxdata[8] & 0xff)) {
                    //以该命令方式接收的单位是公制单位，运算时需要按照选择的单位进行换算
                    int type = Rxdata[1] & 0xff;//命令
                    int battery = Rxdata[3] & 0xff;//电池电量
                    byte[] speed = new byte[]{Rxdata[4], Rxdata[5]};//瞬时速度
                    // For example, bytes 0x00 0xFA give 250, which is shown as 25.0 km/h.
                    int speedHex = ((speed[0] & 0xff) << 8) + (speed[1] & 0xff);
                    byte[] liCheng = new byte[]{Rxdata[3], Rxdata[4]};//行程
                    int liCheng_i = ((liCheng[0] & 0xff) << 8) + (liCheng[1] & 0xff);
                    byte[] zongLiCheng = new byte[]{Rxdata[5], Rxdata[6], Rxdata[7]};//总里程
                    int zongLiCheng_i = ((zongLiCheng[0] & 0xff) << 16) + ((zongLiCheng[1] & 0xff) << 8) + (zongLiCheng[2] & 0xff);
                    // Two hex digits of byte 7. Padding values below 0x10 keeps substring(1, 2)
                    // valid, and that substring is the low nibble. For example, 0x12 gives "12",
                    // then "2", which selects the second motor-mode icon.
                    String flagAiBi = Integer.toHexString(zongLiCheng[2] & 0xff);
                    if (flagAiBi.length() < 2) flagAiBi = "0" + flagAiBi;
                    switch (type) {
                        case 161://电量，车速
                            // Battery is clamped to 100.
                            if (battery > 100) battery = 100;
                            if (speedHex < 0) speedHex = 0;
                            // Icon bands: 0 uses icon 0, 1 to 20 icon 1, 21 to 40 icon 2, 41 to 60
                            // icon 3, 61 to 80 icon 4, and 81 to 100 icon 5.
                            if (battery == 0){
                                mBatteryIv.setImageResource(batteryIconArray[0]);
                            }else if (battery <= 20){
                                mBatteryIv.setImageResource(batteryIconArray[1]);
                            }else if (battery <= 40){
                                mBatteryIv.setImageResource(batteryIconArray[2]);
                            }else if (battery <= 60){
                                mBatteryIv.setImageResource(batteryIconArray[3]);
                            }else if (battery <= 80){
                                mBatteryIv.setImageResource(batteryIconArray[4]);
                            }else {
                                mBatteryIv.setImageResource(batteryIconArray[5]);
                            }
                            ((TextView) rootView.findViewById(R.id.vehicle_battery_tv)).setText(battery + "%");
                            double speedKmh = (double) speedHex/10;
                            if (speedKmh > topSpeed){topSpeed = speedKmh;}

                            // Scaled to the display unit. For example, raw 250 in mile mode is
                            // 25.0 × 0.62 = 15.5.
                            float unitSpeed = (float) ((speedHex / 10f) * ratioNum);
                            currentSpeed = speedKmh;
                            // Both branches clamp so the sweep ends at 290 degrees: 20 × 14.5 in
                            // MPH and 32 × 9.0625 otherwise. For example, 15.5 mph gives 224.75,
                            // so the needle turns to 80.75 and the ring progress is 224.
                            if (mUnit.equals("MPH")) {
                                if (unitSpeed > 20) {
                                    unitSpeed = 20;
                                }
                                double dialValue = unitSpeed * 14.5;
                                setSpeedValue((float) (-144 + dialValue));
                                vehicleSpeedProgress.setProgress((int) dialValue);
                            } else {
                                if (unitSpeed > 32) {
                                    unitSpeed = 32;
                                }
                                double dialValue = unitSpeed * 9.0625;
                                setSpeedValue((float) (-144 + dialValue));
                                vehicleSpeedProgress.setProgress((int) dialValue);

                            }
                            // The text shows the clamped value, so any speed above the clamp reads
                            // 32.0 or 20.0.
                            mSpeedTv.setText(String.format("%.1f", unitSpeed));

                            //电机工作状态
                            switch (flagAiBi.substring(1, 2)) {
                                case "0":///未启动功能
                                    break;
                                case "1":///启动(beginner)
                                    mModeLiangLunIv.setImageResource(R.mipmap.lianglun_mode1);
                                    break;
                                case "2":///启动(Moderate)
                                    mModeLiangLunIv.setImageResource(R.mipmap.lianglun_mode2);
                                    break;
                                case "3":///启动(advanced)
                                    mModeLiangLunIv.setImageResource(R.mipmap.lianglun_mode3);
                                    break;
                            }
                            break;
                        case 162://行程，总里程
                            // Raw tenths are scaled by the unit. For example, 1234 shows 123.4 in
                            // km mode and 1234 × 0.62 / 10 = 76.508, shown as 76.5, in mile mode.
                            mTRIPTv.setText(String.format("%.1f", liCheng_i * ratioNum / 10));
                            mODOTv.setText(String.format("%.1f", zongLiCheng_i * ratioNum / 10));
                            break;
                    }

                }
                // The 6-byte frame is checked only for its 0xAA header and 0xBB trailer; it has no
                // checksum. Bytes 2 and 3 are read differently for each type.
                if (Rxdata.length == 6 && (Rxdata[0] & 0xff) == 0xAA && (Rxdata[5] & 0xff) == 0xBB) {
                    int type = Rxdata[1] & 0xff;//命令
                    int battery = Rxdata[2] & 0xff;//电池电量
                    int speed = Rxdata[3] & 0xff;//瞬时速度
                    // Bytes 2 and 3 as one big-endian value, used by types 242 and 243.
                    int distance = ((Rxdata[2] & 0xff) << 8) + (Rxdata[3] & 0xff);//里程，行程
                    Log.d("value=", String.valueOf(distance));
                    // Two hex digits of byte 2; type 246 parses its low digit as hex.
                    String flagAi = Integer.toHexString(battery);
                    if (flagAi.length() < 2) flagAi = "0" + flagAi;
                    Log.d("resultValueAi==", flagAi);
                    String flagBi = Integer.toHexString(speed);
                    if (flagBi.length() < 2) flagBi = "0" + flagBi;
                    Log.i("resultValueBi==", flagBi);
                    switch (type) {
                        case 241://电量，车速

                            if (battery > 100) battery = 100;
                            if (battery == 0){
                                mBatteryIv.setImageResource(batteryIconArray[0]);
                            }else if (battery <= 20){
                                mBatteryIv.setImageResource(batteryIconArray[1]);
                            }else if (battery <= 40){
                                mBatteryIv.setImageResource(batteryIconArray[2]);
                            }else if (battery <= 60){
                                mBatteryIv.setImageResource(batteryIconArray[3]);
                            }else if (battery <= 80){
                                mBatteryIv.setImageResource(batteryIconArray[4]);
                            }else {
                                mBatteryIv.setImageResource(batteryIconArray[5]);
                            }
                            Log.i("valueA==", "" + battery);
                            ((TextView) rootView.findViewById(R.id.vehicle_battery_tv)).setText(battery + " %");

                            // A single byte gives at most 255, so 25.5 km/h.
                            double speedKmh = (double) speed/10;
                            if (speedKmh > topSpeed){topSpeed = speedKmh;}
                            currentSpeed = speedKmh;
                            float unitSpeed = (float) ((speed / 10f) * ratioNum);
                            Log.i("mSpeedTv==", String.format("%.1f", unitSpeed));
                            // The same 290-degree sweep with lower clamps: 12 × 24.1666… in MPH
                            // and 20 × 14.5 otherwise.
                            if (mUnit.equals("MPH")) {
                                if (unitSpeed > 12) {
                                    unitSpeed = 12;
                                }
                                double dialValue = unitSpeed * 24.166666666666668;
                                setSpeedValue((float) (-144 + dialValue));
                                vehicleSpeedProgress.setProgress((int) dialValue);
                            } else {
                                if (unitSpeed > 20) {
                                    unitSpeed = 20;
                                }
                                double dialValue = unitSpeed * 14.5;
                                setSpeedValue((float) (-144 + dialValue));
                                vehicleSpeedProgress.setProgress((int) dialValue);
                            }

                            mSpeedTv.setText(String.format("%.1f", unitSpeed));
                            break;
                        case 246://模式
                            // For example, byte 0x04 gives "04", then "4", which is normal mode
                            // and is stored as 2. Values 1, 4 and 6 map to stored modes 1, 2 and
                            // 3; other values change nothing.
                            int mode = Integer.parseInt(flagAi.substring(1, 2),16);
                            if (mode == 1) {
                                mModeIv.setImageResource(R.drawable.selector_mode_beginner);
                                mModeIv.setSelected(true);
                                mEditor.putInt(PREFERENCES_SELECT_MODE, 1);
                                mEditor.commit();
                            }else if (mode == 4) {
                                mModeIv.setImageResource(R.drawable.selector_mode_normal);
                                mModeIv.setSelected(true);
                                mEditor.putInt(PREFERENCES_SELECT_MODE, 2);
                                mEditor.commit();
                            }else if (mode == 6) {
                                mModeIv.setImageResource(R.drawable.selector_mode_adv);
                                mModeIv.setSelected(true);
                                mEditor.putInt(PREFERENCES_SELECT_MODE, 3);
                                mEditor.commit();
                            }
                            break;
                        case 242://行程
                            mTRIPTv.setText(String.format("%.1f", distance * ratioNum / 10));
                            break;
                        case 243://里程
                            mODOTv.setText(String.format("%.1f", distance * ratioNum / 10));
                            break;
                        case 247://开关机命令回复
                            Log.i("kaiguanjiValueBi==", flagBi);
                            // Low hex digit of byte 3: "0" is off and "1" is on, and any other
                            // digit leaves isStart unchanged.
                            String open = flagBi.substring(1, 2);
                            Log.i("kaiguanji==", open);
                            if ("0".equals(open)) {//关机
                                mStandbyIv.setSelected(false);
                                isStart = false;
                            } else if ("1".equals(open)) {//开机
                                mStandbyIv.setSelected(true);
                                isStart = true;
                            }
                            // Any digit other than "3" clears isRing, including the on and off
                            // replies.
                            isRing = open.equals("3");//是否在骑行
                            break;
                    }
                }
            }
        }
    };

    /**
     * 检查车型
     */
    private String carStyle = "tomoloo2111";
    /**
     * Handles the text replies: a device name sets the car style, and +UNIT= and +LOCK= replies
     * set the unit and lock state. Binary frames pass through here too but match none of the
     * checks.
     */
    private void checkCarStyle(String readStr){
        try {
            // Re-reads the UTF-8 bytes as GBK. The strings compared below are ASCII, whose bytes
            // are the same in both encodings, so they survive this step unchanged.
            readStr = new String(readStr.getBytes("utf-8"), "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (readStr.contains("imoogoo-toml") || readStr.contains("tomoloo")) {
            // Several device names share one style. A name that passes the contains check but
            // matches no case keeps the previous carStyle, which is still saved and redrawn below.
            switch (readStr){
                case "imoogoo-toml01":
                    carStyle = "toml01";
                    break;
                case "imoogoo-toml02":
                    carStyle = "toml02";
                    break;
                case "imoogoo-toml19":
                    carStyle = "toml19";
                    break;
                case "imoogoo-toml03":
                case "imoogoo-toml11":
                    carStyle = "toml03";
                    break;
                case "imoogoo-toml31":
                    carStyle = "toml31";
                    break;
                case "imoogoo-toml04":
                case "imoogoo-toml05":
                case "imoogoo-toml06":
                case "imoogoo-toml07":
                    carStyle = "toml04";
                    break;
                case "imoogoo-toml08":
                case "imoogoo-toml13":
                case "imoogoo-toml21":
                    carStyle = "toml08";
                    break;
                case "imoogoo-toml12":
                case "imoogoo-toml17":
                    carStyle = "toml12";
                    break;
                case "imoogoo-toml26":
                case "imoogoo-toml30":
                    carStyle = "toml26";
                    break;
                case "imoogoo-toml27":
                    carStyle = "toml27";
                    break;
                case "imoogoo-toml29":
                    carStyle = "toml29";
                    break;
                case "tomoloo2111":
                    carStyle = "tomoloo2111";
                    break;
            }
            if (D)Log.i("code_ok_utf-8==", readStr + "  carStyle==" + carStyle);
            // Persisted so onResume restores the same layout on the next visit.
            mEditor.putString(PREFERENCES_CAR_STYLE, carStyle).commit();
            showCarView(carStyle);
        }
        if (readStr.contains("+UNIT=") || readStr.contains("+LOCK=")) {
            if (readStr.contains("+UNIT=")) {
                // Only exactly "+UNIT=0" selects KPH; any other +UNIT= reply selects MPH. The unit
                // is saved for onResume.
                if (readStr.equals("+UNIT=0")) {
                    mUnit = "KPH";
                    mHandler.sendEmptyMessage(0);
                } else {
                    mUnit = "MPH";
                    mHandler.sendEmptyMessage(1);
                }
                mEditor.putString(PREFERENCES_PREFERENCE_UNIT, mUnit).commit();
            }
            if (readStr.contains("+LOCK=")) {
                // Only exactly "+LOCK=0" counts as unlocked; any other +LOCK= reply sets the
                // locked icon.
                if (readStr.equals("+LOCK=0")) {//已解锁
                    l1Lock = false;
                    mLockBtn.setImageResource(R.mipmap.vehicle_l1_unlock);
                } else {//已锁车
                    l1Lock = true;
                    mLockBtn.setImageResource(R.mipmap.vehicle_l1_lock);
                }
            }
        }
    }
    /**
     * Last reported lock state; false until the first +LOCK= reply arrives.
     */
    private boolean l1Lock;
    /**
     * Sets which controls each car style shows. A style not listed in any case leaves the current
     * visibilities as they are.
     */
    private void showCarView(String carStyle){
        switch (carStyle){
            case "toml08":
            case "toml04":
            case "toml05":
            case "toml12":
            case "toml26":
            case "toml27":
                // Only these two styles show the lock button; each call queues a lock-state query
                // after 800 ms so the icon matches the vehicle.
                if (carStyle.equals("toml12") || carStyle.equals("toml26")){
                    mLockBtn.setVisibility(View.VISIBLE);
                    mTimeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LFBluetootService.getInstent().sendString("+LOCK=?");
                        }
                    },800);
                }else {
                    mLockBtn.setVisibility(View.GONE);
                }
                mModeLiangLunIv.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.start_mode_ll).setVisibility(View.GONE);
                rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.GONE);
                break;
            case "toml31":
            case "toml03":
                mLockBtn.setVisibility(View.GONE);
                mModeLiangLunIv.setVisibility(View.GONE);
                rootView.findViewById(R.id.start_mode_ll).setVisibility(View.GONE);
                rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.GONE);
                rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.VISIBLE);
                break;
            case "tomoloo2111":
            case "toml02":
            case "toml19":
            case "toml29":
            case "toml01":
                mLockBtn.setVisibility(View.GONE);
                mModeLiangLunIv.setVisibility(View.GONE);
                rootView.findViewById(R.id.start_mode_ll).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 车速指针
     */
    public void setSpeedValue(float progress) {
        // Animates from the needle's current rotation to the given angle in degrees; -144 is zero
        // and 146 is full scale.
        ObjectAnimator.ofFloat(mPinIv, "rotation", progress).start();
    }

    private void showEnjoyDialog() {
        final Dialog mDialogFrament = new Dialog(mContext, R.style.Theme_Light_Dialog);
        @SuppressLint("InflateParams") View mViewFrament = LayoutInflater.from(mContext).inflate(R.layout.dialog_enjoy, null);
        // The sports section is hidden for two of the styles.
        if (carStyle.equals("toml03") || carStyle.equals("toml31")){
            mViewFrament.findViewById(R.id.sports_fl).setVisibility(View.GONE);
        }else {
            mViewFrament.findViewById(R.id.sports_fl).setVisibility(View.VISIBLE);
        }
        // On displays 600 px wide or less, the sports section gets a top margin of 100 and a right
        // margin of 15; setMargins takes pixels.
        if (width01 <= 600) {
            FrameLayout sportsLl = (FrameLayout) mViewFrament.findViewById(R.id.sports_fl);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sportsLl.getLayoutParams();
            lp.setMargins(0, 100, 15, 0);
            sportsLl.setLayoutParams(lp);
        }
        Window mWindow = mDialogFrament.getWindow();
        // getWindow() can return null, so the window settings are applied only when a window
        // exists.
        if (mWindow != null) {
            mWindow.setGravity(Gravity.BOTTOM);
            mWindow.setWindowAnimations(R.style.dialogStyle);
            mWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams mParams = mWindow.getAttributes();
            // The dialog fills the screen, and the zero decor padding removes the default inset.
            mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mWindow.setAttributes(mParams);
        }
        mDialogFrament.setContentView(mViewFrament);
        mViewFrament.findViewById(R.id.enjoy_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogFrament.dismiss();
            }
        });
        // Touching outside does not close the dialog; the OK button dismisses it, and the back key
        // can still cancel it since it stays cancelable.
        mDialogFrament.setCanceledOnTouchOutside(false);
        mDialogFrament.show();
    }

}
