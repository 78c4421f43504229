/*
 * Lists stored reminders in a two-column grid and lets the user create or edit one through dialogs
 * with date, time and repeat pickers, then schedules a wake-up broadcast for it. onCreateView
 * builds the DatabaseHandler, seeds ten default reminders when the table is empty, then wires
 * views and loads the list. The add dialog and the edit dialog follow the same path: picker
 * callbacks fill labels and the shared selectedHour/selectedMinute fields, and the save handler
 * checks the labels, writes the row, then calls setAlarm. setAlarm reads the saved date back from
 * the database, so each save must write the row before the alarm is set.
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
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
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
import com.daltatix.VFitCi.adapter.Reminder_list_adapter;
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
 * A Fragment that is both the click listener for its own header views and the item-click listener
 * for the reminder grid adapter.
 */
public class ReminderNotification extends Fragment implements View.OnClickListener, Reminder_list_adapter.ItemClickListener {
    /**
     * Inflated once in onCreateView; getIds looks up every screen view through it.
     */
    View rootView;
    AppCompatImageView backButton;
    AppCompatTextView writeReminderButton;
    RecyclerView reminderList;
    /**
     * Built over the reminders list below, so it shows whatever that list holds.
     */
    Reminder_list_adapter reminderAdapter;
    DatabaseHandler databaseHandler;
    /**
     * One list instance shared with the adapter for the fragment's life; getReminders refills it
     * in place instead of replacing it, so the adapter keeps seeing the current rows.
     */
    ArrayList<Reminder_Model> reminders = new ArrayList<>();
    /**
     * The most recent repeat dropdown, kept so a second tap on a repeat label can dismiss it.
     * openRepeatPopup replaces it each time a dropdown opens.
     */
    PopupWindow repeatPopup;
    // 99 marks "no time picked yet"
    int selectedHour = 99, selectedMinute = 99;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them after a
     * configuration change or process restart.
     */
    public ReminderNotification() {
    }


