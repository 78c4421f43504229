/*
 * Drives a one-day survey tracker: it fetches the question list once, then fetches the answers
 * already recorded for the day shown, builds one row of tappable options per question, keeps a
 * running points total and posts the chosen answers back. Control runs from init to getSurveyCall,
 * then DateWiseSurveyResponse, then populateActivityViews and updateTotalScore; the arrows rerun
 * DateWiseSurveyResponse for another day. savedAnswers is the shared state: the loader fills it,
 * option taps replace entries in it, the total sums it, and saveAnswers copies it into the
 * database. Saving needs saveAnswers to run before saveSurveysCall, which reads its payload from
 * the database.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.TrackingFragment;
import com.daltatix.VFitCi.fragments.hbapp.db.QuestionAswerDatabase;
import com.daltatix.VFitCi.fragments.hbapp.model.DataBaseModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two arrows and the save text; option cells use their own
 * anonymous listeners.
 */
public class HydraWalk_HydraTracker_Fragment extends Fragment implements View.OnClickListener {

    View rootView;
    TextView weekDayText, dateMonthText, noDataText, pointsText;
    LinearLayout activityLayout;
    RelativeLayout loaderLayout, templateLayout;
    TextView surveyText;
    WebView surveyWebView;
    ImageView leftArrow, rightArrow;
    boolean isLoaded = false;
    /**
     * currentDate holds the yyyy-MM-dd text set in init and by the arrows, and is sent as the day
     * in both the load and save requests; challengeId stays empty when the fragment has no
     * arguments.
     */
    String currentDate = "", challengeId = "";
    /**
     * activityTitles, activityQuestions and activityIcons are parallel lists, read by a question's
     * position in surveyQuestions, not by its id.
     */
    ArrayList<String> activityTitles = new ArrayList<>();
    ArrayList<String> activityQuestions = new ArrayList<>();
    int[] activityIcons;
    QuestionAswerDatabase database;
    ArrayList<HashMap<String, String>> surveyItems = new ArrayList<>();
    /**
     * Stays null until getSurveyCall reads a survey_questions array from a response.
     */
    JSONArray surveyQuestions = null;
    /**
     * Each map has the keys id (question id), ans (chosen option id or value), score and type; the
     * tap handler removes a question's earlier entry before adding the new one.
     */
    ArrayList<HashMap<String, String>> savedAnswers = new ArrayList<>();
    /**
     * Both start as "0", are overwritten with the server's optString values and are reset to "0"
     * in DateWiseSurveyResponse.onPostExecute when empty or "null".
     */
    String weight = "0", scorePoints = "0";
    ImageView loaderImage;
    TextView saveTextView;

    public HydraWalk_HydraTracker_Fragment() {
    }

