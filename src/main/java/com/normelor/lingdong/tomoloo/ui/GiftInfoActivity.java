/*
 * Shows a static gift-information screen: it loads the layout, tints the status bar, sets the
 * title and closes itself when the top back view is tapped.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * 礼品详情：中奖礼品的说明
 */
public class GiftInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_info);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.gift_info_title);
        // Back view only calls finish(), so this screen returns no result to whoever opened it.
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
