/*
 * Builds a small prompt dialog with one message and two text buttons, in either a rating form or a
 * sharing form. The sharing form also shows a header image and picks the positive button's text.
 * Callers attach one click listener to both buttons through setButtonListener, which tells them
 * apart by view id.
 */
package com.ixtafen.cross_stitch.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.cross_stitch.R;

public class RateShareDialog extends AlertDialog.Builder {

    /**
     * Held so setButtonListener can reach the buttons after the view has been built.
     */
    private TextView posButton;
    private TextView negButton;

    public RateShareDialog(Context context, boolean ratePrompt) {
        super(context);
        buildContent(context, ratePrompt, false);
    }

    public RateShareDialog(Context context, boolean ratePrompt, boolean knowOnly) {
        super(context);
        // Passes true for knowOnly whatever value the caller gives.
        buildContent(context, ratePrompt, true);
    }

    private void buildContent(Context context, boolean ratePrompt, boolean knowOnly) {
        View view = LayoutInflater.from(context).inflate(R.layout.rate_share_layout, null);
        posButton = (TextView) view.findViewById(R.id.pos);
        negButton = (TextView) view.findViewById(R.id.neg);
        // with ratePrompt only the message changes and the button texts stay as inflated
        if(ratePrompt) {
            ((TextView) view.findViewById(R.id.msg)).setText(getContext().getString(R.string.like_it_msg_1));
        } else {
            // The header is revealed only in the sharing form. In the rating form it keeps its
            // visibility from the layout.
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.header)).setImageResource(R.drawable.share);
            ((TextView)view.findViewById(R.id.msg)).setText(
                        String.format(getContext().getString(R.string.share_msg), 200));
            if(knowOnly) {
                posButton.setText(R.string.i_know);
            } else {
                posButton.setText(R.string.share);
            }
        }
        setView(view);
    }

    /**
     * Both buttons get the same listener, which must check the view id. Calling this again
     * replaces the listener on both.
     */
    public void setButtonListener(View.OnClickListener listener) {
        posButton.setOnClickListener(listener);
        negButton.setOnClickListener(listener);
    }

    @Override
    public AlertDialog show() {
        // The dialog is not stored, so only the returned reference can close it.
        AlertDialog dialog = create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The flags are overwritten with this value, and dimAmount 0.9 sets the dimming behind the
        // window.
        params.flags = 2;
        params.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return dialog;
    }
}
