package com.ixtafen.cross_stitch.callback;

/**
 * Start/stop and show/hide are reported as separate pairs of events.
 */
public interface LifecycleCallback {
    void onStart();
    void onStop();
    void onShow();
    void onHide();
}
