/*
 * Sizes a ViewPager to its current page's height when the height spec is not exact, which the
 * stock pager does not do. onMeasure first measures normally, then finds the page nearest the
 * scroll position. It measures that page at the pager's inner width with unbounded height and
 * measures the pager again with that height fixed. A page-selected listener requests layout, so
 * the height changes when the user moves to a page of another height.
 */
package com.daltatix.VFitCi.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that, unless its height is fixed, takes the height of the page on screen (the
 * current item), so wrap_content works. It measures again whenever another page is selected.
 */
public class WrappingViewPager extends ViewPager {

    public WrappingViewPager(Context context) {
        super(context);
        init();
    }

    public WrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets the pager add its pages and fixes the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact height from the parent wins, and the first pass has already used it.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        View current = currentPage();
        if (current == null) {
            return;
        }
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // UNSPECIFIED lets the page report its full natural height, whatever the pager's own limit
        // is.
        current.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = current.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // Under AT_MOST the parent's cap still applies; for example, a 900px page in a 600px
            // at-most spec gets 600.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        // The second pass uses an exact height, so the pager lays out all pages at the chosen
        // size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * The page laid out where the pager is scrolled to. Before the first layout every page sits at
     * 0, and the first one the pager added is the current item.
     */
    private View currentPage() {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        int target = getScrollX() + getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Decor views, such as a tab strip, are not pages and are skipped.
            if (child.getVisibility() == GONE || ((LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            // Picks the page whose left edge is closest to the scroll position; on a tie the
            // earlier child is kept, because only a strictly smaller distance replaces it.
            int distance = Math.abs(child.getLeft() - target);
            if (distance < bestDistance) {
                best = child;
                bestDistance = distance;
            }
        }
        return best;
    }
}
