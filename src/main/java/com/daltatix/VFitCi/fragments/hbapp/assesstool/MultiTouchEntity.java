package com.daltatix.VFitCi.fragments.hbapp.assesstool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

/**
 * Base of an item on a PhotoSortrView: its size and its position, scale and rotation, which the
 * view's touch handling changes through a(float, float, float, float, float).
 */
public abstract class MultiTouchEntity {

    // At least this many pixels of an item stay on the display.
    private static final float SCREEN_MARGIN = 100;

    /** true until the first load has placed and scaled the item. */
    protected boolean a = true;

    /** Intrinsic width and height of the item. */
    protected int c, d;

    /** Display width and height, from a(Resources). */
    protected int e, f;

    /** Centre x and y, scale x and y, and angle in radians. */
    protected float g, h, i = 1, j = 1, k;

    /** Left, right, top and bottom edges of the scaled item, before rotation. */
    protected float l, m, n, o;

    /** The origin the item was last loaded at. */
    protected float v, w;

    public MultiTouchEntity(Resources res) {
        a(res);
    }

    /**
     * Reads the display size.
     */
    protected void a(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        e = metrics.widthPixels;
        f = metrics.heightPixels;
    }

    /**
     * Moves the item to centre (centerX, centerY) at the given scale and angle. Refused, leaving
     * the item as it was, when that would take it off the display.
     */
    public boolean a(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        float halfWidth = (c / 2f) * scaleX;
        float halfHeight = (d / 2f) * scaleY;
        float newMinX = centerX - halfWidth;
        float newMinY = centerY - halfHeight;
        float newMaxX = centerX + halfWidth;
        float newMaxY = centerY + halfHeight;
        if (newMinX > e - SCREEN_MARGIN || newMaxX < SCREEN_MARGIN
                || newMinY > f - SCREEN_MARGIN || newMaxY < SCREEN_MARGIN) {
            return false;
        }
        g = centerX;
        h = centerY;
        i = scaleX;
        j = scaleY;
        k = angle;
        l = newMinX;
        n = newMinY;
        m = newMaxX;
        o = newMaxY;
        return true;
    }

    /**
     * Whether the point lies on the item, taking its rotation into account.
     */
    public boolean containsPoint(float x, float y) {
        // Turning the point back by the item's angle about its centre makes the test axis-aligned.
        double cos = Math.cos(-k), sin = Math.sin(-k);
        float dx = x - g, dy = y - h;
        float localX = (float) (dx * cos - dy * sin) + g;
        float localY = (float) (dx * sin + dy * cos) + h;
        return localX >= l && localX <= m && localY >= n && localY <= o;
    }

    public abstract void draw(Canvas canvas);

    public abstract void load(Context context, float startMidX, float startMidY);

    public abstract void unload();
}
