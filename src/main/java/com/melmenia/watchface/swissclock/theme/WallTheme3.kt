/*
 * Colors for wallpaper theme 3, using theme 4's background and dial values swapped.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme3 {
    const val id = 3
    const val background = "#FFFFFF"
    const val dial = "#000000"
    const val secondDial = "#000000"
}
