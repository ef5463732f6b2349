/*
 * Starts and stops the service through static helpers that remember the application context from
 * the last start, so stop() needs no context; a stop before any start returns without doing
 * anything. The service binds nothing and returns START_NOT_STICKY, so the system does not
 * recreate it after killing the process.
 */
package com.ixtafen.cross_stitch.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process running while it holds the service; start and stop may be repeated.
 */
public class KeepAliveService extends Service {

    /**
     * Shared with the subclass, since static fields are not per class: a start of either service
     * supplies the context for a later stop of either.
     */
    private static Context appContext;

    public static void start(Context context) {
        run(context, KeepAliveService.class, true);
    }

    public static void stop() {
        run(null, KeepAliveService.class, false);
    }

    /**
     * Keeps the application context rather than the caller's, so an activity passed in is not
     * held.
     */
    static void run(Context context, Class<? extends Service> service, boolean start) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(appContext, service);
        if (start) {
            appContext.startService(intent);
        } else {
            appContext.stopService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
