/*
 * Robolectric tests of the home screen's trial flow: starting HomeActivity after the intro, the
 * trial-end alarm handled by NotificationPublisher, the dialog opened from the trial notification,
 * and an owned premium purchase. Each test first calls installedAgo, with either 0 or a day plus a
 * second. It then builds the activity through startHome, which idles the main looper so posted
 * work finishes before the asserts. Notification 10 carries the trial notice and 20 the trial end.
 * clearBillingStore runs after each test.
 */
package com.melmenia.swissclock

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.melmenia.swissclock.clockwidget.WidgetPreviewActivity
import com.melmenia.swissclock.wallpaper.WallpaperPreviewActivity
import com.melmenia.watch.core.NotificationHelper
import com.melmenia.watch.core.NotificationPublisher
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.SwissClockWidget
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J2 Home and J3 Trial end. */
@RunWith(ManifestProvidersTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day in ms. The trial-end alarm is expected this far ahead.
     */
    private val day = 24 * 60 * 60 * 1000L
    /**
     * Custom getters fetch the shadow again on each access.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * Runs after each test so owned purchases and launched flows don't carry over into the next
     * one.
     */
    @After
    fun resetBilling() = clearBillingStore()

    private fun startHome(extras: Intent): HomeActivity {
        val intent = Intent(app, HomeActivity::class.java).putExtras(extras)
        // setup takes the activity through its lifecycle until it is resumed and visible.
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Idling runs everything HomeActivity posted to the main looper before the test inspects
        // state.
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    /**
     * These extras mark the intro as finished.
     */
    private fun afterIntro() = Intent().putExtra(HomeActivity.INTRO_DONE_INTENT, true)

    @Test
    fun afterIntroInTrialHomePostsTrialNoticeSetsEndAlarmAndOpensPreviews() {
        installedAgo(0)
        PreferenceHelper.saveWallpaperTheme(app, 5)
        val home = startHome(afterIntro())

        home.findViewById<View>(R.id.wallpaperBtn).performClick()
        // nextStartedActivity removes the recorded start, so the next check sees only the widget
        // preview start.
        assertEquals(WallpaperPreviewActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.widgetBtn).performClick()
        assertEquals(WidgetPreviewActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        assertEquals("Free trial", notifications.getNotification(10).extras.getString("android.title"))
        val alarm = alarms.scheduledAlarms.single()
        // Allows 5 s between the alarm being set in startHome and this reading of the clock.
        assertEquals((System.currentTimeMillis() + day).toDouble(), alarm.triggerAtTime.toDouble(), 5000.0)
        assertTrue(shadowOf(alarm.operation).isBroadcast)
        assertEquals(NotificationPublisher::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // Theme 5 stays while the trial runs. The next test shows it reset to 0 when the trial
        // ends.
        assertEquals("premium theme kept in the trial", 5, PreferenceHelper.getWallpaperThemeId(app))
    }

    @Test
    fun trialEndAlarmRestoresFreeSettingsNotifiesAndRedrawsPlacedWidgets() {
        installedAgo(0)
        startHome(afterIntro())
        // The alarm is taken before the premium settings are saved, so those settings are what
        // handling its intent must reset.
        val alarm = alarms.scheduledAlarms.single()
        PreferenceHelper.saveWallpaperTheme(app, 5)
        PreferenceHelper.saveWidgetClock(app, "#123456")
        // A placed widget is needed for the config-changed broadcast asserted at the end.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(SwissClockWidget::class.java, R.layout.layout_widget)

        // Delivers the alarm's saved intent directly, as if the alarm had fired.
        NotificationPublisher().onReceive(app, shadowOf(alarm.operation).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, PreferenceHelper.getWallpaperThemeId(app))
        // The "none" default makes the check fail if the key were removed rather than reset.
        assertEquals(WatchThemeHelper.widgetClockDefaultColor, PreferenceHelper.getWidgetClock(app, "none"))
        assertFalse(PreferenceHelper.hasPurchased(app))
        val ended = notifications.getNotification(20)
        assertEquals("Free trial", ended.extras.getString("android.title"))
        val opens = shadowOf(ended.contentIntent).savedIntent
        // Tapping the end notice opens the app's launch activity with the trial-end flag set.
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, opens.component)
        assertTrue(opens.getBooleanExtra(NotificationHelper.KEY_TRIAL_END_NOTIFICATION, false))
        assertTrue(shadowOf(app).broadcastIntents.any {
            it.component?.className == SwissClockWidget::class.java.name && it.action == SwissClockWidget.ACTION_CONFIG_CHANGED
        })
    }

    @Test
    fun notificationDialogOffersBuyAfterTrialEndOkOtherwiseAndFreeSettingsReturn() {
        // The install age is just past the 24-hour trial.
        installedAgo(day + 1000)
        PreferenceHelper.saveWallpaperTheme(app, 5)
        // Purchased true and theme 5 form the state the dialog flow must return to free.
        PreferenceHelper.savePurchased(app, true)
        val helper = NotificationHelper(app)

        // The notification built with true leads to a dialog offering Buy. The one built with
        // false, used further down, offers Ok.
        startHome(shadowOf(helper.getFreeTrialNotification(true).contentIntent).savedIntent)
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Free trial", shadowOf(dialog).title)
        assertTrue(shadowOf(dialog).message.startsWith("Your 24 hours free trial is now over"))
        assertEquals("Buy", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Buy launches exactly one purchase flow, for the premium product id.
        assertEquals(listOf("swissclock_mobile_premium"), BillingClient.getLaunchedFlowsForTest())
        assertEquals(0, PreferenceHelper.getWallpaperThemeId(app))
        assertFalse(PreferenceHelper.hasPurchased(app))

        startHome(shadowOf(helper.getFreeTrialNotification(false).contentIntent).savedIntent)
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Ok launches nothing, so the count stays at the one flow from the Buy click.
        assertEquals(1, BillingClient.getLaunchedFlowsForTest().size)
    }

    @Test
    fun ownedPremiumIsSavedKeepsPremiumSettingsAndSilencesTrialEnd() {
        installedAgo(day + 1000)
        // Marks the premium product as already owned before home starts.
        BillingClient.ownPurchaseForTest("swissclock_mobile_premium")
        PreferenceHelper.saveWallpaperTheme(app, 5)
        startHome(afterIntro())

        assertTrue(PreferenceHelper.hasPurchased(app))
        // With premium owned there is no trial notice and no end alarm.
        assertNull(notifications.getNotification(10))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // Even a direct end broadcast posts no end notice and keeps the premium theme.
        NotificationPublisher().onReceive(app, Intent(app, NotificationPublisher::class.java))
        assertNull(notifications.getNotification(20))
        assertEquals(5, PreferenceHelper.getWallpaperThemeId(app))
    }
}
