/*
 * Checks a runtime permission for an activity and, when it is not granted, starts the system
 * request with a fixed request code. A false result means the user's answer arrives later in the
 * activity's permission callback under that code.
 */
package com.ixtafen.cross_stitch.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    /**
     * 写sd卡权限检查
     */
    public static boolean checkWriteStoragePermission(Activity context) {
        return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0x261);
    }

    /**
     * 读sd卡权限检查
     */
    public static boolean checkReadStoragePermission(Activity context) {
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, 0x105);
    }

    /**
     * 应用权限检查
     */
    public static boolean checkPermission(Activity context, String permission, int requestCode) {
        // Returns true only when the permission is already granted. The request does not wait for
        // the user.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
            return false;
        } else {
            return true;
        }
    }
}
