/*
 * Saves a cross-stitch board as a serializable snapshot: the symbol grid, the fill and error
 * grids, counts, offsets, protection flags and a symbol-to-thread map. The constructor turns each
 * StitchPiece into an OnePieceForSave that keeps only symbol, color and remaining count, so no
 * bitmap is stored. getMap later rebuilds StitchPiece objects by tinting a template bitmap with
 * each saved color. The arrays are stored and returned as the same references, so changes made
 * through a getter reach this object.
 */
package com.ixtafen.cross_stitch.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 十字绣实体
 */
public class CrossStitch implements Serializable {

    private static final long serialVersionUID = 8248106940941917082L;

    private char[][] pieces;
    /**
     * Values keep no bitmap, only what getMap needs to rebuild one.
     */
    private Map<Character, OnePieceForSave> map;
    private int state;
    private boolean[][] fills;
    private int remainNum;
    private int offsetX;
    private int offsetY;
    private boolean[] protectes;

    private char[][] errorPieces;
    private boolean[][] errors;
    private int errorNum;
    private char charPos;

    public CrossStitch(char[][] pieces, boolean[][] fills, boolean[][] errors, char[][] errorPieces, int state,
            int offsetX, int offsetY, int remainNum, int errorNum, char charPos, boolean[] protectes, Map<Character, StitchPiece> map) {
        this.pieces = pieces;
        this.fills = fills;
        this.errors = errors;
        this.errorPieces = errorPieces;
        this.state = state;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.remainNum = remainNum;
        this.errorNum = errorNum;
        this.charPos = charPos;
        this.protectes = protectes;
        // The map argument must be non-null. The new map is sized to its entry count, and every
        // key is copied over with its piece converted.
        this.map = new HashMap<Character, OnePieceForSave>(map.size());
        for (Iterator<Character> iter = map.keySet().iterator(); iter.hasNext(); ) {
            char key = iter.next();
            this.map.put(key, new OnePieceForSave(map.get(key)));
        }
    }

    public char[][] getPieces() {
        return pieces;
    }

    public boolean[][] getFills() {
        return fills;
    }

    public boolean[][] getErrors() {
        return errors;
    }

    public char[][] getErrorPieces() {
        return errorPieces;
    }

    public int getState() {
        return state;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public char getCharPos() {
        return charPos;
    }

    public boolean[] getProtectes() {
        return protectes;
    }

    /**
     * Each call builds new StitchPiece objects, so count changes made on them never write back
     * into this saved map.
     */
    public Map<Character, StitchPiece> getMap(Bitmap bitmapTemp) {
        Map<Character, StitchPiece> map = new HashMap<Character, StitchPiece>(this.map.size());
        for (Iterator<Character> i = this.map.keySet().iterator(); i.hasNext(); ) {
            char key = i.next();
            map.put(key, this.map.get(key).getOnePiece(bitmapTemp));
        }
        return map;
    }
}
