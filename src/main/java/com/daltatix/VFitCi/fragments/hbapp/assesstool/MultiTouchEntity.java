/*
 * Holds the geometry of one item on the photo view. The constructor reads the display size. setPos
 * accepts or rejects each new placement against the display, and containsPoint answers hit tests
 * against the stored edges and angle. Subclasses supply draw, load and unload. PhotoSortrView
 * reads the centre, scale and angle fields directly when a gesture starts.
 */
package com.daltatix.VFitCi.fragments.hbapp.assesstool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

/**
 * Base of an item on a PhotoSortrView: its size and its position, scale and rotation, which the
 * view's touch handling changes through setPos(float, float, float, float, float).
 */
public abstract class MultiTouchEntity {

    // At least this many pixels of an item stay on the display.
    private static final float SCREEN_MARGIN = 100;

    /** true until the first load has placed and scaled the item. */
    protected boolean mFirstLoad = true;

    /** Intrinsic width and height of the item. */
    protected int mWidth, mHeight;

    /** Display width and height, from getMetrics(Resources). */
    protected int mDisplayWidth, mDisplayHeight;

    /** Centre x and y, scale x and y, and angle in radians. */
    protected float mCenterX, mCenterY, mScaleX = 1, mScaleY = 1, mAngle;

    /** Left, right, top and bottom edges of the scaled item, before rotation. */
    protected float mMinX, mMaxX, mMinY, mMaxY;

    /** The origin the item was last loaded at. */
    protected float mStartMidX, mStartMidY;

    public MultiTouchEntity(Resources res) {
        // The display size is read here at construction.
        getMetrics(res);
    }

    /**
     * Reads the display size.
     */
    protected void getMetrics(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;
    }

    /**
     * Moves the item to centre (centerX, centerY) at the given scale and angle. Refused, leaving
     * the item as it was, when that would take it off the display.
     */
    public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        // Half sizes use the new scale, so a 200-pixel-wide item at scale 1.5 spans 150 pixels on
        // either side of centerX.
        float halfWidth = (mWidth / 2f) * scaleX;
        float halfHeight = (mHeight / 2f) * scaleY;
        float newMinX = centerX - halfWidth;
        float newMinY = centerY - halfHeight;
        float newMaxX = centerX + halfWidth;
        float newMaxY = centerY + halfHeight;
        // A placement is refused only when the item would lie wholly beyond the 100-pixel band at
        // some edge. On a 1080-pixel-wide display, newMinX above 980 or newMaxX below 100 is
        // rejected. Rotation plays no part in this test.
        if (newMinX > mDisplayWidth - SCREEN_MARGIN || newMaxX < SCREEN_MARGIN
                || newMinY > mDisplayHeight - SCREEN_MARGIN || newMaxY < SCREEN_MARGIN) {
            // Returning false leaves every field unchanged, so the caller can skip redrawing.
            return false;
        }
        mCenterX = centerX;
        mCenterY = centerY;
        mScaleX = scaleX;
        mScaleY = scaleY;
        mAngle = angle;
        mMinX = newMinX;
        mMinY = newMinY;
        mMaxX = newMaxX;
        mMaxY = newMaxY;
        return true;
    }

    /**
     * Whether the point lies on the item, taking its rotation into account.
     */
    public boolean containsPoint(float x, float y) {
        // Turning the point back by the item's angle about its centre makes the test axis-aligned.
        double cos = Math.cos(-mAngle), sin = Math.sin(-mAngle);
        float dx = x - mCenterX, dy = y - mCenterY;
        float localX = (float) (dx * cos - dy * sin) + mCenterX;
        float localY = (float) (dx * sin + dy * cos) + mCenterY;
        // mMinX..mMaxY hold the unrotated box, which is why the point is turned rather than the
        // box. Points on an edge count as inside.
        return localX >= mMinX && localX <= mMaxX && localY >= mMinY && localY <= mMaxY;
    }

    public abstract void draw(Canvas canvas);

    public abstract void load(Context context, float startMidX, float startMidY);

    public abstract void unload();
}
