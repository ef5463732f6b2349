/*
 * Stand-in for the closed ad SDK's AdType names.
 */
package com.ew.sdk.plugin;

public final class AdType {
    public static final String TYPE_INTERSTITIAL = "interstitial";
    public static final String TYPE_VIDEO = "video";
}
