/*
 * Maps each page's distance from the centre to its scale and alpha.
 */
package com.ixtafen.cross_stitch.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shows the gallery's pages as cards: the side pages shrink and fade as they move away.
 */
public class CardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // Clamped to 1, so pages farther away stay at the minimum; e.g. position -0.5 gives scale
        // 0.925 and alpha 0.8.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
