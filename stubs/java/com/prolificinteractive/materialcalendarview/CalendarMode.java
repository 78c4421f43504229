// Stand-in for Material Calendar View's com.prolificinteractive.materialcalendarview.CalendarMode
// (the 1.x library, not served): the calendar shows whole months.
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    /**
     * Only MONTHS exists in this stub; the library's enum also has WEEKS.
     */
    MONTHS
}
