/*
 * Describes one thread color: its symbol, color, rendered bitmap and how many cells of that color
 * are still unfilled. Only the count changes after construction, through increment, decrement and
 * reset.
 */
package com.ixtafen.cross_stitch.bean;

import android.graphics.Bitmap;

/**
 * 绣线实体类
 */
public class StitchPiece {

    private char symbol;// 颜色对应字符
    private int color;// 颜色
    private Bitmap bitmap;// 字符bitmap
    private int remainNum;// 该颜色剩余未填充格子

    public StitchPiece(char symbol, int color, Bitmap bitmap, int remainNum) {
        this.symbol = symbol;
        this.color = color;
        this.bitmap = bitmap;
        this.remainNum = remainNum;
    }

    public char getSymbol() {
        return symbol;
    }

    public int getColor() {
        return color;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public void increment() {
        remainNum++;
    }

    public void decrement() {
        remainNum--;
    }

    public void reset() {
        // Sets the count to zero rather than restoring the value given to the constructor.
        remainNum = 0;
    }
}
