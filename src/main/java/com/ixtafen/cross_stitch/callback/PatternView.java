/*
 * Declares what a pattern display must do. loadPattern and updatePattern pass it a symbol grid,
 * boolean done and backstitch grids, a marker grid and a symbol-to-piece map. The other methods
 * change single cells, draw rectangles or bitmaps, redraw or clear.
 */
package com.ixtafen.cross_stitch.callback;

import android.graphics.Bitmap;

import com.ixtafen.cross_stitch.bean.StitchPiece;

import java.util.Map;

public interface PatternView {

    /**
     * Takes the same grids and map as updatePattern, plus a preview bitmap.
     */
    void loadPattern(char[][] grid, boolean[][] doneGrid, boolean[][] backstitchGrid, char[][] markerGrid, Map<Character, StitchPiece> colorMap, Bitmap previewBitmap);

    void updatePattern(char[][] grid, boolean[][] doneGrid, boolean[][] backstitchGrid, char[][] markerGrid, Map<Character, StitchPiece> colorMap);

    void refresh();

    void setMark(int i, int j, boolean mark);

    void fillCell(int i, int j, int color, boolean done);

    void drawRect(int top, int left, int w, int h);

    void drawBitmap(int top, int left, Bitmap bitmap);

    void clear();



}
