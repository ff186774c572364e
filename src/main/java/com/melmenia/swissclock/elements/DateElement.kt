/*
 * Draws the date and, below it, the month, both right-aligned at the canvas width minus a margin
 * and placed below the top margin. The text sizes and the gap between the lines scale with
 * scaleFactor. The caller's paint is left with right alignment and the month size.
 */
package com.melmenia.swissclock.elements

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import com.melmenia.swissclock.R
import com.melmenia.watch.core.getScaledValue
import com.melmenia.watch.core.toPx
import com.melmenia.watchface.swissclock.Config

class DateElement(context: Context) {

    private val rightMargin = context.resources.getDimension(R.dimen.margin)
    private val topMargin = context.resources.getDimension(R.dimen.marginWithStatusBar)

    private val gap = 8f.toPx()

    private val dateBound = Rect()
    private val monthBound = Rect()

    fun draw(canvas: Canvas, scaleFactor: Float, textPaint: TextPaint, date: String, month: String) {
        val dateSize = getScaledValue(Config.DATE_MIN_SIZE, Config.DATE_MAX_SIZE, scaleFactor).toPx()
        val monthSize = getScaledValue(Config.MONTH_MIN_SIZE, Config.MONTH_MAX_SIZE, scaleFactor).toPx()

        val pixelGap = gap.times(scaleFactor)

        with(textPaint) {
            textAlign = Paint.Align.RIGHT
            textSize = dateSize
            getTextBounds(date, 0, date.length, dateBound)
            // The baseline is the measured text height plus topMargin, so the glyph tops sit near
            // topMargin.
            canvas.drawText(date, canvas.width.toFloat() - rightMargin, dateBound.height() + topMargin, this)

            textSize = monthSize
            getTextBounds(month, 0, month.length, monthBound)
            // The month baseline is the date baseline plus the gap plus the month height. For
            // example, with date height 40, topMargin 24, pixelGap 8 and month height 20, the date
            // is drawn at 64 and the month at 92.
            canvas.drawText(month, canvas.width.toFloat() - rightMargin,
                    dateBound.height() + topMargin + pixelGap + monthBound.height(), this)
        }
    }
}
