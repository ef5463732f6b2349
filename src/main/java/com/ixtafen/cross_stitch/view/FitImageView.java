/*
 * An image view that stretches its bitmap with FIT_XY and derives its height from its measured
 * width, so the bitmap keeps its proportions. A styleable attribute read at construction decides
 * whether the bitmap is drawn with filtering.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixtafen.cross_stitch.R;

public class FitImageView extends AppCompatImageView {
    private boolean filterBitmap = false;

    public FitImageView(Context context) {
        this(context, null);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only the attribute at index 0 of the styleable is read. filterBitmap stays false when
        // that attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FitImageView, defStyleAttr, 0);
        if (ta != null) {
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attrId = ta.getIndex(i);
                // first attribute of the FitImageView styleable
                if (attrId == 0) {
                    filterBitmap = ta.getBoolean(attrId, false);
                }
            }
            // recycle hands the TypedArray back for reuse, so it must follow the last read.
            ta.recycle();
        }
        // FIT_XY is applied after the attributes are read, so it overrides any scaleType set in
        // XML.
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            drawable.setFilterBitmap(filterBitmap);
            // Height is the width scaled by the bitmap's height/width ratio. For example, width
            // 720 and a 400x300 bitmap give 720*300/400 = 540. The filtering flag is reapplied on
            // every measure.
            setMeasuredDimension(width, width * bitmap.getHeight() / bitmap.getWidth());
        }
    }
}
