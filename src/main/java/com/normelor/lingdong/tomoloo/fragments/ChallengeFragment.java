/*
 * Runs the challenge tab as an Android support fragment: it shows one of two child pages, history
 * or in-progress, in a container chosen by a bottom radio group, and has two image buttons that
 * open the message and create screens for users who are logged in. When the view is created, it
 * wires the listeners, builds the page list, and picks the starting tab from an int extra on the
 * activity's intent, falling back to tab 0. Each onResume reloads the login flag and user id from
 * shared preferences. If the user is logged in, it posts a request whose reply sets the message
 * button's icon. switchBarItem relies on fragmentList and tabButtonList sharing order and length,
 * which initializeFragments sets up.
 */
package com.normelor.lingdong.tomoloo.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.challenge.ChallengeMainActivity;
import com.normelor.lingdong.tomoloo.challenge.ChallengeMessageActivity;
import com.normelor.lingdong.tomoloo.utils.Constants;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View rootView;
    private RadioGroup mRadig_group;
    private RadioButton buttonHistory, buttonProgress;
    private List<Fragment> fragmentList;
    private List<RadioButton> tabButtonList;
    private FragmentTransaction transaction;
    private Map<String, String> mapChInfo;
    private Map<String, String> mapMsgInfo;
    private String url;
    private String challengeType = "daily distance";
    private String method;
    private String addFriendType;
    private String longTime = "8";
    private SharedPreferences preferences;
    private String token;
    private String uid;
    /**
     * Sent as the "limit" and "size" form fields of the message request, so the server is asked
     * for up to 500 entries starting at 0.
     */
    private int limit = 0;
    private int size = 500;
    private boolean isLogin;
    private SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_challenge, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initEvent();
    }

    private void initView() {
        mRadig_group = (RadioGroup) rootView.findViewById(R.id.challenge_bottom_rg);
        buttonHistory = (RadioButton) rootView.findViewById(R.id.challenge_history_record);
        buttonProgress = (RadioButton) rootView.findViewById(R.id.challenge_in_progress);
        // The preferences object is shared application-wide through a static field, so values
        // written by other screens are seen here.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
    }

    private void initEvent() {
        rootView.findViewById(R.id.challenge_intent).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_create).setOnClickListener(this);

        mRadig_group.setOnCheckedChangeListener(this);
        // This must run after initView, because it stores the two buttons found there, and before
        // any switchBarItem call, which indexes both lists.
        initializeFragments();

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The default -1 means no tab was requested. A mode other than 0 or 1, for example 2,
            // matches no index in switchBarItem, so every page already added is hidden and none is
            // shown.
            int mode = intent.getIntExtra(Constants.PREFENCES_PERSONAL_MODE, -1);
            if (mode != -1) {
                switch (mode) {
                    case 0:
                        tabButtonList.get(0).setSelected(true);
                        tabButtonList.get(1).setSelected(false);
                        break;
                    case 1:
                        tabButtonList.get(0).setSelected(false);
                        tabButtonList.get(1).setSelected(true);
                        break;
                }
                switchBarItem(mode);
            } else {
                switchBarItem(0);
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once, so a login made on another screen takes effect
        // here. onClick also depends on this flag.
        isLogin = preferences.getBoolean("isLogin", false);
        token = preferences.getString("token","");
        uid = preferences.getString("userID", "");
        if (isLogin) {
            postMessagesInfo();
        }
    }

    private void initializeFragments() {
        fragmentList = new ArrayList<Fragment>();
        // 重建时沿用碎片管理器恢复的页面，不另建一份
        Fragment history = getActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.challenge_history_record));
        // The tags are the radio button ids as strings, the same tags switchBarItem uses when it
        // first adds each page.
        Fragment progress = getActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.challenge_in_progress));
        fragmentList.add(history != null ? history : new HistoryFragment());
        fragmentList.add(progress != null ? progress : new ProgressFragment());

        // Position i in this list is the button for the page at position i in fragmentList.
        tabButtonList = new ArrayList<RadioButton>(fragmentList.size());
        tabButtonList.add(buttonHistory);
        tabButtonList.add(buttonProgress);

    }

    /**
     * to Switch The Bar List
     *
     * @param level index of the tab to show
     */
    public void switchBarItem(int level) {
        // A fresh transaction is made on each call and committed at the end, so all show and hide
        // steps apply together.
        transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        int size = fragmentList.size();

        for (int i = 0; i < size; i++) {
            final Fragment fragment = fragmentList.get(i);
            final RadioButton tabButton = tabButtonList.get(i);
            if (level == i) {
                if (fragment.isAdded()) {
                    if (fragment.isResumed()) fragment.onResume();   // 恢复中的页面由管理器自己 resume
                    tabButton.setSelected(true);
                } else {
                    // Pages are added to the activity's fragment manager, not a child manager,
                    // tagged with the button id so initializeFragments can find them after
                    // recreation.
                    transaction.add(R.id.fragment_container01, fragment, String.valueOf(tabButton.getId()));
                    tabButton.setSelected(true);
                }
                transaction.show(fragment);
            } else {
                // A page that was never added has nothing to hide, so it is skipped.
                if (fragment.isAdded()) {
                    fragment.onPause();
                    transaction.hide(fragment);
                    tabButton.setChecked(false);
                }
            }
        }
        // commit schedules the transaction rather than running it at once, and it throws if called
        // after the activity has saved its state.
        transaction.commit();
    }

    /**
     * to list by radiogroup
     *
     * @param radioGroup the group whose selection changed
     * @param checkedId id of the checked button
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // For example, checking the in-progress button gives index 1, which shows
        // ProgressFragment. An id outside the two cases, such as -1 when the group is cleared,
        // gives index -1 and leaves the pages as they are.
        int index = 0;
        switch (checkedId) {
            case R.id.challenge_history_record:
                tabButtonList.get(0).setSelected(true);
                tabButtonList.get(1).setSelected(false);
                index = 0;
                break;
            case R.id.challenge_in_progress:
                tabButtonList.get(0).setSelected(false);
                tabButtonList.get(1).setSelected(true);
                index = 1;
                break;
            default:
                index = -1;
                break;
        }
        if (index > -1 && index < tabButtonList.size()) {
            tabButtonList.get(index).setSelected(true);
            switchBarItem(index);
        }

    }

    private void postMessagesInfo() {
        url = "https://www.app-server.example/App/Model/challenge.php";
        // The map is built fresh on each call, and getParams hands it to Volley as the
        // form-encoded POST body.
        mapMsgInfo = new HashMap<>();
        mapMsgInfo.put("id", uid);
        mapMsgInfo.put("limit", String.valueOf(limit));
        mapMsgInfo.put("size", String.valueOf(size));
        mapMsgInfo.put("method", "addChallengeShow");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("MessagesInfo====", response);
                try {
                    JSONObject rootObj = new JSONObject(response);
                    String status = rootObj.getString("status");
                    // Only status "0" is treated as success. Any other status leaves the icon
                    // unchanged.
                    if (status.equals("0")) {
                        JSONArray jsonArray = rootObj.getJSONArray("userArrs");
                        Log.i("MessagesInfo====", jsonArray.length() + "");
                        // A non-empty userArrs array selects the icon meaning there are messages,
                        // and an empty one selects the "no" variant.
                        if (jsonArray.length() > 0) {
                            ((ImageView) rootView.findViewById(R.id.challenge_intent)).setImageResource(R.mipmap.challenge_intent);

                        } else {
                            ((ImageView) rootView.findViewById(R.id.challenge_intent)).setImageResource(R.mipmap.challenge_intent_no);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key ends up here, so the reply is only logged
                    // and the icon keeps its previous image.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged, and the icon is not touched.
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapMsgInfo;
            }
        };
        // The request runs asynchronously on the shared queue, and the listeners above are called
        // later on the main thread.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(request);
    }


    @Override
    public void onClick(View view) {
        // Both buttons check isLogin as it was read at the last onResume. Users who are not logged
        // in get a short toast instead of a new screen.
        switch (view.getId()) {
            case R.id.challenge_intent:
                if (isLogin) {
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity
                    // in the task and closes the activities above it, instead of stacking another
                    // copy.
                    startActivity(new Intent(getActivity(), ChallengeMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    Toast.makeText(getActivity(), R.string.challenge_no_log, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.challenge_create:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), ChallengeMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    Toast.makeText(getActivity(), R.string.challenge_no_log, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
