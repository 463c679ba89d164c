/*
 * Creates the SQLite file "gaode_tomoloo.db" at version 1, with one gpsinfo table that stores
 * every trip value as text. GaoGPSInfoService opens it through this helper.
 */
package com.normelor.lingdong.tomoloo.amaputils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GaoDBOpenHelper extends SQLiteOpenHelper {

	public GaoDBOpenHelper(Context context) {
		super(context, "gaode_tomoloo.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names must match the keys and names used in GaoGPSInfoService's queries and
		// ContentValues.
		db.execSQL("CREATE TABLE IF NOT EXISTS gpsinfo "
				+ "(gpsinfoid integer primary key autoincrement, location varchar, timeStart varchar,distance varchar,time varchar,topspeed varchar,avgspeed varchar)");
	}

	/**
	 * Because this is empty, raising the version number in the constructor would leave the
	 * existing table and its rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
