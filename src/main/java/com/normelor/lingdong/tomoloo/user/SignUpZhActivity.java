/*
 * Registers an account with phone number, nickname, password and a birthday taken from three
 * PickerView wheels. initPicker fills each wheel with zero-padded numbers and keeps the chosen
 * text in mAge; onClick validates the inputs in a fixed order and calls post, which sends the form
 * to the server. On status "0" the entered details are written to preferences and the login screen
 * is opened with CLEAR_TOP before this one finishes.
 */
package com.normelor.lingdong.tomoloo.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册
 */
public class SignUpZhActivity extends Activity implements View.OnClickListener {
    private EditText mPhone;                //phone
    private EditText mUserName;             //nickName
    private EditText mPassword;             //Password
    private EditText mRePassword;           //RePassword
    private String phone, username, password;
    /**
     * Slots 0, 1 and 2 hold year, month and day as text; each is written only by its own wheel.
     */
    private final String[] mAge = new String[3];   //生日：年、月、日
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_zh);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.sign_up);
        mPhone = (EditText) findViewById(R.id.sign_zh_phone);
        mUserName = (EditText) findViewById(R.id.sign_zh_username);
        mPassword = (EditText) findViewById(R.id.sign_zh_pwd);
        mRePassword = (EditText) findViewById(R.id.sign_zh_re_pwd);
        // For current year Y the year wheel lists Y-50 through Y-1, so the current year cannot be
        // chosen.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        initPicker(R.id.sign_zh_year, 0, currentYear - 50, currentYear - 1);
        initPicker(R.id.sign_zh_month, 1, 1, 12);
        // Day wheel always offers 01 to 31 whatever month is picked.
        initPicker(R.id.sign_zh_day, 2, 1, 31);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.sign_zh_up).setOnClickListener(this);
    }

    //生日滚轮，默认为中间显示的一项
    private void initPicker(int id, final int index, int from, int to) {
        // Entries run from `from` to `to` inclusive; values below 10 get a leading zero, so 7
        // becomes "07", while years stay as they are.
        List<String> data = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            data.add((i < 10 ? "0" : "") + i);
        }
        PickerView pv = (PickerView) findViewById(id);
        pv.setData(data);
        // Starting value is the element at size/2: the 50 years give index 25 (Y-25), months index
        // 6 ("07"), days index 15 ("16"); from must not exceed to, or the list is empty and get
        // throws.
        mAge[index] = data.get(data.size() / 2);
        pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Fires only when the user picks; until then the starting value above is what gets
                // sent.
                mAge[index] = text;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.sign_zh_up:
                phone = mPhone.getText().toString();
                username = mUserName.getText().toString();
                password = mPassword.getText().toString();
                // Checks run as blank fields, then network, then matching passwords; the first
                // failure shows its toast and nothing is posted.
                if (!TextUtils.isEmpty(phone.trim()) && !TextUtils.isEmpty(username.trim()) && !TextUtils.isEmpty(password.trim())) {
                    if (DensityUtil.isNetworkAvailable(this)) {
                        // Untrimmed entries are compared, so stray spaces count.
                        if (password.equals(mRePassword.getText().toString())) {
                            post();
                        } else {
                            Toast.makeText(this, R.string.password_entries_must_match, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.sign_up_email_empty, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //手机号注册，成功后去登录
    private void post() {
        // With the starting values this gives "<Y-25>/07/16": year, month and day joined by
        // slashes.
        final String age = mAge[0] + "/" + mAge[1] + "/" + mAge[2];
        map = new HashMap<>();
        map.put("method", "register");
        map.put("userName", username);
        map.put("age", age);
        map.put("phone", phone);
        map.put("password", password);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/App/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("0")) {
                        Toast.makeText(SignUpZhActivity.this, object.getString("result"), Toast.LENGTH_LONG).show();
                        // On success the password is removed and "facebook" is set to "no"; these
                        // keys are literal strings, not Constants.
                        SharedPreferences.Editor editor = MyApplication.preferences.edit();
                        editor.putString("username", username);
                        editor.putString("age", age);
                        editor.putString("phone", phone);
                        editor.remove("password");
                        editor.putString("facebook", "no");
                        editor.commit();
                        // With FLAG_ACTIVITY_CLEAR_TOP, a LoginZhActivity already in the task has
                        // the activities above it finished and is brought forward; finish() then
                        // removes this screen either way.
                        startActivity(new Intent(SignUpZhActivity.this, LoginZhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        Toast.makeText(SignUpZhActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only printed, and the user stays on the
                    // form.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SignUpZhActivity.this, R.string.homefragment_check_network, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the map filled in post just before the request was queued.
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }
}
