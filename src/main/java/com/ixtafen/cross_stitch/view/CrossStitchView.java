/*
 * Renders a cross-stitch pattern taken from a bitmap, one cell per pixel, and lets the user stitch
 * or erase cells by touch, with undo, redo and three zoom levels. The pattern lives in parallel
 * [row][col] grids (pieces, filled, errors, errorPieces, marked) and per-piece counts in pieceMap,
 * loaded by setPattern or a restore method. Every stitch or removal goes through
 * stitchCellWithPiece or unstitchCell, which keep those grids, the counters and the drawn cell in
 * step. Level 0 shows the whole grid from backBitmap (a faint copy of the pattern plus a per-cell
 * cache), while levels 1 and 2 draw only visible cells into viewBitmap, and panning reuses the
 * previous frame. Moving between level 0 and a zoomed level runs a cross-fade animation, during
 * which touch input is dropped apart from resetting the pinch baseline. Results go out through
 * CrossStitchListener and a PatternView preview, and both must be set before a pattern is loaded
 * or touched, since those paths call them directly.
 */
package com.ixtafen.cross_stitch.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.bean.CrossStitch;
import com.ixtafen.cross_stitch.bean.StitchPiece;
import com.ixtafen.cross_stitch.bean.PieceCell;
import com.ixtafen.cross_stitch.callback.PatternView;
import com.ixtafen.cross_stitch.entity.StitchPattern;
import com.ixtafen.cross_stitch.util.BallRenderer;
import com.ixtafen.cross_stitch.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

// 绣制交互核心视图：负责图纸渲染、触摸交互、撤销重做以及缩放动画
// Core drawing view: renders the pattern, handles touch interaction, undo/redo and zoom animations.
public class CrossStitchView extends View {
    // 底层图像结构与绘制产物 Layered bitmaps and canvases used for scaling and animation
    private Bitmap viewBitmap;
    /**
     * Draws into viewBitmap, the frame onDraw shows in zoom levels 1 and 2; applyViewport swaps
     * this pair with the back pair when panning, so either bitmap may be the one currently in use.
     */
    private Canvas viewCanvas;
    /**
     * Second full-view bitmap: in level 0 renderFinishedBitmap paints the fit-to-view picture here
     * and onDraw shows it; after a pan swap it holds the previous zoomed frame; during a zoom
     * animation it is drawn underneath viewBitmap.
     */
    private Bitmap backBitmap;
    private Canvas backCanvas;

    // 核心数据与状态集合 Core pattern data, selection state and undo/redo stacks
    private char[][] pieces;
    /**
     * True once a cell has any stitch, correct or wrong; the piece stitched is pieces[row][col]
     * unless errors marks the cell.
     */
    private boolean[][] filled;
    /**
     * Cells whose pattern piece equals selectedChar; drawCell gives unfilled marked cells the
     * overlay and the bold symbol paint.
     */
    private boolean[][] marked;
    /**
     * True where the stitched piece differs from the pattern; errorPieces then holds the piece
     * actually stitched, which drawCell, the fit-view cache and undo use instead of pieces.
     */
    private boolean[][] errors;
    private char[][] errorPieces;

    /**
     * Preview that receives every cell fill, mark and visible-range change; loading, touch and
     * undo paths call it directly, so it must be set before any of them runs.
     */
    private PatternView previewListener;

    /**
     * Piece index (0 upward, in order of first appearance) to colour, tinted tile bitmap and
     * remaining count; rebuildPieces and getFinished look up keys 0 to size-1, so the keys must be
     * contiguous.
     */
    private java.util.Map<Character, StitchPiece> pieceMap;
    /**
     * Committed strokes, oldest at the head and newest at the tail; ACTION_UP keeps at most 10 by
     * popping the head set and reusing it as the next currentChanges, while undo takes from the
     * tail.
     */
    private ArrayDeque<Set<PieceCell>> undoStack;
    /**
     * Strokes taken back by undo, newest on top; emptied whenever a new stroke is committed.
     */
    private Stack<Set<PieceCell>> redoStack;
    /**
     * Cells changed by the touch in progress; each PieceCell has the flag read back by isProtected
     * set for a removal and clear for a stitch, plus the piece needed to reverse the change.
     */
    private Set<PieceCell> currentChanges;
    /**
     * Piece index to stitch with; any value above 31 makes touches erase, which covers ' ' from
     * selectEraser and this initial value.
     */
    private char selectedChar = '\u0100';
    private boolean eraseMode;
    /**
     * When set, a stitch is placed only on cells whose pattern piece equals selectedChar, so wrong
     * pieces cannot be stitched.
     */
    private boolean protectMode;
    // 绘制缓存与纹理 Cached bitmaps and paint helpers for faster rendering
    private Rect cellRect;
    /**
     * Source rect of the blank tile; every tile bitmap is drawn through it, including the tinted
     * piece tiles built from patternScaled, which initViews scales to the blank tile's size.
     */
    private Rect blankSrcRect;
    private Bitmap patternBitmap;
    /**
     * Tile image at the blank tile's size; BallRenderer.tint turns it into one coloured tile per
     * piece in setPattern and the restore paths.
     */
    private Bitmap patternScaled;
    private Bitmap blankBitmap;
    private Bitmap blankOutlineBitmap;
    private Bitmap warningBitmap;
    /**
     * Fit-view cache with one square per cell that holds only filled cells; rebuilt on layout,
     * patched per cell by redrawCellCache and clearCellCache, then stretched into gridRectF by
     * renderFinishedBitmap.
     */
    private Bitmap cellCacheBitmap;
    private Canvas cellCacheCanvas;
    private Rect patternRect;
    /**
     * Area the whole grid covers in fit view: colCount*cellScale wide and rowCount*cellScale high,
     * starting at originX, originY.
     */
    private RectF gridRectF;
    /**
     * Destination of viewBitmap during a zoom animation; its source, animSrcRect, is always the
     * whole bitmap.
     */
    private RectF animDstRectF;
    private RectF animDstRectFAlt;
    private Rect animSrcRect;
    /**
     * Part of backBitmap stretched over the whole view (animDstRectFAlt) during a zoom animation.
     */
    private Rect animSrcRectAlt;
    private Paint bitmapPaint;
    /**
     * Alpha 35 out of 255, so renderFinishedBitmap shows the pattern only faintly under the
     * stitched cells.
     */
    private Paint ghostPaint;
    private Paint cellClearPaint;
    private Paint animPaint;
    private Paint animBitmapPaint;

    /**
     * -1 before the first layout with a pattern, 0 fit view, 1 zoomed at minCellSize, 2 zoomed at
     * maxCellSize.
     */
    private int state = -1;

    private int rowCount;
    private int colCount;
    /**
     * Half a cell and the text baseline inside a cell, recomputed by applyViewport for the current
     * cellSize and reused by single-cell redraws.
     */
    private float cellHalf, textBaseline;
    /**
     * Largest zoomed cell is the blank tile's width and minCellSize is three fifths of it, so a
     * 100 px tile gives levels of 60 and 100 px.
     */
    private int maxCellSize;
    private int minCellSize;
    /**
     * Fit-view cell size, the smaller of viewWidth/colCount and viewHeight/rowCount; a 1080x1920
     * view with a 40x60 grid gives min(27, 32) = 27.
     */
    private float cellScale;
    /**
     * Top-left of the centred fit-view grid; with the figures above originX is 0 and originY is
     * (1920 - 60*27)/2 = 150.
     */
    private float originX, originY;
    /**
     * Zoomed cell size that the fit/zoom animation scales to or from, set by enableAnimation.
     */
    private int animBaseScale;

    private int viewWidth;
    private int viewHeight;
    /**
     * View position of the grid's top-left corner at the zoomed cell size; clamps keep it between
     * viewWidth - colCount*cellSize and 0, while a two-finger pan lets offsetY go down to
     * listener.getViewBottom().
     */
    private int offsetX;
    private int offsetY;


    private CrossStitchListener listener;


    /**
     * Cleared by any edit, undo or redo; the first touch edit while it is true sends onFirstEdit,
     * and setSaved sets it again.
     */
    private boolean saved = true;
    /**
     * True from enableAnimation until the zoom animation ends; onDraw then composes both bitmaps
     * and onTouchEvent drops input.
     */
    private boolean animating;
    /**
     * Last animation started by animateTransition; zoomIn and zoomOut cancel it if still running,
     * while centerOnCell keeps its own local animator.
     */
    private ValueAnimator animator;

