/*
 * Produces easing angles in radians from one shared step counter: every call to any easing
 * function advances startTime by 16 before computing, so all of them share progress until reset
 * sets it back to zero.
 */
package com.melmenia.watchface.swissclock

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object RadialDisplacement {
    private var startTime: Int = 0
    private const val duration: Int = 1000

    fun sineIn(): Float {
        startTime += 16
        val fraction = startTime.toDouble() / duration
        return Math.toRadians(360 - 360 * (cos(fraction * PI / 2))).toFloat()
    }
    fun sineOut(c: Double): Float {
        startTime += 16
        // Unlike the others this divides by 800, so sineOut returns c degrees (in radians) after
        // 50 calls, since 50 * 16 = 800 and sin(π/2) = 1.
        val fraction = startTime.toDouble() / 800.0
        return Math.toRadians(c * sin(fraction * PI / 2)).toFloat()
    }

    fun cubicIn(): Float {
        startTime += 16
        val fraction = startTime.toDouble() / duration
        return Math.toRadians(360 * fraction * fraction * fraction).toFloat()
    }

    fun cubicOut(c: Double): Float {
        startTime += 16
        val fraction = startTime.toDouble() / duration - 1.0
        return Math.toRadians(c * (fraction * fraction * fraction + 1)).toFloat()
    }

    fun reset() {
        startTime = 0
    }

}
