/*
 * Shows a user's food-rating history as a pager of bar charts, one page per month. The user
 * filters it by a meal picked from a spinner and an optional from/to date range picked on a
 * calendar. init wires the views and starts getMealCall to fill the spinner. Each spinner
 * selection or calendar pick then starts a getFoodRatingCall, which posts the user id, meal id and
 * dates and rebuilds the shared lists chartTitles, chartData, ratingHistory and barColors.
 * ComboChartAdapter reads those lists to draw each page, and a bar's x value is its index into
 * ratingHistory and barColors. Tapping a bar fills the reused detailDialog with that record and a
 * pie chart of its options.
 */
package com.daltatix.VFitCi.fragments.hbapp.fooddiary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.FoodRatingHistoryModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the date labels, the calendar close label and the pager arrows.
 * It is also a chart value listener whose onValueSelected opens the same detail dialog that the
 * pages' bar charts open.
 */
public class FoodHistory_New_Fragment extends Fragment implements View.OnClickListener, OnChartValueSelectedListener {

    /**
     * Set in onCreateView. init looks up every view from it, so init must not run before
     * onCreateView.
     */
    View rootView;

    Spinner mealSpinner;
    TextView fromDateView, toDateView,
            closeCalendarView;

    RelativeLayout calendarLayout;
    MaterialCalendarView calendarView;
    ViewPager foodViewPager;
    ImageView previousButton, nextButton;

    /**
     * One title per chart page: a month name, a space and the year key. Its size is the page
     * count, and the pager adapter holds this same list.
     */
    ArrayList<String> chartTitles = new ArrayList<>();
    /**
     * Parallel to chartTitles: entry i maps title i to that page's bar entries. The adapter finds
     * a page's entries by looking up the page's own title in the map at the same position.
     */
    ArrayList<HashMap<String, ArrayList<BarEntry>>> chartData = new ArrayList<>();
    /**
     * Every loaded record, in load order. A bar's x value is its index here, which is how a tapped
     * bar finds its details.
     */
    ArrayList<FoodRatingHistoryModel> ratingHistory = new ArrayList<>();
    /**
     * One colour per record in ratingHistory, in the same order. A page's colours are therefore
     * the run between its first and last bar x.
     */
    ArrayList<Integer> barColors = new ArrayList<>();
    /**
     * Meals from the server, as maps with "id" and "name" keys. They turn the spinner's chosen
     * name into the meal id sent with each rating load.
     */
    ArrayList<HashMap<String, String>> mealList = new ArrayList<>();
    /**
     * Spinner labels: "Choose Meal" first, then each meal name in server order. Spinner position p
     * above 0 therefore lines up with mealList entry p minus 1.
     */
    ArrayList<String> mealNames = new ArrayList<>();

    /**
     * Sent as "meal" in the rating request. It becomes "" when the spinner is on its first entry,
     * and otherwise the id of the chosen meal.
     */
    String mealId = "0";
    /**
     * True while the open calendar sets the from date, false while it sets the to date. Only
     * onClick changes it.
     */
    boolean fromDateSelected = false;
    /**
     * Copied from the two date labels each time the spinner listener runs. "" stands for a label
     * that still shows its placeholder text.
     */
    String fromDate = "";
    String toDate = "";
    /**
     * One dialog is reused for every bar tap. Any pager move or arrow tap dismisses it, so it does
     * not stay over a different page.
     */
    Dialog detailDialog = null;
    /**
     * The most recently started rating load. An older load that finishes later sees that it is not
     * this one and drops its results.
     */
    getFoodRatingCall latestRatingCall;

    /**
     * Re-parses dt with sourceFormat and writes it with targetFormat, both using English names.
     * When dt does not match sourceFormat, the parse fails, dateStr keeps its initial null, and
     * null is returned.
     */
    public static String ChangeDateFormate(String dt, String sourceFormat, String targetFormat) {
        SimpleDateFormat parseFormat = new SimpleDateFormat(sourceFormat, Locale.ENGLISH);
        SimpleDateFormat displayFormat = new SimpleDateFormat(targetFormat, Locale.ENGLISH);
        String dateStr = null;
        try {
            Date date = parseFormat.parse(dt);
            dateStr = displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Formats epoch milliseconds in the default locale and time zone. Any failure, such as a bad
     * pattern, returns "xx" instead of throwing.
     */
    private String getDate(long time, String format) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Date date = new Date(time);
            return formatter.format(date);
        } catch (Exception x) {
            return "xx";
        }
    }

    /**
     * Creates the shared detail dialog, looks up the views and starts the meal load that fills the
     * spinner. It then registers the listeners that start rating loads. rootView must already be
     * set.
     */
    private void init() {
        detailDialog = new Dialog(getActivity());
        mealSpinner = (Spinner) rootView.findViewById(R.id.spn_choose_meal);
        fromDateView = (TextView) rootView.findViewById(R.id.tv_from_date);
        toDateView = (TextView) rootView.findViewById(R.id.tv_to_date);
        calendarLayout = (RelativeLayout) rootView.findViewById(R.id.calender_layout);
        closeCalendarView = (TextView) rootView.findViewById(R.id.close_calender);
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        foodViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_foodData);
        previousButton = (ImageView) rootView.findViewById(R.id.iv_previous);
        nextButton = (ImageView) rootView.findViewById(R.id.iv_next);


