/*
 * Runs every touch through one check, isSwipeAllowed, both when the pager decides whether to take
 * a touch from its pages and when it handles the touch itself. The check compares each move with
 * the x position saved from the finger's down event, so the down must pass through it before any
 * move is judged. setAllowedSwipeDirection can change the rule at any time.
 */
package com.daltatix.VFitCi.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipes can be limited to one direction or turned off. "left" allows only the
 * swipe back to the previous page (finger moving right), "right" only the swipe on to the next
 * page (finger moving left). Paging through setCurrentItem is never blocked.
 */
public class CustomViewPager extends ViewPager {

    /**
     * X of the latest down event, recorded only while the direction is left or right.
     */
    private float initialXValue;
    private SwipeDirection direction;

    public CustomViewPager(Context context) {
        super(context);
        this.direction = SwipeDirection.all;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.direction = SwipeDirection.all;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isSwipeAllowed(event)) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A drag released on the blocked side is cancelled, so the pager settles back on the
            // current page instead of being left half way.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // A blocked move never reaches the pager, so the page does not follow the finger.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.isSwipeAllowed(event)) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    /**
     * A move is let through unless it heads in the blocked direction, measured from where the
     * finger went down.
     */
    private boolean isSwipeAllowed(MotionEvent event) {
        if (this.direction == SwipeDirection.all) {
            return true;
        }
        if (this.direction == SwipeDirection.none) {
            return false;
        }
        // The down is always let through so the pager can start tracking the gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialXValue = event.getX();
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // For example, with direction left, a down at x 300 and a move to x 250 give -50,
            // which is blocked.
            float diffX = event.getX() - initialXValue;
            // A negative difference drags the next page in; a positive one the previous page.
            if (diffX < 0 && this.direction == SwipeDirection.left) {
                return false;
            } else if (diffX > 0 && this.direction == SwipeDirection.right) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null direction matches none of the checks in isSwipeAllowed, so every swipe passes.
     */
    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }
}
