/*
 * Acts as the walking challenge's hub. onCreate restores or saves the challenge id, name and link
 * between the Constant fields and Pref, shows today's focus in my_dynamic_fragment, and starts a
 * background send of unsent step rows. Each bottom tab or menu item clears the back stack and puts
 * one screen above the home screen, with the challenge id in its arguments. The static bottom and
 * isFromHydraWalk let other screens hide the bar and tell that this activity hosts them.
 * refreshMyData can be called again after each submit.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.db.HydroWalkDatabase;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MovementFragment;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise.Exercise_Planner_Fragment;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.leaderboard.HydraWalk_LeaderBoard_Fragment;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.travelblog.TravelBlog_Fragment;
import com.daltatix.VFitCi.fragments.hbapp.model.HydraStepModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;


import org.json.JSONObject;

/**
 * The walking challenge's host, opened for Constant.HYDROWALK_CHALLENGE_ID (the challenge),
 * HYDROWALK_CHALLENGE_NAME (the title) and HYDROWALK_CHALLENGE_LINK (the challenge's web page
 * name, given to the schedule for its settings page), kept in Pref for a start from its
 * reminder. Today's focus is the home screen; the bottom
 * tabs and the "More" menu open the other challenge screens in my_dynamic_fragment on the back
 * stack. Step rows the movement screen stored with Done "No" are posted to
 * SUBMITE_CHALLENGE_ACTIVITY on opening and after each submit, then marked "Yes".
 */
public class HydraWalk_Home_Screen extends AppCompatActivity implements View.OnClickListener {

