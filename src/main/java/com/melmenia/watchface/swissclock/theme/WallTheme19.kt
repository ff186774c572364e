/*
 * Colors for wallpaper theme 19; its dial string is theme 20's background.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme19 {
    const val id = 19
    const val background = "#e54a60"
    const val dial = "#db053d"
    const val secondDial = "#db053d"
}
