// Stand-in for the Facebook SDK's login manager (sign-in is not rebuilt): a login completes at once,
// through the registered callback, for the account the system properties facebook.id, facebook.first_name,
// facebook.last_name, facebook.email and facebook.birthday name; with none set it reports a cancel.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.SignIn;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Profile profile = Profile.fromSettings();
        if (profile == null) {
            callback.onCancel();
            return;
        }
        AccessToken token = SignIn.signIn(profile);
        callback.onSuccess(new LoginResult(token, new HashSet<>(permissions)));
    }

    public void logOut() {
        SignIn.signOut();
    }
}
