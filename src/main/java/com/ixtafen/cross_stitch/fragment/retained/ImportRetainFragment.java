/*
 * Holds the import screen's bitmaps, scale range, color counts and payment flag in a fragment kept
 * alive across configuration changes. A rebuilt screen reads back, through the getters, whatever
 * the last save call stored.
 */
package com.ixtafen.cross_stitch.fragment.retained;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Keeps the import screen's pictures and slider state across a rebuild of the screen.
 */
public class ImportRetainFragment extends Fragment {

    private Bitmap sourceBitmap, scaledBitmap, previewBitmap;
    private float minScale, maxScale, currentScale, previousScale;
    private int colorCount, previousColorCount;
    private boolean paymentRequired;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields, bitmaps included, through activity recreation
        // instead of building a new fragment.
        setRetainInstance(true);
    }

    /**
     * Overwrites every value at once. The parameter order differs from the field order, with
     * colorCount before previousScale and previewBitmap last, so callers must pass arguments in
     * exactly this order.
     */
    public void save(Bitmap sourceBitmap, Bitmap scaledBitmap, float minScale, float maxScale, float currentScale,
                     int colorCount, float previousScale, int previousColorCount, boolean paymentRequired, Bitmap previewBitmap) {
        this.sourceBitmap = sourceBitmap;
        this.scaledBitmap = scaledBitmap;
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.currentScale = currentScale;
        this.colorCount = colorCount;
        this.previousScale = previousScale;
        this.previousColorCount = previousColorCount;
        this.paymentRequired = paymentRequired;
        this.previewBitmap = previewBitmap;
    }

    /**
     * Before save is called, the bitmaps are null and the numbers and flag are 0 or false.
     */
    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getScaledBitmap() {
        return scaledBitmap;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public float getPreviousScale() {
        return previousScale;
    }

    public int getColorCount() {
        return colorCount;
    }

    public int getPreviousColorCount() {
        return previousColorCount;
    }

    public boolean isPaymentRequired() {
        return paymentRequired;
    }
}
