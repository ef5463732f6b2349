/*
 * Returns the work's fill image when that file decodes; otherwise rebuilds a picture from the
 * pixels image, which has one pixel per stitch. Each pixel becomes a CELL by CELL square of the
 * raw pattern texture tinted with that pixel's colour, on white. Returns null when the pixels
 * image or the texture cannot be read.
 */
package com.ixtafen.cross_stitch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.entity.WorkDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The picture of a work for sharing and the album: its stitched image once it has one, else its
 * pattern drawn with a stitch in every cell.
 */
public class BitmapRenderer {

    /**
     * Side of one stitch in output pixels; e.g. a 50x40 pattern gives a 1000x800 picture.
     */
    private static final int CELL = 20;

    public static Bitmap render(Context context, WorkDetail work) {
        if (work.getFillBitmap() != null) {
            Bitmap stitched = BitmapFactory.decodeFile(work.getFillBitmap());
            // An unreadable fill file falls through to drawing the pattern instead of failing.
            if (stitched != null) {
                return stitched;
            }
        }
        Bitmap pixels = AlbumSaver.loadBitmap(work.getPixelsBitmap());
        if (pixels == null) {
            return null;
        }
        Bitmap texture;
        try {
            InputStream in = context.getResources().openRawResource(R.raw.pattern);
            byte[] bytes = StreamUtil.readBytes(in);
            in.close();
            texture = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), CELL, CELL, true);
        } catch (IOException e) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(pixels.getWidth() * CELL, pixels.getHeight() * CELL, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        // Tinted tiles are cached by colour, so each distinct colour is tinted once however many
        // cells use it.
        Map<Integer, Bitmap> stitches = new HashMap<>();
        Rect cell = new Rect();
        for (int y = 0; y < pixels.getHeight(); y++) {
            for (int x = 0; x < pixels.getWidth(); x++) {
                int color = pixels.getPixel(x, y);
                Bitmap stitch = stitches.get(color);
                if (stitch == null) {
                    stitch = BallRenderer.tint(texture, color);
                    stitches.put(color, stitch);
                }
                cell.set(x * CELL, y * CELL, (x + 1) * CELL, (y + 1) * CELL);
                canvas.drawBitmap(stitch, null, cell, null);
            }
        }
        return out;
    }
}
