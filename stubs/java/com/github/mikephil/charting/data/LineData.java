// Stand-in for MPAndroidChart's LineData (MPAndroidChart 3.0.x is not served): the line data sets
// of a chart.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public void addDataSet(LineDataSet set) {
        // A null set is added too, where MPAndroidChart's addDataSet skips it.
        mDataSets.add(set);
    }
}
