/*
 * Colors for wallpaper theme 12, sharing its background string with theme 15.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme12 {
    const val id = 12
    const val background = "#f8004c"
    const val dial = "#ffffff"
    const val secondDial = "#ffffff"
}
