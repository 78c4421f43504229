// Stand-in for MPAndroidChart's YAxis (MPAndroidChart 3.0.x is not served): a vertical axis, on
// the left or right of a chart. All data is drawn against the left axis's range.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /**
     * Only OUTSIDE_CHART, labels beside the data, is used.
     */
    public enum YAxisLabelPosition {
        /**
         * MPAndroidChart also offers INSIDE_CHART, which draws the labels inside the chart's
         * content area.
         */
        OUTSIDE_CHART
    }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private float mSpaceTop = 10f;
    private boolean mDrawZeroLine;

    /**
     * Only kept: OUTSIDE_CHART is the one position there is.
     */
    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    /**
     * @param percent room left above the highest value, in percent of the range
     */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }

    /**
     * Only kept: no zero line is drawn.
     */
    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
