// Stand-in for Google Play Billing's BillingClientStateListener (not served here): told when a
// BillingClient connection is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

    void onBillingServiceDisconnected();
}
