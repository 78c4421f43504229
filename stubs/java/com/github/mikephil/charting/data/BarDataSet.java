// Stand-in for MPAndroidChart's BarDataSet (MPAndroidChart 3.0.x is not served): the bars of a bar
// chart. A single-value bar takes the colour at its entry index, a stacked bar's segment the
// colour at its stack index.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private int mBarShadowColor;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /**
     * Only kept: the charts here draw no bar shadows.
     */
    public void setBarShadowColor(int color) {
        mBarShadowColor = color;
    }
}
