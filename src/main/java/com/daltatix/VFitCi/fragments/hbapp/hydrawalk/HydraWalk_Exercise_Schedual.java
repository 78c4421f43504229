/*
 * Shows the user's exercise schedules on a month calendar. The user can move between months, add,
 * edit and delete a schedule, and have an alarm set as its reminder. init starts getMyProgram,
 * which fills the program spinner, and getScheduleList, which fetches the shown month's schedules
 * and ends in refreshCalendar. refreshCalendar lays the month out in 42 cells and hands them to
 * CalenderAdapter, whose cells show a label for each schedule on their day. Tapping a label loads
 * that schedule into the shared form fields, scheduleId and scheduleTime, which createSchedule and
 * deleteScheduleList then send and use to cancel the old alarm.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise.MyProgram_Fragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the single onClick below serves every view init
 * registers with this. The branch is chosen by view id.
 */
public class HydraWalk_Exercise_Schedual extends Fragment implements View.OnClickListener {
    View rootView;
    Spinner reminderSpinner;
    TextView createScheduleButton;
    TextView deleteScheduleButton;
    TextView scheduleTitleText;
    TextView programViewText;
    TextView profileSettingText;
    int selectedDay;
    /**
     * The shown month in Calendar.MONTH numbering, 0 to 11. It indexes monthNames and is sent to
     * the server as currentMonth + 1.
     */
    int currentMonth;
    int selectedMonth;
    /**
     * The shown year. The month arrows move it by one when they step past December or January.
     */
    int displayYear;
    /**
     * Set once in init to the starting year. refreshCalendar uses it, not displayYear, in its
     * later currentCalendar.set calls.
     */
    int baseYear;
    ImageView addScheduleIcon;
    ImageView previousDateIcon;
    ImageView nextDateIcon;
    RelativeLayout createScheduleLayout;
    ImageView closeIcon;
    RelativeLayout timeLayout;
    RelativeLayout dateLayout;
    RelativeLayout programLayout;
    RelativeLayout reminderLayout;
    TextView selectedTimeText;
    TextView selectedDateText;
    Spinner programSpinner;
    GridView calendarGrid;
    Calendar currentCalendar;
    /**
     * init uses these only when both are non-zero. A saved month of 0, which is January here,
     * therefore takes the branch that starts on today's month.
     */
    int savedMonth;
    int savedYear;
    TextView currentMonthYearText;
    /**
     * Indexed by the 0-based currentMonth, so entry 0 is shown for Calendar month 0.
     */
    String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * The day numbers of the shown month as text, "1" up to the month's length, built by
     * refreshCalendar.
     */
    ArrayList<String> dayListRawData = new ArrayList<>();
    /**
     * The grid's cells: 42 strings, enough for six weeks of seven days. Blank cells hold "" and
     * day cells hold their day number.
     */
    ArrayList<String> allCalendarCellList = new ArrayList<>();
    ArrayList<HashMap<String, String>> monthDateMapList = new ArrayList<>();
    /**
     * The next cell refreshCalendar writes into. Each refresh resets it to 0 first.
     */
    int dateIndex = 0;
    /**
     * Holds the last date picked in the date dialog, so reopening the dialog starts on that date
     * rather than today.
     */
    Calendar selectedCalendar = Calendar.getInstance();
    /**
     * Each entry has keys id, program_name and image. getMyProgram fills it in the same loop and
     * order as programNameList, so a spinner position indexes both lists.
     */
    ArrayList<HashMap<String, String>> programList = new ArrayList<>();
    /**
     * One map per schedule of the shown month, with keys date, name, color, schedule_id, pr_id,
     * time and reminder. CalenderAdapter reads it each time it draws a cell.
     */
    ArrayList<HashMap<String, String>> scheduleList = new ArrayList<>();
    ArrayList<String> programNameList = new ArrayList<>();
    /**
     * Copied from the form's text views when the create button is tapped, then read by
     * createSchedule on its background thread.
     */
    String selectedDate = "";
    String selectedTime = "";
    String selectedProgramId = "";
    /**
     * "1" when the reminder spinner shows "Yes" and "0" otherwise. It stays "" until the spinner
     * reports a selection.
     */
    String reminderStatus = "";
    String challengeName = "";
    /**
     * "0" marks a new schedule. A tapped label sets the server's schedule_id, which createSchedule
     * sends to update and deleteScheduleList sends as id.
     */
    String scheduleId = "";
    /** The date and time of the schedule opened for edit, whose reminder an edit or delete cancels. */
    String scheduleTime = "";

