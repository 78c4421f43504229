// Stand-in for MPAndroidChart's BarEntry (MPAndroidChart 3.0.x is not served): one bar, either a
// single value or a stack of values drawn on top of each other. A stacked bar's y is their sum.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class BarEntry extends Entry {

    private final float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
        mYVals = null;
    }

    public BarEntry(float x, float[] vals) {
        this(x, vals, null);
    }

    public BarEntry(float x, float[] vals, Drawable icon) {
        // A null vals throws here; MPAndroidChart counts a null array as a sum of 0.
        super(x, sum(vals), icon);
        mYVals = vals;
    }

    private static float sum(float[] vals) {
        float sum = 0;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }

    /**
     * The stacked values from the bottom up, or null for a single-value bar.
     */
    public float[] getYVals() {
        return mYVals;
    }
}
