/*
 * Stand-in for the ad SDK's SdkConfig: the ad network ids and the Umeng mode (-1 off, 0 normal,
 * 1 game) that the SDK's online configuration would fill in; none is configured here.
 */
package ad.network;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {
    public static int umengMode = 0;
    public static String vungleAppId;
    public static Map<String, String> vunglePlacementIds = new HashMap<>();
    public static String unityPlacementId;
}
