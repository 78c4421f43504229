// Stand-in for MPAndroidChart's PieEntry (MPAndroidChart 3.0.x is not served): one slice's value,
// kept as the entry's y, and a data object. Its x stays 0; a tap's Highlight carries the slice's
// index instead.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(0, value);
        mData = data;
    }
}
