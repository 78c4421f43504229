/*
 * Builds a program-search screen. On start it loads category, difficulty and creator options from
 * the server into three spinners. Each spinner change or keyboard action in the name field then
 * reruns a search, and the JSON array it returns replaces the programs list. refreshProgramList
 * turns that list into inflated rows, optionally keeping only favourites, and each row can open a
 * program view, flip its favourite flag through addToFavorite, or start the program through
 * useProgram. The spinner label lists and option maps are filled together and must stay
 * index-aligned, with a placeholder at index 0 meaning no filter. All network work runs in
 * AsyncTasks that show a non-cancelable progress dialog and report back on the UI thread.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three filter rows, the favourites row and the two
 * navigation buttons; the spinners, the name field and each list row get anonymous listeners
 * instead.
 */
public class FindProgram_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Kept from onCreateView so init can look up child views once onViewCreated runs.
     */
    View rootView;
    RelativeLayout categoryLayout, difficultyLayout, creatorLayout, favouriteLayout;
    LinearLayout programListLayout;
    TextView createProgramButton, myProgramButton, favouriteText;
    Spinner categorySpinner, difficultySpinner, creatorSpinner;
    EditText programNameEdit;
    ImageView favouriteIcon;

    /**
     * Labels shown by the spinners; entry i matches entry i of the options list of the same kind,
     * with "Select" at index 0.
     */
    ArrayList<String> categoryNames = new ArrayList<>();
    ArrayList<String> difficultyNames = new ArrayList<>();
    ArrayList<String> creatorNames = new ArrayList<>();

    /**
     * Each option map holds "id" and "name". Each program map holds the keys filled by
     * getFilterCall: id, program_name, difficulty, category, is_favourite, program_image,
     * create_name and create_id. The row listeners read programs by position.
     */
    ArrayList<HashMap<String, String>> categoryOptions = new ArrayList<>();
    ArrayList<HashMap<String, String>> difficultyOptions = new ArrayList<>();
    ArrayList<HashMap<String, String>> creatorOptions = new ArrayList<>();
    ArrayList<HashMap<String, String>> programs = new ArrayList<>();

    /**
     * Filter ids sent with every search; each stays an empty string while its spinner shows the
     * "Select" placeholder.
     */
    String selectedCategoryId = "";
    String selectedCreatorId = "";
    String selectedDifficultyId = "";
    /**
     * When true, refreshProgramList attaches only rows whose is_favourite is "1". The favourites
     * row toggles it, and opening MyProgram_Fragment resets it.
     */
    boolean showFavouritesOnly = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.hydrawalk_exercise_findprogram_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init is called here because rootView is set by this point.
        init();
    }

    /**
     * Looks up the views, starts loading the filter options, then attaches the listeners. The
     * options task sets the spinner adapters only in onPostExecute, after init has returned, so
     * the selection listeners are already in place when the spinners get data.
     */
    private void init() {
        categoryLayout = (RelativeLayout) rootView.findViewById(R.id.layout_category);
        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner_category);
        programNameEdit = (EditText) rootView.findViewById(R.id.edt_program_name);
        difficultyLayout = (RelativeLayout) rootView.findViewById(R.id.layout_of_difficulty);
        difficultySpinner = (Spinner) rootView.findViewById(R.id.spinner_difficulty);
        creatorLayout = (RelativeLayout) rootView.findViewById(R.id.layout_of_hbpcreator);
        creatorSpinner = (Spinner) rootView.findViewById(R.id.spinner_creator);
        programListLayout = (LinearLayout) rootView.findViewById(R.id.list_find_program);
        createProgramButton = (TextView) rootView.findViewById(R.id.tv_create_program);
        myProgramButton = (TextView) rootView.findViewById(R.id.tv_my_program);
        favouriteLayout = (RelativeLayout) rootView.findViewById(R.id.layout_show_favourite);
        favouriteText = (TextView) rootView.findViewById(R.id.tv_show_favourite);
        favouriteIcon = (ImageView) rootView.findViewById(R.id.iv_fav);

        // Touching a spinner hides the keyboard opened by the program-name field. Returning false
        // lets the spinner still handle the touch and open its dropdown.
        categorySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(programNameEdit.getWindowToken(), 0);
                return false;
            }
        });
        creatorSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(programNameEdit.getWindowToken(), 0);
                return false;
            }
        });
        difficultySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(programNameEdit.getWindowToken(), 0);
                return false;
            }
        });
        // Without a connection the options task never runs, so the spinners get no adapters and
        // cannot trigger a search.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getFilterOption().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter reports an item's position as its id, so this value indexes both
                // categoryNames and categoryOptions. For example, picking the third label
                // (position 2) reads categoryOptions.get(2).get("id"), while position 0, "Select",
                // yields "".
                selectedCategoryId = categorySpinner.getSelectedItemId() != 0 ? categoryOptions.get((int) categorySpinner.getSelectedItemId()).get("id") : "";
                // Each selection starts a new search that sends all current filters, not only the
                // one that changed.
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getFilterCall().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        difficultySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same position-to-options lookup as the category spinner, against
                // difficultyOptions.
                selectedDifficultyId = difficultySpinner.getSelectedItemId() != 0 ? difficultyOptions.get((int) difficultySpinner.getSelectedItemId()).get("id") : "";
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getFilterCall().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        creatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The creator's id is later sent to the search as the "user_id" field.
                selectedCreatorId = creatorSpinner.getSelectedItemId() != 0 ? creatorOptions.get((int) creatorSpinner.getSelectedItemId()).get("id") : "";
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getFilterCall().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Any editor action, such as the keyboard's done or search key, reruns the search with the
        // text typed so far. Returning false keeps the default handling of that action.
        programNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getFilterCall().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        // The surrounding rows forward taps to their spinners through onClick, so tapping anywhere
        // in a row opens its dropdown.
        categoryLayout.setOnClickListener(this);
        difficultyLayout.setOnClickListener(this);
        creatorLayout.setOnClickListener(this);
        createProgramButton.setOnClickListener(this);
        myProgramButton.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_category:
                // performClick opens the spinner's dropdown as if the spinner itself had been
                // tapped.
                categorySpinner.performClick();
                break;
            case R.id.layout_of_difficulty:
                difficultySpinner.performClick();
                break;
            case R.id.layout_of_hbpcreator:
                creatorSpinner.performClick();
                break;
            case R.id.layout_show_favourite:
                // Flips the favourites filter and switches the row's highlight colours and icon to
                // match. refreshProgramList then rebuilds the rows from the programs already
                // loaded, without a new request.
                if (!showFavouritesOnly) {
                    favouriteLayout.setBackgroundColor(Color.parseColor("#C0FB0C"));
                    favouriteText.setTextColor(Color.parseColor("#14355E"));
                    favouriteIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.fav_2));
                    showFavouritesOnly = true;
                } else {
                    favouriteLayout.setBackgroundColor(Color.parseColor("#00000000"));
                    favouriteText.setTextColor(Color.parseColor("#ffffff"));
                    favouriteIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.fav_4));
                    showFavouritesOnly = false;
                }
                refreshProgramList();
                break;
            case R.id.tv_create_program:
                // CreateProgram_Fragment's static exercise lists are cleared and
                // MyProgram_Fragment.isEdit is set to false before the new fragment is created, so
                // it does not see lists or the edit flag left from earlier use.
                CreateProgram_Fragment.existingExerciseList.clear();
                CreateProgram_Fragment.defaultExerciseList.clear();
                CreateProgram_Fragment createPrograms = new CreateProgram_Fragment();
                MyProgram_Fragment.isEdit = false;
                android.support.v4.app.FragmentTransaction pt = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces this screen inside my_dynamic_fragment and adds the change to the back
                // stack, so Back returns here.
                pt.replace(R.id.my_dynamic_fragment, createPrograms);
                pt.addToBackStack("CreatePrograms");
                pt.commit();
                break;
            case R.id.tv_my_program:
                // Opening the user's own programs resets the favourites filter flag before this
                // screen is replaced.
                showFavouritesOnly = false;
                MyProgram_Fragment programsViews = new MyProgram_Fragment();
                android.support.v4.app.FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
                t.replace(R.id.my_dynamic_fragment, programsViews);
                t.addToBackStack("MyPrograms");
                t.commit();
                break;
        }
    }

    /**
     * Loads the three filter option sets. pdLoading is shown from onPreExecute until
     * onPostExecute. server_response stays null unless the server answers with HTTP 200.
     */
    class getFilterOption extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading;
        String server_response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pdLoading = new ProgressDialog(getActivity());
            pdLoading.setCancelable(false);
            pdLoading.setMessage("Please wait...");
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The lists are rebuilt from scratch with "Select" first, so a repeated load adds no
            // duplicates and index 0 always means no filter.
            categoryNames.clear();
            creatorNames.clear();
            difficultyNames.clear();

            categoryNames.add("Select");
            creatorNames.add("Select");
            difficultyNames.add("Select");

            categoryOptions.clear();
            creatorOptions.clear();
            difficultyOptions.clear();

            // One placeholder map instance goes into all three options lists; each later entry
            // gets its own map.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", "");
            hashMap.put("name", "");
            categoryOptions.add(hashMap);
            creatorOptions.add(hashMap);
            difficultyOptions.add(hashMap);
            JSONObject jsonObject = null;
            // The request JSON is written as a string with bare keys and values. Parsing it into a
            // JSONObject and calling toString gives the quoted JSON text, which is appended
            // directly to the endpoint URL.
            String json = "{" +
                    "apik" + ":" + Constant.Apik + "," +
                    "apip" + ":" + Constant.Apip + "," +
                    "user_id" + ":" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}?debug=0";
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constant.HYDRAWALK_GET_FILTEROPTION + jsonObject.toString();
            Log.e("FILTEROPTION", Constant.HYDRAWALK_GET_FILTEROPTION);
            URL object;
            try {
                object = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) object.openConnection();
                // Connect and read timeouts are both 60 seconds.
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // No body is written, so every parameter travels in the URL.
                connection.setRequestMethod("POST");
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    server_response = Utils.readStream(connection.getInputStream());
                }
                // The reply is an object with "category", "difficulty" and "user_name" arrays of
                // {id, name} entries. If an array is missing, that spinner keeps only "Select".
                if (server_response != null) {
                    jsonObject = new JSONObject(server_response);
                    JSONArray jsonArray = jsonObject.optJSONArray("category");
                    if (jsonArray != null) {
                        // Each label and its map are appended in the same step, which keeps them
                        // index-aligned. For example, a reply with category [{id:"7",
                        // name:"Cardio"}] gives categoryNames ["Select", "Cardio"] and
                        // categoryOptions [placeholder, {id:"7", name:"Cardio"}], so position 1
                        // resolves to id "7".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject responseObject = jsonArray.optJSONObject(i);
                            categoryNames.add(responseObject.optString("name"));
                            hashMap = new HashMap<>();
                            hashMap.put("id", responseObject.optString("id"));
                            hashMap.put("name", responseObject.optString("name"));
                            categoryOptions.add(hashMap);
                        }
                    }
                    jsonArray = jsonObject.optJSONArray("difficulty");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject responseObject = jsonArray.optJSONObject(i);
                            difficultyNames.add(responseObject.optString("name"));
                            hashMap = new HashMap<>();
                            hashMap.put("id", responseObject.optString("id"));
                            hashMap.put("name", responseObject.optString("name"));
                            difficultyOptions.add(hashMap);
                        }
                    }
                    // Creator options come from the "user_name" array.
                    jsonArray = jsonObject.optJSONArray("user_name");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject responseObject = jsonArray.optJSONObject(i);
                            creatorNames.add(responseObject.optString("name"));
                            hashMap = new HashMap<>();
                            hashMap.put("id", responseObject.optString("id"));
                            hashMap.put("name", responseObject.optString("name"));
                            creatorOptions.add(hashMap);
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
            // Results reach onPostExecute through the shared fields, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pdLoading.dismiss();
            // The adapters wrap the name lists directly on the UI thread, so spinner positions
            // match the options lists. Each selection the spinners report afterwards starts
            // getFilterCall through the listeners set in init.
            ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.text, categoryNames);
            categorySpinner.setAdapter(categoryAdapter);
            ArrayAdapter<String> difficultyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.text, difficultyNames);
            difficultySpinner.setAdapter(difficultyAdapter);
            ArrayAdapter<String> creatorsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.text, creatorNames);
            creatorSpinner.setAdapter(creatorsAdapter);
        }
    }

    /**
     * Posts the current filters and collects the matching programs into foundPrograms in the
     * background. onPostExecute copies them into programs on the UI thread.
     */
    public class getFilterCall extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String server_response;
        /**
         * Belongs to this task run only, so the shared programs list changes only in
         * onPostExecute.
         */
        ArrayList<HashMap<String, String>> foundPrograms = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The previous results are replaced once the search finishes. A failed search therefore
            // ends with an empty list, not the old results.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constant.HYDRAWALK_SEARCH_PROGRAM + jsonObject.toString();
            Log.e("SEARCH_PROGRAM = ", Constant.HYDRAWALK_SEARCH_PROGRAM);
            try {
                URL object = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) object.openConnection();
                // Connect and read timeouts are 20 seconds, shorter than the 60 seconds used by
                // the other tasks.
                connection.setReadTimeout(20000);
                connection.setConnectTimeout(20000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                // getOutputStream already opens the connection, so the later connect() call has no
                // further effect.
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                List<NameValuePair> list = new ArrayList<>();
                // Sends four form fields: category id, creator id as user_id, difficulty id and
                // the typed program name. Each is an empty string when its filter is unset or no
                // text was typed, and Utils.getQuery encodes them into the body.
                list.add(new BasicNameValuePair("category", selectedCategoryId));
                list.add(new BasicNameValuePair("user_id", selectedCreatorId));
                list.add(new BasicNameValuePair("difficulty", selectedDifficultyId));
                list.add(new BasicNameValuePair("program_name", programNameEdit.getText().toString()));
                outputStream.writeBytes(Utils.getQuery(list));
                Log.e("JSON Input", list.toString());
                outputStream.flush();
                outputStream.close();
                connection.connect();
                int responseCode = connection.getResponseCode();
                // server_response stays null on any status other than HTTP 200. The result then
                // stays empty, and the screen shows no programs.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    server_response = Utils.readStream(connection.getInputStream());
                }
                // The reply is a JSON array of program objects; each object carries its creator in
                // a nested "created_by" object.
                if (server_response != null && !server_response.equals(null)) {
                    Log.e("server_response ", server_response);
                    JSONArray jsonArray = new JSONArray(server_response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        // optString returns "" for a missing key, so every map has every key. This
                        // matters later because is_favourite is compared with "1".
                        hashMap.put("id", jsonObject1.optString("id"));
                        hashMap.put("program_name", jsonObject1.optString("program_name"));
                        hashMap.put("difficulty", jsonObject1.optString("difficulty"));
                        hashMap.put("category", jsonObject1.optString("category"));
                        hashMap.put("is_favourite", jsonObject1.optString("is_favourite"));
                        hashMap.put("program_image", jsonObject1.optString("program_image"));
                        // The nested creator is flattened into the create_name and create_id keys.
                        JSONObject jsonObject2 = jsonObject1.optJSONObject("created_by");
                        hashMap.put("create_name", jsonObject2.optString("name"));
                        hashMap.put("create_id", jsonObject2.optString("user_id"));
                        foundPrograms.add(hashMap);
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            programs.clear();
            programs.addAll(foundPrograms);
            // The rows are rebuilt only after the programs list has been fully replaced, so every
            // row position matches an entry.
            refreshProgramList();
        }
    }


    /**
     * Rebuilds every row from programs and applies the favourites filter. It runs after a search
     * finishes, when the favourites filter is toggled, and after a row's favourite flag changes.
     */
    void refreshProgramList() {
        // Old rows are removed first, so repeated calls do not stack duplicates.
        programListLayout.removeAllViews();
        for (int i = 0; i < programs.size(); i++) {

            // The row is inflated against the list for layout params but not attached; the
            // favourites filter at the end decides whether it is added.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.hw_raw_my_program, programListLayout, false);
            TextView programName = (TextView) view.findViewById(R.id.tv_program_name);
            TextView category = (TextView) view.findViewById(R.id.category);
            TextView difficulty = (TextView) view.findViewById(R.id.difficulty);
            TextView creator = (TextView) view.findViewById(R.id.creator);
            TextView useProgram = (TextView) view.findViewById(R.id.use_program);
            TextView editProgram = (TextView) view.findViewById(R.id.edit_program);
            LinearLayout layoutProgram = (LinearLayout) view.findViewById(R.id.layout_of_program);
            ImageView delete = (ImageView) view.findViewById(R.id.iv_delete_program);
            ImageView favouriteIcon = (ImageView) view.findViewById(R.id.iv_favorite_program);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(image);
            try {
                // Looks for a bundled drawable named after the image minus ".gif". For example,
                // "walk1.gif" looks up drawable "walk1", and getIdentifier returns 0 when there is
                // none.
                int id = getResources().getIdentifier(programs.get(i).get("program_image").replace(".gif", ""), "drawable", getActivity().getPackageName());
                if (id != 0) {
                    Glide.with(getActivity()).load(id).into(imageViewTarget);
                } else {
                    // With no bundled drawable, the image is loaded from a file. For example,
                    // "walk1.gif" becomes <external storage>/UnlockingLife/hb_walk1.gif.
                    String url = Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/hb_" + programs.get(i).get("program_image");
                    Glide.with(getActivity()).load(Uri.fromFile(new File(url))).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).crossFade().dontAnimate().skipMemoryCache(true).into(imageViewTarget);
                }
            } catch (Exception e) {

            }
            // Sets the row up for browsing: the favourite icon is shown, delete is hidden and the
            // edit button is relabelled VIEW.
            favouriteIcon.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            layoutProgram.setVisibility(View.VISIBLE);
            editProgram.setText("VIEW");
            programName.setText(programs.get(i).get("program_name"));
            category.setText(programs.get(i).get("category"));
            difficulty.setText(programs.get(i).get("difficulty"));
            creator.setText(programs.get(i).get("create_name"));
            // An is_favourite of "1" shows fav_2 and any other value shows fav_4, the same icons
            // the favourites filter row uses for on and off.
            favouriteIcon.setImageDrawable(programs.get(i).get("is_favourite").equals("1") ? getActivity().getResources().getDrawable(R.drawable.fav_2) : getActivity().getResources().getDrawable(R.drawable.fav_4));
            // The index is captured so each listener reads programs at click time; a search
            // replaces programs and rebuilds the rows together, so the index keeps matching its
            // row.
            final int position = i;
            // VIEW opens ProgramViewExercise_Fragment with the program's id and name as arguments,
            // in the same container and on the back stack.
            editProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", programs.get(position).get("id"));
                    bundle.putString("name", programs.get(position).get("program_name"));
                    ProgramViewExercise_Fragment programViewExercise_fragment = new ProgramViewExercise_Fragment();
                    programViewExercise_fragment.setArguments(bundle);
                    android.support.v4.app.FragmentTransaction programsViewTransaction;
                    programsViewTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    programsViewTransaction.replace(R.id.my_dynamic_fragment, programViewExercise_fragment);
                    programsViewTransaction.addToBackStack("ProgramsViews");
                    programsViewTransaction.commit();
                }
            });
            // Copies the row's map with the flag inverted, sends the new value through
            // addToFavorite, stores the copy and rebuilds the rows without waiting for the server.
            // For example, a program at "1" sends "0" and is stored as "0", so after the rebuild
            // it shows fav_4; with the favourites filter on, its row disappears.
            favouriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", programs.get(position).get("id"));
                        map.put("program_name", programs.get(position).get("program_name"));
                        map.put("difficulty", programs.get(position).get("difficulty"));
                        map.put("category", programs.get(position).get("category"));
                        map.put("create_name", programs.get(position).get("create_name"));
                        map.put("create_id", programs.get(position).get("create_id"));
                        map.put("program_image", programs.get(position).get("program_image"));
                        if (programs.get(position).get("is_favourite").equals("1")) {
                            map.put("is_favourite", "0");
                            new addToFavorite(programs.get(position).get("id"), "0").execute();
                            ((ImageView) v).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.fav_2));
                        } else {
                            map.put("is_favourite", "1");
                            new addToFavorite(programs.get(position).get("id"), "1").execute();
                            ((ImageView) v).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.fav_4));
                        }
                        // The rebuild replaces the tapped icon's row, so the icon shown afterwards
                        // comes from the stored flag.
                        programs.set(position, map);
                        refreshProgramList();
                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            useProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // Starts the program on the server by its id; the outcome is reported as a
                        // toast.
                        new useProgram(programs.get(position).get("id")).execute();
                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Rows for non-favourite programs are still built and wired up, but they are attached
            // only when the favourites filter is off.
            if (showFavouritesOnly) {
                if (programs.get(i).get("is_favourite").equals("1")) {
                    programListLayout.addView(view);
                }
            } else {
                programListLayout.addView(view);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the screen is reported to Utils.firebaseAnalysis under
        // this class's simple name.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    /**
     * Sends the user id and program id in the URL and shows the server's "success" text as a
     * toast.
     */
    class useProgram extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading;
        /**
         * This default is shown when the request fails or the status is not 200. A 200 reply
         * without "success" shows an empty toast, because optString returns "".
         */
        String result_message = "Somethings went to wrong. Please try again later.";
        String server_response;
        String program_id = "";

        public useProgram(String id) {
            program_id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading = new ProgressDialog(getActivity());
            pdLoading.setCancelable(false);
            pdLoading.setMessage("Please wait...");
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject jsonObject = null;
            // The user id comes from Pref, defaulting to "" when none is stored, and the program
            // id is the one given to the constructor.
            String json = "{" +
                    "apik" + ":" + Constant.Apik + "," +
                    "apip" + ":" + Constant.Apip + "," +
                    "user_id" + ":" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," +
                    "program_id" + ":" + program_id + "}?debug=0";
            try {

                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constant.HYDRAWALK_USE_PROGRAM + jsonObject.toString();
            Log.e("USE_PROGRAM", Constant.HYDRAWALK_USE_PROGRAM);
            URL object;
            try {
                object = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) object.openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    server_response = Utils.readStream(connection.getInputStream());
                }
                if (server_response != null) {
                    jsonObject = new JSONObject(server_response);
                    result_message = jsonObject.optString("success");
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pdLoading.dismiss();
            // The empty-string prefix turns the message into a String for the toast.
            Toast.makeText(getActivity(), "" + result_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the new favourite value for one program. onPostExecute only dismisses the dialog,
     * since the caller has already updated the list locally.
     */
    class addToFavorite extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading;
        String result_message = "Somethings went to wrong. Please try again later.";
        String server_response;
        String program_id = "";
        /**
         * Holds "1" to mark the program as a favourite and "0" to unmark it, as passed by the
         * row's favourite listener.
         */
        String isFavourite;

        public addToFavorite(String id, String favourite) {
            program_id = id;
            isFavourite = favourite;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading = new ProgressDialog(getActivity());
            pdLoading.setCancelable(false);
            pdLoading.setMessage("Please wait...");
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject jsonObject = null;
            // Uses the same bare-value JSON string as the other tasks, adding the program id and
            // the new favourite value.
            String json = "{" +
                    "apik" + ":" + Constant.Apik + "," +
                    "apip" + ":" + Constant.Apip + "," +
                    "user_id" + ":" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," +
                    "program_id" + ":" + program_id + "," +
                    "is_favourite" + ":" + isFavourite + "}?debug=0";
            try {

                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Like the other GET-style tasks, all parameters travel in the URL, and the POST has
            // no body.
            String url = Constant.HYDRAWALK_FAVORITE_PROGRAM + jsonObject.toString();
            Log.e("FAVORITE_PROGRAM", Constant.HYDRAWALK_FAVORITE_PROGRAM);
            URL object;
            try {
                object = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) object.openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    server_response = Utils.readStream(connection.getInputStream());
                }
                if (server_response != null) {
                    jsonObject = new JSONObject(server_response);
                    result_message = jsonObject.optString("success");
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pdLoading.dismiss();
        }
    }
}
