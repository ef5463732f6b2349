/*
 * A CoordinatorLayout whose touch interception can be forced through an InterceptListener. While
 * the listener asks to intercept, the gesture is taken from child views and goes to this layout.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptCoordinatorLayout extends CoordinatorLayout {

    private InterceptListener listener;

    public InterceptCoordinatorLayout(Context context) {
        this(context, null);
    }

    public InterceptCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && binds tighter than ||, so the listener is asked first. CoordinatorLayout's own
        // interception runs only when no listener is set or the listener declines.
        return listener != null && listener.shouldIntercept() || super.onInterceptTouchEvent(ev);
    }

    public void setListener(InterceptListener listener) {
        this.listener = listener;
    }

    public interface InterceptListener {
        boolean shouldIntercept();
    }
}
