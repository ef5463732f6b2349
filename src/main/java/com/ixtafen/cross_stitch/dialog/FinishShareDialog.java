/*
 * Builds a dimmed share-prompt dialog from a custom layout that offers a coin reward. The text
 * fields are filled with fixed amounts, and callers attach one click listener and can hide the
 * reward parts before showing.
 */
package com.ixtafen.cross_stitch.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;

public class FinishShareDialog extends AlertDialog.Builder {

    private TextView addCoinsText;
    private View coinsInfoView;
    private TextView priceText;
    private View cancelView;

    public FinishShareDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_finish_share, null);
        addCoinsText = (TextView) view.findViewById(R.id.add_coins);
        // The amounts are fixed in code: 100 in the coins label, 200 in the message, and "+ 200"
        // on the price view.
        addCoinsText.setText(AnalyticsHelper.formatThousands(100) + getContext().getString(R.string.coins));
        TextView msgText = (TextView) view.findViewById(R.id.share_get_coins);
        msgText.setText(String.format(getContext().getString(R.string.share_work_msg), 200));
        priceText = (TextView) view.findViewById(R.id.price);
        priceText.setText("+ 200");
        cancelView = view.findViewById(R.id.cancel);
        coinsInfoView = view.findViewById(R.id.coins_info);
        setView(view);
    }

    /**
     * The same listener serves both views, so it must tell them apart by view id. Neither click
     * dismisses the dialog; the caller has to do that with the dialog returned by show.
     */
    public void setButtonListener(View.OnClickListener listener) {
        priceText.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);
    }

    public void setRewardVisible(boolean reward) {
        // This only hides. Passing true leaves the views as they are, so views hidden by an
        // earlier false stay hidden.
        if (!reward) {
            priceText.setVisibility(View.GONE);
            coinsInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public AlertDialog show() {
        final AlertDialog dialog = create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }
}
