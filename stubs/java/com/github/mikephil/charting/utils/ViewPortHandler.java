// Stand-in for MPAndroidChart's ViewPortHandler (MPAndroidChart 3.0.x is not served). It holds the
// rectangle a chart draws its data in, and is handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    /**
     * The area inside the chart's padding, offsets and axis labels, in pixels.
     */
    public RectF getContentRect() {
        // Never resized here, unlike MPAndroidChart's.
        return mContentRect;
    }
}
