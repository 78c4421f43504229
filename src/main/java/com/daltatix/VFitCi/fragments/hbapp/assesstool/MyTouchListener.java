/*
 * Moves a view with its own setX/setY while a finger drags it. The offset recorded on the first
 * touch is subtracted from each raw position, so the grab point stays under the finger, and the
 * result is clamped to the parent's size.
 */
package com.daltatix.VFitCi.fragments.hbapp.assesstool;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the touched view (a marker) with the finger, keeping the point that was grabbed under it
 * and the view inside its parent.
 */
public class MyTouchListener implements View.OnTouchListener {

    // Finger position minus view position when the drag began.
    private float offsetX, offsetY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based and getX is parent-based. The offset stays
                // right as long as the parent does not move during the drag.
                offsetX = event.getRawX() - view.getX();
                offsetY = event.getRawY() - view.getY();
                // A scroll view or pager around the markers must not take the drag.
                if (view.getParent() != null) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() - offsetX;
                float y = event.getRawY() - offsetY;
                if (view.getParent() instanceof View) {
                    View parent = (View) view.getParent();
                    // Clamps to 0..(parent size minus view size). With a parent 500 wide and a
                    // view 100 wide, x 450 becomes 400. A view wider than its parent ends at 0.
                    x = Math.max(0, Math.min(x, parent.getWidth() - view.getWidth()));
                    y = Math.max(0, Math.min(y, parent.getHeight() - view.getHeight()));
                }
                view.setX(x);
                view.setY(y);
                return true;
            default:
                // Every other action, including ACTION_UP, is consumed too, so the view's own
                // touch handling and click never run.
                return true;
        }
    }
}
