/*
 * Shows a subscription offer with monthly and yearly options, each with a sale price and a
 * struck-through reference price. Prices come from the subscription details BillingManager holds
 * when the dialog is built. Any tap on monthly, yearly or close dismisses the dialog. The first
 * two also call the SubscribeListener when one is set.
 */
package com.ixtafen.cross_stitch.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.cloud.BillingManager;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;

import java.math.BigDecimal;
import java.util.Map;

public class SubscribeDialog extends AlertDialog.Builder implements View.OnClickListener {

    private TextView monthlySalePrice;
    private TextView monthlyPrice;
    private TextView yearlySalePrice;
    private TextView yearlyPrice;
    /**
     * Optional; when it is null, taps only dismiss.
     */
    private SubscribeListener listener;
    /**
     * Set in show(); before that, clicks cannot dismiss anything.
     */
    private AlertDialog dialog;

    public SubscribeDialog(Context context) {
        super(context);

        buildContent(context);
    }

    private void buildContent(Context contentContext) {
        View view = LayoutInflater.from(contentContext).inflate(R.layout.dialog_sub, null);

        monthlySalePrice = (TextView)view.findViewById(R.id.monthly_price_sale);
        monthlyPrice = (TextView)view.findViewById(R.id.monthly_price);
        yearlySalePrice = (TextView)view.findViewById(R.id.yearly_price_sale);
        yearlyPrice = (TextView)view.findViewById(R.id.yearly_price);

        view.findViewById(R.id.monthly).setOnClickListener(this);
        view.findViewById(R.id.yearly).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);

        updatePrices();

        setView(view);
    }

    private void updatePrices() {
        // Purchases are queried before reading the subscription details, and the map is read right
        // after the call returns.
        BillingManager.getInstance().queryPurchases(false);
        Map<String, SkuDetails> prices = BillingManager.getInstance().getSubsDetails();
        // Both reference prices are always struck through. setFlags replaces the paint flags, so
        // anti-aliasing is listed again to keep it.
        monthlyPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        yearlyPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        SkuDetails detail = prices.get(BillingManager.monthlySku);
        if(detail != null) {
            monthlySalePrice.setText(detail.getPrice());
            // The yearly sale text starts as the monthly price and is overwritten below only when
            // yearly details exist.
            yearlySalePrice.setText(detail.getPrice());
            // twelve monthly payments, shown struck through next to the yearly price
            String originalYearlyPriceText = AnalyticsHelper.extractLabel(detail.getPrice())
                    + BigDecimal.valueOf(detail.getPriceAmountMicros() * 12L / 1E6f)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            // Without monthly details, the reference yearly price keeps its visibility and text
            // from the layout.
            yearlyPrice.setVisibility(View.VISIBLE);
            yearlyPrice.setText(originalYearlyPriceText);
        }

        detail = prices.get(BillingManager.yearlySku);
        if(detail != null) {
            yearlySalePrice.setText(detail.getPrice());
        }
    }

    @Override
    public void onClick(View v) {
        // Only monthly and yearly reach the listener. Close, like every tap, falls through to the
        // dismiss below.
        if(listener != null) {
            switch (v.getId()) {
                case R.id.monthly:
                    listener.onMonthlyClick();
                    break;
                case R.id.yearly:
                    listener.onYearlyClick();
                    break;
            }
        }
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    public interface SubscribeListener {
        void onMonthlyClick();
        void onYearlyClick();
    }

    public void setListener(SubscribeListener listener) {
        this.listener = listener;
    }

    @Override
    public AlertDialog show() {
        dialog = create();
        // The window flags are overwritten with this value, and dimAmount 0.9 sets the dimming of
        // what lies behind.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.flags = 2;
        params.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return dialog;
    }

}
