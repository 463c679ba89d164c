/*
 * Runs the phone-number login screen: onCreate asks for runtime permissions and wires the click
 * handlers, and onResume refills the phone and password boxes from the app-wide shared
 * preferences. A login click checks that both boxes are non-empty and the network is up, stores
 * the typed values in mMyPhone and mMyPwd, and calls post(), which sends a form POST through the
 * shared Volley queue. On a status "0" reply the profile fields are written to preferences and
 * MainActivity opens; any other status restores the buttons and shows an error toast. The other
 * buttons open password reset or sign-up, skip to the main screen with a skip flag, or hide the
 * keyboard. MYTask and saveBitmap download an image over HTTP, write it to a fixed file on
 * external storage, record that path and open the main screen.
 */
package com.normelor.lingdong.tomoloo.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.normelor.lingdong.tomoloo.ui.ResetPwdActivity;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动号码登录
 */

public class LoginZhActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "LoginZhActivity";

    /**
     * Request code used by initEvent and MYTask; the larger request in onCreate uses 123 instead,
     * so the two batches can be told apart.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 1;

    /**
     * Taken once in initEvent from the shared preferences; writes only persist at a commit() call.
     */
    private SharedPreferences.Editor editor;       //SharedPreferences 编辑器
    private SharedPreferences preferences;          //SharedPreferences

    /**
     * These profile fields are filled from the JSON of a successful login in post() and then
     * copied into preferences.
     */
    private String picture_path;                  //图像路径
    private String userId;                        //用户id
    private String nickName;                      //nickName
    private String phone;                         //Phone
    private String age;                           //age
    private String oldId;                         //oldId
    private String password;                      //password
    /**
     * mMyPwd and mMyPhone are captured from the input boxes on each login click and read by post()
     * when it builds the request.
     */
    private String mMyPwd;                        //mMyPwd
    private String mMyPhone;                      //mMyPhone
    private String url;
    private String token;                         //token
    private String method;                        //method
    private String languageCode;
    private EditText mPhone;                      //输入框PhoneNumber
    private EditText mPassword;                   //输入框Password
    private Animation operatingAnim;              //登陆动画
    private ProgressBar progressBar;              //圆形ProgressBar
    /**
     * Built by post() and handed to Volley through the getParams override, so whatever the map
     * holds when Volley reads it is what gets posted.
     */
    private Map<String, String> map;              //map
    /**
     * Set by MYTask.onPostExecute only when a download produced a non-null bitmap.
     */
    private Bitmap bitmap;                        //Bitmap



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_zh);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);      //设置状态栏
        // The whole list is requested in one dialog batch under request code 123.
        String[] mPermissionList = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_TASKS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(LoginZhActivity.this, mPermissionList, 123);
        // initView runs first so the views are bound before initEvent and the later onResume touch
        // them.
        initView();          //初始化控件
        initEvent();         //初始化事件
    }

    /**
     * @Description 初始化控件
     */
    private void initView() {
        mPhone = (EditText) findViewById(R.id.login_phone_no);
        mPassword = (EditText) findViewById(R.id.login_pwd_zh);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * @Description 初始化事件
     */
    private void initEvent() {
        findViewById(R.id.login_forgot_zh).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.login_sign).setOnClickListener(this);
        findViewById(R.id.login_skip).setOnClickListener(this);
        findViewById(R.id.login_ll).setOnClickListener(this);
        languageCode = SystemUtility.getLocaleLanguage(this);
        // checkSelfPermission exists only from API 23, hence the version guard; the check is on
        // coarse location but the request is for the storage-related permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
        }
        // Application-wide static preferences; if it were null, edit() on the next line would
        // throw.
        preferences= MyApplication.preferences;
        editor = preferences.edit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SetName needs mPhone, mPassword and preferences, all of which onCreate sets before the
        // first onResume.
        SetName();
    }

    /**
     * @Description 登陆界面输入框默认设置name
     */
    private void SetName() {
        // An empty default leaves the boxes blank on first run; a successful login removes the
        // "password" key, so afterwards the password box is refilled blank.
        String phone = preferences.getString("phone", "");
        String password = preferences.getString("password", "");
        mPhone.setText(phone);
        mPassword.setText(password);
        // Keeps the previously stored user id, or "" when none was saved.
        oldId = preferences.getString("userID", "");
    }

    /**
     * @Description 加载旋转动画
     */

    private void setXuanZhuan() {
        // The animation is reloaded on every call; the linear interpolator makes it run at a
        // constant rate.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.login_forgot_zh:


                startActivity(new Intent(this, ResetPwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.login_sign:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startActivity(new Intent(this, SignUpZhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
            case R.id.login_skip:
                // commit() writes synchronously, so the skip flag is on disk before MainActivity
                // starts.
                editor.putBoolean(Constants.PREFERENCES_SKIP, true).commit();
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.login_ll:
                SystemUtility.hideInputMethod(this,v);
                break;

            case R.id.login:
                mMyPhone = mPhone.getText().toString();
                mMyPwd = mPassword.getText().toString();
                // Only the trimmed text is tested, e.g. a phone of "   " trims to empty and shows
                // the empty-field toast with no network check, but post() sends the untrimmed
                // values.
                if (!TextUtils.isEmpty(mMyPhone.trim()) && !TextUtils.isEmpty(mMyPwd.trim())) {
                    if (DensityUtil.isNetworkAvailable(this)) {
                        post();
                    } else {
                        Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.login_phone_pwd_empty, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }



    /**
     * @Description 登陆请求
     */

    private void post() {
        // The "method" parameter picks the server action at this endpoint; SignUpActivity posts
        // "register" to the same path.
        method = "cLogin";
        url = "https://www.app-server.example/App/Model/user.php";
        map = new HashMap<>();
        map.put("phone", mMyPhone);
        map.put("password", mMyPwd);
        map.put("method", method);
        Log.i("loginString==", mMyPhone);
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Status "0" means success; getString throws JSONException when a key is
                    // absent, which the catch below only logs, leaving the screen as it was.
                    if (object.getString("status").equals("0")) {
                        progressBar.setVisibility(View.VISIBLE);
                        setXuanZhuan();
                        if (operatingAnim != null) {
                            progressBar.startAnimation(operatingAnim);
                        }
                        // The buttons are disabled so no second action can start while the screen
                        // is leaving.
                        findViewById(R.id.login).setClickable(false);
                        findViewById(R.id.login_forgot_zh).setClickable(false);
                        findViewById(R.id.login_skip).setClickable(false);
                        findViewById(R.id.login_sign).setClickable(false);
                        // All fields are read before any preference is written, so a missing key
                        // aborts with nothing stored.
                        userId = object.getString("id");
                        nickName = object.getString("nickName");
                        phone = object.getString("phone");
                        age = object.getString("age");
                        token = object.getString("token");
                        password = object.getString("password");
                        picture_path = object.getString("portraitUrl");
                        //存储 userName
                        editor.putString("username", nickName);
                        //存储 phone
                        editor.putString("phone", phone);
                        // Clears the "name" key, which SignUpActivity fills with the email
                        // address.
                        editor.remove("name");
                        //存储 age
                        editor.putString("age", age);
                        //密码不保存
                        editor.remove("password");
                        editor.putString("token", token);
                        //存储 userID
                        editor.putString("userID", userId);
                        editor.putBoolean("isLogin", true);
                        editor.putString("facebook", "no");
                        // The profile is committed first; the portrait path follows in its own
                        // commit.
                        editor.commit();
                        if (picture_path != null) {
                            // The server returns a relative portrait path, which is prefixed with
                            // the server root to form the stored URL.
                            editor.putString("picture path", ("https://www.app-server.example/" + picture_path)).commit();
                        }
                        startActivity(new Intent(LoginZhActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        // On a non-zero status the buttons are made clickable again and the user
                        // stays on this screen.
                        findViewById(R.id.login).setClickable(true);
                        findViewById(R.id.login_forgot_zh).setClickable(true);
                        findViewById(R.id.login_skip).setClickable(true);
                        findViewById(R.id.login_sign).setClickable(true);
                        Toast.makeText(LoginZhActivity.this, R.string.login_phone_pwd_error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport or HTTP errors only restore the buttons; no message is shown to the
                // user.
                Log.e("volleyerror", "erro2");
                findViewById(R.id.login).setClickable(true);
                findViewById(R.id.login_forgot_zh).setClickable(true);
                findViewById(R.id.login_skip).setClickable(true);
                findViewById(R.id.login_sign).setClickable(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when building the body and form-encodes the returned map.
                return map;
            }
        };
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(loginRequest);

    }

    /**
     * @Description 保存图片
     */
    public void saveBitmap(Bitmap photo) {
        Log.e(TAG, "保存图片");
        Log.i("saveBitmap3==", "保存图片");
        // The same file is overwritten on each call, so only one saved picture exists at a time.
        String saveDir = "/storage/emulated/0/ImageSelector/Pictures/";
        String filename = "tomoloo_touxiang.jpeg";
        File myCaptureFile = new File(saveDir, filename);                //文件名
        // An old file is deleted before writing; otherwise the parent directories are created so
        // the stream can open.
        if (myCaptureFile.exists()) {                   //在存储之前将路径下的文件删除，以保证路径下只有一张图片
            myCaptureFile.delete();
        } else {
            myCaptureFile.getParentFile().mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            photo.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            Log.i(TAG, "已经保存");
            // After a successful write the login flag and the local file path are committed, the
            // buttons are restored and the main screen opens.
            editor.putBoolean("isLogin", true);
            editor.putString("picture path", "/storage/emulated/0/ImageSelector/Pictures/tomoloo_touxiang.jpeg").commit();
            findViewById(R.id.login).setClickable(true);
            findViewById(R.id.login_forgot_zh).setClickable(true);
            findViewById(R.id.login_skip).setClickable(true);
            findViewById(R.id.login_sign).setClickable(true);
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            Log.d(TAG, "saveBitmap-----logo" + "/storage/emulated/0/ImageSelector/Pictures/tomoloo_touxiang.jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * http请求获取图片
     */
    public class MYTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the main thread and fetches params[0] with a plain HTTP GET.
            HttpClient httpClient = new DefaultHttpClient();
            Bitmap bitmap = null;
            HttpGet httpGet = new HttpGet(params[0]);
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int code = httpResponse.getStatusLine().getStatusCode();
                // Only a 200 reply is decoded; any other status or any exception leaves bitmap
                // null.
                if (code == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    byte[] bytes = EntityUtils.toByteArray(httpEntity);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (Exception e) {

            }
            // The decoded image, or null, goes to saveBitmap before it is returned to
            // onPostExecute.
            saveBitmap(bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                LoginZhActivity.this.bitmap = bitmap;
                // If fine location is not granted on API 23 or later, write-storage permission is
                // requested under PERMISSION_REQUEST_STORAGE; below API 23 this branch requests
                // nothing.
                if (ContextCompat.checkSelfPermission(LoginZhActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(mPermissionList, PERMISSION_REQUEST_STORAGE);
                    }

                } else {
                    saveBitmap(bitmap);
                }
                saveBitmap(bitmap);
            }
        }
    }
}
