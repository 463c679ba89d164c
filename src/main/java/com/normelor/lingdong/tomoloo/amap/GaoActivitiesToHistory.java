/*
 * Shows one recorded outing passed in the launching Intent. onCreate attaches the AMap MapView,
 * then initView picks the distance unit from the shared preferences and reads the string extras.
 * When a "JsonArray" track is present, showMap parses it and calls drawTrack once per point.
 * initEvent then fills in the date, distance, average speed and duration. The track drawing shares
 * pointList and the coordinate fields, and every figure uses the unit factor num, so initView must
 * run before initEvent; each activity lifecycle callback is forwarded to the MapView, as the AMap
 * SDK expects.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始-暂停-结束-界面-历史记录接收
 */
public class GaoActivitiesToHistory extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "GaoActivitiesToHistory";
    /**
     * 右边删除
     */
    private TextView mButton_delete;
    /**
     * 标题中部
     */
    private TextView mText_title;
    /**
     * 标题下面秒轨迹详细日期
     */
    private TextView mText_detail_date;
    /**
     * 持续时间
     */
    private TextView mText_time;
    /**
     * 距离
     */
    private TextView mDistance;
    /**
     * 平均速度
     */
    private TextView mAvg_Speed;
    private TextView mTop_Speed;

    private LinearLayout ll_dialog;

    private String strFileName;
    /*速度单位*/
    private String per;
    private LinearLayout activity_history_do;

    private SharedPreferences preferences;

    private String myTimeStart;

    private AMap aMap;

    private MapView mMapView;
    private JSONArray jsonArray;
    Intent intent;
    private String myDistance;
    private String myTime;
    private String myAvgSpeed;
    private String myTopSpeed;
    private String myLocation;
    private List<LatLng> pointList;
    private PolylineOptions rectOptions;
    private LatLng lalng;
    private Polyline polyline;
    private Double latitude;
    private Double longitude;
    private Bitmap bitmapSave;
    private String image;
    private String share_text;
    private GaoGPSInfoService gpsinfoServiceGao;
    /**
     * Unit factor applied to kilometre values; initView always overwrites it with 1 or 0.621
     * before any figure is formatted.
     */
    private double num = 0.621;

    /* 界面开始 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_info);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);


        // Non-null starting values for the boxed coordinate fields, which drawTrack unboxes.
        latitude = 0.0;
        longitude = 0.0;
        mMapView = (MapView) findViewById(R.id.map_amap);
        // The MapView must receive onCreate with the saved state before getMap or any other use of
        // the map.
        mMapView.onCreate(savedInstanceState);
        initView();
        initEvent();
    }

    /* 初始化视图 */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.top_back_title);
        title.setText(getText(R.string.motion_record_title));

        mText_detail_date = (TextView) findViewById(R.id.activities_to_history_detail_date);
        mText_time = (TextView) findViewById(R.id.activities_to_history_time);
        mText_title = (TextView) findViewById(R.id.activities_to_history_detail_date);
        mAvg_Speed = (TextView) findViewById(R.id.activities_to_history_speed);
        mDistance = (TextView) findViewById(R.id.activities_to_history_distance);

        //单位转换
        preferences = MyApplication.preferences;
        // Any unit other than "KPH" counts as miles. num then scales kilometres by 0.621 for both
        // distance and speed, e.g. 10 km shows as 6.21.
        per = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        if (per.equals("KPH")) {
            num = 1;
            TextView distance_text = (TextView) findViewById(R.id.activities_to_history_distance_unit);
            distance_text.setText("(km)");
        } else {
            num = 0.621;
            TextView distance_text = (TextView) findViewById(R.id.activities_to_history_distance_unit);
            distance_text.setText("(Miles)");
        }
        // Shared by showMap and drawTrack; it grows by one point per track entry.
        pointList = new ArrayList<LatLng>();//轨迹点
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                myTimeStart = extras.getString("timeStart");
                myDistance = extras.getString("distance");
                myTopSpeed = extras.getString("topSpeed");
                myAvgSpeed = extras.getString("avg_speed");
                myTime = extras.getString("time");
                // Track as a JSON array string; without this extra the map gets no markers or
                // lines, but the figures are still filled in.
                myLocation = extras.getString("JsonArray", null);

                Log.d(TAG, "myTimeInter==" + myTimeStart);
                Log.d(TAG, "myTime==" + myTime);
                Log.d(TAG, "myAvgSpeed==" + myAvgSpeed);
                Log.d(TAG, "myLocation==" + myLocation);
                Log.d(TAG, myTimeStart + "--" + myDistance + "--" + myTime + "--" + myLocation);

                if (myLocation != null) {
                    try {
                        showMap();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private void showMap() throws JSONException {
        if (aMap == null) {
            // The map is fetched from the MapView on first use only.
            aMap = mMapView.getMap();
        }
        //定位
        aMap.setMyLocationEnabled(true);        //开启地图上的我的位置图层.
        aMap.getUiSettings().setMyLocationButtonEnabled(true);        //显示默认的定位按钮

        // Every element needs "longitude" and "latitude" values whose strings Double.valueOf can
        // parse.
        jsonArray = new JSONArray(myLocation);
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject objectRecord = jsonArray.getJSONObject(i);
            longitude = Double.valueOf(objectRecord.getString("longitude"));
            latitude = Double.valueOf(objectRecord.getString("latitude"));
            // The first point gets the green marker and centres the camera there. The last point
            // is checked only when it is not also the first, so a one-point track shows just the
            // green marker.
            if (i == 0) {
                //绘制起始点
                LatLng latLngStart = new LatLng(latitude, longitude);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngStart));
                aMap.addMarker(new MarkerOptions().position(latLngStart)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));

            } else if (i == jsonArray.length() - 1) {
                //绘制终点
                LatLng latLngEnd = new LatLng(latitude, longitude);
                aMap.addMarker(new MarkerOptions().position(latLngEnd)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
            }
            // drawTrack reads the longitude and latitude fields just assigned, so it must stay
            // after them inside the loop.
            drawTrack();
        }


    }

    /* 户外活动轨迹 */
    private void drawTrack() {
        // Each call appends the current point to pointList and adds a new red polyline that is
        // then given the whole list so far. For example, the third call draws a line through
        // points 0, 1 and 2.
        lalng = new LatLng(latitude, longitude);
        rectOptions = new PolylineOptions();
        rectOptions.add(lalng);
        polyline = aMap.addPolyline(rectOptions);
        polyline.setWidth(15); // 多段线的宽度
        polyline.setColor(Color.RED); // 折线的颜色
        polyline.setGeodesic(true); // 设置为大地线
        pointList.add(lalng);
        polyline.setPoints(pointList);

    }

    /* 初始化设置 */
    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        ((ImageView) findViewById(R.id.top_back_set)).setImageResource(R.mipmap.trip_delect);
        findViewById(R.id.top_back_set).setOnClickListener(this);
        // The delete button is hidden right after its listener is set, so the top_back_set branch
        // of onClick runs only if the button is shown again.
        findViewById(R.id.top_back_set).setVisibility(View.GONE);

        // timeStart is taken as seconds and multiplied by 1000 for the millisecond formatters,
        // e.g. 1500 becomes 1500000. A missing or non-numeric value throws here, and 0 or less
        // leaves the date views unset.
        if(Long.valueOf(myTimeStart)>0)
        {
            mText_title.setText(GaoChangeToHour.changeTimeToWeek(Long.valueOf(myTimeStart) * 1000));
            if(GaoChangeToHour.getTime_12_24(GaoActivitiesToHistory.this)){
                mText_detail_date.setText(GaoChangeToHour.changeTimeToDetailDate2(Long.valueOf(myTimeStart) * 1000));
            }else {
                mText_detail_date.setText(GaoChangeToHour.changeTimeToDetailDate(Long.valueOf(myTimeStart) * 1000));
            }
        }

        if (myDistance != null) {
            // Distance arrives as kilometre text and is scaled by num, e.g. "3.5" in miles is 3.5
            // × 0.621 = 2.17. It is formatted in the device's default locale, unlike the average
            // speed, which fixes Locale.CHINA.
            float distance = (float) (Double.valueOf(myDistance) * num);
            mDistance.setText(String.format("%.2f", distance));
        } else {
            mDistance.setText("0.00");
        }

        if (myAvgSpeed != null) {
            double avg_speed = Double.valueOf(myAvgSpeed);
            // avg_speed only decides whether a value is shown. The figure is recomputed as
            // distance per hour, e.g. 5 km over 1800 s = 5 / 0.5 = 10.00, or 6.21 in miles. When
            // avg_speed is present, distance and time must also be present and numeric.
            mAvg_Speed.setText(String.format(Locale.CHINA, "%.2f", (Double.valueOf(myDistance) / (Double.valueOf(myTime) / 3600) * num)));
        } else {
            mAvg_Speed.setText("0.00");
        }

        //持续时间
        mText_time.setText(GaoChangeToHour.changeTomin(Integer.valueOf(myTime)));


    }

    @Override
    public void onClick(View view) {
        intent = new Intent();
        switch (view.getId()) {
            case R.id.top_back: {
                finish();
                break;
            }
            case R.id.top_back_set: {
                // Builds a record holding only the start time, passes it to deletea, then closes
                // the screen.
                GaoGPSInfoService gpsInfoService = new GaoGPSInfoService(GaoActivitiesToHistory.this);
                GaoGPSInfo gpsInfo = new GaoGPSInfo();
                gpsInfo.setTimeStart(myTimeStart);
                Log.i("myTime01==", myTimeStart);
                gpsInfoService.deletea(gpsInfo);
                finish();
                break;
            }
        }
    }

    //重写生命周期方法
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map together with the activity; the overrides below forward resume, pause
        // and state saving the same way.
        mMapView.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Stores the map's own state in the same bundle that onCreate later hands back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }


}
