/*
 * Drives the walking challenge screen under Robolectric and checks what it shows against rows in
 * the shared backend state. Each test seeds or counts rows in backend().state, opens the hub with
 * openChallenge, moves between its screens with tap, more and onBackPressed, and polls with until,
 * whose result is used as the found view, spinner or chart. Most screen steps are followed by
 * loaded(). Assertions then read views, toasts, shadowed alarms and wake locks, or rows the app
 * sent back. Rows a test adds stay in the state unless it removes them, as the blog test does in
 * its finally block.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.rotate;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.until;
import static com.daltatix.VFitCi.Ui.whileLoading;
import static com.daltatix.VFitCi.fragments.hbapp.hydrawalk.WalkJobsTest.habit;
import static com.daltatix.VFitCi.fragments.hbapp.hydrawalk.WalkJobsTest.loaded;
import static com.daltatix.VFitCi.fragments.hbapp.hydrawalk.WalkJobsTest.more;
import static com.daltatix.VFitCi.fragments.hbapp.hydrawalk.WalkJobsTest.openChallenge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.github.mikephil.charting.charts.BarChart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * The rules the walking challenge's jobs rest on, and their error paths: the habit tracker's
 * step points, the planner's shared edit state, leaving a workout midway, the schedule form's
 * program list and a refused schedule. Users and sessions as in WalkJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkRulesTest {

    @Before
    public void backendUp() {
        // Called before every test only for what the call does; the returned backend is not kept.
        backend();
    }

    /** The challenge is left open here, never paused as a device pauses it for the next screen, which clears its flag. */
    @After
    public void challengeLeft() {
        // Settles the UI first, then clears the static flag, which outlives the screen and would
        // otherwise reach the next test still set.
        com.daltatix.VFitCi.Ui.settle();
        HydraWalk_Home_Screen.isFromHydraWalk = false;
    }

    @Test
    public void trackerCountsTheDayBeforesStepPointsAndSendsThemWithTheAnswers() throws Exception {
        // Sam walked 5,400 steps yesterday: 5 points, shown on the steps row and in the total
        String yesterday = LocalDate.now().minusDays(1).toString();
        // The row is dated from LocalDate.now(), so the test holds on any day; user 13 and
        // challenge 3 are the session that openChallenge opens below.
        backend().state.add("challenge_steps", new JSONObject().put("user_id", "13").put("challenge_id", "3").put("date", yesterday)
                .put("challenge_parameter_id", "7").put("raw_value", "5400").put("total_steps", "5400"));
        HydraWalk_Home_Screen hub = openChallenge("13", "sam@example.com");
        tap(root(hub), R.id.hw_layout_tracker);
        View tracker = until("the habits", () -> text(root(hub), "Water") != null ? root(hub) : null);
        // Waiting for the step points first means the later "6" can only be those 5 points plus
        // the Water tap.
        until("the points", () -> "5".equals(((TextView) hub.findViewById(R.id.tv_points)).getText().toString()));
        tap(habit(tracker, "Water"), "1");
        assertEquals("6", ((TextView) hub.findViewById(R.id.tv_points)).getText().toString());
        tap(tracker, R.id.tv_sub_todays_entry);
        until("the saved day", () -> hub.findViewById(R.id.layout_template).getVisibility() == View.VISIBLE);
        // get(0) throws when no answer row for user 13 and today exists, so a missing save fails
        // here rather than on the score.
        JSONObject saved = backend().state.where("survey_answers", a -> a.optString("user_id").equals("13")
                && a.optString("date").equals(LocalDate.now().toString())).get(0);
        // 5 step points plus 1 for Water: the score sent with the answers includes the step
        // points.
        assertEquals("6", saved.optString("score"));
    }

    @Test
    public void editingAProgramAfterOnlyViewingExercisesStillLoadsItsExercises() {
        HydraWalk_Home_Screen hub = openChallenge("13", "sam@example.com");
        // Viewing exercises first and then going back is the point of the test: the edit below
        // must still load the program's exercises afterwards.
        more(hub, R.id.tv_hw_exercise_planner);
        until("the planner", () -> (View) hub.findViewById(R.id.layout_view_exercise)).performClick();
        until("the exercises", () -> text(root(hub), "Plank") != null);
        loaded();
        hub.onBackPressed();
        until("the planner", () -> (View) hub.findViewById(R.id.layout_my_program)).performClick();
        View row = until("Core start", () -> text(root(hub), "Core start"));
        loaded();
        while (row.findViewById(R.id.edit_program) == null) row = (View) row.getParent();
        row.findViewById(R.id.edit_program).performClick();
        // Exactly two rows in the drag list means the program's exercises loaded, not an empty or
        // stale list.
        until("its two exercises", () -> {
            ViewGroup list = hub.findViewById(R.id.drag_list_view);
            return list != null && list.getChildCount() == 2;
        });
    }

    @Test
    public void leavingAWorkoutMidwayStopsItsCountdownAndFreesTheWakeLock() throws Exception {
        // Counted before the workout, so the last assertion shows the abandoned workout logged
        // nothing.
        int logs = backend().state.list("walk_logs").length();
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_exercise_planner);
        until("the planner", () -> (View) hub.findViewById(R.id.layout_my_program)).performClick();
        View row = until("Leg day", () -> text(root(hub), "Leg day"));
        loaded();
        while (row.findViewById(R.id.use_program) == null) row = (View) row.getParent();
        row.findViewById(R.id.use_program).performClick();
        until("the first exercise", () -> text(root(hub), "Rep 2") != null);
        loaded();
        // Starts the workout, and the back press then leaves it while it is still running.
        tap(root(hub), R.id.iv_play_pause);
        hub.onBackPressed();
        // ten seconds, longer than the 3-2-1 count, the reps and the rest: nothing goes on after the screen has gone
        int[] ticks = {0};
        // The condition turns true only on its 101st check, so until keeps polling that long.
        // ticks is a one-element array because a lambda may only capture effectively final locals,
        // while an array's contents can still change.
        until("the workout's time", () -> ++ticks[0] > 100);
        assertNull(hub.findViewById(R.id.iv_play_pause));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(logs, backend().state.list("walk_logs").length());
    }

    @Test
    public void scheduleFormKeepsItsProgramsAfterMyProgramsAndSetsNoReminderForARefusedSchedule() throws Exception {
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_schedule);
        until("the schedule", () -> hub.findViewById(R.id.tv_program_view) != null);
        loaded();
        tap(root(hub), R.id.tv_program_view);
        until("my programs", () -> text(root(hub), "Leg day") != null);
        loaded();
        hub.onBackPressed();
        Spinner programs = until("the schedule again", () -> (Spinner) hub.findViewById(R.id.spn_program));
        loaded();
        // The default openChallenge() session is compared with user 12's programs, created or
        // taken up, so going through My programs must leave that list whole.
        assertEquals(programsOfJane(), programs.getAdapter().getCount());

        // a program that is gone from the server by the time the form is sent
        JSONObject gone = backend().state.add("walk_programs", new JSONObject().put("user_id", "12").put("program_name", "Gone" + System.nanoTime())
                .put("image", "squat.gif").put("exercises", new org.json.JSONArray()));
        hub.onBackPressed();
        more(hub, R.id.tv_hw_schedule);
        // Counted after the add, so the expected size includes the new program.
        int count = programsOfJane();
        // Returns the spinner only once it holds that count, so the reopened form shows the new
        // program before one is chosen.
        Spinner again = until("the programs", () -> {
            Spinner spinner = hub.findViewById(R.id.spn_program);
            return spinner != null && spinner.getAdapter() != null && spinner.getAdapter().getCount() == count ? spinner : null;
        });
        loaded();
        tap(root(hub), R.id.iv_add_schedule);
        ((TextView) hub.findViewById(R.id.tv_selected_date)).setText(LocalDate.now().toString());
        ((TextView) hub.findViewById(R.id.tv_selected_time)).setText("23:58:00");
        // The last entry of the spinner is chosen.
        again.setSelection(again.getAdapter().getCount() - 1);
        // A condition that is true at once: one pass of until after the selection, before the
        // program is removed.
        until("the choice taken", () -> true);
        // Removed by identity, so only the row added above goes and no other program with user 12
        // is touched.
        backend().state.remove("walk_programs", p -> p == gone);
        AlarmManager alarms = (AlarmManager) hub.getSystemService(Context.ALARM_SERVICE);
        int before = shadowOf(alarms).getScheduledAlarms().size();
        tap(root(hub), R.id.tv_create_schedule);
        until("the refusal", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused schedule must leave the scheduled alarm count unchanged.
        assertEquals(before, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void historyBarsShowMinutesWithoutACurrencySign() {
        HydraWalk_Home_Screen hub = openChallenge();
        more(hub, R.id.tv_hw_exercise_history);
        BarChart bars = until("the bars", () -> {
            BarChart chart = hub.findViewById(R.id.stacked_bar_chart);
            return chart != null && chart.getData() != null ? chart : null;
        });
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        bars.draw(canvas);
        java.util.List<String> drawn = new java.util.ArrayList<>();
        // Collects every string drawn on the canvas, in draw order; the list doubles as the
        // failure message.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        // Jane's 1 December: 2 and 1 minutes, labelled in minutes
        assertTrue(drawn.toString(), drawn.contains("3.0"));
    }

    @Test
    public void screensTurnedWhileTheyLoadShowTheirDataOnceTurned() {
        // a load that fails on its own thread ends the app too
        assertEquals("[]", com.daltatix.VFitCi.Ui.crashesWhile(WalkRulesTest::turnEachScreenWhileItLoads).toString());
    }

    private static void turnEachScreenWhileItLoads() {
        HydraWalk_Home_Screen hub = openChallenge();
        loaded();
        tap(root(hub), R.id.hw_layout_leaderboard);
        until("the leaderboard", () -> text(root(hub), "Head Office") != null);
        // Each later step works on the screen returned after the turn, not the one from before it.
        HydraWalk_Home_Screen turned = turnedWhileLoading(hub, () -> tap(root(hub), R.id.hw_layout_home));
        until("today's articles", () -> {
            android.support.v4.view.ViewPager pager = turned.findViewById(R.id.viewpager_article);
            // Three article pages once the turned home screen has loaded.
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
        });
        HydraWalk_Home_Screen overview = turnedWhileLoading(turned, () -> more(turned, R.id.tv_hw_overview));
        // Seven children in the weight layout, one row per day of the overview.
        until("the weeks", () -> overview.findViewById(R.id.layout_weight) != null && ((ViewGroup) overview.findViewById(R.id.layout_weight)).getChildCount() == 7);
        HydraWalk_Home_Screen trophies = turnedWhileLoading(overview, () -> more(overview, R.id.tv_hw_trophy_room));
        until("the badges", () -> text(root(trophies), "Marathon") != null);
        HydraWalk_Home_Screen blog = turnedWhileLoading(trophies, () -> more(trophies, R.id.tv_hw_travel_blog));
        until("the blog", () -> {
            android.support.v4.view.ViewPager images = blog.findViewById(R.id.viewpager_travel_blog);
            return images != null && images.getAdapter() != null && images.getAdapter().getCount() == 2;
        });
        // The planner is opened without a turn; only the exercise details below are turned while
        // loading.
        more(blog, R.id.tv_hw_exercise_planner);
        until("the planner", () -> (View) blog.findViewById(R.id.layout_view_exercise)).performClick();
        until("the exercises", () -> text(root(blog), "Squat") != null);
        HydraWalk_Home_Screen details = turnedWhileLoading(blog, () -> tap(root(blog), "MORE"));
        // A non-empty exercise name shows the details arrived after the turn, not merely that the
        // view exists.
        until("the details", () -> details.findViewById(R.id.tv_exercise_name) != null
                && !((TextView) details.findViewById(R.id.tv_exercise_name)).getText().toString().isEmpty());
    }

    /** Opens a screen with its load held back and turns the device while the screen waits. */
    private static HydraWalk_Home_Screen turnedWhileLoading(HydraWalk_Home_Screen hub, Runnable open) {
        // The turn is applied to the screen passed in, while open's load is held back.
        return whileLoading(open, () -> rotate(hub));
    }

    @Test
    public void aBlogPointWithoutCoordinatesIsLeftOutAndTheBlogStillShows() throws Exception {
        // The latitude is an empty string while the longitude is set, so the point has no usable
        // coordinates.
        JSONObject bridge = backend().state.add("walk_blog", new JSONObject().put("challenge_id", "3").put("title", "Bridge").put("min_step", "0")
                .put("image", "blog_harbour").put("description", "<p>Over the bridge.</p>")
                .put("latlong", new org.json.JSONArray().put(new JSONObject().put("latitude", "").put("longitude", "151.2106"))));
        try {
            HydraWalk_Home_Screen hub = openChallenge();
            more(hub, R.id.tv_hw_travel_blog);
            until("the blog", () -> {
                android.support.v4.view.ViewPager images = hub.findViewById(R.id.viewpager_travel_blog);
                // Two seeded blog entries plus Bridge make three pages, so the entry still shows
                // though its point is left out.
                return images != null && images.getAdapter() != null && images.getAdapter().getCount() == 3;
            });
        } finally {
            // Removed even when the wait fails, so the added row does not stay in the backend
            // state.
            backend().state.remove("walk_blog", b -> b == bridge);
        }
    }

    /** How many programs user 12 has (created or taken up). */
    static int programsOfJane() throws Exception {
        java.util.List<String> used = new java.util.ArrayList<>();
        // The program ids user 12 has taken up, from walk_used.
        for (JSONObject u : backend().state.where("walk_used", u -> u.optString("user_id").equals("12"))) used.add(u.optString("program_id"));
        // Each program row is tested once, so a program that user 12 both created and took up
        // counts once.
        return backend().state.where("walk_programs", p -> p.optString("user_id").equals("12") || used.contains(p.optString("id"))).size();
    }
}
