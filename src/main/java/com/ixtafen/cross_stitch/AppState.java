/*
 * Mutable process-wide state that startup, login and the stitching screen share through static
 * fields; the ones backed by preferences are loaded once in CrossStitchApplication.onCreate and
 * otherwise live only in memory.
 */
package com.ixtafen.cross_stitch;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime state: names by language, config versions, the daily sign-in run and one-shot flags.
 */
public class AppState {

    /** Group and category names by their type: language to name, or language to country to name. */
    public static Map<Integer, Map> groupNames = new HashMap<>();
    public static Map<Integer, Map> categoryNames = new HashMap<>();
    /**
     * Filled at startup from the default locale, language lower-cased and country upper-cased, so
     * lookups in the name maps can compare them directly.
     */
    public static String language;
    public static String country;
    public static int languageVersion;
    /** Version of the remote pattern config last applied; pref "version". */
    public static int configVersion;

    /** Local day index of the last sign-in; pref "sign_date". */
    public static int signDate;
    /** Days signed in a row; pref "sign_times". */
    public static int signTimes;

    public static boolean firstTip;
    public static boolean freshInstall;
    public static int testUserGroup;
    public static int savedTestUserGroup;
    public static int startCoins;
    public static boolean showFirstLoginDialog;
    /**
     * LoginActivity sets this before a sign-in and clears it again when the sign-in fails.
     */
    public static boolean mergeOnLogin;
    /**
     * Set by CrossStitchActivity when the third picture is finished.
     */
    public static boolean rateDialogPending;
    public static boolean musicPlaying;
}
