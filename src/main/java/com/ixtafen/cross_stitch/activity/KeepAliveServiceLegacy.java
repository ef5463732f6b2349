/*
 * Uses the inherited helpers aimed at this subclass; stop() relies on the context stored by any
 * earlier start of either class.
 */
package com.ixtafen.cross_stitch.activity;

/**
 * The keep-alive service for older Android versions, started and stopped the same way.
 */
public class KeepAliveServiceLegacy extends KeepAliveService {

    public static void start(android.content.Context context) {
        run(context, KeepAliveServiceLegacy.class, true);
    }

    public static void stop() {
        run(null, KeepAliveServiceLegacy.class, false);
    }
}
