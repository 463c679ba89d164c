/*
 * Stores and reads gpsinfo rows through GaoDBOpenHelper, mapping between cursor rows and
 * GaoGPSInfo objects. Every method fetches a handle from the helper into the shared db field
 * before using it. insert, delete(GaoGPSInfo) and deletea close that handle afterwards; the other
 * methods leave it open. getCursorScrollData and select return their open Cursor without closing
 * it, so the caller must close it.
 */
package com.normelor.lingdong.tomoloo.amaputils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GaoGPSInfoService {
	private GaoDBOpenHelper dbOpenHelper;
	/**
	 * Replaced by each method's fetch, so it may hold an already closed handle between calls.
	 */
	private SQLiteDatabase db;

	/**
	 * Opens one writable handle that the methods share; each fetches it again before using it,
	 * since insert and the GaoGPSInfo deletes close it.
	 */
	public GaoGPSInfoService(Context context) {
		dbOpenHelper = new GaoDBOpenHelper(context);
		db = dbOpenHelper.getWritableDatabase();
	}

	/**
	 * Writes the six text columns and lets SQLite autoincrement assign gpsinfoid. Prefixing with
	 * "" turns a null field into the stored text "null".
	 */
	public void insert(GaoGPSInfo gpsInfo) {
		ContentValues values = new ContentValues();
		values.put("location", "" + gpsInfo.getLocation());
		values.put("timeStart", "" + gpsInfo.getTimeStart());
		values.put("distance", "" + gpsInfo.getDistance());
		values.put("time", "" + gpsInfo.getTime());
		values.put("topspeed", "" + gpsInfo.getTopspeed());
		values.put("avgspeed", "" + gpsInfo.getAvgspeed());
		db = dbOpenHelper.getWritableDatabase();
		db.insert("gpsinfo", null, values);
		// Closes the shared handle; the next call opens it again.
		db.close();
	}

	public void delete(Integer id) {
		db = dbOpenHelper.getWritableDatabase();
		// Matches the primary key, so at most one row is removed. The handle is left open.
		db.execSQL("delete from gpsinfo where gpsinfoid=?", new Object[] { id });
	}
	/**
	 * Removes every row whose location text equals this object's location. A null location matches
	 * rows stored as "null", the same text insert writes.
	 */
	public void delete(GaoGPSInfo gpsInfo) {
		db = dbOpenHelper.getWritableDatabase();
		db.delete("gpsinfo", "location=?", new String[] { "" +gpsInfo.getLocation()});
		db.close();
	}
	/**
	 * Like delete(GaoGPSInfo), but matches on the timeStart column, again removing every equal
	 * row.
	 */
	public void deletea(GaoGPSInfo gpsInfo) {
		db = dbOpenHelper.getWritableDatabase();
		db.delete("gpsinfo", "timeStart=?", new String[] { "" +gpsInfo.getTimeStart()});
		db.close();
	}

	/**
	 * Returns null when no row has the id. Columns are looked up by name, so the table's column
	 * order does not matter here. The cursor is closed, but the handle stays open.
	 */
	public GaoGPSInfo find(Integer id) {
		db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from gpsinfo where gpsinfoid=?",
				new String[] { String.valueOf(id) });
		GaoGPSInfo gpsInfo = null;
		if (cursor.moveToFirst()) {
			int gpsinfoid = cursor.getInt(cursor.getColumnIndex("gpsinfoid"));
			String location = cursor.getString(cursor.getColumnIndex("location"));
			String timestart = cursor.getString(cursor.getColumnIndex("timeStart"));
			String distance = cursor.getString(cursor.getColumnIndex("distance"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String topspeed = cursor.getString(cursor.getColumnIndex("topspeed"));
			String avgspeed = cursor.getString(cursor.getColumnIndex("avgspeed"));
			gpsInfo = new GaoGPSInfo(gpsinfoid, location, timestart, distance, time, topspeed, avgspeed);
		}
		cursor.close();
		return gpsInfo;
	}

	/**
	 * The parameters map to SQLite "limit offset,count". For example, offset 20 and maxResult 10
	 * return at most 10 rows after skipping the first 20. With no ORDER BY, the row order is
	 * whatever SQLite returns. The result is an empty list when nothing matches.
	 */
	public List<GaoGPSInfo> getScrollData(int offset, int maxResult) {
		List<GaoGPSInfo> gpsinfos = new ArrayList<GaoGPSInfo>();
		db = dbOpenHelper.getWritableDatabase();
		// limit 开始记录数 ,每页多少条数据
		Cursor cursor = db.rawQuery("select * from gpsinfo limit ?,?",
				new String[] { String.valueOf(offset),
						String.valueOf(maxResult) });
		while (cursor.moveToNext()) {
			int gpsinfoid = cursor.getInt(cursor.getColumnIndex("gpsinfoid"));
			String location = cursor.getString(cursor
					.getColumnIndex("location"));
			String timestart = cursor.getString(cursor
					.getColumnIndex("timeStart"));
			String distance = cursor
					.getString(cursor.getColumnIndex("distance"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String topspeed = cursor.getString(cursor
					.getColumnIndex("topspeed"));
			String avgspeed = cursor.getString(cursor
					.getColumnIndex("avgspeed"));
			gpsinfos.add(new GaoGPSInfo(gpsinfoid, location, timestart, distance, time, topspeed, avgspeed));
		}
		cursor.close();
		return gpsinfos;
	}

	public Cursor getCursorScrollData(int offset, int maxResult) {
		// 第一个 as _id 为光标指定一个_id字段的别名
		db = dbOpenHelper.getWritableDatabase();
		// Aliasing gpsinfoid as _id gives Android's CursorAdapter the _id column it requires.
		// avgspeed is not selected. The name "timestart" still matches the timeStart column
		// because SQLite column names are case-insensitive.
		return db.rawQuery("select gpsinfoid as _id,location,timestart,distance,time,topspeed from gpsinfo limit ?,?",
						new String[] { String.valueOf(offset),
								String.valueOf(maxResult) });
	}

	public Cursor select() {
		db = dbOpenHelper.getReadableDatabase();// open the database and return database class instance
		// Returns all columns of all rows on a readable handle, with no ordering or limit.
		return db.query("gpsinfo", null, null, null, null, null, null, null);
	}
}
