/*
 * Static helpers for activities: status bar tint, current language, hiding the soft keyboard and a
 * not-connected alert.
 */
package com.normelor.lingdong.tomoloo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.normelor.lingdong.tomoloo.R;

/**
 * 系统相关工具：状态栏颜色、语言、键盘、未连接提示
 */
public class SystemUtility {

    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with this flag set, and Window.setStatusBarColor
        // exists from API level 21.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorResId));
    }

    public static String getLocaleLanguage(Context context) {
        // getLocales needs API level 24; returns the primary locale's language code, such as "zh"
        // or "en".
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void disconnectDialog(Activity activity) {
        // A null button listener means OK just dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.vehicle_not_connected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
