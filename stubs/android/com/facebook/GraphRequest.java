// Stand-in for the Facebook SDK's Graph request: "me" answers from the signed-in account's settings.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // The fields come from system properties, not from the Graph API; parameters are ignored,
        // and a null token or no profile gives an empty object rather than an error response.
        final JSONObject me = new JSONObject();
        try {
            Profile profile = Profile.getCurrentProfile();
            if (accessToken != null && profile != null) {
                me.put("id", profile.getId());
                me.put("name", profile.getName());
                me.put("first_name", profile.getFirstName());
                me.put("last_name", profile.getLastName());
                me.put("email", System.getProperty("facebook.email", ""));
                me.put("birthday", System.getProperty("facebook.birthday", ""));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
