/*
 * Color contract shared by WallpaperTheme and WidgetTheme, with every color held as a parsed ARGB
 * Int.
 */
package com.melmenia.watchface.swissclock.theme

interface WatchTheme {
    val id: Int
    val backgroundColor: Int
    val dialTint: Int
    val secondDialTint: Int
    val dialShadowColor: Int
}
