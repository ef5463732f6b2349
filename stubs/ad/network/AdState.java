/*
 * Stand-in for the ad SDK's AdState: the placement that the host asked for last.
 */
package ad.network;

public class AdState {

    private static final AdState instance = new AdState();

    public String placementId;

    public static AdState getInstance() {
        return instance;
    }
}
