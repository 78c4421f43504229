/*
 * Shows the history of one health-summary metric as a colour-coded bar chart with summary figures,
 * and picks a background picture for the metric. The metric's image, label, background name and
 * ids come from static fields on Constant, which must be set before this fragment's view is
 * created. When a network is available, init starts an AsyncTask that posts to the summary chart
 * endpoint, parses the reply into the shared lists and text fields, and refreshes the local
 * ChartDatabase. The task's onPostExecute then fills the text views and configures the chart from
 * that shared state. CustomMarkerView turns a tapped bar back into its date through the same index
 * used when the bars were built.
 */
package com.daltatix.VFitCi.fragments.hbapp.healthsummary;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.db.ChartDatabase;
import com.daltatix.VFitCi.fragments.hbapp.model.ChartModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers as chart gesture and value-selection listener, but every callback below is empty, so
 * taps only drive the marker view.
 */
public class HealthSummary_Matric_Details_Fragment extends Fragment  implements OnChartGestureListener,OnChartValueSelectedListener {


    /**
     * Inflated in onCreateView and used by init for every findViewById, so init must run after
     * onCreateView.
     */
    View rootView;

    ScrollView scrollView;

    /**
     * Shown instead of scrollView when there is no network; the two are always toggled together.
     */
    TextView noDataText;


    /**
     * Same date string feeds both this label and bestResultDateText in showResult.
     */
    TextView lastScoreDateText;
    TextView bestResultDateText;

    TextView targetText;
    TextView lastScoreText;
    TextView bestResultText;
    TextView percentageText;
    TextView averageText;
    ImageView metricDetailsImage;

    ImageView metricImage;
    TextView metricText;
    BarChart chart;
    ChartDatabase database;
    /**
     * Kept so onDestroyView can cancel the running request and dismiss its dialog.
     */
    summaryChartCall chartCall;
    /**
     * Written on the background thread in doInBackground and read on the UI thread in showResult;
     * the two never overlap because showResult runs from onPostExecute.
     */
    ArrayList<ChartModel> chartModels = new ArrayList<>();
    /**
     * Holds the created date of each data row at the same index as its bar, which CustomMarkerView
     * relies on to label a tapped bar.
     */
    ArrayList<String> dates = new ArrayList<>();

    /**
     * One entry per data row, with x equal to the row index, so x values run 0, 1, 2 with no gaps.
     */
    ArrayList<BarEntry> entries = new ArrayList<>();
    /**
     * Parallel to entries: colors[i] is the fill of bar i, passed whole to the data set.
     */
    ArrayList<Integer> colors = new ArrayList<>();
    TextView descriptionText;

