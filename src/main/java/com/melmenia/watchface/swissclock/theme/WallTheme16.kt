/*
 * Colors for wallpaper theme 16, turned into Ints by WallpaperTheme's parseColor calls.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme16 {
    const val id = 16
    const val background = "#ffadaf"
    const val dial = "#f7004b"
    const val secondDial = "#f7004b"
}
