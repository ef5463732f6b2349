/*
 * Builds a dimmed alert dialog whose title, message, image and visible buttons depend on an
 * integer type set through chained setters. The setters only store values, so they must be called
 * before show(). show() creates the dialog, fills the views from the coin wallet and the stored
 * amount, then displays it. Every button press notifies the optional LifecycleCallback and then
 * dismisses the dialog.
 */
package com.ixtafen.cross_stitch.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ew.sdk.SDKAgent;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.callback.LifecycleCallback;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.util.CoinWallet;

/**
 * <p>Dialog for unpicking mistakes, protecting a thread or removing ads.</p>
 */
public class TipDialog extends AlertDialog.Builder implements View.OnClickListener {
	private View videoAdButton;
	private TextView freeUnpickText;
	private TextView priceText;
	private TextView totalCoinsText;
	private TextView titleText;
	private TextView messageText;
	private ImageView image;

	/**
	 * Chooses the content in updateViews: 1 shows the unpick texts and the free-clear count, 2
	 * shows the protect-thread texts and the video ad button, and 3 shows the remove-ad texts; any
	 * other value leaves the layout's own texts.
	 */
	private int type;
	/**
	 * Shown as the price and also formatted into the type 1 and type 2 title and message strings.
	 */
	private int amount;
	private View warningView;
	private char threadSymbol;
	private LifecycleCallback listener;
	private AlertDialog dialog;
	private View rootView;


	public TipDialog(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		View view = LayoutInflater.from(context).inflate(R.layout.tip_dialog_layout, null);

		priceText =  view.findViewById(R.id.price);
		totalCoinsText =  view.findViewById(R.id.total_coins);

		messageText =  view.findViewById(R.id.tip_msg);
		titleText =  view.findViewById(R.id.tip_title);
		image =  view.findViewById(R.id.img);
		videoAdButton = view.findViewById(R.id.video_ad);
		freeUnpickText = view.findViewById(R.id.free_unpick);
		warningView = view.findViewById(R.id.warning);

		videoAdButton.setOnClickListener(this);
		freeUnpickText.setOnClickListener(this);
		priceText.setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.add_coins).setOnClickListener(this);

		// Kept so that updateViews can reach the subscription buttons, which are wired up only for
		// type 3.
		rootView = view;

		setView(view);
		Log.i("test", "init: ");
	}

	public TipDialog setType(int type) {
		this.type = type;
		return this;
	}

	public TipDialog setAmount(int amount) {
		this.amount = amount;
		return this;
	}

	public TipDialog setThreadSymbol(char symbol) {
		this.threadSymbol = symbol;
		return this;
	}

	public TipDialog setListener(LifecycleCallback listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void onClick(View view) {
		// Buttons with no case here, such as cancel and sub_cancel, only reach the dismiss below;
		// the video ad and free unpick buttons both report onHide.
		switch (view.getId()) {
			case R.id.add_coins:
				if (listener != null)
					listener.onAddCoins();
				break;
			case R.id.price:
				if (listener != null)
					listener.onPurchase();
				break;
			case R.id.video_ad:
			case R.id.free_unpick:
				if (listener != null)
					listener.onHide();
				break;
			case R.id.sub:
				if (listener != null)
					listener.onSubscribe();
				break;
		}
		// dialog is assigned only in show(), so the dismiss happens only once the dialog exists.
		if(dialog!=null)
		dialog.dismiss();
	}

	private void updateViews(){
		totalCoinsText.setText(AnalyticsHelper.formatThousands(CoinWallet.getCoins()));
		priceText.setText(AnalyticsHelper.formatThousands(amount));
		switch (type) {
			case 1:
				// With no clears left, the free label keeps the visibility the layout gives it;
				// with 3 clears it reads "x3" followed by the free string.
				if(CoinWallet.getClears()>0) {
					freeUnpickText.setVisibility(View.VISIBLE);
					freeUnpickText.setText("x"+CoinWallet.getClears()+ getContext().getResources().getString(R.string.free));
				}

				titleText.setText(String.format(getContext().getString(R.string.unpick_mistakes), amount));
				messageText.setText(String.format(getContext().getString(R.string.unpick_msg), amount));
				image.setImageResource(R.drawable.dialogs_unpick);
				break;
			case 2:
				titleText.setText(String.format(getContext().getString(R.string.protect_thread), threadSymbol));
				messageText.setText(String.format(getContext().getString(R.string.protect_ad_msg),amount));
				videoAdButton.setVisibility(View.VISIBLE);
				// The button stays visible but disabled when no video is available, so it cannot
				// report onHide.
				if(!SDKAgent.hasVideo()) videoAdButton.setEnabled(false);
				break;
			case 3:
				// Runs before AppConfig.subscriptionEnabled is read below; that flag decides
				// whether cancel is replaced by sub_cancel and whether the sub button appears.
				AppInitializer.loadSubscribeConfig();
				warningView.setVisibility(View.VISIBLE);
				titleText.setText(R.string.remove_ad_title);
				messageText.setText(R.string.remove_ad_msg);
				image.setImageResource(R.drawable.dialogs_removeads);
				if(AppConfig.subscriptionEnabled){
					rootView.findViewById(R.id.cancel).setVisibility(View.GONE);
					rootView.findViewById(R.id.sub_cancel).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.sub_cancel).setOnClickListener(this);
					rootView.findViewById(R.id.sub).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.sub).setOnClickListener(this);
				}
				break;
		}
	}

	@Override
	public AlertDialog show() {
        dialog = create();
        // updateViews needs no created dialog, because the views already exist from the
        // constructor's inflation.
        updateViews();
		WindowManager.LayoutParams lp= dialog.getWindow().getAttributes();
		// Assigning the flags replaces any existing window flags with FLAG_DIM_BEHIND alone, and
		// 0.9 dims the screen behind the dialog almost to black.
		lp.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount=0.9f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
	}
}
