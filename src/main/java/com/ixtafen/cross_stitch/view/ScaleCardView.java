/*
 * While clipping is true, draws the card's children through an offscreen bitmap, shifting them up
 * and left and then erasing everything right of x 250 and below y 250 in fixed pixels. drawChild
 * renders each child into the reused bitmap, copies it onto the card and clears the two regions.
 * onDraw clears the same regions from the card's own drawing, so only the top-left 250 by 250
 * pixels stay visible.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

public class ScaleCardView extends CardView {

    private Paint clearPaint;
    private RectF rightHalf;
    private RectF bottomHalf;
    private Bitmap clipBitmap;
    private Canvas clipCanvas;
    boolean clipping = false;

    public ScaleCardView(Context context) {
        this(context, null);
    }

    public ScaleCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        clearPaint = new Paint();
        clearPaint.setColor(Color.BLACK);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        rightHalf = new RectF();
        bottomHalf = new RectF();

        // Fixed pixel rectangles, independent of the view's size; their union is everything
        // outside the top-left quarter of a 500 by 500 area.
        rightHalf.set(250, 0, 500, 500);
        bottomHalf.set(0, 250, 500, 500);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clipping) {
            canvas.drawRect(rightHalf, clearPaint);
            canvas.drawRect(bottomHalf, clearPaint);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result;
        if (clipping) {
            // The offscreen bitmap matches the target canvas and is rebuilt only when that size
            // changes; a reused one is cleared so the previous child does not show through.
            if (clipBitmap == null || clipBitmap.getWidth() != canvas.getWidth() || clipBitmap.getHeight() != canvas.getHeight()) {
                clipBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                clipCanvas = new Canvas(clipBitmap);
            } else {
                clipCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            result = super.drawChild(clipCanvas, child, drawingTime);

            // The offset is -250 / 4 = -62.5 on both axes, so the child's point (62.5, 62.5) lands
            // at the card's origin.
            canvas.drawBitmap(clipBitmap, -rightHalf.width() / 4, -bottomHalf.height() / 4, null);
            canvas.drawRect(rightHalf, clearPaint);
            canvas.drawRect(bottomHalf, clearPaint);
        } else {
            result = super.drawChild(canvas, child, drawingTime);
        }
        return result;
    }
}
