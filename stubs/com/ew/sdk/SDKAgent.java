/*
 * Stand-in for the closed ad SDK's SDKAgent (an ad service that no registry serves): no ad is ever
 * available, online parameters are absent and there are no cross-promotion apps.
 */
package com.ew.sdk;

import android.app.Activity;

import com.ew.sdk.self.NativeAdData;

import java.util.ArrayList;
import java.util.List;

public final class SDKAgent {

    private static AdListener adListener;

    public static void onCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean hasVideo() {
        return false;
    }

    public static boolean hasInterstitial(String tag) {
        return false;
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static void showVideo() {
    }

    public static void showInterstitial(Activity activity, String tag) {
    }

    public static String getOnlineParam(String key) {
        return null;
    }

    public static List<NativeAdData> getSelfNativeAdData(String tag, int count) {
        return new ArrayList<>();
    }
}
