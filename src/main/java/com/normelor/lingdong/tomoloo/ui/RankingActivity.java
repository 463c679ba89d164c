/*
 * Fetches a mileage ranking from the server and lists it. onCreate binds an ArrayAdapter to
 * `rows`, then postRanking sends a POST with method=ranking through the shared Volley queue. The
 * response listener rebuilds `rows` in the server's order, formats each rider's distance in
 * kilometres or miles according to the saved unit preference, and notifies the adapter.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜：骑手按总里程排名
 */
public class RankingActivity extends Activity implements View.OnClickListener {

    private String url = "https://www.app-vendor.example/App/Model/user.php";
    /**
     * Backing list of the adapter; it is changed only inside Volley's response callback, which
     * runs on the main thread, and is followed by notifyDataSetChanged.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        SystemUtility.setWindowStatusBarColor(RankingActivity.this, R.color.top_bg_color);

        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.ranking_title));
        findViewById(R.id.top_back).setOnClickListener(this);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.ranking_list)).setAdapter(adapter);
        postRanking();
    }

    private void postRanking() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other status leaves the rows already on screen unchanged.
                    if (jsonObject.getString("status").equals("0")) {
                        // 里程单位：米；英里时乘 0.621
                        boolean kph = MyApplication.preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH").equals("KPH");
                        JSONArray ranking = jsonObject.getJSONArray("ranking");
                        // Clearing first keeps entries from doubling if the response is handled
                        // again.
                        rows.clear();
                        for (int i = 0; i < ranking.length(); i++) {
                            JSONObject rider = ranking.getJSONObject(i);
                            // Example: totalMileage 12345 gives 12.345 km, shown as "12.3 km"; in
                            // miles 12.345 × 0.621 ≈ 7.67, shown as "7.7 miles".
                            double distance = rider.getDouble("totalMileage") / 1000 * (kph ? 1.0 : 0.621);
                            // Rank is the array position plus one, so the server's order decides
                            // the ranking; String.format uses the device locale, so the decimal
                            // mark may be a comma.
                            rows.add((i + 1) + ". " + rider.getString("nickName") + "    "
                                    + String.format("%.1f", distance) + (kph ? " km" : " miles"));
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
                // Request failures are only logged; the list keeps whatever it showed before.
                Log.e("volleyerror", "ranking");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The single form field names the server action; Volley encodes this map as the
                // POST body.
                Map<String, String> map = new HashMap<>();
                map.put("method", "ranking");
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
