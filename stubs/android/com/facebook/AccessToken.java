// Stand-in for the Facebook SDK's access token: the one the sign-in stand-in gave, until logout.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String userId;

    AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return false;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + userId + "}";
    }
}
