/*
 * Colors for wallpaper theme 20; its background string is theme 19's dial.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme20 {
    const val id = 20
    const val background = "#db053d"
    const val dial = "#e45928"
    const val secondDial = "#e45928"
}
