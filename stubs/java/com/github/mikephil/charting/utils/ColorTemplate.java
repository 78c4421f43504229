// Stand-in for MPAndroidChart's ColorTemplate (MPAndroidChart 3.0.x is not served): the one
// colour the callers take from it.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * Android's holo blue, #33B5E5.
     */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
