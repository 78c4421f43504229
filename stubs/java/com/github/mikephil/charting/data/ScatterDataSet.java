// Stand-in for MPAndroidChart's ScatterDataSet (MPAndroidChart 3.0.x is not served): points drawn
// as shapes, with the entries' icons on top when icons are drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {

    private float mShapeSize = 15f;
    /**
     * Defaults to CIRCLE, where MPAndroidChart's scatter sets default to SQUARE.
     */
    private ScatterChart.ScatterShape mShape = ScatterChart.ScatterShape.CIRCLE;
    private boolean mDrawHighlightIndicators = true;

    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /**
     * @param size the shape's width, in dp
     */
    public void setScatterShapeSize(float size) {
        mShapeSize = size;
    }

    public float getScatterShapeSize() {
        return mShapeSize;
    }

    /**
     * Only kept: CIRCLE is the one shape there is.
     */
    public void setScatterShape(ScatterChart.ScatterShape shape) {
        mShape = shape;
    }

    /**
     * Only kept: the charts here draw no highlight lines.
     */
    public void setDrawHighlightIndicators(boolean enabled) {
        mDrawHighlightIndicators = enabled;
    }
}
