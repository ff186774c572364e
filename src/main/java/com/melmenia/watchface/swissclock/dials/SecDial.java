package com.melmenia.watchface.swissclock.dials;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.melmenia.watchface.swissclock.watch.SwissWatch;

/**
 * The second hand: a thin rod, as wide as a minute tick, from a short tail behind the centre to a
 * disc of radius {@link SwissWatch#SEC_DIAL_RADIUS} whose centre lies
 * {@link SwissWatch#SEC_DIAL_AXIS} units from the clock's centre. Unlike the hour and minute
 * hands, its angle is in radians.
 */
public class SecDial extends Dial {
    /** How far the rod reaches behind the centre, in units. */
    private static final float TAIL = 1.5f;

    @Override
    protected void drawShape(Canvas canvas, float angle, float centre, Paint paint) {
        float scale = getScale();
        float halfWidth = SwissWatch.SEC_TICK_WIDTH * scale / 2;
        float discY = centre - SwissWatch.SEC_DIAL_AXIS * scale;
        canvas.save();
        canvas.rotate((float) Math.toDegrees(angle), centre, centre);
        canvas.drawRect(centre - halfWidth, discY, centre + halfWidth, centre + TAIL * scale, paint);
        canvas.drawCircle(centre, discY, SwissWatch.SEC_DIAL_RADIUS * scale, paint);
        canvas.restore();
    }
}
