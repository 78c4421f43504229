/*
 * Shows one day's meal plan grouped into option sections, and lets the user step between days,
 * pick a day from a calendar, copy another day's items and save the plan. A getDietPlan task posts
 * the user id, API keys and day to the server and refills the shared lists in Constant.
 * renderMealOptions then builds one section per option with a row per selected item, and the
 * spinner and delete handlers on those rows edit Constant.newAddedDataforMealPlanner in place.
 * saveData sends that list back for Constant.SelectedDateMealPlanner. The day, options, quick-plan
 * dates and items all live in static Constant fields, so they outlast this fragment's view and are
 * what the next render or save reads.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.TrackingFragment;
import com.daltatix.VFitCi.fragments.hbapp.model.MyAddMenuModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the arrows, calendar, reuse, close and save controls; onClick
 * tells them apart by view id.
 */
public class GC_MealPlannerFragment extends Fragment implements View.OnClickListener {
    View rootView;
    RelativeLayout centerLayout, calendarContainer;
    ImageView leftArrow, rightArrow;
    TextView weekDayText, dateMonthText, caloriesLeftText, saveTodaysMenuText, noDataText, closeCalendarText;
    LinearLayout reuseLayout, calendarButtonLayout, mealPlannerLayout;
    /**
     * Id and name of the option whose add-food row was tapped last, set just before
     * GC_AddMealFragment replaces this fragment.
     */
    public static String optionItemId = "";
    public static String optionItemName = "";
    /**
     * Calories allowed for the day, parsed from the server's bmr value; it stays 0 until a load
     * yields a number, and it is kept when a later bmr cannot be parsed.
     */
    int calorieTarget = 0;
    /**
     * Raw bmr string from the last load outside reuse mode; showLoadResult turns it into
     * calorieTarget.
     */
    String bmr;
    static Activity hostActivity;
    MaterialCalendarView calendarView;
    /**
     * Rebuilt from Constant.quickMealDateList each time the calendar or reuse control opens, then
     * handed to otherDecorator for green highlighting.
     */
    ArrayList<CalendarDay> highlightedDays = new ArrayList<>();
    /**
     * When true, a day picked in the calendar is fetched only to copy its items. The selected day,
     * header and calorie target stay as they were, and the fetched items are appended to the
     * current list instead of replacing it. Opening the plain calendar or moving with an arrow
     * sets it back to false.
     */
    boolean isReuseMode = false;
    int dayOffset = 1;
    /**
     * Set when the last plan load could not reach the server; saving waits for a successful load.
     */
    boolean planLoadFailed = false;

