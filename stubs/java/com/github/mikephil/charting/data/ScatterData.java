// Stand-in for MPAndroidChart's ScatterData (MPAndroidChart 3.0.x is not served): the scatter data
// sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterData extends ChartData<ScatterDataSet> {

    public ScatterData(List<IScatterDataSet> dataSets) {
        for (IScatterDataSet set : dataSets) {
            // Any other IScatterDataSet throws ClassCastException here, while MPAndroidChart
            // accepts it.
            mDataSets.add((ScatterDataSet) set);
        }
    }
}
