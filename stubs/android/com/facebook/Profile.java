// Stand-in for the Facebook SDK's profile: the account the system properties facebook.* name.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;
    private final String id, firstName, lastName;

    Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    /** Signs in the account the system properties name, or returns null when none is set. */
    public static Profile fromSettings() {
        String id = System.getProperty("facebook.id");
        if (id == null || id.isEmpty()) {
            return null;
        }
        return new Profile(id, System.getProperty("facebook.first_name", ""), System.getProperty("facebook.last_name", ""));
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return (firstName + " " + lastName).trim();
    }

    public Uri getLinkUri() {
        return Uri.parse("https://www.facebook.com/" + id);
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
