/*
 * Shows a five-day sign-in reward strip and lets the user claim today's coins once a day, usually
 * after watching a video or interstitial ad. computeDays turns the stored streak
 * (AppState.signTimes) and last sign date into per-slot rewards, labels and states, which fillList
 * (phones) or fillCards (other devices) render. A tap on the receive button runs signWithAd, whose
 * ad callbacks post handler messages. These messages record the sign-in with completeSign, then
 * either animate today's item or dismiss the dialog. The dialog must be shown before any sign-in,
 * because completeSign and finishSign use the dialog field.
 */
package com.ixtafen.cross_stitch.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ew.sdk.AdListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.data.AdBase;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.activity.BaseActivity;
import com.ixtafen.cross_stitch.activity.MainActivity;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.DateUtils;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.ixtafen.cross_stitch.view.SignCardItemView;
import com.ixtafen.cross_stitch.view.SignFrameLayout;
import com.ixtafen.cross_stitch.view.SignItemView;

/**
 * Its context must be a BaseActivity for the device check and a MainActivity for refreshing the
 * menu after a sign-in.
 */
public class SignDialog extends AlertDialog.Builder {

    private SignFrameLayout signFrame;
    private AlertDialog dialog;
    private Activity activity;
    /**
     * Label per slot: "today", "tomorrow", or a formatted day number.
     */
    private String[] todays;
    private int[] coins;
    /**
     * Per-slot state passed to the item views: 3 when already signed, 4 when still ahead, 1 for
     * today's slot when it can be claimed, and 2 for tomorrow's slot when today is already
     * claimed.
     */
    private int[] states;
    private LinearLayout listLayout;
    /**
     * True on phones, where items form a vertical list that animateList can scroll. Otherwise
     * cards are laid out in two rows.
     */
    private boolean useList = true;
    /**
     * True only when today's day index is later than the stored sign date. completeSign clears it.
     */
    private boolean canSign;
    private int today;
    /**
     * The item for today's slot, which finishSign tells to play its sign animation. Set only when
     * canSign is true.
     */
    private SignListener currentItem;
    /**
     * The item right after today's. When it is null because today is the last slot, message 2
     * scrolls the list instead.
     */
    private SignListener nextItem;
    /**
     * Set while a video ad is pending, so taps on either button are ignored until an ad callback
     * clears it.
     */
    private boolean isAdComing;
    /**
     * Whether the current ad counts as watched. onAdClosed completes the sign-in only when this is
     * set.
     */
    private boolean sawAd;

