/*
 * Runs the club screen as an activity. On creation it may first open an offer list once; init()
 * then binds the views, hides the program controls and starts GutLessClubData, whose result
 * chooses between a challenge web page and the home view with its article pager. Every tap goes
 * through the single onClick switch, which either swaps the home and progress panels inside this
 * layout or replaces the my_dynamic_fragment container with another screen and pushes it on the
 * back stack. Each network call is an AsyncTask inner class that fills shared fields on its
 * background thread and updates views in onPostExecute. Notes and reminders, sharing to friends or
 * groups, and the progress chart each chain several of these tasks and dialogs through shared
 * lists such as friends, notes, topContent and barEntries.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.MessageFragment;
import com.daltatix.VFitCi.fragments.hbapp.OfferListActivity;
import com.daltatix.VFitCi.fragments.hbapp.WebviewFragment;
import com.daltatix.VFitCi.fragments.hbapp.db.GutlessClubReminderDatabase;
import com.daltatix.VFitCi.fragments.hbapp.fooddiary.FoodDiaryFragment;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.GC_SocialClubFragment;
import com.daltatix.VFitCi.fragments.hbapp.healthsummary.HealthSummary_Matric_Details_Fragment;
import com.daltatix.VFitCi.fragments.hbapp.podcast.PodcastLandingPageFragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.TouchImageView;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.VerticaleScrollView;
import com.daltatix.VFitCi.utility.WrappingViewPager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AppCompatActivity that is itself the click listener for every tappable view wired in init(),
 * so all of those taps arrive in the one onClick method below and are told apart by view id.
 */
public class GC_New_GutlessClubFragment extends AppCompatActivity implements View.OnClickListener {

    LinearLayout layoutHome, layoutProgress, layoutMenuPlanner, layoutMore, layoutEnterData, layoutViewOfHome,
            layoutViewOfProgress;
    /**
     * Shows the content field of the club response as HTML with tappable links, while tvContent2
     * shows content1 and ivContentImage the heading image.
     */
    TextView tvGcMyProgram;
    ImageView ivContentImage;
    TextView tvContent2;
    LinearLayout layoutMenu;
    /**
     * Entries of the slide-up More menu; the food diary, menu, shopping list and sync entries stay
     * hidden until the club response shows that the challenge has started.
     */
    TextView tvSetting, tvLeaderboard, tvTotalMsgCount, tvFoodDiary, tvMyMenu, tvShoppingList, tvExitGc;
    RelativeLayout layoutSocialClub, layoutGcMessages, layoutCount;

    TextView weekValue5, weekValue6, weekValue7, weekValue8, weekValue9, weekValue10;
    VerticaleScrollView scrollLayout;

    ImageView ivNotifyPin;
    /**
     * Filled from the club response in GutLessClubData: futureChallenge "1" keeps the program
     * controls hidden, while content, content1 and headingImage feed the top of the home view.
     */
    String futureChallenge = "", content = "", content1 = "", headingImage = "";
    /**
     * Static, so the last downloaded values stay on the class and outlive this instance;
     * challenge_id is also sent with new notes and used for the leaderboard link and the menu's
     * step screen.
     */
    public static String user_access = "";
    public static String challenge_id = "";
    /**
     * Gates the enter-data screen: while it is empty, onClick shows an error toast instead of
     * opening the tracker.
     */
    String surveyId = "";
    String challengeName = "";
    /**
     * A value of "0" selects the team leaderboard page when the leaderboard entry is tapped; any
     * other value, including "", selects the individual one.
     */
    String individual = "";
    /**
     * socialBadge and totalMessages are counts shown as badges on the social club and messages
     * entries; "0" or "" hides the matching badge.
     */
    String socialBadge = "";
    String totalMessages = "";
    /**
     * Starts at "0" so the leaderboard entry stays hidden until a club response reports "1".
     */
    String leaderboard = "0";
    /**
     * Local store of reminders; getGutlessNotes calls delete() on it before its download and
     * addArticle once per reminder received.
     */
    GutlessClubReminderDatabase reminderDatabase;

    /**
     * Seeded with the current date and time each time a picker opens, so both pickers start at now
     * rather than at the previous choice.
     */
    int pickYear, pickMonth, pickDay, pickHour, pickMinute;
    LinearLayout   layoutSyncTable;
    TextView tvSyncSteps, tvTodaysStep, tvDailyGoal, tvWeeklyStep, tvWeeklyGoal, tvWeightSeeAll,
            tvTimeLeftText, tvProgressText, tvViewAllScore;
    LinearLayout layoutShareTodaySteps, layoutSharePregress;
    ProgressBar progressToGoalBar, timeLeftBar;
    /**
     * Written by GutLessProgress on its background thread and read in its onPostExecute, in
     * onClick and in the share task; the metric ids choose which history the see-all and step
     * links open, and stepChallengeId gates the movement screen.
     */
    String activeSteps = "", stepChallengeId = "", todaySteps = "", dailyGoal = "", weeklySteps = "",
            weeklyGoal = "", progress = "", weightMetricId = "", timeRemaining = "", viewAllScore = "";
    /**
     * True while the slide-up menu is shown. The More button toggles it, while most other taps and
     * any touch on the scroll area or sync table set it back to false and hide the menu.
     */
    boolean menuOpen = false;
    RelativeLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8;
    TextView weekValue1, weekValue2, weekValue3, weekValue4;
    /**
     * Chooses the share text: true shares today's steps, false shares weight progress. Each share
     * button sets it before GetFriendsList runs, so the dialog that follows uses the right text.
     */
    boolean shareTodaySteps = false;
    /**
     * friends and groups hold maps with id, name and image keys filled by GetFriendsList; the
     * selected id lists collect the ids ticked in the share dialog and are cleared by both share
     * buttons before each fetch.
     */
    ArrayList<HashMap<String, String>> friends = new ArrayList<>(), groups = new ArrayList<>();
    ArrayList<String> selectedFriendIds = new ArrayList<>(), selectedGroupIds = new ArrayList<>(),
            weekData = new ArrayList<>();

    /**
     * notes and reminders are rebuilt by each getGutlessNotes run and displayed by
     * NoteReminderAdapter; every map has id and name, and reminder maps also carry reminder_at.
     */
    ArrayList<HashMap<String, String>> notes = new ArrayList<>(), reminders = new ArrayList<>(),
            newNotes = new ArrayList<>(), newReminders = new ArrayList<>();
    /**
     * Held in a field so CreateGutlessNote and deleteNoteReminder can close the dialog that
     * getGutlessNotes built before they trigger a fresh fetch that opens a new one.
     */
    Dialog notesDialog = null;
    /**
     * True while the notes tab is selected and false on the reminders tab; both the save handler
     * and NoteReminderAdapter.getView read it, so it must change before a list is rebound.
     */
    boolean noteMode = true;
    CombinedChart dietChart;

    /**
     * lineEntries, barEntries and dateLabels share x positions: entry i of each comes from element
     * i of the matching response array, so label i names bar i and line point i.
     */
    ArrayList<Entry> lineEntries = new ArrayList<>();
    ArrayList<BarEntry> barEntries = new ArrayList<>();
    TextView tvChartDescription;

    ArrayList<String> dateLabels = new ArrayList<>();
    String chartContent = "";
    /**
     * Pages through topContent. layoutPrevious and layoutNext step it by one page and are hidden
     * on the first and last page respectively.
     */
    WrappingViewPager articlePager;
    RelativeLayout layoutPrevious, layoutNext;
    TextView tvSyncStepsMenu;
    LinearLayout layoutDailySteps, layoutWeeklySteps;
    TextView tvSeeAllTodaySteps;
    /**
     * Static, so they refer to the views of whichever instance ran init() most recently.
     */
    public static LinearLayout bottom, bottom1;
    /**
     * Parallel lists from one club response: position i of each belongs to article page i of the
     * pager.
     */
    ArrayList<String> topContent = new ArrayList<>(), bottomContent = new ArrayList<>(),
            headingImages = new ArrayList<>();

    String weeklyStepsMetricId = "", stepsMetricId = "";
    public static TextView tv_total_socialcount;
    public static RelativeLayout layout_count_social;
    TextView tvPodcastMenu;
    RelativeLayout layoutTodaysTodo;
    TextView tvEnterData;
    View view1, view2, view3, view4;
    View blockView1, blockView2, blockView3, blockView4;

    /**
     * Builds the bar half of the diet chart from barEntries. Bars are 0.45 x units wide, so each
     * spans its index plus or minus 0.225; the zero value text size keeps numbers off the bars.
     */
    private BarData generateBarData() {
        BarDataSet set1 = new BarDataSet(barEntries, "Bar");
        set1.setColor(Color.parseColor("#77C5D1"));
        set1.setValueTextSize(0f);

        BarData d = new BarData(set1);
        d.setBarWidth(0.45f);
        return d;
    }

    /**
     * Builds the line half of the diet chart from lineEntries as a smoothed cubic curve with
     * filled dots and no value labels; GutLessProgress combines it with the bars.
     */
    private LineData generateLineData() {
        LineData d = new LineData();
        LineDataSet set = new LineDataSet(lineEntries, "Line");
        set.setColor(Color.parseColor("#C5B480"));
        set.setLineWidth(2.5f);
        set.setCircleColor(Color.parseColor("#C5B480"));
        set.setCircleRadius(5f);
        set.setCircleColorHole(Color.parseColor("#C5B480"));
        set.setFillColor(Color.parseColor("#C5B480"));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(false);
        set.setValueTextSize(0f);
        d.addDataSet(set);
        return d;
    }

