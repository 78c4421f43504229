// Stand-in for MPAndroidChart's Highlight (MPAndroidChart 3.0.x is not served): which value a tap
// selected, as a chart hands it to its listener and marker.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float mX;
    private final float mY;
    private final int mStackIndex;

    /**
     * @param x            the entry's x (for a pie chart, the slice's index)
     * @param y            the value pointed at: the entry's y, or for a stacked bar the top of the
     *                     touched segment
     * @param stackIndex   the touched segment of a stacked bar, or -1
     */
    public Highlight(float x, float y, int stackIndex) {
        mX = x;
        mY = y;
        // MPAndroidChart reads this third int as a data-set index, not a stack index.
        mStackIndex = stackIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getStackIndex() {
        return mStackIndex;
    }
}
