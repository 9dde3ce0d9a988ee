/*
 * Draws a 270-degree arc that spins while the view is visible: each onDraw paints the arc at the
 * current angle, advances the angle and posts the next redraw, so drawing itself drives the
 * animation with no separate timer.
 */
package com.prirolin.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate progress spinner: an arc that turns while the view is shown.
 */
public class ProgressWheel extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        barPaint.setColor(0xFF3F51B5);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the whole stroke width keeps the stroke, which is centred on the oval's
        // edge, inside the view.
        float inset = barPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(oval, angle, 270, false, barPaint);
        if (getVisibility() == VISIBLE) {
            // Ten degrees per 16 ms frame makes a full turn in 36 frames, about 0.6 s; the modulo
            // keeps the angle below 360.
            angle = (angle + 10) % 360;
            postInvalidateDelayed(16);
        }
    }
}
