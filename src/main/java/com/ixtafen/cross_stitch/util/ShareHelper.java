/*
 * Sends an image file, a text or both through the system share sheet, optionally limited to one
 * app. shareTo maps a share button id to a package-name fragment and a not-installed message.
 * shareToApp builds the send intent, turns the path into a content URI through the app's
 * FileProvider authority, and then either shows the message or starts the chooser. The return
 * value tells whether the chooser was started.
 */
package com.ixtafen.cross_stitch.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ixtafen.cross_stitch.R;

import java.io.File;
import java.util.List;

public class ShareHelper {

    public static boolean shareTo(int id, Context context, String path, String text) {
        switch (id) {
            case R.id.share_fb:
                return shareToApp("com.facebook.katana", R.string.facebook_not_install, context, path, text);

            case R.id.share_ins:
                return shareToApp("com.instagram.android", R.string.ins_not_install, context, path, text);

            case R.id.share_twi:
                return shareToApp("com.twitter.android", R.string.twi_not_install, context, path, text);

            case R.id.share_more:
                // No package filter, so every app that accepts the intent is offered.
                return shareToApp(null, 0, context, path, text);
        }
        // An unrecognised id does nothing and returns false.
        return false;
    }

    public static boolean shareToApp(String contains, int not_install_msg, Context context, String path, String text){
        boolean isSuccess = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Image type when a path is given, plain text otherwise. When both a path and a text are
        // given, a combined type string is used.
        intent.setType(path == null ? "text/plain"
                : (text == null ? "image/png" : "image/png;text/plain"));
        if (path != null) {
            // The file must lie in a path the FileProvider configuration exposes, or getUriForFile
            // throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.authorities), new File(path));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        boolean hasApp = true;
        // Takes the first resolving activity whose lowercased package or class name contains the
        // fragment, and pins the intent to that package. The fragment itself is not lowercased.
        if (contains != null) {
            hasApp = false;
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> resolve = manager.queryIntentActivities(intent, 0);
            if(!resolve.isEmpty()) {
                for (ResolveInfo info : resolve) {
                    if (info.activityInfo.packageName.toLowerCase().contains(contains) || info.activityInfo.name.toLowerCase().contains(contains)) {
                        intent.setPackage(info.activityInfo.packageName);
                        hasApp = true;
                        break;
                    }
                }
            }
        }
        if(!hasApp){
            Toast.makeText(context, not_install_msg, Toast.LENGTH_SHORT).show();
        } else {
            // The chooser is shown even when the intent is pinned, listing only that package's
            // matching activities.
            context.startActivity(Intent.createChooser(intent, "Share my cross stitch to :"));
            isSuccess = true;
        }
        return isSuccess;
    }
}
