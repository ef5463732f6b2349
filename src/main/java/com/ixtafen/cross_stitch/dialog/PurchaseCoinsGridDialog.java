/*
 * Builds the same coin store dialog as the list version, but lays the commodities out as a
 * two-by-two grid inside a RelativeLayout instead of stacked rows with dividers. The gift section,
 * the click wiring through the StoreDialogController and show() work the same way. Each grid cell
 * is positioned by rules relative to a centre view in the layout and to the first cell. Tapped
 * views reach the controller with the commodity id as their view id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.cloud.StoreDialogController;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.widget.Commodity;

public class PurchaseCoinsGridDialog extends AlertDialog.Builder {

    /**
     * Supplies the gift price and commodity array, receives every tap, and is handed the dialog in
     * show().
     */
    private StoreDialogController callback;
    /**
     * Stays null until show() runs.
     */
    private AlertDialog dialog;

    public PurchaseCoinsGridDialog(Context context, StoreDialogController callback) {
        super(context);

        this.callback = callback;

        buildContent(context);
    }

    private void buildContent(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.purchae_coins_dialog_layout, null);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.purchae_list);
        // Called before AppConfig's gift fields are read, so the checks below use the values it
        // leaves there.
        AppInitializer.loadGiftConfig(context);
        if(AppConfig.hasGift) {
            // Any gift part whose count is zero is hidden; a non-zero count such as giftClears 2
            // is shown as "x2".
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
            // The gift button keeps its own layout id, which separates it from commodity cells in
            // the shared listener.
            layout.findViewById(R.id.gift_store).setOnClickListener(callback);
            ((TextView)layout.findViewById(R.id.gift_price)).setText(callback.getGiftPrice());
        } else {
            layout.findViewById(R.id.gift).setVisibility(View.GONE);
        }

        // Cells are added to this RelativeLayout inside the list, so the rules below refer to
        // siblings in it, such as R.id.center.
        RelativeLayout mainLayout = (RelativeLayout)layout.findViewById(R.id.relative_layout);
        // Horizontal gap between a cell and the centre view; the second row doubles it as its top
        // gap.
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp);

        Commodity[] commodities = callback.getCommodities();

        // two columns on either side of R.id.center, second row below the first item
        for (int i = 0; i < commodities.length; i++) {
            Commodity commodity = commodities[i];
            View v = LayoutInflater.from(context).inflate(R.layout.list_coins_item, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            switch(i) {
                case 0:
                    // The first cell gets a known id so cells 2 and 3 can be placed BELOW it. Both
                    // lower cells hang from this one cell, so the second row starts under the
                    // first cell's height.
                    v.setId(R.id.coins_store_align);
                    params.addRule(RelativeLayout.LEFT_OF, R.id.center);
                    params.rightMargin = margin;
                    break;
                case 1:
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.center);
                    params.leftMargin = margin;
                    break;
                case 2:
                    params.addRule(RelativeLayout.LEFT_OF, R.id.center);
                    params.addRule(RelativeLayout.BELOW, R.id.coins_store_align);
                    params.topMargin = margin * 2;
                    params.rightMargin = margin;
                    break;
                case 3:
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.center);
                    params.addRule(RelativeLayout.BELOW, R.id.coins_store_align);
                    params.topMargin = margin * 2;
                    params.leftMargin = margin;
                    break;
            }
            // Indexes past 3 match no case and keep only the width and height set above.
            v.setLayoutParams(params);
            ((ImageView)v.findViewById(R.id.level)).setImageResource(commodity.getIconRes());
            ((TextView)v.findViewById(R.id.coins)).setText(
                    AnalyticsHelper.formatThousands(commodity.getCoins()));
            ((TextView)v.findViewById(R.id.price)).setText(commodity.getPrice());

            View mask = v.findViewById(R.id.mask);
            // The click target takes the commodity's id as its view id, so the single listener can
            // tell which cell was tapped.
            mask.setId(commodity.getId());
            mask.setOnClickListener(callback);

            mainLayout.addView(v);
        }

        setView(view);
        // With a null listener the button only closes the dialog.
        setPositiveButton(R.string.no_thanks, null);
    }

    @Override
    public AlertDialog show() {
        dialog = create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window flags are replaced outright by this value, and dimAmount 0.9 sets how
        // strongly the content behind is darkened.
        params.flags = 2;
        params.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        // Buttons exist only after show(), so they are styled after it.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(0xff989898);
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
        // The controller gets the dialog once it is showing.
        callback.setDialog(dialog);
        return dialog;
    }

}
