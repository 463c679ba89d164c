/*
 * Lets the user ask for a password-reset email. The send button reads the email field, checks that
 * it is not blank and that a network is active, then post() queues a form POST on the shared
 * Volley queue. If the JSON reply has status "0", CheckEmailActivity opens and this screen closes.
 * Any other status shows an error toast, and a transport failure shows the network toast. mEmail
 * carries the typed text from onClick to post(), so post() relies on onClick having set it first.
 */
package com.normelor.lingdong.tomoloo.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgotActivity extends Activity implements View.OnClickListener {
    private EditText forgot_email;
    /**
     * Endpoint the reset request is posted to; post() reads it each time it builds a request.
     */
    private String url = "https://www.app-backend.example/Tomoloo/Model/smtp.php";
    private ConnectivityManager connectivityManager;//用于监测当前手机网络状态
    private NetworkInfo networkInfo; //手机网络状态
    /**
     * Form fields for the reset request; rebuilt on every post() and handed to Volley through
     * getParams().
     */
    private Map<String, String> mapForgot;
    /**
     * mEmail holds the raw field text from the most recent send tap; email is not read in this
     * class.
     */
    private String email, mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        SystemUtility.setWindowStatusBarColor(ForgotActivity.this, R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView() {
        TextView forgot = (TextView) findViewById(R.id.text_title);
        forgot.setText(getText(R.string.forgot_title));
        forgot_email = (EditText) findViewById(R.id.forgot_email);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.forgot_send).setOnClickListener(this);
        // Fetched once here; onClick asks it for the current network state on each send tap, not
        // at start-up.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.forgot_send:
                // The raw text is kept; it is trimmed both for the blank check and when it is
                // sent.
                mEmail = forgot_email.getText().toString();
                // Blank test uses the trimmed text, so an entry of only spaces counts as empty and
                // shows the empty-email toast.
                if (!TextUtils.isEmpty(mEmail.trim())) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when no network is active, so the null
                    // test must come first to avoid a NullPointerException.
                    if (networkInfo != null && networkInfo.isAvailable())
                        post();
                    else
                        // 网络不可用
                        Toast.makeText(ForgotActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ForgotActivity.this, R.string.login_email_empty, Toast.LENGTH_SHORT).show();

                break;
        }
    }


    //发送邮箱到服务器
    private void post() {
        // 使用Post方式将邮箱传给服务器
        mapForgot = new HashMap<>();
        mapForgot.put("email", mEmail.trim());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //成功
                Log.i("forget_s===", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws JSONException if "status" is absent; that is caught below,
                    // so the user then sees no message.
                    String status = object.getString("status");
                    // Only the exact string "0" counts as success; every other value takes the
                    // error-toast branch.
                    if (status.equals("0")) {
                        Log.i("forget_s===", "555");
                        // CLEAR_TOP together with finish() below keeps this screen off the back
                        // stack once the reset mail is requested.
                        ForgotActivity.this.startActivity(new Intent(ForgotActivity.this, CheckEmailActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        ForgotActivity.this.finish();
                    } else {
                        Toast.makeText(ForgotActivity.this, R.string.forgot_password_email_error, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Parse failures are only printed; no toast is shown and the user stays on
                    // this screen.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every VolleyError, timeouts included, reaches this listener and is reported to
                // the user as a network problem.
                Log.e("volleyerror", "erro2");
                Toast.makeText(ForgotActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the map is form-encoded as
                // the POST payload.
                return mapForgot;
            }
        };

        // 5000 ms timeout with 0 retries means exactly one attempt: if nothing arrives within 5
        // seconds the error listener runs. With no retries the backoff multiplier never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        //发送请求
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }


}
