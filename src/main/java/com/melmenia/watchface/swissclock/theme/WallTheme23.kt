/*
 * Colors for wallpaper theme 23; both tints use one shared string.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme23 {
    const val id = 23
    const val background = "#2374f7"
    const val dial = "#0058af"
    const val secondDial = "#0058af"
}
