/*
 * Stand-in for Play Billing 1.x (a billing service, not served here). It answers unpaid: the
 * connection is set up, SKU details are empty (so no price is known), purchase history is empty,
 * and every purchase flow ends with ERROR and no purchase. Only a test's own call to
 * grantPurchase() makes the next purchase flow end paid with that purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> granted = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase flow ends paid with this purchase. */
    public static void grantPurchase(Purchase purchase) {
        granted.add(purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Every call reports OK here, and the service never disconnects; Play Billing reports the real
     * setup result and can call onBillingServiceDisconnected later.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Play Billing shows the purchase screen here; no screen opens, and without a granted purchase
     * the flow always ends with ERROR.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = granted.isEmpty() ? null : granted.remove(0);
        if (purchase != null && SkuType.SUBS.equals(params.getSkuType())) {
            owned.add(purchase);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(BillingResponse.ERROR, null);
                } else {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                }
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
            }
        });
    }

    /**
     * In-app purchases are never listed here, even after a paid flow; only granted subscriptions
     * are, unlike Play Billing's cached owned items.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if (SkuType.SUBS.equals(skuType)) {
            list.addAll(owned);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<Purchase> list = queryPurchases(skuType).getPurchasesList();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(BillingResponse.OK, list);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
