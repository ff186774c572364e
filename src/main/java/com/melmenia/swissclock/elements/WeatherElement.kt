/*
 * Draws the day text at the top-left, a square weather icon below it and the temperature to the
 * icon's right. The icon drawable comes from an integer condition code, is reloaded only when that
 * code changes and is tinted with the cached tintColor. setColor re-tints whichever drawable is
 * current.
 */
package com.melmenia.swissclock.elements

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.core.content.res.ResourcesCompat
import com.melmenia.swissclock.R
import com.melmenia.watch.core.getScaledValue
import com.melmenia.watch.core.toPx
import com.melmenia.watchface.swissclock.Config
import com.melmenia.watchface.swissclock.theme.WatchTheme
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper

class WeatherElement(context: Context) {

    private val textSize = context.resources.getDimension(R.dimen.smallText)

    private val leftMargin = context.resources.getDimension(R.dimen.margin)
    private val topMargin = context.resources.getDimension(R.dimen.marginWithStatusBar)

    private val gap = 8f.toPx()

    private val iconDimen = 45f.toPx()

    private var weatherIcon: Drawable = context.resources.getDrawable(R.drawable.ic_sun, context.theme)
    var tintColor = WatchThemeHelper.getWallpaperTheme(0).dialTint
    /**
     * This starts at 1 to match the ic_sun drawable loaded above, so a first draw with condition 1
     * does not reload the icon.
     */
    private var weatherCondition = 1

    private val dayBound = Rect()
    private val tempBound = Rect()

    init {
        // Initialize icon tint
        weatherIcon.setTint(tintColor)
    }

    fun setColor(watchTheme: WatchTheme) {
        if (watchTheme.dialTint != tintColor) {
            tintColor = watchTheme.dialTint
            weatherIcon.setTint(tintColor)
        }
    }

    fun draw(appContext: Context, canvas: Canvas, scaleFactor: Float, textPaint: TextPaint,
                     day: String, temperature: String, weatherCondition: Int) {
        // Switching drawables is skipped unless the code changed. The new code is stored before
        // loading, so the next comparison uses it.
        if (this.weatherCondition != weatherCondition) {
            this.weatherCondition = weatherCondition
            adjustWeatherIcon(appContext)
        }

        val textSize = getScaledValue(Config.DAY_MIN_SIZE, Config.DAY_MAX_SIZE, scaleFactor).toPx()
        val pixelGap = gap.times(scaleFactor)
        val iconSize = getScaledValue(Config.WEATHER_ICON_MIN_SIZE, Config.WEATHER_ICON_MAX_SIZE, scaleFactor).toPx()

        with(textPaint) {
            textAlign = Paint.Align.LEFT
            this.textSize = textSize
            getTextBounds(day, 0, day.length, dayBound)
            canvas.drawText(day, leftMargin, dayBound.height() + topMargin, this)

            // For example, with topMargin 24, pixelGap 8 and day height 30, the icon top is at 62.
            val iconTop = topMargin + pixelGap + dayBound.height()
            val iconEnd = leftMargin + iconSize

            weatherIcon.apply {
                // The icon is square, iconSize on each side, below the day line.
                setBounds(
                        leftMargin.toInt(), iconTop.toInt(),
                        iconEnd.toInt(), iconTop.plus(iconSize).toInt()
                )
                draw(canvas)
            }

            getTextBounds(temperature, 0, temperature.length, tempBound)
            // The temperature baseline is one gap lower than the icon top plus the text height.
            canvas.drawText(temperature, iconEnd + pixelGap, iconTop + tempBound.height() + pixelGap, this)
        }
    }

    private fun adjustWeatherIcon(appContext: Context) {
        // Codes 1 to 9 each map to a drawable, and any other value falls back to ic_sun.
        val icon = when (weatherCondition) {
            1 -> R.drawable.ic_sun
            2 -> R.drawable.ic_cloudy
            3 -> R.drawable.ic_fog
            4 -> R.drawable.ic_haze
            5 -> R.drawable.ic_icy
            6 -> R.drawable.ic_rain
            7 -> R.drawable.ic_snow
            8 -> R.drawable.ic_storm
            9 -> R.drawable.ic_wind
            else -> R.drawable.ic_sun
        }

        val weatherIcon = ResourcesCompat.getDrawable(appContext.resources, icon, appContext.theme)
        // If no drawable is returned, the old icon stays. weatherCondition has already been
        // updated, so no retry happens until the code changes again.
        weatherIcon?.let {
            this.weatherIcon = it
            // A freshly loaded drawable needs the current tint applied.
            this.weatherIcon.setTint(tintColor)
        }
}
}
