/*
 * Hosts the widget settings screen, a ViewPager with a single "Clock" settings page tied to a
 * TabLayout. It also acts as the billing listener and provider. A BillingManager is created in
 * onStart and closed in onStop. Because iabManager is lateinit and assigned only in onStart,
 * calling getBillingManager, hasPurchased or onPurchasesUpdated before the first onStart throws.
 */
package com.melmenia.swissclock.clockwidget.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.android.billingclient.api.Purchase
import com.melmenia.swissclock.clockwidget.R
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.ViewPagerAdapter
import com.melmenia.watch.core.billing.BillingManager
import com.melmenia.watch.core.billing.BillingProvider
import com.melmenia.watch.core.resetToFreeVersion

class WidgetSettingsActivity : AppCompatActivity(), BillingManager.BillingUpdatesListener, BillingProvider {

    private lateinit var iabManager: BillingManager

    /**
     * Looked up on every access instead of being cached, so it only resolves after setContentView
     * in onCreate.
     */
    private val settingsTabs get() = findViewById<TabLayout>(R.id.settingsTabs)
    private val settingsPages get() = findViewById<ViewPager>(R.id.settingsPages)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setUpViewPager()
        settingsTabs.setupWithViewPager(settingsPages)
    }

    private fun setUpViewPager() {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(ClockSettingsFragment.newInstance(), "Clock")
        settingsPages.adapter = adapter
        // Setting the limit to the page count keeps every page alive while the user switches tabs.
        settingsPages.offscreenPageLimit = adapter.count
    }

    override fun onStart() {
        super.onStart()
        // A fresh manager is built on each start, because onStop closes the previous one's
        // connection.
        iabManager = BillingManager(applicationContext, this)
    }

    override fun onSetupFinished() = Unit

    override fun onPurchasesUpdated(purchases: ArrayList<Purchase>) {
        if (iabManager.hasPremiumPurchased()) {
            PreferenceHelper.savePurchased(applicationContext, true)
        }
        // A premium flag saved earlier is never cleared here. The reset runs only when there is
        // neither a trial nor a premium purchase.
        if (!iabManager.hasFreeTrial() && !iabManager.hasPremiumPurchased()) {
            applicationContext.resetToFreeVersion()
        }
    }

    override fun getBillingManager(): BillingManager {
        return iabManager
    }

    override fun hasPurchased(): Boolean {
        return iabManager.hasFreeTrial() || iabManager.hasPremiumPurchased()
    }

    override fun onStop() {
        iabManager.closeConnection()
        super.onStop()
    }
}
