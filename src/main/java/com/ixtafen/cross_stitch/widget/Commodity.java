/*
 * Describes each coin pack of the store as an enum constant. The coin count, discount label, two
 * drawables and a view id are fixed at declaration, while the price and message start null and are
 * filled in through their setters. Enum constants are single shared instances, so a price set on a
 * constant is seen by every screen that reads it for the rest of the process. getTitle derives its
 * text from the coin count rather than storing one.
 */
package com.ixtafen.cross_stitch.widget;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;

/**
 * The four coin packs of the store. Price and message come from the store's product details
 * once billing reports them.
 */
public enum Commodity {
    /**
     * LEVEL1 carries an empty discount label; the other packs carry a label text, so a screen
     * showing the label has to handle the empty case.
     */
    LEVEL1("coins_level1", 1000, "", R.drawable.coin_store_1, R.drawable.ic_coins_level1, R.id.commodity_1),
    LEVEL2("coins_level2", 2500, "+25%", R.drawable.coin_store_2, R.drawable.ic_coins_level2, R.id.commodity_2),
    LEVEL3("coins_level3", 6000, "+50%", R.drawable.coin_store_3, R.drawable.ic_coins_level3, R.id.commodity_3),
    LEVEL4("coins_level4", 15000, "+87%", R.drawable.coin_store_4, R.drawable.ic_coins_level4, R.id.commodity_4);

    private final String sku;
    private final int coins;
    private final String discount;
    private final int imgRes;
    private final int iconRes;
    private final int id;
    /**
     * Null until setPrice is called, so a reader must cope with null before billing has reported
     * the product details.
     */
    private String price;
    /**
     * Null until setMessage is called, like price.
     */
    private String message;

    Commodity(String sku, int coins, String discount, int imgRes, int iconRes, int id) {
        this.sku = sku;
        this.coins = coins;
        this.discount = discount;
        this.imgRes = imgRes;
        this.iconRes = iconRes;
        this.id = id;
    }

    public String getSku1() {
        return sku;
    }

    public int getCoins() {
        return coins;
    }

    /**
     * Formatted from coins on every call rather than kept in a field, so the title can never
     * disagree with the coin count.
     */
    public String getTitle() {
        return AnalyticsHelper.formatThousands(coins);
    }

    public String getDiscount() {
        return discount;
    }

    /** Picture of the pack in the store. */
    public int getImgRes() {
        return imgRes;
    }

    /** Icon of the pack in the purchase dialogs. */
    public int getIconRes() {
        return iconRes;
    }

    /** View id of the pack's row in the purchase dialogs. */
    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
