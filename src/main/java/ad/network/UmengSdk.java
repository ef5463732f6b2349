/*
 * Configures Umeng analytics from SdkConfig.umengMode: -1 or lower turns every method here into a
 * no-op. Mode 1 picks the game scenario and initialises UMGameAgent, mode 0 picks the normal
 * scenario, and any other non-negative mode gets only encryption and the session timeout.
 * onResume, onPause and reportData forward to MobclickAgent under the same mode guard and log
 * exceptions.
 */
package ad.network;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

public class UmengSdk {

    public static void init(final Context context) {
        if (SdkConfig.umengMode > -1) {
            // Encryption is switched on for every enabled mode, before the scenario is chosen.
            MobclickAgent.enableEncrypt(true);
            if (SdkConfig.umengMode == 1) {
                try {
                    SdkLog.info("Umeng set game Scenario!");
                    MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_GAME);
                    UMGameAgent.init(context);
                } catch (final Exception e) {
                    SdkLog.logException(e);
                }
            } else if (SdkConfig.umengMode == 0) {
                try {
                    SdkLog.info("Umeng set normal Scenario!");
                    MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
                } catch (final Exception e) {
                    SdkLog.logException(e);
                }
            }
            // 60L * 1000 is 60,000 ms, which is 60 seconds. It sits outside both try blocks, so it
            // runs even when scenario setup threw.
            UMGameAgent.setSessionContinueMillis(60L * 1000);
        }
    }

    public static void onResume(final Context context) {
        if (SdkConfig.umengMode > -1) {
            try {
                com.umeng.analytics.MobclickAgent.onResume(context);
            } catch (final Exception e) {
                SdkLog.logException(e);
            }
        }
    }

    public static void onPause(final Context context) {
        if (SdkConfig.umengMode > -1) {
            try {
                com.umeng.analytics.MobclickAgent.onPause(context);
            } catch (final Exception e) {
                SdkLog.logException(e);
            }
        }
    }

    public static void reportData(final Context context) {
        if (SdkConfig.umengMode > -1) {
            try {
                // onKillProcess is the MobclickAgent call made before the process exits, so
                // callers use this to flush pending analytics.
                com.umeng.analytics.MobclickAgent.onKillProcess(context);
            } catch (final Exception e) {
                SdkLog.logException(e);
            }
        }
    }
}
