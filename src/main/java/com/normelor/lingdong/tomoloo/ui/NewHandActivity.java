/*
 * Shows the new-user guide screen: onCreate loads its layout, colours the status bar, sets the
 * title bar's text, and makes the title bar's back control close the screen.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * 新手引导：选好车型后的入门指南
 */
public class NewHandActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hand);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.new_hand_title);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity leaves the back stack to show whatever screen opened it;
                // nothing is saved here.
                finish();
            }
        });
    }
}
