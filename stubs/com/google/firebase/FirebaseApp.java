/*
 * Stand-in for Firebase's FirebaseApp (not served by any registry here). It holds the application
 * context that the Auth, Realtime Database and Storage stand-ins of this folder work with; each
 * initializeApp call starts a fresh, empty set of them.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;
    /** Per-app services, created on first use by their getInstance(). */
    public Object auth, database, storage;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Firebase returns the existing default app when one is set up; here each call replaces it and
     * its services.
     */
    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
