/*
 * Stand-in for the ad SDK's base of video ad adapters.
 */
package ad.network;

public abstract class VideoAdAdapter extends AdAdapter {

    public boolean isEnabled() {
        return adData != null && adData.adId != null && adData.adId.length() > 0;
    }

    public abstract void show();
}
