/*
 * One shared instance serves all callers. display tags the view with its path and shows a cached
 * bitmap at once; otherwise it decodes on one of two worker threads, caches the result and posts
 * it to the main thread. The cache is keyed by path only, so later callers get whatever size was
 * decoded first.
 */
package com.ixtafen.cross_stitch.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes image files off the main thread into ImageViews and keeps them in a memory cache by
 * path. A view asked for another path in the meantime is left alone.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * The budget is an eighth of the heap limit in bytes, and sizeOf charges each bitmap its byte
     * count, so least recently used bitmaps are evicted beyond it.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** The cached bitmap of this path, or null; never loads. */
    public Bitmap getBitmap(String path) {
        return path == null ? null : cache.get(path);
    }

    public void displayOriginal(String path, ImageView view) {
        display(path, view, 0, 0, true);
    }

    /** Decodes at about width x height. */
    public void displayWithSize(String path, ImageView view, int width, int height) {
        display(path, view, width, height, true);
    }

    /** Shows a pattern image scaled up without smoothing, so each stitch stays a sharp block. */
    public void displayFit(String path, ImageView view) {
        display(path, view, 0, 0, false);
    }

    private void display(final String path, final ImageView view, final int width, final int height, final boolean filter) {
        // The tag is set before any early return, so a late result for an earlier path is dropped
        // even when the new path is null.
        view.setTag(path);
        // a cover still waiting for its download has no file yet
        if (path == null || path.startsWith("gs://")) {
            return;
        }
        Bitmap cached = cache.get(path);
        if (cached != null) {
            show(view, cached, filter);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, width, height);
                // A file that fails to decode is neither cached nor shown, and the view keeps what
                // it had.
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another path during the decode; the bitmap
                        // then stays only in the cache.
                        if (path.equals(view.getTag())) {
                            show(view, bitmap, filter);
                        }
                    }
                });
            }
        });
    }

    /** Puts the picture in the view and reveals a view that was hidden while it loaded. */
    private void show(ImageView view, Bitmap bitmap, boolean filter) {
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        drawable.setFilterBitmap(filter);
        view.setImageDrawable(drawable);
        view.setVisibility(android.view.View.VISIBLE);
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample while the halved image still covers the request; e.g. 1600x1200
            // asked at 300x300 gives sample 4 and decodes to 400x300.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
