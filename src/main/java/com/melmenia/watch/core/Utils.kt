package com.melmenia.watch.core

import android.content.Context
import com.melmenia.watchface.swissclock.Config
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper

/**
 * dp to px by the screen density.
 */
fun Float.toPx(): Float = this * App.instance.resources.displayMetrics.density

fun Int.toPx(): Float = toFloat().toPx()

@JvmName("toPxOf")
fun toPx(dp: Float): Float = dp.toPx()

@JvmName("toPxOf")
fun toPx(dp: Int): Float = dp.toPx()

/**
 * The screen's size in px.
 */
val deviceHeight: Int
    @JvmName("deviceHeight") get() = App.instance.resources.displayMetrics.heightPixels

val deviceWidth: Int
    get() = App.instance.resources.displayMetrics.widthPixels

fun getDeviceHeight(): Int = deviceHeight

/**
 * Maps the scale factor, the wallpaper height's share of the screen from Config.MIN_SCREEN_SCALE
 * to 1, straight onto min..max.
 */
fun getScaledValue(min: Float, max: Float, scaleFactor: Float): Float =
        min + (max - min) * (scaleFactor - Config.MIN_SCREEN_SCALE) / (1f - Config.MIN_SCREEN_SCALE)

/**
 * Puts back what only premium may choose and stores purchased as false.
 */
fun Context.resetToFreeVersion() {
    PreferenceHelper.saveWallpaperTheme(this, 0)
    PreferenceHelper.saveWidgetClock(this, WatchThemeHelper.widgetClockDefaultColor)
    PreferenceHelper.saveWidgetSecondDial(this, WatchThemeHelper.widgetSecondDialDefaultColor)
    PreferenceHelper.savePurchased(this, false)
}

@JvmName("resetContextToFreeVersion")
fun resetToFreeVersion(context: Context) = context.resetToFreeVersion()
