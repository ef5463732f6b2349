/*
 * Subscription screen: on creation it refreshes purchases, sizes the diamond on phones, and fills
 * the monthly and yearly price labels from the SKU details that BillingManager holds. Tapping a
 * plan starts a purchase with this activity as the listener. A successful subscription marks the
 * user as VIP and returns RESULT_OK with the "sub" extra to the caller, and the listener is
 * removed in onDestroy.
 */
package com.ixtafen.cross_stitch.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.cloud.BillingManager;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;
import com.ixtafen.cross_stitch.util.PrefsHelper;

import java.math.BigDecimal;
import java.util.Map;

public class SubscribeActivity extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener {

    private TextView monthlyPriceSale;
    private TextView monthlyPrice;
    private TextView yearlyPriceSale;
    private TextView yearlyPrice;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sub;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void initViews() {
        monthlyPriceSale = (TextView) findViewById(R.id.monthly_price_sale);
        monthlyPrice = (TextView) findViewById(R.id.monthly_price);
        yearlyPriceSale = (TextView) findViewById(R.id.yearly_price_sale);
        yearlyPrice = (TextView) findViewById(R.id.yearly_price);
        findViewById(R.id.monthly).setOnClickListener(this);
        findViewById(R.id.yearly).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void initData() {
        BillingManager.getInstance().queryPurchases(false);

        // Prices come from the SKU details already held by BillingManager; a plan with no entry in
        // the map keeps its layout text.
        Map<String, SkuDetails> skuDetailsMap = BillingManager.getInstance().getSubsDetails();
        if (!isTablet) {
            // 动态适配宽高
            int width = getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams infoLP = findViewById(R.id.info).getLayoutParams();
            if (infoLP != null) {
                infoLP.width = width / 2;
            }
            // The diamond's left margin centres it within the left half of the screen: with a
            // width of 1080 and a 200-pixel drawable, margin = (540 - 200) / 2 = 170.
            int margin = (width / 2 - ((ImageView)findViewById(R.id.diamond)).getDrawable().getIntrinsicWidth()) / 2;
            ViewGroup.LayoutParams diamondLP = findViewById(R.id.diamond).getLayoutParams();
            if (diamondLP != null && diamondLP instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams)diamondLP).setMargins(margin, 0, 0, 0);
            }
        }
        // Both plain price labels are drawn struck through, as crossed-out prices beside the sale
        // prices.
        monthlyPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        yearlyPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        SkuDetails monthlyDetail = skuDetailsMap.get(BillingManager.monthlySku);
        if (monthlyDetail != null) {
            monthlyPriceSale.setText(monthlyDetail.getPrice());
            // The yearly sale label starts with the monthly price and is replaced below when
            // yearly details exist.
            yearlyPriceSale.setText(monthlyDetail.getPrice());
            // The struck yearly price is twelve monthly payments: 4,990,000 micros × 12 /
            // 1,000,000 = 59.88, rounded half-up to two places and prefixed with the label
            // extractLabel takes from the monthly price string; 12L keeps the multiplication in
            // long before the float division.
            float yearlyPriceValue = monthlyDetail.getPriceAmountMicros() * 12L / 1E06F;
            String price = AnalyticsHelper.extractLabel(monthlyDetail.getPrice())
                    + BigDecimal.valueOf(yearlyPriceValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            yearlyPrice.setVisibility(View.VISIBLE);
            yearlyPrice.setText(price);
        }
        SkuDetails yearlyDetail = skuDetailsMap.get(BillingManager.yearlySku);
        if (yearlyDetail != null) {
            yearlyPriceSale.setText(yearlyDetail.getPrice());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;

            case R.id.monthly:
                BillingManager.getInstance().launchPurchase(this, BillingManager.monthlySku, this, false);
                break;

            case R.id.yearly:
                BillingManager.getInstance().launchPurchase(this, BillingManager.yearlySku, this, false);
                break;
        }
    }

    @Override
    public void onPurchased(int coins, String purchaseSku) {

    }

    @Override
    public void onPurchaseResult(boolean success, String orderId) {
        // All three must hold: an order id, a successful result, and AppConfig.subscribed already
        // set; otherwise the screen stays open.
        if (orderId != null && success && AppConfig.subscribed) {
            // The analytics event is named by the order id.
            com.umeng.analytics.MobclickAgent.onEvent(this, orderId);
            PrefsHelper.putBoolean(this, "vip_user", true);
            AppConfig.vipUser = true;
            Intent data = new Intent();
            data.putExtra("sub", true);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void showError(int errorStringId) {
        if (isAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorStringId);
            builder.setPositiveButton(R.string.sure, null);
            AlertDialog dialog = builder.show();
            // The dialog's button exists only once it is shown, so its colour is set after show.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The screen leaves with a slide-out to the bottom, with no enter animation for the screen
        // below.
        overridePendingTransition(0, R.anim.activity_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // launchPurchase is given this activity as its listener; removing it keeps the shared
        // BillingManager from calling back into a destroyed screen.
        BillingManager.getInstance().removeListener(this);
    }
}
