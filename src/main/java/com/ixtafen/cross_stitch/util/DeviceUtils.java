/*
 * Screen and touch checks. A raw-coordinate hit test for a view, two size-class tests read from
 * the configuration, and an aspect-ratio test on the display metrics.
 */
package com.ixtafen.cross_stitch.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class DeviceUtils {

    private static String gameName = "tic_tac_toe";

    /**
     * Compares the event's raw screen coordinates with the view's on-screen bounds, edges
     * included. This means the event may come from any view.
     */
    public static boolean isTouchInside(View view, MotionEvent ev) {
        int loc[] = new int[2];
        view.getLocationOnScreen(loc);
        int left = loc[0];
        int top = loc[1];
        if (ev.getRawX() >= left
                && ev.getRawX() <= left + view.getWidth()
                && ev.getRawY() >= top
                && ev.getRawY() <= top + view.getHeight())
            return true;
        else
            return false;
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout, so both the large and xlarge classes pass.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen(Context context) {
        // True for the xlarge screen size class.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isTallScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Cross-multiplies to stay in integers: true when height/width is above 16/9. Example:
        // 1080x2160 gives 2160*9 = 19440 > 1080*16 = 17280. The pixels are those of the current
        // orientation, so landscape gives false.
        return metrics.heightPixels * 9 > metrics.widthPixels * 16;
    }
}
