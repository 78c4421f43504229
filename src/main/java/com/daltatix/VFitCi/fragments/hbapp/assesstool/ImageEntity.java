package com.daltatix.VFitCi.fragments.hbapp.assesstool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An entity that draws a drawable, positioned, scaled and rotated according
 * to its multi-touch state.
 */
public class ImageEntity extends MultiTouchEntity {

    private transient Drawable mDrawable;

    // The scale the image is set to, initially
    private static final double INITIAL_SCALE_FACTOR = 0.15;

    public ImageEntity(Drawable drawable, Resources res) {
        super(res);
        mDrawable = drawable;
    }

    public ImageEntity(ImageEntity another, Resources res) {
        super(res);
        mDrawable = another.mDrawable;
        mCenterX = another.mCenterX;
        mCenterY = another.mCenterY;
        mScaleX = another.mScaleX;
        mScaleY = another.mScaleY;
        mAngle = another.mAngle;
    }

    /** {@inheritDoc} */
    @Override
    public void draw(Canvas canvas) {
        // Save and restore keep this rotation from affecting anything drawn later on the canvas.
        canvas.save();

        float px = (mMinX + mMaxX) / 2, py = (mMinY + mMaxY) / 2;
        mDrawable.setBounds((int)mMinX, (int)mMinY, (int)mMaxX, (int)mMaxY);

        // Translating to the centre, rotating, then translating back turns the image about its own
        // centre instead of the canvas origin.
        canvas.translate(+px, +py);
        // Canvas.rotate takes degrees, so mAngle is converted from radians; pi gives 180.
        canvas.rotate(mAngle * 180 / (float)Math.PI);
        canvas.translate(-px, -py);
        mDrawable.draw(canvas);

        canvas.restore();
    }

    /** {@inheritDoc} */
    @Override
    public void load(Context ctx, float originX, float originY) {
        Resources res = ctx.getResources();
        getMetrics(res);

        mStartMidX = originX;
        mStartMidY = originY;

        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();

        if (mFirstLoad) {
            // Place at the given origin and scale according to view
            float max = Math.max(mDisplayWidth, mDisplayHeight);

            // One factor for both axes keeps the aspect ratio. For example, a max of 1000 with a
            // 400x200 image gives 1000 / 400 * 0.15 = 0.375.
            float scaleX = (float) (max / Math.max(mWidth, mHeight) * INITIAL_SCALE_FACTOR);
            // Clearing the flag makes later loads restore the saved state instead of rescaling.
            mFirstLoad = false;

            setPos(originX, originY, scaleX, scaleX, mAngle);
        } else {
            // Restore the saved state
            setPos(mCenterX, mCenterY, mScaleX, mScaleY, mAngle);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void unload() {
        // draw and load both dereference the drawable, so neither may run after this.
        mDrawable = null;
    }
}
