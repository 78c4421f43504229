/*
 * Drives the app's home screen under Robolectric against an in-process backend whose tables the
 * tests seed and read through State. Each test makes a new user, seeds rows for it, and opens a
 * diary tile through the home popup. It then taps, drags and fills surveys as a user would, and
 * checks both what the screens show and what the backend kept. The static helpers are shared with
 * DiaryRulesTest, which imports them; they read backend().state afresh rather than the instance
 * field, so they work from either class. Waits go through until, whose check returns null or false
 * while the screen is not ready yet.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.github.mikephil.charting.charts.BarChart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.State;

/**
 * The health summary, food diary and stress diary jobs, each opened from its tile in a hub of the
 * home popup, for a new user of company 182 signed in as LoginActivity leaves it (Pref
 * PREF_USERID, PREF_EMAIL, PREF_COMPANY_ID, PREF_SITE_ID; user "" is nobody signed in, as after
 * logging out).
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryJobsTest {
    /**
     * Set before every test. Each test keys its rows by a new user id, so rows that other tests
     * left on the same tables do not count.
     */
    State state;

    @Before
    public void backendUp() {
        state = backend().state;
    }

    /** Lets the screens' background loads end inside the test that started them, not in the next one. */
    @org.junit.After
    public void settle() {
        com.daltatix.VFitCi.Ui.settle();
    }

    @Test
    public void healthSummaryShowsChosenMetricsDetailsAndSavesANewChoice() throws Exception {
        // The four seeded picks are metrics 1, 3, 5 and 7, in positions 1 to 4; only metric 1 gets
        // readings.
        String user = freshUser();
        for (String[] pick : new String[][]{{"1", "1"}, {"3", "2"}, {"5", "3"}, {"7", "4"}}) {
            state.add("hs_selected", new JSONObject().put("user_id", user).put("metric_id", pick[0]).put("position", pick[1]));
        }
        // Three readings of metric 1; the one with the latest created value is 76.
        for (String[] reading : new String[][]{{"80", "2026-08-01"}, {"74", "2026-09-01"}, {"76", "2026-10-01"}}) {
            state.add("hs_readings", new JSONObject().put("user_id", user).put("metric_id", "1").put("value", reading[0]).put("created", reading[1]));
        }
        HomeActivity home = openTile(user, "General Health", "Health Summary");
        until("the four metrics", () -> text(root(home), "Steps") != null);
        assertNotNull(text(root(home), "Blood Pressure"));

        tap(root(home), "Body");
        tap(root(home), "Weight");
        // The readings of metric 1 show here, so Weight is the metric with id 1.
        until("the figures", () -> text(root(home), "Target = 70") != null);
        // The last score is the reading with the latest created value, 76, not the largest and not
        // the first inserted.
        assertEquals("76", ((TextView) home.findViewById(R.id.tv_matric_last_score)).getText().toString());
        // 74 is both the lowest of 80, 74 and 76 and the one nearest the shown target of 70.
        assertEquals("74", ((TextView) home.findViewById(R.id.tv_matric_bestResult)).getText().toString());
        // The average is (80 + 74 + 76) / 3 = 230 / 3 = 76.666…, shown with one decimal as 76.7.
        assertEquals("76.7", ((TextView) home.findViewById(R.id.tv_matric_avrage)).getText().toString());
        // One bar per reading.
        assertEquals(3, ((BarChart) home.findViewById(R.id.bar_chart)).getData().getEntryCount());

        // Two pops leave the metric detail and the category list, returning to the dashboard with
        // its settings icon.
        home.getSupportFragmentManager().popBackStackImmediate();
        home.getSupportFragmentManager().popBackStackImmediate();
        // The check on Steps makes sure the dashboard has loaded its chosen metrics before the
        // settings icon is tapped.
        until("the dashboard again", () -> home.findViewById(R.id.iv_health_setting) != null && text(root(home), "Steps") != null);
        tap(root(home), R.id.iv_health_setting);
        // Hydration is not in view in the grid at first, so the grid is scrolled to it before the
        // tap by text can find it.
        scrollTo(until("the metric grid", () -> (GridView) home.findViewById(R.id.gridview)), "Hydration");
        tap(root(home), "Hydration");
        // Four metrics are already chosen, so a fifth is refused with a toast and the chosen row
        // stays as it was.
        assertEquals("Please choose only 4 Metrics.", ShadowToast.getTextOfLatestToast());
        ViewGroup chosen = home.findViewById(R.id.layout_selected_metrics);
        // Removes the fourth chosen tile (metric 7, position 4) once the confirm dialog's positive
        // button is clicked.
        chosen.getChildAt(3).findViewById(R.id.iv_close).performClick();
        AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the metric removed", () -> chosen.getChildCount() == 3);
        // With three chosen, saving is refused by the toast checked next.
        tap(root(home), R.id.tv_save_metrics);
        assertEquals("Please choose 4 metrics.", ShadowToast.getTextOfLatestToast());
        tap(root(home), "Hydration");
        // Hydration fills the fourth place. The wait on width makes sure the row is laid out,
        // because drag computes its drop point from on-screen positions and sizes.
        until("the tiles laid out", () -> chosen.getChildCount() == 4 && chosen.getChildAt(3).getWidth() > 0);
        // Dropping the first tile (metric 1) onto the third (metric 5) moves metric 1 to third
        // place and shifts 3 and 5 left, giving the order 3, 5, 1, 8.
        drag(chosen, chosen.getChildAt(0).findViewById(R.id.layout_matric_1), chosen.getChildAt(2).findViewById(R.id.layout_matric_1));
        tap(root(home), R.id.tv_save_metrics);

        // Steps gone and Hydration shown means the dashboard reloaded from the saved choice, not
        // from the seeded one.
        until("the dashboard with Hydration", () -> home.findViewById(R.id.iv_health_setting) != null
                && text(root(home), "Hydration") != null && text(root(home), "Steps") == null);
        List<String> saved = new ArrayList<>();
        for (JSONObject row : state.where("hs_selected", s -> s.optString("user_id").equals(user))) {
            saved.add(row.optString("metric_id") + "-" + row.optString("position"));
        }
        // Hydration is saved as metric 8 in position 4, and the other three keep the order the
        // drag gave them.
        assertEquals("[3-1, 5-2, 1-3, 8-4]", saved.toString());
        // The first slot now holds metric 3, whose title is Blood Pressure.
        assertEquals("Blood Pressure", ((TextView) home.findViewById(R.id.health_text_1)).getText().toString());
    }

    @Test
    public void foodEntrySavedThroughTheSurveyShowsAsATappableBarOfItsMonth() throws Exception {
        String user = freshUser();
        LocalDate today = LocalDate.now();
        // An entry for last month, seeded straight into the backend, so the diary has more than
        // this month's page; choice 0 picks each question's first option.
        answer(user, "129", today.minusMonths(1).withDayOfMonth(10), 0);
        HomeActivity home = openTile(user, "General Health", "Food Diary");
        tap(until("the food diary menu", () -> home.findViewById(R.id.layout_add_new_food)), R.id.layout_add_new_food);
        until("the questions", () -> home.findViewById(R.id.btn_survey_submit) != null
                && home.findViewById(R.id.btn_survey_submit).getVisibility() == View.VISIBLE);
        // Submitting with nothing answered is refused by a toast before any save.
        tap(root(home), R.id.btn_survey_submit);
        assertEquals("Please answer every question.", ShadowToast.getTextOfLatestToast());
        answerAll(home.findViewById(R.id.layout_survey_questions));
        tap(root(home), R.id.btn_survey_submit);
        until("the saved entry", () -> "Survey saved successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // Once the save is done the diary menu is shown again, and this opens the month pager.
        tap(until("the food diary menu", () -> home.findViewById(R.id.layout_view_diary)), R.id.layout_view_diary);
        // The middle of this month's chart hits its single bar: the entry just saved, the user's
        // only entry this month.
        tapChart(page(home, R.id.viewpager_foodData, monthOf(today)), 0.5f, 0.5f);
        Dialog detail = shownDialog(null);
        // The entry saved today is dated as the backend dates any entry of that day (see shown).
        assertEquals("Date: " + shown(today), ((TextView) detail.findViewById(R.id.tv_date_time)).getText().toString());
    }

    @Test
    public void stressEntryShowsInTheTrackerAndOnTheMoodMap() throws Exception {
        String user = freshUser();
        // Nothing is seeded, so the tracker holds only the entry made here.
        HomeActivity home = openTile(user, "Mental Wellbeing", "Stress Diary");
        tap(until("the stress diary menu", () -> home.findViewById(R.id.layout_enter_diary)), R.id.layout_enter_diary);
        until("the questions", () -> home.findViewById(R.id.btn_survey_submit) != null
                && home.findViewById(R.id.btn_survey_submit).getVisibility() == View.VISIBLE);
        tap(root(home), R.id.btn_survey_submit);
        assertEquals("Please answer every question.", ShadowToast.getTextOfLatestToast());
        answerAll(home.findViewById(R.id.layout_survey_questions));
        tap(root(home), R.id.btn_survey_submit);
        until("the saved entry", () -> "Survey saved successfully.".equals(ShadowToast.getTextOfLatestToast()));

        tap(until("the stress diary menu", () -> home.findViewById(R.id.layout_stress_tracker)), R.id.layout_stress_tracker);
        // Waits for exactly one bar on a laid-out chart, since tapChart needs the chart's size.
        BarChart bars = until("the tracker's bar", () -> {
            BarChart chart = home.findViewById(R.id.bar_chart);
            return chart != null && chart.getData() != null && chart.getData().getEntryCount() == 1 && chart.getWidth() > 0 ? chart : null;
        });
        tapChart(bars, 0.5f, 0.5f);
        Dialog detail = shownDialog(null);
        assertEquals("Date: " + shown(LocalDate.now()), ((TextView) detail.findViewById(R.id.tv_date_time)).getText().toString());
        // Closing this dialog keeps it from being taken for the mood dialog; shownDialog(detail)
        // skips it as well.
        detail.findViewById(R.id.iv_close).performClick();

        home.getSupportFragmentManager().popBackStackImmediate();
        tap(until("the stress diary menu", () -> home.findViewById(R.id.layout_mood_map)), R.id.layout_mood_map);
        // Taps at the middle of the width and near the top, at 1/1.05 ≈ 0.952 of the drawing
        // area's height.
        tapChart(page(home, R.id.viewpager_moodmap, monthOf(LocalDate.now())), 0.5f, 1 / 1.05f);
        Dialog mood = shownDialog(detail);
        // Only the prefix is checked, since the mood text depends on the options answerAll picked.
        assertTrue(((TextView) mood.findViewById(R.id.tv_mood)).getText().toString().startsWith("Mood : "));
        mood.findViewById(R.id.iv_close).performClick();

        home.getSupportFragmentManager().popBackStackImmediate();
        tap(until("the stress diary menu", () -> home.findViewById(R.id.layout_stress_resrc)), R.id.layout_stress_resrc);
        // The resources item puts MyFeaturesFragment into my_dynamic_fragment.
        until("the resources", () -> home.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment) instanceof MyFeaturesFragment);
    }

    // ---- helpers ----

    /** A new user of company 182. */
    static String freshUser() throws Exception {
        State state = backend().state;
        // nanoTime keeps each email distinct, so users made in one run never share an address; the
        // id is the one the backend assigns.
        return state.add("users", new JSONObject().put("email", "diary" + System.nanoTime() + "@example.com")
                .put("password", "pw").put("first_name", "Dee").put("last_name", "Ary").put("company_id", "182").put("site_id", "5"))
                .getString("id");
    }

    /**
     * Opens the hub from the home popup and taps the tile, as a user would; the tile is added to the
     * page's tiles when the seed lacks it.
     */
    static HomeActivity openTile(String user, String page, String title) throws Exception {
        State state = backend().state;
        // The hub is the menus row with that name; its id is what ties tiles to it.
        String pageId = state.find("menus", "name", page).getString("id");
        // Health Summary gets menu id 1, Food Diary 19, and any other title 21.
        String menuId = title.equals("Health Summary") ? "1" : title.equals("Food Diary") ? "19" : "21";
        // The tile is added only when missing, so calling openTile again for the same title still
        // leaves one tile.
        if (state.where("tiles", t -> t.optString("page_id").equals(pageId) && t.optString("title").equals(title)).isEmpty()) {
            state.add("tiles", new JSONObject().put("page_id", pageId).put("menu_id", menuId).put("is_survey", "2").put("title", title)
                    .put("image_name", "diary_" + menuId).put("menu_url", "").put("link", "").put("hydrawalk_id", ""));
        }
        // The tile's place among its page's rows is taken as its place among the tiles drawn on
        // screen.
        List<JSONObject> tiles = state.where("tiles", t -> t.optString("page_id").equals(pageId));
        // The loop below always stops, because the tile is present after the add; index counts the
        // rows with other titles before it.
        int index = 0;
        while (!tiles.get(index).optString("title").equals(title)) index++;

        // The activity is set up before the sign-in values are written, so those values only
        // affect what opens afterwards: the popup, the hub and the tile.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Pref.setValue(home, Constant.PREF_USERID, user);
        // An empty user means nobody is signed in; the email is then left empty instead of looking
        // up a users row that does not exist.
        Pref.setValue(home, Constant.PREF_EMAIL, user.isEmpty() ? "" : state.find("users", "id", user).getString("email"));
        Pref.setValue(home, Constant.PREF_COMPANY_ID, "182");
        Pref.setValue(home, Constant.PREF_SITE_ID, "5");
        // Opens the popup, then the hub by its name.
        tap(root(home), R.id.menuitem_menu);
        tap(root(home), page);
        int at = index, count = tiles.size();
        // Waits until the hub has drawn as many tiles as the backend holds for the page, so that
        // position at picks the right one. For example, with three tiles where the wanted one is
        // second in the rows, the second collected tile is clicked.
        until("the tiles of " + page, () -> {
            List<View> shown = new ArrayList<>();
            collectTiles(home.findViewById(R.id.home_container), shown);
            return shown.size() == count ? shown.get(at) : null;
        }).performClick();
        return home;
    }

    private static void collectTiles(View view, List<View> into) {
        // A tile is a view with id main_layout that has a click listener; main_layout views
        // without one are skipped.
        if (view.getId() == R.id.main_layout && view.hasOnClickListeners()) into.add(view);
        // Walks depth-first, visiting a parent before its children, so tiles are collected in
        // layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTiles(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Scrolls the grid, as a user would, until the cell named so is shown. */
    static void scrollTo(GridView grid, String name) {
        // Looks for the adapter item whose text form holds "name=" followed by the name, and
        // returns null until the adapter is set and holds it.
        int at = until("the cells", () -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                if (grid.getAdapter().getItem(i).toString().contains("name=" + name)) return i;
            }
            return null;
        });
        // Selecting the position brings the cell into view, so a tap by its text finds it.
        grid.setSelection(at);
    }

    /** A tile of the row dragged and dropped onto another: the system's drag events, as the row gets them. */
    static void drag(ViewGroup row, View tile, View onto) {
        int[] at = new int[2], to = new int[2];
        // The drop point is in the row's coordinates: the target's window position minus the
        // row's, plus half the target's size. A row at (0, 100) and a 100 by 80 target at (200,
        // 100) give x 250, y 40.
        row.getLocationInWindow(at);
        onto.getLocationInWindow(to);
        float x = to[0] - at[0] + onto.getWidth() / 2f, y = to[1] - at[1] + onto.getHeight() / 2f;
        // The dragged tile travels as the event's local state, with a plain-text description whose
        // label is empty.
        ClipDescription what = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
        // Sends started, location, drop and ended, in the order the system sends them, all at the
        // same point; the last argument marks the drag as succeeded.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            row.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, tile, what, null, null, null, true));
        }
    }

    /**
     * Keeps an answer of the user to the survey on that day as SAVE_SURVEY keeps it, choosing in
     * every question the option at that place (the last when there are fewer) or typing "soup".
     */
    static void answer(String user, String survey, LocalDate day, int choice) throws Exception {
        State state = backend().state;
        JSONArray data = new JSONArray();
        // One answer per question of that survey, in the order State returns the questions.
        for (JSONObject question : state.where("survey_questions", q -> q.optString("survey_id").equals(survey))) {
            JSONArray options = question.optJSONArray("options");
            // Questions without options get the text "soup"; the others get the id of the option
            // at place choice, clamped to the last, so with two options choice 2 gives index 1.
            JSONArray chosen = new JSONArray().put(options == null || options.length() == 0 ? "soup"
                    : options.getJSONObject(Math.min(choice, options.length() - 1)).getString("id"));
            data.put(new JSONObject().put("questionid", question.getString("id"))
                    .put("questn_type", question.optString("survey_question_type_id")).put("answer", chosen));
        }
        // The date is the ISO text of LocalDate.toString; the score is "0" and the challenge id is
        // empty.
        state.add("survey_answers", new JSONObject().put("user_id", user).put("survey_id", survey).put("date", day.toString())
                .put("challenge_id", "").put("data", data).put("score", "0"));
    }

    /** Answers every shown question as a user would: the last option, the first box, or "soup". */
    static void answerAll(ViewGroup questions) {
        // answered stays true through a run of consecutive checkboxes, so only the first box of
        // each question is ticked.
        boolean answered = false;
        for (int i = 0; i < questions.getChildCount(); i++) {
            View child = questions.getChildAt(i);
            // A radio group gets its last option.
            if (child instanceof RadioGroup) {
                ((RadioGroup) child).getChildAt(((RadioGroup) child).getChildCount() - 1).performClick();
            } else if (child instanceof CheckBox) {
                if (!answered) child.performClick();
                answered = true;
            } else if (child instanceof EditText) {
                ((EditText) child).setText("soup");
            } else {
                // Any other view, such as a question's title, ends the run so the next question's
                // first box is ticked. Title, box, box, title, box ticks the boxes at places 1 and
                // 4; an EditText leaves the flag unchanged.
                answered = false;
            }
        }
    }

    /** How the diaries show an entry of that day: the backend dates it at noon UTC, shown in the local time zone. */
    static String shown(LocalDate day) {
        // Epoch day times 86400 seconds, plus 43200 for noon, times 1000 for milliseconds; epoch
        // day 1 gives 129600 s. SimpleDateFormat without a zone formats in the default time zone,
        // so the expected text follows the machine's zone.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date((day.toEpochDay() * 86400 + 43200) * 1000));
    }

    static String monthOf(LocalDate day) {
        // Full English month name, a space and the year, whatever the default locale; this is the
        // text the pages' month titles are compared with.
        return day.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + day.getYear();
    }

    /** The chart on the pager's page of that month, once the page is laid out. */
    static View page(HomeActivity home, int pager, String month) {
        return until("the page of " + month, () -> {
            ViewPager pages = home.findViewById(pager);
            // The pager holds as children only the pages it has created, so this waits until the
            // month's page exists; the null check covers a pager not yet inflated.
            for (int i = 0; pages != null && i < pages.getChildCount(); i++) {
                TextView title = pages.getChildAt(i).findViewById(R.id.tv_month_name);
                View chart = pages.getChildAt(i).findViewById(R.id.chart_combo);
                // A width above zero means the chart is laid out, which tapChart needs to place
                // its touch.
                if (title.getText().toString().equals(month) && chart.getWidth() > 0) return chart;
            }
            return null;
        });
    }

    /** The dialog shown last, once it is another than the one given. */
    static Dialog shownDialog(Dialog before) {
        return until("a dialog", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // The dialog must still be showing and differ from before, so an earlier dialog that
            // stays latest after it closes is not returned again.
            return latest != null && latest != before && latest.isShowing() ? latest : null;
        });
    }

    /**
     * A finger's tap on the chart, at these fractions of its drawing area's width (from the left)
     * and height (from the bottom); the charts here draw no axis labels.
     */
    static void tapChart(View chart, float across, float up) {
        float density = chart.getResources().getDisplayMetrics().density;
        float left = chart.getPaddingLeft(), right = chart.getWidth() - chart.getPaddingRight();
        // The top edge sits 8 dp below the top padding; with no axis labels, the drawing area
        // otherwise fills the padded view.
        float top = chart.getPaddingTop() + 8 * density, bottom = chart.getHeight() - chart.getPaddingBottom();
        // y counts up from the bottom edge. At density 1, with height 100 and no padding, top is 8
        // and bottom 100, so up 0.5 gives y = 100 − 0.5 × 92 = 54.
        float x = left + across * (right - left), y = bottom - up * (bottom - top);
        long now = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point, which the chart takes as a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
