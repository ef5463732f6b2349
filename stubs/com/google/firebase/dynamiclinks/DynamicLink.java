/*
 * Stand-in for Firebase Dynamic Links' DynamicLink and its Builder.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domain;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (link == null || domain == null) {
                throw new IllegalArgumentException("A link and a link domain are required");
            }
            return new DynamicLink(new Uri.Builder().scheme("https").authority(domain)
                    .appendQueryParameter("link", link.toString()).build());
        }
    }
}
