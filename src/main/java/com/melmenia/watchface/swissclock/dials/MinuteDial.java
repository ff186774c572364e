package com.melmenia.watchface.swissclock.dials;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melmenia.watchface.swissclock.watch.SwissWatch;

/**
 * The minute hand with its shadow: a bar a little thinner than an hour tick,
 * {@link SwissWatch#MNT_DIAL_LENGTH} units long, its tail {@link SwissWatch#MNT_DIAL_DISPLACEMENT}
 * units behind the centre.
 */
public class MinuteDial {
    private static final float LENGTH = SwissWatch.MNT_DIAL_LENGTH;
    /** How far the tail reaches behind the centre; the tip is LENGTH - DISPLACEMENT from it. */
    private static final float DISPLACEMENT = SwissWatch.MNT_DIAL_DISPLACEMENT;
    private static final float WIDTH = 0.8f * SwissWatch.HOUR_TICK_WIDTH;
    private static final int SHADOW_COLOR = 0x7F000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale = 1f;
    private int color = Color.BLACK;

    public MinuteDial() {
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
     * Draws the hand's shadow, then the hand, turned clockwise by {@code angle} in degrees
     * (0 points to 12).
     */
    public void draw(Canvas canvas, float angle) {
        drawHand(canvas, angle, SwissWatch.SHADOW_TRANSLATE * scale, shadowPaint);
        drawHand(canvas, angle, 0f, paint);
    }

    private void drawHand(Canvas canvas, float angle, float dy, Paint paint) {
        float centre = SwissWatch.RADIUS * scale;
        float halfWidth = WIDTH * scale / 2;
        canvas.save();
        // Translating before rotating keeps the shadow offset pointing straight down.
        canvas.translate(0, dy);
        canvas.rotate(angle, centre, centre);
        canvas.drawRect(centre - halfWidth, centre - (LENGTH - DISPLACEMENT) * scale,
                centre + halfWidth, centre + DISPLACEMENT * scale, paint);
        canvas.restore();
    }
}
