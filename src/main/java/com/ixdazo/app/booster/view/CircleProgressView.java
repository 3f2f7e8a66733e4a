/*
 * A vertical bar drawn in two passes over one reused rectangle: first the whole track, then the
 * same shape with its top lowered according to progress; setProgress and setColors only store
 * their values and redraw.
 */
package com.ixdazo.app.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A bar with round ends for the toolbar notification: the track in the first colour, and the
 * progress in the second, filled from the bottom.
 */
public class CircleProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        super(context);
        trackPaint.setColor(0xFFDDDDDD);
        progressPaint.setColor(0xFF0CC575);
    }

    /** 0 to 100. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColors(int trackColor, int progressColor) {
        trackPaint.setColor(trackColor);
        progressPaint.setColor(progressColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A corner radius of half the width makes the ends fully round when the bar is taller than
        // it is wide.
        float corner = width / 2f;
        // The rectangle is reset on every draw because the previous draw moved its top.
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, corner, corner, trackPaint);
        // Progress is clamped to 0..100: with height 200 and progress 30 the top is 200 - 60 =
        // 140, so the bottom 60 px are filled, and 150 counts as 100 (top 0).
        rect.top = height - height * Math.max(0, Math.min(100, progress)) / 100f;
        canvas.drawRoundRect(rect, corner, corner, progressPaint);
    }
}
