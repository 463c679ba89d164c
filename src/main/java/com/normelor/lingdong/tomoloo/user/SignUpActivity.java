/*
 * Runs the email registration screen. initView binds the text boxes and three PickerView wheels,
 * and initEvent fills the wheels with month names, days 01–31 and the fifty years before the
 * current one. It also seeds a default birth date from the middle entries and keeps mAgeYear,
 * mAgeMonth and mAgeDate updated through select listeners. A sign-up click joins the date into
 * "year/month/day", checks that all four boxes are non-empty, that the network is up and that the
 * passwords match, then post() sends a "register" form POST through the shared Volley queue. On
 * success it stores the username, age and email and opens LoginActivity; otherwise the server's
 * error text is toasted. Skip records a flag and opens the main screen.
 */
package com.normelor.lingdong.tomoloo.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.DensityUtil;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.VolleySingleton;
import com.normelor.lingdong.tomoloo.view.PickerView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱注册
 */

public class SignUpActivity extends Activity implements View.OnClickListener{


    private static final String TAG="SignUpActivity";

    private NetworkInfo networkInfo;       //判断网络状态
    /**
     * Obtained in initEvent and queried on each sign-up click.
     */
    private ConnectivityManager cm;        //判断网络状态
    private EditText mUserName;            //userName
    private EditText mEmail;               //email
    private EditText mPassword;            //Password
    private EditText mRePassword;          //RePassword
    private String username;               //userName
    private String email;                  //email
    private String password;               //password
    private String rePassword;             //RePassword
    private String mMyAge;                 //mMyAge
    private String userId;                 //userId
    private String FirstName;              //FirstName
    private String LastName;               //LastName
    private String url;                    //url
    private String methodSign;             //register （EmailSignUp）
    private Bitmap bitmap;                 //Bitmap
    private Animation operatingAnim;       //动画
    private PickerView mMonthPv;           //月
    private PickerView mDayPv;             //日
    private PickerView mYearPv;            //年
    private SharedPreferences preferences; //SharedPreferences
    private SharedPreferences.Editor editor;//SharedPreferences Editor
    private LoginManager loginManager;       //Facebook LoginManager
    /**
     * These starting values are replaced in initEvent by the middle entry of each wheel.
     */
    private String mAgeYear="1993";         //年
    private String mAgeMonth="07";          //月
    private String mAgeDate="15";           //日
    /**
     * Month names in wheel order; index i is month number i+1.
     */
    private String[] resultList;            //月
    /**
     * Form parameters built by post() and returned to Volley by getParams.
     */
    Map<String, String> map;                // map 邮箱注册


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);      //设置状态栏
        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);      //让屏幕常亮
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  //键盘弹出时调整布局大小
        // initView must come first because initEvent calls setData on the picker fields and would
        // throw on null views.
        initView();   //初始化控件
        initEvent();  //点击事件及其他
    }

    /**
     * @Description 初始化事件
     */
    private void initEvent() {
        findViewById(R.id.tv_sign_up).setOnClickListener(this);
        findViewById(R.id.tv_sign_skip).setOnClickListener(this);
        findViewById(R.id.sign_ll).setOnClickListener(this);
        preferences = MyApplication.preferences;
        editor =preferences.edit();
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Logs an app-activation event through the Facebook app-events SDK.
        AppEventsLogger.activateApp(this);
        List<String> mMonths = new ArrayList<String>();
        List<String> mDays = new ArrayList<String>();
        List<String> mYears = new ArrayList<String>();
        resultList = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        for (int i = 0; i < resultList.length; i++) {
            mMonths.add(resultList[i]);
        }
        // Days
        for (int i = 1; i <= 31; i++) {
            // Zero-pads single digits, e.g. 5 becomes "05", so the day is always two characters.
            mDays.add(( i < 10 ? "0" : "" ) + i);
        }
        // Year
        int startY = currentYear - 50;
        for (int i = startY; i < currentYear; i++) {
            mYears.add(( i < 10 ? "0" : "" ) + i);
        }
        mMonthPv.setData(mMonths);
        // 12 months / 2 + 1 = 7, so the default month is "07" until the user selects one.
        mAgeMonth = String.format("%02d", mMonths.size() / 2 + 1);
        mMonthPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Maps the selected name to a two-digit month number; text matching no name leaves
                // the previous value.
                if (text.equals("January")) {
                    mAgeMonth = "01";
                } else if (text.equals("February")) {
                    mAgeMonth = "02";
                } else if (text.equals("March")) {
                    mAgeMonth = "03";
                } else if (text.equals("April")) {
                    mAgeMonth = "04";
                } else if (text.equals("May")) {
                    mAgeMonth = "05";
                } else if (text.equals("June")) {
                    mAgeMonth = "06";
                } else if (text.equals("July")) {
                    mAgeMonth = "07";
                } else if (text.equals("August")) {
                    mAgeMonth = "08";
                } else if (text.equals("September")) {
                    mAgeMonth = "09";
                } else if (text.equals("October")) {
                    mAgeMonth = "10";
                } else if (text.equals("November")) {
                    mAgeMonth = "11";
                } else if (text.equals("December")) {
                    mAgeMonth = "12";
                }
            }
        });
        mDayPv.setData(mDays);
        // 31 days / 2 = index 15, which holds "16", the default day.
        mAgeDate = mDays.get(mDays.size() / 2);
        mDayPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mAgeDate = text;
            }
        });
        mYearPv.setData(mYears);
        // 50 years / 2 = index 25, i.e. Y-25 for current year Y.
        mAgeYear = mYears.get(mYears.size() / 2);
        mYearPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mAgeYear = text;
            }
        });
    }

    /**
     * @Description 初始化控件
     */
    private void initView() {
        mUserName = (EditText) findViewById(R.id.et_sign_username);
        mEmail = (EditText) findViewById(R.id.et_sign_email);
        mPassword = (EditText) findViewById(R.id.et_sign_pwd);
        mRePassword = (EditText) findViewById(R.id.et_sign_re_password);
        mMonthPv= (PickerView) findViewById(R.id.mon_pv);
        mDayPv= (PickerView) findViewById(R.id.day_pv);
        mYearPv= (PickerView) findViewById(R.id.year_pv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_ll:
                SystemUtility.hideInputMethod(this,view);
                break;
            case R.id.tv_sign_up:
                // Built from the wheel values, e.g. year Y-25, July and day 16 give
                // "(Y-25)/07/16".
                mMyAge = mAgeYear + "/" + mAgeMonth + "/" + mAgeDate;
                username = mUserName.getText().toString();
                email = mEmail.getText().toString();
                password = mPassword.getText().toString();
                rePassword = mRePassword.getText().toString();
                Log.i("signUp_String00==", username + " " + mMyAge + " " + email);
                // Emptiness is tested on trimmed text, but the untrimmed strings are what post()
                // sends.
                if (!TextUtils.isEmpty(username.trim()) && !TextUtils.isEmpty(email.trim()) && !TextUtils.isEmpty(password.trim()) && !TextUtils.isEmpty(rePassword.trim())) {
                    networkInfo = cm.getActiveNetworkInfo();
                    if (DensityUtil.isNetworkAvailable(this)) {
                        // The password match is checked only once the network is confirmed; a
                        // mismatch shows a toast and sends nothing.
                        if (password.equals(rePassword)) {
                            post();
                        } else {
                            Toast.makeText(this, R.string.password_entries_must_match, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(this, R.string.sign_up_email_empty, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_sign_skip:
                editor.putBoolean(Constants.PREFERENCES_SKIP, true).commit();
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
        }
    }

    /**
     * @Description EmailSignUp
     */
    private void post() {
        methodSign = "register";
        // Joining a null part into a string yields "null", so any unset part replaces the whole
        // age with a fixed fallback date.
        if(mMyAge.contains("null")){mMyAge="1993/06/15";}
        map = new HashMap<>();
        map.put("method", methodSign);
        map.put("userName", username);
        map.put("age", mMyAge);
        map.put("email", email);
        map.put("password", password);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/App/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("stringRequest_s=", s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Status "0" is success; the server's "result" text is shown to the user as a
                    // toast.
                    if (object.getString("status").equals("0")) {
                        Toast.makeText(SignUpActivity.this, object.getString("result"), Toast.LENGTH_LONG).show();
                        Log.i("signUp_String==", username + " " + mMyAge + " " + email + " " + methodSign);
                        //存储 userName
                        editor.putString("username", username);
                        //存储 age
                        editor.putString("age", mMyAge);
                        // The email is stored under "name", and LoginZhActivity removes that key
                        // on a phone login.
                        editor.putString("name", email);
                        // No password is kept, and the user is sent to LoginActivity to sign in
                        // with the new account.
                        editor.remove("password");
                        editor.putString("facebook", "no");
                        editor.commit();
                        Log.i("object_result==", object.getString("result"));
                        findViewById(R.id.tv_sign_up).setClickable(true);
                        startActivity(new Intent(SignUpActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        // A non-zero status is expected to carry an "error" key; if it is absent,
                        // getString throws and the catch below only logs it.
                        Log.i("object_error==", object.getString("error"));
                        Toast.makeText(SignUpActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley failure, whatever its cause, is shown to the user as the
                // check-network message.
                Toast.makeText(SignUpActivity.this, R.string.homefragment_check_network, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }
}
