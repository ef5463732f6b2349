/*
 * Animates a pattern being stitched. Each pixel of the pattern bitmap is drawn as a tinted copy of
 * the pattern raw image, scaled to a cell, into an offscreen bitmap that onDraw stretches over the
 * view. setPixelBitmap must come before measuring, since onMeasure sizes the offscreen bitmap from
 * it, and startAnimation needs both that bitmap and an order list. startAnimation clears the
 * offscreen bitmap and fills cells in list order on a worker thread, while onDraw keeps
 * invalidating until the worker clears drawing.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.util.BallRenderer;
import com.ixtafen.cross_stitch.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAnimatorView extends View {
    private Bitmap canvasBitmap, pixelBitmap;
    /**
     * Cell image scaled to a dimen_10dp square; it stays null, as does cellSrcRect, if reading the
     * raw resource throws IOException.
     */
    private Bitmap cellBitmap;
    private Canvas canvas;

    private int scaledWidth, scaledHeight;
    private int cellScale;
    private int pixelWidth, pixelHeight;

    /**
     * Set before the worker starts and cleared by the worker after the last cell is drawn; while
     * it is true, each onDraw schedules another.
     */
    private boolean drawing;

    private Rect cellSrcRect;
    private Rect cellDstRect;
    private Rect canvasSrcRect;
    private Rect canvasDstRect;

    /**
     * Tinted cell images keyed by ARGB color, so each distinct color is tinted once.
     */
    private Map<Integer, Bitmap> cellCache;
    private List<Integer> orderList;

    public ShareAnimatorView(Context context) {
        this(context, null);
    }

    public ShareAnimatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCells();
    }

    private void initCells() {
        cellCache = new HashMap<>();

        cellDstRect = new Rect();
        InputStream inputStream = null;
        try {
            inputStream = getResources().openRawResource(R.raw.pattern);
            byte[] bytes = StreamUtil.readBytes(inputStream);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);

            int cellSize = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
            cellBitmap = Bitmap.createScaledBitmap(bitmap, cellSize, cellSize, true);

            cellSrcRect = new Rect(0, 0, cellSize, cellSize);
        } catch (IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void setPixelBitmap(Bitmap pixelBitmap) {
        this.pixelBitmap = pixelBitmap;
        pixelHeight = pixelBitmap.getHeight();
        pixelWidth = pixelBitmap.getWidth();
    }

    public void setOrderList(List<Integer> orderList) {
        this.orderList = orderList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int targetWidth = MeasureSpec.getSize(widthMeasureSpec);
        int targetHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (targetWidth > 0 && targetHeight > 0 && pixelBitmap != null) {
            // 每个像素放大为整数倍大小的格子，保证铺满视图
            cellScale = Math.max(targetWidth / pixelBitmap.getWidth() + 1, targetHeight / pixelBitmap.getHeight() + 1);

            scaledWidth = pixelBitmap.getWidth() * cellScale;
            scaledHeight = pixelBitmap.getHeight() * cellScale;

            // The bitmap and source rect are replaced only when the scaled size changes; the
            // destination always follows the view.
            if (canvasBitmap == null || canvasBitmap.getWidth() != scaledWidth || canvasBitmap.getHeight() != scaledHeight) {
                canvasBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);

                canvasSrcRect = new Rect(0, 0, scaledWidth, scaledHeight);
            }
            canvasDstRect = new Rect(0, 0, targetWidth, targetHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvasBitmap != null) {
            canvas.drawBitmap(canvasBitmap, canvasSrcRect, canvasDstRect, null);
            if (drawing) {
                invalidate();
            }
        }
    }

    public void drawCell(int i, int j) {
        // i is the row and j the column, so the pixel is read at (j, i).
        int color = pixelBitmap.getPixel(j, i);
        Bitmap colorBitmap = cellCache.get(color);
        if (colorBitmap == null) {
            colorBitmap = BallRenderer.tint(cellBitmap, color);
            cellCache.put(color, colorBitmap);
        }

        int startX = cellScale * j;
        int startY = cellScale * i;
        // The cell image is stretched from cellSrcRect to a cellScale square at the cell's
        // position: with cellScale 8, the cell at row 2, column 5 covers (40, 16, 48, 24).
        cellDstRect.set(startX, startY, startX + cellScale, startY + cellScale);
        canvas.drawBitmap(colorBitmap, cellSrcRect, cellDstRect, null);
    }

    public void startAnimation() {
        if (orderList != null) {
            drawing = true;
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < orderList.size(); i++) {
                        int position = orderList.get(i);
                        // Each entry is a row-major index: with a pattern 40 wide, 85 means row 2,
                        // column 5.
                        int x = position / pixelWidth;
                        int y = position % pixelWidth;
                        drawCell(x, y);
                        // A 1 ms pause every tenth cell, counting from the first, spreads the
                        // filling over several frames.
                        if (i % 10 == 0) {
                            SystemClock.sleep(1);
                        }
                    }
                    drawing = false;
                }
            }).start();
        }
    }
}
