/*
 * Stand-in for Firebase Dynamic Links (a link service, not served here): a built link is a URL on
 * the link domain that carries the deep link in its "link" parameter, and getDynamicLink resolves
 * the opening intent's data URI to that deep link, or hands on the data URI itself where it carries
 * none (null when the app was not opened through a link).
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // Only a long link that carries its deep link in the link parameter is resolved. A short
        // link, which Firebase expands through its service, comes back unchanged.
        String link = data == null ? null : data.getQueryParameter("link");
        return Tasks.forResult(data == null ? null : new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
