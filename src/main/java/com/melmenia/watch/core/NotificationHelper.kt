/*
 * Builds and posts the app's notifications on a single default channel. On API 26 and above, call
 * createChannels before pushing, because the builder targets that channel id.
 * getFreeTrialNotification builds the trial reminder, and tapping it opens the launcher activity
 * with extras that describe the notification. push and cancel then post or remove it through the
 * system NotificationManager.
 */
package com.melmenia.watch.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import java.util.Random
import kotlin.math.abs

class NotificationHelper(private val appContext: Context) {

    private val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val defaultChannelId = "SwissClockMobile"
    private val defaultChannelName = "General"

    fun createChannels() {
        // The channel is created only when it is absent, so repeated calls do nothing. Below API
        // 26 there are no channels and the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isChannelExist(defaultChannelId)) {
            val channel = NotificationChannel(defaultChannelId, defaultChannelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun getFreeTrialNotification(trialEnded: Boolean): Notification {
        // trialEnded chooses between the trial-over message and the trial-start message; the same
        // text is used for the notification and the intent extras.
        val text = if (trialEnded) {
            "Your 24 hours free trial is now over. But good news : you can enjoy a lifetime of amazing colors by going premium now !"
        } else {
            "Try all premium features for 24 hours from installation. Enjoy !"
        }

        val nb = NotificationCompat.Builder(appContext, defaultChannelId)
                .setContentTitle("Free trial")
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)

        // Get the app's launch intent from package manager
        val intent = appContext.packageManager.getLaunchIntentForPackage("com.melmenia.swissclockmobile")
        // These extras tell the opened activity that it came from a notification and let it show
        // the title, the text and whether the trial has ended.
        intent.apply {
            putExtra(KEY_NOTIFICATION_INTENT, true)
            putExtra(KEY_NOTIFICATION_TITLE, "Free trial")
            putExtra(KEY_NOTIFICATION_TEXT, text)
            putExtra(KEY_TRIAL_END_NOTIFICATION, trialEnded)
        }

        val resultPendingIntent = TaskStackBuilder.create(appContext)?.run {
            addNextIntentWithParentStack(intent)
            // A random request code from 0 to 99 usually gives a separate PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces the extras of one that already matches.
            val requestCode = abs(Random().nextInt(100))
            getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        nb.setContentIntent(resultPendingIntent)

        return nb.build()
    }

    fun push(id: Int, notification: Notification) {
        // Id 0 picks a random id from 0 to 999, so such notifications usually stack. Any other id
        // replaces the earlier notification with that id; for example, calling push(20, n) twice
        // shows only one.
        val notificationId = when (id) {
            0 -> abs(Random().nextInt(1000))
            else -> id
        }

        notificationManager.notify(notificationId, notification)
    }

    fun cancel(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun isChannelExist(channelId: String) =
            try {
                // Any exception during the lookup counts as the channel not existing, so creation
                // is attempted.
                notificationManager.getNotificationChannel(channelId) != null
            } catch (ignored: Exception) {
                false
            }

    companion object {

        const val KEY_NOTIFICATION_INTENT = "notification_intent"
        const val KEY_NOTIFICATION_TITLE = "notification_title"
        const val KEY_NOTIFICATION_TEXT = "notification_text"
        const val KEY_TRIAL_END_NOTIFICATION = "trail_end_notification"
    }
}
