/*
 * Signs the user in with email and password or through Facebook, saves the returned profile in the
 * app-wide SharedPreferences, then opens MainActivity. Email login runs onClick → post(), a form
 * POST through Volley. Facebook login runs onClick → LoginManager; the callback registered in
 * onResume fetches Graph fields and then calls postFacebook(). A reply counts as success only when
 * its JSON status is "0". Success writes the user ID, token, names and login flag, removes
 * "password" and moves on; otherwise clickable() re-enables the buttons that disClick() turned
 * off. onActivityResult has to forward to callbackManager, or the Facebook callback never runs.
 */
package com.normelor.lingdong.tomoloo.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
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
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Takes the Facebook login result delivered to onActivityResult and passes it to the callback
     * registered in onResume.
     */
    private CallbackManager callbackManager;//存放facebook验证
    private LoginManager loginManager;//存放facebook登陆
    /**
     * mapFb is the form body for postFacebook and map the one for post(); each is rebuilt per
     * request and returned from its request's getParams.
     */
    private Map<String, String> mapFb, map;

    /**
     * Set to "loginWithFB" in postFacebook and sent as the "method" form field.
     */
    private String method;//登陆操作时的method字段
    private String picture_path;//存放图片目录

    private Bitmap bitmap;
    /**
     * email and pwd hold the raw field text captured on the login tap and are what post() sends.
     */
    private String userId, email, pwd;
    /**
     * User ID stored before this screen logs in, read once in initEvent; postFacebook compares
     * against it to decide whether to write "userID".
     */
    private String oldId;

    private ProgressBar progressBar;
    private Animation operatingAnim;//得到旋转动画

    private EditText mEmail;
    private EditText mPassword;

    //存放个人信息
    private SharedPreferences preference;
    /**
     * Single editor shared by every write in this screen; nothing is saved until commit() is
     * called.
     */
    private SharedPreferences.Editor editor;
    // facebook 登录返回用户数据
    private String FirstName, LastName, facebookId, fbemail = "", fbAge;
    private String fbPath = "";

    private static final String TAG = "LoginActivity";
    /**
     * Both post methods set this to the user endpoint before building their request.
     */
    private String url;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage request.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持亮屏
        SystemUtility.setWindowStatusBarColor(LoginActivity.this, R.color.top_bg_color);

        // Runtime permissions exist only from API 23; below that they are granted at install. Only
        // the write-storage grant decides whether to ask, and if it is missing all three
        // storage-related permissions are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
            }
        }
        // Both must run before onResume, which uses the edit fields from initView and the
        // preferences and LoginManager set up in initEvent.
        initView();
        initEvent();
    }

    private void initEvent() {
        findViewById(R.id.tv_login_forgot).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_login_facebook).setOnClickListener(this);
        findViewById(R.id.tv_login_sign).setOnClickListener(this);
        findViewById(R.id.tv_login_skip).setOnClickListener(this);
        findViewById(R.id.login_ll).setOnClickListener(this);

        preference = MyApplication.preferences;
        editor = preference.edit();
        // The SDK is initialised before LoginManager.getInstance and
        // CallbackManager.Factory.create below use it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();

        //点击登录之前，获取SharedPreferences保存的用户ID
        oldId = preference.getString("userID", "");
    }

    private void initView() {
        mEmail = (EditText) findViewById(R.id.et_login_email);
        mPassword = (EditText) findViewById(R.id.et_login_pwd);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetName();
        AppEventsLogger.activateApp(this);
        // Registered on every resume. This callback is the only place where a successful Facebook
        // login leads to a Graph request and then to the server login.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("onSuccess", "--------" + loginResult.getAccessToken());
                Log.e("Permision", "--------" + loginResult.getRecentlyGrantedPermissions());

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Profile can be null. The name fields and facebookId then keep their
                        // earlier values, which are null on a first login, and postFacebook sends
                        // those.
                        Profile fp = Profile.getCurrentProfile();
                        if (fp != null) {
                            FirstName = fp.getFirstName();
                            LastName = fp.getLastName();
                            facebookId = fp.getId();
                            Log.e("ProfileDataNameF", "--" + fp.getFirstName());
                            Log.e("ProfileDataNameL", "--" + fp.getName());
                            Log.e("ProfileDataNameL", "--" + fp.getLinkUri());
                            Log.e("ProfileDataNameL", "--" + fp.getProfilePictureUri(80, 80));
                        }
                        // optString gives "" when a key is absent, for example if the email
                        // permission was declined, so fbemail and fbAge are not null here.
                        fbemail = object.optString("email");
                        fbAge = object.optString("birthday");

                        fbPath = "https://graph.facebook.com/" + facebookId + "/picture?type=large";
                        // The spinner is shown and the action buttons are disabled before the
                        // server call starts, so the user cannot start a second login meanwhile.
                        progressBar.setVisibility(View.VISIBLE);
                        setXuanZhuan();
                        if (operatingAnim != null) {
                            progressBar.startAnimation(operatingAnim);
                        }
                        disClick();
                        // postFacebook is posted through runOnUiThread so the Volley request, and
                        // the button changes in its listeners, start from the main thread.
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postFacebook(FirstName, LastName, fbemail, facebookId);
                            }
                        });
                    }
                });
                Bundle parameters = new Bundle();
                // Graph fields requested; onCompleted reads only email and birthday from the
                // reply, taking names and the ID from Profile.
                parameters.putString("fields", "id,name,link,gender,birthday,email");
                request.setParameters(parameters);
                request.executeAsync();

                Log.e("gggggggggg", "ggggggggg: " + loginResult.getAccessToken().toString());
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, "facebook_account_oauth_Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                // After an authorization error, any current token is logged out so the next
                // Facebook tap starts a fresh login.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        loginManager.logOut();
                    }
                }
                Toast.makeText(LoginActivity.this, "facebook_account_oauth_Error", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "e: " + e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the Facebook login result never reaches the registered
        // FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 是否授权
        // grantResults是授权结果的数组
        Log.d(TAG, "requestCode=" + requestCode);
        // grantResults can be empty when the request is interrupted. Only grantResults[0] decides
        // the branch; it is the result for the first permission in the requested array.
        if (requestCode == PERMISSION_REQUEST_STORAGE && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermission();
            } else {
                Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
            }
        }
    }

    //设置相应的EditText后台自动添加最后一次登陆的用户名字（密码不再保存）
    private void SetName() {
        // "yes" after a Facebook login, "no" after an email login, and "no" by default when nobody
        // has logged in yet.
        String str = preference.getString("facebook", "no");
        Log.i("facebook_login==", str);
        if (str.equals("yes")) {
            mEmail.setText("");
            mPassword.setText("");

        } else {
            // After an email login "name" holds the email the server returned. Both login paths
            // remove "password", so the password field normally refills empty.
            String name = preference.getString("name", "");
            String password = preference.getString("password", "");
            mEmail.setText(name);
            mPassword.setText(password);
        }
    }

    // 得到旋转动画
    private void setXuanZhuan() {
        // Loaded fresh on each call; the linear interpolator below gives an even spin with no
        // easing.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        LinearInterpolator lir = new LinearInterpolator();
        operatingAnim.setInterpolator(lir);   // 设置动画的插入器
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_login:
                //点击登陆按钮
                email = mEmail.getText().toString();
                pwd = mPassword.getText().toString();
                //要做当密码或者邮箱为空的判断以及正确的判断
                if (!TextUtils.isEmpty(email.trim()) && !TextUtils.isEmpty(pwd.trim())) {
                    // Offline taps only show a toast; no request is queued.
                    if (DensityUtil.isNetworkAvailable(LoginActivity.this))
                        post();
                    else
                        // 网络不可用
                        Toast.makeText(LoginActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(LoginActivity.this, R.string.login_email_pwd_empty, Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_login_forgot:
                //点击忘记密码
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, ForgotActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.tv_login_skip:
                //点击跳过
                editor.putBoolean(Constants.PREFERENCES_SKIP, true).commit();
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.tv_login_facebook:
                //点击facebook登陆按钮
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // With no token, or an expired one, the login behaviour is first forced to
                // web-only; a still-valid token logs in again with the default behaviour. Both ask
                // for the same four read permissions.
                if (accessToken == null || accessToken.isExpired()) {
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                    loginManager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));
                } else {
                    loginManager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));
                }
                break;
            case R.id.tv_login_sign:
                //还没有账号？注册
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, SignUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            // Tapping the background layout hides the soft keyboard; disClick leaves it clickable,
            // so this works during a request.
            case R.id.login_ll:
                SystemUtility.hideInputMethod(this, v);
                break;
        }
    }

    // 调用服务器接口，向服务器提交登录数据
    private void postFacebook(final String first_name, final String last_name, final String email, final String id) {
        url = "https://www.app-backend.example/Tomoloo/Model/user.php";
        method = "loginWithFB";
        // 使用Post方式将昵称和facebookId传给服务器
        mapFb = new HashMap<>();
        // The server receives the last name as nickname, plus the Facebook ID and the method;
        // first_name and email appear only in the log line below.
        mapFb.put("nickName", last_name);
        mapFb.put("facebookId", id);
        mapFb.put("method", method);
        Log.i("signUp_s==", last_name + "--" + email + "--" + id + "--" + method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //成功
                Log.i("signUp_s==fb=", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("0")) {
                        String nickName = object.getString("nickName");
                        // Read only for its side effect: a reply without "email" throws
                        // JSONException here and abandons the success path before anything is
                        // stored.
                        object.getString("email");
                        userId = object.getString("id");//用户id
                        String token = object.getString("token");
                        picture_path = object.getString("portraitUrl");
                        //成功登陆返回的数据
                        editor.putString("username", nickName);
                        // "name" gets the email from Graph, not from the server reply; it is ""
                        // when Graph returned none.
                        editor.putString("name", fbemail);
                        editor.putString("age", fbAge);
                        // Removing "password" means SetName will not refill the password field on
                        // a later visit.
                        editor.remove("password");
                        editor.putString("token", token);
                        editor.putString("facebook", "yes");
                        if (picture_path != null)
                            editor.putString("picture path", "https://www.app-backend.example/" + picture_path);
                        // "userID" is rewritten only when the server ID differs from the one read
                        // in initEvent.
                        if (oldId.equals(userId)) { //与原来的id一样，不必再重新设置
                        } else
                            editor.putString("userID", userId);
                        editor.putBoolean("isLogin", true);
                        editor.commit();
                        // CLEAR_TOP together with finish() keeps the login screen off the back
                        // stack after a successful login.
                        LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        LoginActivity.this.finish();
                    } else {
                        // A non-"0" status re-enables the buttons disabled in onCompleted; no
                        // message is shown to the user.
                        clickable();
                    }

                } catch (JSONException e) {
                    // Parse errors are only printed; the buttons disabled in onCompleted stay
                    // disabled.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volleyerror", "erro2");
                // Network failures re-enable the buttons but show no message.
                clickable();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapFb;
            }
        };
        // 发送请求
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    //用post方法上传数据，跳转到MainActivity
    private void post() {
        url = "https://www.app-backend.example/Tomoloo/Model/user.php";
        map = new HashMap<>();
        map.put("email", email);
        map.put("password", pwd);
        map.put("method", "login");
        Log.i("loginString==", email + " login");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //成功
                Log.i("login_s===", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // In the email path the buttons are disabled only after a successful reply,
                    // not while the request is pending.
                    if (status.equals("0")) {
                        disClick();
                        userId = object.getString("id");//用户id
                        String nickName = object.getString("nickName");//用户名
                        String age = object.getString("age");//年龄
                        // This local email shadows the field of the same name, so "name" stores
                        // the server's value.
                        String email = object.getString("email");
                        String token = object.getString("token");
                        picture_path = object.getString("portraitUrl");//头像路径
                        //所要存储的信息
                        editor.putString("userID", userId);
                        editor.putString("username", nickName);
                        editor.putString("name", email);
                        editor.putString("age", age);
                        editor.remove("password");
                        editor.putString("token", token);
                        editor.putString("facebook", "no");
                        editor.putBoolean("isLogin", true);
                        // The first commit saves the profile; picture path is added below and
                        // saved by a second commit.
                        editor.commit();
                        //显示进度条 设置动画
                        progressBar.setVisibility(View.VISIBLE);
                        setXuanZhuan();
                        if (operatingAnim != null) {
                            progressBar.startAnimation(operatingAnim);
                        }

                        if (picture_path != null) {
                            editor.putString("picture path", "https://www.app-backend.example/" + picture_path);}
                        editor.commit();
                        LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        LoginActivity.this.finish();
                    } else {
                        // A failed status both re-enables the buttons and shows the wrong email or
                        // password toast.
                        clickable();
                        Toast.makeText(LoginActivity.this, R.string.login_email_pwd_error, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volleyerror", "erro2");
                // Any Volley failure only re-enables the buttons; no toast is shown.
                clickable();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // 发送请求
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    //网络请求成功之前，用户不能点击其它按钮的设置
    private void disClick() {
        // Disabled views ignore taps. login_ll is not in this set, so the keyboard can still be
        // hidden during a request.
        findViewById(R.id.tv_login).setClickable(false);
        findViewById(R.id.tv_login_forgot).setClickable(false);
        findViewById(R.id.tv_login_facebook).setClickable(false);
        findViewById(R.id.tv_login_skip).setClickable(false);
        findViewById(R.id.tv_login_sign).setClickable(false);
    }

    /**
     * Reverses disClick for the same five buttons; called on every failed server reply or Volley
     * error.
     */
    private void clickable() {
        findViewById(R.id.tv_login).setClickable(true);
        findViewById(R.id.tv_login_forgot).setClickable(true);
        findViewById(R.id.tv_login_facebook).setClickable(true);
        findViewById(R.id.tv_login_skip).setClickable(true);
        findViewById(R.id.tv_login_sign).setClickable(true);
    }

    /**
     * Runs after the storage request is granted and reads the write-storage state again; it
     * returns in both cases without taking any further action.
     */
    public void checkPermission() {
        int state = ActivityCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (state != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }

}
