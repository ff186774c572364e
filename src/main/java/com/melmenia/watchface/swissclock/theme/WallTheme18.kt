/*
 * Colors for wallpaper theme 18, with theme 17's background and dial strings swapped.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme18 {
    const val id = 18
    const val background = "#d1c7b8"
    const val dial = "#464f3a"
    const val secondDial = "#464f3a"
}
