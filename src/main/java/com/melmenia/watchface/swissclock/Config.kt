/*
 * Holds the size constants for the face's text and icons as MIN/MAX float pairs, along with bounds
 * for the watch margin and a lowest screen scale.
 */
package com.melmenia.watchface.swissclock

object Config {

    // Icon sizes and Not Complication Slots sizes
    const val DATE_MIN_SIZE = 68f
    const val DATE_MAX_SIZE = 105f
    const val TEMPERATURE_MIN_SIZE = 20f
    const val TEMPERATURE_MAX_SIZE = 30f
    const val DAY_MIN_SIZE = 20f
    const val DAY_MAX_SIZE = 30f
    const val MONTH_MIN_SIZE = 20f
    const val MONTH_MAX_SIZE = 30f
    const val PERCENTAGE_MIN_SIZE = 20f
    const val PERCENTAGE_MAX_SIZE = 30f
    const val WEATHER_ICON_MIN_SIZE = 22f
    const val WEATHER_ICON_MAX_SIZE = 34f
    const val STEPS_MIN_SIZE = 33f
    const val STEPS_MAX_SIZE = 50f
    const val BATTERY_MIN_SIZE = 33f
    const val BATTERY_MAX_SIZE = 50f
    const val BATTERY_ICON_MIN_WIDTH = 16f
    const val BATTERY_ICON_MAX_WIDTH = 24f
    const val BATTERY_ICON_MIN_HEIGHT = 26f
    const val BATTERY_ICON_MAX_HEIGHT = 40f
    const val MIN_WATCH_MARGIN = 16f
    const val MAX_WATCH_MARGIN = 85f
    /**
     * A single lower limit on screen scale, with no matching maximum unlike the pairs above.
     */
    const val MIN_SCREEN_SCALE = 0.5f
}
