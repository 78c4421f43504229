// Stand-in for Material Calendar View's com.prolificinteractive.materialcalendarview.DayViewDecorator
// (the 1.x library, not served): picks days (shouldDecorate) and says, once, how they look
// (decorate).
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
