/*
 * Fetches a user's weekly scores for a challenge from the server and lays them out as rows of week
 * cells. onViewCreated calls init, which checks connectivity and starts an AsyncTask. Its
 * doInBackground sends the JSON query and reads eleven score categories, each into its own list,
 * appending them in a fixed order to the shared scoreLists field. onPostExecute, back on the UI
 * thread, passes that field to addScoreRows, which inflates one row per category into weightLayout
 * and fills up to ten week cells. The progress dialog shown in onPreExecute is dismissed at the
 * end of onPostExecute while the fragment is still attached.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GC_Progress_Score_ViewAll extends Fragment {

    View rootView;
    LinearLayout weightLayout;
    RecyclerView recyclerView;
    /**
     * Holds one inner list per score category, in the order the task appends them, and each inner
     * list keeps that category's week scores as strings in server order. The background task
     * clears and fills it, and addScoreRows reads it.
     */
    ArrayList<ArrayList<String>> scoreLists = new ArrayList<>();

    /**
     * Must run after onCreateView has set rootView, because both lookups go through it. With no
     * network only a toast is shown, and no rows are ever added.
     */
    private void init() {
        weightLayout = rootView.findViewById(R.id.layout_weight);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        if (Utils.isNetworkAvailable(getActivity())) {
            // The task takes no arguments, since it reads the user id and the challenge id itself.
            new getGutlessTrackerScore().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gc_progrss_view_all, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs once the view exists, so the findViewById calls in init can find the inflated
        // layout.
        init();
    }

    /**
     * doInBackground always returns null, so the parsed data reaches onPostExecute through the
     * outer scoreLists field rather than through the result.
     */
    public class getGutlessTrackerScore extends AsyncTask<String, Void, String> {

        /**
         * Stays null unless the server answers 200, and that is what skips parsing for any other
         * status.
         */
        String response;
        ProgressDialog progressDialog;
        String errorMessage = "Something went to wrong. Please try again.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        /**
         * Maps each JSON category name to the same list object that is also appended to
         * scoreLists.
         */
        HashMap<String, ArrayList<String>> weekData;

        @Override
        protected String doInBackground(String... params) {
            // Clearing first stops a rerun from appending a second set of eleven lists after the
            // previous ones.
            scoreLists.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
                // Reads a static field of GC_New_GutlessClubFragment, so that fragment must have
                // set it before this task runs.
                jsonObject.put("challenge_id", GC_New_GutlessClubFragment.challenge_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole JSON object is appended as text to the endpoint URL, so the parameters
            // travel in the URL, and no request body is written even though the method is POST.
            String link = Constant.GUTLESS_TRACKER_SCORE + jsonObject.toString();
            // The full link carries the API credentials, so only the endpoint is logged
            Log.e("TRACKER_SCORE = ", Constant.GUTLESS_TRACKER_SCORE);
            URL url;
            HttpURLConnection conn;
            try {
                url = new URL(link);
                conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 20 seconds. A timeout surfaces as an IOException caught below,
                // which leaves scoreLists empty.
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();
                // Any other status leaves response null, so nothing is parsed and no rows appear.
                if (responseCode == 200) {
                    InputStream stream = conn.getInputStream();
                    response = Utils.readStream(stream);
                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    // A body that is not a JSON object throws JSONException here, before any list
                    // is added.
                    JSONObject jsonObject1 = new JSONObject(response);

                    weekData = new HashMap<String, ArrayList<String>>();

                    // When a category or its weeks_datas is missing, the category still gets a row,
                    // holding an empty list.
                    JSONObject weightObject = jsonObject1.optJSONObject("weight");
                    JSONArray weightArray = weightObject == null ? null : weightObject.optJSONArray("weeks_datas");
                    ArrayList<String> arrayList = new ArrayList<>();
                    if (weightArray != null) {
                        // Example: weeks_datas of [{"score":"5"},{"score":"7"}] yields ["5","7"].
                        // An entry without a score key adds the empty string that optString
                        // returns.
                        for (int k = 0; k < weightArray.length(); k++) {
                            JSONObject jsonObject2 = weightArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("weight", arrayList);
                    // The append order fixes the row order on screen: weight is row 0, the later
                    // blocks follow in source order, and week_total comes last.
                    scoreLists.add(arrayList);

                    // Each following block repeats the weight parsing for one more category key.
                    // Reassigning arrayList to a new list keeps every category in its own list
                    // object.
                    JSONObject waterObject = jsonObject1.optJSONObject("water");
                    JSONArray waterArray = waterObject == null ? null : waterObject.optJSONArray("weeks_datas");
                    arrayList = new ArrayList<>();
                    if (waterArray != null) {
                        for (int k = 0; k < waterArray.length(); k++) {
                            JSONObject jsonObject2 = waterArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("water", arrayList);
                    scoreLists.add(arrayList);

                    JSONObject plateObject = jsonObject1.optJSONObject("plate");
                    JSONArray plateArray = plateObject == null ? null : plateObject.optJSONArray("weeks_datas");
                    arrayList = new ArrayList<>();
                    if (plateArray != null) {
                        for (int k = 0; k < plateArray.length(); k++) {
                            JSONObject jsonObject2 = plateArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("plate", arrayList);
                    scoreLists.add(arrayList);

                    JSONObject noFoodObject = jsonObject1.optJSONObject("no_food");
                    JSONArray noFoodArray = noFoodObject == null ? null : noFoodObject.optJSONArray("weeks_datas");
                    arrayList = new ArrayList<>();
                    if (noFoodArray != null) {
                        for (int k = 0; k < noFoodArray.length(); k++) {
                            JSONObject jsonObject2 = noFoodArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("no_food", arrayList);
                    scoreLists.add(arrayList);

                    JSONObject fibreObject = jsonObject1.optJSONObject("fibre_intake");
                    JSONArray fibreArray = fibreObject == null ? null : fibreObject.optJSONArray("weeks_datas");
                    arrayList = new ArrayList<>();
                    if (fibreArray != null) {
                        for (int k = 0; k < fibreArray.length(); k++) {
                            JSONObject jsonObject2 = fibreArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("fibre_intake", arrayList);
                    scoreLists.add(arrayList);

                    JSONObject alcoholObject = jsonObject1.optJSONObject("alcohol_free");
                    JSONArray alcoholArray = alcoholObject == null ? null : alcoholObject.optJSONArray("weeks_datas");
                    arrayList = new ArrayList<>();
                    if (alcoholArray != null) {
                        for (int k = 0; k < alcoholArray.length(); k++) {
                            JSONObject jsonObject2 = alcoholArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("alcohol_free", arrayList);
                    scoreLists.add(arrayList);

                    JSONObject stepsObject = jsonObject1.optJSONObject("ten_thousands_steps");
                    JSONArray stepsArray = stepsObject == null ? null : stepsObject.optJSONArray("weeks_datas");
                    arrayList = new ArrayList<>();
                    if (stepsArray != null) {
                        for (int k = 0; k < stepsArray.length(); k++) {
                            JSONObject jsonObject2 = stepsArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("ten_thousands_steps", arrayList);
                    scoreLists.add(arrayList);

                    JSONObject exerciseObject = jsonObject1.optJSONObject("exercise");
                    JSONArray exerciseArray = exerciseObject == null ? null : exerciseObject.optJSONArray("weeks_datas");
                    arrayList = new ArrayList<>();
                    if (exerciseArray != null) {
                        for (int k = 0; k < exerciseArray.length(); k++) {
                            JSONObject jsonObject2 = exerciseArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("exercise", arrayList);
                    scoreLists.add(arrayList);

                    JSONObject sleepObject = jsonObject1.optJSONObject("seven_eight_hours_sleep");
                    JSONArray sleepArray = sleepObject == null ? null : sleepObject.optJSONArray("weeks_datas");
                    arrayList = new ArrayList<>();
                    if (sleepArray != null) {
                        for (int k = 0; k < sleepArray.length(); k++) {
                            JSONObject jsonObject2 = sleepArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("seven_eight_hours_sleep", arrayList);
                    scoreLists.add(arrayList);

                    JSONObject nonHungryObject = jsonObject1.optJSONObject("non_hungry_score");
                    JSONArray nonHungryArray = nonHungryObject == null ? null : nonHungryObject.optJSONArray("weeks_datas");
                    arrayList = new ArrayList<>();
                    if (nonHungryArray != null) {
                        for (int k = 0; k < nonHungryArray.length(); k++) {
                            JSONObject jsonObject2 = nonHungryArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("non_hungry_score", arrayList);
                    scoreLists.add(arrayList);

                    // week_total is read from its own weeks_datas like the other categories, and
                    // nothing here sums the category scores.
                    JSONObject totalObject = jsonObject1.optJSONObject("week_total");
                    JSONArray totalArray = totalObject == null ? null : totalObject.optJSONArray("weeks_datas");
                    arrayList = new ArrayList<>();
                    if (totalArray != null) {
                        for (int k = 0; k < totalArray.length(); k++) {
                            JSONObject jsonObject2 = totalArray.optJSONObject(k);
                            String score = jsonObject2.optString("score");
                            arrayList.add(score);
                        }
                    }
                    weekData.put("week_total", arrayList);
                    scoreLists.add(arrayList);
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
            // Skips all UI work, including dismissing the dialog, once the fragment is no longer
            // attached to an activity.
            if (getActivity() == null) {
                return;
            }

            // An empty list means the request or the parse failed. A successful parse always
            // produces eleven lists, so eleven rows are added.
            if (scoreLists.size() > 0) {
                addScoreRows(weightLayout, scoreLists);
            }

            progressDialog.dismiss();
        }
    }

    /**
     * Appends one inflated row per inner list to the given layout without removing its existing
     * children, so calling it twice stacks duplicate rows. Row i shows scoreLists.get(i), and cell
     * week_n gets element n-1.
     */
    void addScoreRows(final LinearLayout layout, ArrayList<ArrayList<String>> scoreLists) {
        for (int i = 0; i < scoreLists.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout_ attributes on the XML root are dropped and
            // addView supplies the layout's default parameters.
            View rowView = inflater.inflate(R.layout.gc_gutless_progress_score, null);

            TextView week_1 = rowView.findViewById(R.id.week_1);
            TextView week_2 = rowView.findViewById(R.id.week_2);
            TextView week_3 = rowView.findViewById(R.id.week_3);
            TextView week_4 = rowView.findViewById(R.id.week_4);
            TextView week_5 = rowView.findViewById(R.id.week_5);
            TextView week_6 = rowView.findViewById(R.id.week_6);
            TextView week_7 = rowView.findViewById(R.id.week_7);
            TextView week_8 = rowView.findViewById(R.id.week_8);
            TextView week_9 = rowView.findViewById(R.id.week_9);
            TextView week_10 = rowView.findViewById(R.id.week_10);

            // Each cell has its own try, so a short list fills only the weeks it has. With three
            // scores, get(3) throws IndexOutOfBoundsException from week_4 on, those cells keep
            // their layout text, and the row is still added. Scores after the tenth are not shown.
            try {
                week_1.setText(scoreLists.get(i).get(0));
            } catch (Exception e) {
            }
            try {
                week_2.setText(scoreLists.get(i).get(1));
            } catch (Exception e) {
            }
            try {
                week_3.setText(scoreLists.get(i).get(2));
            } catch (Exception e) {
            }
            try {
                week_4.setText(scoreLists.get(i).get(3));
            } catch (Exception e) {
            }
            try {
                week_5.setText(scoreLists.get(i).get(4));
            } catch (Exception e) {
            }
            try {
                week_6.setText(scoreLists.get(i).get(5));
            } catch (Exception e) {
            }
            try {
                week_7.setText(scoreLists.get(i).get(6));
            } catch (Exception e) {
            }
            try {
                week_8.setText(scoreLists.get(i).get(7));
            } catch (Exception e) {
            }
            try {
                week_9.setText(scoreLists.get(i).get(8));
            } catch (Exception e) {
            }
            try {
                week_10.setText(scoreLists.get(i).get(9));
            } catch (Exception e) {
            }

            layout.addView(rowView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the class's simple name to Utils.firebaseAnalysis every time the fragment
        // resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds one RecyclerView item per inner list of dataSet, using the same row layout that
     * addScoreRows inflates.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

        /**
         * Keeps the caller's list reference, so later changes to that list show on the next bind.
         */
        private ArrayList<ArrayList<String>> dataSet;

        public CustomAdapter(ArrayList<ArrayList<String>> dataSet) {
            this.dataSet = dataSet;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passing parent with attachToRoot false keeps the XML layout parameters and leaves
            // attaching to the RecyclerView.
            View view = inflater.inflate(R.layout.gc_gutless_progress_score, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Log.e("dataSet ", "" + dataSet);
            holder.week1Text.setText(dataSet.get(position).get(8));
        }

        @Override
        public int getItemCount() {
            // One item per category list.
            return dataSet.size();
        }

        /**
         * Looks up the ten week cells once per holder, so binding does not repeat findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView week1Text, week2Text, week3Text, week4Text, week5Text;
            TextView week6Text, week7Text, week8Text, week9Text, week10Text;

            public MyViewHolder(View itemView) {
                super(itemView);
                week1Text = itemView.findViewById(R.id.week_1);
                week2Text = itemView.findViewById(R.id.week_2);
                week3Text = itemView.findViewById(R.id.week_3);
                week4Text = itemView.findViewById(R.id.week_4);
                week5Text = itemView.findViewById(R.id.week_5);
                week6Text = itemView.findViewById(R.id.week_6);
                week7Text = itemView.findViewById(R.id.week_7);
                week8Text = itemView.findViewById(R.id.week_8);
                week9Text = itemView.findViewById(R.id.week_9);
                week10Text = itemView.findViewById(R.id.week_10);
            }
        }
    }
}
