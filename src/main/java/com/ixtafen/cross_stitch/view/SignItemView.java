/*
 * Draws and animates one card of a daily sign-in row. It is a FrameLayout whose date, reward,
 * coins, plus, mask and clear children are looked up by bindViews, and whose rounded background is
 * painted from one shared Paint inside drawChild. setState snaps the card to one of four looks by
 * changing that paint colour, child scales, text colours and the card's own LinearLayout size.
 * onSign, arriving through SignDialog.SignListener, animates the same values from state 1 to 3 or
 * from state 4 to 2, then posts a message to the Handler given in setHandler. bindViews must run
 * after the children exist and before setState, the text setters or onSign.
 */
package com.ixtafen.cross_stitch.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.dialog.SignDialog;

public class SignItemView extends FrameLayout implements SignDialog.SignListener {


    private View clearView;
    private TextView coinsView;
    private TextView plusView;
    private View maskView;
    private View rewardView;

    /**
     * Current look, 1 to 4; onSign acts only on 1 and 4, and its animations finish by setting 3 or
     * 2.
     */
    private int state;
    /**
     * 1 大卡片
     * 2 大卡片
     * 3 小卡片
     * 4 小卡片
     **/

    private Paint paint;

    /**
     * Reused for every background draw so drawChild allocates nothing per frame.
     */
    private RectF rect;

    private int cornerRadius;

    /**
     * This card's own params; setState and both animations resize the card by mutating this one
     * object and reapplying it, and the cast requires a LinearLayout parent.
     */
    private LinearLayout.LayoutParams layoutParams;

    private TextView dateView;

    public SignItemView(Context context) {
        this(context, null);
    }

