/*
 * Recolours grey bitmaps by multiplying each pixel with a colour through a PorterDuffColorFilter,
 * so white areas take the full colour and greys take darker shades of it. The photo variant
 * instead flattens transparency onto white.
 */
package com.ixtafen.cross_stitch.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Colours the grey thread textures: the stitch tiles of the pattern and the palette's balls.
 */
public class BallRenderer {

    /** A copy of the texture in the given colour, keeping its shading and transparency. */
    public static Bitmap tint(Bitmap texture, int color) {
        Bitmap out = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // MULTIPLY scales each channel by the colour's, so e.g. a 0x80 grey under 0xFF0000 becomes
        // about 0x800000; with an opaque colour the texture's alpha is kept.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        new Canvas(out).drawBitmap(texture, 0, 0, paint);
        return out;
    }

    /**
     * The palette ball: source in the given colour with rounded corners, drawn into reuse when that
     * has the source's size.
     */
    public static Bitmap render(Bitmap source, Bitmap reuse, int color, float cornerRadius) {
        Bitmap out = reuse != null && reuse.getWidth() == source.getWidth() && reuse.getHeight() == source.getHeight()
                ? reuse : Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // A reused bitmap still holds the previous ball, so it is cleared before the mask is
        // drawn.
        out.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, out.getWidth(), out.getHeight()), cornerRadius, cornerRadius, paint);
        // SRC_IN keeps the texture only where the rounded rectangle was drawn, which cuts off its
        // corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }

    /** A photo made opaque on white, ready to be quantized into a pattern. */
    public static Bitmap render(Bitmap photo) {
        Bitmap out = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        // Drawing over white turns transparent pixels white rather than leaving them transparent.
        canvas.drawBitmap(photo, 0, 0, null);
        return out;
    }
}
