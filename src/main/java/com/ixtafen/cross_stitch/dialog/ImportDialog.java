/*
 * Builds a dimmed import dialog. It offers a coin price, or a free import when the wallet holds
 * free imports, plus a coin top-up and, when subscriptions are enabled, a subscribe option.
 * onClick routes each tappable view to one LifecycleCallback method, and the AlertDialog kept by
 * show lets any click close it. setPrice must be called before show, because the price text is
 * written only there.
 */
package com.ixtafen.cross_stitch.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.callback.LifecycleCallback;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.util.CoinWallet;

public class ImportDialog extends AlertDialog.Builder implements View.OnClickListener {

    private TextView priceText;
    private TextView totalCoinsText;
    /**
     * The coins charged for the import, written to the price view by updateTexts when show runs.
     */
    private int price;
    private LifecycleCallback listener;
    /**
     * Set only in show; until then onClick has nothing to dismiss.
     */
    private AlertDialog dialog;

    public ImportDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Must run before AppConfig.subscriptionEnabled is read below.
        AppInitializer.loadSubscribeConfig();
        View view = LayoutInflater.from(context).inflate(R.layout.import_dialog_layout, null);
        priceText = (TextView) view.findViewById(R.id.price);
        totalCoinsText = (TextView) view.findViewById(R.id.total_coins);
        TextView tipText = (TextView) view.findViewById(R.id.tip_msg);
        tipText.setText(String.format(getContext().getString(R.string.import_msg), 500));
        // With free imports left, the label reads, for example, "x3" followed by the free string
        // for 3 imports. The price view is hidden and never wired, so only the free path can be
        // tapped.
        if (CoinWallet.getImports() > 0) {
            TextView freeImport = (TextView) view.findViewById(R.id.free_import);
            freeImport.setText("x" + CoinWallet.getImports() + context.getString(R.string.free));
            freeImport.setVisibility(View.VISIBLE);
            freeImport.setOnClickListener(this);
            priceText.setVisibility(View.GONE);
        }
        else {
            priceText.setOnClickListener(this);
        }
        // There are two button layouts. With subscriptions, sub and sub_cancel are wired. Without
        // them, the plain cancel view is shown and wired, and both sub views are hidden.
        if (AppConfig.subscriptionEnabled) {
            view.findViewById(R.id.sub_cancel).setOnClickListener(this);
            view.findViewById(R.id.sub).setOnClickListener(this);
        }
        else {
            view.findViewById(R.id.cancel).setOnClickListener(this);
            view.findViewById(R.id.sub_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sub).setVisibility(View.GONE);
        }
        view.findViewById(R.id.add_coins).setOnClickListener(this);
        setView(view);
    }

    public ImportDialog setPrice(int price) {
        this.price = price;
        return this;
    }

    public ImportDialog setListener(LifecycleCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The cancel views have no case, so they only reach the dismiss below. A tap with no
            // listener set still closes the dialog.
            switch (v.getId()) {
                case R.id.price:
                    listener.onPurchase();
                    break;
                case R.id.free_import:
                    listener.onHide();
                    break;
                case R.id.add_coins:
                    listener.onAddCoins();
                    break;
                case R.id.sub:
                    listener.onSubscribe();
                    break;
            }
        }
        if (dialog != null) dialog.dismiss();
    }

    private void updateTexts() {
        totalCoinsText.setText(AnalyticsHelper.formatThousands(CoinWallet.getCoins()));
        priceText.setText(AnalyticsHelper.formatThousands(price));
    }

    @Override
    public AlertDialog show() {
        dialog = create();
        // This runs after create, so the coin total reflects the wallet at show time and the price
        // reflects the last setPrice. priceText is filled even when it is hidden.
        updateTexts();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }

}
