/*
 * Shows a live preview of the clock widget, redrawing a SwissWatch bitmap into the image view on a
 * loop, with buttons to open settings or close the screen. Each onResume reads the widget colours
 * and the second-dial flag from preferences, applies them to the watch, tints the buttons and
 * starts the redraw loop. onPause removes the pending redraw so the loop stops while the screen is
 * hidden.
 */
package com.melmenia.swissclock.clockwidget

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.melmenia.swissclock.clockwidget.settings.WidgetSettingsActivity
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import com.melmenia.watchface.swissclock.theme.WidgetTheme
import com.melmenia.watchface.swissclock.watch.SwissWatch

class WidgetPreviewActivity : AppCompatActivity() {
    /**
     * Built on first use, which happens inside the post in onResume after layout, so the view
     * already has its real size; the radius is half the smaller side, e.g. a 400 by 300 view gives
     * 150.
     */
    private val swissWatch: SwissWatch by lazy {
        val w = SwissWatch()
        w.radius = kotlin.math.min(findViewById<AppCompatImageView>(R.id.watchFaceImageView).width / 2F, findViewById<AppCompatImageView>(R.id.watchFaceImageView).height / 2F)
        w
    }
    private var handler = Handler()
    private var watchRunnable: Runnable = object : Runnable {
        override fun run() {
            findViewById<AppCompatImageView>(R.id.watchFaceImageView).setImageBitmap(swissWatch.draw())
            // Reschedules itself after swissWatch.delay milliseconds, so a single post keeps
            // redrawing until onPause removes it.
            handler.postDelayed(this, swissWatch.delay)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_preview)

        findViewById<AppCompatImageView>(R.id.settingsBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@WidgetPreviewActivity, WidgetSettingsActivity::class.java))
            }
        })

        findViewById<AppCompatImageView>(R.id.homeBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Deferred with post so the view is measured before swissWatch is first built; settings
        // changed in WidgetSettingsActivity take effect on return here.
        findViewById<AppCompatImageView>(R.id.watchFaceImageView).post(object : Runnable {
            override fun run() {
                val widgetClock: String = PreferenceHelper.getWidgetClock(applicationContext, WatchThemeHelper.widgetClockDefaultColor)
                val widgetSecondDial: String = PreferenceHelper.getWidgetSecondDial(applicationContext, WatchThemeHelper.widgetSecondDialDefaultColor)
                val theme = WidgetTheme(widgetClock, widgetSecondDial)
                swissWatch.theme = theme
                swissWatch.showSecondDial = PreferenceHelper.getDisplayWidgetSecondDial(applicationContext)
                handler.post(watchRunnable)

                // The buttons take the theme's dial tint so they match the clock face.
                findViewById<AppCompatImageView>(R.id.settingsBtn).drawable.setTint(swissWatch.theme.dialTint)
                findViewById<AppCompatImageView>(R.id.homeBtn).drawable.setTint(swissWatch.theme.dialTint)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(watchRunnable)
    }

}
