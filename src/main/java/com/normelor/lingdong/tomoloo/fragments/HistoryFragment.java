/*
 * Shows the user's challenges in one state, "history" here, as text rows. On each resume, if
 * isLogin is set, postChallenges asks the server for challengeShow with the userID and state. On
 * status "0" it replaces challengeArr and rebuilds the row strings with showChallenge. Subclasses
 * reuse this by changing state before the first request and by reading challengeArr, whose
 * positions match the rows. showChallenge is static so other screens can format entries the same
 * way.
 */
package com.normelor.lingdong.tomoloo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑战历史：已结束的挑战，各自的类型与成员排名
 */
public class HistoryFragment extends Fragment {
    /**
     * Sent as the request's state; ProgressFragment sets "progress" in its constructor.
     */
    protected String state = "history";
    protected View rootView;
    protected ListView mListView;
    /**
     * Kept in the same order as mList, so a row position indexes the same challenge.
     */
    protected JSONArray challengeArr = new JSONArray();
    private List<String> mList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_challenge_list, container, false);
        mListView = (ListView) rootView.findViewById(R.id.challenge_list);
        mListView.setEmptyView(rootView.findViewById(R.id.challenge_list_empty));
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, mList);
        mListView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-out users send no request, so the list keeps what it showed before, which is
        // empty at first.
        if (MyApplication.preferences.getBoolean("isLogin", false)) {
            postChallenges();
        }
    }

    private void postChallenges() {
        final Map<String, String> map = new HashMap<>();
        map.put("id", MyApplication.preferences.getString("userID", ""));
        map.put("state", state);
        map.put("method", "challengeShow");
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/App/Model/challenge.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("challengeShow====", s);
                try {
                    JSONObject rootObj = new JSONObject(s);
                    if (rootObj.getString("status").equals("0")) {
                        challengeArr = rootObj.getJSONArray("challengeArr");
                        mList.clear();
                        for (int i = 0; i < challengeArr.length(); i++) {
                            // If any entry is malformed, the JSONException ends the loop and the
                            // adapter is not notified.
                            mList.add(showChallenge(rootView.getContext(), challengeArr.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volleyerror", "challengeShow");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // rootView is set in onCreateView, which runs before onResume, so it exists when this
        // request is built.
        VolleySingleton.getVolleySingleton(rootView.getContext()).addToRequestQueue(request);
    }

    /** 一个挑战的文字：类型、结束时间、成员名次与成绩 */
    public static String showChallenge(Context context, JSONObject challenge) throws JSONException {
        // Any type other than "daily distance" is shown as a speed challenge.
        boolean byDistance = challenge.getString("type").equals("daily distance");
        StringBuilder text = new StringBuilder(context.getString(byDistance ? R.string.challenge_by_distance : R.string.challenge_by_speed));
        text.append("  ").append(context.getString(R.string.challenge_until,
                DateFormat.format("yyyy/MM/dd HH:mm", (long) (challenge.getDouble("end") * 1000))));
        JSONArray members = challenge.getJSONArray("members");
        // Members are listed in server order with rank i + 1; nothing here sorts them.
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            double value = member.getDouble("value");
            text.append("\n").append(i + 1).append(". ").append(member.getString("nickName")).append("  ")
                    .append(byDistance ? String.format(Locale.US, "%.2f km", value / 1000) : String.format(Locale.US, "%.1f km/h", value * 3.6));
        }
        return text.toString();
    }
}
