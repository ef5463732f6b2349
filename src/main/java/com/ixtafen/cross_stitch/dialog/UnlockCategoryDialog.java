/*
 * Shows a dimmed dialog that offers to unlock a picture category for a coin price, using one of
 * two layouts chosen by the subscription setting at construction. Chained setters store the name,
 * image path, picture count, price and callback, and show() writes them into the views before
 * creating the dialog. If the balance covers the price, a Lottie coin animation runs from the
 * balance to the price button while the balance text counts down. A scale swap then replaces the
 * price text with the blue button, and after a short pause onPurchase is reported and the dialog
 * closes. Otherwise onPurchase is reported at once.
 */
package com.ixtafen.cross_stitch.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.callback.LifecycleCallback;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.ImageLoader;
import com.ixtafen.cross_stitch.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * <p>描述：解锁类别的对话框</p>
 */
public class UnlockCategoryDialog extends AlertDialog.Builder implements View.OnClickListener {

	private String categoryName;
	private ImageView image;
	private TextView totalCoinsText;
	private TextView pictureNumText;
	private TextView priceText;
	private TextView categoryNameText;
	private int pictureCount;
	/**
	 * Compared with CoinWallet.getCoins() to choose between the animated purchase and an immediate
	 * onPurchase, and subtracted in the countdown text.
	 */
	private int price;
	private String imagePath;

	private LifecycleCallback listener;
	private AlertDialog dialog;
	private LottieAnimationView animationView;
	private View balanceView;
	private View blueButton;
	private View priceIcon;

