// Stand-in for MPAndroidChart's CombinedChart (MPAndroidChart 3.0.x is not served): bars, lines
// and scatter points in one chart, drawn in the order setDrawOrder gives. Kinds left out of that
// order are not drawn. Tap selection is BarLineChartBase's.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        BAR, LINE, SCATTER
    }

    private DrawOrder[] mDrawOrder = DrawOrder.values();

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        // A null or empty order is stored as given, and null makes drawLayers throw;
        // MPAndroidChart's setDrawOrder ignores a null or empty order.
        mDrawOrder = order;
        invalidate();
    }

    @Override
    protected void drawLayers(Canvas canvas) {
        for (DrawOrder kind : mDrawOrder) {
            switch (kind) {
                case BAR:
                    drawBars(canvas);
                    break;
                case LINE:
                    drawLines(canvas);
                    break;
                case SCATTER:
                    drawScatter(canvas);
                    break;
            }
        }
    }
}
