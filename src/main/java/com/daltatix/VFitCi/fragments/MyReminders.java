/*
 * Lists the stored reminders that have a date, lets the user change a reminder's date, time and
 * repeat text in a dialog, saves it through DatabaseHandler and schedules an exact alarm that
 * broadcasts to BroadcastManager. Control runs from onCreateView through getIds into
 * getAllReminder, which fills the list that the adapter shows. A tap on an item's settings icon
 * opens reminderEditDialog, and its Set button saves the reminder, calls setAlarm and reloads the
 * list. The fields selectedHour and selectedMinute carry the picked time from the time picker to
 * the Set button and then to setAlarm, and each new dialog resets them.
 */
package com.daltatix.VFitCi.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.adapter.MyReminder_Adapter;
import com.daltatix.VFitCi.database.DatabaseHandler;
import com.daltatix.VFitCi.model.Reminder_Model;
import com.daltatix.VFitCi.utility.BroadcastManager;
import com.daltatix.VFitCi.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment is its own listener for the back button and for taps on adapter rows, so every
 * click in the list ends up in onClick or onItemClick.
 */
public class MyReminders extends Fragment implements View.OnClickListener, MyReminder_Adapter.ItemClickListener {

    View rootView;
    AppCompatImageView backButton;
    RecyclerView reminderList;
    MyReminder_Adapter adapter;
    /**
     * The adapter receives this same list object, so getAllReminder refills it in place and only
     * has to notify the adapter.
     */
    ArrayList<Reminder_Model> reminders = new ArrayList<>();
    DatabaseHandler database;
    /**
     * Holds the popup most recently opened by openRepeatPopup, so a second tap on the repeat view
     * can find it and close it.
     */
    PopupWindow repeatPopup;
    // 99 marks that no time has been picked yet
    int selectedHour = 99, selectedMinute = 99;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_reminders, container, false);
        // The handler is created before getIds because getIds loads the reminders right away.
        database = new DatabaseHandler(getActivity());
        getIds();
        clickEvent();
        return rootView;
    }

    /**
     * Only the back button is wired here; the row taps arrive through adapter.setClickListener in
     * getIds.
     */
    public void clickEvent() {
        try {
            backButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and sets up a vertical list. The adapter is built before getAllReminder
     * runs, because getAllReminder calls adapter.notifyDataSetChanged and would throw on a null
     * adapter. Any exception is only printed, so a missing view leaves the screen partly wired.
     */
    public void getIds() {
        try {
            backButton = rootView.findViewById(R.id.iv_back);
            reminderList = rootView.findViewById(R.id.rv_my_reminder);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            reminderList.setLayoutManager(mLayoutManager);
            adapter = new MyReminder_Adapter(getActivity(), reminders);
            getAllReminder();
            reminderList.setAdapter(adapter);
            adapter.setClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the back arrow and hands it to the host activity's back handling.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.iv_back) {
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        try {
            if (view.getId() == R.id.iv_setting_myreminder) {
                reminderEditDialog(getActivity(), adapter.getItem(pos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the shown list from the database. A record whose date is exactly "n" is left out,
     * so only reminders with a date appear. Each kept record is copied field by field into a new
     * model, but the display flag is not copied. An empty table leaves the list empty and the
     * adapter is still notified.
     */
    public void getAllReminder() {
        try {
            reminders.clear();
            for (int i = 0; i < database.getAllReminders().size(); i++) {
                Log.e("Data", database.getAllReminders().get(i).getReminder_date());
                if (!database.getAllReminders().get(i).getReminder_date().equals("n")) {
                    Reminder_Model model = new Reminder_Model();
                    model.setReminder_id(database.getAllReminders().get(i).getReminder_id());
                    model.setReminder_name(database.getAllReminders().get(i).getReminder_name());
                    model.setReminder_date(database.getAllReminders().get(i).getReminder_date());
                    model.setReminder_time(database.getAllReminders().get(i).getReminder_time());
                    model.setReminder_repeat(database.getAllReminders().get(i).getReminder_repeat());
                    model.setReminder_hour(database.getAllReminders().get(i).getReminder_hour());
                    model.setReminder_min(database.getAllReminders().get(i).getReminder_min());
                    reminders.add(model);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this class's simple name, MyReminders, to Utils.firebaseAnalysis each time the
        // fragment resumes.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    /**
     * v is the clicked repeat view and tv is the text view that receives the choice. The popup is
     * as wide as v, and v also gives the window for showAtLocation.
     */
    public void openRepeatPopup(View v, final AppCompatTextView tv) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.raw_repeat_dropdown, null);
            repeatPopup = new PopupWindow(layout, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            repeatPopup.setContentView(layout);
            repeatPopup.showAtLocation(v, Gravity.BOTTOM, 0, v.getHeight());
            repeatPopup.setBackgroundDrawable(new BitmapDrawable());
            repeatPopup.setOutsideTouchable(true);

            // Each of the nine options writes its string resource into tv and closes the popup.
            // That text is later saved as the repeat value, so it has to differ from the
            // R.string.repeat text or the Set button keeps rejecting it.
            final AppCompatTextView everyDay, sunday, monday, tuesday, wednesday, thursday, friday, saturday, never;
            everyDay = layout.findViewById(R.id.repeat_everyday_tv);
            sunday = layout.findViewById(R.id.repeat_sun_tv);
            monday = layout.findViewById(R.id.repeat_mon_tv);
            tuesday = layout.findViewById(R.id.repeat_tues_tv);
            wednesday = layout.findViewById(R.id.repeat_wend_tv);
            thursday = layout.findViewById(R.id.repeat_thurs_tv);
            friday = layout.findViewById(R.id.repeat_fri_tv);
            saturday = layout.findViewById(R.id.repeat_sat_tv);
            never = layout.findViewById(R.id.repeat_never_tv);

            everyDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv.setText(getResources().getString(R.string.every_day));
                    repeatPopup.dismiss();
                }
            });
            sunday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv.setText(getResources().getString(R.string.sunday));
                    repeatPopup.dismiss();
                }
            });
            monday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv.setText(getResources().getString(R.string.monday));
                    repeatPopup.dismiss();
                }
            });
            tuesday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv.setText(getResources().getString(R.string.tuesday));
                    repeatPopup.dismiss();
                }
            });
            wednesday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv.setText(getResources().getString(R.string.wednesday));
                    repeatPopup.dismiss();
                }
            });
            thursday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv.setText(getResources().getString(R.string.thursday));
                    repeatPopup.dismiss();
                }
            });
            friday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv.setText(getResources().getString(R.string.friday));
                    repeatPopup.dismiss();
                }
            });
            saturday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv.setText(getResources().getString(R.string.saturday));
                    repeatPopup.dismiss();
                }
            });
            never.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv.setText(getResources().getString(R.string.never));
                    repeatPopup.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog for one reminder each time. Stored fields equal to "n" are not copied
     * into their views, so those views keep the text from the layout. Set only accepts the dialog
     * once the date, time and repeat views no longer read the R.string.date, R.string.time and
     * R.string.repeat strings.
     */
    public void reminderEditDialog(Activity activity, final Reminder_Model reminder_model) {
        try {
            // forget a time picked for another reminder so the stored one is used
            selectedHour = 99;
            selectedMinute = 99;
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.raw_edit_reminder_dialog);

            final AppCompatTextView reminderName, dateView, timeView, repeatView;
            AppCompatTextView btnSet;

            reminderName = dialog.findViewById(R.id.tv_selected_reminder);
            dateView = dialog.findViewById(R.id.tv_selected_reminder_date);
            timeView = dialog.findViewById(R.id.tv_selected_reminder_time);
            repeatView = dialog.findViewById(R.id.tv_selected_reminder_repeat);
            btnSet = dialog.findViewById(R.id.tv_Set_selected_reminder);

            reminderName.setText(reminder_model.getReminder_name());
            if (!reminder_model.getReminder_date().equals("n")) {
                dateView.setText(reminder_model.getReminder_date());
            }
            if (!reminder_model.getReminder_time().equals("n")) {
                timeView.setText(reminder_model.getReminder_time());
            }
            if (!reminder_model.getReminder_repeat().equals("n")) {
                repeatView.setText(reminder_model.getReminder_repeat());
            }

            // Today's date until the user picks one; after that it holds the picked date, so
            // reopening the date picker starts from the last pick and not from the stored date.
            final Calendar myCalendar = Calendar.getInstance();

            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // The picker's month is 0-based, like Calendar.MONTH, so it is passed through
                    // as it is.
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // This pattern has to match the one setAlarm parses. A pick of day 5 of the
                    // third month of a year is shown as "03/05/" followed by the four-digit year.
                    String myFormat = "MM/dd/yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                    dateView.setText(sdf.format(myCalendar.getTime()));
                }

            };
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new DatePickerDialog(getActivity(), date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The time picker always opens at the current time. The final false argument
                    // asks for a 12-hour display.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                            try {
                                String time;

                                // Hours 0 to 11 count as AM and 12 to 23 as PM, taken from the
                                // 24-hour value before it is formatted.
                                if (selectedHour < 12) {
                                    time = "AM";
                                } else {
                                    time = "PM";
                                }
                                MyReminders.this.selectedHour = selectedHour;
                                MyReminders.this.selectedMinute = selectedMinute;
                                SimpleDateFormat sdf1 = new SimpleDateFormat("H:mm", Locale.US);

                                // The 24-hour time is parsed back with "H:mm", then "K" gives the
                                // 12-hour hour from 0 to 11. The sdf2 output only goes to standard
                                // output.
                                Date date = sdf1.parse(selectedHour + ":" + selectedMinute);
                                System.out.println(date);
                                SimpleDateFormat sdf2 = new SimpleDateFormat("K:mm", Locale.US);
                                System.out.println(sdf2.format(date));

                                SimpleDateFormat sdf3 = new SimpleDateFormat("K", Locale.US);
                                String check = sdf3.format(date);
                                String check1 = selectedMinute + "";
                                SimpleDateFormat sdf4 = new SimpleDateFormat("K", Locale.US);
                                // Hour and minute are padded to two digits. For 15:30, "K" gives
                                // "3", which becomes "03", and the view shows "03:30 PM".
                                if (Integer.parseInt(sdf4.format(date)) < 10) {
                                    check = '0' + check;
                                }
                                if (selectedMinute < 10) {
                                    check1 = '0' + check1;
                                }
                                // "K" gives 0 for midnight and noon, shown as 12
                                if (check.equals("00")) {
                                    check = "12";
                                }

                                timeView.setText(check + ":" + check1 + " " + time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, hour, minute, false);
                    mTimePicker.show();


                }
            });

            repeatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The repeat view works as a toggle. A second tap closes the open popup
                    // instead of stacking another one.
                    if (repeatPopup != null && repeatPopup.isShowing()) {
                        repeatPopup.dismiss();
                    } else {
                        openRepeatPopup(view, repeatView);
                    }
                }
            });

            btnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks run in order: date, then time, then repeat. Only the first field
                    // that still reads its resource string is reported.
                    boolean isCheck = false;
                    if (dateView.getText().toString().equals(getResources().getString(R.string.date))) {
                        isCheck = false;
                        Toast.makeText(getActivity(), "Enter Date", Toast.LENGTH_LONG).show();
                    } else if (timeView.getText().toString().equals(getResources().getString(R.string.time))) {

                        isCheck = false;
                        Toast.makeText(getActivity(), "Enter Time", Toast.LENGTH_LONG).show();
                    } else if (repeatView.getText().toString().equals(getResources().getString(R.string.repeat))) {

                        isCheck = false;
                        Toast.makeText(getActivity(), "Enter Repeat mode", Toast.LENGTH_LONG).show();
                    } else {
                        isCheck = true;
                    }

                    if (isCheck) {
                        // A value of 99 means no time was picked in this dialog, so the stored
                        // hour and minute are parsed instead. This keeps setAlarm from receiving
                        // 99. If the stored values are not numeric, parseInt throws here.
                        if (selectedHour == 99) {
                            selectedHour = Integer.parseInt(reminder_model.getReminder_hour());
                            selectedMinute = Integer.parseInt(reminder_model.getReminder_min());
                        }
                        // A new model is saved under the same id. The name is kept, and the date,
                        // time and repeat come from the dialog views, so the saved values are the
                        // shown text and not raw numbers.
                        Reminder_Model reminder = new Reminder_Model();
                        reminder.setReminder_id(reminder_model.getReminder_id());
                        reminder.setReminder_name(reminder_model.getReminder_name());
                        reminder.setReminder_date(dateView.getText().toString());
                        reminder.setReminder_time(timeView.getText().toString());
                        reminder.setReminder_repeat(repeatView.getText().toString());
                        // The display flag is always saved as "n" on each edit.
                        reminder.setReminder_display("n");
                        // Hour and minute are saved as 24-hour numbers in text form, for example
                        // "15" and "30". The shown time is "03:30 PM".
                        reminder.setReminder_hour(selectedHour + "");
                        reminder.setReminder_min(selectedMinute + "");
                        database.updateReminder(reminder);
                        dialog.dismiss();
                        // setAlarm reads the date back through database.getReminder by this id,
                        // not from the dialog, so it runs after updateReminder. It also reads
                        // selectedHour and selectedMinute, which were settled just above.
                        setAlarm(reminder_model.getReminder_id());
                        Toast.makeText(getActivity(), "Successfully reminder added", Toast.LENGTH_LONG).show();
                        // Reloads the list, so the edited row shows its new date, time and repeat
                        // text.
                        getAllReminder();

                    }


                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * alarm_no must be a numeric reminder id, because it is parsed as the PendingIntent request
     * code. A non-numeric id throws, the exception is caught, and no alarm is set. The time comes
     * from the selectedHour and selectedMinute fields, so callers set those first.
     */
    public void setAlarm(String alarm_no) {
        try {
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            Intent notificationIntent = new Intent(getActivity(), BroadcastManager.class);
            notificationIntent.addCategory("android.intent.category.DEFAULT");
            // Each reminder id gets its own request code, so reminders do not share an alarm.
            // Setting the alarm again for the same id uses a matching PendingIntent, so
            // AlarmManager replaces that reminder's earlier alarm instead of adding a second one.
            PendingIntent broadcast = PendingIntent.getBroadcast(getActivity(), Integer.parseInt(alarm_no), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The alarm fires on the reminder's saved date (MM/dd/yyyy) at the chosen time. The
            // repeat text is not used here.
            Calendar cal = Calendar.getInstance();
            // Parsing "MM/dd/yyyy" gives midnight of that day with zero milliseconds. Then only
            // the hour and minute are set and the seconds are cleared, so the stored hour 7 and
            // minute 30 give 07:30:00 on that date.
            cal.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(database.getReminder(alarm_no).getReminder_date()));
            Log.e("SetH", selectedHour + "");
            Log.e("SetM", selectedMinute + "");
            cal.set(Calendar.HOUR_OF_DAY, selectedHour);
            cal.set(Calendar.MINUTE, selectedMinute);
            cal.set(Calendar.SECOND, 0);
            // From KitKat on, AlarmManager.set may be delivered late, so setExact is used there. A
            // time that is already past is delivered at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (am != null) {
                    am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
                }
            } else {
                if (am != null) {
                    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
