/*
 * Shows the signed-in user's food rating history for one chosen meal as a bar chart, with an
 * optional date range. On view creation a background request loads the meal list into the spinner.
 * Each spinner selection copies the from/to date texts into fields and starts a second request.
 * That request refills three index-aligned lists, one model, one bar and one colour per returned
 * record, and then draws the chart. Tapping a bar uses its x value as an index into those lists
 * and opens a reused dialog with that record's details and a pie chart of its option values. The
 * request tasks read the meal id and date fields that the UI thread wrote just before starting
 * them.
 */
package com.daltatix.VFitCi.fragments.hbapp.fooddiary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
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
import com.github.mikephil.charting.components.Legend;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the two date fields and the calendar close button, and is the value-selection
 * listener for the bar chart.
 */
public class FoodHistoryFragment extends Fragment implements View.OnClickListener,OnChartValueSelectedListener {
    View rootView;
    TextView fromDateView, toDateView;
    TextView closeCalendarView, chartStartDateView, chartEndDateView;
    RelativeLayout calendarLayout;

    MaterialCalendarView calendarView;
    BarChart barChart;
    Spinner mealSpinner;

    /**
     * These three lists stay index-aligned: element s of each comes from element s of the rating
     * response. The bar's x value is that same s, so a tapped bar can look up its record in
     * ratingHistory.
     */
    ArrayList<FoodRatingHistoryModel> ratingHistory = new ArrayList<>();
    ArrayList<BarEntry> barEntries = new ArrayList<>();
    ArrayList<Integer> barColors = new ArrayList<>();
    /**
     * mealMaps holds one id/name map per meal from the server. mealNames is the spinner's item
     * list with a placeholder at index 0, so a meal at mealMaps index j sits at spinner position j
     * + 1.
     */
    ArrayList<HashMap<String, String>> mealMaps = new ArrayList<>();
    ArrayList<String> mealNames = new ArrayList<>();
    /**
     * Sent as the meal filter. It keeps its last value when the selected spinner text matches no
     * meal name, which is the case for the placeholder. Before any match it is "0".
     */
    String selectedMealId = "0";
    /**
     * Set by onClick so the shared calendar knows which of the two date fields a picked day should
     * fill.
     */
    boolean selectingFromDate = false;
    /**
     * An empty string means no bound on that side of the range. They are refreshed from the text
     * views only at a spinner selection, just before a rating request.
     */
    String fromDate = "", toDate ="";
    /**
     * One dialog instance is reused for every bar tap, and its content view is replaced each time.
     */
    Dialog detailDialog = null;


