/*
 * Lists users for a challenge and lets the signed-in user pick which ones to add. On resume it
 * reads the login flag, user id, token, challenge id and modes from shared preferences and posts a
 * listing request. Typing in or submitting the search box posts a name search instead, and each
 * successful response refills the list that MyAdapter draws. In mode "01" of addFriendType,
 * tapping a row's add button toggles that user's id in the comma-joined uidString, which is saved
 * in brackets under "uidAddString" when the screen closes. In any other mode the tap posts an add
 * request for that single user right away.
 */
package com.normelor.lingdong.tomoloo.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.bean.FriendsInfo;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.VolleySingleton;
import com.normelor.lingdong.tomoloo.view.CircleImageView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeAddFriendsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ChallengeAddFriendsActivity";
    /**
     * Backing list for MyAdapter, which reads this field directly; it is cleared before each
     * request and refilled from the latest successful response.
     */
    private List<FriendsInfo.FriendsBean> mList;
    private MyAdapter adapter;
    /**
     * Paging values sent with every list or search request; limit is never changed here, so each
     * request asks for the first 500 rows.
     */
    private int limit = 0, size = 500;
    private ListView mListView;
    /**
     * Holds the array from the last successful response: "friendArr" for the challenge listing,
     * "users" for a name search.
     */
    private JSONArray jsonArray;
    private TextView mNoFriends;
    /**
     * Request parameters for postShowFriends, rebuilt on each call; the request's getParams
     * returns this field.
     */
    private Map<String, String> map;
    private String ageStr, url, id, token, cId, showStyle, method, uid = "";
    private String picture_path, friendName, challengeStyle, addFriendType;
    private EditText searchFriendsEt;
    private Handler handler;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean isLogin;
    /**
     * Current year, read once in initView; a row's age is this value minus the year parsed from
     * its birthday.
     */
    private int mYear;
    /**
     * Ids picked in mode "01", each stored with a leading comma such as ",12" so it matches the
     * piece appended to uidString; onResume also adds the user's own id here without a comma.
     */
    private List<String> strs;
    /**
     * uidString starts as the user's own id and grows by ",id" per pick, for example "7" then
     * "7,12" then "7,12,30".
     */
    private String uidString, addUid;
    private boolean isChoose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_friends);
        // Pan mode shifts the window instead of resizing the layout when the keyboard opens over
        // the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.challenge_friends_title));
        mNoFriends = (TextView) findViewById(R.id.no_friends);
        mListView = (ListView) findViewById(R.id.challenge_add_friends);
        searchFriendsEt = (EditText) findViewById(R.id.search_friends_et);
        searchFriendsEt.setHint(getText(R.string.challenge_friends_search));
        mYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);//返回按钮
        findViewById(R.id.challenge_friends_confirm).setOnClickListener(this);//确定按钮
        findViewById(R.id.search_friends_iv).setOnClickListener(this);
        searchFriendsEt.addTextChangedListener(textWatcher);
        // The editor taken here is what onClick uses to save the picked ids when the screen
        // closes.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();


        mList = new ArrayList<>();
        strs = new ArrayList<>();
        // The adapter is created empty here and only attached to the ListView after the first
        // successful response.
        adapter = new MyAdapter(ChallengeAddFriendsActivity.this, mList);
        searchFriendsEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs a name search only for non-blank text and a
                // signed-in user; blank text shows a toast instead, and returning true consumes
                // the action so the keyboard does not handle it again.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchFriendsEt.getText().toString().trim().isEmpty()) {
                        if (isLogin) {
                            mList.clear();
                            adapter.notifyDataSetChanged();
                            showStyle = "02";
                            postShowFriends(showStyle);
                        }
                    } else {
                        Toast.makeText(ChallengeAddFriendsActivity.this, R.string.search_name_empty, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });


    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit sends a new request: an empty box goes back to the challenge listing
            // ("01") and any other text searches for it ("02"). Unlike the search key and icon,
            // this path does not check isLogin.
            if (searchFriendsEt.getText().toString().isEmpty()) {
                mList.clear();
                adapter.notifyDataSetChanged();
                showStyle = "01";
                postShowFriends(showStyle);

            } else {
                mList.clear();
                adapter.notifyDataSetChanged();
                showStyle = "02";
                postShowFriends(showStyle);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Defaults used when nothing is stored: mode "01" and the "daily distance" challenge type.
        addFriendType = preferences.getString("addFriendType", "01");
        challengeStyle = preferences.getString("challengeType", "daily distance");
        isLogin = preferences.getBoolean("isLogin", false);
        id = preferences.getString("userID", "");
        token = preferences.getString("token", "");
        cId = preferences.getString("cidString", "");
        // The own id goes into strs without a leading comma, so it never equals a ",id" toggle key
        // from the row buttons.
        strs.add(id);
        if (isLogin) {
            mList.clear();
            adapter.notifyDataSetChanged();
            // The selection restarts from the user's own id, and the listing is reloaded only when
            // signed in.
            uidString = id;
            showStyle = "01";
            postShowFriends(showStyle);
        }
        // Any challenge type other than exactly "daily distance" shows the speed title.
        if (challengeStyle.equals("daily distance")) {
            ((TextView) findViewById(R.id.challenge_title)).setText(getText(R.string.challenge_by_distance));
        } else {
            ((TextView) findViewById(R.id.challenge_title)).setText(getText(R.string.challenge_by_speed));

        }

    }

    private void postShowFriends(final String showStyle) {
        map = new HashMap<>();
        // "01" posts uid, limit, size and method searchFriends to the challenge endpoint; "02"
        // posts the trimmed search text as searchUser plus the user's id under the key "id" to the
        // friend endpoint.
        if (showStyle.equals("01")) {
            method = "searchFriends";
            url = "https://www.app-server.example/App/Model/challenge.php";//取得挑战下的用户列表
            map.put("uid", id);
            map.put("limit", String.valueOf(limit));
            map.put("size", String.valueOf(size));
            map.put("method", method);
        } else {
            url = "https://www.app-server.example/App/Model/friend.php";
            method = "searchFriend";
            friendName = searchFriendsEt.getText().toString().trim();
            map.put("searchUser", friendName);
            map.put("id", id);
            map.put("limit", String.valueOf(limit));
            map.put("size", String.valueOf(size));
            map.put("method", method);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("FriendsInfo_s====", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A status of "0" means success; any other status shows the server's "error"
                    // text and leaves the list as it was.
                    if (jsonObject.getString("status").equals("0")) {
                        if (showStyle.equals("01")) {
                            jsonArray = jsonObject.getJSONArray("friendArr");
                        } else {
                            jsonArray = jsonObject.getJSONArray("users");
                        }

                        mList.clear();   // 只留最后一次查询的结果
                        if (jsonArray.length() == 0) {
                            mNoFriends.setVisibility(View.VISIBLE);
                        } else {
                            mNoFriends.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject friend = jsonArray.getJSONObject(i);
                            FriendsInfo.FriendsBean friendsBean = new FriendsInfo.FriendsBean();
                            friendsBean.setNickName(friend.getString("nickName"));
                            friendsBean.setId(friend.getString("id"));
                            friendsBean.setPortraitUrl(friend.getString("portraitUrl"));
                            // Listing rows carry "birthday" and search rows carry "age"; both are
                            // stored through setBirthday and read back in getView.
                            if (showStyle.equals("01")) {
                                friendsBean.setBirthday(friend.getString("birthday"));
                            } else {
                                friendsBean.setBirthday(friend.getString("age"));
                            }

                            mList.add(friendsBean);
                        }
                        adapter.notifyDataSetChanged();
                        // The adapter is attached again on each success, which also covers the
                        // first response, before which the list has no adapter.
                        mListView.setAdapter(adapter);
                    } else {
                        Toast.makeText(ChallengeAddFriendsActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only printed; no toast is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any network or HTTP failure shows the same check-network message.
                Toast.makeText(ChallengeAddFriendsActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley sends the returned map as the form body of the POST.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(ChallengeAddFriendsActivity.this).addToRequestQueue(stringRequest);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back://返回按钮
                // The current selection is wrapped in brackets, so "7,12" is stored as "[7,12]";
                // commit writes it synchronously before the activity finishes.
                uidString = "[" + uidString + "]";
                editor.putString("uidAddString", uidString);
                editor.commit();
                finish();
                break;
            case R.id.challenge_friends_confirm://确定按钮
                // Only mode "01" saves the selection; in other modes each add was already posted
                // from its row, so confirm just closes.
                if (addFriendType.equals("01")) {
                    uidString = "[" + uidString + "]";
                    editor.putString("uidAddString", uidString);
                    editor.commit();
                    Log.i("challenge_uidString---", uidString);
                }
                finish();
                break;
            case R.id.search_friends_iv:
                // The search icon searches for whatever is in the box after the login check; it
                // does not test the text for blank.
                if (isLogin) {
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    showStyle = "02";
                    postShowFriends(showStyle);
                }
                break;

        }
    }

    /**
     * Draws one row per entry of the activity's mList; the list given to the constructor is not
     * kept.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<FriendsInfo.FriendsBean> list) {
            //根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the data set.
            //获取数据集中与指定索引对应的数据项
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //获取在列表中与指定索引对应的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        @SuppressLint("LongLogTag")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //如果缓存convertView为空，则需要创建View
            final ViewHolder finalViewHolder;
            // A new row is inflated only when ListView has no recycled view; otherwise the cached
            // ViewHolder is taken from the view's tag.
            if (convertView == null) {
                finalViewHolder = new ViewHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.item_add_friends_ch, null);
                finalViewHolder.logo = (CircleImageView) convertView.findViewById(R.id.friends_logo);
                finalViewHolder.personName = (TextView) convertView.findViewById(R.id.friends_name);
                finalViewHolder.birthDay = (TextView) convertView.findViewById(R.id.friends_birthday);
                finalViewHolder.addTv = (TextView) convertView.findViewById(R.id.add_friends);
                //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(finalViewHolder);
            } else {
                finalViewHolder = (ViewHolder) convertView.getTag();
            }

            if (position >= 0) {
                final FriendsInfo.FriendsBean friendsInfo = mList.get(position);
                // The portrait path is a relative path joined to the server base below.
                picture_path = friendsInfo.getPortraitUrl();
                // The default avatar shows while loading and on failure; images are cached in
                // memory and on disk, and RGB_565 halves bitmap memory compared with ARGB_8888.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo) // resource or drawable
                        .showImageOnFail(R.mipmap.add_friends_logo) // resource or drawable
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage("https://www.app-server.example/" + picture_path, finalViewHolder.logo, options);
                // The listener is set again on every bind, so a recycled row acts on the friend it
                // now shows.
                finalViewHolder.addTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String friendsUid = friendsInfo.getId();
                        if (addFriendType.equals("01")) {
                            // Toggling: if ",id" is already picked it is removed. For uidString
                            // "7,12,30" and id 12, appending "," gives "7,12,30,", replacing
                            // ",12," with "," gives "7,30,", and dropping the trailing comma gives
                            // "7,30".
                            String s1 = "," + friendsUid.trim();
                            if (strs.contains(s1)) {
                                finalViewHolder.addTv.setBackgroundResource(R.mipmap.challenge_addfriend);
                                Log.i(TAG, "s1--" + s1);
                                uidString = (uidString + ",").replace(s1 + ",", ",").replaceAll(",$", "");
                                strs.remove(s1);
                                isChoose = strs.contains(s1);

                            } else {
                                // Not yet picked: the key is recorded, ",id" is appended to
                                // uidString and the button shows the waiting image.
                                strs.add(s1);
                                isChoose = strs.contains(s1);
                                uidString = uidString + "," + friendsUid.trim();
                                finalViewHolder.addTv.setBackgroundResource(R.mipmap.waiting);

                            }

                            Log.i(TAG, "s1--" + s1);
                            Log.i(TAG, "onClickuidString--" + uidString);
                            Log.i(TAG, "onClickuidString_strs--" + strs);
                        } else {
                            // In modes other than "01" the button is hidden so the same user is
                            // not added twice from this row, and the add is posted at once.
                            finalViewHolder.addTv.setVisibility(View.INVISIBLE);
                            addUid = friendsInfo.getId();
                            postAfterAdd(addUid);
                        }
                    }
                });
                String name = friendsInfo.getNickName();
                String birthday = friendsInfo.getBirthday();
                Log.i("age55Str==", birthday);
                // A value containing "null" is shown as is; otherwise its first four characters
                // are parsed as a year and the row shows mYear minus that year.
                if (birthday.contains("null")) {
                    finalViewHolder.birthDay.setText("null");
                } else {
                    String yearStr = birthday.substring(0, 4);
                    int yearInt = Integer.valueOf(yearStr);
                    int age = mYear - yearInt;
                    finalViewHolder.birthDay.setText("" + age);
                }

                finalViewHolder.personName.setText(name);

            }
            return convertView;
        }
    }

    /**
     * Posts the challenge id, token, chosen user's id and method addChallenge; the map is local,
     * so each request keeps its own parameters.
     */
    private void postAfterAdd(final String addUid) {
        final Map<String, String> map = new HashMap<>();
        url = "https://www.app-server.example/App/Model/challenge.php";
        map.put("cid", cId);
        map.put("token", token);
        map.put("uid", addUid);
        map.put("method", "addChallenge");
        Log.i("AfterAdd_s====", cId + "  uid " + addUid);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("AfterAdd_s====", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A status of "0" shows the success toast; any other status shows the failure
                    // toast.
                    if (jsonObject.getString("status").equals("0")) {
                        Toast.makeText(ChallengeAddFriendsActivity.this, getText(R.string.challenge_add_successfully), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChallengeAddFriendsActivity.this, getText(R.string.challenge_add_failed), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors show the same failure toast as a rejected add.
                Toast.makeText(ChallengeAddFriendsActivity.this, getText(R.string.challenge_add_failed), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);


    }

    /**
     * Caches a row's four child views so recycled rows skip repeated findViewById calls.
     */
    static class ViewHolder {
        public CircleImageView logo;
        public TextView personName;
        public TextView birthDay;
        public TextView addTv;
    }

}
