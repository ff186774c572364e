/*
 * Wraps one theme's hex strings as parsed ARGB Ints for the WatchTheme interface. Color.parseColor
 * throws IllegalArgumentException on a malformed string, so construction fails outright.
 */
package com.melmenia.watchface.swissclock.theme

import android.graphics.Color

class WallpaperTheme(id: Int, backgroundColor: String, dialTint: String, secondDialTint: String) : WatchTheme {
    override val id: Int
    override val backgroundColor: Int
    override val dialTint: Int
    override val secondDialTint: Int
    override val dialShadowColor: Int

    init {
        this.id = id
        this.backgroundColor = Color.parseColor(backgroundColor)
        this.dialTint = Color.parseColor(dialTint)
        this.secondDialTint = Color.parseColor(secondDialTint)
        // The shadow is fixed for every wallpaper theme and never comes from a constructor
        // argument.
        dialShadowColor = Color.parseColor("#7F000000")
    }
}
