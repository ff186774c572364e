package com.melmenia.watchface.swissclock.dials;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melmenia.watchface.swissclock.watch.SwissWatch;

/**
 * The second hand with its shadow: a thin rod, as wide as a minute tick, from a short tail behind
 * the centre to a disc of radius {@link SwissWatch#SEC_DIAL_RADIUS} whose centre lies
 * {@link SwissWatch#SEC_DIAL_AXIS} units from the clock's centre.
 */
public class SecDial {
    /** How far the rod reaches behind the centre, in units. */
    private static final float TAIL = 1.5f;
    private static final int SHADOW_COLOR = 0x7F000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale = 1f;
    private int color = Color.BLACK;

    public SecDial() {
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
     * Draws the hand's shadow, then the hand, turned clockwise by {@code angle} in RADIANS
     * (0 points to 12), unlike the hour and minute hands.
     */
    public void draw(Canvas canvas, float angle) {
        float degrees = (float) Math.toDegrees(angle);
        drawHand(canvas, degrees, SwissWatch.SHADOW_TRANSLATE * scale, shadowPaint);
        drawHand(canvas, degrees, 0f, paint);
    }

    private void drawHand(Canvas canvas, float degrees, float dy, Paint paint) {
        float centre = SwissWatch.RADIUS * scale;
        float halfWidth = SwissWatch.SEC_TICK_WIDTH * scale / 2;
        float discY = centre - SwissWatch.SEC_DIAL_AXIS * scale;
        canvas.save();
        // Translating before rotating keeps the shadow offset pointing straight down.
        canvas.translate(0, dy);
        canvas.rotate(degrees, centre, centre);
        canvas.drawRect(centre - halfWidth, discY, centre + halfWidth, centre + TAIL * scale, paint);
        canvas.drawCircle(centre, discY, SwissWatch.SEC_DIAL_RADIUS * scale, paint);
        canvas.restore();
    }
}
