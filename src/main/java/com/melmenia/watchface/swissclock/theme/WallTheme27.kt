/*
 * Colors for wallpaper theme 27, one of several themes with a black background string.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme27 {
    const val id = 27
    const val background = "#000000"
    const val dial = "#004ffe"
    const val secondDial = "#004ffe"
}
