/*
 * Runs a ride-tracking screen that combines Bluetooth frames, a once-per-second timer and AMap
 * location fixes into live ride statistics. mReceiver decodes frames from LFBluetootService
 * broadcasts into current and top speed, battery and an odometer-based distance. Timer ticks,
 * posted to mHandler as message 10, advance the elapsed seconds and integrate speed into the
 * displayed distance ss. The map's LocationSource callbacks create an AMap location client, and
 * onLocationChanged records fixes into mLocationArray and draws the route while a ride runs. The
 * start, pause, continue and finish buttons move the ride between states through isStart, isPause,
 * isResume and isStartLocation; saving serialises the track, stores it through GaoGPSInfoService
 * on a worker thread and opens GaoTrackHistoryActivity.
 */
package com.normelor.lingdong.tomoloo.amap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.amaputils.GaoGPSInfo;
import com.normelor.lingdong.tomoloo.amaputils.GaoGPSInfoService;
import com.normelor.lingdong.tomoloo.amaputils.GaoUtils;
import com.normelor.lingdong.tomoloo.bluetooth.LFBluetootService;
import com.normelor.lingdong.tomoloo.utils.ChangeToHour;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.YiHuoUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map location source, AMap location listener, click listener and touch listener,
 * so every callback reads and writes the same fields below. The timer thread only posts messages,
 * which keeps field updates on the main thread.
 */