    /**
     * <h1>clickEvent()</h1>
     * <b>Description: </b>
     * This function is used for click event.
     */
    public void clickEvent() {
        // Needs getIds to have run first; otherwise both views are null and the resulting
        // NullPointerException is caught and printed here.
        try {
            backButton.setOnClickListener(this);
            writeReminderButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <h1>getIds()</h1>
     * <b>Description: </b>
     * This function is used to get all ids.
     */
    public void getIds() {
        try {
            backButton = rootView.findViewById(R.id.iv_back);
            writeReminderButton = rootView.findViewById(R.id.tv_write_reminder);
            reminderList = rootView.findViewById(R.id.rv_reminder_list);

            // Two columns, so reminders fill the grid left to right, two per row.
            reminderList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // The adapter gets the shared reminders list, which is still empty at this point;
            // getReminders at the end of this method fills it.
            reminderAdapter = new Reminder_list_adapter(getActivity(), reminders);
            reminderAdapter.setClickListener(this);
            reminderList.setAdapter(reminderAdapter);
            // databaseHandler must already exist here, which is why onCreateView creates it before
            // calling this method.
            getReminders();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <h1>addNewReminder()</h1>
     * <b>Description: </b>
     * Add new reminder.
     */
    public void addNewReminder() {
        try {
            // A fresh untitled dialog is built on every tap, so values picked in an earlier dialog
            // do not show up here. The hour and minute fields are the exception, because they live
            // on the fragment.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside tap just closes the dialog: nothing is saved and
            // no alarm is set.
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.raw_add_reminder_dialog);

            final AppCompatEditText name_edit = dialog.findViewById(R.id.et_add_reminder);
            final AppCompatTextView date_text = dialog.findViewById(R.id.tv_add_reminder_date);

            final AppCompatTextView time_text = dialog.findViewById(R.id.tv_add_reminder_time);
            final AppCompatTextView repeat_text = dialog.findViewById(R.id.tv_add_reminder_repeat);
            AppCompatTextView save_btn = dialog.findViewById(R.id.tv_add_reminder);


            // Starts at the current moment and keeps the last picked date, so the date picker
            // opens on today the first time and on the previous pick after that.
            final Calendar myCalendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // setAlarm parses the saved date with this same pattern and US locale. For
                    // example, picking 5 March 2024 stores "03/05/2024". Changing the pattern in
                    // one place without the other makes the parse throw, and no alarm is set.
                    String myFormat = "MM/dd/yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    date_text.setText(sdf.format(myCalendar.getTime()));
                }

            };

            date_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The month passed to and from DatePickerDialog is zero-based, the same as
                    // Calendar.MONTH, so it is copied across without adjustment.
                    new DatePickerDialog(getActivity(), date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });


            time_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The time picker opens on the current hour and minute. The last argument
                    // below, false, shows a 12-hour clock, but onTimeSet still receives an hour
                    // from 0 to 23.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            try {
                                String am = "AM";
                                // The suffix comes from the 24-hour value: 0 to 11 gives AM and 12
                                // to 23 gives PM.
                                if (selectedHour >= 12) {
                                    am = "PM";
                                }
                                // The 24-hour pick is stored on the fragment, because the label
                                // text is only for display and setAlarm reads these two fields to
                                // set the alarm's hour and minute.
                                ReminderNotification.this.selectedHour = selectedHour;
                                ReminderNotification.this.selectedMinute = selectedMinute;
                                // The pick is parsed into a Date only so it can be reformatted
                                // with "K", which gives the hour of the half-day from 0 to 11. For
                                // example, 19 and 5 become the text "19:5", which parses to 19:05,
                                // and "K" then gives "7".
                                Date parsedDate = new SimpleDateFormat("H:mm", Locale.US).parse(selectedHour + ":" + selectedMinute);
                                // Both lines only write debug text to standard output; they have
                                // no effect on the label or the stored fields.
                                System.out.println(parsedDate);
                                System.out.println(new SimpleDateFormat("K:mm", Locale.US).format(parsedDate));
                                String hour = new SimpleDateFormat("K", Locale.US).format(parsedDate);
                                String minute = "" + selectedMinute;
                                // Pads single-digit hours, so 7 becomes "07". Hours 10 and 11 are
                                // left as they are.
                                if (Integer.parseInt(new SimpleDateFormat("K", Locale.US).format(parsedDate)) < 10) {
                                    hour = "0" + hour;
                                }
                                // Pads the minute the same way, so 5 becomes "05" and the label
                                // reads "07:05 PM" for 19:05.
                                if (selectedMinute < 10) {
                                    minute = "0" + minute;
                                }
                                // "K" gives 0 for both midnight and noon, which the padding above
                                // turns into "00". It is shown as 12, so 0:30 reads "12:30 AM" and
                                // 12:30 reads "12:30 PM".
                                if (hour.equals("00")) {
                                    hour = "12";
                                }
                                // The label only leaves its placeholder here, after the fields
                                // above have been set. So a label that passes the save check means
                                // selectedHour and selectedMinute hold a picked time.
                                time_text.setText(hour + ":" + minute + " " + am);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, hour, minute, false);// 12 hour time
                    mTimePicker.show();
                }
            });

            repeat_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the dropdown: it opens when none exists or the last one is closed,
                    // and a tap while it is showing closes it.
                    if (repeatPopup == null || !repeatPopup.isShowing()) {
                        openRepeatPopup(v, repeat_text);
                    } else {
                        repeatPopup.dismiss();
                    }


                }
            });


            // The save handler validates the three labels, then stores the row, closes the dialog,
            // schedules the alarm and refreshes the list, in that order.
            save_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each label is checked against its placeholder string, which means "not
                    // picked yet". The first one still unset gets a toast and stops the save. The
                    // name is not checked, so an empty name is saved as "".
                    boolean validation = false;
                    if (date_text.getText().toString().equals(getResources().getString(R.string.date))) {
                        Toast.makeText(getActivity(), "Enter Date", Toast.LENGTH_LONG).show();
                    } else if (time_text.getText().toString().equals(getResources().getString(R.string.time))) {
                        Toast.makeText(getActivity(), "Enter Time", Toast.LENGTH_LONG).show();
                    } else if (repeat_text.getText().toString().equals(getResources().getString(R.string.repeat))) {
                        Toast.makeText(getActivity(), "Enter Repeat mode", Toast.LENGTH_LONG).show();
                    } else {
                        validation = true;
                    }

                    if (validation) {
                        Reminder_Model reminder_model = new Reminder_Model();
                        // Trimmed, so a name typed with leading or trailing spaces is stored
                        // without them.
                        reminder_model.setReminder_name(name_edit.getText().toString().trim());
                        reminder_model.setReminder_date(date_text.getText().toString());
                        reminder_model.setReminder_time(time_text.getText().toString());
                        reminder_model.setReminder_repeat(repeat_text.getText().toString());
                        // Saved as "n", the same value the seeded defaults use for this field.
                        reminder_model.setReminder_display("n");
                        // The 24-hour values are stored as decimal strings, for example "19" and
                        // "5". The edit dialog parses them back when the user saves without
                        // picking a new time.
                        reminder_model.setReminder_hour(selectedHour + "");
                        reminder_model.setReminder_min(selectedMinute + "");

                        // The insert has to come first, because setAlarm looks the row up by id to
                        // read its date.
                        databaseHandler.addReminder(reminder_model);
                        dialog.dismiss();
                        // The new row's id is taken from the last inserted record and passed to
                        // setAlarm, which uses it to read the date and as the alarm's request
                        // code.
                        setAlarm(databaseHandler.getLastInsertedRecord().getReminder_id());
                        // Reloads the list from the database so the new reminder appears in the
                        // grid.
                        getReminders();
                        Toast.makeText(getActivity(), "Successfully reminder added", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * <h1>addReminder()</h1>
     * <b>Description: </b>
     * Add default reminders.
     */
    public void addReminder() {
        try {
            // Seeds ten fixed suggestions. Every field except the name is the marker "n", which
            // reminderEditDialog treats as unset so the layout's placeholders stay in place. These
            // rows have no alarm until the user edits and saves one.
            Reminder_Model reminder_model = new Reminder_Model();
            reminder_model.setReminder_name("It’s time to complete the inventory survey");
            reminder_model.setReminder_date("n");
            reminder_model.setReminder_time("n");
            reminder_model.setReminder_repeat("n");
            reminder_model.setReminder_display("n");
            reminder_model.setReminder_hour("n");
            reminder_model.setReminder_min("n");
            databaseHandler.addReminder(reminder_model);

            Reminder_Model reminder_model1 = new Reminder_Model();
            reminder_model1.setReminder_name("Don’t forget to do the warm up for work program");
            reminder_model1.setReminder_date("n");
            reminder_model1.setReminder_time("n");
            reminder_model1.setReminder_repeat("n");
            reminder_model1.setReminder_display("n");
            reminder_model1.setReminder_hour("n");
            reminder_model1.setReminder_min("n");
            databaseHandler.addReminder(reminder_model1);


            Reminder_Model reminder_model2 = new Reminder_Model();
            reminder_model2.setReminder_name("It’s going to be ok... take a few deep breaths now");
            reminder_model2.setReminder_date("n");
            reminder_model2.setReminder_time("n");
            reminder_model2.setReminder_repeat("n");
            reminder_model2.setReminder_display("n");
            reminder_model2.setReminder_hour("n");
            reminder_model2.setReminder_min("n");
            databaseHandler.addReminder(reminder_model2);


            Reminder_Model reminder_model3 = new Reminder_Model();
            reminder_model3.setReminder_name("Time for bed.. remember keep the room dark");
            reminder_model3.setReminder_date("n");
            reminder_model3.setReminder_time("n");
            reminder_model3.setReminder_repeat("n");
            reminder_model3.setReminder_display("n");
            reminder_model3.setReminder_hour("n");
            reminder_model3.setReminder_min("n");
            databaseHandler.addReminder(reminder_model3);

            Reminder_Model reminder_model4 = new Reminder_Model();
            reminder_model4.setReminder_name("Remember no alcohol today");
            reminder_model4.setReminder_date("n");
            reminder_model4.setReminder_time("n");
            reminder_model4.setReminder_repeat("n");
            reminder_model4.setReminder_display("n");
            reminder_model4.setReminder_hour("n");
            reminder_model4.setReminder_min("n");
            databaseHandler.addReminder(reminder_model4);


            Reminder_Model reminder_model5 = new Reminder_Model();
            reminder_model5.setReminder_name("Time for some more water");
            reminder_model5.setReminder_date("n");
            reminder_model5.setReminder_time("n");
            reminder_model5.setReminder_repeat("n");
            reminder_model5.setReminder_display("n");
            reminder_model5.setReminder_hour("n");
            reminder_model5.setReminder_min("n");
            databaseHandler.addReminder(reminder_model5);


            Reminder_Model reminder_model6 = new Reminder_Model();
            reminder_model6.setReminder_name("Time to move, try a few basic stretches from the stretch at work program");
            reminder_model6.setReminder_date("n");
            reminder_model6.setReminder_time("n");
            reminder_model6.setReminder_repeat("n");
            reminder_model6.setReminder_display("n");
            reminder_model6.setReminder_hour("n");
            reminder_model6.setReminder_min("n");
            databaseHandler.addReminder(reminder_model6);

            Reminder_Model reminder_model7 = new Reminder_Model();
            reminder_model7.setReminder_name("Just a reminder - you’re awesome");
            reminder_model7.setReminder_date("n");
            reminder_model7.setReminder_time("n");
            reminder_model7.setReminder_repeat("n");
            reminder_model7.setReminder_display("n");
            reminder_model7.setReminder_hour("n");
            reminder_model7.setReminder_min("n");
            databaseHandler.addReminder(reminder_model7);


            Reminder_Model reminder_model8 = new Reminder_Model();
            reminder_model8.setReminder_name("Time to stop eating, it’s bed time in a couple of hours");
            reminder_model8.setReminder_date("n");
            reminder_model8.setReminder_time("n");
            reminder_model8.setReminder_repeat("n");
            reminder_model8.setReminder_display("n");
            reminder_model8.setReminder_hour("n");
            reminder_model8.setReminder_min("n");
            databaseHandler.addReminder(reminder_model8);


            Reminder_Model reminder_model9 = new Reminder_Model();
            reminder_model9.setReminder_name("Time for exercise, don’t even start that excuse you’re thinking");
            reminder_model9.setReminder_date("n");
            reminder_model9.setReminder_time("n");
            reminder_model9.setReminder_repeat("n");
            reminder_model9.setReminder_display("n");
            reminder_model9.setReminder_hour("n");
            reminder_model9.setReminder_min("n");
            databaseHandler.addReminder(reminder_model9);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * <h1>getReminders()</h1>
     * <b>Description: </b>
     * Get all reminders.
     */
    public void getReminders() {
        try {
            // Clearing and refilling the same list, rather than assigning a new one, keeps the
            // adapter bound to the data it displays.
            reminders.clear();
            reminders.addAll(databaseHandler.getAllReminders());
            // Logs the loaded row count at error level under the tag "ListNew".
            Log.e("ListNew", reminders.size() + "");
            // Done after the refill so the grid redraws with the new contents.
            reminderAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * <h1>onClick()</h1>
     * <b>Description: </b>
     * On all view click
     */
    @Override
    public void onClick(View v) {
        try {
            // Only the two header views registered in clickEvent reach this switch. Any other id
            // is ignored.
            switch (v.getId()) {
                case R.id.iv_back:
                    // Hands back navigation to the hosting activity.
                    getActivity().onBackPressed();
                    break;

                case R.id.tv_write_reminder:
                    addNewReminder();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <h1>onCreateView()</h1>
     * <b>Description: </b>
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_reminder_notification, container, false);
        // Created before the seeding check and before getIds, because both read reminders through
        // it.
        databaseHandler = new DatabaseHandler(getActivity());
        // Seeding runs only when the table has no rows. If every reminder is later deleted, the
        // ten defaults come back the next time this view is created.
        if (databaseHandler.getAllReminders().size() == 0) {
            addReminder();
        }
        // Views and the adapter must exist before clickEvent attaches listeners to them.
        getIds();
        clickEvent();
        return rootView;
    }

    /**
     * <h1>onItemClick()</h1>
     * <b>Description: </b>
     * Open the edit dialog for the clicked reminder
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            // The tapped row is looked up again by id, so the dialog works on the stored values
            // rather than the adapter's copy.
            Reminder_Model reminder_model = databaseHandler.getReminder(reminderAdapter.getItem(position).getReminder_id());
            Log.e("Database", "=>" + reminder_model.getReminder_time());
            // The dialog gets the record freshly read from the database for the same id.
            reminderEditDialog(getActivity(), databaseHandler.getReminder(reminderAdapter.getItem(position).getReminder_id()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this fragment's simple class name to Utils.firebaseAnalysis each time the
        // fragment resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    /**
     * <h1>reminderEditDialog()</h1>
     * <b>Description: </b>
     * open edit reminder dialog.
     */
    public void reminderEditDialog(Activity activity, final Reminder_Model reminder_id) {
        try {
            // forget a time picked for another reminder so the stored one is used
            selectedHour = 99;
            selectedMinute = 99;
            // Built on the activity passed in, not on getActivity(), though the pickers below use
            // getActivity().
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.raw_edit_reminder_dialog);
            // The name is shown in a plain text view and copied unchanged on save, so this dialog
            // cannot rename a reminder.
            AppCompatTextView name_text = dialog.findViewById(R.id.tv_selected_reminder);
            final AppCompatTextView date_text = dialog.findViewById(R.id.tv_selected_reminder_date);
            final AppCompatTextView time_text = dialog.findViewById(R.id.tv_selected_reminder_time);
            final AppCompatTextView repeat_text = dialog.findViewById(R.id.tv_selected_reminder_repeat);
            AppCompatTextView save = dialog.findViewById(R.id.tv_Set_selected_reminder);

            // reminder_id is the whole stored record, not just its id.
            name_text.setText(reminder_id.getReminder_name());

            // Fields still holding the marker "n", as seeded reminders do, keep the layout's own
            // text, which the save check then treats as unpicked.
            if (!reminder_id.getReminder_date().equals("n")) {
                date_text.setText(reminder_id.getReminder_date());
            }
            if (!reminder_id.getReminder_time().equals("n")) {
                time_text.setText(reminder_id.getReminder_time());
            }
            if (!reminder_id.getReminder_repeat().equals("n")) {
                repeat_text.setText(reminder_id.getReminder_repeat());
            }

            // Starts at the current date, not the stored one, so the date picker opens on today
            // even when the label shows a saved date.
            final Calendar myCalendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "MM/dd/yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    date_text.setText(sdf.format(myCalendar.getTime()));
                }

            };

            date_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same zero-based month handling and the same "MM/dd/yyyy" output as
                    // the add dialog, which setAlarm depends on.
                    new DatePickerDialog(getActivity(), date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });


            // Opens at the current time in 12-hour mode, whatever time is stored.
            time_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            try {
                                String am = "AM";
                                if (selectedHour >= 12) {
                                    am = "PM";
                                }
                                // Same conversion as in addNewReminder. This callback also sets
                                // selectedHour away from 99, which stops the save handler from
                                // falling back to the stored time.
                                ReminderNotification.this.selectedHour = selectedHour;
                                ReminderNotification.this.selectedMinute = selectedMinute;
                                // For example, a pick of 12 and 30 parses to 12:30, "K" gives "0",
                                // the padding turns it into "00", and the label becomes "12:30
                                // PM".
                                Date parsedDate = new SimpleDateFormat("H:mm", Locale.US).parse(selectedHour + ":" + selectedMinute);
                                System.out.println(parsedDate);
                                System.out.println(new SimpleDateFormat("K:mm", Locale.US).format(parsedDate));
                                String hour = new SimpleDateFormat("K", Locale.US).format(parsedDate);
                                String minute = "" + selectedMinute;
                                if (Integer.parseInt(new SimpleDateFormat("K", Locale.US).format(parsedDate)) < 10) {
                                    hour = "0" + hour;
                                }
                                if (selectedMinute < 10) {
                                    minute = "0" + minute;
                                }
                                if (hour.equals("00")) {
                                    hour = "12";
                                }
                                time_text.setText(hour + ":" + minute + " " + am);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, hour, minute, false);// 12 hour time
                    mTimePicker.show();
                }
            });

            repeat_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as in the add dialog; both dialogs share the one repeatPopup
                    // field.
                    if (repeatPopup == null || !repeatPopup.isShowing()) {
                        openRepeatPopup(v, repeat_text);
                    } else {
                        repeatPopup.dismiss();
                    }


                }
            });







            // Rewrites the whole row under the same id, then reschedules that id's alarm.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean validation = false;
                    // The same placeholder checks as in the add dialog: date, then time, then
                    // repeat.
                    if (date_text.getText().toString().equals(getResources().getString(R.string.date))) {
                        Toast.makeText(getActivity(), "Enter Date", Toast.LENGTH_LONG).show();
                    } else if (time_text.getText().toString().equals(getResources().getString(R.string.time))) {
                        Toast.makeText(getActivity(), "Enter Time", Toast.LENGTH_LONG).show();
                    } else if (repeat_text.getText().toString().equals(getResources().getString(R.string.repeat))) {
                        Toast.makeText(getActivity(), "Enter Repeat mode", Toast.LENGTH_LONG).show();
                    } else {
                        validation = true;
                    }

                    if (validation) {
                        // 99 means no time was picked since this dialog opened, so the stored
                        // 24-hour strings are used instead. For example, stored "19" and "5" give
                        // an alarm at 19:05.
                        if (selectedHour == 99) {
                            selectedHour = Integer.parseInt(reminder_id.getReminder_hour());
                            selectedMinute = Integer.parseInt(reminder_id.getReminder_min());
                        }
                        // A new model is filled from the labels and the stored record, so the id
                        // and name stay the same while date, time and repeat take the dialog's
                        // values.
                        Reminder_Model reminder_model = new Reminder_Model();
                        reminder_model.setReminder_id(reminder_id.getReminder_id());
                        reminder_model.setReminder_name(reminder_id.getReminder_name());
                        reminder_model.setReminder_date(date_text.getText().toString());
                        reminder_model.setReminder_time(time_text.getText().toString());
                        reminder_model.setReminder_repeat(repeat_text.getText().toString());
                        reminder_model.setReminder_display("n");
                        reminder_model.setReminder_hour(selectedHour + "");
                        reminder_model.setReminder_min(selectedMinute + "");

                        // Written before setAlarm, which reads the updated date back from the
                        // database.
                        databaseHandler.updateReminder(reminder_model);
                        dialog.dismiss();
                        // The same id gives the same request code, so the alarm set for this
                        // reminder earlier is replaced instead of a second one being added.
                        setAlarm(reminder_id.getReminder_id());
                        Toast.makeText(getActivity(), "Successfully reminder added", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * <h1>setAlarm()</h1>
     * <b>Description: </b>
     * Set alarm on exact time.
     */
    public void setAlarm(String id) {
        try {
            // AlarmManager is taken from the activity, so this needs the fragment to be attached;
            // otherwise getActivity() is null and the exception is caught and printed.
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            Intent myIntent;
            PendingIntent pendingIntent;

            // The broadcast is sent to BroadcastManager when the alarm fires; this intent carries
            // no extras that identify the reminder.
            myIntent = new Intent(getActivity(), BroadcastManager.class);
            myIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The reminder id, parsed as an integer, is the request code, so each reminder has its
            // own PendingIntent. FLAG_UPDATE_CURRENT reuses a matching one, which makes a later
            // alarm for the same id replace the earlier one. An id that is not numeric throws, and
            // no alarm is set.
            pendingIntent = PendingIntent.getBroadcast(getActivity(), Integer.parseInt(id), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The alarm runs on the reminder's saved date (MM/dd/yyyy) with the chosen hour and
            // minute; the repeat mode is not read here. For example, 7:05 PM gives selectedHour 19
            // and selectedMinute 5, so the alarm is at 19:05:00 on that date.
            Calendar calendar = Calendar.getInstance();
            // Reads the date text saved for this id and parses it with the pattern the date
            // pickers write. Any other text throws, and nothing is scheduled.
            calendar.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(databaseHandler.getReminder(id).getReminder_date()));
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            calendar.set(Calendar.MINUTE, selectedMinute);
            // Seconds are zeroed so the alarm fires at the start of the minute. Milliseconds keep
            // whatever value Calendar.getInstance() had.
            calendar.set(Calendar.SECOND, 00);

            // From KitKat on, plain set() may be delayed and batched, so setExact is used to keep
            // the chosen minute. Before KitKat, set() already fires on time. A time already in the
            // past is delivered right away by AlarmManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (alarmManager != null) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            } else {
                if (alarmManager != null) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <h1>openRepeatPopup()</h1>
     * <b>Description: </b>
     * Open repeat dropdown
     */
    public void openRepeatPopup(View v, final AppCompatTextView repeat_text) {
        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dropdown layout is inflated with no parent, because PopupWindow gives it its own
            // window.
            final View popupView = layoutInflater.inflate(R.layout.raw_repeat_dropdown, null);
            // The dropdown is as wide as the tapped label and as tall as its content.
            repeatPopup = new PopupWindow(
                    popupView,
                    v.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            repeatPopup.setContentView(popupView);
            // Placed relative to the label's window: bottom gravity, with a y offset equal to the
            // label's height.
            repeatPopup.showAtLocation(v, Gravity.BOTTOM, 0, v.getHeight());
            // A background together with setOutsideTouchable lets a touch outside the dropdown
            // dismiss it.
            repeatPopup.setBackgroundDrawable(new BitmapDrawable());
            repeatPopup.setOutsideTouchable(true);


            // There are nine options: every day, each weekday, and never. Each one writes its
            // string resource into the label that opened the dropdown.
            AppCompatTextView everyday_tv = popupView.findViewById(R.id.repeat_everyday_tv);
            AppCompatTextView sun_tv = popupView.findViewById(R.id.repeat_sun_tv);
            AppCompatTextView mon_tv = popupView.findViewById(R.id.repeat_mon_tv);
            AppCompatTextView tue_tv = popupView.findViewById(R.id.repeat_tues_tv);
            AppCompatTextView wed_tv = popupView.findViewById(R.id.repeat_wend_tv);
            AppCompatTextView thurs_tv = popupView.findViewById(R.id.repeat_thurs_tv);
            AppCompatTextView fri_tv = popupView.findViewById(R.id.repeat_fri_tv);
            AppCompatTextView sat_tv = popupView.findViewById(R.id.repeat_sat_tv);
            AppCompatTextView never_tv = popupView.findViewById(R.id.repeat_never_tv);

            // Each option sets the label text and closes the dropdown. The save handlers store
            // that text as the repeat value, and setAlarm never reads it.
            everyday_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeat_text.setText(getResources().getString(R.string.every_day));
                    repeatPopup.dismiss();
                }
            });

            sun_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeat_text.setText(getResources().getString(R.string.sunday));
                    repeatPopup.dismiss();
                }
            });


            mon_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeat_text.setText(getResources().getString(R.string.monday));
                    repeatPopup.dismiss();
                }
            });


            tue_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeat_text.setText(getResources().getString(R.string.tuesday));
                    repeatPopup.dismiss();
                }
            });

            wed_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeat_text.setText(getResources().getString(R.string.wednesday));
                    repeatPopup.dismiss();
                }
            });

            thurs_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeat_text.setText(getResources().getString(R.string.thursday));
                    repeatPopup.dismiss();
                }
            });

            fri_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeat_text.setText(getResources().getString(R.string.friday));
                    repeatPopup.dismiss();
                }
            });

            sat_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeat_text.setText(getResources().getString(R.string.saturday));
                    repeatPopup.dismiss();
                }
            });


            // "Never" is still a chosen value, different from the repeat placeholder, so it passes
            // the save check.
            never_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeat_text.setText(getResources().getString(R.string.never));
                    repeatPopup.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
