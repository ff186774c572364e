/*
 * Saves the watch's settings and last known readings in the app's default shared preferences, one
 * key constant per value. Each setter opens an editor, writes one typed entry and calls apply().
 * apply() updates the in-memory preferences at once and writes to disk in the background, so a
 * getter called right after a setter already sees the new value. Each getter that reads storage
 * supplies its own default for a key that was never written; the two widget colour getters take
 * that default from the caller. The object holds no state beyond the key names, so calls may come
 * in any order from any component with a Context.
 */
package com.melmenia.watch.core

import android.content.Context
import android.preference.PreferenceManager

object PreferenceHelper{

    /**
     * Each key string is the name stored on the device, so renaming one leaves values saved under
     * the old name unread and the getter falls back to its default.
     */
    private const val KEY_WEATHER = "weather"
    private const val KEY_TEMPERATURE = "temperature"
    private const val KEY_TEMP_UNIT = "temp_unit"
    private const val KEY_WALLPAPER_HEIGHT = "wallpaper_height"
    private const val KEY_PURCHASED = "purchased"
    private const val KEY_STEPS = "steps"

    private const val KEY_DISPLAY_WEATHER = "display_weather"
    private const val KEY_DISPLAY_DATE = "display_date"
    private const val KEY_DISPLAY_BATTERY = "display_battery"
    private const val KEY_DISPLAY_STEPS = "display_steps"
    private const val KEY_DISPLAY_WALLPAPER_SECOND_DIAL = "display_wallpaper_second_dial"
    private const val KEY_DISPLAY_WIDGET_SECOND_DIAL = "display_widget_second_dial"
    private const val KEY_WALLPAPER_THEME = "wallpaper_theme"
    private const val KEY_WIDGET_CLOCK = "widget_clock"
    private const val KEY_WIDGET_SECOND = "widget_second"
    /**
     * The flag is saved under "first_time", not a name matching the constant, and existing
     * installs keep their flag only while that string stays unchanged.
     */
    private const val KEY_INTRO_DONE = "first_time"

    fun savePurchased(context: Context, purchased: Boolean) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(KEY_PURCHASED, purchased)
            .apply()

    /**
     * Defaults to false, so a device that never saved the flag is treated as not purchased.
     */
    fun hasPurchased(context: Context): Boolean = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getBoolean(KEY_PURCHASED, false)

    fun saveTemperature(context: Context, temperature: Float) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putFloat(KEY_TEMPERATURE, temperature)
            .apply()

    /**
     * Returns 0f before any temperature was saved, which a caller cannot tell apart from a real
     * reading of zero.
     */
    fun getTemperature(context: Context): Float = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getFloat(KEY_TEMPERATURE, 0f)

    fun saveWeather(context: Context, weatherCondition: Int) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putInt(KEY_WEATHER, weatherCondition)
            .apply()

    /**
     * Returns 1 rather than 0 when nothing was saved; the stored number is passed through without
     * any range check.
     */
    fun getWeather(context: Context): Int = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getInt(KEY_WEATHER, 1)

    fun saveTemperatureUnit(context: Context, unit: Int) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putInt(KEY_TEMP_UNIT, unit)
            .apply()

    /**
     * Falls back to 2 on first run, and like the weather code the value is returned unchecked.
     */
    fun getTemperatureUnit(context: Context): Int = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getInt(KEY_TEMP_UNIT, 2)

    fun saveStepsCount(context: Context, steps: Int) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putInt(KEY_STEPS, steps)
            .apply()

    fun getSteps(context: Context): Int = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getInt(KEY_STEPS, 0)

    fun saveWallpaperHeight(context: Context, height: Int) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putInt(KEY_WALLPAPER_HEIGHT, height)
            .apply()

    /**
     * getDeviceHeight() is evaluated on every call, even when a height is stored, because Kotlin
     * evaluates arguments before getInt runs.
     */
    fun getWallpaperHeight(context: Context): Int = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getInt(KEY_WALLPAPER_HEIGHT, getDeviceHeight())

    fun saveDisplayWeather(context: Context, display: Boolean) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(KEY_DISPLAY_WEATHER, display)
            .apply()

    /**
     * All five display getters that read storage default to false, so weather, date, battery,
     * steps and the wallpaper second dial stay hidden until true is saved.
     */
    fun getDisplayWeather(context: Context): Boolean = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getBoolean(KEY_DISPLAY_WEATHER, false)

    fun saveDisplayDate(context: Context, display: Boolean) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(KEY_DISPLAY_DATE, display)
            .apply()

    fun getDisplayDate(context: Context): Boolean = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getBoolean(KEY_DISPLAY_DATE, false)

    fun saveDisplayBattery(context: Context, display: Boolean) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(KEY_DISPLAY_BATTERY, display)
            .apply()

    fun getDisplayBattery(context: Context): Boolean = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getBoolean(KEY_DISPLAY_BATTERY, false)

    fun saveDisplaySteps(context: Context, display: Boolean) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(KEY_DISPLAY_STEPS, display)
            .apply()

    fun getDisplaySteps(context: Context): Boolean = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getBoolean(KEY_DISPLAY_STEPS, false)

    fun saveDisplayWallpaperSecondDial(context: Context, display: Boolean) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(KEY_DISPLAY_WALLPAPER_SECOND_DIAL, display)
            .apply()

    fun getDisplayWallpaperSecondDial(context: Context): Boolean = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getBoolean(KEY_DISPLAY_WALLPAPER_SECOND_DIAL, false)

    fun saveDisplayWidgetSecondDial(context: Context, display: Boolean) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(KEY_DISPLAY_WIDGET_SECOND_DIAL, display)
            .apply()

    /* The widget second dial is always hidden, whatever is stored */
    fun getDisplayWidgetSecondDial(context : Context) : Boolean = false

    fun saveWallpaperTheme(context: Context, themeId: Int) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putInt(KEY_WALLPAPER_THEME, themeId)
            .apply()

    /**
     * Returns 0 when no theme was chosen, so theme id 0 is the first-run theme.
     */
    fun getWallpaperThemeId(context: Context) : Int = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getInt(KEY_WALLPAPER_THEME, 0)

    fun saveWidgetClock(context: Context, color: String) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putString(KEY_WIDGET_CLOCK, color)
            .apply()

    /**
     * The caller decides the colour shown before anything is saved; the stored string is returned
     * unparsed.
     */
    fun getWidgetClock(context: Context, defaultColor: String): String = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getString(KEY_WIDGET_CLOCK, defaultColor)

    fun saveWidgetSecondDial(context: Context, color: String) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putString(KEY_WIDGET_SECOND, color)
            .apply()

    fun getWidgetSecondDial(context: Context, defaultColor: String): String = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getString(KEY_WIDGET_SECOND, defaultColor)

    fun saveIntroDone(context: Context, done: Boolean) = PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(KEY_INTRO_DONE, done)
            .apply()

    /**
     * Returns false on a fresh install or after saveIntroDone(false).
     */
    fun isIntroDone(context: Context): Boolean = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getBoolean(KEY_INTRO_DONE, false)
}
