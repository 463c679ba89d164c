/*
 * Lists the challenge invitations for the current user and accepts one on tap. postMessages runs
 * on every onResume and asks the server for the invitations. On status "0" it replaces both
 * userArrs and the display strings built from it, so list positions map one to one onto userArrs.
 * A tap sends acceptChallenge with that entry's cid, shows the result and reloads the list. All
 * requests go through post, which logs failures by method name.
 */
package com.normelor.lingdong.tomoloo.challenge;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.fragments.HistoryFragment;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑战邀请：好友邀请自己参加的挑战，点一条即接受
 */
public class ChallengeMessageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String URL = "https://www.app-server.example/App/Model/challenge.php";
    /**
     * Raw server entries kept in step with mList. onItemClick reads cid by the same position, so
     * both must be replaced together.
     */
    private JSONArray userArrs = new JSONArray();
    private List<String> mList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_message);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.challenge_invitations);
        findViewById(R.id.top_back).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.challenge_message_list);
        listView.setEmptyView(findViewById(R.id.challenge_message_empty));
        // The adapter wraps mList itself, so changing mList and then calling notifyDataSetChanged
        // updates the rows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the list is fetched fresh each time the screen returns.
        postMessages();
    }

    private void postMessages() {
        Map<String, String> map = new HashMap<>();
        map.put("id", MyApplication.preferences.getString("userID", ""));
        map.put("limit", "0");
        // Fixed paging values, sent as strings, so the whole list comes back in one request.
        map.put("size", "500");
        map.put("method", "addChallengeShow");
        post(map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject rootObj = new JSONObject(s);
                    if (rootObj.getString("status").equals("0")) {
                        userArrs = rootObj.getJSONArray("userArrs");
                        // Cleared only on success, so a failed or non-success reply leaves the
                        // previous rows in place.
                        mList.clear();
                        for (int i = 0; i < userArrs.length(); i++) {
                            JSONObject challenge = userArrs.getJSONObject(i);
                            // Each row is the inviter line above the same challenge text
                            // HistoryFragment shows. If an entry lacks a field, the JSONException
                            // ends the loop before notifyDataSetChanged.
                            mList.add(getString(R.string.challenge_invited_by, challenge.getString("nickName")) + "\n"
                                    + HistoryFragment.showChallenge(ChallengeMessageActivity.this, challenge));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }

    //接受邀请
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, String> map = new HashMap<>();
        map.put("token", MyApplication.preferences.getString("token", ""));
        // cid is taken from userArrs at the tapped position, which lines up with mList because
        // both come from the same reply.
        map.put("cid", userArrs.optJSONObject(position).optString("cid"));
        map.put("method", "acceptChallenge");
        post(map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("status").equals("0")) {
                        Toast.makeText(ChallengeMessageActivity.this, R.string.challenge_accepted, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChallengeMessageActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                    // The list is reloaded whatever the status.
                    postMessages();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * map is final so the error listener can log its method name, and getParams returns it as the
     * form body.
     */
    private void post(final Map<String, String> map, Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.POST, URL, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", map.get("method"));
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
