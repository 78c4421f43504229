// Stand-in for MPAndroidChart's AxisBase (MPAndroidChart 3.0.x is not served): what both axes
// have: labels and their formatter, the axis line, a fixed minimum/maximum, and look setters.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {

    /**
     * Used while no formatter is set: at most one decimal, e.g. 3.0 becomes "3" and 2.25 "2.3".
     */
    private static final IAxisValueFormatter DEFAULT_FORMATTER = new IAxisValueFormatter() {
        private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.#");

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return mFormat.format(value);
        }
    };

    private IAxisValueFormatter mValueFormatter;
    private boolean mDrawLabels = true;
    private boolean mDrawAxisLine = true;
    private float mAxisLineWidth = 1f;
    private boolean mDrawGridLines = true;
    private float mGridLineWidth = 1f;
    private boolean mGridDashed;
    private boolean mDrawLimitLinesBehindData;
    private float mGranularity = 1f;
    private int mLabelCount = 6;
    private Float mAxisMinimum;
    private Float mAxisMaximum;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mValueFormatter == null ? DEFAULT_FORMATTER : mValueFormatter;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    /**
     * @param width in dp
     */
    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    /**
     * Only kept, as the other grid setters: the charts here draw no grid lines.
     */
    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashed = true;
    }

    public void disableGridDashedLine() {
        mGridDashed = false;
    }

    /**
     * Only kept: there are no limit lines, so nothing is to be removed either.
     */
    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLinesBehindData = enabled;
    }

    public void removeAllLimitLines() {
    }

    /**
     * @param granularity the least step between two labels; 0 counts as 1
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        // Any value of 0 or less, negatives included, comes back as 1 here; MPAndroidChart returns
        // the granularity as it was set.
        return mGranularity > 0 ? mGranularity : 1f;
    }

    /**
     * @param count how many labels a y axis shows, spread evenly over its range
     * @param force only kept
     */
    public void setLabelCount(int count, boolean force) {
        // The count is stored as given; MPAndroidChart clamps it to between 2 and 25.
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    /**
     * The minimum set with setAxisMinimum, or null while the data decides it.
     */
    public Float getAxisMinimum() {
        // This is null until a minimum is set; MPAndroidChart's getAxisMinimum returns a plain
        // float that holds the computed minimum.
        return mAxisMinimum;
    }

    /**
     * The maximum set with setAxisMaximum, or null while the data decides it.
     */
    public Float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * The same as setAxisMinimum.
     */
    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    /**
     * true fixes the minimum at 0, false lets the data decide it again.
     */
    public void setStartAtZero(boolean startAtZero) {
        mAxisMinimum = startAtZero ? Float.valueOf(0f) : null;
    }
}