    public SignItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Runs on every constructor path; the starting colour is replaced by the first setState call.
     */
    private void initPaint() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);

        rect = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFE5E1DA);
    }

    /**
     * Caches the children and the card's params; until it has run, every other method that touches
     * a child or layoutParams would dereference null.
     */
    public void bindViews() {
        dateView = (TextView) findViewById(R.id.date);
        rewardView = findViewById(R.id.reward);
        coinsView = (TextView) findViewById(R.id.coins);
        plusView = (TextView) findViewById(R.id.plus);

        maskView = findViewById(R.id.mask);
        clearView = findViewById(R.id.clear);

        layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        // A card not yet attached has no params, so a wrap_content default with a bottom margin is
        // created here and applied by the next setState.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Paints the card background just before the date child, so it lies under the date and
        // under every child drawn after it, using whatever colour setState or an animation last
        // put in paint.
        if (child.getId() == R.id.date) {
            rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Cases 1 and 2 give the large, scaled card, and 3 and 4 the normal one; any other value only
     * stores state and reapplies the current size.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 1:
                paint.setColor(0xFF2B252D);
                dateView.setScaleX(1.2f);
                dateView.setScaleY(1.2f);
                rewardView.setScaleX(1.2f);
                rewardView.setScaleY(1.2f);

                dateView.setTextColor(0xFFFFFFFF);
                plusView.setTextColor(0xFFF3CA00);
                coinsView.setTextColor(0xFFF3CA00);

                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sign_width_large);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sign_height_large);
                // Scaling by 1.2 about the child's centre pushes each side out by a tenth of its
                // width, so the margins must grow to match.
                adjustMargins();
                break;
            case 2:
                paint.setColor(0xFFFF9A00);
                dateView.setScaleX(1.2f);
                dateView.setScaleY(1.2f);
                rewardView.setScaleX(1.2f);
                rewardView.setScaleY(1.2f);

                dateView.setTextColor(0xFFFFFFFF);
                plusView.setTextColor(0xFFFFFFFF);
                coinsView.setTextColor(0xFFFFFFFF);

                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sign_width_large);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sign_height_large);
                adjustMargins();
                break;
            case 3:
                paint.setColor(0xFFE5E2DB);

                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sign_width_normal);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sign_height_normal);
                // Only state 3 turns on the mask and clear views; state 4 changes just colour and
                // size.
                maskView.setVisibility(VISIBLE);
                clearView.setVisibility(View.VISIBLE);
                break;
            case 4:
                paint.setColor(0xFFE5E2DB);

                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sign_width_normal);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sign_height_normal);
                break;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Widens the date's left margin and the reward's right margin by a tenth of each measured
     * width, exactly what a 1.2 scale adds per side; with margin 60px and width 200px the date's
     * left margin becomes 80.
     */
    public void adjustMargins() {

        final int margin = getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);

        // Measured width is only known after layout, so the change waits for the next global
        // layout pass.
        dateView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LayoutParams layoutParams = (LayoutParams) dateView.getLayoutParams();
                layoutParams.setMargins(margin + dateView.getMeasuredWidth() / 10, 0, 0, 0);
                dateView.setLayoutParams(layoutParams);
                // Removed after the first callback so the margin is added once per adjustMargins
                // call and not on every later layout.
                dateView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        rewardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LayoutParams layoutParams = (LayoutParams) rewardView.getLayoutParams();
                layoutParams.setMargins(0, 0, rewardView.getMeasuredWidth() / 10 + margin, 0);
                rewardView.setLayoutParams(layoutParams);
                rewardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


    }

    public void setDateText(String date) {
        dateView.setText(date);
    }

    public void setCoinsText(String coins) {
        coinsView.setText(coins);
    }


    public void showAdIcon() {
        // Puts the ad icon to the right of the date text at its intrinsic size.
        dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_daily_ad), null);
    }

    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * setHandler must have been called first, since both animations post a message when they end;
     * states 2 and 3 are ignored.
     */
    @Override
    public void onSign() {
        if (state == 1) {
            animateToNormal();
        } else if (state == 4){
            animateToLarge();
        }
    }

    /**
     * Runs the clear view's scale from 2.5 down to 1.5 over the first 200 ms, then from 400 ms
     * shrinks the card for 200 ms with f going 1 to 0, reversing every change setState(1) made.
     */
    private void animateToNormal() {

        AnimatorSet set = new AnimatorSet();
        ValueAnimator clearAnimator = ValueAnimator.ofFloat(2.5f, 1.5f);
        clearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                clearView.setScaleX(f);
                clearView.setScaleY(f);
            }
        });
        clearAnimator.setInterpolator(new DecelerateInterpolator());
        clearAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                clearView.setVisibility(VISIBLE);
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
        clearAnimator.setDuration(200);

        // Size delta between the large and normal card; each frame sets normal plus delta times f,
        // so f of 1 gives the large size and 0 the normal one.
        final int normalWidth = getResources().getDimensionPixelOffset(R.dimen.sign_width_normal);
        final int normalHeight = getResources().getDimensionPixelOffset(R.dimen.sign_height_normal);

        final int extraWidth = getResources().getDimensionPixelOffset(R.dimen.sign_width_large) - normalWidth;
        final int extraHeight = getResources().getDimensionPixelOffset(R.dimen.sign_height_large) - normalHeight;

        final int baseMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);

        // A tenth of the unscaled width, the same extra margin adjustMargins added, taken back
        // gradually as f falls.
        final int dateMargin = dateView.getWidth() / 10;
        final int rewardMargin = rewardView.getWidth() / 10;

        // 卡片缩小，变亮；
        ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1, 0);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // Date text fades from white at f of 1 to black at 0.
                int grey = (int) (0xFF * f);

                dateView.setTextColor(Color.argb(0xFF, grey, grey, grey));

                LayoutParams layoutParams = (LayoutParams) dateView.getLayoutParams();
                layoutParams.leftMargin = baseMargin + (int) (dateMargin * f);
                dateView.setLayoutParams(layoutParams);

                // Coin and plus text run from the state 1 value 0xF3CA00 at f of 1 to black at 0.
                int coinsRed = (int) (0xF3 * f);
                int coinsGreen = (int) (0xCA * f);

                coinsView.setTextColor(Color.argb(0xFF, coinsRed, coinsGreen, 0));
                plusView.setTextColor(Color.argb(0xFF, coinsRed, coinsGreen, 0));

                layoutParams = (LayoutParams) rewardView.getLayoutParams();
                layoutParams.rightMargin = baseMargin + (int) (rewardMargin * f);
                rewardView.setLayoutParams(layoutParams);

                // Background runs from the state 3 colour 229,226,219 at f of 0 to 43,37,45, the
                // state 1 colour, at f of 1; at f of 0.5 red is (int)(-93.0)+229 = 136.
                int bgRed = (int) (-186f * f) + 229;
                int bgGreen = (int) (-189f * f) + 226;
                int bgBlue = (int) (-174f * f) + 219;

                paint.setColor(Color.argb(0xFF, bgRed, bgGreen, bgBlue));
                maskView.setAlpha(1 - f);
                // Continues the clear view from the 1.5 the first animator left it at down to 1.
                clearView.setScaleX(1 + 0.5f * f);
                clearView.setScaleY(1 + 0.5f * f);
                dateView.setScaleX(1 + 0.2f * f);
                dateView.setScaleY(1 + 0.2f * f);
                rewardView.setScaleX(1 + 0.2f * f);
                rewardView.setScaleY(1 + 0.2f * f);

                LinearLayout.LayoutParams itemParams = SignItemView.this.layoutParams;

                itemParams.width = normalWidth + (int) (extraWidth * f);
                itemParams.height = normalHeight + (int) (extraHeight * f);
                // Each frame re-requests layout so the row reflows while the card changes size.
                setLayoutParams(SignItemView.this.layoutParams);
            }
        });
        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                maskView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact state 3 values, as truncated frame values may not land on
                // them, then posts message 2 after 200 ms.
                setState(3);
                handler.sendEmptyMessageDelayed(2, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        shrinkAnimator.setInterpolator(new DecelerateInterpolator());
        shrinkAnimator.setDuration(200);

        set.play(clearAnimator);
        // after(400) starts the shrink 400 ms after the set begins, leaving a 200 ms pause once
        // the clear animation ends.
        set.play(shrinkAnimator).after(400);
        set.start();
    }

    /**
     * Grows the card over 200 ms with f going 0 to 1, moving scales, margins and size to the large
     * values and fading the mask out.
     */
    private void animateToLarge() {
        final int normalWidth = getResources().getDimensionPixelOffset(R.dimen.sign_width_normal);
        final int normalHeight = getResources().getDimensionPixelOffset(R.dimen.sign_height_normal);

        final int extraWidth = getResources().getDimensionPixelOffset(R.dimen.sign_width_large) - normalWidth;
        final int extraHeight = getResources().getDimensionPixelOffset(R.dimen.sign_height_large) - normalHeight;

        final int baseMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);

        final int dateMargin = dateView.getWidth() / 10;
        final int rewardMargin = rewardView.getWidth() / 10;
        // 卡片放大，变暗
        ValueAnimator growAnimator = ValueAnimator.ofFloat(0, 1);
        growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // Date, coin and plus text all run from black at f of 0 to white at f of 1.
                int grey = (int) (0xFF * f);
                int textColor = Color.argb(0xFF, grey, grey, grey);

                dateView.setTextColor(textColor);
                coinsView.setTextColor(textColor);
                plusView.setTextColor(textColor);

                LayoutParams layoutParams = (LayoutParams) dateView.getLayoutParams();
                layoutParams.leftMargin = baseMargin + (int) (dateMargin * f);
                dateView.setLayoutParams(layoutParams);


                layoutParams = (LayoutParams) rewardView.getLayoutParams();
                layoutParams.rightMargin = baseMargin + (int) (rewardMargin * f);
                rewardView.setLayoutParams(layoutParams);


                // Background goes from 229,226,219 at f of 0 to 255,154,0 at f of 1, the state 2
                // colour set in setState.
                int bgRed = (int) (26f * f) + 229;
                int bgGreen = (int) (-72f * f) + 226;
                int bgBlue = (int) (-219f * f) + 219;

                paint.setColor(Color.argb(0xFF, bgRed, bgGreen, bgBlue));
                maskView.setAlpha(1 - f);
                clearView.setScaleX(1+0.5f*f);
                clearView.setScaleY(1+0.5f*f);
                dateView.setScaleX(1+0.2f*f);
                dateView.setScaleY(1+0.2f*f);
                rewardView.setScaleX(1+0.2f*f);
                rewardView.setScaleY(1+0.2f*f);

                LinearLayout.LayoutParams itemParams = SignItemView.this.layoutParams;

                itemParams.width = normalWidth + (int) (extraWidth * f);
                itemParams.height = normalHeight + (int) (extraHeight * f);
                setLayoutParams(SignItemView.this.layoutParams);
            }
        });

        growAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                maskView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the fully faded mask, posts message 3 after 5000 ms, then fixes the final
                // look with setState(2).
                maskView.setVisibility(INVISIBLE);
                handler.sendEmptyMessageDelayed(3, 5000);
                setState(2);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        growAnimator.setInterpolator(new DecelerateInterpolator());
        growAnimator.setDuration(200);
        growAnimator.start();
    }
}
