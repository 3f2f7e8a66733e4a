/*
 * Two concentric stroked circles that share one paint; setRadarColor replaces that paint's colour,
 * alpha included, and redraws.
 */
package com.ixdazo.app.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings around the home page's circle, drawn in the colour of the current cleanliness band.
 */
public class MainpageAnimationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MainpageAnimationView(Context context) {
        this(context, null);
    }

    public MainpageAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    public void setRadarColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is subtracted so the outer ring stays inside the view's bounds.
        float radius = Math.min(cx, cy) - paint.getStrokeWidth();
        // The outer ring is fainter than the inner one.
        int alpha = paint.getAlpha();
        canvas.drawCircle(cx, cy, radius * 0.85f, paint);
        // With alpha 255, the outer ring is drawn at 85.
        paint.setAlpha(alpha / 3);
        canvas.drawCircle(cx, cy, radius, paint);
        // The alpha is put back so the next draw, and its inner ring, start again from the
        // colour's own alpha.
        paint.setAlpha(alpha);
    }
}
