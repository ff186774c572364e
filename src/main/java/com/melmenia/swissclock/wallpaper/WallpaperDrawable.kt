/*
 * Paints one wallpaper frame onto a canvas. draw reads the theme and each display preference
 * again, fills the background, then layers the date, weather and steps/battery elements, and last
 * the clock bitmap from SwissWatch, so later layers cover earlier ones. The elements, the text
 * paint and the watch are created once and reused across frames. The watch's radius is assigned
 * only when the computed value differs. The delay property lets callers time the next frame from
 * the watch.
 */
package com.melmenia.swissclock.wallpaper

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.os.BatteryManager
import android.text.TextPaint
import com.melmenia.swissclock.elements.DateElement
import com.melmenia.swissclock.elements.StepsBatteryElement
import com.melmenia.swissclock.elements.WeatherElement
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.getDeviceHeight
import com.melmenia.watch.core.getScaledValue
import com.melmenia.watch.core.toPx
import com.melmenia.watchface.swissclock.Config
import com.melmenia.watchface.swissclock.theme.WatchTheme
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import com.melmenia.watchface.swissclock.watch.SwissWatch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Paints the wallpaper: the saved theme's background, the elements the display settings turn on
 * and, when drawClock is true, the clock centred in the top scaleFactor share of the screen.
 * Settings are read on each draw.
 */
class WallpaperDrawable(context: Context, theme: WatchTheme, private val drawClock: Boolean) {

    private val dateElement = DateElement(context)
    private val weatherElement = WeatherElement(context)
    private val stepsBatteryElement = StepsBatteryElement(context, theme)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val swissWatch = SwissWatch()

    /**
     * The clock's redraw delay in ms.
     */
    val delay: Long
        get() = swissWatch.delay

    /**
     * scaleFactor is the wallpaper's share of the screen height. It is passed on to every element
     * and to the clock.
     */
    fun draw(context: Context, canvas: Canvas, scaleFactor: Float) {
        val theme = WatchThemeHelper.getWallpaperTheme(PreferenceHelper.getWallpaperThemeId(context))
        canvas.drawColor(theme.backgroundColor)
        // The shared text paint takes the dial colour before any element receives it.
        textPaint.color = theme.dialTint
        weatherElement.setColor(theme)
        stepsBatteryElement.setColor(theme)
        // One timestamp per frame keeps the day, month and weekday consistent across elements.
        val now = Date()

        if (PreferenceHelper.getDisplayDate(context)) {
            dateElement.draw(canvas, scaleFactor, textPaint, format("d", now), format("MMMM", now))
        }
        if (PreferenceHelper.getDisplayWeather(context)) {
            // Unit setting 1 selects Fahrenheit and any other value selects Celsius. The stored
            // temperature is rounded, so 21.6 with unit 0 shows 22°C.
            val unit = if (PreferenceHelper.getTemperatureUnit(context) == 1) "F" else "C"
            val temperature = "${PreferenceHelper.getTemperature(context).roundToInt()}°$unit"
            weatherElement.draw(context, canvas, scaleFactor, textPaint, format("EEEE", now), temperature,
                    PreferenceHelper.getWeather(context))
        }
        val drawSteps = PreferenceHelper.getDisplaySteps(context)
        val drawBattery = PreferenceHelper.getDisplayBattery(context)
        // The combined element is drawn when either flag is on, and both flags are passed so it
        // knows which values to show.
        if (drawSteps || drawBattery) {
            stepsBatteryElement.draw(canvas, scaleFactor, textPaint, PreferenceHelper.getSteps(context).toString(),
                    batteryLevel(context).toString(), drawSteps, drawBattery)
        }
        if (drawClock) {
            drawClock(context, canvas, scaleFactor, theme)
        }
    }

    private fun drawClock(context: Context, canvas: Canvas, scaleFactor: Float, theme: WatchTheme) {
        // The same size the preview gives its image view: the top share of the screen, less side
        // margins that shrink as the wallpaper grows.
        val height = getDeviceHeight() * scaleFactor
        // For scale s the argument is 1.5 − s, so s = 0.8 gives 0.7 and s = 1 gives 0.5.
        val margin = toPx(getScaledValue(Config.MIN_WATCH_MARGIN, Config.MAX_WATCH_MARGIN, 1f - scaleFactor + 0.5f))
        // The radius fits both the width less the margins and the band height. For example, a
        // 1080-wide canvas with 100 px margins and a 1200 px band gives min(440, 600) = 440.
        val radius = min((canvas.width - margin * 2) / 2f, height / 2f)
        // A radius of zero or less, from margins wider than the canvas or a zero scale, skips the
        // clock.
        if (radius <= 0f) {
            return
        }
        if (swissWatch.radius != radius) {
            swissWatch.radius = radius
        }
        swissWatch.theme = theme
        swissWatch.showSecondDial = PreferenceHelper.getDisplayWallpaperSecondDial(context)
        // The bitmap's top-left corner at (width/2 − r, band/2 − r) centres the clock across the
        // canvas and within the top band.
        canvas.drawBitmap(swissWatch.draw(), canvas.width / 2f - radius, height / 2f - radius, null)
    }

    private fun format(pattern: String, date: Date) = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /**
     * The level in percent from the sticky battery broadcast, 0 when there is none.
     */
    private fun batteryLevel(context: Context): Int {
        // Registering with a null receiver returns the sticky intent without subscribing to later
        // changes.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return 0
        val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // The percentage uses integer division, so 37 of a scale of 50 gives 74. A scale of zero
        // or less gives 0.
        return if (scale > 0) level * 100 / scale else 0
    }
}
