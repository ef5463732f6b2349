/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not run here). Logging in opens
 * the Facebook login screen for a result; that result carries the signed-in user's "id", "name",
 * "email" and "photoUrl" extras (RESULT_OK), or nothing when cancelled.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String id = data == null ? null : data.getStringExtra("id");
                if (resultCode != Activity.RESULT_OK || id == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(id + "|" + extra(data, "name") + "|" + extra(data, "email")
                        + "|" + extra(data, "photoUrl"));
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").setPackage("com.facebook.katana")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * This stub's logOut does nothing, unlike the Facebook SDK, which clears the current access
     * token and profile.
     */
    public void logOut() {
        // no token is kept, so there is nothing to forget
    }

    private static String extra(Intent data, String key) {
        String s = data.getStringExtra(key);
        return s == null ? "" : s;
    }
}
