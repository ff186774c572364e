/*
 * Colors for wallpaper theme 24, kept as hex strings until WallpaperTheme parses them.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme24 {
    const val id = 24
    const val background = "#4d4d4d"
    const val dial = "#333333"
    const val secondDial = "#333333"
}
