/*
 * Draws an analogue clock into each home-screen widget as a bitmap and keeps it ticking with a
 * self-rescheduling exact alarm. A process-wide map holds one SwissWatch per widget id. onUpdate
 * creates missing faces lazily, draws each into the layout and schedules an alarm whose
 * ACTION_CONFIG_CHANGED broadcast returns to onReceive. onReceive rebuilds every face through
 * onAppWidgetOptionsChanged, so colours and sizes are reread, then calls onUpdate to redraw and
 * schedule the next tick. onDisabled clears the map and cancels the alarm, ending the loop.
 */
package com.melmenia.watch.core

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

import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import com.melmenia.watchface.swissclock.theme.WidgetTheme
import com.melmenia.watchface.swissclock.watch.SwissWatch

import kotlin.math.min

class SwissClockWidget : AppWidgetProvider() {

    /**
     * Colours come from PreferenceHelper with the theme helper's defaults, and the radius is half
     * the smaller side: a 300 by 200 pixel widget gives min(150, 100) = 100, so the dial fits.
     */
    private fun newWatchFace(context: Context, width : Float, height: Float) : SwissWatch {
        val widgetClockColor = PreferenceHelper.getWidgetClock(
                context = context,
                defaultColor = WatchThemeHelper.widgetClockDefaultColor
        )
        val widgetSecondDialColor = PreferenceHelper.getWidgetSecondDial(
                context = context,
                defaultColor = WatchThemeHelper.widgetSecondDialDefaultColor
        )

        val displaySecondDial = PreferenceHelper.getDisplayWidgetSecondDial(context)

        val theme = WidgetTheme(
                dialTint = widgetClockColor,
                secondDialTint = widgetSecondDialColor
        )


        return SwissWatch().apply {
            this.theme = theme
            this.radius = min(width/2, height/2)
            this.showSecondDial = displaySecondDial
        }
    }

    /**
     * Every call builds an equal intent (same component, same action, request code 0), so the
     * system returns the same PendingIntent. That lets setExact in onUpdate replace the previous
     * alarm and lets cancel in onDisabled find it.
     */
    private fun getAlarmPendingIntent(context: Context) : PendingIntent{
        val intent = Intent(context, SwissClockWidget::class.java)
        intent.action = ACTION_CONFIG_CHANGED
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    val tag = this::class.java.simpleName

    /**
     * The superclass dispatches the standard widget broadcasts to the other callbacks; past the
     * check below, this override acts only on ACTION_CONFIG_CHANGED, and a null intent or action
     * makes equals false and returns early.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        context ?: return
        val app = context.applicationContext
                ?.takeIf {
                    ACTION_CONFIG_CHANGED.equals(intent?.action)
                } ?: return

        /* Refresh appwidget for every ongoing widget */
        val appWidgetManager = AppWidgetManager.getInstance(app)
        val ids = appWidgetManager.getAppWidgetIds(
                ComponentName(app, SwissClockWidget::class.java)
        )

        // Faces are rebuilt before the redraw below so that a changed colour or size takes effect
        // on this tick rather than keeping the cached face.
        ids?.let {
            for (id in ids) {
                onAppWidgetOptionsChanged(
                        app,
                        appWidgetManager,
                        id,
                        appWidgetManager.getAppWidgetOptions(id)
                )
            }
        }

        // A null ids array is allowed here, because onUpdate skips both drawing and scheduling for
        // null.
        this.onUpdate(
                app,
                AppWidgetManager.getInstance(app),
                ids
        )

    }

    override fun onEnabled(context: Context?) {
        Log.d(tag, "Enabled")
        watchFaces = mutableMapOf()
    }

