/*
 * Shows a goal dashboard for the stored user, filled from four server calls that each run as an
 * AsyncTask. Each task POSTs to an endpoint whose URL ends with a JSON text of the user id and the
 * apik and apip values, parses the JSON reply in doInBackground, and applies it to the views in
 * onPostExecute on the main thread. The summary task sorts goals into two static lists, and
 * setDashAdapter then fills the step card and pages the other goals through a ViewPager of
 * DashGridFragment pages. The text and metric tasks fill the header panel and three side texts,
 * and the achievement task runs on each tap of the wall icon and fills a sliding list panel.
 * onDestroyView cancels the summary and achievement tasks and dismisses their dialogs.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.adapter.AchievementAdapter;
import com.daltatix.VFitCi.fragments.hbapp.model.AchievementModel;
import com.daltatix.VFitCi.fragments.hbapp.model.DashBoardModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.svg.SvgDecoder;
import com.daltatix.VFitCi.utility.svg.SvgDrawableTranscoder;
import com.daltatix.VFitCi.utility.svg.SvgSoftwareLayerSetter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view fields are static, so whichever instance last ran init owns them, and the two goal
 * lists are shared by every instance of this class.
 */
public class HomeWork_OLD_Fragment extends Fragment {

    static CirclePageIndicator pageIndicator;
    RelativeLayout dashMainLayout;
    LinearLayout middleLayout;
    public static RelativeLayout step_layout;
    public static TextView tv_step_name, tv_step_value, tv_step_update;
    public static SeekBar step_seekbar;
    public static ViewPager pager_dash;
    public static PagerDashBoardAdapter pagerDashBoardAdapter;
    public static TextView db_tv_trackgoal;
    /**
     * Goals whose type is not "Steps", filled by the summary task and paged by setDashAdapter.
     */
    public static ArrayList<DashBoardModel> dashBoardModelArrayList = new ArrayList<>();
    /**
     * Goals whose type is "Steps"; setDashAdapter reads only the entry at index 0 and uses the
     * list size in the goal count.
     */
    public static ArrayList<DashBoardModel> dashBoardSummaryArrayList = new ArrayList<>();
    TextView trackNewGoalText;

    public static LinearLayout db_tv_inspiredtxt;
    TextView headerText, descText;

    TextView sideText1, sideText2, sideText3;
    public static ImageView iv_step;

    public static ImageView iv_achieve_wall;
    ImageView closeAchievementsButton;
    public static LinearLayout total_achieve_layout;
    /**
     * Replaced by a new list on each tap of the wall icon and again by the task's loaded list when
     * it finishes.
     */
    ArrayList<AchievementModel> achievementModels = new ArrayList<>();
    ListView achievementListView;
    /**
     * Only the summary and achievement tasks are kept in fields, so these are the only ones
     * onDestroyView can cancel; the text and metric tasks are started without a reference.
     */
    getDashBoardSummaryCall dashBoardSummaryCall;
    getAchievementDataCall achievementDataCall;

    /**
     * Set in onCreateView; init looks up every view through it, so init must run after inflation,
     * which onViewCreated ensures.
     */
    View rootView;

    public HomeWork_OLD_Fragment() {
        // Required empty public constructor
    }

    /**
     * attachToRoot is false because the fragment container adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_homework_old, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the simple class name to Utils.firebaseAnalysis each time the fragment resumes,
        // not only on first display.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its non-cancelable
        // dialog would never be dismissed; it is dismissed here by hand. cancel(true) also lets
        // the worker thread be interrupted.
        if (dashBoardSummaryCall != null) {
            dashBoardSummaryCall.cancel(true);
            if (dashBoardSummaryCall.progressDialog != null) {
                dashBoardSummaryCall.progressDialog.dismiss();
            }
        }
        if (achievementDataCall != null) {
            achievementDataCall.cancel(true);
            if (achievementDataCall.progressDialog != null) {
                achievementDataCall.progressDialog.dismiss();
            }
        }
        // The superclass call comes after both tasks are stopped, so no onPostExecute can touch
        // views of a destroyed layout afterwards.
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view argument is the same view that onCreateView returned and stored in rootView,
        // which init uses.
        init();
    }

    /**
     * Binds every view, then starts the summary, text and metric tasks in that order, then wires
     * the three click handlers. With AsyncTask's default serial executor the tasks' background
     * work runs one after another in the order started.
     */
    private void init() {
        trackNewGoalText = (TextView) rootView.findViewById(R.id.db_tv_track_new_goal);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.dash_pagerIndicator);
        pager_dash = (ViewPager) rootView.findViewById(R.id.pager_dashviewboard);

