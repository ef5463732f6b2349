/*
 * Stand-in for Firebase Storage (a server, not served by any registry here): a small working
 * replacement that keeps each object as a file under the app's files/firebase-storage/<bucket>/.
 * The default bucket is the google_storage_bucket string resource, as with the real SDK.
 */
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    final File root;
    private final String defaultBucket;

    private FirebaseStorage(Context context) {
        // Objects are files on this device only, so no other device can read them, unlike
        // Firebase's cloud buckets.
        root = new File(context.getFilesDir(), "firebase-storage");
        int id = context.getResources().getIdentifier("google_storage_bucket", "string", context.getPackageName());
        defaultBucket = id == 0 ? null : context.getString(id);
    }

    public static FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app.storage == null) {
            app.storage = new FirebaseStorage(app.getApplicationContext());
        }
        return (FirebaseStorage) app.storage;
    }

    public StorageReference getReference() {
        if (defaultBucket == null) {
            throw new IllegalStateException("FirebaseApp has no default storage bucket");
        }
        return new StorageReference(this, defaultBucket, "");
    }

    /** Takes a gs://bucket/path location. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (!fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        String rest = fullUrl.substring(5);
        int slash = rest.indexOf('/');
        return slash < 0 ? new StorageReference(this, rest, "")
                : new StorageReference(this, rest.substring(0, slash), rest.substring(slash + 1));
    }
}
