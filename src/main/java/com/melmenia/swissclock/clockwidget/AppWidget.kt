/*
 * Draws an analog clock bitmap into each home-screen widget and keeps it ticking with an alarm
 * that reschedules itself. A companion-level map holds one SwissWatch per widget id, built from
 * saved colors and sized from the widget's reported size. onEnabled creates the map, onUpdate
 * fills it lazily, size changes rebuild an entry, deletion removes entries, and onDisabled drops
 * the map. Each onUpdate draws the requested widgets and sets an exact alarm carrying
 * ACTION_CONFIG_CHANGED; onReceive turns that alarm into another onUpdate over all widget ids
 * until onDisabled cancels it.
 */
package com.melmenia.swissclock.clockwidget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import com.melmenia.swissclock.R
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.toPx
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import com.melmenia.watchface.swissclock.theme.WidgetTheme
import com.melmenia.watchface.swissclock.watch.SwissWatch
import java.util.HashMap
import kotlin.math.min

/**
 * Implementation of App Widget functionality.
 */
class AppWidget : AppWidgetProvider() {

    val tag: String = javaClass.simpleName

    companion object {

        const val ACTION_CONFIG_CHANGED: String = "com.melmenia.swissclock.clockwidget.action.APPWIDGET_UPDATE"
        const val minWidth: Int = 110
        const val minHeight = 110

        /**
         * Companion-level, so it outlives the provider instance created for each broadcast. While
         * it is null, option changes are dropped and onUpdate recreates it.
         */
        var watchFaces: MutableMap<Int, SwissWatch>? = null

        /**
         * Fallback delay in milliseconds (60000 is one minute), used when no watch face supplies
         * its own delay.
         */
        var alarmInterval: Long = 60000
    }

    /**
     * Colors and second-dial visibility are read from preferences only when a face is built, so a
     * changed setting appears only after the entry is rebuilt.
     */
    private fun newWatchFace(context: Context, width: Float, height: Float): SwissWatch {

        val hourAndMinuteColor =
            PreferenceHelper.getWidgetClock(context, WatchThemeHelper.widgetClockDefaultColor)
        val secondDialColor =
            PreferenceHelper.getWidgetSecondDial(context, WatchThemeHelper.widgetSecondDialDefaultColor)

        val displayWidgetSecondDial =
            PreferenceHelper.getDisplayWidgetSecondDial(context)

        return SwissWatch().apply {
            theme = WidgetTheme(
                hourAndMinuteColor,
                secondDialColor
            )

            // Fits the dial to the smaller side: a 300 by 200 px widget gives a radius of 100.
            radius = min(width / 2.0f, height / 2.0f)

            showSecondDial = displayWidgetSecondDial
        }
    }

    /**
     * The fixed action, request code 0 and this component make every call produce an equal
     * PendingIntent. FLAG_UPDATE_CURRENT reuses it, so setExact replaces the earlier alarm and the
     * cancel in onDisabled matches it.
     */
    private fun getAlarmPendingIntent(context: Context): PendingIntent {
        val myIntent = Intent(context, AppWidget::class.java)

        myIntent.apply {
            action = ACTION_CONFIG_CHANGED
        }

        return PendingIntent.getBroadcast(
            context, 0, myIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // super dispatches the standard widget broadcasts, such as updates and deletions; the
        // custom action is handled below.
        super.onReceive(context, intent)

        if (ACTION_CONFIG_CHANGED == intent?.action) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // Collects every instance of this provider, since the alarm broadcast carries no ids.
            // If none exist, the array is empty, nothing is drawn and no new alarm is set, which
            // ends the loop.
            val ids = appWidgetManager.getAppWidgetIds(
                ComponentName(
                    context.applicationContext,
                    AppWidget::class.java
                )
            )

            onUpdate(
                context,
                AppWidgetManager.getInstance(context),
                ids
            )
        }
    }

    override fun onEnabled(context: Context) {
        Log.d(tag, "Enabled")

        watchFaces = HashMap()
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {

        Log.d(tag, "option changed")
        // getInt returns 0 for a missing key; the minWidth fallback applies only to a null bundle,
        // whereas onUpdate also maps 0 to 110.
        val width = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: minWidth
        val height = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: minHeight

        val widthPx = width.toPx()
        val heightPx = height.toPx()

        /**
         * Remove existing watch face
         */
        if(watchFaces?.containsKey(appWidgetId) == true) {
            // The face is replaced rather than resized. The new bitmap appears only at the next
            // onUpdate, since nothing is redrawn here.
            watchFaces?.remove(appWidgetId)
        }

        /**
         * Create new watch face
         */
        watchFaces?.put(appWidgetId, newWatchFace(context, widthPx, heightPx))
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray?
    ) {

        Log.d(tag, "onUpdate")

        // One RemoteViews is reused for all widgets; each widget gets its own bitmap set just
        // before its updateAppWidget call.
        val remoteViews = RemoteViews(
            "com.melmenia.swissclockmobile", R.layout.layout_widget
        )

        // Perform this loop procedure for each App Widget that belongs to this provider
        appWidgetIds?.forEach { appWidgetId ->

            if(watchFaces == null) {
                watchFaces = HashMap()
            }

            /**
             * Create new watch face
             */
            if(watchFaces?.containsKey(appWidgetId) != true) {

                val option = appWidgetManager.getAppWidgetOptions(appWidgetId)
                val width = option?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: minWidth
                // A reported size of zero becomes 110 before toPx converts it, and the same
                // applies to the height below.
                val actualWidth = if(width == 0) minWidth else width

                val widthPx = actualWidth.toPx()
                val height = option?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: minHeight
                val actualHeight = if(height == 0) minHeight else height

                val heightPx = actualHeight.toPx()

                watchFaces?.put(appWidgetId, newWatchFace(context, widthPx, heightPx))
            }

            watchFaces?.get(appWidgetId)?.let {

                remoteViews.setImageViewBitmap(R.id.watchFace, it.draw())
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
            }

        }

        if(appWidgetIds != null && appWidgetIds.isNotEmpty()) {
            Log.d(tag, "appWidgetIds is not empty")
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = getAlarmPendingIntent(context)

            // The delay comes from whichever face the HashMap iterates first, whose order is not
            // defined, and falls back to alarmInterval otherwise. An RTC alarm is delivered only
            // once the device is awake.
            alarmManager.setExact(AlarmManager.RTC,
                System.currentTimeMillis() + (watchFaces?.values?.toTypedArray()?.get(0)?.delay ?: alarmInterval),
                pendingIntent)

        }
    }

    /**
     * Only drops cached faces; the alarm keeps running while other widgets remain.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray) {
        Log.d(tag, "onDelete")

        appWidgetIds.forEach {
            if(watchFaces?.containsKey(it) == true) {
                watchFaces?.remove(it)
            }
        }
    }

    override fun onDisabled(context: Context) {
        Log.d(tag, "onDisabled")

        watchFaces?.clear()
        watchFaces = null

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancels with an equal PendingIntent from getAlarmPendingIntent, which stops the redraw
        // loop.
        alarmManager.cancel(getAlarmPendingIntent(context))

    }
}
