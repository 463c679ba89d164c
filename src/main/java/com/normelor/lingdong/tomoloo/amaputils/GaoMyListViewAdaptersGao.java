/*
 * Shows activity records in a list grouped by the calendar day of each record's start time, which
 * is stored in seconds and converted to milliseconds before formatting. On construction, and again
 * in restore(), the adapter works out the index where each day group begins and a label for each
 * group; the SectionIndexer methods and the header id both rely on these. getView fills in
 * distance, average speed and duration, using kilometres or miles depending on the unit
 * preference. A tap opens the history screen with the record's fields and track points, and a long
 * press offers to delete the record, matched by its start time. Both group arrays must be rebuilt
 * whenever mList changes, and clear() resets all three fields together.
 */
package com.normelor.lingdong.tomoloo.amaputils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.amap.GaoActivitiesAcvitity;
import com.normelor.lingdong.tomoloo.amap.GaoActivitiesToHistory;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按日期分组显示运动记录的列表适配器
 */
public class  GaoMyListViewAdaptersGao  extends BaseAdapter implements GaoStickyListHeadersAdapter,SectionIndexer{
    private final Context mContext;
    /**
     * Rebuilt from scratch on each item click, so it only ever holds the points of the record most
     * recently tapped.
     */
    private JSONArray mLocationArray;
    private JSONObject jsonObject;
    private LayoutInflater mInflater;
    private List<GaoActivitiesInfo.ActivitiesBean> mList;
    /**
     * Runs parallel to mDate_location: entry i is the start time of the first record in group i.
     */
    private String[] mDate_list;
    //获取每个 时间位置的下标
    private int[] mDate_location;
    private String unit_state;
    /**
     * Multiplier applied to values in kilometres: 1 for KPH, or 0.621 to convert to miles.
     */
    private double num;
    GaoGPSInfoService gpsinfoService;
    private String time_string;

