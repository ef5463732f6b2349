/*
 * Fills AppConfig and AppState at start-up from the ad SDK's online parameters and the language
 * file. onlineInt turns a parameter into an int and uses the given default whenever parsing fails.
 * inviteConfigLoaded records that the invite rewards were read, so ensureInitialized can fill them
 * for code that runs before initAll.
 */
package com.ixtafen.cross_stitch.util;

import android.app.Activity;
import android.content.Context;

import com.ew.sdk.SDKAgent;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.AppState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ad.network.ActivityHolder;

/**
 * Start-up work: the ad SDK's activity, the offers and rewards read from the SDK's online
 * parameters (with the app's defaults when a parameter is absent) and the names from
 * language.json.
 */
public class AppInitializer {

    private static boolean inviteConfigLoaded;

    public static void initSdkForActivity(Activity activity) {
        ActivityHolder.activity = activity;
        SDKAgent.onCreate(activity);
    }

    /** Once per process, when the main screen first starts. */
    public static void initAll(Activity activity) {
        loadSubscribeConfig();
        loadGiftConfig(activity);
        loadInviteCoinsConfig();
        // These flags are only set here and never cleared; inviteState takes the value 2 for an
        // invited user.
        if (AppConfig.invitedByFriend) {
            AppConfig.showInviteDialog = true;
            AppConfig.invitePending = true;
            AppConfig.inviteState = 2;
        }
    }

    public static void ensureInitialized() {
        if (!inviteConfigLoaded) {
            loadInviteCoinsConfig();
        }
    }

    public static void loadSubscribeConfig() {
        // An absent or non-numeric parameter falls back to 1 and leaves subscriptions on; any
        // other number turns them off.
        AppConfig.subscriptionEnabled = onlineInt("subscribe_enabled", 1) == 1;
    }

    public static void loadGiftConfig(Context context) {
        AppConfig.giftSku = SDKAgent.getOnlineParam("gift_sku");
        AppConfig.giftCoins = onlineInt("gift_coins", 0);
        AppConfig.giftImports = onlineInt("gift_imports", 0);
        AppConfig.giftClears = onlineInt("gift_clears", 0);
        AppConfig.giftCount = onlineInt("gift_count", 0);
        AppConfig.giftTime = onlineInt("gift_time", 0);
        // A gift exists only when the SDK supplies a gift_sku and the stored "gift" preference,
        // true by default, has not been set to false.
        AppConfig.hasGift = AppConfig.giftSku != null && PrefsHelper.getBoolean(context, "gift", true);
    }

    public static void loadInviteCoinsConfig() {
        AppConfig.inviteCoins = onlineInt("invite_coins", 500);
        AppConfig.inviteeCoins = onlineInt("invitee_coins", 500);
        inviteConfigLoaded = true;
    }

    /**
     * Takes the group and category names of a language.json: each is keyed by type, and maps a
     * language to a name, or to names by country. fromAsset marks the bundled copy, which is then
     * kept as the app's own config file.
     */
    public static void applyLanguageConfig(JSONObject config, boolean fromAsset, Context context) {
        if (config == null) {
            return;
        }
        try {
            HashMap<Integer, Map> groups = new HashMap<>();
            ConfigParser.parseInto(config.getJSONObject("group"), groups);
            HashMap<Integer, Map> categories = new HashMap<>();
            ConfigParser.parseInto(config.getJSONObject("category"), categories);
            // getInt and both getJSONObject calls can throw before any assignment, so a malformed
            // file leaves the previous version and names in place.
            AppState.languageVersion = config.getInt("version");
            AppState.groupNames = groups;
            AppState.categoryNames = categories;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A parse failure has already returned, so only a bundled file that parsed is copied into
        // files/config/.
        if (fromAsset) {
            AlbumSaver.copyAsset(context, "language.json", "config");
        }
    }

    private static int onlineInt(String key, int def) {
        try {
            // parseInt of null also throws NumberFormatException, so a missing parameter gets def
            // too; e.g. null or "abc" for invite_coins gives 500.
            return Integer.parseInt(SDKAgent.getOnlineParam(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
