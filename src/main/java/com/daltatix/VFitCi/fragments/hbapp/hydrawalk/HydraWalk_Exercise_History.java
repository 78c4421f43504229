/*
 * Shows a user's exercise history: a background task fetches one JSON report, and the UI then
 * fills three score arcs, a grid of recent programs and a stacked bar chart with one bar per date.
 * The task clears and refills the shared lists and score strings on a worker thread, and the
 * UI-thread completion step reads them afterwards, so each load fully replaces the previous one.
 * Each bar's position doubles as an index into the per-date program lists, which lets the chart
 * marker show the program behind a tapped bar segment. Tapping a program card or the marker's view
 * link opens that program's detail fragment on the back stack.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.triggertrap.seekarc.SeekArc;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise.ProgramViewExercise_Fragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.MyValueFormatter;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//This file is used for adding fragment Exercise History page.
public class HydraWalk_Exercise_History extends Fragment {
    BarChart barChart;
    int defaultValue = 80;
    ArrayList<Integer> valueList = new ArrayList<>();
    /**
     * One stacked entry per date, in the same order as groupedPrograms, so entry x and
     * groupedPrograms.get(x) describe the same day.
     */
    ArrayList<BarEntry> barEntries = new ArrayList<>();
    /**
     * Per-date lists of program maps, filled by fetchHistory and read by the marker using a bar's
     * x position as the index.
     */
    ArrayList<ArrayList<HashMap<String, String>>> groupedPrograms = new ArrayList<>();
    /**
     * Programs from the report's recent_program array, rendered as cards by showRecentPrograms.
     */
    ArrayList<HashMap<String, String>> recentPrograms = new ArrayList<>();
    LinearLayout layoutProgram1, layoutProgram2;
    View rootView;
    /**
     * Raw score strings from pie_chart_data; they stay empty until a response supplies them, and
     * handleResult skips any arc whose string is empty or not a number.
     */
    String strengthValue = "", stabilityValue = "", cardioValue = "";
    SeekArc seekArcStrength, seekArcStability, seekArcCardio;

    /**
     * Accepts anything Float.valueOf can parse, so "57.6" passes and "abc" fails; used to guard
     * the arc parsing in handleResult.
     */
    private boolean isNumeric(String value) {
        try {
            Float.valueOf(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Binds the chart, arcs and two card columns from rootView, so it needs onCreateView to have
     * run first; without a network it only shows a toast and leaves the widgets as inflated.
     */
    private void init() {
        barChart = (BarChart) rootView.findViewById(R.id.stacked_bar_chart);
        seekArcStrength = (SeekArc) rootView.findViewById(R.id.seekbar_strength);
        seekArcCardio = (SeekArc) rootView.findViewById(R.id.seekbar_cardio);
        seekArcStability = (SeekArc) rootView.findViewById(R.id.seekbar_stability);
        layoutProgram1 = (LinearLayout) rootView.findViewById(R.id.layout_program_1);
        layoutProgram2 = (LinearLayout) rootView.findViewById(R.id.layout_program_2);
        if(Utils.isNetworkAvailable(getActivity())) {
            new getExerciseHistory().execute(new String[0]);
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.hydrawalk_exercise_history_fragment, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this class's simple name to Utils.firebaseAnalysis on every resume, not only on
        // first display.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting the load here guarantees rootView exists before init looks up its children.
        init();
    }

    /**
     * A chart marker drawn over the highlighted bar segment, showing that segment's program with a
     * link to its detail page; the chart draws it on its own canvas, so it gets touches only
     * through the listener set in handleResult.
     */
    public class CustomMarkerView extends MarkerView {

        /**
         * A press released within this many milliseconds counts as a tap on the marker.
         */
        int clickTimeout = 500;
        long pressTime;
        /**
         * These field initializers run after the MarkerView constructor, so the lookups resolve
         * against the layout passed to it.
         */
        TextView programName = (TextView) findViewById(R.id.tv_program_name);
        TextView viewProgram = (TextView) findViewById(R.id.view_program);
        ImageView image = (ImageView) findViewById(R.id.image);
        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layout_main);
        float offsetX, offsetY;

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        @Override
        public void draw(Canvas canvas, float posX, float posY) {
            super.draw(canvas, posX, posY);
            // Records the marker's top-left corner in chart coordinates so the chart's touch
            // listener can test whether a touch falls inside it.
            MPPointF pointF = getOffsetForDrawingAtPoint(posX, posY);
            offsetX = posX + pointF.x;
            offsetY = posY + pointF.y;
        }

        @Override
        public MPPointF getOffset() {
            // Centers the marker horizontally over the point and places it fully above it; a 200
            // by 80 marker gets the offset (-100, -80).
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                // Down stores the press time; up compares against it, so a release with no
                // recorded down compares against the previous press.
                case MotionEvent.ACTION_DOWN: {
                    Calendar rightNow = Calendar.getInstance();
                    pressTime = rightNow.getTimeInMillis();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Calendar rightNow = Calendar.getInstance();
                    long releaseTime = rightNow.getTimeInMillis();
                    // A quick tap fires the view link's click listener, which refreshContent last
                    // set for the currently shown program.
                    if (releaseTime - pressTime < clickTimeout) {
                        viewProgram.performClick();
                    }
                }
            }
            return super.onTouchEvent(event);
        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // e.getX() is the bar's position, which fetchHistory made equal to the date's index in
            // groupedPrograms; the stack index then picks a program within that day, e.g. the
            // third segment of bar 2 gives groupedPrograms.get(2).get(2).
            ArrayList<HashMap<String, String>> programs = new ArrayList<>();
            programs = groupedPrograms.get((int) e.getX());
            if (programs.size() > 0) {
                try {
                    // Any failure in this lookup is swallowed, leaving the marker showing its
                    // previous content.
                    final HashMap<String, String> program = programs.get(highlight.getStackIndex());
                    programName.setText(program.get("program_name"));
                    GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(image);
                    try {
                        // The image name is stored with a .gif suffix; stripping it gives the name
                        // of a bundled drawable resource, and a failed lookup or load just leaves
                        // the image unchanged.
                        int imageID = getResources().getIdentifier(program.get("program_image").replace(".gif", ""), "drawable", (getActivity().getPackageName()));
                        Glide.with(getActivity()).load(imageID).into(imageViewTarget);
                    } catch (Exception x) {

                    }
                    // The listener is replaced on every refresh, so the link always opens the
                    // program currently shown in the marker.
                    viewProgram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", program.get("program_id"));
                            bundle.putString("name", program.get("program_name"));
                            ProgramViewExercise_Fragment fragobj = new ProgramViewExercise_Fragment();
                            fragobj.setArguments(bundle);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // Swaps the shared container to the program detail screen with its id
                            // and name; the back-stack entry lets Back return to this history
                            // view.
                            fragmentTransaction.replace(R.id.my_dynamic_fragment, fragobj);
                            fragmentTransaction.addToBackStack("ProgramsViews");
                            fragmentTransaction.commit();
                        }
                    });
                } catch (Exception x) {

                }
            }
        }
    }

    /**
     * Clearing both columns first keeps repeated calls from adding duplicate cards.
     */
    void showRecentPrograms() {
        layoutProgram1.removeAllViews();
        layoutProgram2.removeAllViews();

        for (int x = 0; x < recentPrograms.size(); x++) {
            LayoutInflater vi2 = LayoutInflater.from((getActivity()));
            View view2 = vi2.inflate(R.layout.hw_raw_history_progm, null);

            TextView name = (TextView) view2.findViewById(R.id.tv_program_name);
            final TextView viewProgram = (TextView) view2.findViewById(R.id.view_program);
            ImageView image = (ImageView) view2.findViewById(R.id.image);
            // The card's click listener reads recentPrograms at click time through this captured
            // index.
            final int index = x;
            name.setText(recentPrograms.get(x).get("program_name"));
            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(image);
            try {
                int imageID = getResources().getIdentifier(recentPrograms.get(x).get("program_image").replace(".gif", ""), "drawable", (getActivity().getPackageName()));
                Glide.with(getActivity()).load(imageID).into(imageViewTarget);
            } catch (Exception xx) {

            }
            viewProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", recentPrograms.get(index).get("program_id"));
                    bundle.putString("name", recentPrograms.get(index).get("program_name"));
                    ProgramViewExercise_Fragment fragobj = new ProgramViewExercise_Fragment();
                    fragobj.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.my_dynamic_fragment, fragobj);
                    fragmentTransaction.addToBackStack("ProgramsViews");
                    fragmentTransaction.commit();
                }
            });

            // Cards alternate between the two columns: indexes 0, 2, 4 go to the first, 1, 3 to
            // the second.
            if (x % 2 == 0) {
                layoutProgram1.addView(view2);
            } else {
                layoutProgram2.addView(view2);
            }
        }
    }

    /**
     * Raw AsyncTask: onPreExecute shows a blocking dialog, doInBackground runs fetchHistory on a
     * worker thread, and onPostExecute hands off to handleResult on the UI thread.
     */
    class getExerciseHistory extends AsyncTask {

        /**
         * Holds the response body only when the server answered HTTP 200; otherwise it stays null
         * and nothing is parsed.
         */
        String response;
        ProgressDialog progressDialog;

        /**
         * Requests the history and parses it into the fragment's shared fields instead of
         * returning it, so it always returns null and handleResult reads those fields directly.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        protected String fetchHistory(String... params) {
            // Cleared at the start so a second load replaces, rather than appends to, the earlier
            // dates and cards.
            groupedPrograms.clear();
            recentPrograms.clear();
            barEntries.clear();
            // Builds unquoted key:value text holding the stored user id (empty string if none) and
            // the Constant values, which JSONObject parses leniently; its string form is appended
            // to the endpoint URL.
            String hydraURL = Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            String inputData = "{user_id" + ":" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",apik" + ":" + hydraURL;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(inputData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constant.HYDRAWALK_EXERCISE_HISTORY + jsonObject.toString();
            // Logs only the base endpoint, not the full URL carrying the user id.
            Log.e("EXERCISE_HISTORY = ", Constant.HYDRAWALK_EXERCISE_HISTORY);

            try {
                URL hitURL = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) hitURL.openConnection();
                urlConnection.setReadTimeout(60000 /*milliseconds*/);
                urlConnection.setConnectTimeout(60000 /*milliseconds*/);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                // Any non-200 status leaves response null, skipping all parsing below.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = urlConnection.getInputStream();
                    response = Utils.readStream(responseStream);
                }
                if (response != null) {
                    JSONObject mainJSON = new JSONObject(response);
                    // optString returns an empty string for a missing key, which handleResult
                    // treats as no score.
                    JSONObject pieChartJSON = mainJSON.optJSONObject("pie_chart_data");
                    try {
                        if (!pieChartJSON.equals(null) || !pieChartJSON.equals("null")) {
                            strengthValue = pieChartJSON.optString("Strength");
                            stabilityValue = pieChartJSON.optString("Stability");
                            cardioValue = pieChartJSON.optString("Cardio");
                        }
                    } catch (Exception e) {

                    }
                    // Each recent program keeps only its id, name and image name, the three fields
                    // the cards and navigation use.
                    JSONArray recentProgramJSON = mainJSON.optJSONArray("recent_program");
                    if (recentProgramJSON != null) {
                        for (int x = 0; x < recentProgramJSON.length(); x++) {
                            JSONObject json = recentProgramJSON.optJSONObject(x);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("program_id", json.optString("program_id"));
                            data.put("program_name", json.optString("program_name"));
                            data.put("program_image", json.optString("program_image"));
                            recentPrograms.add(data);
                        }
                    }
                    // The data object is keyed by date, and each key maps to an array of that
                    // day's program records.
                    JSONObject dataJSON = mainJSON.optJSONObject("data");
                    if (dataJSON != null) {
                        Iterator iterationKey = dataJSON.keys();
                        ArrayList<String> keysList = new ArrayList<>();
                        while (iterationKey.hasNext()) {
                            String date = (String) iterationKey.next();
                            keysList.add(date);
                        }
                        // Reverses the order in which the keys were iterated, so the last key
                        // iterated becomes bar 0.
                        Collections.reverse(keysList);
                        for (int x = 0; x < keysList.size(); x++) {
                            JSONArray jsonArray = dataJSON.optJSONArray(keysList.get(x));
                            ArrayList<String> totalDurations = new ArrayList<>();
                            ArrayList<HashMap<String, String>> programs = new ArrayList<>();
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("created_date", jsonObject1.optString("created_date"));
                                    map.put("categoryname", jsonObject1.optString("categoryname"));
                                    map.put("total_duration", jsonObject1.optString("total_duration"));
                                    map.put("program_id", jsonObject1.optString("program_id"));
                                    map.put("program_image", jsonObject1.optString("program_image"));
                                    map.put("program_name", jsonObject1.optString("program_name"));
                                    totalDurations.add(jsonObject1.optString("total_duration"));
                                    programs.add(map);
                                }
                                // Only the first three durations of a day become stack segments; a
                                // missing or unparsable one stays 0, so durations ["12", "abc"]
                                // give the stack [12, 0, 0].
                                float value1 = 0, value2 = 0, value3 = 0;
                                try {
                                    value1 = Float.parseFloat(totalDurations.get(0));
                                } catch (Exception exx) {

                                }
                                try {
                                    value2 = Float.parseFloat(totalDurations.get(1));
                                } catch (Exception exx) {

                                }
                                try {
                                    value3 = Float.parseFloat(totalDurations.get(2));
                                } catch (Exception exx) {

                                }
                                // Inserting at x keeps the program list and the bar entry for a
                                // date at the same index, which the marker depends on.
                                groupedPrograms.add(x, programs);
                                barEntries.add(new BarEntry(x, new float[]{value1, value2, value3}, getResources().getDrawable(R.drawable.ic_star)));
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

        /**
         * Runs on the UI thread after fetchHistory; fills the cards, animates the arcs and then
         * builds or updates the chart from the shared fields.
         */
        protected void handleResult(String response) {
            super.onPostExecute(response);
            // The dialog is dismissed first so the results appear without the blocking overlay.
            progressDialog.dismiss();
            showRecentPrograms();
            // Rounds the score and clamps it at 100, so "57.6" animates to 58 and "130" to 100;
            // the arc is then disabled so it works as a display only, not a control.
            if (!strengthValue.equals("") && !strengthValue.equals(null) && isNumeric(strengthValue)) {
                ObjectAnimator anim;
                int i = Integer.parseInt(String.valueOf(Math.round(Float.valueOf(strengthValue))));
                if (i > 100) {
                    anim = ObjectAnimator.ofInt(seekArcStrength, "progress", 100);
                    anim.setDuration(3000);
                    anim.setInterpolator(new DecelerateInterpolator());
                } else {
                    anim = ObjectAnimator.ofInt(seekArcStrength, "progress", i);
                    anim.setDuration(3000);
                    anim.setInterpolator(new DecelerateInterpolator());
                }
                anim.start();
                seekArcStrength.setEnabled(false);
                seekArcStrength.setProgressWidth(12);
                seekArcStrength.setArcRotation(0);
                seekArcStrength.setArcColor(Color.WHITE);
                seekArcStrength.setProgressColor(Color.parseColor("#FFB840"));
            }
            // Same rounding, clamping and 3-second animation for the cardio arc, with its own
            // progress color.
            if (!cardioValue.equals("") && !cardioValue.equals(null) && isNumeric(cardioValue)) {
                ObjectAnimator anim;
                int i = Integer.parseInt(String.valueOf(Math.round(Float.valueOf(cardioValue))));
                if (i > 100) {
                    anim = ObjectAnimator.ofInt(seekArcCardio, "progress", 100);
                    anim.setDuration(3000);
                    anim.setInterpolator(new DecelerateInterpolator());
                } else {
                    anim = ObjectAnimator.ofInt(seekArcCardio, "progress", i);
                    anim.setDuration(3000);
                    anim.setInterpolator(new DecelerateInterpolator());
                }
                anim.start();
                seekArcCardio.setEnabled(false);
                seekArcCardio.setProgressWidth(12);
                seekArcCardio.setArcColor(Color.WHITE);
                seekArcCardio.setArcRotation(0);
                seekArcCardio.setProgressColor(Color.parseColor("#C0EF3C"));
            }
            // Same steps for the stability arc; its color is the second of the three stack colors
            // used in the chart.
            if (!stabilityValue.equals("") && !stabilityValue.equals(null) && isNumeric(stabilityValue)) {
                ObjectAnimator anim;
                int i = Integer.parseInt(String.valueOf(Math.round(Float.valueOf(stabilityValue))));
                if (i > 100) {
                    anim = ObjectAnimator.ofInt(seekArcStability, "progress", 100);
                    anim.setDuration(3000);
                    anim.setInterpolator(new DecelerateInterpolator());
                } else {
                    anim = ObjectAnimator.ofInt(seekArcStability, "progress", i);
                    anim.setDuration(3000);
                    anim.setInterpolator(new DecelerateInterpolator());
                }
                anim.start();
                seekArcStability.setEnabled(false);
                seekArcStability.setProgressWidth(12);
                seekArcStability.setArcColor(Color.WHITE);
                seekArcStability.setArcRotation(0);
                seekArcStability.setProgressColor(Color.parseColor("#032681"));
            }
            // Once the chart has a dataset, only its values are replaced and the chart notified;
            // the full setup below runs when the chart has no data yet.
            if (barChart.getData() != null &&
                    barChart.getData().getDataSetCount() > 0) {
                BarDataSet set1;
                set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
                set1.setValues(barEntries);
                barChart.getData().notifyDataChanged();
                barChart.notifyDataSetChanged();
            } else {

                BarDataSet set1;
                set1 = new BarDataSet(barEntries, "");

                // Each entry carries a star drawable, but icons are turned off here, so the stars
                // are never drawn.
                set1.setDrawIcons(false);

                barChart.setDrawBarShadow(false);
                barChart.setDrawValueAboveBar(true);
                barChart.getDescription().setEnabled(false);
                barChart.setHorizontalScrollBarEnabled(true);
                barChart.setPinchZoom(true);
                barChart.setDragEnabled(true);
                barChart.setPadding(5, 5, 5, 5);
                barChart.setScaleXEnabled(true);
                barChart.setDrawGridBackground(false);
                barChart.setDoubleTapToZoomEnabled(false);
                barChart.getAxisRight().setEnabled(false);
                barChart.getAxisLeft().setEnabled(true);
                // The three-second chart animation matches the duration of the arc animations.
                barChart.animateXY(3000, 3000);
                Legend legend = barChart.getLegend();
                legend.setEnabled(false);
                // Turning off full-bar highlighting lets a tap select one stack segment, whose
                // stack index the marker uses to pick the program.
                barChart.setHighlightFullBarEnabled(false);

                XAxis xAxis = barChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                xAxis.setGranularity(0);
                xAxis.setDrawLabels(true);
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(0);
                xAxis.setDrawAxisLine(true);
                xAxis.disableGridDashedLine();
                xAxis.setGridLineWidth(0);

                YAxis leftAxis = barChart.getAxisLeft();
                leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
                leftAxis.enableGridDashedLine(0, 0, 0);
                leftAxis.setDrawZeroLine(true);
                leftAxis.setDrawLimitLinesBehindData(false);
                leftAxis.setLabelCount(0, false);
                leftAxis.setSpaceTop(5);
                leftAxis.setTextSize(0);
                leftAxis.setDrawLabels(true);
                leftAxis.setAxisMinimum(0.0f);
                leftAxis.disableGridDashedLine();

                YAxis rightAxis = barChart.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setLabelCount(0, false);
                rightAxis.setAxisMinimum(0.0f);
                rightAxis.setTextSize(0);
                rightAxis.setTextColor(Color.WHITE);
                rightAxis.disableGridDashedLine();
                rightAxis.setGridLineWidth(0);

                barChart.getAxisLeft().setDrawGridLines(false);

                // Stack segments take these colors in order, segment 0 first; they are the same
                // color strings as the strength, stability and cardio arcs.
                set1.setColors(Color.parseColor("#FFB840"), Color.parseColor("#032681"), Color.parseColor("#C0EF3C"));

                // The marker inflates the same row layout as the recent-program cards, which is
                // why its field lookups use the same view ids.
                final CustomMarkerView mv = new CustomMarkerView(getActivity(), R.layout.hw_raw_history_progm);

                barChart.setMarker(mv); // Set the marker to the chart
                // The marker is only drawn on the chart's canvas, so touches inside its drawn
                // area are passed on to it here.
                barChart.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Forwards a touch only while markers are enabled, something is
                        // highlighted and the touch falls within the rectangle recorded in draw;
                        // returning false lets the chart still handle drag and zoom.
                        if (barChart.isDrawMarkersEnabled() && barChart.valuesToHighlight()
                                && event.getX() >= mv.offsetX && event.getX() <= mv.offsetX + mv.getWidth()
                                && event.getY() >= mv.offsetY && event.getY() <= mv.offsetY + mv.getHeight()) {
                            mv.onTouchEvent(event);
                        }
                        return false;
                    }
                });

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                BarData data = new BarData(dataSets);
                // Values pass through MyValueFormatter before being drawn above the bars.
                data.setValueFormatter(new MyValueFormatter());
                data.setValueTextColor(Color.WHITE);
                barChart.setData(data);

                // Bar width and the visible x range scale with the number of dates: 12 dates give
                // 0.6-wide bars with 10 visible at once, 3 dates give 0.2-wide bars, and 5 to 10
                // dates give 0.5.
                if (barEntries.size() > 10) {
                    data.setBarWidth(0.6f);
                    barChart.setVisibleXRangeMaximum(10);
                } else if (barEntries.size() < 5) {
                    data.setBarWidth(0.2f);
                    barChart.setVisibleXRangeMaximum(40);
                } else {
                    data.setBarWidth(0.5f);
                    barChart.setVisibleXRangeMaximum(20);
                }

            }
            barChart.setFitBars(true); // make the x-axis fit exactly all bars
            barChart.invalidate();
        }

        /**
         * init runs the task with an empty String[], which arrives as this varargs array, so the
         * cast to String[] matches; the result is always null.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchHistory((String[])params);
        }

        @Override
        protected void onPostExecute(Object response) {
            // The cast passes on the null from fetchHistory; handleResult takes its data from the
            // fragment's fields.
            handleResult((String)response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until handleResult
            // dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
