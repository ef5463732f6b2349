/*
 * Stand-in for the Vungle 5.x publisher SDK (an ad service, not served here): it never has an ad.
 * init reports a failure, a load reports that the placement can't be played ("no fill"), and no
 * placement is ever playable.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {

    private static final VunglePub instance = new VunglePub();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<VungleAdEventListener> listeners = new ArrayList<>();

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId, String[] placements, final VungleInitListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new Exception("no fill"));
            }
        });
        return true;
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public boolean isAdPlayable(String placementId) {
        return false;
    }

    public void loadAd(final String placementId) {
        for (final VungleAdEventListener l : new ArrayList<>(listeners)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onUnableToPlayAd(placementId, "no fill");
                }
            });
        }
    }

    /**
     * playAd ignores the config and only repeats loadAd's "no fill" report to every listener,
     * where the real SDK plays the placement's ad.
     */
    public void playAd(String placementId, AdConfig config) {
        loadAd(placementId);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
