/*
 * Colors for wallpaper theme 22, parsed by Color.parseColor when the theme is built.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme22 {
    const val id = 22
    const val background = "#67ccd0"
    const val dial = "#30aaa7"
    const val secondDial = "#30aaa7"
}
