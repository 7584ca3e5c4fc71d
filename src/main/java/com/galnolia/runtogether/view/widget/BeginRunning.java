/*
 * Draws the largest centred circle that fits the view in the app's primary colour, then lets
 * TextView draw the text over it.
 */
package com.galnolia.runtogether.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.galnolia.runtogether.config.AppConfig;

/**
 * The start button of the home screen: a filled circle with the view's text at its centre.
 */
public class BeginRunning extends TextView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BeginRunning(Context context) {
        this(context, null);
    }

    public BeginRunning(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(AppConfig.primaryColor);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side sets the radius, so the circle fits a non-square view; a 200 by 120
        // view gets radius 60.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        // Runs after drawCircle so the text lands on top of the circle; the reverse order would
        // hide it.
        super.onDraw(canvas);
    }
}
