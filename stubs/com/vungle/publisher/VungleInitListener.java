/*
 * Stand-in for the Vungle 5.x VungleInitListener.
 */
package com.vungle.publisher;

public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable e);
}
