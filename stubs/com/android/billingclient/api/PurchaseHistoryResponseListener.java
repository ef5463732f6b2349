/*
 * Stand-in for Play Billing 1.x's PurchaseHistoryResponseListener.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
