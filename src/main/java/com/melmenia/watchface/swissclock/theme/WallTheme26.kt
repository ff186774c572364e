/*
 * Colors for wallpaper theme 26; its tint strings equal those of theme 14.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme26 {
    const val id = 26
    const val background = "#000000"
    const val dial = "#fc004b"
    const val secondDial = "#fc004b"
}
