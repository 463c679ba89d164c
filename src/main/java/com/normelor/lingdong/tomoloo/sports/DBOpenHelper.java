/*
 * Creates and opens the local SQLite file at version 1, holding one gpsinfo table with an
 * autoincrement integer key and six text columns; onUpgrade does nothing when the version changes.
 */
package com.normelor.lingdong.tomoloo.sports;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {


    public DBOpenHelper(Context context) {
        super(context, "gps_tomoloo.db", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run on a file that already has the table without
        // failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS gpsinfo (gpsinfoid integer primary key autoincrement, location varchar, timeInterval varchar,distance varchar,time varchar,topspeed varchar,avgspeed varchar)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
