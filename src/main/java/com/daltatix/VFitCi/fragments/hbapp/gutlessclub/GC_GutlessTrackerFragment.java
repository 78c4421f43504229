/*
 * Shows a daily checklist of ten questions for one day, scores the answers on the device and
 * submits them. init fills three index-aligned lists and an icon array, sets currentDate to today
 * and starts DateWiseSurveyResponse. That task loads the server's saved rows for currentDate into
 * surveyResponses and weightScore. rebuildActivityViews then draws one row per question and
 * replays those rows into QuestionAswerDatabase. Each tap or weight edit upserts one store row per
 * question id and calls updateTotalScore, which sums the stored answers into pointsText. The
 * submit button runs saveSurveysCall, which sends every stored JSON payload with currentDate and
 * shows the server's reply template; the store is wiped in init, before each fetch and at each
 * rebuild.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the two date arrows and the submit button. Its fields
 * are shared between the UI thread and the two AsyncTasks below, which fill them in the background
 * and read them back in onPostExecute.
 */
public class GC_GutlessTrackerFragment extends Fragment implements View.OnClickListener {

    /**
     * loaderLayout is shown while a submit is running. templateLayout is revealed only after a
     * successful save, holding either surveyWebView with the returned HTML or surveyText on its
     * own.
     */
    RelativeLayout loaderLayout,templateLayout;
    WebView surveyWebView;
    TextView surveyText;
    View rootView;
    /**
     * currentDate is always kept in "yyyy-MM-dd" form; it drives the header text and is sent to
     * both server calls. challengeId comes from the fragment arguments. weightScore holds the
     * server's "weight" value, reset to "0" when empty, and is the reference that the typed weight
     * is compared against when scoring.
     */
    String currentDate = "", challengeId = "", weightScore = "0";
    /**
     * The three lists are index-aligned: position i in each describes the same question, and
     * activityIcons follows the same order. Position 0 is the weight question with id "769", which
     * rebuildActivityViews and updateTotalScore handle apart from the others.
     */
    ArrayList<String> questionTitles = new ArrayList<>(), questionIds = new ArrayList<>(), questionDescriptions = new ArrayList<>();
    /**
     * Each map holds the keys "id", "ans" and "score", copied from one element of the server's
     * "data" array for the date being shown.
     */
    ArrayList<HashMap<String, String>> surveyResponses = new ArrayList<>();
    TextView dateMonthText, weekDayText, pointsText, noDataText, todaysEntryButton;
    ImageView leftArrow, rightArrow, loaderGif;
    LinearLayout activityContainer;
    /**
     * Local store keyed by question id; the code below keeps one row per id, holding the answer
     * text and the JSON payload later sent by saveSurveysCall.
     */
    QuestionAswerDatabase database;
    boolean dateChanged = false;
    /**
     * Drawable ids in the same order as questionIds, read by position in rebuildActivityViews.
     */
    int[] activityIcons;

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view: the left arrow, the right arrow and the submit
        // button.
        switch (v.getId()) {
            case R.id.iv_left:
                dateChanged = false;
                // The connection check comes before any date change, so an offline tap leaves the
                // date, header and rows exactly as they were.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A fresh "yyyy-MM-dd" formatter is made for each tap; parsing currentDate gives
                // local midnight of the shown day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d = null;
                try {
                    d = sdf.parse(currentDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Subtracting 24 * 60 * 60 * 1000 = 86,400,000 ms from that midnight moves back
                // one day, and formatting the result gives the earlier date string that replaces
                // currentDate.
                long prev = d.getTime() - (24 * 60 * 60 * 1000);
                currentDate = sdf.format(prev);
                // The header shows the weekday name and a "dd MMMM" form of the new date, both
                // derived from currentDate.
                weekDayText.setText(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "EEEE"));
                dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "dd MMMM")));
                // The right arrow is enabled only while the shown day is before today, compared as
                // formatted strings; landing on today's string disables it so the user cannot step
                // into the future.
                if (new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(currentDate)) {
                    rightArrow.setEnabled(false);
                } else {
                    rightArrow.setEnabled(true);
                }
                // Reloads the rows for the new date. Offline, the date does not move, so the rows
                // and the local store always belong to the day shown.
                if (Utils.isNetworkAvailable(getActivity()))
                    new DateWiseSurveyResponse().execute();
                else
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                break;
            // Moving forward mirrors the left arrow, but uses Calendar.add with one DATE unit
            // instead of a fixed count of milliseconds.
            case R.id.iv_right:
                if (!Utils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The formatter and the Date variable are reused from the left-arrow case, which
                // is legal because switch cases share one scope.
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                d = null;
                try {
                    d = sdf.parse(currentDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Calendar nextCal = Calendar.getInstance();
                nextCal.setTime(d);
                nextCal.add(Calendar.DATE, 1);
                prev = nextCal.getTimeInMillis();
                // currentDate now holds the next day in "yyyy-MM-dd" form and is used by the
                // header and the fetch below.
                currentDate = sdf.format(prev);
                weekDayText.setText(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "EEEE"));
                dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "dd MMMM")));
                // Once the new date equals today's formatted string, the right arrow is disabled
                // again.
                if (new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(currentDate)) {
                    rightArrow.setEnabled(false);
                } else {
                    rightArrow.setEnabled(true);
                }
                if (Utils.isNetworkAvailable(getActivity()))
                    new DateWiseSurveyResponse().execute();
                else
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                break;
            // Submitting needs a connection; offline, only a toast appears and the stored answers
            // stay in the local store.
            case R.id.tv_sub_todays_entry:
                if (Utils.isNetworkAvailable(getActivity()))
                    new saveSurveysCall().execute();
                else
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView because init looks up every child view through it.
        rootView = inflater.inflate(R.layout.fragment_gc_gutlesstracker, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the fragment's simple class name to the analytics helper on each resume.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init runs here, after the view exists, because it calls findViewById on rootView.
        init();
    }

    private void init() {
        // Without arguments challengeId keeps its initial "", and that value is what the server
        // calls send.
        Bundle b = getArguments();
        if (b != null)
            challengeId = b.getString("challenge_id");
        database = new QuestionAswerDatabase(getActivity());
        // Clearing the store first keeps answers from an earlier visit out of the total and out of
        // the next submit.
        database.delete();
        // The ids are listed in the same order as the titles, descriptions and icons below; "769",
        // the first, is the id updateTotalScore scores as a weight.
        questionIds.clear();
        questionIds.add("769");
        questionIds.add("775");
        questionIds.add("1252");
        questionIds.add("1255");
        questionIds.add("1246");
        questionIds.add("1253");
        questionIds.add("1254");
        questionIds.add("1251");
        questionIds.add("1247");
        questionIds.add("774");
        // Titles shown as each row's heading, in question order.
        questionTitles.clear();
        questionTitles.add("Weight");
        questionTitles.add("Water");
        questionTitles.add("Plate Size");
        questionTitles.add("Food before bed");
        questionTitles.add("Fibre");
        questionTitles.add("Alcohol");
        questionTitles.add("Movement");
        questionTitles.add("Exercise");
        questionTitles.add("Sleep");
        questionTitles.add("Non-hungry eating");

        // Row subtitles, again in question order; rebuildActivityViews loops over this list's
        // size, so it sets how many rows are drawn.
        questionDescriptions.clear();
        questionDescriptions.add("Enter todays weight");
        questionDescriptions.add("Consumed recommended amount of water");
        questionDescriptions.add("Ate meal with a smaller plate");
        questionDescriptions.add("Consumed no food 2 hours before bed time");
        questionDescriptions.add("Achieved fibre intake of 30 grams per day");
        questionDescriptions.add("Alcohol free days");
        questionDescriptions.add("Moved 10,000 per day");
        questionDescriptions.add("Exercised to sweat/huff and puff");
        questionDescriptions.add("Slept 7-8+ hours a night");
        questionDescriptions.add("Avoid non-hungry eating");

        // Ten icons, one per question position, read as activityIcons[m] for row m.
        activityIcons = new int[]{R.drawable.gc_at_weight, R.drawable.gc_at_water, R.drawable.gc_at_plate, R.drawable.gc_at_foodtime,
                R.drawable.gc_at_fibre, R.drawable.gc_at_alcohol, R.drawable.gc_at_movement, R.drawable.gc_at_excercise, R.drawable.gc_at_time
                , R.drawable.gc_at_plate};

        //hooks
        leftArrow = (ImageView) rootView.findViewById(R.id.iv_left);
        // View lookups into the inflated layout; each id must exist in the layout or the field
        // stays null.
        rightArrow = (ImageView) rootView.findViewById(R.id.iv_right);
        weekDayText = (TextView) rootView.findViewById(R.id.tv_week_day);
        dateMonthText = (TextView) rootView.findViewById(R.id.tv_date_month);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        pointsText = (TextView) rootView.findViewById(R.id.tv_points);
        activityContainer = (LinearLayout) rootView.findViewById(R.id.layout_activity);


        todaysEntryButton = (TextView) rootView.findViewById(R.id.tv_sub_todays_entry);
        // The loader overlay, the template area shown after a successful save, and the web and
        // text views inside it.
        loaderLayout = (RelativeLayout) rootView.findViewById(R.id.layout_loader);
        templateLayout = (RelativeLayout) rootView.findViewById(R.id.layout_template);
        surveyWebView = (WebView) rootView.findViewById(R.id.webview_for_survey);
        surveyText = (TextView) rootView.findViewById(R.id.tv_text);
        loaderGif = (ImageView) rootView.findViewById(R.id.loader_gif);
        // Wrapping the ImageView in a GlideDrawableImageViewTarget lets Glide play the animated
        // loader drawable; it is loaded once here and shows whenever loaderLayout is visible.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loaderGif);
        Glide.with(this).load(R.drawable.loading_save_survey2).into(imageViewTarget);

        // Today is formatted as "EEEE dd MMMM yyyy" and converted to "yyyy-MM-dd", the form every
        // later date step parses and formats.
        currentDate = new SimpleDateFormat("EEEE dd MMMM yyyy").format(new Date());
        currentDate = TrackingFragment.ChangeDateFormate(currentDate, "EEEE dd MMMM yyyy", "yyyy-MM-dd");
        dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "dd MMMM")));
        weekDayText.setText(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "EEEE"));
        // The screen opens on today, so there is no later day to move to and the right arrow
        // starts disabled.
        rightArrow.setEnabled(false);

        // First load of today's saved answers; offline, no rows are drawn until a later fetch
        // succeeds.
        if (Utils.isNetworkAvailable(getActivity()))
            new DateWiseSurveyResponse().execute();
        else
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();

        //click
        leftArrow.setOnClickListener(this);
        // Listeners are attached last, after the fields they touch are set.
        rightArrow.setOnClickListener(this);
        todaysEntryButton.setOnClickListener(this);
    }

    /**
     * View.setBackground, used for every option cell below, needs API level 16.
     */
    @RequiresApi(api = 16)
    void rebuildActivityViews() {
        // Wiping the store first means only answers replayed from surveyResponses below remain; a
        // question with no server row has no store row and adds nothing to the total.
        database.delete();
        // Removes the previous day's rows before the new ones are added.
        activityContainer.removeAllViews();
        if (questionDescriptions.size() > 0) {
            // Loops over the ten questions; questionTitles, questionIds and activityIcons must
            // each be at least as long as questionDescriptions.
            for (int index = 0; index < questionDescriptions.size(); index++) {
                // Final copy of the index so the listeners created in this pass keep their own
                // question position.
                final int m = index;
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each row is inflated without a parent and attached at the end of the pass with
                // addView.
                View popupView = layoutInflater.inflate(R.layout.raw_gc_activity_tracker, null);
                TextView tv_activity_name, tv_activity_question, tv_one, tv_two, tv_three, tv_four, tv_five, tv_six, tv_seven, tv_eight;
                ImageView iv_activity_image;
                EditText edt_enter_data;
                LinearLayout layout_number;
                // The eight option cells are final so the anonymous click listeners below can
                // capture them.
                final RelativeLayout layout_one, layout_two, layout_three, layout_four, layout_five, layout_six, layout_seven, layout_eight;

                //hooks
                tv_activity_name = (TextView) popupView.findViewById(R.id.tv_activity_name);
                iv_activity_image = (ImageView) popupView.findViewById(R.id.iv_activity_image);
                tv_activity_question = (TextView) popupView.findViewById(R.id.tv_activity_question);
                edt_enter_data = (EditText) popupView.findViewById(R.id.edt_enter_data);
                layout_number = (LinearLayout) popupView.findViewById(R.id.layout_number);
                layout_one = (RelativeLayout) popupView.findViewById(R.id.layout_one);
                layout_two = (RelativeLayout) popupView.findViewById(R.id.layout_two);
                layout_three = (RelativeLayout) popupView.findViewById(R.id.layout_three);
                layout_four = (RelativeLayout) popupView.findViewById(R.id.layout_four);
                layout_five = (RelativeLayout) popupView.findViewById(R.id.layout_five);
                layout_six = (RelativeLayout) popupView.findViewById(R.id.layout_six);
                layout_seven = (RelativeLayout) popupView.findViewById(R.id.layout_seven);
                layout_eight = (RelativeLayout) popupView.findViewById(R.id.layout_eight);
                tv_one = (TextView) popupView.findViewById(R.id.tv_one);
                tv_two = (TextView) popupView.findViewById(R.id.tv_two);
                tv_three = (TextView) popupView.findViewById(R.id.tv_three);
                tv_four = (TextView) popupView.findViewById(R.id.tv_four);
                tv_five = (TextView) popupView.findViewById(R.id.tv_five);
                tv_six = (TextView) popupView.findViewById(R.id.tv_six);
                tv_seven = (TextView) popupView.findViewById(R.id.tv_seven);
                tv_eight = (TextView) popupView.findViewById(R.id.tv_eight);

                // The row's heading, subtitle and icon all come from position m of the aligned
                // lists.
                tv_activity_name.setText(questionTitles.get(m));
                tv_activity_question.setText(questionDescriptions.get(m));
                iv_activity_image.setImageDrawable(getActivity().getResources().getDrawable(activityIcons[m]));

                // Row 0 (weight) takes free text in edt_enter_data; every other row uses the
                // eight-cell picker instead.
                if (m == 0) {
                    edt_enter_data.setVisibility(View.VISIBLE);
                    layout_number.setVisibility(View.GONE);
                } else {
                    edt_enter_data.setVisibility(View.GONE);
                    layout_number.setVisibility(View.VISIBLE);
                }

                // Replays the server's rows for this question by matching ids; if several rows
                // share the id, each is applied in turn and the last one decides the final state.
                for (int i = 0; i < surveyResponses.size(); i++) {
                    if (questionIds.get(m).equals(surveyResponses.get(i).get("id"))) {
                        // The TextWatcher is attached only further down, so this setText fires
                        // nothing and the store write for the weight is done by hand here.
                        if (m == 0) {
                            edt_enter_data.setText(surveyResponses.get(i).get("ans"));
                            // An empty weight is stored as "0".
                            String answer = edt_enter_data.getText().toString().length() > 0 ? edt_enter_data.getText().toString() : "0";
                            JSONObject josInfoItemData;
                            // The weight payload has the shape
                            // {"answer":[value],"questionid":id,"questn_type":"1"}, with the
                            // answer wrapped in an array, unlike the picker payload built in
                            // saveAnswer.
                            JSONArray ansArray = new JSONArray();
                            ansArray.put(answer);
                            josInfoItemData = null;
                            try {
                                josInfoItemData = new JSONObject();
                                josInfoItemData.put("answer", ansArray);
                                josInfoItemData.put("questionid", questionIds.get(m));
                                josInfoItemData.put("questn_type", "1");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // Upsert by question id: an existing row gets its answer and JSON
                            // replaced, otherwise a new row is added, so the store keeps one row
                            // per question.
                            if (database.getAllQueId().contains(questionIds.get(m))) {
                                database.updateAnswer(answer, questionIds.get(m));
                                try {
                                    database.updateJsonData(josInfoItemData.toString(), questionIds.get(m));
                                } catch (Exception ignored) {
                                }
                            } else {
                                database.addData(new DataBaseModel("", "", questionIds.get(m), "1", answer, josInfoItemData.toString()));
                            }
                        } else {
                            // Scores are compared as exact strings "0.00" through "7.00", each
                            // picking one cell: "0.00" the first, "7.00" the eighth. Any other
                            // text, such as "3" or "2.50", highlights no cell and stores nothing
                            // for the row.
                            if (surveyResponses.get(i).get("score").equals("0.00")) {
                                // The chosen cell gets blue_bg with white text and the other seven
                                // get the outlined background with dark text, the same look a tap
                                // produces.
                                layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                                tv_one.setTextColor(Color.WHITE);
                                layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_two.setTextColor(Color.parseColor("#14355E"));
                                layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_three.setTextColor(Color.parseColor("#14355E"));
                                layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_four.setTextColor(Color.parseColor("#14355E"));
                                layout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_five.setTextColor(Color.parseColor("#14355E"));
                                layout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_six.setTextColor(Color.parseColor("#14355E"));
                                layout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_seven.setTextColor(Color.parseColor("#14355E"));
                                layout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_eight.setTextColor(Color.parseColor("#14355E"));
                                // Stores the score's whole number as the answer, which also
                                // refreshes pointsText.
                                saveAnswer("0", questionIds.get(m));
                            } else if (surveyResponses.get(i).get("score").equals("1.00")) {
                                layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_one.setTextColor(Color.parseColor("#14355E"));
                                layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                                tv_two.setTextColor(Color.WHITE);
                                layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_three.setTextColor(Color.parseColor("#14355E"));
                                layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_four.setTextColor(Color.parseColor("#14355E"));
                                layout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_five.setTextColor(Color.parseColor("#14355E"));
                                layout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_six.setTextColor(Color.parseColor("#14355E"));
                                layout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_seven.setTextColor(Color.parseColor("#14355E"));
                                layout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_eight.setTextColor(Color.parseColor("#14355E"));
                                // Score "1.00" selects the second cell and stores "1"; each branch
                                // below moves the highlight one cell to the right and stores the
                                // next digit.
                                saveAnswer("1", questionIds.get(m));
                            } else if (surveyResponses.get(i).get("score").equals("2.00")) {
                                layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_one.setTextColor(Color.parseColor("#14355E"));
                                layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_two.setTextColor(Color.parseColor("#14355E"));
                                layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                                tv_three.setTextColor(Color.WHITE);
                                layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_four.setTextColor(Color.parseColor("#14355E"));
                                layout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_five.setTextColor(Color.parseColor("#14355E"));
                                layout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_six.setTextColor(Color.parseColor("#14355E"));
                                layout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_seven.setTextColor(Color.parseColor("#14355E"));
                                layout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_eight.setTextColor(Color.parseColor("#14355E"));
                                saveAnswer("2", questionIds.get(m));
                            } else if (surveyResponses.get(i).get("score").equals("3.00")) {
                                layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_one.setTextColor(Color.parseColor("#14355E"));
                                layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_two.setTextColor(Color.parseColor("#14355E"));
                                layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_three.setTextColor(Color.parseColor("#14355E"));
                                layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                                tv_four.setTextColor(Color.WHITE);
                                layout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_five.setTextColor(Color.parseColor("#14355E"));
                                layout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_six.setTextColor(Color.parseColor("#14355E"));
                                layout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_seven.setTextColor(Color.parseColor("#14355E"));
                                layout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_eight.setTextColor(Color.parseColor("#14355E"));
                                saveAnswer("3", questionIds.get(m));
                            } else if (surveyResponses.get(i).get("score").equals("4.00")) {
                                layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_one.setTextColor(Color.parseColor("#14355E"));
                                layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_two.setTextColor(Color.parseColor("#14355E"));
                                layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_three.setTextColor(Color.parseColor("#14355E"));
                                layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_four.setTextColor(Color.parseColor("#14355E"));
                                layout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                                tv_five.setTextColor(Color.WHITE);
                                layout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_six.setTextColor(Color.parseColor("#14355E"));
                                layout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_seven.setTextColor(Color.parseColor("#14355E"));
                                layout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_eight.setTextColor(Color.parseColor("#14355E"));
                                saveAnswer("4", questionIds.get(m));
                            } else if (surveyResponses.get(i).get("score").equals("5.00")) {
                                layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_one.setTextColor(Color.parseColor("#14355E"));
                                layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_two.setTextColor(Color.parseColor("#14355E"));
                                layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_three.setTextColor(Color.parseColor("#14355E"));
                                layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_four.setTextColor(Color.parseColor("#14355E"));
                                layout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_five.setTextColor(Color.parseColor("#14355E"));
                                layout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                                tv_six.setTextColor(Color.WHITE);
                                layout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_seven.setTextColor(Color.parseColor("#14355E"));
                                layout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_eight.setTextColor(Color.parseColor("#14355E"));
                                saveAnswer("5", questionIds.get(m));
                            } else if (surveyResponses.get(i).get("score").equals("6.00")) {
                                layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_one.setTextColor(Color.parseColor("#14355E"));
                                layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_two.setTextColor(Color.parseColor("#14355E"));
                                layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_three.setTextColor(Color.parseColor("#14355E"));
                                layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_four.setTextColor(Color.parseColor("#14355E"));
                                layout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_five.setTextColor(Color.parseColor("#14355E"));
                                layout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_six.setTextColor(Color.parseColor("#14355E"));
                                layout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                                tv_seven.setTextColor(Color.WHITE);
                                layout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_eight.setTextColor(Color.parseColor("#14355E"));
                                saveAnswer("6", questionIds.get(m));
                            } else if (surveyResponses.get(i).get("score").equals("7.00")) {
                                layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_one.setTextColor(Color.parseColor("#14355E"));
                                layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_two.setTextColor(Color.parseColor("#14355E"));
                                layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_three.setTextColor(Color.parseColor("#14355E"));
                                layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_four.setTextColor(Color.parseColor("#14355E"));
                                layout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_five.setTextColor(Color.parseColor("#14355E"));
                                layout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_six.setTextColor(Color.parseColor("#14355E"));
                                layout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                                tv_seven.setTextColor(Color.parseColor("#14355E"));
                                layout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                                tv_eight.setTextColor(Color.WHITE);
                                // Score "7.00" selects the last cell and stores "7", the highest
                                // value a picker row can add to the total.
                                saveAnswer("7", questionIds.get(m));
                            }
                        }
                    }
                }

                // Copies captured by the listeners below; each listener holds only its own row's
                // views, so a tap recolours just that row.
                final TextView finalTv_five = tv_five, finalTv_four = tv_four, finalTv_seven = tv_seven, finalTv_eight = tv_eight, finalTv_six = tv_six;
                final RelativeLayout finalLayout_five = layout_five, finalLayout_seven = layout_seven, finalLayout_eight = layout_eight, finalLayout_six = layout_six;
                // Each cell's listener recolours all eight cells and saves the digit matching the
                // cell's position, 0 for the first through 7 for the eighth, for this row's
                // question id.
                layout_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                        tv_one.setTextColor(Color.WHITE);
                        layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_two.setTextColor(Color.parseColor("#14355E"));
                        layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_three.setTextColor(Color.parseColor("#14355E"));
                        layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_four.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_five.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_six.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_seven.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_eight.setTextColor(Color.parseColor("#14355E"));
                        saveAnswer("0", questionIds.get(m));
                    }
                });
                // Second cell: highlights itself and stores "1".
                layout_two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_one.setTextColor(Color.parseColor("#14355E"));
                        layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                        tv_two.setTextColor(Color.WHITE);
                        layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_three.setTextColor(Color.parseColor("#14355E"));
                        layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_four.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_five.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_six.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_seven.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_eight.setTextColor(Color.parseColor("#14355E"));
                        saveAnswer("1", questionIds.get(m));
                    }
                });
                // Third cell: highlights itself and stores "2".
                layout_three.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_one.setTextColor(Color.parseColor("#14355E"));
                        layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_two.setTextColor(Color.parseColor("#14355E"));
                        layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                        tv_three.setTextColor(Color.WHITE);
                        layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_four.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_five.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_six.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_seven.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_eight.setTextColor(Color.parseColor("#14355E"));
                        saveAnswer("2", questionIds.get(m));
                    }
                });
                // Fourth cell: highlights itself and stores "3".
                layout_four.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_one.setTextColor(Color.parseColor("#14355E"));
                        layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_two.setTextColor(Color.parseColor("#14355E"));
                        layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_three.setTextColor(Color.parseColor("#14355E"));
                        layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                        finalTv_four.setTextColor(Color.WHITE);
                        finalLayout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_five.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_six.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_seven.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_eight.setTextColor(Color.parseColor("#14355E"));
                        saveAnswer("3", questionIds.get(m));
                    }
                });
                // Fifth cell: highlights itself and stores "4".
                layout_five.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_one.setTextColor(Color.parseColor("#14355E"));
                        layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_two.setTextColor(Color.parseColor("#14355E"));
                        layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_three.setTextColor(Color.parseColor("#14355E"));
                        layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_four.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                        finalTv_five.setTextColor(Color.WHITE);
                        finalLayout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_six.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_seven.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_eight.setTextColor(Color.parseColor("#14355E"));
                        saveAnswer("4", questionIds.get(m));
                    }
                });
                // Sixth cell: highlights itself and stores "5".
                layout_six.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_one.setTextColor(Color.parseColor("#14355E"));
                        layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_two.setTextColor(Color.parseColor("#14355E"));
                        layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_three.setTextColor(Color.parseColor("#14355E"));
                        layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_four.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_five.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                        finalTv_six.setTextColor(Color.WHITE);
                        finalLayout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_seven.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_eight.setTextColor(Color.parseColor("#14355E"));
                        saveAnswer("5", questionIds.get(m));
                    }
                });
                // Seventh cell: highlights itself and stores "6".
                layout_seven.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_one.setTextColor(Color.parseColor("#14355E"));
                        layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_two.setTextColor(Color.parseColor("#14355E"));
                        layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_three.setTextColor(Color.parseColor("#14355E"));
                        layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_four.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_five.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_six.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                        finalTv_seven.setTextColor(Color.WHITE);
                        finalLayout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_eight.setTextColor(Color.parseColor("#14355E"));
                        saveAnswer("6", questionIds.get(m));
                    }
                });
                // Eighth cell: highlights itself and stores "7".
                layout_eight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_one.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_one.setTextColor(Color.parseColor("#14355E"));
                        layout_two.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_two.setTextColor(Color.parseColor("#14355E"));
                        layout_three.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        tv_three.setTextColor(Color.parseColor("#14355E"));
                        layout_four.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_four.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_five.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_five.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_six.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_six.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.edittxt_blue_white));
                        finalTv_seven.setTextColor(Color.parseColor("#14355E"));
                        finalLayout_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                        finalTv_eight.setTextColor(Color.WHITE);
                        saveAnswer("7", questionIds.get(m));
                    }
                });
                // Every change to the weight text rewrites the store row and the total, so the
                // points follow each keystroke.
                edt_enter_data.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Clearing the field stores "0"; otherwise the full current text is
                        // stored, with the same payload shape the replay above uses.
                        String answer = s.length() > 0 ? edt_enter_data.getText().toString() : "0";
                        JSONObject josInfoItemData;
                        JSONArray ansArray = new JSONArray();
                        ansArray.put(answer);
                        josInfoItemData = null;
                        try {
                            josInfoItemData = new JSONObject();
                            josInfoItemData.put("answer", ansArray);
                            josInfoItemData.put("questionid", questionIds.get(m));
                            josInfoItemData.put("questn_type", "1");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Same upsert by question id as in the replay, keeping a single weight
                        // row.
                        if (database.getAllQueId().contains(questionIds.get(m))) {
                            database.updateAnswer(answer, questionIds.get(m));
                            try {
                                database.updateJsonData(josInfoItemData.toString(), questionIds.get(m));
                            } catch (Exception ignored) {
                            }
                        } else {
                            database.addData(new DataBaseModel("", "", questionIds.get(m), "1", answer, josInfoItemData.toString()));
                        }
                        // Rescoring after each edit moves pointsText as the typed weight crosses
                        // each band in updateTotalScore.
                        updateTotalScore();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // The finished row is appended below the rows already added in this pass.
                activityContainer.addView(popupView);
            }
        }
    }

    /**
     * Builds the picker payload {"answer":value,"questionid":id,"questn_type":"9"}, with a plain
     * answer string, upserts it by question id and refreshes the total. Repeated taps on one row
     * replace that row's answer, so each question counts once.
     */
    void saveAnswer(String answer, String queId) {
        JSONObject josInfoItemData;
        josInfoItemData = null;
        try {
            josInfoItemData = new JSONObject();
            josInfoItemData.put("answer", answer);
            josInfoItemData.put("questionid", queId);
            josInfoItemData.put("questn_type", "9");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Membership in the stored id list decides update versus insert.
        if (database.getAllQueId().contains(queId)) {
            database.updateAnswer(answer, queId);
            try {
                database.updateJsonData(josInfoItemData.toString(), queId);
            } catch (Exception ignored) {
            }
        } else {
            database.addData(new DataBaseModel("", "", queId, "9", answer, josInfoItemData.toString()));
        }
        // Every stored change ends by recomputing pointsText from the whole store.
        updateTotalScore();
    }

    /**
     * Sums one value per stored row: the weight row is turned into 0 to 7 points from how far the
     * typed weight is below weightScore, and every other row's answer is read as an integer. With
     * all ten rows at 7 the total is 70.
     */
    void updateTotalScore() {
        int sum = 0;
        // Walks every stored row; rows are read back by position from getAllData.
        for (int i = 0; i < database.getAllData().size(); i++) {
            try {
                int value;
                // Only the weight question id gets band scoring; all others are counted at face
                // value.
                if (((DataBaseModel) database.getAllData().get(i)).getQues_id().equals("769")) {
                    double score;
                    try {
                        // A missing or non-numeric weight on either side leaves score at 0, so the
                        // weight row adds nothing instead of aborting the total. The drop is rounded
                        // to hundredths, so a drop of exactly 0.3 or 0.4 kg meets its range.
                        score = Math.round((Double.parseDouble(weightScore) - Double.parseDouble(((DataBaseModel) database.getAllData().get(i)).getQue_answer())) * 100) / 100.0;
                    } catch (Exception e) {
                        score = 0;
                    }
                    // Logs the rounded drop and, below, the points it maps to.
                    Log.e("score ", "" + score);
                    // Maps the drop below the server weight to 0..7 points. Example: weightScore
                    // "80" and answer "79.5" give score 0.5, which is 5 points. Answer "79" gives
                    // score 1, which is 7 points. Answer "80.5" gives -0.5, which is 0 points.
                    if (score <= 0) {
                        value = 0;
                    } else if (score > 0 && score <= 0.1)
                        value = 1;
                    else if (score > 0.1 && score <= 0.2)
                        value = 2;
                    else if (score > 0.2 && score <= 0.3)
                        value = 3;
                    else if (score > 0.3 && score <= 0.4)
                        value = 4;
                    else if (score > 0.4 && score <= 0.5)
                        value = 5;
                    else if (score > 0.5 && score < 1)
                        value = 6;
                    else if (score >= 1)
                        value = 7;
                    else
                        value = 0;
                    Log.e("value ", "" + value);
                } else
                    value = Integer.parseInt(((DataBaseModel) database.getAllData().get(i)).getQue_answer());
                // A row whose lookup throws IndexOutOfBoundsException is skipped by the catch
                // below and adds nothing.
                sum = sum + value;
            } catch (IndexOutOfBoundsException e) {

            }
        }
        // Shows the sum; an empty store shows "0".
        pointsText.setText("" + sum);
    }

    /**
     * Loads the answers saved on the server for currentDate together with the reference weight,
     * then rebuilds the rows from them on the UI thread.
     */
    class DateWiseSurveyResponse extends AsyncTask<String, Void, String> {

        /**
         * Modal dialog that stays up for the whole fetch.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot tap arrows or submit while the rows are being
            // reloaded.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Needs API 16 because it calls rebuildActivityViews.
         */
        @RequiresApi(api = 16)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // optString gives "" for a missing "weight" key and the text "null" for a JSON null;
            // both fall back to "0" so the weight comparison has a number.
            if (weightScore.equals(null) || weightScore.equals("") || weightScore.equals("null")) {
                weightScore = "0";
            }
            // rebuildActivityViews only rescores when it replays a row; the explicit
            // updateTotalScore call resets pointsText to 0 on a day with no saved answers.
            rebuildActivityViews();
            updateTotalScore();
        }

        @Override
        protected String doInBackground(String... params) {
            // Old rows and stored answers are dropped before the request, so a failed request
            // leaves every row blank and the total at 0.
            surveyResponses.clear();
            database.delete();

            // The endpoint base; the request parameters are appended to it as JSON text below.
            String stringUrl = Constant.DATEWISE_SURVEY_RESPONSE;
            JSONObject jsonObj = null;
            String url = "";
            HttpURLConnection con;

            // The parameters are written as unquoted key:value text and parsed by JSONObject,
            // which re-serializes them with quotes in the next step.
            String sb = "{" +
                    "user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," +
                    "apik:" + Constant.Apik + "," +
                    "apip:" + Constant.Apip + "," +
                    "survey_id:" + Constant.Selected_ID + "," +
                    "challenge_id:" + challengeId + "," +
                    "date:" + currentDate +
                    "}?debug=0";
            // If parsing fails, jsonObj stays null, url stays "", and new URL("") below throws
            // MalformedURLException, which is caught; the task then ends with no rows.
            try {
                jsonObj = new JSONObject(sb);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // The whole parameter object goes into the URL itself.
                url = stringUrl + jsonObj.toString();
            } catch (Exception ignored) {
            }

            // only the base address is logged; the full request carries the API credentials
            Log.e("SURVEY_RESPONSE = ", stringUrl);

            try {
                java.net.URL url2 = new URL(url);

                con = (HttpURLConnection) url2
                        .openConnection();

                // Both the connect and read timeouts are 50 seconds; a timeout surfaces as an
                // IOException and is caught below.
                con.setReadTimeout(50000);
                con.setConnectTimeout(50000);
                con.setDoOutput(true);
                con.setDoInput(true);
                // Nothing is written to the output stream, so the POST carries all its data in the
                // URL.
                con.setRequestMethod("POST");
                con.connect();

                int responseCode = con.getResponseCode();
                String server_response = null;

                // Any status other than 200 leaves server_response null, and nothing is parsed.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    server_response = Utils.readStream((con.getInputStream()));
                }

                if (server_response != null) {
                    Log.e("server_response ", "" + server_response);
                    JSONObject object = new JSONObject(server_response);
                    // The server's reference weight, against which the typed weight is scored.
                    weightScore = object.optString("weight");
                    // Each element of "data" becomes one map of question_id, answer and score; a
                    // missing "data" array leaves surveyResponses empty.
                    JSONArray dataArr = object.optJSONArray("data");
                    if (dataArr != null) {
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject item = dataArr.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", item.optString("question_id"));
                            map.put("ans", item.optString("answer"));
                            map.put("score", item.optString("score"));
                            surveyResponses.add(map);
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
            // The return value is unused; onPostExecute reads the fields filled here.
            return null;
        }
    }

    /**
     * Submits every stored answer payload for currentDate and shows the template the server
     * returns on success.
     */
    class saveSurveysCall extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        /**
         * Filled from the server reply in the background and read in onPostExecute; both stay ""
         * when the request or parsing fails.
         */
        String message = "", templateHtml = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The visible busy indicator is loaderLayout with its animated image, shown here and
            // hidden when the task ends.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            loaderLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loaderLayout.setVisibility(View.GONE);
            // Success is detected by the exact phrase appearing in the reply's "Message"; anything
            // else, including an empty message after a failed call, shows the error toast.
            if (message.contains("Survey saved successfully.")) {
                templateLayout.setVisibility(View.VISIBLE);
                // With no template ("", "null" or "[]"), the web view is hidden and surveyText is
                // stretched to fill the template area.
                if (templateHtml.equals("null") || templateHtml.equals("") || templateHtml.equals("[]")) {
                    surveyWebView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    surveyText.setLayoutParams(params);
                } else {
                    // Wide viewport and overview mode make the HTML fit the view width.
                    surveyWebView.getSettings().setUseWideViewPort(true);
                    surveyWebView.getSettings().setLoadWithOverviewMode(true);
                    surveyWebView.setVisibility(View.VISIBLE);
                    // The dimension resource is read in pixels, cut to an int and used as the web
                    // view's default font size.
                    int webTextSize = (int) getResources().getDimension(R.dimen.articleWebText);
                    surveyWebView.getSettings().setDefaultFontSize(webTextSize);
                    surveyWebView.getSettings().setJavaScriptEnabled(true);
                    // The template is loaded as inline HTML with a null base URL.
                    surveyWebView.loadDataWithBaseURL(null, templateHtml, "text/html", "UTF-8", null);
                }
            } else {
                Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Copies each stored JSON payload, one per answered question id; a failed read for one
            // entry is skipped.
            ArrayList<Object> list = new ArrayList<>();
            for (int k = 0; k < database.getDataJdonData().size(); k++) {
                try {
                    list.add(database.getDataJdonData().get(k));
                } catch (Exception e) {

                }
            }
            String stringUrl = Constant.SAVE_SURVEY;
            JSONObject jsonObj = null;
            String url = "";
            HttpURLConnection con;
            // ArrayList.toString joins the elements' text inside brackets with ", " between them,
            // so "data" becomes an array once the parameter text is parsed, provided each element
            // prints as JSON.
            String sb = "{" +
                    "user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," +
                    "survey_id:" + Constant.Selected_ID + "," +
                    "apik:" + Constant.Apik + "," +
                    "apip:" + Constant.Apip + "," +
                    "current_date:" + currentDate + "," +
                    "challenge_id:" + challengeId + "," +
                    "data:" + list +
                    "}?debug=0";
            // A parse failure leaves jsonObj null and url "", which makes new URL fail and the
            // catch below leaves message empty.
            try {
                jsonObj = new JSONObject(sb);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Spaces in the serialized parameters become %20 before the text is put into the
                // URL.
                url = stringUrl + jsonObj.toString().replace(" ", "%20");
            } catch (Exception ignored) {
            }

            // only the base address is logged; the full request carries the API credentials
            Log.e("SaveSur veyURL= ", stringUrl);

            try {
                java.net.URL url2 = new URL(url);

                con = (HttpURLConnection) url2
                        .openConnection();

                // Unlike the fetch, no timeouts are set here, so the connection's defaults apply.
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.connect();

                int responseCode = con.getResponseCode();
                String server_response = null;

                // Only a 200 reply is read; any other status leaves message empty, which ends in
                // the error toast.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    server_response = Utils.readStream((con.getInputStream()));
                }

                if (server_response != null) {
                    JSONObject obj = new JSONObject(server_response);
                    // The reply's "Message" decides success and "template" holds the HTML shown
                    // after saving.
                    message = obj.optString("Message");
                    templateHtml = obj.optString("template");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The return value is unused; onPostExecute works from message and templateHtml.
            return null;
        }
    }
}
