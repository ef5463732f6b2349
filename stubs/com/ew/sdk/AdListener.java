/*
 * Stand-in for the closed ad SDK's AdListener: every callback does nothing unless overridden.
 */
package com.ew.sdk;

import com.ew.sdk.data.AdBase;

public abstract class AdListener {
    public void onAdLoadSucceeded(AdBase ad) {
    }

    public void onAdNoFound(AdBase ad) {
    }

    public void onAdError(AdBase ad, String message, Exception e) {
    }

    public void onAdClosed(AdBase ad) {
    }

    public void onAdClicked(AdBase ad) {
    }

    public void onRewarded(AdBase ad) {
    }
}
