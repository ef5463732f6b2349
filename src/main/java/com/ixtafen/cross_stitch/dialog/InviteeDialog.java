/*
 * Builds a dialog welcoming an invited user, showing the invitee coin reward from AppConfig.
 * setInviterName puts the inviter's name in bold into the message. A hint line appears only when
 * no Firebase user is signed in. The positive view reports to a DialogInterface listener and then
 * closes the dialog.
 */
package com.ixtafen.cross_stitch.dialog;

import android.content.Context;
import android.content.DialogInterface;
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
import com.google.firebase.auth.FirebaseAuth;

public class InviteeDialog extends AlertDialog.Builder implements View.OnClickListener {

    private Context context;
    private DialogInterface.OnClickListener listener;
    private AlertDialog dialog;
    private TextView msgText;

    public InviteeDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // The config is loaded before AppConfig.inviteeCoins is read for the banner, price and
        // hint texts.
        AppInitializer.loadInviteCoinsConfig();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_invitee, null);
        TextView bannerText = (TextView) view.findViewById(R.id.banner);
        bannerText.setText("+" + AppConfig.inviteeCoins);
        msgText = (TextView) view.findViewById(R.id.msg_1);
        TextView priceText = (TextView) view.findViewById(R.id.price);
        priceText.setText("+" + AppConfig.inviteeCoins);
        view.findViewById(R.id.positive).setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.msg_2);
        // The hint is shown, formatted with the coin amount, only when no user is signed in;
        // otherwise the line is hidden.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            title.setText(String.format(getContext().getString(R.string.invited_msg_2), AppConfig.inviteeCoins));
        }
        else {
            title.setVisibility(View.GONE);
        }
        setView(view);
    }

    public void setInviterName(String name) {
        String left = getContext().getString(R.string.invited_msg_1_l);
        String right = getContext().getString(R.string.invited_msg_1_r);
        SpannableString spannableString = new SpannableString(left + name + right);
        // The bold span covers exactly the name. With a 4-character left part and the name "Ann",
        // it covers characters 4 to 7, end exclusive.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), left.length(), left.length() + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        msgText.setText(spannableString);
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AlertDialog show() {
        // Logs the open_with_invite analytics event each time, before creating and showing the
        // dialog; the resulting dialog is kept for onClick.
        com.umeng.analytics.MobclickAgent.onEvent(context, "open_with_invite");
        dialog = super.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the positive view is wired; it is reported as BUTTON_POSITIVE along with the stored
        // dialog. The dialog closes whether or not a listener is set.
        if (v.getId() == R.id.positive && listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        dialog.dismiss();
    }
}
