/*
 * Stand-in for Play Billing 1.x's SkuDetailsParams.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    private String skuType;

    public String getSkuType() {
        return skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        /**
         * The SKU list is ignored here; Play Billing queries exactly those SKUs.
         */
        public Builder setSkusList(List<String> skus) {
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
