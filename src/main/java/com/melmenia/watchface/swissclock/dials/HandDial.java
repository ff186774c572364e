package com.melmenia.watchface.swissclock.dials;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A clock hand: a bar {@code length} units long, its tail {@code displacement} units behind the
 * centre, turned clockwise by the angle in degrees (0 points to 12).
 */
public class HandDial extends Dial {
    private final float length;
    private final float displacement;
    private final float width;

    protected HandDial(float length, float displacement, float width) {
        this.length = length;
        this.displacement = displacement;
        this.width = width;
    }

    @Override
    protected void drawShape(Canvas canvas, float angle, float centre, Paint paint) {
        float scale = getScale();
        float halfWidth = width * scale / 2;
        canvas.save();
        canvas.rotate(angle, centre, centre);
        canvas.drawRect(centre - halfWidth, centre - (length - displacement) * scale,
                centre + halfWidth, centre + displacement * scale, paint);
        canvas.restore();
    }
}
