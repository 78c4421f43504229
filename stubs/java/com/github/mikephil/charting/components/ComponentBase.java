// Stand-in for MPAndroidChart's ComponentBase (MPAndroidChart 3.0.x is not served): what every
// part of a chart (axes, legend, description) has: whether it shows, and its text looks.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    private float mTextSize = 10f;
    private float mXOffset;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * @param size in dp; 0 hides the text
     */
    public void setTextSize(float size) {
        // The size is stored as given; MPAndroidChart clamps it to between 6 and 24 dp, so there a
        // size of 0 cannot hide the text.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    /**
     * Only kept: labels are placed without extra offset.
     */
    public void setXOffset(float offset) {
        mXOffset = offset;
    }
}