    /**
     * Must run after setContentView, because every lookup reads the activity layout. It binds the
     * views, starts all program controls hidden until the club response says the challenge has
     * started, begins the first download when online, wires the listeners and, if the activity was
     * opened with extras, goes straight to the social club screen.
     */
    private void init() {
        view1 = findViewById(R.id.view_1);
        view2 = findViewById(R.id.view_2);
        view3 = findViewById(R.id.view_3);
        view4 = findViewById(R.id.view_4);

        blockView1 = findViewById(R.id.bv_1);
        blockView2 = findViewById(R.id.bv_2);
        blockView3 = findViewById(R.id.bv_3);
        blockView4 = findViewById(R.id.bv_4);

        tvEnterData = (TextView) findViewById(R.id.tv_enter_data);
        layoutTodaysTodo = (RelativeLayout) findViewById(R.id.layout_todays_todo);

        // Created once per activity; getGutlessNotes rewrites it on every notes fetch.
        reminderDatabase = new GutlessClubReminderDatabase(this);
        layoutHome = (LinearLayout) findViewById(R.id.gc_layout_home);
        layoutProgress = (LinearLayout) findViewById(R.id.gc_layout_progress);
        layoutMenuPlanner = (LinearLayout) findViewById(R.id.gc_layout_menu_planner);
        layoutMore = (LinearLayout) findViewById(R.id.gc_layout_more);
        layoutEnterData = (LinearLayout) findViewById(R.id.gc_layout_enter_data);
        layoutViewOfHome = (LinearLayout) findViewById(R.id.layout_view_of_home);
        layoutViewOfProgress = (LinearLayout) findViewById(R.id.layout_view_of_progress);
        tvGcMyProgram = (TextView) findViewById(R.id.tv_gc_my_program);
        ivContentImage = (ImageView) findViewById(R.id.iv_content_image);
        tvContent2 = (TextView) findViewById(R.id.tv_content_2);
        layoutMenu = (LinearLayout) findViewById(R.id.layout_menu);
        tvSetting = (TextView) findViewById(R.id.tv_setting);
        tvLeaderboard = (TextView) findViewById(R.id.tv_leaderboard);
        layoutSocialClub = (RelativeLayout) findViewById(R.id.layout_social_club);
        layout_count_social = (RelativeLayout) findViewById(R.id.layout_count_social);
        tv_total_socialcount = (TextView) findViewById(R.id.tv_total_socialcount);
        layoutGcMessages = (RelativeLayout) findViewById(R.id.layout_gc_messages);
        layoutCount = (RelativeLayout) findViewById(R.id.layout_count);
        tvTotalMsgCount = (TextView) findViewById(R.id.tv_total_msgcount);
        tvFoodDiary = (TextView) findViewById(R.id.tv_food_diary);
        tvMyMenu = (TextView) findViewById(R.id.tv_my_menu);
        tvShoppingList = (TextView) findViewById(R.id.tv_shopping_list);

        layoutSyncTable = (LinearLayout) findViewById(R.id.layout_sync_table);
        tvSyncSteps = (TextView) findViewById(R.id.tv_sync_steps);
        tvTodaysStep = (TextView) findViewById(R.id.tv_todays_step);
        tvDailyGoal = (TextView) findViewById(R.id.tv_daily_goal);
        tvWeeklyStep = (TextView) findViewById(R.id.tv_weekly_step);
        tvWeeklyGoal = (TextView) findViewById(R.id.tv_weekly_goal);
        layoutShareTodaySteps = (LinearLayout) findViewById(R.id.layout_share_today_steps);
        tvWeightSeeAll = (TextView) findViewById(R.id.tv_weight_seeall);
        progressToGoalBar = (ProgressBar) findViewById(R.id.progressbar1);
        timeLeftBar = (ProgressBar) findViewById(R.id.progressbar2);
        tvTimeLeftText = (TextView) findViewById(R.id.tv_timeleft_text);
        tvProgressText = (TextView) findViewById(R.id.tv_progress_text);
        layoutSharePregress = (LinearLayout) findViewById(R.id.layout_share_pregress);
        layout1 = (RelativeLayout) findViewById(R.id.layout_1);
        layout2 = (RelativeLayout) findViewById(R.id.layout_2);
        layout3 = (RelativeLayout) findViewById(R.id.layout_3);
        layout4 = (RelativeLayout) findViewById(R.id.layout_4);
        layout5 = (RelativeLayout) findViewById(R.id.layout_5);
        layout6 = (RelativeLayout) findViewById(R.id.layout_6);
        layout7 = (RelativeLayout) findViewById(R.id.layout_7);
        layout8 = (RelativeLayout) findViewById(R.id.layout_8);
        weekValue1 = (TextView) findViewById(R.id.tv_1);
        weekValue2 = (TextView) findViewById(R.id.tv_2);
        weekValue3 = (TextView) findViewById(R.id.tv_3);
        weekValue4 = (TextView) findViewById(R.id.tv_4);
        weekValue5 = (TextView) findViewById(R.id.tv_5);
        weekValue6 = (TextView) findViewById(R.id.tv_6);
        weekValue7 = (TextView) findViewById(R.id.tv_7);
        weekValue8 = (TextView) findViewById(R.id.tv_8);
        weekValue9 = (TextView) findViewById(R.id.tv_9);
        weekValue10 = (TextView) findViewById(R.id.tv_10);
        tvViewAllScore = (TextView) findViewById(R.id.tv_view_all_score);
        scrollLayout = (VerticaleScrollView) findViewById(R.id.layout_scroll);
        ivNotifyPin = (ImageView) findViewById(R.id.iv_notify_pin);
        dietChart = (CombinedChart) findViewById(R.id.gc_diet_chart);
        tvChartDescription = (TextView) findViewById(R.id.tv_chart_description);
        tvExitGc = (TextView) findViewById(R.id.tv_exit_gc);
        articlePager = (WrappingViewPager) findViewById(R.id.viewpager_article);
        layoutPrevious = (RelativeLayout) findViewById(R.id.layout_previous);
        layoutNext = (RelativeLayout) findViewById(R.id.layout_next);
        tvSyncStepsMenu = (TextView) findViewById(R.id.tv_sync_steps_menu);
        layoutDailySteps = (LinearLayout) findViewById(R.id.layout_daily_steps);
        layoutWeeklySteps = (LinearLayout) findViewById(R.id.layout_weekly_steps);
        tvSeeAllTodaySteps = (TextView) findViewById(R.id.tv_see_all_todayStep);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        bottom1 = (LinearLayout) findViewById(R.id.bottom1);
        tvPodcastMenu = (TextView) findViewById(R.id.tv_podcast_menu);


        Drawable mDrawable = getResources().getDrawable(R.drawable.progress_background);
        // Both bars run from 0 to 100, matching the percent values GutLessProgress animates into
        // them.
        progressToGoalBar.setMax(100);
        progressToGoalBar.setProgressDrawable(mDrawable);
        Drawable mDrawable1 = getResources().getDrawable(R.drawable.progress_background);
        timeLeftBar.setMax(100);
        timeLeftBar.setProgressDrawable(mDrawable1);

        // The same set of views that GutLessClubData hides again when futureChallenge is "1" and
        // shows in every other case.
        tvEnterData.setVisibility(View.INVISIBLE);
        layoutTodaysTodo.setVisibility(View.GONE);
        layoutEnterData.setVisibility(View.INVISIBLE);
        layoutProgress.setVisibility(View.INVISIBLE);
        layoutMenuPlanner.setVisibility(View.INVISIBLE);
        tvFoodDiary.setVisibility(View.GONE);
        tvMyMenu.setVisibility(View.GONE);
        tvShoppingList.setVisibility(View.GONE);
        tvSyncStepsMenu.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.GONE);
        blockView1.setVisibility(View.GONE);
        blockView2.setVisibility(View.GONE);
        blockView3.setVisibility(View.GONE);
        blockView4.setVisibility(View.GONE);
        // With no network no request is made, so the home view keeps its layout defaults and the
        // program controls stay hidden until the activity is reopened.
        if (Utils.isNetworkAvailable(GC_New_GutlessClubFragment.this)) {
            // The user id is read from preferences with "" as the default and passed into the
            // task.
            new GutLessClubData(Pref.getValue(this, Constant.PREF_USERID, "")).execute();
        }
        layoutHome.setOnClickListener(this);
        layoutMenuPlanner.setOnClickListener(this);
        layoutProgress.setOnClickListener(this);
        layoutMore.setOnClickListener(this);
        layoutEnterData.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvLeaderboard.setOnClickListener(this);
        layoutSocialClub.setOnClickListener(this);
        layoutGcMessages.setOnClickListener(this);
        tvFoodDiary.setOnClickListener(this);
        tvMyMenu.setOnClickListener(this);
        tvShoppingList.setOnClickListener(this);
        tvSyncSteps.setOnClickListener(this);
        layoutShareTodaySteps.setOnClickListener(this);
        tvWeightSeeAll.setOnClickListener(this);
        layoutSharePregress.setOnClickListener(this);
        tvViewAllScore.setOnClickListener(this);
        ivNotifyPin.setOnClickListener(this);
        tvExitGc.setOnClickListener(this);
        layoutPrevious.setOnClickListener(this);
        layoutNext.setOnClickListener(this);
        tvSyncStepsMenu.setOnClickListener(this);
        layoutDailySteps.setOnClickListener(this);
        layoutWeeklySteps.setOnClickListener(this);
        tvSeeAllTodaySteps.setOnClickListener(this);
        tvPodcastMenu.setOnClickListener(this);
        // Any touch on the scroll area closes the More menu; returning false leaves the event
        // unconsumed, so the view still scrolls normally.
        scrollLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                return false;
            }
        });
        // The same close-on-touch behaviour for the sync table, again returning false so the table
        // keeps handling the touch.
        layoutSyncTable.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                return false;
            }
        });

        articlePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Asks the enclosing scroll view not to intercept while the pager is dragged
                // sideways, so a horizontal swipe is not turned into a vertical scroll.
                articlePager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Brings the page back to the top after each swipe state change; it is posted so
                // it runs after the layout work that the page change queues.
                scrollLayout.post(new Runnable() {
                    public void run() {
                        scrollLayout.scrollTo(0, 0);
                    }
                });
                // Arrow visibility follows the current page: with five articles, page 4 hides Next
                // and page 0 hides Previous; with a single article both arrows are hidden.
                if (articlePager.getCurrentItem() == topContent.size() - 1) {
                    layoutNext.setVisibility(View.GONE);
                } else {
                    layoutNext.setVisibility(View.VISIBLE);
                }
                if (articlePager.getCurrentItem() == 0) {
                    layoutPrevious.setVisibility(View.GONE);
                } else {
                    layoutPrevious.setVisibility(View.VISIBLE);
                }
            }
        });
        // Any extras at all open the social club screen. typeId and from are passed on even when
        // those keys are absent, in which case they arrive as null.
        Bundle getbundle = getIntent().getExtras();
        if (getbundle != null) {
            findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            String url = getbundle.getString("typeId");
            String from = getbundle.getString("from");
            bundle.putString("typeId", url);
            bundle.putString("from", from);
            GC_SocialClubFragment socialClubFragment = new GC_SocialClubFragment();
            socialClubFragment.setArguments(bundle);
            FragmentManager manager = getSupportFragmentManager();
            // Pushed under "SocialClub", so Back pops it through onBackPressed and uncovers the
            // layout behind it.
            manager.beginTransaction().replace(R.id.my_dynamic_fragment, socialClubFragment).addToBackStack("SocialClub").commit();

        }


    }


    /**
     * Rebuilds the friend rows inside layoutList from friends, removing earlier rows first. Each
     * row loads the friend's photo as a circle, opens it full size when the photo is tapped, and
     * toggles the friend's id in selectedFriendIds when the row is tapped. Rows start unticked,
     * and both share buttons clear the selection before the list is fetched, so the marks and the
     * id list begin in step.
     */
    void populateFriends(LinearLayout layoutList) {
        layoutList.removeAllViews();
        for (int i = 0; i < friends.size(); i++) {
            // Copied into a final local so each click listener reads its own row's index after the
            // loop has moved on.
            final int j = i;
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.raw_share_todays_steps, null);
            final ImageView imgProfile = (ImageView) view.findViewById(R.id.iv_user_profile);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tv_user_name);
            final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            final ImageView imgCheck = (ImageView) view.findViewById(R.id.iv_checked);
            tvTitle.setText(friends.get(i).get("name"));
            try {
                if (!friends.get(i).get("image").equals("") && !friends.get(i).get("image").equals(null)) {
                    // Spaces in the stored path are replaced with %20 before loading, and fit()
                    // scales the image to the view's bounds.
                    Picasso.with(GC_New_GutlessClubFragment.this).load(friends.get(i).get("image").replace(" ", "%20")).fit().into(imgProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // After Picasso fills the view, its bitmap is rewrapped as a
                                // circular drawable; if the drawable is not a BitmapDrawable the
                                // cast throws, the catch swallows it and the square image stays.
                                Bitmap bitmap = ((BitmapDrawable) imgProfile.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                imageDrawable.setCircular(true);
                                imgProfile.setImageDrawable(imageDrawable);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError() {
                            // A failed download falls back to the generic profile icon.
                            imgProfile.setImageResource(R.drawable.pro_icon);
                        }
                    });
                } else {
                    // Rows without an image path get the profile icon straight away.
                    imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.pro_icon));
                }
            } catch (Exception e) {

            }

            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full-size zoomable viewer opens only for rows that have an image path.
                    if (!friends.get(j).get("image").equals("") && !friends.get(j).get("image").equals(null)) {
                        final Dialog dialog = new Dialog(GC_New_GutlessClubFragment.this);
                        try {
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        } catch (Exception e) {
                        }
                        dialog.setContentView(R.layout.raw_imageview);
                        TouchImageView imgUser = (TouchImageView) dialog.findViewById(R.id.image_user);
                        Picasso.with(GC_New_GutlessClubFragment.this).load(friends.get(j).get("image").replace(" ", "%20")).fit().into(imgUser);
                        dialog.show();
                    }
                }
            });

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping toggles the row: the first tap adds the id and shows the check mark,
                    // the next removes it and shows the empty box; the contains check keeps the id
                    // list free of duplicates.
                    if (!selectedFriendIds.contains(friends.get(j).get("id"))) {
                        imgCheck.setBackground(getResources().getDrawable(R.drawable.grain_check));
                        selectedFriendIds.add(friends.get(j).get("id"));
                    } else {
                        imgCheck.setBackground(getResources().getDrawable(R.drawable.grain_uncheck));
                        selectedFriendIds.remove(friends.get(j).get("id"));

                    }
                }
            });
            layoutList.addView(view);
        }
    }

    /**
     * Builds group rows exactly like populateFriends does, but reads groups and toggles ids in
     * selectedGroupIds.
     */
    void populateGroups(LinearLayout layoutList) {
        layoutList.removeAllViews();
        for (int i = 0; i < groups.size(); i++) {
            final int j = i;
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.raw_share_todays_steps, null);
            final ImageView imgProfile = (ImageView) view.findViewById(R.id.iv_user_profile);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tv_user_name);
            final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            final ImageView imgCheck = (ImageView) view.findViewById(R.id.iv_checked);
            tvTitle.setText(groups.get(i).get("name"));
            try {
                if (!groups.get(i).get("image").equals("") && !groups.get(i).get("image").equals(null)) {
                    Picasso.with(GC_New_GutlessClubFragment.this).load(groups.get(i).get("image").replace(" ", "%20")).fit().into(imgProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                Bitmap bitmap = ((BitmapDrawable) imgProfile.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                imageDrawable.setCircular(true);
                                imgProfile.setImageDrawable(imageDrawable);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError() {
                            imgProfile.setImageResource(R.drawable.pro_icon);
                        }
                    });
                } else {
                    imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.pro_icon));
                }
            } catch (Exception e) {

            }

            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!groups.get(j).get("image").equals("") && !groups.get(j).get("image").equals(null)) {
                        final Dialog dialog = new Dialog(GC_New_GutlessClubFragment.this);
                        try {
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        } catch (Exception e) {
                        }
                        dialog.setContentView(R.layout.raw_imageview);
                        TouchImageView imgUser = (TouchImageView) dialog.findViewById(R.id.image_user);
                        Picasso.with(GC_New_GutlessClubFragment.this).load(groups.get(j).get("image").replace(" ", "%20")).fit().into(imgUser);
                        dialog.show();
                    }
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectedGroupIds.contains(groups.get(j).get("id"))) {
                        imgCheck.setBackground(getResources().getDrawable(R.drawable.grain_check));
                        selectedGroupIds.add(groups.get(j).get("id"));
                    } else {
                        imgCheck.setBackground(getResources().getDrawable(R.drawable.grain_uncheck));
                        selectedGroupIds.remove(groups.get(j).get("id"));

                    }
                }
            });
            layoutList.addView(view);
        }
    }

    /**
     * Shows the share dialog once GetFriendsList has filled friends and groups; an empty list
     * shows its "no friends" or "no groups" text instead of rows. Share requires at least one
     * ticked friend or group, then closes the dialog and starts shareToFriendOrGroups; Close just
     * dismisses, leaving the selection until the next share tap clears it.
     */
    public void dialogFriendsList() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_steps);
        Button btnShare = (Button) dialog.findViewById(R.id.btn_share);
        Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
        LinearLayout layoutGroups = (LinearLayout) dialog.findViewById(R.id.list_of_groups);
        TextView tvNoGroups = (TextView) dialog.findViewById(R.id.tv_no_groups);
        LinearLayout layoutFriends = (LinearLayout) dialog.findViewById(R.id.list_of_friends);
        TextView tvNoFriends = (TextView) dialog.findViewById(R.id.tv_no_friends);

        if (friends.size() > 0) {
            tvNoFriends.setVisibility(View.GONE);
            layoutFriends.setVisibility(View.VISIBLE);
            populateFriends(layoutFriends);
        } else {
            tvNoFriends.setVisibility(View.VISIBLE);
            layoutFriends.setVisibility(View.GONE);
        }
        if (groups.size() > 0) {
            tvNoGroups.setVisibility(View.GONE);
            layoutGroups.setVisibility(View.VISIBLE);
            populateGroups(layoutGroups);
        } else {
            tvNoGroups.setVisibility(View.VISIBLE);
            layoutGroups.setVisibility(View.GONE);
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Final reference to the activity, used for the toast inside the anonymous listener.
        final GC_New_GutlessClubFragment activity = this;
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFriendIds.size() > 0 || selectedGroupIds.size() > 0) {
                    dialog.dismiss();
                    new shareToFriendOrGroups().execute();
                } else {
                    Toast.makeText(activity, "Please Select Friends Or Group For Share", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // onClick, init() and GutLessClubData push the screens they put in my_dynamic_fragment on
        // the back stack, so Back pops those one at a time and only leaves the activity once the
        // stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches every click wired in init(). Cases that open a screen set fragment and tag, show
     * the container and break to the shared replace-and-push at the end. Cases that only change
     * this layout, open another activity or build their own transaction return early, so the
     * transaction begun here is never committed for them.
     */
    @Override
    public void onClick(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = "";
        Fragment fragment = null;
        switch (view.getId()) {
            case R.id.gc_layout_enter_data:
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                // An empty survey id means the club data has not arrived, so the tracker stays
                // closed and an error toast is shown.
                if (!surveyId.equals("") && !surveyId.equals(null)) {
                    // The tracker gets the survey id through Constant.Selected_ID and the
                    // challenge id through its arguments bundle.
                    Constant.Selected_ID = surveyId;
                    Bundle bundle = new Bundle();
                    bundle.putString("challenge_id", challenge_id);
                    fragment = new GC_GutlessTrackerFragment();
                    fragment.setArguments(bundle);
                    tag = "Survey";
                } else {
                    Toast tastyToast = Toast.makeText(this, "Somethings went wrong. Please try again.", Toast.LENGTH_LONG);
                    tastyToast.show();
                    return;
                }

                break;
            case R.id.gc_layout_home:

                // Posted so the scroll runs after the panel swap below has been laid out; all
                // three calls move the scroll view to its top.
                scrollLayout.post(new Runnable() {
                    public void run() {
                        scrollLayout.scrollTo(0, 0);
                        scrollLayout.pageScroll(ScrollView.FOCUS_UP);
                        scrollLayout.smoothScrollTo(0, 0);
                    }
                });
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                layoutViewOfHome.setVisibility(View.VISIBLE);
                layoutViewOfProgress.setVisibility(View.GONE);
                // Hiding the container uncovers the home panel but leaves any screens already
                // pushed on the back stack.
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.GONE);

                // The arrows are recomputed here because the progress case hid both of them.
                if (articlePager.getCurrentItem() == topContent.size() - 1) {
                    layoutNext.setVisibility(View.GONE);
                } else {
                    layoutNext.setVisibility(View.VISIBLE);
                }
                if (articlePager.getCurrentItem() == 0) {
                    layoutPrevious.setVisibility(View.GONE);
                } else {
                    layoutPrevious.setVisibility(View.VISIBLE);
                }
                return;
            case R.id.gc_layout_menu_planner:

                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                // Resets the shared meal planner state so the planner opens with no newly added
                // items and no chosen date.
                Constant.newAddedDataforMealPlanner.clear();
                Constant.SelectedDateMealPlanner = "";
                fragment = new GC_MealPlannerFragment();
                tag = "MealPlanner";

                break;
            case R.id.gc_layout_more:

                // Toggles the slide-up menu with the matching animation; menuOpen has to mirror
                // the visibility so the next tap picks the right direction.
                if (!menuOpen) {
                    Animation animBounce = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
                    layoutMenu.startAnimation(animBounce);
                    layoutMenu.setVisibility(View.VISIBLE);
                    menuOpen = true;
                } else {
                    Animation animBounce = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
                    layoutMenu.startAnimation(animBounce);
                    layoutMenu.setVisibility(View.GONE);
                    menuOpen = false;
                }

                return;
            case R.id.gc_layout_progress:

                // The progress panel has no article arrows, so both are hidden; the home case
                // restores them when it runs.
                layoutNext.setVisibility(View.GONE);
                layoutPrevious.setVisibility(View.GONE);
                scrollLayout.post(new Runnable() {
                    public void run() {
                        scrollLayout.scrollTo(0, 0);
                        scrollLayout.pageScroll(ScrollView.FOCUS_UP);
                        scrollLayout.smoothScrollTo(0, 0);
                    }
                });
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                layoutViewOfHome.setVisibility(View.GONE);
                layoutViewOfProgress.setVisibility(View.VISIBLE);
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.GONE);
                // Every visit to the progress panel refetches, and GutLessProgress clears its
                // lists before the request.
                if (Utils.isNetworkAvailable(this)) {
                    new GutLessProgress(Pref.getValue(this, Constant.PREF_USERID, "")).execute();
                }

                return;
            case R.id.iv_notify_pin:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                if (Utils.isNetworkAvailable(this)) {
                    // The notes dialog is built in getGutlessNotes.onPostExecute, so it only
                    // appears after a fresh download; offline, a toast is shown instead.
                    new getGutlessNotes(Pref.getValue(this, Constant.PREF_USERID, "")).execute();
                } else {
                    Toast tastyToast = Toast.makeText(this, "No Internet.", Toast.LENGTH_SHORT);
                    tastyToast.show();
                }
                return;
            case R.id.layout_social_club:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                // The social club starts at its first position and takes the club challenge from
                // Constant.Social_challenge_id.
                Constant.SOCIAL_POSITION = 0;
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                // Switch cases share one scope, so the bundle declared here is the variable that
                // the later step cases assign.
                Bundle bundle = new Bundle();
                Constant.Social_challenge_id = challenge_id;
                fragment = new GC_SocialClubFragment();

                tag = "webview";
                break;
            case R.id.layout_gc_messages:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                fragment = new MessageFragment();
                tag = "Messages";
                break;
            case R.id.tv_sync_steps:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                // stepChallengeId comes from the progress response, so this link opens the
                // movement screen only after the progress panel has loaded one; otherwise the tap
                // does nothing.
                if (!stepChallengeId.equals(null) && !stepChallengeId.equals("")) {
                    findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                    bundle = new Bundle();
                    bundle.putString("step_challenge_id", stepChallengeId);
                    fragment = new GC_MovementFragment();
                    fragment.setArguments(bundle);
                    tag = "MoveMent";
                } else {
                    return;
                }
                break;
            case R.id.layout_share_today_steps:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                // Records which text to share, clears the previous selection and fetches friends
                // and groups; the dialog opens from GetFriendsList.onPostExecute, and because
                // fragment stays null nothing is committed here.
                shareTodaySteps = true;
                selectedFriendIds.clear();
                selectedGroupIds.clear();
                GetFriendsList task = new GetFriendsList();
                task.execute();
                break;
            case R.id.tv_weight_seeall:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                // The metric details screen is configured through these Constant fields, so they
                // are set before the fragment is created; the image is set to null explicitly for
                // each of these links.
                Constant.SELECT_SUMMARY_METRICID = weightMetricId;
                Constant.HEALTH_SUMMARY_METRIC_Text = "Weight";
                Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME = "gc_daily_weekly";
                Constant.HEALTH_SUMMARY_METRIC_Image = null;
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                // A fresh transaction is built and committed here; the one begun at the top of the
                // method is dropped without a commit.
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, new HealthSummary_Matric_Details_Fragment());
                transaction.addToBackStack("MatricsDetails");
                transaction.commit();
                return;
            case R.id.layout_share_pregress:

                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                selectedFriendIds.clear();
                selectedGroupIds.clear();
                shareTodaySteps = false;
                task = new GetFriendsList();
                task.execute();
                break;
            case R.id.layout_daily_steps:
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                // Daily steps history uses stepsMetricId from the progress response; the see-all
                // link further down opens the same metric with the same title.
                Constant.SELECT_SUMMARY_METRICID = stepsMetricId;
                Constant.HEALTH_SUMMARY_METRIC_Text = "Daily Steps";
                Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME = "gc_daily_weekly";
                Constant.HEALTH_SUMMARY_METRIC_Image = null;
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, new HealthSummary_Matric_Details_Fragment());
                transaction.addToBackStack("MatricsDetails");
                transaction.commit();
                return;
            case R.id.layout_weekly_steps:
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                // Weekly history uses its own metric id from the progress response.
                Constant.SELECT_SUMMARY_METRICID = weeklyStepsMetricId;
                Constant.HEALTH_SUMMARY_METRIC_Text = "Weekly Steps";
                Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME = "gc_daily_weekly";
                Constant.HEALTH_SUMMARY_METRIC_Image = null;
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, new HealthSummary_Matric_Details_Fragment());
                transaction.addToBackStack("MatricsDetails");
                transaction.commit();
                return;
            case R.id.tv_see_all_todayStep:
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                Constant.SELECT_SUMMARY_METRICID = stepsMetricId;
                Constant.HEALTH_SUMMARY_METRIC_Text = "Daily Steps";
                Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME = "gc_daily_weekly";
                Constant.HEALTH_SUMMARY_METRIC_Image = null;
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, new HealthSummary_Matric_Details_Fragment());
                transaction.addToBackStack("MatricsDetails");
                transaction.commit();
                return;

            case R.id.tv_view_all_score:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                fragment = new GC_Progress_Score_ViewAll();
                tag = "ViewAll";
                break;
            case R.id.tv_exit_gc:
                // finish() ends the activity; fragment stays null, so the shared commit below is
                // skipped.
                finish();
                break;
            case R.id.tv_setting:

                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                // The settings page address names the challenge, so it needs challengeName from
                // the club response.
                if (!challengeName.equals("") && !challengeName.equals(null)) {
                    findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                    // Uri.encode leaves "@" unescaped while escaping the other reserved characters
                    // of the stored email; the address is placed in Constant.GUTLESS_URL before
                    // the settings screen is created.
                    Constant.GUTLESS_URL = Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email=" + Uri.encode(Pref.getValue(GC_New_GutlessClubFragment.this, Constant.PREF_EMAIL, ""), "@") + "&force_login=app&page_link=Admin&page_name=" + challengeName;
                    fragment = new GC_SettingsFragment();
                    tag = "GutlessSetting";
                } else {
                    Toast tastyToast = Toast.makeText(this, "Somethings went wrong. Please try again.", Toast.LENGTH_LONG);
                    tastyToast.show();
                    return;
                }

                break;
            case R.id.tv_leaderboard:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                if (!challenge_id.equals("") && !challenge_id.equals(null)) {
                    String pageName = "";
                    // For example, individual "0" builds page_link=team_leaderboard, while "1" or
                    // "" builds ind_leaderboard.
                    if (individual.equals("0")) {
                        pageName = "team_leaderboard";
                    } else {
                        pageName = "ind_leaderboard";
                    }
                    findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                    Constant.GUTLESS_URL = Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email=" + Uri.encode(Pref.getValue(GC_New_GutlessClubFragment.this, Constant.PREF_EMAIL, ""), "@") + "&force_login=app&page_link=" + pageName + "&page_name=" + challenge_id;
                    fragment = new WebviewFragment();
                    tag = "webview";
                } else {
                    Toast tastyToast = Toast.makeText(this, "Somethings went wrong. Please try again.", Toast.LENGTH_LONG);
                    tastyToast.show();
                    return;
                }
                break;
            case R.id.tv_food_diary:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                fragment = new FoodDiaryFragment();
                tag = "FoodDiary";
                break;
            case R.id.tv_my_menu:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);

                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                fragment = new GC_MyMenuFragment();
                tag = "MenuPlanner";
                break;
            case R.id.tv_shopping_list:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                fragment = new GC_ShoppingListFragment();
                tag = "ShoppingList";
                break;
            case R.id.layout_previous:
                // Steps back one page; smooth paging fires the scroll-state listener from init(),
                // which then updates the arrow visibility.
                articlePager.setCurrentItem(articlePager.getCurrentItem() - 1);
                return;
            case R.id.layout_next:
                articlePager.setCurrentItem(articlePager.getCurrentItem() + 1);
                return;
            case R.id.tv_sync_steps_menu:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                // Unlike the tv_sync_steps link, this menu entry passes challenge_id rather than
                // stepChallengeId as the step challenge.
                if (!challenge_id.equals(null) && !challenge_id.equals("")) {
                    findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                    bundle = new Bundle();
                    bundle.putString("step_challenge_id", challenge_id);
                    fragment = new GC_MovementFragment();
                    fragment.setArguments(bundle);
                    tag = "MoveMent";
                } else {
                    return;
                }
                break;
            case R.id.tv_podcast_menu:
                menuOpen = false;
                layoutMenu.setVisibility(View.GONE);
                // Opens the podcast landing screen as a separate activity, tagged with from "gc".
                Intent i = new Intent(GC_New_GutlessClubFragment.this, PodcastLandingPageFragment.class);
                i.putExtra("from", "gc");
                startActivity(i);
                return;
        }
        // Shared tail for the cases that broke out: the chosen screen replaces the container
        // content and is pushed under its tag, so Back returns here.
        if (fragment != null) {
            transaction.replace(R.id.my_dynamic_fragment, fragment);
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_new_gutlessclub);
        // The offer list opens only once: the flag is stored as "1" before starting it, so later
        // launches skip it. init() still runs immediately, leaving this activity ready beneath the
        // offer list.
        if (Pref.getValue(GC_New_GutlessClubFragment.this, Constant.OFFER_SCREEN, "").equals("") ||
                Pref.getValue(GC_New_GutlessClubFragment.this, Constant.OFFER_SCREEN, "").equals(null)) {
            Pref.setValue(GC_New_GutlessClubFragment.this, Constant.OFFER_SCREEN, "1");
            Intent i = new Intent(GC_New_GutlessClubFragment.this, OfferListActivity.class);
            i.putExtra("from", "gc");
            startActivity(i);
        }
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen by this class's simple name on every resume.
        Utils.firebaseAnalysis(GC_New_GutlessClubFragment.this, getClass().getSimpleName());
    }

    /**
     * Fetch All Gutless Club Data
     */
    class GutLessClubData extends AsyncTask {

        /**
         * Not cancelable, so it blocks the screen for the whole request until onPostExecute
         * dismisses it.
         */
        ProgressDialog pDialog;
        String response;
        String userId = "";

        /**
         * The user id is placed into the request object as an unquoted value.
         */
        public GutLessClubData(String userId) {
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(GC_New_GutlessClubFragment.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Cleared before the request so a failed fetch leaves the article lists empty instead
            // of holding the previous response.
            topContent.clear();
            bottomContent.clear();
            headingImages.clear();
            String string = null;
            // The text is parsed by the lenient org.json tokenizer, which accepts unquoted keys
            // and values; toString() then writes it back as quoted JSON that is appended to the
            // endpoint URL.
            string = "{user_id:" + userId + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            // If parsing failed, jsonObject is null, toString throws into the empty catch and url
            // stays ""; new URL("") then throws MalformedURLException, so no request is made and
            // the fields keep their old values.
            try {
                url = Constant.GUTLESS_CLUB_NEW + jsonObject.toString();
            } catch (Exception e) {
            }
            Log.e("GUTLESS_CLUB_NEW = ", "" + Constant.GUTLESS_CLUB_NEW);

            HttpURLConnection conn = null;
            try {
                URL const_url = new URL(url);
                conn = (HttpURLConnection) const_url.openConnection();
                // 50-second connect and read timeouts bound the wait behind the non-cancelable
                // progress dialog.
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // A POST with no body: every parameter travels in the URL.
                conn.setRequestMethod("POST");

                conn.connect();
                int responseCode = conn.getResponseCode();
                // Any code other than 200 leaves response null, so none of the fields below are
                // changed.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStrem = conn.getInputStream();
                    response = Utils.readStream(responseStrem);

                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject jsonObj = new JSONObject(response);
                    // optString returns "" for a missing key, so an absent field becomes empty
                    // rather than null.
                    Constant.Gutless_registered_user = jsonObj.optString("registered_user");
                    futureChallenge = jsonObj.optString("future_challenge");
                    content = jsonObj.optString("content");
                    content1 = jsonObj.optString("content1");
                    headingImage = jsonObj.optString("heading_image");
                    surveyId = jsonObj.optString("survey_id");
                    // Written into the static field, so the value stays on the class for the later
                    // note, leaderboard and step requests.
                    challenge_id = jsonObj.optString("challenge_id");
                    // Shares from the club post into its challenge, also before the social club is opened.
                    Constant.Social_challenge_id = challenge_id;
                    user_access = jsonObj.optString("user_access");
                    challengeName = jsonObj.optString("challenge_name");
                    individual = jsonObj.optString("individual");
                    socialBadge = jsonObj.optString("social_badge");
                    totalMessages = jsonObj.optString("total_msg");
                    leaderboard = jsonObj.optString("leaderboard");


                    // top_content, bottom_content and heading_images are read as parallel arrays;
                    // a missing array leaves its list empty.
                    JSONArray topArray = jsonObj.optJSONArray("top_content");
                    if (topArray != null) {
                        for (int i = 0; i < topArray.length(); i++) {
                            topContent.add(topArray.optString(i));
                        }
                    }

                    JSONArray bottomArray = jsonObj.optJSONArray("bottom_content");
                    if (bottomArray != null) {
                        for (int i = 0; i < bottomArray.length(); i++) {
                            bottomContent.add(bottomArray.optString(i));
                        }
                    }

                    JSONArray headingArray = jsonObj.optJSONArray("heading_images");
                    if (headingArray != null) {
                        for (int i = 0; i < headingArray.length(); i++) {
                            headingImages.add(headingArray.optString(i));
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground has finished, so the fields read here
            // are the ones just written.
            pDialog.dismiss();
            // A registered_user of "0" sends the user to the challenge page in a web view instead
            // of filling the home view; any other value fills the home view below.
            if (Constant.Gutless_registered_user.equals("0")) {
                if (!challengeName.equals("") && !challengeName.equals(null)) {
                    // The address is stored in Constant.GUTLESS_URL before WebviewFragment is
                    // created, the same way the settings and leaderboard cases in onClick do it.
                    Constant.GUTLESS_URL = Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email=" + Uri.encode(Pref.getValue(GC_New_GutlessClubFragment.this, Constant.PREF_EMAIL, ""), "@") + "&force_login=app&page_link=challenge&page_name=" + challengeName;
                    findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
                    FragmentManager manager = getSupportFragmentManager();
                    manager.beginTransaction().replace(R.id.my_dynamic_fragment, new WebviewFragment()).addToBackStack("webview").commit();
                } else {
                    Toast tastyToast = Toast.makeText(GC_New_GutlessClubFragment.this, "Somethings went wrong. Please try again.", Toast.LENGTH_LONG);
                    tastyToast.show();
                    return;
                }

            } else {
                // The leaderboard entry shows when the challenge has one ("leaderboard" is "1").
                tvLeaderboard.setVisibility(leaderboard.equals("1") ? View.VISIBLE : View.GONE);
                // For example, total_msg "3" shows a badge reading 3, while "0" or "" hides the
                // badge.
                if (totalMessages.equals(null) || totalMessages.equals("0") || totalMessages.equals("")) {
                    layoutCount.setVisibility(View.GONE);
                } else {
                    tvTotalMsgCount.setText("" + totalMessages);
                    layoutCount.setVisibility(View.VISIBLE);
                }
                if (socialBadge.equals(null) || socialBadge.equals("0") || socialBadge.equals("")) {
                    layout_count_social.setVisibility(View.GONE);
                } else {
                    tv_total_socialcount.setText("" + socialBadge);
                    layout_count_social.setVisibility(View.VISIBLE);
                }

                try {
                    // Html.fromHtml renders the server markup, and LinkMovementMethod makes its
                    // links tappable.
                    tvGcMyProgram.setText(Html.fromHtml(content));
                    tvGcMyProgram.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {

                }
                try {
                    tvContent2.setText(Html.fromHtml(content1));
                } catch (Exception e) {

                }

                // The text "null" is skipped as well, since optString returns that text for a JSON
                // null value.
                if (!headingImage.equals("") && !headingImage.equals("null") && !headingImage.equals(null)) {
                    Picasso.with(GC_New_GutlessClubFragment.this).load(headingImage.replace(" ", "%20")).into(ivContentImage);
                }

                // The adapter keeps topContent itself rather than a copy, and reads bottomContent
                // and headingImages from the activity by position.
                Article_Adapter adapter = new Article_Adapter(GC_New_GutlessClubFragment.this, topContent);
                adapter.notifyDataSetChanged();
                articlePager.setAdapter(adapter);
                // topContent.size() is one past the last page; ViewPager clamps it, so the pager
                // opens on the last article (page 2 of 3, say), which is why Next is hidden right
                // after.
                articlePager.setCurrentItem(topContent.size());
                layoutNext.setVisibility(View.GONE);


                // A futureChallenge of "1" repeats the hidden state set in init(); any other value
                // shows every program control, divider and block.
                if (futureChallenge.equals("1")) {
                    tvEnterData.setVisibility(View.INVISIBLE);
                    layoutTodaysTodo.setVisibility(View.GONE);
                    layoutEnterData.setVisibility(View.INVISIBLE);
                    layoutProgress.setVisibility(View.INVISIBLE);
                    layoutMenuPlanner.setVisibility(View.INVISIBLE);
                    tvFoodDiary.setVisibility(View.GONE);
                    tvMyMenu.setVisibility(View.GONE);
                    tvShoppingList.setVisibility(View.GONE);
                    tvSyncStepsMenu.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                    blockView1.setVisibility(View.GONE);
                    blockView2.setVisibility(View.GONE);
                    blockView3.setVisibility(View.GONE);
                    blockView4.setVisibility(View.GONE);
                } else {
                    layoutTodaysTodo.setVisibility(View.VISIBLE);
                    layoutEnterData.setVisibility(View.VISIBLE);
                    layoutProgress.setVisibility(View.VISIBLE);
                    layoutMenuPlanner.setVisibility(View.VISIBLE);
                    tvFoodDiary.setVisibility(View.VISIBLE);
                    tvMyMenu.setVisibility(View.VISIBLE);
                    tvShoppingList.setVisibility(View.VISIBLE);
                    tvSyncStepsMenu.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.VISIBLE);
                    tvEnterData.setVisibility(View.VISIBLE);
                    blockView1.setVisibility(View.VISIBLE);
                    blockView2.setVisibility(View.VISIBLE);
                    blockView3.setVisibility(View.VISIBLE);
                    blockView4.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    /**
     * Fetch All Gutless Club Notes
     */
    class getGutlessNotes extends AsyncTask {

        /**
         * Unlike the club task, show() is wrapped in a try here, so a failure to show the progress
         * dialog does not stop the fetch.
         */
        ProgressDialog pDialog;
        String response;
        String userId = "";

        public getGutlessNotes(String userId) {
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(GC_New_GutlessClubFragment.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            try {
                pDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Both lists are wiped before the request, so a failed fetch opens the dialog with
            // empty tabs and the new-note form visible.
            reminders.clear();
            notes.clear();

            reminderDatabase.delete();
            String string = null;
            string = "{user_id:" + userId + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                url = Constant.GUTLESS_NOTES + jsonObject.toString();
            } catch (Exception e) {
            }
            Log.e("GUTLESS_NOTES = ", "" + Constant.GUTLESS_NOTES);

            HttpURLConnection conn = null;
            try {
                URL const_url = new URL(url);
                conn = (HttpURLConnection) const_url.openConnection();
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStrem = conn.getInputStream();
                    response = Utils.readStream(responseStrem);

                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray notesArray = jsonObj.optJSONArray("notes");
                    if (notesArray != null) {
                        for (int i = 0; i < notesArray.length(); i++) {
                            JSONObject object = notesArray.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();

                            // Each note keeps its server id, which deleteNoteReminder later sends,
                            // and its text under "name", the key the adapter displays.
                            map.put("id", object.optString("id"));
                            map.put("name", object.optString("note"));
                            notes.add(map);
                        }
                    }
                    JSONArray reminderArray = jsonObj.optJSONArray("reminder");
                    if (reminderArray != null) {
                        for (int i = 0; i < reminderArray.length(); i++) {
                            JSONObject object = reminderArray.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", object.optString("id"));
                            map.put("name", object.optString("note"));
                            map.put("reminder_at", object.optString("reminder_at"));
                            // Every reminder is also written to reminderDatabase with the same id,
                            // text and time.
                            reminderDatabase.addArticle(object.optString("id"), object.optString("note"), object.optString("reminder_at"));
                            reminders.add(map);
                        }
                    }

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // A new dialog is built on every fetch and kept in notesDialog, so the tasks that
            // change notes can close it before fetching again.
            notesDialog = new Dialog(GC_New_GutlessClubFragment.this);
            try {
                notesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
            }
            notesDialog.setContentView(R.layout.dialog_gc_create_new_notes);
            final LinearLayout layoutCreateNew = (LinearLayout) notesDialog.findViewById(R.id.layout_create_new);
            final ListView listView = (ListView) notesDialog.findViewById(R.id.list_of_data);
            final LinearLayout layoutNewNote = (LinearLayout) notesDialog.findViewById(R.id.layout_new_note);
            final CheckBox checkBox = (CheckBox) notesDialog.findViewById(R.id.checkbox);
            final LinearLayout layoutDateTime = (LinearLayout) notesDialog.findViewById(R.id.layout_date_time);
            final TextView tvDate = (TextView) notesDialog.findViewById(R.id.tv_date);
            final TextView tvTime = (TextView) notesDialog.findViewById(R.id.tv_time);
            final Button tvSave = (Button) notesDialog.findViewById(R.id.tv_save);
            final EditText edtNote = (EditText) notesDialog.findViewById(R.id.edt_note);
            Button tvClose = (Button) notesDialog.findViewById(R.id.tv_close);
            final TextView tvNotes = (TextView) notesDialog.findViewById(R.id.tv_notes);
            final TextView tvReminder = (TextView) notesDialog.findViewById(R.id.tv_reminder);


            // Every opening starts on the notes tab, whichever tab was chosen last time.
            noteMode = true;
            NoteReminderAdapter adapter = new NoteReminderAdapter(GC_New_GutlessClubFragment.this, notes);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

            // An empty list opens the new-note form straight away.
            if (notes.size() == 0) {
                layoutNewNote.setVisibility(View.VISIBLE);
            }
            tvNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switching tabs clears the form, swaps the highlight colors, points the list
                    // at notes or reminders and shows the reminder checkbox only on the reminders
                    // tab; noteMode is set before the adapter is built because getView reads it.
                    layoutNewNote.setVisibility(View.GONE);
                    edtNote.setText("");
                    tvNotes.setBackgroundColor(Color.parseColor("#cad83a"));
                    tvReminder.setBackgroundColor(Color.parseColor("#dfe58f"));
                    noteMode = true;
                    checkBox.setVisibility(View.GONE);
                    NoteReminderAdapter adapter = new NoteReminderAdapter(GC_New_GutlessClubFragment.this, notes);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    if (notes.size() == 0) {
                        layoutNewNote.setVisibility(View.VISIBLE);
                    }
                }
            });
            tvReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edtNote.setText("");
                    layoutNewNote.setVisibility(View.GONE);
                    tvNotes.setBackgroundColor(Color.parseColor("#dfe58f"));
                    tvReminder.setBackgroundColor(Color.parseColor("#cad83a"));
                    noteMode = false;
                    checkBox.setVisibility(View.VISIBLE);
                    NoteReminderAdapter adapter = new NoteReminderAdapter(GC_New_GutlessClubFragment.this, reminders);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    if (reminders.size() == 0) {
                        layoutNewNote.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The date and time fields appear only while the reminder checkbox is ticked.
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        layoutDateTime.setVisibility(View.VISIBLE);
                    } else {
                        layoutDateTime.setVisibility(View.GONE);
                    }
                }
            });
            // Create New only reveals the form; nothing is sent until Save.
            layoutCreateNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutNewNote.setVisibility(View.VISIBLE);
                }
            });
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notesDialog.dismiss();
                    // Closing also hides the form on the dismissed dialog.
                    layoutNewNote.setVisibility(View.GONE);
                }
            });

            tvDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap restarts the picker at today's date, not at the date already
                    // chosen.
                    final Calendar c = Calendar.getInstance();
                    pickYear = c.get(Calendar.YEAR);
                    pickMonth = c.get(Calendar.MONTH);
                    pickDay = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(GC_New_GutlessClubFragment.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
                                    // DatePicker months are zero-based, so month index 2 becomes
                                    // "03"; the result takes the yyyy-MM-dd shape that the save
                                    // handler parses.
                                    tvDate.setText(mYear + "-" + String.format("%02d", (mMonth + 1)) + "-" + String.format("%02d", mDay));
                                }
                            }, pickYear, pickMonth, pickDay);
                    datePickerDialog.show();
                }
            });
            tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Calendar c = Calendar.getInstance();
                    pickHour = c.get(Calendar.HOUR_OF_DAY);
                    pickMinute = c.get(Calendar.MINUTE);
                    // The false argument shows a 12-hour picker, but onTimeSet still receives an
                    // hour from 0 to 23.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(GC_New_GutlessClubFragment.this,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                      int minute) {
                                    // Hour and minute are joined without zero padding, so 9 and 5
                                    // give "9:5"; the HH:mm pattern in the save handler still
                                    // reads that as 09:05.
                                    tvTime.setText(hourOfDay + ":" + minute);
                                }
                            }, pickHour, pickMinute, false);
                    timePickerDialog.show();
                }
            });
            tvSave.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View view) {
                    // The type sent to the server follows the tab that is active when Save is
                    // tapped.
                    String mode = "";
                    if (noteMode) {
                        mode = "note";
                    } else {
                        mode = "reminder";
                    }
                    // An empty note is refused. Without the checkbox, the entry is saved with "0"
                    // as its reminder time and no alarm is scheduled.
                    if (!edtNote.getText().toString().equals("")) {
                        if (!checkBox.isChecked()) {
                            CreateGutlessNote task = new CreateGutlessNote(mode, Pref.getValue(GC_New_GutlessClubFragment.this, Constant.PREF_USERID, ""), edtNote.getText().toString(), "0");
                            task.execute();
                        } else {
                            // Both fields must have been picked, that is, they no longer read
                            // "Date" and "Time".
                            if (!tvDate.getText().toString().equals("Date") && !tvTime.getText().toString().equals("Time")) {
                                // Date and time are joined with a space into the yyyy-MM-dd HH:mm
                                // form that the pattern below expects.
                                String givenDateString = tvDate.getText().toString() + " " + tvTime.getText().toString();
                                Log.e("givenDateString ", givenDateString);
                                // If parsing fails, the time stays 0 and the alarm below is still
                                // set with that value.
                                long timeInMilliseconds = 0;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                try {
                                    Date mDate = sdf.parse(givenDateString);
                                    timeInMilliseconds = mDate.getTime();

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                Log.e("givenDateString1 ", timeInMilliseconds + "");
                                // The broadcast carries the note text and a fixed title; setExact
                                // with RTC_WAKEUP fires at that wall-clock time even while the
                                // device sleeps.
                                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Addressed to this app: an implicit broadcast no longer reaches a manifest receiver.
                                intent.setPackage(getPackageName());
                                intent.putExtra("name", "" + edtNote.getText().toString());
                                intent.putExtra("title", "Gutless Club Reminder");

                                // The request code is the reminder's minute, so each reminder time
                                // keeps its own alarm. setExact needs API 19, hence @RequiresApi.
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilliseconds, PendingIntent.getBroadcast(GC_New_GutlessClubFragment.this, (int) (timeInMilliseconds / 60000), intent, PendingIntent.FLAG_UPDATE_CURRENT));
                                // The server receives the joined date and time text, not the
                                // millisecond value used for the alarm.
                                CreateGutlessNote task = new CreateGutlessNote(mode, Pref.getValue(GC_New_GutlessClubFragment.this, Constant.PREF_USERID, ""), edtNote.getText().toString(), tvDate.getText().toString() + " " + tvTime.getText().toString());
                                task.execute();

                            } else {
                                Toast.makeText(GC_New_GutlessClubFragment.this, "Please select Date and Time.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(GC_New_GutlessClubFragment.this, "Please enter Note.", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            notesDialog.show();

        }
    }

    /**
     * Create New Gutless Club Note Or Reminder
     */
    public class CreateGutlessNote extends AsyncTask {

        ProgressDialog pDialog;
        String response, result = "";
        String userId = "", note = "", reminderAt = "", noteType = "";

        /**
         * noteType is "note" or "reminder"; reminderAt is "0" when there is no reminder, otherwise
         * the joined date and time text.
         */
        public CreateGutlessNote(String noteType, String userId, String note, String reminderAt) {
            this.userId = userId;
            this.reminderAt = reminderAt;
            this.note = note;
            this.noteType = noteType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This progress dialog is not set non-cancelable, unlike those of the other tasks.
            pDialog = new ProgressDialog(GC_New_GutlessClubFragment.this);
            pDialog.setMessage("Please Wait...");
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            newNotes.clear();
            newReminders.clear();
            String string = null;
            try {
                // note and reminderAt are URL-encoded so that commas, colons and braces cannot
                // break the hand-built object: "9:5" becomes "9%3A5" and a space becomes "+".
                // challenge_id is the static value from the club response.
                string = "{user_id:" + userId + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",note:" + URLEncoder.encode(note, "UTF-8") + ",reminder_at:" + URLEncoder.encode(reminderAt, "UTF-8") + ",challenge_id:" + challenge_id + ",type:" + noteType + "}?debug=0";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                // As in the other requests, a parse failure leaves url empty, so no request is
                // made and result stays "".
                url = Constant.GUTLESS_CREATE_NOTES + jsonObject.toString();
            } catch (Exception e) {
            }
            Log.e("CREATE_NOTES = ", "" + Constant.GUTLESS_CREATE_NOTES);

            HttpURLConnection conn = null;
            try {
                URL const_url = new URL(url);
                conn = (HttpURLConnection) const_url.openConnection();
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStrem = conn.getInputStream();
                    response = Utils.readStream(responseStrem);

                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject jsonObj = new JSONObject(response);
                    // The success field holds the message shown to the user; a missing or empty
                    // one is treated as failure in onPostExecute.
                    result = jsonObj.optString("success");

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // On success the old dialog closes, the server's message is toasted and the notes are
            // fetched again, which opens a new dialog that includes the saved entry; on failure
            // the dialog stays open with the typed text intact.
            if (!this.result.equals("") && !this.result.equals(null) && !this.result.equals("null")) {
                try {
                    // Guarded so that an exception from dismiss does not prevent the toast and the
                    // refetch.
                    notesDialog.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(GC_New_GutlessClubFragment.this, "" + this.result, Toast.LENGTH_SHORT).show();
                new getGutlessNotes(Pref.getValue(GC_New_GutlessClubFragment.this, Constant.PREF_USERID, "")).execute();
            } else {
                Toast.makeText(GC_New_GutlessClubFragment.this, "Something went to wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Delete Gutless Club Note Or Reminder
     */
    public class deleteNoteReminder extends AsyncTask {

        ProgressDialog pDialog;
        String response;
        String message = "Something went to wrong. Please try again.", noteId = "";


        /**
         * noteId is the server id from the tapped row's map.
         */
        public deleteNoteReminder(String noteId) {
            this.noteId = noteId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(GC_New_GutlessClubFragment.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Built with put, so org.json quotes each value itself, unlike the hand-written
            // strings of the club, notes and progress requests.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Pref.getValue(GC_New_GutlessClubFragment.this, Constant.PREF_USERID, ""));
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
                jsonObject.put("note_id", noteId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                url = Constant.GUTLESS_DELETE_NOTE_REMINDER + jsonObject.toString();
            } catch (Exception e) {
            }
            Log.e("DELETE_NOTE_REMINDER = ", "" + Constant.GUTLESS_DELETE_NOTE_REMINDER);

            HttpURLConnection conn = null;
            try {
                URL const_url = new URL(url);
                conn = (HttpURLConnection) const_url.openConnection();
                // This request uses 20-second timeouts, shorter than the 50 seconds of the fetch
                // tasks.
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStrem = conn.getInputStream();
                    response = Utils.readStream(responseStrem);

                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray friendsArray = jsonObj.optJSONArray("friends");
                    if (friendsArray != null) {
                        for (int i = 0; i < friendsArray.length(); i++) {
                            JSONObject friendsObject = friendsArray.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", friendsObject.optString("friend_id"));
                            map.put("name", friendsObject.optString("name"));
                            map.put("image", friendsObject.optString("photo_filename"));
                            friends.add(map);
                        }
                    }

                    JSONArray groupArray = jsonObj.optJSONArray("group");
                    if (groupArray != null) {
                        for (int i = 0; i < groupArray.length(); i++) {
                            JSONObject groupObject = groupArray.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", groupObject.optString("group_id"));
                            map.put("name", groupObject.optString("group_name"));
                            map.put("image", groupObject.optString("image_name"));
                            groups.add(map);
                        }
                    }

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Whatever the server answered, the dialog closes and, when online, the notes are
            // fetched again so the list shows the server's state after the delete; offline, a
            // toast appears and no dialog is reopened.
            pDialog.dismiss();
            notesDialog.dismiss();
            if (Utils.isNetworkAvailable(GC_New_GutlessClubFragment.this)) {
                new getGutlessNotes(Pref.getValue(GC_New_GutlessClubFragment.this, Constant.PREF_USERID, "")).execute();
            } else {
                Toast.makeText(GC_New_GutlessClubFragment.this, "No Internet.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Gutless Club Article Layout
     */
    public class Article_Adapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Context context;

        /**
         * DATA is topContent itself, so the page count follows that list.
         */
        private ArrayList<String> DATA;

        public Article_Adapter(Context context, ArrayList<String> DATA) {
            this.context = context;
            this.DATA = DATA;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {

            // One page per top content entry; the lengths of bottomContent and headingImages do
            // not affect the count.
            return DATA.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh when the pager asks for it, and destroyItem removes it
            // again.
            View imageLayout = inflater.inflate(R.layout.raw_gc_home_article, container, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_content_image);
            TextView tvContent = (TextView) imageLayout.findViewById(R.id.tv_content);
            TextView tvBottom = (TextView) imageLayout.findViewById(R.id.tv_content_bootom);
            try {
                // Page text is rendered as HTML with tappable links; a failure leaves the layout's
                // default text.
                tvContent.setText(Html.fromHtml(DATA.get(position)));
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {

            }
            try {
                // The try lets a shorter bottomContent leave the lower text unset instead of
                // failing the page.
                tvBottom.setText(Html.fromHtml(bottomContent.get(position)));
                tvBottom.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {

            }
            // headingImages is read at the same position without a guard, so it needs an entry for
            // every article position.
            if (!headingImages.get(position).equals(null) && !headingImages.get(position).equals("")) {
                Picasso.with(GC_New_GutlessClubFragment.this).load(headingImages.get(position).replace(" ", "%20")).fit().into(imageView);
            }
            // The inflated view is added to the pager and also returned as the page key.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page keys are the views themselves, as returned by instantiateItem.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Gutless Club Notes Adapter
     */
    public class NoteReminderAdapter extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> items;
        private LayoutInflater mInflater;

        public NoteReminderAdapter(Context mContext, ArrayList<HashMap<String, String>> entries) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = mContext;
            items = entries;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position >= 0 && position < getCount()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            try {
                if (items != null && position >= 0 && position < getCount()) {
                    // Ids that do not parse as an int give 0.
                    return Integer.parseInt(items.get(position).get("id"));
                }
            } catch (Exception e) {
            }
            return 0;
        }

        /**
         * Holds a row's views in its tag so recycled rows skip the findViewById lookups.
         */
        public class ViewHolder {
            TextView noteName;
            ImageView deleteButton;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.dialog_gc_note_text, parent, false);
                holder = new ViewHolder();
                holder.deleteButton = (ImageView) convertView
                        .findViewById(R.id.iv_delete_note);
                holder.noteName = (TextView) convertView.findViewById(R.id.tv_note_name);
                convertView.setTag(holder);
            } else {
                // A recycled row carries its holder in the tag.
                holder = (ViewHolder) convertView.getTag();

            }
            // noteMode is read at bind time, so reminder times appear only while the reminders tab
            // is active; a reminder then shows its text and, on the next line, its reminder_at
            // value.
            if (noteMode) {
                holder.noteName.setText(items.get(position).get("name"));
            } else if (!noteMode) {
                holder.noteName.setText(items.get(position).get("name") + "\n" + items.get(position).get("reminder_at"));
            }
            // The listener is replaced on each bind, so a recycled row acts on the item at its
            // current position.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(GC_New_GutlessClubFragment.this);

                    // Not cancelable, so the user must answer Yes or No.
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Alert");
                    alertDialog.setMessage("Are you sure want to delete ?");

                    alertDialog.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (Utils.isNetworkAvailable(GC_New_GutlessClubFragment.this)) {
                                        // Sends the server id of the item bound to this row;
                                        // offline, a toast appears and nothing is deleted.
                                        new deleteNoteReminder(items.get(position).get("id")).execute();
                                    } else {
                                        Toast.makeText(GC_New_GutlessClubFragment.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                    alertDialog.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = alertDialog.create();
                    try {
                        alert.show();
                    } catch (Exception e) {
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * Fetch Gutless Club Progress
     */
    class GutLessProgress extends AsyncTask {

        /**
         * Blocking progress dialog, dismissed when the progress data has been applied.
         */
        ProgressDialog pDialog;
        String response;
        String userId = "";

        public GutLessProgress(String userId) {
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(GC_New_GutlessClubFragment.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Cleared so each visit shows this response only, not the earlier ones appended.
            weekData.clear();
            dateLabels.clear();
            barEntries.clear();
            lineEntries.clear();
            String string = null;
            // The same lenient hand-built request object as the club fetch.
            string = "{user_id:" + userId + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                url = Constant.GUTLESS_CLUB_PROGRESS + jsonObject.toString();
            } catch (Exception e) {
            }
            Log.e("GUTLESS PROGRESS = ", "" + Constant.GUTLESS_CLUB_PROGRESS);

            HttpURLConnection conn = null;
            try {
                URL const_url = new URL(url);
                conn = (HttpURLConnection) const_url.openConnection();
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStrem = conn.getInputStream();
                    response = Utils.readStream(responseStrem);

                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject jsonObj = new JSONObject(response);
                    // Each optString gives "" for a missing key, so the views below keep their old
                    // text where the parse checks reject empty values.
                    activeSteps = jsonObj.optString("active_steps");
                    stepChallengeId = jsonObj.optString("step_challenge_id");
                    todaySteps = jsonObj.optString("today_steps");
                    dailyGoal = jsonObj.optString("daily_goal");
                    weeklySteps = jsonObj.optString("weekly_steps");
                    weeklyGoal = jsonObj.optString("weekly_goal");
                    progress = jsonObj.optString("progress");
                    weightMetricId = jsonObj.optString("weight_metric_id");
                    timeRemaining = jsonObj.optString("time_remaining");
                    viewAllScore = jsonObj.optString("view_all_score");
                    chartContent = jsonObj.optString("content");
                    weeklyStepsMetricId = jsonObj.optString("weekly_steps_metric_id");
                    stepsMetricId = jsonObj.optString("steps_metric_id");

                    // week_data supplies the ten cells of the week grid as strings, in order.
                    JSONArray weekArray = jsonObj.optJSONArray("week_data");
                    if (weekArray != null) {
                        for (int i = 0; i < weekArray.length(); i++) {
                            weekData.add(weekArray.optString(i));
                        }
                    }
                    // under carries a value and an over figure for each day. A numeric value gives
                    // a stacked bar, so value "1200" with over "300" stacks to a bar 1500 high; a
                    // null or empty value gives a flat zero bar, so every day keeps its x slot.
                    JSONArray valuesArray = jsonObj.optJSONArray("under");
                    if (valuesArray != null) {
                        for (int i = 0; i < valuesArray.length(); i++) {
                            JSONObject object = valuesArray.optJSONObject(i);
                            dateLabels.add(object.optString("date"));
                            if (!object.optString("value").equals("null") && !object.optString("value").equals("")) {
                                // x is the array index, matching dateLabels entry i.
                                barEntries.add(new BarEntry(i, new float[]{Float.parseFloat(object.optString("value")), Float.parseFloat(object.optString("over"))}));
                            } else {
                                barEntries.add(new BarEntry(i, 0f));
                            }
                        }
                    }
                    // bmrs supplies the line points at the same indexes, with 0 in place of
                    // missing values.
                    JSONArray bmrArray = jsonObj.optJSONArray("bmrs");
                    if (bmrArray != null) {
                        for (int i = 0; i < bmrArray.length(); i++) {
                            JSONObject object = bmrArray.optJSONObject(i);
                            if (!object.optString("value").equals("null") && !object.optString("value").equals("")) {
                                lineEntries.add(new Entry(i, Float.parseFloat(object.optString("value"))));
                            } else {
                                lineEntries.add(new Entry(i, 0f));
                            }
                        }
                    }

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // When any week data arrived, the first ten entries fill the ten week cells in order.
            if (weekData.size() > 0) {

                weekValue1.setText(weekData.get(0).toString());
                weekValue2.setText(weekData.get(1).toString());
                weekValue3.setText(weekData.get(2).toString());
                weekValue4.setText(weekData.get(3).toString());
                weekValue5.setText(weekData.get(4).toString());
                weekValue6.setText(weekData.get(5).toString());
                weekValue7.setText(weekData.get(6).toString());
                weekValue8.setText(weekData.get(7).toString());
                weekValue9.setText(weekData.get(8).toString());
                weekValue10.setText(weekData.get(9).toString());
            }
            // chartContent is rendered as HTML under the chart.
            tvChartDescription.setText(Html.fromHtml(chartContent));

            try {
                // The time bar shows time already used: time_remaining "30%" strips to 30 and the
                // bar animates to 70 over two seconds; a non-numeric value skips both the bar and
                // the text.
                ObjectAnimator anim = ObjectAnimator.ofInt(timeLeftBar, "progress", 100 - Integer.parseInt(timeRemaining.replace("%", "")));
                anim.setDuration(2000);
                anim.start();
                tvTimeLeftText.setText("Time left to goal " + timeRemaining.replace("%", "") + "%");
            } catch (Exception e) {
            }
            try {
                // progress "45%" animates the goal bar to 45 and shows "Progress to goal 45%"; a
                // non-numeric value skips both.
                ObjectAnimator animProgress = ObjectAnimator.ofInt(progressToGoalBar, "progress", Integer.parseInt(progress.replace("%", "")));
                animProgress.setDuration(2000);
                animProgress.start();
                tvProgressText.setText("Progress to goal " + progress.replace("%", "") + "%");
            } catch (Exception e) {
            }
            if (!weeklyGoal.equals(null) && !weeklyGoal.equals("")) {
                tvWeeklyGoal.setText("WEEKLY GOAL: " + weeklyGoal);
            }
            try {
                // Formatted with US grouping, so 12345 becomes "12,345"; text that is not an
                // integer leaves the previous value.
                tvWeeklyStep.setText("" + NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(weeklySteps)));
            } catch (Exception e) {

            }
            if (!dailyGoal.equals(null) && !dailyGoal.equals("")) {
                tvDailyGoal.setText("DAILY GOAL: " + dailyGoal);

            }
            try {
                tvTodaysStep.setText("" + NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(todaySteps)));
            } catch (Exception e) {

            }

            // An active_steps of "0" hides the sync table; any other value, "" included, shows it.
            if (activeSteps.equals("0")) {
                layoutSyncTable.setVisibility(View.GONE);
            } else {
                layoutSyncTable.setVisibility(View.VISIBLE);
            }
            // Bars are drawn first and then the line, so the line sits on top of the bars.
            dietChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                    CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
            });
            dietChart.setDrawBarShadow(false);
            dietChart.setDrawValueAboveBar(true);
            dietChart.getDescription().setEnabled(false);
            dietChart.setPinchZoom(true);
            dietChart.setDragEnabled(true);
            dietChart.setScaleXEnabled(true);

            dietChart.setDrawGridBackground(false);
            dietChart.setDoubleTapToZoomEnabled(false);

            dietChart.getAxisLeft().setDrawGridLines(false);
            dietChart.getXAxis().setDrawGridLines(false);

            dietChart.getAxisRight().setEnabled(true);
            dietChart.getAxisLeft().setEnabled(true);
            // Both axes animate over three seconds on every load of the progress panel.
            dietChart.animateXY(3000, 3000);
            dietChart.getLegend().setEnabled(false);

            XAxis xAxis = dietChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            // Granularity 1 keeps labels on whole x indexes, one per day entry.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The modulo wraps a value back into the list: with 7 labels, a value of 9
                    // shows label 2.
                    return dateLabels.get((int) value % dateLabels.size());
                }
            });
            xAxis.setDrawLabels(true);

            YAxis leftAxis = dietChart.getAxisLeft();
            leftAxis.enableGridDashedLine(0, 0, 0);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setDrawLimitLinesBehindData(false);
            // Keeps the left axis to a single label.
            leftAxis.setLabelCount(1, false);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setSpaceTop(15f);
            // Both y axes start at zero so bars and line share a baseline.
            leftAxis.setAxisMinimum(0f);

            YAxis rightAxis = dietChart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setSpaceTop(15f);
            rightAxis.setAxisMinimum(0f);
            // The right axis stays enabled for scaling, but its labels are hidden.
            rightAxis.setDrawLabels(false);
            try {
                // The marker appears when an entry is highlighted; the empty catch leaves the
                // chart without a marker if creating it fails.
                CustomMarkerView mv = new CustomMarkerView(GC_New_GutlessClubFragment.this, R.layout.raw_gc_marker);
                // set the marker to the chart
                dietChart.setMarker(mv);
            } catch (Exception e) {

            }
            CombinedData data = new CombinedData();

            // Line data is set first and bar data second; the combined getXMax covers both sets.
            data.setData(generateLineData());

            data.setData(generateBarData());

            // Seven days give x values 0 to 6; bars 0.45 wide reach 6.225, so a maximum of 6.25
            // keeps the last bar inside the axis.
            xAxis.setAxisMaximum(data.getXMax() + 0.25f);
            dietChart.setData(data);
            dietChart.invalidate();
            // Called after setData, so the limit applies to the loaded entries: at most 20 x units
            // are visible at once, and dragging shows the rest.
            dietChart.setVisibleXRangeMaximum(20f);

        }
    }

    class CustomMarkerView extends MarkerView {

        /**
         * Field initialisers run after super(context, layoutResource) returns, so these lookups
         * already see the inflated marker layout; the constructor body then styles them.
         */
        private TextView tvContent = (TextView) findViewById(R.id.tvContent);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            mainLayout.setBackgroundColor(Color.parseColor("#14355E"));
            tvContent.setTextColor(Color.WHITE);

            // this markerview only displays a textview
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // For a stacked bar the entry's y is the sum of its stack, so the marker shows value
            // plus over; for a line point it is the single value.
            tvContent.setText(e.getY() + " Calories"); // set the entry-value as the display text
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the marker left by half its width and up by its full height, which centres it
            // above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }


    /**
     * Share Steps Or Weight progress To Friends Or Groups
     */
    class shareToFriendOrGroups extends AsyncTask {
        /**
         * resultMessage keeps its error text unless a parsed response replaces it.
         */
        String friendIds, groupIds, response, shareText = "", resultMessage = "Error! Please Try Again.", errorMessage = "Something went to wrong. Please try again.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request and reads the flag along with todaySteps
            // or progress, both filled earlier by GutLessProgress.
            if (shareTodaySteps) {
                shareText = "Today steps " + todaySteps;
            } else {
                shareText = "My weight progress is " + progress + " percent";
            }
            // Ticked friends "12" and "40" join to "12,40"; a list with nothing ticked gives "".
            friendIds = TextUtils.join(",", selectedFriendIds);
            groupIds = TextUtils.join(",", selectedGroupIds);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only the keys go into the URL; the share itself travels in the form body below.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                url = Constant.SOCIAL_ADD_POST + jsonObject.toString();
            } catch (Exception e) {
            }
            Log.e("MENU_DETAILS = ", "" + Constant.SOCIAL_ADD_POST);

            HttpURLConnection conn = null;
            try {
                URL const_url = new URL(url);
                conn = (HttpURLConnection) const_url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                // Getting the output stream opens the connection, so the connect() call after the
                // body is written has no further effect.
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                // Constant.Social_challenge_id is the club's challenge, set by GutLessClubData.
                postParams.add(new BasicNameValuePair("challenge_id", Constant.Social_challenge_id));
                postParams.add(new BasicNameValuePair("friend_id", friendIds));
                postParams.add(new BasicNameValuePair("group_id", groupIds));
                postParams.add(new BasicNameValuePair("user_id", Pref.getValue(GC_New_GutlessClubFragment.this, Constant.PREF_USERID, "")));
                postParams.add(new BasicNameValuePair("text", shareText));
                os.writeBytes(Utils.getQuery(postParams));
                Log.e("JSON Input", postParams.toString());
                os.flush();
                os.close();
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStrem = conn.getInputStream();
                    response = Utils.readStream(responseStrem);

                }
                if (response != null) {
                    Log.e("server_response ", response);
                    JSONObject jsonObj = new JSONObject(response);
                    // The server's Message replaces the default text and is shown as the toast.
                    resultMessage = jsonObj.optString("Message");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // This task shows no progress dialog, so the toast is the only sign that the share has
            // finished.
            Toast.makeText(GC_New_GutlessClubFragment.this, resultMessage, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fetch All The Groups And Friends
     */
    class GetFriendsList extends AsyncTask {

        ProgressDialog pDialog;
        String response;
        String errorMessage = "Something went to wrong. Please try again.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(GC_New_GutlessClubFragment.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Cleared first, so a failed fetch leaves both lists empty and the dialog shows its
            // no-friends and no-groups text.
            friends.clear();
            groups.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Pref.getValue(GC_New_GutlessClubFragment.this, Constant.PREF_USERID, ""));
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                url = Constant.SOCIAL_CLUB_USER_FRIEND_GROUP + jsonObject.toString();
            } catch (Exception e) {
            }
            Log.e("MENU_DETAILS = ", "" + Constant.SOCIAL_CLUB_USER_FRIEND_GROUP);

            HttpURLConnection conn = null;
            try {
                URL const_url = new URL(url);
                conn = (HttpURLConnection) const_url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStrem = conn.getInputStream();
                    response = Utils.readStream(responseStrem);

                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray friendsArray = jsonObj.optJSONArray("friends");
                    if (friendsArray != null) {
                        for (int i = 0; i < friendsArray.length(); i++) {
                            JSONObject friendsObject = friendsArray.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // friend_id and group_id are both stored under "id", so both populate
                            // methods and both selection lists use one key.
                            map.put("id", friendsObject.optString("friend_id"));
                            map.put("name", friendsObject.optString("name"));
                            map.put("image", friendsObject.optString("photo_filename"));
                            friends.add(map);
                        }
                    }

                    JSONArray groupArray = jsonObj.optJSONArray("group");
                    if (groupArray != null) {
                        for (int i = 0; i < groupArray.length(); i++) {
                            JSONObject groupObject = groupArray.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", groupObject.optString("group_id"));
                            map.put("name", groupObject.optString("group_name"));
                            map.put("image", groupObject.optString("image_name"));
                            groups.add(map);
                        }
                    }

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Opens the share dialog whether or not the fetch succeeded, using whatever the lists
            // now hold.
            dialogFriendsList();
        }
    }
}
