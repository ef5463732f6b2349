/*
 * A palette swatch view built through an offscreen buffer. Each draw layers an optional highlight
 * fill, a tinted ball image, an outline, a bottom icon, a one-character symbol and a finished or
 * protected badge into the buffer, then scales the buffer onto the view. The constructor fixes the
 * view size, allocates the buffer from the source bitmap and precomputes the text position.
 * setData must run before anything shows, because onDraw draws nothing while ballImage is null.
 * Touches only change alpha and are then passed on to View's own handling.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.util.BallRenderer;
import com.ixtafen.cross_stitch.util.DeviceUtils;

public class ColorBallView extends View {
    private Bitmap ballImage;
    private Bitmap bottomIcon;
    private Bitmap finishedIcon;
    private Bitmap protectedIcon;
    private RectF cornerRect;
    private boolean selected;
    private Bitmap sourceBitmap;
    private float textX, textY;
    private int ballWidth, ballHeight;
    private Bitmap buffer;
    private Rect srcRect, dstRect;
    private char label;
    private boolean finished;
    private boolean protect;
    private float cornerRadius;
    private Canvas bufferCanvas;
    private Paint paint;
    private int padding;
    private boolean keepAspect;

    public ColorBallView(Context context, Bitmap sourceBitmap, Bitmap finishedIcon, Bitmap protectedIcon, Bitmap bottomIcon, int ballWidth, boolean keepAspect) {
        super(context, null, 0);
        this.keepAspect = keepAspect;
        padding = getResources().getDimensionPixelOffset(R.dimen.dimen_1dp);
        this.ballWidth = ballWidth;
        // With keepAspect, the inner area keeps the source bitmap's proportions and the padding is
        // added back on both sides. For example, ballWidth 50, padding 2 and a 48x96 source give
        // (50-4)*96/48+4 = 96. Without keepAspect the view is square.
        this.ballHeight = keepAspect ? (this.ballWidth - 2 * padding) * sourceBitmap.getHeight() / sourceBitmap.getWidth() + 2 * padding
                : this.ballWidth;
        this.finishedIcon = finishedIcon;
        this.protectedIcon = protectedIcon;
        this.bottomIcon = bottomIcon;
        this.sourceBitmap = sourceBitmap;
        // The buffer keeps the source resolution plus padding on every side. dstRect later scales
        // it to ballWidth by ballHeight.
        buffer = Bitmap.createBitmap(this.sourceBitmap.getWidth() + padding * 2, this.sourceBitmap.getHeight() + padding * 2, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
        srcRect = new Rect(0, 0, buffer.getWidth(), buffer.getHeight());
        dstRect = new Rect(0, 0, this.ballWidth, ballHeight);
        cornerRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sourceBitmap.getWidth() * 0.4f);
        paint.setFakeBoldText(true);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The label is centered in the source's lower-left quarter. textX is a quarter of the
        // width in, with integer division dropping any remainder. textY puts the glyph's vertical
        // middle a quarter width above the bottom, because subtracting (ascent+descent)/2 moves
        // the baseline down by half the glyph height. Text size is 40% of the source width.
        textX = sourceBitmap.getWidth() / 4 + padding;
        textY = sourceBitmap.getHeight() - sourceBitmap.getWidth() / 4f + padding - (fontMetrics.ascent + fontMetrics.descent) / 2;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
        invalidate();
    }

    public void setProtected(boolean protect) {
        // No invalidate is called here, so the badge changes only at the next redraw triggered by
        // something else.
        this.protect = protect;
    }

    public void setData(int color, char label, boolean selected, boolean finished, boolean protect) {
        // The corner radius is only read here, so it stays 0 until setData runs. onDraw draws
        // nothing before then anyway.
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        // The previous ballImage (null on the first call) is handed to BallRenderer with the color
        // and radius, and the returned bitmap is what onDraw paints.
        ballImage = BallRenderer.render(sourceBitmap, ballImage, color, cornerRadius);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        // This DST_OVER mode lasts only until the next onDraw, which resets the xfermode before
        // drawing into the buffer.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        this.selected = selected;
        this.finished = finished;
        this.label = label;
        this.protect = protect;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's specs are ignored: the view always measures ballWidth by ballHeight.
        setMeasuredDimension(ballWidth, ballHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ballImage != null) {
            // The buffer is reused across draws, so it is cleared to transparent first. Otherwise
            // highlight or badge pixels from an earlier state would remain.
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint.setXfermode(null);

            if (selected) {
                // The highlight fills the whole buffer, and the padding left around the ball lets
                // it show as a border.
                cornerRect.set(0, 0, bufferCanvas.getWidth(), bufferCanvas.getHeight());
                paint.setColor(0xFFF6F24E);
                paint.setStyle(Paint.Style.FILL);
                bufferCanvas.drawRoundRect(cornerRect, cornerRadius, cornerRadius, paint);
            }

            bufferCanvas.drawBitmap(ballImage, padding, padding, null);
            paint.setColor(0x99C4C4C4);
            paint.setStyle(Paint.Style.STROKE);
            // The outline stroke is one padding wide and centered on the ball's edge.
            paint.setStrokeWidth(padding);
            bufferCanvas.drawRoundRect(new RectF(padding, padding, padding + ballImage.getWidth(), padding + ballImage.getHeight()), cornerRadius, cornerRadius, paint);
            paint.setStrokeWidth(0);
            paint.setColor(Color.WHITE);
            bufferCanvas.drawBitmap(bottomIcon, padding, bufferCanvas.getHeight() - padding - bottomIcon.getHeight(), null);
            paint.setStyle(Paint.Style.FILL);
            // label is used as an index into CrossStitchView.symbols, not as the character itself.
            // Its char value must therefore be below the array length. One symbol is drawn in
            // white at the precomputed position.
            bufferCanvas.drawText(CrossStitchView.symbols, label, 1, textX, textY, paint);

            // The finished badge takes priority. The protected badge appears only on unfinished
            // swatches, and both sit in the bottom-right corner inside the padding.
            if (finished) {
                bufferCanvas.drawBitmap(finishedIcon, bufferCanvas.getWidth() - finishedIcon.getWidth() - padding, bufferCanvas.getHeight() - finishedIcon.getHeight() - padding, null);
            } else if (protect) {
                bufferCanvas.drawBitmap(protectedIcon, bufferCanvas.getWidth() - protectedIcon.getWidth() - padding, bufferCanvas.getHeight() - protectedIcon.getHeight() - padding, null);
            }

            // The whole buffer is scaled into dstRect. The xfermode was cleared at the top of
            // onDraw, so the copy composites normally.
            canvas.drawBitmap(buffer, srcRect, dstRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Press dims the view to half alpha. Release, cancel, or a move that
        // DeviceUtils.isTouchInside reports as outside restores full alpha. The event still
        // reaches View.onTouchEvent, so clicks work as usual.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!DeviceUtils.isTouchInside(this, event)) {
                    setAlpha(1f);
                }
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(1f);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
