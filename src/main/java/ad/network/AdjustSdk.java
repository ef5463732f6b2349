/*
 * Starts the Adjust attribution SDK from manifest metadata when a switch is on, and passes
 * activity resume and pause to it. init reads the app token and environment through
 * MetaDataConfig, falls back to sandbox for an empty or unrecognised environment, and creates the
 * SDK. On API 14 and above it then registers lifecycle callbacks, so every activity's resume and
 * pause reach Adjust without the caller's help. The static onResume and onPause forward the same
 * two events by hand. Each call into Adjust is wrapped so that an exception is only logged.
 */
package ad.network;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

public class AdjustSdk {

    public static void init(final Application application) {
        // Nothing runs, not even the start log, unless the ADJUST_SWITCH metadata flag is true.
        if (MetaDataConfig.getBoolean("ADJUST_SWITCH")) {
            SdkLog.info("Adjust Start Init ...");
            try {
                final String token = MetaDataConfig.getString("ADJUST_APPTOKEN");
                String environment = MetaDataConfig.getString("ADJUST_ENVIRONMENT");
                // The value of ADJUST_ENVIRONMENT { sandbox, production }
                if (TextUtils.isEmpty(environment)) {
                    environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                    SdkLog.info("ADJUST_ENVIRONMENT is null!");
                } else if (!environment.equals(AdjustConfig.ENVIRONMENT_SANDBOX) &&
                        !environment.equals(AdjustConfig.ENVIRONMENT_PRODUCTION)) {
                    SdkLog.warn("ADJUST_ENVIRONMENT is not valid!!! ADJUST_ENVIRONMENT is " + environment + ", ADJUST_ENVIRONMENT will be set to sandbox!");
                    environment = AdjustConfig.ENVIRONMENT_SANDBOX;;
                }
                SdkLog.info("adjust token=" + token);
                
                AdjustConfig config = new AdjustConfig(application, token, environment);
                // Verbose SDK logging is set for both environments, production included.
                config.setLogLevel(LogLevel.VERBOSE);
                Adjust.onCreate(config);
                
                // registerActivityLifecycleCallbacks exists only from API 14; below that, the
                // static onResume and onPause are the only way Adjust hears about the activity
                // lifecycle.
                if (Build.VERSION.SDK_INT >= 14) {
                    application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
                }
            } catch (final Exception e) {
                // A failure after Adjust.onCreate, such as during callback registration, leaves
                // Adjust created but not tracking the lifecycle; the end-of-init log is written
                // either way.
                SdkLog.logError("adjust exception", e);
            }
            SdkLog.info("Adjust Init End!");
        }
    }
    
    public static void onResume() {
        try {
            Adjust.onResume();
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }
    
    public static void onPause() {
        try {
            Adjust.onPause();
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Only the resumed and paused callbacks do any work; the private constructor means only init
     * creates this callback.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private AdjustLifecycleCallbacks() {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                Adjust.onResume();
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                Adjust.onPause();
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
