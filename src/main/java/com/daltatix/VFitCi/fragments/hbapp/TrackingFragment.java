/*
 * Shows a per-day tracking screen where the user picks a day on a calendar and enters a current
 * value for each goal metric. When online, setGoalsList refreshes the goal table, then starts
 * getTrackingListCall, which stores that day's values; when it finishes, TextAreaType builds the
 * rows. Edits are written to the goal table as the user types. The save action sends them through
 * SaveCurrentValueCall, or, when offline, writes them to the tracking table and queues the request
 * for later sync. selectedDate, in yyyy-MM-dd form, is the key all these steps share, and
 * lastLoadedDate stops a day that was already fetched from loading again.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.db.QuestionAswerDatabase;
import com.daltatix.VFitCi.fragments.hbapp.db.SurveyDataBase;
import com.daltatix.VFitCi.fragments.hbapp.db.TrackingDatabase;
import com.daltatix.VFitCi.fragments.hbapp.model.SetGoalsModel;
import com.daltatix.VFitCi.fragments.hbapp.model.TrackingDateWiseModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.svg.SvgDecoder;
import com.daltatix.VFitCi.utility.svg.SvgDrawableTranscoder;
import com.daltatix.VFitCi.utility.svg.SvgSoftwareLayerSetter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking Screen
 */

public class TrackingFragment extends Fragment implements View.OnClickListener {

    View rootView;
    MaterialCalendarView calendarView;
    TrackingDatabase trackingDatabase;
    QuestionAswerDatabase questionAnswerDatabase;
    SurveyDataBase surveyDatabase;
    ScrollView dataScrollView,calendarScrollView;
    TextView chooseDateText,selectedDateText,currentValueText,backText,closeButton;
    /**
     * Holds the chosen day as yyyy-MM-dd; it is the key for the tracking table rows and for the
     * added_date sent in every request.
     */
    String  selectedDate;
    ProgressDialog progressDialog;
    FragmentActivity activity;
    /**
     * Day whose values were last requested from the server; refreshList compares it with
     * selectedDate so that picking the same day again does not reload.
     */
    String lastLoadedDate = "";
    /**
     * Glide request set up to decode SVG streams into PictureDrawable; TextAreaType rebuilds it
     * for each goal whose image path contains ".svg".
     */
    private GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder;
    RelativeLayout calendarLayout;
    public TrackingFragment() {
        // Required empty public constructor
    }

