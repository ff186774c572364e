/*
 * Composites a static dial face and its shadow once into a cached bitmap, which drawDial then
 * copies onto the target canvas at the origin. Both source images are tinted by multiplying
 * through their paints' color filters, so any color change has to rebuild the cache before the
 * next draw.
 */
package com.melmenia.watchface.swissclock.dials;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.NonNull;

@Deprecated
public class BaseDial {
    private Bitmap dial;
    private Bitmap shadow;
    private Paint paint;
    private Paint shadowPaint;
    private int radius;
    private float scale;
    private Bitmap cachedBitmap;
    private Paint canvasPaint;

    public BaseDial(@NonNull Bitmap dial, @NonNull Bitmap shadow, @NonNull Paint paint, Paint shadowPaint, int radius, float scale) {
        this.dial = dial;
        this.shadow = shadow;
        this.paint = paint;
        this.shadowPaint = shadowPaint;
        this.radius = radius;
        this.scale = scale;
        canvasPaint = new Paint();
        canvasPaint.setFilterBitmap(true);
        canvasPaint.setAntiAlias(true);
        generateCachedBitmap();
    }

    /**
     * Tints are baked into the cache, so the cache is rebuilt here; drawing alone would keep
     * showing the previous colors.
     */
    public void setColor(int color, int shadowColor) {
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        shadowPaint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.MULTIPLY));
        generateCachedBitmap();
    }

    public void drawDial(Canvas canvas) {
        canvas.drawBitmap(cachedBitmap, 0, 0, canvasPaint);
    }

    public int getRadius() {
        return radius;
    }

    private void generateCachedBitmap() {

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
        }

        // The cache copies the dial bitmap's size and config, so a shadow larger than the dial, or
        // pushed past its bottom edge, is clipped.
        cachedBitmap = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), dial.getConfig());
        Canvas cachedCanvas = new Canvas(cachedBitmap);

        cachedCanvas.save();
        cachedCanvas.translate(0, 10 * scale);
        cachedCanvas.drawBitmap(shadow, 0, 0, shadowPaint);
        cachedCanvas.restore();

        cachedCanvas.drawBitmap(dial, 0, 0, paint);
    }

    public void recycle() {
        dial.recycle();
    }
}