        db_tv_trackgoal = (TextView) rootView.findViewById(R.id.db_tv_trackgoal);
        dashMainLayout = (RelativeLayout) rootView.findViewById(R.id.dash_main_layout);
        middleLayout = (LinearLayout) rootView.findViewById(R.id.middle_layout);
        tv_step_name = (TextView) rootView.findViewById(R.id.tv_step_name);
        tv_step_value = (TextView) rootView.findViewById(R.id.tv_step_value);
        step_seekbar = (SeekBar) rootView.findViewById(R.id.step_seekbar);
        tv_step_update = (TextView) rootView.findViewById(R.id.tv_step_update);
        iv_step = (ImageView) rootView.findViewById(R.id.iv_step);
        headerText = (TextView) rootView.findViewById(R.id.db_tv_header);
        descText = (TextView) rootView.findViewById(R.id.db_tv_desc);
        step_layout = (RelativeLayout) rootView.findViewById(R.id.step_layout);
        sideText1 = (TextView) rootView.findViewById(R.id.db_side_tv_1);
        sideText2 = (TextView) rootView.findViewById(R.id.db_side_tv_2);
        sideText3 = (TextView) rootView.findViewById(R.id.db_side_tv_3);
        iv_achieve_wall = (ImageView) rootView.findViewById(R.id.iv_achieve_wall);
        closeAchievementsButton = (ImageView) rootView.findViewById(R.id.db_view);
        db_tv_inspiredtxt = (LinearLayout) rootView.findViewById(R.id.db_tv_inspiredtxt);
        total_achieve_layout = (LinearLayout) rootView.findViewById(R.id.total_achieve_layout);
        achievementListView = (ListView) rootView.findViewById(R.id.lv_achieve_data);

        // Kept in a field so onDestroyView can cancel it and dismiss its dialog.
        dashBoardSummaryCall = new getDashBoardSummaryCall();
        dashBoardSummaryCall.execute();
        new getDashBoardTextCall().execute();
        new getDashBoardMetricResultCall().execute();

