/*
 * Shows one exercise's details. The id comes from the fragment arguments, and an AsyncTask fetches
 * the record over HTTP. The background step parses the JSON reply into the shared exerciseModel
 * field. onPostExecute then copies that model into the title, GIF, repetition and rest texts, an
 * HTML overview WebView and a numbered step list. The view and request wiring lives in init, which
 * needs rootView, so it runs from onViewCreated after onCreateView has inflated the layout.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.Hydrawalk_Exercise_Model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseDetails_fragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView; every findViewById in init reads from it, so init must not run
     * before inflation.
     */
    View rootView;
    TextView exerciseNameText, backText, repetitionsText, setRestText, repRestText, titleText;
    WebView overviewWebView;
    LinearLayout repsListLayout, exerciseStepLayout;
    /**
     * Stays empty when no arguments bundle is attached; the task copies this value when it is
     * constructed.
     */
    String exerciseId = "";

    /**
     * Single instance per fragment, written by the background thread in doInBackground and read on
     * the UI thread in onPostExecute; each fetch overwrites its fields in place.
     */
    Hydrawalk_Exercise_Model exerciseModel = new Hydrawalk_Exercise_Model();

    ImageView exerciseGifView;


    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            exerciseId = bundle.getString("id");
        }

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        repetitionsText = (TextView) rootView.findViewById(R.id.tv_repititions);
        repRestText = (TextView) rootView.findViewById(R.id.tv_rep_rest);
        setRestText = (TextView) rootView.findViewById(R.id.tv_set_rest);
        exerciseNameText = (TextView) rootView.findViewById(R.id.tv_exercise_name);
        exerciseStepLayout = (LinearLayout) rootView.findViewById(R.id.layout_exercise_step);
        repsListLayout = (LinearLayout) rootView.findViewById(R.id.list_of_reps);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        overviewWebView = (WebView) rootView.findViewById(R.id.wv_overview);
        exerciseGifView = (ImageView) rootView.findViewById(R.id.gif_exercise_view);

        // The fetch starts only with a network; otherwise a toast is shown and the views keep
        // their layout contents, while the back listener below is still registered.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getExercise(exerciseId).execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        backText.setOnClickListener(this);
    }

    /**
     * Renders one inflated row per step, numbered from 1 with alternating backgrounds: index 0
     * gets "#AADDF4" and index 1 gets "#D7F0FB", so step "Stand tall" at index 0 reads "1. Stand
     * tall".
     */
    void showSteps(ArrayList<String> stepList) {
        // Clearing first keeps a repeated call from appending a second copy of the rows.
        exerciseStepLayout.removeAllViews();
        try {
            // An empty list adds nothing; any exception is swallowed, leaving whatever rows were
            // already added.
            if (stepList.size() > 0) {
                for (int i = 0; i < stepList.size(); i++) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.text, null);
                    TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                    tv_name.setTextColor(Color.parseColor("#043e9B"));
                    tv_name.setBackgroundColor(Color.parseColor(i%2 == 0 ? "#AADDF4" : "#D7F0FB"));
                    tv_name.setText((i+1)+". "+stepList.get(i));
                    exerciseStepLayout.addView(v);
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_back:
                // Returns to the previous entry on the activity's support fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.hydrawalk_exercise_details_fragment, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a screen event named after this class's simple name on every resume, not just the
        // first.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    /**
     * doInBackground fills exerciseModel and returns null on every path; onPostExecute ignores its
     * argument and reads the model instead.
     */
    class getExercise extends AsyncTask<String, Void, String> {
        /**
         * This exerciseId shadows the fragment's field and holds the copy passed to the
         * constructor.
         */
        String response, exerciseId = "";
        ProgressDialog progressDialog;

        public getExercise(String exId) {
            exerciseId = exId;
        }

        @Override
        protected String doInBackground(String... params) {
            // Builds the request in JSON-like syntax with unquoted keys, which the lenient
            // org.json parser accepts; the parsed object is re-serialized with quoted keys and
            // appended to the endpoint URL.
            String URL = "{" + "apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",exercise_id:" + exerciseId +"" + "}?debug=0";
            JSONObject ret = null;
            try {
                ret = new JSONObject(URL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            URL = Constant.HYDRAWALK_EXERCISE_DETAILS + ret.toString();
            // Only the endpoint is logged; the request carries the API credentials
            Log.e("EXERCISE_DETAILS", Constant.HYDRAWALK_EXERCISE_DETAILS);

            try {
                URL url = new URL(URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Each limit is 60 seconds, one for connecting and one for reading.
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                // No body is written; the parameters travel only in the URL, even though the
                // method is POST.
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                // Only status 200 reads a body; any other code leaves response null, so the model
                // keeps its previous values and onPostExecute displays those.
                if (responseCode == 200) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }
                if (response != null) {
                    // getJSONObject throws if "exercise" is absent; the catch below then leaves
                    // the model untouched.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject exercise_jsonObject = jsonObject.getJSONObject("exercise");
                    // optString yields an empty string for a missing key, so absent fields become
                    // "" rather than null.
                    exerciseModel.setId(exercise_jsonObject.optString("id"));
                    exerciseModel.setCategory(exercise_jsonObject.optString("category"));
                    exerciseModel.setName(exercise_jsonObject.optString("name"));
                    exerciseModel.setDefault_cal_burn(exercise_jsonObject.optString("default_cal_burn"));
                    exerciseModel.setMale_commentary(exercise_jsonObject.optString("male_commentary"));
                    exerciseModel.setFemale_commentary(exercise_jsonObject.optString("female_commentary"));
                    exerciseModel.setDificulty(exercise_jsonObject.optString("dificulty"));
                    exerciseModel.setOverview(exercise_jsonObject.optString("overview"));
                    exerciseModel.setMeta_tags(exercise_jsonObject.optString("meta_tags"));
                    exerciseModel.setImage1(exercise_jsonObject.optString("image1"));
                    exerciseModel.setImage2(exercise_jsonObject.optString("image2"));
                    exerciseModel.setVideo(exercise_jsonObject.optString("video"));
                    exerciseModel.setCreated(exercise_jsonObject.optString("created"));
                    exerciseModel.setModified_date(exercise_jsonObject.optString("modified_date"));

                    // The server's default_* keys map onto differently named setters, for example
                    // default_rep_rest into rest_between_set and default_rest into
                    // rest_before_next_exrcise.
                    exerciseModel.setTotal_sets(exercise_jsonObject.optString("default_sets"));
                    exerciseModel.setReps_per_set(exercise_jsonObject.optString("default_reps"));
                    exerciseModel.setRest_between_set(exercise_jsonObject.optString("default_rep_rest"));
                    exerciseModel.setRep_duration(exercise_jsonObject.optString("default_duration"));
                    exerciseModel.setRest_before_next_exrcise(exercise_jsonObject.optString("default_rest"));

                    // The arrays are read from the top-level object, not from "exercise"; a
                    // missing array yields an empty list, so showSteps later draws no rows.
                    JSONArray body_part_jsonArray = jsonObject.optJSONArray("body_part_data");
                    ArrayList<String> bodyParList = new ArrayList<String>();
                    if (body_part_jsonArray != null) {
                        for (int i = 0; i < body_part_jsonArray.length(); i++) {
                            bodyParList.add(body_part_jsonArray.optString(i));
                        }
                    }
                    exerciseModel.setBody_part_data(bodyParList);

                    JSONArray equipment_data_jsonArray = jsonObject.optJSONArray("equipment_data");
                    ArrayList<String> equiList = new ArrayList<String>();

                    if (equipment_data_jsonArray != null) {
                        for (int i = 0; i < equipment_data_jsonArray.length(); i++) {
                            equiList.add(equipment_data_jsonArray.optString(i));
                        }
                    }
                    exerciseModel.setEquipment_data(equiList);

                    JSONArray exercise_step_data_jsonArray = jsonObject.optJSONArray("exercise_step_data");
                    ArrayList<String> esdList = new ArrayList<String>();
                    if (exercise_step_data_jsonArray != null) {
                        for (int i = 0; i < exercise_step_data_jsonArray.length(); i++) {
                            esdList.add(exercise_step_data_jsonArray.optString(i));
                        }
                    }
                    exerciseModel.setExercise_step_data(esdList);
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
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Returns early once the fragment has no activity, since the getResources and
            // getActivity calls below need one.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();

            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(exerciseGifView);
            try {
                titleText.setText(exerciseModel.getName());
                // image1 minus ".gif" is looked up as a drawable in the app package; "squat.gif"
                // becomes the name "squat", and 0 means no such resource exists.
                int imageResource = getResources().getIdentifier(exerciseModel.getImage1().replace(".gif",""), "drawable", getActivity().getPackageName());

                if (imageResource != 0){
                    Glide.with(getActivity()).load(imageResource).into(imageViewTarget);
                }else {
                    // Fallback reads from external storage, so "squat.gif" resolves to the
                    // UnlockingLife folder file "hb_squat.gif"; memory cache is skipped.
                    String path = Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/hb_" + exerciseModel.getImage1();
                    Glide.with(getActivity())
                            .load(Uri.fromFile(new File(path)))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .crossFade()
                            .dontAnimate()
                            .skipMemoryCache(true)
                            .into(imageViewTarget);
                }
            } catch (Exception ex) {
            }

            // Any failure loading the image is swallowed above, so these text fields are still
            // filled.
            repetitionsText.setText(exerciseModel.getReps_per_set());
            // Rest is shown in seconds by appending " sec" to the raw server string, so "30"
            // displays as "30 sec".
            setRestText.setText(exerciseModel.getRest_between_set() + " sec");
            exerciseNameText.setText(exerciseModel.getName());

            // getDimension returns pixels as a float; the cast truncates it to an int default font
            // size.
            int font = (int) getActivity().getResources().getDimension(R.dimen.messageText1);
            overviewWebView.getSettings().setDefaultFontSize(font);
            // A fully transparent background lets the layout behind the WebView show through.
            overviewWebView.setBackgroundColor(Color.parseColor("#00000000"));
            overviewWebView.getSettings().setJavaScriptEnabled(true);
            overviewWebView.getSettings().setUserAgentString("Mozilla/5.0");
            overviewWebView.getSettings().setAppCacheEnabled(true);
            overviewWebView.getSettings().setDomStorageEnabled(true);
            overviewWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // The overview HTML from the server is rendered with no base URL.
            overviewWebView.loadDataWithBaseURL(null, exerciseModel.getOverview(), "text/html", "UTF-8", null);
            // Steps render last, from the list parsed out of exercise_step_data.
            showSteps(exerciseModel.getExercise_step_data());
        }
    }
}
