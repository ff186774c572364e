/*
 * Colors for wallpaper theme 9; these are const vals, so they can serve as when branch keys.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme9 {
    const val id = 9
    const val background = "#013016"
    const val dial = "#FFFFFF"
    const val secondDial = "#FFFFFF"
}
