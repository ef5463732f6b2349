/*
 * Stand-in for the ad SDK's common base of ad network adapters: the host SDK sets the listener
 * and hands each load its AdData.
 */
package ad.network;

import android.app.Activity;

public abstract class AdAdapter {

    AdData adData;
    AdAdapterListener adListener;

    public void setAdListener(AdAdapterListener listener) {
        adListener = listener;
    }

    public void loadAd(AdData adData) {
        this.adData = adData;
    }

    public abstract boolean isReady();

    public abstract String getName();

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
