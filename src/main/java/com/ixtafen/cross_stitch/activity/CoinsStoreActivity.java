/*
 * Presents a coin store: a RecyclerView of Commodity items, optionally preceded by a subscription
 * row and a gift-pack row, with purchases started through the BillingManager singleton, which
 * reports back through the BillingListener methods. initListeners, called by the base onCreate,
 * queries purchases and SKU details, copies prices onto the commodities and only then builds the
 * adapter. Which extra rows exist depends on AppConfig.subscribed, subscriptionEnabled and
 * hasGift, and getItemViewType, getItemCount and onBindViewHolder must agree on that layout.
 * Purchase results refresh the coin balance and the list. A subscription starts either in
 * SubscribeDialog or in SubscribeActivity, whose result returns through onActivityResult.
 */
package com.ixtafen.cross_stitch.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.cloud.BillingManager;
import com.ixtafen.cross_stitch.dialog.CoinsFlyDialog;
import com.ixtafen.cross_stitch.dialog.SubscribeDialog;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.DeviceUtils;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.ixtafen.cross_stitch.widget.Commodity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class CoinsStoreActivity extends BaseActivity implements SubscribeDialog.SubscribeListener, BillingManager.BillingListener {

    private RecyclerView recyclerView;
    private StoreAdapter adapter;
    private Commodity[] commodities;
    private TextView coinsText;
    /**
     * Top offset in pixels, applied only to the items of the first visual row.
     */
    private int spacing;
    /**
     * Number of items in the first visual row: 1 for the portrait single-column list and 2 for the
     * landscape two-column grid. SpacingDecoration compares adapter positions against this value.
     */
    private int firstRowCount;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_coins_store;
    }

    @Override
    public void initToolbar() {
        toolbar.setTitle(R.string.coin_store);
    }

    @Override
    public void initViews() {
        recyclerView =  findViewById(R.id.recycler_view);
        coinsText =  findViewById(R.id.remain_coins);
    }

    @Override
    public void initListeners() {

        spacing = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        if (portrait) {
            firstRowCount = 1;
        } else {
            firstRowCount = 2;
        }
        AppInitializer.loadGiftConfig(this);
        coinsText.setText(AnalyticsHelper.formatThousands(CoinWallet.getCoins()));
        commodities = Commodity.values();

        BillingManager.getInstance().queryPurchases(false);
        BillingManager.getInstance().queryPurchases(true);
        BillingManager.getInstance().querySkuDetails(true);
        // Prices come from whatever the details map holds at this point. A commodity without an
        // entry under getSku1 shows the generic buy_ string instead of a price.
        Map<String, SkuDetails> map = BillingManager.getInstance().getInAppDetails();
        for (int i = 0; i < commodities.length; i++) {
            Commodity commodity = commodities[i];
            SkuDetails details = map.get(commodity.getSku1());
            if(details!=null) {
                commodity.setPrice(details.getPrice());
                commodity.setMessage(details.getDescription());
                commodity.setMessage(details.getTitle());
            }else{
                commodity.setPrice(getString(R.string.buy_));
            }
        }
        adapter = new StoreAdapter();
        // The layout manager must match firstRowCount: a vertical list in portrait, a two-column
        // grid otherwise.
        if (portrait) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
        } else {
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(manager);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingDecoration());
        if(AppConfig.subscribed) {
            ((ImageView) findViewById(R.id.header)).setImageResource(R.drawable.coinstore_banner_sub);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPurchased(int value, String sku) {
        // Only a gift-pack purchase changes the rows; other purchases only update the balance and
        // show the dialog.
        if(AppConfig.giftSku !=null && AppConfig.giftSku.equals(sku)) {
            adapter.notifyItemRemoved(!AppConfig.subscribed&&AppConfig.subscriptionEnabled?1:0);
            adapter.notifyDataSetChanged();
        }
        if (isResumedAndAlive()) {
            new CoinsFlyDialog.Builder(this)
                    .setCoins(value)
                    .create();
        }
        // The balance text refreshes even when the dialog was skipped because the activity was
        // paused.
        coinsText.setText(AnalyticsHelper.formatThousands(CoinWallet.getCoins()));
    }

    @Override
    public void onPurchaseResult(boolean success, String newSkuPurchased) {
        // All three conditions must hold. With AppConfig.subscribed now true, getItemCount stops
        // counting the subscription row, so notifyDataSetChanged rebuilds the list without it.
        if(newSkuPurchased!=null&&success&&AppConfig.subscribed){
            MobclickAgent.onEvent(this, newSkuPurchased);
            PrefsHelper.putBoolean(this, "vip_user", true);
            AppConfig.vipUser=true;
            adapter.notifyItemRemoved(0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError(int errorCode) {
        if (isResumedAndAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // errorCode is passed to setMessage(int), so it must be a string resource id.
            builder.setMessage(errorCode);
            builder.setPositiveButton(R.string.sure, null);
            AlertDialog dialog = builder.show();
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setTextColor(getResources().getColor(R.color.dialog_posi));
        }
    }

    @Override
    public void onMonthlyClick() {
        // Subscription purchases pass false as the last argument, while coin items and the gift
        // pack pass true.
        BillingManager.getInstance().launchPurchase(this, BillingManager.monthlySku, this, false);
    }

    @Override
    public void onYearlyClick() {
        BillingManager.getInstance().launchPurchase(this, BillingManager.yearlySku, this, false);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the bottom-out exit animation with no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.activity_bottom_out);
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example: in portrait with firstRowCount 1, only position 0 gets the top spacing; in
            // landscape, positions 0 and 1 do.
            if(parent.getChildAdapterPosition(view)< firstRowCount){
                outRect.top = spacing;
            }
        }
    }

    private class StoreAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder viewHolder;
            // 699: subscription row, 85: gift pack row, 0: coin item
            if(viewType==699){
                // With a null parent the inflated view may lack layout params, so they are created
                // here with MATCH_PARENT width, which makes the subscription row span the list.
                View view = layoutInflater.inflate(R.layout.coin_store_sub, null);
                RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) view.getLayoutParams();
                if(params==null){
                    params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
                }else{
                    params.width= RecyclerView.LayoutParams.MATCH_PARENT;
                }
                view.setLayoutParams(params);
                viewHolder = new SubscribeViewHolder(view);
            }
            else if (viewType==85) {
                View view = layoutInflater.inflate(R.layout.coin_store_gift, null);
                viewHolder = new GiftViewHolder(view);
            }else{
                View view = layoutInflater.inflate(R.layout.coin_store_item, null);
                viewHolder = new ItemViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Gift and subscription holders fill their views in their constructors, so binding
            // only touches coin item rows.
            if(getItemViewType(position)==0) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                // skip the gift and subscription rows placed before the items
                viewHolder.bind(position
                        - (AppConfig.hasGift ? 1 : 0)
                        - (AppConfig.subscribed||!AppConfig.subscriptionEnabled ? 0 : 1) );
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Example: subscription enabled, not subscribed, with a gift gives 0 as the
            // subscription row, 1 as the gift and 2 onward as items. Subscribed or disabled with a
            // gift gives 0 as the gift and 1 onward as items.
            if(AppConfig.subscribed||!AppConfig.subscriptionEnabled){
                if(AppConfig.hasGift&&position==0){
                    return 85;
                }
            }else {
                if (position == 0) {
                    return 699;
                } else if (AppConfig.hasGift && position == 1) {
                    return 85;
                }
            }

            return 0;
        }

        @Override
        public int getItemCount() {
            // Example: 5 commodities plus a gift plus a subscription row give 7 rows. These terms
            // must stay in step with the offsets subtracted in onBindViewHolder.
            return commodities.length+(AppConfig.hasGift?1:0)+(AppConfig.subscribed||!AppConfig.subscriptionEnabled?0:1);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Commodity index stored by bind after the extra rows are subtracted, and read by onClick
         * to pick the SKU.
         */
        private int position;
        private ImageView image;
        private TextView title;
        private TextView message;
        private TextView priceText;
        private TextView discount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image =  itemView.findViewById(R.id.img);
            title =  itemView.findViewById(R.id.title);
            message =  itemView.findViewById(R.id.message);
            priceText =  itemView.findViewById(R.id.price_text);
            discount =  itemView.findViewById(R.id.discount);
            // Clicks are taken on the mask child, not on the whole item view.
            itemView.findViewById(R.id.mask).setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            Commodity commodity = commodities[position];
            image.setImageResource(commodity.getImgRes());
            title.setText(commodity.getTitle());
            message.setText(commodity.getMessage());
            priceText.setText(commodity.getPrice());
            discount.setText(commodity.getDiscount());
        }

        @Override
        public void onClick(View v) {
            String sku = commodities[position].getSku1();
            BillingManager.getInstance().launchPurchase(CoinsStoreActivity.this, sku, CoinsStoreActivity.this, true);
        }
    }

    private class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public GiftViewHolder(View itemView) {
            super(itemView);
            // In the landscape grid, the item and its first child are stretched to MATCH_PARENT
            // height so the gift card fills the height available to it.
            if (!portrait) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                if(layoutParams != null)
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ViewGroup.LayoutParams childParams = ((ViewGroup) itemView).getChildAt(0).getLayoutParams();
                if(childParams != null)
                    childParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.requestLayout();
            }
            // A zero gift amount hides its view instead of showing 0 or x0; the same holds for
            // imports and clears below.
            if(AppConfig.giftCoins !=0)
                ((TextView)itemView.findViewById(R.id.gift_coin)).setText(AnalyticsHelper.formatThousands(AppConfig.giftCoins));
            else
                itemView.findViewById(R.id.gift_coin).setVisibility(View.GONE);
            if(AppConfig.giftImports !=0)
                ((TextView)itemView.findViewById(R.id.gift_import)).setText("x"+ AppConfig.giftImports);
            else
                itemView.findViewById(R.id.gift_import).setVisibility(View.GONE);
            if(AppConfig.giftClears !=0)
                ((TextView)itemView.findViewById(R.id.gift_clear)).setText("x"+ AppConfig.giftClears);
            else
                itemView.findViewById(R.id.gift_clear).setVisibility(View.GONE);
            // Uses the same price lookup as the coin items, falling back to buy_ when the gift SKU
            // has no details.
            SkuDetails details = (SkuDetails) BillingManager.getInstance().getInAppDetails().get(AppConfig.giftSku);
            if(details!=null) {
                ((TextView)itemView.findViewById(R.id.gift_price)).setText(details.getPrice());
            }else{
                ((TextView)itemView.findViewById(R.id.gift_price)).setText(R.string.buy_);
            }
            itemView.findViewById(R.id.gift_store).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            BillingManager.getInstance().launchPurchase(CoinsStoreActivity.this, AppConfig.giftSku, CoinsStoreActivity.this, true);
        }
    }

    private class SubscribeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SubscribeViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.sub_store).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // && binds tighter than ||, so the dialog opens on portrait tablets or on any large
            // screen; every other case starts SubscribeActivity with request code 874.
            if (portrait && DeviceUtils.isTablet(CoinsStoreActivity.this)
                    ||DeviceUtils.isLargeScreen(CoinsStoreActivity.this)) {
                SubscribeDialog dialog = new SubscribeDialog(CoinsStoreActivity.this);
                dialog.setListener(CoinsStoreActivity.this);
                dialog.show();
            } else {
                Intent intent = new Intent(CoinsStoreActivity.this, SubscribeActivity.class);
                startActivityForResult(intent,874);
                CoinsStoreActivity.this.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the BillingManager singleton, which was handed this activity
        // as listener in each launchPurchase call.
        BillingManager.getInstance().removeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 874: result of SubscribeActivity
        if(requestCode==874){
            // The list refreshes only when the result carries sub set to true; a cancelled or
            // empty result changes nothing.
            if(data!=null&&data.getBooleanExtra("sub",false)){
                adapter.notifyItemRemoved(0);
                adapter.notifyDataSetChanged();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
