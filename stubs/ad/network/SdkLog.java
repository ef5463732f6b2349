/*
 * Stand-in for the ad SDK's SdkLog: writes to the Android log.
 */
package ad.network;

import android.util.Log;

public class SdkLog {

    private static final String TAG = "AdSdk";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logAd(String network, String type, String msg) {
        Log.i(TAG, network + "_" + type + ": " + msg);
    }

    public static void logError(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
