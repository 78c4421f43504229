// Stand-in for MPAndroidChart's OnChartValueSelectedListener (MPAndroidChart 3.0.x is not served):
// told when a tap on a chart selects an entry or nothing.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
