/*
 * Shows the figures and track of a trip passed in the launching Intent, using the same layout as
 * GaoActivitiesToHistory. initView picks km or miles from the shared preferences and reads the
 * "location" track and the trip extras. When a track is present, showMap parses it and calls
 * drawTrack per point to build a green line. initEvent then formats distance, duration and average
 * speed with the shared unit factor. Here the detail date is the current clock time rather than
 * the trip start, and leaving the screen returns to GaoMapActivity instead of only finishing.
 */
package com.normelor.lingdong.tomoloo.amap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.amaputils.GaoChangeToHour;
import com.normelor.lingdong.tomoloo.amaputils.GaoGPSInfo;
import com.normelor.lingdong.tomoloo.amaputils.GaoGPSInfoService;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaoTrackHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "GaoTrackHistoryActivity";
    /**
     * 标题中部
     */
    private TextView mText_title;
    /**
     * 标题下面秒轨迹详细日期
     */
    private TextView mText_detail_date;
    /**
     * 距离
     */
    private TextView mText_distance;
    /**
     * 持续时间
     */
    private TextView mText_time;
    /**
     * 平均速度
     */
    private TextView mAvg_speed;//平均速度
    /**
     * 高速
     */
    private TextView mTop_speed;

    private TextView mText_speed;
    /*速度单位*/
    private String per;

    private SharedPreferences preferences;
    private AMap aMap;
    private MapView mMapView;
    /**
     * JsonArray轨迹
     */
    private String location;
    private JSONArray jsonArray;
    /**
     * 开始时间
     */
    private String timeInterval_start;
    /**
     * 结束时间
     */
    private long timeInterval_stop;
    private String distance;
    private long time;
    private String avgSpeed;
    private double speed;
    /**
     * Unit factor, set to 1 or 0.621 in initView before initEvent formats any figure.
     */
    private double num = 1;

    private List<LatLng> pointList;
    private PolylineOptions rectOptions;
    private LatLng lalng;
    private Polyline polyline;
    /**
     * 纬度
     */
    private Double latitude;
    /**
     * 经度
     */
    private Double longitude;
    private Bitmap bitmapSave;
    private String image;
    private String topSpeed;
    private boolean isLogin;
    private String strFileName;
    private GaoGPSInfoService gpsinfoServiceGao;
    String url;
    Map<String, String> map;
    private Bundle extras;

    /* 界面开始 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_info);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);

        // Non-null starting values for the boxed coordinates that drawTrack unboxes.
        latitude = 0.0;
        longitude = 0.0;
        mMapView = (MapView) findViewById(R.id.map_amap);
        // The MapView must receive onCreate before showMap calls getMap.
        mMapView.onCreate(savedInstanceState);

        initView();
        initEvent();

    }

    /**
     * 高德地图
     */
    private void initView() {
        mText_title = (TextView) findViewById(R.id.top_back_title);
        mText_title.setText(getText(R.string.motion_record_title));

        mText_detail_date = (TextView) findViewById(R.id.activities_to_history_detail_date);
        mText_distance = (TextView) findViewById(R.id.activities_to_history_distance);
        mText_time = (TextView) findViewById(R.id.activities_to_history_time);
        mAvg_speed = (TextView) findViewById(R.id.activities_to_history_speed);

        //单位转换
        preferences = MyApplication.preferences;
        // "KPH", which is also the default, keeps kilometres. Any other value scales by 0.621, e.g.
        // 8 km shows as 4.97 miles.
        per = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        if (per.equals("KPH")) {
            num = 1;
            TextView distance_text = (TextView) findViewById(R.id.activities_to_history_distance_unit);
            distance_text.setText("(KM)");
        } else {
            num = 0.621;
            TextView distance_text = (TextView) findViewById(R.id.activities_to_history_distance_unit);
            distance_text.setText("(Miles)");
        }
        pointList = new ArrayList<LatLng>();//轨迹点

        //获取位置
        Intent intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                // The track JSON arrives under "location" here, not "JsonArray" as in
                // GaoActivitiesToHistory.
                location = extras.getString("location");
                // 获取开始时间戳
                timeInterval_start = extras.getString("timeStart");
                // Read as an int extra. If it is absent or stored under another type, getInt
                // yields 0, which shows as zero duration and makes the average speed Infinity, or
                // NaN when the distance is 0.
                time = extras.getInt("time");
                distance = extras.getString("distance");
                topSpeed = extras.getString("topSpeed");
                avgSpeed = extras.getString("avg_speed");

                if (location != null) {
                    try {
                        showMap();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.d(TAG, "location===" + location);

    }

    /* 初始化设置 */
    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        ((ImageView) findViewById(R.id.top_back_set)).setImageResource(R.mipmap.trip_delect);
        // The listener is set but the button is then hidden, so the delete branch runs only if the
        // button is shown again.
        findViewById(R.id.top_back_set).setOnClickListener(this);
        findViewById(R.id.top_back_set).setVisibility(View.GONE);

        // The detail date uses the current time in milliseconds; the start time is kept only as
        // the delete key.
        timeInterval_stop = System.currentTimeMillis();
        Log.d(TAG, timeInterval_stop + "----" + timeInterval_start);

        GaoChangeToHour.changeTimeToWeek(timeInterval_stop);

        if (distance == null) {
            mText_distance.setText("0.00");
        } else {
            // Kilometre text scaled by num and shown to two decimals in the default locale, e.g.
            // "8.0" in KPH shows 8.00.
            float distance_stop = (float) (Double.valueOf(distance) * num);
            mText_distance.setText(String.format("%.2f", distance_stop));
        }

        // time is in seconds, the same unit the speed formula divides by 3600; the long is
        // narrowed to int for changeTomin.
        mText_time.setText(GaoChangeToHour.changeTomin((int) time));

        if (avgSpeed == null) {

            mAvg_speed.setText("0.00");

        } else {
            double avg_speed = Double.valueOf(avgSpeed);
            // Speed is distance over hours, e.g. 8 km in 2400 s gives 8 / 0.667 = 12.00, or 7.45
            // in miles. avgSpeed only decides whether to compute it, but it must still parse as a
            // number, and a non-null avgSpeed with a null distance throws.
            mAvg_speed.setText(String.format(Locale.CHINA, "%.2f", (Double.valueOf(distance) / (Double.valueOf(time) / 3600) * num)));

        }
        if(GaoChangeToHour.getTime_12_24(GaoTrackHistoryActivity.this)){
            mText_detail_date.setText(GaoChangeToHour.changeTimeToDetailDate2(timeInterval_stop));
        }else {
            mText_detail_date.setText(GaoChangeToHour.changeTimeToDetailDate(timeInterval_stop));
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back: {
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing GaoMapActivity in this task is brought
                // forward and the activities above it are closed; otherwise a new one starts.
                startActivity(new Intent(this, GaoMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

            }
            case R.id.top_back_set: {
                GaoGPSInfoService gpsInfoService = new GaoGPSInfoService(GaoTrackHistoryActivity.this);
                GaoGPSInfo gpsInfo = new GaoGPSInfo();
                // Only the start time is set on the record passed to deletea, then the screen
                // returns to the map as the back button does.
                gpsInfo.setTimeStart(timeInterval_start);
                Log.i("myTime01==", timeInterval_start);
                gpsInfoService.deletea(gpsInfo);
                startActivity(new Intent(this, GaoMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

            }
        }
    }

    /* 绘画轨迹 */
    private void drawTrack() {

        // Appends the point held in latitude and longitude and adds a new green polyline set to
        // every point collected so far; showMap must assign those fields before each call.
        lalng = new LatLng(latitude, longitude);
        rectOptions = new PolylineOptions();
        rectOptions.add(lalng);
        polyline = aMap.addPolyline(rectOptions);
        polyline.setWidth(15); // 多段线的宽度
        polyline.setColor(Color.GREEN); // 折线的颜色
        polyline.setGeodesic(true); // 设置为大地线
        pointList.add(lalng);
        polyline.setPoints(pointList);

    }

    //重写生命周期方法
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

    }

    /* 高德地图获取定位 */
    private void showMap() throws JSONException {
        if (aMap == null) {
            // The map is fetched on first use; unlike GaoActivitiesToHistory, the camera is not
            // moved to the start point here.
            aMap = mMapView.getMap();
        }
        //定位
        aMap.setMyLocationEnabled(true);        //开启地图上的我的位置图层.
        aMap.getUiSettings().setMyLocationButtonEnabled(true);        //显示默认的定位按钮

        jsonArray = new JSONArray(location);
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject objectRecord = jsonArray.getJSONObject(i);
            longitude = Double.valueOf(objectRecord.getString("longitude"));
            latitude = Double.valueOf(objectRecord.getString("latitude"));

            // The first entry gets the green marker; the last gets the red one only when it
            // differs from the first, so a single-point track shows just green.
            if (i == 0) {
                //绘制起始点
                LatLng latLngStart = new LatLng(latitude, longitude);
                aMap.addMarker(new MarkerOptions().position(latLngStart)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));

            } else if (i == jsonArray.length() - 1) {
                //绘制终点
                LatLng latLngEnd = new LatLng(latitude, longitude);
                aMap.addMarker(new MarkerOptions().position(latLngEnd)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
            }
            // Must follow the coordinate assignments above, since drawTrack reads those fields.
            drawTrack();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the map resumes drawing with the activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map's state in the bundle that onCreate later passes to mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }
}
