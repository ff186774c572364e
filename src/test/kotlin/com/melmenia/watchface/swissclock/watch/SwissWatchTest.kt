/*
 * Draws a SwissWatch of radius 200 in theme 14 with Robolectric's native graphics and saves the
 * bitmap as target/swiss-watch.png. It then samples pixels along rays from the centre, in dial
 * units multiplied by watch.scale. The hands must stand at the angles of the current time, with
 * minute ticks every 6° and hour ticks every 30°.
 */
package com.melmenia.watchface.swissclock.watch

import android.graphics.Bitmap
import com.melmenia.swissclock.ManifestProvidersTestRunner
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

@RunWith(ManifestProvidersTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SwissWatchTest {

    @Test
    fun ticksAndHandsStandWhereTheTimePutsThemInTheThemeColour() {
        val watch = SwissWatch().apply { radius = 200f; theme = WatchThemeHelper.getWallpaperTheme(14); showSecondDial = false }
        val now = Calendar.getInstance()
        val bitmap = watch.draw()
        File("target/swiss-watch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val minute = now.get(Calendar.MINUTE) * 6f
        // Calendar.HOUR runs from 0 to 11, and the hour hand moves half a degree per minute. At
        // 3:20 the hour hand is at (3 + 20/60) × 30 = 100° and the minute hand at 120°.
        val hour = (now.get(Calendar.HOUR) + now.get(Calendar.MINUTE) / 60f) * 30f

        // Is the pixel [units] from the centre, clockwise [degrees] from 12, in the dial colour?
        fun pixelAt(units: Float, degrees: Int): Int {
            val a = Math.toRadians(degrees.toDouble())
            val r = units * watch.scale
            // Uses sine for x and minus cosine for y, because y grows downwards; the rays start at
            // (200, 200).
            return bitmap.getPixel((200 + r * sin(a)).toInt(), (200 - r * cos(a)).toInt())
        }
        fun dialAt(units: Float, degrees: Int) = pixelAt(units, degrees) == watch.theme.dialTint
        // Folds the difference into -180..180. For example, degrees 2 against a hand at 358 gives
        // (2 - 358 + 540) % 360 - 180 = 4, which is within 10.
        fun near(degrees: Int, hand: Float) = abs((degrees - hand + 540) % 360 - 180) < 10

        // Where the hands overlap, the minute hand's shadow may darken the hour hand beneath it.
        val hourHandShown = if (near(hour.toInt(), minute)) pixelAt(3f, hour.toInt()) != 0 else dialAt(3f, hour.toInt())
        assertEquals("hour hand at $hour°", true, hourHandShown)
        assertEquals("minute hand at $minute°", true, dialAt(4.5f, minute.toInt()))
        for (d in 0 until 360 step 3) {
            if (near(d, minute)) continue
            // Sampling every 3° puts odd multiples of 3 between minute ticks, where the dial
            // colour must be absent.
            assertEquals("minute tick at $d°", d % 6 == 0, dialAt(6.1f, d))
            assertEquals("hour tick at $d°", d % 30 == 0, dialAt(5.6f, d))
            assertEquals("only the minute hand reaches 4.5 units, at $d°", false, dialAt(4.5f, d))
            if (!near(d, hour)) assertEquals("no hand at $d°", false, dialAt(3f, d))
        }
    }
}
