/*
 * Renders an analog watch face into a square offscreen bitmap that the caller gets back from each
 * draw() call. Setting radius scales the index and the three hands and reallocates the bitmap and
 * canvas, so it must be set before draw(). Each frame reads the current time, clears the bitmap
 * and draws the index and hands. When the second hand is shown, a two-phase intro runs first,
 * driven by RadialDisplacement: the index sweeps in, then the second hand eases into place.
 */
package com.melmenia.watchface.swissclock.watch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.util.Log
import com.melmenia.watchface.swissclock.RadialDisplacement
import com.melmenia.watchface.swissclock.dials.HourDial
import com.melmenia.watchface.swissclock.dials.Index
import com.melmenia.watchface.swissclock.dials.MinuteDial
import com.melmenia.watchface.swissclock.dials.SecDial
import com.melmenia.watchface.swissclock.theme.WatchTheme
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import java.util.Calendar
import kotlin.math.roundToInt

class SwissWatch {
    companion object Config {
        const val TAG = "SwissWatch"
        const val RADIUS = 6.9445f
        const val SEC_DIAL_RADIUS = 0.9f
        const val SEC_TICK_HEIGHT = 0.375f
        const val SEC_TICK_WIDTH = 0.125f
        const val SEC_DIAL_AXIS = 3.655f
        const val HOUR_TICK_WIDTH = 0.4f
        const val HOUR_TICK_HEIGHT = 1.23f
        const val HOUR_DIAL_LENGTH = 5f
        const val MNT_DIAL_LENGTH = 7.11f
        const val SHADOW_TRANSLATE = 0.056f
        const val ONE_MIN = 1000L * 60
        const val TIK_DISPLACEMENT = 0.67f
        const val HOUR_DIAL_DISPLACEMENT = 1.2f
        const val MNT_DIAL_DISPLACEMENT = 1.3f
    }

    private  var hourHandAngle: Float = 0f
    private  var minuteHandAngle: Float = 0f
    private  var secHandAngle: Float = 0f
    private val index by lazy { Index() }
    private val hourDial by lazy { HourDial() }
    private val minuteDial by lazy { MinuteDial() }
    private val secondDial by lazy { SecDial() }
    /**
     * Only the radius setter assigns these, so calling draw() first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bitmap: Bitmap
    private lateinit var canvas: Canvas
    /**
     * Nothing in this class sets these flags back to false, so the intro runs only once per
     * instance.
     */
    private var animEnded: Boolean = false
    private var indexDrawn: Boolean = false
    var scale: Float = 1f
    var showSecondDial: Boolean = true

    var radius: Float = 0f
        set(value) {
            field = value
            // For example, radius 200 gives scale ≈ 28.8 and a 400×400 bitmap.
            scale = value / RADIUS
            index.scale = scale
            hourDial.scale = scale
            minuteDial.scale = scale
            secondDial.scale = scale
            bitmap = Bitmap.createBitmap(
                (value * 2).roundToInt(),
                (value * 2).roundToInt(),
                Bitmap.Config.ARGB_8888
            )
            canvas = Canvas(bitmap)


        }

    var theme: WatchTheme = WatchThemeHelper.getWallpaperTheme(0)
        set(value) {
            field = value
            index.color = value.dialTint
            hourDial.color = theme.dialTint
            minuteDial.color = theme.dialTint
            secondDial.color = value.secondDialTint

        }

    fun draw(): Bitmap {
        calculateHandsAngle()
        // The bitmap is reused between frames, so it must be cleared or old hand positions would
        // stay visible.
        canvas.drawColor(
            android.graphics.Color.TRANSPARENT,
            PorterDuff.Mode.CLEAR
        )
        drawBackground()
        // During the intro, drawWithAnimation draws the hands itself, so they are skipped here to
        // avoid drawing them twice.
        if (animEnded || !showSecondDial) {
            hourDial.draw(canvas, hourHandAngle)
            minuteDial.draw(canvas, minuteHandAngle)
            if (showSecondDial)
                secondDial.draw(canvas, secHandAngle)
        }
        return bitmap
    }

    private fun calculateHandsAngle() {
        val calendar = Calendar.getInstance()
        // Calendar.HOUR runs from 0 to 11, so noon and midnight both give 0.
        val hour: Int = calendar.get(Calendar.HOUR)
        val minute: Int = calendar.get(Calendar.MINUTE)
        val seconds: Int = calendar.get(Calendar.SECOND)
        val milliSec: Int = calendar.get(Calendar.MILLISECOND)
        // Hour and minute angles are in degrees. At 3:30 the hour hand is at 360·3.5/12 = 105 and
        // the minute hand at 180.
        hourHandAngle = (360f * (hour + minute.toFloat() / 60)) / 12f
        minuteHandAngle = (360f * minute.toFloat()) / 60f
        // The second angle is in radians. At 15.5 s it is 2π·15.5/60 ≈ 1.62.
        secHandAngle = ((2 * Math.PI * (seconds + (milliSec.toFloat() / 1000))) / 60).toFloat()

    }

    private fun drawBackground() {
        if (!animEnded && showSecondDial) {
            drawWithAnimation()
        } else index.draw(canvas, 360f)
    }

    private fun drawWithAnimation() {
        if (!indexDrawn) {
            val angle = RadialDisplacement.cubicIn()
            index.draw(canvas, angle)
            Log.d(TAG, "$angle")
            // Once the sweep passes a full turn, the second phase starts from a reset
            // RadialDisplacement.
            if (angle >= 2 * Math.PI) {
                indexDrawn = true
                RadialDisplacement.reset()
            }
        } else {
            index.draw(canvas, 360f)
            val cubicOut = RadialDisplacement.cubicOut(Math.toDegrees(secHandAngle.toDouble()))
            Log.d(TAG, "IndexDrawn: $cubicOut")
            hourDial.draw(canvas, hourHandAngle)
            minuteDial.draw(canvas, minuteHandAngle)
            secondDial.draw(canvas, cubicOut)
            // The intro ends when the eased second hand comes within 0.001 of its real angle.
            if ((secHandAngle - cubicOut) < 0.001) {
                animEnded = true
                RadialDisplacement.reset()
            }
        }
    }

    val delay: Long
        get() = if (showSecondDial)
            0L
        else
            ONE_MIN - (System.currentTimeMillis() % ONE_MIN)

}