    /**
     * Routes work back to the main thread. 1 animates today's item, 6 closes the dialog, and 7
     * records the sign-in. 2 moves on to the next item or scrolls the list, 4 dismisses, and 5
     * makes the dialog cancelable again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    // Plays the success animation on today's item; message 7 must already have
                    // recorded the sign-in.
                    finishSign(true);
                    break;
                case 2:
                    if(nextItem != null) {
                        nextItem.onSign();
                    } else {
                        animateList();
                    }
                    break;
                case 4:
                    dialog.dismiss();
                    break;
                case 5:
                    if(dialog != null) {
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                    }
                    break;
                case 6:
                    finishSign(false);
                    break;
                case 7:
                    completeSign();
                    break;
            }
        }
    };

    public SignDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        buildContent(activity);
    }

    private void buildContent(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.sign_dialog_layout, null);
        // Must run before the views are built, because fillList and fillCards read coins, todays,
        // states and todayIndex from it.
        computeDays();

        signFrame = (SignFrameLayout) view.findViewById(R.id.content);

        useList = ((BaseActivity)context).isPhone();
        if(useList) {
            listLayout = new LinearLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.sign_list_height));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            listLayout.setLayoutParams(params);
            listLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            signFrame.addView(listLayout);

            fillList(listLayout);
        } else {
            LinearLayout content = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sign_pad_layout, null);
            signFrame.addView(content);
            fillCards(content);
        }


        setView(view);
        // The receive button exists only when today can still be claimed, so show() styles it
        // under the same condition.
        if(canSign) {
            setPositiveButton(R.string.receive, null);
        }
        setNegativeButton(R.string.cancel, null);
    }

    private void computeDays() {
        // number of days since the epoch in local time
        today = DateUtils.getDayIndex(System.currentTimeMillis());
        // canSign is computed before the date correction below, so a sign date pushed too far
        // ahead leaves it false for this opening.
        canSign = today > AppState.signDate;
        // a stored sign date in the future means the clock was changed
        if(AppState.signDate - today > 1) {
            // The first time, the stored date moves back to yesterday and the "cheat" flag is set.
            // If the flag is already set, the date is pinned to tomorrow instead. signWithAd
            // clears the flag on the next claim.
            if(PrefsHelper.getBoolean(getContext(), "cheat", false)) {
                AppState.signDate = today + 1;
                PrefsHelper.putInt(getContext(), "sign_date", AppState.signDate);
            } else {
                AppState.signDate = today - 1;
                PrefsHelper.putInt(getContext(), "sign_date", AppState.signDate);
                PrefsHelper.putBoolean(getContext(), "cheat", true);
            }
        }
        // a missed day resets the streak
        if(today - AppState.signDate > 1) {
            // A corrected date of yesterday or tomorrow leaves today - signDate at 1 or below, so
            // the streak survives the correction.
            AppState.signTimes = 0;
            PrefsHelper.putInt(getContext(), "sign_times", 0);
        }
        if(AppState.signTimes > 4) {
        }

        // First day number shown in the window. Integer division truncates toward zero, so
        // signTimes 0 to 4 give 1, 5 to 8 give 5, and 9 to 12 give 9.
        int current = (AppState.signTimes - 1) / 4 * 4 + 1;

        todays = new String[5];
        coins = new int[5];
        states = new int[5];

        int[] rewards = new int[]{
                80, 120, 180, 300, 600,
        };
        for(int i = 0; i < 5; i ++) {
            // rewards cycle every five days; e.g. with current 5, slot 0 is day 5 with 600 and
            // slot 1 is day 6 with rewards[0] = 80
            coins[i] = rewards[(current + i - 1)%5];
            if(current + i <= AppState.signTimes) {
                states[i] = 3;
            } else {
                states[i] = 4;
            }

            // With canSign, today is slot signTimes + 1; otherwise today's day is the one already
            // signed. For example, signTimes 2 with canSign gives days 1–5: days 1–2 are state 3,
            // day 3 is today (state 1, todayIndex 2), day 4 is tomorrow (state 4), and day 5 is
            // "Day 5".
            if(current + i == AppState.signTimes + (canSign ? 1 : 0)) {
                todays[i] = getContext().getString(R.string.today);
                if(canSign) {
                    states[i] = 1;
                    this.todayCoins = coins[i];
                    this.todayIndex = i;
                }
            } else if(current + i == AppState.signTimes + (canSign ? 2 : 1)) {
                todays[i] = getContext().getString(R.string.tomorrow);
                // With today already claimed, tomorrow's slot gets state 2, so a waiting day looks
                // different from later days.
                if(!canSign) {
                    states[i] = 2;
                }
            } else {
                todays[i] = String.format(getContext().getString(R.string.day), (current + i));
            }
        }

    }

    /**
     * Builds the five phone list items. Only today's item and the one after it get the handler, so
     * only they can post messages.
     */
    private void fillList(LinearLayout listLayout) {
        for(int i = 0; i < 5; i ++) {
            SignItemView v = (SignItemView) LayoutInflater.from(activity).inflate(R.layout.daily_sign_item, null);
            v.bindViews();
            v.setCoinsText(coins[i] + "");
            v.setDateText(todays[i]);
            v.setState(states[i]);
            listLayout.addView(v);
            if(canSign) {
                if (i == todayIndex) {
                    currentItem = v;
                    v.setHandler(handler);
                    // The ad icon appears only when ads are not removed, the user is not VIP, and
                    // a video or the "home" interstitial is ready.
                    if (!AppConfig.adsRemoved && !AppConfig.vipUser && (SDKAgent.hasVideo() || SDKAgent.hasInterstitial("home"))) {
                        v.showAdIcon();
                    }
                } else if (i == todayIndex + 1) {
                    nextItem = v;
                    v.setHandler(handler);
                }
            }
        }
    }

