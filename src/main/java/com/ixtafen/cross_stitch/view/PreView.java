/*
 * Renders a small preview of a stitch pattern. Each grid cell becomes one pixel of an offscreen
 * bitmap, which is stretched without filtering into a centered square of preview_size pixels over
 * a faint copy of the preview picture. loadPattern or drawBitmap must run first to build that
 * bitmap and its geometry; fillCell, setMark and updatePattern then change pixels in place.
 * drawRect moves a red outline over the cells in view and changes the parent's visibility and
 * alpha, while clear and setEnabled hide or show the parent. Redraws go through a handler, so
 * invalidate runs on the thread that constructed the view.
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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.bean.StitchPiece;
import com.ixtafen.cross_stitch.callback.PatternView;

import java.util.Map;

public class PreView extends View implements PatternView {

    private static String TAG = "PreView";

    /**
     * Side of the square drawing area in pixels, taken from the preview_size dimension.
     */
    private int size;
    /**
     * Offsets center the grid when it is not square; together with cellScale they map cell
     * coordinates to view pixels.
     */
    private float offsetX;
    private float offsetY;

    private boolean portrait;

    private Bitmap pixelBitmap;
    private Bitmap backgroundBitmap;
    private Paint cellPaint;
    private Paint backgroundPaint;
    private Canvas pixelCanvas;

    private Paint borderPaint;
    private RectF highlightRect;

    /**
     * True until the first drawRect after construction or clear; setEnabled shows the parent only
     * while this is false.
     */
    private boolean hidden = true;

    private float cellScale;

    private Rect srcRect;
    private RectF dstRect;
    /**
     * Last alpha applied to the parent; it starts at 0, so the first portrait drawRect always
     * applies its value.
     */
    private float lastAlpha;

    /**
     * Handler() binds to the looper of the constructing thread, so any caller can post a message
     * and the invalidate runs there.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    public PreView(Context context) {
        this(context, null);
    }

    public PreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        size = getResources().getDimensionPixelSize(R.dimen.preview_size);

        cellPaint = new Paint();
        cellPaint.setStyle(Paint.Style.FILL);
        cellPaint.setStrokeJoin(Paint.Join.ROUND);
        cellPaint.setStrokeCap(Paint.Cap.ROUND);
        cellPaint.setFilterBitmap(false);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setFilterBitmap(false);
        // The background picture is drawn at alpha 35 of 255 so the stitched cells stand out.
        backgroundPaint.setAlpha(35);

        srcRect = new Rect();
        dstRect = new RectF();

        borderPaint = new Paint();
        borderPaint.setColor(0xFFFF0000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_2dp));
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);

        highlightRect = new RectF();
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until loadPattern or drawBitmap has built the pixel bitmap.
        if (pixelBitmap == null) {
            return;
        }
        canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, backgroundPaint);
        canvas.drawBitmap(pixelBitmap, srcRect, dstRect, cellPaint);
        canvas.drawRect(highlightRect, borderPaint);
    }

    @Override
    public void loadPattern(char[][] largeGrid, boolean[][] halfGrid, boolean[][] specialPixel, char[][] specialColor, Map<Character, StitchPiece> palette, Bitmap preview) {
        backgroundBitmap = preview;
        int rows = largeGrid.length;
        int cols = largeGrid[0].length;
        // Cells are square and the longer side fills the area: size 300 with 50 rows and 100
        // columns gives cellScale 3, offsetX 0, offsetY 75 and dstRect (0, 75, 300, 225).
        cellScale = (float) size / Math.max(rows, cols);

        offsetX = (size - cols * cellScale) / 2;
        offsetY = (size - rows * cellScale) / 2;

        int[] pixels = new int[rows * cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Cells outside halfGrid stay 0, which is transparent. Every key used must be in
                // the palette, or get returns null and getColor throws.
                if (halfGrid[r][c]) {
                    if (specialPixel[r][c]) {
                        pixels[r * cols + c] = palette.get(specialColor[r][c]).getColor();
                    } else {
                        pixels[r * cols + c] = palette.get(largeGrid[r][c]).getColor();
                    }
                }
            }
        }
        pixelBitmap = Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888);
        pixelBitmap.setPixels(pixels, 0, cols, 0, 0, cols, rows);

        pixelCanvas = new Canvas(pixelBitmap);
        srcRect.set(0, 0, cols, rows);
        dstRect.set(offsetX, offsetY, size - offsetX, size - offsetY);
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void updatePattern(char[][] largeGrid, boolean[][] halfGrid, boolean[][] specialPixel, char[][] specialColor, Map<Character, StitchPiece> palette) {
        int rows = largeGrid.length;
        int cols = largeGrid[0].length;
        int[] pixels = new int[rows * cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (halfGrid[r][c]) {
                    if (specialPixel[r][c]) {
                        pixels[r * cols + c] = palette.get(specialColor[r][c]).getColor();
                    } else {
                        pixels[r * cols + c] = palette.get(largeGrid[r][c]).getColor();
                    }
                }
            }
        }

        // The existing bitmap is reused, so the grid must have the size given to the last
        // loadPattern or drawBitmap.
        pixelBitmap.setPixels(pixels, 0, cols, 0, 0, cols, rows);
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void drawBitmap(int rows, int columns, Bitmap preview) {
        backgroundBitmap = preview;
        cellScale = (float) size / Math.max(rows, columns);

        offsetX = (size - columns * cellScale) / 2;
        offsetY = (size - rows * cellScale) / 2;

        pixelBitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);
        pixelCanvas = new Canvas(pixelBitmap);
        srcRect.set(0, 0, columns, rows);
        dstRect.set(offsetX, offsetY, size - offsetX, size - offsetY);
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void fillCell(int row, int column, int color, boolean refresh) {
        try {
            // If setPixel throws, as it does for coordinates outside the bitmap, the point is
            // drawn through pixelCanvas instead, which clips anything outside rather than
            // throwing.
            pixelBitmap.setPixel(column, row, color);
        } catch (Exception e) {
            cellPaint.setColor(color);
            pixelCanvas.drawPoint(column, row, cellPaint);
        }
        if (refresh) {
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void setMark(int row, int column, boolean refresh) {
        try {
            pixelBitmap.setPixel(column, row, Color.TRANSPARENT);
        } catch (Exception e) {
            // CLEAR erases the point to transparent. The xfermode is reset afterwards so later
            // fillCell calls paint normally.
            cellPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            pixelCanvas.drawPoint(column, row, cellPaint);
            cellPaint.setXfermode(null);
        }
        if (refresh) {
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void refresh() {
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void drawRect(int top, int left, int bottom, int right) {
        if (pixelBitmap != null) {
            View view = (View) getParent();
            // The first report after clear shows the parent again, but only if this view
            // is enabled.
            if (hidden) {
                hidden = false;
                if (isEnabled()) {
                    view.setVisibility(VISIBLE);
                }
            }
            float currentAlpha;
            // Sum of the gaps between the highlighted bottom-right cell and the last row and
            // column. In a grid 100 wide and 80 high, right 97 and bottom 79 give 2 + 0 = 2, so
            // alpha is 0.3 + 0.07 * 2 = 0.44; a gap of more than 10 gives full opacity. This local
            // shadows the size field.
            int size = pixelBitmap.getWidth() + pixelBitmap.getHeight() - bottom - right - 2;
            if (size <= 10) {
                // 可见区域越靠近图案右下角，预览越透明
                currentAlpha = 0.3f + 0.07f * size;
            } else {
                currentAlpha = 1f;
            }
            // The parent's alpha changes only in portrait, and only when the value differs from
            // the last one set.
            if (currentAlpha != lastAlpha && portrait) {
                view.setAlpha(currentAlpha);
                lastAlpha = currentAlpha;
            }

            // The outline spans the whole of cells left..right and top..bottom: with cellScale 3,
            // offsets (0, 75), top 10, left 5, bottom 19 and right 14 it is (15, 105, 45, 135).
            highlightRect.set(offsetX + left * cellScale, offsetY + top * cellScale, offsetX + (right + 1) * cellScale, offsetY + (bottom + 1) * cellScale);
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void clear() {
        // hidden is set even when nothing is hidden here, so the next drawRect or setEnabled
        // call knows to show the parent.
        hidden = true;
        // The parent is hidden only when this view is enabled and portrait is set.
        if (isEnabled() && portrait) {
            View view = (View) getParent();
            view.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        View view = (View) getParent();
        // Disabling always hides the parent; enabling shows it only if a drawRect has followed the
        // last clear.
        if (enabled && !hidden) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(INVISIBLE);
        }
    }
}
