/*
 * Shows a static notice that the reset email was sent and closes when the top back view is tapped.
 */
package com.normelor.lingdong.tomoloo.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * 重置密码邮件已发送，请查收邮箱
 */
public class CheckEmailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.forgot_title);
        // Back view only calls finish(); no result is returned.
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
