/*
 * Keeps one thread color's symbol, color and remaining count in serializable form, and turns them
 * back into a StitchPiece by tinting a template bitmap with the saved color.
 */
package com.ixtafen.cross_stitch.bean;

import android.graphics.Bitmap;

import com.ixtafen.cross_stitch.util.BallRenderer;

import java.io.Serializable;

public class OnePieceForSave implements Serializable{

    private static final long serialVersionUID = 7058715867571659566L;

    private char mChar;
    private int color;
    private int remainNum;

    public OnePieceForSave(StitchPiece stitchPiece) {
        mChar = stitchPiece.getSymbol();
        color = stitchPiece.getColor();
        remainNum = stitchPiece.getRemainNum();
    }

    public StitchPiece getOnePiece(Bitmap bitmapTemp) {
        // The same template can serve every color; only the color passed to tint differs.
        Bitmap bitmap = BallRenderer.tint(bitmapTemp, color);
        return new StitchPiece(mChar, color, bitmap, remainNum);
    }
}
