/*
 * Shows the app's installed version name beneath a fixed label. initView must run before
 * initEvent, because initEvent writes into mVersionCode, which initView binds.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * 当前版本
 */
public class VersionActivity extends Activity implements View.OnClickListener{

    private TextView mVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        SystemUtility.setWindowStatusBarColor(VersionActivity.this,R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView(){
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(getText(R.string.version_title));

        mVersionCode = (TextView) findViewById(R.id.version_code);
    }

    private void initEvent(){
        findViewById(R.id.top_back).setOnClickListener(this);

        PackageManager packageManager = getPackageManager();// 获取packagemanager
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 request only basic package info; versionName comes from the app's
            // manifest.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);// getPackageName()是当前应用的包名
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;
        // Shows the label text, a tab, and the version name.
        mVersionCode.setText(getText(R.string.version_build) + "\t" + versionName);

    }

    @Override
    public void onClick(View v) {
        // Only top_back is registered, so any click closes the screen.
        finish();
    }

}
