// Stand-in for Google Play Billing's BillingFlowParams (not served here): the sku and type a
// billing flow is launched for.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class BillingFlowParams {
    private final String sku;
    private final String skuType;
    private final ArrayList<String> oldSkus;

    private BillingFlowParams(String sku, String skuType, ArrayList<String> oldSkus) {
        this.sku = sku;
        this.skuType = skuType;
        this.oldSkus = oldSkus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public ArrayList<String> getOldSkus() {
        return oldSkus;
    }

    public static final class Builder {
        private String sku;
        private String skuType;
        private ArrayList<String> oldSkus;

        private Builder() {}

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            this.oldSkus = oldSkus == null ? null : new ArrayList<>(oldSkus);
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, skuType, oldSkus);
        }
    }
}
