/*
 * A plain frame whose only added behaviour is a pulse run on demand.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The body of the daily sign-in dialog; it gives a short pulse when the sign-in is done.
 */
public class SignFrameLayout extends FrameLayout {

    public SignFrameLayout(Context context) {
        this(context, null);
    }

    public SignFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onSignFinished() {
        // Grows by 3% over 100 ms, then the end action shrinks it back over another 100 ms, 200 ms
        // in all.
        animate().scaleX(1.03f).scaleY(1.03f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
        }).start();
    }
}
