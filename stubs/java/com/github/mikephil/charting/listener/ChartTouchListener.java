// Stand-in for MPAndroidChart's ChartTouchListener (MPAndroidChart 3.0.x is not served). Callers
// use only its ChartGesture type, in OnChartGestureListener's callbacks.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    /**
     * The kind of gesture a chart saw last. The charts here report no gestures.
     */
    public enum ChartGesture {
        /**
         * MPAndroidChart also lists DRAG, FLING and other gestures.
         */
        NONE
    }
}
