/*
 * Runs the app's home screen: a bottom bar with home, take, results, support and menu buttons
 * above a container where feature fragments are stacked. On creation it sets up the notification
 * channel, clears shown notifications and calls getIds, which binds the views and may submit
 * stored survey answers through SubmitReview. It then starts GetMenu, which fetches the server
 * menu and the survey details before building the popup menu and the inventory list. Several views
 * and the current activity are kept in static fields so that static methods such as visibleMenu
 * and logOut can be called without an instance. Those fields are set only by onCreate and getIds,
 * so the static helpers depend on that order.
 */
package com.daltatix.VFitCi.activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.adapter.Inventory_Menu_Adapter;
import com.daltatix.VFitCi.database.LuaCodeDatabase;
import com.daltatix.VFitCi.fragments.CommonBrowser;
import com.daltatix.VFitCi.fragments.CommonWeb;
import com.daltatix.VFitCi.fragments.InventoryTracker;
import com.daltatix.VFitCi.fragments.MessageFragment;
import com.daltatix.VFitCi.fragments.MyReminders;
import com.daltatix.VFitCi.fragments.PhysicalHealth;
import com.daltatix.VFitCi.fragments.ReminderNotification;
import com.daltatix.VFitCi.fragments.StartTake;
import com.daltatix.VFitCi.fragments.hbapp.SyncService;
import com.daltatix.VFitCi.fragments.hbapp.db.HydroWalkDatabase;
import com.daltatix.VFitCi.fragments.hbapp.db.MenuDatabase;
import com.daltatix.VFitCi.fragments.hbapp.db.NewSurveyDB;
import com.daltatix.VFitCi.fragments.hbapp.db.QuestionAswerDatabase;
import com.daltatix.VFitCi.fragments.hbapp.db.SubQuestionDataBase;
import com.daltatix.VFitCi.fragments.hbapp.db.SurveyDataBase;
import com.daltatix.VFitCi.model.HomeMenu_Model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.TablateService;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each bottom-bar button is routed through the single onClick below by view id, while popup rows
 * and dialogs use their own anonymous listeners.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the fragment most recently pushed by this activity; it is replaced on every push and
     * never cleared here.
     */
    public static Fragment cur_fragment;
    /**
     * String flag that onCreate sets to "1" and onDestroy sets to "0", but only when the destroyed
     * instance is still the current one.
     */
    public static String appIsResume = "1";
    /**
     * Most recently created HomeActivity, assigned in onCreate; finishActivity and logOut finish
     * whichever instance it points to.
     */
    public static Activity activity;
    AppCompatImageView homeBackground;
    LinearLayout menuParent;

    /**
     * These bar views are static so the static visibleMenu can reach them; they stay null until
     * getIds has bound them.
     */
    static LinearLayout homeMenu;
    static LinearLayout supportMenu;
    static LinearLayout resultsMenu;
    static LinearLayout menuItemMenu;
    static AppCompatTextView takeMenu;

    static FrameLayout startTakeMenu;
    static FrameLayout changeQueMenu;
    static AppCompatImageView takeMenuIcon;
    static View divider1, divider2, divider3, divider4;

    /**
     * Set by the first back press on an empty back stack and reset by a delayed runnable 3000 ms
     * later.
     */
    boolean backPressedOnce = false;
    AppCompatImageView titleHome;

    //ArrayList to store menu items.
    ArrayList<HomeMenu_Model> serverMenuItems = new ArrayList<>();
    /**
     * serverMenuItems holds only the items parsed from the menu request, while menuItems is the
     * full popup list that addMenu rebuilds from fixed entries around them.
     */
    ArrayList<HomeMenu_Model> menuItems = new ArrayList<>();

    RecyclerView inventoryMenu;
    Inventory_Menu_Adapter menuAdapter;

    /**
     * Position in the four-step icon rotation used by GetMenu; it is an instance field, so the
     * rotation continues across GetMenu runs instead of restarting at 0.
     */
    int iconIndex = 0;

    RelativeLayout popupLayout;
    LinearLayout popupMenuLayout;
    ScrollView menuScroll;
    /**
     * Tracks whether the popup menu is open so the menu button can toggle it; every path that
     * hides the popup also sets this back to false.
     */
    boolean popupVisible = false;

    /**
     * Finishes the activity held in the static field, which throws if no HomeActivity has been
     * created yet.
     */
    public static void finishActivity() {
        activity.finish();
    }

    /**
     * Signs the user out by wiping the survey, menu, question, sub-question, Lua code and step
     * databases, the session and the prefs. It then opens a fresh HomeActivity and finishes the
     * one held in the static field. The new instance reassigns that field in its onCreate, and the
     * existing check in onDestroy relies on that.
     */
    public static void logOut(Context context) {

        QuestionAswerDatabase questionAswerDB = new QuestionAswerDatabase(context);
        LuaCodeDatabase luaCodeDB = new LuaCodeDatabase(context);
        SurveyDataBase surveyDB = new SurveyDataBase(context);
        NewSurveyDB newSurveyDB = new NewSurveyDB(context);
        MenuDatabase menuDatabase = new MenuDatabase(context);
        SubQuestionDataBase subQuestionDB = new SubQuestionDataBase(context);
        HydroWalkDatabase hydroWalkDatabase = new HydroWalkDatabase(context);

        // Survey data is deleted before the try block, so an exception from deleteAllData stops
        // the logout before the session is cleared.
        surveyDB.deleteAllData();
        // Session and authorization-flag failures are swallowed so the remaining database
        // deletions still run.
        try {
            SessionManager.clearSession(context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean(Constant.HAVE_AUTHORIZATION, false).apply();
        } catch (Exception e) {
        }

        //Delete menu
        menuDatabase.delete();

        //Delete all data from question answer table
        questionAswerDB.delete();
        //Delete sub question
        subQuestionDB.deletesub();
        //Delete new survey
        newSurveyDB.delete();
        luaCodeDB.deleteAll();

        hydroWalkDatabase.deleteHydraStep();
        // Clearing Pref also drops PREF_USERID, so the new home screen's addMenu offers Login
        // instead of Logout.
        Pref.clearPref(context);
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
        activity.finish();
    }

    /**
     * Puts the bottom bar into its normal state by showing the results, take, support and divider
     * views and hiding both take-mode overlays. If getIds has not run yet, the null static views
     * throw and the exception is only printed.
     */
    public static void visibleMenu() {
        try {
            resultsMenu.setVisibility(View.VISIBLE);
            takeMenu.setVisibility(View.VISIBLE);
            supportMenu.setVisibility(View.VISIBLE);
            takeMenuIcon.setVisibility(View.VISIBLE);

            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);

            startTakeMenu.setVisibility(View.GONE);
            changeQueMenu.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the popup list in a fixed order: Messages, Reminders & Notifications, My Reminders,
     * then every server item, then Exit Inventory, then Login or Logout. For example, with two
     * server items the list has seven entries and server items sit at positions 3 and 4.
     */
    public void addMenu() {
        try {
            menuItems.clear();
            menuItems.add(new HomeMenu_Model("0", getResources().getString(R.string.messages), "drawable/menu_msg", ""));
            menuItems.add(new HomeMenu_Model("0", getResources().getString(R.string.reminders_amp_notifications), "drawable/menu_reminder", ""));
            menuItems.add(new HomeMenu_Model("0", getResources().getString(R.string.my_reminders), "drawable/menu_myreminder", ""));
            menuItems.addAll(serverMenuItems);
            menuItems.add(new HomeMenu_Model("0", getResources().getString(R.string.exit_inventory), "drawable/menu_exit_inventory", ""));
            // A user id of "" or "0" counts as logged out and adds Login; any other stored id adds
            // Logout.
            if (Pref.getValue(this, Constant.PREF_USERID, "").equals("")
                    || Pref.getValue(this, Constant.PREF_USERID, "").equals(null)
                    || Pref.getValue(this, Constant.PREF_USERID, "").equals("0"))
                menuItems.add(new HomeMenu_Model("0", "Login", "drawable/login", ""));
            else
                menuItems.add(new HomeMenu_Model("0", getResources().getString(R.string.logout), "drawable/menu_logout", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one raw_home_menu row per entry of menuItems into the popup, so addMenu must run
     * first. Because removeAllViews runs at the start, calling it again replaces the rows instead
     * of duplicating them.
     */
    void populateMenuPopup() {
        popupMenuLayout.removeAllViews();
        for (int i = 0; i < menuItems.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.raw_home_menu, null);

            AppCompatTextView menu_textview = (AppCompatTextView) view.findViewById(R.id.raw_home_menuitem);
            AppCompatImageView menu_imageView = (AppCompatImageView) view.findViewById(R.id.raw_iv_home_menuitem);
            ConstraintLayout layout = (ConstraintLayout) view.findViewById(R.id.layoit_main);

            menu_textview.setText(menuItems.get(i).getName());
            if (!menuItems.get(i).getIcon().equals("")) {
                // The icon is a "drawable/name" string that getIdentifier resolves to a resource
                // id in this package; entries with an empty icon keep the row's default image.
                int id = getResources().getIdentifier(menuItems.get(i).getIcon(), null, getPackageName());

                Picasso.with(this).load(id).into(menu_imageView);
            }

            // The loop index is copied to a final local so each row's listener reads its own entry
            // when tapped.
            final int index = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before any branch runs, including the branches that leave
                    // the screen or show a dialog.
                    dismissPopup();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    String backStageName = "";
                    // Items are matched by their displayed name against fixed English strings. Any
                    // name that matches none of them, which includes every server item, reaches
                    // the final PhysicalHealth branch.
                    if (menuItems.get(index).getName().equals("Messages")) {
                        // Messages needs a logged-in user; with no usable id it opens
                        // LoginActivity and returns before anything is added to the back stack.
                        if (Pref.getValue(HomeActivity.this, Constant.PREF_USERID, "").equals("")
                                || Pref.getValue(HomeActivity.this, Constant.PREF_USERID, "").equals(null)
                                || Pref.getValue(HomeActivity.this, Constant.PREF_USERID, "").equals("0")) {
                            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                            return;
                        } else {
                            cur_fragment = new MessageFragment();
                            fragmentTransaction.add(R.id.home_container, cur_fragment, "msg_frag");
                            backStageName = "msg_frag";
                        }
                    } else if (menuItems.get(index).getName().equals("Reminders & Notifications")) {
                        cur_fragment = new ReminderNotification();
                        // A fresh transaction replaces the one begun above; only the transaction
                        // that is used ever gets committed.
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.home_container, cur_fragment, "reminder_n_notification");
                        backStageName = "reminder_n_notification";
                    } else if (menuItems.get(index).getName().equals("My Reminders")) {
                        cur_fragment = new MyReminders();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.home_container, cur_fragment, "my_reminder");
                        backStageName = "my_reminder";
                    } else if (menuItems.get(index).getName().equals("Exit Inventory")) {
                        // The bar is reset before finishing, since visibleMenu works on static
                        // views that outlive this instance.
                        visibleMenu();
                        finish();
                        return;
                    } else if (menuItems.get(index).getName().equals("Logout")) {
                        visibleMenu();
                        // Logout only shows the confirmation dialog; the actual sign-out happens
                        // in that dialog's positive button.
                        logoutAlert();
                        return;
                    } else if (menuItems.get(index).getName().equals("Login")) {
                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    } else {
                        // The server item's id, name and both icon names travel to PhysicalHealth
                        // as arguments, so the fragment depends on GetMenu having set all four
                        // fields.
                        Bundle bundle = new Bundle();
                        bundle.putString("menu_id", menuItems.get(index).getId());
                        bundle.putString("menu_name", menuItems.get(index).getName());
                        bundle.putString("menu_icon", menuItems.get(index).getIcon());
                        bundle.putString("menu_main_icon", menuItems.get(index).getMain_icon());

                        cur_fragment = new PhysicalHealth();
                        cur_fragment.setArguments(bundle);
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.home_container, cur_fragment, "physical_health");
                        backStageName = "physical_health";
                    }

                    // Fragments are added on top of each other rather than replaced, so each push
                    // adds a back-stack entry that onBackPressed or the home button later pops.
                    fragmentTransaction.addToBackStack(backStageName);
                    fragmentTransaction.commit();
                    visibleMenu();
                }
            });
            popupMenuLayout.addView(view);
        }
    }

    /**
     * Serializes the session ids and the answers held in the two static answer lists into one JSON
     * string. Only questionAnswerList1 entries with a non-empty selected answer are included, each
     * with its answer wrapped in a one-element array. Every luacodeQuestionAnswer1 entry follows
     * unconditionally. Any exception returns whatever allAns held, which is "" unless the final
     * toString succeeded.
     */
    public String collectAns() {
        String allAns = "";
        try {
            JSONObject postData = new JSONObject();
            postData.put("user_id", SessionManager.getUserSession(HomeActivity.this, SessionManager.id));
            postData.put("survey_id", SessionManager.survey_id);
            postData.put("apik", SessionManager.apik);
            postData.put("apip", SessionManager.apip);
            postData.put("email", "");

            JSONArray array = new JSONArray();

            for (int i = 0; i < Constant.questionAnswerList1.size(); i++) {

                if (!Constant.questionAnswerList1.get(i).getSelected_ans_id().equals("")) {
                    //Add json array element of question_id
                    JSONObject ansObj = new JSONObject();
                    ansObj.put("questionid", Constant.questionAnswerList1.get(i).getQue_id());
                    ansObj.put("questn_type", Constant.questionAnswerList1.get(i).getQue_type());
                    //Create json array of answers
                    JSONArray ansArr = new JSONArray();
                    ansArr.put(Constant.questionAnswerList1.get(i).getSelected_ans_id());
                    ansObj.put("answer", ansArr);
                    array.put(ansObj);

                    // The extra entry with question id 1173 is appended only when the last entry
                    // in the list has a selected answer. Its answer is an empty string rather than
                    // an array. For example, with three entries where the third is unanswered, no
                    // extra entry is added.
                    if (i + 1 == Constant.questionAnswerList1.size()) {
                        JSONObject ansObj1 = new JSONObject();
                        ansObj1.put("questionid", "1173");
                        ansObj1.put("questn_type", "2");
                        ansObj1.put("answer", "");
                        array.put(ansObj1);
                    }
                }
            }
            Log.e("JsonArray", array.toString());
            for (int i = 0; i < Constant.luacodeQuestionAnswer1.size(); i++) {
                Log.e("luacodeQuestionAnswer ", Constant.luacodeQuestionAnswer1.get(i).getSelected_ans_id());
                //Add json array element of question_id
                JSONObject ansObj = new JSONObject();
                ansObj.put("questionid", Constant.luacodeQuestionAnswer1.get(i).getQue_id());
                ansObj.put("questn_type", Constant.luacodeQuestionAnswer1.get(i).getQue_type());
                //Create json array of answers
                JSONArray ansArr = new JSONArray();
                ansArr.put(Constant.luacodeQuestionAnswer1.get(i).getSelected_ans_id());
                ansObj.put("answer", ansArr);
                array.put(ansObj);
            }
            postData.put("data", array);
            allAns = postData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return allAns;
    }

    /**
     * Async task to submit the collected survey answers
     */
    private class SubmitReview extends AsyncTask<Void, Void, Void> {
        /**
         * These start empty, so a failed request or parse in doInBackground leaves onPostExecute
         * on its final "Something went wrong" branch.
         */
        String template = "";
        String status = "";
        String message = "";

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The raw JSON from collectAns is concatenated directly onto the SAVE_SURVEY URL,
                // so the server receives the answers as part of the request string.
                String saveSurvey = WebFields.SAVE_SURVEY + collectAns();
                HttpHandler sh = new HttpHandler();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(saveSurvey);
                // A null or non-JSON response throws here; the exception is printed and all three
                // result fields stay empty.
                JSONObject jobj = new JSONObject(jsonStr);
                template = jobj.optString("template");
                status = jobj.optString("status");
                message = jobj.optString("Message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Setting this flag stops later getIds calls from submitting again while it stays
            // true.
            Constant.RegisterFromLogin = true;

            // Both answer lists are emptied before the outcome is checked, so the answers are
            // dropped whether the save worked or not.
            Constant.questionAnswerList1.clear();
            Constant.luacodeQuestionAnswer1.clear();
            // Status "2" is handled as an invalid email: the user sees a toast and is sent to
            // registration.
            if (status.equals("2")) {
                Toast toast = Toast.makeText(HomeActivity.this, "Invalid Email", Toast.LENGTH_LONG);
                toast.show();
                Intent intent = new Intent(HomeActivity.this, RegisterActivity.class);
                startActivity(intent);

            } else if (message.contains("Survey saved successfully.")) {
                //Visible the bottom menu
                visibleMenu();
                Bundle bundle = new Bundle();
                bundle.putString("data", template);
                // set Fragmentclass Arguments
                bundle.putBoolean("display", true);
                CommonWeb lWebFragment = new CommonWeb();
                lWebFragment.setArguments(bundle);
                FragmentManager fm1 = getSupportFragmentManager();
                FragmentTransaction ft_frag1 = fm1.beginTransaction();
                ft_frag1.add(R.id.home_container, lWebFragment, "common_web");
                ft_frag1.addToBackStack("common_web");
                ft_frag1.commit();
            } else {
                try {
                    Toast toast = Toast.makeText(HomeActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT);
                    toast.show();
                } catch (NullPointerException n) {
                }
            }
        }
    }

    /**
     * Async task to fetch the menu
     */
    private class GetMenu extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the
         * screen stays blocked until both requests finish.
         */
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... arg0) {

            // The list is cleared on the background thread, so any earlier server items disappear
            // even if the request below fails.
            serverMenuItems.clear();
            String getMenu = WebFields.get_menu + collectMenuData();
            Log.e("Url", WebFields.get_menu);
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(getMenu);

            // A null response skips menu parsing, and addMenu later builds the popup from the
            // fixed entries alone.
            if (jsonStr != null) {
                Log.e("JSONResponse", jsonStr);
                try {
                    JSONArray jArr = new JSONArray(jsonStr);

                    // If a later element is missing "id" or "name", the JSONException ends the
                    // loop but keeps the items already added.
                    for (int i = 0; i < jArr.length(); i++) {
                        HomeMenu_Model homeMenu_model = new HomeMenu_Model();
                        homeMenu_model.setId(jArr.getJSONObject(i).getString("id"));
                        homeMenu_model.setName(jArr.getJSONObject(i).getString("name"));
                        // Icons rotate through four sets
                        if (iconIndex == 0) {
                            homeMenu_model.setIcon("drawable/menu_general_health");
                            homeMenu_model.setMain_icon("drawable/general_health_icon");
                            iconIndex++;
                        } else if (iconIndex == 1) {
                            homeMenu_model.setIcon("drawable/menu_sleep_fatigue");
                            homeMenu_model.setMain_icon("drawable/sleep_fatigue_icon");
                            iconIndex++;
                        } else if (iconIndex == 2) {
                            homeMenu_model.setIcon("drawable/menu_physical_health");
                            homeMenu_model.setMain_icon("drawable/physical_health_icon");
                            iconIndex++;
                        } else if (iconIndex == 3) {
                            homeMenu_model.setIcon("drawable/menu_mental_welbeing");
                            homeMenu_model.setMain_icon("drawable/mental_wellbeing_icon");
                            iconIndex = 0;
                        }

                        serverMenuItems.add(homeMenu_model);

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            // The inventory survey that StartTake shows, and its id
            try {
                // The raw survey details are kept in SessionManager.result and only survey_id is
                // read out here; a failed request or parse leaves survey_id as it was.
                SessionManager.result = sh.makeServiceCall(Constant.SURVEY_DETAILS + collectMenuData());
                SessionManager.survey_id = new JSONObject(SessionManager.result).optString("survey_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The popup is rebuilt from the server items just loaded, while the inventory
            // RecyclerView gets only serverMenuItems without the fixed entries.
            addMenu();
            populateMenuPopup();
            // A new adapter is created on each run, and the notifyDataSetChanged call before
            // setAdapter has no registered observer yet.
            menuAdapter = new Inventory_Menu_Adapter(HomeActivity.this, serverMenuItems);

            menuAdapter.notifyDataSetChanged();
            inventoryMenu.setAdapter(menuAdapter);


            // SyncService is started only after the menu and survey requests have completed.
            startService(new Intent(HomeActivity.this.getBaseContext(), SyncService.class));

            final Handler handler = new Handler();
            // After 2000 ms the adapter is refreshed again and a synthetic ACTION_UP at (0,0) is
            // sent to the inventory list. Any exception from the refresh is swallowed so the touch
            // is still sent.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        menuAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                    }

                    MotionEvent motionEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0, 0);

                    inventoryMenu.dispatchTouchEvent(motionEvent);
                }
            }, 2000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is tied to this activity and shown before the background work starts.
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

    /**
     * Closes the popup with the slide-down animation and hides both the menu scroll and the dimmed
     * overlay, keeping popupVisible in step.
     */
    public void dismissPopup() {
        menuScroll.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.bottom_down));
        menuScroll.setVisibility(View.GONE);
        popupVisible = false;
        popupLayout.setVisibility(View.GONE);
    }

    /**
     * Get required data for fetching the menu
     *
     * @return String
     */
    public String collectMenuData() {

        // Starts empty so that any JSON error yields "" and the request URL is just the bare
        // endpoint.
        String requestData = "";
        try {
            JSONObject postData = new JSONObject();
            postData.put(WebFields.version_id, WebFields.version_id_value);
            postData.put(WebFields.apik, SessionManager.apik);
            postData.put(WebFields.apip, SessionManager.apip);
            // The user id comes from the stored session, while apik and apip come from
            // SessionManager's static fields.
            postData.put(WebFields.user_id, SessionManager.getUserSession(HomeActivity.this, SessionManager.id));

            requestData = postData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestData;
    }

    /**
     * Called once from onCreate after the layout is set. It may start SubmitReview, binds every
     * bar and popup view including the static ones, and starts GetMenu. It then wires the
     * listeners, and any exception during this is silently dropped.
     */
    public void getIds() {
        // Answers are submitted only while RegisterFromLogin is false; SubmitReview's completion
        // sets it true.
        if (!Constant.RegisterFromLogin) {
            new SubmitReview().execute();
        }
        try {
            homeBackground = (AppCompatImageView) findViewById(R.id.home_bg);

            titleHome = (AppCompatImageView) findViewById(R.id.tv_title_home);

            menuParent = (LinearLayout) findViewById(R.id.menu_parent);
            homeMenu = (LinearLayout) findViewById(R.id.home_menu);

            //Start take labels and steps
            startTakeMenu = (FrameLayout) findViewById(R.id.start_take_menu);
            //Question No menu
            changeQueMenu = (FrameLayout) findViewById(R.id.change_que_menu);

            supportMenu = (LinearLayout) findViewById(R.id.support_menu);
            takeMenu = (AppCompatTextView) findViewById(R.id.take_menu);
            resultsMenu = (LinearLayout) findViewById(R.id.results_menu);
            menuItemMenu = (LinearLayout) findViewById(R.id.menuitem_menu);

            //Inventory menu
            inventoryMenu = (RecyclerView) findViewById(R.id.rv_inventory_menu);
            //Start take button
            takeMenuIcon = (AppCompatImageView) findViewById(R.id.iv_take_menu);

            popupLayout = (RelativeLayout) findViewById(R.id.relative_popup);
            menuScroll = (ScrollView) findViewById(R.id.scroll_menu);
            popupMenuLayout = (LinearLayout) findViewById(R.id.layout_menu_popup);

            //Add divider
            divider1 = findViewById(R.id.divider_1);
            divider2 = findViewById(R.id.divider_2);
            divider3 = findViewById(R.id.divider_3);
            divider4 = findViewById(R.id.divider_4);

            // The list needs its layout manager before GetMenu's onPostExecute attaches the
            // adapter.
            LinearLayoutManager llManager = new LinearLayoutManager(this);
            llManager.setOrientation(LinearLayoutManager.VERTICAL);
            inventoryMenu.setLayoutManager(llManager);

            // GetMenu is started before the listeners below are set; the listeners are still
            // attached on this thread before any of GetMenu's results are delivered.
            new GetMenu().execute();

            homeMenu.setOnClickListener(this);
            supportMenu.setOnClickListener(this);
            resultsMenu.setOnClickListener(this);
            menuItemMenu.setOnClickListener(this);
            takeMenuIcon.setOnClickListener(this);
            startTakeMenu.setOnClickListener(this);
            popupLayout.setOnClickListener(this);
            // Touching the overlay hides it at once, and returning false lets the click listener
            // for relative_popup run as well, which also hides the scroll view.
            popupLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popupLayout.setVisibility(View.GONE);
                    menuScroll.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.bottom_down));
                    popupVisible = false;
                    return false;
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Hide menu
     */
    public void hideMenu() {
        try {
            resultsMenu.setVisibility(View.GONE);
            takeMenu.setVisibility(View.GONE);
            supportMenu.setVisibility(View.GONE);
            takeMenuIcon.setVisibility(View.GONE);

            //Remove divider
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);

            //Enable start take
            startTakeMenu.setVisibility(View.VISIBLE);

            changeQueMenu.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Display question no
     */
    public void displayQueNo() {
        try {
            startTakeMenu.setVisibility(View.GONE);
            changeQueMenu.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before signing out; "No" only dismisses, and "Yes" clears the session
     * and then calls logOut, which clears it a second time.
     */
    public void logoutAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setCancelable(false);
            builder.setTitle("Logout!");
            builder.setMessage("Are you sure you want to logout?");
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                            SessionManager.clearSession(HomeActivity.this);
                            logOut(HomeActivity.this);
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first pops pushed fragments one at a time; only with an empty back stack does the
        // double-press exit rule apply.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            // A second press within the 3000 ms window exits. Any press after the window counts as
            // a first press again.
            if (backPressedOnce) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                finish();
            } else {
                Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
                backPressedOnce = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.home_menu:
                    // Home restores the normal bar, closes the popup and pops the whole back
                    // stack, leaving only the activity's own layout.
                    visibleMenu();
                    dismissPopup();
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    break;
                case R.id.start_take_menu:
                    dismissPopup();

                    // These views are looked up through the activity, so they must be in the
                    // current view tree when the start-take overlay is tapped. Otherwise the null
                    // lookup throws and the exception is caught below.
                    ScrollView instLayout = (ScrollView) findViewById(R.id.sv_instruction_parent);
                    ConstraintLayout queLayout = (ConstraintLayout) findViewById(R.id.cl_que_parent);

                    //Hide instructions and display question
                    instLayout.setVisibility(View.GONE);
                    queLayout.setVisibility(View.VISIBLE);

                    displayQueNo();
                    break;
                case R.id.iv_take_menu:
                    dismissPopup();
                    cur_fragment = new StartTake();
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction lFragmentTransaction = fm.beginTransaction();
                    lFragmentTransaction.add(R.id.home_container, cur_fragment, "start_take");
                    lFragmentTransaction.addToBackStack("start_take");

                    lFragmentTransaction.commit();
                    // StartTake is pushed first, and then the bar switches to take mode.
                    hideMenu();
                    break;
                case R.id.menuitem_menu:
                    // The menu button toggles the popup: it slides up when closed and slides down
                    // when open.
                    if (!popupVisible) {
                        popupLayout.setVisibility(View.VISIBLE);
                        menuScroll.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.bottom_up));
                        menuScroll.setVisibility(View.VISIBLE);
                        popupVisible = true;
                    } else {
                        menuScroll.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.bottom_down));
                        menuScroll.setVisibility(View.GONE);
                        popupVisible = false;
                        popupLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.relative_popup:
                    popupLayout.setVisibility(View.GONE);
                    menuScroll.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.bottom_down));
                    menuScroll.setVisibility(View.GONE);
                    popupVisible = false;
                    break;
                case R.id.results_menu:
                    // Results needs a logged-in user; with an id of "" or "0" it opens
                    // LoginActivity instead of pushing InventoryTracker.
                    if ((Pref.getValue(HomeActivity.this, Constant.PREF_USERID, "").equals("")
                            || Pref.getValue(HomeActivity.this, Constant.PREF_USERID, "").equals(null)
                            || Pref.getValue(HomeActivity.this, Constant.PREF_USERID, "").equals("0"))) {

                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        dismissPopup();
                        cur_fragment = new InventoryTracker();
                        FragmentManager fm2 = getSupportFragmentManager();
                        FragmentTransaction lFragmentTransaction2 = fm2.beginTransaction();
                        lFragmentTransaction2.add(R.id.home_container, cur_fragment, "inventory_tracker");
                        lFragmentTransaction2.addToBackStack("inventory_tracker");

                        lFragmentTransaction2.commit();
                        visibleMenu();
                    }
                    break;
                case R.id.support_menu:
                    dismissPopup();
                    // The stored email is appended to support_link, URL-encoded, followed by fixed
                    // query parameters.
                    String url = WebFields.support_link + URLEncoder.encode(SessionManager.getUserSession(HomeActivity.this, SessionManager.mail), "UTF-8")
                            + "&force_login=app&page_link=chat_app&health=1";
                    Log.e("Url", url);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    // set Fragmentclass Arguments
                    cur_fragment = new CommonBrowser();
                    cur_fragment.setArguments(bundle);
                    FragmentManager fm1 = getSupportFragmentManager();
                    FragmentTransaction ft_frag1 = fm1.beginTransaction();
                    ft_frag1.add(R.id.home_container, cur_fragment, "inventory_tracker");
                    ft_frag1.addToBackStack("inventory_tracker");

                    ft_frag1.commit();
                    visibleMenu();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Marks the app as running for each new instance; onDestroy resets it only for the current
        // instance.
        appIsResume = "1";

        // create notification channel on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        try {
            NotificationManager notificationmanager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Opening the home screen clears every notification the app is currently showing.
            notificationmanager.cancelAll();
        } catch (Exception e) {
        }

        // Must be set before getIds so that static callers reached from it and from its tasks,
        // such as logOut, finish this instance.
        activity = this;

        getIds();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("App ", "Destroy");
        // Only the current home marks the app closed: an earlier one, replaced by a login or
        // logout, is destroyed after the new one is shown.
        if (activity != this) {
            return;
        }
        appIsResume = "0";
        // The tablet resource flag decides whether TablateService is started when the current home
        // screen is destroyed.
        if (getResources().getBoolean(R.bool.isTablet)) {
            startService(new Intent(this, TablateService.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name passed here is the class's simple name, "HomeActivity".
        Utils.firebaseAnalysis(this, getClass().getSimpleName());
    }
}
