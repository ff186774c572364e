/*
 * Colors for wallpaper theme 2; id must stay unique, since getWallpaperTheme takes the first
 * matching branch.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme2 {
    const val id = 2
    const val background = "#6F94B2"
    const val dial = "#FFFFFF"
    const val secondDial = "#FFFFFF"
}
