/*
 * Moves image files between the app's assets, its private files folder, the network and the public
 * Pictures folder. copyAsset and savePixels return a path under files/, which loadBitmap(path) and
 * the album savers then read. The album savers write a new PNG each time and, when asked, pass it
 * to MediaScannerConnection so gallery apps list it. I/O errors are printed and become null, false
 * or a quiet return.
 */
package com.ixtafen.cross_stitch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image files: bundled assets copied into the app's folders, bitmaps saved as PNG, and pictures
 * saved into the device's Pictures album.
 */
public class AlbumSaver {

    /**
     * Copies assets/assetPath to files/dir/, keeping its file name, and returns the copy's path.
     * A null asset path gives null.
     */
    public static String copyAsset(Context context, String assetPath, String dir) {
        if (assetPath == null) {
            return null;
        }
        File folder = new File(context.getFilesDir(), dir);
        // mkdirs returns false when the folder already exists, so its result is not checked; an
        // existing file with the same name is overwritten.
        folder.mkdirs();
        File target = new File(folder, new File(assetPath).getName());
        try {
            copy(context.getAssets().open(assetPath), target);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return target.getAbsolutePath();
    }

    /**
     * Copies a pattern image like copyAsset and puts its size, one pixel per stitch, into size.
     */
    public static String savePixels(Context context, String assetPath, String dir, Point size) {
        String path = copyAsset(context, assetPath, dir);
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so outWidth and outHeight give the pattern's size without
            // allocating pixels; e.g. a 60x40 PNG sets size to (60, 40), and an undecodable file
            // gives -1 for both.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            size.set(options.outWidth, options.outHeight);
        }
        return path;
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Downloads and decodes a picture; null when that fails. Not for the main thread. */
    public static Bitmap loadBitmap(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and that null is passed on as
            // the result.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the bitmap as PNG. */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 is ignored; ok is false when compress fails
            // without throwing.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Saves the bitmap into the Pictures album; with scan, the media scanner is told of it. */
    public static void saveBitmap(Context context, Bitmap bitmap, boolean scan) {
        File file = albumFile();
        // The scan runs only after a successful write, so the scanner is never handed a file that
        // failed to save.
        if (saveBitmap(bitmap, file) && scan) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }

    /** Copies an image file into the Pictures album; with scan, the media scanner is told of it. */
    public static void saveToAlbum(Context context, String path, boolean scan) {
        File file = albumFile();
        try {
            file.getParentFile().mkdirs();
            copy(new FileInputStream(path), file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (scan) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }

    private static File albumFile() {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CrossStitch");
        // The millisecond timestamp makes each save a new file instead of replacing the last one.
        return new File(album, "cross_stitch_" + System.currentTimeMillis() + ".png");
    }

    /**
     * Once the output file is open, the finally block closes both streams even when a read or
     * write throws, so callers hand over the input stream.
     */
    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
