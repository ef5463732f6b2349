/*
 * Runs the process-wide startup: opens the greenDAO database and keeps its session, loads the coin
 * wallet, copies locale and saved preferences into AppState and AppConfig, records the running
 * version code, applies the language config and then starts Firebase and the two SDKs under
 * ad.network. The static instance is set at the start of onCreate, so getInstance and getContext
 * return null until then. updateCoins moves coins parked in preferences into the wallet and
 * announces them by broadcast.
 */
package com.ixtafen.cross_stitch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;
import com.ixtafen.cross_stitch.dao.DaoMaster;
import com.ixtafen.cross_stitch.dao.DaoSession;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.ConfigParser;
import com.ixtafen.cross_stitch.util.PrefsHelper;

import org.greenrobot.greendao.database.Database;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

import ad.network.AdjustSdk;
import ad.network.UmengSdk;

public class CrossStitchApplication extends Application {

    private static CrossStitchApplication instance;
    private DaoSession daoSession;

    public static CrossStitchApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // getWritableDb creates the database file on first use and calls OpenHelper.onUpgrade when
        // the stored schema is older.
        daoSession = new DaoMaster(new OpenHelper(this, "cross_stitch.db").getWritableDb()).newSession();
        CoinWallet.load();

        AppState.language = Locale.getDefault().getLanguage().toLowerCase();
        AppState.country = Locale.getDefault().getCountry().toUpperCase();
        AppState.configVersion = PrefsHelper.getInt(this, "version", 0);
        AppState.signDate = PrefsHelper.getInt(this, "sign_date", 0);
        AppState.signTimes = PrefsHelper.getInt(this, "sign_times", 0);
        AppState.firstTip = PrefsHelper.getBoolean(this, "first_tip", true);
        AppState.savedTestUserGroup = PrefsHelper.getInt(this, "test_user", 0);
        AppState.showFirstLoginDialog = PrefsHelper.getBoolean(this, "first_login", true);
        AppConfig.adsRemoved = PrefsHelper.getBoolean(this, "ads_removed", false);
        AppConfig.vipUser = PrefsHelper.getBoolean(this, "vip_user", false);
        AppConfig.subscribed = PrefsHelper.getBoolean(this, "subscribe_user", false);
        AppConfig.packageName = getPackageName();
        AppConfig.marketUrl = "market://details?id=" + AppConfig.packageName;
        try {
            // When the package lookup fails, currentVersion stays 0 and that 0 is what gets stored
            // as "app_version" below.
            AppConfig.currentVersion = getPackageManager().getPackageInfo(AppConfig.packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The previous launch's value is read before being overwritten: an update from code 40 to
        // 41 leaves storedVersion 40 and currentVersion 41, while a first launch gives 0.
        AppConfig.storedVersion = PrefsHelper.getInt(this, "app_version", 0);
        PrefsHelper.putInt(this, "app_version", AppConfig.currentVersion);

        // A language.json downloaded into files/config wins; when parsing it yields null, the
        // bundled asset is used, and the boolean tells applyLanguageConfig which source it got.
        JSONObject language = ConfigParser.parseFile(new File(new File(getFilesDir(), "config"), "language.json"));
        if (language != null) {
            AppInitializer.applyLanguageConfig(language, false, this);
        } else {
            AppInitializer.applyLanguageConfig(ConfigParser.parseAsset(this, "language.json"), true, this);
        }

        FirebaseApp.initializeApp(this);
        AdjustSdk.init(this);
        UmengSdk.init(this);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Adds the coins earned outside the main screen (pref "extra_coins", e.g. for sharing) and
     * shows them with the coin animation.
     */
    public void updateCoins() {
        // The pref is zeroed before the coins are added, so a second call finds 0 and neither adds
        // nor broadcasts again.
        int coins = PrefsHelper.getInt(this, "extra_coins", 0);
        if (coins > 0) {
            PrefsHelper.putInt(this, "extra_coins", 0);
            CoinWallet.addCoins(coins);
            // The broadcast carries the amount under "coins" for whichever screen shows the coin
            // dialog.
            Intent intent = new Intent("com.cross.stitch.show_get_coins_dialog_action");
            intent.putExtra("coins", coins);
            sendBroadcast(intent);
        }
    }

    /**
     * Opens "cross_stitch.db" with greenDAO's schema helper; onUpgrade only ever adds missing
     * tables and never drops any.
     */
    private static class OpenHelper extends DaoMaster.SchemaOpenHelper {
        OpenHelper(Context context, String name) {
            super(context, name, null);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Schema 9 is the only one known: tables it lacks are added, existing rows stay.
            DaoMaster.createAllTables(db, true);
        }
    }
}
