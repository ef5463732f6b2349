/*
 * Central static settings read and written across the app: startup copies purchase and
 * subscription flags from preferences into it, config loaders fill the offer, gift and invite
 * fields, and screens read them to decide what to show. url() redirects a fixed host URL to
 * serverOverride while keeping its path.
 */
package com.ixtafen.cross_stitch;

/**
 * App-wide settings: purchases and subscription state kept in preferences, the offers and rewards
 * that AppInitializer loads, the invite flags and the app's versions and store links.
 */
public class AppConfig {

    /**
     * Read from pref "ads_removed" at startup; CrossStitchActivity sets it and the pref when ad
     * removal is bought with coins.
     */
    public static boolean adsRemoved;
    /** Any purchase made; pref "vip_user". */
    public static boolean vipUser;
    /** The user holds a subscription; pref "subscribe_user". */
    public static boolean subscribed;
    /** Subscriptions are offered (AppInitializer.loadSubscribeConfig). */
    public static boolean subscriptionEnabled;

    /** The gift pack is offered and not bought yet (AppInitializer.loadGiftConfig, pref "gift"). */
    public static boolean hasGift;
    public static String giftSku;
    public static int giftCoins, giftImports, giftClears, giftCount;
    public static long giftTime;

    /** Coins for each friend who joins through the user's invite. */
    public static int inviteCoins;
    /** Coins for a new user who joins through an invite. */
    public static int inviteeCoins;

    public static boolean invitedByFriend;
    public static int inviteType;
    public static boolean invitePending;
    /** 2: opened through an invite and not signed in yet, 1: invite failed, 0: handled. */
    public static int inviteState;
    public static boolean showInviteDialog;

    public static String packageName;
    public static String marketUrl;
    /** Version code of the last launch, 0 when none was recorded. */
    public static int storedVersion;
    public static int currentVersion;

    /**
     * Scheme, host and port that replace those of the download and time hosts the code names, for
     * a run against a server on this machine; null keeps the named hosts.
     */
    public static String serverOverride;

    /**
     * Keeps everything from the first slash after "//" (the path and query) and prefixes
     * serverOverride, so a URL with path "/a/b" becomes serverOverride + "/a/b". The URL must have
     * a slash after its host: without one indexOf gives -1 and substring(-1) throws
     * StringIndexOutOfBoundsException.
     */
    public static String url(String url) {
        return serverOverride == null ? url : serverOverride + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
