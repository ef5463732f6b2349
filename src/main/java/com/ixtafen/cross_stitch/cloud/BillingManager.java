/*
 * Wraps one Google Play BillingClient for the app. It connects on creation, caches SKU details for
 * the coin packs and subscriptions, and starts purchase flows. It then turns their results into
 * coins, the VIP and subscribed flags in AppConfig, preferences and broadcasts. A purchase goes
 * launchPurchase, then onPurchasesUpdated, then handlePurchases; in-app items are consumed and
 * credited in onConsumeResponse, while subscriptions only update the subscribed flag. The single
 * BillingListener and the inApp flag are shared state: launchPurchase sets them and they are
 * cleared once a result is delivered, so only one flow is tracked at a time.
 */
package com.ixtafen.cross_stitch.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.ixtafen.cross_stitch.widget.Commodity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements ConsumeResponseListener, PurchasesUpdatedListener {

    /**
     * Lazily created by init or getInstance with the application context.
     */
    private static BillingManager instance;
    public static String monthlySku = "monthly";
    public static String yearlySku = "yearly";
    /**
     * Coin-pack SKUs queried as in-app products; the gift SKU from AppConfig is appended at query
     * time when it is set.
     */
    private static final String[] inAppSkus = {"coins_level1", "coins_level2", "coins_level3", "coins_level4"};
    public static String[] subsSkus = {"monthly", "yearly"};
    /**
     * Both maps are filled asynchronously by querySkuDetails and handed out live by the getters,
     * so they are empty until the first response arrives.
     */
    private Map<String, SkuDetails> subsDetails = new HashMap<>();
    private Map<String, SkuDetails> inAppDetails = new HashMap<>();
    /**
     * Maps a purchase token to its SKU, because onConsumeResponse only receives the token; an
     * entry is added before consumeAsync is called, so it exists when the answer comes back.
     */
    private Map<String, String> purchaseSkus = new HashMap<>();
    /**
     * Receives the current flow's outcome; launchPurchase sets it, and it goes back to null after
     * an error, a consume response or a subscription result.
     */
    public BillingListener listener;
    private BillingClient billingClient;
    /**
     * Product type of the flow last launched; onPurchasesUpdated passes it to handlePurchases, so
     * an update after a subscription flow is treated as a subscription list rather than consumed.
     */
    public boolean inApp = true;
    /**
     * True while the first connection is being set up; launchPurchase refuses to start a flow
     * during that time.
     */
    private boolean connecting;

    private BillingManager(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Once connected, restore state: active subscriptions, purchase history for both
                // types (the in-app history also clears the gift offer if it was bought), then
                // prices for both SKU types.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    queryPurchases(false);
                    queryPurchaseHistory(false);
                    queryPurchaseHistory(true);
                    querySkuDetails(true);
                    querySkuDetails(false);
                }
                // Cleared on every outcome, including a failed setup, so launchPurchase can later
                // try its own reconnect path.
                connecting = false;
            }

            @Override
            public void onBillingServiceDisconnected() {
                connecting = false;
            }
        });
    }

    /**
     * Creates the singleton early, so the connection and queries start before the store is opened;
     * further calls do nothing.
     */
    public static void init() {
        if (instance == null) {
            instance = new BillingManager(CrossStitchApplication.getContext());
        }
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager(CrossStitchApplication.getContext());
        }
        return instance;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // ITEM_ALREADY_OWNED is handled like success, so the owned items are consumed or applied
        // instead of reported as a failure; a null list falls through to the error branch.
        if ((responseCode == BillingClient.BillingResponse.OK || responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED)
                && purchases != null) {
            handlePurchases(inApp, purchases);
        } else {
            // A user cancel clears the listener silently; any other failure shows buy_fail first.
            if (responseCode != BillingClient.BillingResponse.USER_CANCELED && listener != null) {
                listener.showError(R.string.buy_fail);
            }
            listener = null;
        }
    }

    /**
     * In-app purchases are each recorded and consumed, and crediting happens later in
     * onConsumeResponse, so the listener is kept until then. For subscriptions, the first purchase
     * whose SKU is in subsSkus decides the subscribed state. For example, [yearly] while
     * AppConfig.subscribed is false sets sus to true, then stores, broadcasts and reports (true,
     * "yearly").
     */
    private void handlePurchases(boolean inApp, List<Purchase> purchases) {
        // A null list ends the flow by dropping the listener.
        if (purchases == null) {
            listener = null;
            return;
        }
        boolean success = true;
        if (inApp) {
            for (Purchase p : purchases) {
                purchaseSkus.put(p.getPurchaseToken(), p.getSku());
                billingClient.consumeAsync(p.getPurchaseToken(), this);
            }
        } else {
            boolean sus = false;
            String sku = null;
            // Only the first matching subscription is taken; once sus is set, later purchases are
            // skipped.
            for (Purchase p : purchases) {
                if (!sus) {
                    for (String s : subsSkus) {
                        if (s.equals(p.getSku())) {
                            sus = true;
                            sku = s;
                            break;
                        }
                    }
                }
            }
            // An unchanged state counts as no result, so nothing is stored or reported; an empty
            // list while unsubscribed gives no callback either.
            if (sus == AppConfig.subscribed) {
                success = false;
            }
            if (success) {
                AppConfig.subscribed = sus;
                PrefsHelper.putBoolean(CrossStitchApplication.getContext(), "subscribe_user", AppConfig.subscribed);
                Intent subscribeIntent = new Intent();
                subscribeIntent.setAction("com.cross.stitch.subscribe_action");
                CrossStitchApplication.getContext().sendBroadcast(subscribeIntent);
                if (listener != null) {
                    listener.onPurchaseResult(success, sku);
                }
            }
            listener = null;
        }
    }

    /**
     * Builds the SKU list for one product type and fetches its details asynchronously. The
     * response is split by each entry's reported type, so either query can update either map. An
     * existing entry for a SKU is overwritten, and a failed response leaves both maps unchanged.
     */
    public void querySkuDetails(boolean inApp) {
        List<String> skuList = new ArrayList<>();
        if (inApp) {
            for (int i = 0; i < inAppSkus.length; i++) {
                skuList.add(inAppSkus[i]);
            }
            // The gift SKU is only requested when AppConfig has one; otherwise its price stays
            // absent from inAppDetails.
            if (AppConfig.giftSku != null) {
                skuList.add(AppConfig.giftSku);
            }
        } else {
            for (int i = 0; i < subsSkus.length; i++) {
                skuList.add(subsSkus[i]);
            }
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(inApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (BillingClient.SkuType.INAPP.equals(skuDetails.getType())) {
                            inAppDetails.put(skuDetails.getSku(), skuDetails);
                        } else {
                            subsDetails.put(skuDetails.getSku(), skuDetails);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true when a flow started or the item was already owned, and false otherwise; every
     * refusal is reported through the listener passed in, not through the stored one.
     */
    public boolean launchPurchase(Activity activity, String sku, BillingListener listener, boolean inApp) {
        if (connecting) {
            if (listener != null) {
                listener.showError(R.string.try_soon);
            }
            return false;
        }
        // A dropped client is reconnected in the background and this attempt fails. The reconnect
        // refreshes subscriptions and prices but not purchase history, and the user has to try
        // again once it is ready.
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        queryPurchases(false);
                        querySkuDetails(true);
                        querySkuDetails(false);
                    }
                    connecting = false;
                }

                @Override
                public void onBillingServiceDisconnected() {
                    connecting = false;
                }
            });
            if (listener != null) {
                listener.showError(R.string.play_store_not_installed);
            }
            return false;
        }
        // Stored before the flow starts, because onPurchasesUpdated reads both fields when Play
        // answers.
        this.listener = listener;
        this.inApp = inApp;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(sku).setType(inApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS).build();
        int r = billingClient.launchBillingFlow(activity, flowParams);
        if (r == BillingClient.BillingResponse.OK) {
            return true;
        } else if (r == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            queryPurchases(inApp);
            if (listener != null) {
                listener.showError(R.string.already_owned);
            }
            return true;
        } else {
            if (listener != null) {
                listener.showError(R.string.fail_init_buy);
            }
            return false;
        }
    }

    /**
     * The token's SKU picks the coin amount. The gift SKU pays AppConfig.giftCoins and resets the
     * gift state; otherwise the Commodity whose getSku1 matches supplies getCoins, and an unknown
     * SKU leaves coins at 0. Any successful consume also marks the user VIP. With no listener, a
     * broadcast carrying the amount under "coins" lets another screen show it.
     */
    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {
        int coins = 0;
        if (responseCode == BillingClient.BillingResponse.OK) {
            String sku = purchaseSkus.get(purchaseToken);
            if (AppConfig.giftSku != null && AppConfig.giftSku.equals(sku)) {
                coins = AppConfig.giftCoins;
                CoinWallet.setGiftCount(AppConfig.giftCount);
                CoinWallet.setGiftTime(AppConfig.giftTime);
                AppConfig.hasGift = false;
                PrefsHelper.putBoolean(CrossStitchApplication.getContext(), "gift", false);
            } else {
                Commodity[] commodities = Commodity.values();
                for (int i = 0; i < commodities.length; i++) {
                    Commodity commodity = commodities[i];
                    if (commodity.getSku1().equals(sku)) {
                        coins = commodity.getCoins();
                        break;
                    }
                }
            }
            CoinWallet.addCoins(coins);
            PrefsHelper.putBoolean(CrossStitchApplication.getContext(), "vip_user", true);
            AppConfig.vipUser = true;
            if (listener != null) {
                listener.onPurchased(coins, purchaseSkus.get(purchaseToken));
            } else {
                Intent intent = new Intent();
                intent.setAction("com.cross.stitch.show_get_coins_dialog_action");
                intent.putExtra("coins", coins);
                CrossStitchApplication.getContext().sendBroadcast(intent);
            }
        }
        // Cleared even after a failed consume, which ends the tracked flow.
        listener = null;
    }

    /**
     * The client's query here is synchronous, so handlePurchases runs on the caller's thread
     * before this returns; a non-OK result is ignored.
     */
    public void queryPurchases(boolean inApp) {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(inApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
            handlePurchases(inApp, purchasesResult.getPurchasesList());
        }
    }

    /**
     * restoreGift picks the product type: true reads in-app history, false reads subscription
     * history.
     */
    public void queryPurchaseHistory(boolean restoreGift) {
        billingClient.queryPurchaseHistoryAsync(restoreGift ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS, new HistoryListener(restoreGift));
    }

    public Map<String, SkuDetails> getInAppDetails() {
        return inAppDetails;
    }

    public Map<String, SkuDetails> getSubsDetails() {
        return subsDetails;
    }

    /**
     * Only detaches the given listener if it is still the current one, so a newer flow's listener
     * is not dropped.
     */
    public void removeListener(BillingListener listener) {
        if (listener == this.listener) {
            this.listener = null;
        }
    }

    /**
     * Any non-empty history of either type marks the user VIP. The in-app variant also clears the
     * gift offer, in memory and in the "gift" preference, when the gift SKU appears in the
     * history.
     */
    private class HistoryListener implements PurchaseHistoryResponseListener {

        private boolean restoreGift;

        public HistoryListener(boolean restoreGift) {
            this.restoreGift = restoreGift;
        }

        @Override
        public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
            if (responseCode == BillingClient.BillingResponse.OK) {
                if (purchasesList.size() > 0) {
                    PrefsHelper.putBoolean(CrossStitchApplication.getContext(), "vip_user", true);
                    AppConfig.vipUser = true;
                }
                if (restoreGift && AppConfig.giftSku != null) {
                    for (Purchase purchase : purchasesList) {
                        if (AppConfig.giftSku.equals(purchase.getSku())) {
                            AppConfig.hasGift = false;
                            PrefsHelper.putBoolean(CrossStitchApplication.getContext(), "gift", false);
                        }
                    }
                }
            }
        }
    }

    /**
     * onPurchased follows a consume and gives the coins credited, onPurchaseResult follows a
     * subscription change, and showError takes a string resource id.
     */
    public interface BillingListener {
        void onPurchased(int coins, String sku);

        void onPurchaseResult(boolean success, String sku);

        void showError(int msgId);
    }
}
