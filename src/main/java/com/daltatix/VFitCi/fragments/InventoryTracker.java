/*
 * Shows a bar chart of one user's survey scores over time for one of four metrics, chosen from a
 * four-item menu, plus an HTML description. Each menu tap checks the network, highlights the
 * tapped item and starts a GetData task with that metric's id. The first metric is loaded the same
 * way when the view is created. GetData clears and refills the shared models, dates, entries and
 * colors lists in the background, then draws the chart on the main thread. The marker view later
 * reads dates by bar index. The menu is disabled in onPreExecute and re-enabled at the end of
 * onPostExecute.
 */
package com.daltatix.VFitCi.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.model.InventoryTracker_Model;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryTracker extends Fragment implements View.OnClickListener {
    View rootView;
    AppCompatImageView backButton;
    LinearLayout loadingLayout;

    BarChart barChart;
    BarDataSet dataSet;
    BarData barData;

    LinearLayout baseLifestyleMenu;
    LinearLayout mentalWellbeingMenu;
    LinearLayout sleepFatigueMenu;
    LinearLayout musculoskeletalMenu;

    AppCompatTextView descriptionText;

    /**
     * The four lists are appended in step for each response item, so index i refers to the same
     * reading in each and doubles as the bar's x value.
     */
    ArrayList<InventoryTracker_Model> models = new ArrayList<>();
    ArrayList<String> dates = new ArrayList<>();
    ArrayList<BarEntry> entries = new ArrayList<>();
    ArrayList<Integer> colors = new ArrayList<>();

    /*Click event*/
    public void clickEvent() {
        try {
            backButton.setOnClickListener(this);
            baseLifestyleMenu.setOnClickListener(this);
            mentalWellbeingMenu.setOnClickListener(this);
            sleepFatigueMenu.setOnClickListener(this);
            musculoskeletalMenu.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Menu menu selected design change*/
    public void selectedMenu(LinearLayout one, LinearLayout two, LinearLayout three
            , LinearLayout four) {
        // The first argument gets the selected colour and the other three the unselected colour,
        // so callers pass the tapped item first and the rest in any order.
        try {
            one.setBackgroundColor(Color.parseColor("#14355E"));
            two.setBackgroundColor(Color.parseColor("#9011B5EA"));
            three.setBackgroundColor(Color.parseColor("#9011B5EA"));
            four.setBackgroundColor(Color.parseColor("#9011B5EA"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Collect data*/
    public String collectData(String metric_id) {
        // Builds the JSON request with user id, metric id and the two API fields from
        // SessionManager; on failure the empty string is returned, so the request URL becomes the
        // bare endpoint.
        String data = "";
        try {
            JSONObject j = new JSONObject();
            j.put(WebFields.user_id, SessionManager.getUserSession(getActivity(), SessionManager.id));
            j.put(WebFields.metric_id, metric_id);
            j.put(WebFields.apik, SessionManager.apik);
            j.put(WebFields.apip, SessionManager.apip);
            data = j.toString();
            Log.e("JSON", j.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /*Get Id'*/
    public void getIds() {
        // Must run right after inflation and before clickEvent or any GetData, which all use these
        // fields.
        try {
            backButton = rootView.findViewById(R.id.iv_back);
            loadingLayout = rootView.findViewById(R.id.loading_parent);
            barChart = rootView.findViewById(R.id.barchart);
            baseLifestyleMenu = rootView.findViewById(R.id.tv_base_lifestyle);
            mentalWellbeingMenu = rootView.findViewById(R.id.tv_mental_wellbeing);
            sleepFatigueMenu = rootView.findViewById(R.id.tv_sleep_fatigue);
            musculoskeletalMenu = rootView.findViewById(R.id.tv_musculoskeletal);
            descriptionText = rootView.findViewById(R.id.tv_description);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Get data*/
    private class GetData extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the metric id to fetch; a new task is created for each fetch because an AsyncTask
         * can execute only once.
         */
        String metric_id = "";
        /**
         * Filled from the response; stays empty when the request or parsing fails, which hides the
         * description view.
         */
        String description = "";

        GetData(String id) {
            this.metric_id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch: clears the old chart, blocks the menu and
            // shows the loading overlay.
            barChart.clear();
            setDisable();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Lists are cleared before parsing so each fetch replaces the previous metric's
                // data rather than adding to it.
                models.clear();
                dates.clear();
                entries.clear();
                colors.clear();
                // The request URL is the graph endpoint followed directly by the JSON text from
                // collectData.
                String url = WebFields.get_survey_graph + collectData(metric_id);
                HttpHandler jsonParser = new HttpHandler();
                String json_str = jsonParser.makeServiceCall(url);
                Log.e("Result", json_str);
                JSONObject obj = new JSONObject(json_str);
                // The response must hold a description object with a description string and a data
                // array; a missing key throws, is caught below, and keeps whatever was parsed so
                // far.
                description = obj.getJSONObject("description").getString("description");
                JSONArray jarray = obj.getJSONArray("data");
                for (int i = 0; i < jarray.length(); i++) {
                    InventoryTracker_Model md = new InventoryTracker_Model();
                    md.setMetrics_name(jarray.getJSONObject(i).getString("metrics_name"));
                    md.setCreated(jarray.getJSONObject(i).getString("created"));
                    md.setValue(jarray.getJSONObject(i).getString("value"));
                    md.setColor(jarray.getJSONObject(i).getString("color"));
                    models.add(md);
                    dates.add(models.get(i).getCreated());
                    // An empty or "null" value becomes a zero bar; otherwise the string is parsed
                    // as a float, for example "3.5" gives a bar of height 3.5 at x = i.
                    if (!models.get(i).getValue().equals("") &&
                            !models.get(i).getValue().equals("null")) {
                        entries.add(new BarEntry(i, Float.parseFloat(models.get(i).getValue().toString())));
                    } else {
                        entries.add(new BarEntry(i, 0));
                    }
                    String color = models.get(i).getColor();
                    // A colour of the form #RRGGBB is split into hex pairs, for example "#1A2B3C"
                    // gives r 26, g 43, b 60; an empty or "null" colour falls back to a fixed
                    // blue.
                    if (!color.equals("") &&
                            !color.equals("null")) {
                        int r = Integer.valueOf(color.substring(1, 3), 16);
                        int g = Integer.valueOf(color.substring(3, 5), 16);
                        int b = Integer.valueOf(color.substring(5, 7), 16);
                        // The lists were cleared at the start, so inserting at index i appends.
                        colors.add(i, Color.rgb(r, g, b));
                    } else {
                        colors.add(i, Color.rgb(0, 0, 255));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Html.fromHtml with a flags argument exists only from API 24; older versions use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    descriptionText.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    descriptionText.setText(Html.fromHtml(description));
                }
                if (description.equals("")) {
                    descriptionText.setVisibility(View.GONE);
                } else {
                    descriptionText.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);
                // With no parsed items the chart stays as cleared in onPreExecute, though the
                // description and menu are still updated.
                if (models.size() > 0) {
                    // Resets any zoom left from the previous metric before the new data is set.
                    barChart.fitScreen();
                    dataSet = new BarDataSet(entries, "Summary");
                    dataSet.setColors(colors);
                    dataSet.setValueTextColor(Color.parseColor("#14355E"));
                    dataSet.setBarShadowColor(Color.parseColor("#14355E"));
                    // Values are not drawn on the bars; a tapped bar's value appears in the marker
                    // instead.
                    dataSet.setDrawValues(false);
                    barData = new BarData(dataSet);
                    if (barChart != null) {
                        barChart.setData(barData);
                        barChart.setDrawGridBackground(false);
                        barChart.getDescription().setEnabled(false);
                        barChart.setTouchEnabled(true);
                        barChart.setDragEnabled(true);
                        barChart.setScaleEnabled(true);
                        barChart.setPinchZoom(true);
                        barChart.setDoubleTapToZoomEnabled(false);
                        barChart.getAxisLeft().setDrawGridLines(false);
                        barChart.getXAxis().setDrawGridLines(false);
                        barChart.setExtraLeftOffset(10);
                        barChart.setExtraRightOffset(10);
                        XAxis xAxis = barChart.getXAxis();
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
                        xAxis.setAxisLineWidth(10f);
                        xAxis.setXOffset(0);
                        xAxis.setDrawAxisLine(false);
                        // With x labels off, a bar's date is shown only in the marker.
                        xAxis.setDrawLabels(false);
                        YAxis yAxis = barChart.getAxisLeft();
                        yAxis.enableGridDashedLine(10f, 10f, 10f);
                        yAxis.setDrawZeroLine(true);
                        yAxis.setDrawLimitLinesBehindData(false);
                        // The later setAxisMinValue(0) still fixes the bottom of the y axis at 0.
                        yAxis.setStartAtZero(false);
                        yAxis.setXOffset(5);
                        yAxis.setAxisLineWidth(0);
                        yAxis.setDrawAxisLine(false);
                        yAxis.setAxisMinValue(0);
                        barChart.getAxisRight().setEnabled(false);
                        barChart.getAxisLeft().setEnabled(true);
                        barChart.getAxisLeft().setDrawAxisLine(true);
                        barChart.setDrawMarkerViews(true);
                        barChart.animateY(1000, Easing.EasingOption.EaseOutBounce);
                        barChart.setExtraBottomOffset(0);
                        // Tapping a bar shows this marker with the bar's level and date.
                        CustomMarkerView mv = new CustomMarkerView(getActivity(), R.layout.raw_gc_marker);
                        barChart.setMarker(mv);
                        // Up to 20 bars allow zooming out to 0.1x so all fit. Beyond 20,
                        // horizontal zoom cannot drop below 8x, so with 40 bars roughly 5 show at
                        // once and the user drags to see the rest.
                        if (entries.size() <= 20) {
                            barChart.setScaleMinima(0.1f, 0f);
                        } else {
                            barChart.setScaleMinima(8f, 0f);
                        }
                        barChart.getLegend().setEnabled(false);
                        // Caps the visible x range at 20 bars whatever the zoom.
                        barChart.setVisibleXRangeMaximum(20);
                    }
                }
                setEnable();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /*Marker view*/
    public class CustomMarkerView extends MarkerView {
        /**
         * Looked up in the marker's inflated layout, which exists here because field initialisers
         * run after the super constructor inflates it.
         */
        private TextView tvContent = (TextView) findViewById(R.id.tvContent);

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            // this markerview only displays a textview
        }

        @Override
        public MPPointF getOffset() {
            // Places the marker centred above the touched point, for example a 120 by 60 pixel
            // marker is shifted by -60 in x and -60 in y.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            barChart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), barChart.getXAxis());
            // The bar's x is its list index, so it selects the matching date; with value 3.5 the
            // text reads "Level: 3.5", then "Taken on:" and that item's created string on the next
            // line.
            tvContent.setText("" + "Level: " + e.getY() + "\n" + "Taken on: " + dates.get((int) e.getX()));
            super.refreshContent(e, highlight);
        }

    }

    /*Disable menu*/
    public void setDisable() {
        // Both enabled and clickable are turned off so menu taps are ignored while a fetch runs;
        // the back button stays active.
        try {
            baseLifestyleMenu.setEnabled(false);
            mentalWellbeingMenu.setEnabled(false);
            sleepFatigueMenu.setEnabled(false);
            musculoskeletalMenu.setEnabled(false);
            baseLifestyleMenu.setClickable(false);
            mentalWellbeingMenu.setClickable(false);
            sleepFatigueMenu.setClickable(false);
            musculoskeletalMenu.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Enable menu*/
    public void setEnable() {
        // Reverses setDisable once a fetch has been drawn.
        try {
            baseLifestyleMenu.setEnabled(true);
            mentalWellbeingMenu.setEnabled(true);
            sleepFatigueMenu.setEnabled(true);
            musculoskeletalMenu.setEnabled(true);
            baseLifestyleMenu.setClickable(true);
            mentalWellbeingMenu.setClickable(true);
            sleepFatigueMenu.setClickable(true);
            musculoskeletalMenu.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inventory_tracker, container, false);
        getIds();
        clickEvent();
        // The first metric is loaded automatically; offline, a dialog is shown and the chart stays
        // empty until a menu item is tapped.
        if (Utils.isNetworkAvailable(getActivity())) {
            selectedMenu(baseLifestyleMenu, mentalWellbeingMenu, sleepFatigueMenu, musculoskeletalMenu);
            new GetData(WebFields.base_lifestyle_habits).execute();
        } else {
            Utils.showNoInternetDialog(getActivity());
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Back goes through the activity's back handling rather than a direct back
                    // stack pop.
                    getActivity().onBackPressed();
                    break;
                case R.id.tv_base_lifestyle:
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // Each menu case follows the same pattern: check the network, pass the
                        // tapped item first to selectedMenu, then start a new task with its metric
                        // id.
                        selectedMenu(baseLifestyleMenu, mentalWellbeingMenu, sleepFatigueMenu, musculoskeletalMenu);
                        new GetData(WebFields.base_lifestyle_habits).execute();
                    } else {
                        Utils.showNoInternetDialog(getActivity());
                    }
                    break;
                case R.id.tv_mental_wellbeing:
                    if (Utils.isNetworkAvailable(getActivity())) {
                        selectedMenu(mentalWellbeingMenu, baseLifestyleMenu, sleepFatigueMenu, musculoskeletalMenu);
                        new GetData(WebFields.mental_wellbeing_id).execute();
                    } else {
                        Utils.showNoInternetDialog(getActivity());
                    }
                    break;
                case R.id.tv_sleep_fatigue:
                    if (Utils.isNetworkAvailable(getActivity())) {
                        selectedMenu(sleepFatigueMenu, mentalWellbeingMenu, baseLifestyleMenu, musculoskeletalMenu);
                        new GetData(WebFields.sleep_fatigue_id).execute();
                    } else {
                        Utils.showNoInternetDialog(getActivity());
                    }
                    break;
                case R.id.tv_musculoskeletal:
                    if (Utils.isNetworkAvailable(getActivity())) {
                        selectedMenu(musculoskeletalMenu, sleepFatigueMenu, mentalWellbeingMenu, baseLifestyleMenu);
                        new GetData(WebFields.musculoskeletal_comfort).execute();
                    } else {
                        Utils.showNoInternetDialog(getActivity());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view under this class name on each resume.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }
}