	public UnlockCategoryDialog(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Runs before AppConfig.subscriptionEnabled is read; that flag picks the layout here and
		// later picks the buy control and the animation resource.
		AppInitializer.loadSubscribeConfig();
		View view = LayoutInflater.from(context).inflate(AppConfig.subscriptionEnabled?R.layout.unlock_category_layout:R.layout.unlock_category_without_sub_layout, null);
		setView(view);
		animationView = view.findViewById(R.id.animation_view);
		balanceView = view.findViewById(R.id.balance);
		blueButton = view.findViewById(R.id.blue_botton);
		image =  view.findViewById(R.id.img);
		totalCoinsText = view.findViewById(R.id.total_coins);
		pictureNumText = view.findViewById(R.id.picture_num);
		priceText = view.findViewById(R.id.price);
		priceIcon = view.findViewById(R.id.price_icon);
		categoryNameText = view.findViewById(R.id.category_name);
		// With subscription on, price_button and sub are looked up with null checks and the price
		// text gets no listener; otherwise the price text itself is the buy control.
		if(AppConfig.subscriptionEnabled){
			View v = view.findViewById(R.id.price_button);
			if(v!=null)v.setOnClickListener(this);
		}else {
			priceText.setOnClickListener(this);
		}
		view.findViewById(R.id.add_coins).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		if(AppConfig.subscriptionEnabled){
			View v = view.findViewById(R.id.sub);
			if(v!=null)v.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View view) {
		// listener is called here without a null check, so setListener must be called before any
		// button can be pressed.
		switch (view.getId()) {
			case R.id.add_coins:
				listener.onAddCoins();
				if (dialog != null)
					dialog.dismiss();
				break;
			case R.id.sub:
				listener.onSubscribe();
				// falls through to dismiss the dialog
			case R.id.cancel:
				if (dialog != null)
					dialog.dismiss();
				break;
			case R.id.price:
			case R.id.price_button:

				// With 500 coins and a price of 300, the animation plays and the dialog stays open
				// until it ends; with 250 coins, onPurchase fires and the dialog closes at once.
				// Both paths end in onPurchase, and this class does not change the wallet.
				if (CoinWallet.getCoins() >= price) {
					playBuyAnimation();
				} else {
					listener.onPurchase();
					if (dialog != null)
						dialog.dismiss();
				}
				break;

		}
	}


	public void playBuyAnimation() {
		// Stretch the coin animation from the balance view to the price button
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) animationView.getLayoutParams();
		// Positions are relative to each view's parent, so the start corner comes from the balance
		// view's parent and the end corner is summed from offsets of ancestors.
		int startLeft = ((View) balanceView.getParent()).getLeft(), startTop = ((View) balanceView.getParent()).getTop();
		int endLeft, endRight, endTop, endBottom;

		if (AppConfig.subscriptionEnabled && priceIcon!=null) {
			endLeft = priceIcon.getLeft() + ((View) priceIcon.getParent().getParent()).getLeft() + ((View) priceIcon.getParent().getParent().getParent().getParent()).getLeft();
			endRight = endLeft + priceIcon.getWidth();
			endTop = priceIcon.getTop() + ((View) priceIcon.getParent().getParent().getParent()).getTop() + ((View) priceIcon.getParent().getParent().getParent().getParent()).getTop();
			endBottom = endTop + priceIcon.getHeight();
		} else {
			// Without subscription, the end corner is the price text's offset within its parent,
			// widened by 40dp and moved down by 32dp, with no extra height.
			endLeft = priceText.getLeft() + ((View) priceText.getParent()).getLeft();
			endRight = endLeft + getContext().getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
			endTop = ((View) priceText.getParent()).getTop() + getContext().getResources().getDimensionPixelSize(R.dimen.dimen_32dp);
			endBottom = endTop;
		}

		layoutParams.setMargins(startLeft, startTop, 0, 0);
		// For a start of (20, 100), endRight 260 and endBottom 400, the view gets margins 20 and
		// 100 and a size of 240 by 300.
		layoutParams.width = endRight - startLeft;
		layoutParams.height = endBottom - startTop;
		animationView.requestLayout();

		InputStream stream = null;
		try {
			// The JSON that matches the layout is read into a string and parsed, and finally
			// closes the stream whether or not parsing succeeds.
			stream = getContext().getResources().openRawResource(AppConfig.subscriptionEnabled?R.raw.coins_buy:R.raw.coins_buy_without_sub);
			animationView.setAnimation(new JSONObject(StreamUtil.readString(stream)));
		} catch (Exception e) {

		} finally {
			if (stream != null) try {
				stream.close();
			} catch (IOException e) {
			}
		}

		// The balance is captured once, so each frame shows it minus the spent fraction: with 1000
		// coins, a price of 300 and progress 0.5 the text reads 850, and at the end it is set to
		// exactly 700. Only the text changes.
		final int coins = CoinWallet.getCoins();
		animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float p = (float) animation.getAnimatedValue();
				totalCoinsText.setText(AnalyticsHelper.formatThousands(coins - (int)(p * price)));
			}
		});
		animationView.addAnimatorListener(new EmptyAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				totalCoinsText.setText(AnalyticsHelper.formatThousands(coins - price));
				playScaleAnimation();
			}
		});
		animationView.playAnimation();
	}

	private void playScaleAnimation() {
		// The price text shrinks to zero in 200 ms with acceleration, then the blue button grows
		// from zero in 200 ms with deceleration, about 400 ms in all.
		AnimatorSet set = new AnimatorSet();
		ValueAnimator hideAnimator = ValueAnimator.ofFloat(1f, 0f);
		hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float p = (float) animation.getAnimatedValue();
				priceText.setScaleX(p);
				priceText.setScaleY(p);
			}
		});
		hideAnimator.setInterpolator(new AccelerateInterpolator(2f));
		hideAnimator.setDuration(200);

		ValueAnimator showAnimator = ValueAnimator.ofFloat(0f, 1f);
		showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float p = (float) animation.getAnimatedValue();
				blueButton.setScaleX(p);
				blueButton.setScaleY(p);
			}
		});
		showAnimator.setInterpolator(new DecelerateInterpolator(2f));
		showAnimator.setDuration(200);
		showAnimator.addListener(new EmptyAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Visibility switches only when the grow phase starts, after the price text has
				// already shrunk to nothing.
				priceText.setVisibility(View.INVISIBLE);
				blueButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A 500 ms pause lets the new button be seen before onPurchase is reported and the
				// dialog is dismissed; the Handler posts to the looper of the thread that runs
				// this callback.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listener.onPurchase();
						if (dialog != null)
							dialog.dismiss();
					}
				}, 500);

			}
		});

		// showAnimator starts only when hideAnimator has ended.
		set.play(showAnimator).after(hideAnimator);
		set.play(hideAnimator);
		set.start();
	}

	/**
	 * Empty bodies for all four callbacks let the anonymous listeners override only the events
	 * they use.
	 */
	private static class EmptyAnimatorListener implements Animator.AnimatorListener {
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
	}

	public UnlockCategoryDialog setImagePath(String imagePath) {
		this.imagePath = imagePath;
		return this;
	}

	public UnlockCategoryDialog setPictureCount(int pictureCount) {
		this.pictureCount = pictureCount;
		return this;
	}

	public UnlockCategoryDialog setPrice(int price) {
		this.price = price;
		return this;
	}

	public UnlockCategoryDialog setCategoryName(String con) {
		categoryName = con;
		return this;
	}

	public UnlockCategoryDialog setListener(LifecycleCallback l) {
		listener = l;
		return this;
	}

	private void updateViews() {

		// Each value comes from a setter field, so the setters must run before show(). A null
		// imagePath keeps the layout's image, and a count of 12 is written as 12 followed by the
		// pictures string.
		totalCoinsText.setText(AnalyticsHelper.formatThousands(CoinWallet.getCoins()));
		if (imagePath != null)
			ImageLoader.getInstance().displayOriginal(imagePath, image);
		pictureNumText.setText(pictureCount + getContext().getString(R.string.pictures));
		priceText.setText(AnalyticsHelper.formatThousands(price));
		categoryNameText.setText(categoryName);
	}

	@Override
	public AlertDialog show() {
		// Filling the views before create() works because they already exist from the
		// constructor's inflation.
		updateViews();
		dialog = create();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// This replaces all window flags with FLAG_DIM_BEHIND alone, and 0.9 nearly blacks out the
		// screen behind the dialog.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.9f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

}
