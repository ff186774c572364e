/*
 * Builds a BillingManager on the stub BillingClient with a listener that appends each reported
 * purchase's sku, in order, to reported. It then checks premium ownership, the trial window and
 * the launch of the premium flow. connect() drains the main looper because the stub posts its
 * setup result there, and only a ready client answers queryPurchases.
 */
package com.melmenia.watch.core.billing

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.melmenia.swissclock.ManifestProvidersTestRunner
import com.melmenia.swissclock.clearBillingStore
import com.melmenia.swissclock.installedAgo
import java.util.ArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J13 Purchases. */
@RunWith(ManifestProvidersTestRunner::class)
class BillingManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val reported = ArrayList<String>()
    private val listener = object : BillingManager.BillingUpdatesListener {
        override fun onSetupFinished() {}
        override fun onPurchasesUpdated(purchases: ArrayList<Purchase>) { purchases.forEach { reported.add(it.sku) } }
    }

    @After
    fun resetBilling() = clearBillingStore()

    private fun connect(): BillingManager =
        BillingManager(app, listener).also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun connectsReadsOwnedPremiumAndStartsPremiumPurchase() {
        BillingClient.ownPurchaseForTest("swissclock_mobile_premium")
        val billing = connect()
        // The owned sku is reported once during setup.
        assertEquals(listOf("swissclock_mobile_premium"), reported)
        assertTrue(billing.hasPremiumPurchased())

        billing.initiatePremiumPurchase(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertEquals(listOf("swissclock_mobile_premium"), BillingClient.getLaunchedFlowsForTest())
    }

    @Test
    fun premiumOnlyWhenOwnedAndTrialLastsExactly24HoursFromInstall() {
        // Owning a different sku does not count as premium.
        BillingClient.ownPurchaseForTest("android.test.purchased")
        val billing = connect()
        assertFalse(billing.hasPremiumPurchased())

        // Checks at 1000 before and 1000 after trialPeriod, so the end of the trial falls between
        // the two checks.
        installedAgo(BillingManager.trialPeriod - 1000)
        assertTrue(billing.hasFreeTrial())
        installedAgo(BillingManager.trialPeriod + 1000)
        assertFalse(billing.hasFreeTrial())
    }
}
