/*
 * Fits the frame to the img bitmap and rounds its corners. onMeasure computes the fitted size and
 * forces each child to it. dispatchDraw runs once after all children have been drawn, so the
 * corner tiles cover whatever lies beneath them.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtafen.cross_stitch.R;

/**
 * Sizes itself to the aspect ratio of the img bitmap within the available space, plus a
 * cornerRadius border on each side, and draws the corner masks over its children.
 */
public class ShareFrameLayoutLand extends FrameLayout {

    /**
     * Border width and corner tile size in pixels, taken from dimen_2dp.
     */
    private int cornerRadius;
    private Bitmap cornerTopLeft;
    private Bitmap cornerBottomLeft;
    private Bitmap cornerTopRight;
    private Bitmap cornerBottomRight;

    public ShareFrameLayoutLand(Context context) {
        this(context, null);
    }

    public ShareFrameLayoutLand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareFrameLayoutLand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCorners();
    }

    private void initCorners() {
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
        // Each tile is white with a quarter circle erased around its inner corner, leaving white
        // only in the outer corner.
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ImageView child = (ImageView) findViewById(R.id.img);
        // findViewById also searches nested children. Without an img holding a BitmapDrawable, the
        // size from super.onMeasure stands and the children keep their parameters.
        if (child == null || child.getDrawable() == null || !(child.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - cornerRadius * 2;
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - cornerRadius * 2;

        BitmapDrawable bitmapDrawable = (BitmapDrawable) child.getDrawable();
        int width, height;
        // A cross-multiplied aspect test avoids division. With a 1000x600 spec and radius 4 the
        // space is 992x592, and a 400x300 bitmap gives 300 * 992 > 400 * 592, so the height fills:
        // width is 400 * 592 / 300 + 8 = 797 and height is 600.
        if (bitmapDrawable.getIntrinsicHeight() * maxWidth > bitmapDrawable.getIntrinsicWidth() * maxHeight) {
            width = bitmapDrawable.getIntrinsicWidth() * maxHeight / bitmapDrawable.getIntrinsicHeight() + cornerRadius * 2;
            height = maxHeight + cornerRadius * 2;
        } else {
            // Otherwise the width fills: a 400x100 bitmap in the same space gives a height of 100
            // * 992 / 400 + 8 = 256 and a width of 1000.
            height = bitmapDrawable.getIntrinsicHeight() * maxWidth / bitmapDrawable.getIntrinsicWidth() + cornerRadius * 2;
            width = maxWidth + cornerRadius * 2;
        }
        setMeasuredDimension(width, height);
        // Every child is given the computed size through its layout params, and measured again.
        for (int i = 0; i < getChildCount(); i++) {
            // The layout params are changed in place, so the fitted size stays in them until it is
            // changed again.
            getChildAt(i).getLayoutParams().width = width;
            getChildAt(i).getLayoutParams().height = height;
        }
        // Children are measured at the full frame size, border included.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Tiles sit cornerRadius in from each edge, in the same places ShareFrameLayout uses, but
        // here they cover every child.
        canvas.drawBitmap(cornerTopLeft, cornerRadius, cornerRadius, null);
        canvas.drawBitmap(cornerTopRight, getWidth() - cornerRadius * 2, cornerRadius, null);
        canvas.drawBitmap(cornerBottomLeft, cornerRadius, getHeight() - cornerRadius * 2, null);
        canvas.drawBitmap(cornerBottomRight, getWidth() - cornerRadius * 2, getHeight() - cornerRadius * 2, null);
    }
}
