/*
 * Stand-in for the ad SDK's listener of an ad network adapter; the host SDK supplies it.
 */
package ad.network;

public interface AdAdapterListener {
    void onAdInit(AdData adData, String adId);

    void onAdStartLoad(AdData adData);

    void onAdLoadSucceeded(AdData adData);

    void onAdError(AdData adData, String message, Exception e);

    void onAdNoFound(AdData adData);

    void onAdShow(AdData adData);

    void onAdView(AdData adData);

    void onAdClicked(AdData adData);

    void onRewarded(AdData adData);

    void onAdClosed(AdData adData);
}