        // Without a network only a toast appears; the spinner gets no adapter, so it has no meal
        // entries.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getMealCall().execute(new String[0]);
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
        }

        // Each selection reads both date labels and starts a new rating load for the chosen meal.
        // This includes the call re-fired by the calendar listener.
        mealSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                fromDate = fromDateView.getText().toString();
                toDate = toDateView.getText().toString();
                // Placeholder label texts mean no date was picked, so they are sent as empty
                // strings.
                if (fromDate.equals("From Date")) {
                    fromDate = "";
                }
                if (toDate.equals("To Date")) {
                    toDate = "";
                }
                // An ArrayAdapter's item id equals the position, so 0 is the "Choose Meal" entry,
                // and it sends an empty meal id.
                if (mealSpinner.getSelectedItemId() == 0) {
                    mealId = "";
                    if (Utils.isNetworkAvailable(getActivity())) {
                        new getFoodRatingCall().execute(new String[0]);
                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // With no meals loaded there is no id to look up, so nothing is loaded.
                    if (mealList.size() <= 0) {
                        return;
                    }
                    // Finds the id by matching the chosen label against meal names. With duplicate
                    // names the last match wins; with no match, mealId keeps its earlier value.
                    for (int k = 0; k < mealList.size(); k++) {
                        if (mealSpinner.getSelectedItem().equals(mealList.get(k).get(
                                "name"))) {
                            mealId = mealList.get(k).get("id");
                        }
                    }
                    if (Utils.isNetworkAvailable(getActivity())) {
                        new getFoodRatingCall().execute(new String[0]);
                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // The day is written in English as "EEE MMM dd yyyy", for example "Mon Jan 05 2015",
                // which the next line turns into "2015-01-05" with Western digits in any locale.
                String dateStr = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH).format(date.getDate());
                String dateString = ChangeDateFormate(dateStr, "EEE MMM dd yyyy", "yyyy-MM-dd");

                // onClick sets fromDateSelected when a date label is tapped, and it decides which
                // label gets the picked date. The ratings are then reloaded for the shown meal, as
                // a meal selection does.
                if (fromDateSelected) {
                    fromDateView.setText(dateString);
                } else {
                    toDateView.setText(dateString);
                }
                // The calendar closes after one pick, so setting the other date needs another tap
                // on its label.
                calendarLayout.setVisibility(View.GONE);
                mealSpinner.getOnItemSelectedListener().onItemSelected(mealSpinner, null, mealSpinner.getSelectedItemPosition(), mealSpinner.getSelectedItemId());
            }
        });

        // Every pager movement closes the detail dialog, because the dialog shows a record from
        // the page being left. Dismissing a dialog that is not showing does nothing, and the try
        // blocks swallow anything else.
        foodViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                try {
                    detailDialog.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageSelected(int i) {
                try {
                    detailDialog.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                try {
                    detailDialog.dismiss();
                } catch (Exception e) {
                }
                // The arrows follow the current page: next is hidden on the last page and previous
                // on the first. For example, with 3 pages, page index 2 hides next and shows
                // previous.
                if (foodViewPager.getCurrentItem() == chartTitles.size() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (foodViewPager.getCurrentItem() == 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
            }
        });

        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        closeCalendarView.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Maps the texts "1" to "12" to English month names. Anything else, such as "13" or "01",
     * gives "", which leaves a page title of just a space and the year key.
     */
    String monthName(String month) {
        String name = "";
        switch (month) {
            case "1":
                name = "January";
                break;
            case "2":
                name = "February";
                break;
            case "3":
                name = "March";
                break;
            case "4":
                name = "April";
                break;
            case "5":
                name = "May";
                break;
            case "6":
                name = "June";
                break;
            case "7":
                name = "July";
                break;
            case "8":
                name = "August";
                break;
            case "9":
                name = "September";
                break;
            case "10":
                name = "October";
                break;
            case "11":
                name = "November";
                break;
            case "12":
                name = "December";
                break;
        }
        return name;
    }

    /**
     * Takes seconds, multiplies by 1000 to get milliseconds, and adds the default zone's offset at
     * that instant. It then formats the result as full month name and year, which is how the
     * per-record load titles its pages. Any exception returns "".
     */
    public String getDateCurrentTimeZone(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timestamp * 1000);
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
            Date currenTimeZone = (Date) calendar.getTime();
            return sdf.format(currenTimeZone);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Tapping a date label records which date the next calendar pick sets and opens the calendar.
     * That label gets the darker colour and the other label the lighter one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_from_date:
                fromDateSelected = true;
                calendarLayout.setVisibility(View.VISIBLE);
                fromDateView.setBackgroundColor(Color.parseColor("#cad83a"));
                toDateView.setBackgroundColor(Color.parseColor("#dfe58f"));
                break;
            case R.id.tv_to_date:
                fromDateView.setBackgroundColor(Color.parseColor("#dfe58f"));
                toDateView.setBackgroundColor(Color.parseColor("#cad83a"));
                fromDateSelected = false;
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.close_calender:
                calendarLayout.setVisibility(View.GONE);
                break;
            // The arrows dismiss the detail dialog and move one page with animation. ViewPager
            // clamps a target outside the page range, and the page-change listener then updates
            // the arrows.
            case R.id.iv_previous:
                try {
                    detailDialog.dismiss();
                } catch (Exception e) {
                }
                try {
                    foodViewPager.setCurrentItem(foodViewPager.getCurrentItem() - 1, true);
                } catch (Exception e) {
                }
                break;
            case R.id.iv_next:
                try {
                    detailDialog.dismiss();
                } catch (Exception e) {
                }
                try {
                    foodViewPager.setCurrentItem(foodViewPager.getCurrentItem() + 1, true);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Only inflates the layout. View lookups and listeners wait until onViewCreated, when rootView
     * is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_food_history, container, false);
        return rootView;
    }

    /**
     * Runs init for each newly created view hierarchy, so a recreated view starts a new meal load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    /**
     * Reports this screen to analytics under its class name each time it resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    /**
     * Opens the detail dialog for the tapped entry, treating its x value as an index into
     * ratingHistory. Any exception, including an x outside the list or a bad time, is swallowed,
     * and then no dialog appears.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        try {
            // A tap while the dialog is showing is ignored, so the content the user is reading is
            // not replaced.
            if (detailDialog.isShowing()) {
                return;
            }
            int position = (int) entry.getX();
            // A window feature can only be requested before content is set. On every reuse after
            // the first, this throws and is swallowed, and the no-title window from the first use
            // remains.
            try {
                detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
            }
            detailDialog.setContentView(R.layout.raw_food_chart);
            try {
                detailDialog.dismiss();
            } catch (Exception e) {
            }
            ImageView closeDialog = (ImageView) detailDialog
                    .findViewById(R.id.iv_close);
            TextView rating = (TextView) detailDialog
                    .findViewById(R.id.tv_rating);
            TextView dateTime = (TextView) detailDialog
                    .findViewById(R.id.tv_date_time);
            TextView mealName = (TextView) detailDialog
                    .findViewById(R.id.tv_meal);
            TextView group = (TextView) detailDialog
                    .findViewById(R.id.tv_group);
            TextView size = (TextView) detailDialog
                    .findViewById(R.id.tv_size);
            TextView appetite = (TextView) detailDialog
                    .findViewById(R.id.tv_appetite);
            TextView energy = (TextView) detailDialog
                    .findViewById(R.id.tv_energy);
            TextView thoughts = (TextView) detailDialog
                    .findViewById(R.id.tv_thought);
            ImageView foodImage = (ImageView) detailDialog
                    .findViewById(R.id.iv_food);
            PieChart pieChart = (PieChart) detailDialog
                    .findViewById(R.id.pie_chart);

            // The text "null" shows as 0%. Any other rating gets a percent sign appended; for
            // example, "72" becomes "72%".
            rating.setText((ratingHistory.get(position).getRating().equals("null") ||
                    ratingHistory.get(position).getRating().equals(null)) ? "0%" :
                    ratingHistory.get(position).getRating() + "%");
            // The stored time is in seconds and is multiplied by 1000 for getDate. A time that is
            // not a number throws NumberFormatException, which ends the method in the outer catch
            // before the dialog is shown.
            dateTime.setText("Date: " + getDate(Long.parseLong(ratingHistory.get(position).getTime()) * 1000L, "yyyy/MM/dd HH:mm:ss"));
            mealName.setText("" + ratingHistory.get(position).getMeal());
            group.setText(ratingHistory.get(position).getGroup());
            size.setText(ratingHistory.get(position).getSize());
            appetite.setText(ratingHistory.get(position).getAppetite());
            energy.setText(ratingHistory.get(position).getEnergy());
            thoughts.setText(ratingHistory.get(position).getThoughts());

            // Runs before the real image is chosen below. Its try swallows anything thrown for the
            // empty path.
            try {
                Picasso.with(getContext()).load("").into(foodImage);
            } catch (Exception e) {
            }
            // An empty image URL shows the app logo. Otherwise Picasso loads the URL, showing the
            // logo while loading and a gray image if the load fails.
            if (ratingHistory.get(position).getImage().equals("") ||
                    ratingHistory.get(position).getImage().equals(null)) {
                foodImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.logo_app));
            } else {
                Picasso.with(getActivity())
                        .load(ratingHistory.get(position).getImage())
                        .error(R.drawable.gray_img)
                        .placeholder(R.drawable.logo_app)
                        .into(foodImage);
            }

            // Option names and values line up by index. The pie chart is configured only when the
            // record has at least one option.
            ArrayList<String> optionName = new ArrayList<>();
            ArrayList<String> optionValue = new ArrayList<>();
            optionName.addAll(ratingHistory.get(position).getOptionNames());
            optionValue.addAll(ratingHistory.get(position).getOptionValues());

            if (optionName.size() > 0) {
                pieChart.setUsePercentValues(true);
                pieChart.setDrawHoleEnabled(true);
                pieChart.setHoleRadius(10f);
                pieChart.setTransparentCircleRadius(10f);
                pieChart.setRotationAngle(0);
                pieChart.setRotationEnabled(true);
                pieChart.setTransparentCircleColor(Color.parseColor("#E5E5E5"));
                pieChart.getLegend().setEnabled(false);
                pieChart.getDescription().setEnabled(false);

                // Arrays are used so the slice listener below can capture them.
                String[] colorName = optionName.toArray(new String[optionName.size()]);
                String[] colorValue = optionValue.toArray(new String[optionValue.size()]);
                pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        if (e == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), colorName[(int) e.getX()]
                                + " = " + e.getData() + "%", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
                // Makes one slice per option value, with the index as the entry's data. A value
                // that is not a number becomes a zero slice, so slices keep the same order as
                // names. Example: "30", "x", "70" give slices 30, 0 and 70, which show as 30%, 0%
                // and 70% with percent values on.
                ArrayList<PieEntry> valuesForEntries = new ArrayList<PieEntry>();
                for (int i = 0; i < colorValue.length; i++) {
                    try {
                        valuesForEntries.add(new PieEntry(Float.valueOf(colorValue[i]), i));
                    } catch (Exception e) {
                        valuesForEntries.add(new PieEntry(Float.valueOf(0), i));
                    }
                }

                ArrayList<String> valuesForLabels = new ArrayList<String>();
                for (int i = 0; i < colorName.length; i++) {
                    valuesForLabels.add(colorName[i]);
                }

                PieDataSet set = new PieDataSet(valuesForEntries, "");
                set.setSliceSpace(2f);
                set.setSelectionShift(3f);

                // Six fixed colours. The chart library cycles a data set's colour list, so a
                // seventh slice reuses the first colour.
                ArrayList<Integer> colors = new ArrayList<>();
                colors.add(Color.parseColor("#669FD5"));
                colors.add(Color.parseColor("#F8941D"));
                colors.add(Color.parseColor("#144573"));
                colors.add(Color.parseColor("#716658"));
                colors.add(Color.parseColor("#8DC73F"));
                colors.add(ColorTemplate.getHoloBlue());
                set.setColors(colors);
                PieData data = new PieData(set);
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(0f);


                data.setValueTextColor(Color.parseColor("#14355E"));
                pieChart.setData(data);
                // Clears any earlier highlight, because the same dialog layout is reused across
                // taps, then redraws the pie.
                pieChart.highlightValues(null);
                pieChart.invalidate();
            }
            // The close icon dismisses the dialog. The show below makes the dialog visible only
            // after every field is filled.
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                }
            });
            detailDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Loads the rating history for mealId, fromDate and toDate. onPreExecute runs on the UI thread
     * and detaches the pager adapter, and the background step rebuilds the four shared lists.
     * onPostExecute builds a new adapter over those lists, but only if this call is still
     * latestRatingCall.
     */
    public class getFoodRatingCall extends AsyncTask {

        /**
         * Set only when the server answers 200. Otherwise it stays null and nothing is parsed.
         */
        String response;
        /**
         * Not cancellable, so the user waits for the load. showFoodRatings dismisses it even when
         * a newer load has replaced this one.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The pages' lists are rebuilt in the background, so the pager lets go of them first,
            // and only the latest load shows them.
            foodViewPager.setAdapter(null);
            latestRatingCall = this;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Started with an empty String array, which passes straight through as the varargs.
            return fetchFoodRatings((String[]) params);
        }

        @RequiresApi(api = 16)
        @Override
        protected void onPostExecute(Object o) {
            // Always receives null, because fetchFoodRatings returns nothing else; the real result
            // is in the shared lists.
            showFoodRatings((String) o);
        }

        /**
         * Posts the current filters and turns the response into pages. The response is a JSON
         * object keyed by year, each year mapping to an array indexed by month number, and each
         * slot holding that month's records. Each non-empty month becomes one page, and its bars
         * continue the x count running through ratingHistory.
         */
        protected String fetchFoodRatings(String... strings) {
            // Runs on the background thread. Everything a load rebuilds is reset here.
            chartData.clear();
            chartTitles.clear();
            ratingHistory.clear();
            barColors.clear();
            // user_id comes from saved preferences. meal, from_date and to_date are the fragment's
            // current filter fields.
            JSONObject body = null;
            try {
                body = new JSONObject();
                body.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                body.put("apik", Constant.Apik);
                body.put("apip", Constant.Apip);
                body.put("meal", mealId);
                body.put("from_date", fromDate);
                body.put("to_date", toDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                // The JSON text is appended to the endpoint, so the filters travel in the URL.
                // Nothing is written to the request body.
                url = Constant.FOOD_RATING_CHART + body.toString();
            } catch (Exception e) {
            }
            Log.e("FoodChart = ", Constant.FOOD_RATING_CHART);
            try {
                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                // Connect and read are each limited to 40 seconds. A timeout is an IOException and
                // is caught below, leaving the lists empty, so the pager is hidden.
                conn.setReadTimeout(40000);
                conn.setConnectTimeout(40000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int status = conn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    response = Utils.readStream(inputStream);
                }


                if (response != null) {
                    Log.e("server_response ", response);
                    JSONObject jsonObject = new JSONObject(response);

                    // Year keys are gathered in the order the JSON object yields them and then
                    // reversed. Page order follows that reversed order.
                    Iterator<String> iterator = jsonObject.keys();
                    ArrayList<String> years = new ArrayList<String>();
                    while (iterator.hasNext()) {
                        years.add(iterator.next());
                    }
                    Collections.reverse(years);

                    // A year whose value is not an array is skipped.
                    for (int i = 0; i < years.size(); i++) {
                        JSONArray months = jsonObject.optJSONArray(years.get(i));
                        if (months == null) {
                            continue;
                        }
                        // month slots start at index 1
                        for (int j = 1; j < months.length(); j++) {
                            // A slot that is not an array is skipped, and an empty one makes no
                            // page, so months without records are left out of the pager.
                            JSONArray foodRating = months.optJSONArray(j);
                            if (foodRating == null) {
                                continue;
                            }
                            if (foodRating.length() > 0) {
                                ArrayList<BarEntry> barEntries = new ArrayList<>();
                                for (int k = 0; k < foodRating.length(); k++) {
                                    JSONObject data = foodRating.optJSONObject(k);
                                    Log.e("C ", data.toString());


                                    // Every field is stored as text. optString gives "" for a
                                    // missing key.
                                    FoodRatingHistoryModel model = new FoodRatingHistoryModel();
                                    model.setTime(data.optString("time"));
                                    model.setImage(data.optString("image"));
                                    model.setMeal(data.optString("meal"));
                                    model.setGroup(data.optString("group"));
                                    model.setSize(data.optString("size"));
                                    model.setRating(data.optString("rating"));
                                    model.setValue(data.optString("value"));
                                    model.setAppetite(data.optString("appetite"));
                                    model.setEnergy(data.optString("energy"));
                                    model.setThoughts(data.optString("thoughts"));
                                    // The "graph" array holds name and value pairs for the detail
                                    // pie chart. Without it, the model's option lists are not set
                                    // here.
                                    JSONArray allOptions = data.optJSONArray("graph");
                                    ArrayList<String> optionNames = new ArrayList<>();
                                    ArrayList<String> optionValues = new ArrayList<>();
                                    if (allOptions != null) {
                                        for (int l = 0; l < allOptions.length(); l++) {
                                            JSONObject option = allOptions.optJSONObject(l);
                                            optionNames.add(option.optString("name"));
                                            optionValues.add(option.optString("value"));
                                        }
                                        model.setOptionNames(optionNames);
                                        model.setOptionValues(optionValues);
                                    }
                                    // The record is added before its bar is made, so size minus 1
                                    // is the record's index. Example: the third record overall
                                    // gets x 2.
                                    ratingHistory.add(model);

                                    // A bar's x is its index in ratingHistory, across all
                                    // months. "null", "" and text that is not a number give a zero
                                    // bar.
                                    try {
                                        barEntries.add(!data.optString("value").equals("null")
                                                && !data.optString("value").equals("") ? new BarEntry(ratingHistory.size() - 1, Float.parseFloat(data.optString("value"))) : new BarEntry(ratingHistory.size() - 1, 0));
                                    } catch (NumberFormatException e) {
                                        barEntries.add(new BarEntry(ratingHistory.size() - 1, 0));
                                    }
                                    // high only chooses the bar colour. Text that does not parse
                                    // counts as 0 and falls in the lowest band.
                                    Float high = 0f;
                                    try {
                                        high = Float.parseFloat(data.optString("value"));
                                    } catch (Exception e) {
                                        high = Float.parseFloat("0");
                                    }
                                    // The bands are 20 wide: below 20, 20 to 40, 40 to 60, 60 to
                                    // 80, and 80 or more. For example, 45 picks #FBB03B. A NaN
                                    // value matches no branch and adds no colour. barColors has
                                    // one colour per entry of ratingHistory, in the same order.
                                    if (high < 20) {
                                        barColors.add(Color.parseColor("#ED1C24"));
                                    } else if (high < 40 && high >= 20) {
                                        barColors.add(Color.parseColor("#F15A24"));
                                    } else if (high < 60 && high >= 40) {
                                        barColors.add(Color.parseColor("#FBB03B"));
                                    } else if (high < 80 && high >= 60) {
                                        barColors.add(Color.parseColor("#D9E021"));
                                    } else if (high >= 80) {
                                        barColors.add(Color.parseColor("#4BBA5A"));
                                    }
                                }
                                // The title and the map key are built the same way, which is how
                                // the adapter finds this page's entries from chartTitles. Example:
                                // j 3 gives "March", a space and the year key.
                                chartTitles.add(monthName("" + j) + " " + years.get(i));
                                HashMap<String, ArrayList<BarEntry>> barEntries1 = new HashMap<>();
                                barEntries1.put(monthName("" + j) + " " + years.get(i), barEntries);
                                chartData.add(barEntries1);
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
            // Always returns null. A failure is only printed, and whatever was parsed before it
            // stays in the lists.
            return null;
        }

        /**
         * Runs on the UI thread once the background step is done. The response argument is only
         * handed to the superclass.
         */
        @RequiresApi(api = 16)
        protected void showFoodRatings(String response) {
            super.onPostExecute(response);
            // When the fragment is detached, nothing is touched, not even the progress dialog.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // A newer load has already detached the adapter and will fill the pager, so this
            // result is dropped.
            if (latestRatingCall != this) {
                return;
            }
            // With pages, next is hidden, since the pager opens on the last page, and previous is
            // also hidden when there is only one page. With no pages the pager is made invisible.
            if (chartTitles.size() > 0) {
                foodViewPager.setVisibility(View.VISIBLE);
                if (chartTitles.size() == 1) {
                    nextButton.setVisibility(View.GONE);
                    previousButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    previousButton.setVisibility(View.VISIBLE);
                }
                ComboChartAdapter comboChartAdapter = new ComboChartAdapter(getActivity(), chartTitles);
                foodViewPager.setAdapter(comboChartAdapter);
                // Opens on the last page built: the highest month with records in the last year of
                // the reversed key order.
                foodViewPager.setCurrentItem(chartTitles.size() - 1);

            } else {
                foodViewPager.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Alternative load for a response that is a flat JSON array of records, with one pager page
     * per record. Only chartTitles and chartData are reset here; ratingHistory and barColors keep
     * earlier content, and new records go into them.
     */
    public class getFoodRatingCall_New extends AsyncTask {

        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchFoodRatingsNew((String[]) params);
        }

        @RequiresApi(api = 16)
        @Override
        protected void onPostExecute(Object o) {
            showFoodRatingsNew((String) o);
        }

        protected String fetchFoodRatingsNew(String... strings) {
            chartData.clear();
            chartTitles.clear();
            JSONObject body = null;
            try {
                body = new JSONObject();
                body.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                body.put("apik", Constant.Apik);
                body.put("apip", Constant.Apip);
                body.put("meal", mealId);
                body.put("from_date", fromDate);
                body.put("to_date", toDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                url = Constant.FOOD_RATING_CHART + body.toString();
            } catch (Exception e) {
            }
            Log.e("FoodChart = ", Constant.FOOD_RATING_CHART);
            try {
                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setReadTimeout(40000);
                conn.setConnectTimeout(40000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int status = conn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    response = Utils.readStream(inputStream);

                }


                if (response != null) {
                    Log.e("server_response ", response);
                    // Each record becomes its own page, titled by the month and year of its time.
                    // Two records from the same month therefore give two pages with the same
                    // title.
                    JSONArray jsonArray = new JSONArray(response);
                    ArrayList<BarEntry> barEntries = new ArrayList<>();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject data = jsonArray.optJSONObject(k);
                        Log.e("C ", data.toString());
                        chartTitles.add(getDateCurrentTimeZone(Long.parseLong(data.optString("time"))));
                        // Every page's map points to the same barEntries list, which holds a bar
                        // for every record once the loop ends.
                        HashMap<String, ArrayList<BarEntry>> barEntryHashMap = new HashMap<String, ArrayList<BarEntry>>();
                        barEntryHashMap.put(getDateCurrentTimeZone(Long.parseLong(data.optString("time"))), barEntries);
                        chartData.add(barEntryHashMap);


                        FoodRatingHistoryModel model = new FoodRatingHistoryModel();
                        model.setTime(data.optString("time"));
                        model.setImage(data.optString("image"));
                        model.setMeal(data.optString("meal"));
                        model.setGroup(data.optString("group"));
                        model.setSize(data.optString("size"));
                        model.setRating(data.optString("rating"));
                        model.setValue(data.optString("value"));
                        model.setAppetite(data.optString("appetite"));
                        model.setEnergy(data.optString("energy"));
                        model.setThoughts(data.optString("thoughts"));
                        JSONArray allOptions = data.optJSONArray("graph");
                        ArrayList<String> optionNames = new ArrayList<>();
                        ArrayList<String> optionValues = new ArrayList<>();
                        if (allOptions != null) {
                            for (int l = 0; l < allOptions.length(); l++) {
                                JSONObject option = allOptions.optJSONObject(l);
                                optionNames.add(option.optString("name"));
                                optionValues.add(option.optString("value"));
                            }
                            model.setOptionNames(optionNames);
                            model.setOptionValues(optionValues);
                        }
                        ratingHistory.add(model);

                        // Bar x is the record's position k in this response, not its index in
                        // ratingHistory.
                        barEntries.add(!data.optString("value").equals("null")
                                && !data.optString("value").equals("") ? new BarEntry(k, Float.parseFloat(data.optString("value"))) : new BarEntry(k, 0));
                        Float high = 0f;
                        try {
                            high = Float.parseFloat(data.optString("value"));
                        } catch (Exception e) {
                            high = Float.parseFloat("0");
                        }
                        // Uses the same 20-wide colour bands as the main load, but inserts each
                        // colour at index k instead of appending it.
                        if (high < 20) {
                            barColors.add(k, Color.parseColor("#ED1C24"));
                        } else if (high < 40 && high >= 20) {
                            barColors.add(k, Color.parseColor("#F15A24"));
                        } else if (high < 60 && high >= 40) {
                            barColors.add(k, Color.parseColor("#FBB03B"));
                        } else if (high < 80 && high >= 60) {
                            barColors.add(k, Color.parseColor("#D9E021"));
                        } else if (high >= 80) {
                            barColors.add(k, Color.parseColor("#4BBA5A"));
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

        /**
         * Uses the same page and arrow handling as showFoodRatings.
         */
        @RequiresApi(api = 16)
        protected void showFoodRatingsNew(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            if (chartTitles.size() > 0) {
                foodViewPager.setVisibility(View.VISIBLE);
                if (chartTitles.size() == 1) {
                    nextButton.setVisibility(View.GONE);
                    previousButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    previousButton.setVisibility(View.VISIBLE);
                }
                ComboChartAdapter comboChartAdapter = new ComboChartAdapter(getActivity(), chartTitles);
                foodViewPager.setAdapter(comboChartAdapter);
                foodViewPager.setCurrentItem(chartTitles.size() - 1);

            } else {
                foodViewPager.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pager adapter with one bar-chart page per title. It holds the titles list it is given, and
     * it reads chartData, barColors and ratingHistory from the fragment when a page is built.
     * Those lists must stay as they are while the adapter is attached.
     */
    public class ComboChartAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<String> titles;

        public ComboChartAdapter(Context context, ArrayList<String> titles) {
            this.context = context;
            this.titles = titles;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Removes the page view that instantiateItem returned, since that view is also the page's
         * key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The page count is read live from the shared titles list.
         */
        @Override
        public int getCount() {
            return titles.size();
        }

        /**
         * Each page is its own key object, so a view matches only itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Inflates a page, sets its title, and builds its bar chart from the entries stored under
         * that title. Tapping a bar opens the detail dialog for the record at the bar's x.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View chartView = inflater.inflate(R.layout.raw_food_chartdata, container, false);
            assert chartView != null;
            BarChart comboChart = (BarChart) chartView.findViewById(R.id.chart_combo);
            TextView monthName = (TextView) chartView.findViewById(R.id.tv_month_name);
            monthName.setText(titles.get(position));
            if (comboChart != null) {
                comboChart.removeAllViews();

                comboChart.setDrawBarShadow(false);

                comboChart.setDrawValueAboveBar(true);


                comboChart.getDescription().setEnabled(false);
                comboChart.setHorizontalScrollBarEnabled(true);
                comboChart.setPinchZoom(true);
                comboChart.setDragEnabled(true);
                comboChart.setPadding(5, 5, 5, 5);
                comboChart.setScaleXEnabled(true);
                comboChart.setDrawGridBackground(false);
                comboChart.setDoubleTapToZoomEnabled(false);
                comboChart.getAxisRight().setEnabled(false);
                comboChart.getAxisLeft().setEnabled(false);
                // Animates both axes over 3000 ms each time a page is built, including when the
                // user pages back to it.
                comboChart.animateXY(3000, 3000);
                comboChart.getLegend().setEnabled(false);
                comboChart.setHighlightFullBarEnabled(false);

                // Axis labels, lines and grids are turned off on all axes, leaving only the bars
                // and their value labels.
                XAxis xAxis = comboChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);

                xAxis.setGranularity(0f);
                xAxis.setDrawLabels(false);
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(0f);
                xAxis.setDrawAxisLine(false);
                xAxis.disableGridDashedLine();
                xAxis.setDrawLimitLinesBehindData(true);
                xAxis.setGridLineWidth(0f);


                YAxis yAxisLeft = comboChart.getAxisLeft();
                yAxisLeft.setDrawLimitLinesBehindData(true);
                yAxisLeft.removeAllLimitLines();

                yAxisLeft.enableGridDashedLine(0f, 0f, 0f);
                yAxisLeft.setDrawZeroLine(false);
                yAxisLeft.setDrawLimitLinesBehindData(false);
                yAxisLeft.setLabelCount(0, false);
                yAxisLeft.setSpaceTop(5f);
                yAxisLeft.setTextSize(0f);
                yAxisLeft.setDrawLabels(false);
                // Bars grow from 0.
                yAxisLeft.setAxisMinimum(0f);
                yAxisLeft.disableGridDashedLine();

                YAxis rightAxis = comboChart.getAxisRight();
                rightAxis.setDrawLimitLinesBehindData(true);
                rightAxis.setDrawGridLines(false);
                rightAxis.setLabelCount(0, false);
                rightAxis.setAxisMinimum(0f);
                rightAxis.setTextSize(0f);
                rightAxis.setTextColor(Color.WHITE);
                rightAxis.disableGridDashedLine();
                rightAxis.setGridLineWidth(0f);


                // Entries are found under this page's title in the map at the same position; both
                // lists were filled together.
                BarDataSet set1 = new BarDataSet(chartData.get(position).get(titles.get(position)), "Food History");
                set1.setDrawIcons(false);
                // The colours of this page's entries, which sit in barColors at their x values.
                set1.setColors(barColors.subList((int) set1.getEntryForIndex(0).getX(), (int) set1.getEntryForIndex(set1.getEntryCount() - 1).getX() + 1));

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                BarData data = new BarData(dataSets);
                data.setValueTextSize(10f);
                // Bars are thin for fewer than 10 entries, so 4 bars get width 0.3; from 10
                // entries on, the width is 0.9.
                data.setBarWidth(chartData.get(position).get(titles.get(position)).size() < 10 ? 0.3f : 0.9f);

                comboChart.setData(data);
                // At most 20 x units show at once; the rest is reached by dragging or
                // pinch-zooming.
                comboChart.setVisibleXRangeMaximum(20f);
                // Does the same as the fragment's own onValueSelected, except for how a pie slice
                // tap is reported.
                comboChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        try {
                            if (detailDialog.isShowing()) {
                                return;
                            }
                            // Shadows the page position: this is the tapped bar's x, used as an
                            // index into ratingHistory.
                            int position = (int) e.getX();
                            try {
                                detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            } catch (Exception e1) {
                            }
                            detailDialog.setContentView(R.layout.raw_food_chart);
                            try {
                                detailDialog.dismiss();
                            } catch (Exception e1) {
                            }
                            ImageView closeDialog = (ImageView) detailDialog
                                    .findViewById(R.id.iv_close);
                            TextView rating = (TextView) detailDialog
                                    .findViewById(R.id.tv_rating);
                            TextView dateTime = (TextView) detailDialog
                                    .findViewById(R.id.tv_date_time);
                            TextView mealName = (TextView) detailDialog
                                    .findViewById(R.id.tv_meal);
                            TextView group = (TextView) detailDialog
                                    .findViewById(R.id.tv_group);
                            TextView size = (TextView) detailDialog
                                    .findViewById(R.id.tv_size);
                            TextView appetite = (TextView) detailDialog
                                    .findViewById(R.id.tv_appetite);
                            TextView energy = (TextView) detailDialog
                                    .findViewById(R.id.tv_energy);
                            TextView thoughts = (TextView) detailDialog
                                    .findViewById(R.id.tv_thought);
                            ImageView foodImage = (ImageView) detailDialog
                                    .findViewById(R.id.iv_food);
                            PieChart pieChart = (PieChart) detailDialog
                                    .findViewById(R.id.pie_chart);

                            rating.setText((ratingHistory.get(position).getRating().equals("null") ||
                                    ratingHistory.get(position).getRating().equals(null)) ? "0%" :
                                    ratingHistory.get(position).getRating() + "%");
                            // Seconds to milliseconds, as in the fragment-level handler. A
                            // non-numeric time ends the handler in the outer catch.
                            long dateL = Long.parseLong(ratingHistory.get(position).getTime());
                            dateTime.setText("Date: " + getDate(dateL * 1000L, "yyyy/MM/dd HH:mm:ss"));
                            mealName.setText("" + ratingHistory.get(position).getMeal());
                            group.setText(ratingHistory.get(position).getGroup());
                            size.setText(ratingHistory.get(position).getSize());
                            appetite.setText(ratingHistory.get(position).getAppetite());
                            energy.setText(ratingHistory.get(position).getEnergy());
                            thoughts.setText(ratingHistory.get(position).getThoughts());

                            try {
                                Picasso.with(getActivity()).load("").into(foodImage);
                            } catch (Exception e1) {
                            }
                            if (ratingHistory.get(position).getImage().equals("") ||
                                    ratingHistory.get(position).getImage().equals(null)) {
                                foodImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.logo_app));
                            } else {
                                Picasso.with(getActivity()).load(ratingHistory.get(position).getImage()).error(R.drawable.gray_img).placeholder(R.drawable.logo_app).into(foodImage);
                            }

                            ArrayList<String> optionName = new ArrayList<>();
                            ArrayList<String> optionValue = new ArrayList<>();
                            optionName.addAll(ratingHistory.get(position).getOptionNames());
                            optionValue.addAll(ratingHistory.get(position).getOptionValues());

                            if (optionName.size() > 0) {
                                pieChart.setUsePercentValues(true);
                                pieChart.setDrawHoleEnabled(true);
                                pieChart.setHoleRadius(10f);
                                pieChart.setTransparentCircleRadius(10f);
                                pieChart.setRotationAngle(0);
                                pieChart.setRotationEnabled(true);
                                pieChart.setTransparentCircleColor(Color.parseColor("#E5E5E5"));
                                pieChart.getLegend().setEnabled(false);
                                pieChart.getDescription().setEnabled(false);

                                String[] colorName = optionName.toArray(new String[optionName.size()]);
                                String[] colorValue = optionValue.toArray(new String[optionValue.size()]);
                                pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                                    @Override
                                    public void onValueSelected(Entry e, Highlight h) {
                                        if (e == null) {
                                            return;
                                        }
                                        // The highlight's x picks both the option name and its raw
                                        // value. Example: a tap on the second slice shows the
                                        // second name, " = ", the second value text and "%".
                                        Toast.makeText(getActivity(), colorName[(int) h.getX()]
                                                + " = " + colorValue[(int) h.getX()] + "%", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNothingSelected() {

                                    }
                                });
                                ArrayList<PieEntry> valuesForEntries = new ArrayList<PieEntry>();
                                for (int i = 0; i < colorValue.length; i++) {
                                    try {
                                        valuesForEntries.add(new PieEntry(Float.valueOf(colorValue[i]), i));
                                    } catch (Exception e1) {
                                        valuesForEntries.add(new PieEntry(Float.valueOf(0), i));
                                    }
                                }

                                ArrayList<String> valuesForLabels = new ArrayList<String>();
                                for (int i = 0; i < colorName.length; i++) {
                                    valuesForLabels.add(colorName[i]);
                                }

                                PieDataSet set = new PieDataSet(valuesForEntries, "");
                                set.setSliceSpace(2f);
                                set.setSelectionShift(3f);

                                ArrayList<Integer> colors = new ArrayList<>();
                                colors.add(Color.parseColor("#669FD5"));
                                colors.add(Color.parseColor("#F8941D"));
                                colors.add(Color.parseColor("#144573"));
                                colors.add(Color.parseColor("#716658"));
                                colors.add(Color.parseColor("#8DC73F"));
                                colors.add(ColorTemplate.getHoloBlue());
                                set.setColors(colors);
                                PieData data = new PieData(set);
                                data.setValueFormatter(new PercentFormatter());
                                data.setValueTextSize(0f);


                                data.setValueTextColor(Color.parseColor("#14355E"));
                                pieChart.setData(data);
                                pieChart.highlightValues(null);
                                pieChart.invalidate();
                            }
                            closeDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    detailDialog.dismiss();
                                }
                            });
                            detailDialog.show();
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });


            }

            // Adds the page, then returns the view itself as the key that isViewFromObject checks.
            container.addView(chartView, 0);
            return chartView;

        }

        /**
         * The adapter keeps no state of its own to restore.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Nothing to save, matching the empty restoreState.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }


    /**
     * Loads the meal list and fills the spinner with "Choose Meal" followed by the meal names.
     */
    public class getMealCall extends AsyncTask {


        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchMeals((String[]) params);
        }

        @RequiresApi(api = 16)
        @Override
        protected void onPostExecute(Object o) {
            showMeals((String) o);
        }

        /**
         * Resets both meal lists and puts the placeholder first, before any network work. A failed
         * load therefore still leaves the spinner with that one entry.
         */
        protected String fetchMeals(String... strings) {
            mealList.clear();
            mealNames.clear();
            mealNames.add("Choose Meal");
            String parameters = "";
            // The key pair is written as JSON text, parsed into body, and its text is appended to
            // the meal endpoint. If parsing fails, body stays null, the append throws, and url
            // stays "", so new URL fails and the load ends in the MalformedURLException catch.
            parameters = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject body = null;
            try {
                body = new JSONObject(parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                url = Constant.FOOD_MEAL + body.toString();
            } catch (Exception e) {
            }
            Log.e("FoodMeal = ", Constant.FOOD_MEAL);
            try {
                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                // Connect and read are limited to 20 seconds, half the rating load's limits.
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int status = conn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    response = Utils.readStream(inputStream);

                }


                if (response != null) {
                    Log.e("server_response ", response);
                    // The response is an array of meal objects. Each adds a map with its id and
                    // name, plus a spinner label, so mealNames stays exactly one longer than
                    // mealList.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.optJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", data.optString("id"));
                        hashMap.put("name", data.optString("name"));
                        mealList.add(hashMap);
                        mealNames.add(data.optString("name"));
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

        @RequiresApi(api = 16)
        protected void showMeals(String response) {
            super.onPostExecute(response);
            // When the fragment is detached, nothing is touched, not even the progress dialog.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // Any exception while building or setting the adapter is swallowed, and the spinner
            // keeps whatever it showed before.
            try {
                ArrayAdapter<String> chooseMealAdapter = new ArrayAdapter<String>(
                        getActivity(), R.layout.food_single_text, mealNames);
                mealSpinner.setAdapter(chooseMealAdapter);
            } catch (Exception e) {
            }
        }
    }
}
