// Stand-in for MPAndroidChart's PieDataSet (MPAndroidChart 3.0.x is not served): the slices of a
// pie chart, each in the colour at its index.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float mSliceSpace;
    private float mSelectionShift;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /**
     * @param space the gap between slices, in dp
     */
    public void setSliceSpace(float space) {
        // Stored as given, while MPAndroidChart limits it to 0–20 dp and stores pixels.
        mSliceSpace = space;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /**
     * Only kept: a selected slice is not moved out.
     */
    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }
}
