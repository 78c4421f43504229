/*
 * Shows the exercises of one program, whose id arrives in the "id" argument. init starts
 * getExistingExercise, which posts the program and user ids off the UI thread, stores the program
 * name and fills the shared exercises list with one model per entry. showResult then sets the
 * title, and refreshExerciseList inflates one row per exercise with its name, image and numbered
 * steps. While this screen is resumed the home screen's bottom view is hidden, and onPause shows
 * it again.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.HydraWalk_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.model.Hydrawalk_ProgramDetails_Model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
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

public class ProgramViewExercise_Fragment extends Fragment
{
    View rootView;
    TextView titleText,backText;
    LinearLayout exerciseList;
    /**
     * Empty until init reads it from the arguments.
     */
    String programId = "";

    /**
     * Filled by the background fetch and read on the UI thread by refreshExerciseList after the
     * fetch finishes.
     */
    ArrayList<Hydrawalk_ProgramDetails_Model> exercises = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.hydrawalk_exercise_programview_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    private void init()
    {

        Bundle bundle = getArguments();

        if (bundle != null)
        {
            programId = bundle.getString("id");
        }

        // A blank id shows a toast and pops the back stack. The rest of init still runs, so the
        // views are bound and a fetch may start with the blank id.
        if(programId.equals("") || programId.equals(null)){
            Toast.makeText(getActivity(),"Something went wrong.",Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        exerciseList = (LinearLayout) rootView.findViewById(R.id.list_of_exercise);

        backText = (TextView)rootView.findViewById(R.id.tv_back);

        // The fetch only starts when a network is reported; without one, the title and list stay
        // empty.
        if (Utils.isNetworkAvailable(getActivity()))
        {
            new getExistingExercise(programId).execute(new String[0]);
        }
        else
        {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back label pops the back stack, returning to the previous screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onPause()
    {   super.onPause();
        // Shows the home screen's bottom view again when leaving. Any exception, such as the
        // static view not being set, is ignored.
        try
        {
            HydraWalk_Home_Screen.bottom.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
        }
    }
    @Override
    public void onResume()
    {   super.onResume();
        try
        {
            // Hidden while this screen is in front; failures are swallowed the same way as in
            // onPause.
            HydraWalk_Home_Screen.bottom.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
        }

        Utils.firebaseAnalysis(getActivity(),getClass().getSimpleName());
    }


    /**
     * Loads one program's details. Its programId shadows the fragment's, and programName carries
     * the title from the background thread to showResult.
     */
    class getExistingExercise extends AsyncTask
    {
        ProgressDialog progressDialog;
        String response;
        String programId = "";
        String programName = "";

        public getExistingExercise(String programId)
        {
            this.programId = programId;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            String reqData = fetchExercises((String[]) params);

            return reqData;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            showResult((String) o);
        }

        protected String fetchExercises(String... params)
        {
            // Cleared first so a repeated load does not append to earlier results.
            exercises.clear();

            // The request carries the Apik and Apip constants, the program id and the stored user
            // id in the URL. The call is a POST with no body and 60-second timeouts.
            String jsonString = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",program_id:" + programId + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}?debug=0";
            JSONObject newJsonObject = null;
            String reqUrl = null;
            HttpURLConnection urlConnection = null;

            try
            {
                newJsonObject = new JSONObject(jsonString);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            reqUrl = Constant.HYDRAWALK_PROGRAM_DETAILS + newJsonObject.toString();

            Log.e("PROGRAM_DETAILS", Constant.HYDRAWALK_PROGRAM_DETAILS);

            try
            {
                URL url = new URL(reqUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");

                urlConnection.connect();

                // A non-200 status leaves response null, so the title stays blank and the list
                // empty.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null)
                {
                    // Expected shape: an object with "program_data" holding "program_name", and an
                    // "excercise_data" array (key spelled as here).
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject programData = jsonObject.optJSONObject("program_data");

                    // A missing program_data gives an empty title.
                    programName = programData != null ? programData.optString("program_name") : "";

                    JSONArray exerciseData = jsonObject.optJSONArray("excercise_data");

                    if (exerciseData != null)
                    {
                        for (int i = 0; i < exerciseData.length(); i++)
                        {

                        // Each entry is parsed in its own try, so one bad entry is skipped and the
                        // rest are still added.
                        try
                        {
                            JSONObject jsonObj = exerciseData.optJSONObject(i);

                            Hydrawalk_ProgramDetails_Model programDetailsModel = new Hydrawalk_ProgramDetails_Model();

                            // optString stores "" for any missing field.
                            programDetailsModel.setExercise_id(jsonObj.optString("exercise_id"));
                            programDetailsModel.setTotal_sets(jsonObj.optString("total_sets"));
                            programDetailsModel.setReps_per_set(jsonObj.optString("reps_per_set"));
                            programDetailsModel.setRest_between_set(jsonObj.optString("rest_between_set"));
                            programDetailsModel.setRep_duration(jsonObj.optString("rep_duration"));
                            programDetailsModel.setRest_before_next_exrcise(jsonObj.optString("rest_before_next_exrcise"));
                            programDetailsModel.setVideo(jsonObj.optString("video"));
                            programDetailsModel.setExerciseName(jsonObj.optString("exercise"));
                            programDetailsModel.setImage(jsonObj.optString("image"));
                            ArrayList<String> stepsList = new ArrayList<>();
                            // Steps and both commentary lists become empty lists when their arrays
                            // are missing. Array items are read with optString.
                            JSONArray stepsArray = jsonObj.optJSONArray("steps");

                            if (stepsArray != null)
                            {
                                for (int j = 0; j < stepsArray.length(); j++)
                                {
                                    stepsList.add(stepsArray.optString(j));
                                }
                            }
                            programDetailsModel.setStepsList(stepsList);

                            //**************************************************male_commentaries**************************************************************************
                            ArrayList<String> maleCommentaries = new ArrayList<>();
                            JSONArray maleCommentariesArray = jsonObj.optJSONArray("male_commentaries");

                            if (maleCommentariesArray != null)
                            {
                                for (int k = 0; k < maleCommentariesArray.length(); k++)
                                {
                                    maleCommentaries.add(maleCommentariesArray.optString(k));
                                }
                            }
                            programDetailsModel.setMale_commentariesList(maleCommentaries);

                            //*********************************************female_commentaries***********************************************************************************
                            ArrayList<String> femaleCommentaries = new ArrayList<>();
                            JSONArray femaleCommentariesArray = jsonObj.optJSONArray("female_commentaries");

                            if (femaleCommentariesArray != null)
                            {
                                for (int l = 0; l < femaleCommentariesArray.length(); l++)
                                {
                                    femaleCommentaries.add(femaleCommentariesArray.optString(l));
                                }
                            }
                            programDetailsModel.setFemale_commentariesList(femaleCommentaries);


                            exercises.add(programDetailsModel);
                        }
                        catch (Exception ex)
                        {
                        }
                        }
                    }
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Always returns null; the results reach showResult through exercises and programName.
            return null;
        }

        protected void showResult(String result)
        {
            super.onPostExecute(result);

            progressDialog.dismiss();

            titleText.setText(programName);

            refreshExerciseList();
        }
    }

    void refreshExerciseList()
    {
        // Existing rows are removed first so each refresh draws the list once, not on top of the
        // previous rows.
        exerciseList.removeAllViews();

        for(int i=0;i<exercises.size();i++)
        {
            LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; each row is appended to exerciseList at the end of the
            // loop.
            View view = layoutInflater.inflate(R.layout.hw_raw_program_details,null);

            TextView tvName;
            final ImageView imageView;
            TextView tvSteps;

            tvName = (TextView) view.findViewById(R.id.tv_exercise_name);
            imageView = (ImageView) view.findViewById(R.id.iv_exercise);
            tvSteps = (TextView) view.findViewById(R.id.tv_exercise_step);

            tvName.setText(exercises.get(i).getExerciseName());

            GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(imageView);

            try
            {
                // Same image lookup as the program list: the name minus ".gif" as a bundled
                // drawable, otherwise hb_<name> under UnlockingLife on external storage. Load
                // failures are ignored.
                int resID=getResources().getIdentifier(exercises.get(i).getImage().replace(".gif",""), "drawable", getActivity().getPackageName());

                if(resID!=0)
                {
                    Glide.with(getActivity()).load(resID).into(gifImage);
                }
                else
                {
                    String path = Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/hb_" + exercises.get(i).getImage();

                    Glide.with(getActivity())
                            .load(Uri.fromFile(new File(path)))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .crossFade()
                            .dontAnimate()
                            .skipMemoryCache(true)
                            .into(gifImage);
                }
            }
            catch(Exception ex)
            {

            }

            // Steps are numbered from 1 and joined with newlines, with none after the last; e.g.
            // ["Stand","Walk"] gives "1. Stand\n2. Walk". No steps gives empty text.
            String steps = "";

            for (int j = 0; j < exercises.get(i).getStepsList().size(); j++)
            {
                steps += ((j == (exercises.get(i).getStepsList().size()) - 1) ? (j + 1) + ". " + exercises.get(i).getStepsList().get(j) : (j + 1) + ". " + exercises.get(i).getStepsList().get(j) + "\n");
            }

            tvSteps.setText("" +  steps );


            exerciseList.addView(view);
        }
    }
}
