/*
 * Draws a steps row and a battery row in the bottom-left corner. Each row is a tinted icon
 * followed by text, and each can be turned off. When both are shown, the battery row is stacked
 * above the steps row; when only one is shown, it takes the bottom slot. Sizes scale with
 * scaleFactor, and the icons keep their tint in tintColor until setColor changes it.
 */
package com.melmenia.swissclock.elements

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import com.melmenia.swissclock.R
import com.melmenia.watch.core.getDeviceHeight
import com.melmenia.watch.core.getScaledValue
import com.melmenia.watch.core.toPx
import com.melmenia.watchface.swissclock.Config
import com.melmenia.watchface.swissclock.theme.WatchTheme
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper

class StepsBatteryElement(context: Context, theme: WatchTheme) {

    /**
     * The icons start with the dial tint of wallpaper theme 0 until setColor is called.
     */
    var tintColor = WatchThemeHelper.getWallpaperTheme(0).dialTint
    private val stepBound = Rect()
    private val chargeBound = Rect()
    private val percentBound = Rect()

    private val leftMargin = context.resources.getDimension(R.dimen.margin)
    private val bottomMargin = context.resources.getDimension(R.dimen.margin)

    private val gap = 8f.toPx()

    private val stepIcon: Drawable = context.resources.getDrawable(R.drawable.ic_steps, context.theme)
    private val batteryIcon: Drawable =  context.resources.getDrawable(R.drawable.ic_battery, context.theme)

    init {
        // Initialize icon tint
        stepIcon.setTint(tintColor)
        batteryIcon.setTint(tintColor)
    }

    fun setColor(watchTheme: WatchTheme) {
        // The icons are re-tinted only when the tint actually differs.
        if (watchTheme.dialTint != tintColor) {
            tintColor = watchTheme.dialTint
            stepIcon.setTint(tintColor)
            batteryIcon.setTint(tintColor)
        }
    }

    fun draw(canvas: Canvas, scaleFactor: Float, textPaint: TextPaint, steps: String, charge: String
             , drawSteps: Boolean, drawBattery: Boolean) {

        val textSize = getScaledValue(Config.STEPS_MIN_SIZE, Config.STEPS_MAX_SIZE, scaleFactor).toPx()
        val percentSize = getScaledValue(Config.PERCENTAGE_MIN_SIZE, Config.PERCENTAGE_MAX_SIZE, scaleFactor).toPx()

        val pixelGap = gap.times(scaleFactor)
        // Both icons use the battery icon size from Config.
        val iconWidth = getScaledValue(Config.BATTERY_ICON_MIN_WIDTH, Config.BATTERY_ICON_MAX_WIDTH, scaleFactor).toPx()
        val iconHeight = getScaledValue(Config.BATTERY_ICON_MIN_HEIGHT, Config.BATTERY_ICON_MAX_HEIGHT, scaleFactor).toPx()

        with(textPaint) {
            textAlign = Paint.Align.LEFT
            this.textSize = textSize

            // This stays 0 when steps are hidden. The battery branch reads it only when drawSteps
            // is true.
            var stepIconTop = 0f

            if (drawSteps) {
                val stepIconEnd = leftMargin + iconWidth
                // The bottom is anchored to the device height times scaleFactor, not to the canvas
                // height.
                val stepBottom = getDeviceHeight() * scaleFactor - bottomMargin
                stepIconTop = stepBottom - iconHeight

                stepIcon.apply {
                    setBounds(
                            leftMargin.toInt(), stepIconTop.toInt(),
                            stepIconEnd.toInt(), stepBottom.toInt()
                    )
                    draw(canvas)
                }

                getTextBounds(steps, 0, steps.length, stepBound)
                // The baseline at icon top plus text height lines the text top up with the icon
                // top.
                canvas.drawText(steps, stepIconEnd + pixelGap,
                        stepIconTop + stepBound.height(),
                        this
                )
            }

            if (drawBattery) {
                val batteryIconEnd = leftMargin + iconWidth
                val batteryBottom = if (!drawSteps) {
                    getDeviceHeight() * scaleFactor - bottomMargin
                } else {
                    // The battery icon ends 1.3 gaps above the step icon. For example, with
                    // pixelGap 8 that is 10.4 px higher.
                    stepIconTop - (1.3f * pixelGap)
                }

                val batteryIconTop = batteryBottom - iconHeight

                batteryIcon.apply {
                    setBounds(
                            leftMargin.toInt(), batteryIconTop.toInt(),
                            batteryIconEnd.toInt(), batteryBottom.toInt()
                    )
                    draw(canvas)
                }

                getTextBounds(charge, 0, charge.length, chargeBound)
                canvas.drawText(charge, batteryIconEnd + pixelGap, batteryIconTop + chargeBound.height(), this)

                // The paint keeps percentSize after this call, and the next draw resets it only
                // through textSize.
                this.textSize = percentSize
                getTextBounds("%", 0, "%".length, percentBound)
                // The "%" sits a quarter gap after the measured charge width and shares its
                // baseline, so the smaller sign lines up with the charge text.
                canvas.drawText("%", batteryIconEnd + pixelGap + chargeBound.width() + (pixelGap / 4),
                        batteryIconTop + chargeBound.height(), this)
            }
        }
    }
}