    override fun onUpdate(
            context: Context?,
            appWidgetManager: AppWidgetManager?,
            appWidgetIds: IntArray?
    ) {
        Log.d(tag, "onUpdate")
        val app = context
                ?.applicationContext
                ?: return

        appWidgetManager ?: return

        val views = RemoteViews(
                app.packageName,
                R.layout.layout_widget
        )

                appWidgetIds?.forEach {
                    /* Create a new watch face if none is stored for this widget */
                    if (watchFaces == null)
                        watchFaces = mutableMapOf()
                    if (watchFaces?.containsKey(it) == false) {
                        val options = appWidgetManager
                                .getAppWidgetOptions(it)

                        // A missing option reads as 0 and is replaced by minWidth (110 dp) before
                        // going through toPx; the height below falls back the same way.
                        val width = toPx(options
                                ?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                                .takeIf { it != 0 }
                                ?: minWidth)

                        val height = toPx(options
                                ?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
                                .takeIf { it != 0 }
                                ?: minHeight)

                        watchFaces?.put(
                                it,
                                newWatchFace(
                                        app,
                                        width.toFloat(),
                                        height.toFloat()
                                )
                        )
                    }

                    // When the face is absent or draw returns null, no update is sent and that
                    // widget keeps its previous image.
                    watchFaces
                            ?.get(it)
                            ?.draw()
                            ?.also {bmp ->
                                views.setImageViewBitmap(
                                        R.id.watchFace,
                                        bmp
                                )
                                appWidgetManager.updateAppWidget(
                                        it,
                                        views
                                )
                            }
                }
        appWidgetIds
                ?.takeIf {
                    it.isNotEmpty()
                }
                ?.let {
                    /* Schedule the next widget update */
                    val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    val pendingIntent = getAlarmPendingIntent(app)

                    // Uses the delay of the first face in insertion order, which mutableMapOf
                    // keeps, for all widgets; alarmInterval (60000 ms) applies when the map is
                    // null.
                    val delay = watchFaces
                            ?.values
                            ?.toTypedArray()
                            ?.get(0)
                            ?.delay ?: alarmInterval

                    // RTC uses wall-clock time and does not wake a sleeping device, so with a
                    // 60000 ms delay the tick is due one minute from now or at the next wake-up
                    // after that.
                    alarmManager
                            .setExact(
                                    AlarmManager.RTC,
                                    System.currentTimeMillis() + delay,
                                    pendingIntent
                            )
                }
    }

    /**
     * Replaces the face for one id using the new size but does not redraw; the new face is shown
     * on the next onUpdate, which onReceive calls straight after.
     */
    override fun onAppWidgetOptionsChanged(
            context: Context?,
            appWidgetManager: AppWidgetManager?,
            appWidgetId: Int,
            newOptions: Bundle?
    ) {
        Log.d(tag, "option changed")
        val app = context
                ?.applicationContext ?: return

        val width = toPx(newOptions
                ?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).takeIf { it != 0 } ?: minWidth)

        val height = toPx(newOptions
                ?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).takeIf { it != 0 } ?: minHeight)

        // When watchFaces is null, both the removal and the put below are skipped and the new face
        // is dropped, leaving onUpdate to create one lazily.
        if (watchFaces?.containsKey(appWidgetId) == true) {
            /* Recreate the watchface if user resize the widget */
            watchFaces?.remove(appWidgetId)
        }

        /* Save the watchface to the collection */
        newWatchFace(
                app,
                width.toFloat(),
                height.toFloat()
        ).let {wf ->
            watchFaces?.put(
                    appWidgetId,
                    wf
            )
        }

    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray) {
        Log.d(tag, "onDelete")
        /* Remove watchface on every destroyed widget */
        appWidgetIds
                .forEach {
                    if (watchFaces?.containsKey(it) == true)
                        watchFaces?.remove(it)
                }
    }

    /**
     * Runs after the last instance is removed: the map is emptied and nulled, and the equal
     * PendingIntent cancels the alarm so no further ticks arrive.
     */
    override fun onDisabled(context: Context) {
        Log.d(tag, "onDisabled")
        watchFaces?.clear()
        watchFaces = null
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                .cancel(getAlarmPendingIntent(context))
    }

    companion object {
        /**
         * Kept in the companion because a manifest receiver gets a new instance for each
         * broadcast, so instance fields would not survive between callbacks; keys are app widget
         * ids.
         */
        var watchFaces : MutableMap<Int, SwissWatch>? = null
        var alarmInterval = 60 * 1000L /* Milis */
        const val minWidth = 110 /* DP */
        const val minHeight = 110 /* DP */
        const val ACTION_CONFIG_CHANGED = "com.melmenia.swissclock.clockwidget.action.APPWIDGET_UPDATE"
    }
}
