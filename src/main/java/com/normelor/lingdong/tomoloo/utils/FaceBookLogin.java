/*
 * Signs the user in through the Facebook SDK and then with the app's own user endpoint. login()
 * starts the SDK flow, and the callback registered in the constructor receives the token.
 * getLoginInfo then fetches profile fields with a Graph me request, and postFacebook sends the
 * last name and Facebook id to the server through Volley. On status 0, the reply's id and token
 * are committed to the shared preferences and MainActivity is started; if the reply names a
 * portrait, MYTask downloads it and saveBitmap writes it to external storage. Login results reach
 * the registered callback only when the host activity passes its activity results to
 * getCallbackManager().
 */
package com.normelor.lingdong.tomoloo.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.ui.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用FB进行登录的逻辑代码
 */

public class FaceBookLogin {
	private FacebookListener facebookListener;
	public interface FacebookListener{
		public void facebookLoginSuccess();

		public void facebookLoginFail();
	}
	private Activity activity;
	/** Facebook callbackManager */
	private CallbackManager callbackManager;
	private LoginManager loginManager;
	/** A list of required permissions */
	private List<String> permissions = Collections.emptyList();	//权限
	/**
	 * Profile fields filled in by the Graph callback in getLoginInfo. Of these, last_name, id,
	 * email and birthday are later read by postFacebook and its response handler.
	 */
	private String birthday;
	private String age_range;
	private String first_name;
	private String last_name;
	private String name;
	private String email;
	private String gender;
	private String link;
	private String id;
	private String locale;
	private String picture;
	private String updated_time;
	private String timezone;
	/**
	 * Taken from MyApplication.preferences in onResponse. The editor stays set there so that
	 * saveBitmap can later commit the picture path.
	 */
	private SharedPreferences preferences;
	private Bitmap bitmap;
	private SharedPreferences.Editor editor;