    /**
     * These six start empty and are overwritten with optString results, which yield an empty
     * string for a missing key and the text "null" for a JSON null; showResult skips the literal
     * "null".
     */
    String target = "";
    String currentScore = "";
    String date = "";
    String bestData = "";
    String percentage = "";
    String average = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_health_summary_matric_details, container, false);

        return rootView;
    }

    /**
     * Maps a metric key to a background drawable through a string switch; keys with the "fce_"
     * prefix are handled by the caller before this is reached. Example: "bp_sys" falls through to
     * the blood-pressure case and returns R.drawable.hs_blood_pressure.
     */
    private int getDrawable(String metricsBackgroundName){

        // This starting value is always replaced, since every case and the default assign
        // drawable.
        int drawable = R.drawable.hs_goals_target;

        // Switching on a null string throws NullPointerException, so callers must pass a non-null
        // name.
        switch (metricsBackgroundName) {

            case "blood_glucose" :
            case "bgl2" :
            case "diabetes_risk" :
            case "glucose" :
                // Set Blood Glucose BACKGROUND
                drawable = R.drawable.hs_blood_glucose;
                break;

            case "rhr" :
            case "ldl_cholesterol" :
            case "framingham" :
            case "hdl_cholesterol" :
            case "triglycerides" :
            case "total_cholesterol" :
            case "chol_ratio" :
            case "bowel" :
            case "fbe_risk_level" :
            case "prostate" :
            case "prostateq" :
                // Set RHR BACKGROUND
                drawable = R.drawable.hs_rhr;
                break;

            case "ggtp" :
            case "ferritin" :
            case "tsh" :
            case "urea" :
            case "psa_score" :
            case "iron_score" :
            case "egfr" :
            case "creatinine" :
            case "vitamind" :
                // Set Medical Screening   BACKGROUND
                drawable = R.drawable.hs_medical;
                break;

            case "bmi" :
            case "weight" :
            case "gutlessbmi" :
                // Set BMI Weight  BACKGROUND
                drawable = R.drawable.hs_bmi_weight;
                break;

            case "hh_total" :
            case "cholesterol" :
                // Set Healthy Heart  Cholesterol   BACKGROUND
                drawable = R.drawable.hs_heart_cholesterol;
                break;

            case "mhcomp" :
                // Set Mens and Womens Health  BACKGROUND
                drawable = R.drawable.hs_menswomens_health;
                break;

            case "flushot" :
                // Set Cold and Flu  BACKGROUND
                drawable = R.drawable.hs_cold_and_flu;
                break;

            case "bp_dia" :
            case "bp_sys" :
                // Set Healthy Heart  Blood Pressure   BACKGROUND
                drawable = R.drawable.hs_blood_pressure;
                break;

            case "dassdepression" :
            case "depression" :
            case "ci21depression" :
                // Set Mental Wellbeing  BACKGROUND
                drawable = R.drawable.hs_mental_wellbeing;
                break;

            case "energylevel" :
            case "ex_mins" :
            case "7daystep" :
            case "exercise_per_week" :
            case "glute_activation":
                // Set Exercise Related BACKGROUND
                drawable = R.drawable.hs_exercise_related;
                break;

            case "hwbi_health_total" :
            case "hwbi_physical_total" :
            case "hwbi_fatigue_total" :
            case "hwbi_mental_total" :
                // Set Inventory Metrics  BACKGROUND
                drawable = R.drawable.hs_inventory_metrics;
                break;

            case "posture" :
            case "ergonomic" :
            case "ergoprescribe" :
                // Set Neck Pain and Ergonomic BACKGROUND
                drawable = R.drawable.hs_neck_pain_ergonomics;
                break;

            case "visfitsafe" :
                // Set Safety   BACKGROUND
                drawable = R.drawable.hs_safety;
                break;

            case "ci21balance" :
                // Set RHR Stress  BACKGROUND
                drawable = R.drawable.hs_rhr_stress;
                break;

            case "skincheck" :
                // Set SkinCheck and Melanoma    BACKGROUND
                drawable = R.drawable.hs_skin_check_melanoma;
                break;

            case "sleepaverage" :
            case "berlin_risk" :
                // Set Sleep And Insomnia BACKGROUND
                drawable = R.drawable.hs_sleep_insomnia;
                break;

            case "ci21stress" :
            case "generalstress" :
                // Set Tired Sleep   BACKGROUND
                drawable = R.drawable.hs_tired_sleep;
                break;

            case "fruit" :
                // Set Waist WHR    BACKGROUND
                drawable = R.drawable.hs_waist_whr;
                break;

            case "hydration" :
                // Set Water and Hydration  BACKGROUND
                drawable = R.drawable.hs_water_hydration;
                break;

            case "alcohol_per_day" :
            case "dangerous_drinking" :
                // Set Alcohol BACKGROUND
                drawable = R.drawable.hs_alcohol;
                break;

            case "menshealth" :
                // Set Family BACKGROUND
                drawable = R.drawable.hs_family;
                break;

            case "family_commitments" :
                // Set Family Young BACKGROUND
                drawable = R.drawable.hs_family_young;
                break;

            case "fatiguerisk" :
                // Set Fatigue BACKGROUND
                drawable = R.drawable.hs_fatigue;
                break;

            case "epworth_total" :
                // Set Fatigue Office BACKGROUND
                drawable = R.drawable.hs_fatigue_office;
                break;

            case "fibreintake_total" :
                // Set Fibre BACKGROUND
                drawable = R.drawable.hs_fibre;
                break;

            // These two keys map explicitly to the same drawable that drawable was initialised
            // with.
            case "push_ups" :
            case "squats" :
                // Set Goals Target BACKGROUND
                drawable = R.drawable.hs_goals_target;
                break;

            case "water_intake" :
                // Set Hydration    BACKGROUND
                drawable = R.drawable.hs_hydration;
                break;

            case "wherepain" :
            case "healthybones" :
                // Set Injury Prevention   BACKGROUND
                drawable = R.drawable.hs_injury;
                break;



            case "veg" :
                // Set Nutrition  BACKGROUND
                drawable = R.drawable.hs_nutrition;
                break;

            case "bedtime" :
                // Set Sleep Alarm Hammer  BACKGROUND
                drawable = R.drawable.hs_sleep_alarm_hammer;
                break;

            case "hourssleep" :
            case "sleep_hygeine" :
                // Set Sleep Hygiene  BACKGROUND
                drawable = R.drawable.hs_sleep_hygeine;
                break;

            case "cigarettesmoker" :
            case "howmanysmokes" :
                // Set Smoking  BACKGROUND
                drawable = R.drawable.hs_smoking;
                break;

            case "sleep_disturbance" :
            case "sleep_profile" :
                // Set Snoring   BACKGROUND
                drawable = R.drawable.hs_snoring;
                break;

            case "dassstress" :

                // Set Stress   BACKGROUND
                drawable = R.drawable.hs_stress;
                    break;

            case "insomniaseverity" :
                // Set Tired    BACKGROUND
                drawable = R.drawable.hs_tired;
                break;

            case "womens_health" :
                // Set Womens    BACKGROUND
                drawable = R.drawable.hs_womens;
                break;

            case "beep_test" :
                // Set Fitness Test    BACKGROUND
                drawable = R.drawable.hs_fitness_test;
                break;

            case "ci21anxiety" :
            case "dassanxiety" :
            case "ktentotal" :
                // Set Anxiety  BACKGROUND
                drawable = R.drawable.hs_anxiety;
                break;

            case "waist" :
            case "whr" :
                // Set Waist BACKGROUND
                drawable = R.drawable.hs_waist;
                break;

            case "gc_daily_weekly":
                drawable = R.drawable.hw_daily_weekly;
                break;


            // Any key not listed, including an empty string, gets the generic background.
            default:
                drawable = R.drawable.hs_generic_background;
                break;

        }

        return drawable;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Runs here rather than in onCreateView so rootView is already assigned when init looks up
        // views.
        init();

    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    /**
     * Cancelling the task means AsyncTask will not call onPostExecute, so showResult never touches
     * views after they are destroyed; the dialog is dismissed here because onPostExecute will not
     * do it.
     */
    @Override
    public void onDestroyView() {
        // chartCall stays null when init found no network, so there is nothing to cancel then.
        if (chartCall != null) {
            chartCall.cancel(true);
            if (chartCall.progressDialog != null && chartCall.progressDialog.isShowing()) {
                chartCall.progressDialog.dismiss();
            }
        }
        super.onDestroyView();
    }

    /**
     * Binds views, shows the metric header, starts the network load or shows the no-data text,
     * then sets the background; the load runs asynchronously, so the background is set before any
     * data arrives.
     */
    private void init() {

        database = new ChartDatabase(getActivity());
        metricImage = rootView.findViewById(R.id.iv_health_matric);
        metricText = rootView.findViewById(R.id.health_matric_text);
        chart = rootView.findViewById(R.id.bar_chart);
        descriptionText = rootView.findViewById(R.id.tv_description);

        noDataText = rootView.findViewById(R.id.tv_no_data);
        scrollView = rootView.findViewById(R.id.layout_scrollview);

        targetText = rootView.findViewById(R.id.tv_target);
        lastScoreText = rootView.findViewById(R.id.tv_matric_last_score);
        lastScoreDateText = rootView.findViewById(R.id.tv_matric_last_score_date);    // Last Recorded Score

        bestResultText = rootView.findViewById(R.id.tv_matric_bestResult);
        bestResultDateText = rootView.findViewById(R.id.tv_matric_bestResult_date);

        percentageText = rootView.findViewById(R.id.tv_matric_percentage);
        averageText = rootView.findViewById(R.id.tv_matric_avrage);
        metricDetailsImage = rootView.findViewById(R.id.image_metric_details);

        // Both header values are static and may be unset; the layout's defaults remain in that
        // case.
        if(Constant.HEALTH_SUMMARY_METRIC_Image!=null){
            metricImage.setImageBitmap(Constant.HEALTH_SUMMARY_METRIC_Image);
        }
        if(Constant.HEALTH_SUMMARY_METRIC_Text!=null){
            metricText.setText(Constant.HEALTH_SUMMARY_METRIC_Text);
        }

        // Without a network no task is created, so the chart stays empty and only noDataText
        // shows.
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            chartCall = new summaryChartCall();
            // The task ignores its parameters, so an empty array is passed.
            chartCall.execute(new String[0]);
        }else {
            noDataText.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        // The background name is dereferenced here, so
        // Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME must be non-null when init runs.
        if(!Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME.equals(null)){

            // Every key beginning with "fce_" shares one background, so those keys never reach
            // getDrawable.
            if(Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME.startsWith("fce_"))
            {
                 metricDetailsImage.setBackground(getActivity().getResources().getDrawable(R.drawable.hs_fce));
            }else
            {
                metricDetailsImage.setBackground(getActivity().getResources().getDrawable(getDrawable(Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME)));
            }
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Popup shown above a tapped bar with its value and date; it reads the enclosing fragment's
     * chart and dates, so it only works for bars built by showResult.
     */
    public class CustomMarkerView extends MarkerView {

        private TextView tvContent;
        RelativeLayout mainLayout;

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            // find your layout components
            tvContent = (TextView) findViewById(R.id.tvContent);
            mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

            mainLayout.setBackgroundColor(Color.parseColor("#14355E"));
            tvContent.setTextColor(Color.WHITE);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // Result is discarded; only the line below sets the shown text.
            chart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), chart.getXAxis());
            // Bar x is the row index, so it indexes dates directly. Example: tapping the third bar
            // gives x 2.0 and shows dates.get(2), the third row's created value.
            tvContent.setText("Level: " + e.getY() + "\nTaken on: "+dates.get((int) e.getX()));
            super.refreshContent(e, highlight);
        }

        /**
         * Shifts the popup left by half its width and up by its full height, so it sits centred
         * just above the touch point.
         */
        @Override
        public MPPointF getOffset() {
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }
    /**
     * Raw AsyncTask: doInBackground fills the fragment's fields and lists, and onPostExecute shows
     * them; it returns null, so nothing is passed between the two phases.
     */
    public class summaryChartCall extends AsyncTask {
        /**
         * Stays null unless the server answers 200, which skips all parsing and database work.
         */
        String response;
        ProgressDialog progressDialog;
        /**
         * Kept on the task rather than the fragment; set to empty when the reply has no usable
         * description.
         */
        String description = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // or onDestroyView dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Builds a request URL, posts to it, and on a 200 reply parses other_data, description and
         * data, replaces the cached chart rows, and rebuilds entries and colors; I/O and JSON
         * errors are only logged, leaving earlier values in place.
         */
        @Override
        protected Object doInBackground(Object[] params) {

            // Falls back to an empty id when no user id is stored.
            String user_id = Pref.getValue(getActivity(), Constant.PREF_USERID, "");
            // Values are joined unquoted into a JSON-like text, parsed below as JSON, and the
            // serialised object is appended to the endpoint base.
            String jsonStr = "{user_id:" + user_id + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",metric_id:" + Constant.SELECT_SUMMARY_METRICID + "}?debug=0";
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            URL url = null;
            String msg = "";

            try {
                // If parsing failed, jsonObject is null, the exception is swallowed and msg stays
                // empty, so new URL below throws MalformedURLException and the method returns
                // without data.
                msg = Constant.SUMMARY_CHART + jsonObject.toString();
            } catch (Exception e) {
            }
            Log.e("SummaryChart = ", msg);

            try {
                url = new URL(msg);
                HttpURLConnection urlConnection = null;
                urlConnection = (HttpURLConnection) url.openConnection();
                // Both timeouts are in milliseconds, so connecting and each read may wait up to 20
                // seconds.
                urlConnection.setReadTimeout(20000);
                urlConnection.setConnectTimeout(20000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                // Any other status leaves response null and skips all parsing.
                if (responseCode == 200) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {

                    // Stored rows for the selected summary are cleared as soon as a body arrives
                    // and are re-added one per data row below, so the table mirrors the latest
                    // reply.
                    database.deleteByID(Constant.SELECT_SUMMARY);
                    Log.e("server_response ", response);

                    JSONObject object = new JSONObject(response);
                    // getJSONObject throws when other_data is missing, which ends parsing in the
                    // JSONException handler before the lists are touched.
                    JSONObject other_data = object.getJSONObject("other_data");

                    target = other_data.optString("target");
                    currentScore = other_data.optString("current_score");
                    date = other_data.optString("date");
                    bestData = other_data.optString("best_data");
                    percentage = other_data.optString("percentage");
                    average = other_data.optString("avg");

                    // May be null; the try below catches the resulting exception and falls back to
                    // an empty description.
                    JSONObject descriptionJsonObject = object.optJSONObject("description");

                    try {

                        String descriptionStr = descriptionJsonObject.optString("description");

                        // optString gives the text "null" for a JSON null, so that text is treated
                        // as no description.
                        if (descriptionStr.equals("null") || descriptionStr.equals(null)) {
                            description = "";
                        } else
                            description = descriptionJsonObject.optString("description");
                    } catch (Exception e) {
                        description = "";
                    }


                    JSONArray dataJsonArray = object.optJSONArray("data");

                    // With no data array the lists keep their previous contents.
                    if (dataJsonArray != null) {
                        // Cleared together so that index i means the same row in chartModels,
                        // dates, entries and colors.
                        chartModels.clear();
                        dates.clear();
                        entries.clear();
                        colors.clear();
                        for (int i = 0; i < dataJsonArray.length(); i++) {

                            JSONObject dataJsonObject = dataJsonArray.optJSONObject(i);
                            ChartModel model = new ChartModel();

                            model.setMetrics_name(dataJsonObject.optString("metrics_name"));
                            model.setDate_created(dataJsonObject.optString("created"));
                            model.setValue(dataJsonObject.optString("value"));
                            // Every model gets the same reply-wide description, since the data
                            // rows have none of their own.
                            model.setDescription(description);
                            model.setColor(dataJsonObject.optString("color"));

                            chartModels.add(model);
                            dates.add(dataJsonObject.optString("created"));


                            String value = dataJsonObject.optString("value");

                            // Missing, null or non-numeric values still add a bar of height 0, so
                            // bar count and index stay aligned with dates. Example: values "5",
                            // "", "abc" give bars 5, 0 and 0 at x 0, 1 and 2.
                            if(!value.equals("null") && !value.equals("")){
                                try {
                                    entries.add(new BarEntry(i,  Float.parseFloat(dataJsonObject.optString("value"))));
                                } catch (NumberFormatException e) {
                                    entries.add(new BarEntry(i, 0));
                                }
                            }
                            else{
                                entries.add(new BarEntry(i, 0));
                            }


                            String colorStr = dataJsonObject.optString("color");

                            // color comes as "#RRGGBB"
                            if(!colorStr.equals("") && !colorStr.equals("null")){
                                // Reads hex pairs by position: for "#FF8000" red is 255, green is
                                // 128 and blue is 0.
                                int green = Integer.valueOf( colorStr.substring( 3, 5 ), 16 );
                                int red= Integer.valueOf( colorStr.substring( 1, 3 ), 16 );
                                int blue= Integer.valueOf( colorStr.substring( 5, 7 ), 16 );
                                // Since each pass adds exactly one colour, index i equals the
                                // current size and this appends.
                                colors.add(i, Color.rgb( red,green,blue));
                            }else {
                                // Rows without a colour are drawn pure blue.
                                colors.add(i, Color.rgb(00,00,255));
                            }


                            // Each parsed row is stored, including rows whose value became a zero
                            // bar.
                            database.addChartData(model);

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


            // No result is passed on; onPostExecute reads the fields filled above instead.
            return null;
        }

        /**
         * The annotation marks the minimum API level required for the calls made in showResult.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Dismissed before showing results, so the blocking dialog clears even if rendering
            // fails.
            progressDialog.dismiss();
            // The cast of a null argument succeeds; showResult never reads its parameter.
            showResult((String) o);

        }

        /**
         * Fills the text views from the fields set in doInBackground and, when any rows were
         * parsed, configures and fills the bar chart; otherwise it shows a toast.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        protected void showResult(String json) {

            // Description may contain HTML markup, which is rendered rather than shown as raw
            // tags.
            descriptionText.setText(Html.fromHtml(description));

            // Fields equal to the text "null" leave the layout's existing text; an empty string is
            // still written.
            if(!average.equals("null") && !average.equals(null)){
                averageText.setText(""+average);
            }
            if(!percentage.equals("null") && !percentage.equals(null)){
                percentageText.setText(""+percentage);
            }

            if(!target.equals("null") && !target.equals(null)){
                targetText.setText("Target = "+target);
            }

            if(!currentScore.equals("null") && !currentScore.equals(null)){
                lastScoreText.setText(""+currentScore);
            }

            // One date value labels both the last score and the best result.
            if(!date.equals("null") && !date.equals(null)){
                lastScoreDateText.setText("Last recorded score \n("+date+")");
                bestResultDateText.setText("Best ever result \n("+date+")");
            }

            if(!bestData.equals("null") && !bestData.equals(null)){
                bestResultText.setText(""+bestData);
            }



            // Depends on the rows parsed by the latest successful request, or on rows kept from an
            // earlier one.
            if (chartModels.size() > 0) {
                if (chart != null) {
                    chart.setDrawBarShadow(false);
                    chart.setDrawValueAboveBar(true);
                    chart.getDescription().setEnabled(false);
                    // Limits value drawing to the number of rows; value labels are shrunk to size
                    // 0 further down anyway.
                    chart.setMaxVisibleValueCount(chartModels.size());

                    chart.setPinchZoom(true);
                    chart.setDragEnabled(true);

                    chart.setScaleXEnabled(true);

                    chart.setDrawGridBackground(false);
                    chart.setDoubleTapToZoomEnabled(false);

                    chart.getAxisLeft().setDrawGridLines(false);
                    chart.getXAxis().setDrawGridLines(false);

                    chart.getAxisRight().setEnabled(false);
                    chart.getAxisLeft().setEnabled(true);
                    // Bars grow in over three seconds on each axis.
                    chart.animateXY(3000, 3000);


                    chart.getLegend().setEnabled(false);
                    XAxis xAxis = chart.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    xAxis.setGranularity(1f);
                    // X labels are hidden because x is only a row index; dates appear through the
                    // marker instead.
                    xAxis.setDrawLabels(false);


                    YAxis leftAxis = chart.getAxisLeft();
                    leftAxis.removeAllLimitLines();
                    leftAxis.enableGridDashedLine(0f, 0f, 0f);
                    leftAxis.setDrawZeroLine(false);
                    leftAxis.setDrawLimitLinesBehindData(false);
                    // Asks for a single label on the left axis, with the count not forced.
                    leftAxis.setLabelCount(1, false);
                    leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                    leftAxis.setSpaceTop(15f);
                    // Fixed at zero so zero-height bars from missing values sit on the baseline.
                    leftAxis.setAxisMinimum(0f);

                    // Configured even though the right axis was disabled above, so these settings
                    // have no visible effect.
                    YAxis rightAxis = chart.getAxisRight();
                    rightAxis.setDrawGridLines(false);
                    rightAxis.setSpaceTop(15f);
                    rightAxis.setAxisMinimum(0f);
                    rightAxis.setDrawLabels(false);


                    // Must be created after dates is filled, since refreshContent indexes into it
                    // on every tap.
                    CustomMarkerView mv = new CustomMarkerView(getActivity(), R.layout.raw_gc_marker);
                    chart.setMarker(mv); // Set the marker to the chart


                    BarDataSet set1;
                    // The label is never shown because the legend is disabled above.
                    set1 = new BarDataSet(entries, "Food History");

                    set1.setDrawIcons(false);

                    // colors and entries were built in step, so bar i takes colors[i].
                    set1.setColors(colors);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(set1);

                    BarData data = new BarData(dataSets);
                    // Size zero hides the value text above each bar; the marker shows values
                    // instead.
                    data.setValueTextSize(0f);
                    data.setBarWidth(0.9f);
                    chart.setData(data);

                    // Set after setData so it applies to the loaded bars: at most 20 bars show at
                    // once and the rest are reached by dragging.
                    chart.setVisibleXRangeMaximum(20);

                }
            } else {
                // Shown when the reply had no data rows, when the request failed, or when the
                // response was not 200.
                Toast.makeText(getActivity(), "No Data.", Toast.LENGTH_LONG).show();
            }

        }
    }


}
