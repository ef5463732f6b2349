package com.ixtafen.cross_stitch.callback;

/**
 * The choices of the purchase dialogs: subscribe, buy coins, pay the price, or take it free.
 */
public interface LifecycleCallback {
    void onSubscribe();
    void onAddCoins();
    void onPurchase();
    void onHide();
}
