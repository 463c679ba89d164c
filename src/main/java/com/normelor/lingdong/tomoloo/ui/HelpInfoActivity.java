/*
 * Shows one of three local HTML help pages in a WebView, chosen by the "inStyle" code that
 * HelpActivity stores in shared preferences before launching this screen. The choice is made in
 * onResume rather than onCreate, so the title and page follow the stored code each time the screen
 * returns to the front.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * Describe:  头解 常见问题 联系客服
 */
public class HelpInfoActivity extends Activity implements View.OnClickListener {
    private WebView mWebView;
    private TextView mTitle;
    private String languageCode;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String inStyle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        SystemUtility.setWindowStatusBarColor(this,R.color.top_bg_color);
        MyApplication.addActivity(this);
        initView();
    }

    private void initView() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        mTitle = (TextView) findViewById(R.id.text_title);
        // The language code read next is fixed for the life of this instance and is pasted into
        // asset file names in onResume. A page for that code must exist in assets, or the WebView
        // gets no file.
        mWebView = (WebView) findViewById(R.id.webView);
        //获取本地语言环境
        languageCode = SystemUtility.getLocaleLanguage(this);
        //返回按钮
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebSettings settings = mWebView.getSettings();
        // Overview mode together with a wide viewport lets a page wider than the screen be scaled
        // down to fit.
        settings.setLoadWithOverviewMode(true);//缩放
        settings.setUseWideViewPort(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);//设置背景透明
        inStyle = preferences.getString("inStyle", "01");
        if (inStyle.equals("01")){//用户简介
            mTitle.setText(getText(R.string.help_introduction));
            mWebView.loadUrl("file:///android_asset/introduction_"+languageCode+".html");//加载本地网页
        }else if (inStyle.equals("02")){//常见问题
            mTitle.setText(getText(R.string.help_common_problems));
            mWebView.loadUrl("file:///android_asset/problems_"+languageCode+".html");
        }else if (inStyle.equals("03")){//联系客服
            mTitle.setText(getText(R.string.help_customer_service));
            mWebView.loadUrl("file:///android_asset/service_"+languageCode+".html");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                // 返回

                finish();
                break;
        }
    }

}
