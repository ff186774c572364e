package com.melmenia.watchface.swissclock.dials;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melmenia.watchface.swissclock.watch.SwissWatch;

/**
 * The 60 ticks of the railway clock face, with their shadow: a thin minute tick for every
 * minute and a broad hour tick for every fifth, each pointing to the centre and set
 * {@link SwissWatch#TIK_DISPLACEMENT} units in from the rim. Only the ticks up to a given sweep
 * angle are drawn, which gives the intro animation.
 */
public class Index {
    private static final int TICKS = 60;
    /** Angle between two ticks, in radians. */
    private static final double TICK_ANGLE = 2 * Math.PI / TICKS;
    private static final int SHADOW_COLOR = 0x7F000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale = 1f;
    private int color = Color.BLACK;

    public Index() {
        paint.setColor(color);
        shadowPaint.setColor(SHADOW_COLOR);
    }

    /** Pixels per unit of the face, whose radius is {@link SwissWatch#RADIUS} units. */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * Draws the ticks clockwise from 12 whose angle (tick i at i × 2π / 60) is at most
     * {@code angle}, in radians: 0 draws only the 12 o'clock tick, 2π or more draws all 60.
     */
    public void draw(Canvas canvas, float angle) {
        drawTicks(canvas, angle, SwissWatch.SHADOW_TRANSLATE * scale, shadowPaint);
        drawTicks(canvas, angle, 0f, paint);
    }

    private void drawTicks(Canvas canvas, float angle, float dy, Paint paint) {
        float centre = SwissWatch.RADIUS * scale;
        float top = centre - (SwissWatch.RADIUS - SwissWatch.TIK_DISPLACEMENT) * scale;
        canvas.save();
        // Translating before rotating keeps the shadow offset pointing straight down.
        canvas.translate(0, dy);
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
