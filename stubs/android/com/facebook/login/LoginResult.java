// Stand-in for the Facebook SDK's login result.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.HashSet;
import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> permissions;

    LoginResult(AccessToken accessToken, Set<String> permissions) {
        this.accessToken = accessToken;
        this.permissions = permissions;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Every requested permission counts as granted here, unlike real Facebook sign-in.
     */
    public Set<String> getRecentlyGrantedPermissions() {
        return new HashSet<>(permissions);
    }
}
