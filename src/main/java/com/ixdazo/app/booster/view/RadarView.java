/*
 * One ValueAnimator moves the angle field from 0 to 360 and asks for a redraw on every frame, and
 * onDraw reads angle to place the sweep. The animator exists only between startRadar and detaching
 * from the window, and a null animator is what allows startRadar to begin again.
 */
package com.ixdazo.app.booster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The home page's round scan button: three rings and a sweep that turns once startRadar runs.
 */
public class RadarView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Null while nothing turns; it also keeps a second animation from starting.
     */
    private ValueAnimator animator;
    /**
     * Degrees from 0 to 360, the leading edge of the sweep.
     */
    private float angle;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x80FFFFFF);
        sweepPaint.setColor(0x40FFFFFF);
    }

    /**
     * Turns the sweep once every two seconds until the view leaves the window. A call while it
     * turns changes nothing.
     */
    public void startRadar() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(2000);
        // Repeating forever at linear speed, and 360 and 0 point the same way, so the turn never
        // jumps or slows where it wraps.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            // Cleared so that startRadar, called after the view is attached again, starts a new
            // animation instead of returning.
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            // Rings at one third, two thirds and the whole radius, for example 30, 60 and 90 px
            // when the radius is 90.
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A 60° pie slice (useCenter true) that ends at angle, measured clockwise from the
        // positive x axis: at angle 90 it covers 30° to 90°, so the slice trails the turning edge.
        canvas.drawArc(oval, angle - 60f, 60f, true, sweepPaint);
    }
}