    /**
     * The list is kept by reference rather than copied, and getLocationDate must run before
     * getDate because getDate reads mDate_location.
     */
    public GaoMyListViewAdaptersGao(Context context, List<GaoActivitiesInfo.ActivitiesBean> lists) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = lists;
        //初始化
        mDate_location = getLocationDate();
        mDate_list = getDate();
        mLocationArray = new JSONArray();
    }



    /**
     * 获取 时间
     *
     * @return 每个分组第一条记录的开始时间
     */
    private String[] getDate() {
        // Produces one label per group start, taken from the start time of the first record in
        // that group.
        String[] date = new String[mDate_location.length];
        for (int i = 0; i < mDate_location.length; i++) {
            //填充对应位置的分类名称
            date[i] = mList.get(mDate_location[i]).getTimeStart();
        }

        return date;
    }

    /**
     * 得到时间
     * @return 得到位置
     */
    private int[] getLocationDate() {
        // With an empty list both arrays come out empty, so getPositionForSection returns 0 and
        // getSections returns an empty array.
        if (mList.isEmpty()) {
            return new int[0];
        }

        //得到第一个时间
        ArrayList<Integer> dateTemp = new ArrayList<>();
        // Only neighbouring records are compared. For example, if records fall on days A, A, B, A,
        // the locations are [0, 2, 3], so day A appears as two separate groups. A start time that
        // is not numeric makes Long.valueOf throw.
        String date = GaoChangeToHour.changeTimeToDate(Long.valueOf(mList.get(0).getTimeStart())*1000);
        dateTemp.add(0);
        for (int i = 1; i < mList.size(); i++) {
            String nowDate = GaoChangeToHour.changeTimeToDate(Long.valueOf(mList.get(i).getTimeStart())*1000);
            //如果不等于当前日，存入位置
            if (!nowDate.equals(date)) {

                //重新赋值为分类内的第一个日期
                date = GaoChangeToHour.changeTimeToDate(Long.valueOf(mList.get(i).getTimeStart())*1000);
                //存入每个分类时间的入口位置
                dateTemp.add(i);
            }
        }
        //将相同时间日的位置 存入位置数组，方便显示时间使用
        int[] location = new int[dateTemp.size()];
        for (int i = 0; i < dateTemp.size(); i++) {
            location[i] = dateTemp.get(i);
        }

        return location;
    }

    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        Log.d("listadapter",""+position);
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position also serves as its id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A recycled row already holds its ViewHolder in its tag, which avoids another inflate and
        // another round of findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.activities_listview_item, parent, false);
            holder.tv_speed = (TextView) view.findViewById(R.id.listview_item_speed);
            holder.tv_distance = (TextView) view.findViewById(R.id.listview_item_distance);
            holder.listview_item_distance_unit=view.findViewById(R.id.listview_item_distance_unit);
            holder.tv_time = (TextView) view.findViewById(R.id.listview_item_time);
            holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The preference is read again on every bind, so a unit change shows up as soon as rows
        // are rebound. The default is "KPH".
        unit_state= MyApplication.preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT,"KPH");

        if (position >= 0) {
            GaoActivitiesInfo.ActivitiesBean activitiesBean = mList.get(position);


            String distance_result = activitiesBean.getDistance();
            Log.d("GaoMyLAdaptersGao", "distance_result==" + distance_result);
            // A duration in seconds, kept as a string; it is the divisor in the speed calculation
            // below.
            time_string = activitiesBean.getTime();

            if (unit_state.equals("KPH")){
                num = 1;
                holder.tv_distance.setText(String.format(Locale.CHINA, "%.2f", Double.valueOf(distance_result) * num));
                holder.listview_item_distance_unit.setText("km");

                // Dividing seconds by 3600 gives hours, so the result is distance per hour.
                // Example: 10 km over 1800 s gives 10 / 0.5 = 20.00. The miles branch scales that
                // to 12.42.
                holder.tv_speed.setText(String.format(Locale.CHINA,"%.2f",Double.valueOf(distance_result)/(Double.valueOf(time_string)/3600)*num));
            }else {
                // Example: 10 km times 0.621 shows as 6.21 miles.
                num = 0.621;
                holder.tv_distance.setText(String.format(Locale.CHINA, "%.2f", Double.valueOf(distance_result) * num));
                holder.listview_item_distance_unit.setText("miles");

                holder.tv_speed.setText(String.format(Locale.CHINA,"%.2f",Double.valueOf(distance_result)/(Double.valueOf(time_string)/3600)*num));
            }

            //将秒转化为时分秒
            String timeSecond = activitiesBean.getTime();

            String time=GaoChangeToHour.change(Integer.valueOf(timeSecond));
            holder.tv_time.setText(time);
            // The listeners capture this bind's position, and rebinding a recycled row replaces
            // them.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("aaa","1111111111111111"+position);
                    GaoActivitiesInfo.ActivitiesBean mBean=mList.get(position);
                    Intent intent=new Intent();
                    intent.setClass(mContext,GaoActivitiesToHistory.class);
                    // If the history screen is already in the task, the activities above it are
                    // finished instead of a second copy being stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle mBund=new Bundle();
                    mBund.putString("distance",mBean.getDistance());
                    mBund.putString("topSpeed",mBean.getTopSpeed());
                    mBund.putString("avg_speed",mBean.getAvgSpeed());
                    mBund.putString("time",mBean.getTime());
                    mBund.putString("timeStart",mBean.getTimeStart());

                    // When a record has no track points, the bundle carries no "JsonArray" extra
                    // at all.
                    List<GaoActivitiesInfo.ActivitiesBean.LocationBean> locations= mBean.getLocation();
                    Log.d("GaoMyLissGao","location=="+locations);
                    if (locations!=null){
                        // 只传递当前记录的轨迹点
                        mLocationArray = new JSONArray();
                        for (int i=0;i<locations.size();i++){
                            GaoActivitiesInfo.ActivitiesBean.LocationBean bean = locations.get(i);
                            double altitude= Double.valueOf(bean.getAltitude());
                            double longitude=Double.valueOf(bean.getLongitude());
                            double latitude=Double.valueOf(bean.getLatitude());
                            jsonObject=changeDataToJson(altitude,longitude,latitude);
                            mLocationArray.put(jsonObject);
                        }
                        // The points are turned back into a string because the bundle only carries
                        // the track as text.
                        String jsonStr=changeJsonToData(mLocationArray);

                        mBund.putString("JsonArray",jsonStr);

                    }

                    intent.putExtras(mBund);

                    mContext.startActivity(intent);
                }
            });
            // Returning true consumes the long press, so the click listener does not fire as well.
            holder.rl_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    GaoActivitiesInfo.ActivitiesBean listInfo = mList.get(position);
                    // 弹出删除记录的dialog
                    String myTime=listInfo.getTimeStart();
                    showDeleteRecord(myTime);
                    return true;
                }
            });

        }


        return view;
    }

    /**
     * The record to delete is identified only by its start time string, which goes into an
     * otherwise empty GaoGPSInfo.
     */
    private void showDeleteRecord(final String myTime) {

        final Dialog dialog = new Dialog(mContext, R.style.dialog_warn);
        dialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_record, null));

        //设置具体的控件
        dialog.findViewById(R.id.delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后数据库删除当前Item
                gpsinfoService = new GaoGPSInfoService(mContext.getApplicationContext());
                GaoGPSInfo recode= new GaoGPSInfo();

                recode.setTimeStart(myTime);
                Log.i("myTime01==",myTime);
                gpsinfoService.deletea(recode);
                //刷新界面
                Intent intent = new Intent(mContext, GaoActivitiesAcvitity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);

                dialog.dismiss();

            }


        });
        // Tapping outside the dialog dismisses it without deleting anything.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * Reads each point's three fields back as strings. For example, a single point (12.0, 116.4,
     * 39.9) becomes [{"altitude":12.0,"longitude":116.4,"latitude":39.9}], and an empty array
     * gives "[]".
     */
    public String changeJsonToData(JSONArray message){
        StringBuilder mData=new StringBuilder();
        mData.append("[");
        for (int i=0;i<message.length();i++){
            JSONObject obj= null;
            try {
                obj = (JSONObject) message.get(i);
                String altitude=obj.getString("altitude");
                String longitude=obj.getString("longitude");
                String latitude=obj.getString("latitude");
                // The last element takes no comma; the array is closed after the loop. The values
                // are inserted as plain numeric text, without quotes.
                if (i==message.length()-1) {
                    mData.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + ",\"latitude\":" + latitude + "}");
                }else {
                    mData.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + ",\"latitude\":" + latitude + "},");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mData.append("]");
        return mData.toString();
    }
    /**
     * 将数据转换成为json
     * @param altitude （海拔）
     * @param longitude （经度）
     * @param latitude （纬度）
     */

    public  JSONObject changeDataToJson(double altitude,double longitude,double latitude) {
        // org.json rejects NaN or infinite doubles with a JSONException; that exception is caught
        // here, so the returned object may be missing the later keys.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("altitude",altitude);
            jsonObject.put("longitude",longitude);
            jsonObject.put("latitude",latitude);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Object[] getSections() {
        // Returns the internal array itself, so it reflects whatever the last clear() or restore()
        // produced.
        return mDate_list;
    }

    @Override
    public int getPositionForSection(int section) {

        if (mDate_location.length == 0) {
            return 0;
        }

        // An out-of-range section is clamped to the nearest valid group. For example, with
        // locations [0, 2, 3], section 5 maps to section 2 and returns position 3.
        if (section >= mDate_location.length) {
            section = mDate_location.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mDate_location[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first group that starts after the position and returns the group before it.
        // With [0, 2, 3], position 1 returns 0 and position 3 falls through to return 2.
        for (int i = 0; i < mDate_location.length; i++) {
            if (position < mDate_location[i]) {
                return i - 1;
            }
        }
        return mDate_location.length - 1;
    }

    /***
     * 清空 内容
     */
    public void clear() {
        // Replaces the list with a new one, so the caller's original list is no longer referenced.
        mList = new ArrayList<>();
        mDate_location = new int[0];
        mDate_list = new String[0];
        notifyDataSetChanged();
    }

    /**
     * 数据重置
     */
    public void restore() {
        //初始化
        mDate_location = getLocationDate();
        // Must follow the recomputation of mDate_location. Call restore() after the list passed to
        // the constructor has been changed in place.
        mDate_list = getDate();
        notifyDataSetChanged();
    }
    /**
     * Builds the day header for any position; rows that share a header id belong to the same
     * header.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder ;
        View view;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.activities_listview_head, parent, false);

            holder.tv_week = (TextView) view.findViewById(R.id.listview_item_week);
            holder.tv_date=(TextView)view.findViewById(R.id.listview_item_date);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HeaderViewHolder) view.getTag();
        }
        //将头部时间分格显示日期和星期
        String time = mList.get(position).getTimeStart();

        // The date and the weekday are both derived from the same millisecond value, so the two
        // lines of the header always match.
        String mDate= GaoChangeToHour.changeTimeToDate(Long.valueOf(time)*1000);
        String week= GaoChangeToHour.changeTimeToWeek(Long.valueOf(time)*1000);

        holder.tv_week.setText(week);
        holder.tv_date.setText(mDate);

        return view;
    }

    @Override
    public String getHeaderId(int position) {
        // Uses the same date conversion as getLocationDate, so header grouping and section
        // grouping agree for any pair of neighbouring records.
        return GaoChangeToHour.changeTimeToDate(Long.valueOf(mList.get(position).getTimeStart())*1000);
    }

    /**
     * Stored in the tag of the header view so that recycled headers can skip findViewById.
     */
    class HeaderViewHolder {
        //显示时间
         public  TextView tv_week;
         public  TextView tv_date;

    }

    class ViewHolder {
        public TextView tv_speed;
        public TextView tv_distance;
        public TextView tv_time;
        public RelativeLayout rl_item;
        public TextView listview_item_distance_unit;
    }

}
