/*
 * Stand-in for the ad SDK's AdData, the record that the SDK hands to an ad network adapter.
 */
package ad.network;

public class AdData {
    public String adId;
    public String type;
    public String name;
}
