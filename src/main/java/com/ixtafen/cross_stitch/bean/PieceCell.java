/*
 * Holds one board cell's row, column, protected flag and symbol char. All four are set once in the
 * constructor and there are no setters, so an instance never changes.
 */
package com.ixtafen.cross_stitch.bean;

public class PieceCell {

    private int row;
    private int column;
    private boolean protectedFlag;
    private char pieceChar;

    public PieceCell(int row, int column, boolean protectedFlag, char pieceChar) {
        this.row = row;
        this.column = column;
        this.protectedFlag = protectedFlag;
        this.pieceChar = pieceChar;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public boolean isProtected() {
        return protectedFlag;
    }

    public char getPieceChar() {
        return pieceChar;
    }
}
