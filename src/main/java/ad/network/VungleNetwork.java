/*
 * Singleton adapter serving both a Vungle interstitial placement and a video placement, both taken
 * from SdkConfig. loadAd checks the config, records the two placement ids and uses AdState's
 * placement id to pick which one to load. initSdk then creates VunglePub once and registers
 * VungleInitHandler and VungleEventHandler; these clear the loading flag and map Vungle events
 * back to adListener. isReady is always false, so callers go through isAdPlayable and showAd with
 * an explicit type.
 */
package ad.network;

import android.app.Activity;
import android.text.TextUtils;

import com.ew.sdk.plugin.AdType;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

public final class VungleNetwork extends InterstitialAdAdapter {

    static VungleNetwork instance = new VungleNetwork();
    /**
     * Set by initSdk and cleared by init results or an init exception, ad end, unable-to-play or an available update;
     * while set, loadAd is ignored.
     */
    boolean loading;
    /**
     * Static so that the event handler can match incoming placement ids against them.
     */
    static String interstitialPlacement, videoPlacement;
    /**
     * Kept across loads, so when AdState has no placement id the previous choice, interstitial at
     * first, is used again.
     */
    private static String currentAdType = AdType.TYPE_INTERSTITIAL;
    private VunglePub vunglePub;

    private VungleNetwork() {
    }

    @Override
    public synchronized void loadAd(final AdData adData) {
        // While a load is pending the whole call is dropped, and adData is not replaced either.
        if (!loading) {
            this.adData = adData;
            // All three values are needed: app id, interstitial placement and video placement.
            if (!TextUtils.isEmpty(SdkConfig.vungleAppId) && !TextUtils.isEmpty(SdkConfig.vunglePlacementIds.get(AdType.TYPE_INTERSTITIAL))
                    && !TextUtils.isEmpty(SdkConfig.vunglePlacementIds.get(AdType.TYPE_VIDEO))) {
                interstitialPlacement = SdkConfig.vunglePlacementIds.get(AdType.TYPE_INTERSTITIAL);
                videoPlacement = SdkConfig.vunglePlacementIds.get(AdType.TYPE_VIDEO);
                if (!TextUtils.isEmpty(AdState.getInstance().placementId)) {
                    // This is a substring test. For example, a video placement "VID_1234" and an
                    // AdState id "1234" choose video; an id not found inside the video placement
                    // chooses interstitial.
                    if (videoPlacement.contains(AdState.getInstance().placementId)) {
                        currentAdType = AdType.TYPE_VIDEO;
                    } else {
                        currentAdType = AdType.TYPE_INTERSTITIAL;
                    }
                }
                initSdk();
            } else {
                SdkLog.logAd("nvungle", "all", "vungleAppId or interstitial or video placementId is null");
            }
        }
    }

    private void initSdk() {
        final Activity activity = ActivityHolder.activity;

        // The flag is set before the SDK is touched and stays set until a handler callback or the
        // init exception clears it.
        loading = true;
        // VunglePub is fetched and initialised only on the first load; later loads skip init and
        // listener registration and go straight to loading.
        if (null == vunglePub) {
            try {
                vunglePub = VunglePub.getInstance();
                adListener.onAdInit(adData, adData.adId);
                vunglePub.init(activity, SdkConfig.vungleAppId, new String[]{SdkConfig.vunglePlacementIds.get(AdType.TYPE_INTERSTITIAL),SdkConfig.vunglePlacementIds.get(AdType.TYPE_VIDEO)}, createInitListener());
                vunglePub.clearAndSetEventListeners(createEventListener());
            } catch (final Exception e) {
                loading = false;
                adListener.onAdError(adData, "load ad！", e);
            }
        }

        // Start-load is reported on every initSdk call, repeat loads included.
        adListener.onAdStartLoad(adData);
        // load the placement unless it is already playable
        if (currentAdType.equals(AdType.TYPE_VIDEO)) {
            // A placement that already has a playable ad is not requested again.
            if (!vunglePub.isAdPlayable(videoPlacement)) {
                vunglePub.loadAd(videoPlacement);
            }
        } else {
            if (!vunglePub.isAdPlayable(interstitialPlacement)) {
                vunglePub.loadAd(interstitialPlacement);
            }
        }
    }

    private VungleInitListener createInitListener() {
        return new VungleInitHandler(this);
    }

    private VungleAdEventListener createEventListener() {
        return new VungleEventHandler(this);
    }

    @Override
    public boolean isReady() {
        // always return false for vungle interstitial
        return false;
    }

    public boolean isAdPlayable(final String adType) {
        if (null != vunglePub) {
            try {
                // Returns false when VunglePub does not exist yet, when the type has no configured
                // placement ad, or when the check throws.
                return vunglePub.isAdPlayable(SdkConfig.vunglePlacementIds.get(adType));
            } catch (final Exception e) {
                adListener.onAdError(adData, "Vungle load Exception", e);
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return "nvungle";
    }

    public void showAd(final String adType) {
        // The type is stamped on adData before any check, so the event handler and listeners see
        // it even if nothing plays.
        adData.type = adType;
        if (null != vunglePub) {
            try {
                // If the placement is not playable, nothing is shown and nothing is reported.
                if (vunglePub.isAdPlayable(SdkConfig.vunglePlacementIds.get(adType))) {
                    final AdConfig overrideConfig = new AdConfig();
                    if (AdType.TYPE_VIDEO.equals(adType)) {
                        // Video plays are marked incentivized, follow the video's orientation and
                        // start with the back button disabled; interstitials use a default
                        // AdConfig.
                        overrideConfig.setIncentivizedUserId("Reward");
                        overrideConfig.setOrientation(Orientation.matchVideo);
                        overrideConfig.setBackButtonImmediatelyEnabled(false);
                    }
                    vunglePub.playAd(SdkConfig.vunglePlacementIds.get(adType), overrideConfig);
                }
            } catch (Exception e) {
                adListener.onAdError(adData, "show vungle" + adType + " Exception", e);
            }
        }
    }

    @Override
    public void onResume(final Activity activity) {
        if (null != vunglePub) {
            try {
                vunglePub.onResume();
            } catch (final Exception e) {
                adListener.onAdError(adData, "onResume Exception", e);
            }
        }
    }

    @Override
    public void onPause(final Activity activity) {
        if (null != vunglePub) {
            try {
                vunglePub.onPause();
            } catch (final Exception e) {
                adListener.onAdError(adData, "onPause Exception", e);
            }
        }
    }    
}
