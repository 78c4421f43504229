/*
 * Wraps one mutated drawable and draws it twice per frame: once whole and faded, then clipped to a
 * path whose top follows the wave at the height of shownFraction. The level, set through
 * setProgress or setLevel, is the target, and shownFraction is what is drawn. Every setter that
 * can start or stop motion calls updateAnimation, which schedules run every 16 ms while the bar is
 * indeterminate, playing and visible. run moves the phase and eases shownFraction toward the
 * level; when nothing is animating, shownFraction follows the level at once.
 */
package com.daltatix.VFitCi.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;

import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise.ProgramDetails_fragment;

/**
 * Draws a drawable as a progress bar: faded as the empty track, and at full strength up to the
 * filled part, which rises from the bottom. The fill's top edge is a sine wave (amplitude and
 * length in pixels; a zero for either gives a straight edge). setProgress takes seconds of the
 * current rep, out of ProgramDetails_fragment.total_RepDuration; the level (0..10000) holds the
 * same fraction. While indeterminate and playing, the wave moves by the wave speed (pixels per
 * frame) and the fill glides to the new level instead of jumping; otherwise it is still.
 */
public class ProgressBarDrawable extends Drawable implements Runnable {

    private static final long FRAME_DELAY = 16;
    private static final int TRACK_ALPHA = 70;
    private static final int MAX_LEVEL = 10000;

    private final Drawable drawable;
    private final Path fillPath = new Path();
    /**
     * Alpha set from outside; the track is drawn at TRACK_ALPHA/255 of it and the fill at full
     * strength.
     */
    private int alpha = 255;
    private int waveAmplitude;
    private int waveLength;
    private int waveSpeed;
    private boolean indeterminate;
    private boolean playing;
    /**
     * Whether run is scheduled; updateAnimation keeps it in step so run is never queued twice.
     */
    private boolean animating;
    // Filled fraction on screen, and the wave's phase in pixels.
    private float shownFraction;
    private float phase;

    public ProgressBarDrawable(Context context, int drawableRes) {
        // mutate keeps alpha and colour filter changes from reaching other users of the same
        // resource.
        drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
    }

    public void setWaveAmplitude(int waveAmplitude) {
        this.waveAmplitude = waveAmplitude;
        invalidateSelf();
    }

    public void setWaveLength(int waveLength) {
        this.waveLength = waveLength;
        invalidateSelf();
    }

    public void setWaveSpeed(int waveSpeed) {
        this.waveSpeed = waveSpeed;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        updateAnimation();
    }

    /**
     * true plays the animation, false pauses it.
     */
    public void setPlayPause(boolean play) {
        this.playing = play;
        updateAnimation();
    }

    /**
     * Sets the fill to seconds out of the rep's duration.
     */
    public void setProgress(int seconds) {
        int total = ProgramDetails_fragment.total_RepDuration;
        // Example: a total of 30 and 12 seconds give 0.4 and level 4000; values past the total
        // fill the bar completely, and a total of zero or less leaves it empty.
        float fraction = total > 0 ? Math.max(0f, Math.min(1f, seconds / (float) total)) : 0f;
        setLevel(Math.round(fraction * MAX_LEVEL));
    }

    /**
     * Stops the animation, leaving the fill where it is.
     */
    public void stop() {
        playing = false;
        updateAnimation();
    }

    private void updateAnimation() {
        boolean run = indeterminate && playing && isVisible();
        if (run && !animating) {
            animating = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        } else if (!run && animating) {
            animating = false;
            unscheduleSelf(this);
        }
        if (!run) {
            // When stopped, the fill jumps to the level at once, so a pause mid-glide does not
            // leave it short.
            shownFraction = getLevel() / (float) MAX_LEVEL;
            invalidateSelf();
        }
    }

    @Override
    public void run() {
        // A frame that was already queued when the animation stopped does nothing and does not
        // reschedule.
        if (!animating) {
            return;
        }
        phase += waveSpeed;
        if (waveLength > 0) {
            // Keeps the phase within one wave length, since the wave repeats; with no wave length
            // the phase just keeps growing.
            phase %= waveLength;
        }
        // Covers a fifth of the remaining gap each frame.
        float target = getLevel() / (float) MAX_LEVEL;
        // Example: shown 0.40 and target 0.50 give 0.42, then 0.436, and so on until the gap is
        // under 0.001, when it snaps to the target.
        shownFraction += (target - shownFraction) * 0.2f;
        if (Math.abs(target - shownFraction) < 0.001f) {
            shownFraction = target;
        }
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // While animating, run moves the fill toward the new level instead.
        if (!animating) {
            shownFraction = level / (float) MAX_LEVEL;
        }
        invalidateSelf();
        return true;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        updateAnimation();
        return changed;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        // At full alpha the track gets 255 * 70 / 255 = 70.
        drawable.setAlpha(alpha * TRACK_ALPHA / 255);
        drawable.draw(canvas);
        if (shownFraction <= 0f) {
            return;
        }
        // Example: bounds 200 high at fraction 0.4 put the fill's top 80 pixels above the bottom.
        float fillTop = bounds.bottom - shownFraction * bounds.height();
        fillPath.reset();
        fillPath.moveTo(bounds.left, bounds.bottom);
        if (waveAmplitude > 0 && waveLength > 0) {
            // Samples the wave every 4 pixels from the left edge.
            for (int x = bounds.left; x <= bounds.right; x += 4) {
                double angle = 2 * Math.PI * (x - bounds.left + phase) / waveLength;
                fillPath.lineTo(x, fillTop + (float) (waveAmplitude * Math.sin(angle)));
            }
            // The loop stops short of the right edge when the width is not a multiple of 4, so the
            // edge gets its own point on the same wave.
            fillPath.lineTo(bounds.right, fillTop + (float) (waveAmplitude
                    * Math.sin(2 * Math.PI * (bounds.width() + phase) / waveLength)));
        } else {
            fillPath.lineTo(bounds.left, fillTop);
            fillPath.lineTo(bounds.right, fillTop);
        }
        fillPath.lineTo(bounds.right, bounds.bottom);
        fillPath.close();
        canvas.save();
        // Only the area under the wave gets the full-strength copy, and save and restore undo the
        // clip.
        canvas.clipPath(fillPath);
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
