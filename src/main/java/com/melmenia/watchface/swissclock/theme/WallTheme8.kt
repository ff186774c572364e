/*
 * Colors for wallpaper theme 8, turned into a WallpaperTheme by its id in getWallpaperTheme.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme8 {
    const val id = 8
    const val background = "#CDCDCD"
    const val dial = "#888888"
    const val secondDial = "#888888"
}
