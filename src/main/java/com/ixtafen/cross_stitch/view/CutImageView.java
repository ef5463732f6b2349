/*
 * An ImageView that draws a rounded outline in a highlight color over its image while the view is
 * selected.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixtafen.cross_stitch.R;

public class CutImageView extends ImageView {
    private Paint paint;
    private RectF rect;
    private float radius;

    public CutImageView(Context context) {
        this(context, null);
    }

    public CutImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        radius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dimen_1dp));
        paint.setColor(0xFFF6F24E);
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_6dp);
        int size = getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
        // The outline box comes from fixed dimensions, not from the view's measured size. It spans
        // 6dp to 34dp on both axes, which fits a 40dp view with 6dp margins.
        rect = new RectF(padding, padding, size - padding, size - padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn after super.onDraw, so it shows over the image.
        super.onDraw(canvas);
        // isSelected is View's own selection state. View.setSelected invalidates when that state
        // changes, so the outline appears or disappears on the next draw.
        if (isSelected()) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
