/*
 * Colors for wallpaper theme 21; its background string is theme 25's dial.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme21 {
    const val id = 21
    const val background = "#daff55"
    const val dial = "#bddd00"
    const val secondDial = "#bddd00"
}
