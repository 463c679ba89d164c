/*
 * Shows the user's name, avatar, top speed and total distance, with buttons that open login,
 * sign-up, account, ranking, help, version and share screens. Views are bound once in
 * onViewCreated. onResume re-reads login state, token, user id and speed unit from shared
 * preferences; when signed in and online, it posts a Volley request whose reply fills the figures
 * and avatar. A picked avatar comes back through onActivityResult, which saves its path, decodes a
 * scaled bitmap with getPic and uploads it in an UploadTask. The logout dialog clears the stored
 * login flag and resets the views in place.
 */
package com.normelor.lingdong.tomoloo.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.ui.HelpActivity;
import com.normelor.lingdong.tomoloo.ui.RankingActivity;
import com.normelor.lingdong.tomoloo.ui.VersionActivity;
import com.normelor.lingdong.tomoloo.user.AccountActivity;
import com.normelor.lingdong.tomoloo.user.LoginZhActivity;
import com.normelor.lingdong.tomoloo.user.SignUpZhActivity;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.DensityUtil;
import com.normelor.lingdong.tomoloo.utils.GlideLoader;
import com.normelor.lingdong.tomoloo.utils.MultipartEntity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.VolleySingleton;
import com.normelor.lingdong.tomoloo.view.CircleImageView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of every button wired in initEvent, so onClick dispatches
 * on the view id.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code passed to the image selector when setPhoto opens it.
     */
    public static final int REQUEST_CODE = 1000;
    private CircleImageView mUserLogo;
    private SharedPreferences preference;
    private SharedPreferences.Editor mEditor;
    /**
     * Cached copy of the stored isLogin flag, refreshed in onResume and cleared by logout; onClick
     * uses it to choose between the account screen and the sign-up or warning path.
     */
    private boolean isLogin;
    /**
     * Multiplier from kilometre-based figures to the chosen unit: 1.0 for KPH, 0.621 miles per
     * kilometre otherwise; set in onResume before any server reply is converted.
     */
    private double ratioNum;
    private Intent intent;

    private String languageCode;
    private String topDistant;
    /**
     * Holds "yes" or "no" from the facebook preference; initEvent checks it before uploading a
     * saved avatar.
     */
    private String isLoginFb;
    private String mName;
    private float mTopSpeedShow;
    private float mTopDistantShow;
    private TextView mUserName;
    private TextView mTopSpeed;
    private TextView mTopDiatant;

    private String url = "https://www.app-vendor.example/App/Model/user.php";
    private String mId;
    /**
     * Form fields of the latest getTopInfo request; the request's getParams reads this field when
     * Volley sends it, so a newer postShowValue call replaces what a still-queued request will
     * send.
     */
    private Map<String, String> mapTopInfo;
    /**
     * Stored login token passed to the multipart upload; read in initEvent and again in onResume.
     */
    private String token;
    private String mUnit;
    private View rootView;
    /**
     * Handed to the image selector as its current selection; onActivityResult refills it with the
     * result and empties it once the picked image is queued for upload.
     */
    private ArrayList<String> pathList = new ArrayList<>();// 图片路径集合
    /**
     * Local file of the chosen avatar, loaded from the "picture path" preference at start and
     * replaced by the last picked file; getPic decodes from it.
     */
    private String path;
    /**
     * Relative portrait path from the server reply, joined to the site root to load the avatar and
     * saved under "picture path_url".
     */
    private String picture_path;
    private Bitmap pic;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself; every later findViewById in this class searches rootView.
        rootView = inflater.inflate(R.layout.fragment_more, container,false);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // initView must run first: initEvent reads preference and registers a listener on
        // mUserLogo, both assigned in initView.
        initView();
        initEvent();
    }



    private void initView() {
        // Uses the application-wide preferences object; the editor kept here is reused by every
        // later write, each followed by commit.
        preference = MyApplication.preferences;
        mEditor = preference.edit();

//        设置头部信息
        ((TextView) rootView.findViewById(R.id.text_title)).setText(getText(R.string.more_title));
        // The shared header shows its right icon as the settings entry and hides its back button
        // on this screen.
        rootView.findViewById(R.id.top_info).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.top_info)).setImageResource(R.mipmap.more_info_setting);
        rootView.findViewById(R.id.top_back).setVisibility(View.GONE);

        mUserLogo = (CircleImageView) rootView.findViewById(R.id.user_logo);
        mUserName = (TextView) rootView.findViewById(R.id.user_name);

        mTopSpeed = (TextView) rootView.findViewById(R.id.more_top_speed);
        mTopDiatant = (TextView) rootView.findViewById(R.id.more_top_distant);

    }

    private void initEvent () {


        rootView.findViewById(R.id.top_info).setOnClickListener(this);

        rootView.findViewById(R.id.more_login).setOnClickListener(this);
        rootView.findViewById(R.id.more_login_out).setOnClickListener(this);
        rootView.findViewById(R.id.more_sign).setOnClickListener(this);
        mUserLogo.setOnClickListener(this);

        rootView.findViewById(R.id.ll_more_info_ranking).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_info_help).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_info_version).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_info_share).setOnClickListener(this);

        intent = new Intent();

        languageCode = SystemUtility.getLocaleLanguage(getActivity());

        isLoginFb = preference.getString("facebook", "no");
        token = preference.getString("token", "");// UploadTask 要用 token，此时 onResume 还没读
        // A non-empty saved path means an avatar was picked before; under a Facebook login it is
        // decoded and uploaded again each time the view is created, and pathList is emptied so the
        // selector starts with no selection.
        path = MyApplication.preferences.getString("picture path", "");
        if (!TextUtils.isEmpty(path)) {
            pic = getPic();
            if(isLoginFb.equals("yes") && pic != null){
                new UploadTask().execute(pic);
                pathList.clear();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so that changes stored while another screen was in front show up
        // here.
        isLogin = preference.getBoolean("isLogin", false);
        isLoginFb = preference.getString("facebook", "no");
        token = preference.getString("token", "");
        mId = preference.getString("userID","");
        mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT,"KPH");
        // Any value other than "KPH" is treated as miles. The views are reset to zero placeholders
        // first; postShowValue overwrites them only when a reply arrives with status "0".
        if (mUnit.equals("KPH")){
            ratioNum=1.0;
            mTopSpeed.setText("0.0"+" (km/h)");
            mTopDiatant.setText("0.0"+" (km)");
        }else {
            ratioNum=0.621;
            mTopSpeed.setText("0.0"+" (mph)");
            mTopDiatant.setText("0.0"+" (miles)");
        }


        if (isLogin) {
            rootView.findViewById(R.id.more_login).setVisibility(View.GONE);
            rootView.findViewById(R.id.more_sign).setVisibility(View.GONE);
            rootView.findViewById(R.id.more_login_out).setVisibility(View.VISIBLE);
            if (isLoginFb.equals("yes")) {
                // The username falls back to "Name" when none is stored.
                mName = preference.getString("username", "Name");
                mUserName.setText(mName);
            } else {
                mName = preference.getString("username", "Name");
                mUserName.setText(mName);
            }

            //从网站中拿显示的Show值
            if(DensityUtil.isNetworkAvailable(getContext())){
                postShowValue();
            }else {
                Toast.makeText(getActivity(), R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        } else {
            rootView.findViewById(R.id.more_login).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.more_sign).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.more_login_out).setVisibility(View.GONE);
            // Signed-out state shows the default avatar; the figures keep their zero placeholders.
            mUserLogo.setImageResource(R.mipmap.more_info_user);
        }
    }

    /**
     * POSTs id and method=getTopInfo as form fields; the reply handler, which Volley runs on the
     * main thread, converts top speed and mileage to the chosen unit and loads the portrait.
     */
    private void postShowValue() {
        mapTopInfo = new HashMap<>();
        mapTopInfo.put("id", mId);
        mapTopInfo.put("method", "getTopInfo");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("forget_s===", response);
                // A missing key throws JSONException and a non-numeric value throws
                // NumberFormatException, caught by the second handler; either way the remaining
                // steps, such as the portrait load, are skipped.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    //拿速度和路程
                    String status = jsonObject.getString("status");
                    // Only status "0" updates the views; any other status leaves the placeholders
                    // and avatar as they are.
                    if(status.equals("0")){
                        String topSpeed = jsonObject.getString("topSpeed");
                        // topSpeed is taken as metres per second: times 3.6 gives km/h, and times
                        // ratioNum gives mph. Example: "10" gives 36.0 (km/h), or 10*0.621*3.6 =
                        // 22.356, shown as 22.4 (mph).
                        mTopSpeedShow = (float) (Double.parseDouble(topSpeed)*ratioNum*3.6);

                        String totalMileage = jsonObject.getString("totalMileage");
                        // totalMileage is taken as metres: 5000 with KPH gives 5000*1.0/1000 = 5.0
                        // (km); with miles, 5000*0.621/1000 = 3.105, shown as 3.1 (miles).
                        mTopDistantShow = (float) (Double.parseDouble(totalMileage)*ratioNum/1000);
                        if (mUnit.equals("KPH")){
                            // %.1f rounds to one decimal using the default locale, so the decimal
                            // separator may be a comma.
                            mTopSpeed.setText(String.format("%.1f", mTopSpeedShow)+" (km/h)");
                            mTopDiatant.setText(String.format("%.1f", mTopDistantShow)+" (km)");
                        }else {
                            mTopSpeed.setText(String.format("%.1f", mTopSpeedShow)+" (mph)");
                            mTopDiatant.setText(String.format("%.1f", mTopDistantShow)+" (miles)");
                        }

                        picture_path = jsonObject.getString("portraitUrl");
                        // commit writes synchronously, so the portrait path is on disk before the
                        // image starts loading.
                        mEditor.putString("picture path_url",picture_path).commit();



                        // The placeholder icon shows while loading and on failure; with memory and
                        // disk caching, later resumes reuse the downloaded portrait for the same
                        // address.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.mipmap.add_friends_logo) //设置图片在下载期间显示的图片
                                .showImageOnFail(R.mipmap.add_friends_logo)//设置图片加载/解码过程中错误时候显示的图片
                                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                                .build();
                        ImageLoader.getInstance().displayImage("https://www.app-vendor.example/"+picture_path, mUserLogo,options);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged; the views keep their placeholders.
                Log.e("volleyerror", "erro2");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when building the body, sending id and method as URL-encoded
                // form fields.
                return mapTopInfo;
            }
        };

        // Queued on the app-wide request queue held by VolleySingleton.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Each screen opens with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of that activity
        // in the task is brought forward with the activities above it closed, instead of a new
        // copy being stacked.
        switch (v.getId()) {
            case R.id.top_info:
                // The settings icon needs a signed-in user; otherwise only a warning toast is
                // shown.
                if(isLogin){
                    startActivity(new Intent(getActivity(), AccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }else {
                    Toast.makeText(getActivity(), R.string.challenge_no_log, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.user_logo:
                // Tapping the avatar goes to the account screen when signed in and to sign-up
                // otherwise.
                if(isLogin){
                    startActivity(new Intent(getActivity(), AccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }else {
                    startActivity(new Intent(getActivity(), SignUpZhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                break;
            case R.id.more_login:

                startActivity(new Intent(getActivity(), LoginZhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.more_login_out:
                showLogOutDialog();
                break;
            case R.id.more_sign:
                startActivity(new Intent(getActivity(), SignUpZhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.ll_more_info_ranking:
                startActivity(new Intent(getActivity(), RankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.ll_more_info_help:
                startActivity(new Intent(getActivity(), HelpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.ll_more_info_version:
                startActivity(new Intent(getActivity(), VersionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.ll_more_info_share:
                // Sends a plain-text intent through the system chooser, offered only when a
                // network is available.
                if (DensityUtil.isNetworkAvailable(getActivity())) {
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TITLE,getText(R.string.my_app_name));
                    intent.putExtra(Intent.EXTRA_TEXT,getText(R.string.share_text));
                    intent.setType("text/*");

                    startActivity(Intent.createChooser(intent, getText(R.string.share_title)));

                } else {
                    Toast.makeText(getActivity(), getText(R.string.homefragment_check_network).toString(), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    private void showLogOutDialog(){
        // Reuses the speed-setting dialog layout: its label holds the logout question and its
        // value field is hidden.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_log_out, null);
        dialog.setContentView(contentView);
        TextView speedText = (TextView) dialog.findViewById(R.id.tv_speed_text);
        speedText.setText(R.string.account_setting_logout_info);

        TextView speedValue = (TextView) dialog.findViewById(R.id.tv_speed_value);
        speedValue.setVisibility(View.GONE);

        View sure = dialog.findViewById(R.id.blt_set_ok_fix);
        // Confirming logs out and then closes the dialog; cancel only closes it.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                logout();
                dialog.dismiss();
            }
        });
        View cancle = dialog.findViewById(R.id.blt_set_cancle_fix);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Touching outside does not dismiss it, so the two buttons or the back key close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Ends the session locally by clearing isLogin in preferences and in the field. For a Facebook
     * login it also sets the facebook flag back to "no". Token, user id, username and the saved
     * picture path stay stored.
     */
    private void logout() {
        SharedPreferences preference = MyApplication.preferences;
        if (preference.getString("facebook", "no").equals("yes")) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // LoginManager.logOut is called only while the SDK still holds a current access token;
            // the stored flags are reset either way.
            if (accessToken != null) {
                LoginManager.getInstance().logOut();
            }
            mEditor.putBoolean("isLogin", false);
            mEditor.putString("facebook","no");
            mEditor.commit();
        }else {
            mEditor.putBoolean("isLogin", false);
            mEditor.commit();
        }
        isLogin = false;

        // Views switch to the signed-out state directly, because onResume does not run again while
        // the fragment stays in front.
        rootView.findViewById(R.id.more_login).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.more_sign).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.more_login_out).setVisibility(View.GONE);
        mUserName.setText("");
        if (mUnit.equals("KPH")){
            mTopSpeed.setText("0.0"+" km/h");
            mTopDiatant.setText("0.0"+" km");
        }else {
            mTopSpeed.setText("0.0"+" mph");
            mTopDiatant.setText("0.0"+" miles");
        }
        mUserLogo.setImageResource(R.mipmap.more_info_user);

    }



    /**
     * Decodes the file at path into a bitmap scaled down toward 320x480 in two passes; returns
     * null for an empty path or a file BitmapFactory cannot decode.
     */
    public Bitmap getPic() {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        //压缩图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 该属性可以在不加载图片的情况下，返回一个包含图片基本信息的Bitmap对象
        options.inJustDecodeBounds = true;
        // First pass: with inJustDecodeBounds set, decodeFile fills only outWidth and outHeight
        // and returns null, so pic is overwritten below.
        Bitmap pic = BitmapFactory.decodeFile(path, options);
        // 当 inJustDecodeBounds 为 true 的时候，并不会加载图片，而只是返回图片的 width 和 height，不会为图片分配内存
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        options.inSampleSize = 1;

        // Integer division picks the larger shrink factor. Example: 1280x1920 gives max(4, 4) = 4
        // and a 320x480 bitmap; 640x480 gives max(2, 1) = 2. A picture under 320 wide and 480 high
        // gives 0, which BitmapFactory treats as 1. The decoder may round a factor that is not a
        // power of two down to one.
        options.inSampleSize = Math.max(
                options.outWidth / 320,
                options.outHeight / 480
        );

        // 这里一定要将其设置回false，因为之前我们将其设置成了true
        options.inJustDecodeBounds = false;
        // Second pass decodes the pixels at the chosen sample size.
        pic = BitmapFactory.decodeFile(path, options);
        return pic;
    }

    /**
     * Opens the image selector with single selection, cropping and camera capture saved under
     * /ImageSelector/Pictures, with pathList as its current selection and REQUEST_CODE as its
     * request code.
     */
    private void setPhoto() {
        ImageConfig imageConfig = new ImageConfig.Builder(
                new GlideLoader())
                // 状态栏和头部导航栏颜色
                .steepToolBarColor(getResources().getColor(R.color.blue))
                // 标题背景颜色
                .titleBgColor(getResources().getColor(R.color.blue))
                // 标题右侧提交按钮字体颜色
                .titleSubmitTextColor(getResources().getColor(R.color.text_white))
                // 标题颜色
                .titleTextColor(getResources().getColor(R.color.text_white))
                // 开启单选
                .singleSelect()
                // 开启裁减
                .crop()
                // 多选时的最大数量
                .mutiSelectMaxSize(9)
                // 已选择的图片路径
                .pathList(pathList)
                // 拍照后存放的图片路径
                .filePath("/ImageSelector/Pictures")
                // 开启拍照功能
                .showCamera()
                .requestCode(REQUEST_CODE)
                .build();

        ImageSelector.open(MoreFragment.this, imageConfig); // 开启图片选择器
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1, the picker opens only when the first requested permission was
        // granted; a cancelled request arrives with empty grantResults and is ignored.
        if (requestCode == 1) {
            // 如果请求被拒绝，那么通常grantResults数组为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //申请成功
                setPhoto();
            }
        }
    }

    /**
     * Uploads the avatar bitmap off the main thread as a multipart POST carrying the stored token.
     * It returns the server's reply body, or null on failure; onPostExecute does nothing with the
     * result.
     */
    private class UploadTask extends AsyncTask<Bitmap, Void, String> {
        // 上传头像到服务器

        @Override
        protected String doInBackground(Bitmap... photo) {

            if(photo[0] == null) {
                return null;
            }
            Bitmap image = photo[0];

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // The bitmap is first encoded as PNG, which is lossless, so the quality argument has
            // no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, bout);
            int options = 100;
            // bout.size()/1024/1024 counts whole mebibytes, truncated, so the loop runs only while
            // the encoding is 151 MiB or more. Each pass re-encodes as JPEG 10 points lower: 90,
            // then 80 and so on.
            while (bout.size()/1024/1024 > 150) {    // 循环判断压缩后图片是否大于150MB,大于继续压缩
                bout.reset();	// 重置baos即清空baos
                options -= 10;// 每次都减少10
                image.compress(Bitmap.CompressFormat.JPEG, options, bout);// 这里压缩options%，把压缩后的数据存放到baos中
            }

            String path = null;
            InputStream in = new ByteArrayInputStream(bout.toByteArray());
            DefaultHttpClient client = new DefaultHttpClient();

            HttpPost post = new HttpPost("https://www.app-vendor.example/App/Model/upload.php");

            post.setHeader("Content-Type", "multipart/form-data; boundary=AaB03x");

            MultipartEntity me = new MultipartEntity();
            // The token goes in as the first argument, and the file goes under the form field
            // upfile, named by the current time in milliseconds with a .png suffix.
            me.addPart(token,
                    "upfile",
                    System.currentTimeMillis() + ".png",
                    in);
            post.setEntity(me);
            HttpResponse res = null;
            try {
                // A protocol or I/O error is only printed, leaving res null, so the method falls
                // through to closing the streams and returning null.
                res = client.execute(post);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (res != null) {
                try {
                    InputStream ins = res.getEntity().getContent();
                    StringBuffer buffer = new StringBuffer();
                    byte[] b = new byte[4096];
                    // Reads the body in 4096-byte chunks, each turned into text on its own with
                    // the platform default charset.
                    for (int n;(n = ins.read(b)) != -1;) {
                        buffer.append(new String(b, 0, n));
                    }
                    path = buffer.toString();
                    // On success the reply body is returned here, before the stream-closing steps
                    // below.
                    return path;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the selector result under request code 1002; other codes are ignored.
        switch (requestCode) {
            case 1002:
                if (Activity.RESULT_OK == resultCode && data != null){
                    // select_result holds the picked file paths; the last entry, taken below, is
                    // used as the chosen image.
                    List<String> pathList = data.getStringArrayListExtra("select_result");
                    for (String path1 : pathList) {
                        Log.i("ImagePathList", path1);
                    }

                    this.pathList.clear();
                    this.pathList.addAll(pathList);
                    // An empty list leaves path as it was, and that old value is still saved and
                    // decoded.
                    if(pathList.size() > 0){
                        path = pathList.get(pathList.size()-1);
                    }
                    // Saving the path lets initEvent upload this picture again the next time the
                    // view is created under a Facebook login.
                    mEditor.putString("picture path", path);
                    mEditor.commit();
                    Bitmap pic = getPic();
                    if(pic != null){
                        // The decoded bitmap is uploaded in the background and shown at once,
                        // before the server answers; pathList is emptied so the next picker starts
                        // without a selection.
                        new UploadTask().execute(pic);
                        mUserLogo.setImageBitmap(pic);
                        this.pathList.clear();
                    }
                }
                break;
        }
    }





}
