/*
 * Signs the user in to Firebase with a Google or Facebook credential. Google sign-in goes through
 * startActivityForResult with REQUEST_GOOGLE; Facebook's result also arrives in onActivityResult
 * and is forwarded to callbackManager, whose callback builds the credential. Both paths meet in
 * signIn, which marks the session for merging, records the provider and closes the screen on
 * success. Every failure reports the same login_failed toast, except a Google result that is not a
 * success, which is ignored silently.
 */
package com.ixtafen.cross_stitch.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.util.PrefsHelper;

import java.util.Arrays;

/**
 * Signs in with Google or Facebook and then with Firebase. The user session's auth listener takes
 * it from there: it syncs the user's record and updates the drawer.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Only this code is treated as the Google result; any other request code goes to the Facebook
     * callback manager.
     */
    private static final int REQUEST_GOOGLE = 9001;

    private CallbackManager callbackManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initToolbar() {
        toolbar.setTitle(R.string.login);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.login_google).setOnClickListener(this);
        findViewById(R.id.login_facebook).setOnClickListener(this);
        // Created here because onActivityResult forwards to it; it must exist before any Facebook
        // login returns.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The Facebook access token becomes a Firebase credential, recorded with google =
                // false.
                signIn(FacebookAuthProvider.getCredential(result.getAccessToken().getToken()), false);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_google) {
            // The id token is requested for the web client id so that getIdToken below returns a
            // token Firebase accepts.
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            // enableAutoManage ties the client to this activity's lifecycle and reports connection
            // failures to onConnectionFailed.
            GoogleApiClient client = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                    .build();
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), REQUEST_GOOGLE);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                signIn(GoogleAuthProvider.getCredential(result.getSignInAccount().getIdToken(), null), true);
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void signIn(AuthCredential credential, boolean google) {
        // a sign-in made here merges the device's coins and groups with the account's
        AppState.mergeOnLogin = true;
        // Records which provider was used for this sign-in.
        PrefsHelper.putBoolean(this, "loginWithGoogle", google);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        finish();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Cleared on failure so a later sign-in that does not come through here
                        // does not merge.
                        AppState.mergeOnLogin = false;
                        Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_bottom_out);
    }
}
