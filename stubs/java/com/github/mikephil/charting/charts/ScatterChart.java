// Stand-in for MPAndroidChart's ScatterChart (MPAndroidChart 3.0.x is not served): a chart of
// scatter points, and the home of the ScatterShape type. Drawing and tap selection are
// BarLineChartBase's.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends BarLineChartBase<ScatterData> {

    /**
     * The shape of a scatter point; points are drawn as circles.
     */
    public enum ScatterShape {
        /**
         * MPAndroidChart also has SQUARE, TRIANGLE, CROSS and other shapes; here only CIRCLE
         * exists.
         */
        CIRCLE
    }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