        iv_achieve_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh list is started before the task refills it, so reopening the wall does
                // not duplicate entries.
                achievementModels = new ArrayList<>();
                total_achieve_layout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.move_left_in_activity);
                total_achieve_layout.startAnimation(anim);
                // An AsyncTask can run only once, so each tap builds a new task; the field always
                // points to the latest one.
                achievementDataCall = new getAchievementDataCall();
                achievementDataCall.execute();
            }
        });

        // Hides the achievement panel and plays the slide-out animation; nothing is reloaded until
        // the wall icon is tapped again.
        closeAchievementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                total_achieve_layout.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.move_left_out_activity);
                total_achieve_layout.startAnimation(anim);
            }
        });

        trackNewGoalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the goal screen into home_container and records the swap on the back stack
                // under "Goals", so Back returns here.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MyULGoalFragment());
                fragmentTransaction.addToBackStack("Goals");
                fragmentTransaction.commit();
            }
        });

    }


    /**
     * Runs on the main thread from the summary task's onPostExecute and draws from the two static
     * lists, so it shows only what that task last loaded. It runs after failed loads too, hiding
     * the step card and reporting zero goals.
     */
    public void setDashAdapter() {

        //SET Step DATA AND ONCLICK
        if (dashBoardSummaryArrayList.size() > 0) {
            step_layout.setVisibility(View.VISIBLE);
            // The step card always shows the first "Steps" entry; any further ones are counted but
            // not drawn.
            tv_step_name.setText(dashBoardSummaryArrayList.get(0).getType().toUpperCase());

            // The current value text is read as a float and rounded to an int, with empty or the
            // text "null" giving 0. For example "8450.7" becomes 8451, which the next line formats
            // as "8,451".
            int getCurrentValue = !dashBoardSummaryArrayList.get(0).getCurrent().equals(null) &&
                    !dashBoardSummaryArrayList.get(0).getCurrent().equals("") && !dashBoardSummaryArrayList.get(0).getCurrent().equals("null") ?
                    Integer.parseInt(String.valueOf(Math.round(Float.valueOf(dashBoardSummaryArrayList.get(0).getCurrent())))) : 0;
            // Locale.US fixes the grouping separator to a comma whatever the device locale is.
            String getCurrent = NumberFormat.getNumberInstance(Locale.US).format(getCurrentValue);

            tv_step_value.setText(getCurrent);
            // Starts the bar at 0 so the animation below always grows from empty.
            step_seekbar.setProgress(0);

            if (!dashBoardSummaryArrayList.get(0).getPercentage().equals("") && !dashBoardSummaryArrayList.get(0).getPercentage().equals(null) &&
                    !dashBoardSummaryArrayList.get(0).getPercentage().equals("null")) {
                // The percentage text is rounded the same way, so "57.4" becomes 57 and "130"
                // becomes 130, which the branch below clamps to a full bar of 100.
                int p = Integer.parseInt(String.valueOf(Math.round(Float.valueOf(dashBoardSummaryArrayList.get(0).getPercentage()))));
                // Progress is capped at 100
                if (p > 100) {
                    // ObjectAnimator drives the seek bar's "progress" property through setProgress
                    // over 3000 ms, slowing toward the end.
                    ObjectAnimator anim = ObjectAnimator.ofInt(step_seekbar, "progress", 100);
                    anim.setDuration(3000);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.start();
                } else {
                    ObjectAnimator anim = ObjectAnimator.ofInt(step_seekbar, "progress", p);
                    anim.setDuration(3000);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.start();
                }

            }

            // Disabled so the bar works only as a display and cannot be dragged by the user.
            step_seekbar.setEnabled(false);
            tv_step_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before the transaction so it is already "1" when
                    // TrackingFragment is created; the swap is recorded on the back stack under
                    // "Tracking".
                    Constant.FROMDASHBOARD = "1";
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.home_container, new TrackingFragment());
                    fragmentTransaction.addToBackStack("Tracking");
                    fragmentTransaction.commit();
                }
            });

            if (!dashBoardSummaryArrayList.get(0).getIcon().equals("") && !dashBoardSummaryArrayList.get(0).getIcon().equals(null) &&
                    !dashBoardSummaryArrayList.get(0).getIcon().equals("null")) {
                // An icon URL containing ".svg" goes through Glide's SVG pipeline, since the
                // Picasso call in the other branch is given no SVG decoder. Other URLs go to
                // Picasso with spaces turned into %20, so "step icon.png" is requested as
                // "step%20icon.png".
                if (dashBoardSummaryArrayList.get(0).getIcon().contains(".svg")) {

                    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder;

                    // Loads the Uri as a stream, decodes it with SvgDecoder into an SVG and
                    // transcodes that to a PictureDrawable; logo_app is shown while loading and on
                    // error.
                    requestBuilder = Glide.with(getActivity())
                            .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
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

                    Uri uri = Uri.parse(dashBoardSummaryArrayList.get(0).getIcon());
                    // With DiskCacheStrategy.SOURCE the downloaded SVG data is what gets cached,
                    // and the cacheDecoder set above decodes it from that cache file on later
                    // loads.
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .load(uri)
                            .into(iv_step);
                } else {
                    Picasso.with(getActivity()).load(dashBoardSummaryArrayList.get(0).getIcon().replace(" ", "%20")).error(R.drawable.logo_app).into(iv_step);
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the step card's space in the layout when there is
            // no "Steps" goal.
            step_layout.setVisibility(View.INVISIBLE);
        }

        //SET DASH DATA
        if (dashBoardModelArrayList.size() > 0) {

            // Each chunk of the non-step goals becomes one grid page, built in the same order as
            // the list.
            List<DashGridFragment> dashGridFragments = new ArrayList<DashGridFragment>();
            // Four goals per grid page
            ArrayList<ArrayList<DashBoardModel>> multiArray = Utils.chunk(dashBoardModelArrayList, 4);

            for (int i = 0; i < multiArray.size(); i++) {
                // A zero-length array lets toArray create a correctly typed array sized to the
                // chunk.
                DashBoardModel[] arrayList = multiArray.get(i).toArray(new DashBoardModel[0]);
                dashGridFragments.add(new DashGridFragment(arrayList, getActivity()));

            }
            try {

                // Pages are nested inside this fragment, so they use the child fragment manager; a
                // new adapter replaces the old one on each call.
                pagerDashBoardAdapter = new HomeWork_OLD_Fragment.PagerDashBoardAdapter(getChildFragmentManager(), dashGridFragments);
                pager_dash.setAdapter(pagerDashBoardAdapter);
                // The indicator is bound after the adapter is set so it reads the new page count.
                pageIndicator.setViewPager(pager_dash);
                pageIndicator.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        // Counts both lists, so 5 other goals plus 1 steps goal shows "YOU ARE CURRENTLY TRACKING
        // 6 GOALS".
        int goals = dashBoardModelArrayList.size() + dashBoardSummaryArrayList.size();
        db_tv_trackgoal.setText("YOU ARE CURRENTLY TRACKING " + goals + " GOALS");


    }

    /**
     * Loads the goal summary: shows a blocking dialog, fills the two static goal lists off the
     * main thread, then dismisses the dialog and calls setDashAdapter.
     */
    public class getDashBoardSummaryCall extends AsyncTask {

        String response;
        ProgressDialog progressDialog;
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }


        @Override
        protected Object doInBackground(Object[] objects) {

            // Clearing first makes each run replace the lists instead of appending to what an
            // earlier run loaded.
            dashBoardModelArrayList.clear();
            dashBoardSummaryArrayList.clear();
            String uri = Constant.DASHBOARD_SUMMARY;
            // Builds the request parameters as a JSON-like text with unquoted keys, which
            // JSONObject parses; its toString() is then appended to the endpoint URL.
            String data = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject obj = null;
            try {
                obj = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The parameters travel in the URL; no request body is written, though the method
                // is POST.
                uri = uri + obj.toString();
            } catch (Exception e) {
            }
            Log.e("DashBoard ", Constant.DASHBOARD_SUMMARY);

            try {
                URL url = new URL(uri);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Connecting and reading are each given up to 20 seconds before an IOException
                // ends the call.
                httpURLConnection.setReadTimeout(20000);
                httpURLConnection.setConnectTimeout(20000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();
                int reponsecode = httpURLConnection.getResponseCode();

                // The body is read only on HTTP 200; any other status leaves response null, so
                // nothing is parsed and the lists stay empty.
                if (reponsecode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    response = Utils.readStream(inputStream);
                }

                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean returns false for a missing "success" key, which skips all
                    // parsing.
                    success = jsonObject.optBoolean("success");
                    DashBoardModel dashBoardModel;

                    if (success) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject childobject = jsonArray.optJSONObject(i);

                                dashBoardModel = new DashBoardModel();

                                dashBoardModel.setType(childobject.optString("type"));
                                dashBoardModel.setIcon(childobject.optString("icon"));
                                dashBoardModel.setUnits(childobject.optString("units"));
                                dashBoardModel.setInitial(childobject.optString("initial"));
                                dashBoardModel.setTarget(childobject.optString("target"));
                                dashBoardModel.setPercentage(childobject.optString("percentage"));
                                dashBoardModel.setSchedule_percentage(childobject.optString("schedule_percentage"));
                                // A "Steps" entry takes its current value from the "steps" key and
                                // goes to the summary list; every other type uses "current" and
                                // goes to the model list. So {"type":"Steps","steps":"8450"} feeds
                                // the step card, while {"type":"Weight","current":"72"} becomes a
                                // grid goal.
                                if (childobject.optString("type").equals("Steps")) {
                                    dashBoardModel.setCurrent(childobject.optString("steps"));
                                } else {
                                    dashBoardModel.setCurrent(childobject.optString("current"));
                                }
                                if (childobject.optString("type").equals("Steps")) {
                                    dashBoardSummaryArrayList.add(dashBoardModel);
                                } else {
                                    dashBoardModelArrayList.add(dashBoardModel);
                                }
                            }
                        }
                    }

                }
            } catch (MalformedURLException e) {
                // Failures are only logged; the task still reaches onPostExecute, so any goals
                // parsed before the failure are drawn.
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
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The dialog is dismissed before the views are filled, whether or not the call
            // succeeded.
            progressDialog.dismiss();

            setDashAdapter();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Loads achievements for the sliding panel with a blocking dialog, collecting them in the
     * task's own list and handing that list to the fragment in onPostExecute.
     */
    public class getAchievementDataCall extends AsyncTask {

        String response;
        /**
         * Filled on the worker thread and read only after the task finishes, so the fragment's
         * list is never changed while the worker runs.
         */
        ArrayList<AchievementModel> loadedModels = new ArrayList<>();
        ProgressDialog progressDialog;
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }


        @Override
        protected Object doInBackground(Object[] objects) {

            // Same request pattern as the summary task, against the achievement endpoint.
            String uri = Constant.DASHBOARD_ACHEIV;
            String data = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject obj = null;
            try {
                obj = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                uri = uri + obj.toString();
            } catch (Exception e) {
            }

            try {
                URL url = new URL(uri);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(20000);
                httpURLConnection.setConnectTimeout(20000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();
                int reponsecode = httpURLConnection.getResponseCode();

                if (reponsecode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    response = Utils.readStream(inputStream);
                }

                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    success = jsonObject.optBoolean("success");

                    if (success) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject childobject = jsonArray.optJSONObject(i);

                                AchievementModel achievementModel = new AchievementModel();

                                // Each achievement keeps its type, icon and four rule values with
                                // their texts, all as strings from optString.
                                achievementModel.setType(childobject.optString("type"));
                                achievementModel.setIcon(childobject.optString("icon"));
                                achievementModel.setRule1(childobject.optString("rule1"));
                                achievementModel.setRule2(childobject.optString("rule2"));
                                achievementModel.setRule3(childobject.optString("rule3"));
                                achievementModel.setRule4(childobject.optString("rule4"));
                                achievementModel.setRule1text(childobject.optString("rule1text"));
                                achievementModel.setRule2text(childobject.optString("rule2text"));
                                achievementModel.setRule3text(childobject.optString("rule3text"));
                                achievementModel.setRule4text(childobject.optString("rule4text"));

                                // Entries accumulate in this task's own list, which replaces the
                                // fragment-level list when the task finishes.
                                loadedModels.add(achievementModel);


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
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            // Swapped in on the main thread after the background work is done.
            achievementModels = loadedModels;
            // With nothing loaded, no new adapter is set, so the list keeps whatever adapter it
            // already had.
            if (achievementModels.size() > 0) {
                AchievementAdapter achievementAdapter = new AchievementAdapter(getActivity(), achievementModels);
                achievementAdapter.notifyDataSetChanged();
                achievementListView.setAdapter(achievementAdapter);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    /**
     * Loads the header and description for the inspiration panel. Its dialog is set up but never
     * shown, so this call does not block the screen.
     */
    public class getDashBoardTextCall extends AsyncTask {

        String response;
        ProgressDialog progressDialog;
        boolean success = false;
        String header = "", description = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            String uri = Constant.DASHBOARD_FILTER_TEXT;
            // Besides the user id this request also sends the stored company and site ids.
            String data = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",company_id:" + Pref.getValue(getActivity(), Constant.PREF_COMPANY_ID, "") +
                    ",site_id:" + Pref.getValue(getActivity(), Constant.PREF_SITE_ID, "") +
                    ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject obj = null;
            try {
                obj = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                uri = uri + obj.toString();
            } catch (Exception e) {
            }

            try {
                URL url = new URL(uri);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(20000);
                httpURLConnection.setConnectTimeout(20000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();
                int reponsecode = httpURLConnection.getResponseCode();

                if (reponsecode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    response = Utils.readStream(inputStream);
                }

                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    success = jsonObject.optBoolean("success");
                    JSONObject childObject;

                    if (success) {

                        // The texts come from the "Message" object inside the reply rather than a
                        // "data" array.
                        childObject = jsonObject.optJSONObject("Message");

                        childObject.optString("id");
                        header = childObject.optString("header");
                        description = childObject.optString("description");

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
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // success alone decides whether the panel is shown; an empty header or description
            // leaves the text already in the layout.
            if (success) {
                db_tv_inspiredtxt.setVisibility(View.VISIBLE);
                if (!header.equals("") && !header.equals(null)) {
                    headerText.setText(header);
                }
                if (!description.equals("") && !description.equals(null)) {
                    descText.setText(description);
                }
            } else {
                db_tv_inspiredtxt.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Loads the best-steps result for the three side texts; like the text task, its dialog is
     * never shown.
     */
    public class getDashBoardMetricResultCall extends AsyncTask {

        String response;
        ProgressDialog progressDialog;
        boolean success = false;
        String name = "", best_steps = "", best_steps_date = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            String uri = Constant.DASHBOARD_METRIC_RESULT;
            String data = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") +
                    ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject obj = null;
            try {
                obj = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                uri = uri + obj.toString();
            } catch (Exception e) {
            }

            try {
                URL url = new URL(uri);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(20000);
                httpURLConnection.setConnectTimeout(20000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();
                int reponsecode = httpURLConnection.getResponseCode();

                if (reponsecode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    response = Utils.readStream(inputStream);
                }

                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    success = jsonObject.optBoolean("success");
                    JSONObject childobject;
                    if (success) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Each entry overwrites the three fields, so with several entries only the
                        // last one is displayed.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            childobject = jsonArray.optJSONObject(i);
                            name = childobject.optString("name");
                            best_steps = childobject.optString("best_steps");
                            best_steps_date = childobject.optString("best_steps_date");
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
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (success) {

                sideText1.setText(name);
                // The date text is passed with the pattern "yyyy-MM-dd HH:mm:ss" to
                // Utils.getCurrentDateInSpecificFormat and the result is upper-cased; the text
                // "null" shows as empty, as it does for best_steps.
                sideText2.setText(!best_steps_date.equals("null") && !best_steps_date.equals(null) ? Utils.getCurrentDateInSpecificFormat(best_steps_date, "yyyy-MM-dd HH:mm:ss").toUpperCase() : "");
                sideText3.setText(!best_steps.equals("null") && !best_steps.equals(null) ? best_steps : "");
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Static nested class, so it holds no reference to the enclosing fragment. It serves a fixed
     * list of page fragments built by setDashAdapter, and a new adapter is made whenever the pages
     * change.
     */
    public static class PagerDashBoardAdapter extends FragmentStatePagerAdapter {

        private List<DashGridFragment> fragments;

        public PagerDashBoardAdapter(FragmentManager fm, List<DashGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt page at that index rather than creating one, so page order
            // matches the order of the goal chunks.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count is the number of goal chunks, so an empty list would give no pages;
            // setDashAdapter builds an adapter only when there are goals.
            return fragments.size();
        }
    }

}
