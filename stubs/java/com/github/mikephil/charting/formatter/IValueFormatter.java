// Stand-in for MPAndroidChart's IValueFormatter (MPAndroidChart 3.0.x is not served): turns an
// entry's value into the text a chart draws beside it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
