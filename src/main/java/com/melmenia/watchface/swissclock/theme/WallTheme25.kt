/*
 * Colors for wallpaper theme 25; its dial string is theme 21's background.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme25 {
    const val id = 25
    const val background = "#000000"
    const val dial = "#daff55"
    const val secondDial = "#daff55"
}
