/*
 * Receives Vungle publisher ad events for VungleNetwork and writes into that adapter's shared
 * state. Each callback first maps the event's placement id onto adData.type, so later listeners
 * and logs see the interstitial or video type of the event. Callbacks that end an ad cycle clear
 * the adapter's loading flag, then forward to adListener.
 */
package ad.network;

import com.ew.sdk.plugin.AdType;
import com.vungle.publisher.VungleAdEventListener;

class VungleEventHandler implements VungleAdEventListener {
    final VungleNetwork adapter;

    VungleEventHandler(final VungleNetwork adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdEnd(final String s, final boolean wasSuccessfulView, final boolean wasCallToActionClicked) {
        // Clearing loading lets the next VungleNetwork.loadAd call go ahead.
        adapter.loading = false;

        // An id matching neither placement leaves the type unchanged; if both placement ids were
        // equal, video wins because it is checked second.
        if (VungleNetwork.interstitialPlacement.equals(s)) {
            adapter.adData.type = AdType.TYPE_INTERSTITIAL;
        }
        if (VungleNetwork.videoPlacement.equals(s)) {
            adapter.adData.type = AdType.TYPE_VIDEO;
        }

        if (wasCallToActionClicked) {
            // Only the click forward checks adListener for null; the other calls here assume it is
            // set.
            if (null != adapter.adListener)
                adapter.adListener.onAdClicked(adapter.adData);
        }
        if (wasSuccessfulView) {
            // A reward needs both a successful view and the video type; the close event follows
            // for every ad end.
            if (AdType.TYPE_VIDEO.equals(adapter.adData.type)) {
                adapter.adListener.onRewarded(adapter.adData);
            }
        }

        adapter.adListener.onAdClosed(adapter.adData);
    }

    @Override
    public void onAdStart(final String s) {

        if (VungleNetwork.interstitialPlacement.equals(s)) {
            adapter.adData.type = AdType.TYPE_INTERSTITIAL;
        }
        if (VungleNetwork.videoPlacement.equals(s)) {
            adapter.adData.type = AdType.TYPE_VIDEO;
        }

        adapter.adListener.onAdShow(adapter.adData);
    }

    @Override
    public void onUnableToPlayAd(final String s, final String reason) {
        if (VungleNetwork.interstitialPlacement.equals(s)) {
            adapter.adData.type = AdType.TYPE_INTERSTITIAL;
        }
        if (VungleNetwork.videoPlacement.equals(s)) {
            adapter.adData.type = AdType.TYPE_VIDEO;
        }
        adapter.loading = false;
        // A failed play is reported twice, first as no-fill and then as an error carrying Vungle's
        // reason.
        adapter.adListener.onAdNoFound(adapter.adData);
        adapter.adListener.onAdError(adapter.adData, reason, null);
    }

    @Override
    public void onAdAvailabilityUpdate(String s, boolean isAdAvailable) {
        if (VungleNetwork.interstitialPlacement.equals(s)) {
            adapter.adData.type = AdType.TYPE_INTERSTITIAL;
        }
        if (VungleNetwork.videoPlacement.equals(s)) {
            adapter.adData.type = AdType.TYPE_VIDEO;
        }
        // An availability update of false is ignored, and the loading flag stays as it is.
        if (isAdAvailable) {
            adapter.loading = false;
            // The logged placement id is looked up with the type that was just set from the event.
            SdkLog.logAd("nvungle", adapter.adData.type, SdkConfig.vunglePlacementIds.get(adapter.adData.type));
            adapter.adListener.onAdLoadSucceeded(adapter.adData);
        }
    }
}
