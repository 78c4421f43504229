/*
 * Tracks one gesture at a time in two fields: candidate is the draggable child whose handle the
 * finger went down on, and dragged is that child once its drag has begun. onInterceptTouchEvent
 * and onTouchEvent both feed detect, startDrag, moveDragged and endDrag. moveDragged shifts the
 * child by translation and calls swap to reorder the children, and onLayout then recomputes the
 * translation from the child's new slot. endDrag clears both fields and the translation, and the
 * remove overrides call it when the candidate or dragged child leaves.
 */
package com.daltatix.VFitCi.utility;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A vertical LinearLayout whose draggable children can be moved up and down by a handle view.
 * The dragged child follows the finger; once it passes the middle of a draggable neighbour the two
 * trade places in the layout and the OnViewSwapListener is told. On release the child settles into
 * its slot. A drag starts when a handle is held for a long press, or dragged past the touch slop
 * (inside a ScrollView only the long press works, as the ScrollView takes quick drags to scroll).
 * Touches that do neither still reach the children.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Told each time the dragged view (first) and a neighbour (second) trade places. The positions
     * are their child indices before the swap, so the dragged view now sits at secondPosition.
     */
    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    // Draggable child -> its handle.
    private final Map<View, View> handles = new HashMap<>();
    private final int touchSlop;
    private final float dragElevation;
    private OnViewSwapListener swapListener;

    /**
     * Draggable child under the latest down, waiting for a long press or the touch slop to start
     * its drag.
     */
    private View candidate;
    private View dragged;
    private float downY;
    // Where the dragged child's top was, in this layout, when the finger went down.
    private float startTop;
    /**
     * Latest finger y during a drag; onLayout uses it to place the child after a swap.
     */
    private float dragY;
    // A swap has been made that the next layout pass has yet to place.
    private boolean layoutPending;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (candidate != null && dragged == null) {
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                startDrag();
            }
        }
    };

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Raises the dragged child by 8 dp, for example 16 pixels at density 2.
        dragElevation = 8 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Makes child draggable by touches that start on handle (the child itself or one of its
     * descendants).
     */
    public void setViewDraggable(View child, View handle) {
        // Children not yet added to this layout are ignored, so call this after addView.
        if (child != null && handle != null && child.getParent() == this) {
            handles.put(child, handle);
        }
    }

    public void setOnViewSwapListener(OnViewSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        forget(view);
    }

    @Override
    public void removeViewAt(int index) {
        // The child is looked up before removal, while the index still points at it.
        forget(getChildAt(index));
        super.removeViewAt(index);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        handles.clear();
        endDrag();
    }

    private void forget(View view) {
        handles.remove(view);
        if (view == dragged || view == candidate) {
            endDrag();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                detect(ev);
                // Returning false leaves the down to the children so a row's own taps still work;
                // the candidate noted here is what onTouchEvent finds if no child takes the touch.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Past the slop the drag starts, and returning true takes the rest of the gesture
                // from the child.
                if (dragged == null && candidate != null && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag();
                }
                return dragged != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing a row that was held to drag must not click it.
                boolean wasDragging = dragged != null;
                endDrag();
                return wasDragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: keep the gesture only if it began on a handle.
                if (candidate == null) {
                    detect(ev);
                }
                return candidate != null;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child took the down, so the slop and the drag are handled here
                // instead of in the intercept.
                if (dragged == null && candidate != null && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag();
                }
                if (dragged != null) {
                    moveDragged(ev.getY());
                }
                return candidate != null || dragged != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
        }
        return false;
    }

    /**
     * Notes the draggable child under a finger that went down, and starts timing a long press.
     */
    private void detect(MotionEvent ev) {
        removeCallbacks(longPress);
        candidate = findDraggableAt(ev.getX(), ev.getY());
        downY = ev.getY();
        if (candidate != null) {
            postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
        }
    }

    /**
     * The draggable child whose handle is under the point, or null.
     */
    private View findDraggableAt(float x, float y) {
        Rect rect = new Rect();
        for (Map.Entry<View, View> entry : handles.entrySet()) {
            View handle = entry.getValue();
            if (entry.getKey().getParent() != this || handle.getVisibility() != VISIBLE) {
                continue;
            }
            handle.getDrawingRect(rect);
            // Maps the handle's bounds into this layout's coordinates, which also works for
            // handles nested deep inside the child.
            offsetDescendantRectToMyCoords(handle, rect);
            if (rect.contains((int) x, (int) y)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void startDrag() {
        removeCallbacks(longPress);
        dragged = candidate;
        // Includes any current translation, so a child that is still offset when the drag starts
        // does not jump.
        startTop = dragged.getTop() + dragged.getTranslationY();
        // dragY starts at downY so a layout pass before the first move leaves the child where it
        // is.
        dragY = downY;
        dragged.setTranslationZ(dragElevation);
        // Children lose the touch from here on, so a row's buttons don't fire after a drag.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void moveDragged(float y) {
        dragY = y;
        // Example: startTop 100, down at 150 and the finger at 190 give visualTop 140; with the
        // slot's top at 100 the translation is 40.
        float visualTop = startTop + (y - downY);
        dragged.setTranslationY(visualTop - dragged.getTop());
        // Until the next layout the children's tops still reflect the order before the last swap,
        // so no further swap is judged from them.
        if (layoutPending) {
            return;
        }
        int index = indexOfChild(dragged);
        float visualBottom = visualTop + dragged.getHeight();
        View below = index + 1 < getChildCount() ? getChildAt(index + 1) : null;
        View above = index > 0 ? getChildAt(index - 1) : null;
        // Trades with the next child once the dragged bottom passes its middle: a child at top 200
        // and 100 high is passed when visualBottom exceeds 250. Children that are not draggable
        // are never swapped with, so they hold their place.
        if (below != null && handles.containsKey(below)
                && visualBottom > below.getTop() + below.getHeight() / 2f) {
            swap(index, below, index + 1);
        } else if (above != null && handles.containsKey(above)
                && visualTop < above.getTop() + above.getHeight() / 2f) {
            swap(index, above, index - 1);
        }
    }

    /**
     * Moves the dragged child into the neighbour's slot; the neighbour takes the freed one.
     */
    private void swap(int draggedIndex, View neighbour, int neighbourIndex) {
        View view = dragged;
        // Set before the views move, because addView asks for a layout that has not happened yet.
        layoutPending = true;
        // The dragged child stays attached under the finger: the neighbour is taken out and put
        // back on its other side.
        super.removeViewAt(neighbourIndex);
        addView(neighbour, draggedIndex);
        if (swapListener != null) {
            swapListener.onSwap(view, draggedIndex, neighbour, neighbourIndex);
        }
        // The listener may have rebuilt the layout, which ends the drag.
        if (view.getParent() != this) {
            endDrag();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutPending = false;
        // The dragged child's slot may have moved: keep it under the finger.
        if (dragged != null) {
            // Continuing the example, a finger at 201 gives a visual top of 151; with the slot
            // moved to top 200 the translation becomes -49.
            dragged.setTranslationY(startTop + (dragY - downY) - dragged.getTop());
        }
    }

    private void endDrag() {
        removeCallbacks(longPress);
        if (dragged != null) {
            // Clearing the translation drops the child into its current slot, which may differ
            // from where it started.
            dragged.setTranslationY(0);
            dragged.setTranslationZ(0);
        }
        dragged = null;
        candidate = null;
    }
}