    @Override
    public void onClick(View v) {
        // Each case matches a view id that init registered with setOnClickListener(this).
        switch (v.getId()) {
            case R.id.layout_program:
                programSpinner.performClick();
                break;
            case R.id.layout_reminder:
                reminderSpinner.performClick();
                break;
            case R.id.layout_time:
                int hour;
                int minute;
                /**
                 * Use current time as the default values for the picker
                 */
                final Calendar cal = Calendar.getInstance();
                // The 24-hour clock fields of now, so the dialog opens at the current time.
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);

                /**
                 * Time Picker Dialog
                 */
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int h, int m) {
                                // The parts are not zero-padded: 7 and 5 give "7:5:00".
                                // createSchedule still parses this with "HH:mm:ss", because the
                                // colons separate the fields.
                                selectedTimeText.setText(h + ":" + m + ":00");
                            }
                        }, hour, minute, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
                break;
            case R.id.layout_date:
                // The picker's month is 0-based, the same as Calendar.MONTH, so selectedCalendar's
                // fields pass straight through.
                new DatePickerDialog(getActivity(), dateSetListener, selectedCalendar
                        .get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH),
                        selectedCalendar.get(Calendar.DAY_OF_MONTH)).show();

                break;
            case R.id.iv_close:
                // Only hides the form. Field values stay, so reopening through a label or the add
                // icon overwrites them.
                createScheduleLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_add_schedule:
                // Puts the form into create mode. The button text "CREATE SCHEDULE" is not "EDIT",
                // so the create branch later sets scheduleId to "0". Both spinners return to their
                // first item.
                deleteScheduleButton.setVisibility(View.GONE);
                createScheduleButton.setText("CREATE SCHEDULE");
                scheduleTitleText.setText("New Exercise Schedule");
                selectedTimeText.setText("");
                selectedDateText.setText("");
                reminderSpinner.setSelection(0);
                programSpinner.setSelection(0);
                createScheduleLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_previous_date:
                // Wraps January back to December: 0 becomes 12, then the decrement gives 11, and
                // the year drops by one.
                if (currentMonth == 0) {
                    currentMonth = 12;
                    displayYear = displayYear - 1;
                }
                currentMonth--;
                // The new month is drawn only when getScheduleList finishes and calls
                // refreshCalendar.
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getScheduleList().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_next_date:
                // Wraps December to January: 11 becomes -1, then the increment gives 0, and the
                // year rises by one.
                if (currentMonth == 11) {
                    currentMonth = -1;
                    displayYear = displayYear + 1;
                }
                currentMonth++;
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getScheduleList().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_create_schedule:
                // The mode is read from the button text. "EDIT" is set only when a schedule label
                // is tapped, and in that case scheduleId keeps the tapped schedule's id.
                if (!createScheduleButton.getText().toString().equals("EDIT")) {
                    scheduleId = "0";
                }
                selectedDate = selectedDateText.getText().toString();
                selectedTime = selectedTimeText.getText().toString();


                // All four values must be non-empty. selectedProgramId and reminderStatus come
                // from the spinner listeners set in init, not from the form text.
                if (!selectedDate.equals("") && !selectedTime.equals("") && !selectedProgramId.equals("") && !reminderStatus.equals("")) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        new createSchedule().execute();
                    } else {
                        Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select all fields.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_profile_setting:
                // challengeName comes from the "challenge_name" argument and is null when the
                // argument is missing, so both null and "" lead to the error toast.
                if (challengeName != null && !challengeName.equals("")) {
                    // Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry
                    // before the settings fragment is added.
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // The URL is kept in the static Constant.GUTLESS_URL before the settings
                    // fragment is created. Uri.encode with "@" allowed leaves the e-mail's @
                    // unescaped while escaping other reserved characters.
                    Constant.GUTLESS_URL = Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email=" +
                            Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@") + "&force_login=app&page_link=Admin&page_name="+challengeName;
                    HydraWalk_setting_Fragment hydraWalk_gutless_plays_fragment = new HydraWalk_setting_Fragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.my_dynamic_fragment, hydraWalk_gutless_plays_fragment);
                    transaction.addToBackStack("webview");
                    transaction.commit();
                } else {
                    Toast.makeText(getActivity(), "Somethings went wrong. Please try again.", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.tv_program_view:
                // Replaces this fragment in the shared container. The "MyPrograms" back-stack
                // entry lets Back return here.
                FragmentTransaction transaction5 = getActivity().getSupportFragmentManager().beginTransaction();
                MyProgram_Fragment myProgram_fragment = new MyProgram_Fragment();
                transaction5.replace(R.id.my_dynamic_fragment, myProgram_fragment);
                transaction5.addToBackStack("MyPrograms");
                transaction5.commit();
                break;
            case R.id.tv_delete_schedule:
                // Deletes the schedule whose label was tapped last: the delete button is made
                // visible only in that edit path.
                if (Utils.isNetworkAvailable(getActivity())) {
                    new deleteScheduleList().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in rootView because init looks up every view through it after onViewCreated.
        rootView = inflater.inflate(R.layout.hydrawalk_exercise_schedual_fragment, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The home screen's static bottom view is hidden in onResume and shown again here, so it
        // stays hidden only while this fragment is resumed.
        HydraWalk_Home_Screen.bottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        HydraWalk_Home_Screen.bottom.setVisibility(View.GONE);
        // Reports the screen under this class's simple name.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, because init finds its views in rootView.
        init();
    }

    private void init() {

        Bundle extra = getArguments();
        if (extra != null) {
            challengeName = extra.getString("challenge_name");
        }

        calendarGrid = (GridView) rootView.findViewById(R.id.grid_calender);
        currentMonthYearText = (TextView) rootView.findViewById(R.id.tv_current_month_year);
        addScheduleIcon = (ImageView) rootView.findViewById(R.id.iv_add_schedule);
        previousDateIcon = (ImageView) rootView.findViewById(R.id.iv_previous_date);
        nextDateIcon = (ImageView) rootView.findViewById(R.id.iv_next_date);
        createScheduleLayout = (RelativeLayout) rootView.findViewById(R.id.layout_create_schedule);
        closeIcon = (ImageView) rootView.findViewById(R.id.iv_close);
        timeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_time);
        selectedTimeText = (TextView) rootView.findViewById(R.id.tv_selected_time);
        dateLayout = (RelativeLayout) rootView.findViewById(R.id.layout_date);
        selectedDateText = (TextView) rootView.findViewById(R.id.tv_selected_date);
        programLayout = (RelativeLayout) rootView.findViewById(R.id.layout_program);
        programSpinner = (Spinner) rootView.findViewById(R.id.spn_program);
        reminderLayout = (RelativeLayout) rootView.findViewById(R.id.layout_reminder);
        reminderSpinner = (Spinner) rootView.findViewById(R.id.spn_reminder);
        createScheduleButton = (TextView) rootView.findViewById(R.id.tv_create_schedule);
        programViewText = (TextView) rootView.findViewById(R.id.tv_program_view);
        profileSettingText = (TextView) rootView.findViewById(R.id.tv_profile_setting);
        deleteScheduleButton = (TextView) rootView.findViewById(R.id.tv_delete_schedule);
        scheduleTitleText = (TextView) rootView.findViewById(R.id.tv_scheduale_title);


        currentCalendar = Calendar.getInstance();
        // Starts from the saved month and year when both are set, otherwise from today. Both the
        // shown and the base values begin equal.
        if (savedMonth != 0 && savedYear != 0) {
            currentMonth = selectedMonth = savedMonth;
            baseYear = displayYear = savedYear;
        } else {
            currentMonth = selectedMonth = currentCalendar.get(Calendar.MONTH);
            baseYear = displayYear = currentCalendar.get(Calendar.YEAR);
        }

        currentMonthYearText.setText(monthNames[currentMonth] + " " + displayYear);

        monthDateMapList.clear();
        allCalendarCellList.clear();
        dayListRawData.clear();

        // The cell list begins as 42 empty strings. refreshCalendar rebuilds it the same way
        // before filling in days.
        for (int i = 0; i < 42; i++) {
            allCalendarCellList.add("");
        }

        // "Yes" is at position 0. The reminder listener maps that to "1", and createSchedule
        // compares the selected item with "Yes".
        String[] arraySpinner = new String[]{"Yes", "No"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.text, arraySpinner);

        reminderSpinner.setAdapter(adapter);

        // The two fetches run independently. Only the schedule fetch draws the calendar, and only
        // the program fetch fills the program spinner.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getMyProgram().execute();
            new getScheduleList().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }


        reminderLayout.setOnClickListener(this);
        programLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        addScheduleIcon.setOnClickListener(this);
        previousDateIcon.setOnClickListener(this);
        nextDateIcon.setOnClickListener(this);
        createScheduleButton.setOnClickListener(this);
        programViewText.setOnClickListener(this);
        profileSettingText.setOnClickListener(this);
        deleteScheduleButton.setOnClickListener(this);


        programSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Valid because programList and programNameList, the spinner's data, are filled in
                // the same order.
                selectedProgramId = programList.get(position).get("id");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        reminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For an ArrayAdapter the item id equals the position, so id 0 is "Yes".
                if (reminderSpinner.getSelectedItemId() == 0)
                    reminderStatus = "1";
                else
                    reminderStatus = "0";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Rebuilds the grid for currentMonth and displayYear from scratch, then sets a new
     * CalenderAdapter. getScheduleList calls it after each fetch, so scheduleList is already
     * filled when the cells are drawn.
     */
    void refreshCalendar() {
        monthDateMapList.clear();
        allCalendarCellList.clear();
        dayListRawData.clear();
        for (int i = 0; i < 42; i++) {
            allCalendarCellList.add("");
        }
        currentMonthYearText.setText(monthNames[currentMonth] + " " + displayYear);
        dateIndex = 0;
        currentCalendar.set(displayYear, currentMonth, 1);
        // Together these decide the layout. For a 30-day month whose first day is a Wednesday,
        // totalDays is 30 and DAY_OF_WEEK is 4.
        int totalDays = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);//get total days of current month
        int normalDays = currentCalendar.get(Calendar.DAY_OF_WEEK);//day of week of the first day of the month
        // A Sunday start keeps 8, so 7 blank cells fill the whole first row and day 1 begins the
        // second row.
        int linearDays = 8;
        currentCalendar.set(displayYear, currentMonth, currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Both branches add "1" up to totalDays. The loop bounds only count iterations. The
        // branches differ in whether linearDays takes the weekday.
        if (normalDays != Calendar.SUNDAY) {
            linearDays = normalDays;
            int counter = 1;
            for (int i = normalDays; i < normalDays + totalDays; i++) {
                dayListRawData.add(counter + "");
                counter++;
            }
        } else {
            int counter = 1;
            for (int i = 8; i < 8 + totalDays; i++) {
                dayListRawData.add(counter + "");
                counter++;
            }
        }

        if (currentMonth > 0)
            currentCalendar.set(baseYear, currentMonth - 1, 1);
        else
            currentCalendar.set(baseYear - 1, 11, 1);


        // leading empty cells before the first day of the month
        for (int i = linearDays - 1; i >= 1; i--) {
            allCalendarCellList.set(dateIndex, "");
            dateIndex++;
        }
        // Day numbers follow the blanks, and the cells after the last day keep their "".
        for (int i = 0; i < dayListRawData.size(); i++) {
            try {
                allCalendarCellList.set(dateIndex, dayListRawData.get(i));
            } catch (Exception e) {

            }
            dateIndex++;
        }
        currentCalendar.set(baseYear, selectedMonth, selectedDay);

        // A new adapter each refresh. It reads scheduleList when each cell is drawn, not when the
        // adapter is built.
        CalenderAdapter adapter = new CalenderAdapter(getActivity(), allCalendarCellList);
        calendarGrid.setAdapter(adapter);

    }


    /**
     * Draws one cell per entry of the 42-cell list: the day number, plus a tappable label for each
     * schedule on that day.
     */
    class CalenderAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> days;
        private LayoutInflater mInflater;

        public CalenderAdapter(Context context, ArrayList<String> listDate) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.days = listDate;
        }


        /********* Create a holder Class to contain inflated xml file elements ***********/
        public class ViewHolder {

            TextView dayText;
            LinearLayout scheduleContainer;

        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the grid shows no cells.
            if (days != null) {
                return days.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (days != null && position >= 0 && position < getCount()) {
                return days.get(position);
            } else {
                return null;
            }
        }

        /**
         * The id is the day number. Blank cells fail to parse, the exception is caught, and the id
         * stays 0.
         */
        @Override
        public long getItemId(int position) {
            long rowID = 0;
            try {
                if (days != null && position >= 0 && position < getCount()) {
                    rowID = Integer.parseInt(days.get(position));
                }
            } catch (Exception e) {

            }
            return rowID;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View vi = convertView;

            ViewHolder holder;

            // Standard view-holder reuse: a new cell is inflated only when the grid has none to
            // recycle. Its views are kept in the tag.
            if (convertView == null) {


                vi = mInflater.inflate(R.layout.hw_raw_calender_view, parent, false);

                holder = new ViewHolder();

                holder.dayText = (TextView) vi.findViewById(R.id.tv_calender_text);
                holder.scheduleContainer = (LinearLayout) vi.findViewById(R.id.layout_schedule);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }


            holder.dayText.setText(days.get(position));
            // A recycled cell may still hold the labels of another day, so they are cleared before
            // matching.
            holder.scheduleContainer.removeAllViews();

            // Every schedule is checked against every cell. A schedule appears in each cell whose
            // day number matches its day.
            for (int i = 0; i < scheduleList.size(); i++) {

                LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater2.inflate(R.layout.cal_text, null);

                TextView nameText = (TextView) view.findViewById(R.id.tv_name);

                // Characters 8 to 10 of a "yyyy-MM-dd" date are the day, for example "05". The
                // date must be at least ten characters long.
                String dateFromListItem = scheduleList.get(i).get("date").substring(8,10);

                String currentIteratingDate = days.get(position);

                // Pads one-digit days to match the two-digit day, so "5" becomes "05". Blank cells
                // stay "" and never match.
                if(currentIteratingDate.length()==1)
                    currentIteratingDate="0"+currentIteratingDate;

                if (currentIteratingDate.equals(dateFromListItem)) {
                    nameText.setText(scheduleList.get(i).get("name"));
                    try {
                        // Color.parseColor throws on text it cannot read. The exception is caught,
                        // so the label keeps its layout background.
                        nameText.setBackgroundColor(Color.parseColor(scheduleList.get(i).get("color")));
                    } catch (Exception e) {

                    }

                    // Copied into a final local so the click listener can read which schedule it
                    // belongs to.
                    final int index = i;
                    nameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            scheduleTitleText.setText("Edit Exercise Schedule");
                            deleteScheduleButton.setVisibility(View.VISIBLE);
                            createScheduleButton.setText("EDIT");
                            selectedTimeText.setText(scheduleList.get(index).get("time"));
                            selectedDateText.setText(scheduleList.get(index).get("date"));
                            // Maps the stored "1" back to "Yes" at position 0. Any other value
                            // selects "No".
                            if (scheduleList.get(index).get("reminder").equals("1"))
                                reminderSpinner.setSelection(0);
                            else
                                reminderSpinner.setSelection(1);
                            try {
                                // Matches the program by name. If several names match, the last
                                // one wins. With no match, the spinner keeps its current
                                // selection.
                                for (int j = 0; j < programNameList.size(); j++) {
                                    if (programNameList.get(j).equals(scheduleList.get(index).get("name"))) {
                                        programSpinner.setSelection(j);
                                    }
                                }
                            } catch (Exception e) {

                            }

                            // Stores the id and "date time" text that createSchedule,
                            // deleteScheduleList and cancelReminder use.
                            scheduleId = scheduleList.get(index).get("schedule_id");
                            scheduleTime = scheduleList.get(index).get("date") + " " + scheduleList.get(index).get("time");
                            createScheduleLayout.setVisibility(View.VISIBLE);

                        }
                    });
                    holder.scheduleContainer.addView(view);
                }

            }


            return vi;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }

    /**
     * Receives the picked date, stores it in selectedCalendar and writes it to the form as
     * yyyy-MM-dd. That is the form the server receives and createSchedule parses.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {

            selectedCalendar.set(Calendar.YEAR, year);
            selectedCalendar.set(Calendar.MONTH, month);
            selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Locale.US keeps the digits ASCII whatever the device language is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            selectedDateText.setText(sdf.format(selectedCalendar.getTime()));

        }
    };


    /**
     * Loads the user's programs into programList and programNameList off the UI thread, then gives
     * the names to the program spinner.
     */
    class getMyProgram extends AsyncTask<String, String, String> {
        String response;
        JSONArray dataArray = null;
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... args) {
            // The lists are cleared before refilling, so a failed request leaves them empty.
            programList.clear();
            programNameList.clear();
            // The text has unquoted keys and values, which the org.json parser accepts.
            // json.toString() then gives the quoted JSON that is appended to the URL.
            String jsonString = "{" +
                    "apik:" + Constant.Apik + "," +
                    "apip:" + Constant.Apip + "," +
                    "user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "")
                    + "}" + "?debug=0";

            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If parsing had failed, json would be null and this line would throw. That happens
            // only for text the parser rejects.
            String myUrl = Constant.HYDRAWALK_MY_PROGRAM + json.toString();
            Log.e("HYDRAWALK_MY_PROGRAM", Constant.HYDRAWALK_MY_PROGRAM);
            try {
                URL url = new URL(myUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                // Only an HTTP 200 body is read. Any other code leaves response null, and the
                // lists stay empty.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    response = Utils.readStream(is);
                }
                if (response != null) {
                    // The body is an array. Each element holds a "program" object with id,
                    // program_name and image.
                    dataArray = new JSONArray(response);
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObject = dataArray.optJSONObject(i);
                            JSONObject programDetail = dataObject.optJSONObject("program");
                            HashMap<String, String> listData = new HashMap<>();
                            listData.put("id", programDetail.optString("id"));
                            listData.put("program_name", programDetail.optString("program_name"));
                            listData.put("image", programDetail.optString("image"));
                            programNameList.add(programDetail.optString("program_name"));
                            programList.add(listData);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();

            // Runs on the UI thread after the lists are filled. The spinner shows the names in
            // server order.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.text, programNameList);
            programSpinner.setAdapter(adapter);

        }
    }


    /**
     * Fetches the schedules of displayYear and currentMonth. scheduleList is cleared first, then
     * refreshCalendar redraws the grid.
     */
    class getScheduleList extends AsyncTask<String, String, String> {
        String response;
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... args) {
            scheduleList.clear();
            String jsonString = "{" +
                    "apik:" + Constant.Apik + "," +
                    "apip:" + Constant.Apip + "," +
                    "user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," +
                    "year:" + displayYear+ ","+
                    "month:" + (currentMonth+1)
                    + "}" + "?debug=0";

            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String myUrl = Constant.HYDRAWALK_MY_SCHEDULE + json.toString();
            Log.e("MY_SCHEDULE", Constant.HYDRAWALK_MY_SCHEDULE);
            try {
                URL url = new URL(myUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    response = Utils.readStream(is);
                }
                if (response != null) {
                    // The body is an object keyed by date, and each value is an array of that
                    // date's schedules. Keys whose values are not arrays are skipped below.
                    JSONObject dataObject = new JSONObject(response);
                    Iterator<String> keys =  dataObject.keys();
                    ArrayList<String> dateList = new ArrayList<>();
                    while( keys.hasNext() ){
                        dateList.add(keys.next());
                    }
                    // The keys are reversed before the loop, which sets the order of scheduleList
                    // and so the order of labels within a cell.
                    Collections.reverse(dateList);
                    for (int j=0; j <dateList.size();j++){
                        JSONArray scheduleArray = dataObject.optJSONArray(dateList.get(j));
                        if (scheduleArray!=null){
                            for (int k=0 ; k <scheduleArray.length();k++){
                                JSONObject itemObject = scheduleArray.optJSONObject(k);
                                HashMap<String,String> scheduleListItem = new HashMap<>();
                                scheduleListItem.put("date",dateList.get(j));
                                scheduleListItem.put("name",itemObject.optString("pr_name"));
                                // The server's color lacks the "#" that Color.parseColor needs, so
                                // "ff8800" becomes "#ff8800".
                                scheduleListItem.put("color","#"+itemObject.optString("color"));
                                scheduleListItem.put("schedule_id",itemObject.optString("schedule_id"));
                                scheduleListItem.put("pr_id",itemObject.optString("pr_id"));
                                // Overwrites the key-derived date put above with the item's own
                                // date field. getView reads the day from this value.
                                scheduleListItem.put("date",itemObject.optString("date"));
                                scheduleListItem.put("time",itemObject.optString("time"));
                                scheduleListItem.put("reminder",itemObject.optString("reminder"));
                                scheduleList.add(scheduleListItem);
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            // Runs on the UI thread once scheduleList is filled, so the new cells see the fetched
            // schedules.
            refreshCalendar();
        }
    }

    /**
     * Sends the form to the server to create a schedule (scheduleId "0") or update one. On success
     * it manages the alarm, and it always refetches the month.
     */
    class createSchedule extends AsyncTask<String, String, String> {
        String response;
        ProgressDialog pDialog;
        String responseJson = "";

        @Override
        protected String doInBackground(String... args) {
            String jsonString = null;
            try {
                // The time is URL-encoded, so "7:5:00" is sent as "7%3A5%3A00". The other values
                // are inserted as they are.
                jsonString = "{" +
                        "apik:" + Constant.Apik + "," +
                        "apip:" + Constant.Apip + "," +
                        "user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," +
                        "date:" + selectedDate + "," +
                        "time:" + URLEncoder.encode(selectedTime, "UTF-8") + "," +
                        "program_id:" + selectedProgramId + "," +
                        "reminder:" + reminderStatus + "," +
                        "schedule_id:" + scheduleId
                        + "}" + "?debug=0";
            } catch (UnsupportedEncodingException e) {

            }

            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {

            }

            String myUrl = Constant.HYDRAWALK_CREATE_SCHEDULE + json.toString();
            Log.e("CREATE_SCHEDULE", Constant.HYDRAWALK_CREATE_SCHEDULE);
            try {
                URL url = new URL(myUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    response = Utils.readStream(is);
                }
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's "success" field. Only "1" counts as success below, and a
                    // missing field leaves "".
                    responseJson = jsonObject.optString("success");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        /**
         * setExact exists only from API 19, which this annotation marks.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            createScheduleLayout.setVisibility(View.GONE);

            // An edited schedule's earlier reminder goes; "Yes" sets it again below.
            if (!scheduleId.equals("0") && responseJson.equals("1")) {
                cancelReminder();
            }
            // The alarm is built from the form values, once the server has kept the schedule.
            if (reminderSpinner.getSelectedItem().equals("Yes") && responseJson.equals("1")) {
                String pickedDate = selectedDateText.getText().toString();
                String pickedTime = selectedTimeText.getText().toString();
                String totalDate = pickedDate+" "+pickedTime;

                //get the picked date in milisecond
                long millisecond = 0;
                // Uses the default locale with the same pattern as cancelReminder, so both derive
                // the same instant. A parse failure leaves millisecond at 0.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = sdf.parse(totalDate);
                    millisecond = d.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                // Extras are not part of Intent equality: the request code is the reminder's
                // minute, as the club's reminders have, so each schedule keeps its own alarm.
                Intent intent = reminderIntent();
                intent.putExtra("name",programSpinner.getSelectedItem().toString());
                intent.putExtra("title","Exercise Schedule");

                //tell the phone to awake whenever you want
                am.setExact(AlarmManager.RTC_WAKEUP, millisecond, PendingIntent.getBroadcast(getActivity(), (int) (millisecond / 60000), intent,PendingIntent.FLAG_UPDATE_CURRENT));
            }


            // The toast reflects only the server's "success" value. A failed request and a
            // rejected one both show the error.
            if (responseJson.equals("1")) {
                Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }

            // Refetches whether or not the save succeeded, so the grid matches the server again.
            if (Utils.isNetworkAvailable(getActivity())) {
                new getScheduleList().execute();
            }
        }
    }

    /**
     * Deletes the schedule named by scheduleId, cancels its alarm through scheduleTime, and
     * refetches the month.
     */
    class deleteScheduleList extends AsyncTask<String, String, String> {
        String response;
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... args) {
            // Cleared before the request. If the response is not a date-keyed object, the list
            // stays empty until the refetch in onPostExecute.
            scheduleList.clear();
            String jsonString = "{" +
                    "apik:" + Constant.Apik + "," +
                    "apip:" + Constant.Apip + "," +
                    "user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," +
                    "id:" + scheduleId
                    + "}" + "?debug=0";

            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String myUrl = Constant.HYDRAWALK_DELETE_SCHEDULE + json.toString();
            Log.e("MY_SCHEDULE", Constant.HYDRAWALK_DELETE_SCHEDULE);
            try {
                URL url = new URL(myUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    response = Utils.readStream(is);
                }
                // The body is read with the same date-keyed layout as getScheduleList. The refetch
                // below replaces the result.
                if (response != null) {
                    JSONObject dataObject = new JSONObject(response);
                    Iterator<String> keys =  dataObject.keys();
                    ArrayList<String> dateList = new ArrayList<>();
                    while( keys.hasNext() ){
                        dateList.add(keys.next());
                    }
                    Collections.reverse(dateList);
                    for (int j=0; j <dateList.size();j++){
                        JSONArray scheduleArray = dataObject.optJSONArray(dateList.get(j));
                        if (scheduleArray!=null){
                            for (int k=0 ; k <scheduleArray.length();k++){
                                JSONObject itemObject = scheduleArray.optJSONObject(k);
                                HashMap<String,String> scheduleListItem = new HashMap<>();
                                scheduleListItem.put("date",dateList.get(j));
                                scheduleListItem.put("name",itemObject.optString("pr_name"));
                                scheduleListItem.put("color","#"+itemObject.optString("color"));
                                scheduleListItem.put("schedule_id",itemObject.optString("schedule_id"));
                                scheduleListItem.put("pr_id",itemObject.optString("pr_id"));
                                scheduleListItem.put("date",itemObject.optString("date"));
                                scheduleListItem.put("time",itemObject.optString("time"));
                                scheduleListItem.put("reminder",itemObject.optString("reminder"));
                                scheduleList.add(scheduleListItem);
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            createScheduleLayout.setVisibility(View.GONE);
            // Cancels the alarm of the tapped schedule whatever the server answered. The refetch
            // runs only when the network is available.
            cancelReminder();
            if (Utils.isNetworkAvailable(getActivity())) {
                new getScheduleList().execute();
            }
        }
    }

    /**
     * Cancels the reminder of the schedule opened for edit: reminderIntent, with the minute of
     * scheduleTime as its request code.
     */
    void cancelReminder() {
        try {
            // Builds the same PendingIntent as createSchedule: same intent and same minute code.
            // Intent matching ignores extras, so this finds the alarm set for that schedule.
            long millisecond = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(scheduleTime).getTime();
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            am.cancel(PendingIntent.getBroadcast(getActivity(), (int) (millisecond / 60000), reminderIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (ParseException e) {
            // A scheduleTime that does not parse ends here, and no alarm is cancelled.
            e.printStackTrace();
        }
    }

    /** The broadcast of a schedule's reminder, as createSchedule sets it and cancelReminder cancels it. */
    Intent reminderIntent() {
        // The action, category and package must stay the same as when alarms were set. Otherwise
        // cancelReminder no longer matches an existing alarm.
        Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        intent.addCategory("android.intent.category.DEFAULT");
        // since Android 8 a broadcast reaches a manifest receiver only when it names the app
        intent.setPackage(getActivity().getPackageName());
        return intent;
    }
}
