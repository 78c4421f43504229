// Stand-in for Material Calendar View's com.prolificinteractive.materialcalendarview.MaterialCalendarView
// (the 1.x library, not served): a month grid that opens on the current month, with "<" and ">"
// to page months. Tapping a day that no decorator disabled selects it and tells the
// OnDateSelectedListener. Each decorator is asked once for its look (decorate) and that look is
// drawn on every shown day it picks (shouldDecorate). Reads no XML attributes.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MaterialCalendarView extends LinearLayout {

    /**
     * The selection colour is fixed in this stub; the library takes it from an attribute or from
     * the theme's accent colour.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#8DC63F");

    private final Calendar shownMonth = Calendar.getInstance();
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final List<DayViewFacade> looks = new ArrayList<>();
    private CalendarDay selectedDay;
    private OnDateSelectedListener listener;
    private CalendarMode mode = CalendarMode.MONTHS;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        TextView previous = cell(header, "<");
        title = cell(header, "");
        TextView next = cell(header, ">");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shownMonth.add(Calendar.MONTH, -1);
                show();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shownMonth.add(Calendar.MONTH, 1);
                show();
            }
        });
        addView(header);

        LinearLayout weekDays = new LinearLayout(context);
        Calendar sunday = Calendar.getInstance();
        // Weeks in this stub always start on Sunday, while the library by default takes the first
        // day of the week from the locale's Calendar.
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        SimpleDateFormat dayName = new SimpleDateFormat("EEE");
        for (int i = 0; i < 7; i++) {
            cell(weekDays, dayName.format(sunday.getTime()));
            sunday.add(Calendar.DATE, 1);
        }
        addView(weekDays);

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                cells[row * 7 + column] = cell(week, "");
            }
            addView(week);
        }
        show();
    }

    private static TextView cell(LinearLayout row, String text) {
        TextView view = new TextView(row.getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects or unselects a day without telling the listener.
     */
    public void setDateSelected(Date date, boolean selected) {
        CalendarDay day = new CalendarDay(date);
        if (selected)
            selectedDay = day;
        else if (day.equals(selectedDay))
            selectedDay = null;
        show();
    }

    public void addDecorator(DayViewDecorator decorator) {
        DayViewFacade look = new DayViewFacade();
        decorator.decorate(look);
        decorators.add(decorator);
        looks.add(look);
        show();
    }

    public void removeDecorators() {
        decorators.clear();
        looks.clear();
        show();
    }

    public State state() {
        return new State();
    }

    private void show() {
        title.setText(new SimpleDateFormat("MMMM yyyy").format(shownMonth.getTime()));
        Calendar day = (Calendar) shownMonth.clone();
        int firstCell = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int dayOfMonth = i - firstCell + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                cell.setText("");
                cell.setOnClickListener(null);
                cell.setClickable(false);
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            final CalendarDay calendarDay = new CalendarDay(day.getTime());
            SpannableString text = new SpannableString(String.valueOf(dayOfMonth));
            boolean disabled = false;
            for (int d = 0; d < decorators.size(); d++) {
                if (decorators.get(d).shouldDecorate(calendarDay)) {
                    DayViewFacade look = looks.get(d);
                    disabled |= look.daysDisabled;
                    for (Object span : look.spans)
                        text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            cell.setText(text);
            cell.setEnabled(!disabled);
            cell.setTextColor(disabled ? Color.LTGRAY : Color.BLACK);
            cell.setBackgroundColor(calendarDay.equals(selectedDay) ? SELECTED_COLOR : Color.TRANSPARENT);
            if (disabled) {
                cell.setOnClickListener(null);
                cell.setClickable(false);
                continue;
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDay = calendarDay;
                    show();
                    if (listener != null)
                        listener.onDateSelected(MaterialCalendarView.this, calendarDay, true);
                }
            });
        }
    }

    /**
     * The calendar's settings; edit() starts a change that commit() applies.
     */
    public class State {

        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {

        private CalendarMode newMode = mode;

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            newMode = mode;
            return this;
        }

        /**
         * The mode is stored, but show() never reads it, so this stub always draws a month grid
         * whatever mode is committed.
         */
        public void commit() {
            mode = newMode;
            show();
        }
    }
}
