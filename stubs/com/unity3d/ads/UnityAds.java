/*
 * Stand-in for Unity Ads 2.0.x (an ad service, not served here): it never has an ad. initialize
 * reports "no fill" as an error, no placement is ever ready, and show reports that nothing is
 * ready.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;

    public static boolean isInitialized() {
        return false;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        // Always reports a failed start, where Unity Ads would load ads and call onUnityAdsReady.
        // No other listener method is ever called here.
        report(UnityAdsError.INITIALIZE_FAILED, "no fill");
    }

    public static boolean isReady() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity) {
        report(UnityAdsError.SHOW_ERROR, "no ad is ready");
    }

    public static void show(Activity activity, String placementId) {
        show(activity);
    }

    private static void report(final UnityAdsError error, final String message) {
        final IUnityAdsListener l = listener;
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onUnityAdsError(error, message);
                }
            });
        }
    }
}
