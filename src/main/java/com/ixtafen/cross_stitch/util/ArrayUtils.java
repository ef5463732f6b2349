/*
 * The encoders write values in row order with no header, so the decoders need the same width and
 * height or count the caller stored beside the bytes; other sizes yield a different grid or a
 * buffer exception. Only the boolean-array and int-list methods accept null.
 */
package com.ixtafen.cross_stitch.util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Byte codecs for the saved stitching state: chars as 2 bytes and ints as 4 bytes, big-endian,
 * booleans as one byte each, grids row by row. The dimensions are stored beside the data.
 */
public class ArrayUtils {

    public static byte[] charGridToBytes(char[][] grid) {
        // Size is rows times the first row's length times 2 bytes, so every row must match the
        // first row's length; e.g. a 3x4 grid takes 24 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(grid.length * (grid.length == 0 ? 0 : grid[0].length) * 2);
        for (char[] row : grid) {
            for (char c : row) {
                buffer.putChar(c);
            }
        }
        return buffer.array();
    }

    public static char[][] bytesToCharGrid(byte[] bytes, int width, int height) {
        // The first index runs over width, so width must be the outer length of the grid that was
        // written and height its row length.
        char[][] grid = new char[width][height];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                grid[i][j] = buffer.getChar();
            }
        }
        return grid;
    }

    public static byte[] boolGridToBytes(boolean[][] grid) {
        byte[] bytes = new byte[grid.length * (grid.length == 0 ? 0 : grid[0].length)];
        int k = 0;
        for (boolean[] row : grid) {
            for (boolean b : row) {
                bytes[k++] = (byte) (b ? 1 : 0);
            }
        }
        return bytes;
    }

    public static boolean[][] bytesToBoolGrid(byte[] bytes, int width, int height) {
        boolean[][] grid = new boolean[width][height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // Row i starts at byte i * height; e.g. with height 4, cell [2][1] is byte 9.
                grid[i][j] = bytes[i * height + j] != 0;
            }
        }
        return grid;
    }

    public static byte[] boolArrayToBytes(boolean[] array) {
        byte[] bytes = new byte[array == null ? 0 : array.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (array[i] ? 1 : 0);
        }
        return bytes;
    }

    /** Always gives length flags; missing bytes read as false. */
    public static boolean[] bytesToBoolArray(byte[] bytes, int length) {
        boolean[] array = new boolean[length];
        // Bytes beyond length are ignored.
        for (int i = 0; bytes != null && i < length && i < bytes.length; i++) {
            array[i] = bytes[i] != 0;
        }
        return array;
    }

    public static byte[] charArrayToBytes(char[] array) {
        ByteBuffer buffer = ByteBuffer.allocate(array.length * 2);
        for (char c : array) {
            buffer.putChar(c);
        }
        return buffer.array();
    }

    public static char[] bytesToCharArray(byte[] bytes) {
        // An odd trailing byte is dropped by the integer division.
        char[] array = new char[bytes.length / 2];
        ByteBuffer.wrap(bytes).asCharBuffer().get(array);
        return array;
    }

    public static byte[] intArrayToBytes(int[] array) {
        ByteBuffer buffer = ByteBuffer.allocate(array.length * 4);
        for (int v : array) {
            buffer.putInt(v);
        }
        return buffer.array();
    }

    public static int[] bytesToIntArray(byte[] bytes) {
        // Only whole 4-byte values are read; e.g. 10 bytes give 2 ints and the last 2 bytes are
        // ignored.
        int[] array = new int[bytes.length / 4];
        ByteBuffer.wrap(bytes).asIntBuffer().get(array);
        return array;
    }

    /** A null list is stored as no entries. */
    public static byte[] intListToBytes(List<Integer> list) {
        ByteBuffer buffer = ByteBuffer.allocate(list == null ? 0 : list.size() * 4);
        if (list != null) {
            for (Integer v : list) {
                // Each element must be non-null, since putInt unboxes it.
                buffer.putInt(v);
            }
        }
        return buffer.array();
    }

    /**
     * Null bytes give an empty list, matching how intListToBytes stores a null list.
     */
    public static ArrayList<Integer> bytesToIntList(byte[] bytes) {
        ArrayList<Integer> list = new ArrayList<>();
        if (bytes != null) {
            for (int v : bytesToIntArray(bytes)) {
                list.add(v);
            }
        }
        return list;
    }
}
