/*
 * Draws a WallpaperDrawable, clock included, into this view at a settable scale. The starting
 * scale is the saved wallpaper height over the device height, and setScaleFactor replaces it and
 * asks for a redraw.
 */
package com.melmenia.swissclock.elements

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.melmenia.swissclock.wallpaper.WallpaperDrawable
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.getDeviceHeight
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper

/**
 * Shows the wallpaper, clock included, at a share of the screen.
 */
class WallpaperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val wallpaperDrawable = WallpaperDrawable(context.applicationContext,
            WatchThemeHelper.getWallpaperTheme(PreferenceHelper.getWallpaperThemeId(context)), true)

    /**
     * For example, a saved height of 1200 on a 2400-high screen gives 0.5.
     */
    private var scaleFactor = PreferenceHelper.getWallpaperHeight(context) / getDeviceHeight().toFloat()

    fun setScaleFactor(scaleFactor: Float) {
        this.scaleFactor = scaleFactor
        // Without invalidate, the new scale would only show on the next redraw from some other
        // cause.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        wallpaperDrawable.draw(context.applicationContext, canvas, scaleFactor)
    }
}
