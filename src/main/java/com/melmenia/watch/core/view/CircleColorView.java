/*
 * Draws a theme swatch and keeps a checked state for android.widget.Checkable, which lets it be a
 * child of FlexboxRadioGroup. Setting the theme or changing the state invalidates the view. onDraw
 * reads both each time and draws nothing until a theme is set.
 */
package com.melmenia.watch.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.melmenia.watchface.swissclock.theme.WatchTheme;

/**
 * One colour choice: a circle in its theme's background with a dot in its dial colour. The checked
 * one is drawn smaller inside a ring of its dial colour.
 */
public class CircleColorView extends View implements Checkable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WatchTheme watchTheme;
    private boolean checked;

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ring stroke is 2 dp in pixels, for example 4 px at density 2. It also sets the inset
        // of the circle.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public WatchTheme getWatchTheme() {
        return watchTheme;
    }

    public void setWatchTheme(WatchTheme watchTheme) {
        this.watchTheme = watchTheme;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (watchTheme == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insetting by the stroke width keeps the ring inside the bounds. For example, a 48×40
        // view with a 2 px stroke gives min(24, 20) − 2 = 18.
        float radius = Math.min(cx, cy) - paint.getStrokeWidth();
        if (checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(watchTheme.getDialTint());
            canvas.drawCircle(cx, cy, radius, paint);
            // A checked swatch shrinks to 75% to leave a gap inside the ring: 18 becomes 13.5, and
            // the dot becomes 5.4.
            radius *= 0.75f;
        }
        // The style must go back to FILL, since the shared paint may still be set to STROKE from
        // the checked branch.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(watchTheme.getBackgroundColor());
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(watchTheme.getDialTint());
        canvas.drawCircle(cx, cy, radius * 0.4f, paint);
    }
}
