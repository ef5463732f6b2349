/*
 * Stand-in for the closed ad SDK's NativeAdData; the app record is kept in the private field "a".
 */
package com.ew.sdk.self;

import com.ew.sdk.data.SelfAdData;

public class NativeAdData {

    private SelfAdData a;
    private String title, description, imageUrl;

    public String getImageUrl(String size) {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSDesc() {
        return description;
    }
}
