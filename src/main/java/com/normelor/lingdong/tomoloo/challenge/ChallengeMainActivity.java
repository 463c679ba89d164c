/*
 * Screen for starting a challenge. The chosen friends pass through the preference key
 * uidAddString, which onCreate clears and onResume reads to show how many friends are chosen. Each
 * click reads the type radio group again. Choosing friends stores the type and addFriendType "01"
 * before opening the picker, and confirm posts the token, type, duration and uid list to the
 * server. On status "0" the new challenge id is saved as cidString, the selection is cleared and
 * the screen closes; otherwise the server's error text is shown.
 */
package com.normelor.lingdong.tomoloo.challenge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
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
 * 发起挑战：选类型、选好友，确定后由服务器建立挑战
 */
public class ChallengeMainActivity extends Activity implements View.OnClickListener {
    /**
     * Server value for the type. Only "daily distance" and "top speed" are ever assigned.
     */
    private String challengeType = "daily distance";
    /**
     * Sent as longTime and never changed by this screen.
     */
    private String longTime = "8";//挑战时长（小时）
    private RadioGroup mTypeGroup;
    private TextView mFriendsTv;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_main);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.challenge_create_title);
        mTypeGroup = (RadioGroup) findViewById(R.id.challenge_type_rg);
        mFriendsTv = (TextView) findViewById(R.id.challenge_friends_chosen);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.challenge_choose_friends).setOnClickListener(this);
        findViewById(R.id.challenge_main_confirm).setOnClickListener(this);
        preferences = MyApplication.preferences;
        // One editor is reused for every write here, and each group of changes ends with commit.
        editor = preferences.edit();
        // Drops any selection left from an earlier visit, so a new challenge starts with no
        // friends.
        editor.remove("uidAddString").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //uidAddString: [自己的id,好友id,...]
        String[] uids = preferences.getString("uidAddString", "[]").replaceAll("[\\[\\] ]", "").split(",");
        mFriendsTv.setText(getString(R.string.challenge_friends_chosen, Math.max(0, uids.length - 1)));
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so both the picker and the request get the current choice. Any
        // checked id other than the speed button means daily distance.
        challengeType = mTypeGroup.getCheckedRadioButtonId() == R.id.challenge_type_speed ? "top speed" : "daily distance";
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.challenge_choose_friends:
                editor.putString("challengeType", challengeType);
                // Marks a new challenge; ProgressFragment stores "02" when inviting into an
                // existing one.
                editor.putString("addFriendType", "01");
                editor.commit();
                startActivity(new Intent(this, ChallengeAddFriendsActivity.class));
                break;
            case R.id.challenge_main_confirm:
                postCreateChallenge();
                break;
        }
    }

    private void postCreateChallenge() {
        final Map<String, String> map = new HashMap<>();
        map.put("token", preferences.getString("token", ""));
        map.put("type", challengeType);
        map.put("longTime", longTime);
        // The stored string is sent as it is, brackets included.
        map.put("uidArr", preferences.getString("uidAddString", "[]"));
        map.put("method", "createChallenge");
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/App/Model/challenge.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("createChallenge====", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Status "0" means success; any other status comes with an error message.
                    if (jsonObject.getString("status").equals("0")) {
                        // The same key ProgressFragment writes when opening the friend picker for
                        // an existing challenge.
                        editor.putString("cidString", jsonObject.getString("cid"));
                        editor.remove("uidAddString");
                        editor.commit();
                        Toast.makeText(ChallengeMainActivity.this, R.string.challenge_created, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ChallengeMainActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks status, cid or error, is only
                    // logged, and the screen stays open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged; the user sees nothing and can tap confirm
                // again.
                Log.e("volleyerror", "createChallenge");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as form fields in the POST body.
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }
}
