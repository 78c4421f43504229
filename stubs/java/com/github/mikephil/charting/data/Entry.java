// Stand-in for MPAndroidChart's Entry (MPAndroidChart 3.0.x is not served): one x/y value of a
// chart, with an optional icon and data object.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {

    private final float mX;
    private final float mY;
    private final Drawable mIcon;
    /**
     * Only a subclass can set this, because unlike MPAndroidChart's entries there is no setData
     * here.
     */
    protected Object mData;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    /**
     * @param icon drawn at the entry's point when its data set draws icons
     */
    public Entry(float x, float y, Drawable icon) {
        mX = x;
        mY = y;
        mIcon = icon;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public Object getData() {
        return mData;
    }
}
