/*
 * Wraps a Play Billing client whose connection starts as soon as the manager is built. When setup
 * returns OK, it tells the listener, then queries owned in-app purchases and passes them through
 * onPurchasesUpdated. That method rebuilds the list of owned SKUs and forwards the purchases.
 * Purchase requests run at once if the client is connected; otherwise they wait for a new
 * connection and run only if its setup succeeds. hasPremiumPurchased reads only that cached SKU
 * list.
 */
package com.melmenia.watch.core.billing

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Registers itself as its own client's purchase listener, so results from purchase flows and from
 * the startup query both arrive in onPurchasesUpdated.
 */
class BillingManager(private val appContext: Context, private val billingUpdatesListener: BillingUpdatesListener) : PurchasesUpdatedListener {

    private val tag = this.javaClass.simpleName

    private val billingClient: BillingClient = BillingClient.newBuilder(appContext).setListener(this).build()
    /**
     * Holds the SKUs from the latest update and is cleared on every update, so a non-OK result or
     * a null list leaves it empty.
     */
    private val purchasedList: ArrayList<String> = ArrayList()

    /**
     * Runs only after setup returns OK. onSetupFinished fires before the query, so the owned SKUs
     * are not known yet inside that callback. A null or non-OK query result leaves purchasedList
     * untouched.
     */
    private val purchasedQueryRunnable = Runnable {
        billingUpdatesListener.onSetupFinished()
        val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchasesResult != null && purchasesResult.responseCode == BillingClient.BillingResponse.OK) {
            onPurchasesUpdated(purchasesResult.responseCode, purchasesResult.purchasesList)
        }
    }

    init {
        startServiceConnection(purchasedQueryRunnable)
    }

    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            // Three unavailability codes are shown as a toast. DEVELOPER_ERROR is only logged, and
            // OK or any other code shows nothing.
            override fun onBillingSetupFinished(@BillingClient.BillingResponse billingResponseCode: Int) {
                val message = when (billingResponseCode) {
                    BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
                    BillingClient.BillingResponse.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
                    BillingClient.BillingResponse.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
                    BillingClient.BillingResponse.DEVELOPER_ERROR -> {
                        Log.e(tag, "onBillingSetupFinished: DEVELOPER_ERROR")
                        ""
                    }
                    else -> ""
                }
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
                }

                // The waiting request runs only on OK. On any other code it is dropped and not
                // retried.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    executeOnSuccess?.run()
                }
            }

            // Nothing happens on disconnect; executeRequest reconnects on demand whenever isReady
            // is false.
            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * Clearing first means a non-OK code, such as a cancelled purchase flow, removes every cached
     * SKU. The listener is called only for an OK code with a non-null list.
     */
    override fun onPurchasesUpdated(@BillingClient.BillingResponse responseCode: Int, purchases: List<Purchase>?) {
        purchasedList.clear()
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            purchases.forEach { purchase -> purchasedList.add(purchase.sku) }
            billingUpdatesListener.onPurchasesUpdated(purchases as ArrayList<Purchase>)
        }
    }

    /**
     * Requests a single SKU with no old SKUs to replace. The outcome arrives later through
     * onPurchasesUpdated, not as a return value.
     */
    private fun initiatePurchaseFlow(activity: Activity, skuId: String, billingType: String) {
        val purchaseFlowRequest = Runnable {
            val purchaseParams = BillingFlowParams.newBuilder()
                .setSku(skuId)
                .setType(billingType)
                .setOldSkus(null)
                .build()
            billingClient.launchBillingFlow(activity, purchaseParams)
        }
        executeRequest(purchaseFlowRequest)
    }

    /**
     * Connecting here runs only the given request, not the startup purchase query.
     */
    private fun executeRequest(executor: Runnable) {
        if (billingClient.isReady) {
            executor.run()
        } else {
            startServiceConnection(executor)
        }
    }

    fun closeConnection() {
        billingClient.endConnection()
    }

    /**
     * Returns false until an OK update has delivered the premium SKU, for example right after
     * construction.
     */
    fun hasPremiumPurchased (): Boolean {
        val premiumSkuId = premiumSku
        return purchasedList.contains(premiumSkuId)
    }

    /**
     * Measures the time since the given package was first installed. Installed 23 hours ago:
     * 82,800,000 ms < 86,400,000, so true; after 25 hours it is false. The absolute value also
     * counts an install time in the future as inside the trial. getPackageInfo throws
     * NameNotFoundException if the package is absent.
     */
    fun hasFreeTrial (): Boolean {
        val packageInfo = appContext.packageManager.getPackageInfo("com.melmenia.swissclockmobile", 0)
        val isInstalled = packageInfo.firstInstallTime
        val isUpdated = packageInfo.lastUpdateTime
        return Math.abs(System.currentTimeMillis() - isInstalled) < trialPeriod
    }

    /**
     * A null activity makes this a no-op; the product is always the premium in-app SKU.
     */
    fun initiatePremiumPurchase(activity: Activity?) {
        val premiumSkuId = premiumSku
        activity?.let { initiatePurchaseFlow(it, premiumSkuId, BillingClient.SkuType.INAPP) }
    }


    /**
     * Callbacks run on whatever thread the billing client uses for its listeners.
     */
    interface BillingUpdatesListener {
        fun onSetupFinished()
        fun onPurchasesUpdated(purchases: ArrayList<Purchase>)
    }

    companion object {
        private const val releasePublicKey = "YOUR_RELEASE_BILLING_PUBLIC_KEY"
        private const val testPublicKey = "YOUR_TEST_BILLING_PUBLIC_KEY"

        private const val premiumSku = "swissclock_mobile_premium"

        private const val testSku = "android.test.purchased"
        fun getPremiumSku() = premiumSku
        private val billingApiKey get() = releasePublicKey
        // One day in milliseconds
        val trialPeriod get() = 24 * 60 * 60 * 1000L
    }
}
