/*
 * Shows one day's step total for a step challenge, lets the user pick how steps are counted (typed
 * in, phone pedometer, or a synced device), record extra activities that convert into steps, and
 * submit the total to the server. The first load is a chain of background tasks: getActivityData
 * fetches the challenge's activity list and then starts getDateWiseData, which fetches the server
 * value stored for the shown date and then builds the activity rows. Arrow clicks move currentDate
 * by one day and rerun that chain. updateTotalSteps is the single place the points field is
 * recomputed, and nearly every listener ends by calling it. The tasks, the rows and
 * updateTotalSteps share fields such as serverSteps, currentDate and the activity lists, and also
 * share the local HydroWalkDatabase.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.TrackingFragment;
import com.daltatix.VFitCi.fragments.hbapp.WebviewFragment;
import com.daltatix.VFitCi.fragments.hbapp.db.HydroWalkDatabase;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.HydraWalk_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.model.HydroStoreModel;
import com.daltatix.VFitCi.fragments.hbapp.model.HydroWalkModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view in the layout shares the one onClick below, which dispatches on the view
 * id.
 */
public class GC_MovementFragment extends Fragment implements View.OnClickListener
{
    View rootView;
    boolean isAddingActivity = true;
    boolean dayChanged = false;
    /**
     * The day being shown, as "yyyy-MM-dd". Every request sends it, and it keys every local
     * activity row.
     */
    String currentDate = "";
    /**
     * Today's date when init ran. updateTotalSteps only adds local entries while currentDate still
     * equals it.
     */
    String initialDate = "";
    /**
     * The order matters: an ArrayAdapter's item id is its position, so 0 to 3 here are the ids the
     * sync spinner listener tests and the values stored under PREF_PEDOMETER.
     */
    ArrayList<String> syncOptions = new ArrayList<>();
    /**
     * Index 0 holds the "Select activity" placeholder, and the activities follow in the same order
     * as in activities. So name position j matches activities entry j-1.
     */
    ArrayList<String> activityNames = new ArrayList<>();
    ArrayList<HydroWalkModel> activities = new ArrayList<>();
    /**
     * How many activity rows populateActivityRows builds. The plus and minus buttons change it,
     * and it stays below activityNames.size().
     */
    int activityRowCount = 1;
    /**
     * The value and id of the activity most recently looked up by any row's listener. These are
     * shared by all rows, not kept per row.
     */
    String activityValue = "";
    String activityId = "";
    /**
     * Steps the server already holds for the shown day. getDateWiseData sets it from raw_value and
     * getUserSteps sets it from today_steps, and updateTotalSteps adds it in.
     */
    int serverSteps = 0;
    String syncedDevice = "";
    boolean usesPedometer = false;
    /**
     * The challenge id, read from the "step_challenge_id" argument and sent with every request.
     */
    String challengeId = "";
    /**
     * Static, so other classes can read it. Each activity fetch sets it to the
     * challenge_parameter_id of the last activity parsed. It then selects which date-wise server
     * entry is read and prefixes the submitted "otheractivity" value.
     */
    public static String activity_challenge_parameter_id = "";
    HydroWalkDatabase database;
    RelativeLayout loaderLayout, templateLayout;
    WebView surveyWebView;
    TextView noDataText, messageText, submitEntryText;
    ImageView loaderGif;
    LinearLayout manualStepLayout, pedometerLayout, activityLayout;
    RelativeLayout syncStepsLayout;
    ImageView leftArrow, rightArrow, syncStepsIcon, editStepsIcon;
    Spinner syncSpinner;
    /**
     * Static, so code outside this fragment can write the pedometer count into it. Its watcher
     * then recomputes the total.
     */
    public static TextView tv_pedometer_steps;
    TextView weekDayText, dateMonthText, syncText, changeDeviceText, syncedDeviceText, resetPedometerText, inputSectionText;
    EditText pointsInput, manualStepsInput;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so one must
     * exist. Input comes through getArguments instead.
     */
    public GC_MovementFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_gc_movement, container, false);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is logged under the fragment's
        // simple class name.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // init runs here, not in onCreateView, because it looks up views through rootView, and
        // rootView is only set once onCreateView has returned.
        init();
    }

    private void init()
    {
        Bundle arguments = getArguments();
        if(arguments != null)
        {
            // When there are no arguments, challengeId stays the empty string, and that is what
            // the requests send.
            challengeId = arguments.getString("step_challenge_id");
        }

        database = new HydroWalkDatabase(getActivity());
        // database.delete() is called before the activity fetch, which re-adds every activity
        // through database.addActivity. Each day change calls it again.
        database.delete();

        leftArrow = rootView.findViewById(R.id.iv_left);
        rightArrow = rootView.findViewById(R.id.iv_right);
        weekDayText = rootView.findViewById(R.id.tv_week_day);
        dateMonthText = rootView.findViewById(R.id.tv_date_month);
        noDataText = rootView.findViewById(R.id.tv_no_data);
        pointsInput = rootView.findViewById(R.id.tv_points);
        // The points field starts read-only. The edit icon in onClick enables it so the total can
        // be typed over before submitting.
        pointsInput.setEnabled(false);
        submitEntryText = rootView.findViewById(R.id.tv_sub_todays_entry);
        loaderLayout = rootView.findViewById(R.id.layout_loader);
        templateLayout = rootView.findViewById(R.id.layout_template);
        surveyWebView = rootView.findViewById(R.id.webview_for_survey);
        messageText = rootView.findViewById(R.id.tv_text);
        loaderGif = rootView.findViewById(R.id.loader_gif);
        syncSpinner = rootView.findViewById(R.id.spn_syncsteps);
        syncStepsIcon = rootView.findViewById(R.id.iv_sync_steps);
        manualStepLayout = rootView.findViewById(R.id.layout_manual_step);
        pedometerLayout = rootView.findViewById(R.id.layout_pedometer);
        activityLayout = rootView.findViewById(R.id.layout_activity_dynamic);
        tv_pedometer_steps = rootView.findViewById(R.id.tv_pedometer_steps);
        syncText = rootView.findViewById(R.id.tv_sync);
        changeDeviceText = rootView.findViewById(R.id.tv_change_device);
        manualStepsInput = rootView.findViewById(R.id.edt_manual_steps);
        syncedDeviceText = rootView.findViewById(R.id.tv_synced_device);
        resetPedometerText = rootView.findViewById(R.id.tv_reset_pedometer);
        syncStepsLayout = rootView.findViewById(R.id.layout_sync_steps);
        inputSectionText = rootView.findViewById(R.id.tv_input_section);
        editStepsIcon = rootView.findViewById(R.id.iv_edit_steps);

        GlideDrawableImageViewTarget imageViewTarget2 = new GlideDrawableImageViewTarget(loaderGif);
        // Glide plays the animated loader drawable through this target; a plain ImageView load
        // would not animate it.
        Glide.with(this).load(R.drawable.loading_save_survey2).into(imageViewTarget2);

        DateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy");
        Date date = new Date();
        // The date is formatted long first and then converted to "yyyy-MM-dd", the form every
        // request and the local database use.
        currentDate = dateFormat.format(date);
        currentDate = TrackingFragment.ChangeDateFormate(currentDate, "EEEE dd MMMM yyyy", "yyyy-MM-dd");
        initialDate = currentDate;
        dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "dd MMMM")));
        weekDayText.setText(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "EEEE"));

        // The shown day starts at today, and the right arrow stays disabled whenever the shown day
        // is today, so the user can never step into the future.
        rightArrow.setEnabled(false);

        if(Utils.isNetworkAvailable(getActivity()))
        {
            // This starts the load chain. The empty String array is needed because each
            // doInBackground casts its parameters to String[]. A call to execute() with no
            // arguments would pass an Object[] and fail that cast.
            new getActivityData().execute(new String[0]);
        }else{
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
        }


        syncOptions.clear();
        syncOptions.add("Select");
        syncOptions.add("Manually entering steps");
        syncOptions.add("Pedometer");
        syncOptions.add("Synced steps");

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.single_center_text, syncOptions);
        syncSpinner.setAdapter(adapter2);

        // When a choice is saved, the spinner goes back to it. setSelection then fires the
        // listener below, which writes the same value back and shows the matching layout.
        if(!Pref.getValue(getActivity(), Constant.PREF_PEDOMETER, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_PEDOMETER, "").equals(null))
        {
            syncSpinner.setSelection(Integer.parseInt(Pref.getValue(getActivity(), Constant.PREF_PEDOMETER, "")));
        }

        // The pedometer count is shown from its saved preference. updateTotalSteps also reads the
        // preference, not this view.
        tv_pedometer_steps.setText(Pref.getValue(getActivity(), Constant.PREF_PEDOMETER_STEPS, ""));

        tv_pedometer_steps.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                Log.e("tv_pedometer_steps ", ""+tv_pedometer_steps.getText().toString());
                // This runs in beforeTextChanged, before the new text is in place. That does not
                // affect the result, because the total uses the saved pedometer preference, not
                // this view's text.
                updateTotalSteps();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        syncSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // getSelectedItemId equals the position here (see syncOptions). 1 shows manual
                // entry, 2 the pedometer, 3 the synced-device panel, and anything else hides all
                // three.
                if(syncSpinner.getSelectedItemId() == 1)
                {
                    Pref.setValue(getActivity(), Constant.PREF_PEDOMETER, "1");
                    usesPedometer = false;
                    manualStepLayout.setVisibility(View.VISIBLE);
                    pedometerLayout.setVisibility(View.GONE);
                    syncStepsLayout.setVisibility(View.GONE);
                    inputSectionText.setText("Please enter your steps");

                }else if(syncSpinner.getSelectedItemId() == 2)
                {
                    Pref.setValue(getActivity(), Constant.PREF_PEDOMETER, "2");
                    usesPedometer = true;
                    pedometerLayout.setVisibility(View.VISIBLE);
                    manualStepLayout.setVisibility(View.GONE);
                    syncStepsLayout.setVisibility(View.GONE);
                    inputSectionText.setText("Your phone pedometer Steps");

                }else if(syncSpinner.getSelectedItemId() == 3)
                {
                    Pref.setValue(getActivity(), Constant.PREF_PEDOMETER, "3");
                    pedometerLayout.setVisibility(View.GONE);
                    manualStepLayout.setVisibility(View.GONE);
                    syncStepsLayout.setVisibility(View.VISIBLE);
                    inputSectionText.setText("Current input selection");
                }else
                {
                    // Position 0, "Select", is stored as "0". updateTotalSteps then adds no
                    // user-entered steps.
                    Pref.setValue(getActivity(), Constant.PREF_PEDOMETER, "0");
                    manualStepLayout.setVisibility(View.GONE);
                    pedometerLayout.setVisibility(View.GONE);
                    syncStepsLayout.setVisibility(View.GONE);
                    inputSectionText.setText("");
                }
                // Switching the source changes which steps updateTotalSteps adds, so the total is
                // recomputed at once.
                updateTotalSteps();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        manualStepsInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every keystroke in the manual steps field recomputes the total. An empty field
                // counts as zero steps.
                updateTotalSteps();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        submitEntryText.setOnClickListener(this);
        syncStepsIcon.setOnClickListener(this);
        syncText.setOnClickListener(this);
        changeDeviceText.setOnClickListener(this);
        resetPedometerText.setOnClickListener(this);
        editStepsIcon.setOnClickListener(this);

        pointsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
            {
                // Submission fires on a hardware Enter key or the IME Done action. Returning false
                // lets the default editor handling, such as closing the keyboard, still run.
                if((keyEvent !=null&&(keyEvent.getKeyCode()== KeyEvent.KEYCODE_ENTER))||(i== EditorInfo.IME_ACTION_DONE)){
                    // The right arrow is disabled while the typed total is submitted.
                    rightArrow.setEnabled(false);
                    rightArrow.clearFocus();

                    if(Utils.isNetworkAvailable(getActivity()))
                    {
                        // The points text is submitted exactly as shown, so a value typed over the
                        // computed total is the one sent.
                        new submiteChallengesData(pointsInput.getText().toString()).execute(new String[0]);
                    }else{
                        Toast.makeText(getActivity(), "No internet.", Toast.LENGTH_LONG).show();
                    }
                }

                return false;
            }
        });


    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Enables the points field, puts the cursor at its end and toggles the soft keyboard
            // so the total can be edited by hand.
            case R.id.iv_edit_steps:
            {
                pointsInput.requestFocus();
                pointsInput.performClick();
                pointsInput.setEnabled(true);
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

                pointsInput.setSelection(pointsInput.getText().length());

            }break;
            case R.id.iv_left:
            {
                // The saved step source is applied again before the day changes, which resets the
                // visible layout through the spinner listener.
                if(!Pref.getValue(getActivity(), Constant.PREF_PEDOMETER, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_PEDOMETER, "").equals(null))
                {
                    syncSpinner.setSelection(Integer.parseInt(Pref.getValue(getActivity(), Constant.PREF_PEDOMETER, "")));
                }


                dayChanged = false;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try
                {
                    date = format.parse(currentDate);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The shown date is parsed at local midnight, and one day is 1000*60*60*24 =
                // 86,400,000 ms. Subtracting that gives the previous day, which is formatted back
                // to "yyyy-MM-dd".
                long curTime = date.getTime();
                Date mDate = new Date(curTime - 1000 * 60 * 60 * 24);
                currentDate = format.format(mDate);

                weekDayText.setText(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "EEEE"));
                dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "dd MMMM")));


                // Moving back always leaves the shown day before today, so this check enables the
                // right arrow. The same check in the right-arrow case disables it again on
                // reaching today.
                if(format.format(new Date()).equals(currentDate))
                {
                    rightArrow.setEnabled(false);
                }else {
                    rightArrow.setEnabled(true);
                }

                // Manual steps belong to one day, so the field goes back to "0" before the new
                // day's data loads.
                manualStepsInput.setText("0");
                // database.delete() is called before the reload, the same as in init, because
                // getActivityData re-adds each activity.
                database.delete();

                if(Utils.isNetworkAvailable(getActivity()))
                {
                    // The new day goes through the same chain as the first load: activities first,
                    // then that day's server values, then the rows and the total.
                    new getActivityData().execute(new String[0]);
                }else{
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                }

            }break;
            case R.id.iv_right:
            {

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try
                {
                    date = format.parse(currentDate);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                long curTime = date.getTime();
                // The right arrow is only enabled when the shown day is before today, so adding
                // 86,400,000 ms never passes today.
                Date mDate = new Date(curTime + 1000 * 60 * 60 * 24);
                currentDate = format.format(mDate);

                weekDayText.setText(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "EEEE"));
                dateMonthText.setText(Utils.formateDate(Utils.ChangeDateFormate(currentDate, "yyyy-MM-dd", "dd MMMM")));

                if(format.format(new Date()).equals(currentDate))
                {
                    rightArrow.setEnabled(false);
                }else {
                    rightArrow.setEnabled(true);
                }

                manualStepsInput.setText("0");
                database.delete();

                if(!Pref.getValue(getActivity(), Constant.PREF_PEDOMETER, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_PEDOMETER, "").equals(null))
                {
                    syncSpinner.setSelection(Integer.parseInt(Pref.getValue(getActivity(), Constant.PREF_PEDOMETER, "")));
                }

                if(Utils.isNetworkAvailable(getActivity()))
                {
                    new getActivityData().execute(new String[0]);
                }else{
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                }

            }break;
            case R.id.iv_sync_steps:
            {
                // The icon only opens the step-source dropdown. The spinner listener handles the
                // choice.
                syncSpinner.performClick();
            }break;
            case R.id.tv_change_device:
            {
                // A login URL for the device-sync page is built from the saved email and user id
                // and stored in the static Constant.GUTLESS_URL. Uri.encode keeps '@' unescaped
                // because it is passed as an allowed character.
                Constant.GUTLESS_URL = Constant.BASE_URL + "/users/login?ul2=true&email="+Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@")+"&force_login=app&page_link=sync_device&user_id="+Pref.getValue(getActivity(), Constant.PREF_USERID, "");

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The web view replaces the fragment in my_dynamic_fragment and goes on the back
                // stack, so Back returns to this screen.
                ft.replace(R.id.my_dynamic_fragment, new WebviewFragment());
                ft.addToBackStack("webview");
                ft.commit();

            }break;
            case R.id.tv_reset_pedometer:
            {
                // The display and the saved pedometer count both go to "0". The pedometer
                // contribution is the saved count minus the steps stored for the day, so it
                // changes too.
                tv_pedometer_steps.setText("0");
                Pref.setValue(getActivity(), Constant.PREF_PEDOMETER_STEPS, "0");
                updateTotalSteps();
            }break;
            case R.id.tv_sub_todays_entry:
            {
                if(Utils.isNetworkAvailable(getActivity()))
                {
                    new submiteChallengesData(pointsInput.getText().toString()).execute(new String[0]);
                }else{
                    Toast.makeText(getActivity(), "No internet.", Toast.LENGTH_LONG).show();
                }

            }break;
            case R.id.tv_sync:
            {
                if(Utils.isNetworkAvailable(getActivity()))
                {
                    // Fetches the synced device's steps for the shown day. They replace
                    // serverSteps in the total.
                    new getUserSteps().execute(new String[0]);
                }else {
                    Toast.makeText(getActivity(), "No internet.", Toast.LENGTH_SHORT).show();
                }

            }break;
        }
    }


    /**
     * Fetches today's and weekly steps and the synced device name for the shown day, with a
     * progress dialog shown meanwhile. doInBackground always returns null, so the results reach
     * the UI thread through fields this task sets in the background.
     */
    class getUserSteps extends AsyncTask
    {
        String todaySteps = "", weeklySteps = "";
        ProgressDialog progressDialog;
        String responseBody;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog has no cancel setting here, unlike getDateWiseData.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            // o is always null, since fetchUserSteps returns null. The results are read from
            // fields.
            handleResult((String) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchUserSteps((String[]) objects);
        }

        protected String fetchUserSteps(String... arg)
        {
            // The parameters are written as a JSON-like object with unquoted keys, which
            // JSONObject's parser accepts. The object's serialized form is then appended to the
            // endpoint URL.
            String paramsString = "{user_id:"+Pref.getValue(getActivity(), Constant.PREF_USERID, "")+
                    ",apik:"+Constant.Apik+
                    ",apip:"+Constant.Apip+
                    ",date:"+currentDate+
                    ",challenge_id:"+challengeId+"}?debug=0";

            JSONObject postDataParams = null;
            try
            {
                postDataParams = new JSONObject(paramsString);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            String myUrl = "";
            try
            {
                // When the params failed to parse, the resulting exception leaves myUrl empty, and
                // new URL fails with MalformedURLException, caught below.
                myUrl = Constant.GUTLESS_USER_STEPS + postDataParams.toString();
            } catch (Exception e)
            {
                myUrl = "";
            }

            Log.e("GUTLESS_STEPS = ", Constant.GUTLESS_USER_STEPS);

            URL url = null;
            try
            {
                url = new URL(myUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Both timeouts are 30 seconds (setConnectTimeout and setReadTimeout take
                // milliseconds).
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                int responseCode = conn.getResponseCode();

                // Only a 200 response is read. For any other code responseBody stays null, and
                // nothing is parsed.
                if (responseCode == 200)
                {
                    InputStream responseStream = conn.getInputStream();
                    responseBody = Utils.readStream(responseStream);
                }

                if (responseBody != null)
                {
                    Log.e("server_response ", responseBody + "");

                    JSONObject json = new JSONObject(responseBody);
                    // optString returns "" for a missing key, so a response without today_steps
                    // leaves todaySteps empty.
                    todaySteps = json.optString("today_steps");
                    weeklySteps = json.optString("weekly_steps");
                    // syncedDevice is a fragment field written on the background thread and read
                    // in handleResult after the task finishes.
                    syncedDevice = json.optString("device");

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        protected void handleResult(String result)
        {

            super.onPostExecute(result);
            try
            {
                // The dismiss is guarded so a dialog whose window is already gone does not stop
                // the rest of the update.
                progressDialog.dismiss();
            } catch (Exception e)
            {

            }

            try
            {
                // When today_steps is empty or not a number, the parse throws, and serverSteps
                // keeps its previous value.
                serverSteps = Integer.parseInt(todaySteps);

            } catch (Exception e)
            {

            }

            try
            {
                // The device name is shown as "<device> is Synced". With no device in the response
                // this reads " is Synced".
                syncedDeviceText.setText(syncedDevice + " is Synced");

            } catch (Exception e)
            {

            }

            // The total is recomputed last, so the new serverSteps is included.
            updateTotalSteps();
        }
    }


    /**
     * Loads the challenge's activity list into activities, activityNames and the local database,
     * then starts getDateWiseData. Because of that chained start, the date-wise values and the
     * rows always come after a fresh activity list.
     */
    class getActivityData extends AsyncTask
    {
        String emptyText = "";
        String responseBody;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchActivities((String[]) objects);
        }

        protected String fetchActivities(String... arg)
        {
            // Both lists are cleared at the start of each run and the placeholder goes back in, so
            // a repeated fetch does not duplicate names.
            activityNames.clear();
            activities.clear();
            activityNames.add("Select activity");

            // Only the challenge and the API credentials are sent, because the activity list does
            // not depend on the user or the date.
            String paramsString = "{challenge_id:"+challengeId+",apik:"+Constant.Apik+",apip:"+Constant.Apip+"}?debug=0";

            JSONObject postDataParams = null;
            try
            {
                postDataParams = new JSONObject(paramsString);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Unlike getUserSteps, this has no guard: when the params failed to parse,
            // postDataParams is null here.
            String myUrl = Constant.CHALLENGE_ACTIVITY + postDataParams.toString();

            Log.e("Challeng Activtiy = ", Constant.CHALLENGE_ACTIVITY);

            URL url = null;
            try
            {
                url = new URL(myUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Both timeouts are 40 seconds.
                conn.setReadTimeout(40000);
                conn.setConnectTimeout(40000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == 200)
                {
                    InputStream responseStream = conn.getInputStream();
                    responseBody = Utils.readStream(responseStream);
                }

                if (responseBody != null)
                {
                    Log.e("server_response ", responseBody + "");

                    // The response is an array whose first element is itself the array of activity
                    // objects. optJSONArray(0) returns null when that element is missing or not an
                    // array, and the loop condition then stops before any iteration.
                    JSONArray jsonArray = new JSONArray(responseBody);
                    jsonArray = jsonArray.optJSONArray(0);

                    for(int i=0; jsonArray != null && i<jsonArray.length(); i++)
                    {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);

                        HydroWalkModel model = new HydroWalkModel();
                        model.setId(jsonObject.optString("id"));
                        model.setChallenge_parameter_id(jsonObject.optString("challenge_parameter_id"));
                        model.setName(jsonObject.optString("name"));
                        model.setValue(jsonObject.optString("value"));
                        // Each model starts with "0" as its selected and total value, because
                        // amounts come from the local store, not from this list.
                        model.setSelectvalue("0");
                        model.setTotalValue("0");

                        // This is overwritten on every iteration, so after the loop it holds the
                        // last activity's parameter id.
                        activity_challenge_parameter_id = jsonObject.optString("challenge_parameter_id");
                        activities.add(model);
                        activityNames.add(jsonObject.optString("name"));
                        // Each activity is also written to the local database, which was emptied
                        // by database.delete() before this fetch.
                        database.addActivity(model);
                    }
                }

            } catch (MalformedURLException e)
            {
                e.printStackTrace();

            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        protected void handleResult(String result)
        {
            super.onPostExecute(result);
            // The date-wise fetch starts only from here, after the activity list is in place, so
            // populateActivityRows always builds rows over the fresh names.
            if(Utils.isNetworkAvailable(getActivity()))
            {
                new getDateWiseData().execute(new String[0]);
            }else{
                try
                {
                    // The Toast is guarded because getActivity() may no longer return an attached
                    // activity by the time this runs.
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                } catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Reads the server's stored value for the shown date and sets serverSteps from the entry whose
     * challenge_parameter_id matches the static id. It then rebuilds the activity rows and the
     * total. The progress dialog cannot be cancelled, so the user waits until rows and total are
     * rebuilt.
     */
    class getDateWiseData extends AsyncTask
    {
        ProgressDialog progressDialog;
        String responseBody;
        String rawValue = "0";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Days Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchDateWiseData((String[]) objects);
        }

        protected String fetchDateWiseData(String... arg)
        {
            // Both values are reset first, so a failed request or a day with no matching entry
            // shows 0 server steps instead of the previous day's value.
            rawValue = "0";
            serverSteps = 0;

            JSONObject mainObject = null;
            try
            {

                mainObject = new JSONObject();
                // Unlike the other requests, this builds the JSONObject with put, so the values
                // are quoted and escaped by the library.
                mainObject.put("challenge_id", challengeId);
                mainObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                mainObject.put("date", currentDate);
                mainObject.put("apik", Constant.Apik);
                mainObject.put("apip", Constant.Apip);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            String myUrl = Constant.DATE_WISE_HYDRAWALK_CHALLENGES + mainObject.toString();

            Log.e("DateWise ", Constant.DATE_WISE_HYDRAWALK_CHALLENGES);

            URL url = null;
            try
            {
                url = new URL(myUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(40000);
                conn.setConnectTimeout(40000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == 200)
                {
                    InputStream responseStream = conn.getInputStream();
                    responseBody = Utils.readStream(responseStream);
                }

                if (responseBody != null)
                {
                    Log.e("server_response ", responseBody + "");

                    JSONArray jsonArray = null;
                    try
                    {
                        jsonArray = new JSONArray(responseBody);

                    } catch (Exception e)
                    {
                        jsonArray = null;
                    }

                    // A body that is not a JSON array is treated like an empty answer: serverSteps
                    // stays 0.
                    if(jsonArray != null)
                    {
                        for(int j=0; j<jsonArray.length(); j++)
                        {
                            JSONObject jsonObject = jsonArray.optJSONObject(j);

                            // When several entries match, the last one wins. For example,
                            // raw_value "1200" on the matching entry gives serverSteps 1200.
                            if(activity_challenge_parameter_id.equals(jsonObject.optString("challenge_parameter_id")))
                            {
                                rawValue = jsonObject.optString("raw_value");

                                // An empty raw_value, or one that is not an integer, gives 0 steps
                                // rather than an error.
                                if(rawValue.equals("") || rawValue.equals(null))
                                {
                                    serverSteps = 0;
                                }else {
                                    try
                                    {
                                        serverSteps = Integer.parseInt(rawValue);
                                    } catch (NumberFormatException e)
                                    {
                                        serverSteps = 0;
                                    }
                                }
                            }
                        }
                    }else {
                        rawValue = "0";
                        serverSteps = 0;
                    }

                } else {
                    rawValue = "0";
                    serverSteps = 0;
                }

            } catch (MalformedURLException e)
            {
                rawValue = "0";
                serverSteps = 0;
                e.printStackTrace();

            } catch (IOException e)
            {
                // Network failures reset the values to 0 without a stack trace, unlike the other
                // catch.
                rawValue = "0";
                serverSteps = 0;
            }

            return null;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        protected void handleResult(String result)
        {

            super.onPostExecute(result);
            // The dialog is closed before the rows are rebuilt. The rows need activityNames, and
            // the total needs the serverSteps just set.
            progressDialog.dismiss();
            populateActivityRows();
            updateTotalSteps();

        }
    }

    /**
     * Rebuilds the activityRowCount activity rows from scratch. Each row has an activity spinner,
     * an amount field and a plus or minus button. Each row is refilled from the entries stored
     * locally for currentDate, and its listeners write edits back to the database and recompute
     * the total.
     */
    void populateActivityRows()
    {
        // All rows are removed first, so each call shows exactly activityRowCount rows, not extra
        // ones.
        activityLayout.removeAllViews();

        for(int i=0; i<activityRowCount; i++)
        {
            try
            {
                LayoutInflater[] layoutInflateres = new LayoutInflater[]{(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)};

                final View[] rowView = {layoutInflateres[0].inflate(R.layout.raw_gc_movement_activity, null)};
                final Spinner activitySpinner = (Spinner) rowView[0].findViewById(R.id.spn_activity);
                EditText activityValueEditText = (EditText) rowView[0].findViewById(R.id.edt_minuts);
                RelativeLayout removeMinusLayout = (RelativeLayout) rowView[0].findViewById(R.id.layout_remove_minus);
                ImageView plusMinusImage = (ImageView) rowView[0].findViewById(R.id.iv_plus_minus);

                // Row 0 carries the plus button that adds a row. Every other row carries a minus
                // button that removes itself.
                if(i == 0)
                {
                    plusMinusImage.setImageDrawable(getResources().getDrawable(R.drawable.plus_blue1));
                }else
                {
                    plusMinusImage.setImageDrawable(getResources().getDrawable(R.drawable.minus1));
                }

                // A final copy of the loop index, for the listeners below.
                final int rowIndex = i;

                // Every row shares the activityNames list, so each spinner offers the placeholder
                // and all activities.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.single_center_text, activityNames);
                activitySpinner.setAdapter(adapter);

                ArrayList<HydroStoreModel> searchArrayList= new ArrayList<>();

                // When the stored entry count equals the row count, row i takes entry i of the
                // reversed list. Otherwise row i takes entry i-1. Example: 3 rows over 2 stored
                // entries gives row 0 nothing (index -1 throws and is caught), row 1 the first
                // reversed entry and row 2 the second.
                if(database.getHydraStore(currentDate).size() == activityRowCount)
                {
                    try
                    {
                        ArrayList<HydroStoreModel> storeList = database.getHydraStore(currentDate);
                        Collections.reverse(storeList);
                        searchArrayList.add(storeList.get(rowIndex));
                    }catch (Exception e){}

                    if(searchArrayList.size() > 0)
                    {
                        // The loop starts at 1 to skip the placeholder. A match selects that
                        // activity and restores its entered amount.
                        for(int j=1; j<activityNames.size(); j++)
                        {
                            if(activityNames.get(j).equals(searchArrayList.get(0).getData_Name()))
                            {
                                activitySpinner.setSelection(j);
                                activityValueEditText.setText(searchArrayList.get(0).getData_EnterValue());
                            }
                        }
                    }
                }else {

                    try
                    {
                        ArrayList<HydroStoreModel> storeList = database.getHydraStore(currentDate);
                        Collections.reverse(storeList);
                        // For row 0 this index is -1. The exception is swallowed and
                        // searchArrayList stays empty, so the row starts blank.
                        searchArrayList.add(storeList.get(rowIndex-1));
                    }catch (Exception e){}

                    if(searchArrayList.size() > 0)
                    {
                        for(int j=0; j<activityNames.size(); j++)
                        {
                            if(activityNames.get(j).equals(searchArrayList.get(0).getData_Name()))
                            {
                                activitySpinner.setSelection(j);
                                activityValueEditText.setText(searchArrayList.get(0).getData_EnterValue());
                            }
                        }
                    }
                }

                // Row 0's button adds a row. Any other row's button removes a row and deletes the
                // stored entry for its selected activity on currentDate. Either way, the rows are
                // rebuilt.
                removeMinusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if(rowIndex == 0)
                        {
                            isAddingActivity = true;
                            activityRowCount = activityRowCount + 1;

                        }else
                        {
                            isAddingActivity = false;
                            activityRowCount = activityRowCount - 1;

                            // The row's selected name is matched to an activity to get the id its
                            // stored entry is kept under.
                            for(int j=0; j<activities.size(); j++)
                            {
                                if(activitySpinner.getSelectedItem().equals(activities.get(j).getName()))
                                {
                                    database.deleteRow(currentDate, ""+activities.get(j).getId());
                                }
                            }
                        }

                        // Rows are capped one below activityNames.size(), which means one row per
                        // activity. Example: 3 activities give 4 names, so a fourth row makes the
                        // count 4, which fails the test. The count is undone and a Toast shows.
                        if(activityRowCount < activityNames.size())
                        {
                            activityLayout.removeAllViews();
                            populateActivityRows();
                        }else {
                            activityRowCount = activityRowCount - 1;
                            Toast.makeText(getActivity(), "No more Activity", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                activityValueEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // An empty field is stored as "0", so clearing it removes that row's
                        // contribution but keeps the stored entry.
                        String sValue = "0";
                        if(s.length() > 0)
                        {
                            sValue = s.toString();
                        }

                        // With the placeholder selected, nothing is stored; only the total is
                        // recomputed.
                        if(activitySpinner.getSelectedItemId() != 0)
                        {
                            for(int j=0; j<activities.size(); j++)
                            {
                                if(activitySpinner.getSelectedItem().equals(activities.get(j).getName()))
                                {
                                    activityValue = activities.get(j).getValue();
                                    activityId = activities.get(j).getId();
                                }
                            }

                            // One stored entry per date and activity id. Typing updates the
                            // existing entry, or creates one tagged with this row's index when
                            // none exists.
                            if(database.isavailable(currentDate, ""+activityId))
                            {
                                database.updateHydraStore(currentDate, ""+activityId, sValue.toString(),""+activitySpinner.getSelectedItem());
                            }else{

                                HydroStoreModel storeData = new HydroStoreModel();
                                storeData.setData_id(""+rowIndex);
                                storeData.setData_Date(currentDate);
                                storeData.setData_Name(""+activitySpinner.getSelectedItem());
                                storeData.setData_Value(activityValue);
                                storeData.setData_EnterValue(sValue.toString());
                                storeData.setData_ValueId(activityId);
                                storeData.setData_TotalValue("");
                                database.addHydraStoreData(storeData);
                            }
                        }
                        updateTotalSteps();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Choosing an activity inserts a stored entry with the field's current amount only
                // when none exists for that date and id. A reselection does not overwrite an
                // amount stored earlier.
                activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        if(activitySpinner.getSelectedItemId() != 0)
                        {
                            for(int j=0; j<activities.size(); j++)
                            {
                                if(activitySpinner.getSelectedItem().equals(activities.get(j).getName()))
                                {
                                    activityValue = activities.get(j).getValue();
                                    activityId = activities.get(j).getId();
                                }
                            }

                            if(!database.isavailable(currentDate, ""+activityId))
                            {
                                HydroStoreModel storeData = new HydroStoreModel();
                                storeData.setData_id(""+rowIndex);
                                storeData.setData_Date(currentDate);
                                storeData.setData_Name(""+activitySpinner.getSelectedItem());
                                storeData.setData_Value(activityValue);
                                storeData.setData_EnterValue(activityValueEditText.getText().toString());
                                storeData.setData_ValueId(activityId);
                                storeData.setData_TotalValue("");
                                database.addHydraStoreData(storeData);
                            }
                        }else{
                            // Going back to the placeholder clears the amount. That fires the text
                            // watcher, which then only recomputes the total.
                            activityValueEditText.setText("");
                        }
                        updateTotalSteps();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                final View rowViewTemp[] = rowView;
                // The row is added only after all its listeners are set. Any exception while
                // building a row skips just that row.
                activityLayout.addView(rowViewTemp[0]);
            }catch (Exception e)
            {

            }
        }
    }

    /**
     * Writes the step total into the points field. For today, the total is the local activity
     * steps plus serverSteps plus the steps from the chosen source. For any other day, it is
     * serverSteps alone.
     */
    void updateTotalSteps()
    {
        // Local activity amounts and the step source only count while the shown day is still the
        // day the screen opened. Past days show the server value only.
        if(initialDate.equals(currentDate))
        {
            int totle = 0;

            ArrayList<HydroStoreModel> searchArrayList= new ArrayList<>();
            searchArrayList.clear();
            // getHydraStoreData returns a new list, which replaces the empty one made just above.
            searchArrayList=database.getHydraStoreData(currentDate);

            for(int j=0; j<searchArrayList.size(); j++)
            {
                try {

                    // Each stored row adds its entered amount times the activity's value. For
                    // example, 30 entered against a value of 100 adds 3000. A row that fails to
                    // parse adds nothing, and the loop goes on with the remaining
                    // rows.
                    totle = totle + (Integer.parseInt(searchArrayList.get(j).getData_EnterValue()) * Integer.parseInt(searchArrayList.get(j).getData_Value()));

                } catch (Exception e) {

                    // The running sum is kept as it was.
                }
            }

            int userEnteredSteps = 0;
            // With "Select" chosen, no user-entered steps are added.
            if(syncSpinner.getSelectedItemId() != 0)
            {
                // The stored preference picks the source, not the spinner position. Pedometer
                // ("2") uses the saved count. Every other choice, synced ("3") included, reads the
                // manual field.
                if(Pref.getValue(getActivity(), Constant.PREF_PEDOMETER, "").equals("2"))
                {
                    if (!Pref.getValue(getActivity(), Constant.PREF_PEDOMETER_STEPS, "").equals(""))
                    {
                        try {
                            int pedometerTotalSteps = Integer.parseInt(Pref.getValue(getActivity(), Constant.PREF_PEDOMETER_STEPS, ""));
                            int pedometerSavedSteps = Integer.parseInt(database.getHydraWalkSteps(currentDate));

                            // The day's pedometer steps are the saved count minus the steps the
                            // database holds for the date. Example: a saved count of 8000 with
                            // 3000 held gives 5000.
                            int pedometerSteps = pedometerTotalSteps - pedometerSavedSteps;

                            userEnteredSteps = pedometerSteps;

                        } catch (Exception e) {

                            // When the stored value does not parse as a number, the whole saved
                            // pedometer count is used instead.
                            int pedometerTotalSteps = Integer.parseInt(Pref.getValue(getActivity(), Constant.PREF_PEDOMETER_STEPS, ""));
                            userEnteredSteps = pedometerTotalSteps;
                        }
                    }
                }else {
                    if(manualStepsInput.getText().toString().length() > 0)
                    {
                        // An empty manual field leaves userEnteredSteps at 0, so clearing it only
                        // removes that contribution.
                        userEnteredSteps = Integer.parseInt(manualStepsInput.getText().toString());
                    }
                }
            }
            Log.e("totle ", ""+userEnteredSteps);

            // Example: activity rows worth 3000, serverSteps 500 and 2000 manual steps show 5500.
            totle = totle + serverSteps + userEnteredSteps;

            pointsInput.setText(totle + "");
        }else {
            pointsInput.setText(serverSteps + "");
        }
    }

    /**
     * Posts the shown total for currentDate with a progress dialog. Afterwards it records the
     * pedometer state through Utils.storePedometer. When this screen was opened from
     * HydraWalk_Home_Screen, it refreshes that screen and pops this fragment.
     */
    class submiteChallengesData extends AsyncTask
    {
        ProgressDialog progressDialog;
        String totalSteps = "", steps = "";
        String responseBody;

        /**
         * The total is captured when the task is created, so later edits to the points field do
         * not change what is sent.
         */
        public submiteChallengesData(String steps)
        {
            this.steps = steps;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Submit Data...");
            progressDialog.show();
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return submitSteps((String[]) objects);
        }

        protected String submitSteps(String... arg)
        {
            JSONObject mainObject = null;
            try
            {

                mainObject = new JSONObject();

                mainObject.put("challenge_id", challengeId);
                mainObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                mainObject.put("date", currentDate);
                mainObject.put("total_steps", steps);
                // The total is also sent keyed by the activity parameter id. Example: id "7" and
                // total "5500" give "7=5500".
                mainObject.put("otheractivity", activity_challenge_parameter_id +"="+steps);
                mainObject.put("apik", Constant.Apik);
                mainObject.put("apip", Constant.Apip);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // mainObject is null here only when a put threw.
            String myUrl = Constant.SUBMITE_CHALLENGE_ACTIVITY + mainObject.toString();

            Log.e("Submit Challeng= ", Constant.SUBMITE_CHALLENGE_ACTIVITY);

            URL url = null;
            try
            {
                url = new URL(myUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Both timeouts are 50 seconds, the longest of the four requests.
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == 200)
                {
                    InputStream responseStream = conn.getInputStream();
                    responseBody = Utils.readStream(responseStream);
                }

                if (responseBody != null)
                {
                    Log.e("server_response ", responseBody + "");

                    JSONObject jsonObject = new JSONObject(responseBody);

                    // optString returns "" when the reply has no total_steps.
                    totalSteps = jsonObject.optString("total_steps");

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        protected void handleResult(String result)
        {

            super.onPostExecute(result);
            progressDialog.dismiss();
            try
            {
                // The saved pedometer count is recorded for the shown date with "No" as the fourth
                // argument, together with both ids. Any failure is ignored so the screen can still
                // close.
                Utils.storePedometer(getActivity(), Pref.getValue(getActivity(), Constant.PREF_PEDOMETER_STEPS, ""), currentDate, "No", activity_challenge_parameter_id, challengeId);
            } catch (Exception e) {}

            // The static isFromHydraWalk flag decides whether this fragment was opened from that
            // screen. Only then is the activity cast to HydraWalk_Home_Screen, refreshed, and this
            // fragment popped.
            if(HydraWalk_Home_Screen.isFromHydraWalk)
            {
                ((HydraWalk_Home_Screen)getActivity()).refreshMyData();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
