/*
 * Drives the club activity end to end under Robolectric against the test backend, whose state
 * holds lists of JSON rows that tests seed with add and check with find and where. Each test
 * creates its own member with newMember, seeds rows such as steps, tracker answers, diet plans and
 * recipes, then opens the club with openClub. It taps through the Ui helpers and waits with until,
 * whose conditions return a value or null, or true or false. It then asserts on views, toasts,
 * dialogs, notifications, alarms and the rows the screens wrote back. Setup and checks share
 * static state: the Pref and SessionManager session, the offer flag, Constant's static fields and
 * the last controller kept in shown.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.type;
import static com.daltatix.VFitCi.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.OfferListActivity;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.SessionManager;

import com.daltatix.VFitCi.fragments.hbapp.healthsummary.HealthSummary_Matric_Details_Fragment;
import com.github.mikephil.charting.charts.CombinedChart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * The gutless club's jobs, for user 12 (a club member): the stored session is set as
 * LoginActivity stores it (Pref PREF_USERID/PREF_EMAIL/PREF_COMPANY_ID/PREF_SITE_ID, SessionManager
 * id/mail/company_id/site_id), and the club is started as PhysicalHealth starts it from its tile.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {

    @Before
    public void backendUp() {
        // Runs before every test so the backend is up before any screen loads. The helpers below
        // reach the same backend through this call.
        backend();
    }

    /** Lets the screens' background loads end inside the test that started them, not in the next one. */
    @org.junit.After
    public void settle() {
        com.daltatix.VFitCi.Ui.settle();
    }

    /** The club that openClub opened last. */
    static org.robolectric.android.controller.ActivityController<GC_New_GutlessClubFragment> shown;

    /** Opens the club as the Gutless Club tile does for a registered user, with the offers already seen. */
    static GC_New_GutlessClubFragment openClub(String userId) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The email comes from the user's backend row, so openClub needs a user that newMember or
        // the seed data already put there.
        String email = backend().state.find("users", "id", userId).getString("email");
        // The same four values go into both Pref and SessionManager, mirroring the login's two
        // stores. Company 182 and site 5 match the rows newMember writes.
        Pref.setValue(app, Constant.PREF_USERID, userId);
        Pref.setValue(app, Constant.PREF_EMAIL, email);
        Pref.setValue(app, Constant.PREF_COMPANY_ID, "182");
        Pref.setValue(app, Constant.PREF_SITE_ID, "5");
        SessionManager.setUserSession(app, SessionManager.id, userId);
        SessionManager.setUserSession(app, SessionManager.mail, email);
        SessionManager.setUserSession(app, SessionManager.company_id, "182");
        SessionManager.setUserSession(app, SessionManager.site_id, "5");
        // Marks the offers as seen only when the flag is empty, so a test that cleared it first
        // still controls it and an existing value is left alone.
        if (Pref.getValue(app, Constant.OFFER_SCREEN, "").isEmpty()) Pref.setValue(app, Constant.OFFER_SCREEN, "1");
        // The controller is kept in the static shown so a test can later pause and resume this
        // same club, as the photo upload test does.
        shown = Robolectric.buildActivity(GC_New_GutlessClubFragment.class, new Intent(app, GC_New_GutlessClubFragment.class)).setup();
        GC_New_GutlessClubFragment club = shown.get();
        // The visible progress tab is taken as the sign that the home screen has been built; tests
        // tap from there.
        until("the club's home", () -> club.findViewById(R.id.gc_layout_progress).getVisibility() == View.VISIBLE);
        return club;
    }

    /** The shown text view whose text contains this part, or null. */
    static TextView shows(View root, String part) {
        // An invisible view hides its whole subtree, so the search stops there instead of
        // descending into its children.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Matches by substring and returns the first hit in depth-first child order. For example,
        // "Week 2" would match a title such as "Week 2: Fibre".
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = shows(((android.view.ViewGroup) root).getChildAt(i), part);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void clubHomeShowsIntroArticlesBadgesAndOffersOnTheFirstVisit() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Clearing the flag makes this a first visit, so building the activity must start the
        // offer list.
        Pref.setValue(app, Constant.OFFER_SCREEN, "");
        String me = newMember();
        // One unread social activity and one unread message for this member should make both home
        // counters read 1.
        backend().state.add("social_activity", row("owner_id", me, "user_id", "13", "read", "0"));
        backend().state.add("messages", row("from_user", "13", "to_user", me, "subject", "Welcome", "read", "0"));
        // Only the user id is set because this visit skips openClub in order to watch the offers
        // start during setup.
        Pref.setValue(app, Constant.PREF_USERID, me);
        GC_New_GutlessClubFragment club = Robolectric.buildActivity(GC_New_GutlessClubFragment.class,
                new Intent(app, GC_New_GutlessClubFragment.class)).setup().get();
        // getNextStartedActivity pops the recorded start, so the later assertNull sees only starts
        // made after this point.
        Intent offers = shadowOf(app).getNextStartedActivity();
        assertEquals(OfferListActivity.class.getName(), offers.getComponent().getClassName());
        until("the intro", () -> ((TextView) club.findViewById(R.id.tv_gc_my_program)).getText().toString().startsWith("Gutless Club"));
        ViewPager pager = club.findViewById(R.id.viewpager_article);
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(shows(pager, "Week 2: Fibre"));
        assertEquals("1", shown(club, R.id.tv_total_socialcount));
        assertEquals("1", shown(club, R.id.tv_total_msgcount));

        // A second visit through openClub must not start the offers again now that the flag is
        // set.
        openClub(me);
        assertNull("offers only on the first visit", shadowOf(app).getNextStartedActivity());
    }

    /** A new club member (a fresh user in the club's challenge 31, 90 to 80 kg, bmr 1800), so each test has its own data. */
    static String newMember() throws Exception {
        // The nanoTime in the email keeps each user unique in a backend that all tests share. The
        // backend gives the row an id, which is returned below.
        JSONObject user = backend().state.add("users", new JSONObject().put("email", "m" + System.nanoTime() + "@example.com")
                .put("first_name", "Max").put("last_name", "Lind").put("company_id", "182").put("site_id", "5"));
        backend().state.add("gutless_members", new JSONObject().put("user_id", user.getString("id")));
        // These figures drive the progress screen. Start 90 and goal 80 give the progress
        // percentage, bmr 1800 gives the diet chart's line and the planner's calorie budget, and
        // the device is what the steps screen names after a sync.
        backend().state.add("club_members", row("user_id", user.getString("id"), "challenge_id", "31", "user_access", "1",
                "start_weight", "90", "goal_weight", "80", "bmr", "1800", "device", "Fitbit"));
        return user.getString("id");
    }

    /** How many rows of the backend's list hold that value. */
    static int rows(String list, String key, String value) {
        try {
            // optString gives an empty string for a missing key, so rows without the key never
            // match a non-empty value.
            return backend().state.where(list, r -> r.optString(key).equals(value)).size();
        } catch (org.json.JSONException e) {
            // Wrapped as unchecked so the until conditions that call rows need not handle
            // JSONException.
            throw new IllegalStateException(e);
        }
    }

    static JSONObject row(String... keysAndValues) throws Exception {
        JSONObject row = new JSONObject();
        // Keys and values alternate. An odd count leaves the last key without a value, and
        // keysAndValues[i + 1] then throws.
        for (int i = 0; i < keysAndValues.length; i += 2) row.put(keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    /** A day's tracker answers as the survey save keeps them: weight, then question/points pairs. */
    static void answers(String user, String date, String weight, String... habits) throws Exception {
        // The weight is stored as a one-element array under question 769 with type 1. Each habit
        // is a plain string answer with type 9. answer() below reads both shapes.
        JSONArray data = new JSONArray().put(row("questionid", "769", "questn_type", "1").put("answer", new JSONArray().put(weight)));
        for (int i = 0; i < habits.length; i += 2) data.put(row("questionid", habits[i], "questn_type", "9", "answer", habits[i + 1]));
        // Every day is saved for survey 52 in challenge 31, the challenge newMember enrols the
        // member in.
        backend().state.add("survey_answers", row("user_id", user, "survey_id", "52", "challenge_id", "31", "date", date).put("data", data));
    }

    /** The tracker answer that the backend keeps for that user, day and question. */
    static String answer(String user, LocalDate day, String question) throws Exception {
        // Dates are compared as ISO strings, the yyyy-MM-dd form that LocalDate.toString gives and
        // that the tests store.
        for (JSONObject saved : backend().state.where("survey_answers", a -> a.optString("user_id").equals(user) && a.optString("date").equals(day.toString()))) {
            JSONArray data = saved.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject a = data.getJSONObject(i);
                // The first matching question wins. An array answer yields its first element, a
                // plain answer its string, and null is returned when no saved day has the
                // question.
                if (a.optString("questionid").equals(question)) return a.optJSONArray("answer") != null ? a.getJSONArray("answer").getString(0) : a.getString("answer");
            }
        }
        return null;
    }

    /**
     * Cells for ten weeks of the challenge, indexed by week number from zero.
     */
    static final int[] WEEK_CELLS = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9, R.id.tv_10};

    static String shown(android.app.Activity activity, int id) {
        // The id must name a TextView present in the activity's current hierarchy; otherwise the
        // cast or getText fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void progressShowsStepsGoalsWeightWeeksAndCaloriesAfreshOnEachVisit() throws Exception {
        String me = newMember();
        LocalDate today = LocalDate.now();
        // Parameter 5 with 4321 steps today, shown on screen with grouping as 4,321.
        backend().state.add("challenge_steps", row("user_id", me, "challenge_id", "31", "date", today.toString(), "challenge_parameter_id", "5", "raw_value", "4321"));
        // Yesterday 88 kg and today 85 kg give the 3 kg drop that the week cell's points count.
        answers(me, today.minusDays(1).toString(), "88");
        answers(me, today.toString(), "85", "775", "5");
        // Two portions of item 101 today. Each portion is 350 calories (see the planner test), so
        // the chart's last bar reads 700.
        backend().state.add("diet_plans", row("user_id", me, "date", today.toString(), "option_id", "1", "item_id", "101", "multiple", "2"));
        GC_New_GutlessClubFragment club = openClub(me);
        // The progress tab loads its figures from the backend. The second tap below proves it
        // reloads by picking up a new steps row.
        tap(root(club), R.id.gc_layout_progress);
        until("today's steps", () -> shown(club, R.id.tv_todays_step).equals("4,321"));
        // The daily goal of 10000 is also the Target that the steps histories show.
        assertEquals("DAILY GOAL: 10000", shown(club, R.id.tv_daily_goal));
        // Start 90, goal 80, latest 85: (90 - 85) / (90 - 80) = 50%.
        assertEquals("Progress to goal 50%", shown(club, R.id.tv_progress_text));
        assertTrue(shown(club, R.id.tv_timeleft_text).startsWith("Time left to goal "));
        // a 3 kg drop is 7 points, and 5 glasses of water 5 more, in this week of the challenge
        assertEquals("12", shown(club, WEEK_CELLS[(int) (ChronoUnit.DAYS.between(LocalDate.parse("2026-11-30"), today) / 7)]));
        CombinedChart chart = club.findViewById(R.id.gc_diet_chart);
        assertEquals(7, chart.getData().getBarData().getEntryCount());
        // Index 6 is the seventh and last bar, today's: 2 portions × 350 = 700.
        assertEquals(700f, chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0.1f);
        // The line's value of 1800 is the bmr from newMember's club row.
        assertEquals(1800f, chart.getData().getLineData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0.1f);

        // A second row today with parameter 9 adds 1000, so today's total becomes 4321 + 1000 =
        // 5321. Today's steps are summed across parameter ids.
        backend().state.add("challenge_steps", row("user_id", me, "challenge_id", "31", "date", today.toString(), "challenge_parameter_id", "9", "raw_value", "1000"));
        tap(root(club), R.id.gc_layout_progress);
        until("the new steps", () -> shown(club, R.id.tv_todays_step).equals("5,321"));
        // Still seven bars after the reload, so the chart's data is replaced rather than appended.
        assertEquals(7, chart.getData().getBarData().getEntryCount());
    }

    @Test
    public void weightAndStepsLinksOpenEachMetricsHistory() throws Exception {
        // the tracker's weights, and steps today and yesterday (in this week unless today is a Monday)
        String me = newMember();
        LocalDate today = LocalDate.now();
        answers(me, today.minusDays(1).toString(), "88");
        answers(me, today.toString(), "85");
        backend().state.add("challenge_steps", row("user_id", me, "challenge_id", "31", "date", today.toString(), "challenge_parameter_id", "5", "raw_value", "4321"));
        backend().state.add("challenge_steps", row("user_id", me, "challenge_id", "31", "date", today.minusDays(1).toString(), "challenge_parameter_id", "5", "raw_value", "1000"));
        // The weekly total counts yesterday only when it lies in the same Monday-started week:
        // 4321 alone on a Monday, otherwise 4321 + 1000.
        String week = today.getDayOfWeek() == java.time.DayOfWeek.MONDAY ? "4321" : "5321";
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_progress);
        // Also waits for the progress dialog to close, so the links are tapped only after the
        // screen's load has ended.
        until("the progress", () -> shown(club, R.id.tv_daily_goal).equals("DAILY GOAL: 10000") && settled());
        int[] links = {R.id.tv_weight_seeall, R.id.layout_daily_steps, R.id.layout_weekly_steps, R.id.tv_see_all_todayStep};
        // Each row holds the metric id, title, last value and target text for the link at the same
        // index. The fourth link opens daily steps again, like the second.
        String[][] metrics = {{"61", "Weight", "85", "Target = 80"}, {"62", "Daily Steps", "4321", "Target = 10000"},
                {"63", "Weekly Steps", week, "Target = 70000"}, {"62", "Daily Steps", "4321", "Target = 10000"}};
        for (int i = 0; i < links.length; i++) {
            tap(root(club), links[i]);
            until("the metric's history", () -> club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment) instanceof HealthSummary_Matric_Details_Fragment);
            // The chosen metric's id and title are passed through static fields of Constant, which
            // are read here as soon as the details screen appears.
            assertEquals(metrics[i][0], Constant.SELECT_SUMMARY_METRICID);
            assertEquals(metrics[i][1], Constant.HEALTH_SUMMARY_METRIC_Text);
            until("the history loaded", ClubJobsTest::settled);
            String[] metric = metrics[i];
            // The target text appears once the history's figures are drawn; only then is the last
            // score read.
            until("its figures", () -> text(root(club), metric[3]) != null);
            assertEquals(metric[2], shown(club, R.id.tv_matric_last_score));
            // Going back pops the details fragment. Without this, the next turn's wait would pass
            // at once on the stale fragment.
            club.onBackPressed();
            until("back on the club", () -> club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment) == null);
        }
    }

    /** Whether the last progress dialog is gone (the screen's load has finished). */
    static boolean settled() {
        // Only the latest dialog is checked. When there is no dialog at all, or it is not a
        // progress dialog, the screen counts as settled.
        Dialog d = ShadowDialog.getLatestDialog();
        return !(d instanceof android.app.ProgressDialog) || !d.isShowing();
    }

    static Dialog notesDialog(GC_New_GutlessClubFragment club) {
        // Scans from the newest dialog down and returns the first one that is showing and holds
        // the note field. A null result keeps until waiting.
        return until("the notes dialog", () -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && d.findViewById(R.id.edt_note) != null) return d;
            }
            return null;
        });
    }

    @Test
    public void notesAndRemindersAreListedAddedWithTheirAlarmAndDeleted() throws Exception {
        String me = newMember();
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.iv_notify_pin);
        Dialog dialog = notesDialog(club);
        // Saving with an empty note is refused with a toast before anything is sent.
        tap(dialog.getWindow().getDecorView(), R.id.tv_save);
        assertEquals("Please enter Note.", ShadowToast.getTextOfLatestToast());
        type(dialog.getWindow().getDecorView(), R.id.edt_note, "Buy oats, milk");
        tap(dialog.getWindow().getDecorView(), R.id.tv_save);
        until("the saved note", () -> "Note saved.".equals(ShadowToast.getTextOfLatestToast()));
        // After a save the list returns in a new dialog, so the wait wants a dialog other than the
        // first one whose list holds exactly the one note.
        Dialog again = until("the reloaded list", () -> {
            Dialog d = notesDialog(club);
            return d != dialog && ((ListView) d.findViewById(R.id.list_of_data)).getCount() == 1 ? d : null;
        });
        View list = again.getWindow().getDecorView();

        // Switches to the reminders tab, then opens the form for a new entry.
        tap(list, R.id.tv_reminder);
        tap(list, R.id.layout_create_new);
        type(list, R.id.edt_note, "Weigh in");
        ((CheckBox) again.findViewById(R.id.checkbox)).setChecked(true);
        tap(list, R.id.tv_save);
        // Checking the reminder box makes date and time required, and the save stops at this toast
        // until they are set.
        assertEquals("Please select Date and Time.", ShadowToast.getTextOfLatestToast());
        // Tomorrow, so the scheduled alarm lies in the future.
        String day = LocalDate.now().plusDays(1).toString();
        ((TextView) again.findViewById(R.id.tv_date)).setText(day);
        ((TextView) again.findViewById(R.id.tv_time)).setText("9:5");
        tap(list, R.id.tv_save);
        until("the saved reminder", () -> "Reminder saved.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = backend().state.find("club_notes", "note", "Weigh in");
        // The reminder time is stored exactly as typed, 9:5, without zero padding.
        assertEquals(day + " 9:5", saved.getString("reminder_at"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) club.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm fires at the stored day and time read as 09:05:00 in the default time zone.
        // Timestamp.valueOf needs the padded form, hence the rewritten time.
        assertEquals(java.sql.Timestamp.valueOf(day + " 09:05:00").getTime(), alarm.triggerAtTime);
        // the alarm's broadcast posts the reminder, whose tap opens the club
        alarm.operation.send();
        // Runs what the sent broadcast queued on the main looper, so the notification exists
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.NotificationManager notifications = (android.app.NotificationManager) club.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Weigh in", shadowOf(shown).getContentText().toString());
        // The notification's tap must open the club; it is the last of the intents saved in its
        // pending intent.
        assertEquals(GC_New_GutlessClubFragment.class.getName(), shadowOf(shown.contentIntent).getSavedIntents()[shadowOf(shown.contentIntent).getSavedIntents().length - 1].getComponent().getClassName());

        // Looked up again because saving replaced the dialog that was used above.
        Dialog withReminder = notesDialog(club);
        tap(withReminder.getWindow().getDecorView(), R.id.tv_reminder);
        ListView reminders = withReminder.findViewById(R.id.list_of_data);
        // Waits until the list has laid out its single reminder row, then taps that row's delete
        // icon.
        until("the reminder row", () -> reminders.getChildCount() == 1);
        tap(reminders.getChildAt(0), R.id.iv_delete_note);
        android.support.v7.app.AlertDialog sure = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the delete removes only the reminder; the plain note saved first must
        // survive.
        sure.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until("the reminder gone", () -> rows("club_notes", "note", "Weigh in") == 0);
        assertNotNull(backend().state.find("club_notes", "note", "Buy oats, milk"));
    }

    @Test
    public void todaysStepsAreSharedWithTheChosenFriendIntoTheClubsFeed() throws Exception {
        String me = newMember();
        // An accepted friendship (status 1) with user 12, who is then listed in the share picker.
        backend().state.add("social_friends", row("user_id", me, "friend_id", "12", "status", "1"));
        backend().state.add("challenge_steps", row("user_id", me, "challenge_id", "31", "date", LocalDate.now().toString(), "challenge_parameter_id", "5", "raw_value", "2345"));
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_progress);
        until("today's steps", () -> shown(club, R.id.tv_todays_step).equals("2,345"));
        tap(root(club), R.id.layout_share_today_steps);
        Dialog picker = until("the friends", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btn_share) != null ? d : null;
        });
        View view = picker.getWindow().getDecorView();
        // The member belongs to no groups, so the picker shows its empty text and lists friends
        // only.
        assertNotNull(text(view, "No groups found"));
        tap(view, R.id.btn_share);
        // Sharing with nobody chosen is refused before anything is sent.
        assertEquals("Please Select Friends Or Group For Share", ShadowToast.getTextOfLatestToast());
        // The friend is chosen by the name the picker shows for user 12.
        tap(view, "Jane Doe");
        tap(view, R.id.btn_share);
        until("the server's answer", () -> "Post shared successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The post's text carries the raw step count without grouping, unlike the 2,345 on screen.
        // The challenge id comes from the member's club row and the friend ids from the pick.
        JSONObject post = backend().state.find("social_posts", "text", "Today steps 2345");
        assertEquals(me, post.getString("user_id"));
        assertEquals("31", post.getString("challenge_id"));
        assertEquals("12", post.getString("friend_ids"));
    }

    @Test
    public void bottomTabsAndMoreEntriesOpenTheirScreens() throws Exception {
        GC_New_GutlessClubFragment club = openClub(newMember());
        View more = club.findViewById(R.id.layout_menu);
        // The More tab reveals the menu layout, and choosing any entry must hide it again.
        tap(root(club), R.id.gc_layout_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Each pair is a menu entry and the fragment class it must put into my_dynamic_fragment.
        Object[][] entries = {
                {R.id.gc_layout_enter_data, GC_GutlessTrackerFragment.class},
                {R.id.gc_layout_menu_planner, GC_MealPlannerFragment.class},
                {R.id.layout_gc_messages, com.daltatix.VFitCi.fragments.MessageFragment.class},
                {R.id.tv_sync_steps_menu, GC_MovementFragment.class},
                {R.id.tv_view_all_score, GC_Progress_Score_ViewAll.class},
                {R.id.tv_setting, GC_SettingsFragment.class},
                {R.id.tv_leaderboard, com.daltatix.VFitCi.fragments.hbapp.WebviewFragment.class},
                {R.id.tv_food_diary, com.daltatix.VFitCi.fragments.hbapp.fooddiary.FoodDiaryFragment.class},
                {R.id.tv_my_menu, GC_MyMenuFragment.class},
                {R.id.tv_shopping_list, GC_ShoppingListFragment.class}};
        for (Object[] entry : entries) {
            // The menu is reopened on every turn because the previous entry closed it.
            tap(root(club), R.id.gc_layout_more);
            tap(root(club), (Integer) entry[0]);
            assertEquals(View.GONE, more.getVisibility());
            until(((Class<?>) entry[1]).getSimpleName(), () -> ((Class<?>) entry[1]).isInstance(club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment)));
            assertEquals(View.VISIBLE, club.findViewById(R.id.my_dynamic_fragment).getVisibility());
            // Waits for the screen's own load before going back, so that load ends inside this
            // test.
            until("its load", ClubJobsTest::settled);
            club.onBackPressed();
            until("back on the club", () -> club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment) == null);
        }
        // The podcast entry starts an activity instead of a fragment and marks, in the "from"
        // extra, that it came from the club.
        tap(root(club), R.id.tv_podcast_menu);
        Intent podcast = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.daltatix.VFitCi.fragments.hbapp.podcast.PodcastLandingPageFragment", podcast.getComponent().getClassName());
        assertEquals("gc", podcast.getStringExtra("from"));
        // the social club is left open: its pictures arrive after the screen opened
        tap(root(club), R.id.layout_social_club);
        until("the social club", () -> club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment)
                instanceof com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.GC_SocialClubFragment);
        // Opening the social club sets the static social challenge id to the member's challenge,
        // 31.
        assertEquals("31", Constant.Social_challenge_id);
        // Exit finishes the whole club activity.
        tap(root(club), R.id.tv_exit_gc);
        assertTrue(club.isFinishing());
    }

    /** The page that the backend serves at that address. */
    static String page(String url) throws Exception {
        // Reads the whole response and decodes it as UTF-8. Try-with-resources closes the stream
        // even when reading fails.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void leaderboardAndSettingsOpenTheChallengesWebPagesSignedIn() throws Exception {
        String me = newMember();
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.tv_leaderboard);
        // Walks the fragment's views for its WebView. Null, before the fragment or its view
        // exists, keeps waiting.
        android.webkit.WebView board = until("the leaderboard", () -> {
            android.support.v4.app.Fragment f = club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment);
            return f == null || f.getView() == null ? null : (android.webkit.WebView) findWeb(f.getView());
        });
        // Robolectric's WebView does not render, so the last loaded address is fetched again here
        // and its content is checked.
        String boardPage = page(until("its address", () -> shadowOf(board).getLastLoadedUrl()));
        // page() sends nothing but the address, so "Signed in" shows that the address itself
        // identifies the member and challenge 31.
        assertTrue(boardPage, boardPage.contains("<h1>ind leaderboard 31</h1>") && boardPage.contains("Signed in as Max Lind"));
        // Leaves the leaderboard before the settings entry is tapped.
        club.onBackPressed();
        tap(root(club), R.id.tv_setting);
        android.webkit.WebView settings = until("the settings", () -> {
            android.support.v4.app.Fragment f = club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment);
            return f instanceof GC_SettingsFragment && f.getView() != null ? (android.webkit.WebView) findWeb(f.getView()) : null;
        });
        assertTrue(page(shadowOf(settings).getLastLoadedUrl()).contains("<h1>Admin GutlessSpring</h1>"));
    }

    static View findWeb(View root) {
        // Depth first, returning the first WebView found. Unlike shows, it ignores visibility.
        if (root instanceof android.webkit.WebView) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findWeb(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void habitTrackerScoresTheDaySubmitsItAndShowsItOnReturn() throws Exception {
        String me = newMember();
        LocalDate today = LocalDate.now();
        // Yesterday's 88 kg is the weight that today's entry is compared against for points.
        answers(me, today.minusDays(1).toString(), "88");
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_enter_data);
        // Waits for the ten habit rows and the end of the load. The first row holds the weight
        // field and the second is the water row.
        android.widget.LinearLayout rows = until("the ten habit rows", () -> {
            View r = club.findViewById(R.id.layout_activity);
            return r != null && ((android.view.ViewGroup) r).getChildCount() == 10 && settled() ? (android.widget.LinearLayout) r : null;
        });
        // The forward arrow stays disabled while today is shown.
        assertTrue("no days after today", !club.findViewById(R.id.iv_right).isEnabled());
        type(rows.getChildAt(0), R.id.edt_enter_data, "87.5");
        tap(rows.getChildAt(1), R.id.layout_four);
        // half a kilo under yesterday's 88 is 5 points, and the water row's fourth box 3 more
        assertEquals("8", shown(club, R.id.tv_points));
        // Submitting saves the day's answers, then shows the template with the day's points.
        tap(root(club), R.id.tv_sub_todays_entry);
        until("the saved entry", () -> club.findViewById(R.id.layout_template).getVisibility() == View.VISIBLE);
        // The weight is saved under question 769 exactly as typed.
        assertEquals("87.5", answer(me, today, "769"));
        android.webkit.WebView template = club.findViewById(R.id.webview_for_survey);
        assertEquals(View.VISIBLE, template.getVisibility());
        // The template is loaded as HTML data, so its text is read from the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(template).getLastLoadDataWithBaseURL().data.contains("Points for " + today + ": 8"));

        tap(root(club), R.id.iv_left);
        // Going back a day loads yesterday's saved answers into the same rows container, which is
        // reused rather than rebuilt.
        until("yesterday", () -> settled() && ((TextView) rows.getChildAt(0).findViewById(R.id.edt_enter_data)).getText().toString().equals("88"));
        tap(root(club), R.id.iv_right);
        until("today again", () -> settled() && ((TextView) rows.getChildAt(0).findViewById(R.id.edt_enter_data)).getText().toString().equals("87.5"));
        // Returning to today shows its saved answers and recomputes the same 8 points.
        assertEquals("8", shown(club, R.id.tv_points));
    }

    /** The planner's row that shows this meal. */
    static View mealRow(View root, String meal) {
        // Returns the parent of the text view with the meal's name, so the row's other controls
        // are found from there.
        return (View) until(meal, () -> text(root, meal)).getParent();
    }

    @Test
    public void mealPlannerPortionsReuseDeleteAndSaveTheDay() throws Exception {
        String me = newMember();
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        // Today has one portion of item 101 in slot 1. Yesterday has item 103 in slot 2, for the
        // reuse step.
        backend().state.add("diet_plans", row("user_id", me, "date", today.toString(), "option_id", "1", "item_id", "101", "multiple", "1"));
        backend().state.add("diet_plans", row("user_id", me, "date", yesterday.toString(), "option_id", "2", "item_id", "103", "multiple", "1"));
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_menu_planner);
        View porridge = mealRow(root(club), "Oat porridge");
        until("the day's plan", ClubJobsTest::settled);
        // The bmr of 1800 minus one porridge portion of 350 leaves 1450.
        assertEquals("1450", shown(club, R.id.tv_calories_left));
        ((android.widget.Spinner) porridge.findViewById(R.id.spn_multiple)).setSelection(1);
        // The spinner's listener runs through the main looper, so it is idled before the totals
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("700 Cals", ((TextView) porridge.findViewById(R.id.tv_item_calories)).getText().toString());
        // Position 1 means two portions, 700 calories, leaving 1800 - 700 = 1100.
        assertEquals("1100", shown(club, R.id.tv_calories_left));

        // Reuse copies a chosen day's plan onto today. The calendar is paged back first when
        // yesterday falls in the previous month.
        tap(root(club), R.id.layout_reuse);
        View calendar = club.findViewById(R.id.calendarView);
        if (yesterday.getMonthValue() != today.getMonthValue()) tap(calendar, "<");
        tap(calendar, String.valueOf(yesterday.getDayOfMonth()));
        mealRow(root(club), "Lentil soup");
        until("the reused plan", ClubJobsTest::settled);
        // Two porridge portions plus the lentil soup leave 680, so the soup counts 1800 - 700 -
        // 680 = 420.
        assertEquals("680", shown(club, R.id.tv_calories_left));

        tap(mealRow(root(club), "Oat porridge"), R.id.layout_delete);
        // The negative button cancels, so the porridge must still be listed.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(text(root(club), "Oat porridge"));
        tap(mealRow(root(club), "Oat porridge"), R.id.layout_delete);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until("the porridge gone", () -> text(root(club), "Oat porridge") == null);
        // With the porridge gone only the soup counts: 1800 - 420 = 1380.
        assertEquals("1380", shown(club, R.id.tv_calories_left));

        tap(root(club), R.id.tv_save_todays_menu);
        until("the save", () -> "Data saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The save leaves exactly one row for today, the reused soup in slot 2. The porridge row
        // is gone, so saving replaces the day's rows.
        java.util.List<JSONObject> saved = backend().state.where("diet_plans", p -> p.optString("user_id").equals(me) && p.optString("date").equals(today.toString()));
        assertEquals(1, saved.size());
        assertEquals("103", saved.get(0).getString("item_id"));
        assertEquals("2", saved.get(0).getString("option_id"));
    }

    /** The nearest view around the shown text that holds a view of that id (a row's or a slot's button). */
    static View around(View root, String shown, int id) {
        // Climbs from the text view through its parents until one contains the id, then returns
        // that nearest match. It fails if no ancestor holds one.
        View view = until(shown, () -> text(root, shown));
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    static void pick(View row, int spinner, int position) {
        ((android.widget.Spinner) row.findViewById(spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void addMealListsFiltersSearchesAndAddsToTheSlot() throws Exception {
        String me = newMember();
        // A plan from three days ago makes porridge the member's only recent meal and leaves
        // today's budget untouched.
        backend().state.add("diet_plans", row("user_id", me, "date", LocalDate.now().minusDays(3).toString(), "option_id", "1", "item_id", "101", "multiple", "1"));
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_menu_planner);
        until("the planner", () -> text(root(club), "Breakfast") != null && settled());
        // Opens the add screen for the breakfast slot through the add button nearest the Breakfast
        // label.
        around(root(club), "Breakfast", R.id.layout_add_new_food).performClick();
        View items = until("the breakfast meals", () -> {
            View list = club.findViewById(R.id.list_of_menuItems);
            return list != null && ((android.view.ViewGroup) list).getChildCount() == 2 && settled() ? list : null;
        });
        assertEquals("Breakfast", shown(club, R.id.tv_title));
        View filter = ((android.view.ViewGroup) club.findViewById(R.id.layout_dynamic_filter)).getChildAt(0);
        // Adding another filter row while the first is still empty is refused.
        tap(filter, R.id.layout_add_another);
        assertEquals("Please enter all data.", ShadowToast.getTextOfLatestToast());
        pick(filter, R.id.spn_filter_first, 1);
        pick(filter, R.id.spn_filter_second, 3);
        type(filter, R.id.edt_enter_data, "320");
        tap(root(club), R.id.tv_apply_filter);
        // Applying the filter shrinks the same list view in place, from two rows to one.
        assertEquals(1, ((android.view.ViewGroup) items).getChildCount());
        assertNotNull(text(items, "Boiled eggs on toast"));
        tap(root(club), R.id.tv_clear_filter);
        assertEquals(2, ((android.view.ViewGroup) items).getChildCount());
        // minutes compare as numbers: 10 and 15 are over 9
        View duration = ((android.view.ViewGroup) club.findViewById(R.id.layout_dynamic_filter)).getChildAt(0);
        // Each filter row combines a field, a comparison and a typed value, picked through spinner
        // positions.
        pick(duration, R.id.spn_filter_first, 10);
        pick(duration, R.id.spn_filter_second, 1);
        type(duration, R.id.edt_enter_data, "9");
        tap(root(club), R.id.tv_apply_filter);
        assertEquals(2, ((android.view.ViewGroup) items).getChildCount());
        tap(root(club), R.id.tv_clear_filter);

        // The recent tab lists only meals from the member's earlier plans.
        tap(root(club), R.id.tv_recent);
        until("the recent meal only", () -> settled() && ((android.view.ViewGroup) items).getChildCount() == 1 && text(items, "Oat porridge") != null);
        tap(root(club), R.id.tv_search);
        // Search matches meal names by the typed part, and "egg" leaves only the eggs.
        type(root(club), R.id.edt_search_items, "egg");
        until("the search's match", () -> settled() && ((android.view.ViewGroup) items).getChildCount() == 1 && text(items, "Boiled eggs on toast") != null);
        // Tapping a result adds it to the breakfast slot and returns to the planner.
        tap(items, "Boiled eggs on toast");
        View eggs = mealRow(root(club), "Boiled eggs on toast");
        assertEquals("300 Cals", ((TextView) eggs.findViewById(R.id.tv_item_calories)).getText().toString());
        // 300 calories leave 1800 - 300 = 1500; the older porridge plan does not count toward
        // today.
        assertEquals("1500", shown(club, R.id.tv_calories_left));
    }

    /** A recipe of the menu, made for the test (no planner slot of its own). */
    static JSONObject recipe(String name, String created) throws Exception {
        // Option 0 gives the recipe no planner slot. The fixed fields give the recipe screen
        // content to check: two ingredients and one method step.
        return backend().state.add("meal_items", row("option_id", "0", "campaign_id", "31", "name", name, "created", created,
                "description", "Made for a test.", "servings", "2", "duration", "75", "difficulty", "Easy", "nutrition", "Per serve",
                "calories", "510", "protein", "20", "fat_total", "9", "fat_saturated", "2", "carbohydrates", "70", "sodium", "300",
                "sugars", "5", "dietary_fibre", "11", "image_name", "recipe", "video", "")
                .put("ingredients", new JSONArray().put("1 cup quinoa").put("1 avocado")).put("methods", new JSONArray().put("Rinse the quinoa.")));
    }

    @Test
    public void myMenuSearchesPagesOpensARecipeAndItsPhotoUpload() throws Exception {
        // The nanoTime tag makes these eleven recipes the only search matches.
        String tag = "Bowl" + System.nanoTime();
        // Eleven recipes against pages of ten make one full page plus a single item on the next.
        for (int i = 1; i <= 11; i++) recipe(tag + " " + i, "2026-10-" + (10 + i));
        JSONObject recipe = backend().state.find("meal_items", "name", tag + " 1");
        String me = newMember();
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_more);
        tap(root(club), R.id.tv_my_menu);
        android.support.v7.widget.RecyclerView list = until("my menu", () -> club.findViewById(R.id.recycler_view));
        type(root(club), R.id.edt_search_items, tag);
        GC_MyMenuFragment menu = (GC_MyMenuFragment) club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment);
        // menuItems is read straight from the fragment, so the first page must be complete before
        // the list is scrolled.
        until("the search's first page", () -> menu.menuItems.size() == 10 && menu.menuItems.get(9).get("name").startsWith(tag) && text(list, tag + " 1") != null);
        list.scrollBy(0, 3000);
        // the list asks for the next page 5 s after the scroll
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // The second page adds the eleventh recipe.
        until("the next page", () -> list.getAdapter().getItemCount() == 11);

        list.scrollToPosition(0);
        tap(list, tag + " 1");
        until("the recipe", () -> settled() && tag.concat(" 1").equals(shown(club, R.id.tv_title)));
        tap(root(club), R.id.tv_ingredients);
        assertNotNull(text(root(club), "1 avocado"));
        tap(root(club), R.id.tv_method);
        assertNotNull(text(root(club), "Rinse the quinoa."));
        // Without photos the recipe's pager stays hidden.
        assertEquals(View.GONE, club.findViewById(R.id.layout_view_pager).getVisibility());

        // Storage permissions are granted so the upload tap can go straight on to the image
        // editor.
        shadowOf(club.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(root(club), R.id.tv_upload);
        Intent editor = shadowOf(club.getApplication()).getNextStartedActivity();
        assertEquals(com.daltatix.VFitCi.fragments.hbapp.ImageEditingScreen.class.getName(), editor.getComponent().getClassName());
        // the photo is taken or picked and edited there (another helper's screens), which hand the
        // picture to the upload screen; publishing it adds the recipe's photo for all users
        Constant.POSTPUBLISH_BITMAP = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        Constant.POSTPUBLISH_STRING = "";
        // The upload screen takes its picture from the static Constant fields set just before it
        // is built.
        com.daltatix.VFitCi.fragments.hbapp.UploadPostScreen upload = Robolectric.buildActivity(com.daltatix.VFitCi.fragments.hbapp.UploadPostScreen.class).setup().get();
        tap(root(upload), R.id.tv_publish);
        // Publishing stores one social post tied to the recipe's id.
        until("the uploaded photo", () -> settled() && rows("social_posts", "item_id", recipe.optString("id")) == 1);
        // Pausing and resuming the club's controller makes the recipe screen reload, now with one
        // photo in its pager.
        shown.pause().resume();
        until("the recipe's photos", () -> settled() && club.findViewById(R.id.layout_view_pager).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewPager) club.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void recipeCommentsArePagedAndANewOneIsPostedAtTheEnd() throws Exception {
        String me = newMember();
        JSONObject recipe = recipe("Comment bowl " + System.nanoTime(), "2026-10-01");
        for (int i = 1; i <= 11; i++) {
            // Eleven comments by user 12 against pages of ten.
            backend().state.add("menu_comments", row("item_id", recipe.getString("id"), "user_id", "12", "comments", "Tasty " + i, "created", "2026-10-02"));
        }
        GC_New_GutlessClubFragment club = openClub(me);
        Pref.setValue(club, Constant.PREF_FIRST_NAME, "Max");
        Pref.setValue(club, Constant.PREF_LAST_NAME, "Lind");
        tap(root(club), R.id.gc_layout_more);
        tap(root(club), R.id.tv_my_menu);
        android.support.v7.widget.RecyclerView menu = until("my menu", () -> club.findViewById(R.id.recycler_view));
        type(root(club), R.id.edt_search_items, recipe.getString("name"));
        until("the recipe in the list", () -> text(menu, recipe.optString("name")) != null);
        tap(menu, recipe.getString("name"));
        until("the recipe", () -> settled() && recipe.optString("name").equals(shown(club, R.id.tv_title)));
        tap(root(club), R.id.tv_add_comment);
        android.support.v7.widget.RecyclerView comments = until("the comments", () ->
                club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment) instanceof GC_MenuItemCommentFragment
                        ? club.findViewById(R.id.recycler_view) : null);
        // The first page holds ten comments.
        until("the first page", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 10);
        comments.scrollBy(0, 5000);
        // Scrolling to the end fetches the second page with the eleventh comment.
        until("the next page", () -> comments.getAdapter().getItemCount() == 11);
        comments.scrollBy(0, 5000);
        // A further scroll past the end, with two seconds idled, must not add rows, because there
        // is no third page.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(11, comments.getAdapter().getItemCount());

        tap(root(club), R.id.iv_btnsend);
        // An empty comment is refused with a dialog, not a toast.
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please Enter Comment."));
        type(root(club), R.id.edt_comment, "Made it twice");
        tap(root(club), R.id.iv_btnsend);
        // The new comment is appended after the loaded ones, making 12 rows and one backend row.
        until("the posted comment", () -> settled() && comments.getAdapter().getItemCount() == 12);
        assertEquals(1, rows("menu_comments", "comments", "Made it twice"));
        comments.scrollToPosition(11);
        until("the new last row", () -> text(comments, "Made it twice") != null);
        // The last earlier comment is still listed next to the new one at the end.
        assertNotNull(text(comments, "Tasty 11"));
    }

    @Test
    public void stepsAreCountedFromActivitiesManualAndSyncedModesAndSubmittedForTheDay() throws Exception {
        String me = newMember();
        String today = LocalDate.now().toString();
        // Steps submitted today (3000) and yesterday (800), for the day total and the day-switch
        // checks.
        backend().state.add("challenge_steps", row("user_id", me, "challenge_id", "31", "date", today, "challenge_parameter_id", "5", "raw_value", "3000"));
        backend().state.add("challenge_steps", row("user_id", me, "challenge_id", "31", "date", LocalDate.now().minusDays(1).toString(), "challenge_parameter_id", "5", "raw_value", "800"));
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_more);
        tap(root(club), R.id.tv_sync_steps_menu);
        // The day's total shows the 3000 already stored for today.
        until("the day's steps", () -> settled() && club.findViewById(R.id.tv_points) != null && "3000".equals(shown(club, R.id.tv_points)));
        assertTrue("no days after today", !club.findViewById(R.id.iv_right).isEnabled());
        pick(club.findViewById(R.id.spn_syncsteps), R.id.spn_syncsteps, 1);
        type(root(club), R.id.edt_manual_steps, "2000");
        // The first activity row: its spinner's item 1 with 10 minutes.
        View activity = ((android.view.ViewGroup) club.findViewById(R.id.layout_activity_dynamic)).getChildAt(0);
        pick(activity, R.id.spn_activity, 1);
        type(activity, R.id.edt_minuts, "10");
        // 3000 already sent today, 2000 entered and 10 minutes of swimming at 100 steps a minute
        until("the day's total", () -> "6000".equals(shown(club, R.id.tv_points)));
        tap(root(club), R.id.tv_sub_todays_entry);
        // Submitting stores the day's total as a single row of 6000 for this member.
        until("the submitted total", () -> settled() && rows("challenge_steps", "raw_value", "6000") == 1);
        assertEquals(me, backend().state.find("challenge_steps", "raw_value", "6000").getString("user_id"));

        tap(root(club), R.id.iv_left);
        // The previous day shows yesterday's stored 800.
        until("yesterday's steps", () -> settled() && "800".equals(shown(club, R.id.tv_points)));
        tap(root(club), R.id.iv_right);
        // Mode item 3 then sync shows the device named in the member's club row.
        pick(club.findViewById(R.id.spn_syncsteps), R.id.spn_syncsteps, 3);
        tap(root(club), R.id.tv_sync);
        until("the synced device", () -> "Fitbit is Synced".equals(shown(club, R.id.tv_synced_device)));
        tap(root(club), R.id.tv_change_device);
        android.webkit.WebView device = until("the device page", () -> {
            android.support.v4.app.Fragment f = club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment);
            return f instanceof com.daltatix.VFitCi.fragments.hbapp.WebviewFragment && f.getView() != null ? (android.webkit.WebView) findWeb(f.getView()) : null;
        });
        // The change-device link opens a web page whose content is fetched from its address.
        assertTrue(page(until("its address", () -> shadowOf(device).getLastLoadedUrl())).contains("<h1>sync device</h1>"));
    }

    @Test
    public void weeklyScoreTableSumsEachHabitPerWeekOfTheChallenge() throws Exception {
        String me = newMember();
        // Week one runs 88 then 87, a kilo off worth 7 points, plus water 6 and question 1254 at
        // 4. The total is 7 + 6 + 4 = 17.
        answers(me, "2026-12-01", "88");
        answers(me, "2026-12-02", "87", "775", "6", "1254", "4");
        // In week two, 87.2 is above week one's 87, so there are no weight points; water gives 2
        // and the total is 2.
        answers(me, "2026-12-08", "87.2", "775", "2");
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_progress);
        until("the progress", ClubJobsTest::settled);
        tap(root(club), R.id.tv_view_all_score);
        android.view.ViewGroup table = until("the eleven rows", () -> {
            View t = club.findViewById(R.id.layout_weight);
            return t != null && ((android.view.ViewGroup) t).getChildCount() == 11 ? (android.view.ViewGroup) t : null;
        });
        // rows: weight, water, plate, ..., 10,000 steps (7th), ..., week total (11th); a kilo off is 7 points
        String[][] weeks = {{"7", "0"}, {"6", "2"}, {"0", "0"}, {"0", "0"}, {"0", "0"}, {"0", "0"}, {"4", "0"}, {"0", "0"}, {"0", "0"}, {"0", "0"}, {"17", "2"}};
        for (int r = 0; r < 11; r++) {
            // Each of the eleven rows holds one cell per week; only the first two weeks are
            // checked.
            assertEquals("row " + r, weeks[r][0], ((TextView) table.getChildAt(r).findViewById(R.id.week_1)).getText().toString());
            assertEquals("row " + r, weeks[r][1], ((TextView) table.getChildAt(r).findViewById(R.id.week_2)).getText().toString());
        }
    }

    /** Picks the day in the shown calendar, paging to its month first. */
    static void pickDay(View calendar, LocalDate day) {
        // Months between now and the day, counting whole years. From December, a January day is (1
        // × 12) + 1 - 12 = 1 month ahead, which is one tap on ">".
        int months = (day.getYear() - LocalDate.now().getYear()) * 12 + day.getMonthValue() - LocalDate.now().getMonthValue();
        for (int i = 0; i < Math.abs(months); i++) tap(calendar, months > 0 ? ">" : "<");
        tap(calendar, String.valueOf(day.getDayOfMonth()));
    }

    @Test
    public void shoppingListSumsTheRangesMealsAndIsEmailedAndPrinted() throws Exception {
        String me = newMember();
        LocalDate today = LocalDate.now();
        // Today has two porridge portions; tomorrow one porridge and one lentil soup; item 104
        // three days out falls outside the range picked below.
        backend().state.add("diet_plans", row("user_id", me, "date", today.toString(), "option_id", "1", "item_id", "101", "multiple", "2"));
        backend().state.add("diet_plans", row("user_id", me, "date", today.plusDays(1).toString(), "option_id", "1", "item_id", "101", "multiple", "1"));
        backend().state.add("diet_plans", row("user_id", me, "date", today.plusDays(1).toString(), "option_id", "2", "item_id", "103", "multiple", "1"));
        backend().state.add("diet_plans", row("user_id", me, "date", today.plusDays(3).toString(), "option_id", "3", "item_id", "104", "multiple", "1"));
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_more);
        tap(root(club), R.id.tv_shopping_list);
        android.widget.ListView list = until("the shopping list", () -> settled() ? club.findViewById(R.id.list_shopping) : null);
        tap(root(club), R.id.tv_print);
        // Before a range is picked there is nothing to print.
        assertEquals("No Data.", ShadowToast.getTextOfLatestToast());

        tap(root(club), R.id.tv_from_date);
        pickDay(club.findViewById(R.id.calendarView), today);
        tap(root(club), R.id.tv_to_date);
        pickDay(club.findViewById(R.id.calendarView), today.plusDays(1));
        // The two-day range yields four items.
        until("the range's items", () -> settled() && list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // porridge three times (0.5 cup oats, 1 cup milk each) and the lentil soup once
        assertNotNull(text(list, "Rolled oats"));
        // Three porridges at 0.5 cup of oats each give 1.5.
        assertNotNull(text(list, "1.5"));
        assertNotNull(text(list, "Red lentils"));
        // The meal three days out lies outside the range, so its ingredient is absent.
        assertNull(text(list, "White fish"));

        tap(root(club), R.id.tv_send_mail);
        Dialog mail = until("the email dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.edt_playlist_name) != null ? d : null;
        });
        // A value without an @ is refused as an email.
        type(mail.getWindow().getDecorView(), R.id.edt_playlist_name, "max.example.com");
        tap(mail.getWindow().getDecorView(), R.id.tv_create);
        assertEquals("Enter valid Email.", ShadowToast.getTextOfLatestToast());
        type(mail.getWindow().getDecorView(), R.id.edt_playlist_name, "max@example.com");
        tap(mail.getWindow().getDecorView(), R.id.tv_create);
        until("the server's answer", () -> "The shopping list has been sent to max@example.com.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = backend().state.find("club_emails", "to", "max@example.com");
        // The emailed list carries the same four items as the screen.
        assertEquals(4, sent.getJSONArray("items").length());

        tap(root(club), R.id.tv_print);
        // Printing with data runs its queued work on the main looper. Nothing is asserted about
        // its result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
