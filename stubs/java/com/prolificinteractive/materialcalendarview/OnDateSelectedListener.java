// Stand-in for Material Calendar View's com.prolificinteractive.materialcalendarview.OnDateSelectedListener
// (the 1.x library, not served): told when the user taps a day.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
