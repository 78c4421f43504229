/*
 * Builds or edits a workout program. It loads template programs into a spinner, loads the
 * exercises of a chosen template or of the program being edited, shows them as draggable rows and
 * posts the final list to the server. Three AsyncTask subclasses make the network calls: each
 * builds its request JSON, appends it to an endpoint URL, parses the reply off the main thread and
 * then updates the screen on it. The static existingExerciseList and defaultExerciseList are kept
 * index-aligned: the first holds the values the user edits and sends, the second the loaded values
 * that Reset restores. Every delete or drag applies the same change to both. A picked audio file
 * is copied into the UnlockingLife folder on external storage, and its path is stored in
 * ProgramMusicDB against the program id.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.db.ProgramMusicDB;
import com.daltatix.VFitCi.fragments.hbapp.model.Hydrawalk_Exercise_Model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.DragLinearLayout;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateProgram_Fragment extends Fragment implements View.OnClickListener {
    View rootView;
    Spinner templateSpinner;
    EditText programNameEdit;
    TextView totalExerciseText, exerciseDurationText;

    TextView nextScheduleText, addMoreExerciseText, saveProgramText,titleText,addAudioText;

    ImageView calendarIcon;
    DragLinearLayout exerciseListLayout;

    /**
     * Spinner labels. Position 0 is the "Select" placeholder, and position i always matches entry
     * i of filterOptions.
     */
    ArrayList<String> filterOptionNames = new ArrayList<>();
    /**
     * Id and name of each template program, with an empty placeholder at index 0 so that spinner
     * positions can index this list directly.
     */
    ArrayList<HashMap<String, String>> filterOptions = new ArrayList<>();
    /**
     * Exercises of the program as edited: row values, row order and the createExercise payload all
     * come from here. Being static, its contents stay when this fragment's view is destroyed and
     * created again.
     */
    public static ArrayList<Hydrawalk_Exercise_Model> existingExerciseList = new ArrayList<>();
    /**
     * Loaded values of each exercise, at the same index as in existingExerciseList. Edits never
     * write here, so Reset can restore them.
     */
    public static ArrayList<Hydrawalk_Exercise_Model> defaultExerciseList = new ArrayList<>();

    /**
     * When true at resume, the rows are redrawn from the static lists instead of being reloaded;
     * init also skips the server load while it is set.
     */
    public static boolean isRefresh = false;
    String selectedTemplateId = "";
    /**
     * Stays "0" in create mode. In edit mode it takes the "id" argument, is sent as program_id and
     * is the key for the stored audio path.
     */
    String programId = "0";
    ProgramMusicDB programMusicDb;
    /**
     * Inflates the layout without attaching it; rootView is kept because init looks up every view
     * through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hydrawalk_exercise_createprogram_fragment, container, false);
        return rootView;
    }

    /**
     * Setup waits until the view exists, since init finds every widget through rootView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated. So when the flag is set, the new view is first built
        // with the server load skipped and then filled here from the static lists. Clearing the
        // flag stops a later resume from redrawing again.
        if (isRefresh) {
            isRefresh = false;
            // Any exception while redrawing, such as a non-numeric rest value reaching
            // Integer.parseInt, is swallowed so that resuming still completes.
            try {
                refreshExerciseList();
            } catch (Exception e) {

            }
        }
        // Reports the screen under this class's simple name.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    /**
     * Binds views, starts the template load and picks create or edit mode from the arguments. It
     * runs each time the view is created, including when this fragment comes back from the back
     * stack.
     */
    private void init() {
        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/");
        // mkdir creates only this last folder level and does nothing if the folder already exists;
        // both the audio copy and the image fallback use this folder.
        directory.mkdir();
        programMusicDb=new ProgramMusicDB(getActivity());
        templateSpinner = (Spinner) rootView.findViewById(R.id.spinner_tamplate);
        programNameEdit = (EditText) rootView.findViewById(R.id.edt_program_name);
        totalExerciseText = (TextView) rootView.findViewById(R.id.tv_total_exercise);
        exerciseDurationText = (TextView) rootView.findViewById(R.id.tv_exercise_duration);
        exerciseListLayout = (DragLinearLayout) rootView.findViewById(R.id.drag_list_view);
        nextScheduleText = (TextView) rootView.findViewById(R.id.tv_next_schedual);
        calendarIcon = (ImageView) rootView.findViewById(R.id.iv_schedual_calender);
        addMoreExerciseText = (TextView) rootView.findViewById(R.id.tv_add_more_exercise);
        saveProgramText = (TextView) rootView.findViewById(R.id.tv_save_program);
        titleText=(TextView) rootView.findViewById(R.id.tv_title);
        addAudioText=(TextView) rootView.findViewById(R.id.tv_add_audio);
        // Without network only the toast is shown and the spinner gets no adapter; the exercise
        // load below still starts in edit mode.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getFilterOption().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
        Bundle getData=getArguments();
        // Arguments mean edit mode, with "id" and "name" identifying the program being changed.
        if(getData!=null)
        {
            programId=getData.getString("id");
            titleText.setText("Edit Program");
            programNameEdit.setText(getData.getString("name"));
            // A load clears both static lists and refills them from the server. While isRefresh is
            // set it is skipped so that their current contents stay for onResume to draw.
            if(!isRefresh) {
                new getExistingExercise(programId).execute();
            }
        }
        else
        {
            titleText.setText("Create Program");
        }
        templateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and is skipped, which also ignores the selection
                // the spinner reports when its adapter is first set. ArrayAdapter uses the
                // position as item id, so picking the second entry gives id 1 and loads
                // filterOptions entry 1, the first server template. The load clears both lists, so
                // the template replaces any exercises already listed.
                if (templateSpinner.getSelectedItemId() != 0) {
                    selectedTemplateId = filterOptions.get((int) templateSpinner.getSelectedItemId()).get("id");
                    new getExistingExercise(selectedTemplateId).execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        addMoreExerciseText.setOnClickListener(this);
        calendarIcon.setOnClickListener(this);
        saveProgramText.setOnClickListener(this);
        addAudioText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by view id.
        int id = view.getId();
        switch (id) {
            case R.id.tv_save_program: {
                // An empty name blocks saving; a name of only spaces still passes.
                if (!programNameEdit.getText().toString().equals("")) {
                    // createExercise sends existingExerciseList in its current row order.
                    new createExercise().execute();
                } else {
                    Toast.makeText(getActivity(), "Please enter Program Name.", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.tv_add_more_exercise: {
                Bundle exercListName = new Bundle();
                exercListName.putString("name", "Select Exercise");
                SearchExercise_Fragment filterExercList= new SearchExercise_Fragment();
                filterExercList.setArguments(exercListName);
                // Replaces this fragment in the my_dynamic_fragment container and records the
                // change on the back stack under "SearchExercise". Back then returns here, and
                // this fragment's view, and with it init, is created again.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.my_dynamic_fragment,filterExercList);
                fragmentTransaction.addToBackStack("SearchExercise");
                fragmentTransaction.commit();
                break;
            }

            case R.id.tv_add_audio: {
                // The name is required here because saveProgramAudio uses it as the audio file
                // name.
                if (!programNameEdit.getText().toString().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Any MIME type can be picked; the copy is still named with .mp3.
                    intent.setType("*/*");
                    // 9765 is the request code that onActivityResult checks before copying.
                    startActivityForResult(Intent.createChooser(intent, "Choose a file"),9765);
                } else {
                    Toast.makeText(getActivity(), "Please enter Program Name.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
    /**
     * The picked URI is opened through the content resolver and copied, overwriting any existing file, to
     * "<program name>.mp3" in the UnlockingLife folder. For a name "Morning", the target is
     * ".../UnlockingLife/Morning.mp3".
     */
    void saveProgramAudio(Uri uri)
    {
        String filePath = uri.getPath();
        String toFilePath = Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/" + programNameEdit.getText().toString() + ".mp3";
        // Canonical paths catch names that climb out of the folder. A name of "../Music/a"
        // resolves to .../Music/a.mp3, which does not start with the folder path, so the method
        // returns before touching the database or any file.
        if (!isInsideDirectory(new File(Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/"), new File(toFilePath))) {
            Toast.makeText(getActivity(), "Invalid Program Name.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Keeps one row per program id: an existing row gets the new path, otherwise a row is
        // added. In create mode programId is still "0", so "0" is the key. The row is written
        // before the copy starts.
        if(programMusicDb.getProgramIDsList().contains(programId))
        {
            programMusicDb.updatesProgram(programId,toFilePath);
        }
        else
        {
            programMusicDb.addProgramMusic(programId,toFilePath);
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(getActivity().getContentResolver().openInputStream(uri));
            // false makes the stream truncate any existing file at this path instead of appending
            // to it.
            bos = new BufferedOutputStream(new FileOutputStream(toFilePath, false));
            byte[] buf = new byte[1024];
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            int count = bis.read(buf);
            while (count != -1) {
                bos.write(buf, 0, count);
                count = bis.read(buf);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) bis.close();
                // Closing the buffered output stream also flushes it, which writes the last
                // partial chunk to the file.
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." parts, then compares
     * prefixes. The separator is appended so that a sibling such as <base>/UnlockingLifeX/a.mp3
     * cannot match <base>/UnlockingLife. An IOException while resolving counts as outside.
     */
    private boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful pick with request code 9765 copies audio; a cancelled pick has a
        // different result code, so data is not read.
        if (requestCode == 9765 && resultCode == Activity.RESULT_OK) {
            Uri uri=data.getData();
            saveProgramAudio(uri);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the template programs. doInBackground rebuilds filterOptionNames and filterOptions,
     * and onPostExecute hands the names to the spinner through a new ArrayAdapter.
     */
    class getFilterOption extends AsyncTask<String, String, String> {
        String responseBody;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            // Both lists start again from the placeholder at index 0, so positions stay aligned
            // when the load repeats on a recreated view.
            filterOptionNames.clear();
            filterOptionNames.add("Select");
            filterOptions.clear();
            HashMap<String, String> filderData = new HashMap<>();
            filderData.put("id", "");
            filderData.put("name", "");
            filterOptions.add(filderData);
            // The request is written as loose JSON with unquoted keys, which org.json's lenient
            // parser accepts; toString then emits standard quoted JSON.
            String strUsers = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:"+ Pref.getValue(getActivity(), Constant.PREF_USERID, "")+"}?debug=0";
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strUsers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the endpoint is logged; the query carries the API credentials
            Log.e("FILTEROPTION", Constant.HYDRAWALK_GET_FILTEROPTION);

            HttpURLConnection httpURLConnection;
            try {
                // The JSON text is appended to the endpoint URL, so the request data travels in
                // the URL; nothing is written to the POST body.
                httpURLConnection = (HttpURLConnection) new URL(Constant.HYDRAWALK_GET_FILTEROPTION + jsonObject.toString()).openConnection();
                // Connect and read each time out after 60000 ms, that is 60 seconds.
                httpURLConnection.setReadTimeout(60000);
                httpURLConnection.setConnectTimeout(60000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();

                // Any status other than 200 leaves responseBody null, so nothing is added and the
                // spinner shows only the placeholder.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    responseBody = Utils.readStream(inputStream);
                }
                if (responseBody != null) {
                    JSONObject jsonObject1 = new JSONObject(responseBody);
                    // Expects an object holding "program_list", an array of objects with "id" and
                    // "program_name". A missing array leaves just the placeholder.
                    JSONArray jsonArray = jsonObject1.optJSONArray("program_list");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.optJSONObject(i);
                            // Name and id are added in the same pass, so spinner position i and
                            // filterOptions index i describe the same program.
                            filterOptionNames.add(temp.optString("program_name"));
                            HashMap<String, String> filterOption = new HashMap<>();
                            filterOption.put("id", temp.optString("id"));
                            filterOption.put("name", temp.optString("program_name"));
                            filterOptions.add(filterOption);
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

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // R.layout.text is the row layout for each spinner item.
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.text, filterOptionNames);
            templateSpinner.setAdapter(arrayAdapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

    /**
     * Loads the exercises of one program id into both static lists and then redraws the rows. It
     * serves both the program being edited and a template picked in the spinner.
     */
    class getExistingExercise extends AsyncTask<String, String, String> {
        String responseBody;
        ProgressDialog progressDialog;
        /**
         * Shadows the fragment's programId, so a template load never changes the id the program is
         * saved under.
         */
        String programId = "";

        public getExistingExercise(String programId) {
            this.programId = programId;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Both lists are emptied before the request, so a failed request leaves an empty list
            // on screen.
            existingExerciseList.clear();
            defaultExerciseList.clear();
            String strUsers = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",program_id:" + programId +
                    ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}?debug=0";
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strUsers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the endpoint is logged; the query carries the API credentials
            Log.e("PROGRAM_EXERCISE", Constant.HYDRAWALK_PROGRAM_EXERCISE);

            HttpURLConnection httpURLConnection;
            try {
                httpURLConnection = (HttpURLConnection) new URL(Constant.HYDRAWALK_PROGRAM_EXERCISE + jsonObject.toString()).openConnection();
                httpURLConnection.setReadTimeout(60000);
                httpURLConnection.setConnectTimeout(60000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    responseBody = Utils.readStream(inputStream);
                }
                if (responseBody != null) {
                    // The reply is a top-level array whose elements each wrap their data under
                    // "exercise". Elements without that object are skipped in both lists at once,
                    // which keeps the two lists the same length.
                    JSONArray jsonArray = new JSONArray(responseBody);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = jsonArray.optJSONObject(i).optJSONObject("exercise");
                        if (temp != null) {
                            Hydrawalk_Exercise_Model exerciseModel = new Hydrawalk_Exercise_Model();
                            exerciseModel.setId(temp.optString("id"));
                            exerciseModel.setCategory(temp.optString("category"));
                            exerciseModel.setName(temp.optString("name"));
                            // optString gives an empty string for a missing key, so each text
                            // field is set even when the reply leaves it out.
                            exerciseModel.setDefault_cal_burn(temp.optString("default_cal_burn"));
                            exerciseModel.setMale_commentary(temp.optString("male_commentary"));
                            exerciseModel.setFemale_commentary(temp.optString("female_commentary"));
                            exerciseModel.setDificulty(temp.optString("dificulty"));
                            exerciseModel.setOverview(temp.optString("overview"));
                            exerciseModel.setMeta_tags(temp.optString("meta_tags"));
                            exerciseModel.setImage1(temp.optString("image1"));
                            exerciseModel.setImage2(temp.optString("image2"));
                            exerciseModel.setVideo(temp.optString("video"));
                            exerciseModel.setCreated(temp.optString("created"));
                            exerciseModel.setModified_date(temp.optString("modified_date"));
                            exerciseModel.setTotal_sets(temp.optString("total_sets"));
                            exerciseModel.setReps_per_set(temp.optString("reps_per_set"));
                            exerciseModel.setRest_between_set(temp.optString("rest_between_set"));
                            exerciseModel.setRep_duration(temp.optString("rep_duration"));
                            exerciseModel.setRest_before_next_exrcise(temp.optString("rest_before_next_exrcise"));
                            // Each of the three arrays becomes a list of strings, and a missing
                            // array gives an empty list.
                            JSONArray body_array = temp.optJSONArray("body_part_data");
                            ArrayList<String> body_parts = new ArrayList<>();
                            if (body_array != null) {
                                for (int j = 0; j < body_array.length(); j++) {
                                    body_parts.add(body_array.optString(j));
                                }
                            }
                            exerciseModel.setBody_part_data(body_parts);
                            JSONArray equip_array = temp.optJSONArray("equipment_data");
                            ArrayList<String> equip_parts = new ArrayList<>();
                            if (equip_array != null) {
                                for (int j = 0; j < equip_array.length(); j++) {
                                    equip_parts.add(equip_array.optString(j));
                                }
                            }
                            exerciseModel.setEquipment_data(equip_parts);
                            JSONArray step_array = temp.optJSONArray("exercise_step_data");
                            ArrayList<String> step_parts = new ArrayList<>();
                            if (step_array != null) {
                                for (int j = 0; j < step_array.length(); j++) {
                                    step_parts.add(step_array.optString(j));
                                }
                            }
                            exerciseModel.setExercise_step_data(step_parts);
                            // The same instance goes into both lists. Saving an edit replaces only
                            // the existingExerciseList entry with a new model, so the default
                            // entry keeps the loaded values.
                            existingExerciseList.add(exerciseModel);
                            defaultExerciseList.add(exerciseModel);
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

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Runs on the main thread after the lists are filled, so the rows reflect the new
            // data.
            refreshExerciseList();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

    /**
     * Saves the program. It serialises existingExerciseList, sends it with the name and programId,
     * shows the server's reply as a toast and pops the back stack.
     */
    class createExercise extends AsyncTask<String, String, String> {
        String responseBody;
        ProgressDialog progressDialog;
        /**
         * Shown when no usable reply arrives; a parsed 200 reply replaces it.
         */
        String message = "Somethings went to wrong. Please try again later.";

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<String> exerciseId = new ArrayList<>();
            ArrayList<JSONObject> exercises = new ArrayList<>();
            // Each exercise becomes one object with its id and its five editable values. The ids
            // are also collected separately in the same order.
            for (int i = 0; i < existingExerciseList.size(); i++) {
                JSONObject obj = new JSONObject();
                exerciseId.add(existingExerciseList.get(i).getId());
                try {
                    obj.put("id", existingExerciseList.get(i).getId());
                    obj.put("default_sets", existingExerciseList.get(i).getTotal_sets());
                    obj.put("default_reps", existingExerciseList.get(i).getReps_per_set());
                    // default_rest carries the rest before the next exercise and default_rep_rest
                    // the rest between sets, matching the getters used.
                    obj.put("default_rest", existingExerciseList.get(i).getRest_before_next_exrcise());
                    obj.put("default_rep_rest", existingExerciseList.get(i).getRest_between_set());
                    obj.put("default_duration", existingExerciseList.get(i).getRep_duration());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                exercises.add(obj);
            }
            String strUsers = null;
            try {
                // The name is URL-encoded so spaces and punctuation cannot break the loose JSON;
                // "Morning Walk" becomes "Morning+Walk". The exercise list's toString gives
                // "[{...}, {...}]", which parses as an array. Two ids 12 and 15 give
                // excercise_ids:[12,15].
                strUsers = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") +
                        ",program_name:" + URLEncoder.encode(programNameEdit.getText().toString(), "UTF-8") + ",exercise:" + exercises +
                        ",program_id:" + programId + ",excercise_ids:[" + TextUtils.join(",", exerciseId) + "]}?debug=0";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strUsers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the endpoint is logged; the query carries the API credentials
            Log.e("CREATE_PROGRAM", Constant.HYDRAWALK_CREATE_PROGRAM);

            HttpURLConnection httpURLConnection;
            try {
                // As in the load tasks, the whole payload goes into the URL, so the URL grows with
                // the number of exercises.
                httpURLConnection = (HttpURLConnection) new URL(Constant.HYDRAWALK_CREATE_PROGRAM + jsonObject.toString()).openConnection();
                httpURLConnection.setReadTimeout(60000);
                httpURLConnection.setConnectTimeout(60000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    responseBody = Utils.readStream(inputStream);
                }
                if (responseBody != null) {
                    JSONObject jsonObject1 = new JSONObject(responseBody);
                    // optString returns an empty string when "success" is absent, so such a reply
                    // gives an empty toast.
                    message = jsonObject1.optString("success");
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
            // The back stack is popped whatever the outcome, returning to the previous screen.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

    /**
     * Rebuilds every row from existingExerciseList, sums the minutes and registers drag handling
     * again. Each row's handlers capture its index, which stays valid because every change to the
     * lists ends in a full rebuild.
     */
    void refreshExerciseList() {
        totalExerciseText.setText("" + existingExerciseList.size());
        // Old rows are removed first so that each rebuild does not append duplicates.
        exerciseListLayout.removeAllViews();
        int exerciseDurationInMin = 0;
        for (int i = 0; i < existingExerciseList.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewInstance = inflater.inflate(R.layout.hw_raw_exercise, null);

            TextView program_nameText = (TextView) viewInstance.findViewById(R.id.tv_program_name);
            final TextView setsText = (TextView) viewInstance.findViewById(R.id.tv_sets);
            final TextView repsText = (TextView) viewInstance.findViewById(R.id.tv_set_reps);
            final TextView restText = (TextView) viewInstance.findViewById(R.id.tv_set_rest);
            final TextView useProgram = (TextView) viewInstance.findViewById(R.id.use_program);
            TextView editProgram = (TextView) viewInstance.findViewById(R.id.edit_program);
            ImageView deleteProgram = (ImageView) viewInstance.findViewById(R.id.iv_delete_program);
            final TextView repDurationText = (TextView) viewInstance.findViewById(R.id.tv_rep_duration);
            final TextView totalDurationText = (TextView) viewInstance.findViewById(R.id.tv_total_duration);
            final ImageView exerciseImage = (ImageView) viewInstance.findViewById(R.id.iv_exercise);
            final GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(exerciseImage);
            try {
                // The image name without ".gif" is looked up as a bundled drawable, so "squat.gif"
                // looks for drawable "squat". getIdentifier returns 0 when there is none, and then
                // the file "hb_squat.gif" in UnlockingLife is loaded instead.
                int resId = getResources().getIdentifier(existingExerciseList.get(i).getImage1().replace(".gif",""), "drawable", getActivity().getPackageName());
                if (resId != 0) {
                    Glide.with(getActivity()).load(resId).into(imageViewTarget);
                } else {
                    String videoPath = Environment.getExternalStorageDirectory().getPath()+"/UnlockingLife/"+"hb_"+existingExerciseList.get(i).getImage1();
                    File videoFile = new File(videoPath);
                    // Loads the local file with disk caching of the source only and no memory
                    // cache, showing a thumbnail at 0.1 of full size while it loads.
                    Glide.with(getActivity()).load(Uri.fromFile(videoFile)).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).crossFade().dontAnimate().skipMemoryCache(true).into(imageViewTarget);

                }
            } catch (Exception e) {

            }

            program_nameText.setText(existingExerciseList.get(i).getName());
            setsText.setText(existingExerciseList.get(i).getTotal_sets());
            repsText.setText(existingExerciseList.get(i).getReps_per_set());
            restText.setText(existingExerciseList.get(i).getRest_between_set());

            repDurationText.setText(existingExerciseList.get(i).getRep_duration());
            totalDurationText.setText(existingExerciseList.get(i).getRest_before_next_exrcise());

            // Only non-empty values are added: "5", "" and "10" total 15. A non-numeric value
            // throws NumberFormatException out of this method.
            if (!existingExerciseList.get(i).getRest_before_next_exrcise().equals(null) && !existingExerciseList.get(i).getRest_before_next_exrcise().equals("")) {
                exerciseDurationInMin += Integer.parseInt(existingExerciseList.get(i).getRest_before_next_exrcise());
            }

            // Copied into a final local so that the handlers below can use this row's position.
            final int index = i;
            editProgram.setVisibility(View.GONE);
            // The use button is relabelled EDIT and opens the edit dialog, while the separate edit
            // button is hidden.
            useProgram.setText("EDIT");
            useProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a new dialog bound to this row's index.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.hw_dialog_create_exercise);
                    ImageView cross = (ImageView) dialog.findViewById(R.id.iv_close);
                    TextView exeName = (TextView) dialog.findViewById(R.id.tv_exe_name);
                    final EditText sets = (EditText) dialog.findViewById(R.id.edit_sets);
                    final EditText reps = (EditText) dialog.findViewById(R.id.edit_reps_sets);
                    final EditText restBetweenReps = (EditText) dialog.findViewById(R.id.edt_rep_btwn_sets);
                    final EditText duration = (EditText) dialog.findViewById(R.id.edt_duration);
                    final EditText restBeforeNextExercise = (EditText) dialog.findViewById(R.id.edt_rest_exercise);
                    TextView save = (TextView) dialog.findViewById(R.id.tv_save);
                    TextView reset = (TextView) dialog.findViewById(R.id.tv_reset);
                    exeName.setText("Exercise : " + existingExerciseList.get(index).getName());
                    // Fields start from the row's text views, which show the current values from
                    // existingExerciseList.
                    sets.setText(setsText.getText().toString());
                    reps.setText(repsText.getText().toString());
                    restBetweenReps.setText(restText.getText().toString());
                    duration.setText(repDurationText.getText().toString());
                    restBeforeNextExercise.setText(totalDurationText.getText().toString());
                    reset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reset only refills the fields from the loaded defaults at the same
                            // index; nothing is stored until Save.
                            sets.setText(defaultExerciseList.get(index).getTotal_sets());
                            reps.setText(defaultExerciseList.get(index).getReps_per_set());
                            restBetweenReps.setText(defaultExerciseList.get(index).getRest_between_set());
                            duration.setText(defaultExerciseList.get(index).getRep_duration());
                            restBeforeNextExercise.setText(defaultExerciseList.get(index).getRest_before_next_exrcise());
                        }
                    });
                    cross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new model is built instead of changing the existing one, because
                            // that instance may also be in defaultExerciseList, whose values Reset
                            // relies on.
                            Hydrawalk_Exercise_Model exerciseModel = new Hydrawalk_Exercise_Model();
                            exerciseModel.setId(existingExerciseList.get(index).getId());
                            exerciseModel.setCategory(existingExerciseList.get(index).getCategory());
                            exerciseModel.setName(existingExerciseList.get(index).getName());
                            exerciseModel.setDefault_cal_burn(existingExerciseList.get(index).getDefault_cal_burn());
                            exerciseModel.setMale_commentary(existingExerciseList.get(index).getMale_commentary());
                            exerciseModel.setFemale_commentary(existingExerciseList.get(index).getFemale_commentary());
                            exerciseModel.setDificulty(existingExerciseList.get(index).getDificulty());
                            exerciseModel.setOverview(existingExerciseList.get(index).getOverview());
                            exerciseModel.setMeta_tags(existingExerciseList.get(index).getMeta_tags());
                            exerciseModel.setImage1(existingExerciseList.get(index).getImage1());
                            exerciseModel.setImage2(existingExerciseList.get(index).getImage2());
                            exerciseModel.setVideo(existingExerciseList.get(index).getVideo());
                            exerciseModel.setCreated(existingExerciseList.get(index).getCreated());
                            exerciseModel.setModified_date(existingExerciseList.get(index).getModified_date());
                            exerciseModel.setBody_part_data(existingExerciseList.get(index).getBody_part_data());
                            exerciseModel.setEquipment_data(existingExerciseList.get(index).getEquipment_data());
                            exerciseModel.setExercise_step_data(existingExerciseList.get(index).getExercise_step_data());
                            exerciseModel.setReps_per_set(reps.getText().toString());
                            exerciseModel.setRest_between_set(restBetweenReps.getText().toString());
                            exerciseModel.setTotal_sets(sets.getText().toString());
                            exerciseModel.setRep_duration(duration.getText().toString());
                            exerciseModel.setRest_before_next_exrcise(restBeforeNextExercise.getText().toString());
                            // set keeps the position, so row order and the default entry at this
                            // index stay aligned.
                            existingExerciseList.set(index, exerciseModel);
                            sets.setText(exerciseModel.getTotal_sets());
                            reps.setText(exerciseModel.getReps_per_set());
                            restBetweenReps.setText(exerciseModel.getRest_between_set());
                            duration.setText(exerciseModel.getRep_duration());
                            restBeforeNextExercise.setText(exerciseModel.getRest_before_next_exrcise());
                            // The rebuild shows the new values and the new minute total before the
                            // dialog closes.
                            refreshExerciseList();

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            deleteProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle("Alert");
                    builder.setMessage("Are you sure want to delete this program?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The same index is removed from both lists to keep them aligned. The
                            // rebuild then gives the later rows their new indexes.
                            existingExerciseList.remove(index);
                            defaultExerciseList.remove(index);
                            refreshExerciseList();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            exerciseListLayout.addView(viewInstance);
        }
        // Each row is its own drag handle, so it can be dragged from any point on it.
        for (int i = 0; i < exerciseListLayout.getChildCount(); i++) {
            View child = exerciseListLayout.getChildAt(i);
            exerciseListLayout.setViewDraggable(child, child);
        }
        exerciseListLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                // Moves the dragged entry in both lists. With [A, B, C], moving from 0 to 2
                // removes A, giving [B, C], then adds it at 2, giving [B, C, A]. Equal positions
                // change nothing and skip the rebuild.
                if (firstPosition != secondPosition) {
                    Hydrawalk_Exercise_Model firstExercise = existingExerciseList.get(firstPosition);
                    existingExerciseList.remove(firstExercise);
                    existingExerciseList.add(secondPosition, firstExercise);
                    firstExercise = defaultExerciseList.get(firstPosition);
                    defaultExerciseList.remove(firstExercise);
                    defaultExerciseList.add(secondPosition, firstExercise);
                    refreshExerciseList();
                }
            }
        });
        // Shown as a plain count, for example "15 mins".
        exerciseDurationText.setText(exerciseDurationInMin + " mins");
    }

}
