/*
 * Shows a challenge's weekly tracker scores as a grid, with one row for each tracked category.
 * onViewCreated runs init, which reads the challenge id from the arguments and, when the network
 * is up, starts getHydraTrackerData. The background step of that task posts the request, parses
 * seven categories in a fixed order into scoreRows and returns null on every path. The UI step
 * then reads scoreRows and inflates one ten-cell row per list into weightLayout. scoreRows is the
 * only hand-off between the two threads, and AsyncTask runs the UI step only after the background
 * step has finished.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HydraWalk_Hydra_Tracker_OverView extends Fragment {

    View rootView;
    LinearLayout weightLayout;
    RecyclerView recyclerView;
    /**
     * Stays null when the fragment has no arguments or no challenge_id entry. fetchData then sends
     * no challenge_id key, because JSONObject.put with a null value drops the mapping.
     */
    String challengeId;

    /**
     * Rows of score cells, with one list per category and one string per week. fetchData clears
     * and fills it off the UI thread, and showResult reads it afterwards. It holds either all
     * seven rows or none, because every step that can throw runs before the first row is added.
     */
    ArrayList<ArrayList<String>> scoreRows=new ArrayList<>();


    /**
     * Needs rootView, so it is called only from onViewCreated, after onCreateView has set it. With
     * no network it shows a toast and leaves the layout without score rows.
     */
    private void init() {

        Bundle bundle=getArguments();
        if (bundle!=null){
            challengeId=bundle.getString("challenge_id");
        }

        weightLayout = (LinearLayout)rootView.findViewById(R.id.layout_weight);
        recyclerView= (RecyclerView) rootView.findViewById(R.id.recycler_view);


        if (Utils.isNetworkAvailable(getActivity())) {
            // The empty String array is passed as the varargs array itself, which is why
            // doInBackground can cast its params back to String[].
            new getHydraTrackerData().execute(new String[0]);
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Appends one inflated row per inner list to layout, after any children already in it, and
     * fills week_1 to week_10 from indexes 0 to 9. Each cell is set in its own try, so a short
     * list only leaves the later cells at their layout text. For example, a row of ["3", "5"] sets
     * week_1 to 3 and week_2 to 5, and get(2) onward throws and is ignored. Entries past index 9
     * are never shown.
     */
    void addScoreRows(LinearLayout layout,ArrayList<ArrayList<String>> strings){

        for (int i=0;i<strings.size();i++) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the row's root layout attributes from XML are not applied;
            // addView below gives it the layout's default params instead.
            View view = inflater.inflate(R.layout.gc_gutless_progress_score, null);

            TextView week_1 = (TextView) view.findViewById(R.id.week_1);
            TextView week_2 = (TextView) view.findViewById(R.id.week_2);
            TextView week_3 = (TextView) view.findViewById(R.id.week_3);
            TextView week_4 = (TextView) view.findViewById(R.id.week_4);
            TextView week_5 = (TextView) view.findViewById(R.id.week_5);
            TextView week_6 = (TextView) view.findViewById(R.id.week_6);
            TextView week_7 = (TextView) view.findViewById(R.id.week_7);
            TextView week_8 = (TextView) view.findViewById(R.id.week_8);
            TextView week_9 = (TextView) view.findViewById(R.id.week_9);
            TextView week_10 = (TextView) view.findViewById(R.id.week_10);

            week_1.setTextColor(Color.WHITE);
            week_2.setTextColor(Color.WHITE);
            week_3.setTextColor(Color.WHITE);
            week_4.setTextColor(Color.WHITE);
            week_5.setTextColor(Color.WHITE);
            week_6.setTextColor(Color.WHITE);
            week_7.setTextColor(Color.WHITE);
            week_8.setTextColor(Color.WHITE);
            week_9.setTextColor(Color.WHITE);
            week_10.setTextColor(Color.WHITE);

            try {
                week_1.setText(strings.get(i).get(0));
            }catch (Exception e){}

            try {
                week_2.setText(strings.get(i).get(1));
            }catch (Exception e){}

            try {
                week_3.setText(strings.get(i).get(2));
            }catch (Exception e){}

            try {
                week_4.setText(strings.get(i).get(3));
            }catch (Exception e){}

            try {
                week_5.setText(strings.get(i).get(4));
            }catch (Exception e){}

            try {
                week_6.setText(strings.get(i).get(5));
            }catch (Exception e){}

            try {
                week_7.setText(strings.get(i).get(6));
            }catch (Exception e){}

            try {
                week_8.setText(strings.get(i).get(7));
            }catch (Exception e){}

            try {
                week_9.setText(strings.get(i).get(8));
            }catch (Exception e){}
            try {
                week_10.setText(strings.get(i).get(9));
            }catch (Exception e){}

            layout.addView(view);
        }






    }

    /**
     * Raw AsyncTask, so params and result are plain Object. It shows a blocking dialog, fetches
     * and parses on the background thread, then builds the rows on the UI thread. Each run uses a
     * new instance, so response starts out null.
     */
    public class getHydraTrackerData extends AsyncTask {

        ProgressDialog progressDialog;
        String response;
        HashMap<String, ArrayList<String>> dataMap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchData((String[]) params);

        }

        @Override
        protected void onPostExecute(Object o) {
            // The argument is always null; the parsed data arrives through scoreRows, not through
            // this result.
            showResult((String)o);
        }

        protected String fetchData(String... urls) {

            // Cleared first so that a failed fetch leaves the list empty and showResult adds no
            // rows.
            scoreRows.clear();

            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
                jsonObject.put("challenge_id", challengeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }


             // The parameters travel as JSON text appended to the URL; nothing is written to the
             // request body.
             String requestUrl= Constant.HYDRA_TRACKER_SCORE+jsonObject.toString();

            Log.e("HYDRA_TRACKER = ",requestUrl);

            try {
                URL url = new URL(requestUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 20 seconds. A timeout is an IOException,
                // which is caught below and leaves scoreRows empty.
                urlConnection.setReadTimeout(20000);
                urlConnection.setConnectTimeout(20000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int i = urlConnection.getResponseCode();
                // Any status other than 200 leaves response null, so nothing is parsed and
                // scoreRows stays empty.
                if (i == 200) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", "" + response);
                    // A body that is not a JSON object throws here, before any row is added.
                    JSONObject jsonObject1=new JSONObject(response);

                    dataMap=new HashMap<>();

                    // optJSONObject and optJSONArray give null for a missing or wrongly typed key.
                    // That category still adds an empty row, which addScoreRows shows with every
                    // cell at its layout text.
                    JSONObject waterObject =jsonObject1.optJSONObject("water");
                    JSONArray jsonArray =waterObject == null ? null : waterObject.optJSONArray("weeks_datas");
                    ArrayList<String> arrayList=new ArrayList<>();
                    if (jsonArray!=null ){
                        for (int j=0;j<jsonArray.length();j++){
                            JSONObject jsonObject2 = jsonArray.optJSONObject(j);
                            // A missing score, or an entry that is not an object, gives "", so each
                            // cell still lines up with its week index.
                            arrayList.add(jsonObject2 == null ? "" : jsonObject2.optString("score"));
                        }
                    }
                    dataMap.put("water",arrayList);
                    // The order of these adds sets the on-screen order: water, sleep_last_night,
                    // fruit_consume, vegetables_consume, intensity_exercise, non_hungry_score, and
                    // week_total last.
                    scoreRows.add(arrayList);

                    JSONObject sleepObject =jsonObject1.optJSONObject("sleep_last_night");
                    JSONArray sleepArray = sleepObject == null ? null : sleepObject.optJSONArray("weeks_datas");
                    ArrayList<String> arrayList1=new ArrayList<>();
                    if (sleepArray!=null ){
                        for (int k=0;k<sleepArray.length();k++){
                            JSONObject jsonObject3 = sleepArray.optJSONObject(k);
                            arrayList1.add(jsonObject3 == null ? "" : jsonObject3.optString("score"));
                        }
                    }
                    dataMap.put("sleep_last_night",arrayList1);
                    scoreRows.add(arrayList1);

                    JSONObject fruitObject =jsonObject1.optJSONObject("fruit_consume");
                    JSONArray fruitArray =fruitObject == null ? null : fruitObject.optJSONArray("weeks_datas");
                    ArrayList<String> arrayList2=new ArrayList<>();
                    if (fruitArray!=null ){
                        for (int l=0;l<fruitArray.length();l++){
                            JSONObject jsonObject4 = fruitArray.optJSONObject(l);
                            arrayList2.add(jsonObject4 == null ? "" : jsonObject4.optString("score"));
                        }
                    }
                    dataMap.put("fruit_consume",arrayList2);
                    scoreRows.add(arrayList2);

                    JSONObject vegObject =jsonObject1.optJSONObject("vegetables_consume");
                    JSONArray vegArray =vegObject == null ? null : vegObject.optJSONArray("weeks_datas");
                    ArrayList<String> arrayList3=new ArrayList<>();
                    if (vegArray!=null ){
                        for (int m=0;m<vegArray.length();m++){
                            JSONObject jsonObject5 = vegArray.optJSONObject(m);
                            arrayList3.add(jsonObject5 == null ? "" : jsonObject5.optString("score"));
                        }
                    }
                    dataMap.put("vegetables_consume",arrayList3);
                    scoreRows.add(arrayList3);

                    JSONObject exerciseObject =jsonObject1.optJSONObject("intensity_exercise");
                    JSONArray exerciseArray =exerciseObject == null ? null : exerciseObject.optJSONArray("weeks_datas");
                    ArrayList<String> arrayList4=new ArrayList<>();
                    if (exerciseArray!=null ){
                        for (int n=0;n<exerciseArray.length();n++){
                            JSONObject jsonObject6 = exerciseArray.optJSONObject(n);
                            arrayList4.add(jsonObject6 == null ? "" : jsonObject6.optString("score"));
                        }
                    }
                    dataMap.put("intensity_exercise",arrayList4);
                    scoreRows.add(arrayList4);

                    JSONObject calorieObject =jsonObject1.optJSONObject("non_hungry_score");
                    JSONArray  calorieArray =calorieObject == null ? null : calorieObject.optJSONArray("weeks_datas");
                    ArrayList<String> arrayList5=new ArrayList<>();
                    if ( calorieArray!=null ){
                        for (int o=0;o< calorieArray.length();o++){
                            JSONObject jsonObject7 =  calorieArray.optJSONObject(o);
                            arrayList5.add(jsonObject7 == null ? "" : jsonObject7.optString("score"));
                        }
                    }
                    dataMap.put("non_hungry_score",arrayList5);
                    scoreRows.add(arrayList5);

                    JSONObject totalObject =jsonObject1.optJSONObject("week_total");
                    JSONArray  totalArray =totalObject == null ? null : totalObject.optJSONArray("weeks_datas");
                    ArrayList<String> arrayList6=new ArrayList<>();
                    if ( totalArray!=null ){
                        for (int p=0;p< totalArray.length();p++){
                            JSONObject jsonObject8 =  totalArray.optJSONObject(p);
                            arrayList6.add(jsonObject8 == null ? "" : jsonObject8.optString("score"));
                        }
                    }
                    dataMap.put("week_total",arrayList6);
                    scoreRows.add(arrayList6);

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returns null on every path; success or failure shows only in scoreRows.
            return null;
        }

        protected void showResult(String s) {
            super.onPostExecute(s);
            // A fragment detached during the request has no activity, and addScoreRows needs
            // getActivity() to get an inflater, so the method stops here.
            if (getActivity() == null) {
                return;
            }

            // Empty after any failed request, so the layout keeps only what was inflated with it.
            if (scoreRows.size()>0) {
                addScoreRows(weightLayout, scoreRows);

            }

            // Reached on every path while the screen is shown, so the non-cancelable dialog never
            // stays up after the task ends; a left screen's dialog went with its window.
            progressDialog.dismiss();
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.hydrawalk_hydra_tracker_overview, container, false);
        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under its simple class name on every resume, so coming back to the
        // screen reports it again.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreateView so that rootView is set and the lookups in init
        // find the inflated views.
        init();
    }


}
