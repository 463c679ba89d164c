/*
 * Runs once per process before any activity: it loads the app preferences into the static
 * `preferences` field and initializes Universal Image Loader with default settings. Other classes
 * read MyApplication.preferences directly, so it is null until this onCreate has run.
 */
package com.normelor.lingdong.tomoloo.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：偏好设置、图片加载器与打开的界面列表
 */
public class MyApplication extends Application {
    public static SharedPreferences preferences;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = MyPreference.getMyPref(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Appends without checking for duplicates.
     */
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }
}
