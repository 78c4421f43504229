// Stand-in for MPAndroidChart's PieChart (MPAndroidChart 3.0.x is not served): slices of one data
// set around the centre, starting at the rotation angle (0 is three o'clock) and going clockwise,
// with a hole in the middle when enabled. A tap on a slice selects it; the Highlight's x is the
// slice's index. Rotating by touch and the transparent circle are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private float mHoleRadius = 50f;
    private float mRotationAngle = 270f;
    // Kept only.
    private float mTransparentCircleRadius;
    private int mTransparentCircleColor;
    private boolean mRotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true draws each slice's value as its percentage of the whole.
     */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /**
     * @param percent of the pie's radius
     */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    /**
     * @param angle where the first slice starts, in degrees clockwise from three o'clock
     */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float radius() {
        return Math.max(0, Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - dp(4));
    }

    private float total() {
        float total = 0;
        PieDataSet set = mData.getDataSet();
        for (int j = 0; j < set.getEntryCount(); j++) {
            total += Math.abs(set.getEntryForIndex(j).getY());
        }
        return total;
    }

    /**
     * The angle slice j starts at, and (j + 1) where it ends.
     */
    private float startAngle(int j) {
        float total = total();
        float angle = mRotationAngle;
        for (int i = 0; i < j && total > 0; i++) {
            angle += Math.abs(mData.getDataSet().getEntryForIndex(i).getY()) / total * 360f;
        }
        return angle;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float total = total();
        if (total <= 0) {
            return;
        }
        float cx = centerX(), cy = centerY(), r = radius();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        for (int j = 0; j < set.getEntryCount(); j++) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(j));
            canvas.drawArc(oval, startAngle(j), startAngle(j + 1) - startAngle(j), true, mPaint);
            // The gap here is a white stroke of that width laid over each slice's edges, so it
            // shows white rather than what lies behind the chart; MPAndroidChart instead leaves
            // real gaps between the slices.
            if (set.getSliceSpace() > 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(set.getSliceSpace()));
                mPaint.setColor(Color.WHITE);
                canvas.drawArc(oval, startAngle(j), startAngle(j + 1) - startAngle(j), true, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * mHoleRadius / 100f, mPaint);
        }
        if (set.isDrawValuesEnabled() && set.getValueTextSize() > 0) {
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(dp(set.getValueTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int j = 0; j < set.getEntryCount(); j++) {
                PieEntry e = set.getEntryForIndex(j);
                float value = mUsePercentValues ? e.getY() / total * 100f : e.getY();
                float[] pos = slicePoint(j);
                canvas.drawText(set.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler),
                        pos[0], pos[1], mPaint);
            }
        }
    }

    /**
     * The middle of slice j, at two thirds of the radius.
     */
    private float[] slicePoint(int j) {
        double angle = Math.toRadians((startAngle(j) + startAngle(j + 1)) / 2f);
        // Value labels and markers always sit at two thirds of the radius in this stub.
        // MPAndroidChart moves them inward by three tenths of the radius, and when the hole is
        // drawn it places them midway across the ring instead, e.g. at 0.75 of the radius with a
        // 50% hole.
        float r = radius() * 2f / 3f;
        return new float[]{centerX() + r * (float) Math.cos(angle), centerY() + r * (float) Math.sin(angle)};
    }

    @Override
    protected void highlightAt(float x, float y) {
        mHighlight = null;
        mHighlightEntry = null;
        float dx = x - centerX(), dy = y - centerY();
        float distance = (float) Math.hypot(dx, dy);
        if (total() <= 0 || distance > radius() || (mDrawHole && distance < radius() * mHoleRadius / 100f)) {
            return;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromStart = ((angle - mRotationAngle) % 360f + 360f) % 360f;
        PieDataSet set = mData.getDataSet();
        for (int j = 0; j < set.getEntryCount(); j++) {
            if (fromStart < startAngle(j + 1) - mRotationAngle || j == set.getEntryCount() - 1) {
                mHighlightEntry = set.getEntryForIndex(j);
                mHighlight = new Highlight(j, mHighlightEntry.getY(), -1);
                return;
            }
        }
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        return slicePoint((int) h.getX());
    }
}