    /**
     * Binds the views, then either loads today's plan on first entry or redraws the plan already
     * held in Constant, and wires every listener. It must run after onCreateView, since every
     * lookup goes through rootView.
     */
    private void init() {
        hostActivity = getActivity();
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        centerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_center);
        leftArrow = (ImageView) rootView.findViewById(R.id.iv_left);
        weekDayText = (TextView) rootView.findViewById(R.id.tv_week_day);
        dateMonthText = (TextView) rootView.findViewById(R.id.tv_date_month);
        rightArrow = (ImageView) rootView.findViewById(R.id.iv_right);
        caloriesLeftText = (TextView) rootView.findViewById(R.id.tv_calories_left);
        saveTodaysMenuText = (TextView) rootView.findViewById(R.id.tv_save_todays_menu);
        reuseLayout = (LinearLayout) rootView.findViewById(R.id.layout_reuse);
        calendarButtonLayout = (LinearLayout) rootView.findViewById(R.id.layout_calender);
        mealPlannerLayout = (LinearLayout) rootView.findViewById(R.id.layout_meal_planner);
        calendarContainer = (RelativeLayout) rootView.findViewById(R.id.calender_layout);
        closeCalendarText = (TextView) rootView.findViewById(R.id.close_calender);
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        // An empty selected day means no day has been chosen yet, so today becomes the selected
        // day and its plan is fetched. Otherwise the day and lists kept in Constant are only
        // redrawn, with no fetch.
        if (Constant.SelectedDateMealPlanner.equals("")) {

            SimpleDateFormat dff = new SimpleDateFormat("EEEE dd MMMM yyyy");
            Date date = new Date();
            // Today is formatted with the long "EEEE dd MMMM yyyy" pattern and converted to the
            // "yyyy-MM-dd" form, which every later parse of the selected day in this class
            // expects.
            Constant.SelectedDateMealPlanner = TrackingFragment.ChangeDateFormate(dff.format(date), "EEEE dd MMMM yyyy", "yyyy-MM-dd");
            calendarView.setDateSelected(date, true);
            if (Utils.isNetworkAvailable(getActivity())) {
                noDataText.setVisibility(View.GONE);
                centerLayout.setVisibility(View.VISIBLE);
                isReuseMode = false;
                // isReuseMode is cleared first so this fetch replaces the item list and takes bmr
                // as the new calorie target.
                getDietPlan obj = new getDietPlan(Constant.SelectedDateMealPlanner);
                obj.execute();
            } else {
                centerLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        } else {
            renderMealOptions();
        }
        // The header shows the selected day as a day-and-month string plus a weekday name, both
        // derived from the stored yyyy-MM-dd value.
        dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(Constant.SelectedDateMealPlanner, "yyyy-MM-dd", "dd MMMM")));
        weekDayText.setText(Utils.ChangeDateFormate(Constant.SelectedDateMealPlanner, "yyyy-MM-dd", "EEEE"));
        // Picking a day hides the calendar and fetches that day's plan. Outside reuse mode the
        // pick becomes the selected day and the header follows it; in reuse mode the header and
        // selected day are left alone, so a later save still targets the day shown.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                calendarContainer.setVisibility(View.GONE);
                // The day is written in the default locale as "EEE MMM dd yyyy", for example
                // "Tue Mar 05 2024", which is then turned into "2024-03-05".
                String selectdate = new SimpleDateFormat("EEE MMM dd yyyy").format(date.getDate());
                selectdate = Utils.ChangeDateFormate(selectdate, "EEE MMM dd yyyy", "yyyy-MM-dd");
                if (!isReuseMode) {
                    Constant.SelectedDateMealPlanner = selectdate;
                    weekDayText.setText(Utils.ChangeDateFormate(Constant.SelectedDateMealPlanner, "yyyy-MM-dd", "EEEE"));
                    dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(Constant.SelectedDateMealPlanner, "yyyy-MM-dd", "dd MMMM")));
                }
                // Without a network only the no-data message appears; the shared lists keep
                // whatever they held.
                if (Utils.isNetworkAvailable(getActivity())) {
                    noDataText.setVisibility(View.GONE);
                    getDietPlan obj = new getDietPlan(selectdate);
                    obj.execute();
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        });

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        saveTodaysMenuText.setOnClickListener(this);
        reuseLayout.setOnClickListener(this);
        calendarButtonLayout.setOnClickListener(this);
        closeCalendarText.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; view lookups and listeners wait for onViewCreated, which calls
        // init once the view exists.
        rootView = inflater.inflate(
                R.layout.fragment_gc_mealplanner, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to analytics under this class's simple name each time the fragment
        // resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    /**
     * Rebuilds the whole plan area from the shared lists: one section per entry of
     * Constant.listOfOptionswithIds, and inside it one row per item of
     * Constant.newAddedDataforMealPlanner whose option name equals that entry's name. Each row's
     * handlers capture the item's list index, so any change that shifts the list must be followed
     * by another call here to keep those indices right.
     */
    void renderMealOptions() {
        mealPlannerLayout.removeAllViews();
        // Spinner choices are the multipliers 1 to 10 as strings; position p holds the value p +
        // 1.
        final ArrayList<String> cals = new ArrayList<>();
        cals.add("1");
        cals.add("2");
        cals.add("3");
        cals.add("4");
        cals.add("5");
        cals.add("6");
        cals.add("7");
        cals.add("8");
        cals.add("9");
        cals.add("10");
        // Starts from the full target; the label is recomputed below only when at least one row is
        // built, so a day with no matching items shows the whole target.
        caloriesLeftText.setText("" + calorieTarget);
        if (Constant.listOfOptionswithIds.size() > 0) {
            for (int i = 0; i < Constant.listOfOptionswithIds.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View child = inflater.inflate(R.layout.raw_gc_title_selected_meal, null);
                TextView optiontitle = (TextView) child.findViewById(R.id.tv_option_name);
                LinearLayout option_meal_layout = (LinearLayout) child.findViewById(R.id.layout_option_meal);
                LinearLayout addFoodLayout = (LinearLayout) child.findViewById(R.id.layout_add_new_food);
                // The section title is the option's name, which is also the key that matches items
                // to this section.
                optiontitle.setText(Constant.listOfOptionswithIds.get(i).get("name").toString());
                final int finalI = i;
                addFoodLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records which option the new food belongs to before GC_AddMealFragment
                        // takes over the container; the back-stack entry lets back return to this
                        // screen.
                        optionItemId = Constant.listOfOptionswithIds.get(finalI).get("id");
                        optionItemName = Constant.listOfOptionswithIds.get(finalI).get("name");
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.my_dynamic_fragment, new GC_AddMealFragment());
                        ft.addToBackStack("AddMeal");
                        ft.commit();
                    }
                });
                for (int j = 0; j < Constant.newAddedDataforMealPlanner.size(); j++) {
                    // Items are matched to sections by option name, not by id, so an item whose
                    // option name matches no section gets no row.
                    if (Constant.newAddedDataforMealPlanner.get(j).getItemOption().equals(Constant.listOfOptionswithIds.get(i).get("name"))) {
                        LayoutInflater inflaterM = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View childMM = inflaterM.inflate(R.layout.raw_gc_my_selected_meal, null);
                        RelativeLayout delete1 = (RelativeLayout) childMM.findViewById(R.id.layout_delete);
                        final Spinner spinnercal = (Spinner) childMM.findViewById(R.id.spn_multiple);
                        // Every row's spinner has this id: none keeps saved state, so the list alone sets the counts.
                        spinnercal.setSaveEnabled(false);
                        TextView dishNameget = (TextView) childMM.findViewById(R.id.tv_option_item);
                        final TextView itemCals = (TextView) childMM.findViewById(R.id.tv_item_calories);
                        try {
                            // The adapter shares the cals list built above; an adapter failure is
                            // swallowed and leaves the spinner empty.
                            ArrayAdapter c = new ArrayAdapter<String>(getActivity(), R.layout.meal_text, cals);
                            spinnercal.setAdapter(c);
                        } catch (Exception e) {
                        }

                        dishNameget.setText(Constant.newAddedDataforMealPlanner.get(j).getItemName());
                        try {
                            // The row's calorie label is the selected multiplier times the item's
                            // calories per unit, for example 2 and 150 give "300 Cals". The
                            // spinner is still at position 0 here, so the label starts from
                            // multiplier 1; a non-numeric calories value leaves the label as laid
                            // out.
                            itemCals.setText((Integer.parseInt("" + spinnercal.getSelectedItem()) * Integer.parseInt(Constant.newAddedDataforMealPlanner.get(j).getItemCalories())) + " Cals");
                        } catch (Exception e) {

                        }
                        // The row's index in the shared item list, captured by the delete and
                        // spinner handlers.
                        final int finalJ = j;
                        delete1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Removing shifts every later item down one index,
                                                // so the plan is rebuilt at once to give each row
                                                // its new index.
                                                Constant.newAddedDataforMealPlanner.remove(finalJ);
                                                renderMealOptions();
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //No button clicked
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("Do you want to Delete?").setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();
                            }
                        });
                        // Applies the stored count as a spinner position, for example count "3"
                        // selects index 2, which shows "3". It runs before the listener is
                        // attached.
                        spinnercal.setSelection(Integer.parseInt(Constant.newAddedDataforMealPlanner.get(j).getItemCount()) - 1);

                        // A new choice updates the item's count in the shared list, its row label
                        // and the calories-left total.
                        spinnercal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Builds a replacement model copying every field of the item
                                // except the count, which takes the spinner's new value, and
                                // stores it at the same index so the shared list, and thus the
                                // next save, carries the new multiplier.
                                MyAddMenuModel myould = new MyAddMenuModel();
                                myould.setItemOption("" + Constant.newAddedDataforMealPlanner.get(finalJ).getItemOption());
                                myould.setItemMealId("" + Constant.newAddedDataforMealPlanner.get(finalJ).getItemMealId());
                                myould.setItemName(Constant.newAddedDataforMealPlanner.get(finalJ).getItemName());
                                myould.setItemCalories(Constant.newAddedDataforMealPlanner.get(finalJ).getItemCalories());
                                myould.setItemOptionId(Constant.newAddedDataforMealPlanner.get(finalJ).getItemOptionId());
                                myould.setItemId(Constant.newAddedDataforMealPlanner.get(finalJ).getItemId());
                                myould.setItemCount("" + spinnercal.getSelectedItem());
                                Constant.newAddedDataforMealPlanner.set(finalJ, myould);
                                try {
                                    itemCals.setText((Integer.parseInt("" + spinnercal.getSelectedItem()) * Integer.parseInt(Constant.newAddedDataforMealPlanner.get(finalJ).getItemCalories())) + " Cals");
                                } catch (Exception e) {

                                }
                                // Recomputes the remaining calories over every item in the list,
                                // not just this section: target minus the sum of count times
                                // calories. With a target of 2000 and items 2 x 150 and 1 x 300,
                                // the label reads 1400. An item whose count or calories is not a
                                // number is left out of the sum.
                                int totalCals = calorieTarget;
                                for (int l1 = 0; l1 < Constant.newAddedDataforMealPlanner.size(); l1++) {
                                    try {
                                        totalCals = totalCals - (Integer.parseInt("" + Constant.newAddedDataforMealPlanner.get(l1).getItemCount()) * Integer.parseInt(Constant.newAddedDataforMealPlanner.get(l1).getItemCalories()));
                                        caloriesLeftText.setText("" + totalCals);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        // Same total as in the spinner handler, run for each built row so the
                        // label matches the list after every rebuild.
                        int totalCals = calorieTarget;
                        for (int l1 = 0; l1 < Constant.newAddedDataforMealPlanner.size(); l1++) {
                            try {
                                totalCals = totalCals - (Integer.parseInt("" + Constant.newAddedDataforMealPlanner.get(l1).getItemCount()) * Integer.parseInt(Constant.newAddedDataforMealPlanner.get(l1).getItemCalories()));
                                caloriesLeftText.setText("" + totalCals);
                            } catch (Exception e) {
                            }
                        }
                        // The row goes under its option's section, and the section is added to the
                        // plan area only after all its rows.
                        option_meal_layout.addView(childMM);
                    }
                }
                mealPlannerLayout.addView(child);
            }
        }
    }

    /**
     * Loads the plan for one day. onPreExecute shows a non-cancelable progress dialog and clears
     * planLoadFailed, doInBackground fetches and parses into the shared Constant lists, and
     * onPostExecute dismisses the dialog, sets the calorie target and redraws. Construct it with
     * the yyyy-MM-dd day to request.
     */
    public class getDietPlan extends AsyncTask<String, String, String> {
        String responseBody;
        ProgressDialog progressDialog;
        String errorMessage = "Something went to wrong. Please try again.";
        String date = "";

        /**
         * The day is sent as given, so it must already be in yyyy-MM-dd form.
         */
        public getDietPlan(String date) {
            this.date = date;
        }

        /**
         * Runs off the main thread. The option and quick-plan lists are emptied before the
         * request; the item list is emptied only outside reuse mode, which is what lets reuse
         * append a second day's items to the first.
         */
        protected String loadPlanInBackground(String... myurls) {
            if (!isReuseMode) {
                Constant.newAddedDataforMealPlanner.clear();
            }
            Constant.quickMealDateList.clear();
            Constant.listOfOptionswithIds.clear();
            Constant.listOfOptions.clear();

            // The payload holds the stored user id, both API keys and the requested day.
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                json.put("apik", Constant.Apik);
                json.put("apip", Constant.Apip);
                json.put("date", date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The payload's JSON text is appended directly to the GET_DIET_PLAN endpoint, and the
            // request is then sent as a POST with nothing written to its body.
            String url = Constant.GET_DIET_PLAN + json.toString();
            // The full URL carries the API credentials, so only the endpoint is logged
            Log.e("GET_DIET_PLAN = ", Constant.GET_DIET_PLAN);
            try {
                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setReadTimeout(20000 /*milliseconds*/);
                conn.setConnectTimeout(20000 /* milliseconds */);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                int responseCode = conn.getResponseCode();

                // Only status 200 yields a body; any other status leaves responseBody null, so
                // nothing below is parsed and planLoadFailed stays false.
                if (responseCode == 200) {
                    responseBody = Utils.readStream(conn.getInputStream());
                }

                if (responseBody != null) {
                    JSONObject jsonObjects = new JSONObject(responseBody);
                    // In reuse mode the fetched day's bmr is ignored, so the target stays that of
                    // the day shown.
                    if (!isReuseMode) {
                        bmr = jsonObjects.optString("bmr");
                    }

                    // quick_plan lists the yyyy-MM-dd days that the calendar later highlights in
                    // green.
                    JSONArray quickPlanDates = jsonObjects.optJSONArray("quick_plan");
                    for (int k = 0; k < quickPlanDates.length(); k++) {
                        Constant.quickMealDateList.add(quickPlanDates.optString(k));
                    }

                    // Each key of the options object is an option name, and the order the keys
                    // come back in sets the order of sections on screen.
                    JSONObject jsonI = jsonObjects.optJSONObject("options");
                    try {
                        Iterator<String> iter = jsonI.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            Constant.listOfOptions.add(key);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (Constant.listOfOptions != null) {
                        for (int i = 0; i < Constant.listOfOptions.size(); i++) {
                            // Each option value gives its option_id, kept with the name in a map
                            // under "id" and "name", and an optional selected_values array whose
                            // entries become items carrying this option's name and id, with
                            // "multiple" as the count.
                            JSONObject jsonOb = jsonI.optJSONObject(Constant.listOfOptions.get(i));
                            String optionid = jsonOb.optString("option_id");
                            HashMap<String, String> ids = new HashMap<>();
                            ids.put("id", optionid);
                            ids.put("name", Constant.listOfOptions.get(i));
                            Constant.listOfOptionswithIds.add(ids);
                            JSONArray jArray = jsonOb.optJSONArray("selected_values");
                            if (jArray != null) {
                                for (int j = 0; j < jArray.length(); j++) {
                                    JSONObject objectName = jArray.optJSONObject(j);
                                    MyAddMenuModel myould = new MyAddMenuModel();
                                    myould.setItemOption(Constant.listOfOptions.get(i));
                                    myould.setItemCalories(objectName.optString("calories"));
                                    myould.setItemName(objectName.optString("name"));
                                    myould.setItemCount(objectName.optString("multiple"));
                                    myould.setItemMealId(objectName.optString("meal_id"));
                                    myould.setItemId(objectName.optString("id"));
                                    myould.setItemOptionId(optionid);
                                    Constant.newAddedDataforMealPlanner.add(myould);
                                }
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Only a connection or read failure marks the load as failed; the flag blocks
                // saving until a later load gets through.
                planLoadFailed = true;
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns null in every case; results travel through the fields and shared lists
            // instead.
            return null;
        }

        /**
         * Runs on the main thread after the fetch.
         */
        protected void showLoadResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (!isReuseMode) {
                try {
                    // A bmr that is missing, empty or non-numeric ends up in the catch, leaving
                    // the previous target in place.
                    if (!bmr.equals("") && !bmr.equals(null)) {
                        calorieTarget = Integer.parseInt(bmr);
                    }
                } catch (Exception e) {
                }
                caloriesLeftText.setText("" + calorieTarget);
            }
            // The plan is redrawn even after a failure, showing whatever the cleared lists now
            // hold.
            renderMealOptions();
            if (planLoadFailed) {
                noDataText.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "" + errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Load Data...");
            // Reset before each load so the flag reflects only the latest fetch.
            planLoadFailed = false;
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return loadPlanInBackground(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            showLoadResult(result);
        }
    }

    /**
     * Saves the current item list for Constant.SelectedDateMealPlanner, using the same dialog,
     * background and result steps as getDietPlan.
     */
    public class saveData extends AsyncTask<String, String, String> {

        String response, success;
        ProgressDialog progressDialog;
        String errorMessage = "Something went to wrong. Please try again.";

        protected String savePlanInBackground(String... myurls) {

            // Each item becomes an object of option_id, item_id and multiple; item names and
            // calories are not sent.
            ArrayList<JSONObject> sendData = new ArrayList<>();
            for (int i = 0; i < Constant.newAddedDataforMealPlanner.size(); i++) {
                JSONObject jsonOb = new JSONObject();
                try {
                    jsonOb.put("option_id", Constant.newAddedDataforMealPlanner.get(i).getItemOptionId());
                    jsonOb.put("item_id", Constant.newAddedDataforMealPlanner.get(i).getItemId());
                    jsonOb.put("multiple", Constant.newAddedDataforMealPlanner.get(i).getItemCount());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendData.add(jsonOb);
            }
            // The payload is assembled as text with the user id, day, API keys and items, where
            // the items are spliced in as their JSON text joined by commas, then parsed into a
            // JSONObject.
            String userData = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",date:" + Constant.SelectedDateMealPlanner + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",save_data:[" + TextUtils.join(",", sendData) + "]}" + "?debug=0";
            JSONObject json = null;
            try {
                json = new JSONObject(userData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // As with loading, the payload's JSON text is appended to the endpoint and the request
            // is sent as a POST.
            String request_url = Constant.SAVE_DIET_PLAN + json.toString();
            // The full URL carries the API credentials, so only the endpoint is logged
            Log.e("GET_DIET_PLAN = ", Constant.SAVE_DIET_PLAN);
            try {
                URL obj = new URL(request_url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setReadTimeout(20000 /*milliseconds*/);
                conn.setConnectTimeout(20000 /* milliseconds */);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();

                if (responseCode == 200) {
                    response = Utils.readStream(conn.getInputStream());
                }
                // Only a 200 response is parsed, and only the exact string "true" in its success
                // field counts as saved.
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    success = jsonObject.optString("success");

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

        protected void showSaveResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A missing response, another status or a parse failure all leave success unset and
            // end in the error toast.
            if ("true".equals(success)) {
                Toast.makeText(getActivity(), "Data saved successfully.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "" + errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Save Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return savePlanInBackground(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            showSaveResult(result);
        }
    }

    @Override
    public void onClick(View v) {
        getDietPlan obj;
        switch (v.getId()) {
            case R.id.close_calender:
                calendarContainer.setVisibility(View.GONE);
                break;
            case R.id.iv_left:
                // Going back a day clears the item list before the fetch, since the fetched day
                // replaces it.
                dayOffset--;
                isReuseMode = false;
                Constant.newAddedDataforMealPlanner.clear();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = df.parse(Constant.SelectedDateMealPlanner);
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
                // Steps back by a fixed 86,400,000 milliseconds (24 x 60 x 60 x 1000) from the
                // parsed day and formats the result as yyyy-MM-dd.
                long nextDays1 = date.getTime() - (1 * 24 * 60 * 60 * 1000);
                Constant.SelectedDateMealPlanner = df.format(nextDays1);
                Log.e("dateNextDate ", "" + Constant.SelectedDateMealPlanner);
                weekDayText.setText(Utils.ChangeDateFormate(Constant.SelectedDateMealPlanner, "yyyy-MM-dd", "EEEE"));
                dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(Constant.SelectedDateMealPlanner, "yyyy-MM-dd", "dd MMMM")));
                if (Utils.isNetworkAvailable(getActivity())) {
                    noDataText.setVisibility(View.GONE);
                    obj = new getDietPlan(Constant.SelectedDateMealPlanner);
                    obj.execute();
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_right:
                // Going forward also clears the item list and leaves reuse mode before the new day
                // is fetched.
                Constant.newAddedDataforMealPlanner.clear();
                isReuseMode = false;
                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = null;
                try {
                    date1 = df1.parse(Constant.SelectedDateMealPlanner);
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
                // Adding one calendar day to the parsed day moves the selection one day forward. The
                // new day is then fetched unless there is no network.
                Calendar nextCal = Calendar.getInstance();
                nextCal.setTime(date1);
                nextCal.add(Calendar.DATE, 1);
                long nextDays = nextCal.getTimeInMillis();
                Constant.SelectedDateMealPlanner = df1.format(nextDays);
                Log.e("dateNextDate ", "" + Constant.SelectedDateMealPlanner);
                dayOffset++;
                weekDayText.setText(Utils.ChangeDateFormate(Constant.SelectedDateMealPlanner, "yyyy-MM-dd", "EEEE"));
                dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(Constant.SelectedDateMealPlanner, "yyyy-MM-dd", "dd MMMM")));
                if (Utils.isNetworkAvailable(getActivity())) {
                    noDataText.setVisibility(View.GONE);
                    obj = new getDietPlan(Constant.SelectedDateMealPlanner);
                    obj.execute();
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the calendar to choose which day to show. Quick-plan days are re-parsed into
            // highlightedDays and shown green after earlier decorators are removed, so highlights
            // from a previous opening do not pile up. With no quick-plan days the calendar opens
            // as it was left.
            case R.id.layout_calender:
                isReuseMode = false;
                if (Constant.quickMealDateList.size() > 0) {
                    highlightedDays.clear();
                    calendarView.removeDecorators();
                    calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
                    for (int k = 0; k < Constant.quickMealDateList.size(); k++) {
                        String mealDate = Constant.quickMealDateList.get(k);
                        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date dD = dff.parse(mealDate);
                            highlightedDays.add(new CalendarDay(dD));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    calendarView.addDecorator(new otherDecorator(highlightedDays));
                    calendarContainer.setVisibility(View.VISIBLE);
                } else {
                    calendarContainer.setVisibility(View.VISIBLE);
                }

                break;
            // Opens the calendar to copy another day's items into the day shown. Besides the
            // quick-plan highlights, it adds a TrackingFragment.DayEnableDecorator built from
            // upcoming days and switches the calendar to month display.
            case R.id.layout_reuse:
                isReuseMode = true;
                if (Constant.quickMealDateList.size() > 0) {
                    highlightedDays.clear();
                    calendarView.removeDecorators();
                    calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
                    Date springDate = new Date();
                    ArrayList<CalendarDay> days = new ArrayList<>();
                    CalendarDay c;
                    CalendarDay todayDay = CalendarDay.today();
                    CalendarDay endDay = CalendarDay.from(todayDay.getYear() + 200, todayDay.getMonth(), todayDay.getDay());

                    // Collects consecutive days starting the day after today, one per pass; the
                    // pass count is endDay's year value, which is today's year plus 200.
                    for (int i = 0; i < endDay.getYear(); i++) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(springDate);
                        cal.add(Calendar.DATE, i + 1); // number of days to add
                        Date dateWithNewDays = cal.getTime();
                        c = new CalendarDay(dateWithNewDays);
                        days.add(c);
                    }
                    calendarView.addDecorator(new TrackingFragment.DayEnableDecorator(days));

                    calendarView.state().edit()
                            .setCalendarDisplayMode(CalendarMode.MONTHS)
                            .commit();

                    for (int k = 0; k < Constant.quickMealDateList.size(); k++) {
                        String mealDate = Constant.quickMealDateList.get(k);
                        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date dD = dff.parse(mealDate);
                            highlightedDays.add(new CalendarDay(dD));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    calendarView.addDecorator(new otherDecorator(highlightedDays));
                    calendarContainer.setVisibility(View.VISIBLE);
                } else {
                    calendarContainer.setVisibility(View.VISIBLE);
                }
                break;
            // Saving is refused while the last load failed, so a list emptied before a failed
            // fetch is not sent; otherwise it needs a network.
            case R.id.tv_save_todays_menu:
                if (planLoadFailed) {
                    Toast.makeText(getActivity(), "Something went to wrong. Please try again.", Toast.LENGTH_LONG).show();
                } else if (Utils.isNetworkAvailable(getActivity())) {
                    saveData savePlanner = new saveData();
                    savePlanner.execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Colours the day numbers of a fixed set of days green; used here to mark the quick-plan days.
     */
    public static class otherDecorator implements DayViewDecorator {

        private HashSet<CalendarDay> dates;

        public otherDecorator(Collection<CalendarDay> dates) {
            // Copies the days into a HashSet, so each shouldDecorate call is a hash lookup and
            // later clearing of highlightedDays does not change this decorator.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Matches by CalendarDay equality, so only the date is compared.
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(Color.GREEN));
        }
    }
}
