// Stand-in for SeekArc (com.triggertrap.seekarc, an arc-shaped progress control, not served): a
// View that draws a full circle in the arc colour and, over it, the progress part of the circle
// in the progress colour, clockwise from the top turned by the arc rotation. Progress runs from 0
// to 100 and can be animated with ObjectAnimator.ofInt(arc, "progress", n).
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SeekArc extends View {

    private static final int MAX = 100;

    private int progress;
    private int arcRotation;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SeekArc(Context context) {
        this(context, null);
    }

    /**
     * This stub reads no SeekArc attributes from attrs, draws no thumb and handles no touches,
     * unlike the library control, which the user can drag to change progress.
     */
    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.LTGRAY);
        arcPaint.setStrokeWidth(2);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.CYAN);
        progressPaint.setStrokeWidth(4);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressWidth(int width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Turns the start of the arc clockwise from the top by the given degrees.
     */
    public void setArcRotation(int rotation) {
        arcRotation = rotation;
        invalidate();
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        float start = arcRotation - 90;
        canvas.drawArc(oval, start, 360, false, arcPaint);
        canvas.drawArc(oval, start, 360f * progress / MAX, false, progressPaint);
    }
}
