/*
 * Resets a password by phone number. onClick reads the fields and checks, in order, that phone and
 * password are not blank, that a network is available and that both password entries match,
 * calling post only when all pass. post sends the method key, phone and new password as form
 * fields; on status "0" it shows the server's result text, saves the phone, drops the stored
 * password and closes the screen, and otherwise shows the server's error text.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.DensityUtil;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号重置密码
 */
public class ResetPwdActivity extends Activity implements View.OnClickListener {
    private EditText mPhone;
    private EditText mPassword;
    private EditText mRePassword;
    /**
     * Copied from the fields at tap time, so post and its response listener use the submitted
     * values.
     */
    private String phone, password;
    /**
     * Form fields built in post and handed back by getParams when Volley sends the request.
     */
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.forgot_title);
        mPhone = (EditText) findViewById(R.id.reset_phone);
        mPassword = (EditText) findViewById(R.id.reset_pwd);
        mRePassword = (EditText) findViewById(R.id.reset_re_pwd);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.reset_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.reset_save:
                phone = mPhone.getText().toString();
                password = mPassword.getText().toString();
                // Blankness is tested on trimmed text, but the untrimmed password is compared and
                // sent, so "  abc" and "abc" are different passwords.
                if (!TextUtils.isEmpty(phone.trim()) && !TextUtils.isEmpty(password.trim())) {
                    if (DensityUtil.isNetworkAvailable(this)) {
                        // Exact, case-sensitive comparison; a mismatch stops before any request is
                        // made.
                        if (password.equals(mRePassword.getText().toString())) {
                            post();
                        } else {
                            Toast.makeText(this, R.string.password_entries_must_match, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.login_phone_pwd_empty, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //新密码提交到服务器，成功后返回登录
    private void post() {
        map = new HashMap<>();
        // Key comes from Constants, and its value names the server action.
        map.put(Constants.PREFERENCES_METHOD_RESETPASSWORD, "resetPass");
        map.put("phone", phone);
        map.put("password", password);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/App/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("0")) {
                        Toast.makeText(ResetPwdActivity.this, object.getString("result"), Toast.LENGTH_LONG).show();
                        // Saved password is removed since it no longer matches; commit() writes
                        // synchronously before the screen closes.
                        MyApplication.preferences.edit().putString("phone", phone).remove("password").commit();
                        finish();
                    } else {
                        Toast.makeText(ResetPwdActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks "status", "result" or "error" is only
                    // printed, and the screen stays open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, server error codes included, shows the check-network
                // message.
                Toast.makeText(ResetPwdActivity.this, R.string.homefragment_check_network, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }
}
