/*
 * Draws the bg resource with a pattern bitmap over it at alpha 35, filling the view, once
 * setPixelBitmap has supplied the pattern. Before stretching, both images are cut from their top
 * edge to the view's aspect ratio.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.cross_stitch.R;

public class ShareAnimatorBgView extends View {
    private Bitmap backgroundBitmap, pixelBitmap;
    private Paint paint;

    public ShareAnimatorBgView(Context context) {
        this(context, null);
    }

    public ShareAnimatorBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareAnimatorBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Decoded once at construction and kept for every draw.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        paint = new Paint();
        paint.setAlpha(35);
    }

    public void setPixelBitmap(Bitmap pixelBitmap) {
        this.pixelBitmap = pixelBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pixelBitmap != null) {
            Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            Rect src = new Rect();
            // A background wider than the view is drawn unscaled from the origin, and the canvas
            // cuts off its overflow.
            if (canvas.getWidth() < backgroundBitmap.getWidth()) {
                // View本身宽度小于背景图宽度时
                canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            } else {
                // View宽度大于等于背景图宽度时
                src.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getWidth() * canvas.getHeight() / canvas.getWidth());
                canvas.drawBitmap(backgroundBitmap, src, dst, null);
            }
            // As for the bg, the source height keeps the view's aspect ratio.
            src.set(0, 0, pixelBitmap.getWidth(), pixelBitmap.getWidth() * canvas.getHeight() / canvas.getWidth());
            canvas.drawBitmap(pixelBitmap, src, dst, paint);
        }
    }
}
