/*
 * Colors for wallpaper theme 10, sharing its background string with theme 14.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme10 {
    const val id = 10
    const val background = "#031749"
    const val dial = "#FFFFFF"
    const val secondDial = "#FFFFFF"
}
