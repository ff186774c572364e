/*
 * Shows a home screen whose two buttons open the wallpaper and widget preview screens, and reacts
 * to billing results for the intent that launched it. Each onStart builds a new BillingManager
 * with this activity as its listener, and onStop closes it. When purchases are reported, a premium
 * purchase is saved, the launching intent's extras are acted on once and then cleared, and the
 * free version is restored if neither a trial nor premium is reported.
 */
package com.melmenia.swissclock

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.android.billingclient.api.Purchase
import com.melmenia.swissclock.clockwidget.WidgetPreviewActivity
import com.melmenia.swissclock.wallpaper.WallpaperPreviewActivity
import com.melmenia.watch.core.NotificationHelper
import com.melmenia.watch.core.NotificationPublisher
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.resetToFreeVersion
import com.melmenia.watch.core.billing.BillingManager
import java.util.ArrayList

class HomeActivity : AppCompatActivity(), BillingManager.BillingUpdatesListener {

    val TAG = "HomeActivity"

    /**
     * Assigned in onStart; because it is lateinit, reading it before the first onStart throws.
     */
    private lateinit var iabManager: BillingManager

    companion object {
        /**
         * Boolean extra key. When it is true on the launching intent, a purchase update may post
         * the free trial notification instead of showing a notification dialog.
         */
        const val INTRO_DONE_INTENT = "intro_done"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<AppCompatButton>(R.id.wallpaperBtn).setOnClickListener {
            startActivity(Intent(this, WallpaperPreviewActivity::class.java))
        }

        findViewById<AppCompatButton>(R.id.widgetBtn).setOnClickListener {
            startActivity(Intent(this, WidgetPreviewActivity::class.java))
        }
    }

    override fun onStart() {
        super.onStart()
        iabManager = BillingManager(applicationContext, this)

    }

    override fun onSetupFinished() {
    }

    /**
     * Premium is only ever saved as true here, never as false. A user with neither a trial nor
     * premium is reset to the free version after the intent has been handled.
     */
    override fun onPurchasesUpdated(purchases: ArrayList<Purchase>) {

        if(iabManager.hasPremiumPurchased()) {
            PreferenceHelper.savePurchased(applicationContext, true)
        }

        checkIntent()

        if (!iabManager.hasFreeTrial()) {
            if (!iabManager.hasPremiumPurchased()) {
                resetToFreeVersion(applicationContext)
            }
        }
    }

    private fun checkIntent() {
        // Intro-done takes precedence: when it is set, the notification-message extra is ignored
        // even if present. The trial notification also needs no premium and an active trial.
        if (intent.getBooleanExtra(INTRO_DONE_INTENT, false)) {
            if (!iabManager.hasPremiumPurchased()) {
                if (iabManager.hasFreeTrial()) {
                    showFreeTrialNotification()
                }
            }
        } else {
            if (intent.getBooleanExtra(NotificationHelper.KEY_NOTIFICATION_INTENT, false)) {
                showNotificationMessage()
            }
        }

        /**
         * Delete all extra data from the intent, so on next launch it will not have any data in it.
         */
        intent.replaceExtras(Bundle())
    }

    private fun showFreeTrialNotification() {
        val notificationHelper = NotificationHelper(applicationContext)

        notificationHelper.push(
            10,
            notificationHelper.getFreeTrialNotification(false)
        )

        val myIntent = Intent(applicationContext, NotificationPublisher::class.java)

        // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent (same component, request
        // code 20) before creating this one, so only the newest scheduled broadcast stays valid.
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            20,
            myIntent, PendingIntent.FLAG_CANCEL_CURRENT
        )
        val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // trialPeriod is treated as milliseconds because it is added to currentTimeMillis. An RTC
        // alarm is delivered at that wall-clock time without waking a sleeping device.
        manager.setExact(
            AlarmManager.RTC,
            System.currentTimeMillis() + BillingManager.trialPeriod,
            pendingIntent
        )
    }

    private fun showNotificationMessage() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(intent.getStringExtra(NotificationHelper.KEY_NOTIFICATION_TITLE))
        builder.setMessage(intent.getStringExtra(NotificationHelper.KEY_NOTIFICATION_TEXT))
        // Read once while the dialog is built, so the button label and click action stay fixed
        // after checkIntent clears the extras.
        val isTrialEndNotification = intent.getBooleanExtra(NotificationHelper.KEY_TRIAL_END_NOTIFICATION, false)
        builder.setPositiveButton(
            if (isTrialEndNotification) "Buy" else "Ok",
            DialogInterface.OnClickListener { dialog, which ->
                if (isTrialEndNotification) {
                    // The purchase flow starts only for trial-end notifications; other
                    // notifications just close the dialog.
                    iabManager.initiatePremiumPurchase(this)
                }
                dialog.dismiss()
            })

        val dialog = builder.create()
        dialog.show()
    }

    override fun onStop() {
        // Closed before super.onStop, so the connection opened in the matching onStart does not
        // outlive the visible period.
        iabManager.closeConnection()
        super.onStop()
    }
}
