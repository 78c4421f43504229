/*
 * Turns each chart value into a label with one decimal place and thousands grouping, using one
 * DecimalFormat built in the constructor and reused.
 */
package com.daltatix.VFitCi.utility;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyValueFormatter implements IValueFormatter {

    private DecimalFormat mFormat;

    public MyValueFormatter() {
        // Gives one decimal place with thousands grouping, e.g. 1234.56 becomes "1,234.6" and
        // 0.04 becomes "0.0".
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

        // Only the float decides the text; the other arguments are ignored.
        return mFormat.format(value);
    }
}
