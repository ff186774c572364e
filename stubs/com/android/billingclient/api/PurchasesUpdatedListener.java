// Stand-in for Google Play Billing's PurchasesUpdatedListener (not served here): told how a
// billing flow ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