    private void fillCards(LinearLayout content) {
        LinearLayout line1 = (LinearLayout) content.findViewById(R.id.linear_1);
        LinearLayout line2 = (LinearLayout) content.findViewById(R.id.linear_2);

        // A weight-1 spacer on each side of the second row centres its two cards under the
        // three-card first row.
        View spacer = new View(activity);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, 1);
        spacerParams.weight = 1;
        spacer.setLayoutParams(spacerParams);
        line2.addView(spacer);

        for(int i = 0; i < 5; i ++) {
            SignCardItemView v = (SignCardItemView) LayoutInflater.from(activity).inflate(R.layout.sign_card_item_layout, null);
            v.bindViews();
            v.setCoinsText(coins[i] + "");
            v.setDateText(todays[i]);
            v.setState(states[i]);
            // Slots 0–2 go in the first row and slots 3–4 in the second.
            if(i < 3) {
                line1.addView(v);
            } else {
                line2.addView(v);
            }

            if(canSign) {
                if (i == todayIndex) {
                    currentItem = v;
                    v.setHandler(handler);
                    if (!AppConfig.adsRemoved && !AppConfig.vipUser && (SDKAgent.hasVideo() || SDKAgent.hasInterstitial("home"))) {
                        v.showAdIcon();
                    }
                } else if (i == todayIndex + 1) {
                    nextItem = v;
                    v.setHandler(handler);
                }
            }
        }

