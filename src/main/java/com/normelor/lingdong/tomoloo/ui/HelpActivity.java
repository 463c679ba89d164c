/*
 * Shows the help menu and sends each entry to its own screen. Three entries (introduction, common
 * problems and customer service) share HelpInfoActivity: before launching it, the click handler
 * stores the code "01", "02" or "03" under the shared preference key "inStyle", and that screen
 * reads the code back to pick its title and page. The user manual, video and public WeChat entries
 * each open a separate activity, and the back button finishes this one.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * Describe:  帮助页面
 */
public class HelpActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the last code written to preferences; it is set and read only inside onClick.
     */
    private String inStyle;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.help_title));
    }

    /**
     * Takes the shared preferences object held in MyApplication and opens one editor that every
     * click reuses. onCreate calls this right after setting the layout, so the editor exists
     * before any click can arrive.
     */
    private void initEvent() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        //返回上一页
        findViewById(R.id.top_back).setOnClickListener(this);
        //用户简介
        findViewById(R.id.help_introduction).setOnClickListener(this);
        //用户手册
        findViewById(R.id.help_user_manual).setOnClickListener(this);
        //视频教程
        findViewById(R.id.help_videos).setOnClickListener(this);
        //常见问题
        findViewById(R.id.help_common_problems).setOnClickListener(this);
        //联系客服
        findViewById(R.id.help_customer_service).setOnClickListener(this);
        //公共微信
        findViewById(R.id.help_we_chat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            // commit() writes the key synchronously before startActivity, so HelpInfoActivity's
            // onResume reads "01" here. With FLAG_ACTIVITY_CLEAR_TOP, if the target already runs
            // in this task, the activities above it are closed rather than a new copy being
            // stacked on top.
            case R.id.help_introduction://用户简介
                inStyle = "01";
                editor.putString("inStyle", inStyle);
                editor.commit();
                startActivity(new Intent(HelpActivity.this, HelpInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_user_manual://用户手册
                startActivity(new Intent(HelpActivity.this, UserManualActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_videos://视频教程
                startActivity(new Intent(HelpActivity.this, VideosActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            // Same hand-off as the introduction entry, with code "02". The preference keeps
            // whichever code was written last.
            case R.id.help_common_problems://常见问题
                inStyle = "02";
                editor.putString("inStyle", inStyle);
                editor.commit();
                startActivity(new Intent(HelpActivity.this, HelpInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_customer_service://联系客服
                inStyle = "03";
                editor.putString("inStyle", inStyle);
                editor.commit();
                startActivity(new Intent(HelpActivity.this, HelpInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_we_chat://公共微信
                startActivity(new Intent(HelpActivity.this, WeChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }
}
