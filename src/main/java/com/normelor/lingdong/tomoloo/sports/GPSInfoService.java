/*
 * Wraps reads and writes of the gpsinfo table behind one DBOpenHelper. Inserts and deletes take
 * their values from GPSInfo fields. find and getScrollData map cursor rows back into GPSInfo
 * objects. getCursorScrollData and select instead return open cursors that the caller must close.
 * HistoryMemoryActivity reads every row through select.
 */
package com.normelor.lingdong.tomoloo.sports;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one handle opened in the constructor. insert and the GPSInfo delete overloads close it,
 * so each method fetches it again before using it.
 */
public class GPSInfoService {
    private DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db;

    public GPSInfoService(Context context) {
        this.dbOpenHelper = new DBOpenHelper(context);
        // The first writable open creates the table through DBOpenHelper.onCreate.
        this.db = dbOpenHelper.getWritableDatabase();
    }

    public void insert(GPSInfo gpsInfo) {
        ContentValues cValue = new ContentValues();
        // Appending an empty string turns a null field into the four-letter text null rather than
        // SQL NULL, so unset fields are stored and read back as that text.
        cValue.put("location", gpsInfo.getLocation() + "");
        cValue.put("timeInterval", gpsInfo.getTimeInterval() + "");
        cValue.put("distance", gpsInfo.getDistance() + "");
        cValue.put("time",gpsInfo.getTime() + "");
        cValue.put("topspeed", gpsInfo.getTopspeed() + "");
        cValue.put("avgspeed", gpsInfo.getAvgspeed() + "");
        db = dbOpenHelper.getWritableDatabase();
        db.insert("gpsinfo", null, cValue);
        db.close();
    }

    public void delete(Integer id) {
        db = dbOpenHelper.getWritableDatabase();
        db.execSQL("delete from gpsinfo where gpsinfoid=?", new Object[]{id});
    }

    public void delete(GPSInfo gpsInfo) {
        db = dbOpenHelper.getWritableDatabase();
        // Removes every row whose location text equals this object's, so duplicates all go at
        // once.
        db.delete("gpsinfo", "location=?", new String[]{gpsInfo.getLocation() + ""});
        db.close();
    }

    public void deletea(GPSInfo gpsInfo) {
        db = dbOpenHelper.getWritableDatabase();
        // Matches on timeInterval instead, so all rows sharing that value are deleted.
        db.delete("gpsinfo", "timeInterval=?", new String[]{gpsInfo.getTimeInterval() + ""});
        db.close();
    }

    public GPSInfo find(Integer id) {
        db = dbOpenHelper.getWritableDatabase();
        // The id is bound as text. The integer key's affinity converts it back, so 5 becomes "5"
        // and still matches. A null id becomes "null" and matches nothing.
        Cursor cursor = db.rawQuery("select * from gpsinfo where gpsinfoid=?", new String[]{String.valueOf(id)});
        // Stays null when no row has that id.
        GPSInfo gpsInfo = null;
        if (cursor.moveToFirst()) {
            Integer gpsinfoid = cursor.getInt(cursor.getColumnIndex("gpsinfoid"));
            String location = cursor.getString(cursor.getColumnIndex("location"));
            String timeInterval = cursor.getString(cursor.getColumnIndex("timeInterval"));
            String distance = cursor.getString(cursor.getColumnIndex("distance"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String topspeed = cursor.getString(cursor.getColumnIndex("topspeed"));
            String avgspeed = cursor.getString(cursor.getColumnIndex("avgspeed"));
            gpsInfo = new GPSInfo(gpsinfoid, location, timeInterval, distance,time,topspeed, avgspeed);
        }
        cursor.close();
        return gpsInfo;
    }

    //查找出gps表中的数据，用于显示listview表中的数据
    public List<GPSInfo> getScrollData(int offset, int maxResult) {
        List<GPSInfo> gpsInfo = new ArrayList<GPSInfo>();
        //打开数据库链接
        db = dbOpenHelper.getWritableDatabase();
        // LIMIT ?,? takes offset then count, so offset 10 and maxResult 10 give the 11th to 20th
        // rows. There is no ORDER BY, so the order is whatever SQLite yields.
        Cursor cursor = db.rawQuery("select * from gpsinfo limit ?,?", new String[]{String.valueOf(offset), String.valueOf(maxResult)});
        while (cursor.moveToNext()) {
            Integer gpsinfoid = cursor.getInt(cursor.getColumnIndex("gpsinfoid"));
            String location = cursor.getString(cursor.getColumnIndex("location"));
            String timeInterval = cursor.getString(cursor.getColumnIndex("timeInterval"));
            String distance = cursor.getString(cursor.getColumnIndex("distance"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String topspeed = cursor.getString(cursor.getColumnIndex("topspeed"));
            String avgspeed = cursor.getString(cursor.getColumnIndex("avgspeed"));
            gpsInfo.add(new GPSInfo(gpsinfoid, location, timeInterval, distance,time,topspeed, avgspeed));
        }
        cursor.close();
        return gpsInfo;

    }

    //滚动查询
    public Cursor getCursorScrollData(int offset, int maxResult) {
        db = dbOpenHelper.getWritableDatabase();
        // Renaming gpsinfoid to _id gives the cursor the column that CursorAdapter requires.
        // avgspeed is left out of this projection.
        Cursor cursor = db.rawQuery("select gpsinfoid as _id,location,timeInterval,distance,time,topspeed from gpsinfo limit ?,?", new String[]{String.valueOf(offset), String.valueOf(maxResult)});
        return cursor;
    }

    //获取全部的gps数据
    public Cursor select() {
        db = dbOpenHelper.getReadableDatabase();
        // All-null arguments select every column of every row, with no ordering.
        Cursor cursor = db.query("gpsinfo", null, null, null, null, null, null, null);
        return cursor;
    }

}
