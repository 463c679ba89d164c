/*
 * Lists four user manuals and, when one is tapped, opens UserManualInfoActivity to display it. The
 * choice is passed as a two-digit key stored under "pdfStyle" in the application preferences
 * rather than in the intent, and the next activity reads that key back in its onResume. Each tap
 * commits the key before calling startActivity.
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
 * 用户手册
 */
public class UserManualActivity extends Activity implements View.OnClickListener{

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Most recently chosen manual key, from "01" to "04".
     */
    private String pdfStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        SystemUtility.setWindowStatusBarColor(UserManualActivity.this,R.color.top_bg_color);

        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(getText(R.string.help_user_manual));

        preferences = MyApplication.preferences;
        editor = preferences.edit();

        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.about_manual01).setOnClickListener(this);
        findViewById(R.id.about_manual02).setOnClickListener(this);
        findViewById(R.id.about_manual03).setOnClickListener(this);
        findViewById(R.id.about_manual04).setOnClickListener(this);

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The four manual rows differ only in the key they store.
        switch (v.getId()){
            case R.id.top_back:

                finish();

                break;
            case R.id.about_manual01:

                pdfStyle = "01";
                // commit() writes the key before startActivity, so the viewer's onResume reads the
                // new choice.
                editor.putString("pdfStyle",pdfStyle).commit();
                // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing viewer in the
                // task are cleared. Either way the viewer's onResume runs and reloads the stored
                // key.
                startActivity(new Intent(UserManualActivity.this,UserManualInfoActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
            case R.id.about_manual02:

                pdfStyle = "02";
                editor.putString("pdfStyle",pdfStyle).commit();
                startActivity(new Intent(UserManualActivity.this,UserManualInfoActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
            case R.id.about_manual03:

                pdfStyle = "03";
                editor.putString("pdfStyle",pdfStyle).commit();
                startActivity(new Intent(UserManualActivity.this,UserManualInfoActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
            case R.id.about_manual04:

                pdfStyle = "04";
                editor.putString("pdfStyle",pdfStyle).commit();
                startActivity(new Intent(UserManualActivity.this,UserManualInfoActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
        }
    }

}
