/*
 * Draws rotating hour and minute hands, each with a shadow, by rendering them into a square cache
 * whose side is twice the radius and copying that cache to the canvas. The cache is rebuilt only
 * when drawDial gets angles that differ from the last ones, or when setColor changes the multiply
 * tints. Angles start at zero, so the constructor's first cache shows both hands unrotated.
 */
package com.melmenia.watchface.swissclock.dials;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

@Deprecated
public class HourMinuteDial {
    private Bitmap hourDial;
    private Bitmap hourShadow;
    private Bitmap minuteDial;
    private Bitmap minuteShadow;
    private Paint dialPaint;
    private Paint shadowPaint;
    private int radius;
    /**
     * Downward shadow offset in pixels, 10 times the scale; for scale 1.5 the shadows sit 15
     * pixels below their hands.
     */
    private float shadowTranslate;

    private float hourAngle, minuteAngle;

    private Bitmap cachedDial;

    private Paint canvasPaint;

    public HourMinuteDial(Bitmap hourDial, Bitmap hourShadow, Bitmap minuteDial, Bitmap minuteShadow,
                          Paint dialPaint, Paint shadowPaint, int radius, float scale) {
        this.hourDial = hourDial;
        this.hourShadow = hourShadow;
        this.minuteDial = minuteDial;
        this.minuteShadow = minuteShadow;
        this.dialPaint = dialPaint;
        this.shadowPaint = shadowPaint;
        this.radius = radius;

        this.hourAngle = 0;
        this.minuteAngle = 0;

        shadowTranslate = 10 * scale;

        canvasPaint = new Paint();
        canvasPaint.setFilterBitmap(true);
        canvasPaint.setAntiAlias(true);

        generateCachedBitmap();
    }

    public void setColor(int color, int shadowColor) {
        dialPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        shadowPaint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.MULTIPLY));
        generateCachedBitmap();
    }

    /**
     * Angles are in degrees clockwise, as Canvas.rotate takes them, and are compared with exact
     * float equality, so even a tiny change rebuilds the cache.
     */
    public void drawDial(Canvas canvas, float hourAngle, float minuteAngle) {

        // Only redraw the cached bitmap when the hands have moved
        if (this.minuteAngle != minuteAngle || this.hourAngle != hourAngle) {
            this.minuteAngle = minuteAngle;
            this.hourAngle = hourAngle;
            generateCachedBitmap();
        }

        canvas.drawBitmap(cachedDial, 0, 0, canvasPaint);
    }

    private void generateCachedBitmap() {

        if (cachedDial != null) {
            cachedDial.recycle();
        }

        cachedDial = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(cachedDial);

        cacheCanvas.save();
        // The translation is applied before the rotation, so the shadow is always offset straight
        // down on screen whatever angle the hand has.
        cacheCanvas.translate(0, shadowTranslate);
        cacheCanvas.rotate(hourAngle, radius, radius);
        // Each image is centred horizontally on the pivot column with its top at y 0; for radius
        // 200 and a 20 pixel wide hand it goes at x 190 before rotation about (200, 200).
        cacheCanvas.drawBitmap(hourShadow, radius - (hourShadow.getWidth() / 2), 0, shadowPaint);
        cacheCanvas.restore();

        cacheCanvas.save();
        cacheCanvas.rotate(hourAngle, radius, radius);
        cacheCanvas.drawBitmap(hourDial, radius - (hourDial.getWidth() / 2), 0, dialPaint);
        cacheCanvas.restore();

        // Minute layers come after the hour layers, so the minute hand and its shadow are painted
        // over the hour hand.
        cacheCanvas.save();
        cacheCanvas.translate(0, shadowTranslate);
        cacheCanvas.rotate(minuteAngle, radius, radius);
        cacheCanvas.drawBitmap(minuteShadow, radius - (minuteShadow.getWidth() / 2), 0, shadowPaint);
        cacheCanvas.restore();

        cacheCanvas.save();
        cacheCanvas.rotate(minuteAngle, radius, radius);
        cacheCanvas.drawBitmap(minuteDial, radius - (minuteDial.getWidth() / 2), 0, dialPaint);
        cacheCanvas.restore();

    }

    public void recycle() {
        if (cachedDial != null) {
            cachedDial.recycle();
        }

        if (hourShadow != null) {
            hourShadow.recycle();
        }

        if (hourDial != null) {
            hourDial.recycle();
        }

        if (minuteDial != null) {
            minuteDial.recycle();
        }

        if (minuteShadow != null) {
            minuteShadow.recycle();
        }
    }
}
