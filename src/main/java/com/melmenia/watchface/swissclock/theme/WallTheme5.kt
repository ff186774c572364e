/*
 * Colors for wallpaper theme 5; the strings are six-digit, so parseColor yields opaque colors.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme5 {
    const val id = 5
    const val background = "#000000"
    const val dial = "#666666"
    const val secondDial = "#666666"
}
