/*
 * Maps a stored theme id to a WatchTheme whose colors come from the matching WallThemeN object,
 * and exposes theme 1's dial and second-dial strings as widget defaults. getWallpaperTheme creates
 * a new WallpaperTheme on every call. The hex strings are therefore parsed again each time, and
 * callers never receive a shared instance. Ids outside 0 to 29 fall back to theme 0 and do not
 * fail.
 */
package com.melmenia.watchface.swissclock.theme

object WatchThemeHelper {

    /**
     * Returned as a raw hex string, not a parsed Int, so callers must parse it themselves. With
     * theme 1 it currently equals widgetClockDefaultColor.
     */
    val widgetSecondDialDefaultColor: String
        get() = WallTheme1.secondDial

    /**
     * The getter reads WallTheme1.dial on each access, so editing WallTheme1 also changes the
     * widget default.
     */
    val widgetClockDefaultColor: String
        get() = WallTheme1.dial

    /**
     * Example: id 14 yields the background from #031749 with both tints from #fc004b, while id -1
     * or 30 yields theme 0's black background and white tints. Each WallThemeN.id is a const val,
     * so every branch compares against a compile-time constant.
     */
    fun getWallpaperTheme(id: Int): WatchTheme {
        // These branches must stay in sync with the WallThemeN objects, because a new theme object
        // is unreachable until a branch is added here. The else branch maps unknown ids to theme 0
        // without any error, and the returned theme reports id 0 rather than the requested id.
        return when (id) {
            WallTheme0.id -> WallpaperTheme(WallTheme0.id, WallTheme0.background, WallTheme0.dial, WallTheme0.secondDial)
            WallTheme1.id -> WallpaperTheme(WallTheme1.id, WallTheme1.background, WallTheme1.dial, WallTheme1.secondDial)
            WallTheme2.id -> WallpaperTheme(WallTheme2.id, WallTheme2.background, WallTheme2.dial, WallTheme2.secondDial)
            WallTheme3.id -> WallpaperTheme(WallTheme3.id, WallTheme3.background, WallTheme3.dial, WallTheme3.secondDial)
            WallTheme4.id -> WallpaperTheme(WallTheme4.id, WallTheme4.background, WallTheme4.dial, WallTheme4.secondDial)
            WallTheme5.id -> WallpaperTheme(WallTheme5.id, WallTheme5.background, WallTheme5.dial, WallTheme5.secondDial)
            WallTheme6.id -> WallpaperTheme(WallTheme6.id, WallTheme6.background, WallTheme6.dial, WallTheme6.secondDial)
            WallTheme7.id -> WallpaperTheme(WallTheme7.id, WallTheme7.background, WallTheme7.dial, WallTheme7.secondDial)
            WallTheme8.id -> WallpaperTheme(WallTheme8.id, WallTheme8.background, WallTheme8.dial, WallTheme8.secondDial)
            WallTheme9.id -> WallpaperTheme(WallTheme9.id, WallTheme9.background, WallTheme9.dial, WallTheme9.secondDial)
            WallTheme10.id -> WallpaperTheme(WallTheme10.id, WallTheme10.background, WallTheme10.dial, WallTheme10.secondDial)
            WallTheme11.id -> WallpaperTheme(WallTheme11.id, WallTheme11.background, WallTheme11.dial, WallTheme11.secondDial)
            WallTheme12.id -> WallpaperTheme(WallTheme12.id, WallTheme12.background, WallTheme12.dial, WallTheme12.secondDial)
            WallTheme13.id -> WallpaperTheme(WallTheme13.id, WallTheme13.background, WallTheme13.dial, WallTheme13.secondDial)
            WallTheme14.id -> WallpaperTheme(WallTheme14.id, WallTheme14.background, WallTheme14.dial, WallTheme14.secondDial)
            WallTheme15.id -> WallpaperTheme(WallTheme15.id, WallTheme15.background, WallTheme15.dial, WallTheme15.secondDial)
            WallTheme16.id -> WallpaperTheme(WallTheme16.id, WallTheme16.background, WallTheme16.dial, WallTheme16.secondDial)
            WallTheme17.id -> WallpaperTheme(WallTheme17.id, WallTheme17.background, WallTheme17.dial, WallTheme17.secondDial)
            WallTheme18.id -> WallpaperTheme(WallTheme18.id, WallTheme18.background, WallTheme18.dial, WallTheme18.secondDial)
            WallTheme19.id -> WallpaperTheme(WallTheme19.id, WallTheme19.background, WallTheme19.dial, WallTheme19.secondDial)
            WallTheme20.id -> WallpaperTheme(WallTheme20.id, WallTheme20.background, WallTheme20.dial, WallTheme20.secondDial)
            WallTheme21.id -> WallpaperTheme(WallTheme21.id, WallTheme21.background, WallTheme21.dial, WallTheme21.secondDial)
            WallTheme22.id -> WallpaperTheme(WallTheme22.id, WallTheme22.background, WallTheme22.dial, WallTheme22.secondDial)
            WallTheme23.id -> WallpaperTheme(WallTheme23.id, WallTheme23.background, WallTheme23.dial, WallTheme23.secondDial)
            WallTheme24.id -> WallpaperTheme(WallTheme24.id, WallTheme24.background, WallTheme24.dial, WallTheme24.secondDial)
            WallTheme25.id -> WallpaperTheme(WallTheme25.id, WallTheme25.background, WallTheme25.dial, WallTheme25.secondDial)
            WallTheme26.id -> WallpaperTheme(WallTheme26.id, WallTheme26.background, WallTheme26.dial, WallTheme26.secondDial)
            WallTheme27.id -> WallpaperTheme(WallTheme27.id, WallTheme27.background, WallTheme27.dial, WallTheme27.secondDial)
            WallTheme28.id -> WallpaperTheme(WallTheme28.id, WallTheme28.background, WallTheme28.dial, WallTheme28.secondDial)
            WallTheme29.id -> WallpaperTheme(WallTheme29.id, WallTheme29.background, WallTheme29.dial, WallTheme29.secondDial)
            else -> WallpaperTheme(WallTheme0.id, WallTheme0.background, WallTheme0.dial, WallTheme0.secondDial)
        }
    }
}
