/*
 * Keeps the sibling with id right_text exactly as wide as this video view by copying its measured
 * width into that view each time the video view is measured.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.ixtafen.cross_stitch.R;

public class VideoViewLand extends VideoView{
    public VideoViewLand(Context context) {
        this(context, null);
    }

    public VideoViewLand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewLand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero width, as before any size is known, leaves the text view's width unchanged; the
        // parent must contain a right_text view.
        if (getMeasuredWidth() > 0) {
            View rightTxt = ((View) getParent()).findViewById(R.id.right_text);
            rightTxt.getLayoutParams().width = getMeasuredWidth();
            rightTxt.requestLayout();
        }
    }
}
