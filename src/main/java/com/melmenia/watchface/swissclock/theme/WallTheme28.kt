/*
 * Colors for wallpaper theme 28, a black background with a single shared tint string.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme28 {
    const val id = 28
    const val background = "#000000"
    const val dial = "#ff6400"
    const val secondDial = "#ff6400"
}
