/*
 * Opens the app's private SharedPreferences file, named by Constants.PREFERENCES_PREFENCE_NAME,
 * for the given context.
 */
package com.normelor.lingdong.tomoloo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存偏好设置的工具类
 */

public class MyPreference {
    public static SharedPreferences getMyPref(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREFERENCES_PREFENCE_NAME, Context.MODE_PRIVATE);

        return sp;
    }
}