    /**
     * Parses strDate with the first pattern and prints it with the second, both in the default
     * locale; for example a weekday name, two-digit day, full month name and four-digit year
     * becomes four-digit year, month and day joined by dashes. On a parse failure the trace is
     * printed and null is returned.
     */
    public static String ChangeDateFormate(String strDate, String fromFormate, String toFormate) {
        SimpleDateFormat sdf,sdf1;
        String ouputDate = null;
        try {
            sdf = new SimpleDateFormat(fromFormate);
            sdf1 = new SimpleDateFormat(toFormate);
            ouputDate = sdf1.format(sdf.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ouputDate;
    }

    /**
     * Builds the list of goal rows shown in dataScrollView from the goal table, one inflated row
     * per goal. Each row shows the goal's image, name, initial value, target and end date, plus an
     * editable current value for selectedDate.
     */
    public void TextAreaType(final Context context) {
        final ArrayList<SetGoalsModel> list = new ArrayList<SetGoalsModel>();

        // Takes a snapshot of the goal table; rows are built from this list, not from later
        // database reads.
        list.addAll(questionAnswerDatabase.getAllGoal());

        // A single vertical container holds every row, because dataScrollView, being a ScrollView,
        // accepts only one direct child.
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams editTextMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(editTextMargin);
        layout.setOrientation(LinearLayout.VERTICAL);

        for (final SetGoalsModel model : list) {
            View view = LayoutInflater.from(context).inflate(R.layout.raw_set_trcking, layout, false);
            ImageView iv_logo = (ImageView) view.findViewById(R.id.setgoal_iv_logo);
            TextView tv_title = (TextView) view.findViewById(R.id.setgoal_tv_title);
            TextView edt_value = (TextView) view.findViewById(R.id.setgoal_edt_initial);
            TextView edt_goal = (TextView) view.findViewById(R.id.setgoal_edt_goal);
            TextView tv_endtime = (TextView) view.findViewById(R.id.setgoal_tv_endtime);
            final EditText edt_currentValue = (EditText) view.findViewById(R.id.setgoal_edt_currentvalue);
            tv_endtime.setVisibility(View.VISIBLE);
            edt_currentValue.setVisibility(View.VISIBLE);
            // The image is skipped when the stored text is the literal "null" or empty, so the row
            // keeps whatever the layout gives the ImageView.
            if (!model.getImage().equals("null") && !model.getImage().equals("")) {
                // SVG files go through the Glide SVG pipeline, because a plain bitmap loader
                // cannot draw them. Other images use Picasso. Both fall back to the app logo on
                // error.
                if (model.getImage().contains(".svg")) {
                    requestBuilder = Glide.with(context)
                            .using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                            .from(Uri.class)
                            .as(SVG.class)
                            .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                            .sourceEncoder(new StreamEncoder())
                            .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                            .decoder(new SvgDecoder())
                            .placeholder(R.drawable.logo_app)
                            .error(R.drawable.logo_app)

                            .animate(android.R.anim.fade_in)
                            .listener(new SvgSoftwareLayerSetter<Uri>());
                    Uri uri = Uri.parse(model.getImage());
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .load(uri)
                            .into(iv_logo);

                } else {
                    // Spaces in the path are replaced with %20 so the string forms a loadable URL.
                    Picasso.with(getActivity())
                            .load(model.getImage().replace(" ", "%20"))
                            .error(R.drawable.logo_app)
                            .into(iv_logo);
                }
            }
            // Each field falls back to a default when the value is the literal "null" or empty: ""
            // for the name, "0" for initial and goal, "0000-00-00" for the end date. If a getter
            // returns null, the equals call throws and the empty catch leaves the layout's own
            // text in place.
            try {
                tv_title.setText(model.getGoal_name().equals("null") || model.getGoal_name().equals(null) || model.getGoal_name().equals("") ? "" : model.getGoal_name());
            } catch (Exception exc) {

            }
            try {
                edt_value.setText(model.getInitial().equals("null") || model.getInitial().equals(null) || model.getInitial().equals("") ? "0" : model.getInitial());
            } catch (Exception exc) {

            }
            try {
                edt_goal.setText(model.getGoal().equals("null") || model.getGoal().equals(null) || model.getGoal().equals("") ? "0" : model.getGoal());
            } catch (Exception exc) {

            }
            try {
                tv_endtime.setText(model.getEnd_date().equals("null") || model.getEnd_date().equals(null) || model.getEnd_date().equals("") ? "0000-00-00" : model.getEnd_date());
            } catch (Exception e) {

            }
            // Prefills the value stored for this day and metric in the tracking table, or "0" when
            // the lookup's text is "null". The text is set before the watcher is attached, so this
            // prefill is not written back to the goal table.
            edt_currentValue.setText(!trackingDatabase.getTrackDateWiseList(selectedDate, model.getMetrics_id()).toString().equals("null") ?
                    trackingDatabase.getTrackDateWiseList(selectedDate, model.getMetrics_id()) : "0");
            // Each edit is written straight into the goal table's current value for this metric.
            // That table is what the save action and the offline queue read, so no separate save
            // of the fields is needed.
            edt_currentValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field is stored as "0", never as an empty string.
                    String text = edt_currentValue.getText().toString();
                    if (!text.equals("") && !text.equals(null)) {
                        questionAnswerDatabase.updateCurrentValue(model.getMetrics_id(), text);
                    } else {
                        questionAnswerDatabase.updateCurrentValue(model.getMetrics_id(), "0");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            layout.addView(view);
        }
        // Old rows are removed first; adding a second child to a ScrollView throws, and without
        // this step a reload would fail.
        dataScrollView.removeAllViews();
        dataScrollView.addView(layout);
    }
    /**
     * Binds views and databases, shows today as the selected day, disables later days on the
     * calendar, starts the first load and wires the listeners. It must run after rootView is
     * inflated, which onViewCreated ensures.
     */
    public void init() {
        calendarScrollView = (ScrollView) rootView.findViewById(R.id.scroll_calendarView);
        chooseDateText = (TextView) rootView.findViewById(R.id.track_tv_choosedate);
        selectedDateText = (TextView) rootView.findViewById(R.id.track_selected_date);
        dataScrollView = (ScrollView) rootView.findViewById(R.id.scrollviewdata);
        currentValueText = (TextView) rootView.findViewById(R.id.track_tv_current_value);
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        questionAnswerDatabase = new QuestionAswerDatabase(getActivity());
        surveyDatabase = new SurveyDataBase(getActivity());
        trackingDatabase = new TrackingDatabase(getActivity());
        backText = (TextView) rootView.findViewById(R.id.track_tv_back);
        calendarLayout = (RelativeLayout) rootView.findViewById(R.id.calender_layout);
        closeButton = (TextView)rootView.findViewById(R.id.close);

        // Today's date is formatted for the heading and then converted to the yyyy-MM-dd key, so
        // the heading and selectedDate always describe the same day.
        SimpleDateFormat df = new SimpleDateFormat("EEEE dd MMMM yyyy");
        Date today = new Date();
        String output = df.format(today);

        selectedDateText.setText(output);

        selectedDate = ChangeDateFormate(output, "EEEE dd MMMM yyyy", "yyyy-MM-dd");

        // Marks today as selected so the calendar opens on the same day the heading shows.
        calendarView.setDateSelected(today, true);

        ArrayList<CalendarDay> disableDateList = new ArrayList<>();

        CalendarDay startcalendarDay;

        CalendarDay calendarDay = CalendarDay.today();
        // The loop below uses this year value as its count, so it disables the current year number
        // plus 200 consecutive days after today, several thousand days in all.
        startcalendarDay = CalendarDay.from(calendarDay.getYear() + 200, calendarDay.getMonth(), calendarDay.getDay());

        // Disable every day after today
        for (int i = 0; i < startcalendarDay.getYear(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            calendar.add(Calendar.DATE, i + 1);
            Date date = calendar.getTime();
            disableDateList.add(new CalendarDay(date));
        }
        // Registers the decorator that disables every day collected above, so only today and
        // earlier days can be selected.
        calendarView.addDecorator(new DayEnableDecorator(disableDateList));
        // Loads data for today. It runs before the listeners are attached, but only the network
        // tasks and TextAreaType are involved.
        refreshList();

        chooseDateText.setOnClickListener(this);
        currentValueText.setOnClickListener(this);
        backText.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Fixes the calendar to month view.
        calendarView.state().edit()
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        // Returns false so the touch is not consumed and the scroll view keeps its normal
        // scrolling.
        dataScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Picking a day updates the heading and selectedDate, hides the calendar, shows the data
        // and save views, and reloads the list for that day.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

                // The day is formatted in the default locale as "EEE MMM dd yyyy", the form
                // which the next two calls reformat for
                // display and for the "yyyy-MM-dd" key used by the databases and requests.
                selectedDate = new SimpleDateFormat("EEE MMM dd yyyy").format(date.getDate());

                selectedDateText.setText(ChangeDateFormate(selectedDate, "EEE MMM dd yyyy", "EEEE dd MMMM yyyy"));

                selectedDate = ChangeDateFormate(selectedDate, "EEE MMM dd yyyy", "yyyy-MM-dd");

                // calendarLayout is not hidden here, only the calendar and its scroll view; the
                // close button path hides all three.
                calendarView.setVisibility(View.GONE);
                calendarScrollView.setVisibility(View.GONE);
                dataScrollView.setVisibility(View.VISIBLE);
                currentValueText.setVisibility(View.VISIBLE);
                backText.setVisibility(View.GONE);

                // Reloads only if the picked day differs from lastLoadedDate, so picking the day
                // already shown keeps the edited rows as they are.
                refreshList();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps the host cast to FragmentActivity. A host of another type would make this cast
        // throw.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // The focused view supplies the window token used to hide the soft keyboard in each branch
        // below; with no focus, hiding is skipped.
        View view = getActivity().getCurrentFocus();

        switch (v.getId()) {
            // Opens the calendar and hides the data rows and the save view; the close button or a
            // date pick reverses this.
            case R.id.track_tv_choosedate:
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                calendarView.setVisibility(View.VISIBLE);
                calendarScrollView.setVisibility(View.VISIBLE);
                dataScrollView.setVisibility(View.GONE);
                currentValueText.setVisibility(View.GONE);
                backText.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.track_tv_current_value:
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Online, the values go to the server at once. Offline, they are saved locally and
                // one request is queued.
                if (Utils.isNetworkAvailable(getActivity())) {
                    new SaveCurrentValueCall().execute();
                } else {
                    // Offline: store locally and queue the request for sync
                    JSONObject mainObj = null;
                    String res = "";
                    ArrayList<String> arrayList = new ArrayList<>();
                    // The day's tracking rows are replaced in full: delete first, then add one row
                    // per goal. This means editing the same day twice leaves no duplicate rows.
                    trackingDatabase.deleteSingleTrackDate(selectedDate);

                    for (int i = 0; i < questionAnswerDatabase.getAllGoal().size(); i++) {
                        // The text is not strict JSON: keys and values are unquoted. The org.json
                        // tokener accepts unquoted strings, so parsing yields a real object, and
                        // its toString adds the quotes. This payload matches the one
                        // SaveCurrentValueCall builds.
                        String jsonString = "{added_date:" + selectedDate +
                                ",metric_id:" + questionAnswerDatabase.getAllGoal().get(i).getMetrics_id()
                                + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "")
                                + ",currentvalue:" + questionAnswerDatabase.getAllGoal().get(i).getCurrent_value() + "}";

                        trackingDatabase.addTrackDate(new TrackingDateWiseModel(selectedDate, questionAnswerDatabase.getAllGoal().get(i).getMetrics_id(), questionAnswerDatabase.getAllGoal().get(i).getCurrent_value()));
                        JSONObject childObj = null;

                        try {
                            childObj = new JSONObject(jsonString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        arrayList.add(childObj.toString());
                    }
                    // The list's toString wraps the child JSON strings in brackets separated by
                    // commas, which parses back as a JSON array under goalMetricsData.
                    String parameters = "{goalMetricsData:" + arrayList +
                            ",apik:" + Constant.Apik +
                            ",apip:" + Constant.Apip + "}?debug=0";
                    try {
                        mainObj = new JSONObject(parameters);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The request data travels as the serialized JSON appended to the endpoint
                        // string; the same URL is later replayed by the sync mechanism.
                        res = Constant.TRACKING_SAVECURRENTVALUE + mainObj.toString();
                    } catch (Exception ww) {
                    }
                    // If getSyncFrom does not return "Tracking", a new sync entry is added;
                    // otherwise the existing Tracking entry's URL is overwritten with this newer
                    // request.
                    if (!surveyDatabase.getSyncFrom().equals("Tracking"))
                        surveyDatabase.addToSync(res, "Tracking");
                    else
                        surveyDatabase.updateSyncUrl(res, "Tracking");

                    Utils.showDialogAddSync(getActivity());
                }

                break;

            case R.id.track_tv_back:
                // Clears the dashboard flag, so a later save from this screen does not jump to the
                // homework screen.
                Constant.FROMDASHBOARD = "0";
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Pops only when there is a back stack entry; with none, the back text does
                // nothing.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            // Hides the calendar and returns to the data rows without changing selectedDate or
            // reloading.
            case R.id.close:
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                calendarView.setVisibility(View.GONE);
                calendarScrollView.setVisibility(View.GONE);
                dataScrollView.setVisibility(View.VISIBLE);
                currentValueText.setVisibility(View.VISIBLE);
                backText.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is only inflated here; binding happens in onViewCreated through init, after the
        // view exists.
        rootView = inflater.inflate(R.layout.fragment_tracking, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to analytics under this class's simple name each time it resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view1, @Nullable Bundle savedInstanceState) {
        // Resetting the marker forces the first load of a newly created view to fetch data, even
        // when the fragment instance kept the old date from an earlier view.
        lastLoadedDate = "";
        init();
    }

    /**
     * Loads the goals and the selected day's values when the day has changed. Online, it starts
     * the chain setGoalsList, then getTrackingListCall, then TextAreaType. Offline, it renders
     * cached goals directly.
     */
    void refreshList() {
        if (!lastLoadedDate.equals(selectedDate)) {
            if (Utils.isNetworkAvailable(getActivity())) {
                new setGoalsList().execute();
            } else {
                // Offline with an empty goal table, nothing is rebuilt, so the scroll view keeps
                // its previous rows. lastLoadedDate is not updated on this path, so a later online
                // refresh still fetches.
                if (questionAnswerDatabase.getAllGoal().size() > 0)
                    TextAreaType(getActivity());
            }
        }
    }

    /**
     * Calendar decorator that disables every day in the given collection.
     */
    public static class DayEnableDecorator implements DayViewDecorator {

        public DayEnableDecorator(Collection<CalendarDay> dates) {
            // Copies the days into a hash set so shouldDecorate, which the calendar calls for each
            // visible day, is a constant-time lookup.
            this.dates = new HashSet<>(dates);
        }

        private HashSet<CalendarDay> dates;

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Disabled days are drawn as unavailable and cannot be selected.
            view.setDaysDisabled(true);
        }
    }

    /**
     * First step of the load chain: fetches the user's goals and replaces the goal table with
     * them. Its completion starts getTrackingListCall.
     */
    public class setGoalsList extends AsyncTask<String, String, String> {
        String response;
        boolean success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog goes into the fragment-wide field, because getTrackingListCall dismisses
            // it when the chain ends.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The goal table is emptied only when the request returns success. If the request
            // fails, the cached goals stay in place for TextAreaType.
            String parameters = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") +
                    ",apik:" + Constant.Apik +
                    ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject mainObj = null;
            String res = "";
            try {
                mainObj = new JSONObject(parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The JSON is appended to the endpoint itself; the connection below sends no body,
                // even though it uses POST.
                res = Constant.SELECTED_GOAL_LIST + mainObj.toString();
            } catch (Exception j) {

            }
            Log.e("Set Goal = ", Constant.SELECTED_GOAL_LIST);

            try {
                URL url = new URL(res);
                // Both timeouts are 20000 ms, so a stalled server ends the task after about 20
                // seconds per phase with an IOException, which is printed and otherwise ignored.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000 /*milliseconds*/);
                conn.setConnectTimeout(20000 /* milliseconds */);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();

                // Any status other than 200 leaves response null, so the goal table is left
                // untouched.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String server_response = Utils.readStream(conn.getInputStream());
                    response = server_response;
                }
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-boolean "success" reads as false.
                    success = jsonObject.optBoolean("success");
                    if (success) {
                        questionAnswerDatabase.deleteGoal();
                        // Only metadata fields are stored here; current values come from
                        // getTrackingListCall. A goal with no "data" array still results in an
                        // empty table, because the delete above has already run.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                SetGoalsModel model = new SetGoalsModel();
                                model.setMetrics_id(obj.optString("metrics_id"));
                                model.setGoal_name(obj.optString("goal_name"));
                                model.setImage(obj.optString("image"));
                                model.setInitial(obj.optString("initial"));
                                model.setGoal(obj.optString("goal"));
                                model.setStart_date(obj.optString("start_date"));
                                model.setEnd_date(obj.optString("end_date"));

                                // Inserting into database
                                questionAnswerDatabase.addGoal(model);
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
            // Network is checked again before the second step. If it was lost, the dialog closes,
            // an offline message shows, and the list is not rebuilt even if goals were updated.
            if (Utils.isNetworkAvailable(getActivity())) {
                new getTrackingListCall().execute();
            } else {
                progressDialog.dismiss();
                Utils.showNoInternetDialog(getActivity());
            }
        }
    }

    /**
     * Second step of the load chain: fetches the per-metric values for selectedDate, copies them
     * into the goal table and the tracking table, then renders the rows.
     */
    public class getTrackingListCall extends AsyncTask<String, String, String> {
        String response;
        boolean success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The marker is set before the request, so even a failed fetch counts as loaded.
            // Picking the same day again does not retry until the view is recreated or another day
            // is picked.
            lastLoadedDate = selectedDate;

            String parameters = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") +
                    ",apik:" + Constant.Apik +
                    ",apip:" + Constant.Apip +
                    ",added_date:" + selectedDate + "}?debug=0";
            JSONObject mainObj = null;
            String res = "";
            try {
                mainObj = new JSONObject(parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                res = Constant.TRACKING_LIST + mainObj.toString();
            } catch (Exception j) {

            }
            Log.e("Tracking List = ", Constant.TRACKING_LIST);
            try {
                URL url = new URL(res);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000 /*milliseconds*/);
                conn.setConnectTimeout(20000 /* milliseconds */);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String server_response = Utils.readStream(conn.getInputStream());
                    response = server_response;
                }
                if (response != null) {
                    Log.e("server_response ", response);
                    JSONObject jsonObject = new JSONObject(response);
                    success = jsonObject.optBoolean("success");
                    if (success) {
                        // The day's tracking rows are replaced only when the response carries a
                        // "data" object; otherwise the local rows for that day stay as they were.
                        JSONObject jsonObject_data = jsonObject.optJSONObject("data");
                        if (jsonObject_data != null) {

                            // Each metric's value is written twice: into the goal table, so edits
                            // and saves start from the server's value, and into the tracking
                            // table, so TextAreaType can prefill the field for this day.
                            trackingDatabase.deleteSingleTrackDate(selectedDate);

                            JSONArray jsonArray = jsonObject_data.optJSONArray("current_Data");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.optJSONObject(i);
                                    questionAnswerDatabase.updateCurrentValue(obj.optString("metric_id"), obj.optString("current"));
                                    trackingDatabase.addTrackDate(new TrackingDateWiseModel(selectedDate, obj.optString("metric_id"), obj.optString("current")));
                                }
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
            // Closes the dialog opened by setGoalsList and builds the rows whatever the fetch
            // result was, falling back to whatever the tables hold.
            progressDialog.dismiss();
            TextAreaType(getActivity());
        }
    }

    /**
     * Sends every goal's current value for selectedDate to the server, then mirrors them into the
     * tracking table when the server reports success.
     */
    public class SaveCurrentValueCall extends AsyncTask<String, String, String> {
        /**
         * This field hides the fragment's progressDialog, so this task shows and dismisses its own
         * dialog without touching the load chain's.
         */
        ProgressDialog progressDialog;
        boolean success;
        String response;
        String message;

        @Override
        protected String doInBackground(String... params) {
            String res = "";

            JSONObject mainObj = null;
            ArrayList<String> arrayList = new ArrayList<>();
            // The goal table is read on every use here, so the values sent are the ones the text
            // watchers stored at the moment the task runs.
            for (int i = 0; i < questionAnswerDatabase.getAllGoal().size(); i++) {
                String jsonString = "{added_date:" + selectedDate +
                        ",metric_id:" + questionAnswerDatabase.getAllGoal().get(i).getMetrics_id()
                        + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "")
                        + ",currentvalue:" + questionAnswerDatabase.getAllGoal().get(i).getCurrent_value() + "}";

                JSONObject childObj = null;

                try {
                    childObj = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arrayList.add(childObj.toString());
            }
            String parameters = "{goalMetricsData:" + arrayList +
                    ",apik:" + Constant.Apik +
                    ",apip:" + Constant.Apip + "}?debug=0";
            try {
                mainObj = new JSONObject(parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                res = Constant.TRACKING_SAVECURRENTVALUE + mainObj.toString();
            } catch (Exception j) {

            }
            Log.e("SaveCurrentValue = ", Constant.TRACKING_SAVECURRENTVALUE);
            try {
                URL url = new URL(res);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000 /*milliseconds*/);
                conn.setConnectTimeout(20000 /* milliseconds */);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String server_response = Utils.readStream(conn.getInputStream());
                    response = server_response;
                }
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    success = jsonObject.optBoolean("success");
                    // The tracking rows for the day are rewritten only on success, so a failed
                    // save leaves the previous local rows for that day unchanged.
                    if (success) {

                        trackingDatabase.deleteSingleTrackDate(selectedDate);

                        message = jsonObject.optString("Message");

                        // Rebuilds one tracking row per goal from the goal table, matching what
                        // was sent.
                        for (int i = 0; i < questionAnswerDatabase.getAllGoal().size(); i++) {
                            trackingDatabase.addTrackDate(new TrackingDateWiseModel(selectedDate, questionAnswerDatabase.getAllGoal().get(i).getMetrics_id(), questionAnswerDatabase.getAllGoal().get(i).getCurrent_value()));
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
            // success stays false on a non-200 response, a missing flag or any caught exception,
            // and every one of these shows the generic failure toast.
            if (success) {
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                // When the screen was opened from the dashboard with the flag set to "1", a
                // successful save clears the flag and moves on to the homework screen.
                if (Constant.FROMDASHBOARD.equals("1")) {
                    Constant.FROMDASHBOARD = "0";

                    // Uses replace plus addToBackStack under "Homework", so pressing back returns
                    // to this tracking screen.
                    FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                    tx.replace(R.id.home_container, new HomeWork_OLD_Fragment());
                    tx.addToBackStack("Homework");
                    tx.commit();
                }
            } else {
                Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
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
}
