// Stand-in for MPAndroidChart's Chart (MPAndroidChart 3.0.x is not served): the base of all charts.
// It keeps the data, draws it through its subclass, and turns a tap into a selection: the entry
// under the finger is highlighted, the listener's onValueSelected gets it, and the marker is
// refreshed with it and drawn at its point. A tap on no entry clears the highlight and calls
// onNothingSelected. Animations are not played; the chart is simply redrawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends ViewGroup {

    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mExtraLeftOffset, mExtraRightOffset, mExtraBottomOffset;

    /**
     * The selected value and its entry, or null when nothing is selected.
     */
    protected Highlight mHighlight;
    protected Entry mHighlightEntry;

    /**
     * Description and legend are only kept for callers. Neither is drawn here, while
     * MPAndroidChart draws both by default.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private MarkerView mMarker;
    private boolean mDrawMarkers = true;
    private boolean mTouchEnabled = true;
    private OnChartValueSelectedListener mSelectionListener;
    private float mDownX, mDownY;
    private boolean mMoved;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        mHighlightEntry = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /**
     * Removes the data; the chart is empty until setData is called again.
     */
    public void clear() {
        setData(null);
    }

    public void notifyDataSetChanged() {
        // Only redraws here, since ranges are read from the data on every draw; MPAndroidChart
        // recomputes min, max and offsets in this call.
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
        if (marker != null) {
            marker.setChartView(this);
        }
    }

    public void setDrawMarkerViews(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public boolean isDrawMarkersEnabled() {
        return mDrawMarkers;
    }

    /**
     * Whether a value is selected.
     */
    public boolean valuesToHighlight() {
        return mHighlight != null;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /**
     * Callers only pass null, which clears the selection. A given highlight has no entry for the
     * marker, so only its value is kept.
     */
    public void highlightValues(Highlight[] highs) {
        mHighlight = highs == null || highs.length == 0 ? null : highs[0];
        mHighlightEntry = null;
        invalidate();
    }

    /**
     * @param offset extra room at the left, in dp
     */
    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected boolean hasEntries() {
        return mData != null && mData.getEntryCount() > 0;
    }

    /**
     * Draws the data, then the marker of the selected value.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // An empty chart draws nothing at all here; MPAndroidChart draws its no-data text instead.
        if (!hasEntries()) {
            return;
        }
        drawData(canvas);
        if (mMarker != null && mDrawMarkers && mHighlightEntry != null) {
            float[] pos = getMarkerPosition(mHighlight);
            mMarker.draw(canvas, pos[0], pos[1]);
        }
    }

    protected abstract void drawData(Canvas canvas);

    /**
     * Sets mHighlight and mHighlightEntry to the entry at the pixel (x, y), or both to null.
     */
    protected abstract void highlightAt(float x, float y);

    /**
     * The pixel the marker of highlight h points at.
     */
    protected abstract float[] getMarkerPosition(Highlight h);

    /**
     * Called while a finger moves by dx pixels sideways. Returns true if the chart scrolled.
     */
    protected boolean onDrag(float dx) {
        return false;
    }

    /**
     * Whether a sideways drag would scroll the chart; the chart's parents then leave the drag to
     * it.
     */
    protected boolean canScroll() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasEntries()) {
            return false;
        }
        float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                if (canScroll() && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mMoved && Math.abs(dy) > slop && Math.abs(dy) > Math.abs(dx) && getParent() != null) {
                    // A vertical drag belongs to a scrolling parent.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (mMoved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    mMoved = true;
                    if (onDrag(dx)) {
                        mDownX = event.getX();
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void selectAt(float x, float y) {
        highlightAt(x, y);
        if (mHighlightEntry == null) {
            mHighlight = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(mHighlightEntry, mHighlight);
            }
            if (mMarker != null) {
                mMarker.refreshContent(mHighlightEntry, mHighlight);
            }
        }
        invalidate();
    }

    /**
     * A chart has no child views to place.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
