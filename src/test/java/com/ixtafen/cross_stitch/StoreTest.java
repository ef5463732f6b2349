/*
 * Tests coin and subscription purchases through BillingClient. A buy succeeds only after
 * grantPurchase has been given a Purchase for that product; otherwise it reports failure.
 * openStore loads the offers and opens CoinsStoreActivity, and buyPack taps a pack row. CoinWallet
 * balances, AppConfig flags, stored prefs, broadcasts and dialogs show each outcome.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import android.content.Intent;

import com.ixtafen.cross_stitch.activity.CoinsStoreActivity;
import com.ixtafen.cross_stitch.activity.GroupActivity;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.activity.SubscribeActivity;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StoreTest extends AppTestCase {

    private CoinsStoreActivity openStore() {
        // the main screen's start-up loads the offers before the store can open
        AppInitializer.loadSubscribeConfig();
        CoinsStoreActivity store = Robolectric.buildActivity(CoinsStoreActivity.class).setup().get();
        idle(500);
        return store;
    }

    /** Row 0 is the subscription offer, then the four packs. */
    private static void buyPack(CoinsStoreActivity store, int pack) {
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        // pack + 1 skips the subscription row, so packs 0..3 are rows 1..4.
        list.findViewHolderForAdapterPosition(pack + 1).itemView.findViewById(R.id.mask).performClick();
        idle(500);
    }

    @Test
    public void theStoreListsTheFourPacksWithTheBalance() {
        CoinWallet.setCoins(1234);
        CoinsStoreActivity store = openStore();

        // The balance is shown with a grouping separator: 1234 as "1,234".
        assertEquals("1,234", ((TextView) store.findViewById(R.id.remain_coins)).getText().toString());
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        // Five rows: the subscription offer plus four packs. Row 2 is pack 1, worth 2,500 coins.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sub_store) != null);
        assertEquals("2,500", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(app().getString(R.string.buy_), ((TextView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.price_text)).getText().toString());
    }

    @Test
    public void anUnpaidPurchaseAddsNoCoinAndSaysItFailed() {
        CoinWallet.setCoins(100);
        CoinsStoreActivity store = openStore();

        // No purchase is granted, so buying pack 0 fails: coins stay at 100 and the dialog shows
        // buy_fail.
        buyPack(store, 0);

        assertEquals(100, CoinWallet.getCoins());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app().getString(R.string.buy_fail), message.getText().toString());
    }

    @Test
    public void aPaidPurchaseAddsThePacksCoinsOnce() throws Exception {
        CoinWallet.setCoins(100);
        CoinsStoreActivity store = openStore();
        // The granted purchase is for coins_level2, the product behind pack 1, under token-1.
        BillingClient.grantPurchase(new Purchase("{\"productId\":\"coins_level2\",\"purchaseToken\":\"token-1\"}", ""));

        buyPack(store, 1);
        idle(2000);

        // 100 + 2,500 = 2,600, and this purchase also sets vipUser.
        assertEquals(2600, CoinWallet.getCoins());
        assertTrue(AppConfig.vipUser);
        Dialog flying = ShadowDialog.getLatestDialog();
        assertEquals("+2500", ((TextView) flying.findViewById(R.id.coins_text)).getText().toString());
        waitFor(() -> !flying.isShowing());

        // The same pack bought again after the fly-in dialog closes adds nothing, so the granted
        // purchase pays out only once.
        buyPack(store, 1);
        assertEquals(2600, CoinWallet.getCoins());
    }

    @Test
    public void aReportedSubscriptionSetsTheSubscribedStateAndTellsTheApp() throws Exception {
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        idle(500);
        // The purchase is granted after the screen has loaded and before the monthly button is
        // tapped.
        BillingClient.grantPurchase(new Purchase("{\"productId\":\"monthly\",\"purchaseToken\":\"token-2\"}", ""));

        subscribe.findViewById(R.id.monthly).performClick();
        idle(500);

        assertTrue(AppConfig.subscribed);
        assertTrue(PrefsHelper.getBoolean(app(), "subscribe_user", false));
        assertTrue(shadowOf(app()).getBroadcastIntents().toString().contains("com.cross.stitch.subscribe_action"));
        assertTrue(subscribe.isFinishing());
        assertTrue(shadowOf(subscribe).getResultIntent().getBooleanExtra("sub", false));
    }

    @Test
    public void anUnpaidSubscriptionLeavesTheUserUnsubscribed() {
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        idle(500);

        // With no grant, the yearly buy fails, the screen stays open and the sale price still
        // shows R.string.buy_.
        subscribe.findViewById(R.id.yearly).performClick();
        idle(500);

        assertFalse(AppConfig.subscribed);
        assertFalse(subscribe.isFinishing());
        assertEquals(app().getString(R.string.buy_), ((TextView) subscribe.findViewById(R.id.yearly_price_sale)).getText().toString());
    }

    @Test
    public void aPackBoughtInThePurchaseDialogHandsBackToTheUnlock() throws Exception {
        seedThroughSplash();
        CoinWallet.setCoins(100);
        long birds = new GroupService().findOrMergeGroup(11).getGroupId();
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class,
                new Intent(app(), GroupActivity.class).putExtra("id", birds)).setup().windowFocusChanged(true).get();
        idle(2000);
        group.findViewById(R.id.buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.price_button).performClick();
        idle(500);
        // 100 coins is below the unlock price, so the store dialog is showing. The pack is granted
        // before commodity_1 is tapped.
        BillingClient.grantPurchase(new Purchase("{\"productId\":\"coins_level1\",\"purchaseToken\":\"token-3\"}", ""));

        ShadowDialog.getLatestDialog().findViewById(R.id.commodity_1).performClick();

        waitFor(() -> new GroupService().loadGroup(birds).getEnable() == 1);
        // The unlock finishes on its own after the pack is bought. With the 300 price seen in
        // GroupActivityTest, 100 + pack − 300 = 800 means commodity_1 added 1,000 coins.
        assertEquals(800, CoinWallet.getCoins());
    }
}
