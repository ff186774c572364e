/*
 * Colors for wallpaper theme 6; its background string equals WidgetTheme's fixed background.
 */
package com.melmenia.watchface.swissclock.theme

object WallTheme6 {
    const val id = 6
    const val background = "#303030"
    const val dial = "#88888A"
    const val secondDial = "#88888A"
}
