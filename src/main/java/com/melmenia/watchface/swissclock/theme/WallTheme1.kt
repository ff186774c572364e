/*
 * Colors for wallpaper theme 1; its dial strings double as widget default colors.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme1 {
    const val id = 1
    const val background = "#3F5B8E"
    const val dial = "#FFFFFF"
    const val secondDial = "#FFFFFF"
}
