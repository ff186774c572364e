/*
 * Colors for wallpaper theme 7 in uppercase hex, which parseColor accepts just like lowercase.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme7 {
    const val id = 7
    const val background = "#818183"
    const val dial = "#4C4B51"
    const val secondDial = "#4C4B51"
}
