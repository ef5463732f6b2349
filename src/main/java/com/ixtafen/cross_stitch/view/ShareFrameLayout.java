/*
 * Masks the corners of the child with id img. At construction, four tiles of cornerRadius size are
 * painted white with a quarter circle erased, and drawChild draws them over that child after it
 * has been drawn. Other children are drawn unchanged.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtafen.cross_stitch.R;

public class ShareFrameLayout extends FrameLayout {

    private int cornerRadius;
    private Bitmap cornerTopLeft;
    private Bitmap cornerBottomLeft;
    private Bitmap cornerTopRight;
    private Bitmap cornerBottomRight;

    public ShareFrameLayout(Context context) {
        this(context, null);
    }

    public ShareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCorners();
    }

    private void initCorners() {
        // Radius in pixels from dimen_2dp; it sets both the tile size and the inset of the tiles.
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cornerTopLeft = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerTopRight = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerBottomLeft = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerBottomRight = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(cornerTopLeft);
        canvas.drawColor(Color.WHITE);
        // The circle is centered on the tile's inner corner, so CLEAR leaves white only in the
        // outer corner, the part that rounds the image; each of the other three tiles moves the
        // center to its own inner corner.
        canvas.drawCircle(cornerRadius, cornerRadius, cornerRadius, paint);

        canvas = new Canvas(cornerTopRight);
        canvas.drawColor(Color.WHITE);
        canvas.drawCircle(0, cornerRadius, cornerRadius, paint);

        canvas = new Canvas(cornerBottomLeft);
        canvas.drawColor(Color.WHITE);
        canvas.drawCircle(cornerRadius, 0, cornerRadius, paint);

        canvas = new Canvas(cornerBottomRight);
        canvas.drawColor(Color.WHITE);
        canvas.drawCircle(0, 0, cornerRadius, paint);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child.getId() == R.id.img) {
            // Tiles sit cornerRadius in from each edge: with a radius of 4 pixels in a layout 200
            // pixels wide, the top-left tile covers (4, 4)-(8, 8) and the top-right one covers
            // (192, 4)-(196, 8).
            canvas.drawBitmap(cornerTopLeft, cornerRadius, cornerRadius, null);
            canvas.drawBitmap(cornerTopRight, getWidth() - cornerRadius * 2, cornerRadius, null);
            canvas.drawBitmap(cornerBottomLeft, cornerRadius, getHeight() - cornerRadius * 2, null);
            canvas.drawBitmap(cornerBottomRight, getWidth() - cornerRadius * 2, getHeight() - cornerRadius * 2, null);
        }
        return result;
    }
}
