// Stand-in for MPAndroidChart's BarChart (MPAndroidChart 3.0.x is not served): a chart of bars,
// plain or stacked. Drawing and tap selection are BarLineChartBase's.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

/**
 * Adds nothing here; MPAndroidChart's BarChart sets its own bar renderer and highlighter.
 */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