	/**
	 * Registers the login callback on the shared LoginManager before any login() call, so a later
	 * result is routed to getLoginInfo.
	 */
	public FaceBookLogin(Activity activiy){
		this.activity=activiy;
		callbackManager = CallbackManager.Factory.create();
		getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						AccessToken accessToken = loginResult.getAccessToken();
						getLoginInfo(accessToken);
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {

					}
				});
		// Read permissions requested by login().
		permissions = Arrays.asList("email","user_likes","user_status","user_photos","user_birthday","public_profile","user_friends");
	}

	/**
	 * 设置权限并执行登录
	 */
	public void login() {
		// Opens the Facebook login screen. The outcome comes back through the CallbackManager, not
		// as a return value.
		getLoginManager().logInWithReadPermissions(activity, permissions);
	}

	/**
	 * Facebook退出登录
	 */
	public void logout() {
		String logout = activity.getResources().getString(R.string.com_facebook_loginview_log_out_action);		//Log out 退出
		String cancel = activity.getResources().getString(R.string.com_facebook_loginview_cancel_action);
		String message;
		// Null when no Facebook profile is cached, in which case the generic message is used.
		Profile profile = Profile.getCurrentProfile();
		if (profile != null && profile.getName() != null) {
			message = String.format(activity.getResources().getString(R.string.com_facebook_loginview_logged_in_as), profile.getName());		//%1$s ，已经使用FB登录
		} else {
			message = activity.getResources().getString(R.string.com_facebook_loginview_logged_in_using_facebook);		//已经使用FB登录
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(logout,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button signs out. The negative button has no listener
						// and just closes the dialog.
						getLoginManager().logOut();
					}
				})
				.setNegativeButton(cancel, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 获取登录信息
	 */
	public void getLoginInfo(AccessToken accessToken) {
		// newMeRequest asks the Graph API for the user behind this token. The callback runs once
		// the asynchronous request finishes.
		GraphRequest request = GraphRequest.newMeRequest(accessToken,new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						// A null object skips the field copy, but postFacebook below still runs
						// with whatever last_name and id already hold.
						if (null != object) {
							id = object.optString("id");
							name = object.optString("name");
							last_name = object.optString("last_name");
							gender = object.optString("gender");
							birthday = object.optString("birthday");
							email = object.optString("email");

							//编辑日志
							Log.i("fbBack---","id=="+id+"  last_name=="+last_name+"   birthday=="+birthday+"   email=="+email);

							// The picture field arrives nested as picture.data.url.
							JSONObject jsonPicture = object.optJSONObject("picture");
							JSONObject jsonPictureData = jsonPicture.optJSONObject("data");
							picture = jsonPictureData.optString("url");
							locale = object.optString("locale");
							Toast.makeText(activity,""+object.toString(),Toast.LENGTH_SHORT).show();
						}
						// 资料取回后才向服务器登录
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// The last name is sent as nickName and the Facebook id as
								// facebookId.
								postFacebook(last_name,id);
							}
						});
					}
				});
		Bundle parameters = new Bundle();
		// Graph returns only the fields listed here; this code reads id, name, last_name, gender,
		// birthday, email, picture and locale.
		parameters.putString("fields","id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * CallbackManager
	 */
	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/**
	 * LoginManager
	 */
	private LoginManager getLoginManager() {
		// Caches LoginManager.getInstance() on first use, so the constructor, login and logout all
		// work on the same manager.
		if (loginManager == null) {
			loginManager = LoginManager.getInstance();
		}
		return loginManager;
	}

	public void setFacebookListener(FacebookListener facebookListener) {
		this.facebookListener = facebookListener;
	}

	//FB进行登录请求的
	private void postFacebook(final String nickName, final String	 facebookId) {

		final Map<String, String> mapFb = new HashMap<>();

		mapFb.put("nickName", nickName);
		mapFb.put("facebookId", facebookId);
		// Sends method=loginWithFB. Volley encodes this map as the form body through getParams.
		mapFb.put(Constants.PREFERENCES_METHOD_LOGINWITHFB, "loginWithFB");
		Log.i("signUp_s==",nickName+"----"+facebookId+"--loginWithFB");
		StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.USER_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 返回内容含有token和密码，不写入日志
						Log.i("signUp_s==fb=", "response received");
						try {
							JSONObject jsonObject = new JSONObject(response);

							String status = jsonObject.getString("status");

							// Only status 0 leads on; any other status ends the handler with
							// nothing changed.
							if(status.equals("0")){
								String portraitUrl = jsonObject.getString("portraitUrl");
								// Android's JSONObject.getString turns a JSON null into the text
								// null, so the literal is compared here. A real path starts the
								// download.
								if(!portraitUrl.equals("null")){
									String url = Constants.ABSOLUTE_URL+portraitUrl;
									// The download runs in the background while this handler goes
									// on to commit the login data and start MainActivity.
									new MYTask().execute(url);
								}
								String resultNickName = jsonObject.getString("nickName");
								String resultemail = jsonObject.getString("email");
								String userID = jsonObject.getString("id");
								String resultToken = jsonObject.getString("token");
								preferences = MyApplication.preferences;
								editor = preferences.edit();

								//把后台返回的信息存到保存参数类（user信息）
								editor.putString(Constants.PREFERENCES_USERID, userID);
								editor.putString(Constants.PREFERENCES_USERNAME, null);
								// Stores the Facebook email and birthday from getLoginInfo, not
								// the email returned by the server.
								editor.putString(Constants.PREFERENCES_NAME, email);
								editor.putString(Constants.PREFERENCES_AGE, birthday);
								// Drops any stored password; the writes below mark the account as
								// Facebook-based and logged in.
								editor.remove(Constants.PREFERENCES_PASSWORD);
								editor.putString(Constants.PREFERENCES_TOKEN, resultToken);
								editor.putString(Constants.PREFERENCES_FACEBOOK, Constants.PREFERENCES_FACEBOOK_YES);
								editor.putBoolean(Constants.PREFERENCES_ISLOGIN, true);
								// commit writes synchronously, so MainActivity reads the new
								// values.
								editor.commit();

								// CLEAR_TOP reuses a MainActivity already in the task by removing
								// the activities above it. finish() then closes this screen.
								activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								activity.finish();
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
				Log.e("volleyerror", "erro2");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return mapFb;
			}
		};
		VolleySingleton.getVolleySingleton(activity).addToRequestQueue(postRequest);
	}

	//线程，获取URL中的图片存到内存中
	public class MYTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					//最重要的一步  获取图片图片
					byte[] bytes = EntityUtils.toByteArray(entity);
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
			} catch (Exception ex) {

			}

			return bitmap;
		}
		
		

		@RequiresApi(api = Build.VERSION_CODES.M)
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap means the download failed, so nothing is saved.
			if (result != null) {
				bitmap = result;
				/**
				 * 权限判断，申请权限(申请权限之前，要判断是否已经授权)
				 */
				int storagePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// saveBitmap runs only when write permission is already granted.
				if (storagePermission != PackageManager.PERMISSION_GRANTED) {

					requestPermissions(
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								1);
				}else {
						saveBitmap(result);
					}
			}
		}
	}

	//保存头像到内存
	public void saveBitmap(Bitmap bitmap) {
		Log.e("====","保存图片");
		Log.i("saveBitmap3==","保存图片");
		if (bitmap == null) {
			return;
		}
		// Fixed file on primary external storage. An older copy is deleted first; otherwise the
		// missing parent folders are created.
		File f = new File("/storage/emulated/0/ImageSelector/Pictures/", "tomoloo_touxiang.jpeg");
		if (f.exists()) {
			f.delete();
		} else {
			f.getParentFile().mkdirs();
		}
		try {
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality argument of 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
			fOut.flush();
			fOut.close();
			Log.i("====","已经保存");
			// The path is committed through the editor set in onResponse, so this step relies on
			// an earlier successful server login.
			editor.putString(Constants.PREFENCES_PICTURE_PATH, "/storage/emulated/0/ImageSelector/Pictures/tomoloo_touxiang.jpeg");//图片路径
			editor.commit();
			activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			activity.finish();
			Log.d("saveBitmap-----logo", "/storage/emulated/0/ImageSelector/Pictures/tomoloo_touxiang.jpeg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 校验权限
	 */
	public void checkPermission( ) {
		if (ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

	}

	private void requestPermissions(String[] permission, int requestCode ) {
	}

}
