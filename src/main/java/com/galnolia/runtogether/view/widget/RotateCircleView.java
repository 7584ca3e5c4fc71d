/*
 * Keeps one distance and redraws when it changes. onDraw fits a square into the padded area,
 * strokes the full track, then strokes the progress arc clockwise from the top, so the two paints
 * share one bounds rectangle.
 */
package com.galnolia.runtogether.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galnolia.runtogether.config.AppConfig;

/**
 * A ring for today's distance: a faint full circle, and over it an arc from the top whose sweep
 * grows with the distance. FULL_DISTANCE kilometres or more close the ring.
 */
public class RotateCircleView extends View {
    private static final float FULL_DISTANCE = 5f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float distance;

    public RotateCircleView(Context context) {
        this(context, null);
    }

    public RotateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 8 dp to pixels; a density of 3 gives strokes 24 pixels wide.
        float strokeWidth = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(AppConfig.primaryColor);
        // Set after setColor, which would otherwise replace it; 60 out of 255 fades the track
        // while keeping its hue.
        trackPaint.setAlpha(60);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(AppConfig.secondaryColor);
    }

    /**
     * Today's distance in kilometres.
     */
    public void setDistance(float distance) {
        this.distance = distance;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the whole stroke inside the square instead of
        // clipping it at the edges.
        float inset = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square in the padded area; a 300 by 200 view without padding gives size 200
        // and left 50.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(bounds, trackPaint);
        // The fraction is clamped to 0 through 1: 2.5 km gives 180 degrees, 7 km still 360, and a
        // negative distance 0.
        float sweep = 360f * Math.max(0f, Math.min(distance / FULL_DISTANCE, 1f));
        if (sweep > 0) {
            // A start angle of -90 puts the arc's start at the top, and a positive sweep runs
            // clockwise.
            canvas.drawArc(bounds, -90f, sweep, false, arcPaint);
        }
    }
}
