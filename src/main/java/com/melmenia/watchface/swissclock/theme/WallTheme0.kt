/*
 * Colors for wallpaper theme 0, which getWallpaperTheme also returns for unknown ids.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme0 {
    const val id = 0
    const val background: String = "#000000"
    const val dial: String = "#ffffff"
    const val secondDial: String = "#ffffff"
}
