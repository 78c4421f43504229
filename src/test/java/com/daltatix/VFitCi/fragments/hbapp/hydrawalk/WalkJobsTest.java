/*
 * Drives the walking challenge through Robolectric as a user would. Each test seeds or reads
 * records through backend().state, opens the challenge with openChallenge, taps through its
 * screens with the Ui helpers, and checks both the views and the records the backend ends up
 * holding. Waits go through until, given a condition that yields null or false while the screen is
 * not ready, and through loaded, which waits out any showing ProgressDialog before the next tap.
 * Tests that write records use days, names or rows that no other test uses, and some remove what
 * they add, so one test's records do not change another's checks.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.next;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.Ui;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.travelblog.StreetView_Screen;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The walking challenge's jobs, each from the Physical Health tile that opens the challenge. The
 * user is user 12 (jane@example.com), or user 13 (sam@example.com) where the job needs a history
 * of its own, by the stored session that LoginActivity leaves: Pref PREF_USERID, PREF_EMAIL,
 * PREF_COMPANY_ID and PREF_SITE_ID.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkJobsTest {

    @Before
    public void backendUp() {
        // Runs before every test so the backend is up before any screen opens; records are later
        // seeded and read through backend().state.
        backend();
    }

    /** The challenge is left open here, never paused as a device pauses it for the next screen, which clears its flag. */
    @After
    public void challengeLeft() {
        // Settles the UI first, then resets the flag; isFromHydraWalk is static, so without the
        // reset the next test's challenge would start with it still set.
        com.daltatix.VFitCi.Ui.settle();
        HydraWalk_Home_Screen.isFromHydraWalk = false;
    }

    @Test
    public void habitTrackerTotalsTheDaysChoicesAndSavesThemForTheDayShown() throws Exception {
        HydraWalk_Home_Screen hub = openChallenge();
        tap(root(hub), R.id.hw_layout_tracker);
        // until hands back the whole screen once a habit row shows, and that view serves as the
        // tracker; on this tab the bottom bar is hidden and the right arrow is disabled while
        // today is shown.
        View tracker = until("the habits", () -> text(root(hub), "Non hungry eating") != null ? root(hub) : null);
        assertEquals(View.GONE, hub.findViewById(R.id.bottom).getVisibility());
        assertTrue("no day after today", !hub.findViewById(R.id.iv_right).isEnabled());

        // the day before
        tap(tracker, R.id.iv_left);
        // The ISO date that the saved answers must carry, in the same yyyy-mm-dd form that the
        // record's date field is compared with.
        String day = java.time.LocalDate.now().minusDays(1).toString();
        // The right arrow turning enabled shows that the tracker has moved off today.
        until("the day before", () -> hub.findViewById(R.id.iv_right).isEnabled() && text(tracker, "Water") != null);
        loaded();
        // Reads the step points shown for that day before any tap, because the expected total adds
        // the habit points to them; for example, 12 step points make the total 18.
        int steps = Integer.parseInt(((TextView) habit(tracker, "Previous days steps points").findViewById(R.id.tv_activity_question)).getText().toString());
        tap(habit(tracker, "Water"), "2");
        tap(habit(tracker, "Sleep"), "3");
        // Sleep is tapped twice. The second choice, 1, replaces 3, so 1 is what counts toward the
        // total.
        tap(habit(tracker, "Sleep"), "1");
        tap(habit(tracker, "Non hungry eating"), "0");
        // water 2 + sleep 1 + not hungry 3 (its "0" scores 3), and the step points
        String total = String.valueOf(steps + 6);
        assertEquals(total, ((TextView) hub.findViewById(R.id.tv_points)).getText().toString());
        // Saving posts the answers; the wait ends when the template layout shows, and the record
        // is then looked up by user 12, survey 3 and the day before.
        tap(tracker, R.id.tv_sub_todays_entry);
        until("the saved day", () -> hub.findViewById(R.id.layout_template).getVisibility() == View.VISIBLE);
        JSONObject saved = backend().state.where("survey_answers", a -> a.optString("user_id").equals("12") && a.optString("survey_id").equals("3")
                && a.optString("date").equals(day)).get(0);
        assertEquals("3", saved.optString("challenge_id"));
        // The posted data array must hold these two answer ids; the check only looks for the
        // quoted strings inside its JSON text.
        assertTrue(saved.getJSONArray("data").toString().contains("\"5102\"") && saved.getJSONArray("data").toString().contains("\"5111\""));

        // the day shown again: the choices come back from the server
        tap(tracker, R.id.iv_right);
        tap(tracker, R.id.iv_left);
        until("the day's total again", () -> total.equals(((TextView) hub.findViewById(R.id.tv_points)).getText().toString()));
    }

    @Test
    public void weeklyOverviewSumsEachHabitPerWeek() throws Exception {
        // a week that no other test uses: Monday 5 and Tuesday 6 January 2026, water 3 + 1, sleep 2
        backend().state.add("survey_answers", new JSONObject("{user_id:'12',survey_id:'3',challenge_id:'3',date:'2026-01-05',"
                + "data:[{answer:['5103'],questionid:'1257'},{answer:['5112'],questionid:'1258'},{answer:['4'],questionid:'1256'}]}"));
        backend().state.add("survey_answers", new JSONObject("{user_id:'12',survey_id:'3',challenge_id:'3',date:'2026-01-06',"
                + "data:[{answer:['5101'],questionid:'1257'}]}"));
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_overview);
        // Waits for the weekly layout to hold seven rows. The first row must read 4, water's 3
        // plus 1, the second sleep's 2, the third 0, and the seventh 6.
        ViewGroup rows = until("the weeks", () -> {
            ViewGroup layout = hub.findViewById(R.id.layout_weight);
            return layout != null && layout.getChildCount() == 7 ? layout : null;
        });
        assertEquals("4", ((TextView) rows.getChildAt(0).findViewById(R.id.week_1)).getText().toString());
        assertEquals("2", ((TextView) rows.getChildAt(1).findViewById(R.id.week_1)).getText().toString());
        assertEquals("0", ((TextView) rows.getChildAt(2).findViewById(R.id.week_1)).getText().toString());
        assertEquals("6", ((TextView) rows.getChildAt(6).findViewById(R.id.week_1)).getText().toString());
    }

    @Test
    public void exerciseHistoryShowsGaugesBarsAndRecentProgramsThatOpenTheirExercises() throws Exception {
        // Sam's own history: squat 120 s (strength), plank 60 s (stability), push up 60 s (cardio)
        String today = java.time.LocalDate.now().toString();
        // Three logs for user 13, all dated today, totalling 240 seconds.
        for (String[] log : new String[][]{{"1", "120"}, {"4", "60"}, {"3", "60"}}) {
            backend().state.add("walk_logs", new JSONObject().put("user_id", "13").put("exercise_id", log[0]).put("duration", log[1]).put("date", today));
        }
        // Opens as user 13 so the history read is the one these logs were written for.
        HydraWalk_Home_Screen hub = openChallenge("13", "sam@example.com");
        more(hub, R.id.tv_hw_exercise_history);
        until("the recent programs", () -> text(root(hub), "Core start") != null && text(root(hub), "Leg day") != null);
        // Each gauge is its category's share of the 240 s: strength 120/240 = 50, cardio 60/240 =
        // 25 and stability 60/240 = 25.
        until("the gauges", () -> ((com.triggertrap.seekarc.SeekArc) hub.findViewById(R.id.seekbar_strength)).getProgress() == 50
                && ((com.triggertrap.seekarc.SeekArc) hub.findViewById(R.id.seekbar_cardio)).getProgress() == 25
                && ((com.triggertrap.seekarc.SeekArc) hub.findViewById(R.id.seekbar_stability)).getProgress() == 25);
        com.github.mikephil.charting.charts.BarChart bars = hub.findViewById(R.id.stacked_bar_chart);
        // One bar, because every log carries today's date.
        assertEquals(1, bars.getData().getEntryCount());
        // two programs that day: Leg day 2 min, Core start 2 min
        assertEquals(4f, bars.getData().getYMax(), 0.01f);

        View core = text(root(hub), "Core start");
        while (core.findViewById(R.id.view_program) == null) core = (View) core.getParent();
        core.findViewById(R.id.view_program).performClick();
        until("the program's exercises", () -> text(root(hub), "Plank") != null && text(root(hub), "Push up") != null);
    }

    @Test
    public void scheduleAddsEditsAndDeletesAProgramDayAndItsReminderOpensTheChallenge() throws Exception {
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_schedule);
        // until returns the add icon once it exists; the test keeps it to reopen the form for the
        // second schedule.
        View add = until("the month", () -> hub.findViewById(R.id.iv_add_schedule));
        android.widget.Spinner programs = hub.findViewById(R.id.spn_program);
        // The program spinner must be filled before the form can pick Leg day.
        until("my programs", () -> programs.getAdapter() != null && programs.getAdapter().getCount() > 0);
        add.performClick();
        tap(root(hub), R.id.tv_create_schedule);
        // Submitting the empty form shows the validation toast.
        assertEquals("Please select all fields.", ShadowToast.getTextOfLatestToast());

        java.time.LocalDate today = java.time.LocalDate.now();
        schedule(hub, today, 23, 59);
        // The chosen time shows with seconds appended, 23:59 becoming 23:59:00.
        assertEquals("23:59:00", ((TextView) hub.findViewById(R.id.tv_selected_time)).getText().toString());
        tap(root(hub), R.id.tv_create_schedule);
        until("the saved schedule", () -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // The record, found by user 12 and today's date, keeps that time and reminder "1", since
        // schedule leaves the reminder on.
        JSONObject saved = backend().state.where("walk_schedules", r -> r.optString("user_id").equals("12") && r.optString("date").equals(today.toString())).get(0);
        assertEquals("23:59:00", saved.optString("time"));
        assertEquals("1", saved.optString("reminder"));

        // the reminder: an alarm at that time whose broadcast names the app, and whose notification opens the challenge
        android.app.AlarmManager alarms = (android.app.AlarmManager) hub.getSystemService(android.content.Context.ALARM_SERVICE);
        // peekNextScheduledAlarm gives the earliest alarm, and its trigger must equal at(today,
        // 23, 59), the local wall-clock time as epoch milliseconds.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at(today, 23, 59), alarm.getTriggerAtMs());
        // The PendingIntent's saved intent must be aimed at the app's own package.
        assertEquals(hub.getPackageName(), shadowOf(alarm.operation).getSavedIntent().getPackage());
        // Sending the PendingIntent by hand stands in for the alarm going off; the broadcast it
        // fires must post a notification naming the program.
        alarm.operation.send();
        android.app.NotificationManager notes = (android.app.NotificationManager) hub.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification note = until("the notification", () -> shadowOf(notes).getAllNotifications().isEmpty() ? null : shadowOf(notes).getAllNotifications().get(0));
        assertEquals("Leg day", shadowOf(note).getContentText().toString());
        // getSavedIntents gives the PendingIntent's intents in order; the last one is started on
        // top and must open HydraWalk_Home_Screen.
        android.content.Intent[] opens = shadowOf(note.contentIntent).getSavedIntents();
        assertEquals(HydraWalk_Home_Screen.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        // the tap in a fresh process, where the challenge's Constant fields are empty, opens the same challenge
        String title = Constant.HYDROWALK_CHALLENGE_NAME;
        // The chained assignment sets all three fields to the empty string. The title saved just
        // before must still show, so the reopened screen has to get it from somewhere other than
        // these fields.
        Constant.HYDROWALK_CHALLENGE_ID = Constant.HYDROWALK_CHALLENGE_NAME = Constant.HYDROWALK_CHALLENGE_LINK = "";
        // Builds the screen straight from the notification's intent, as a tap would start it;
        // setup() runs it through onCreate to onResume.
        HydraWalk_Home_Screen reopened = Robolectric.buildActivity(HydraWalk_Home_Screen.class, opens[opens.length - 1]).setup().get();
        assertEquals(title, ((TextView) reopened.findViewById(R.id.tv_hw_title)).getText().toString());
        // The trophy room listing Marathon shows that the reopened screen asks for this
        // challenge's badges.
        more(reopened, R.id.tv_hw_trophy_room);
        until("the challenge's badges", () -> text(root(reopened), "Marathon") != null);

        // a second one at 23:58 keeps its own alarm
        ShadowToast.reset();
        add.performClick();
        schedule(hub, today, 23, 58);
        tap(root(hub), R.id.tv_create_schedule);
        until("the second schedule", () -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // Two distinct alarms remain, so the second schedule does not replace the first one's
        // alarm.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // edit the first: no reminder, and its alarm goes; then delete each, and the second's alarm goes with it
        tap(root(hub), "Leg day");
        assertEquals("EDIT", ((TextView) hub.findViewById(R.id.tv_create_schedule)).getText().toString());
        ((android.widget.Spinner) hub.findViewById(R.id.spn_reminder)).setSelection(1);
        until("the choice taken", () -> true);
        tap(root(hub), R.id.tv_create_schedule);
        // saved is the object taken from backend().state earlier, so this wait expects the edit to
        // be written into that same record.
        until("the edit", () -> "0".equals(saved.optString("reminder")) && hub.findViewById(R.id.layout_create_schedule).getVisibility() == View.GONE);
        // Turning the reminder off cancels the 23:59 alarm and leaves the 23:58 one.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(at(today, 23, 58), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        // Deletes both schedules one at a time. Each pass opens whichever Leg day entry is shown
        // first and waits for the form to close before the next pass.
        for (int i = 0; i < 2; i++) {
            tap(root(hub), "Leg day");
            tap(root(hub), R.id.tv_delete_schedule);
            until("a schedule deleted", () -> hub.findViewById(R.id.layout_create_schedule).getVisibility() == View.GONE);
        }
        until("the day emptied", () -> text(root(hub), "Leg day") == null);
        // No record for user 12 today remains, and deleting the second schedule, whose reminder
        // was still on, cancelled its alarm too.
        assertTrue(backend().state.where("walk_schedules", r -> r.optString("user_id").equals("12") && r.optString("date").equals(today.toString())).isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    /** Fills the schedule form: that day and time, and the program Leg day, with the reminder on. */
    private static void schedule(HydraWalk_Home_Screen hub, java.time.LocalDate day, int hour, int minute) {
        tap(root(hub), R.id.layout_date);
        // The date picker is the dialog the tap just opened; its month is zero-based, so the
        // LocalDate month is shifted down by one, with January becoming 0.
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        tap(root(hub), R.id.layout_time);
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes a 24-hour hour, so 23 stays 23.
        time.updateTime(hour, minute);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        android.widget.Spinner programs = hub.findViewById(R.id.spn_program);
        // Finds Leg day's position by its label, because its place in the spinner depends on the
        // backend's list; the loop assumes the label is present.
        int legDay = 0;
        while (!programs.getAdapter().getItem(legDay).equals("Leg day")) legDay++;
        programs.setSelection(legDay);
        // Lets the spinner's posted selection callback run before the form is submitted.
        until("the choice taken", () -> true);
    }

    /**
     * Turns a local date and time into epoch milliseconds in the JVM's default zone, the form
     * AlarmManager triggers use; for example, 23:59 on a day in UTC+1 is 22:59 UTC that same day.
     */
    private static long at(java.time.LocalDate day, int hour, int minute) {
        return java.time.LocalDateTime.of(day, java.time.LocalTime.of(hour, minute)).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void settingsPageSignsTheUserInToTheChallengesAdminPageAndLeavesOnTheBlankPage() throws Exception {
        // the tile's link names the challenge's web page; the seed's tile has none yet
        JSONObject tile = backend().state.where("tiles", t -> t.optString("menu_id").equals("20")).get(0);
        if (tile.optString("link").isEmpty()) tile.put("link", "walk-together");
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_schedule);
        until("the schedule", () -> hub.findViewById(R.id.tv_profile_setting) != null);
        // Waits out the progress dialog so the tap below reaches the settings view.
        loaded();
        tap(root(hub), R.id.tv_profile_setting);
        // until returns the web view once the settings fragment has added it.
        android.webkit.WebView web = until("the settings page", () -> (android.webkit.WebView) hub.findViewById(R.id.webview_fragment));
        String url = shadowOf(web).getLastLoadedUrl();
        // The login URL carries the user's stored email and names the page by the tile's link, for
        // example page_name=walk-together when the seed had none.
        assertEquals(Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email=jane@example.com&force_login=app&page_link=Admin&page_name=" + tile.optString("link"), url);

        // the page sends the user to the blank page when done: the screen closes
        web.loadUrl(Constant.BASE_URL + "/users/blank_page#_=_");
        // Robolectric's WebView loads nothing, so after loadUrl records the blank page as the last
        // URL, the test calls the chrome client's onProgressChanged at 100 itself, as a finished
        // load would report it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        until("the settings page closed", () -> hub.findViewById(R.id.webview_fragment) == null);
    }

    @Test
    public void plannerSearchesExercisesByFiltersAndKeywordAndShowsOnesDetails() {
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_exercise_planner);
        // until returns the view-exercise button, which is clicked at once; in this view-only list
        // no row shows ADD.
        until("the planner", () -> (View) hub.findViewById(R.id.layout_view_exercise)).performClick();
        until("every exercise", () -> text(root(hub), "Plank") != null && text(root(hub), "Squat") != null);
        loaded();
        assertTrue("no ADD when only viewing", text(root(hub), "ADD") == null);

        // a body part: legs only
        android.widget.Spinner parts = hub.findViewById(R.id.spinner_bodypart);
        // Picks Legs by its label, because its position in the body-part spinner depends on the
        // backend's list.
        int legs = 0;
        while (!parts.getAdapter().getItem(legs).equals("Legs")) legs++;
        parts.setSelection(legs);
        // The leg filter must show Lunge and drop Plank.
        until("the leg exercises", () -> text(root(hub), "Lunge") != null && text(root(hub), "Plank") == null);
        loaded();
        // a keyword that nothing matches, then one that does
        Ui.type(root(hub), R.id.edt_keyword, "swim");
        ((TextView) hub.findViewById(R.id.edt_keyword)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The search starts when IME_ACTION_SEARCH is sent to the field after typing; swim must
        // clear both Squat and Lunge from the list.
        until("nothing found", () -> text(root(hub), "Squat") == null && text(root(hub), "Lunge") == null);
        loaded();
        Ui.type(root(hub), R.id.edt_keyword, "squ");
        ((TextView) hub.findViewById(R.id.edt_keyword)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // squ must bring back Squat while Lunge stays out.
        until("the squat", () -> text(root(hub), "Squat") != null && text(root(hub), "Lunge") == null);
        loaded();

        // MORE on the single row shown opens the squat's details.
        tap(root(hub), "MORE");
        until("the details", () -> text(root(hub), "1. Stand with feet apart.") != null);
        assertEquals("Squat", ((TextView) hub.findViewById(R.id.tv_exercise_name)).getText().toString());
        // The set rest shows with a sec suffix.
        assertEquals("3 sec", ((TextView) hub.findViewById(R.id.tv_set_rest)).getText().toString());
        // hasText also searches data loaded into any shown web view, so this check passes whether
        // the instruction sits in a text view or in a web page.
        assertTrue(hasText(root(hub), "Bend the knees"));
    }

    @Test
    public void plannerCreatesAProgramFromATemplateAndAnAddedExerciseThenEditsIt() throws Exception {
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_exercise_planner);
        until("the planner", () -> (View) hub.findViewById(R.id.layout_create_program)).performClick();
        // Waits for the template spinner to hold more than one item, so at least one template
        // follows the first entry.
        android.widget.Spinner templates = until("the templates", () -> {
            android.widget.Spinner spinner = hub.findViewById(R.id.spinner_tamplate);
            return spinner != null && spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1 ? spinner : null;
        });
        loaded();
        // Saving with no program name gives the validation toast.
        tap(root(hub), R.id.tv_save_program);
        assertEquals("Please enter Program Name.", ShadowToast.getTextOfLatestToast());
        // System.nanoTime makes the name unique, so find below returns this program and no earlier
        // one.
        String name = "Mix" + System.nanoTime();
        Ui.type(root(hub), R.id.edt_program_name, name);
        int core = 0;
        while (!templates.getAdapter().getItem(core).equals("Core start")) core++;
        // as a user picks it: the item is selected once (Robolectric's setSelection(int) calls the listener a second time)
        templates.setSelection(core, false);
        ViewGroup rows = hub.findViewById(R.id.drag_list_view);
        // Core start brings two exercises into the list, the plank first and the push up second.
        until("the template's exercises", () -> rows.getChildCount() == 2);
        loaded();

        // add the squat from the exercise list
        tap(root(hub), R.id.tv_add_more_exercise);
        // The exercise list opened from here shows ADD on its rows, unlike the view-only list.
        until("the exercises", () -> text(root(hub), "Squat") != null && text(root(hub), "ADD") != null);
        loaded();
        Ui.type(root(hub), R.id.edt_keyword, "squat");
        ((TextView) hub.findViewById(R.id.edt_keyword)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        until("the squat alone", () -> text(root(hub), "Plank") == null && text(root(hub), "Squat") != null);
        loaded();
        tap(root(hub), "ADD");
        // ADD returns to the form with the squat appended as the third row, and the name typed
        // earlier must still be in its field.
        ViewGroup back = until("three exercises", () -> {
            ViewGroup list = hub.findViewById(R.id.drag_list_view);
            return list != null && list.getChildCount() == 3 ? list : null;
        });
        assertEquals(name, ((TextView) hub.findViewById(R.id.edt_program_name)).getText().toString());

        // two sets of the plank, then the plank dragged below the push up
        tap(back.getChildAt(0), "EDIT");
        // The edit dialog is the latest one shown. Setting 2 sets and saving updates the first
        // row, the plank.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edit_sets)).setText("2");
        edit.findViewById(R.id.tv_save).performClick();
        ViewGroup edited = hub.findViewById(R.id.drag_list_view);
        assertEquals("2", ((TextView) edited.getChildAt(0).findViewById(R.id.tv_sets)).getText().toString());
        // Drags row 0 down past row 1, giving the order push up, plank, squat.
        drag(edited, 0);
        until("the plank second", () -> "Plank".equals(((TextView) ((ViewGroup) hub.findViewById(R.id.drag_list_view)).getChildAt(1).findViewById(R.id.tv_program_name)).getText().toString()));
        tap(root(hub), R.id.tv_save_program);
        until("the saved program", () -> "The program is saved.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = backend().state.find("walk_programs", "program_name", name);
        assertEquals("12", saved.optString("user_id"));
        org.json.JSONArray order = saved.getJSONArray("exercises");
        // The saved order 3,4,1 is push up, plank, squat by the exercise ids the history test logs
        // under, so the plank's 2 sets sit at index 1.
        assertEquals("3,4,1", order.getJSONObject(0).optString("id") + "," + order.getJSONObject(1).optString("id") + "," + order.getJSONObject(2).optString("id"));
        assertEquals("2", order.getJSONObject(1).optString("default_sets"));

        // edit it from My programs: its three exercises come from the server
        until("the planner", () -> (View) hub.findViewById(R.id.layout_my_program)).performClick();
        View row = until("my new program", () -> text(root(hub), name));
        while (row.findViewById(R.id.edit_program) == null) row = (View) row.getParent();
        loaded();
        row.findViewById(R.id.edit_program).performClick();
        until("its exercises", () -> {
            ViewGroup list = hub.findViewById(R.id.drag_list_view);
            return list != null && list.getChildCount() == 3;
        });
        loaded();
        // The toast count taken before the save makes the wait need a new toast; otherwise the
        // earlier "The program is saved." would meet it at once.
        int toasts = ShadowToast.shownToastCount();
        tap(root(hub), R.id.tv_save_program);
        until("saved again", () -> ShadowToast.shownToastCount() > toasts && "The program is saved.".equals(ShadowToast.getTextOfLatestToast()));
        // Saving the unchanged program keeps its three exercises.
        assertEquals(3, backend().state.find("walk_programs", "program_name", name).getJSONArray("exercises").length());
    }

    @Test
    public void plannerFindsFavouritesAndUsesAProgramThenDeletesItFromMyPrograms() throws Exception {
        // a program of Sam's that Jane has not taken up
        String name = "Find" + System.nanoTime();
        // The record that add returns is kept, and the favourite tap is later expected to change
        // its is_favourite from "0" to "1".
        JSONObject program = backend().state.add("walk_programs", new JSONObject().put("user_id", "13").put("program_name", name).put("image", "lunge.gif")
                .put("category", "2").put("difficulty", "3").put("is_favourite", "0")
                .put("exercises", new org.json.JSONArray().put(new JSONObject("{id:'2',default_sets:'1',default_reps:'2',default_rest:'2',default_rep_rest:'2',default_duration:'1'}"))));
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_exercise_planner);
        until("the planner", () -> (View) hub.findViewById(R.id.layout_find_program)).performClick();
        until("the programs", () -> text(root(hub), "Core start") != null);
        loaded();
        // Searches with the name's first eight characters in lower case, for example find1234 for
        // Find1234..., so finding it shows that a lower-case part of the name matches.
        Ui.type(root(hub), R.id.edt_program_name, name.substring(0, 8).toLowerCase());
        ((TextView) hub.findViewById(R.id.edt_program_name)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        until("the program found", () -> text(root(hub), "Core start") == null && text(root(hub), name) != null);
        loaded();
        // The found row must also show the texts Advanced and Sam Lee.
        assertNotNull(text(root(hub), "Advanced"));
        assertNotNull(text(root(hub), "Sam Lee"));
        View row = text(root(hub), name);
        while (row.findViewById(R.id.iv_favorite_program) == null) row = (View) row.getParent();
        row.findViewById(R.id.iv_favorite_program).performClick();
        until("the favourite kept", () -> "1".equals(program.optString("is_favourite")));
        // The favourites filter must still list the program.
        tap(root(hub), R.id.layout_show_favourite);
        assertNotNull(text(root(hub), name));
        View favourite = text(root(hub), name);
        while (favourite.findViewById(R.id.use_program) == null) favourite = (View) favourite.getParent();
        // Using the program adds it to Jane's programs, while the record itself stays Sam's, as
        // the last check shows.
        favourite.findViewById(R.id.use_program).performClick();
        until("taken up", () -> "The program is added to My Programs.".equals(ShadowToast.getTextOfLatestToast()));
        loaded();

        tap(root(hub), R.id.tv_my_program);
        View mine = until("in my programs", () -> text(root(hub), name));
        loaded();
        while (mine.findViewById(R.id.iv_delete_program) == null) mine = (View) mine.getParent();
        mine.findViewById(R.id.iv_delete_program).performClick();
        // The confirmation's negative button keeps the program; the positive button on the second
        // try deletes it.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(text(root(hub), name));
        mine.findViewById(R.id.iv_delete_program).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for Leg day as well makes sure the list has been shown again, not just cleared.
        until("gone from my programs", () -> text(root(hub), name) == null && text(root(hub), "Leg day") != null);
        // Sam's program itself stays
        assertNotNull(backend().state.find("walk_programs", "program_name", name));
    }

    @Test
    public void guidedWorkoutCountsInRunsTheRepsRestsAndLogsEachExerciseToTheEnd() throws Exception {
        // The log count before the workout; the two new logs are expected at indexes logs and logs
        // + 1.
        int logs = backend().state.list("walk_logs").length();
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_exercise_planner);
        until("the planner", () -> (View) hub.findViewById(R.id.layout_my_program)).performClick();
        View row = until("Leg day", () -> text(root(hub), "Leg day"));
        loaded();
        while (row.findViewById(R.id.use_program) == null) row = (View) row.getParent();
        // use_program starts the guided workout on Leg day's first exercise, the squat.
        row.findViewById(R.id.use_program).performClick();
        until("the first exercise", () -> text(root(hub), "Squat") != null && text(root(hub), "Rep 2") != null);
        loaded();
        // The program view lists the whole program, the lunge included, and the workout view
        // returns to the player.
        tap(root(hub), R.id.tv_program_view);
        assertNotNull(text(root(hub), "Lunge"));
        tap(root(hub), R.id.tv_workout_view);

        tap(root(hub), R.id.iv_play_pause);
        assertNotNull(text(root(hub), "Ready to Start?"));
        // 3-2-1-Go, two reps of a second, a rest of two seconds, then the lunge with the squat logged
        until("the lunge", () -> text(root(hub), "Lunge") != null && hub.findViewById(R.id.layout_rest).getVisibility() == View.GONE
                && ((TextView) hub.findViewById(R.id.tv_next_exercise)).getText().toString().equals("Done"));
        // Once the lunge is current, the squat's log is the first new one: exercise 1, user 12,
        // today.
        JSONObject squat = backend().state.list("walk_logs").getJSONObject(logs);
        assertEquals("1", squat.optString("exercise_id"));
        assertEquals("12", squat.optString("user_id"));
        assertEquals(java.time.LocalDate.now().toString(), squat.optString("date"));
        loaded();
        // Mutes the sound, then the right arrow moves past the lunge; the workout ends with the
        // completion toast and a log for exercise 2.
        tap(root(hub), R.id.iv_volume_control);
        tap(root(hub), R.id.right_arrow);
        until("the end", () -> "Your exercise is completed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", backend().state.list("walk_logs").getJSONObject(logs + 1).optString("exercise_id"));
        // The workout screen closes back to My programs, where the play button no longer exists.
        until("back to my programs", () -> text(root(hub), "Leg day") != null && hub.findViewById(R.id.iv_play_pause) == null);
    }

    @Test
    public void exerciseTileOpensItsProgramsExerciseListAtHome() throws Exception {
        // an exercise tile (is_survey 4) whose menu id is the program "Core start", on the Sleep and Fatigue page
        JSONObject tile = backend().state.add("tiles", new JSONObject().put("page_id", "17").put("menu_id", "2").put("is_survey", "4")
                .put("title", "Core start").put("image_name", "core").put("menu_url", "").put("link", "").put("hydrawalk_id", ""));
        // The added tile is removed in finally, whatever the outcome, so it cannot shift page 17's
        // tiles for other tests.
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // This path does not go through openChallenge, so only the user id is stored.
            Pref.setValue(home, Constant.PREF_USERID, "12");
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            tap(root(home), R.id.menuitem_menu);
            tap(root(home), "Sleep and Fatigue");
            // indexOf finds this very object, as JSONObject keeps Object's identity equals; the
            // index assumes the page shows tiles in the backend's order.
            int at = backend().state.where("tiles", t -> t.optString("page_id").equals("17")).indexOf(tile);
            until("the tiles", () -> tiles(root(home)).size() > at);
            tiles(root(home)).get(at).performClick();
            until("the program's exercises", () -> text(root(home), "Core start") != null && text(root(home), "Plank") != null && text(root(home), "Push up") != null);
            assertTrue(hasText(root(home), "1. Forearms on the mat."));
            loaded();
            // tv_back closes the exercise list and returns to the tiles.
            tap(root(home), R.id.tv_back);
            until("the page again", () -> text(root(home), "Plank") == null);
        } finally {
            backend().state.remove("tiles", t -> t == tile);
        }
    }

    @Test
    public void pedometerStepsKeptOnTheDeviceReachTheChallengeWhenItOpens() throws Exception {
        // as the movement screen keeps a day's pedometer count ("No": not sent yet)
        String day = java.time.LocalDate.of(2025, 1, 1).plusDays(System.nanoTime() % 300).toString();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Stores 4321 steps for that day marked No, the state the challenge looks for when it
        // opens.
        com.daltatix.VFitCi.utility.Utils.storePedometer(app, "4321", day, "No", "7", "3");
        HydraWalk_Home_Screen hub = openChallenge();
        // Opening the challenge must send the stored day. where throws the checked JSONException,
        // so the lambda rethrows it unchecked.
        JSONObject sent = until("the day's steps on the server", () -> {
            try {
                List<JSONObject> rows = backend().state.where("challenge_steps", r -> r.optString("user_id").equals("12") && r.optString("date").equals(day));
                return rows.isEmpty() ? null : rows.get(0);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("4321", sent.optString("total_steps"));
        // The same challenge id that the tracker's saved answers carry.
        assertEquals("3", sent.optString("challenge_id"));
        com.daltatix.VFitCi.fragments.hbapp.db.HydroWalkDatabase database = new com.daltatix.VFitCi.fragments.hbapp.db.HydroWalkDatabase(hub);
        // After the send, the first stored step row must read Yes.
        until("the day marked sent", () -> "Yes".equals(database.getHydraSteps().get(0).getHydraSync_Done()));
    }

    @Test
    public void todaysFocusOpensOnTheLastArticleAndStepsBack() {
        HydraWalk_Home_Screen hub = openChallenge();
        ViewPager pager = hub.findViewById(R.id.viewpager_article);
        // Three articles, opened on the last one at index 2, whose text is then checked.
        until("the articles", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(hasText(root(hub), "Walk early, rest early."));
        // Previous moves to index 1, waited for, and next brings the pager back to 2.
        tap(root(hub), R.id.layout_previous);
        until("the article before", () -> pager.getCurrentItem() == 1);
        tap(root(hub), R.id.layout_next);
        assertEquals(2, pager.getCurrentItem());

        // back on the Today tab after another one: the same three articles, not six
        tap(root(hub), R.id.hw_layout_leaderboard);
        until("the leaderboard", () -> text(root(hub), "Head Office") != null);
        tap(root(hub), R.id.hw_layout_home);
        // Waits for a different ViewPager instance, which shows that the Today tab was built
        // again; its adapter must again hold three articles.
        ViewPager again = until("the articles again", () -> hub.findViewById(R.id.viewpager_article) != pager ? (ViewPager) hub.findViewById(R.id.viewpager_article) : null);
        until("the articles again", () -> again.getAdapter() != null);
        assertEquals(3, again.getAdapter().getCount());
    }

    @Test
    public void trophyRoomOpensOnlyEarnedBadges() {
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_trophy_room);
        until("the badges", () -> text(root(hub), "Marathon") != null);
        // The latest dialog before any badge tap. A tap on Marathon must leave it the latest,
        // opening nothing, while 10K club opens a new showing dialog with its text.
        Dialog loading = ShadowDialog.getLatestDialog();
        tap(root(hub), "Marathon");
        assertEquals(loading, ShadowDialog.getLatestDialog());
        tap(root(hub), "10K club");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != loading && dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), "10,000 steps done"));
    }

    @Test
    public void leaderboardsSearchAndShowMyTeamAndMe() {
        HydraWalk_Home_Screen hub = openChallenge();
        tap(root(hub), R.id.hw_layout_leaderboard);
        until("the teams", () -> text(root(hub), "River Depot") != null && text(root(hub), "Head Office") != null);
        ListView list = hub.findViewById(R.id.list_of_data);
        // The full team count, to compare with once the search is cleared.
        int teams = list.getAdapter().getCount();
        Ui.type(root(hub), R.id.edt_search_team, "river");
        // river must narrow the list to a single team.
        until("one team found", () -> list.getAdapter().getCount() == 1);
        Ui.type(root(hub), R.id.edt_search_team, "");
        until("all teams", () -> list.getAdapter().getCount() == teams);
        // Show my team must highlight the user's team row, found by highlighted's colour check.
        tap(root(hub), "Show my team");
        View mine = until("my team marked", () -> highlighted(list));
        assertEquals("Head Office", ((TextView) mine.findViewById(R.id.tv_team_name)).getText().toString());

        // The same list view then shows individuals, and Show me marks Jane Doe.
        tap(root(hub), R.id.individual_leaderboard);
        until("the walkers", () -> text(root(hub), "Jane Doe") != null);
        tap(root(hub), "Show me");
        View me = until("me marked", () -> highlighted(list));
        assertEquals("Jane Doe", ((TextView) me.findViewById(R.id.tv_team_name)).getText().toString());
    }

    @Test
    public void travelBlogImageOpensStreetViewThroughItsPoints() {
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_travel_blog);
        // Waits for the blog pager and then for an image inside it; it holds two images in all.
        ViewPager images = until("the blog", () -> (ViewPager) hub.findViewById(R.id.viewpager_travel_blog));
        until("the blog", () -> images.getAdapter() != null && images.findViewById(R.id.image_travel) != null);
        assertEquals(2, images.getAdapter().getCount());
        // Clicks the image on the page the pager shows, which opens StreetView_Screen; next
        // returns that activity.
        shown(images).findViewById(R.id.image_travel).performClick();
        StreetView_Screen street = next(StreetView_Screen.class);
        until("the first point", () -> hasText(root(street), "-33.8568"));
        // The first point has no previous button, and the last point, checked below, has no next
        // button.
        assertEquals(View.GONE, street.findViewById(R.id.tv_previous).getVisibility());
        tap(root(street), R.id.tv_next);
        until("the second point", () -> hasText(root(street), "151.214"));
        assertEquals(View.GONE, street.findViewById(R.id.tv_next).getVisibility());
        tap(root(street), R.id.tv_previous);
        until("the first point again", () -> hasText(root(street), "-33.8568"));
        tap(root(street), R.id.tv_back);
        // Back finishes the street view screen.
        assertTrue(street.isFinishing());
    }

    // ---- helpers ----

    /** Home, the menu's Physical Health, then the Walking Challenge tile, as the user 12 of the stored session. */
    static HydraWalk_Home_Screen openChallenge() {
        return openChallenge("12", "jane@example.com");
    }

    static HydraWalk_Home_Screen openChallenge(String user, String email) {
        // Stores the session that LoginActivity would leave, with fixed company and site ids, and
        // grants the storage permissions before the menu is used.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Pref.setValue(home, Constant.PREF_USERID, user);
        Pref.setValue(home, Constant.PREF_EMAIL, email);
        Pref.setValue(home, Constant.PREF_COMPANY_ID, "182");
        Pref.setValue(home, Constant.PREF_SITE_ID, "5");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(root(home), R.id.menuitem_menu);
        tap(root(home), "Physical Health");
        // Finds the menu-20 tile's index among page 16's tiles in backend order; the screen is
        // assumed to list them in the same order. A missing tile makes get throw, and that
        // exception, like a JSONException from where, is wrapped unchecked.
        int index = 0;
        try {
            List<JSONObject> tiles = backend().state.where("tiles", t -> t.optString("page_id").equals("16"));
            while (!tiles.get(index).optString("menu_id").equals("20")) index++;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final int at = index;
        // Waits until enough tiles are on screen to reach that index, clicks that tile, and
        // returns the activity it starts.
        until("the tiles", () -> tiles(root(home)).size() > at);
        tiles(root(home)).get(at).performClick();
        return next(HydraWalk_Home_Screen.class);
    }

    /** The tiles of the menu page that take a tap, in the order shown. */
    static List<View> tiles(View root) {
        // Searches depth-first, parent before children, so the list follows layout order; views
        // count when they have id main_layout and a click listener.
        List<View> found = new ArrayList<>();
        if (root.getId() == R.id.main_layout && root.hasOnClickListeners()) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(tiles(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    /** Drags the row by its handle (the whole row) down past the next one, as a finger would. */
    static void drag(ViewGroup rows, int index) {
        View row = rows.getChildAt(index);
        // Waits for layout so the positions are real, and the next row must exist below the top.
        until("the rows laid out", () -> row.getHeight() > 0 && rows.getChildAt(index + 1).getTop() > 0);
        // The touch starts at the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 12% of the row height, 20 ms apart, reach 1.2 row heights down, for example
        // 120 px for a 100 px row. The empty wait between moves lets the list handle each one.
        for (int step = 1; step <= 10; step++) {
            rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step * 20, android.view.MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() * 0.12f, 0));
            until("the row moved", () -> true);
        }
        // The finger lifts 1.2 row heights down, which is past the next row's centre when the rows
        // are of equal height.
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 400, android.view.MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.2f, 0));
    }

    /** Waits until no "Please wait..." dialog holds the screen, as a user waits to tap. */
    static void loaded() {
        until("the screen loaded", () -> {
            // Any showing ProgressDialog counts as still loading, whatever its message; other
            // dialogs are ignored.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) return false;
            }
            return true;
        });
    }

    /** The tracker's row of that habit. */
    static View habit(View tracker, String name) {
        // Climbs from the habit's name to the ancestor that holds layout_number, the row whose
        // choice buttons the tracker taps look in.
        View row = until("the row " + name, () -> text(tracker, name));
        while (row.findViewById(R.id.layout_number) == null) row = (View) row.getParent();
        return row;
    }

    /** The page that the pager shows. */
    static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; the
            // result is null when no child lines up, as during a scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    /** Opens the challenge's More menu and taps one of its screens. */
    static void more(HydraWalk_Home_Screen hub, int id) {
        tap(root(hub), R.id.hw_layout_more);
        // The More menu must be visible before one of its entries can be tapped.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.hw_layout_menu).getVisibility());
        tap(root(hub), id);
    }

    /** The row that the leaderboard marks as the user's, or null. */
    static View highlighted(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's position view is checked for a plain colour background equal to #CEDA46.
            // The first such row is returned, and null makes until keep waiting.
            TextView position = list.getChildAt(i).findViewById(R.id.tv_position);
            if (position.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) position.getBackground()).getColor() == android.graphics.Color.parseColor("#CEDA46")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether a shown text view, or a web view's page, holds this text. */
    static boolean hasText(View root, String part) {
        // Hidden subtrees are skipped whole, so text inside a gone or invisible parent never
        // counts.
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return true;
        if (root instanceof android.webkit.WebView) {
            ShadowWebView web = shadowOf((android.webkit.WebView) root);
            // Web views are searched in the data passed to loadData or loadDataWithBaseURL, not in
            // pages loaded by URL.
            if (web.getLastLoadData() != null && web.getLastLoadData().data.contains(part)) return true;
            if (web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(part)) return true;
        }
        // Children are searched in order, and the first hit ends the search.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (hasText(((ViewGroup) root).getChildAt(i), part)) return true;
            }
        }
        return false;
    }
}
