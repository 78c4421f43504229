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
        g = another.g;
        h = another.h;
        i = another.i;
        j = another.j;
        k = another.k;
    }

    /** {@inheritDoc} */
    @Override
    public void draw(Canvas canvas) {
        // Save and restore keep this rotation from affecting anything drawn later on the canvas.
        canvas.save();

        float px = (l + m) / 2, py = (n + o) / 2;
        mDrawable.setBounds((int)l, (int)n, (int)m, (int)o);

        // Translating to the centre, rotating, then translating back turns the image about its own
        // centre instead of the canvas origin.
        canvas.translate(+px, +py);
        // Canvas.rotate takes degrees, so k is converted from radians; pi gives 180.
        canvas.rotate(k * 180 / (float)Math.PI);
        canvas.translate(-px, -py);
        mDrawable.draw(canvas);

        canvas.restore();
    }

    /** {@inheritDoc} */
    @Override
    public void load(Context ctx, float originX, float originY) {
        Resources res = ctx.getResources();
        a(res);

        v = originX;
        w = originY;

        c = mDrawable.getIntrinsicWidth();
        d = mDrawable.getIntrinsicHeight();

        if (a) {
            // Place at the given origin and scale according to view
            float max = Math.max(e, f);

            // One factor for both axes keeps the aspect ratio. For example, a max of 1000 with a
            // 400x200 image gives 1000 / 400 * 0.15 = 0.375.
            float scaleX = (float) (max / Math.max(c, d) * INITIAL_SCALE_FACTOR);
            // Clearing the flag makes later loads restore the saved state instead of rescaling.
            a = false;

            a(originX, originY, scaleX, scaleX, k);
        } else {
            // Restore the saved state
            a(g, h, i, j, k);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void unload() {
        // draw and load both dereference the drawable, so neither may run after this.
        mDrawable = null;
    }
}
