/*
 * A ViewPager whose swiping can be turned off by refusing both touch handling and touch
 * interception, so touches go to the child pages instead.
 */
package com.melmenia.watch.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LockableViewPager : ViewPager {
    /**
     * A pager built in code starts locked; one inflated from XML starts swipeable because of the
     * two-argument constructor.
     */
    private var swipeable: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        swipeable = true
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeable) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    /**
     * Refusing interception as well stops the pager from taking horizontal drags away from
     * children while it is locked.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeable) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    fun setSwipeable(swipeable: Boolean) {
        this.swipeable = swipeable
    }
}
