/*
 * Draws one stroked circle centred in the view; radius and lineAlpha are plain fields that the
 * setters change and onDraw reads, so each animation frame only stores a value and asks for a
 * redraw.
 */
package com.ixdazo.app.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A white ring around the view's centre, used as a pulse behind the scan: WXActivity animates
 * "radius" (in dp) and "lineAlpha" (1 opaque .. 0 invisible) with ObjectAnimator, which finds
 * setRadius and setLineAlpha by name.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen density, kept to turn the dp radius and the 2 dp stroke into pixels.
     */
    private final float density;
    private int radius;
    private float lineAlpha = 1f;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
    }

    /**
     * Takes an int, so the "radius" animation has to animate int values.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setLineAlpha(float lineAlpha) {
        this.lineAlpha = lineAlpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // lineAlpha is clamped to 0..1 and then scaled to 0..255: 0.5 gives 127, 1.3 gives 255 and
        // -0.2 gives 0.
        paint.setAlpha((int) (Math.max(0f, Math.min(1f, lineAlpha)) * 255));
        // A radius of 40 at density 3 draws a circle of 120 px.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * density, paint);
    }
}
