/*
 * Stand-in for Firebase Auth's FirebaseUser: the profile that a sign-in token carries.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final String photoUrl;

    /**
     * A concrete constructor in this stub; Firebase Auth's FirebaseUser is abstract.
     */
    FirebaseUser(String uid, String displayName, String email, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
