/*
 * An image view that fits its bitmap inside the parent's width and height specs while keeping the
 * bitmap's aspect ratio, shrinking whichever side would otherwise overflow.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class GalleryImageView extends AppCompatImageView {
    public GalleryImageView(Context context) {
        this(context, null);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            // Cross-multiplying compares the aspect ratios. A 1000x800 spec with a 400x400 image
            // gives 400*1000 > 400*800, so the width becomes 400*800/400 = 800 and the result is
            // 800x800.
            if (drawable.getIntrinsicHeight() * width > drawable.getIntrinsicWidth() * height) {
                width = drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight();
            } else {
                height = drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
            }
            setMeasuredDimension(width, height);
        }
    }
}
