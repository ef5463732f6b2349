/*
 * Stand-in for the ad SDK's ActivityHolder: the activity that ads are shown over.
 */
package ad.network;

import android.app.Activity;

public class ActivityHolder {
    public static Activity activity;
}
