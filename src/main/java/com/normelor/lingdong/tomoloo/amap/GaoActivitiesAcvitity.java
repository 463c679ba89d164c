/*
 * Shows a history list of recorded activities read through GaoGPSInfoService. Each onResume
 * rebuilds mList from a cursor, turning each row's columns and its JSON location array into
 * ActivitiesBean objects. It then either shows an empty-state message or attaches a fresh adapter
 * to the sticky-header list. The list's pull-to-refresh and load-more callbacks each post a
 * two-second delayed runnable on mHandler. That runnable reattaches or renotifies the adapter and
 * then resets the list's header and footer through onLoad.
 */
package com.normelor.lingdong.tomoloo.amap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.amaputils.GaoActivitiesInfo;
import com.normelor.lingdong.tomoloo.amaputils.GaoGPSInfoService;
import com.normelor.lingdong.tomoloo.amaputils.GaoMyListViewAdaptersGao;
import com.normelor.lingdong.tomoloo.amaputils.GaoStickyListHeadersListView;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaoActivitiesAcvitity extends AppCompatActivity implements View.OnClickListener, GaoStickyListHeadersListView.IXListViewListener, AbsListView.OnScrollListener {
    private GaoStickyListHeadersListView mListview;
    private List<GaoActivitiesInfo.ActivitiesBean> mList;
    private Cursor mCursor;
    private TextView bag_contact;
    private GaoMyListViewAdaptersGao myAdapter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private GaoGPSInfoService gpsinfoServiceGao;
    private List<GaoActivitiesInfo.ActivitiesBean.LocationBean> locationBeanList;
    private GaoActivitiesInfo.ActivitiesBean.LocationBean locationBean;
    private boolean isLogin;
    private TextView mText_title;
    private ImageView mImage_back;
    private ConnectivityManager cm;
    private NetworkInfo networkInfo;
    Intent intent;
    Map<String, String> map;
    private static final String TAG = "GaoActivitiesAcvitity";
    /**
     * Grows by the current list size on each load-more. For example, with ten rows it goes 0, 10,
     * 20.
     */
    private int limit = 0;
    private int size = 10;
    /**
     * Created during construction on the main thread, so it is bound to the main looper and its
     * delayed runnables run on the UI thread. It adds no message handling of its own and is used
     * only for postDelayed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The list is rebuilt every time the activity returns to the foreground, including right after
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showView();
    }

    /**
     * initView must run before initEvent, because initEvent uses the views and list that initView
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gao_activity_activities_acvitity);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        initView();
        initEvent();
    }

    /**
     * mList is created here, so showView, which clears it, can only run after this.
     */
    private void initView() {
        this.gpsinfoServiceGao = new GaoGPSInfoService(this);
        this.mText_title = (TextView) findViewById(R.id.top_back_title);
        this.bag_contact = (TextView) findViewById(R.id.bag_contact);
        this.mImage_back = (ImageView) findViewById(R.id.top_back);
        this.mListview = (GaoStickyListHeadersListView) findViewById(R.id.listView);
        this.cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        this.mList = new ArrayList<>();
    }

    private void initEvent() {
        this.mText_title.setText(getText(R.string.history_memory_title));
        this.mImage_back.setOnClickListener(this);
        this.mListview.setMyScrollListener(this);
        this.mListview.setPullRefreshEnable(true);
        this.mListview.setPullLoadEnable(true);
        this.mListview.setXListViewListener(this);
    }

    /**
     * Reloads mList from scratch on each call. Rows keep the cursor's order, and each row yields
     * one ActivitiesBean with its timing and speed strings plus its parsed points.
     */
    private void showView() {
        this.mList.clear();
        // When select returns null the loop is skipped and mList stays empty, which leads to the
        // empty-state message below.
        this.mCursor = this.gpsinfoServiceGao.select();
        Log.d(TAG, "mCursor--" + this.mCursor);
        if (this.mCursor != null) {
            while (this.mCursor.moveToNext()) {
                GaoActivitiesInfo.ActivitiesBean activities = new GaoActivitiesInfo.ActivitiesBean();
                // A new list for each row keeps rows from sharing location points.
                this.locationBeanList = new ArrayList<>();
                activities.setTimeStart(this.mCursor.getString(this.mCursor.getColumnIndex("timeStart")));
                activities.setDistance(this.mCursor.getString(this.mCursor.getColumnIndex("distance")));
                activities.setTime(this.mCursor.getString(this.mCursor.getColumnIndex("time")));
                activities.setTopSpeed(this.mCursor.getString(this.mCursor.getColumnIndex("topspeed")));
                activities.setAvgSpeed(this.mCursor.getString(this.mCursor.getColumnIndex("avgspeed")));
                Log.d(TAG, "showView_distance--" + this.mCursor.getString(this.mCursor.getColumnIndex("distance")));
                try {
                    // A null location column skips parsing, so the row gets an empty location list
                    // rather than none.
                    if (this.mCursor.getString(this.mCursor.getColumnIndex("location")) != null) {
                        String strLocation = this.mCursor.getString(this.mCursor.getColumnIndex("location"));
                        Log.d(TAG, "ActivitiesAcvitity_location1--" + strLocation);
                        // A malformed array or a missing key jumps to the catch, so setLocation is
                        // not called for this row.
                        JSONArray array = new JSONArray(strLocation);
                        // Each array element must be an object with longitude, latitude and
                        // altitude keys; values are stored as strings.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String longitude = object.getString("longitude");
                            String latitude = object.getString("latitude");
                            String altitude = object.getString("altitude");
                            this.locationBean = new GaoActivitiesInfo.ActivitiesBean.LocationBean();
                            this.locationBean.setAltitude(altitude);
                            this.locationBean.setLatitude(latitude);
                            this.locationBean.setLongitude(longitude);
                            this.locationBeanList.add(this.locationBean);
                        }
                    }
                    activities.setLocation(this.locationBeanList);
                    Log.d(TAG, "activities--" + activities + " mList--" + this.mList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The row is added even when parsing failed. Its location then stays unset while
                // the other fields are filled.
                this.mList.add(activities);
                Log.d(TAG, "activities--" + activities + " mList--" + this.mList);
            }
            this.mCursor.close();
        }
        // Reached with an empty list when the cursor was null or had no rows. The method returns
        // before an adapter is created or attached.
        if (this.mList == null || this.mList.equals("null") || this.mList.isEmpty()) {
            this.bag_contact.setVisibility(View.VISIBLE);
            this.bag_contact.setText(getText(R.string.history_no_activity));
            return;
        }
        // A new adapter is built on every resume that finds rows, and it replaces the one set
        // before.
        this.myAdapter = new GaoMyListViewAdaptersGao(this, this.mList);
        this.myAdapter.notifyDataSetChanged();
        this.mListview.setAdapter(this.myAdapter);
        // INVISIBLE hides the message but keeps its layout space.
        this.bag_contact.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the back arrow is handled; clicks on any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        this.intent = new Intent();
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Closes both the refresh header and the load-more footer, whichever of the two triggered the
     * load.
     */
    private void onLoad() {
        this.mListview.stopRefresh();
        this.mListview.stopLoadMore();
        this.mListview.setRefreshTime("Just Now");
    }

    /**
     * Does not query the store again. After two seconds it reattaches the adapter built by the
     * last showView and ends the refresh.
     */
    @Override
    public void onRefresh() {
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GaoActivitiesAcvitity.this.mListview.setAdapter(GaoActivitiesAcvitity.this.myAdapter);
                GaoActivitiesAcvitity.this.onLoad();
            }
        }, 2000L);
    }

    /**
     * Reads no new rows. After two seconds it advances limit, asks the adapter to redraw the same
     * data, and ends the load.
     */
    @Override
    public void onLoadMore() {
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GaoActivitiesAcvitity.this.limit += GaoActivitiesAcvitity.this.mList.size();
                GaoActivitiesAcvitity.this.myAdapter.notifyDataSetChanged();
                GaoActivitiesAcvitity.this.onLoad();
            }
        }, 2000L);
    }
}
