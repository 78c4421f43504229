// Stand-in for MPAndroidChart's BarLineChartBase (MPAndroidChart 3.0.x is not served): the base of
// the charts with x and y axes. It draws bars (stacked ones segment by segment), lines and scatter
// points on integer-spaced x values, the axis lines and the labels the axes' formatters give.
// When setVisibleXRangeMaximum limits the visible x range, a sideways drag scrolls the rest in.
// A tap selects the line or scatter point within a finger's reach, or else the bar nearest the
// finger within half an x unit, with the touched segment of a stacked bar as its stack index.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDragEnabled = true;
    private boolean mHighlightFullBar;
    private float mVisibleXRangeMax;
    private float mViewLeft = Float.NEGATIVE_INFINITY;
    // Kept only: zooming, grid background, bar shadows and the value-count limit are not drawn.
    private boolean mScaleEnabled = true, mPinchZoom, mDoubleTapToZoom = true, mDrawGridBackground;
    private boolean mDrawBarShadow, mDrawValueAboveBar = true, mFitBars;
    private float mScaleMinX, mScaleMinY;
    private int mMaxVisibleValueCount = 100;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * true selects a stacked bar as a whole (stack index -1), false the touched segment.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBar = enabled;
    }

    /**
     * At most this many x units are shown at once; the rest is reached by dragging sideways.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMax = maxXRange;
        invalidate();
    }

    /**
     * Scrolls so that x is at the left edge.
     */
    public void moveViewToX(float x) {
        mViewLeft = x;
        invalidate();
    }

    /**
     * Shows the whole x range again, scrolled to its start.
     */
    public void fitScreen() {
        mVisibleXRangeMax = 0;
        mViewLeft = Float.NEGATIVE_INFINITY;
        invalidate();
    }

    @Override
    public void setData(T data) {
        mViewLeft = Float.NEGATIVE_INFINITY;
        super.setData(data);
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        // Sets the same flag as setScaleEnabled here, so it covers both axes; MPAndroidChart's
        // setScaleXEnabled affects the x axis only.
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    public void setScaleMinima(float scaleX, float scaleY) {
        mScaleMinX = scaleX;
        mScaleMinY = scaleY;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /**
     * Only kept: bar values are always drawn above their bars.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setFitBars(boolean enabled) {
        // Only stored: the x range is always widened by half a unit here. MPAndroidChart widens it
        // by half the bar width, and only when fit bars is on.
        mFitBars = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    // The parts of the data of each kind; a CombinedData holds all three.

    private BarData getBarData() {
        return mData instanceof BarData ? (BarData) mData
                : mData instanceof CombinedData ? ((CombinedData) mData).getBarData() : null;
    }

    private LineData getLineData() {
        return mData instanceof CombinedData ? ((CombinedData) mData).getLineData() : null;
    }

    private ScatterData getScatterData() {
        return mData instanceof ScatterData ? (ScatterData) mData
                : mData instanceof CombinedData ? ((CombinedData) mData).getScatterData() : null;
    }

    // Mapping between values and pixels. The x range reaches half a unit past the outer entries so
    // that their bars and points fit, unless the x axis has its own minimum or maximum.

    private float xMin() {
        Float min = mXAxis.getAxisMinimum();
        return min != null ? min : mData.getXMin() - 0.5f;
    }

    private float xMax() {
        Float max = mXAxis.getAxisMaximum();
        return max != null ? max : mData.getXMax() + 0.5f;
    }

    private float yMin() {
        Float min = mAxisLeft.getAxisMinimum();
        // Both y axes use the left axis's minimum, maximum and space here, and no space is added
        // below the data. In MPAndroidChart each axis takes its range from the sets that depend on
        // it and pads below by its bottom space.
        return min != null ? min : Math.min(0f, mData.getYMin());
    }

    private float yMax() {
        Float max = mAxisLeft.getAxisMaximum();
        if (max != null) {
            return max;
        }
        float yMax = mData.getYMax();
        float range = yMax - yMin();
        return range > 0 ? yMax + range * mAxisLeft.getSpaceTop() / 100f : yMin() + 1f;
    }

    private float visibleXRange() {
        float full = xMax() - xMin();
        return mVisibleXRangeMax > 0 && mVisibleXRangeMax < full ? mVisibleXRangeMax : full;
    }

    /**
     * The x value at the left edge, kept within the data.
     */
    private float viewLeft() {
        mViewLeft = Math.max(xMin(), Math.min(mViewLeft, xMax() - visibleXRange()));
        return mViewLeft;
    }

    private float xToPixel(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - viewLeft()) / visibleXRange() * content.width();
    }

    private float pixelToX(float px) {
        RectF content = mViewPortHandler.getContentRect();
        return viewLeft() + (px - content.left) / content.width() * visibleXRange();
    }

    private float yToPixel(float y) {
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (y - yMin()) / (yMax() - yMin()) * content.height();
    }

    private float pixelToY(float py) {
        RectF content = mViewPortHandler.getContentRect();
        return yMin() + (content.bottom - py) / content.height() * (yMax() - yMin());
    }

    private boolean drawsLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled() && axis.getTextSize() > 0;
    }

    /**
     * Sets the content rectangle: the view less its padding, the extra offsets, the room for the
     * y labels at the sides and for x labels drawn under the data.
     */
    private void calcContentRect() {
        // The y labels get a fixed width here, while MPAndroidChart measures the widest label to
        // size this offset.
        float labelWidth = dp(40);
        float left = getPaddingLeft() + dp(mExtraLeftOffset) + (drawsLabels(mAxisLeft) ? labelWidth : 0);
        float right = getWidth() - getPaddingRight() - dp(mExtraRightOffset) - (drawsLabels(mAxisRight) ? labelWidth : 0);
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(mExtraBottomOffset);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() && mXAxis.getTextSize() > 0
                && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            bottom -= dp(mXAxis.getTextSize()) + dp(6);
        }
        mViewPortHandler.getContentRect().set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    @Override
    protected boolean canScroll() {
        return mDragEnabled && hasEntries() && visibleXRange() < xMax() - xMin();
    }

    @Override
    protected boolean onDrag(float dx) {
        if (!canScroll()) {
            return false;
        }
        calcContentRect();
        mViewLeft = viewLeft() - dx / mViewPortHandler.getContentRect().width() * visibleXRange();
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        calcContentRect();
        RectF content = mViewPortHandler.getContentRect();
        drawAxes(canvas);
        int saveId = canvas.save();
        canvas.clipRect(content.left, getPaddingTop(), content.right, content.bottom);
        drawLayers(canvas);
        canvas.restoreToCount(saveId);
    }

    /**
     * Draws bars, then lines, then scatter points.
     */
    protected void drawLayers(Canvas canvas) {
        drawBars(canvas);
        drawLines(canvas);
        drawScatter(canvas);
    }

    protected void drawBars(Canvas canvas) {
        BarData data = getBarData();
        if (data == null) {
            return;
        }
        float half = data.getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float left = xToPixel(e.getX() - half);
                float right = xToPixel(e.getX() + half);
                float[] vals = e.getYVals();
                if (vals == null) {
                    mPaint.setColor(set.getColor(j));
                    drawBar(canvas, left, right, 0, e.getY());
                } else {
                    // Segments pile up from 0 in order, so a negative one overlaps the segment
                    // before it. MPAndroidChart stacks negative segments downward from 0, apart
                    // from the positive ones.
                    float base = 0;
                    for (int k = 0; k < vals.length; k++) {
                        mPaint.setColor(set.getColor(k));
                        drawBar(canvas, left, right, base, base + vals[k]);
                        base += vals[k];
                    }
                }
                // Each bar gets one label, the entry's total y, even when it is stacked;
                // MPAndroidChart draws a value for each segment of a stacked bar.
                drawValue(canvas, set, e, i, xToPixel(e.getX()), yToPixel(Math.max(0, e.getY())) - dp(4));
            }
        }
    }

    private void drawBar(Canvas canvas, float left, float right, float from, float to) {
        float a = yToPixel(from);
        float b = yToPixel(to);
        canvas.drawRect(left, Math.min(a, b), right, Math.max(a, b), mPaint);
    }

    protected void drawLines(Canvas canvas) {
        LineData data = getLineData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path path = new Path();
            float lastX = 0, lastY = 0;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = xToPixel(e.getX());
                float y = yToPixel(e.getY());
                if (j == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float midX = (lastX + x) / 2f;
                    path.cubicTo(midX, lastY, midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            float radius = dp(set.getCircleRadius());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = xToPixel(e.getX());
                float y = yToPixel(e.getY());
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, mPaint);
                mPaint.setColor(set.getCircleColorHole());
                canvas.drawCircle(x, y, radius / 2f, mPaint);
                drawValue(canvas, set, e, i, x, y - radius - dp(4));
            }
        }
    }

    protected void drawScatter(Canvas canvas) {
        ScatterData data = getScatterData();
        if (data == null) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ScatterDataSet set = data.getDataSetByIndex(i);
            float radius = dp(set.getScatterShapeSize()) / 2f;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = xToPixel(e.getX());
                float y = yToPixel(e.getY());
                mPaint.setColor(set.getColor(j));
                // Every point is a filled circle here, whatever shape the set names;
                // MPAndroidChart draws the set's scatter shape, which is a square by default.
                canvas.drawCircle(x, y, radius, mPaint);
                Drawable icon = e.getIcon();
                if (icon != null && set.isDrawIconsEnabled()) {
                    icon.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
                    icon.draw(canvas);
                }
                drawValue(canvas, set, e, i, x, y - radius - dp(4));
            }
        }
    }

    /**
     * Draws the entry's formatted value centred on (x, y), if its set draws values.
     */
    private void drawValue(Canvas canvas, DataSet<?> set, Entry e, int dataSetIndex, float x, float y) {
        if (!set.isDrawValuesEnabled() || set.getValueTextSize() <= 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getValueTextColor());
        mPaint.setTextSize(dp(set.getValueTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        String text = set.getValueFormatter().getFormattedValue(e.getY(), e, dataSetIndex, mViewPortHandler);
        canvas.drawText(text, x, y, mPaint);
    }

    /**
     * Draws the axis lines and the labels: x labels at every granularity step in view, skipping
     * one that would overlap the one before, and y labels spread evenly over the range.
     */
    private void drawAxes(Canvas canvas) {
        // No grid lines are drawn here, though MPAndroidChart draws them for each axis by default.
        RectF content = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.STROKE);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            // Axis lines take the axis's text colour here; MPAndroidChart colours them with the
            // separate axis line colour.
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled() && axis.isDrawAxisLineEnabled()) {
                float x = axis == mAxisLeft ? content.left : content.right;
                mPaint.setColor(axis.getTextColor());
                mPaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() && mXAxis.getTextSize() > 0) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Any position other than BOTTOM puts the labels just inside the content's bottom
            // edge. MPAndroidChart draws TOP labels, its default, above the content.
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + dp(mXAxis.getTextSize()) + dp(2) : content.bottom - dp(4);
            float step = mXAxis.getGranularity();
            float lastRight = -Float.MAX_VALUE;
            // Adding 0 turns a first step of -0 into 0, which is labelled without a sign.
            for (float x = (float) Math.ceil(viewLeft() / step) * step + 0f; x <= viewLeft() + visibleXRange(); x += step) {
                String label = mXAxis.getValueFormatter().getFormattedValue(x, mXAxis);
                float px = xToPixel(x);
                float width = mPaint.measureText(label);
                if (px - width / 2f > lastRight) {
                    canvas.drawText(label, px, y, mPaint);
                    lastRight = px + width / 2f + dp(4);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!drawsLabels(axis)) {
                continue;
            }
            mPaint.setColor(axis.getTextColor());
            mPaint.setTextSize(dp(axis.getTextSize()));
            boolean left = axis == mAxisLeft;
            mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? content.left - dp(4) : content.right + dp(4);
            // Labels sit at exact even fractions of the range; MPAndroidChart rounds the step to a
            // tidy interval unless the label count is forced.
            int count = Math.max(1, axis.getLabelCount());
            for (int i = 0; i < count; i++) {
                float value = count == 1 ? yMin() : yMin() + i * (yMax() - yMin()) / (count - 1);
                canvas.drawText(axis.getValueFormatter().getFormattedValue(value, axis), x,
                        yToPixel(value) + dp(axis.getTextSize()) / 3f, mPaint);
            }
        }
    }

    /**
     * A line or scatter point within 24 dp of the finger wins, the nearest one first. Otherwise
     * the bar whose x is nearest the finger's, within half an x unit; for a stacked bar the stack
     * index is the segment at the finger's height (the top one above the bar, the bottom one
     * below it), and the highlight's y is that segment's top.
     */
    @Override
    protected void highlightAt(float x, float y) {
        mHighlight = null;
        mHighlightEntry = null;
        calcContentRect();
        if (!mViewPortHandler.getContentRect().contains(x, y)) {
            return;
        }
        float best = dp(24);
        List<DataSet<? extends Entry>> pointSets = new ArrayList<>();
        if (getLineData() != null) {
            pointSets.addAll(getLineData().getDataSets());
        }
        if (getScatterData() != null) {
            pointSets.addAll(getScatterData().getDataSets());
        }
        for (int i = 0; i < pointSets.size(); i++) {
            DataSet<? extends Entry> set = pointSets.get(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float distance = (float) Math.hypot(xToPixel(e.getX()) - x, yToPixel(e.getY()) - y);
                if (distance <= best) {
                    best = distance;
                    mHighlightEntry = e;
                    mHighlight = new Highlight(e.getX(), e.getY(), -1);
                }
            }
        }
        BarData bars = getBarData();
        if (mHighlightEntry != null || bars == null) {
            return;
        }
        float xValue = pixelToX(x);
        float bestDx = 0.5f;
        for (int i = 0; i < bars.getDataSetCount(); i++) {
            BarDataSet set = bars.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (Math.abs(e.getX() - xValue) <= bestDx) {
                    bestDx = Math.abs(e.getX() - xValue);
                    mHighlightEntry = e;
                }
            }
        }
        if (mHighlightEntry == null) {
            return;
        }
        BarEntry e = (BarEntry) mHighlightEntry;
        float[] vals = e.getYVals();
        if (vals == null || vals.length == 0 || mHighlightFullBar) {
            mHighlight = new Highlight(e.getX(), e.getY(), -1);
            return;
        }
        float yValue = pixelToY(y);
        float top = 0;
        int k = 0;
        for (; k < vals.length; k++) {
            top += vals[k];
            if (yValue <= top || k == vals.length - 1) {
                break;
            }
        }
        mHighlight = new Highlight(e.getX(), top, k);
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        return new float[]{xToPixel(h.getX()), yToPixel(h.getY())};
    }
}