    /**
     * Parses the date with the first pattern and re-formats it with the second, using English in
     * both, so day and month names parse whatever the device locale is. For example, a "day-name
     * month day year" string becomes "year-month-day". Returns null if the input does not fit
     * fromPattern.
     */
    public static String ChangeDateFormate(String date, String fromPattern, String toPattern) {
        SimpleDateFormat curFormater = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
        SimpleDateFormat postFormater = new SimpleDateFormat(toPattern, Locale.ENGLISH);
        Date dateObj = null;
        String newDateStr = null;
        try {
            dateObj = curFormater.parse(date);
            newDateStr = postFormater.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * Formats epoch milliseconds with the given pattern in the device's default locale and time
     * zone. Callers pass server seconds times 1000. An invalid pattern gives "xx" instead of an
     * exception.
     */
    private String getDate(long time, String dateType) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateType);
            Date date = new java.util.Date(time);
            String dateVal = sdf.format(date);
            return dateVal;
        } catch (Exception e) {
            return "xx";
        }
    }

    /**
     * Needs rootView, so it must run after onCreateView. It binds the views, starts the meal
     * request and then attaches the listeners.
     */
    private void init(){
        detailDialog = new Dialog(getActivity());
        barChart = rootView.findViewById(R.id.bar_chart);
        mealSpinner = rootView.findViewById(R.id.spn_choose_meal);
        fromDateView = rootView.findViewById(R.id.tv_from_date);
        toDateView = rootView.findViewById(R.id.tv_to_date);
        calendarLayout = rootView.findViewById(R.id.calender_layout);
        closeCalendarView = rootView.findViewById(R.id.close_calender);
        calendarView = rootView.findViewById(R.id.calendarView);
        chartStartDateView = rootView.findViewById(R.id.tv_chart_start_date);
        chartEndDateView = rootView.findViewById(R.id.tv_chart_end_date);

        if (Utils.isNetworkAvailable(getActivity())) {
            // Runs asynchronously. The spinner gets its adapter only when this task finishes, and
            // until then mealMaps is empty, so selection events start no rating request.
            new getMealCall().execute(new String[0]);
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
        }

        mealSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The date texts are read at selection time. If a field still shows its hint text,
                // that side is treated as unbounded (an empty string). Picking a date in the
                // calendar only changes the text, so the new range applies at the next spinner
                // selection.
                fromDate = fromDateView.getText().toString();
                toDate = toDateView.getText().toString();

                if (fromDate.equals("From Date"))
                    fromDate = "";

                if (toDate.equals("To Date"))
                    toDate = "";


                // No request is sent before the meal list has loaded. If two meals share a name,
                // the later one's id wins because the loop does not stop at the first match.
                if (mealMaps.size() > 0) {
                    for (int j = 0; j < mealMaps.size(); j++) {
                        if (mealSpinner.getSelectedItem().equals(mealMaps.get(j).get("name"))) {
                            selectedMealId = mealMaps.get(j).get("id");
                        }
                    }

                    // One rating request per selection, each with its own progress dialog.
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
                // Date.toString() always starts with an English "EEE MMM dd" prefix, which is 10
                // characters. The year is appended so the string fits the "EEE MMM dd yyyy"
                // pattern, and the result is converted to "yyyy-MM-dd" for the request.
                String dateString = date.getDate().toString().substring(0,10) + " " + date.getYear();
                String dat = ChangeDateFormate(dateString, "EEE MMM dd yyyy", "yyyy-MM-dd");
                if(selectingFromDate)
                    fromDateView.setText(dat);
                else
                    toDateView.setText(dat);
                // The overlay closes as soon as a day is picked, whichever field it filled.
                calendarLayout.setVisibility(View.GONE);
            }
        });

        // Bar taps are routed to onValueSelected in this fragment.
        barChart.setOnChartValueSelectedListener(this);
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        closeCalendarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both date fields open the same calendar overlay. Only the flag differs, and it tells
        // onDateSelected which field to fill.
        switch (v.getId()) {
            case R.id.tv_from_date:
                selectingFromDate = true;
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_to_date:
                selectingFromDate = false;
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.close_calender:
                calendarLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, which is left to the
        // fragment machinery. It is kept in rootView for init().
        rootView = inflater.inflate(R.layout.fragment_food_history,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init() is called here because the views it looks up exist only after onCreateView has
        // returned.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's class name to analytics on every resume, not only the first.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    /**
     * Fills and shows the detail dialog for the tapped bar. The whole body sits in a try block, so
     * any failure while reading the record or building the views silently shows no dialog.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        try {
            // A tap while the dialog is already open is ignored.
            if (!detailDialog.isShowing()) {
                // The bar's x value is the loop index s it was created with in fetchRatings, so it
                // doubles as the ratingHistory index.
                final int x = (int) e.getX();
                try {
                    // requestWindowFeature is allowed only before content is set. On the second
                    // and later taps this dialog already has content, so the call throws and the
                    // exception is swallowed.
                    detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception w) {

                }
                // The layout is set again on every tap, so the lookups below return fresh views
                // for this record.
                detailDialog.setContentView(R.layout.raw_food_chart);
                try {
                    detailDialog.dismiss();
                }catch (Exception dd){}

                ImageView closeDialog = detailDialog.findViewById(R.id.iv_close);
                TextView tvRating, time, tvMeal, tvSize, tvGroup, tvAppetite, tvEnergy, tvThought;
                ImageView food;
                PieChart pieChart;
                tvRating = detailDialog.findViewById(R.id.tv_rating);
                time = detailDialog.findViewById(R.id.tv_date_time);
                tvMeal = detailDialog.findViewById(R.id.tv_meal);
                tvGroup = detailDialog.findViewById(R.id.tv_group);
                tvSize = detailDialog.findViewById(R.id.tv_size);
                tvAppetite = detailDialog.findViewById(R.id.tv_appetite);
                tvEnergy = detailDialog.findViewById(R.id.tv_energy);
                tvThought = detailDialog.findViewById(R.id.tv_thought);
                food = detailDialog.findViewById(R.id.iv_food);
                pieChart = detailDialog.findViewById(R.id.pie_chart);

                // optString turns a JSON null into the text "null", and that case is shown as
                // "0%".
                if(ratingHistory.get(x).getRating().equals("null") || ratingHistory.get(x).getRating().equals(null))
                    tvRating.setText("0" + "%");
                else
                    tvRating.setText(ratingHistory.get(x).getRating() + "%");
                // The server time is Unix seconds and is scaled to milliseconds for getDate. A
                // non-numeric value throws and ends up in the outer catch.
                time.setText("Date: " + getDate(Long.parseLong(ratingHistory.get(x).getTime()) * 1000, "yyyy/MM/dd HH:mm:ss"));
                tvMeal.setText(""+ratingHistory.get(x).getMeal());
                tvGroup.setText(ratingHistory.get(x).getGroup());
                tvSize.setText(ratingHistory.get(x).getSize());
                tvAppetite.setText(ratingHistory.get(x).getAppetite());
                tvEnergy.setText(ratingHistory.get(x).getEnergy());
                tvThought.setText(ratingHistory.get(x).getThoughts());
                try {
                    Picasso.with(getActivity())
                            .load("")
                            .into(food);
                }catch (Exception e1){}
                // An empty image URL shows the app logo. Otherwise Picasso shows the logo while
                // loading and a grey image if the load fails.
                if(ratingHistory.get(x).getImage().equals("") || ratingHistory.get(x).getImage().equals(null)){
                    food.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.logo_app));
                }
                else
                    Picasso.with(getActivity())
                            .load(ratingHistory.get(x).getImage())
                            .error(R.drawable.gray_img)
                            .placeholder(R.drawable.logo_app)
                            .into(food);


                //for pie chart
                ArrayList<String> groups = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();

                // Names and values are parallel lists taken from the record's optional "graph"
                // array.
                groups.addAll(ratingHistory.get(x).getOptionNames());
                values.addAll(ratingHistory.get(x).getOptionValues());

                // The pie chart is configured and filled only when the record has at least one
                // option. Otherwise it is left as it is.
                if(groups.size() > 0) {
                    pieChart.setUsePercentValues(true);
                    pieChart.setDrawHoleEnabled(true);
                    pieChart.setHoleRadius(10f);
                    pieChart.setTransparentCircleRadius(10f);
                    pieChart.setRotationAngle(0);
                    pieChart.setRotationEnabled(true);
                    pieChart.setTransparentCircleColor(Color.parseColor("#E5E5E5"));
                    Legend l = pieChart.getLegend();
                    l.setEnabled(false);
                    pieChart.getDescription().setEnabled(false);

                    // Copied into arrays so the anonymous slice listener below can capture them.
                    final String xName[] = groups.toArray(new String[groups.size()]);
                    final String yName[] = values.toArray(new String[values.size()]);
                    pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            if (e == null) {
                                return;
                            }
                            int x = (int) e.getX();

                            Toast.makeText(getActivity(), xName[x] + " = " + e.getData() + "%", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNothingSelected() {
                        }
                    });


                    ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();
                    for (int s = 0; s < yName.length; s++) {
                        try {
                            // Each value becomes one slice, and the slice index s is attached as
                            // its entry data. A value that does not parse as a float becomes a
                            // zero-size slice, so the slice count still equals the name count.
                            yVals.add(new PieEntry(Float.valueOf(yName[s]), s));
                        } catch (Exception e2) {
                            yVals.add(new PieEntry(0F, s));
                        }
                    }

                    ArrayList<String> xVals = new ArrayList<String>();
                    for (int s = 0; s < xName.length; s++) {
                        xVals.add(xName[s]);
                    }


                    PieDataSet dataSet = new PieDataSet(yVals, "");
                    dataSet.setSliceSpace(2f);
                    dataSet.setSelectionShift(3f);

                    // Six colours. The chart library cycles the list when there are more slices
                    // than colours.
                    ArrayList<Integer> colors = new ArrayList<>();

                    colors.add(Color.parseColor("#669FD5"));
                    colors.add(Color.parseColor("#F8941D"));
                    colors.add(Color.parseColor("#144573"));
                    colors.add(Color.parseColor("#716658"));
                    colors.add(Color.parseColor("#8DC73F"));
                    colors.add(ColorTemplate.getHoloBlue());

                    dataSet.setColors(colors);
                    PieData data = new PieData(dataSet);
                    // Because setUsePercentValues is on, the slice values are shown as shares of
                    // the total and formatted with a percent sign.
                    data.setValueFormatter(new PercentFormatter());
                    data.setValueTextSize(0f);
                    data.setValueTextColor(Color.parseColor("#14355E"));
                    pieChart.setData(data);

                    // Clears any slice highlight left from the previous record before redrawing.
                    pieChart.highlightValues(null);
                    pieChart.invalidate();
                }

                // The close icon only dismisses the dialog, so the same instance can be refilled
                // on the next tap.
                closeDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailDialog.dismiss();
                    }
                });

                detailDialog.show();
            }
        }catch (Exception exx){}
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Loads the meal list. doInBackground hands off to fetchMeals and onPostExecute to showMeals.
     * A non-cancellable progress dialog blocks the screen until it finishes.
     */
    public class getMealCall extends AsyncTask {
        ProgressDialog progressDialog;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String fetchMeals(String... args) {
            // Cleared and re-seeded with the placeholder first, so spinner position j + 1 keeps
            // mapping to mealMaps index j.
            mealMaps.clear();
            mealNames.clear();
            mealNames.add("Choose Meal");

            // The request is the endpoint URL with the JSON text of this object appended. If the
            // parse fails, sendLogin stays null, toString throws below, login stays empty, and new
            // URL("") throws MalformedURLException, so only the placeholder remains.
            String urlParameters1 = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject sendLogin = null;
            try {
                sendLogin = new JSONObject(urlParameters1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String login = "";
            try {
                login = Constant.FOOD_MEAL + sendLogin.toString();
            } catch (Exception e) {
            }

            Log.e("FoodMeal = ", Constant.FOOD_MEAL);

            try {
                URL url = new URL(login);
                HttpURLConnection connectLogin = (HttpURLConnection) url.openConnection();
                // 20-second connect and read timeouts.
                connectLogin.setReadTimeout(20000);
                connectLogin.setConnectTimeout(20000);
                connectLogin.setDoOutput(true);
                connectLogin.setDoInput(true);
                // The method is POST, but all parameters travel in the URL. Nothing is written to
                // the request body.
                connectLogin.setRequestMethod("POST");
                connectLogin.connect();
                int HttpResult = connectLogin.getResponseCode();
                // Only a 200 response is read. Any other status leaves response null, and the meal
                // lists keep just the placeholder.
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(connectLogin.getInputStream());
                }
                if (response != null) {
                    Log.e("server_response ", response);
                    // Expects a top-level JSON array of objects, each with "id" and "name".
                    JSONArray jsonArray = new JSONArray(response);
                    for (int s = 0; s < jsonArray.length(); s++) {
                        JSONObject data = jsonArray.optJSONObject(s);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", data.optString("id"));
                        map.put("name", data.optString("name"));
                        mealMaps.add(map);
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

            // The result reaches the UI through the shared mealMaps and mealNames fields, not
            // through this return value.
            return null;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        protected void showMeals(String s) {
            // Runs on the UI thread from onPostExecute. It dismisses the progress dialog before
            // touching the spinner.
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                // Setting the adapter selects position 0, the placeholder, and the spinner reports
                // it to the listener in init. Since mealMaps is now filled, that starts the first
                // rating request with meal id "0".
                ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.single_text, mealNames);
                mealSpinner.setAdapter(spinnerAdapter);
            }catch (Exception e){}
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchMeals((String[]) objects);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Object o) {
            showMeals((String) o);
        }
    }

    /**
     * Loads rating history for the current meal and date fields. It follows the same
     * doInBackground → fetchRatings, onPostExecute → showRatings pattern as getMealCall.
     */
    public class getFoodRatingCall extends AsyncTask {
        ProgressDialog progressDialog;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String fetchRatings(String... args) {
            String urlParameters1 = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",meal:" + selectedMealId + ",from_date:" + fromDate + ",to_date:" + toDate + "}?debug=0";
            JSONObject sendLogin = null;
            try {
                // Built with put, so the user id from preferences, the meal id and the date
                // strings are quoted and escaped as JSON. Empty dates are sent as empty strings.
                sendLogin = new JSONObject();
                sendLogin.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                sendLogin.put("apik", Constant.Apik);
                sendLogin.put("apip", Constant.Apip);
                sendLogin.put("meal", selectedMealId);
                sendLogin.put("from_date", fromDate);
                sendLogin.put("to_date", toDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String login = "";
            try {
                login = Constant.FOOD_RATING_CHART + sendLogin.toString();
            } catch (Exception e) {
            }

            Log.e("FoodChart = ", Constant.FOOD_RATING_CHART);

            try {
                URL url = new URL(login);
                HttpURLConnection connectLogin = (HttpURLConnection) url.openConnection();
                // 40-second connect and read timeouts.
                connectLogin.setReadTimeout(40000);
                connectLogin.setConnectTimeout(40000);
                connectLogin.setDoOutput(true);
                connectLogin.setDoInput(true);
                connectLogin.setRequestMethod("POST");
                connectLogin.connect();
                int HttpResult = connectLogin.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(connectLogin.getInputStream());
                }
                if (response != null) {
                    try {
                        Log.e("server_response ", response);
                        JSONArray jsonArray = new JSONArray(response);
                        // The lists are cleared only after the response parses as an array. A
                        // failed or non-200 request leaves the previous chart data in place.
                        ratingHistory.clear();
                        barEntries.clear();
                        barColors.clear();
                        for (int s = 0; s < jsonArray.length(); s++) {
                            JSONObject data = jsonArray.optJSONObject(s);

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

                            // "graph" is optional. Without it the model's option lists are not
                            // set.
                            JSONArray graph = data.optJSONArray("graph");
                            ArrayList<String> groups = new ArrayList<>();
                            ArrayList<String> values = new ArrayList<>();
                            if (graph != null) {
                                for (int i = 0; i < graph.length(); i++) {
                                    JSONObject inner = graph.optJSONObject(i);
                                    groups.add(inner.optString("name"));
                                    values.add(inner.optString("value"));
                                }
                                model.setOptionNames(groups);
                                model.setOptionValues(values);
                            }
                            ratingHistory.add(model);
                            // A "null" or empty value gives a zero-height bar. Any other
                            // non-numeric value throws here, and the catch around the loop then
                            // skips this and all later records.
                            if(data.optString("value").equals("null") || data.optString("value").equals(""))
                                barEntries.add(new BarEntry(s, 0f));
                            else
                                barEntries.add(new BarEntry(s, Float.parseFloat(data.optString("value"))));

                            //for colors
                            Float val;
                            // Parsed again for the colour. If parsing fails, the value is taken as
                            // 0, which gives the lowest band.
                            try{
                                val = Float.parseFloat(data.optString("value"));
                            }catch (Exception e1){
                                val = Float.parseFloat("0");
                            }
                            // Five colour bands with lower bounds 0, 20, 40, 60 and 80. For
                            // example, a value of 45 falls into the third band. Adding at index s
                            // keeps the colours aligned with the bars.
                            if (val < 20) {
                                barColors.add(s, Color.parseColor("#ED1C24"));
                            } else if (val < 40 && val >= 20) {
                                barColors.add(s, Color.parseColor("#F15A24"));
                            } else if (val < 60 && val >= 40) {
                                barColors.add(s, Color.parseColor("#FBB03B"));
                            } else if (val < 80 && val >= 60) {
                                barColors.add(s, Color.parseColor("#D9E021"));
                            } else if (val >= 80) {
                                barColors.add(s, Color.parseColor("#4BBA5A"));
                            }
                        }
                    }catch (Exception e){}
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        protected void showRatings(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // The labels under the chart show the full month names of the first and last records
            // in response order.
            if (ratingHistory.size() > 0) {
                chartStartDateView.setText(getDate(Long.parseLong(ratingHistory.get(0).getTime()) * 1000, "MMMM"));
                chartEndDateView.setText(getDate(Long.parseLong(ratingHistory.get(ratingHistory.size() - 1).getTime()) * 1000, "MMMM"));


                if (barChart != null) {
                    // Clears child views before the chart is reconfigured for the new data.
                    barChart.removeAllViews();
                    //set bar chart data
                    barChart.setDrawBarShadow(false);
                    barChart.setDrawValueAboveBar(true);

                    barChart.getDescription().setEnabled(false);

                    barChart.setHorizontalScrollBarEnabled(true);
                    barChart.setPinchZoom(true);
                    barChart.setDragEnabled(true);
                    barChart.setScaleXEnabled(true);

                    barChart.setDrawGridBackground(false);
                    barChart.setDoubleTapToZoomEnabled(false);

                    barChart.getAxisRight().setEnabled(false);
                    barChart.getAxisLeft().setEnabled(false);

                    // Animates both axes over 3000 ms on every refresh.
                    barChart.animateXY(3000, 3000);

                    Legend l = barChart.getLegend();
                    l.setEnabled(false);

                    XAxis xAxis = barChart.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    xAxis.setGranularity(1f); // only intervals of 1
                    xAxis.setDrawLabels(false);

                    YAxis leftAxis = barChart.getAxisLeft();
                    leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
                    leftAxis.enableGridDashedLine(0, 0, 0);
                    leftAxis.setDrawZeroLine(false);
                    leftAxis.setDrawLimitLinesBehindData(true);
                    leftAxis.setLabelCount(1, false);
                    leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                    leftAxis.setSpaceTop(5f);
                    leftAxis.setAxisMinimum(0f);

                    YAxis rightAxis = barChart.getAxisRight();
                    rightAxis.setDrawGridLines(false);
                    rightAxis.setLabelCount(1, false);
                    rightAxis.setAxisMinimum(0f);

                    BarDataSet set1 = new BarDataSet(barEntries, "Food History");
                    set1.setDrawIcons(false);
                    // Each bar takes the colour at its own index, so its band matches its value.
                    set1.setColors(barColors);
                    ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                    dataSets.add(set1);
                    BarData data = new BarData(dataSets);
                    data.setValueTextSize(10f);
                    data.setBarWidth(0.9f);
                    barChart.setData(data);
                    // At most 20 bars are shown at once. Dragging and pinch-zoom, enabled above,
                    // reach the rest.
                    barChart.setVisibleXRangeMaximum(20);
                }

            } else {
                // Shown whenever no records are held, which includes a failed first request.
                Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchRatings((String[]) objects);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Object o) {
            showRatings((String) o);
        }
    }

}
