/*
 * Stand-in for play-services-auth's GoogleSignInApi. The sign-in intent asks the Play services
 * account picker for an account; its result carries the chosen account's "id", "displayName",
 * "email" and "photoUrl" extras, from which the result is read back.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("displayName"),
                data.getStringExtra("email"), data.getStringExtra("photoUrl")), Status.RESULT_SUCCESS);
    }

    /**
     * The PendingResult here never completes or carries a Status, unlike Play services' sign-out
     * result.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>();
    }
}
