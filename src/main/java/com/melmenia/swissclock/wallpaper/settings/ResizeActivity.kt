/*
 * Lets the user drag a handle up and down to set the wallpaper height, with a live preview scaled
 * to match. The handle's vertical centre is the chosen height. Every move goes through resize,
 * which clamps the position, moves the OK and Cancel buttons with the handle, recomputes
 * preferredHeight and rescales the preview. OK stores preferredHeight; Cancel closes without
 * saving.
 */
package com.melmenia.swissclock.wallpaper.settings

import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.melmenia.swissclock.R
import com.melmenia.swissclock.elements.WallpaperView
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.getDeviceHeight
import com.melmenia.watch.core.toPx
import com.melmenia.watchface.swissclock.Config

class ResizeActivity : AppCompatActivity(), View.OnTouchListener {

    private var downPoint = 0f
    private val deviceHeight = getDeviceHeight()
    /**
     * Stays at the full device height until the first resize call.
     */
    private var preferredHeight = deviceHeight

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resize)
        // Runs after layout so the handle's drawable is ready; the stored height marks the
        // handle's centre, so half its intrinsic height is subtracted to get its top.
        findViewById<AppCompatImageView>(R.id.resizer).post {
            resize((PreferenceHelper.getWallpaperHeight(applicationContext) - findViewById<AppCompatImageView>(R.id.resizer).drawable.intrinsicHeight / 2).toFloat())
        }
        findViewById<AppCompatImageView>(R.id.resizer).setOnTouchListener(this)
        findViewById<AppCompatImageView>(R.id.okBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PreferenceHelper.saveWallpaperHeight(applicationContext, preferredHeight)
                finish()
            }
        })
        findViewById<AppCompatImageView>(R.id.cancelBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    /**
     * Each move shifts the handle by how far the finger moved since the last event, then resets
     * the reference point. For example, going from rawY 800 to 760 gives distance 40, and the
     * handle rises 40 px.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if(view?.id ?: -1 == findViewById<AppCompatImageView>(R.id.resizer).id) {
            event?.apply {
                when(action) {
                    MotionEvent.ACTION_DOWN -> {
                        downPoint = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val distance = downPoint - event.rawY
                        resize(findViewById<AppCompatImageView>(R.id.resizer).y - distance)
                        downPoint = event.rawY
                    }
                    else -> return false
                }
            }
        }
        return true
    }

    /**
     * The top is capped at deviceHeight minus half the handle, which keeps preferredHeight at most
     * deviceHeight. For example, with 2000 and a 100 px handle, the top stops at 1950 and the
     * height is 2000. The floor is deviceHeight * Config.MIN_SCREEN_SCALE.
     */
    private fun resize(y: Float) {
        var posY = y
        if(posY > deviceHeight.toFloat() - findViewById<AppCompatImageView>(R.id.resizer).drawable.intrinsicHeight / 2f) {
            posY = deviceHeight.toFloat() - (findViewById<AppCompatImageView>(R.id.resizer).drawable.intrinsicHeight / 2f)
        } else if(posY < deviceHeight * Config.MIN_SCREEN_SCALE) {
            posY = deviceHeight * Config.MIN_SCREEN_SCALE
        }
        findViewById<AppCompatImageView>(R.id.resizer).y = posY
        findViewById<AppCompatImageView>(R.id.okBtn).y = posY - 38f.toPx()
        findViewById<AppCompatImageView>(R.id.cancelBtn).y = posY - 38f.toPx()
        preferredHeight = (findViewById<AppCompatImageView>(R.id.resizer).y + findViewById<AppCompatImageView>(R.id.resizer).drawable.intrinsicHeight / 2).toInt()
        // The preview scale is the ratio of heights. For example, 1500 / 2000 gives 0.75.
        findViewById<WallpaperView>(R.id.surface).setScaleFactor(preferredHeight / deviceHeight.toFloat())
    }

}
