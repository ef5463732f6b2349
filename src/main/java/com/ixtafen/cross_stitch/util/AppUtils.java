/*
 * Builds and starts intents that leave the app: store listings with a web fallback, an e-mail
 * chooser for feedback, and launch-or-store intents for other packages.
 */
package com.ixtafen.cross_stitch.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixtafen.cross_stitch.R;

/**
 * Intents to other apps: the store listing, the feedback e-mail and promoted apps.
 */
public class AppUtils {

    /** Opens a market:// listing in the store app, or on the store's web site without one. */
    public static void openMarket(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity start the intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String web = url.replace("market://", "https://play.google.com/store/apps/");
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with bare mailto: data limits the chooser to e-mail apps, and no recipient
        // is filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    /** Opens the app when it is installed, else its store listing. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        // Null means the package is absent or has no launcher activity; either case gets the store
        // intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        return intent;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
