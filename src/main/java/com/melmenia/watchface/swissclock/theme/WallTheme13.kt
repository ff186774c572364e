/*
 * Colors for wallpaper theme 13, matched in getWallpaperTheme through its id constant.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme13 {
    const val id = 13
    const val background = "#ff4800"
    const val dial = "#ffffff"
    const val secondDial = "#ffffff"
}
