/*
 * Colors for wallpaper theme 11; dial and second dial use one shared string.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme11 {
    const val id = 11
    const val background = "#0c04af"
    const val dial = "#ffffff"
    const val secondDial = "#ffffff"
}
