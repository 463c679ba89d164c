// Part of the Facebook sign-in stand-in: keeps the signed-in account's token and profile.
package com.facebook;

public final class SignIn {
    private SignIn() {
    }

    public static AccessToken signIn(Profile profile) {
        AccessToken token = new AccessToken(profile.getId());
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(profile);
        return token;
    }

    public static void signOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
