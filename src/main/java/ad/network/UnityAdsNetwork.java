/*
 * Adapts Unity Ads to the VideoAdAdapter contract as an eagerly built singleton. loadAd starts the
 * Unity SDK while UnityAds reports it is not initialised, using the ad id as the game id and the
 * shared listener. From then on Unity loads ads itself, and the listener turns its ready, start,
 * finish, error and click callbacks into adListener events for the current adData. isReady and
 * show prefer SdkConfig.unityPlacementId and fall back to Unity's default placement when that id
 * is empty.
 */
package ad.network;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.webview.WebView;

/**
 * Unity Ads video adapter.
 */
public final class UnityAdsNetwork extends VideoAdAdapter {

    static private UnityAdsNetwork instance = new UnityAdsNetwork();

    public static VideoAdAdapter getInstance() {
        return instance;
    }

    @Override
    public void loadAd(final AdData adInfo) {
        super.loadAd(adInfo);

        if (isEnabled()) {
            // Once Unity is initialised, later loadAd calls do nothing here; readiness arrives
            // only through onUnityAdsReady.
            if (!UnityAds.isInitialized()) {
                try {
                    final Activity activity = ActivityHolder.activity;

                    // Web contents can be debugged only in a debuggable build
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        // setWebContentsDebuggingEnabled needs API 19. The flag test is true only
                        // when the app's FLAG_DEBUGGABLE bit is set.
                        WebView.setWebContentsDebuggingEnabled(0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                    }

                    // Init and start-load are reported before initialize runs, so listeners see
                    // them even when initialize throws into the catch.
                    adListener.onAdInit(adInfo, adInfo.adId);
                    adListener.onAdStartLoad(adInfo);
                    UnityAds.initialize(activity, adInfo.adId, listener);
                } catch (Exception e) {
                    // log the exception that Unity Initialization failed
                    adListener.onAdError(adInfo, "Unity Init Exception!", e);
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        boolean ready = false;
        try {
            if (!TextUtils.isEmpty(SdkConfig.unityPlacementId)) {
                // With a placement id such as "rewardedVideo", only that placement is checked;
                // with an empty id, Unity's default placement decides.
                ready = UnityAds.isReady(SdkConfig.unityPlacementId);
            } else {
                ready = UnityAds.isReady();
            }
        } catch (Exception e) {
            // log the exception that the ready check failed
            adListener.onAdError(adData, "Unity ready Exception!", e);
        }
        // An exception during the check is reported, and the method returns false.
        return ready;
    }

    @Override
    public void show() {
        try {
            final Activity activity = ActivityHolder.activity;

            // Show the configured placement when it is ready, otherwise the default one
            if (!TextUtils.isEmpty(SdkConfig.unityPlacementId) && UnityAds.isReady(SdkConfig.unityPlacementId)) {
                UnityAds.show(activity, SdkConfig.unityPlacementId);
            } else {
                UnityAds.show(activity);
            }
        } catch (Exception e) {
            adListener.onAdError(adData, "show Video error!", e);
        }
    }

    @Override
    public String getName() {
        return "unity";
    }

    /**
     * Forwards Unity Ads events to the ad listener.
     */
    final UnityAdsListener listener = new UnityAdsListener();
    private UnityAdsNetwork() {
    }

    class UnityAdsListener implements IUnityAdsExtendedListener {

        private UnityAdsListener() {
        }

        @Override
        public void onUnityAdsReady(final String zoneId) {
            // Unity calls this for each placement that becomes ready, and each call reports a load
            // success for the same shared adData.
            SdkLog.logAd(adData.name, adData.type, "zoneId=" + zoneId);
            // Notify that an ad is loaded.
            adListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onUnityAdsStart(final String zoneId) {
            adListener.onAdView(adData);
        }

        @Override
        public void onUnityAdsFinish(final String zoneId, final UnityAds.FinishState finishState) {
            SdkLog.logAd(adData.name, adData.type, "zoneId=" + zoneId);
            // The reward is sent for every finish state, including skipped or errored plays, and
            // always before the close event.
            adListener.onRewarded(adData);
            adListener.onAdClosed(adData);
        }

        @Override
        public void onUnityAdsError(final UnityAds.UnityAdsError unityAdsError, final String s) {
            // Only Unity's message string is passed on; there is no throwable.
            adListener.onAdError(adData, s, null);
        }

        @Override
        public void onUnityAdsClick(final String placementId) {
            adListener.onAdClicked(adData);
        }
    }
}
