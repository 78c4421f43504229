/*
 * Pinch zoom and one-finger pan for an image, all held in one Matrix that the view draws with.
 * fitImage rebuilds the matrix from scratch whenever the image or the view size changes, which
 * puts the zoom back to 1. The scale listener and the move handler then post their changes onto
 * that matrix and call fixTranslation to pull the image back into place. saveScale decides whether
 * panning is allowed and whether the parent may take the touch.
 */
package com.daltatix.VFitCi.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that shows its image fitted and centred, and lets the user zoom it with two fingers
 * (1x to MAX_SCALE x, about the fingers) and pan the zoomed image with one. The image never leaves
 * a gap at an edge it could cover, and stays centred along a side where it is smaller than the view.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Holds the fit scale, zoom and pan together; every change is posted onto it and then pushed
     * to the view with setImageMatrix.
     */
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    // Zoom relative to the fitted image.
    private float saveScale = 1f;
    /**
     * Last position of the panning finger, so each move adds only the distance since the previous
     * event.
     */
    private float lastX, lastY;
    /**
     * A pointer id, not an index: indexes shift when other fingers go down or up, but ids stay
     * fixed for the whole gesture.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total zoom, then applies only the ratio to the matrix. Example:
                // saveScale 3.5 and a gesture factor of 1.5 give 5.25, clamped to 4, so the matrix
                // is scaled by 4/3.5, about 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, saveScale * detector.getScaleFactor()));
                float factor = newScale / saveScale;
                saveScale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about the focus point can pull an edge inward, so the position is
                // corrected straight away.
                fixTranslation();
                return true;
            }
        });
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it, dropping any zoom. The super constructor
     * may set an image before init has run, so it waits for the matrix.
     */
    private void fitImage() {
        if (matrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        saveScale = 1f;
        matrix.reset();
        // Before layout the view is 0x0, and a drawable may have no intrinsic size; in those cases
        // the matrix stays identity and onSizeChanged fits the image later.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // The smaller ratio fits the whole image. Example: a 1000x500 image in a 400x400 view
            // gives min(0.4, 0.8) = 0.4, so it becomes 400x200 and is moved down by (400-200)/2 =
            // 100.
            float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                    (float) viewHeight / drawable.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2,
                    (viewHeight - drawable.getIntrinsicHeight() * scale) / 2);
        }
        setImageMatrix(matrix);
    }

    /**
     * Moves the image back so it covers the view where it can and is centred where it can't.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Mapping the drawable's bounds through the matrix gives where the image sits now, in view
        // coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Where the image is narrower than the view it is centred; where it is wider, an edge that
        // leaves a gap is pulled back to the view edge. Example: view 400, image 800 wide with
        // left at -500 gives right = 300 < 400, so dx = 100.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is up to date for the move handling
        // below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // At zoom 1 the fitted image needs no panning, and during a pinch the scale
                // listener owns the matrix.
                if (!scaleDetector.isInProgress() && saveScale > 1f) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    fixTranslation();
                }
                // The last position is updated even when not panning, so a pan that starts after a
                // pinch begins from the current finger position without a jump.
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the finger that pans lifts, another one takes over without a jump.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // Takes index 1 if the lifted finger was index 0, and index 0 otherwise; both
                    // fingers are still reported in this event.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // While zoomed in, a pager or scroll view around the image must not take the drag.
        if (getParent() != null) {
            // A second finger also blocks interception, so the parent cannot take over a pinch
            // that begins at zoom 1.
            getParent().requestDisallowInterceptTouchEvent(saveScale > 1f || event.getPointerCount() > 1);
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }
}
