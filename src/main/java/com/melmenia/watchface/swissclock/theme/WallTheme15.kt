/*
 * Colors for wallpaper theme 15; same background string as theme 12.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme15 {
    const val id = 15
    const val background = "#f8004c"
    const val dial = "#950137"
    const val secondDial = "#950137"
}
