/*
 * Stand-in for the Vungle 5.x AdConfig.
 */
package com.vungle.publisher;

public class AdConfig {

    /**
     * These settings are only stored and nothing reads them, whereas Vungle applies them when it
     * plays an ad.
     */
    private String incentivizedUserId;
    private Orientation orientation = Orientation.autoRotate;
    private boolean backButtonImmediatelyEnabled = true;

    public void setIncentivizedUserId(String id) {
        incentivizedUserId = id;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }
}