    /**
     * Only inflates the layout; children are looked up in init, which onViewCreated calls once
     * rootView is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hydrawalk_hydratracker_fragment, container, false);
        return rootView;
    }

    /**
     * Shows the home screen's shared bottom view again when this screen leaves the foreground,
     * undoing onResume; any exception, such as an unset static, is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            HydraWalk_Home_Screen.bottom.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Hides the shared bottom view while this screen is in front and passes the simple class name
     * to Utils.firebaseAnalysis on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            HydraWalk_Home_Screen.bottom.setVisibility(View.GONE);
        } catch (Exception e) {

        }
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    /**
     * Because this runs after onCreateView has returned, rootView is already set when init looks
     * up its children.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    /**
     * Sets the fixed row texts and icons, binds the views, starts the loader animation, sets the
     * day to today and, when online, starts the load chain; with no network only a toast is shown
     * and no rows are built.
     */
    private void init() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            challengeId = bundle.getString("challenge_id");
        }
        database = new QuestionAswerDatabase(getActivity());
        database.delete();

        // Index 0 is the step-points row; the order has to match the order in which the server
        // returns questions, since rows pick their title by position.
        activityTitles.clear();
        activityTitles.add("Previous days steps points");
        activityTitles.add("Water");
        activityTitles.add("Sleep");
        activityTitles.add("Fruit intake");
        activityTitles.add("Vegetable intake");
        activityTitles.add("Exercise");
        activityTitles.add("Non hungry eating");

        activityQuestions.clear();
        activityQuestions.add("Steps");
        activityQuestions.add("Select approx how much water you consumed today");
        activityQuestions.add("Which best represents your total hours sleep last night");
        activityQuestions.add("How many pieces of fruit did you consume");
        activityQuestions.add("How many pieces of vegetables did you consume");
        activityQuestions.add("Rate the intensity of your exercise from 0 low and 7 high");
        activityQuestions.add("List how many times you nibble or ate when not really hungry");

        // Same order and length as activityTitles.
        activityIcons = new int[]{
                R.drawable.gc_at_movement,
                R.drawable.ht_water,
                R.drawable.ht_sleep,
                R.drawable.ht_fruit,
                R.drawable.ht_vegetable,
                R.drawable.ht_excersize,
                R.drawable.ht_non_hungry,
        };


        leftArrow = rootView.findViewById(R.id.iv_left);
        rightArrow = rootView.findViewById(R.id.iv_right);
        weekDayText = rootView.findViewById(R.id.tv_week_day);
        dateMonthText = rootView.findViewById(R.id.tv_date_month);
        noDataText = rootView.findViewById(R.id.tv_no_data);
        pointsText = rootView.findViewById(R.id.tv_points);
        activityLayout = rootView.findViewById(R.id.layout_activity);
        saveTextView = rootView.findViewById(R.id.tv_sub_todays_entry);
        loaderLayout = rootView.findViewById(R.id.layout_loader);
        templateLayout = rootView.findViewById(R.id.layout_template);
        surveyWebView = rootView.findViewById(R.id.webview_for_survey);
        surveyText = rootView.findViewById(R.id.tv_text);
        loaderImage = rootView.findViewById(R.id.loader_gif);

        // This GIF sits inside loaderLayout and is what the user sees while saveSurveysCall runs.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loaderImage);
        Glide.with(this)
                .load(R.drawable.loading_save_survey2)
                .into(imageViewTarget);

        // Today is formatted with the full pattern and then converted to yyyy-MM-dd by
        // TrackingFragment.ChangeDateFormate; that short form is what the arrows parse and the
        // requests send.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy");
        currentDate = sdf.format(new Date());


        currentDate = TrackingFragment.ChangeDateFormate(currentDate, "EEEE dd MMMM yyyy", "yyyy-MM-dd");
        dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "dd MMMM")));
        weekDayText.setText(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "EEEE"));
        // Forward is disabled because the screen opens on today; the arrow handlers enable it
        // again only for earlier days.
        rightArrow.setEnabled(false);

        // getSurveyCall starts DateWiseSurveyResponse when it finishes, so questions are in place
        // before the day's answers are drawn.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getSurveyCall().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
        }

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        saveTextView.setOnClickListener(this);

    }

    /**
     * Sums the score of every saved answer, skipping empty or "null" text, and shows it without a
     * trailing decimal point. For scores "12", "3.5" and "" the total is 15.5, shown as 15.5; for
     * "12" and "3" it shows 15. The step-points entry added by DateWiseSurveyResponse is part of
     * the sum. DecimalFormat uses the default locale, so grouping and the decimal separator follow
     * it.
     */
    void updateTotalScore() {
        float scroeFloat = 0;
        for (int i = 0; i < savedAnswers.size(); i++) {
            if (!savedAnswers.get(i).get("score").equals("") && !savedAnswers.get(i).get("score").equals(null) && !savedAnswers.get(i).get("score").equals("null")) {
                try {
                    scroeFloat = scroeFloat + Float.parseFloat(savedAnswers.get(i).get("score"));
                } catch (IndexOutOfBoundsException e) {

                }
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        pointsText.setText("" + decimalFormat.format(scroeFloat));
    }

    /**
     * Rebuilds the option cells of one question inside container; setBackground needs API 16,
     * hence the annotation. A cell is highlighted when its option id equals the ans of any saved
     * answer, whatever question that answer belongs to. Tapping a cell replaces this question's
     * entry in savedAnswers, refreshes the total and calls this method again, so the earlier
     * choice loses its highlight.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    void addOptionViews(final JSONArray optionArray, final LinearLayout container, final String questionId, final String questnType) {
        // Clearing first lets the tap handler redraw by calling this method again without
        // duplicating cells.
        container.removeAllViews();
        for (int i = 0; i < optionArray.length(); i++) {
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.hydrawalk_raw_survey_cell, null);
            final TextView numberText = view.findViewById(R.id.tv_number);
            final RelativeLayout final1 = view.findViewById(R.id.layout_main);
            final JSONObject option = optionArray.optJSONObject(i);
            numberText.setText(option.optString("name"));

            boolean wasSelected = false;
            for (int k = 0; k < savedAnswers.size(); k++) {
                if (savedAnswers.get(k).get("ans").equals(option.optString("id"))) {
                    wasSelected = true;
                }
            }
            if (wasSelected) {
                final1.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                numberText.setTextColor(Color.WHITE);
            } else {
                final1.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                numberText.setTextColor(Color.parseColor("#14355E"));
            }

            // Example: question "12" holds answer "3" and the option with id "5" is tapped; the
            // loop removes the "12" entry, a new entry with ans "5" and that option's score is
            // added, the total is recomputed and the redraw highlights option "5".
            final1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final1.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                    numberText.setTextColor(Color.WHITE);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", questionId);
                    map.put("ans", option.optString("id"));
                    map.put("score", option.optString("score"));
                    map.put("type", questnType);
                    for (int j = 0; j < savedAnswers.size(); j++) {
                        if (savedAnswers.get(j).get("id").equals(questionId)) {
                            savedAnswers.remove(j);
                        }
                    }
                    savedAnswers.add(map);
                    updateTotalScore();
                    addOptionViews(optionArray, container, questionId, questnType);
                }
            });
            container.addView(view);
        }

    }

    /**
     * Each arrow path returns early without a network, so the day shown does not change when no
     * load can start; the save path writes answers locally before checking the network.
     */
    @Override
    public void onClick(View view) {
        Date date = null;
        switch (view.getId()) {
            case R.id.iv_left:
                if (!Utils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                    break;
                }
                isLoaded = false;
                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    date = sdf.parse(currentDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Steps back 86,400,000 ms, one day, from midnight of the parsed day, then formats
                // the result as yyyy-MM-dd again.
                currentDate = sdf.format(date.getTime() - (1 * 24 * 60 * 60 * 1000));
                this.weekDayText.setText(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "EEEE"));
                dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "dd MMMM")));

                // Forward stays enabled only while the day shown differs from today, so the
                // next-day arrow cannot move past today.
                String currentDate1 = sdf.format(new Date());
                if (currentDate1.equals(currentDate)) {
                    rightArrow.setEnabled(false);
                } else {
                    rightArrow.setEnabled(true);
                }
                if (Utils.isNetworkAvailable(getActivity())) {
                    new DateWiseSurveyResponse().execute();
                } else
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_right:
                if (!Utils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                    break;
                }
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    date = sdf.parse(currentDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // One calendar day forward.
                Calendar nextCal = Calendar.getInstance();
                nextCal.setTime(date);
                nextCal.add(Calendar.DATE, 1);
                currentDate = sdf.format(nextCal.getTimeInMillis());
                this.weekDayText.setText(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "EEEE"));
                dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "dd MMMM")));
                currentDate1 = sdf.format(new Date());
                if (currentDate1.equals(currentDate)) {
                    rightArrow.setEnabled(false);
                } else {
                    rightArrow.setEnabled(true);
                }
                if (Utils.isNetworkAvailable(getActivity())) {
                    new DateWiseSurveyResponse().execute();
                } else
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_sub_todays_entry:
                // saveAnswers writes savedAnswers into the database first because saveSurveysCall
                // builds its payload from database rows. After a day load that got a response the
                // list already holds the step-points entry, so it is empty only when no response
                // was read and nothing was tapped.
                if (savedAnswers.size() > 0) {
                    saveAnswers();
                    if (Utils.isNetworkAvailable(getActivity())) {
                        new saveSurveysCall().execute();
                    } else
                        Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "No Data for Save.", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Loads the answers and step points recorded for currentDate and redraws the rows, holding the
     * screen behind a non-cancelable dialog until it is done.
     */
    class DateWiseSurveyResponse extends AsyncTask<String, Void, String> {

        String responseBody;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // savedAnswers is cleared on the background thread before the request, so the previous
            // day's answers are dropped even if this load fails.
            savedAnswers.clear();
            database.delete();
            JSONObject object = null;
            // The parameters are written as unquoted key:value text and parsed by JSONObject; its
            // serialized form is appended to the endpoint, so the whole request travels in the URL
            // and nothing is written to the POST body.
            String jsoString = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID,
                    "") + ",apik:" + Constant.Apik + "," + "apip:" + Constant.Apip + "," +
                    "survey_id:" + Constant.Selected_ID + "," +
                    "challenge_id:" + challengeId + "," +
                    "date:" + currentDate + "}?debug=0";
            try {
                object = new JSONObject(jsoString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If parsing failed, object is null and toString throws inside the empty catch; url
            // stays empty, new URL then throws MalformedURLException, and the load ends with no
            // answers.
            String url = "";
            try {
                url = Constant.DATEWISE_SURVEY_RESPONSE + object.toString();
            } catch (Exception e) {
            }
            // The full URL carries the API credentials, so only the endpoint is logged
            Log.e("SURVEY_RESPONSE = ", Constant.DATEWISE_SURVEY_RESPONSE);

            try {
                URL object1 = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object1.openConnection();
                // 50 s each for connect and read.
                con.setReadTimeout(50000);
                con.setConnectTimeout(50000);
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.connect();

                int responseCode = con.getResponseCode();
                // Any status other than 200 leaves responseBody null, so nothing is parsed and no
                // answers are added.
                if (responseCode == 200) {
                    responseBody = Utils.readStream(con.getInputStream());
                }
                if (responseBody != null) {

                    Log.e("server_response ", "" + responseBody);
                    JSONObject object2 = new JSONObject(responseBody);
                    // optString gives "" for a missing key; onPostExecute turns that and "null"
                    // into "0".
                    weight = object2.optString("weight");
                    scorePoints = object2.optString("score_points");
                    // The previous day's step points are kept as an answer of their own
                    HashMap<String, String> scoreMap = new HashMap<>();
                    scoreMap.put("id", Constant.HYDRAWALK_PREVIOUD_ID);
                    // ans and score both carry the raw points; if the server sent none, the score
                    // here is "" or "null", which updateTotalScore skips, because this entry is
                    // added before onPostExecute normalizes scorePoints.
                    scoreMap.put("ans", scorePoints);
                    scoreMap.put("score", scorePoints);
                    scoreMap.put("type", "1");
                    savedAnswers.add(scoreMap);

                    // Each data item becomes an entry of the same shape the tap handler builds, so
                    // the rows drawn next highlight these answers.
                    JSONArray dataJson = object2.optJSONArray("data");
                    if (dataJson != null) {
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject optionObject = dataJson.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", optionObject.optString("question_id"));
                            map.put("ans", optionObject.optString("answer"));
                            map.put("score", optionObject.optString("score"));
                            map.put("type", optionObject.optString("type"));
                            savedAnswers.add(map);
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
         * Runs on the UI thread after savedAnswers is filled, so populateActivityViews can
         * highlight stored answers and updateTotalScore can sum them; both run even when the load
         * failed, drawing the questions with no selections.
         */
        @Override
        protected void onPostExecute(String responseBody) {
            super.onPostExecute(responseBody);
            progressDialog.dismiss();
            if (weight.equals(null) || weight.equals("") || weight.equals("null")) {
                weight = "0";
            }
            if (scorePoints.equals(null) || scorePoints.equals("") || scorePoints.equals("null")) {
                scorePoints = "0";
            }
            populateActivityViews();
            updateTotalScore();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Posts the answers held in the database for currentDate and, when the reply carries the
     * success message, shows the returned template.
     */
    class saveSurveysCall extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        String responseBody, message = "", templateHtml = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            // The GIF layer set up in init is the progress indicator for this call.
            loaderLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {

            // Rows come from database.getDataJdonData(), filled by saveAnswers, not from
            // savedAnswers directly.
            ArrayList arrayList = new ArrayList<>();
            for (int i = 0; i < database.getDataJdonData().size(); i++) {
                try {
                    arrayList.add(database.getDataJdonData().get(i));
                } catch (Exception e) {

                }
            }
            JSONObject object = null;
            // arrayList is joined through ArrayList.toString, which writes its elements between
            // brackets separated by a comma and a space; after serialization the spaces are
            // replaced by %20 so the URL holds none.
            String jsoString = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID,
                    "") + ",survey_id:" + Constant.Selected_ID + "," +
                    "apik:" + Constant.Apik + "," + "apip:" + Constant.Apip + "," +
                    "current_date:" + currentDate + "," + "challenge_id:" + challengeId + "," +
                    "data:" + arrayList + "}?debug=0";
            try {
                object = new JSONObject(jsoString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = "";
            try {
                url = Constant.SAVE_SURVEY + object.toString().replace(" ", "%20");
            } catch (Exception e) {
            }
            // The full URL carries the API credentials, so only the endpoint is logged
            Log.e("SaveSurveyURL= ", Constant.SAVE_SURVEY);

            try {


                URL object1 = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object1.openConnection();
                // No timeouts are set here, unlike the other two calls.
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.connect();

                int responseCode = con.getResponseCode();
                if (responseCode == 200) {
                    responseBody = Utils.readStream(con.getInputStream());
                }
                if (responseBody != null) {

                    JSONObject object2 = new JSONObject(responseBody);
                    message = object2.optString("Message");
                    templateHtml = object2.optString("template");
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
        protected void onPostExecute(String responseBody) {
            super.onPostExecute(responseBody);
            loaderLayout.setVisibility(View.GONE);
            // Success is recognised only by this exact text inside Message; any other reply,
            // including no reply at all, shows the retry toast.
            if (message.contains("Survey saved successfully.")) {
                templateLayout.setVisibility(View.VISIBLE);

                // An absent template ("null", empty or "[]") hides the WebView and lets surveyText
                // fill the layout.
                if (templateHtml.equals("null") || templateHtml.equals("") || templateHtml.equals("[]")) {
                    surveyWebView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    surveyText.setLayoutParams(params);
                } else {
                    surveyWebView.getSettings().setUseWideViewPort(true);
                    surveyWebView.getSettings().setLoadWithOverviewMode(true);
                    surveyWebView.setVisibility(View.VISIBLE);
                    // getDimension returns pixels, truncated to int and used as the WebView's
                    // default font size.
                    int fontSize = (int) getResources().getDimension(R.dimen.articleWebText);
                    surveyWebView.getSettings().setDefaultFontSize(fontSize);
                    surveyWebView.getSettings().setJavaScriptEnabled(true);
                    surveyWebView.loadDataWithBaseURL(null, templateHtml, "text/html", "UTF-8", null);
                }


            } else {
                Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the question definitions for Constant.Selected_ID and then starts
     * DateWiseSurveyResponse; the chain continues even when this fetch failed, leaving
     * surveyQuestions as it was.
     */
    class getSurveyCall extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        String responseBody;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            surveyItems.clear();
            JSONObject object = null;


            String jsoString = "{surveys_id:" + Constant.Selected_ID + "," +
                    "apik:" + Constant.Apik + "," + "apip:" + Constant.Apip + "}?debug=0";
            try {
                object = new JSONObject(jsoString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = "";
            try {
                url = Constant.SURVEY_DETAILS + object.toString().replace(" ", "%20");
            } catch (Exception e) {
            }
            // The full URL carries the API credentials, so only the endpoint is logged
            Log.e("SaveSurveyURL= ", Constant.SURVEY_DETAILS);

            try {


                URL object1 = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object1.openConnection();
                // 90 s each for connect and read, longer than the day load.
                con.setReadTimeout(90000);
                con.setConnectTimeout(90000);
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.connect();

                int responseCode = con.getResponseCode();
                if (responseCode == 200) {
                    responseBody = Utils.readStream(con.getInputStream());
                }
                if (responseBody != null) {
                    JSONObject object2 = new JSONObject(responseBody);
                    // optJSONArray returns null when the key is missing or not an array;
                    // populateActivityViews then draws no rows.
                    surveyQuestions = object2.optJSONArray("survey_questions");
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
        protected void onPostExecute(String responseBody) {
            super.onPostExecute(responseBody);
            // The dialog is dismissed before the next call shows its own.
            progressDialog.dismiss();
            if (Utils.isNetworkAvailable(getActivity())) {
                new DateWiseSurveyResponse().execute();
            } else
                Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Draws one row per question in surveyQuestions. Titles, question texts and icons are taken by
     * position i, so the server's order has to match the seven local entries; the step-points
     * question, matched by id, shows scorePoints instead of options. A null surveyQuestions throws
     * at length() into the outer catch, leaving the list empty.
     */
    void populateActivityViews() {
        // delete() is called on every redraw, and saveAnswers writes savedAnswers into the
        // database again before each save.
        database.delete();
        activityLayout.removeAllViews();
        try {
            if (surveyQuestions.length() > 0) {
                for (int i = 0; i < surveyQuestions.length(); i++) {
                    LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = li.inflate(R.layout.hydrawalk_raw_survey, null);
                    TextView activityNameText = view.findViewById(R.id.tv_activity_name);
                    ImageView activityImage = view.findViewById(R.id.iv_activity_image);
                    TextView questionText = view.findViewById(R.id.tv_activity_question);
                    LinearLayout numberLayout = view.findViewById(R.id.layout_number);
                    JSONObject surveyObject = surveyQuestions.optJSONObject(i);

                    // For an index past the seventh the list or array lookup throws inside this
                    // try; the catch swallows it and the row is still added with whatever was set
                    // before the throw.
                    try {
                        if (surveyObject.optString("id").equals(Constant.HYDRAWALK_PREVIOUD_ID)) {
                            numberLayout.setVisibility(View.GONE);
                            questionText.setText(scorePoints);
                        } else {
                            numberLayout.setVisibility(View.VISIBLE);
                            questionText.setText(activityQuestions.get(i));
                            JSONArray optionArray = surveyObject.optJSONArray("options");
                            if (optionArray != null) {
                                // survey_question_type_id becomes the type stored with each answer
                                // tapped in this row.
                                addOptionViews(optionArray, numberLayout, surveyObject.optString("id"), surveyObject.optString("survey_question_type_id"));
                            }
                        }

                        activityNameText.setText(activityTitles.get(i));
                        activityImage.setImageDrawable(getActivity().getResources().getDrawable(activityIcons[i]));
                    } catch (Exception e) {

                    }
                    activityLayout.addView(view);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes each saved answer to the local database as JSON for saveSurveysCall. Example: id
     * "12", ans "5", type "2" becomes an object with answer ["5"], questionid "12" and questn_type
     * "2"; if "12" is already in getAllQueId() its answer and JSON are updated, otherwise a new
     * DataBaseModel with two empty leading fields is added. The step-points entry is written the
     * same way.
     */
    void saveAnswers() {
        for (int i = 0; i < savedAnswers.size(); i++) {
            // The answer is wrapped in a one-element array.
            JSONArray ansArray = new JSONArray();
            ansArray.put(savedAnswers.get(i).get("ans"));
            try {
                JSONObject object = new JSONObject();
                object.put("answer", ansArray);
                object.put("questionid", savedAnswers.get(i).get("id"));
                object.put("questn_type", savedAnswers.get(i).get("type"));

                if (database.getAllQueId().contains(savedAnswers.get(i).get("id"))) {
                    database.updateAnswer(savedAnswers.get(i).get("ans"), savedAnswers.get(i).get("id"));
                    try {
                        database.updateJsonData(object.toString(),
                                savedAnswers.get(i).get("id"));
                    } catch (Exception e) {

                    }

                } else {
                    DataBaseModel dataBaseModel = new DataBaseModel("", "",
                            savedAnswers.get(i).get("id"), savedAnswers.get(i).get("type"),
                            savedAnswers.get(i).get("ans"), object.toString());
                    database.addData(dataBaseModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The total is recomputed from savedAnswers, which this method does not change.
        updateTotalScore();
    }
}
