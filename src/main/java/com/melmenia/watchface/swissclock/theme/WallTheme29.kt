/*
 * Colors for wallpaper theme 29, the highest id that getWallpaperTheme maps explicitly.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme29 {
    const val id = 29
    const val background = "#000000"
    const val dial = "#39fc3b"
    const val secondDial = "#39fc3b"
}
