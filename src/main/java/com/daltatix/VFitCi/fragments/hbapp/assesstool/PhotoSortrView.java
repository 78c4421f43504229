/*
 * Keeps an ordered list of MultiTouchEntity images, where later ones are drawn on top and hit
 * first, plus a list of images still waiting for a size. A touch picks the topmost image under the
 * first finger or the two-finger midpoint, and startGesture records a starting snapshot. Each move
 * applies the midpoint shift, span ratio and angle change since that snapshot to the image through
 * setPos. Every change in finger count takes a new snapshot, so motion is always relative to the
 * current fingers.
 */
package com.daltatix.VFitCi.fragments.hbapp.assesstool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows images that the user can handle with touch: one finger moves the image under it, two
 * fingers scale it (by the change in their distance) and turn it (by the change in the angle of
 * the line between them) while their midpoint moves it. Images are kept in numbered slots.
 */
public class PhotoSortrView extends View {

    /**
     * Limits applied to both scale axes in moveSelected before setPos.
     */
    private static final float MIN_SCALE = 0.05f;
    private static final float MAX_SCALE = 20f;

    private final ArrayList<MultiTouchEntity> images = new ArrayList<>();
    // Images waiting for the view to have a size, so they can be placed at its centre.
    private final ArrayList<MultiTouchEntity> unloaded = new ArrayList<>();

    private MultiTouchEntity selected;
    /**
     * Pointer ids (not indexes) of the one or two tracked fingers; -1 means none.
     */
    private int firstId = -1, secondId = -1;
    // Where the gesture (re)started: the finger, or the midpoint, span and angle of two fingers,
    // and the selected image's centre, scale and angle at that moment.
    private float startX, startY, startSpan, startFingerAngle;
    private float startCenterX, startCenterY, startScaleX, startScaleY, startAngle;

    public PhotoSortrView(Context context) {
        super(context);
    }

