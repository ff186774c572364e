/*
 * Draws an analog clock whose index and hour, minute and second hands are recomputed from the
 * current system time on every draw. Setting radius or theme pushes a derived scale or tint into
 * each part, and start begins a run loop that invalidates the drawable every 16 ms until stop.
 */
package com.melmenia.watchface.swissclock

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.animation.AnimationUtils

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.melmenia.watchface.swissclock.dials.HourDial
import com.melmenia.watchface.swissclock.dials.Index
import com.melmenia.watchface.swissclock.dials.MinuteDial
import com.melmenia.watchface.swissclock.dials.SecDial
import com.melmenia.watchface.swissclock.theme.WatchTheme
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper

import java.util.Calendar
import kotlin.math.PI

@Deprecated(message = "")
class WatchFace: Drawable(), Animatable2Compat, Runnable {

    companion object Config {
        const val TAG = "SwissWatch"
        const val ONE_MIN: Long = 60000


        const val RADIUS = 6.9445f
        const val SHADOW_TRANSLATE = 0.056f
        const val SEC_DIAL_AXIS = 3.655f
        const val SEC_DIAL_RADIUS = 0.9f
        const val HOUR_DIAL_DISPLACEMENT = 1.2f
        const val HOUR_DIAL_LENGTH = 5f
        const val MNT_DIAL_DISPLACEMENT = 1.3f
        const val MNT_DIAL_LENGTH = 7.11f
        const val TIK_DISPLACEMENT = 0.67f
        const val SEC_TICK_WIDTH = 0.125f
        const val SEC_TICK_HEIGHT = 0.375f
        const val HOUR_TICK_HEIGHT = 1.23f
        const val HOUR_TICK_WIDTH = 0.4f

    }

    private var hourHandAngle: Float = 0f
    private var minuteHandAngle: Float = 0f
    private var secHandAngle: Float = 0f
    private var running: Boolean = false
    private var startTicks: Long = 0
    private var scale = 1f
    var radius = 1f
        set(value) {
            field = value
            // Scale relative to the RADIUS design size; for example radius 200 gives 200 / 6.9445
            // ≈ 28.8.
            scale = radius / RADIUS
            index.setScale(scale)
            hourDial.setScale(scale)
            minuteDial.setScale(scale)
            secondDial.setScale(scale)
        }

    /**
     * The initial value bypasses this setter, so the parts keep their own colors until a theme is
     * assigned.
     */
    var theme: WatchTheme = WatchThemeHelper.getWallpaperTheme(0)
        set(value) {
            field = value
            index.setColor(theme.dialTint)
            hourDial.setColor(theme.dialTint)
            minuteDial.setColor(theme.dialTint)
            secondDial.setColor(theme.secondDialTint)
        }

    /**
     * Lazy, so each part is created on first use by the radius or theme setter or by draw.
     */
    private val index by lazy {
        Index()
    }
    private val hourDial by lazy {
        HourDial()
    }
    private val minuteDial by lazy {
        MinuteDial()
    }
    private val secondDial by lazy {
        SecDial()
    }

    override fun draw(canvas: Canvas?) {
        if (canvas != null) {
            val time = Calendar.getInstance()
            // Calendar.HOUR runs 0–11, so noon and midnight both give 0.
            val hour = time.get(Calendar.HOUR)//get hour in 12h format
            val minute = time.get(Calendar.MINUTE)
            val sec = time.get(Calendar.SECOND)
            val mills = time.get(Calendar.MILLISECOND)
            // Hour and minute angles are in degrees while secHandAngle is in radians; at 3:30 the
            // hour hand is (3 + 0.5) * 30 = 105, and at 15.5 s the second hand is 15.5 * 2π / 60 ≈
            // 1.62.
            hourHandAngle = (hour + minute / 60f) * 360 / 12
            // Seconds are ignored, so the minute hand moves once per minute.
            minuteHandAngle = minute * 360f / 60f
            secHandAngle = ((sec + mills / 1000f) * PI * 2f / 60).toFloat()
            index.draw(canvas, 360f)
            hourDial.draw(canvas,hourHandAngle)
            minuteDial.draw(canvas,minuteHandAngle)
            secondDial.draw(canvas,secHandAngle)
        }
    }

    override fun setAlpha(alpha: Int) {
        throw UnsupportedOperationException()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        throw UnsupportedOperationException()
    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    override fun isRunning(): Boolean {
        return running
    }

    override fun start() {
        if (!running) {
            running = true
            startTicks = AnimationUtils.currentAnimationTimeMillis()
            // Calling run directly invalidates at once and queues the next frame.
            run()
        }
    }

    override fun stop() {
        if (running) {
            unscheduleSelf(this)
            running = false
        }
    }

    override fun clearAnimationCallbacks() {
    }

    override fun registerAnimationCallback(callback: Animatable2Compat.AnimationCallback) {
    }

    override fun unregisterAnimationCallback(callback: Animatable2Compat.AnimationCallback): Boolean {
        return false
    }

    /**
     * Each pass redraws and schedules itself 16 ms ahead, so the loop continues until stop
     * unschedules it.
     */
    override fun run() {
        invalidateSelf()
        val now = AnimationUtils.currentAnimationTimeMillis()
        scheduleSelf(this, now + 16)
    }

    fun getDelay(): Long {
        // Milliseconds left until the next whole minute of wall-clock time; at 45 000 ms past the
        // minute it returns 15 000, and exactly on the minute it returns 60 000.
        return ONE_MIN - (System.currentTimeMillis() % ONE_MIN)
    }
}
