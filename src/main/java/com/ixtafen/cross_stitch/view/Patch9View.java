/*
 * Sizes a frame layout to the aspect ratio of its bitmap background and pads its content by
 * fractions of that size. The four ratios are read from the Patch9View styled attributes at
 * construction, and onMeasure applies them after keeping the measured width.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixtafen.cross_stitch.R;

public class Patch9View extends FrameLayout {

    /**
     * Fraction of the measured width used as left padding; it is 0 when the attribute is absent,
     * as are the other three ratios.
     */
    private float leftRatio;
    private float topRatio;
    private float rightRatio;
    private float bottomRatio;

    public Patch9View(Context context) {
        this(context, null);
    }

    public Patch9View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Patch9View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Patch9View, defStyleAttr, 0);
        if (typedArray != null) {
            leftRatio = typedArray.getFloat(1, 0F);
            topRatio = typedArray.getFloat(3, 0F);
            rightRatio = typedArray.getFloat(2, 0F);
            bottomRatio = typedArray.getFloat(0, 0F);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable drawable = getBackground();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width or a bitmap background, the size from super.onMeasure stands and no
        // padding is set.
        if (width == 0 || drawable == null || !(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // Integer arithmetic, multiplying first: width 300 with a 600x400 bitmap gives 300 * 400 /
        // 600 = 200, and a leftRatio of 0.1 then gives a left padding of 30.
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        setPadding((int) (width * leftRatio), (int) (height * topRatio), (int) (width * rightRatio), (int) (height * bottomRatio));
        setMeasuredDimension(width, height);
    }
}
