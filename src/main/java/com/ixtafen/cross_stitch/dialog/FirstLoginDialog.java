/*
 * Builds a dimmed dialog inviting the user to log in, with a message formatted with the fixed
 * amount 1800. The login button opens LoginActivity and cancel just closes the dialog. show styles
 * both buttons once the dialog is on screen.
 */
package com.ixtafen.cross_stitch.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.activity.LoginActivity;

public class FirstLoginDialog extends AlertDialog.Builder {

    public FirstLoginDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.first_login_layout, null);
        TextView msgText = (TextView) view.findViewById(R.id.msg);
        msgText.setText(String.format(context.getString(R.string.fir_login_msg), 1800));
        setView(view);
        // One listener serves both buttons: only BUTTON_POSITIVE starts LoginActivity, and every
        // click then dismisses the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(FirstLoginDialog.this.getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                }
                dialog.dismiss();
            }
        };
        setPositiveButton(R.string.login, listener);
        setNegativeButton(R.string.cancel, listener);
    }

    @Override
    public AlertDialog show() {
        final AlertDialog dialog = create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The assignment replaces every earlier window flag with FLAG_DIM_BEHIND, and 0.9 darkens
        // the background almost fully.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        // AlertDialog creates its buttons when it is first shown, so getButton returns null before
        // dialog.show() and this styling must stay after it. The negative button is bold black;
        // the positive one is bold in the dialog_posi color.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT_BOLD);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                getContext().getResources().getColor(R.color.dialog_posi));
        return dialog;
    }

}
