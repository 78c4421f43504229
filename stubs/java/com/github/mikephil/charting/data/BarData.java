// Stand-in for MPAndroidChart's BarData (MPAndroidChart 3.0.x is not served): the bar data sets of
// a chart and the width of their bars.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        for (IBarDataSet set : dataSets) {
            // A set that is not a BarDataSet throws ClassCastException here; MPAndroidChart
            // accepts any IBarDataSet.
            mDataSets.add((BarDataSet) set);
        }
    }

    public BarData(List<IBarDataSet> dataSets) {
        for (IBarDataSet set : dataSets) {
            mDataSets.add((BarDataSet) set);
        }
    }

    /**
     * @param width in x units; bars on consecutive x values touch at 1
     */
    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }
}
