/*
 * Shows stored account details from MyApplication.preferences: the user name, plus the email when
 * one is saved or else the phone number; tapping the back view closes it.
 */
package com.normelor.lingdong.tomoloo.user;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * 账号信息：用户名与邮箱（或手机号）
 */
public class AccountActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        SystemUtility.setWindowStatusBarColor(AccountActivity.this, R.color.top_bg_color);

        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.account_title));
        findViewById(R.id.top_back).setOnClickListener(this);

        // Values are read once in onCreate, so changes made elsewhere appear only when the screen
        // is opened again.
        SharedPreferences preferences = MyApplication.preferences;
        ((TextView) findViewById(R.id.account_name)).setText(preferences.getString(Constants.PREFERENCES_USERNAME, ""));
        // 邮箱登录存 "name"，手机登录存 "phone"
        String email = preferences.getString(Constants.PREFERENCES_EMAIL, "");
        ((TextView) findViewById(R.id.account_contact)).setText(TextUtils.isEmpty(email)
                ? preferences.getString(Constants.PREFERENCES_PHONE, "") : email);
    }

    /**
     * Back view is the only view wired to this listener.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
