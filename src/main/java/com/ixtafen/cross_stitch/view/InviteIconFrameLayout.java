/*
 * A FrameLayout that, after normal measuring, cuts its height so it is no taller than its
 * background drawable's aspect ratio allows at the given width.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class InviteIconFrameLayout extends FrameLayout {
    public InviteIconFrameLayout(Context context) {
        this(context, null);
    }

    public InviteIconFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteIconFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are read from the specs, not from super's measured result. A zero size in either
        // spec leaves super's measurement untouched. Children keep the sizes super measured them
        // with, because they are not measured again after the height is cut.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        Drawable background = getBackground();
        if (width > 0 && height > 0 && background != null) {
            // The ratios are compared by cross-multiplying. With a 300x200 spec and a 600x200
            // background, 300*200 < 600*200, so the height becomes 300*200/600 = 100. Height is
            // only ever shortened, never grown.
            if (width * background.getIntrinsicHeight() < background.getIntrinsicWidth() * height) {
                setMeasuredDimension(width, width * background
                        .getIntrinsicHeight() / background.getIntrinsicWidth());
            }
        }
    }
}
