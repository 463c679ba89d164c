/*
 * Formats durations given in whole seconds and epoch-millisecond timestamps as display text, and
 * reads the device's 12/24-hour setting. Both duration methods split the input the same way: hours
 * from time / 3600, then minutes and seconds from the remainder. They differ only in output
 * layout. Each date method builds its own English-locale SimpleDateFormat, which uses the default
 * time zone.
 */
package com.normelor.lingdong.tomoloo.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把运动时间转换成时分秒
 */

public class ChangeToHour {
    /**
     * Returns unpadded parts. For example, 3725 gives k = 125, hour 1, min 2 and sec 5, so "1 h 2
     * m 5 s". An input of 125 gives "0 h 2 m 5 s".
     */
    public static String change(int time) {
        String st;
        int hour = 0;
        int min = 0;
        int sec = 0;
        // Seconds left after the whole hours; this value is only read when time is at least 3600.
        int k = time % 3600;
        if (time >= 3600) {
            hour = time / 3600;
            if (k == 0) {//正好是一个小时的整数倍
                min = 0;
                sec = 0;
            } else {
                if (k >= 60) {//计算出不足一小时的分钟数
                    min = k / 60;
                    int m = k % 60;
                    if (m == 0) {//不足一小时整数倍的分钟，秒是0
                        sec = 0;
                    } else {//计算出不足一小时整数倍的分钟后剩下的秒数
                        sec = m;
                    }
                } else {//直接就是秒
                    sec = k;
                    min = 0;
                }
            }
        } else {//不足一小时
            // Negative input lands in this branch. Because Java division truncates toward zero, it
            // yields negative minutes and seconds.
            min = time / 60;
            int m = time % 60;
            if (m == 0) {//不足一小时整数倍的分钟，秒是0
                sec = 0;
            } else {//计算出不足一小时整数倍的分钟后剩下的秒数
                sec = m;
            }
        }
        st = hour + " h " + min + " m " + sec + " s";
        return st;
    }

    /**
     * Uses the same split as change but zero-pads each part to two digits. For example, 3725 gives
     * 01:02:05 and 59 gives 00:00:59.
     */
    public static String changeTomin(int time) {
        String st;
        String hour = "00";
        String min = "00";
        String sec = "00";
        int k = time % 3600;
        if (time >= 3600) {
            // Pads only values below 10, so hours of 100 or more keep all their digits; 360000
            // gives 100:00:00.
            hour = time / 3600 < 10 ? "0" + time / 3600 : time / 3600 + "";
            if (k == 0) {//正好是一个小时的整数倍
                min = "00";
                sec = "00";
            } else {
                if (k >= 60) {//计算出不足一小时的分钟数
                    min = k / 60 < 10 ? "0" + k / 60 : k / 60 + "";
                    int m = k % 60;
                    if (m == 0) {//不足一小时整数倍的分钟，秒是0
                        sec = "00";
                    } else {//计算出不足一小时整数倍的分钟后剩下的秒数
                        sec = m < 10 ? "0" + m : m + "";
                    }
                } else {//直接就是秒
                    sec = k < 10 ? "0" + k : k + "";
                    min = "00";
                }
            }
        } else {//不足一小时
            min = time / 60 < 10 ? "0" + time / 60 : time / 60 + "";
            int m = time % 60;
            if (m == 0) {//不足一小时整数倍的分钟，秒是0
                sec = "00";
            } else {//计算出不足一小时整数倍的分钟后剩下的秒数
                sec = m < 10 ? "0" + m : m + "";
            }
        }
        st = hour + ":" + min + ":" + sec;
        return st;
    }

    /**
     * 把long转换成 JAN 2 2017   date
     */
    public static String changeTimeToDate(Long time) {

        // A null Long throws a NullPointerException on unboxing before any formatting. The month
        // prints as an English three-letter abbreviation and the day is unpadded.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
        Date date = new Date(time);

        return formatter.format(date);
    }

    /**
     * 把long转换成  星期几
     */
    public static String changeTimeToWeek(Long time) {

        // Pattern E yields the short English weekday name, such as Mon.
        SimpleDateFormat formatter = new SimpleDateFormat("E", Locale.ENGLISH);
        Date date = new Date(time);
        return formatter.format(date);
    }

    /**
     * 把long转换成  JAN 2, 2017 - 12:37
     */
    public static String changeTimeToDetailDate(Long time) {
        // HH is the 0-23 hour, so this form is 24-hour.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy - HH:mm", Locale.ENGLISH);
        Date date = new Date(time);
        return formatter.format(date);
    }

    /**
     * 把long转换成  JAN 2, 2017 - 12:37 AM 12小时格式
     */
    public static String changeTimeToDetailDate2(Long time) {
        // Here h is the 1-12 hour and aa adds the AM/PM marker, making this the 12-hour
        // counterpart of changeTimeToDetailDate.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy - h:mm aa", Locale.ENGLISH);
        Date date = new Date(time);
        return formatter.format(date);
    }


    // 读取系统的12/24小时制设置，12小时制时返回true
    public static boolean getTime_12_24(Context context) {
        // The TIME_12_24 setting holds the text 12 or 24, and may be null.
        String timeFormat = android.provider.Settings.System.getString(
                context.getContentResolver(),
                android.provider.Settings.System.TIME_12_24);
        if (timeFormat != null && "24".equals(timeFormat)) {
            return  false;
        }
        if (timeFormat != null && "12".equals(timeFormat)) {
            return true;
        }

        // Null, or any value other than "12", falls through to false, so 24-hour is the default
        // answer.
        return  false;
    }

}
