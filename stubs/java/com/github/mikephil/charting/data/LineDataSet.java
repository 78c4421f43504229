// Stand-in for MPAndroidChart's LineDataSet (MPAndroidChart 3.0.x is not served): the points of a
// line, with the line's and its dots' looks.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    /**
     * How the points are joined: LINEAR by straight lines, CUBIC_BEZIER by smooth curves.
     */
    public enum Mode {
        /**
         * MPAndroidChart's Mode also has STEPPED and HORIZONTAL_BEZIER, which are missing here.
         */
        LINEAR, CUBIC_BEZIER
    }

    private float mLineWidth = 1f;
    private int mCircleColor = Color.GRAY;
    private float mCircleRadius = 4f;
    private int mCircleColorHole = Color.WHITE;
    private int mFillColor;
    private Mode mMode = Mode.LINEAR;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /**
     * @param width in dp
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    /**
     * @param radius of the dot at each point, in dp
     */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    /**
     * The colour of the hole in the middle of each dot.
     */
    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    public int getCircleColorHole() {
        return mCircleColorHole;
    }

    /**
     * Only kept: the area under the line is not filled.
     */
    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }
}
