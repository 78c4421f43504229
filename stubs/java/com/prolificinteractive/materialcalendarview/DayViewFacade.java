// Stand-in for Material Calendar View's com.prolificinteractive.materialcalendarview.DayViewFacade
// (the 1.x library, not served): what a decorator sets for its days, text spans and whether the
// days can be picked.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's facade can also set background and selection drawables; this stub keeps only spans
 * and disabling.
 */
public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();
    boolean daysDisabled;

    /**
     * Adds a span (e.g. a ForegroundColorSpan) to the day number.
     */
    public void addSpan(Object span) {
        spans.add(span);
    }

    /**
     * Disabled days are drawn greyed out and ignore taps.
     */
    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }
}
