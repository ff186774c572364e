/*
 * Tests the home-screen clock widget, its preview and its colour settings through Robolectric's
 * app-widget and alarm shadows. Widgets are placed with the shadow manager, and their faces are
 * read back from the bitmap in the widget's ImageView. Colours are checked by sampling pixels. The
 * static SwissClockWidget.watchFaces map and the billing store outlive a single test, so both are
 * reset before and after each one. The install time set with installedHoursAgo decides whether a
 * tapped colour is saved or starts a purchase.
 */
package com.melmenia.swissclock.clockwidget

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.android.billingclient.api.BillingClient
import com.melmenia.swissclock.ManifestProvidersTestRunner
import com.melmenia.swissclock.R
import com.melmenia.swissclock.clearBillingStore
import com.melmenia.swissclock.clockwidget.settings.WidgetSettingsActivity
import com.melmenia.swissclock.installedHoursAgo
import com.melmenia.watch.core.PreferenceHelper as P
import com.melmenia.watch.core.SwissClockWidget
import kotlin.math.roundToInt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(ManifestProvidersTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow offers createWidget and getViewFor, which the real manager does not.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    /**
     * The product id that both the launched-flow check and the owned purchase use.
     */
    private val premium = "swissclock_mobile_premium"

    /**
     * Running on both sides keeps a face map or an owned purchase from one test out of the next,
     * whatever order JUnit picks.
     */
    @Before @After
    fun clearState() {
        SwissClockWidget.watchFaces = null
        clearBillingStore()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Rounds dp to pixels at the test display's density, e.g. 110 dp at density 2.0 gives 220.
     */
    private fun px(dp: Int) = (dp * app.resources.displayMetrics.density).roundToInt()

    private fun Bitmap.shows(color: String): Boolean {
        val c = Color.parseColor(color)
        // Samples only pixels whose coordinates are both even, a quarter of the bitmap, so a
        // colour must cover at least one such pixel to be found.
        return (0 until width step 2).any { x -> (0 until height step 2).any { y -> getPixel(x, y) == c } }
    }

    /**
     * The face is the bitmap inside the widget's watchFace ImageView; the cast throws if the
     * drawable is anything else.
     */
    private fun face(id: Int) = (widgets.getViewFor(id).findViewById<ImageView>(R.id.watchFace).drawable as BitmapDrawable).bitmap

    private fun placeWidget() = widgets.createWidget(SwissClockWidget::class.java, R.layout.layout_widget)

    /**
     * Returns the controller so a caller can recreate the activity. Idling before the click lets
     * setup's posted work finish, and idling after it lets the save and the redraw run.
     */
    private fun tapColour(id: Int) = Robolectric.buildActivity(WidgetSettingsActivity::class.java).setup().also {
        idle()
        it.get().findViewById<View>(id).performClick()
        idle()
    }

    private fun sendToWidget(intent: Intent) {
        // Setting the component makes the broadcast explicit, so only SwissClockWidget's receiver
        // gets it.
        app.sendBroadcast(intent.setComponent(ComponentName(app, SwissClockWidget::class.java)))
        idle()
    }

    @Test
    fun previewShowsClockInSavedColourAndItsButtonsWork() {
        P.saveWidgetClock(app, "#F44336")
        val preview = Robolectric.buildActivity(WidgetPreviewActivity::class.java).setup().get()
        idle()
        val clock = (preview.findViewById<ImageView>(R.id.watchFaceImageView).drawable as BitmapDrawable).bitmap
        assertTrue(clock.shows("#F44336"))
        preview.findViewById<View>(R.id.settingsBtn).performClick()
        assertEquals(WidgetSettingsActivity::class.java.name, shadowOf(preview).nextStartedActivity.component!!.className)
        preview.findViewById<View>(R.id.homeBtn).performClick()
        assertTrue(preview.isFinishing)
    }

    @Test
    fun colourChosenInTrialIsSavedAndRedrawsPlacedWidget() {
        // With a 0-hour install, the tapped colour is saved and redrawn on the placed widget, and
        // no purchase is needed.
        installedHoursAgo(0)
        val id = placeWidget()
        tapColour(R.id.color2)
        assertEquals("#E91E63", P.getWidgetClock(app, ""))
        assertTrue(face(id).shows("#E91E63"))
    }

    @Test
    fun paidColourStartsPurchaseWhenUnpaidAndIsKeptWithPremium() {
        // Installed 25 hours ago with nothing owned, a tap leaves the colour at its default and
        // launches the premium flow once.
        installedHoursAgo(25)
        tapColour(R.id.color2)
        assertEquals("#FFFFFF", P.getWidgetClock(app, "#FFFFFF"))
        assertEquals(listOf(premium), BillingClient.getLaunchedFlowsForTest())

        BillingClient.clearLaunchedFlowsForTest()
        BillingClient.ownPurchaseForTest(premium)
        // With the purchase owned, the colour is saved. Recreating the settings activity checks
        // that its setup after a configuration change does not launch a flow again.
        tapColour(R.id.color3).recreate()
        idle()
        assertEquals("#9C27B0", P.getWidgetClock(app, ""))
        assertTrue("no purchase flow for an owner, even after rotation", BillingClient.getLaunchedFlowsForTest().isEmpty())
    }

    @Test
    fun placedWidgetShowsClockAtItsSizeRedrawnByItsAlarmWithNewSizeAndColours() {
        val id = placeWidget()
        // A freshly placed widget's face is 110 dp wide and drawn in the default colour.
        assertEquals(px(110), face(id).width)
        assertTrue(face(id).shows("#FFFFFF"))
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The first redraw alarm targets the widget's receiver and is due within a minute.
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 60_000)
        assertEquals(SwissClockWidget::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        alarms.fireAlarm(alarm)
        idle()
        // Exactly one alarm remains after firing, so each tick schedules its successor rather than
        // piling alarms up.
        assertEquals(1, alarms.scheduledAlarms.size)

        P.saveWidgetClock(app, "#2196F3")
        val size = Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 200)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 160)
        }
        // With min width 200 and min height 160, the smaller side, 160, sets the face. The options
        // change alone sets the radius to 80 dp. The next alarm redraws the face at 160 dp wide in
        // the newly saved colour.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, size)
        assertEquals(px(80).toFloat(), SwissClockWidget.watchFaces!![id]!!.radius, 0.5f)
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        idle()
        assertEquals(px(160), face(id).width)
        assertTrue(face(id).shows("#2196F3"))
    }

    @Test
    fun deletingDropsOnlyThatFaceAndDisablingCancelsTheAlarm() {
        // Deleting one of two widgets removes only its face and keeps the single alarm. Only after
        // the last widget is deleted and the disabled broadcast arrives is the map set to null and
        // the alarm cancelled.
        val (first, second) = widgets.createWidgets(SwissClockWidget::class.java, R.layout.layout_widget, 2).toList()
        sendToWidget(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first))
        assertEquals(setOf(second), SwissClockWidget.watchFaces!!.keys)
        assertEquals(1, alarms.scheduledAlarms.size)

        sendToWidget(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second))
        sendToWidget(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        assertNull(SwissClockWidget.watchFaces)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
