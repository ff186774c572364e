/*
 * Colors for wallpaper theme 14; its tint strings equal those of theme 26.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme14 {
    const val id = 14
    const val background = "#031749"
    const val dial = "#fc004b"
    const val secondDial = "#fc004b"
}
