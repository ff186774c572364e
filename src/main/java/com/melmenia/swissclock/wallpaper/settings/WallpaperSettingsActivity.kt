/*
 * Shows the wallpaper settings as three tabbed fragment pages and keeps a billing connection open
 * while the screen is visible. onCreate builds the pager and links the tab strip to it. onStart
 * creates a new BillingManager and onStop closes it, so iabManager is only usable between those
 * two callbacks. Fragments reach billing through the BillingProvider methods, and purchase updates
 * either store the premium flag or reset settings to the free version.
 */
package com.melmenia.swissclock.wallpaper.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.android.billingclient.api.Purchase
import com.melmenia.swissclock.R
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.ViewPagerAdapter
import com.melmenia.watch.core.billing.BillingManager
import com.melmenia.watch.core.billing.BillingProvider
import com.melmenia.watch.core.resetToFreeVersion

class WallpaperSettingsActivity : AppCompatActivity(), BillingProvider, BillingManager.BillingUpdatesListener{

    private lateinit var iabManager: BillingManager

    /**
     * These are looked up on every access rather than cached, so they only work after
     * setContentView.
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
        adapter.addFragment(DisplaySettingsFragment.newInstance(), "Display")
        adapter.addFragment(ColorSettingsFragment.newInstance(), "Colors")
        adapter.addFragment(SizeSettingsFragment.newInstance(settingsPages.id), "Size")

        settingsPages.adapter = adapter
        // A limit equal to the page count (3 here) keeps every page alive, so switching tabs does
        // not recreate the fragments.
        settingsPages.offscreenPageLimit = adapter.count
    }

    override fun onStart() {
        super.onStart()
        iabManager = BillingManager(applicationContext, this)
    }

    override fun getBillingManager(): BillingManager {
        return iabManager
    }

    /**
     * A running free trial counts the same as a premium purchase.
     */
    override fun hasPurchased(): Boolean {
        return iabManager.hasFreeTrial() || iabManager.hasPremiumPurchased()
    }

    override fun onSetupFinished() {
        // Do nothing
    }

    override fun onPurchasesUpdated(purchases: ArrayList<Purchase>) {
        if (iabManager.hasPremiumPurchased()) {
            PreferenceHelper.savePurchased(applicationContext, true)
        }
        // The reset runs only when there is neither a trial nor premium; with premium, the flag is
        // saved above and this branch is skipped.
        if (!iabManager.hasFreeTrial() && !iabManager.hasPremiumPurchased()) {
            resetToFreeVersion(applicationContext)
        }
    }

    override fun onStop() {
        iabManager.closeConnection()
        super.onStop()
    }
}
