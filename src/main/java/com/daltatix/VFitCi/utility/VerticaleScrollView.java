/*
 * A ScrollView that takes over a touch gesture only when the movement is more vertical than
 * horizontal, leaving sideways drags to its child views.
 */
package com.daltatix.VFitCi.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticaleScrollView extends ScrollView {
    private GestureDetector mGestureDetector;

    public VerticaleScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.mGestureDetector = new GestureDetector(context, new YScrollDetector());
        // Zero length removes the faded top and bottom edges.
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Both must agree: the parent must want to intercept, and the detector must see more
        // vertical than horizontal movement, so a drag with dx 10 and dy 4 stays with the child.
        return super.onInterceptTouchEvent(ev) && this.mGestureDetector.onTouchEvent(ev);
    }

    // Return false if we're scrolling in the x direction
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

}
