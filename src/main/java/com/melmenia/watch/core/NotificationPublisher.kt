/*
 * Handles the broadcast that ends the free trial. If no purchase is stored, it resets premium
 * settings, posts the trial-over notification and asks any placed clock widgets to refresh.
 */
package com.melmenia.watch.core

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class NotificationPublisher : BroadcastReceiver() {

    override fun onReceive(receiverContext: Context?, intent: Intent?) {
        // Get context of receiver
        val context = receiverContext?.applicationContext

        if (context != null) {
            // Check if user purchase premium
            if (!PreferenceHelper.hasPurchased(context)) {
                // Reset premium settings
                resetToFreeVersion(context)

                // Remind user that his trial is over
                NotificationHelper(context).apply {
                    val notification = getFreeTrialNotification(true)
                    // The fixed id 20 makes a repeated broadcast replace the earlier reminder
                    // rather than add a second one.
                    push(20, notification)
                }

                // Update widget
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val ids = appWidgetManager?.getAppWidgetIds(ComponentName(context, SwissClockWidget::class.java)) ?: intArrayOf()

                // The refresh is broadcast only when at least one widget is placed; a missing
                // AppWidgetManager gives an empty array, so the refresh is skipped.
                if (ids.isNotEmpty()) {
                    val nextIntent = Intent(receiverContext, SwissClockWidget::class.java)
                    nextIntent.action = SwissClockWidget.ACTION_CONFIG_CHANGED
                    context.sendBroadcast(nextIntent)
                }
            }
        }
    }
}