    public PhotoSortrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Puts drawable in slot index, replacing the image there (or adding it when the slot is past
     * the last one), centred in the view at its initial scale.
     */
    public void loadImages(Context context, Drawable drawable, int index) {
        // ImageEntity is the concrete entity used for every slot.
        MultiTouchEntity entity = new ImageEntity(drawable, context.getResources());
        if (index < images.size()) {
            // The replaced image loses its selection, its pending load and its resources, so the
            // touch code never holds an entity that has left the list.
            MultiTouchEntity old = images.set(index, entity);
            if (old == selected) {
                selected = null;
            }
            unloaded.remove(old);
            old.unload();
        } else {
            images.add(entity);
        }
        // Before the first layout the view has no size, so the entity is deferred to
        // onSizeChanged; an image set while the screen is being created waits until the view is
        // measured.
        if (getWidth() > 0 && getHeight() > 0) {
            entity.load(context, getWidth() / 2f, getHeight() / 2f);
        } else {
            unloaded.add(entity);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // Only waiting entities are loaded, so images already placed keep their positions when
            // the view resizes.
            for (MultiTouchEntity entity : unloaded) {
                entity.load(getContext(), w / 2f, h / 2f);
            }
            unloaded.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MultiTouchEntity entity : images) {
            // Images not yet loaded are skipped both here and in hit tests.
            if (!unloaded.contains(entity)) {
                entity.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch selects whatever is under the finger. That may be null, and then
                // later moves do nothing.
                selected = imageAt(event.getX(), event.getY());
                startGesture(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // When the first finger landed on empty space, a second finger can still pick an
                // image, using the midpoint of pointers 0 and 1.
                if (selected == null) {
                    selected = imageAt((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                startGesture(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting finger is still part of this event, so its index is skipped. With
                // two fingers down, the remaining finger becomes firstId and the gesture continues
                // as a one-finger drag from here.
                startGesture(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    moveSelected(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = null;
                // All fingers are up; the ids are reset so a stale id never matches the next
                // gesture.
                firstId = secondId = -1;
                break;
        }
        return true;
    }

    /**
     * The topmost loaded image under the point, or null.
     */
    private MultiTouchEntity imageAt(float x, float y) {
        // Searching from the end finds the image drawn last, which is the one on top.
        for (int index = images.size() - 1; index >= 0; index--) {
            MultiTouchEntity entity = images.get(index);
            if (!unloaded.contains(entity) && entity.containsPoint(x, y)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Takes the fingers still down (all but skipIndex) and the selected image's state as the new
     * starting point, so adding or lifting a finger doesn't make the image jump.
     */
    private void startGesture(MotionEvent event, int skipIndex) {
        firstId = secondId = -1;
        // Only the first two remaining pointers are tracked, so a third finger is ignored.
        for (int index = 0; index < event.getPointerCount(); index++) {
            if (index == skipIndex) {
                continue;
            }
            if (firstId == -1) {
                firstId = event.getPointerId(index);
            } else if (secondId == -1) {
                secondId = event.getPointerId(index);
            }
        }
        // With no pointer left there is nothing to snapshot, and the old start values stay until a
        // finger goes down.
        if (firstId == -1) {
            return;
        }
        startX = midX(event);
        startY = midY(event);
        if (secondId != -1) {
            startSpan = span(event);
            startFingerAngle = fingerAngle(event);
        }
        if (selected != null) {
            // Same package: the entity's centre, scale and angle fields.
            startCenterX = selected.mCenterX;
            startCenterY = selected.mCenterY;
            startScaleX = selected.mScaleX;
            startScaleY = selected.mScaleY;
            startAngle = selected.mAngle;
        }
    }

    private void moveSelected(MotionEvent event) {
        // If a tracked pointer is missing from this event, the update ends without moving, since
        // findPointerIndex would give -1.
        if (event.findPointerIndex(firstId) < 0 || (secondId != -1 && event.findPointerIndex(secondId) < 0)) {
            return;
        }
        // The centre follows the shift of the midpoint. With a start centre of 300 and a midpoint
        // that moved from 100 to 160, the new centre is 360.
        float centerX = startCenterX + midX(event) - startX;
        float centerY = startCenterY + midY(event) - startY;
        float scaleX = startScaleX, scaleY = startScaleY, angle = startAngle;
        // Scale and angle change only with two fingers and a non-zero starting span, so fingers
        // that start at the same point cannot cause a division by zero.
        if (secondId != -1 && startSpan > 0) {
            // Both axes share one factor. A span going from 100 to 150 gives 1.5, so a start scale
            // of 2 becomes 3, kept within 0.05..20.
            float factor = span(event) / startSpan;
            scaleX = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScaleX * factor));
            scaleY = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScaleY * factor));
            angle = startAngle + fingerAngle(event) - startFingerAngle;
        }
        // A refused position is dropped without a redraw and the snapshot stays, so the next move
        // is still measured from the gesture's start.
        if (selected.setPos(centerX, centerY, scaleX, scaleY, angle)) {
            invalidate();
        }
    }

    // The first finger's position, or the midpoint of the two fingers.
    private float midX(MotionEvent event) {
        float x = event.getX(event.findPointerIndex(firstId));
        return secondId == -1 ? x : (x + event.getX(event.findPointerIndex(secondId))) / 2;
    }

    private float midY(MotionEvent event) {
        float y = event.getY(event.findPointerIndex(firstId));
        return secondId == -1 ? y : (y + event.getY(event.findPointerIndex(secondId))) / 2;
    }

    private float span(MotionEvent event) {
        int first = event.findPointerIndex(firstId), second = event.findPointerIndex(secondId);
        // Distance in pixels between the two tracked fingers.
        return (float) Math.hypot(event.getX(second) - event.getX(first), event.getY(second) - event.getY(first));
    }

    private float fingerAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstId), second = event.findPointerIndex(secondId);
        // Angle in radians of the line from the first finger to the second, as atan2 returns it in
        // -π..π.
        return (float) Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first));
    }
}
