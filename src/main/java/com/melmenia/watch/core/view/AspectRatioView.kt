/*
 * A frame layout whose height is derived from its measured width and a ratio, so its child fills a
 * box of fixed shape.
 */
package com.melmenia.watch.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.melmenia.watch.core.R

class AspectRatioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private var mAspectRatio: Float = 0f

    init {
        // The ratio attribute is mandatory: if it is missing or zero, inflation throws.
        val array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView, defStyle, 0)
        mAspectRatio = array.getFloat(R.styleable.AspectRatioView_aspectRatio, 0f)
        if (mAspectRatio == 0f) {
            throw IllegalArgumentException("You must specify an aspect ratio when using AspectRatioView.")
        }
        array.recycle()
    }

    /**
     * The ratio is height over width. A width of 400 with ratio 0.75 gives height 300, and both
     * sizes are forced EXACTLY whatever the parent asked for.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (mAspectRatio != 0f) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val height = (width * mAspectRatio).toInt()
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * The new ratio takes effect at the next measure pass; a ratio of 0 falls back to the parent's
     * specs.
     */
    fun setRatio(ratio: Float) {
        mAspectRatio = ratio
        invalidate()
    }
}
