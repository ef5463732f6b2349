/*
 * setState alone sets the card's background, text colours and signed overlay. bindViews must run
 * after the children exist and before setState or the text setters, which use the views it finds.
 * On onSign, today's card sends message 2 on the handler from setHandler, which must be set before
 * then.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.dialog.SignDialog;

/**
 * A day of the sign-in run as a card, for tablets. States as in SignItemView: 1 today and open,
 * 2 tomorrow, 3 signed, 4 a later day.
 */
public class SignCardItemView extends FrameLayout implements SignDialog.SignListener {

    private TextView dateView;
    private TextView coinsView;
    private View maskView;
    private View clearView;
    private int state;
    private Handler handler;

    public SignCardItemView(Context context) {
        this(context, null);
    }

    public SignCardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // SignDialog inflates the card with no parent, which would drop the root's size and margin
        if (attrs != null) {
            setLayoutParams(new MarginLayoutParams(context, attrs));
        }
    }

    public void bindViews() {
        dateView = (TextView) findViewById(R.id.date);
        coinsView = (TextView) findViewById(R.id.coins);
        maskView = findViewById(R.id.mask);
        clearView = findViewById(R.id.clear);
    }

    public void setCoinsText(String coins) {
        coinsView.setText(coins);
    }

    public void setDateText(String date) {
        dateView.setText(date);
    }

    public void setState(int state) {
        this.state = state;
        // e.g. state 1 gives a dark card with white date and yellow coins, state 2 an orange card
        // with white text, and 3 or 4 a light card with black text.
        setBackgroundColor(state == 1 ? 0xFF2B252D : state == 2 ? 0xFFFF9A00 : 0xFFE5E2DB);
        int text = state == 1 || state == 2 ? 0xFFFFFFFF : 0xFF000000;
        dateView.setTextColor(text);
        coinsView.setTextColor(state == 1 ? 0xFFF3CA00 : text);
        // INVISIBLE rather than GONE keeps the card the same size whether or not it is signed.
        maskView.setVisibility(state == 3 ? VISIBLE : INVISIBLE);
        clearView.setVisibility(state == 3 ? VISIBLE : INVISIBLE);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void showAdIcon() {
        dateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_daily_ad, 0);
    }

    /** Today's card turns signed and hands on to the next card; a later day becomes tomorrow. */
    @Override
    public void onSign() {
        if (state == 1) {
            setState(3);
            // The mark starts at 2.5 times its size and shrinks back in 200 ms; the message is
            // delayed by the same 200 ms, so the next card reacts after the animation ends.
            clearView.setScaleX(2.5f);
            clearView.setScaleY(2.5f);
            clearView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
            handler.sendEmptyMessageDelayed(2, 200);
        } else if (state == 4) {
            setState(2);
        }
    }
}