    /**
     * The bottom bar; screens that need the whole height hide it while they are shown.
     */
    public static View bottom;
    /**
     * True while this screen is in front, so GC_MovementFragment knows its host.
     */
    public static boolean isFromHydraWalk;
    /**
     * The slide-up "More" menu; menuOpen tracks whether it is shown.
     */
    View layoutMenu;
    boolean menuOpen = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hydrawalk_home);
        isFromHydraWalk = true;
        bottom = findViewById(R.id.bottom);
        layoutMenu = findViewById(R.id.hw_layout_menu);
        // Opened from its reminder in a fresh process, the Constant fields are empty: the challenge
        // kept when the hub last opened with them is read back.
        if (Constant.HYDROWALK_CHALLENGE_ID.equals("")) {
            Constant.HYDROWALK_CHALLENGE_ID = Pref.getValue(this, "pref_hydrowalk_challenge_id", "");
            Constant.HYDROWALK_CHALLENGE_NAME = Pref.getValue(this, "pref_hydrowalk_challenge_name", "");
            Constant.HYDROWALK_CHALLENGE_LINK = Pref.getValue(this, "pref_hydrowalk_challenge_link", "");
        } else {
            Pref.setValue(this, "pref_hydrowalk_challenge_id", Constant.HYDROWALK_CHALLENGE_ID);
            Pref.setValue(this, "pref_hydrowalk_challenge_name", Constant.HYDROWALK_CHALLENGE_NAME);
            Pref.setValue(this, "pref_hydrowalk_challenge_link", Constant.HYDROWALK_CHALLENGE_LINK);
        }
        ((TextView) findViewById(R.id.tv_hw_title)).setText(Constant.HYDROWALK_CHALLENGE_NAME);
        int[] ids = {R.id.hw_layout_home, R.id.hw_layout_tracker, R.id.hw_layout_steps, R.id.hw_layout_leaderboard,
                R.id.hw_layout_more, R.id.tv_hw_overview, R.id.tv_hw_trophy_room, R.id.tv_hw_travel_blog,
                R.id.tv_hw_exercise_history, R.id.tv_hw_schedule, R.id.tv_hw_exercise_planner, R.id.tv_hw_exit};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // Runs only on first creation. After recreation the fragment manager restores the screens
        // already in the container, and a new home screen would replace them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.my_dynamic_fragment, new HydraWalk_Todays_Focus()).commit();
        }
        // Runs on every onCreate, including recreation, so unsent rows are retried each time the
        // hub opens.
        refreshMyData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again here because onPause clears it whenever another screen comes in front.
        isFromHydraWalk = true;
        Utils.firebaseAnalysis(this, getClass().getSimpleName());
    }

    /**
     * Cleared whenever another screen (e.g. the Gutless Club) comes in front, since that one may
     * host GC_MovementFragment too.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isFromHydraWalk = false;
    }

    /**
     * Sends the step rows not yet sent; GC_MovementFragment calls it after each submit.
     */
    public void refreshMyData() {
        if (Utils.isNetworkAvailable(this)) {
            new syncHydraSteps().execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu first, then pops one screen, and leaves the activity only when the
        // back stack is empty.
        if (menuOpen) {
            showMenu(false);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    void showMenu(boolean open) {
        menuOpen = open;
        // Visibility changes at once; the animation is started just before that change.
        layoutMenu.startAnimation(AnimationUtils.loadAnimation(this, open ? R.anim.bottom_up : R.anim.bottom_down));
        layoutMenu.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The More button only toggles the menu and leaves the current screen in place.
        if (view.getId() == R.id.hw_layout_more) {
            showMenu(!menuOpen);
            return;
        }
        if (menuOpen) {
            // Any other choice closes the menu before acting.
            showMenu(false);
        }
        Bundle bundle = new Bundle();
        // Every screen gets the challenge id as "challenge_id"; the steps and schedule screens add
        // their own keys below.
        bundle.putString("challenge_id", Constant.HYDROWALK_CHALLENGE_ID);
        Fragment fragment = null;
        String tag = "";
        switch (view.getId()) {
            case R.id.tv_hw_exit:
                // Exit finishes the activity without touching the back stack.
                finish();
                return;
            case R.id.hw_layout_tracker:
                // The habit tracker loads the survey Constant.Selected_ID; the challenge's
                // survey is looked up by the challenge id.
                Constant.Selected_ID = Constant.HYDROWALK_CHALLENGE_ID;
                fragment = new HydraWalk_HydraTracker_Fragment();
                tag = "HydraTracker";
                break;
            case R.id.hw_layout_steps:
                bundle.putString("step_challenge_id", Constant.HYDROWALK_CHALLENGE_ID);
                fragment = new GC_MovementFragment();
                tag = "MoveMent";
                break;
            case R.id.hw_layout_leaderboard:
                fragment = new HydraWalk_LeaderBoard_Fragment();
                tag = "LeaderBoard";
                break;
            case R.id.tv_hw_overview:
                fragment = new HydraWalk_Hydra_Tracker_OverView();
                tag = "OverView";
                break;
            case R.id.tv_hw_trophy_room:
                fragment = new Hydrawalk_Trophy_Room();
                tag = "TrophyRoom";
                break;
            case R.id.tv_hw_travel_blog:
                fragment = new TravelBlog_Fragment();
                tag = "TravelBlog";
                break;
            case R.id.tv_hw_exercise_history:
                fragment = new HydraWalk_Exercise_History();
                tag = "ExerciseHistory";
                break;
            case R.id.tv_hw_schedule:
                bundle.putString("challenge_name", Constant.HYDROWALK_CHALLENGE_LINK);
                fragment = new HydraWalk_Exercise_Schedual();
                tag = "Schedule";
                break;
            case R.id.tv_hw_exercise_planner:
                fragment = new Exercise_Planner_Fragment();
                tag = "ExercisePlanner";
                break;
        }
        // Each tab starts from the home screen, so Back from any of them returns there.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // hw_layout_home has no case, so it leaves fragment null and only returns to the home
        // screen.
        if (fragment != null) {
            fragment.setArguments(bundle);
            // Added to the back stack so Back removes it and shows the home screen again.
            getSupportFragmentManager().beginTransaction().replace(R.id.my_dynamic_fragment, fragment)
                    .addToBackStack(tag).commit();
        }
    }

    /**
     * Posts each HydraSync row with Done "No" as {challenge_id, user_id, date, total_steps,
     * otheractivity:"<param_id>=<steps>", apik, apip}, as the movement screen submits a day, and
     * marks it "Yes" once the server answers 200.
     */
    class syncHydraSteps extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. Each row is sent separately, so a failure on one row does
            // not stop the others.
            HydroWalkDatabase database = new HydroWalkDatabase(HydraWalk_Home_Screen.this);
            for (HydraStepModel step : database.getHydraSteps()) {
                // Rows marked "Yes", or with any value other than "No", are skipped.
                if (!"No".equals(step.getHydraSync_Done())) {
                    continue;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("challenge_id", step.getHydraSync_ChaleengeID());
                    object.put("user_id", Pref.getValue(HydraWalk_Home_Screen.this, Constant.PREF_USERID, ""));
                    object.put("date", step.getHydraSync_date());
                    object.put("total_steps", step.getHydraSync_Step());
                    // Pairs the row's other-activity id with its step count; id 7 with 5000 steps
                    // gives "7=5000".
                    object.put("otheractivity", step.getHydraSync_OtherID() + "=" + step.getHydraSync_Step());
                    object.put("apik", Constant.Apik);
                    object.put("apip", Constant.Apip);
                    // The JSON text is appended directly to the endpoint constant to form the
                    // request URL.
                    String response = new HttpHandler().makeServiceCall(Constant.SUBMITE_CHALLENGE_ACTIVITY + object.toString());
                    // A null response leaves the row as "No", so it is tried again on the next
                    // refresh.
                    if (response != null) {
                        Log.e("server_response ", response);
                        // Only the row's date is passed to updateHydraStatus to pick what to mark.
                        database.updateHydraStatus(step.getHydraSync_date(), "Yes");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
