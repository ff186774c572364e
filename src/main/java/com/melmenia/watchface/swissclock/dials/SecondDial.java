/*
 * Draws the second hand directly onto the canvas on every call, with no cache, together with a
 * shadow that is moved around the centre rather than rotated. The two paints carry multiply color
 * filters set by setColor, which take effect on the next draw.
 */
package com.melmenia.watchface.swissclock.dials;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Second dial with shadow
 */
@Deprecated
public class SecondDial {
    private Bitmap dial;
    private Bitmap shadow;
    private Paint dialPaint;
    private Paint shadowPaint;
    private int radius;
    private float shadowTranslate;

    public SecondDial(Bitmap dial, Bitmap shadow, Paint dialPaint, Paint shadowPaint, int radius, float scale) {
        this.dial = dial;
        this.shadow = shadow;
        this.dialPaint = dialPaint;
        this.shadowPaint = shadowPaint;
        this.radius = radius;

        shadowTranslate = 10 * scale;
    }

    public void setColor(int color, int shadowColor) {
        dialPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        shadowPaint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.MULTIPLY));
    }

    /**
     * @param canvas the canvas on which the dial will be drawn
     * @param angle  the angle at which the dial should be rotated
     */
    public void drawDial(Canvas canvas, float angle) {

        // The shadow's centre follows the hand's direction on a circle of radius/1.8 about the
        // centre, shifted down by the shadow offset; with radius 180 and angle 90 it sits 100
        // pixels right of centre.
        float shadowX = (float) (radius + ((radius / 1.8f) * Math.sin(Math.toRadians(180f - angle))) - (shadow.getWidth() / 2));
        float shadowY = (float) (radius + ((radius / 1.8f) * Math.cos(Math.toRadians(180f - angle))) - (shadow.getHeight() / 2)) + shadowTranslate;

        canvas.save();
        canvas.drawBitmap(shadow, shadowX, shadowY, shadowPaint);
        canvas.restore();

        float dialX = radius - (dial.getWidth() / 2f);
        // The hand's top edge sits at 2r/6.667, about 0.3 of the radius below the top; for radius
        // 180 that is about 54 pixels.
        float dialY = (2 * radius) / 6.667f;

        canvas.save();
        canvas.rotate(angle, radius, radius);
        canvas.drawBitmap(dial, dialX, dialY, dialPaint);
        canvas.restore();

    }

    public void recycle() {
        if (dial != null) {
            dial.recycle();
        }
        if (shadow != null) {
            shadow.recycle();
        }
    }
}
