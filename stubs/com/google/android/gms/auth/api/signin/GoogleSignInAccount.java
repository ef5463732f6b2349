/*
 * Stand-in for play-services-auth's GoogleSignInAccount. Its ID token is the form that the
 * Firebase Auth stand-in reads: "<id>|<display name>|<email>|<photo url>".
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id, displayName, email, photoUrl;

    GoogleSignInAccount(String id, String displayName, String email, String photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * This is never null here; Play services returns null unless an ID token was requested.
     */
    public String getIdToken() {
        return id + "|" + nonNull(displayName) + "|" + nonNull(email) + "|" + nonNull(photoUrl);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
