/*
 * A spinner that draws ten rounded bars around the view center and redraws every 50 ms through a
 * Handler, shifting each bar's opacity per frame so the brightest bar appears to travel around the
 * ring. onMeasure sizes the bar from the width, and every onDraw schedules the next frame, so the
 * animation keeps running while the view is drawn.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {
    private Paint paint;
    private RectF rect;
    private int height, step;
    private float radius;
    private int alpha;
    /**
     * Each message only invalidates the view, which triggers the next onDraw, and onDraw in turn
     * posts the next message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
        alpha = 0x1A;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The bar is a tenth of the width wide and three tenths tall, centered horizontally at the
        // top, with its ends rounded by radius step/2. For example, width 200 gives a 20x60 bar
        // from x 90 to 110.
        step = width / 10;
        height = 3 * step;
        rect.set((width - step) / 2f, 0, (width + step) / 2f, height);
        radius = step / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The starting alpha drops by 10 each frame and wraps back to 126 once it falls below 26.
        // The first frame therefore starts at 126, and frames cycle 126, 116, … 26.
        alpha -= 10;
        if (alpha < 0x1A) {
            alpha = 0x7E;
        }
        int step = this.alpha;
        // Bar i is rotated 36*i degrees about the center, and each following bar is 10 more
        // opaque, wrapping to 26 once above 130. As the starting alpha shifts, the pattern moves
        // around the ring.
        for (int i = 0; i < 10; i++) {
            canvas.save();
            canvas.rotate(36 * i, canvas.getWidth() / 2, canvas.getHeight() / 2);
            paint.setAlpha(step);
            canvas.drawRoundRect(rect, radius, radius, paint);
            step += 10;
            if (step > 0x82) {
                step = 0x1A;
            }
            canvas.restore();
        }
        // Any pending frame is removed first, so repeated draws leave at most one message
        // scheduled.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 50);
    }
}
