/*
 * Builds the coin store dialog, with an optional gift bundle at the top and one tappable row per
 * commodity from the StoreDialogController below it. Each row is followed by a thin divider. The
 * gift button and every row share the controller as their click listener. show() creates and
 * styles the dialog, then passes it to the controller through setDialog.
 */
package com.ixtafen.cross_stitch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.cloud.StoreDialogController;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.widget.Commodity;

public class PurchaseCoinsDialog extends AlertDialog.Builder {

    /**
     * Supplies the gift price and the commodity array, receives every tap in the content, and gets
     * the dialog in show().
     */
    private StoreDialogController callback;
    /**
     * Stays null until show() runs, and is replaced on each later call.
     */
    private AlertDialog dialog;

    public PurchaseCoinsDialog(Context context, StoreDialogController callback) {
        super(context);

        this.callback = callback;

        buildContent(context);
    }

    private void buildContent(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.purchae_coins_dialog_layout, null);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.purchae_list);
        // Runs before any AppConfig gift field is read, so the checks below see whatever this load
        // leaves there.
        AppInitializer.loadGiftConfig(context);
        if(AppConfig.hasGift) {
            // A gift part with a zero count is hidden instead of showing zero. For example,
            // giftImports 3 shows "x3", while giftImports 0 removes that view.
            if(AppConfig.giftCoins != 0) {
                ((TextView) layout.findViewById(R.id.gift_coin))
                        .setText(AnalyticsHelper.formatThousands(AppConfig.giftCoins));
            } else {
                layout.findViewById(R.id.gift_coin).setVisibility(View.GONE);
            }
            if(AppConfig.giftImports != 0) {
                ((TextView)layout.findViewById(R.id.gift_import)).setText(
                        "x" + AppConfig.giftImports);
            } else {
                layout.findViewById(R.id.gift_import).setVisibility(View.GONE);
            }
            if(AppConfig.giftClears != 0) {
                ((TextView)layout.findViewById(R.id.gift_clear)).setText(
                        "x" + AppConfig.giftClears);
            } else {
                layout.findViewById(R.id.gift_clear).setVisibility(View.GONE);
            }
            // The gift button keeps its layout id, which tells it apart from commodity rows in the
            // shared listener.
            layout.findViewById(R.id.gift_store).setOnClickListener(callback);
            ((TextView)layout.findViewById(R.id.gift_price)).setText(callback.getGiftPrice());
        } else {
            layout.findViewById(R.id.gift).setVisibility(View.GONE);
        }

        // Rows follow array order, and an empty array leaves only the gift section and the button.
        Commodity[] commodities = callback.getCommodities();

        for (int i = 0; i < commodities.length; i++) {
            Commodity commodity = commodities[i];
            View v = LayoutInflater.from(context).inflate(R.layout.list_coins_item, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ((ImageView)v.findViewById(R.id.level)).setImageResource(commodity.getIconRes());
            ((TextView)v.findViewById(R.id.coins)).setText(
                    AnalyticsHelper.formatThousands(commodity.getCoins()));
            ((TextView)v.findViewById(R.id.price)).setText(commodity.getPrice());

            View mask = v.findViewById(R.id.mask);
            // The row's click target takes the commodity's id as its view id, so the one listener
            // can tell which commodity was tapped from the view it receives.
            mask.setId(commodity.getId());
            mask.setOnClickListener(callback);

            layout.addView(v);

            // A divider is added after every row, the last one included, with a height of
            // dimen_1dp and the colour divider_color.
            View divider = new View(context);
            divider.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_1dp)));
            divider.setBackgroundColor(getContext().getResources().getColor(R.color.divider_color));
            layout.addView(divider);
        }

        setView(view);
        // With a null listener the button only closes the dialog.
        setPositiveButton(R.string.no_thanks, null);
    }

    @Override
    public AlertDialog show() {
        dialog = create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window flags are overwritten with this single value rather than OR-ed in, and
        // dimAmount 0.9 sets how dark the content behind becomes.
        params.flags = 2;
        params.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        // AlertDialog creates its buttons during show(), so the styling has to come after
        // dialog.show().
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(0xff989898);
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
        // The controller receives the dialog only once it is on screen.
        callback.setDialog(dialog);
        return dialog;
    }

}
