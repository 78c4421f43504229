/*
 * Shows a user's stress diary as a bar chart, filtered by stress event and an optional date range.
 * On view creation, init binds the views, fetches the event list with getStressEvent, and fills
 * the spinner with a placeholder followed by the event names. Each spinner selection or calendar
 * pick resolves the event id and runs getMoodMapData. getMoodMapData fills four index-aligned
 * lists (records, time labels, bar entries, colours) and redraws the chart. Tapping a bar uses the
 * bar's x value as an index into those lists to fill a detail dialog, so the lists must stay
 * aligned one entry per bar.
 */
package com.daltatix.VFitCi.fragments.hbapp.stressdiary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.StressTrackerModel;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the two date fields and the calendar close button,
 * and its own chart listener for bar taps.
 */
public class StressTrackerFragment extends Fragment implements View.OnClickListener, OnChartValueSelectedListener {
    /**
     * All view fields are bound in init and stay null until onViewCreated has run.
     */
    View rootView;
    TextView fromDateView, toDateView, closeCalendarView, chartStartDateView, chartEndDateView;
    RelativeLayout calendarLayout;
    MaterialCalendarView calendarView;
    BarChart barChart;
    Spinner eventSpinner;

    /**
     * Parses adddate with ccurrentFormat and re-renders it with newFormat, both in the default
     * locale; for example, a yyyy-MM-dd string becomes dd/MM/yyyy when those patterns are passed.
     * It returns null when the input does not match ccurrentFormat.
     */
    public static String ChangeDateFormate(String adddate, String ccurrentFormat, String newFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(ccurrentFormat);
        SimpleDateFormat sdf1 = new SimpleDateFormat(newFormat);
        String tt = null;
        try {
            tt = sdf1.format(sdf.parse(adddate));

        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return tt;
    }

    /**
     * Return date in specified format.
     *
     * @param milliSeconds Date in milliseconds
     * @param dateFormat   Date format
     * @return String representing date in specified format
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.

        try {
            // Any exception, such as an illegal pattern letter in dateFormat, is swallowed and the
            // method returns "xx" instead of a date.
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            return (formatter.format(new Date(milliSeconds))).toString();
        } catch (Exception e) {
            return "xx";
        }
    }


    /**
     * These four lists are filled together in getMoodMapData.doInBackground, so index i in each
     * describes bar i, whose x value is i. onValueSelected and onPostExecute rely on that
     * alignment.
     */
    ArrayList<StressTrackerModel> stressRecords = new ArrayList<StressTrackerModel>();
    ArrayList<String> timeLabels = new ArrayList<String>();
    ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
    ArrayList<Integer> barColors = new ArrayList<Integer>();
    /**
     * Each map holds the keys "id" and "name". eventNames holds the spinner labels, with a
     * placeholder at position 0, so it is always one longer than stressEvents once loaded.
     */
    ArrayList<HashMap<String, String>> stressEvents = new ArrayList<HashMap<String, String>>();
    ArrayList<String> eventNames = new ArrayList<String>();

    private void init() {
        // A single dialog is created here and reused for every bar tap in onValueSelected.
        detailDialog = new Dialog(getActivity());
        barChart = (BarChart) rootView.findViewById(R.id.bar_chart);
        eventSpinner = (Spinner) rootView.findViewById(R.id.spn_choose_event);
        fromDateView = (TextView) rootView.findViewById(R.id.tv_from_date);
        toDateView = (TextView) rootView.findViewById(R.id.tv_to_date);
        calendarLayout = (RelativeLayout) rootView.findViewById(R.id.calender_layout);
        closeCalendarView = (TextView) rootView.findViewById(R.id.close_calender);
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        chartStartDateView = (TextView) rootView.findViewById(R.id.tv_chart_start_date);
        chartEndDateView = (TextView) rootView.findViewById(R.id.tv_chart_end_date);

        // Only the event list is fetched here. Chart data is fetched later from the spinner
        // listener, once an event list exists.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getStressEvent().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
        }

        eventSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The current text of the date fields is read on every selection, so the calendar
                // listener can trigger a refetch simply by calling this method.
                fromDate = fromDateView.getText().toString();
                toDate = toDateView.getText().toString();


                // While a field still shows its placeholder text, no date has been picked, and an
                // empty string is sent to the server for that bound.
                if (fromDate.equals("From Date")) {
                    fromDate = "";
                }
                if (toDate.equals("To Date")) {
                    toDate = "";
                }

                // With no events loaded, nothing is fetched, so selecting the lone placeholder
                // does nothing.
                if (stressEvents.size() > 0) {
                    selectedEventId = "";
                    // The selected label is matched by name rather than by position. If names
                    // repeat, the last match wins. The placeholder matches nothing, so
                    // selectedEventId stays empty.
                    for (int i = 0; i < stressEvents.size(); i++) {
                        if (eventSpinner.getSelectedItem().equals(stressEvents.get(i).get("name"))) {
                            selectedEventId = stressEvents.get(i).get("id");
                        }
                    }
                    if (Utils.isNetworkAvailable(getActivity())) {
                        new getMoodMapData().execute();
                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // The picked date is formatted directly, so no day or month names are parsed, and
                // in English, so its digits are Western in any locale.
                String formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date.getDate());
                // selectingFromDate was set by onClick when the calendar was opened, and it
                // decides which field receives the picked date.
                if (selectingFromDate) {
                    fromDateView.setText(formattedDate);
                } else {
                    toDateView.setText(formattedDate);
                }
                calendarLayout.setVisibility(View.GONE);
                // Calls the spinner's own listener directly with the current selection, which
                // rereads both date fields and refetches the chart for the new range. The listener
                // does not use the null view argument.
                eventSpinner.getOnItemSelectedListener().onItemSelected(eventSpinner, null, eventSpinner.getSelectedItemPosition(), eventSpinner.getSelectedItemId());
            }
        });

        // The calendar layout opens only through these click handlers, which also record which
        // date is being picked.
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        closeCalendarView.setOnClickListener(this);

        barChart.setOnChartValueSelectedListener(StressTrackerFragment.this);
    }

    /**
     * Overwritten by the spinner listener before every getMoodMapData run, so this initial value
     * never reaches a request.
     */
    String selectedEventId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stress_tracker, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), StressTrackerFragment.this.getClass().getSimpleName());
    }

    /**
     * Loads the list of stress events into stressEvents and eventNames in the background, then
     * hands eventNames to the spinner on the UI thread.
     */
    public class getStressEvent extends AsyncTask<String, Void, String> {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and stays up until onPostExecute dismisses it,
            // whether or not the request succeeded.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            // The lists are cleared first, so a failed request leaves the spinner with only the
            // placeholder rather than stale events.
            stressEvents.clear();
            eventNames.clear();

            eventNames.add("Choose Stress Event");

            // The credentials are built as JSON text and appended to the endpoint URL. If parsing
            // fails, mJsonObject is null, toString throws, actual_request stays empty, and new
            // URL("") then throws MalformedURLException, which is caught below.
            String postParameters = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject mJsonObject = null;

            try {
                mJsonObject = new JSONObject(postParameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String actual_request = "";

            try {
                actual_request = Constant.STRESS_EVENT + mJsonObject.toString();
            } catch (Exception e) {

            }
            Log.e("Stress Event = ", Constant.STRESS_EVENT);
            try {
                URL url = new URL(actual_request);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // The method is POST, but nothing is ever written to the output stream; all
                // parameters travel in the URL.
                conn.setRequestMethod("POST");
                conn.connect();
                int code = conn.getResponseCode();

                // The body is read only on HTTP 200. For any other code, response stays null and
                // no events are added.
                if (code == 200) {
                    InputStream is = conn.getInputStream();
                    response = Utils.readStream(is);
                }
                if (response != null) {

                    Log.e("server_response ", response);
                    // The response is expected to be a top-level JSON array of objects, each
                    // carrying "id" and "name".
                    JSONArray json = new JSONArray(response);

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.optJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        // optString yields an empty string for a missing key, so an event without
                        // a name still gets a spinner row, with an empty label.
                        hashMap.put("id", jsonObject.optString("id"));
                        hashMap.put("name", jsonObject.optString("name"));
                        stressEvents.add(hashMap);
                        eventNames.add(jsonObject.optString("name"));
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

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Setting a new adapter replaces the spinner's contents. Its selection listener,
            // installed in init, then drives the chart fetch.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.single_text, eventNames);
            eventSpinner.setAdapter(adapter);
        }
    }

    /**
     * Set by the spinner listener just before each getMoodMapData run and read in its
     * doInBackground.
     */
    String fromDate = "";
    String toDate = "";

    /**
     * Fetches the stress records for the selected event and date range, converts them into bars
     * and colours, and draws them on the chart.
     */
    public class getMoodMapData extends AsyncTask<String, Void, String> {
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
        protected String doInBackground(String... urls) {

            JSONObject mJsonObject = null;

            try {
                mJsonObject = new JSONObject();
                // The stored user id defaults to an empty string when none is saved.
                mJsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                mJsonObject.put("apik", Constant.Apik);
                mJsonObject.put("apip", Constant.Apip);
                mJsonObject.put("event", selectedEventId);
                mJsonObject.put("from_date", fromDate);
                mJsonObject.put("to_date", toDate);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String actual_request = "";

            try {
                // As with the event request, the whole JSON object is appended to the URL, and a
                // null object leaves the URL empty, ending in a caught MalformedURLException.
                actual_request = Constant.STRESS_TRACK + mJsonObject.toString();
            } catch (Exception e) {

            }
            Log.e("MoodMap = ", Constant.STRESS_TRACK);
            try {
                URL url = new URL(actual_request);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int code = conn.getResponseCode();

                if (code == 200) {
                    InputStream is = conn.getInputStream();
                    response = Utils.readStream(is);
                }
                // The shared lists are cleared only once a body has arrived. A failed request
                // keeps the previous records, and onPostExecute draws them again.
                if (response != null) {
                    stressRecords.clear();
                    timeLabels.clear();
                    barEntries.clear();
                    barColors.clear();
                    Log.e("server_response ", response);
                    // optJSONArray returns null when "stress_track" is absent or not an array,
                    // which leaves the lists empty and leads to the "No Data." toast.
                    JSONArray jsonArray = new JSONObject(response).optJSONArray("stress_track");
                    float value;
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            StressTrackerModel stressTrackerModel = new StressTrackerModel();

                            stressTrackerModel.setTime(jsonObject.optString("time"));
                            stressTrackerModel.setEvent(jsonObject.optString("event"));
                            stressTrackerModel.setCause(jsonObject.optString("cause"));
                            stressTrackerModel.setSymptoms(jsonObject.optString("symptoms"));
                            stressTrackerModel.setCoping(jsonObject.optString("coping"));

                            stressRecords.add(stressTrackerModel);
                            // timeLabels keeps "0" for a missing time, while the model keeps the raw
                            // string.
                            if (jsonObject.optString("time").equals("null") || jsonObject.optString("time").equals("")) {
                                // The lists were just cleared and gain one item per iteration, so
                                // inserting at index i is an append that keeps them aligned.
                                timeLabels.add(i, "0");
                            } else {
                                timeLabels.add(i, jsonObject.optString("time"));
                            }

                            // A missing or unparsable value still adds a bar, at height 0, so the
                            // bar count always equals the record count.
                            if (!jsonObject.optString("value").equals("null") && !jsonObject.optString("value").equals("")) {
                                try {
                                    barEntries.add(new BarEntry(i, Float.parseFloat(jsonObject.optString("value"))));
                                } catch (Exception e) {
                                    barEntries.add(new BarEntry(i, 0));
                                }
                            } else {
                                barEntries.add(new BarEntry(i, 0));
                            }
                            try {
                                // The value is parsed a second time for colouring. Anything that
                                // is not a number, including the text "null", falls back to 0 and
                                // lands in the lowest band.
                                value = Float.parseFloat(jsonObject.optString("value"));
                            } catch (Exception e) {
                                value = Float.parseFloat("0");
                            }
                            // Five bands are split at 20, 40, 60 and 80, each lower bound
                            // inclusive. For example, 45 falls in the third band, 80 in the top
                            // band, and 19.9 in the first.
                            if (value < 20) {
                                barColors.add(i, Color.parseColor("#ED1C24"));
                            } else if (value < 40 && value >= 20) {
                                barColors.add(i, Color.parseColor("#F15A24"));
                            } else if (value < 60 && value >= 40) {
                                barColors.add(i, Color.parseColor("#FBB03B"));
                            } else if (value < 80 && value >= 60) {
                                barColors.add(i, Color.parseColor("#D9E021"));
                            } else if (value >= 80) {
                                barColors.add(i, Color.parseColor("#4BBA5A"));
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

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // The chart is redrawn only when at least one record arrived; otherwise the previous
            // chart stays as it is.
            if (stressRecords.size() > 0) {
                Log.e("Refresh ", "chart");
                // Time labels are taken as seconds and multiplied by 1000 for Date. The first and
                // last labels give the month names shown at each end. A missing time, stored as
                // "0", renders as the month of the epoch origin.
                chartStartDateView.setText(getDate(Long.parseLong(timeLabels.get(0)) * 1000, "MMMM"));

                chartEndDateView.setText(getDate(Long.parseLong(timeLabels.get(timeLabels.size() - 1)) * 1000, "MMMM"));

                if (barChart != null) {
                    // The same chart instance is reconfigured on every fetch, so each setting here
                    // is reapplied to any data previously drawn.
                    barChart.removeAllViews();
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

                    // Both axes animate over 3000 ms each time new data is drawn.
                    barChart.animateXY(3000, 3000);
                    barChart.getLegend().setEnabled(false);

                    XAxis xAxis = barChart.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    // A granularity of 1 keeps x steps at whole indices, matching the integer x
                    // values given to the bars.
                    xAxis.setGranularity(1f);
                    xAxis.setDrawLabels(false);

                    YAxis leftAxis = barChart.getAxisLeft();
                    leftAxis.removeAllLimitLines();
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

                    BarDataSet set;

                    // The data set gets its own copies of the entries and colours, so the next
                    // fetch clearing the shared lists does not alter what is drawn.
                    set = new BarDataSet(new ArrayList<>(barEntries), "Stress Tracker");
                    set.setDrawIcons(false);
                    set.setColors(new ArrayList<>(barColors));
                    set.setValueTextColor(Color.WHITE);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                    dataSets.add(set);

                    float barWidth = 0.5f;
                    float m = 20f;

                    BarData data = new BarData(dataSets);
                    data.setValueTextSize(10f);
                    barChart.setData(data);
                    // Bar width and visible range depend on the record count. More than 10 bars
                    // gives width 0.6 with 10 x units visible; fewer than 5 gives 0.3 with 40
                    // visible; 5 to 10 gives 0.5 with 20 visible. For example, 12 records scroll
                    // with 10 bars on screen. The range is set after setData, so it applies to the
                    // loaded data.
                    if (barEntries.size() > 10) {
                        barWidth = 0.6f;
                        m = 10f;
                        data.setBarWidth(barWidth);
                        barChart.setVisibleXRangeMaximum(m);

                    } else if (barEntries.size() < 5) {
                        barWidth = 0.3f;
                        m = 40f;
                        data.setBarWidth(barWidth);
                        barChart.setVisibleXRangeMaximum(m);
                    } else {
                        barWidth = 0.5f;
                        m = 20f;
                        data.setBarWidth(barWidth);
                        barChart.setVisibleXRangeMaximum(m);
                    }
                    try {
                        // Scrolls back to the first bar, so a new fetch always starts at the
                        // beginning.
                        barChart.moveViewToX(0f);
                    } catch (Exception e) {

                    }
                }

            } else {
                Toast.makeText(getActivity(), "No Data.", Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * True while the calendar is picking the from date and false for the to date; it is read by
     * the calendar listener in init.
     */
    boolean selectingFromDate = false;

    @Override
    public void onClick(View v) {
        // Both date fields open the same calendar and differ only in the flag they set.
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

    // Shows the details of the selected bar in a dialog
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Runs only when no detail dialog is already showing, so repeated taps do not stack
        // dialogs.
        if (detailDialog != null) {

            try {
                if (!detailDialog.isShowing()) {
                    // The bar's x value was set to its record index, so it indexes stressRecords
                    // and timeLabels directly.
                    int p = (int) e.getX();
                    try {
                        // Android accepts a window feature only before content is set. On later
                        // taps this call throws, and the catch lets the reused dialog keep its
                        // earlier setup.
                        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    } catch (Exception e2) {
                    }
                    detailDialog.setContentView(R.layout.raw_stress_tracker);

                    try {
                        // The dialog is not showing at this point, so this dismiss only guards
                        // against leftover state before the views are looked up.
                        detailDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    TextView tv_event = (TextView) detailDialog.findViewById(R.id.tv_event);
                    TextView tv_cause = (TextView) detailDialog.findViewById(R.id.tv_cause);
                    TextView tv_symptoms = (TextView) detailDialog.findViewById(R.id.tv_symptoms);
                    TextView tv_coping = (TextView) detailDialog.findViewById(R.id.tv_coping);
                    TextView tv_date_time = (TextView) detailDialog.findViewById(R.id.tv_date_time);
                    ImageView iv_close = (ImageView) detailDialog.findViewById(R.id.iv_close);

                    // The stored seconds are converted to milliseconds and formatted in full. A
                    // label of "0" shows the epoch origin.
                    tv_date_time.setText("Date: " + getDate(Long.parseLong(timeLabels.get(p)) * 1000, "yyyy/MM/dd HH:mm:ss"));

                    tv_event.setText("" + stressRecords.get(p).getEvent());
                    tv_cause.setText(stressRecords.get(p).getCause());
                    tv_symptoms.setText(stressRecords.get(p).getSymptoms());
                    tv_coping.setText(stressRecords.get(p).getCoping());

                    iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailDialog.dismiss();
                        }
                    });

                    // Any failure while filling the dialog, such as an index beyond the current
                    // lists, is swallowed by the outer catch, and no dialog appears.
                    detailDialog.show();


                }
            } catch (Exception ev) {
            }
        }
    }

    /**
     * Created once in init; it stays null until then, and onValueSelected checks for that.
     */
    Dialog detailDialog = null;

    /**
     * A chart marker whose constructor binds its text and image views from the given layout.
     */
    public class CustomMarkerView extends MarkerView {
        private TextView tv_rating;
        private TextView tv_date_time;
        private TextView tv_meal;
        private TextView tv_group;
        private TextView tv_size;
        private TextView tv_appetite;
        private TextView tv_energy;
        private TextView tv_thought;
        ImageView foodImage;

        float offset;

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            tv_rating = (TextView) findViewById(R.id.tv_rating);
            tv_date_time = (TextView) findViewById(R.id.tv_date_time);
            tv_meal = (TextView) findViewById(R.id.tv_meal);
            tv_group = (TextView) findViewById(R.id.tv_group);
            tv_size = (TextView) findViewById(R.id.tv_size);
            tv_appetite = (TextView) findViewById(R.id.tv_appetite);
            tv_energy = (TextView) findViewById(R.id.tv_energy);
            tv_thought = (TextView) findViewById(R.id.tv_thought);
            foodImage = (ImageView) findViewById(R.id.iv_food);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The offset depends on where the bar sits. With 20 records, x = 2 gives 10, x = 16
            // exceeds 14 and gives 1.12, and x = 10 gives 2.0. The first test wins when the ranges
            // overlap, so with 5 records x = 0 still gives 10.
            if (e.getX() < 4) {
                offset = 10;
            } else if (e.getX() > stressRecords.size() - 6) {
                offset = (float) 1.12;
            } else {
                offset = (float) 2.0;
            }

            String superDate = barChart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), barChart.getXAxis()
            );
            for (int i = 0; i < stressRecords.size(); i++) {
                superDate.equals(stressRecords.get(i).getTime());
            }
        }
    }

    /**
     * Clearing the chart selection needs no action, because the detail dialog closes through its
     * own close button.
     */
    @Override
    public void onNothingSelected() {
    }
}
