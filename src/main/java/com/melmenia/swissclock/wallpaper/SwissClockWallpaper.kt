/*
 * Runs a live wallpaper whose engine paints one WallpaperDrawable onto the surface and keeps
 * repainting it while visible. Surface callbacks store the holder and draw at once. draw schedules
 * itself again after the drawable's delay, but only while visible. Hiding the wallpaper,
 * destroying the surface or destroying the engine each cancels the pending repaint. The scale is
 * read again from preferences on every frame, so a newly saved height shows on the next draw.
 */
package com.melmenia.swissclock.wallpaper

import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.getDeviceHeight
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper

/**
 * The live wallpaper: its engine draws the wallpaper with the clock at the saved height and
 * redraws after the clock's delay while visible.
 */
class SwissClockWallpaper : WallpaperService() {

    override fun onCreateEngine(): Engine = ClockEngine()

    inner class ClockEngine : Engine() {

        private val handler = Handler(Looper.getMainLooper())
        // Built on the first draw, not when the engine is created. The theme read here is fixed
        // for the drawable's life, while its draw method reads the current theme on every frame.
        private val wallpaperDrawable by lazy {
            WallpaperDrawable(applicationContext,
                    WatchThemeHelper.getWallpaperTheme(PreferenceHelper.getWallpaperThemeId(applicationContext)), true)
        }
        private var surfaceHolder: SurfaceHolder? = null
        private var visible = false
        // A single Runnable instance lets removeCallbacks cancel exactly the pending repaint.
        private val drawRunnable = Runnable { draw() }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            surfaceHolder = holder
            draw()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            surfaceHolder = holder
            draw()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            surfaceHolder = null
            // With the holder cleared and the repaint removed, no later draw touches this surface.
            handler.removeCallbacks(drawRunnable)
            super.onSurfaceDestroyed(holder)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
            if (visible) draw() else handler.removeCallbacks(drawRunnable)
        }

        override fun onDestroy() {
            visible = false
            handler.removeCallbacks(drawRunnable)
            super.onDestroy()
        }

        private fun draw() {
            // Dropping any pending repaint first keeps at most one scheduled, however many
            // callbacks call draw.
            handler.removeCallbacks(drawRunnable)
            val holder = surfaceHolder ?: return
            // lockCanvas can return null when the surface isn't ready. The frame is then skipped
            // and no repaint is scheduled.
            val canvas = holder.lockCanvas() ?: return
            try {
                val scaleFactor = PreferenceHelper.getWallpaperHeight(applicationContext) / getDeviceHeight().toFloat()
                wallpaperDrawable.draw(applicationContext, canvas, scaleFactor)
            } finally {
                // Posting in finally releases the canvas even if drawing throws.
                holder.unlockCanvasAndPost(canvas)
            }
            // When the wallpaper is not visible the loop stops here, and onVisibilityChanged(true)
            // starts it again.
            if (visible) {
                handler.postDelayed(drawRunnable, wallpaperDrawable.delay)
            }
        }
    }
}
