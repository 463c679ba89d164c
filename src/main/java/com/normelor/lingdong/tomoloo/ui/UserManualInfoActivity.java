/*
 * Displays one of four bundled manual PDFs, selected by the "pdfStyle" key that UserManualActivity
 * stores in the application preferences. The choice is made in onResume rather than onCreate, so
 * the document and title reload from the current key each time the screen comes to the front. The
 * activity passes itself to PDFView as its page-change, load and draw listener.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

/**
 * pdf文件，用户手册01-04，页面信息
 */
public class UserManualInfoActivity extends Activity implements View.OnClickListener,OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String pdfStyle;
    /**
     * Bound in onCreate; onResume relies on it being set before displayFromAssets runs.
     */
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_info);
        SystemUtility.setWindowStatusBarColor(UserManualInfoActivity.this,R.color.top_bg_color);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        findViewById(R.id.top_back).setOnClickListener(this);

        preferences = MyApplication.preferences;
        editor = preferences.edit();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Defaults to "01" when no key is stored. A value outside "01" to "04" matches no branch
        // and leaves both the view and the title unchanged.
        pdfStyle = preferences.getString("pdfStyle","01");
        if (pdfStyle.equals("01")){

            displayFromAssets("user01.pdf");
            ((TextView) findViewById(R.id.text_title)).setTextSize(15);
            // Re-fetches the same title view that had its text size set to 15 just above.
            TextView textTitle = (TextView) findViewById(R.id.text_title);
            textTitle.setText(getText(R.string.about_manual01));

        }else if (pdfStyle.equals("02")){

            displayFromAssets("user02.pdf");
            ((TextView) findViewById(R.id.text_title)).setTextSize(15);
            TextView textTitle = (TextView) findViewById(R.id.text_title);
            textTitle.setText(getText(R.string.about_manual02));

        }else if (pdfStyle.equals("03")){

            displayFromAssets("user03.pdf");
            ((TextView) findViewById(R.id.text_title)).setTextSize(15);
            TextView textTitle = (TextView) findViewById(R.id.text_title);
            textTitle.setText(getText(R.string.about_manual03));

        }else if (pdfStyle.equals("04")){

            displayFromAssets("user04.pdf");
            ((TextView) findViewById(R.id.text_title)).setTextSize(15);
            TextView textTitle = (TextView) findViewById(R.id.text_title);
            textTitle.setText(getText(R.string.about_manual04));

        }

    }

    /**
     * Loads a PDF from the app's assets with vertical swiping and the minimap hidden, starting at
     * defaultPage(1), and registers this activity for the load, page and draw callbacks.
     */
    private void displayFromAssets(String assetFileName) {
        pdfView.fromAsset(assetFileName)
                .defaultPage(1)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)

                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)

                .load();
    }



    /**
     * These empty callbacks exist because this activity is passed to onLoad, onPageChange and
     * onDraw.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    /**
     * Same builder chain as displayFromAssets, but reads from a File, swipes horizontally and
     * opens at defaultPage(6).
     */
    private void displayFromFile(File file) {
        pdfView.fromFile(file)
                .defaultPage(6)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)

                .showMinimap(false)
                .swipeVertical(false)
                .enableSwipe(true)

                .load();
    }


    @Override
    public void onPageChanged(int page, int pageCount) {


    }

    @Override
    public void onClick(View v) {
        // Only top_back is registered with this listener.
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {


    }
}
