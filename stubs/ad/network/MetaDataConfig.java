/*
 * Stand-in for the ad SDK's MetaDataConfig: reads the application's <meta-data> values.
 */
package ad.network;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataConfig {

    private static Bundle metaData() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (Exception e) {
            return new Bundle();
        }
    }

    public static boolean getBoolean(String key) {
        return metaData().getBoolean(key, false);
    }

    public static String getString(String key) {
        Object value = metaData().get(key);
        return value == null ? null : value.toString();
    }
}