        spacer = new View(activity);
        spacerParams = new LinearLayout.LayoutParams(0, 1);
        spacerParams.weight = 1;
        spacer.setLayoutParams(spacerParams);
        line2.addView(spacer);
    }
    /**
     * Reward for today's slot, set by computeDays only when canSign. completeSign adds it to the
     * wallet.
     */
    private int todayCoins;
    /**
     * Slot index of today; meaningful only while canSign, since it otherwise keeps its previous or
     * default value.
     */
    private int todayIndex;

    private void signWithAd() {
        // A real claim clears the flag that computeDays sets on a backwards clock.
        PrefsHelper.putBoolean(getContext(), "cheat", false);
        SDKAgent.setAdListener(new AdListener() {
            @Override
            public void onAdLoadSucceeded(AdBase ad) {

            }

            @Override
            public void onAdNoFound(AdBase ad) {
                // No ad found: the buttons work again, but nothing is recorded and no message is
                // sent.
                isAdComing = false;
                SDKAgent.setAdListener(null);
            }

            @Override
            public void onAdError(AdBase ad, String message, Exception e) {
                // the buttons work again; a later close still completes a seen ad
                isAdComing = false;
            }

            @Override
            public void onAdClosed(AdBase ad) {
                isAdComing = false;
                SDKAgent.setAdListener(null);
                // A rewarded video or a shown interstitial completes here: record first (7), then
                // animate today's item 200 ms later (1).
                if (sawAd) {
                    handler.sendEmptyMessage(7);
                    handler.sendEmptyMessageDelayed(1, 200);
                }

                sawAd = false;
            }

            @Override
            public void onAdClicked(AdBase ad) {
                isAdComing = false;
                // A click counts as watching. The sign-in is recorded, and the dialog closes 200
                // ms later through message 6 rather than animating.
                sawAd = true;
                // the ad was seen: the sign-in is recorded before the dialog closes
                handler.sendEmptyMessage(7);
                handler.sendEmptyMessageDelayed(6, 200);
                SDKAgent.setAdListener(null);
            }

            @Override
            public void onRewarded(AdBase ad) {
                Log.i("SignDialog", "onRewarded: ");
                // Only marks the ad as watched; the actual record happens when onAdClosed sees the
                // flag.
                sawAd = true;
            }
        });
        com.umeng.analytics.MobclickAgent.onEvent(getContext(), "sign");
        if(!AppConfig.adsRemoved && !AppConfig.vipUser && SDKAgent.hasVideo()) {
            // While the video plays, outside taps and the back button cannot close the dialog, and
            // the buttons ignore taps through isAdComing. Only message 5 turns cancelling back on.
            isAdComing = true;
            sawAd = false;
            if(dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "sign_with_video");
            SDKAgent.showVideo();
        } else if(!AppConfig.adsRemoved && !AppConfig.vipUser && SDKAgent.hasInterstitial("main")) {
            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "sign_with_interstitial");
            SDKAgent.showInterstitial(activity, "main");
            // Marked as watched right away, so closing the interstitial completes the sign-in
            // through onAdClosed.
            sawAd = true;
        } else {
            // with no ad available the sign-in is recorded and animated at once, and no later ad
            // completes it again
            SDKAgent.setAdListener(null);
            completeSign();
            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "sign_without_ad");
            finishSign(true);
            sawAd = true;
        }
    }

    /**
     * Requires show() to have run, since it hides the receive button on the dialog. It adds one to
     * the streak, stores today as the sign date, saves both, and credits todayCoins.
     */
    public void completeSign() {
        canSign = false;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        AppState.signTimes++;
        AppState.signDate = today;
        PrefsHelper.putInt(getContext(), "sign_times", AppState.signTimes);
        PrefsHelper.putInt(getContext(), "sign_date", AppState.signDate);
        CoinWallet.addCoins(todayCoins);

        ((MainActivity)activity).refreshLeftMenu();
    }
    
    /**
     * On success only today's item animates, and the dialog stays open. On failure the dialog is
     * dismissed.
     */
    private void finishSign(boolean success) {
        signFrame.onSignFinished();
        if(success) {
            currentItem.onSign();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * On the card layout there is nothing to scroll, so the dialog simply dismisses. On phones it
     * recomputes the window and appends slots 1–4 of the new window. For example, after day 5's
     * claim, signTimes goes to 5 and current to 5, so days 6–9 are added beneath the existing
     * five.
     */
    private void animateList() {
        if(listLayout == null) {
            handler.sendEmptyMessage(4);
        } else {
            // Called after completeSign, so canSign is now false and the new slots show the signed
            // and tomorrow states.
            computeDays();

            for (int i = 1; i < 5; i++) {
                SignItemView v = (SignItemView) LayoutInflater.from(getContext()).inflate(R.layout.daily_sign_item, null);
                v.bindViews();
                v.setCoinsText(coins[i] + "");
                v.setDateText(todays[i]);
                v.setState(states[i]);
                listLayout.addView(v);
            }

            // scroll the list up so the newly added items come into view
            final int offset = -listLayout.getChildAt(4).getTop();
            ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    value *= offset;
                    for(int i = 0; i < listLayout.getChildCount(); i++) {
                        listLayout.getChildAt(i).setTranslationY(value);
                    }
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The shift runs from 0 to the full offset over 500 ms.
            va.setDuration(500);
            va.start();
        }


    }

    @Override
    public AlertDialog show() {
        dialog = create();
        dialog.show();
        // Only a claimable day gets the styled receive button with its own click handler. That
        // handler replaces the default one, so a tap does not close the dialog.
        if(canSign) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.dialog_posi));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap while a video is pending is ignored.
                    if(!isAdComing) {
                        signWithAd();
                    }
                }
            });
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT_BOLD);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also does nothing while a video is pending.
                if(!isAdComing) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Implemented by the item views; onSign plays a slot's sign animation.
     */
    public interface SignListener {
        void onSign();
    }
}
