// Stand-in for MPAndroidChart's MPPointF (MPAndroidChart 3.0.x is not served): a plain x/y pair,
// which marker views return as the offset they are drawn at.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
