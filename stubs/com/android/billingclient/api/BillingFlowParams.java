// Stand-in for Google Play Billing's BillingFlowParams (not served here): the sku a billing flow
// is launched for.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class BillingFlowParams {
    private final String sku;

    private BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static final class Builder {
        private String sku;

        private Builder() {}

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        /** The stand-in's store sells in-app items only, so the type is not kept. */
        public Builder setType(String skuType) {
            return this;
        }

        /** No subscription is ever owned here, so there is nothing to replace. */
        public Builder setOldSkus(ArrayList<String> oldSkus) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
