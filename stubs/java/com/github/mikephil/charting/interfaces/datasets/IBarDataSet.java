// Stand-in for MPAndroidChart's IBarDataSet (MPAndroidChart 3.0.x is not served): the type of the
// data-set lists callers hand to BarData. BarDataSet is the one kind there is.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Declares nothing, unlike MPAndroidChart's interface.
 */
public interface IBarDataSet {
}
