/*
 * Help screen listing three tutorial videos. Each row starts an ACTION_VIEW intent for a fixed
 * remote MP4 address, so playback happens in whichever installed app handles that URI. initView
 * binds two WebViews, and initEvent sets the title and the click handlers.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * 视频教程
 */
public class VideosActivity extends Activity implements View.OnClickListener{

    /**
     * Bound in initView.
     */
    private WebView introWv,introWv01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viedos);
        SystemUtility.setWindowStatusBarColor(VideosActivity.this,R.color.top_bg_color);

        initView();
        initEvent();

    }

    private void initView(){
        introWv = (WebView) findViewById(R.id.intro_wv);
        introWv01 = (WebView) findViewById(R.id.intro_wv01);
    }

    private void initEvent(){
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(getText(R.string.help_videos));

        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.video_url01).setOnClickListener(this);
        findViewById(R.id.video_url02).setOnClickListener(this);
        findViewById(R.id.video_url03).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each video row builds its own URI and intent; they differ only in the address.
        switch (v.getId()){
            case R.id.top_back:

                finish();

                break;
            case R.id.video_url01:
                Uri uri = Uri.parse("http://cloud.video.taobao.com/play/u/2353476166/p/1/e/6/t/1/56235086.mp4");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // the URI.
                startActivity(intent);

                break;
            case R.id.video_url02:

                Uri uri2 = Uri.parse("http://cloud.video.taobao.com/play/u/2353476166/p/1/e/6/t/1/52264022.mp4");
                Intent inten2 = new Intent(Intent.ACTION_VIEW,uri2);
                startActivity(inten2);

                break;
            case R.id.video_url03:

                Uri uri3 = Uri.parse("http://cloud.video.taobao.com/play/u/2353476166/p/1/e/6/t/1/52265994.mp4");
                Intent inten3 = new Intent(Intent.ACTION_VIEW,uri3);
                startActivity(inten3);

                break;
        }
    }
}
