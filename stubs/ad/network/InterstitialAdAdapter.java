/*
 * Stand-in for the ad SDK's base of interstitial ad adapters.
 */
package ad.network;

public abstract class InterstitialAdAdapter extends AdAdapter {
}
