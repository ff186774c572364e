/*
 * Colors for wallpaper theme 17; theme 18 swaps its background and dial strings.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme17 {
    const val id = 17
    const val background = "#464f3a"
    const val dial = "#d1c7b8"
    const val secondDial = "#d1c7b8"
}
