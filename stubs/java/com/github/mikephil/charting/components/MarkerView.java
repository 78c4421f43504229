// Stand-in for MPAndroidChart's MarkerView (MPAndroidChart 3.0.x is not served): a layout that a
// chart draws at the value a tap selected, after calling refreshContent with that value.
// Subclasses fill its views in refreshContent and place it through getOffset.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    private View mChartView;

    /**
     * Inflates layoutResource into this view, so subclasses find its views with findViewById.
     */
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * The chart the marker is drawn in, which keeps it inside the chart's bounds.
     */
    public void setChartView(View chart) {
        mChartView = chart;
    }

    /**
     * Called with the selected value before the marker is drawn. This sizes the marker to its
     * content; subclasses set their views first, then call it.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    private void measureAndLayout() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Where the marker's top-left corner goes relative to the selected point. (0, 0) puts that
     * corner on the point.
     */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    /**
     * getOffset, moved as far as needed to keep the marker inside its chart.
     */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // The point that getOffset returned is changed in place, so a subclass that returns a
        // cached point keeps the moved values; MPAndroidChart copies the point first.
        MPPointF offset = getOffset();
        if (mChartView != null) {
            if (posX + offset.x + getWidth() > mChartView.getWidth()) {
                offset.x = mChartView.getWidth() - posX - getWidth();
            }
            if (posX + offset.x < 0) {
                offset.x = -posX;
            }
            if (posY + offset.y + getHeight() > mChartView.getHeight()) {
                offset.y = mChartView.getHeight() - posY - getHeight();
            }
            if (posY + offset.y < 0) {
                offset.y = -posY;
            }
        }
        return offset;
    }

    /**
     * Draws the marker for the point (posX, posY) of the chart's canvas.
     */
    public void draw(Canvas canvas, float posX, float posY) {
        // This measures the marker again before every draw; MPAndroidChart measures it only in
        // refreshContent.
        measureAndLayout();
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