    // 视图状态机处理 View state machine leveraging Handler / Message
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1, posted by setPattern and rebuildPieces, reports the current state to the
            // listener and redraws once the handler runs it.
            switch (msg.what) {
                case 1:
                    if (listener != null) {
                        listener.onStateChanged(state);
                    }
                    refreshView();

                    break;
            }
        }
    };

    /**
     * Last two touch timestamps in fit view; each ACTION_DOWN and ACTION_UP there shifts the older
     * one out and appends the new one.
     */
    private long[] tapTimes = new long[2];
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or when a second finger appears, so a pinch
     * never stitches by drag or counts as a tap.
     */
    private boolean touchDown;
    /**
     * Set when the touch landed inside the grid or dragged in a zoomed view; ACTION_UP then clears
     * saved.
     */
    private boolean moved = false;
    /**
     * Current zoomed cell size, minCellSize in level 1 and maxCellSize in level 2; refreshView
     * resets it from state.
     */
    private int cellSize;
    /**
     * Finger position and cell of the last processed point; stitchAlongDrag fills cells from this
     * anchor toward the finger's new cell.
     */
    private float touchX, touchY;
    private float pinchFocusX, pinchFocusY;
    private int touchRow, touchCol;
    /**
     * Finger distance when the current pinch step began; 0 means no baseline, so the next
     * two-finger move records one together with the focus point and saved offsets.
     */
    private double pinchDistance;
    /**
     * Offsets of the frame last drawn by applyViewport; the next pan shifts that frame by the
     * difference instead of redrawing it.
     */
    private int lastDrawX, lastDrawY;
    /**
     * Inclusive cell range visible in the last drawn frame; unstitchCell and selectPiece redraw
     * only inside it, and zoomIn treats start and end rows both 0 as no frame to reuse.
     */
    private int dirtyStartRow, dirtyStartCol, dirtyEndRow, dirtyEndCol;
    /**
     * Offsets and cell size when the pinch baseline was taken; pinch pans and zooms are computed
     * from these rather than from the moving values.
     */
    private int savedOffsetX, savedOffsetY, savedCellSize;

    /**
     * errorCount counts filled cells holding a wrong piece; remainCount counts cells not yet
     * stitched correctly, error cells included.
     */
    private int errorCount, remainCount;
    /**
     * Indices row*colCount+col of correct stitches in the order they were made; unstitching never
     * removes an entry, so a cell stitched again is added again.
     */
    private ArrayList<Integer> recordedCells;
    /**
     * Counts at the last full preview sync; updateCounters resyncs once remain and error counts
     * together have drifted by more than 100.
     */
    private int lastErrorCount, lastRemainCount;

    public CrossStitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public CrossStitchView(Context context) {
        this(context, null);
    }

    public CrossStitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initViews() {
        InputStream inputStream = null;
        // The blank tile's size drives everything below: it fixes both zoom cell sizes, the source
        // rect for every tile and the size of the tinted piece tiles.
        blankBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blank);
        blankOutlineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blank_outline);
        blankSrcRect = new Rect(0, 0, blankBitmap.getWidth(), blankBitmap.getHeight());
        try {
            // The raw pattern tile is read fully and scaled to the blank tile's size; if reading
            // throws, the exception is swallowed and patternScaled stays null.
            inputStream = getResources().openRawResource(R.raw.pattern);
            byte[] buffer = StreamUtil.readBytes(inputStream);
            patternScaled = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length, null), blankBitmap.getWidth(), blankBitmap.getHeight(), true);
        } catch (IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        warningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blank_warning);
        maxCellSize = blankBitmap.getWidth();
        minCellSize = blankBitmap.getWidth() * 3 / 5;
        cellSize = minCellSize;
        cellRect = new Rect();

        markPaint = new Paint();
        numberPaint = new Paint();
        numberBoldPaint = new Paint();
        clearPaint = new Paint();
        ghostPaint = new Paint();
        ghostPaint.setAlpha(35);

        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberBoldPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setColor(0xFF6C5E33);
        numberBoldPaint.setColor(0xFF000000);
        markPaint.setColor(0x4C000000);
        numberPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        numberBoldPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        numberPaint.setAntiAlias(true);
        numberBoldPaint.setAntiAlias(true);
        bitmapPaint = new Paint();
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Capacity 10 matches the history limit ACTION_UP enforces.
        undoStack = new ArrayDeque<>(10);
        redoStack = new Stack<>();
        currentChanges = new HashSet<>();

        animSrcRect = new Rect();
        animSrcRectAlt = new Rect();
        animDstRectF = new RectF();
        animDstRectFAlt = new RectF();
        animPaint = new Paint();
        animBitmapPaint = new Paint();
        animPaint.setAntiAlias(true);
        animBitmapPaint.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Work happens only for a non-zero size that differs from the last one, so repeated
        // measures at the same size keep the existing frame.
        if (width != 0 && height != 0) {
            if (width != viewWidth || height != viewHeight) {
                viewWidth = width;
                viewHeight = height;
                viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                viewCanvas = new Canvas(viewBitmap);
                viewCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                if (patternBitmap != null) {
                    // Same fit layout as setPattern and rebuildPieces: the smaller ratio keeps the
                    // whole grid inside the view, and the spare space is split evenly on both
                    // sides.
                    float w = (float) viewWidth / colCount, h = (float) viewHeight / rowCount;
                    cellScale = w < h ? w : h;
                    originX = (viewWidth - colCount * cellScale) / 2;
                    originY = (viewHeight - rowCount * cellScale) / 2;
                    gridRectF = new RectF(originX, originY, originX + colCount * cellScale, originY + rowCount * cellScale);
                    // The first layout with a pattern loaded moves the state from -1 to fit view
                    // and reports it.
                    if (state == -1) {
                        state = 0;
                        if (listener != null) {
                            listener.onStateChanged(state);
                        }
                    }
                    // Zoomed views only raise offsets to the lower bound, so after a resize the
                    // grid's right and bottom edges do not end inside the view.
                    if (state != 0) {
                        offsetX = Math.max(offsetX, viewWidth - colCount * cellSize);
                        offsetY = Math.max(offsetY, viewHeight - rowCount * cellSize);
                    }
                    rebuildCellCache();
                    refreshView();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Outside animation, level 0 shows the fit-view backBitmap and the zoomed levels show
        // viewBitmap; during a zoom animation the fit frame goes underneath and the zoomed frame
        // on top with the fading animPaint.
        if (!animating) {
            if (viewBitmap != null) {
                if (state == 0 && backBitmap != null) {
                    canvas.drawBitmap(backBitmap, 0, 0, bitmapPaint);
                } else {
                    canvas.drawBitmap(viewBitmap, 0, 0, null);
                }
            }
        } else {
            canvas.drawBitmap(backBitmap, animSrcRectAlt, animDstRectFAlt, animBitmapPaint);
            canvas.drawBitmap(viewBitmap, animSrcRect, animDstRectF, animPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a zoom animation runs input is dropped; only the pinch baseline is reset on lift
        // so the next pinch starts fresh.
        if (animating) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    pinchDistance = 0;
                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    touchDown = true;
                    // In fit view a press only records its time for the zoom check in ACTION_UP.
                    if (state == 0) {
                        //double tap to zoom
                        System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                        tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                    } else {
                        touchX = event.getX();
                        touchY = event.getY();
                        // Truncating division maps view pixels to cell indices relative to the
                        // current offsets; the check below keeps the touch inside the grid.
                        touchRow = ((int) (touchY - offsetY)) / cellSize;
                        touchCol = ((int) (touchX - offsetX)) / cellSize;
                        if (touchRow < rowCount && touchCol < colCount && touchRow >= 0 && touchCol >= 0) {
                            // Erase branch: a filled cell is cleared and recorded as a removal
                            // carrying the piece it held.
                            if (eraseMode || selectedChar > 31) {
                                if (filled[touchRow][touchCol]) {
                                    boolean isError = errors[touchRow][touchCol];
                                    // An error cell records the wrong piece it holds, so undo puts
                                    // back exactly what was there.
                                    char piece = isError ? errorPieces[touchRow][touchCol] : pieces[touchRow][touchCol];
                                    currentChanges.add(new PieceCell(touchRow, touchCol, true, piece));
                                    unstitchCell(touchRow, touchCol, true);
                                    previewListener.setMark(touchRow, touchCol, true);
                                    clearCellCache(touchRow, touchCol);
                                    // Only a correct stitch counted toward its piece, so only
                                    // removing one can make the piece incomplete again.
                                    if (!isError) {
                                        notifyPieceIncomplete(pieces[touchRow][touchCol]);
                                    }
                                }
                            } else if (!filled[touchRow][touchCol]) {
                                // Stitch branch: only an unfilled cell, and with protectMode only
                                // one whose pattern piece is the selected one.
                                if (!protectMode || selectedChar == pieces[touchRow][touchCol]) {
                                    currentChanges.add(new PieceCell(touchRow, touchCol, false, selectedChar));
                                    stitchCell(touchRow, touchCol, true);
                                    notifyPieceCompleted(selectedChar);
                                }
                            }
                            moved = true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    pinchDistance = 0;
                    if (state == 0 && touchDown) {
                        //double tap to zoom
                        System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                        tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                        // tapTimes[0] now holds the ACTION_DOWN time of this same touch, so a
                        // press released within 200 ms zooms to level 1 around the tapped point.
                        if (tapTimes[0] >= SystemClock.uptimeMillis() - 200 && touchDown) {
                            state = 1;
                            cellSize = minCellSize;
                            // Maps the tapped fit-view point to the view centre at the new cell
                            // size, cellSize/cellScale converting fit pixels to zoomed ones; with
                            // cellScale 27, originX 0, cellSize 60 and a tap at x 270 (cell 10)
                            // the point lands at 600, so offsetX = 540 - 600 = -60 on a 1080 px
                            // view.
                            offsetX = (int) ((viewBitmap.getWidth() / 2.0f) - (cellSize / cellScale * (event.getX() - originX)));
                            offsetY = (int) ((viewBitmap.getHeight() / 2.0f) - (cellSize / cellScale * (event.getY() - originY)));
                            // Clamps into [viewWidth - cellSize*colCount, 0]; when the grid is
                            // narrower than the view the max is positive and min then gives 0,
                            // pinning the grid to the left edge.
                            offsetX = Math.min(0, Math.max(offsetX, viewWidth - cellSize * colCount));
                            offsetY = Math.min(0, Math.max(offsetY, viewHeight - cellSize * rowCount));
                            // Arming the animation before refreshView makes applyViewport start
                            // the fit-to-zoom transition once the zoomed frame is drawn.
                            enableAnimation(minCellSize);
                            refreshView();
                            if (listener != null) {
                                listener.onStateChanged(state);
                            }
                        }

                        touchDown = false;
                    } else {
                        // Only a touch that began normally, not one turned into a pinch, refreshes
                        // the counters and their listener messages.
                        if (touchDown) {
                            updateCounters();
                        }
                        touchDown = false;
                        // A touch that changed cells becomes one undo entry.
                        if (currentChanges.size() > 0) {
                            Set<PieceCell> nextChanges;
                            // Below 10 entries a fresh set is made; at 10 the oldest set is
                            // removed from the head, emptied and reused, so the history never
                            // exceeds 10 strokes.
                            if (undoStack.size() < 10) {
                                nextChanges = new HashSet<>();
                            } else {
                                nextChanges = undoStack.pop();
                                nextChanges.clear();
                            }
                            undoStack.add(currentChanges);
                            currentChanges = nextChanges;
                            // A new stroke makes the redo entries stale, and the listener hears of
                            // it only when there were some.
                            if (!redoStack.isEmpty()) {
                                redoStack.clear();
                                if (listener != null) {
                                    listener.onRedoCleared();
                                }
                            }
                            if (listener != null) {
                                listener.onHistoryChanged();
                            }
                        }
                        // moved is set by any in-grid press, even one that changed no cell, so
                        // such a press also sends onFirstEdit and clears saved.
                        if (moved && saved) {
                            listener.onFirstEdit();
                        }
                        if (moved) {
                            saved = false;
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // A second finger cancels drawing: the stroke so far is reversed cell by cell,
                    // as undo does, and dropped before the gesture is handled as a pinch or pan.
                    if (event.getPointerCount() > 1) {
                        moved = false;
                        touchDown = false;
                        java.util.Iterator<PieceCell> cells = currentChanges.iterator();
                        PieceCell cell;
                        while (cells.hasNext()) {
                            cell = cells.next();
                            if (cell.isProtected()) {
                                stitchCellWithPiece(cell.getRow(), cell.getColumn(), false, cell.getPieceChar());
                                previewListener.fillCell(cell.getRow(), cell.getColumn(), pieceMap.get(cell.getPieceChar()).getColor(), false);
                                redrawCellCache(cell.getRow(), cell.getColumn());
                                notifyPieceCompleted(cell.getPieceChar());
                            } else {
                                unstitchCell(cell.getRow(), cell.getColumn(), false);
                                previewListener.setMark(cell.getRow(), cell.getColumn(), false);
                                clearCellCache(cell.getRow(), cell.getColumn());
                                notifyPieceIncomplete(cell.getPieceChar());
                            }
                        }
                        currentChanges.clear();
                        // Distance between the first two pointers and their midpoint drive both
                        // zooming and panning.
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);
                        double d = Math.sqrt(x * x + y * y);
                        float focusX = (event.getX(0) + event.getX(1)) / 2, focusY = (event.getY(0) + event.getY(1)) / 2;
                        Log.i("CrossStitchView", "onTouchEvent: " + pinchDistance / getResources().getDisplayMetrics().density + " " + d / getResources().getDisplayMetrics().density);
                        // First two-finger move of a step records the baseline everything below is
                        // measured from.
                        if (pinchDistance == 0) {
                            pinchDistance = d;
                            pinchFocusX = focusX;
                            pinchFocusY = focusY;
                            savedCellSize = cellSize;
                            savedOffsetX = offsetX;
                            savedOffsetY = offsetY;
                        } else if (d > viewBitmap.getWidth() / 3 && d > pinchDistance * 2 && state != 2) {
                            // Retaken here so a level 1 to 2 step scales by
                            // maxCellSize/minCellSize.
                            savedCellSize = cellSize;
                            if (state == 0) {
                                state = 1;
                                cellSize = minCellSize;
                                enableAnimation(minCellSize);
                                // Scales the fit view about the pinch start point and then shifts
                                // by the focus movement, so the content under the first focus
                                // follows the fingers.
                                offsetX = (int) (originX + focusX - pinchFocusX - (pinchFocusX - originX) * (cellSize / cellScale - 1));
                                offsetY = (int) (originY + focusY - pinchFocusY - (pinchFocusY - originY) * (cellSize / cellScale - 1));
                            } else {
                                state = 2;
                                cellSize = maxCellSize;
                                // Same anchoring as above, but scaling from the saved level-1
                                // offset by the ratio of the new and saved cell sizes.
                                offsetX = (int) (savedOffsetX + focusX - pinchFocusX - (pinchFocusX - savedOffsetX) * ((float) cellSize / savedCellSize - 1));
                                offsetY = (int) (savedOffsetY + focusY - pinchFocusY - (pinchFocusY - savedOffsetY) * ((float) cellSize / savedCellSize - 1));
                            }
                            offsetX = Math.min(0, Math.max(offsetX, viewWidth - cellSize * colCount));
                            offsetY = Math.min(0, Math.max(offsetY, viewHeight - cellSize * rowCount));
                            // Clearing the baseline makes the next move start a new step, so each
                            // step changes one level at most.
                            pinchDistance = 0;
                            refreshView();
                            if (listener != null) {
                                listener.onStateChanged(state);
                            }
                        } else if (pinchDistance > viewBitmap.getWidth() / 3 && d < pinchDistance * 0.5 && state != 0) {
                            if (state == 2) {
                                state = 1;
                                cellSize = minCellSize;
                                offsetX = (int) (savedOffsetX + focusX - pinchFocusX - (pinchFocusX - savedOffsetX) * ((float) cellSize / savedCellSize - 1));
                                offsetY = (int) (savedOffsetY + focusY - pinchFocusY - (pinchFocusY - savedOffsetY) * ((float) cellSize / savedCellSize - 1));
                                offsetX = Math.min(0, Math.max(offsetX, viewWidth - cellSize * colCount));
                                offsetY = Math.min(0, Math.max(offsetY, viewHeight - cellSize * rowCount));

                            } else {
                                // From level 1 the view returns to fit view; refreshView starts
                                // the zoom-out animation because animating is now set.
                                enableAnimation(minCellSize);
                                state = 0;
                            }
                            pinchDistance = 0;
                            refreshView();
                            if (listener != null) {
                                listener.onStateChanged(state);
                            }
                        } else if (state != 0) {
                            int minOffsetX = viewWidth - colCount * cellSize;
                            int minOffsetY = viewHeight - rowCount * cellSize;
                            offsetX = (int) (savedOffsetX + focusX - pinchFocusX);
                            offsetY = (int) (savedOffsetY + focusY - pinchFocusY);
                            // On hitting an edge the offset, saved offset and focus baseline are
                            // rebased there, so moving back responds at once instead of first
                            // undoing the overshoot.
                            if (offsetX > 0 || minOffsetX > 0) {
                                offsetX = 0;
                                savedOffsetX = 0;
                                pinchFocusX = focusX;
                            } else if (offsetX < minOffsetX) {
                                offsetX = viewWidth - colCount * cellSize;
                                savedOffsetX = offsetX;
                                pinchFocusX = focusX;
                            }
                            if (offsetY > 0 || minOffsetY > 0) {
                                // the top edge may move down to the listener's limit
                                int viewBottom = listener.getViewBottom();
                                // Below that limit offsetY keeps its value, so the top edge may
                                // sit between 0 and getViewBottom(); a grid shorter than the view
                                // is held at that limit.
                                if (offsetY > viewBottom || minOffsetY > 0) {
                                    offsetY = viewBottom;
                                    savedOffsetY = viewBottom;
                                    pinchFocusY = focusY;
                                }
                            } else if (offsetY < minOffsetY) {
                                offsetY = viewHeight - rowCount * cellSize;
                                savedOffsetY = offsetY;
                                pinchFocusY = focusY;
                            }
                            // Draws only the cells the pan newly exposed; the rest is copied from
                            // the previous frame.
                            animateViewport();
                        }
                    } else if (touchDown) {
                        if (state != 0) {
                            stitchAlongDrag(event);
                            moved = true;
                        }

                    }
                    break;
            }
        }
        return true;
    }

    private void stitchAlongDrag(MotionEvent event) {
        int row, col, i, l, diffX, diffY, diff;
        float x = event.getX(), y = event.getY();
        double degree;
        // The finger's cell is clamped into the grid so a drag past an edge keeps acting on the
        // edge cells.
        row = ((int) (y - offsetY)) / cellSize;
        col = ((int) (x - offsetX)) / cellSize;
        if (row < 0) {
            row = 0;
        } else if (row >= rowCount) {
            row = rowCount - 1;
        }
        if (col < 0) {
            col = 0;
        } else if (col >= colCount) {
            col = colCount - 1;
        }
        int[] rows;
        int[] cols;
        // diffX counts rows and diffY counts columns between the anchor cell and the finger's
        // cell.
        diffX = Math.abs(row - touchRow);
        diffY = Math.abs(col - touchCol);
        // A jump of more than one cell fills a straight run from the anchor when the movement is
        // within 22.5 degrees of horizontal or vertical; diagonal jumps and single-cell moves
        // touch only the finger's cell.
        if (diffX > 1 || diffY > 1) {
            degree = Math.atan2(y - touchY, x - touchX) * 180 / Math.PI;
            // Subtracting from 360 undoes the screen's downward y axis, so 0 is right, 90 up, 180
            // left and 270 down.
            degree = 360 - (degree < 0 ? degree + 360 : degree);
            if (degree < 22.5 || degree > 337.5) {
                // Anchor (5,5) and finger at (5,9) give diffY 4 and fill (5,6) to (5,9), all on
                // the anchor's row.
                rows = new int[diffY];
                cols = new int[diffY];
                for (i = 0; i < diffY; i++) {
                    rows[i] = touchRow;
                    cols[i] = touchCol + i + 1;
                }
            } else if (degree > 67.5 && degree < 112.5) {
                rows = new int[diffX];
                cols = new int[diffX];
                for (i = 0; i < diffX; i++) {
                    rows[i] = touchRow - i - 1;
                    cols[i] = touchCol;
                }
            } else if (degree > 157.5 && degree < 202.5) {
                rows = new int[diffY];
                cols = new int[diffY];
                for (i = 0; i < diffY; i++) {
                    rows[i] = touchRow;
                    cols[i] = touchCol - i - 1;
                }
            } else if (degree > 247.5 && degree < 292.5) {
                rows = new int[diffX];
                cols = new int[diffX];
                for (i = 0; i < diffX; i++) {
                    rows[i] = touchRow + i + 1;
                    cols[i] = touchCol;
                }
            } else {
                rows = new int[1];
                cols = new int[1];
                rows[0] = row;
                cols[0] = col;
            }
        } else if (diffX + diffY != 0) {
            rows = new int[1];
            cols = new int[1];
            rows[0] = row;
            cols[0] = col;
        } else {
            touchX = x;
            touchY = y;
            touchRow = row;
            touchCol = col;
            return;
        }
        for (i = 0, l = rows.length; i < l; i++) {
            if (rows[i] >= 0 && rows[i] < rowCount && cols[i] >= 0 && cols[i] < colCount) {
                // Same rules as ACTION_DOWN, but cells are not invalidated one by one; a single
                // invalidate follows the loop.
                if (eraseMode || selectedChar > 31) {
                    if (filled[rows[i]][cols[i]]) {
                        // Here isError holds the negation of errors[row][col], so the notify below
                        // runs for a correctly stitched cell, as in ACTION_DOWN.
                        boolean isError = !errors[rows[i]][cols[i]];
                        currentChanges.add(new PieceCell(rows[i], cols[i], true, errors[rows[i]][cols[i]] ? errorPieces[rows[i]][cols[i]] : pieces[rows[i]][cols[i]]));
                        unstitchCell(rows[i], cols[i], false);
                        previewListener.setMark(rows[i], cols[i], false);
                        clearCellCache(rows[i], cols[i]);
                        if (isError) {
                            notifyPieceIncomplete(pieces[rows[i]][cols[i]]);
                        }
                    }
                } else if (!filled[rows[i]][cols[i]]) {
                    if (!protectMode || selectedChar == pieces[rows[i]][cols[i]]) {
                        currentChanges.add(new PieceCell(rows[i], cols[i], false, selectedChar));
                        stitchCell(rows[i], cols[i], false);
                    }
                }
            }
        }
        // Completion is checked once per batch, for the selected piece only.
        if (!eraseMode && selectedChar <= 31) {
            notifyPieceCompleted(selectedChar);
        }
        // The finger's point and cell become the anchor for the next move.
        touchX = x;
        touchY = y;
        touchRow = row;
        touchCol = col;
        invalidate();
        previewListener.clear();
    }

    public List<Integer> setPattern(final Bitmap bitmap) {
        patternRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rowCount = bitmap.getHeight();
        colCount = bitmap.getWidth();
        // Colours get piece indices 0, 1, 2 in order of first appearance, scanning rows top to
        // bottom; pixels red, blue, red give pieces 0, 1, 0, with red's count ending at 2.
        java.util.Map<Integer, Character> map = new HashMap<>(32);
        List<Integer> colors = new ArrayList<>(32);
        selectedChar = 0;
        pieces = new char[rowCount][colCount];
        filled = new boolean[rowCount][colCount];
        marked = new boolean[rowCount][colCount];
        errors = new boolean[rowCount][colCount];
        errorPieces = new char[rowCount][colCount];
        int color;
        if (pieceMap == null) {
            pieceMap = new HashMap<>();
        } else {
            pieceMap.clear();
        }
        // Every cell starts unstitched, so all of them remain and none is an error.
        lastRemainCount = remainCount = rowCount * colCount;
        errorCount = 0;
        lastErrorCount = 0;
        Character index;
        char nextChar = 0;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                color = bitmap.getPixel(col, row);
                index = map.get(color);
                if (index == null) {
                    index = nextChar;
                    colors.add(color);
                    map.put(color, nextChar);
                    // A new piece starts with count 1 for this pixel; later pixels of the same
                    // colour call increment.
                    pieceMap.put(nextChar, new StitchPiece(nextChar, color, BallRenderer.tint(patternScaled, color), 1));
                    nextChar++;
                } else {
                    pieceMap.get(index).increment();
                }
                pieces[row][col] = index;
            }
        }
        previewListener.drawBitmap(rowCount, colCount, bitmap);
        patternBitmap = bitmap;
        recordedCells = new ArrayList<>(64 * 64);
        // symbols has 32 entries and drawCell indexes it by piece, so with more colours null is
        // returned and no layout is set up, although the grids and preview are already loaded.
        if (pieceMap.size() > 32) {
            colors = null;
        } else if (viewBitmap != null) {
            float w = (float) viewWidth / colCount, h = (float) viewHeight / rowCount;
            cellScale = w < h ? w : h;
            originX = (viewWidth - colCount * cellScale) / 2;
            originY = (viewHeight - rowCount * cellScale) / 2;
            gridRectF = new RectF(originX, originY, originX + colCount * cellScale, originY + rowCount * cellScale);
            state = 0;
            rebuildCellCache();
            // Posting message 1 reports state 0 and redraws once the handler runs, after this
            // method has returned.
            handler.sendEmptyMessage(1);
        }
        return colors;
    }

    public List<Integer> restoreFromStitch(CrossStitch stitch) {
        // Rows and columns come from the piece grid, which must have at least one row; the saved
        // zoom state, offsets and selection are applied before rebuildPieces lays things out.
        pieces = stitch.getPieces();
        filled = stitch.getFills();
        errors = stitch.getErrors();
        errorPieces = stitch.getErrorPieces();
        rowCount = pieces.length;
        colCount = pieces[0].length;
        pieceMap = stitch.getMap(patternScaled);
        lastRemainCount = remainCount = stitch.getRemainNum();
        lastErrorCount = errorCount = stitch.getErrorNum();
        state = stitch.getState();
        offsetX = stitch.getOffsetX();
        offsetY = stitch.getOffsetY();
        selectedChar = stitch.getCharPos();
        return rebuildPieces();
    }

    public List<Integer> restoreFromData(StitchPattern stitchData) {
        // Each field is read from the StitchPattern getter paired with it below, and recordedCells
        // also comes from it; rebuildPieces then derives everything else.
        pieces = stitchData.getSymbolGrid();
        filled = stitchData.getDoneGrid();
        errors = stitchData.getBackstitchGrid();
        errorPieces = stitchData.getMarkerGrid();
        rowCount = pieces.length;
        colCount = pieces[0].length;
        pieceMap = stitchData.buildColorMap(patternScaled);
        lastRemainCount = remainCount = stitchData.getQuarterCount();
        lastErrorCount = errorCount = stitchData.getSelectedIndex();
        state = stitchData.getStitchedCount();
        offsetX = stitchData.getDoneCount();
        offsetY = stitchData.getTotalCount();
        selectedChar = stitchData.getEmptyChar();
        recordedCells = stitchData.getOrder();
        return rebuildPieces();
    }

    private List<Integer> rebuildPieces() {
        // Rebuilds the pattern as a bitmap, one pixel per cell in its piece's colour, so fit view
        // and the preview can show it.
        int[] pixels = new int[rowCount * colCount];
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                pixels[row * colCount + col] = pieceMap.get(pieces[row][col]).getColor();
            }
        }
        patternBitmap = Bitmap.createBitmap(pixels, colCount, rowCount, Bitmap.Config.ARGB_8888);
        patternRect = new Rect(0, 0, patternBitmap.getWidth(), patternBitmap.getHeight());
        List<Integer> colors = new ArrayList<>(32);
        // Colours are listed by piece index 0 to size-1.
        for (char i = 0; i < pieceMap.size(); i++) {
            colors.add(i, pieceMap.get(i).getColor());
        }
        marked = new boolean[rowCount][colCount];
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                // Marks are recomputed from selectedChar because they are not part of the saved
                // data.
                if (pieces[row][col] == selectedChar) {
                    marked[row][col] = true;
                }
            }
        }
        if (viewBitmap != null) {
            float w = (float) viewWidth / colCount, h = (float) viewHeight / rowCount;
            cellScale = w < h ? w : h;
            originX = (viewWidth - colCount * cellScale) / 2;
            originY = (viewHeight - rowCount * cellScale) / 2;
            gridRectF = new RectF(originX, originY, originX + colCount * cellScale, originY + rowCount * cellScale);
            rebuildCellCache();
            // Zoomed views only raise offsets to the lower bound, as in onMeasure, so restored
            // offsets fit the current view size.
            if (state != 0) {
                offsetX = Math.max(offsetX, viewWidth - colCount * cellSize);
                offsetY = Math.max(offsetY, viewHeight - rowCount * cellSize);
            }
            handler.sendEmptyMessage(1);
        }
        // The preview is loaded last, after the pattern bitmap and pieceMap it receives are ready.
        previewListener.loadPattern(pieces, filled, errors, errorPieces, pieceMap, patternBitmap);
        return colors;
    }

    public boolean[] getFinished() {
        // Entry i is true when piece i has no cells left to stitch correctly.
        boolean[] completed = new boolean[pieceMap.size()];
        for (int i = 0; i < completed.length; i++) {
            completed[i] = pieceMap.get((char) i).getRemainNum() <= 0;
        }
        return completed;
    }

    public boolean undo() {
        java.util.Iterator<PieceCell> cells;
        PieceCell cell;
        // Reverses the newest stroke: removals are stitched back with their stored piece and
        // stitches are removed, updating the preview and fit-view cache per cell, and the entry
        // moves to the redo stack.
        if (!undoStack.isEmpty()) {
            saved = false;
            Set<PieceCell> changes = undoStack.removeLast();
            // onUndoAvailable is sent only when the redo stack goes from empty to one entry.
            if (redoStack.isEmpty() && listener != null) {
                listener.onUndoAvailable();
            }
            redoStack.push(changes);
            cells = changes.iterator();
            while (cells.hasNext()) {
                cell = cells.next();
                if (cell.isProtected()) {
                    stitchCellWithPiece(cell.getRow(), cell.getColumn(), false, cell.getPieceChar());
                    previewListener.fillCell(cell.getRow(), cell.getColumn(), pieceMap.get(cell.getPieceChar()).getColor(), false);
                    redrawCellCache(cell.getRow(), cell.getColumn());
                    notifyPieceCompleted(cell.getPieceChar());
                } else {
                    unstitchCell(cell.getRow(), cell.getColumn(), false);
                    previewListener.setMark(cell.getRow(), cell.getColumn(), false);
                    clearCellCache(cell.getRow(), cell.getColumn());
                    notifyPieceIncomplete(cell.getPieceChar());
                }
            }
            updateCounters();
            invalidate();
            previewListener.clear();
        }
        // The result tells the caller whether another undo is possible.
        return !undoStack.isEmpty();
    }

    public boolean redo() {
        java.util.Iterator<PieceCell> cells;
        PieceCell cell;
        // Reapplies the newest undone stroke in its original direction and returns it to the undo
        // tail; the result tells whether more redo entries remain.
        if (!redoStack.isEmpty()) {
            saved = false;
            Set<PieceCell> changes = redoStack.pop();
            undoStack.add(changes);
            cells = changes.iterator();
            while (cells.hasNext()) {
                cell = cells.next();
                if (cell.isProtected()) {
                    unstitchCell(cell.getRow(), cell.getColumn(), false);
                    previewListener.setMark(cell.getRow(), cell.getColumn(), false);
                    clearCellCache(cell.getRow(), cell.getColumn());
                    notifyPieceIncomplete(cell.getPieceChar());
                } else {
                    stitchCellWithPiece(cell.getRow(), cell.getColumn(), false, cell.getPieceChar());
                    previewListener.fillCell(cell.getRow(), cell.getColumn(), pieceMap.get(cell.getPieceChar()).getColor(), false);
                    redrawCellCache(cell.getRow(), cell.getColumn());
                    notifyPieceCompleted(cell.getPieceChar());
                }
            }
            updateCounters();
            invalidate();
            previewListener.clear();
        }
        return !redoStack.isEmpty();
    }

    public void selectPiece(char piece) {
        // Only ' ', which selectEraser passes, keeps erase mode; any other piece turns it off.
        if (piece != ' ') {
            eraseMode = false;
        }
        selectedChar = piece;
        int col, row;
        for (row = 0; row < rowCount; row++) {
            for (col = 0; col < colCount; col++) {
                // In zoomed views the old marks on unfilled cells are cleared and those in the
                // last drawn range redrawn; the check below then sets marks for the new piece.
                if (state != 0 && marked[row][col] && !filled[row][col]) {
                    marked[row][col] = false;
                    if (row >= dirtyStartRow && row <= dirtyEndRow && col >= dirtyStartCol && col <= dirtyEndCol) {
                        drawCell(row, col, offsetX + col * cellSize, offsetY + row * cellSize, cellSize, cellHalf, textBaseline);
                    }
                }
                if (pieces[row][col] == piece) {
                    marked[row][col] = true;
                    // Newly marked unfilled cells in the last drawn range are redrawn in zoomed
                    // views; fit view shows no symbols, so it skips them.
                    if (!filled[row][col] && row >= dirtyStartRow && row <= dirtyEndRow && col >= dirtyStartCol && col <= dirtyEndCol) {
                        if (state != 0) {
                            drawCell(row, col, offsetX + col * cellSize, offsetY + row * cellSize, cellSize, cellHalf, textBaseline);
                        }
                    }
                } else {
                    marked[row][col] = false;
                }
            }
        }
        invalidate();
    }

    public char getSelectedCharPos() {
        return selectedChar;
    }

    public void selectEraser() {
        // Erase mode is set before selectPiece so its ' ' check leaves it on; ' ' is above 31, so
        // touches erase either way.
        eraseMode = true;
        selectPiece(' ');
    }

    public void setProtectMode(boolean protect) {
        protectMode = protect;
    }

    private void refreshView() {
        // Fit view rebuilds backBitmap and, if enableAnimation armed a transition, plays the
        // zoom-out; zoomed views redraw every visible cell at the level's cell size. listener is
        // called without a null check here.
        if (state == 0) {
            renderFinishedBitmap();
            previewListener.refresh();
            listener.onZoomChanged(true);
            if (animating) {
                animateTransition(false);
            } else {
                invalidate();
            }
        } else {
            if (state == 1) {
                cellSize = minCellSize;
            } else {
                cellSize = maxCellSize;
            }
            applyViewport(false, offsetX, offsetY, cellSize);
            listener.onZoomChanged(false);
        }
    }

    private void animateViewport() {
        // Same cell size choice as refreshView, but redraws only the newly exposed strips for a
        // pan.
        if (state == 1) {
            cellSize = minCellSize;
        } else {
            cellSize = maxCellSize;
        }
        applyViewport(true, offsetX, offsetY, cellSize);
    }

    private void rebuildCellCache() {
        // Cache square is the fit cell size rounded down plus one, so it is never smaller than a
        // fit-view cell; a 1080x1920 view and a 40x60 grid give 28 px and a 1120x1680 bitmap.
        int cacheSize = Math.min(viewWidth / colCount, viewHeight / rowCount) + 1;
        cellCacheBitmap = Bitmap.createBitmap(colCount * cacheSize, rowCount * cacheSize, Bitmap.Config.ARGB_8888);
        cellCacheCanvas = new Canvas(cellCacheBitmap);
        cellClearPaint = new Paint();
        cellClearPaint.setStyle(Paint.Style.FILL);
        // CLEAR mode lets clearCellCache reset one square to transparent, so the faint pattern
        // shows through it again.
        cellClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cellClearPaint.setColor(Color.BLACK);
        RectF rectF = new RectF();
        for (int row = 0, x, y = 0; row < rowCount; row++, y += cacheSize) {
            x = 0;
            for (int col = 0; col < colCount; col++, x += cacheSize) {
                // Only filled cells are drawn; error cells show the wrong piece they hold.
                if (filled[row][col]) {
                    rectF.set(x, y, x + cacheSize, y + cacheSize);
                    if (errors[row][col]) {
                        cellCacheCanvas.drawBitmap(pieceMap.get(errorPieces[row][col]).getBitmap(), blankSrcRect, rectF, bitmapPaint);
                    } else {
                        cellCacheCanvas.drawBitmap(pieceMap.get(pieces[row][col]).getBitmap(), blankSrcRect, rectF, bitmapPaint);
                    }
                }
            }
        }
    }

    private void clearCellCache(int row, int col) {
        // Square size is derived back from the bitmap width, so it equals the value
        // rebuildCellCache used.
        int cacheSize = cellCacheBitmap.getWidth() / colCount;
        cellCacheCanvas.drawRect(col * cacheSize, row * cacheSize, col * cacheSize + cacheSize, row * cacheSize + cacheSize, cellClearPaint);
    }

    private void redrawCellCache(int row, int col) {
        // Repaints one cache square after a stitch, with the wrong piece for an error cell.
        int cacheSize = cellCacheBitmap.getWidth() / colCount;
        cellRect.set(col * cacheSize, row * cacheSize, col * cacheSize + cacheSize, row * cacheSize + cacheSize);
        if (errors[row][col]) {
            cellCacheCanvas.drawBitmap(pieceMap.get(errorPieces[row][col]).getBitmap(), blankSrcRect, cellRect, bitmapPaint);
        } else {
            cellCacheCanvas.drawBitmap(pieceMap.get(pieces[row][col]).getBitmap(), blankSrcRect, cellRect, bitmapPaint);
        }
    }

    private void applyViewport(boolean targeted, int offsetX, int offsetY, int cellSize) {
        if (viewBitmap != null) {
            // Visible cell range: offsetY -130, cellSize 60 and viewHeight 1920 give rows 130/60 =
            // 2 to (1920 + 130 - 1)/60 = 34, then each bound is clamped into the grid.
            int startRow = -offsetY / cellSize;
            int startCol = -offsetX / cellSize;
            int endRow = (viewHeight - offsetY - 1) / cellSize;
            int endCol = (viewWidth - offsetX - 1) / cellSize;
            if (startRow < 0) {
                startRow = 0;
            } else if (rowCount <= startRow) {
                startRow = rowCount - 1;
            }
            if (endRow < 0) {
                endRow = 0;
            } else if (rowCount <= endRow) {
                endRow = rowCount - 1;
            }
            if (startCol < 0) {
                startCol = 0;
            } else if (colCount <= startCol) {
                startCol = colCount - 1;
            }
            if (endCol < 0) {
                endCol = 0;
            } else if (colCount <= endCol) {
                endCol = colCount - 1;
            }
            // Symbols fill 60% of a cell at every zoom level.
            numberPaint.setTextSize(cellSize * 0.6f);
            numberBoldPaint.setTextSize(cellSize * 0.6f);
            Paint.FontMetrics fm = numberPaint.getFontMetrics();
            cellHalf = cellSize / 2f;
            // ascent is negative, so subtracting half of ascent+leading places the baseline about
            // half a glyph below the cell centre, centring the symbol vertically.
            textBaseline = cellSize / 2f - (fm.ascent + fm.leading) / 2;
            // A full redraw clears the frame and draws every visible cell.
            if (!targeted) {
                viewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawCells(startRow, startCol, endRow, endCol, offsetX, offsetY, cellSize, cellHalf, textBaseline);
            } else {
                if (backBitmap == null) {
                    backBitmap = Bitmap.createBitmap(viewBitmap.getWidth(), viewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    backCanvas = new Canvas(backBitmap);
                    backCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                }
                // For a pan the bitmaps swap, so the previous frame becomes the source and the
                // other bitmap receives the new one.
                Bitmap temp = viewBitmap;
                android.graphics.Canvas tc = viewCanvas;
                viewCanvas = backCanvas;
                viewBitmap = backBitmap;
                backBitmap = temp;
                backCanvas = tc;
                viewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Copying the old frame shifted by the offset change keeps already drawn cells
                // where they belong on screen.
                viewCanvas.drawBitmap(backBitmap, offsetX - lastDrawX, offsetY - lastDrawY, null);
                // The four bands are rows above, columns left of, rows below and columns right of
                // the old range; the ranges are inclusive, so the border rows and columns, which
                // may have been only partly visible, are redrawn too.
                drawCells(startRow, startCol, dirtyStartRow, endCol, offsetX, offsetY, cellSize, cellHalf, textBaseline);
                drawCells(startRow, startCol, endRow, dirtyStartCol, offsetX, offsetY, cellSize, cellHalf, textBaseline);
                drawCells(dirtyEndRow, startCol, endRow, endCol, offsetX, offsetY, cellSize, cellHalf, textBaseline);
                drawCells(startRow, dirtyEndCol, endRow, endCol, offsetX, offsetY, cellSize, cellHalf, textBaseline);
            }
            previewListener.drawRect(startRow, startCol, endRow, endCol);
            // The range and offsets drawn now become the reference for the next pan and for
            // single-cell redraws.
            dirtyStartRow = startRow;
            dirtyStartCol = startCol;
            dirtyEndRow = endRow;
            dirtyEndCol = endCol;
            lastDrawX = offsetX;
            lastDrawY = offsetY;
            // A pending fit-to-zoom transition starts only after the zoomed frame is drawn.
            if (animating) {
                animateTransition(true);
            }
            invalidate();
        }
    }

    private void drawCells(int startRow, int startCol, int endRow, int endCol, int offsetX, int offsetY, int cellSize, float centerX, float centerY) {
        // Ranges are inclusive; x and y step by cellSize from each cell's position at the given
        // offsets.
        for (int row = startRow, y = offsetY + startRow * cellSize; row <= endRow; row++, y += cellSize) {
            for (int col = startCol, x = offsetX + startCol * cellSize; col <= endCol; col++, x += cellSize) {
                drawCell(row, col, x, y, cellSize, centerX, centerY);
            }
        }
    }

    private void drawCell(int row, int col, int x, int y, int cellSize, float cellHalf, float textBaseline) {
        cellRect.set(x, y, x + cellSize, y + cellSize);
        // Filled cells show the outline and piece tile, with the wrong piece and a warning overlay
        // for errors; unfilled cells show the blank tile and the piece's symbol, shaded and bold
        // when marked.
        if (filled[row][col]) {
            viewCanvas.drawBitmap(blankOutlineBitmap, blankSrcRect, cellRect, bitmapPaint);
            if (errors[row][col]) {
                viewCanvas.drawBitmap(pieceMap.get(errorPieces[row][col]).getBitmap(), blankSrcRect, cellRect, bitmapPaint);
                viewCanvas.drawBitmap(warningBitmap, blankSrcRect, cellRect, bitmapPaint);
            } else {
                viewCanvas.drawBitmap(pieceMap.get(pieces[row][col]).getBitmap(), blankSrcRect, cellRect, bitmapPaint);
            }
        } else {
            viewCanvas.drawBitmap(blankBitmap, blankSrcRect, cellRect, bitmapPaint);
            if (marked[row][col]) {
                viewCanvas.drawRect(cellRect, markPaint);
                // The piece index selects one character of symbols, which is why piece indices
                // must stay below 32.
                viewCanvas.drawText(symbols, pieces[row][col], 1, x + cellHalf, y + textBaseline, numberBoldPaint);
            } else {
                viewCanvas.drawText(symbols, pieces[row][col], 1, x + cellHalf, y + textBaseline, numberPaint);
            }
        }
    }


    private boolean stitchCell(int row, int col, boolean invalidate) {
        boolean stitched;
        // Applies selectedChar in the view, the preview and the fit-view cache; callers check
        // filled beforehand.
        previewListener.fillCell(row, col, pieceMap.get(selectedChar).getColor(), invalidate);
        stitched = stitchCellWithPiece(row, col, invalidate, selectedChar);
        redrawCellCache(row, col);
        return stitched;
    }

    private boolean stitchCellWithPiece(int row, int col, boolean invalidate, char piece) {
        boolean stitched;
        // Only an unfilled cell changes; the result tells whether it did.
        if (!filled[row][col]) {
            filled[row][col] = true;
            // A correct piece lowers remainCount and the piece's count and is recorded; a wrong
            // one raises errorCount and keeps the stitched piece in errorPieces.
            if (pieces[row][col] == piece) {
                remainCount--;
                pieceMap.get(piece).decrement();
                if (recordedCells != null) {
                    // Row 3, column 7 on a 40-column grid is stored as 127.
                    recordedCells.add(row * colCount + col);
                }
            } else {
                errorCount++;
                errors[row][col] = true;
                errorPieces[row][col] = piece;
            }
            // Drawn at the current offsets even outside the visible range; pixels outside the
            // bitmap are simply not drawn.
            drawCell(row, col, offsetX + col * cellSize, offsetY + row * cellSize, cellSize, cellHalf, textBaseline);
            if (invalidate) {
                invalidate();
            }
            stitched = true;
        } else {
            stitched = false;
        }
        return stitched;
    }

    private boolean unstitchCell(int row, int col, boolean invalidate) {
        boolean stitched;
        // Reverses stitchCellWithPiece's counting: an error cell lowers errorCount, a correct one
        // gives its count back to remainCount and its piece.
        if (filled[row][col]) {
            if (errors[row][col]) {
                errors[row][col] = false;
                errorCount--;
            } else {
                remainCount++;
                pieceMap.get(pieces[row][col]).increment();
            }
            filled[row][col] = false;
            int x = offsetX + col * cellSize,
                    y = offsetY + row * cellSize;
            // Redrawn only inside the last drawn range; other cells are drawn fresh when they
            // scroll into view.
            if (row >= dirtyStartRow && row <= dirtyEndRow && col >= dirtyStartCol && col <= dirtyEndCol) {
                drawCell(row, col, x, y, cellSize, cellHalf, textBaseline);
            }
            if (invalidate) {
                invalidate();
            }
            stitched = true;
        } else {
            stitched = false;
        }
        return stitched;
    }

    public void clearErrors() {
        // Removes every wrong stitch from the view, preview and cache, then drops the undo
        // history, so these removals and earlier strokes can no longer be undone.
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                if (errors[row][col]) {
                    unstitchCell(row, col, false);
                    previewListener.setMark(row, col, false);
                    clearCellCache(row, col);
                }
            }
        }
        errorCount = 0;
        if (listener != null) {
            listener.onErrorsCleared();
        }
        undoStack.clear();
        invalidate();
        previewListener.clear();
    }

    private void notifyPieceCompleted(char piece) {
        // Completion is reported only when the count is exactly 0.
        if (pieceMap.get(piece).getRemainNum() == 0 && listener != null) {
            listener.onPieceCompleted(piece);
        }
    }

    private void notifyPieceIncomplete(char piece) {
        // Incompletion is reported whenever the piece has cells left.
        if (pieceMap.get(piece).getRemainNum() > 0 && listener != null) {
            listener.onPieceUncompleted(piece);
        }

    }

    private void updateCounters() {
        // Checks remainCount against the sum of piece counts and, on a mismatch, rebuilds both
        // from the grids, counting unfilled and error cells; pieces with 3 and 4 left but
        // remainCount 8 trigger a full recount.
        int count = 0;
        for (char index : pieceMap.keySet()) {
            count += pieceMap.get(index).getRemainNum();
        }
        if (remainCount != count) {
            for (char index : pieceMap.keySet()) {
                pieceMap.get(index).reset();
            }
            remainCount = 0;
            for (int row = 0; row < rowCount; row++) {
                for (int col = 0; col < colCount; col++) {
                    if (!filled[row][col] || errors[row][col]) {
                        remainCount++;
                        pieceMap.get(pieces[row][col]).increment();
                    }
                }
            }
        }
        // Errors take priority: with any error only onErrorChanged is sent; otherwise
        // onRemainChanged at 100 or fewer remaining, onFinished above 100, and then
        // onErrorsCleared.
        if (listener != null) {
            if (errorCount > 0) {
                listener.onErrorChanged(errorCount);
            } else {
                if (remainCount <= 100) {
                    listener.onRemainChanged(remainCount);
                } else {
                    listener.onFinished();
                }
                listener.onErrorsCleared();
            }
        }
        // Once remain and error counts have moved more than 100 in total since the last sync, say
        // remain from 500 to 380, the preview is reloaded from the grids and the baseline updated.
        if (Math.abs(lastRemainCount - remainCount) + Math.abs(lastErrorCount - errorCount) > 100) {
            listener.onStateReset();
            previewListener.updatePattern(pieces, filled, errors, errorPieces, pieceMap);
            lastRemainCount = remainCount;
            lastErrorCount = errorCount;
        }
    }


    public void locateNextError() {
        // Centres the first error in row-major order; if there is none, the error counts are
        // zeroed and onErrorsCleared is sent.
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                if (errors[row][col]) {
                    centerOnCell(row, col);
                    return;
                }
            }
        }
        errorCount = 0;
        lastErrorCount = 0;
        listener.onErrorsCleared();
    }

    public void locateNextRemain() {
        // Centres the first cell not yet stitched correctly in row-major order; if there is none,
        // the remain counts are zeroed and onFinished is sent.
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                if (!filled[row][col] || errors[row][col]) {
                    centerOnCell(row, col);
                    return;
                }
            }
        }
        remainCount = 0;
        lastRemainCount = 0;
        listener.onFinished();
    }

    private void centerOnCell(int row, int col) {
        // Animates the offset over 500 ms so the cell's centre lands mid-view, or the grid edge
        // lines up with the view edge when the cell is within half a view of it.
        int targetX = col * cellSize + cellSize / 2;
        int targetY = row * cellSize + cellSize / 2;
        int destX, destY;
        // With cellSize 60, viewWidth 1080 and column 30 of 40: targetX is 1830, the cell is 570
        // px from the right edge, which is over 540, so destX = 540 - 1830 = -1290.
        if (targetX < viewWidth / 2) {
            destX = 0;
        } else if ((colCount - col) * cellSize - cellSize / 2 <= viewWidth / 2) {
            destX = viewWidth - colCount * cellSize;
        } else {
            destX = viewWidth / 2 - targetX;
        }
        if (targetY < viewHeight / 2) {
            destY = 0;
        } else if ((rowCount - row) * cellSize - cellSize / 2 <= viewHeight / 2) {
            destY = viewHeight - rowCount * cellSize;
        } else {
            destY = viewHeight / 2 - targetY;
        }
        final int distX = destX - offsetX,
                distY = destY - offsetY,
                startX = destX,
                startY = destY;
        // value runs 1 to 0, so offset = dest - dist*value starts at the current offset and ends
        // at dest; each frame redraws fully through refreshView.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                offsetX = startX - (int) (distX * value);
                offsetY = startY - (int) (distY * value);
                refreshView();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(500);
        animator.start();
    }

    public void resetZoom() {
        // Returns to fit view with the zoom-out animation from the current cell size.
        int size = state == 1 ? minCellSize : maxCellSize;
        // Leaving level 2 zeroes the recorded row range so the next zoomIn recentres instead of
        // reusing a frame drawn at maxCellSize.
        if (state == 2) {
            dirtyEndRow = dirtyStartRow = 0;
        }
        state = 0;
        enableAnimation(size);
        refreshView();
        invalidate();
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public void zoomIn() {
        // A running zoom animation is cancelled first; the cancel listener does nothing, so
        // animating stays set for the next transition.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (state == 0) {
            state = 1;
            cellSize = minCellSize;
            enableAnimation(minCellSize);
            // With start and end rows both 0 there is no level-1 frame to reuse, so the view
            // centre is mapped into the grid as the tap zoom does; otherwise the last frame in
            // viewBitmap is animated back in at its old position.
            if (dirtyStartRow == 0 && dirtyEndRow == 0) {
                offsetX = (int) ((viewBitmap.getWidth() / 2) - (cellSize / cellScale * (viewBitmap.getWidth() / 2 - originX)));
                offsetY = (int) ((viewBitmap.getHeight() / 2) - (cellSize / cellScale * (viewBitmap.getHeight() / 2 - originY)));

                offsetX = Math.min(0, Math.max(offsetX, viewWidth - cellSize * colCount));
                offsetY = Math.min(0, Math.max(offsetY, viewHeight - cellSize * rowCount));
                refreshView();
            } else {
                listener.onZoomChanged(false);
                animateTransition(true);
                previewListener.drawRect(dirtyStartRow, dirtyStartCol, dirtyEndRow, dirtyEndCol);
            }
        } else if (state == 1) {
            state = 2;
            cellSize = maxCellSize;
            // Scales about the view centre: offset -= (ratio - 1)*(centre - offset). With min 60,
            // max 100, offset -60 and a 1080 px view the ratio is 5/3 and the centre is 600 away,
            // so the new offset is -60 - 400 = -460.
            offsetX = (int) (offsetX - (((float) cellSize / minCellSize) - 1) * (getWidth() / 2 - offsetX));
            offsetY = (int) (offsetY - (((float) cellSize / minCellSize) - 1) * (getHeight() / 2 - offsetY));
            refreshView();
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public void zoomOut() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Level 2 goes to 1 about the view centre and is clamped; level 1 goes to fit view through
        // resetZoom; fit view is left unchanged.
        if (state == 2) {
            state = 1;
            cellSize = minCellSize;
            // Inverse of the zoomIn step: from offset -460 the ratio is 0.6 and the centre is 1000
            // away, so the offset returns to -460 + 400 = -60.
            offsetX = (int) (offsetX - (((float) cellSize / maxCellSize) - 1) * (getWidth() / 2 - offsetX));
            offsetY = (int) (offsetY - (((float) cellSize / maxCellSize) - 1) * (getHeight() / 2 - offsetY));
            offsetX = Math.min(0, Math.max(offsetX, viewWidth - cellSize * colCount));
            offsetY = Math.min(0, Math.max(offsetY, viewHeight - cellSize * rowCount));
            refreshView();
            if (listener != null) {
                listener.onStateChanged(state);
            }
        } else if (state == 1) {
            resetZoom();
        }
    }


    public StitchPattern getData() {
        // listener must be set, since its completed states go into the snapshot.
        return new StitchPattern(pieces, filled, errors, errorPieces, state, offsetX, offsetY, remainCount, errorCount, selectedChar, listener.getCompletedStates(), recordedCells, pieceMap);
    }

    public void saveToData(StitchPattern stitchPattern) {
        // Writes the same state into an existing StitchPattern through reset; the piece grid
        // itself is not passed.
        stitchPattern.reset(filled, errors, errorPieces, state, offsetX, offsetY, remainCount, errorCount, selectedChar, listener.getCompletedStates(), recordedCells, pieceMap);
    }

    public Bitmap getFillBitmap() {
        if (remainCount <= 0) {

        }
        // Draws only filled cells, as outline plus piece tile (the wrong piece for errors, without
        // the warning overlay), at a cell size of viewWidth/colCount + 1.
        int size = viewWidth / colCount + 1;
        Bitmap bitmap = Bitmap.createBitmap(colCount * size, rowCount * size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect rect = new Rect();
        for (int row = 0, x, y = 0; row < rowCount; row++, y += size) {
            x = 0;
            for (int col = 0; col < colCount; col++, x += size) {
                if (filled[row][col]) {
                    rect.set(x, y, x + size, y + size);
                    canvas.drawBitmap(blankOutlineBitmap, blankSrcRect, rect, bitmapPaint);
                    if (errors[row][col]) {
                        canvas.drawBitmap(pieceMap.get(errorPieces[row][col]).getBitmap(), blankSrcRect, rect, bitmapPaint);
                    } else {
                        canvas.drawBitmap(pieceMap.get(pieces[row][col]).getBitmap(), blankSrcRect, rect, bitmapPaint);
                    }
                }
            }
        }
        return bitmap;
    }

    public int getRemainNum() {
        return remainCount;
    }

    public int getErrorNum() {
        return errorCount;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isFitMode() {
        return state == 0;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setCrossStitchListener(CrossStitchListener listener) {
        this.listener = listener;
    }

    public void setPreViewListener(PatternView listener) {
        previewListener = listener;
    }

    /**
     * Callbacks for state, counts and history, plus two queries the view makes when saving and
     * panning.
     */
    public interface CrossStitchListener {
        void onPieceCompleted(char symbol);

        void onPieceUncompleted(char symbol);

        /**
         * Receives true from refreshView in fit view and false when zoomed.
         */
        void onZoomChanged(boolean buttonChanged);

        void onStateChanged(int state);

        void onFinished();

        void onRemainChanged(int count);

        void onErrorChanged(int count);

        void onErrorsCleared();

        /**
         * Sent by undo when the redo stack gains its first entry.
         */
        void onUndoAvailable();

        void onRedoCleared();

        /**
         * Sent by updateCounters just before the preview is reloaded from the grids.
         */
        void onStateReset();

        void onFirstEdit();

        void onHistoryChanged();

        /**
         * Included by getData and saveToData in the saved state.
         */
        boolean[] getCompletedStates();

        /**
         * Largest offsetY a two-finger pan allows, so the grid's top edge can move down to it.
         */
        int getViewBottom();
    }


    /**
     * Symbol per piece index, drawn in unfilled cells; its 32 entries cap setPattern at 32
     * colours.
     */
    public static final char[] symbols = {
            'A', 'B', 'C', 'D', 'E',
            'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y',
            'Z', '1', '2', '3', '4',
            '5', '6'
    };

    /**
     * Overlay for marked unfilled cells in drawCell.
     */
    private Paint markPaint;
    /**
     * Symbol paints; applyViewport sets their text size to match the cell size.
     */
    private Paint numberPaint;
    private Paint numberBoldPaint;
    private Paint clearPaint;

    private void enableAnimation(int basicCellSize) {
        // Only arms the transition: the next refreshView in fit view or applyViewport when zoomed
        // starts animateTransition, with this cell size as the zoomed end.
        animating = true;
        animBaseScale = basicCellSize;

    }

    private void renderFinishedBitmap() {
        // Builds the fit view: the faint pattern and then the cell cache, both stretched into
        // gridRectF; backBitmap is reused when its height matches viewBitmap and created anew
        // otherwise.
        if (backBitmap != null && backBitmap.getHeight() == viewBitmap.getHeight()) {
            backCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            backBitmap = Bitmap.createBitmap(viewBitmap.getWidth(), viewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            backCanvas = new Canvas(backBitmap);
        }
        backCanvas.drawBitmap(patternBitmap, patternRect, gridRectF, ghostPaint);
        Rect rect = new Rect(0, 0, cellCacheBitmap.getWidth(), cellCacheBitmap.getHeight());
        backCanvas.drawBitmap(cellCacheBitmap, rect, gridRectF, bitmapPaint);
    }

    public void animateTransition(final boolean zoomIn) {
        animSrcRect.set(0, 0, viewBitmap.getWidth(), viewBitmap.getHeight());
        animDstRectFAlt.set(0, 0, viewBitmap.getWidth(), viewBitmap.getHeight());
        // Fit-view position of the zoomed frame's top-left: offsetX in zoomed pixels equals
        // offsetX*cellScale/animBaseScale fit pixels, measured from originX.
        final float endX = originX - offsetX * cellScale / animBaseScale,
                endY = originY - offsetY * cellScale / animBaseScale;
        // Value 1 is the fit view and 0 the zoomed view, so zooming in runs 1 to 0 and zooming out
        // 0 to 1.
        animator = ValueAnimator.ofFloat(zoomIn ? 1.0f : 0, zoomIn ? 0 : 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float invert = 1.0f - value;
                // Cell size for this frame, moving between cellScale and animBaseScale.
                float scale = cellScale * value + animBaseScale * invert;
                float x = endX * value,
                        y = endY * value,
                        width = viewBitmap.getWidth() * scale / animBaseScale,
                        height = viewBitmap.getHeight() * scale / animBaseScale;
                // The zoomed frame is scaled by scale/animBaseScale and slides toward endX,
                // shrinking onto its place in the fit view as value nears 1.
                animDstRectF.set(x, y, x + width, y + height);
                // The fit frame's source rect is the inverse: at value 0 it crops the part
                // matching the zoomed frame and stretches it over the view, and at 1 it is the
                // whole frame.
                x = endX * (animBaseScale * invert / scale);
                y = endY * (animBaseScale * invert / scale);
                width = viewBitmap.getWidth() * cellScale / scale;
                height = viewBitmap.getHeight() * cellScale / scale;
                animSrcRectAlt.set((int) x, (int) y, (int) (x + width), (int) (y + height));
                // The zoomed frame fades out as value approaches 1, letting the fit frame show
                // through.
                animPaint.setAlpha((int) (255 * invert));
                invalidate();
            }
        });
        animator.setDuration(350);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing animating returns onDraw to the static frame and lets touches through
                // again.
                animating = false;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

}
