package com.melmenia.watchface.swissclock.dials;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melmenia.watchface.swissclock.watch.SwissWatch;

/**
 * A part of the clock face, drawn in its colour over its shadow, which lies
 * {@link SwissWatch#SHADOW_TRANSLATE} units lower.
 */
public abstract class Dial {
    private static final int SHADOW_COLOR = 0x7F000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale = 1f;
    private int color = Color.BLACK;

    protected Dial() {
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

    /** Draws the shadow, then the part, at the given angle (its unit is the part's own). */
    public void draw(Canvas canvas, float angle) {
        float centre = SwissWatch.RADIUS * scale;
        canvas.save();
        // Translating before any rotation keeps the shadow offset pointing straight down.
        canvas.translate(0, SwissWatch.SHADOW_TRANSLATE * scale);
        drawShape(canvas, angle, centre, shadowPaint);
        canvas.restore();
        drawShape(canvas, angle, centre, paint);
    }

    /** Draws the part with the paint, about the face's centre at (centre, centre). */
    protected abstract void drawShape(Canvas canvas, float angle, float centre, Paint paint);
}
