package com.melmenia.watchface.swissclock.dials;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.melmenia.watchface.swissclock.watch.SwissWatch;

/**
 * The 60 ticks of the railway clock face: a thin minute tick for every minute and a broad hour
 * tick for every fifth, each pointing to the centre and set {@link SwissWatch#TIK_DISPLACEMENT}
 * units in from the rim. Only the ticks up to a given sweep angle are drawn, which gives the intro
 * animation.
 */
public class Index extends Dial {
    private static final int TICKS = 60;
    /** Angle between two ticks, in radians. */
    private static final double TICK_ANGLE = 2 * Math.PI / TICKS;

    /**
     * Draws the ticks clockwise from 12 whose angle (tick i at i × 2π / 60) is at most
     * {@code angle}, in radians: 0 draws only the 12 o'clock tick, 2π or more draws all 60.
     */
    @Override
    protected void drawShape(Canvas canvas, float angle, float centre, Paint paint) {
        float scale = getScale();
        float top = centre - (SwissWatch.RADIUS - SwissWatch.TIK_DISPLACEMENT) * scale;
        canvas.save();
        for (int i = 0; i < TICKS && i * TICK_ANGLE <= angle; i++) {
            boolean hour = i % 5 == 0;
            float halfWidth = (hour ? SwissWatch.HOUR_TICK_WIDTH : SwissWatch.SEC_TICK_WIDTH) * scale / 2;
            float height = (hour ? SwissWatch.HOUR_TICK_HEIGHT : SwissWatch.SEC_TICK_HEIGHT) * scale;
            canvas.drawRect(centre - halfWidth, top, centre + halfWidth, top + height, paint);
            // Each tick is drawn at 12 o'clock on a canvas turned a further 6° per tick.
            canvas.rotate(360f / TICKS, centre, centre);
        }
        canvas.restore();
    }
}
