// Stand-in for Google Play Billing's Purchase (not served here): an owned sku, and the result of
// asking the store which skus are owned.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }


    public static class PurchasesResult {
        private final int responseCode;
        private final ArrayList<Purchase> purchases;

        PurchasesResult(int responseCode, ArrayList<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        @BillingClient.BillingResponse
        public int getResponseCode() {
            return responseCode;
        }

        /** An ArrayList (null when the query failed). */
        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