public class GaoMapActivity extends AppCompatActivity implements LocationSource, AMapLocationListener, View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "GaoMapActivity";
    /**
     * Compile-time constant that gates the receiver's Log.d calls; because it is true, those logs
     * are always emitted.
     */
    private static final boolean D = true;

    private UiSettings mUiSettings;

    private TextView mValue01,mValue02,mValue03,mValue04,mValue05,mValue06,mValue07;
    private TextView mSpeedValue,mTime,mTextView_miles,mTextView_current_time;

    private ImageView mTopBack,mHistoryMemory;

    private TextView selectShowValue,selectTopSpeed,selectDistance,selectAvgSpeed,selectRemining,selectPower,selectTime;

    private FrameLayout flSportsStart,flSportsPause;

    private LinearLayout sportsContinueFinish;
    private RelativeLayout sportsBottomTools;
    private float touchDownY, touchUpY;
    private ViewFlipper mViewFlipper, viewFlipper01;
    private Handler mTimerHandler;

    private String image, carStyle, unit;
    /**
     * Ride distance in kilometres, built up on each timer tick (message 10) from currentSpeed;
     * readouts multiply it by num for display, and it is saved unscaled.
     */
    private double ss;
    /**
     * Values behind the selectable readout: sportsTopSpeed and sportsBattery come from speed
     * frames, while sportsDistance and sportsAvgSpeed come from odometer frames.
     */
    private float sportsTopSpeed = 0.0f, sportsAvgSpeed = 0.0f, sportsDistance = 0.0f, sportsBattery = 0.0f;
    /**
     * isResume is true while the ride is held: before startRide and while paused. It gates both
     * GPS recording and the way odometer frames update totalDistance.
     */
    private boolean isOne = true, isStart = false, isPause = false, isLock = false, isResume = true,
            isMap = false, isStop = false, isStartLocation = false, isConnect;

    /**
     * Ride start in whole seconds since the epoch, set in startRide and stored with the saved
     * track.
     */
    private long timeStart;

    private AMap aMap;
    private MapView mMapView = null;
    /**
     * Previous drawn track point; each new fix draws a segment from here and then takes its place.
     */
    private LatLng oldLatLng;
    private LatLng newLatLng;
    /**
     * True until the first recorded fix seeds oldLatLng; it also limits the location-failure toast
     * to the period before that fix.
     */
    private boolean isFirstLatLng;

    private JSONObject jsonObject;
    /**
     * Recorded fixes as objects with altitude, longitude and latitude, appended in arrival order
     * and serialised when the ride is saved.
     */
    private JSONArray mLocationArray;

    private String location;

    /**
     * Timer that posts message 10 every 1000 ms while a ride runs. It is cancelled on pause and
     * finish, and a new one is built on continue because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private Timer locationTime;
    private TimerTask locationTask;

    private double num = 1.0;			//mph=0.621  kph=1
    /**
     * Odometer reading, scaled by num, from the last frame before the ride started
     * (isStartLocation false); totalDistance is measured from it.
     */
    private double v_start = 0.0;
    /**
     * Odometer reading at the most recent riding frame; distance covered during a pause is
     * measured from this value.
     */
    private double v_resume = 0.0;
    /**
     * Odometer distance covered during the current pause, recomputed on every frame that arrives
     * while paused.
     */
    private double v_resume1 = 0.0;
    /**
     * Running sum of all pause distances, folded in from v_resume1 on the first riding frame after
     * each pause.
     */
    private double v_resume_sum = 0.0;
    private double v_end = 0.0;
    private double totalDistance = 0.0;

    /**
     * Latest speed decoded from a speed frame, before num is applied (shown as km/h when num is
     * 1.0); each timer tick integrates it into ss.
     */
    private double currentSpeed = 0.0;
    /**
     * Highest currentSpeed since startRide reset it to zero; copied into sportsTopSpeed for
     * display.
     */
    private double speedValue = 0.0;
    /**
     * saveDistance, saveTopSpeed and saveAvgSpeed form a snapshot taken in turnToTrackHistory and
     * read by save on its worker thread.
     */
    private double saveDistance = 0.0;
    private double saveTopSpeed = 0.0;
    private double saveAvgSpeed = 0.0;
    private double avg_speed;
    /**
     * Elapsed ride seconds; each timer tick displays the value and then increments it.
     */
    private int current_time = 0;
    private int time;
    private long timeInterval_start, timeInterval_stop;

    /**
     * Stored readout choice, "0" to "5", matching the mHandler message with the same number.
     */
    private String sportsShowValue;

    private SharedPreferences preferences;
    private SharedPreferences.Editor mEditor;
    private GaoGPSInfoService gpsinfoServiceGao;

    private MyLocationStyle myLocationStyle;
    private CameraUpdate mUpdata;

    private boolean per;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        public void handleMessage(Message msg) {
            // Reads the unit on each message, so the unit labels follow the current preference
            // even though num changes only in onResume and on ticks.
            preferences = MyApplication.preferences;
            unit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Distance readout: ss in kilometres times num, e.g. ss 2.5 with num 0.621
                    // shows 1.55 miles.
                    selectShowValue.setText(String.format("%.2f", ss * num));
                    // Only the value view paired with the chosen readout is made visible; mValue02
                    // carries the unit label for all of them.
                    mValue01.setVisibility(View.VISIBLE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("KPH")){
                    	mValue02.setText("km");
					}else{
						mValue02.setText("miles");
					}
                    break;
                case 1:
                    selectShowValue.setText(String.format("%.2f", sportsTopSpeed * num));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.VISIBLE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("KPH")){
                    	mValue02.setText("km/h");
					}else{
						mValue02.setText("MPH");
					}
                    break;
                case 2:
                    selectShowValue.setText(String.format("%.2f", sportsAvgSpeed));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.VISIBLE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("KPH")){
                    	mValue02.setText("km/h");
					}else{
						mValue02.setText("MPH");
					}
                    break;
                case 3:
                    // Remaining range is 12 times the battery fraction, e.g. battery 50 gives
                    // 12*1.0*0.5 = 6.00 km, or 12*0.621*0.5 = 3.73 miles.
                    selectShowValue.setText(String.format("%.2f", 12 * num * sportsBattery*0.01));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.VISIBLE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    // Shows 0.00 until the next speed frame writes the computed range into
                    // mValue05.
                    mValue05.setText("0.00");
                    if (unit.equals("KPH")){
                    	mValue02.setText("km");
					}else{
						mValue02.setText("Miles");
					}
                    break;
                case 4:
                    selectShowValue.setText(String.valueOf(sportsBattery));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.VISIBLE);
                    mValue07.setVisibility(View.GONE);
                    mValue02.setText("%");
                    break;
                case 5:
                	// Elapsed seconds in current_time are formatted by ChangeToHour.changeTomin.
                	selectShowValue.setText(ChangeToHour.changeTomin(current_time));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.VISIBLE);
                    mValue02.setText("");
                    break;
                // Ride tick, sent once a second by the timer. It displays the elapsed seconds
                // before incrementing them, so the first tick of a ride shows 0.
                case 10:
                	mTextView_current_time.setText(ChangeToHour.changeTomin(current_time));
                	mTime.setText(ChangeToHour.changeTomin(current_time));
                	mValue07.setText(ChangeToHour.changeTomin(current_time));
                	current_time++;	
                	// Adds one second of travel at currentSpeed, because currentSpeed/36*0.01
                	// equals currentSpeed/3600; e.g. 18 km/h adds 0.005 km per tick, or 18 km per
                	// hour of ticks.
                	ss = (ss + ((currentSpeed/36)*0.01));
                	Log.i("ss_ss==", String.valueOf(ss));
                	Log.i("ss_ssv==", String.valueOf(currentSpeed));
                	// num is also set here, so the distance converts correctly even if the unit
                	// preference changed after onResume.
                	if (unit.equals("KPH")) {
						num = 1.0;	
						mTextView_miles.setText(String.format("%.2f", ss * num));
						mValue01.setText(String.format("%.2f", ss * num));
					}else {
						num = 0.621;
						mTextView_miles.setText(String.format("%.2f", ss * num));
						mValue01.setText(String.format("%.2f", ss * num));
					}
					break;	
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        // Registers mReceiver for the bond and GATT actions; it stays registered until onDestroy
        // unregisters it.
        register();
        /*获取地图控件引用*/
        mMapView = (MapView) findViewById(R.id.map_amap);
        /*在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理*/
        mMapView.onCreate(savedInstanceState);
        // Marks the next recorded fix as the route's first point.
        isFirstLatLng = true;
        // Order matters: initEvent attaches listeners to mViewFlipper, which initView must have
        // found first, and init needs the map view created above.
        initView();
        initEvent();
        init();
    }

    /**
     * Binds every view field used by the handler, the receiver and the click handlers; it has to
     * run before any of those touch them.
     */
    private void initView() {
        mTopBack = (ImageView) findViewById(R.id.top_back);
        mHistoryMemory = (ImageView) findViewById(R.id.sports_history_memory);
        mValue01 = (TextView) findViewById(R.id.sports_show_value01);
        mValue02 = (TextView) findViewById(R.id.sports_show_value02);
        mValue03 = (TextView) findViewById(R.id.sports_show_value03);
        mValue04 = (TextView) findViewById(R.id.sports_show_value04);
        mValue05 = (TextView) findViewById(R.id.sports_show_value05);
        mValue06 = (TextView) findViewById(R.id.sports_show_value06);
        mValue07 = (TextView) findViewById(R.id.sports_show_value07);
        selectShowValue = (TextView) findViewById(R.id.select_show_value);
        mSpeedValue = (TextView) findViewById(R.id.sports_speed_value);
        mTime = (TextView) findViewById(R.id.sports_time_value);
        selectTopSpeed = (TextView) findViewById(R.id.selector_sports_top_speed);
        selectDistance = (TextView) findViewById(R.id.selector_sports_distance);
        selectAvgSpeed = (TextView) findViewById(R.id.selector_sports_avg_speed);
        selectRemining = (TextView) findViewById(R.id.selector_sports_remaining);
        selectPower = (TextView) findViewById(R.id.selector_sports_power);
        selectTime = (TextView) findViewById(R.id.selector_sports_time);
        flSportsStart = (FrameLayout) findViewById(R.id.fl_sports_start);
        flSportsPause = (FrameLayout) findViewById(R.id.fl_sports_pause);
        sportsContinueFinish = (LinearLayout) findViewById(R.id.sports_continue_finish);
        sportsBottomTools = (RelativeLayout) findViewById(R.id.sports_bottom_tools);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipper01 = (ViewFlipper) findViewById(R.id.viewFlipper01);
        mTextView_current_time = (TextView) findViewById(R.id.home_current_time);
        mTextView_miles = (TextView) findViewById(R.id.home_miles);

    }

    /**
     * Loads shared preferences, routes every button to onClick and the unlock slider and lock
     * flipper to onTouch, and creates the storage service that save uses.
     */
    private void initEvent() {
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.sports_history_memory).setOnClickListener(this);
        findViewById(R.id.sports_map).setOnClickListener(this);
        findViewById(R.id.map_return).setOnClickListener(this);
        findViewById(R.id.sports_show_value0).setOnClickListener(this);
        findViewById(R.id.selector_sports_top_speed).setOnClickListener(this);
        findViewById(R.id.selector_sports_distance).setOnClickListener(this);
        findViewById(R.id.selector_sports_avg_speed).setOnClickListener(this);
        findViewById(R.id.selector_sports_remaining).setOnClickListener(this);
        findViewById(R.id.selector_sports_power).setOnClickListener(this);
        findViewById(R.id.selector_sports_time).setOnClickListener(this);
        findViewById(R.id.sports_start).setOnClickListener(this);
        findViewById(R.id.sports_pause).setOnClickListener(this);
        findViewById(R.id.sports_continue).setOnClickListener(this);
        findViewById(R.id.sports_finish).setOnClickListener(this);
        findViewById(R.id.sports_slide_unlock).setOnTouchListener(this);
        mViewFlipper.setOnTouchListener(this);
        mTimerHandler = new Handler();
        findViewById(R.id.sports_camera).setOnClickListener(this);
        findViewById(R.id.sports_lock).setOnClickListener(this);
        findViewById(R.id.sports_setting).setOnClickListener(this);
        // Connection state is read only once, here; sports_start refuses to begin a ride when it
        // was false at creation.
        isConnect = preferences.getBoolean(Constants.PREFERENCES_ISCONNECT,false);
        gpsinfoServiceGao = new GaoGPSInfoService(GaoMapActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while riding or paused only shows a hint, so a ride cannot be left with the back
        // key. With the map overlay open, back closes the overlay; otherwise the screen closes.
        // The event is consumed in every one of these cases, and repeats from a held key are
        // ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (isStart) {
                Toast.makeText(GaoMapActivity.this, R.string.sports_pause_navigation, Toast.LENGTH_SHORT).show();
            } else if (isPause) {
                Toast.makeText(GaoMapActivity.this, R.string.sports_stop_navigation, Toast.LENGTH_SHORT).show();
            } else if (isMap) {
            	isMap = false;
            	findViewById(R.id.map_show).setVisibility(View.GONE);
            } else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/*在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理*/
		mMapView.onResume();
		// Restores the readout last chosen in onClick. A stored value outside "0" to "5" sends no
		// message and leaves the readout as laid out.
		sportsShowValue = preferences.getString("sports_show_value", "0");
		Log.i("sportsShowValue==", sportsShowValue);
		unit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
		carStyle = preferences.getString(Constants.PREFERENCES_CAR_STYLE, "tomoloo2111");
		// num converts the stored values for display: 1.0 for KPH and 0.621 for any other unit.
		if (unit.equals("KPH")) {
			num = 1.0;
			mSpeedValue.setText("0.0 km/h");
			((TextView)findViewById(R.id.home_miles_unit)).setText(getText(R.string.sports_distance_kph));
		}else{
			num = 0.621;
			mSpeedValue.setText("0.0 MPH");
			((TextView)findViewById(R.id.home_miles_unit)).setText(getText(R.string.sports_distance_mph));
		}
		if (sportsShowValue.equals("0")) {
			mHandler.sendEmptyMessage(0);
		}else if (sportsShowValue.equals("1")) {
			mHandler.sendEmptyMessage(1);
		}else if (sportsShowValue.equals("2")) {
			mHandler.sendEmptyMessage(2);
		}else if (sportsShowValue.equals("3")) {
			mHandler.sendEmptyMessage(3);
		}else if (sportsShowValue.equals("4")) {
			mHandler.sendEmptyMessage(4);
		}else if (sportsShowValue.equals("5")) {
			mHandler.sendEmptyMessage(5);
		}
	}

	/*初始化AMap对象*/
    private void init() {
        // Fetches the map only once; a non-null aMap is reused.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(1);
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mUiSettings = aMap.getUiSettings();
        // Registering this object as the location source lets the map call activate, which creates
        // the location client that startRide later starts.
        aMap.setLocationSource(this);// 设置定位监听
        mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Sets the initial camera zoom to level 16.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        aMap.setMapTextZIndex(2);

        // Empty track buffer for this screen instance, filled by onLocationChanged.
        mLocationArray = new JSONArray();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // Request code 1 is the one activate uses for the coarse location permission, and only one
        // permission was requested, so only grantResults[0] is checked. On a grant, the client
        // created in activate starts locating.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted

                mlocationClient.startLocation();
            } else {
                // Permission Denied
                Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
            }
        }
    }

    /**
     * 用于监听服务的状态
     */
    private void register() {
        // Bond-state changes and four LFBluetootService actions go to mReceiver; each other action
        // is dropped by the filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Draws one green geodesic segment between two consecutive fixes. The route is a chain of
     * these polylines, and aMap.clear removes them all when the ride ends.
     */
    private void setUpMap(LatLng oldLn,LatLng newLn) {
        aMap.addPolyline(new PolylineOptions().
                add(oldLn, newLn).
                geodesic(true).color(Color.GREEN));
    }

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint({"DefaultLocale", "SetTextI18n"})
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED
                    .equals(action)) {
                if (D) {
                    Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
                }
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED
                    .equals(action)) {
                if (D) {
                    Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                }
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                if (D) {
                    Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
                }
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE
                    .equals(action)) {
                if (D) {
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                }
                if (D) {
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                    Log.i(
                            "LFBluetootService.DATA=",
                            ""
                                    + LFBluetootService.ACTION_DATA_AVAILABLE);
                }
                final byte[] rawValue = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                // String.valueOf on a byte array logs the array's identity, not its bytes.
                Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
                // A 10-byte frame is used only if its first byte is 0xAA, its last byte is 0xBB
                // and byte 8 equals YiHuoUtil.getXor of the frame; any other 10-byte frame is
                // dropped silently.
                if (rawValue.length == 10) {
                    if ((rawValue[0] & 0xFF) == 0xAA) {
                        if ((rawValue[9] & 0xFF) == 0xBB) {
                            byte xor = YiHuoUtil.getXor(rawValue);
                            if ((xor & 0xFF) == (rawValue[8] & 0xFF)) {
                                // Byte 1 selects the frame kind, byte 3 is read as the battery
                                // percentage, and bytes 4-5 form a big-endian 16-bit value in
                                // tenths, e.g. 0x01 0x2C = 300 reads as 30.0.
                                int type = (rawValue[1] & 0xFF);
                                int battery = (rawValue[3] & 0xFF);
                                byte[] speed = new byte[]{rawValue[4], rawValue[5]};
                                int speed01 = ((speed[0] & 0xFF) << 8) | (speed[1] & 0xFF);
                                switch (type) {
                                    // Speed frame: updates battery, current speed, top speed, and
                                    // the speed, top-speed, range and battery views.
                                    case 0xA1:
                                        int powerPercentage = battery;
                                        if (powerPercentage < 0) {
                                            powerPercentage = 0;
                                        } else if (powerPercentage > 100) {
                                            powerPercentage = 100;
                                        }
                                        sportsBattery = powerPercentage;

                                        currentSpeed = speed01/10f;
                                        // Top speed only rises within a ride; an equal reading
                                        // leaves it unchanged.
                                        if (speedValue <= currentSpeed) {
                                            speedValue = currentSpeed;
                                        }

                                        if (unit.equals("KPH")) {
                                            mSpeedValue.setText(String.format("%.2f", currentSpeed * num) + "km/h");
                                        }else {
                                            mSpeedValue.setText(String.format("%.2f", currentSpeed * num) + "MPH");
                                        }

                                        sportsTopSpeed = (float) speedValue;
                                        mValue03.setText(String.format("%.2f", sportsTopSpeed * num));
                                        // Range uses the same formula as readout 3: 12 times num
                                        // times the battery fraction.
                                        mValue05.setText(String.format("%.2f",12 * num * sportsBattery * 0.01));
                                        mValue06.setText(String.valueOf(sportsBattery)+"%");
                                        break;

                                    // Odometer frame: bytes 4-5 are scaled by num. Before a ride
                                    // starts, each frame re-captures the starting reading. During
                                    // a ride, distance is the odometer's advance minus the
                                    // distance that accrued while paused.
                                    case 0xA2:
                                        if (!isStartLocation) {

                                            v_start = num * (speed01/10f);
                                            v_resume = num * (speed01/10f);
                                            if (D) Log.d(TAG, "value=start"+ "-----------"+v_start);
                                        }else {

                                            v_end = num * (speed01/10f);
                                            if (D) Log.d(TAG, "value=end"+ "-----------"+v_end);
                                            // For example, with start 100.0, a riding frame at
                                            // 105.0 gives 5.0. Paused frames up to 107.0 set
                                            // v_resume1 to 2.0 from v_resume 105.0. The first
                                            // riding frame after that, at 108.0, adds 2.0 to
                                            // v_resume_sum and gives 108-100-2 = 6.0.
                                            if (isResume) {
                                                v_resume1 = v_end - v_resume;
                                            } else {

                                                v_resume_sum = v_resume_sum+v_resume1;
                                                v_resume1 = 0.00;
                                                // Keeps v_resume at the latest riding reading, so
                                                // that a following pause is measured from there.
                                                v_resume = speed01 * num / 10.0;
                                                totalDistance = v_end -v_start -v_resume_sum;
                                            }

                                            if (D) Log.d(TAG, "v_resume_sum"+ "-----------"+v_resume_sum);
                                            if (D) Log.d(TAG, "totalDistance"+ "-----------"+totalDistance);


                                            sportsDistance = (float) totalDistance;
                                            // Average speed is taken from the timer-integrated ss,
                                            // not from the odometer: ss*num/current_time*3600,
                                            // e.g. 0.5 km over 600 s gives 3.00 km/h.
                                            mValue04.setText(String.format("%.2f",(ss*num/current_time)*3600.0));
                                            avg_speed = num*ss/current_time*3600;
                                            sportsAvgSpeed = (float) avg_speed;
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }

                // A 6-byte frame is checked only for 0xAA as its first byte and 0xBB as its last;
                // no XOR test is applied.
                if (rawValue.length == 6) {
                    if ((rawValue[0] & 0xFF) == 0xAA) {
                        if ((rawValue[5] & 0xFF) == 0xBB) {

                            // Byte 2 is read both as battery and as the high byte of status01, and
                            // byte 3 both as speed and as the low byte; the speed frame uses the
                            // bytes singly and the odometer frame uses them as one 16-bit value.
                            int type = (rawValue[1] & 0xFF);
                            int battery = (rawValue[2] & 0xFF);
                            int speed = (rawValue[3] & 0xFF);
                            int status01 = ((rawValue[2] & 0xFF) << 8) | (rawValue[3] & 0xFF);
                            switch (type) {
                                case 0xF1:
                                    int powerPercentage = battery;
                                    if (powerPercentage < 0) {
                                        powerPercentage = 0;
                                    } else if (powerPercentage > 100) {
                                        powerPercentage = 100;
                                    }
                                    sportsBattery = powerPercentage;

                                    // The masked byte lies in 0..255 and is capped at 200, so the
                                    // highest speed shown is 20.0, e.g. a raw 230 becomes 20.0.
                                    if (speed < 0) {
                                        speed = 0;
                                    } 
                                    if (speed > 200) {
                                    	speed = 200;
                                    }
                                    // Speed is in tenths, e.g. a raw 125 gives 12.5.
                                    currentSpeed = speed/10.0;
                                    if (speedValue <= currentSpeed) {
                                        speedValue = currentSpeed;
                                    }

                                    if (unit.equals("KPH")) {
                                        mSpeedValue.setText(String.format("%.2f", currentSpeed * num) + "km/h");
                                    }else {
                                        mSpeedValue.setText(String.format("%.2f", currentSpeed * num) + "MPH");
                                    }

                                    sportsTopSpeed = (float) speedValue;

                                    mValue03.setText(String.format("%.2f", sportsTopSpeed * num));
                                    mValue05.setText(String.format("%.2f",12 * num * sportsBattery * 0.01));
                                    mValue06.setText(String.valueOf(sportsBattery)+"%");
                                    break;

                                // Same odometer bookkeeping as 0xA2, using status01 from bytes 2-3
                                // in place of bytes 4-5.
                                case 0xF3:
                                    if (!isStartLocation) {

                                        v_start = num * (status01/10f);
                                        v_resume = num * (status01/10f);
                                        if (D) Log.d(TAG, "value=start"+ "-----------"+v_start);
                                    
                                    }else {

                                        v_end = num * (status01/10f);
                                        if (D) Log.d(TAG, "value=end"+ "-----------"+v_end);
                                        if (isResume) {
                                            v_resume1 = v_end - v_resume;
                                        } else {

                                            v_resume_sum = v_resume_sum+v_resume1;
                                            v_resume1 = 0.00;
                                            v_resume = status01 * num / 10.0;
                                            totalDistance = v_end - v_start -v_resume_sum;
                                        }

                                        if (D) Log.d(TAG, "v_resume_sum"+ "-----------"+v_resume_sum);
                                        if (D) Log.d(TAG, "totalDistance"+ "-----------"+totalDistance);


                                        sportsDistance = (float) totalDistance;
                                        mValue04.setText(String.format("%.2f",(ss*num/current_time)*3600.0));
                                        avg_speed = num*ss/current_time*3600;
                                        sportsAvgSpeed = (float) avg_speed;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        // The map view, the location client, the ride's timer and the broadcast receiver are all
        // released here, in step with their creation in onCreate, activate and startRide.
        super.onDestroy();
        mMapView.onDestroy();
        if(null != mlocationClient){
            mlocationClient.onDestroy();

        }
        // locationTime stays null when no ride was ever started on this instance.
        if (locationTime != null) {
            locationTime.cancel();
        }
        //注销监听状态广播
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the map view, in line with the map lifecycle calls in onCreate and
        // onResume.
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view adds its state to the same bundle that onCreate later hands back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Callback the map passes to activate; deactivate sets it to null, and from then on
     * onLocationChanged ignores fixes.
     */
    private LocationSource.OnLocationChangedListener mListener;//系统的定位源
    /**
     * Created lazily in activate and destroyed in deactivate or onDestroy; startRide and
     * onRequestPermissionsResult call startLocation on it.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /***
     * 开启实时定位，实现此方法后调用 Amap.setLocationSource ，实现一次系统定位源
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Builds the client only when none exists; a later activate with a live client only
        // replaces the listener.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mLocationOption.setOnceLocation(false);//获取一次定位结果：该方法默认为false。
            mLocationOption.setGpsFirst(true);//GPS定位ture/网络定位false：该方法默认为false。
            // Continuous fixes every 1000 ms, GPS preferred, in high-accuracy mode.
            mLocationOption.setInterval(1000);
            // Without coarse location permission, the permission is requested on API 23 and above,
            // and locating starts from onRequestPermissionsResult; with the permission, locating
            // starts at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //版本号大于23时
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
                Log.d(TAG, "申请权限！--onClick");
            } else {
                //权限已被申请 开始定位
                mlocationClient.startLocation();
            }
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the client reference lets the next activate build a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Fixes are handled only while riding (isResume false). The inner null test repeats the
        // outer one, so the else branch handles only fixes with a non-zero error code.
        if (mListener != null && location != null && !isResume) {
            if (location != null
                    && location.getErrorCode() == 0) {
                mListener.onLocationChanged(location);// 显示系统小蓝点
                newLatLng = GaoUtils.getLocationLatLng(location);
                // Places the green start marker once per screen instance, at the first recorded
                // fix.
                if (isOne) {
                    aMap.addMarker(new MarkerOptions().position(newLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));
                    isOne = false;
                }
                // Every accepted fix is stored in the track, whether or not a segment is drawn for
                // it.
                jsonObject = changeDataToJson(location.getAltitude(), location.getLongitude(), location.getLatitude());
                mLocationArray.put(jsonObject);
                if (isFirstLatLng) {
                    oldLatLng = newLatLng;
                    isFirstLatLng = false;
                }

                // Compares object references, not coordinates; right after seeding, the two are
                // the same object, so the first fix draws no segment.
                if (oldLatLng != newLatLng) {
                    setUpMap(oldLatLng, newLatLng);
                    oldLatLng = newLatLng;
                }

            } else {
                String errText = "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo();
                Log.e("AmapErr", errText);
                // The failure toast appears only before the first good fix; errors after that are
                // only logged.
                if (isFirstLatLng) {
                    Toast.makeText(this, errText, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Serialises the track by hand into JSON array text of {altitude, longitude, latitude}
     * objects, separated by commas except after the last one; an empty array yields "[]". The
     * values are inserted unquoted as getString returns them, so they appear as JSON numbers. An
     * entry whose fields cannot be read is logged and left out.
     */
    public String changeJsonToData(JSONArray jsonArray) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = (JSONObject) jsonArray.get(i);
                String altitude = jsonObject.getString("altitude");
				String longitude = jsonObject.getString("longitude");
				String latitude = jsonObject.getString("latitude");
                if (i == jsonArray.length() - 1) {
                    sb.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude +",\"latitude\":" + latitude + "}");
                    new LatLng(Double.valueOf(jsonObject.getString("latitude")), Double.valueOf(jsonObject.getString("longitude")));
                } else {
                    sb.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + ",\"latitude\":" + latitude + "},");
                }
                if (i==0) {
                    new LatLng(Double.valueOf(jsonObject.getString("latitude")), Double.valueOf(jsonObject.getString("longitude")));
				}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Builds one track point; its keys must match the ones changeJsonToData reads back.
     */
    public JSONObject changeDataToJson(double altitude, double longitude, double latitude) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("altitude", altitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same rules as the back key: hints while riding or paused, close the map overlay if
            // it is open, otherwise close the screen.
            case R.id.top_back:
                if (isStart) {
                    Toast.makeText(GaoMapActivity.this, R.string.sports_pause_navigation, Toast.LENGTH_SHORT).show();
                } else if (isPause) {
                    Toast.makeText(GaoMapActivity.this, R.string.sports_stop_navigation, Toast.LENGTH_SHORT).show();
                } else if (isMap) {
                	isMap = false;
                	findViewById(R.id.map_show).setVisibility(View.GONE);
                }else {
					finish();
				}
                break;
            case R.id.sports_history_memory:
                // Opens the ride history list; this screen stays underneath.
                Intent intent = new Intent(GaoMapActivity.this, GaoActivitiesAcvitity.class);
                startActivity(intent);
                break;
            case R.id.sports_map:
            	// isMap lets the back key and top_back close this overlay before they would close
            	// the screen.
            	isMap = true;
            	findViewById(R.id.map_show).setVisibility(View.VISIBLE);
            	break;
            case R.id.map_return:
            	isMap = false;
            	findViewById(R.id.map_show).setVisibility(View.GONE);
            	break;
            case R.id.sports_show_value0:
                // Reveals the readout selector panel by flipping viewFlipper01 back with a
                // slide-in animation.
                viewFlipper01.setVisibility(View.VISIBLE);
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_in));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.showPrevious();
                break;
            // Each selector case shows its readout through the matching handler message, marks
            // only its own option as selected, and persists the number under sports_show_value for
            // onResume. It then flips the panel away and hides it 800 ms later, once the animation
            // has had time to run.
            case R.id.selector_sports_top_speed:
            	mHandler.sendEmptyMessage(1);
                selectTopSpeed.setSelected(true);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value","1");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_distance:
            	mHandler.sendEmptyMessage(0);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(true);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value","0");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_avg_speed:
            	mHandler.sendEmptyMessage(2);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(true);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value","2");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_remaining:
            	mHandler.sendEmptyMessage(3);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(true);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value","3");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_power:
            	mHandler.sendEmptyMessage(4);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(true);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value","4");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_time:	
            	mHandler.sendEmptyMessage(5);
            	selectTopSpeed.setSelected(false);
            	selectDistance.setSelected(false);
            	selectAvgSpeed.setSelected(false);
            	selectRemining.setSelected(false);
            	selectPower.setSelected(false);
            	selectTime.setSelected(true);
            	mEditor.putString("sports_show_value", "5");
            	mEditor.commit();
            	viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
            	viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
            	viewFlipper01.showNext();
            	mTimerHandler.postDelayed(new Runnable() {
            		@Override
            		public void run() {
            			viewFlipper01.setVisibility(View.GONE);
            		}
            	}, 800);
            	break;
            case R.id.sports_start:
            	// A ride starts only if the device was connected when initEvent ran; otherwise a
            	// disconnect dialog is shown instead.
            	if (isConnect) {
            		isStart = true;
            		mTopBack.setVisibility(View.GONE);
            		findViewById(R.id.sports_lock).setVisibility(View.VISIBLE);
            		flSportsStart.setVisibility(View.GONE);
            		flSportsPause.setVisibility(View.VISIBLE);
            		startRide();
				}else {
                	SystemUtility.disconnectDialog(this);
                }
                break;
            case R.id.sports_pause:
                // Cancelling the timer freezes current_time and ss. Setting isResume makes
                // onLocationChanged ignore fixes and makes odometer frames count toward the pause
                // distance.
                flSportsPause.setVisibility(View.GONE);
                findViewById(R.id.sports_lock).setVisibility(View.INVISIBLE);
                sportsContinueFinish.setVisibility(View.VISIBLE);
                isStart = false;
                isPause = true;
                locationTime.cancel();
                isResume = true;
                break;
            case R.id.sports_continue:
                flSportsPause.setVisibility(View.VISIBLE);
                findViewById(R.id.sports_lock).setVisibility(View.VISIBLE);
                sportsContinueFinish.setVisibility(View.GONE);
                isPause = false;
                isStart = true;
                isResume = false;
                // A new Timer and task are required because the one cancelled on pause cannot be
                // rescheduled.
                locationTime = new Timer();
    			locationTask = new TimerTask() {
    				@Override
    				public void run() {
    					mHandler.sendEmptyMessage(10);
    				}
    			};
    			locationTime.schedule(locationTask, 0, 1000);
                break;
            case R.id.sports_finish:
            	isMap = false;
                finishRide();
                break;
            case R.id.sports_lock:
                // Shows the lock panel and disables the readout, history and map controls; an
                // unlock swipe in onTouch enables them again.
                mViewFlipper.setVisibility(View.VISIBLE);
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                mViewFlipper.showPrevious();

                findViewById(R.id.sports_show_value0).setClickable(false);
                findViewById(R.id.sports_history_memory).setClickable(false);
                findViewById(R.id.sports_map).setClickable(false);
                selectShowValue.setClickable(false);
                break;
            case R.id.sports_setting:
                showMusicSetting();
                break;
            case R.id.sports_camera:
                startTakePhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the per-ride counters, clears isResume so that fixes and odometer frames count as
     * riding, starts the client created in activate, and starts the one-second tick. Setting
     * isStartLocation switches odometer frames from capturing v_start to measuring distance.
     */
    private void startRide() {
    	current_time = 0;
		ss = 0;
		speedValue = 0.0;
		avg_speed = 0.0;
		saveDistance = 0.0;
		saveTopSpeed = 0.0;
		saveAvgSpeed = 0.0;
		totalDistance = 0.0;
		isResume = false;

    	mlocationClient.startLocation();
    	isStartLocation = true;
    	// Stored in whole seconds, e.g. 1,500,000,000,123 ms becomes 1,500,000,000.
    	timeStart = (long) (System.currentTimeMillis()/1000.0);
    	locationTime = new Timer();
        locationTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(10);
			}
		};
		// A delay of 0 makes the first tick fire at once, so current_time displays 0 at the start
		// of the ride.
		locationTime.schedule(locationTask, 0, 1000);
	}
    
    /**
     * Shows a full-screen confirmation sized to the display, with two exits. Return discards the
     * ride. Save stores it and opens the track history. Both stop the timer and clear the map.
     */
    private void finishRide(){
        final Dialog dlg = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.sports_finish_dialog, null);

        Display display = this.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        dlg.setContentView(dialogView, new ViewGroup.LayoutParams(width, height));
        dlg.findViewById(R.id.sports_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	isPause = false;
            	isStart = false;
            	mTopBack.setVisibility(View.VISIBLE);
            	flSportsStart.setVisibility(View.VISIBLE);
            	flSportsPause.setVisibility(View.GONE);
            	sportsContinueFinish.setVisibility(View.GONE);
            	isStop = true;
            	isStartLocation = false;
            	if (locationTime != null) {
                	locationTime.cancel();
                }
                if (locationTask != null) {
                	locationTask.cancel();
                }
                if (aMap != null) {
                	aMap.clear();
                }
                dlg.dismiss();
            	// Relaunches this activity with CLEAR_TOP and finishes the current instance, so
            	// the next screen starts with an empty track and fresh counters.
            	Intent intent = new Intent(GaoMapActivity.this,GaoMapActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                GaoMapActivity.this.finish();
            }
        });
        dlg.findViewById(R.id.sports_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	isPause = false;
            	isStart = false;
            	mTopBack.setVisibility(View.VISIBLE);
            	flSportsStart.setVisibility(View.VISIBLE);
            	flSportsPause.setVisibility(View.GONE);
            	sportsContinueFinish.setVisibility(View.GONE);
            	findViewById(R.id.map_show).setVisibility(View.GONE);
            	isStartLocation = false;
            	if (locationTime != null) {
                	locationTime.cancel();
                }
                if (locationTask != null) {
                	locationTask.cancel();
                }
                if (aMap != null) {
                	aMap.clear();
                }
            	turnToTrackHistory();

            	dlg.dismiss();
            }
        });

        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Full-width dialog anchored to the bottom of the window; both of its buttons only dismiss it.
     */
    private void showMusicSetting() {
        final Dialog dlg = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.sports_setting_dialog, null);
        dlg.setContentView(dialogView);

        Window window = dlg.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        dlg.findViewById(R.id.sports_open_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.findViewById(R.id.sports_add_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    private void startTakePhoto() {
        Intent takePictureIntent = new Intent();
        takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Starts a camera capture with request code 1; the captured image is not read back in this
        // class.
        startActivityForResult(takePictureIntent, 1);
    }

	private void turnToTrackHistory() {
    	// The tick message is queued on the main thread and handled only after this method
    	// returns, so the values copied below are taken before it runs.
    	mHandler.sendEmptyMessage(10);
    	location = changeJsonToData(mLocationArray);
    	time = current_time;
    	saveDistance = ss;
    	saveTopSpeed = speedValue;
    	saveAvgSpeed = avg_speed;
    	timeInterval_stop = System.currentTimeMillis();
    	timeInterval_start = timeStart;

    	// The snapshot fields are assigned before Thread.start, which makes them visible to the
    	// worker that runs save.
    	new Thread(new Runnable() {
    		@Override
    		public void run() {	
    			save();
    		}
    	}).start();

    	Intent intent = new Intent();
    	intent.setClass(GaoMapActivity.this, GaoTrackHistoryActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    	// Every value is passed as a string except time, an int count of elapsed seconds.
    	Bundle bundle = new Bundle();
    	bundle.putString("location", changeJsonToData(mLocationArray));
    	bundle.putString("distance", ""+saveDistance);
    	bundle.putString("topSpeed", ""+saveTopSpeed);
    	bundle.putString("avg_speed", ""+saveAvgSpeed);
    	bundle.putString("timeStart", ""+timeInterval_start);
    	bundle.putInt("time", time);
    	intent.putExtras(bundle);
    	startActivity(intent);	
    	mTextView_miles.setText("0.0");
    	mValue01.setText("0.0");

    	// Closes the ride screen so that the history screen replaces it.
    	finish();

    }

    /**
     * Inserts one GaoGPSInfo record through gpsinfoServiceGao. The record holds the track text,
     * the start in seconds, the distance ss in kilometres, the elapsed seconds, and the top and
     * average speed, each converted to a string. It reads the save fields and time set in
     * turnToTrackHistory, so it has to run after them.
     */
    public void save() {
        String location = changeJsonToData(mLocationArray);
        String current_start = String.valueOf(timeStart);
        String current_distance = String.valueOf(saveDistance);
        String current_ntime = String.valueOf(time);
        String current_topSpeed = String.valueOf(saveTopSpeed);
        String current_avgSpeed = String.valueOf(saveAvgSpeed);
        GaoGPSInfo gpsinfo = new GaoGPSInfo(location,
                current_start, current_distance, current_ntime,current_topSpeed,current_avgSpeed);
        gpsinfoServiceGao.insert(gpsinfo);
        Log.w(TAG, "save_location--" + location
                + " current_start--" + current_start
                + " current_distance--" + current_distance
                + " current_ntime--" + current_ntime
                + " current_topSpeed--" + current_topSpeed
                + " current_avgSpeed--" + current_avgSpeed);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN makes the view deliver the matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpY = event.getY();
            // A vertical move of more than 50 px counts as an unlock swipe, e.g. down at 300 and
            // up at 240 is 60 px; horizontal movement is ignored.
            if (Math.abs(touchUpY - touchDownY) > 50) {
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                mViewFlipper.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the lock panel after its 800 ms animation and re-enables the
                        // controls that the sports_lock click disabled.
                        mViewFlipper.setVisibility(View.GONE);

                        findViewById(R.id.sports_show_value0).setClickable(true);
                        selectShowValue.setClickable(true);
                        findViewById(R.id.sports_history_memory).setClickable(true);
                        findViewById(R.id.sports_map).setClickable(true);
                    }
                }, 800);
            }
            return true;
        } else
            return false;
    }
}
