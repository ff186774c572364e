/*
 * A Scroller that replaces every requested scroll duration with a fixed one, 5000 ms by default or
 * the value given to the two-argument constructor. Both startScroll overloads pass mDuration to
 * the five-argument super call, so any caller-supplied or default duration is discarded.
 */
package com.melmenia.swissclock.utility

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

class FixedSpeedScroller : Scroller {
    private var mDuration = 5000

    constructor(context: Context) : super(context)

    constructor(context: Context, duration: Int) : super(context) {
        mDuration = duration
    }

    /**
     * These constructors keep the 5000 ms default for mDuration.
     */
    constructor(context: Context, interpolator: Interpolator) : super(context, interpolator)
    constructor(context: Context, interpolator: Interpolator, flywheel: Boolean) : super(context, interpolator, flywheel)

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration)
    }
}
