/*
 * Tests the live wallpaper, its preview activity and its resize screen by drawing into real
 * bitmaps. A shadow replaces SurfaceView's holder with one whose canvas writes into a screen-sized
 * bitmap. That lets both the preview's surface and the wallpaper engine be checked pixel by pixel
 * against theme colours from WatchThemeHelper. Timed redraws are driven by idling the main looper
 * past a minute, and worker schedules are read from WorkManager's database on a background thread.
 * Google sign-in and Fit subscriptions carry over between tests, so they are cleared after each
 * one.
 */
package com.melmenia.swissclock.wallpaper

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.BatteryManager
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.melmenia.swissclock.ManifestProvidersTestRunner
import com.melmenia.swissclock.R
import com.melmenia.swissclock.wallpaper.settings.ResizeActivity
import com.melmenia.swissclock.wallpaper.settings.WallpaperSettingsActivity
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.deviceHeight
import com.melmenia.watch.core.deviceWidth
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSurfaceView
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.min

@RunWith(ManifestProvidersTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [WallpaperTest.BitmapSurfaceView::class])
class WallpaperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use shadows the current main looper rather than one captured when the test
     * object was made.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** A screen-sized surface as a host hands out, drawn into [bitmap]. */
    class BitmapHolder : ShadowSurfaceView.FakeSurfaceHolder() {
        // Sized to the device, so pixel checks can use deviceWidth and deviceHeight directly as
        // coordinates.
        val bitmap: Bitmap = Bitmap.createBitmap(deviceWidth, deviceHeight, Bitmap.Config.ARGB_8888)
        // Each lock returns a new Canvas over the same bitmap, so successive frames overwrite the
        // one image that the test reads.
        override fun lockCanvas() = Canvas(bitmap)
    }

    /** Robolectric's SurfaceView holder gives no canvas (lockCanvas() is null); this one does. */
    @Implements(SurfaceView::class)
    class BitmapSurfaceView : ShadowSurfaceView() {
        /**
         * One holder per shadowed SurfaceView, reachable through Shadow.extract, so the test reads
         * the very bitmap the view's code drew into.
         */
        val surface = BitmapHolder()
        @Implementation
        override fun getHolder(): SurfaceHolder = surface
    }

    @After
    fun resetStandIns() { GoogleSignIn.signOutForTest(); Fitness.clearSubscriptionsForTest() }

    /**
     * Checks every pixel in the half-open rectangle from left to right and top to bottom; an empty
     * range gives false.
     */
    private fun Bitmap.has(color: Int, left: Int, top: Int, right: Int, bottom: Int) =
            (left until right).any { x -> (top until bottom).any { y -> getPixel(x, y) == color } }

    @Test
    fun previewShowsTheTickingClockOverTheWallpaperAndItsButtonsWork() {
        val theme = WatchThemeHelper.getWallpaperTheme(14)
        // The wallpaper height is three quarters of the screen, e.g. 1440 on a device 1920 pixels
        // high, and the clock view takes that as its height.
        PreferenceHelper.run { saveWallpaperTheme(app, 14); saveWallpaperHeight(app, deviceHeight * 3 / 4); saveDisplayDate(app, true) }
        val activity = Robolectric.buildActivity(WallpaperPreviewActivity::class.java).setup().get()
        looper.idle()

        val clockView = activity.findViewById<ImageView>(R.id.watchFaceImageView)
        val clock = (clockView.drawable as BitmapDrawable).bitmap
        assertEquals(deviceHeight * 3 / 4, clockView.height)
        // The clock bitmap is square, and its side is the view's shorter dimension within a pixel.
        assertEquals(min(clockView.width, clockView.height).toFloat(), clock.width.toFloat(), 1f)
        val twelveTick = (clock.width * 0.0925f).toInt() // middle of the 12 o'clock hour tick
        assertEquals(theme.dialTint, clock.getPixel(clock.width / 2, twelveTick))
        // Erasing to transparent means only a new draw can put the dial tint back, so the
        // 61-second idle proves a minute tick happened.
        clock.eraseColor(0)
        looper.idleFor(Duration.ofSeconds(61))
        assertEquals("redrawn within a minute", theme.dialTint, clock.getPixel(clock.width / 2, twelveTick))

        val wallpaper = Shadow.extract<BitmapSurfaceView>(activity.findViewById(R.id.surface)).surface.bitmap
        // The bottom-right corner lies outside the clock area, so it shows plain background.
        assertEquals(theme.backgroundColor, wallpaper.getPixel(deviceWidth - 1, deviceHeight - 1))
        // Date pixels in the dial tint are looked for in the right half of the top quarter.
        assertTrue("date", wallpaper.has(theme.dialTint, deviceWidth / 2, 0, deviceWidth, deviceHeight / 4))
        val blue = WatchThemeHelper.getWallpaperTheme(1).backgroundColor
        // Saving a new theme, followed only by an idle, must repaint the surface with theme 1's
        // background.
        PreferenceHelper.saveWallpaperTheme(app, 1)
        looper.idle()
        assertEquals(blue, wallpaper.getPixel(0, deviceHeight - 1))
        // After the erase, a battery broadcast must also trigger a repaint in the current theme.
        wallpaper.eraseColor(0)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42))
        looper.idle()
        assertEquals(blue, wallpaper.getPixel(0, deviceHeight - 1))

        // Tapping the clock opens the system live-wallpaper chooser, preset to this app's
        // wallpaper service.
        clockView.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        assertEquals(ComponentName(app, SwissClockWallpaper::class.java),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        activity.findViewById<View>(R.id.settingsBtn).performClick()
        assertEquals(WallpaperSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.homeBtn).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun weatherAndStepsOnAskForLocationAndFitThenScheduleTheirWorkers() {
        // With both elements on, the preview asks for location and for Fit consent when it starts.
        PreferenceHelper.run { saveDisplayWeather(app, true); saveDisplaySteps(app, true) }
        val account = GoogleSignIn.signInForTest("me@example.com")
        val preview = Robolectric.buildActivity(WallpaperPreviewActivity::class.java).setup()
        val activity = preview.get()
        // Two seconds lets both requests be issued before they are read.
        looper.idleFor(Duration.ofSeconds(2))

        val locationAsk = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), locationAsk.requestedPermissions)
        val fitAsk = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_GRANT_FITNESS_PERMISSIONS, fitAsk.intent.action)

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Location is answered by calling onRequestPermissionsResult directly, after granting in
        // the shadow app so that permission checks agree.
        activity.onRequestPermissionsResult(locationAsk.requestCode, locationAsk.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        account.grantForTest(FitnessOptions.builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0).build())
        // With both answered, the preview subscribes to cumulative steps and enqueues the two
        // unique workers, checked below at 6 hours for weather and 30 minutes for steps.
        shadowOf(activity).receiveResult(fitAsk.intent, Activity.RESULT_OK, null)
        looper.idle()

        assertEquals(listOf(DataType.TYPE_STEP_COUNT_CUMULATIVE.name), Fitness.getSubscriptionsForTest())
        assertEquals(TimeUnit.HOURS.toMillis(6), period("WeatherWorker"))
        assertEquals(TimeUnit.MINUTES.toMillis(30), period("StepsWorker"))

        // A private field read by reflection. It is read again after the restart because the
        // activity may by then hold a new client.
        val fitClient = WallpaperPreviewActivity::class.java.getDeclaredField("googleApiClient").apply { isAccessible = true }
        val first = fitClient.get(activity) as GoogleApiClient
        // Stopping must disconnect the Fit client; restarting and idling must connect one again.
        preview.stop()
        assertFalse("Fit client released when the preview stops", first.isConnected)
        preview.restart()
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue("a new start connects again", (fitClient.get(activity) as GoogleApiClient).isConnected)
    }

    /** The interval of the one work enqueued as [name] (Room refuses queries on the main thread). */
    private fun period(name: String): Long {
        // single() throws unless exactly one work is enqueued under the name.
        val id = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().single().id.toString()
        val specs = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        // Runs the query on a second thread and waits for it; get() rethrows any failure of the
        // query.
        return Executors.newSingleThreadExecutor().submit<Long> { specs.getWorkSpec(id).intervalDuration }.get()
    }

    @Test
    fun liveWallpaperDrawsThemeClockAndElementsAtTheSavedHeightAndTicksWhileVisible() {
        val theme = WatchThemeHelper.getWallpaperTheme(14)
        val height = deviceHeight * 3 / 4
        PreferenceHelper.run {
            saveWallpaperTheme(app, 14); saveWallpaperHeight(app, height)
            saveDisplayDate(app, true); saveDisplayWeather(app, true); saveDisplaySteps(app, true); saveDisplayBattery(app, true)
        }
        // The engine is driven directly, without a SurfaceView: surface creation hands it a
        // BitmapHolder, and becoming visible draws the first frame into it.
        val engine = Robolectric.setupService(SwissClockWallpaper::class.java).onCreateEngine()
        val surface = BitmapHolder()
        engine.onSurfaceCreated(surface)
        engine.onVisibilityChanged(true)
        val frame = surface.bitmap
        // Saved as a PNG for inspection only; nothing reads it back.
        File("target/live-wallpaper.png").outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertEquals(theme.backgroundColor, frame.getPixel(deviceWidth - 1, deviceHeight - 1))
        // Down the middle, the first and last dial pixels are the 12 and 6 o'clock ticks.
        val column = (0 until deviceHeight).filter { frame.getPixel(deviceWidth / 2, it) == theme.dialTint }
        // The midpoint of the 12 and 6 o'clock ticks is the clock's centre. For example, ticks at
        // 100 and 1340 give 720, half of a 1440 height, with 2 px of tolerance.
        assertEquals("clock centred in the top $height px", height / 2f, (column.first() + column.last()) / 2f, 2f)
        // Weather is looked for left of centre above the 12 tick, the date right of centre above
        // it, and steps left of centre between the 6 tick and the saved height.
        assertTrue("weather", frame.has(theme.dialTint, 0, 0, deviceWidth / 2, column.first()))
        assertTrue("date", frame.has(theme.dialTint, deviceWidth / 2, 0, deviceWidth, column.first()))
        assertTrue("steps", frame.has(theme.dialTint, 0, column.last() + 1, deviceWidth / 2, height))

        frame.eraseColor(0)
        // While the wallpaper is visible, a minute's idle repaints the erased frame. After it is
        // hidden, the same wait must leave the pixel transparent.
        looper.idleFor(Duration.ofSeconds(61))
        assertEquals("redrawn while visible", theme.backgroundColor, frame.getPixel(0, deviceHeight - 1))
        engine.onVisibilityChanged(false)
        frame.eraseColor(0)
        looper.idleFor(Duration.ofSeconds(61))
        assertEquals("not redrawn when hidden", 0, frame.getPixel(0, deviceHeight - 1))
    }

    /**
     * Presses the resize handle at y 300 and moves it by dy without lifting, leaving the activity
     * mid-drag for the caller to confirm or cancel.
     */
    private fun resize(dy: Float): ResizeActivity {
        val activity = Robolectric.buildActivity(ResizeActivity::class.java).setup().get()
        looper.idle()
        val handle = activity.findViewById<View>(R.id.resizer)
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 300f, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10f, 300f + dy, 0))
        return activity
    }

    @Test
    fun draggingTheHandleResizesThePreviewOkSavesItCancelDoesNot() {
        // Starting from 400, a drag of -100 gives 300: cancel keeps 400, and OK saves 300.
        PreferenceHelper.saveWallpaperHeight(app, 400)
        resize(-100f).findViewById<View>(R.id.cancelBtn).performClick()
        assertEquals(400, PreferenceHelper.getWallpaperHeight(app))

        val activity = resize(-100f)
        // The preview view, drawn in full, must equal a WallpaperDrawable of theme 0 drawn at
        // 300/deviceHeight of the screen; sameAs compares the two bitmaps pixel for pixel.
        val shown = BitmapHolder().bitmap.also { activity.findViewById<View>(R.id.surface).draw(Canvas(it)) }
        val expected = BitmapHolder().bitmap.also {
            WallpaperDrawable(app, WatchThemeHelper.getWallpaperTheme(0), true).draw(app, Canvas(it), 300f / deviceHeight)
        }
        assertTrue("preview = wallpaper at the dragged height", shown.sameAs(expected))
        activity.findViewById<View>(R.id.okBtn).performClick()
        assertEquals(300, PreferenceHelper.getWallpaperHeight(app))
    }

    @Test
    fun theHeightStopsAtHalfTheScreenAndAtTheBottom() {
        // Half the handle's height is added to the upper limit. On a 1920-high screen with a 48 px
        // handle, a drag far up saves 960 + 24 = 984, and a drag far down stops at deviceHeight.
        val handleHalf = app.resources.getDrawable(R.drawable.ic_resizer, null).intrinsicHeight / 2
        resize(-1000f).findViewById<View>(R.id.okBtn).performClick()
        assertEquals(deviceHeight / 2 + handleHalf, PreferenceHelper.getWallpaperHeight(app))
        resize(1000f).findViewById<View>(R.id.okBtn).performClick()
        assertEquals(deviceHeight, PreferenceHelper.getWallpaperHeight(app))
    }
}
