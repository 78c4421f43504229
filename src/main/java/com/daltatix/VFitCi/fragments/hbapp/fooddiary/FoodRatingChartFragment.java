/*
 * Shows satisfaction, vitality and clarity ratings as percentages on three `SeekArc` dials, for a
 * date range the user picks on a shared calendar. `init` starts a `getSatisfactionCall` at once,
 * while `fromDate` and `toDate` are still empty strings. A later pick of the to-date copies both
 * date labels into those fields and starts another call. The task sends the user id, API values
 * and dates to `Constant.FOOD_SATISFATION_CHART`, keeps the parsed values in its own fields, and
 * `showChart` then draws them on the UI thread. The `pickingFromDate` flag, set by tapping either
 * date label, tells the calendar which label to fill.
 */
package com.daltatix.VFitCi.fragments.hbapp.fooddiary;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.triggertrap.seekarc.SeekArc;
import com.daltatix.VFitCi.R;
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodRatingChartFragment extends Fragment implements View.OnClickListener{

    View rootView;
    TextView fromDateText,toDateText,closeCalendarText,satisfactionText,vitalityText,clarityText;

    RelativeLayout calendarLayout;
    MaterialCalendarView calendarView;

    SeekArc satisfactionSeekArc,vitalitySeekArc,claritySeekArc;

    boolean pickingFromDate = false;

    String fromDate = "";
    String toDate = "";

    /**
     * Parses `Date` with `FromFormate` and re-formats it with `ToFormate`, both in the English
     * locale so month and day names parse the same on any device. If parsing fails it prints the
     * trace and returns null.
     */
    public static String ChangeDateFormate(String Date, String FromFormate, String ToFormate)
    {
        String Reqdate=null;
        SimpleDateFormat inputDateformat=null;
        SimpleDateFormat convertFormate=null;

        inputDateformat=new SimpleDateFormat(FromFormate, Locale.ENGLISH);
        convertFormate=new SimpleDateFormat(ToFormate, Locale.ENGLISH);
        try {
            Reqdate=convertFormate.format(inputDateformat.parse(Date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Reqdate;
    }

    /**
     * Must run after `onCreateView`, since every lookup reads `rootView`. The first fetch sends
     * empty dates.
     */
    private void init() {

        fromDateText = rootView.findViewById(R.id.tv_from_date);
        toDateText = rootView.findViewById(R.id.tv_to_date);
        calendarLayout = rootView.findViewById(R.id.calender_layout);
        closeCalendarText = rootView.findViewById(R.id.close_calender);
        calendarView = rootView.findViewById(R.id.calendarView);
        satisfactionSeekArc = rootView.findViewById(R.id.seekbar_satisfaction);
        vitalitySeekArc = rootView.findViewById(R.id.seekbar_vitality);
        claritySeekArc = rootView.findViewById(R.id.seekbar_clarity);

        satisfactionText = rootView.findViewById(R.id.tv_Satisfaction);
        vitalityText = rootView.findViewById(R.id.tv_Vitality);
        clarityText = rootView.findViewById(R.id.tv_Clarity);


        if (Utils.isNetworkAvailable(getActivity())) {
            new getSatisfactionCall().execute(new String[0]);
        } else {

            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();


        }


        // The calendar's `java.util.Date.toString()` begins with day name, month name and
        // two-digit day (ten characters), and puts the year at the end. So the year from
        // `CalendarDay` is appended before parsing with "EEE MMM dd yyyy" into "yyyy-MM-dd".
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(
                    @NonNull MaterialCalendarView widget,
                    @NonNull CalendarDay date,
                    boolean selected
            ) {

                //sample output=2019-01-11

                String newDate = ChangeDateFormate(date.getDate().toString().substring(0,10)+" "+date.getYear(),"EEE MMM dd yyyy","yyyy-MM-dd");


                // Choosing a from-date only updates its label, and no request is sent until a
                // to-date is chosen.
                if(pickingFromDate){

                    fromDateText.setText(newDate);

                }

                else {

                    toDateText.setText(newDate);
                    // Both bounds are read from the labels, so a from-date picked earlier is
                    // included. If none was picked, whatever text the layout gives that label is
                    // sent.
                    fromDate = fromDateText.getText().toString();
                    toDate  = toDateText.getText().toString();


                    if (Utils.isNetworkAvailable(getActivity())) {
                        new getSatisfactionCall().execute(new String[0]);
                    } else {

                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();


                    }

                }

                // The calendar closes after either kind of pick.
                calendarLayout.setVisibility(View.GONE);


            }
        });


        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);
        closeCalendarText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The tapped label gets the "#cad83a" background and the other gets "#dfe58f", marking
        // which bound the calendar will fill.
        switch (v.getId()){

            case R.id.tv_from_date:
                // The flag is set before the calendar opens, so the next date selection lands in
                // the right label.
                pickingFromDate = true;
                calendarLayout.setVisibility(View.VISIBLE);
                fromDateText.setBackgroundColor(Color.parseColor("#cad83a"));
                toDateText.setBackgroundColor(Color.parseColor("#dfe58f"));
                break;

            case R.id.tv_to_date:

                fromDateText.setBackgroundColor(Color.parseColor("#dfe58f"));
                toDateText.setBackgroundColor(Color.parseColor("#cad83a"));
                pickingFromDate = false;
                calendarLayout.setVisibility(View.VISIBLE);
                break;

            // Closing the calendar changes neither date and sends no request.
            case R.id.close_calender:
                calendarLayout.setVisibility(View.GONE);
                break;
        }

    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // `attachToRoot` is false because the fragment manager attaches the view.
        rootView= inflater.inflate(R.layout.fragment_food_rating, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after the layout exists.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the simple class name on every resume.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());    }


    /**
     * Raw `AsyncTask`. The three rating fields start at "0", so when a request fails or returns a
     * non-200 status, `showChart` still runs and every dial shows 0%.
     */
    public class getSatisfactionCall extends AsyncTask {
        ProgressDialog progressDialog;
        String satisfaction = "0";
        String vitality = "0";
        String clarity = "0";

        public getSatisfactionCall() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because `execute(new String[0])` on a raw `AsyncTask` passes that
            // `String[]` itself as the varargs array.
            return fetchChartData((String[]) params);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        protected void onPostExecute(Object o) {
            // `fetchChartData` returns null, so the ratings reach `showChart` through the task's
            // fields, not through `o`.
            showChart((String) o);
        }

        protected String fetchChartData(String... param) {
            URL serverURL = null;
            HttpURLConnection httpCon;
            String server_response = null;
            String finalURL = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",from_date:" + fromDate + ",to_date:" + toDate + "}?debug=0";
            JSONObject rec_jobj = null;
            try {
                // The JSON object carries the same five values as the `finalURL` string above.
                rec_jobj = new JSONObject();
                rec_jobj.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                rec_jobj.put("apik", Constant.Apik);
                rec_jobj.put("apip", Constant.Apip);
                rec_jobj.put("from_date", fromDate);
                rec_jobj.put("to_date", toDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String str = "";

            try {
                // The JSON text is appended straight onto the endpoint string, so the request data
                // travels in the URL and no POST body is written.
                str = Constant.FOOD_SATISFATION_CHART + rec_jobj.toString();
            } catch (Exception e) {
            }

            // The full URL carries the API credentials, so only the endpoint is logged
            Log.e("SatisFactionChart = ", Constant.FOOD_SATISFATION_CHART);

            try {
                serverURL = new URL(str);
                httpCon = (HttpURLConnection) serverURL.openConnection();
                // Each wait is capped at 20 seconds. A timeout throws an `IOException` subclass,
                // which is caught below, and the fields keep "0".
                httpCon.setReadTimeout(20000);
                httpCon.setConnectTimeout(20000);

                httpCon.setDoOutput(true);
                httpCon.setDoInput(true);

                httpCon.setRequestMethod("POST");
                httpCon.connect();
                // Any status other than 200 leaves `server_response` null, so no parsing happens.
                if (httpCon.getResponseCode() == 200) {
                    InputStream in = httpCon.getInputStream();
                    server_response = Utils.readStream(in);
                }
                if (server_response != null) {
                    Log.e("server_response ", server_response);
                    JSONObject jsonObj = new JSONObject(server_response);
                    // optString gives "" for a missing key, and showChart then skips that arc. A
                    // value that is not a number is skipped the same way.
                    satisfaction = numericOrEmpty(jsonObj.optString("Satisfaction"));
                    vitality = numericOrEmpty(jsonObj.optString("Vitality"));
                    clarity = numericOrEmpty(jsonObj.optString("Clarity"));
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
         * `Float.valueOf` only checks the text here, and the original string is returned
         * unchanged. For example, "72.5" comes back as "72.5", and "", "abc" or null give "".
         */
        private String numericOrEmpty(String value) {
            try {
                Float.valueOf(value);
                return value;
            } catch (NumberFormatException e) {
                return "";
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        protected void showChart(String response) {
            super.onPostExecute(response);

            if (!(satisfaction.equals("")) && !(satisfaction.equals(null))) {

                // Rounds the float half up to an int, so "72.5" becomes 73 and "72.4" becomes 72.
                int sat = (Integer.parseInt(String.valueOf(Math.round(Float.valueOf(satisfaction)))));

                // The label shows the rounded value even above 100, while the arc below is capped.
                satisfactionText.setText(sat+"%");

                ObjectAnimator animation  = null;

                // Only the upper bound is capped. A value of 130 draws the arc at 100 and keeps
                // "130%" in the label.
                if(sat > 100){

                      animation = ObjectAnimator.ofInt(satisfactionSeekArc, "progress",100);
                    animation.setDuration(3000);
                    animation.setInterpolator(new DecelerateInterpolator());

                }

                else {

                     animation = ObjectAnimator.ofInt(satisfactionSeekArc, "progress",sat);
                    animation.setDuration(3000);

                    animation.setInterpolator(new DecelerateInterpolator());

                }

                    // Animates the arc's "progress" to the target over 3000 ms with a decelerating
                    // curve, then disables the arc and sets its width and colours.
                    animation.start();
                    satisfactionSeekArc.setEnabled(false);
                    satisfactionSeekArc.setProgressWidth(12);
                    satisfactionSeekArc.setArcColor(Color.WHITE);
                    satisfactionSeekArc.setProgressColor(Color.parseColor("#8DC63F"));
            }


            // Same steps as for satisfaction, applied to the vitality dial and label.
            if (!(vitality.equals("")) && !(vitality.equals(null))) {

                int vita = (Integer.parseInt(String.valueOf(Math.round(Float.valueOf(vitality)))));

                vitalityText.setText(vita+"%");

                ObjectAnimator animation = null;

                if(vita > 100){

                     animation = ObjectAnimator.ofInt(vitalitySeekArc, "progress",100);
                    animation.setDuration(3000);
                    animation.setInterpolator(new DecelerateInterpolator());

                }

                else {

                     animation = ObjectAnimator.ofInt(vitalitySeekArc, "progress",vita);
                    animation.setDuration(3000);
                    animation.setInterpolator(new DecelerateInterpolator());

                }

                animation.start();
                vitalitySeekArc.setEnabled(false);
                vitalitySeekArc.setProgressWidth(12);
                vitalitySeekArc.setArcColor(Color.WHITE);
                vitalitySeekArc.setProgressColor(Color.parseColor("#8DC63F"));

            }

            // Same steps again for clarity, with values above 100 capped on the arc only.
            if (!(clarity.equals("")) && !(clarity.equals(null))) {

                int cla = (Integer.parseInt(String.valueOf(Math.round(Float.valueOf(clarity)))));
                clarityText.setText(cla+"%");
                ObjectAnimator animation = null;
                if(cla > 100){

                    animation = ObjectAnimator.ofInt(claritySeekArc, "progress",100);
                    animation.setDuration(3000);
                    animation.setInterpolator(new DecelerateInterpolator());

                }

                else {

                    animation = ObjectAnimator.ofInt(claritySeekArc, "progress",cla);
                    animation.setDuration(3000);
                    animation.setInterpolator(new DecelerateInterpolator());

                }

                animation.start();
                claritySeekArc.setEnabled(false);
                claritySeekArc.setProgressWidth(12);
                claritySeekArc.setArcColor(Color.WHITE);
                claritySeekArc.setProgressColor(Color.parseColor("#8DC63F"));
            }

        }
    }
}
