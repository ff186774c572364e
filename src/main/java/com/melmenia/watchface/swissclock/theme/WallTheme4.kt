/*
 * Colors for wallpaper theme 4, whose values equal theme 0's strings.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme4 {
    const val id = 4
    const val background = "#000000"
    const val dial = "#ffffff"
    const val secondDial = "#ffffff"
}
