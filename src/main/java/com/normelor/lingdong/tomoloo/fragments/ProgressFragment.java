/*
 * Shows the challenges in progress by reusing HistoryFragment with state "progress", plus a
 * visible hint and a click handler. A tap stores addFriendType "02" with the challenge's cid and
 * type in preferences, then opens ChallengeAddFriendsActivity to invite more friends.
 */
package com.normelor.lingdong.tomoloo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.challenge.ChallengeAddFriendsActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行中的挑战：点一个挑战可再邀请好友
 */
public class ProgressFragment extends HistoryFragment implements AdapterView.OnItemClickListener {

    public ProgressFragment() {
        // Set in the constructor, so the state is in place before onResume sends the first
        // request.
        state = "progress";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the view and sets rootView and mListView, which are used right
        // after.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView.findViewById(R.id.challenge_list_hint).setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position indexes challengeArr directly because this list has no header rows.
            JSONObject challenge = challengeArr.getJSONObject(position);
            // All three values are written in one commit before the activity starts, so they are
            // already stored when it opens.
            MyApplication.preferences.edit().putString("addFriendType", "02")
                    .putString("cidString", challenge.getString("cid"))
                    .putString("challengeType", challenge.getString("type")).commit();
            startActivity(new Intent(getActivity(), ChallengeAddFriendsActivity.class));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
