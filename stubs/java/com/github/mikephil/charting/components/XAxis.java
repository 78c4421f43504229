// Stand-in for MPAndroidChart's XAxis (MPAndroidChart 3.0.x is not served): the horizontal axis,
// labelled at every granularity step through its value formatter.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * BOTTOM puts the labels under the data, BOTTOM_INSIDE over its lower edge.
     */
    public enum XAxisPosition {
        BOTTOM, BOTTOM_INSIDE
    }

    /**
     * Defaults to BOTTOM; MPAndroidChart's XAxis defaults to TOP.
     */
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
