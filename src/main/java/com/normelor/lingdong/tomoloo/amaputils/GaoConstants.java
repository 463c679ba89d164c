/*
 * Holds string key constants named for stored preferences of a trip: average and top speed, start
 * time, distance, time and a JSON array. They have no behavior.
 */
package com.normelor.lingdong.tomoloo.amaputils;

public class GaoConstants {
	public static final String PREFERENCES_AVG_SPEED = "avg_speed";
	public static final String PREFERENCES_TOP_SPEED = "topSpeed";
	public static final String PREFERENCES_TIMESTART = "timeStart";
	public static final String PREFERENCES_DISTANCE = "distance";
	public static final String PREFERENCES_TIME = "time";
	public static final String PREFERENCES_JSON_ARRAY = "JsonArray";
}
