/*
 * Shows a full-screen, dimmed dialog that plays a Lottie coin animation loaded from a raw JSON
 * resource. It can also show a "+N" coin label whose opacity follows the animation. The Builder
 * inflates the layout, wires the listeners, and both shows and returns the dialog, so callers get
 * a dialog that is already visible. Back presses and outside touches do not close it; it dismisses
 * itself 300 ms after the animation ends.
 */
package com.ixtafen.cross_stitch.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class CoinsFlyDialog extends Dialog {

    public CoinsFlyDialog(Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * The full-screen flag is set only on API level 19 or higher; older devices skip it.
     */
    private void enableFullscreen() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableFullscreen();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // This is a plain assignment, not an OR, so every flag already in the attributes is
        // replaced by FLAG_DIM_BEHIND alone. dimAmount 0.5 dims the content behind halfway.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        super.show();
    }

    public static class Builder {

        private Context context;
        /**
         * -1 means no coin label: the text stays as laid out, and no opacity listener is added.
         */
        private int coins = -1;

        private TextView coinsText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCoins(int coins) {
            this.coins = coins;
            return this;
        }

        public Dialog create() {

            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CoinsFlyDialog dialog = new CoinsFlyDialog(context);
            View layout = inflater.inflate(R.layout.buy_coins_animator_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key so it cannot close the dialog; other
                    // keys are passed on.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            coinsText = (TextView) layout.findViewById(R.id.coins_text);
            // The label starts fully transparent and is revealed by the update listener added
            // below.
            if (coins != -1) {
                coinsText.setVisibility(View.VISIBLE);
                coinsText.setAlpha(0f);
                coinsText.setText("+" + coins);
            }
            final LottieAnimationView view = (LottieAnimationView) layout
                    .findViewById(R.id.animation_view);
            InputStream stream = null;
            try {
                // The animation JSON is read as a string, parsed and handed to the view. The
                // stream is closed in finally whether or not parsing succeeds.
                stream = context.getResources().openRawResource(R.raw.coinsfly);
                JSONObject json = new JSONObject(StreamUtil.readString(stream));
                view.setAnimation(json);
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (coins != -1) {
                view.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animator's current value, a Float, is used directly as the label's
                        // alpha on each frame, so the label's opacity follows the animation's
                        // progress.
                        coinsText.setAlpha((Float) animation.getAnimatedValue());
                    }
                });
            }
            view.addAnimatorListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // new Handler() binds to the looper of the thread running this callback. The
                    // 300 ms delay keeps the last frame on screen briefly before the dialog is
                    // dismissed.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 300);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            // view.playAnimation() is deferred until the dialog is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    view.playAnimation();
                }
            });
            // create() shows the dialog itself, which fires the show listener and starts the
            // animation.
            dialog.show();
            return dialog;
        }
    }
}
