// Stand-in for Google Play Billing's BillingClient (not served here): a store where nothing is
// bought. Purchases exist only when a test adds them with ownPurchaseForTest; a billing flow is
// recorded and ends unpaid (USER_CANCELED). Callbacks are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    // In-app skus the store says are owned (only tests add to this).
    private static final List<String> ownedSkus = new ArrayList<>();
    // Skus of every billing flow launched, in order.
    private static final List<String> launchedFlows = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingConnect;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            return new BillingClient(listener);
        }
    }

    /**
     * Here setup always reports OK and onBillingServiceDisconnected is never called, whereas the
     * real client can report failures such as BILLING_UNAVAILABLE and can lose its connection.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        if (pendingConnect != null) mainHandler.removeCallbacks(pendingConnect);
        pendingConnect = new Runnable() {
            @Override public void run() {
                pendingConnect = null;
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        };
        mainHandler.post(pendingConnect);
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(BillingResponse.SERVICE_UNAVAILABLE, null);
        ArrayList<Purchase> owned = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (ownedSkus) {
                for (String sku : ownedSkus) owned.add(new Purchase(sku));
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponse.SERVICE_UNAVAILABLE;
        if (activity == null || params == null || params.getSku() == null) return BillingResponse.DEVELOPER_ERROR;
        synchronized (launchedFlows) {
            launchedFlows.add(params.getSku());
        }
        // The flow ends without payment.
        mainHandler.post(new Runnable() {
            @Override public void run() {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public void endConnection() {
        if (pendingConnect != null) {
            mainHandler.removeCallbacks(pendingConnect);
            pendingConnect = null;
        }
        ready = false;
    }

    // ---- test hooks ----

    public static void ownPurchaseForTest(String sku) {
        synchronized (ownedSkus) {
            if (!ownedSkus.contains(sku)) ownedSkus.add(sku);
        }
    }

    public static void clearPurchasesForTest() {
        synchronized (ownedSkus) {
            ownedSkus.clear();
        }
    }

    public static List<String> getLaunchedFlowsForTest() {
        synchronized (launchedFlows) {
            return new ArrayList<>(launchedFlows);
        }
    }

    public static void clearLaunchedFlowsForTest() {
        synchronized (launchedFlows) {
            launchedFlows.clear();
        }
    }
}
