/*
 * Converts second counts into readable durations, formats epoch-millisecond timestamps as English
 * date strings, and reads the device's 12/24-hour clock setting. Every method is static and
 * independent, with no shared state. Each date method builds its own SimpleDateFormat per call, in
 * the default time zone.
 */
package com.normelor.lingdong.tomoloo.amaputils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GaoChangeToHour {
	/**
	 * Splits the seconds into hours, minutes and seconds with unpadded numbers. For example, 3725
	 * gives 3725 / 3600 = 1 hour and a remainder of 125, which is 2 minutes and 5 seconds, so the
	 * result is "1 h 2 m 5 s". Under an hour the hour part stays 0, so 125 gives "0 h 2 m 5 s".
	 */
	public static String change(int value) {

		int h = 0, d = 0, s = 0;

		int temp = value % 3600;
		if (value >= 3600) {
			h = value / 3600;
			if (temp != 0) {

				if (temp >= 60) {
					d = temp / 60;
					if (temp % 60 != 0) {
						s = temp % 60;
					}
				} else {
					s = temp;
				}
			}
		} else {
			d = value / 60;
			if (value % 60 != 0) {
				s = value % 60;
			}
		}
		return h + " h " + d + " m " + s + " s";
	}

	/**
	 * Splits the seconds the same way as change, but pads minutes and seconds to two digits and
	 * leaves the hour unpadded. For example, 3725 gives "1:02:05" and 59 gives "0:00:59".
	 */
	public static String changeTomin(int value) {
		String h = "00", d = "00", s = "00";
		// Stays 0 under an hour, so the hour part is then "0".
		int first = 0;
		int temp = value % 3600;
		if (value >= 3600) {
			h = value / 3600 + "";
			first = Integer.parseInt(h);
			if (temp != 0) {
				if (temp >= 60) {
					int a = temp / 60;
					if (a < 10) {
						d = "0" + a;
					} else {
						d = a + "";
					}
					if (temp % 60 != 0) {
						int b = temp % 60;
						if (b < 10) {
							s = "0" + b;
						} else {
							s = b + "";
						}
					}
				} else {

					if (temp < 10) {
						s = "0" + temp;
					} else {
						s = temp + "";
					}
				}
			}

		} else {
			int a = value / 60;
			if (a < 10) {
				d = "0" + a;
			} else {
				d = a + "";
			}
			if (value % 60 != 0) {
				int b = value % 60;
				if (b < 10) {
					s = "0" + b;
				} else {
					s = b + "";
				}
			}
		}
		return first + ":" + d + ":" + s;
	}

	public static String changeTimeToDate(Long time_stamp) 
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
		return sdf.format(new Date(time_stamp));
	}

	public static String changeTimeToWeek(Long time_stamp) {
		// Pattern "E" yields the abbreviated English weekday name, such as "Mon".
		SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.ENGLISH);
		return sdf.format(new Date(time_stamp));
	}

	public static String changeTimeToDetailDate(Long time_stamp) {
		// Uses HH, the 24-hour clock with hours 00 to 23.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy - HH:mm", Locale.ENGLISH);
		return sdf.format(new Date(time_stamp));
	}
	public static String changeTimeToDetailDate2(Long time_stamp) {
		// Uses h with aa, the 12-hour clock with an AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy - h:mm aa", Locale.ENGLISH);
		return sdf.format(new Date(time_stamp));
	}

	/**
	 * Returns true only when the system setting is exactly "12". The values "24", an unset (null)
	 * setting, or any other value all give false.
	 */
	public static boolean getTime_12_24(Context ctx) {
		ContentResolver cv = ctx.getContentResolver();
		String strTimeFormat = Settings.System.getString(cv,
				Settings.System.TIME_12_24);

		if (strTimeFormat != null && "24".equals(strTimeFormat)) {// 24小时
			return false;
		}
		if (strTimeFormat != null && "12".equals(strTimeFormat)) {// 12小时
			return true;
		}
		return false;
	}
}
