/*
 * Backs the coin store dialog. It gives each Commodity and the gift offer a price, starts a
 * purchase through BillingManager when one of their views is clicked, and reacts to the billing
 * outcome. It passes itself as the BillingListener, so BillingManager calls back onPurchased with
 * the credited coins or showError with a message id. The owning dialog is supplied through
 * setDialog and dismissed after a click, and an optional DialogCallback receives the coin count.
 */
package com.ixtafen.cross_stitch.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.android.billingclient.api.SkuDetails;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.dialog.CoinsFlyDialog;
import com.ixtafen.cross_stitch.widget.Commodity;

import java.util.Map;

public class StoreDialogController implements View.OnClickListener, BillingManager.BillingListener {

    private Activity activity;
    private android.support.v7.app.AlertDialog dialog;
    private Commodity[] commodities;
    private String giftPrice;
    private boolean showDialogs = true;
    private DialogCallback dismissCallback;

    public StoreDialogController(Activity activity) {
        this.activity = activity;
        loadPrices();
    }

    /**
     * Prices come from BillingManager's cached in-app details. The query started here answers
     * asynchronously, so only details from earlier responses are seen, and a missing SKU shows the
     * R.string.buy_ text instead.
     */
    private void loadPrices() {
        commodities = Commodity.values();
        BillingManager.getInstance().querySkuDetails(true);
        Map<String, SkuDetails> skuMap = BillingManager.getInstance().getInAppDetails();
        for (int i = 0; i < commodities.length; i++) {
            Commodity commodity = commodities[i];
            SkuDetails skuDetails = skuMap.get(commodity.getSku1());
            if (skuDetails != null) {
                commodity.setPrice(skuDetails.getPrice());
            } else {
                commodity.setPrice(activity.getString(R.string.buy_));
            }
        }
        // The gift price is only looked up while a gift is offered; otherwise giftPrice stays
        // null.
        if (AppConfig.hasGift) {
            SkuDetails skuDetails = skuMap.get(AppConfig.giftSku);
            if (skuDetails != null) {
                giftPrice = skuDetails.getPrice();
            } else {
                giftPrice = activity.getString(R.string.buy_);
            }
        }
    }

    public void setDialog(android.support.v7.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public String getGiftPrice() {
        return giftPrice;
    }

    public Commodity[] getCommodities() {
        return commodities;
    }

    @Override
    public void onClick(View v) {
        // The gift view starts the gift purchase, and the shared step at the end then dismisses
        // the dialog.
        if (v.getId() == R.id.gift_store) {
            BillingManager.getInstance().launchPurchase(activity, AppConfig.giftSku, StoreDialogController.this, true);
        } else {
            // Each Commodity is matched by its view id; a click on any other view only dismisses
            // the dialog.
            for (int i = 0; i < commodities.length; i++) {
                if (v.getId() == commodities[i].getId()) {
                    String sku = commodities[i].getSku1();
                    BillingManager.getInstance().launchPurchase(activity, sku, this, true);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Logs the SKU as an analytics event. With showDialogs set, it builds a CoinsFlyDialog for the
     * amount and ties the callback to that dialog's dismissal; otherwise it hands the coin count
     * to the callback directly.
     */
    @Override
    public void onPurchased(final int coins, String sku) {
        com.umeng.analytics.MobclickAgent.onEvent(activity, sku);
        if (showDialogs) {
            Dialog dialog = new CoinsFlyDialog.Builder(activity).setCoins(coins).create();
            if (dismissCallback != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissCallback.onDismissed(coins);
                    }
                });
            }
        } else {
            dismissCallback.onDismissed(coins);
        }
    }

    @Override
    public void onPurchaseResult(boolean success, String sku) {

    }

    /**
     * Shows the message in an alert with one confirm button, tinted after show because getButton
     * only returns the button once the dialog is shown.
     */
    @Override
    public void showError(int msgId) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setMessage(msgId);
        builder.setPositiveButton(R.string.sure, null);
        android.support.v7.app.AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.dialog_posi));
    }

    public void setDismissCallback(DialogCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Detaches this controller from BillingManager if it is still the current listener, so later
     * billing results no longer reach it.
     */
    public void register() {
        BillingManager.getInstance().removeListener(this);
    }

    public interface DialogCallback {
        void onDismissed(int coins);
    }
}
