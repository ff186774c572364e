/*
 * Drives WallpaperSettingsActivity under Robolectric as a user would: it opens the screen, taps
 * views by id and answers the dialogs those taps raise. It then checks what PreferenceHelper
 * stored, which colour view is checked and which flows the stub BillingClient recorded. The
 * billing stub keeps owned skus and launched flows in static lists, so they carry over from one
 * test to the next unless they are cleared.
 */
package com.melmenia.swissclock.wallpaper.settings

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.google.android.material.tabs.TabLayout
import com.melmenia.swissclock.ManifestProvidersTestRunner
import com.melmenia.swissclock.R
import com.melmenia.swissclock.clearBillingStore
import com.melmenia.swissclock.installedHoursAgo
import com.melmenia.watch.core.PreferenceHelper as P
import com.melmenia.watch.core.view.CircleColorView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(ManifestProvidersTestRunner::class)
class WallpaperSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val premium = "swissclock_mobile_premium"

    @Before @After
    fun clearStore() {
        clearBillingStore()
    }

    /**
     * Runs what is queued on the main looper. Until then the billing stub's posted setup has not
     * fired, so queryPurchases answers SERVICE_UNAVAILABLE and a launched flow's cancel result is
     * not delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume; idle() then runs any billing
     * work the activity posted.
     */
    private fun open() = Robolectric.buildActivity(WallpaperSettingsActivity::class.java).setup().get().also { idle() }

    private fun WallpaperSettingsActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun WallpaperSettingsActivity.checked(id: Int) = findViewById<CircleColorView>(id).isChecked

    @Test
    fun settingsTabsSaveEachChoiceAtOnce() {
        installedHoursAgo(0)
        val screen = open()
        val tabs = screen.findViewById<TabLayout>(R.id.settingsTabs)
        assertEquals(listOf("Display", "Colors", "Size"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // The tap alone does not turn the second dial on; only the dialog's positive button saves
        // it.
        screen.tap(R.id.secondDialCheckbox)
        assertFalse(P.getDisplayWallpaperSecondDial(app))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(P.getDisplayWallpaperSecondDial(app))
        listOf(R.id.dayWeatherCheckbox, R.id.dateCheckbox, R.id.stepsCheckbox, R.id.batteryCheckbox).forEach { screen.tap(it) }
        assertTrue(P.getDisplayWeather(app) && P.getDisplayDate(app) && P.getDisplaySteps(app) && P.getDisplayBattery(app))
        screen.tap(R.id.temperatureUnitLayout)
        // Item 1 stores 1 and shows F, while item 0 in the next test stores 2 and shows C. These
        // are the same values as Weather.FAHRENHEIT and Weather.CELSIUS.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(1, P.getTemperatureUnit(app))
        assertEquals("F", screen.findViewById<TextView>(R.id.temperatureUnit).text.toString())

        // At installedHoursAgo(0) with nothing owned, colour 5 saves directly; at 25 hours, in a
        // later test, the same tap only starts a purchase.
        screen.tap(R.id.color5)
        assertEquals(5, P.getWallpaperThemeId(app))

        screen.tap(R.id.resizeBtn)
        assertEquals(ResizeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun displayRowsShowSavedValuesAndSaveOffAndCelsius() {
        P.saveDisplayWallpaperSecondDial(app, true)
        P.saveTemperatureUnit(app, 1)
        val screen = open()
        assertEquals("F", screen.findViewById<TextView>(R.id.temperatureUnit).text.toString())
        // Turning the dial off saves on the tap, without the dialog that turning it on needs.
        screen.tap(R.id.secondDialCheckbox)
        assertFalse(P.getDisplayWallpaperSecondDial(app))
        screen.tap(R.id.temperatureUnitLayout)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals(2, P.getTemperatureUnit(app))
        assertEquals("C", screen.findViewById<TextView>(R.id.temperatureUnit).text.toString())
    }

    @Test
    fun paidThemeStartsPurchaseWhenUnpaidAndIsSavedWithPremium() {
        // With nothing owned, the colour 5 tap launches one premium flow. The stub ends that flow
        // with USER_CANCELED, so the theme stays 0.
        installedHoursAgo(25)
        open().tap(R.id.color5)
        assertEquals(0, P.getWallpaperThemeId(app))
        assertEquals(listOf(premium), BillingClient.getLaunchedFlowsForTest())

        BillingClient.clearLaunchedFlowsForTest()
        BillingClient.ownPurchaseForTest(premium)
        open().tap(R.id.color7)
        assertEquals(7, P.getWallpaperThemeId(app))
        assertTrue(BillingClient.getLaunchedFlowsForTest().isEmpty())
    }

    @Test
    fun openingSettingsRestoresFreeVersionOnlyWithoutTrialOrPremium() {
        P.saveWallpaperTheme(app, 5); P.saveWidgetClock(app, "#F44336"); P.saveWidgetSecondDial(app, "#F44336")
        installedHoursAgo(1)
        open()
        assertEquals(5, P.getWallpaperThemeId(app))

        // At hour 1, theme 5 was kept with nothing owned; at 25 hours, only the owned premium sku
        // keeps it.
        installedHoursAgo(25)
        BillingClient.ownPurchaseForTest(premium)
        open()
        assertEquals(5, P.getWallpaperThemeId(app))
        assertTrue(P.hasPurchased(app))

        // Without the purchase, opening resets the theme to 0 and both widget colours to #FFFFFF,
        // and clears hasPurchased.
        BillingClient.clearPurchasesForTest()
        open()
        assertEquals(0, P.getWallpaperThemeId(app))
        assertEquals(listOf("#FFFFFF", "#FFFFFF"), listOf(P.getWidgetClock(app, ""), P.getWidgetSecondDial(app, "")))
        assertFalse(P.hasPurchased(app))
        assertTrue("opening the screen starts no purchase flow", BillingClient.getLaunchedFlowsForTest().isEmpty())
    }

    @Test
    fun premiumOwnersThemeSurvivesRotationWithoutPurchaseFlow() {
        installedHoursAgo(25)
        BillingClient.ownPurchaseForTest(premium)
        P.saveWallpaperTheme(app, 5)
        // Keeps the ActivityController so recreate() can run; its get() then gives the new
        // activity, which must show colour 5 checked again.
        val screen = Robolectric.buildActivity(WallpaperSettingsActivity::class.java).setup()
        idle()
        screen.recreate()
        idle()
        assertTrue(screen.get().checked(R.id.color5))
        assertEquals(5, P.getWallpaperThemeId(app))
        assertTrue("no purchase flow for an owner after rotation", BillingClient.getLaunchedFlowsForTest().isEmpty())
    }

    @Test
    fun themeGridChecksOneChildAndReselectsSavedTheme() {
        installedHoursAgo(0)
        P.saveWallpaperTheme(app, 12)
        val screen = open()
        assertTrue(screen.checked(R.id.color12))
        screen.tap(R.id.color3)
        screen.tap(R.id.color8)
        assertEquals(listOf(false, false, true), listOf(R.id.color12, R.id.color3, R.id.color8).map { screen.checked(it) })

        // A saved id of 99 leaves color0 checked on the next open.
        P.saveWallpaperTheme(app, 99)
        assertTrue(open().checked(R.id.color0))
    }
}
