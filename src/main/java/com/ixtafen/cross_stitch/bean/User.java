/*
 * Copies the uid, name and photo address out of a FirebaseUser into plain fields, so the user can
 * be serialized without the Firebase object.
 */
package com.ixtafen.cross_stitch.bean;

import com.google.firebase.auth.FirebaseUser;

import java.io.Serializable;

/**
 * The signed-in user's id, name and photo, kept as plain values so it can travel in an intent.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 3127455801624173311L;

    private String uid;
    private String displayName;
    private String photoUrl;

    public User(FirebaseUser user) {
        uid = user.getUid();
        displayName = user.getDisplayName();
        // No photo gives a null Uri, which is kept as null here.
        photoUrl = user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString();
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
