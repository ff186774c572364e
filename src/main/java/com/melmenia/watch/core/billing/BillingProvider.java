package com.melmenia.watch.core.billing;

/**
 * Implemented by the settings screens, so their fragments can check premium and start the purchase.
 */
public interface BillingProvider {

    BillingManager getBillingManager();

    /**
     * True in the free trial or with premium bought.
     */
    boolean hasPurchased();
}
