/*
 * Stores one stitch pattern as byte arrays plus its dimensions and counters, and converts between
 * those bytes and the working grids through ArrayUtils. The grid constructor and reset encode
 * grids, flags, order and per-color palettes. The get...Grid methods, getFlagArray, getOrder and
 * buildColorMap decode them using width, height and colorCount. Those three values must therefore
 * match the data they describe.
 */
package com.ixtafen.cross_stitch.entity;

import android.graphics.Bitmap;

import com.ixtafen.cross_stitch.bean.StitchPiece;
import com.ixtafen.cross_stitch.util.ArrayUtils;
import com.ixtafen.cross_stitch.util.BallRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StitchPattern {

    private Long patternId;

    private int width;

    private int height;

    private int colorCount;

    /**
     * The symbol and marker grids are stored as encoded char grids, and the done and backstitch
     * grids as encoded boolean grids, each width by height cells.
     */
    private byte[] symbolGridData;

    private byte[] frontGridData;

    private byte[] backGridData;

    private byte[] markerGridData;

    /**
     * Each of the three palettes holds colorCount entries indexed by color key: the piece symbol,
     * the value of StitchPiece.getColor, and the value of getRemainNum.
     */
    private byte[] symbolPalette;

    private byte[] countPalette;

    private byte[] sizePalette;

    /**
     * Set to 0 by both the grid constructor and reset; otherwise changed only through setProgress.
     */
    private int progress;

    private byte[] orderData;

    /**
     * The four counters are stored as given; nothing in this class recomputes them from the grids.
     */
    private int stitchedCount;

    private int doneCount;


    private int totalCount;

    private int quarterCount;

    private int selectedIndex;

    /**
     * Holds a char widened to int; getEmptyChar narrows it back.
     */
    private int emptySymbol;

    private byte[] flagData;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public byte[] getSizePalette() {
        return sizePalette;
    }

    public void setSizePalette(byte[] sizePalette) {
        this.sizePalette = sizePalette;
    }

    public byte[] getCountPalette() {
        return countPalette;
    }

    public void setCountPalette(byte[] countPalette) {
        this.countPalette = countPalette;
    }

    public byte[] getSymbolPalette() {
        return symbolPalette;
    }

    public void setSymbolPalette(byte[] symbolPalette) {
        this.symbolPalette = symbolPalette;
    }

    public byte[] getFlagData() {
        return flagData;
    }

    public void setFlagData(byte[] flagData) {
        this.flagData = flagData;
    }

    public int getEmptySymbol() {
        return emptySymbol;
    }

    public void setEmptySymbol(int emptySymbol) {
        this.emptySymbol = emptySymbol;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getQuarterCount() {
        return quarterCount;
    }

    public void setQuarterCount(int quarterCount) {
        this.quarterCount = quarterCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public int getStitchedCount() {
        return stitchedCount;
    }

    public void setStitchedCount(int stitchedCount) {
        this.stitchedCount = stitchedCount;
    }

    public byte[] getMarkerGridData() {
        return markerGridData;
    }

    public void setMarkerGridData(byte[] markerGridData) {
        this.markerGridData = markerGridData;
    }

    public byte[] getBackGridData() {
        return backGridData;
    }

    public void setBackGridData(byte[] backGridData) {
        this.backGridData = backGridData;
    }

    public byte[] getFrontGridData() {
        return frontGridData;
    }

    public void setFrontGridData(byte[] frontGridData) {
        this.frontGridData = frontGridData;
    }

    public byte[] getSymbolGridData() {
        return symbolGridData;
    }

    public void setSymbolGridData(byte[] symbolGridData) {
        this.symbolGridData = symbolGridData;
    }

    public int getColorCount() {
        return colorCount;
    }

    public void setColorCount(int colorCount) {
        this.colorCount = colorCount;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Long getPatternId() {
        return patternId;
    }

    public void setPatternId(Long patternId) {
        this.patternId = patternId;
    }

    /**
     * Sets every stored field from its arguments, with no decoding or checking.
     */
    public StitchPattern(Long patternId, int width, int height, int colorCount,
            byte[] symbolGridData, byte[] frontGridData, byte[] backGridData,
            byte[] markerGridData, int stitchedCount, int doneCount,
            int totalCount, int quarterCount, int selectedIndex, int emptySymbol,
            byte[] flagData, byte[] symbolPalette, byte[] countPalette,
            byte[] sizePalette, int progress, byte[] orderData) {
        this.patternId = patternId;
        this.width = width;
        this.height = height;
        this.colorCount = colorCount;
        this.symbolGridData = symbolGridData;
        this.frontGridData = frontGridData;
        this.backGridData = backGridData;
        this.markerGridData = markerGridData;
        this.stitchedCount = stitchedCount;
        this.doneCount = doneCount;
        this.totalCount = totalCount;
        this.quarterCount = quarterCount;
        this.selectedIndex = selectedIndex;
        this.emptySymbol = emptySymbol;
        this.flagData = flagData;
        this.symbolPalette = symbolPalette;
        this.countPalette = countPalette;
        this.sizePalette = sizePalette;
        this.progress = progress;
        this.orderData = orderData;
    }

    public StitchPattern() {
    }

    /**
     * width is the length of the outer array and height is the length of grid[0]. An empty grid
     * therefore throws ArrayIndexOutOfBoundsException, and every row is taken to be as long as the
     * first.
     */
    public StitchPattern(char[][] grid, boolean[][] doneGrid, boolean[][] backstitchGrid, char[][] markerGrid, int stitchedCount, int doneCount, int totalCount, int quarterCount, int selectedIndex, char emptyChar, boolean[] flagArray, ArrayList<Integer> order, Map<Character, StitchPiece> colorMap){

        this.symbolGridData = ArrayUtils.charGridToBytes(grid);
        this.frontGridData = ArrayUtils.boolGridToBytes(doneGrid);
        this.backGridData = ArrayUtils.boolGridToBytes(backstitchGrid);
        this.markerGridData = ArrayUtils.charGridToBytes(markerGrid);
        this.stitchedCount = stitchedCount;
        this.doneCount = doneCount;
        this.totalCount = totalCount;
        this.quarterCount = quarterCount;
        this.selectedIndex = selectedIndex;
        this.emptySymbol = emptyChar;
        this.flagData = ArrayUtils.boolArrayToBytes(flagArray);
        this.width = grid.length;
        this.height = grid[0].length;
        // colorCount equals the map size, and the map keys are used directly as palette indices,
        // so the keys must be exactly 0 to colorCount - 1. With keys 0, 1, 2 the palettes get
        // three slots. Keys 0, 1, 5 also give colorCount 3, and key 5 throws
        // ArrayIndexOutOfBoundsException.
        this.colorCount = colorMap.size();

        this.progress = 0;

        char[] symbols = new char[colorCount];
        int[] countList = new int[colorCount];
        int[] sizeList = new int[colorCount];
        for (char color : colorMap.keySet()) {
            StitchPiece info = colorMap.get(color);
            symbols[color] = info.getSymbol();
            countList[color] = info.getColor();
            sizeList[color] = info.getRemainNum();
        }
        this.symbolPalette = ArrayUtils.charArrayToBytes(symbols);
        this.countPalette = ArrayUtils.intArrayToBytes(countList);
        this.sizePalette = ArrayUtils.intArrayToBytes(sizeList);
        this.orderData = ArrayUtils.intListToBytes(order);
    }

    /**
     * Re-encodes the progress state but keeps symbolGridData, width, height, colorCount and the
     * symbol and color palettes from before, so the grids passed in must have the stored
     * dimensions. Keys for the size palette are checked against the stored colorCount, which must
     * already be set; with colorCount 0, any key throws.
     */
    public void reset(boolean[][] doneGrid, boolean[][] backstitchGrid, char[][] markerGrid, int stitchedCount, int doneCount, int totalCount, int quarterCount, int selectedIndex, char emptyChar, boolean[] flagArray, ArrayList<Integer> order, Map<Character, StitchPiece> colorMap){
        this.frontGridData = ArrayUtils.boolGridToBytes(doneGrid);
        this.backGridData = ArrayUtils.boolGridToBytes(backstitchGrid);
        this.markerGridData = ArrayUtils.charGridToBytes(markerGrid);
        this.stitchedCount = stitchedCount;
        this.doneCount = doneCount;
        this.totalCount = totalCount;
        this.quarterCount = quarterCount;
        this.selectedIndex = selectedIndex;
        this.emptySymbol = emptyChar;
        this.flagData = ArrayUtils.boolArrayToBytes(flagArray);

        this.progress = 0;

        int[] sizeList = new int[colorCount];
        for (char color : colorMap.keySet()) {
            StitchPiece info = colorMap.get(color);
            sizeList[color] = info.getRemainNum();
        }
        this.sizePalette = ArrayUtils.intArrayToBytes(sizeList);
        this.orderData = ArrayUtils.intListToBytes(order);
    }

    /**
     * Decoding depends on width and height matching the byte array, and each call runs the
     * conversion again.
     */
    public char[][] getSymbolGrid(){
        return ArrayUtils.bytesToCharGrid(symbolGridData, width, height);
    }

    public boolean[][] getDoneGrid(){
        return ArrayUtils.bytesToBoolGrid(frontGridData, width, height);
    }

    public boolean[][] getBackstitchGrid(){
        return ArrayUtils.bytesToBoolGrid(backGridData, width, height);
    }

    public char[][] getMarkerGrid(){
        return ArrayUtils.bytesToCharGrid(markerGridData, width, height);
    }

    /**
     * Decodes colorCount flags, so the array's length follows the palette size, not the grid.
     */
    public boolean[] getFlagArray(){
        return ArrayUtils.bytesToBoolArray(flagData, colorCount);
    }

    public char getEmptyChar() {
        return (char)emptySymbol;
    }

    public ArrayList<Integer> getOrder() {
        return ArrayUtils.bytesToIntList(orderData);
    }

    /**
     * Rebuilds the kind of map the grid constructor consumes, with keys (char) 0 to colorCount -
     * 1. Each entry gets the stored symbol, color value and remaining count, plus an image made by
     * tinting the given bitmap with that color value, so BallRenderer.tint runs once per color.
     * Each palette must hold at least colorCount entries.
     */
    public Map<Character, StitchPiece> buildColorMap(Bitmap bitmap){
        Map<Character, StitchPiece> colorMap = new HashMap<>(colorCount);
        char[] symbolList = ArrayUtils.bytesToCharArray(symbolPalette);
        int[] countList = ArrayUtils.bytesToIntArray(countPalette);
        int[] sizeList = ArrayUtils.bytesToIntArray(sizePalette);
        for (int i = 0; i < colorCount; i++) {
            colorMap.put((char)i, new StitchPiece(symbolList[i], countList[i], BallRenderer.tint(bitmap, countList[i]), sizeList[i]));
        }
        return colorMap;
    }

    /**
     * Returns the raw encoded order bytes; getOrder decodes them into a list.
     */
    public byte[] getOrderData() {
        return orderData;
    }

    public void setOrderData(byte[] orderData) {
        this.orderData = orderData;
    }
}
