/*
 * Shows stored track records in a list. On each resume it reads every gpsinfo row through
 * GPSInfoService.select, turns each row into a GaoActivitiesInfo.ActivitiesBean with its route
 * parsed from JSON, and hands the list to a sticky-header list view. Pull-to-refresh and load-more
 * both wait two seconds on a Handler, rebuild the list the same way, then stop the list's
 * indicators. The map callback enables the location layer only when fine location is granted, and
 * otherwise asks for it. Back navigation returns to MainActivity with a mode extra of 1.
 */
package com.normelor.lingdong.tomoloo.sports;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.amaputils.GaoActivitiesInfo;
import com.normelor.lingdong.tomoloo.amaputils.GaoMyListViewAdaptersGao;
import com.normelor.lingdong.tomoloo.amaputils.GaoStickyListHeadersListView;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMemoryActivity extends Activity implements View.OnClickListener,
      OnMapReadyCallback, GaoStickyListHeadersListView.IXListViewListener,AbsListView.OnScrollListener {

    /**
     * Tag shared by every Log.d call in this class.
     */
    private static final String TAG = "ActivitiesAcvitity";

    private GaoStickyListHeadersListView mListview;
    /**
     * Scratch field: each parsed point is built here before being appended to locationBeanList.
     */
    private GaoActivitiesInfo.ActivitiesBean.LocationBean locationBean;
    private GoogleMap mMap;

    private List<GaoActivitiesInfo.ActivitiesBean> mList;
    private GaoMyListViewAdaptersGao myAdapter;
    Intent intent;
    /**
     * Replaced by a new list for every row in showView, so each ActivitiesBean keeps its own point
     * list.
     */
    private List<GaoActivitiesInfo.ActivitiesBean.LocationBean> locationBeanList;

    private GPSInfoService gpsinfoService;
    /**
     * Opened and closed within a single showView call.
     */
    private Cursor mCursor;
    //分页
    private int limit = 0 ;
    private int size = 10;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_memory);
        SystemUtility.setWindowStatusBarColor(this,R.color.top_bg_color);

        // initView must run first because initEvent attaches listeners to the list view that
        // initView looks up.
        initView();
        initEvent();
    }

    private void initView(){
        //标题
        TextView title = (TextView)findViewById(R.id.top_back_title);
        title.setText(getText(R.string.history_memory_title));

        //内容
        mListview = (GaoStickyListHeadersListView)findViewById(R.id.listView);
    }

    private void initEvent() {

        //返回上一页
        findViewById(R.id.top_back).setOnClickListener(this);
        mListview.setMyScrollListener(this);

        //是否开启加载更多
        mListview.setPullRefreshEnable(true);
        mListview.setPullLoadEnable(true);
        mListview.setXListViewListener(this);

        // Creating the service opens the database immediately.
        gpsinfoService = new GPSInfoService(HistoryMemoryActivity.this);
        preferences = MyApplication.preferences;
        preferencesEditor = preferences.edit();

        // Created once, then cleared and refilled in place, so any adapter holding it sees the new
        // contents.
        mList = new ArrayList<>();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // showView only appends, so clearing first stops rows from piling up each time the screen
        // returns to the foreground.
        mList.clear();
        showView();

    }

    private void showView() {
        // Reads every row in one cursor rather than one page of rows.
        mCursor = gpsinfoService.select();
        Log.d(TAG, "mCursor--" + mCursor);
        GaoActivitiesInfo.ActivitiesBean activities = null;

        // One ActivitiesBean per row; the stored timeInterval becomes the bean's start time.
        while (mCursor.moveToNext()) {
            activities = new GaoActivitiesInfo.ActivitiesBean();
            locationBeanList = new ArrayList<>();
            activities.setTimeStart(mCursor.getString(mCursor.getColumnIndex("timeInterval")));
            activities.setDistance(mCursor.getString(mCursor.getColumnIndex("distance")));
            activities.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
            activities.setTopSpeed(mCursor.getString(mCursor.getColumnIndex("topspeed")));
            activities.setAvgSpeed(mCursor.getString(mCursor.getColumnIndex("avgspeed")));
            Log.d(TAG, "showView_distance--" + mCursor.getString(mCursor.getColumnIndex("distance")));
            //解析json数据--location
            try {
                String location_json = null;
                // Rows with no location text skip parsing and receive an empty list below.
                if (mCursor.getString(mCursor.getColumnIndex("location")) != null) {
                    location_json = mCursor.getString(mCursor.getColumnIndex("location"));
                    Log.d(TAG, "ActivitiesAcvitity_location1--" + location_json);
                    Log.d(TAG, "ActivitiesAcvitity_location1--" + location_json);
                    // Expects text such as [{"longitude":"1.5","latitude":"2.5","altitude":"0"}],
                    // which yields one LocationBean. getString also returns numeric values as
                    // text.
                    final JSONArray jsonArray = new JSONArray(location_json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String longitude = jsonObject.getString("longitude");
                        String latitude = jsonObject.getString("latitude");
                        String altitude = jsonObject.getString("altitude");
                        locationBean = new GaoActivitiesInfo.ActivitiesBean.LocationBean();
                        locationBean.setAltitude(altitude);
                        locationBean.setLatitude(latitude);
                        locationBean.setLongitude(longitude);
                        locationBeanList.add(locationBean);
                    }
                }
                activities.setLocation(locationBeanList);
                Log.d(TAG, "activities--" + activities);
                Log.d(TAG, "mList--" + mList);
            } catch (JSONException e) {
                // A malformed location string loses only that row's route. The row is still
                // listed, because the add below sits outside the try.
                e.printStackTrace();
            }

            mList.add(activities);
            Log.d(TAG, "activities--" + activities);
            Log.d(TAG, "mList--" + mList);
        }
        mCursor.close();

        // An empty table shows a short toast and leaves any earlier adapter on the list view.
        if (mList == null || mList.equals("null") || mList.isEmpty()) {
            Toast.makeText(HistoryMemoryActivity.this, R.string.history_no_activity, Toast.LENGTH_SHORT).show();
        } else {
            // A new adapter is built on every call, always around the same mList instance.
            myAdapter = new GaoMyListViewAdaptersGao(HistoryMemoryActivity.this, mList);
            //设置adapter调用
            myAdapter.notifyDataSetChanged();
            //mListview的显示
            mListview.setAdapter(myAdapter);

        }

    }


    @Override
    public void onClick(View view) {
        // The title bar's back view is the only view registered with this listener, so a click
        // simply closes the screen.
        finish();
    }

    //加载谷歌地图
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);//设置地图样式
        //定位导航---开始
        //1.判断有没有权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Android版本>=23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //2.申请权限
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1); //1 is requestCode
            }
            // Below API 23 this branch only logs and requests nothing.
            Log.d(TAG,"申请权限！--onClick");

        } else {
            // Runs only when fine location is already granted, which setMyLocationEnabled below
            // requires.
            if (mMap != null) {
                Log.d(TAG,"有权限--onClick");

                checkPermission();//检查权限
                mMap.setMyLocationEnabled(true);//显示一个定位的按钮以使用户的位置,这需要ACCESS_FINE_LOCATION权限。
                mMap.getUiSettings().setMyLocationButtonEnabled(true);//将“我的位置”按钮显示在地图上
                mMap.getUiSettings().setAllGesturesEnabled(true);//启用所有手势
            }

        }

    }


    //--下拉刷新
    private Handler mHandler = new Handler(){
        // No messages are handled. The Handler is created with the activity on the main thread, so
        // the delayed Runnables posted to it run there and may touch views.
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
        }
    };

    //停止刷新和加载更多
    private void onLoad(){
        // Called after each reload to hide both the refresh header and the load-more footer.
        mListview.stopRefresh();
        mListview.stopLoadMore();
        mListview.setRefreshTime("Just Now");
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // The reload runs on the main thread, so the database read in showView happens on the UI
        // thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                showView();
                // myAdapter is the adapter showView just built, or the previous one (null if none
                // was ever built) when the table is empty.
                mListview.setAdapter(myAdapter);
                onLoad();
            }
        }, 2000);
    }

    //加载更多
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
                // With 10 rows shown, limit goes from 0 to 10 before the list is rebuilt from all
                // rows.
                limit = limit+mList.size();
                mList.clear();
                showView();
                // Notifies whichever adapter showView left in myAdapter.
                myAdapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);

    }

    //手机的物理回退键
    //设置当其返回到主页面时显示历史活动mode
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen. CLEAR_TOP below then brings an existing
        // MainActivity in the task forward and closes the activities above it, rather than
        // stacking a new one.
        super.onBackPressed();

        intent = new Intent();
        intent.setClass(HistoryMemoryActivity.this,MainActivity.class);
        intent.putExtra(Constants.PREFENCES_PERSONAL_MODE,1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    //检查定位权限
    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

    }

    /**
     * Required by OnScrollListener, which initEvent registers through setMyScrollListener; scroll
     * state changes trigger nothing here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Scroll position changes trigger nothing either.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
