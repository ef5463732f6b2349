/*
 * Stand-in for Unity Ads 2.0.x's IUnityAdsExtendedListener.
 */
package com.unity3d.ads.mediation;

import com.unity3d.ads.IUnityAdsListener;

public interface IUnityAdsExtendedListener extends IUnityAdsListener {
    void onUnityAdsClick(String placementId);
}
