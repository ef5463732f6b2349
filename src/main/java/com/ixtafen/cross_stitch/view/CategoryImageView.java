/*
 * An image view that always center-crops and, while it holds a bitmap, sets its own height from
 * its measured width at a fixed ratio chosen by the portrait flag.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CategoryImageView extends AppCompatImageView {
    private boolean portrait = true;

    public CategoryImageView(Context context) {
        this(context, null);
    }

    public CategoryImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            drawable.setFilterBitmap(false);
            // Height is the width times 9/16 in portrait, else times 678/2048, with integer
            // truncation. Width 1080 gives 607 in portrait (607.5 truncated) and 357 otherwise
            // (357.54 truncated). Bitmap filtering is turned off just before this.
            setMeasuredDimension(width, width * (portrait ? 9 : 678) / (portrait ? 16 : 2048));
        }
    }

    public void setPortrait(boolean portrait) {
        // requestLayout makes onMeasure run again with the new ratio.
        this.portrait = portrait;
        requestLayout();
    }
}
