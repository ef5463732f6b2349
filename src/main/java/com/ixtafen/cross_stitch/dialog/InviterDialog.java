/*
 * Builds a dialog telling the inviter how many coins an invitation earned, with the invitee's name
 * in bold and the amount in the banner. The cancel view is the only control, and it simply closes
 * the dialog.
 */
package com.ixtafen.cross_stitch.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.util.AppInitializer;

public class InviterDialog extends AlertDialog.Builder implements View.OnClickListener {

    private Context context;
    private AlertDialog dialog;
    private TextView bannerText;
    private TextView msgText;

    public InviterDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        AppInitializer.loadInviteCoinsConfig();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_inviter, null);
        bannerText = (TextView) view.findViewById(R.id.banner);
        msgText = (TextView) view.findViewById(R.id.msg);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        setView(view);
    }

    public void setInviteInfo(String name, int count) {
        // The message is chosen by comparing count with AppConfig.inviteCoins, which init loads.
        // If that value is 100, a count of 300 selects inviter_msg_2 and a count of 100 selects
        // inviter_msg_1.
        int id = count > AppConfig.inviteCoins ? R.string.inviter_msg_2 : R.string.inviter_msg_1;
        String add = String.format(getContext().getString(id), count);
        SpannableString spannableString = new SpannableString(name + add);
        // The name comes first, so the bold span runs from 0 to the name's length, end exclusive.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        msgText.setText(spannableString);
        bannerText.setText("+" + count);
    }

    @Override
    public AlertDialog show() {
        // The dialog is kept so the cancel click can dismiss it.
        dialog = super.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
