/*
 * Static WeChat help page: sets its layout, status bar colour and title, registers itself through
 * MyApplication.addActivity, and closes when the back control is tapped.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * 微信
 */
public class WeChatActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat);
        SystemUtility.setWindowStatusBarColor(WeChatActivity.this,R.color.top_bg_color);
        // Of the screens in these files, only this one registers itself through
        // MyApplication.addActivity.
        MyApplication.addActivity(this);

        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(getText(R.string.help_we_chat));

        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only top_back is registered, so any click finishes the activity.
        finish();
    }
}
