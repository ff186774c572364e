/*
 * Theme for widgets that takes only the tint strings. Its background and shadow colors are fixed.
 */
package com.melmenia.watchface.swissclock.theme

import android.graphics.Color

class WidgetTheme(dialTint: String, secondDialTint: String) : WatchTheme {
    /**
     * With a private setter and no assignment in this class, id stays 0, which equals
     * WallTheme0.id.
     */
    override var id: Int = 0
        private set
    override val backgroundColor: Int = Color.parseColor("#303030")
    override val dialTint: Int = Color.parseColor(dialTint)
    override val secondDialTint: Int = Color.parseColor(secondDialTint)
    override val dialShadowColor: Int = Color.parseColor("#7F000000")
}
