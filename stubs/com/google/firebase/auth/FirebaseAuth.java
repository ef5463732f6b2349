/*
 * Stand-in for Firebase Auth (a sign-in service, not served by any registry here). It holds the
 * signed-in user of this process and tells the AuthStateListeners, on the main thread, when a
 * listener is added and on every sign-in and sign-out. A credential's token is the one the sign-in
 * stand-ins issue: "<uid>|<display name>|<email>|<photo url>", so the user it names is the user
 * who signed in there.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The signed-in user is held only in memory, so a new process starts signed out, unlike
     * Firebase Auth, which keeps the signed-in user across app restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app.auth == null) {
            app.auth = new FirebaseAuth();
        }
        return (FirebaseAuth) app.auth;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The token is split into a profile locally and nothing is checked with a server, unlike
        // Firebase Auth, and the returned task is already complete.
        String[] parts = credential.token == null ? new String[0] : credential.token.split("\\|", -1);
        if (parts.length < 4 || parts[0].isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed."));
        }
        final FirebaseUser user = new FirebaseUser(parts[0], emptyToNull(parts[1]), emptyToNull(parts[2]), emptyToNull(parts[3]));
        currentUser = user;
        notifyListeners();
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (final AuthStateListener listener : new ArrayList<>(listeners)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }

    private static String emptyToNull(String s) {
        return s.isEmpty() ? null : s;
    }
}
