/*
 * Robolectric tests that drive the home activity through the food diary, stress diary and health
 * summary screens and check what they show. The diary tests seed answers for a fresh user, open a
 * tile, and wait on conditions over views. They then tap charts or pick dates and assert on
 * labels, toasts, page counts and bar counts. Two private counters return -1 while a view is not
 * ready, so the waiting conditions stay false instead of throwing, and tapSlice builds a touch on
 * a pie chart. The Arabic-locale tests swap the JVM default locale and restore it in a finally
 * block.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.until;
import static com.daltatix.VFitCi.fragments.hbapp.DiaryJobsTest.answer;
import static com.daltatix.VFitCi.fragments.hbapp.DiaryJobsTest.answerAll;
import static com.daltatix.VFitCi.fragments.hbapp.DiaryJobsTest.freshUser;
import static com.daltatix.VFitCi.fragments.hbapp.DiaryJobsTest.monthOf;
import static com.daltatix.VFitCi.fragments.hbapp.DiaryJobsTest.openTile;
import static com.daltatix.VFitCi.fragments.hbapp.DiaryJobsTest.page;
import static com.daltatix.VFitCi.fragments.hbapp.DiaryJobsTest.shownDialog;
import static com.daltatix.VFitCi.fragments.hbapp.DiaryJobsTest.tapChart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.fragments.hbapp.healthsummary.HealthSummaryLandingPageFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Locale;

/**
 * The rules the diaries' views rest on: a tapped bar or face shows its own entry on every month's
 * page, a picked date range and the chosen meal or event narrow what is shown, a tapped pie slice
 * names itself, the gauges average the range's 90-minute entries, and the health summary of nobody
 * signed in has no chosen metrics.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryRulesTest {
    /**
     * Egyptian Arabic, set as the JVM default by the two Arabic tests and put back in their
     * finally blocks.
     */
    private static final Locale ARABIC = new Locale("ar", "EG");

    @Before
    public void backendUp() {
        backend();
    }

    /** Lets the screens' background loads end inside the test that started them, not in the next one. */
    @org.junit.After
    public void settle() {
        com.daltatix.VFitCi.Ui.settle();
    }

    @Test
    public void foodDiaryShowsTheTappedMonthsEntryAndNarrowsToTheRangeAndMeal() throws Exception {
        String user = freshUser();
        LocalDate today = LocalDate.now();
        // One answer two months ago on the 5th, one last month on the 5th and one today, so the
        // food diary opens with three month pages.
        answer(user, "129", today.minusMonths(2).withDayOfMonth(5), 0);
        answer(user, "129", today.minusMonths(1).withDayOfMonth(5), 1);
        answer(user, "129", today, 2);
        HomeActivity home = openTile(user, "General Health", "Food Diary");
        tap(until("the food diary menu", () -> home.findViewById(R.id.layout_view_diary)), R.id.layout_view_diary);
        // pageCount gives -1 until the pager and its adapter exist, so this compares false while
        // the screen loads rather than throwing.
        until("the month pages", () -> pageCount(home, R.id.viewpager_foodData) == 3);

        // Steps back to last month before tapping the centre of that month's chart, so the dialog
        // must hold that page's own entry and not the latest one.
        tap(home.findViewById(R.id.iv_previous), R.id.iv_previous);
        tapChart(page(home, R.id.viewpager_foodData, monthOf(today.minusMonths(1))), 0.5f, 0.5f);
        Dialog detail = shownDialog(null);
        assertEquals("Lunch", ((TextView) detail.findViewById(R.id.tv_meal)).getText().toString());
        PieChart pie = until("the pie laid out", () -> detail.findViewById(R.id.pie_chart).getWidth() > 0 ? (PieChart) detail.findViewById(R.id.pie_chart) : null);
        // slices: Lunch 100, Fruit 33, Medium 50, Hungry 100: the second spans 127 to 169 degrees
        tapSlice(pie, 148);
        assertEquals("Fruit = 33%", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.iv_close).performClick();

        // Going back a month in the calendar and picking the 1st starts the range on the first of
        // last month, which leaves out the month two back: 3 pages become 2.
        tap(home.findViewById(R.id.tv_from_date), R.id.tv_from_date);
        View calendar = home.findViewById(R.id.calendarView);
        tap(calendar, "<");
        tap(calendar, "1");
        until("the range's pages", () -> pageCount(home, R.id.viewpager_foodData) == 2);
        Spinner meals = home.findViewById(R.id.spn_choose_meal);
        // Position 3 is Dinner, as the assert below confirms; of the two months still in range
        // only one keeps a page once narrowed to dinners.
        meals.setSelection(3);
        until("the dinners", () -> pageCount(home, R.id.viewpager_foodData) == 1);
        assertEquals("Dinner", meals.getSelectedItem());
    }

    @Test
    public void gaugesAverageTheNinetyMinuteEntriesOfThePickedRange() throws Exception {
        String user = freshUser();
        LocalDate today = LocalDate.now();
        answer(user, "130", today.minusMonths(1).withDayOfMonth(5), 0);
        HomeActivity home = openTile(user, "General Health", "Food Diary");
        // This month's entry comes from the app's own survey screen, filled in by answerAll and
        // submitted, not from a seeded answer.
        tap(until("the food diary menu", () -> home.findViewById(R.id.layout_90_min_entry)), R.id.layout_90_min_entry);
        until("the questions", () -> home.findViewById(R.id.btn_survey_submit) != null
                && home.findViewById(R.id.btn_survey_submit).getVisibility() == View.VISIBLE);
        answerAll(home.findViewById(R.id.layout_survey_questions));
        tap(home.findViewById(R.id.btn_survey_submit), R.id.btn_survey_submit);
        // Waiting for the success toast makes sure the entry is stored before the gauges are read.
        until("the saved entry", () -> "Survey saved successfully.".equals(ShadowToast.getTextOfLatestToast()));

        tap(until("the food diary menu", () -> home.findViewById(R.id.layout_food_rating)), R.id.layout_food_rating);
        // With both entries in view the gauges read 50%. After narrowing to this month only the
        // submitted entry counts and reads 100%, so the seeded one reads 0%: (0 + 100) / 2 = 50.
        until("the gauges", () -> "50%".equals(((TextView) home.findViewById(R.id.tv_Vitality)).getText().toString()));
        assertEquals("50%", ((TextView) home.findViewById(R.id.tv_Clarity)).getText().toString());

        // The range runs from the 1st of this month to today, which drops last month's seeded
        // entry.
        tap(home.findViewById(R.id.tv_from_date), R.id.tv_from_date);
        tap(home.findViewById(R.id.calendarView), "1");
        tap(home.findViewById(R.id.tv_to_date), R.id.tv_to_date);
        tap(home.findViewById(R.id.calendarView), String.valueOf(today.getDayOfMonth()));
        until("this month's gauges", () -> "100%".equals(((TextView) home.findViewById(R.id.tv_Vitality)).getText().toString()));
        assertEquals("100%", ((TextView) home.findViewById(R.id.tv_Satisfaction)).getText().toString());
    }

    /** Arabic writes its own digits and day and month names: the picked dates still reach the labels and requests as 2026-12-01. */
    @Test
    public void foodDiaryInAnArabicLocaleShowsThePickedRangesAndNarrowsToThem() throws Exception {
        // Kept so the finally block can restore the default even when an assertion fails, and
        // later tests do not run in Arabic.
        Locale before = Locale.getDefault();
        Locale.setDefault(ARABIC);
        try {
            String user = freshUser();
            LocalDate today = LocalDate.now();
            // Both kinds of answer fall in last month and this month, so the gauges and the diary
            // pages each have entries in both months.
            answer(user, "130", today.minusMonths(1).withDayOfMonth(5), 0);
            answer(user, "130", today, 2);
            answer(user, "129", today.minusMonths(1).withDayOfMonth(5), 1);
            answer(user, "129", today, 2);
            HomeActivity home = openTile(user, "General Health", "Food Diary");
            tap(until("the food diary menu", () -> home.findViewById(R.id.layout_food_rating)), R.id.layout_food_rating);
            until("the gauges", () -> "50%".equals(((TextView) home.findViewById(R.id.tv_Vitality)).getText().toString()));

            tap(home.findViewById(R.id.tv_from_date), R.id.tv_from_date);
            tap(home.findViewById(R.id.calendarView), "1");
            tap(home.findViewById(R.id.tv_to_date), R.id.tv_to_date);
            tap(home.findViewById(R.id.calendarView), String.valueOf(today.getDayOfMonth()));
            // LocalDate.toString prints ISO yyyy-MM-dd with ASCII digits whatever the default
            // locale, so these checks fail if the labels carry Arabic digits.
            assertEquals(today.withDayOfMonth(1).toString(), ((TextView) home.findViewById(R.id.tv_from_date)).getText().toString());
            assertEquals(today.toString(), ((TextView) home.findViewById(R.id.tv_to_date)).getText().toString());
            until("this month's gauges", () -> "100%".equals(((TextView) home.findViewById(R.id.tv_Vitality)).getText().toString()));

            // Back to the food diary menu, in the same activity and still in Arabic, to open the
            // diary pages.
            home.getSupportFragmentManager().popBackStackImmediate();
            tap(until("the food diary menu", () -> home.findViewById(R.id.layout_view_diary)), R.id.layout_view_diary);
            // Two pages, because the seeded answers fall in last month and this month.
            until("the month pages", () -> pageCount(home, R.id.viewpager_foodData) == 2);
            tap(home.findViewById(R.id.tv_from_date), R.id.tv_from_date);
            tap(home.findViewById(R.id.calendarView), "1");
            assertEquals(today.withDayOfMonth(1).toString(), ((TextView) home.findViewById(R.id.tv_from_date)).getText().toString());
            // Starting on the first of this month drops last month's page, which shows the picked
            // date still narrows the range under this locale.
            until("this month's page", () -> pageCount(home, R.id.viewpager_foodData) == 1);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void stressTrackerNarrowsToTheEventAndTheMoodMapShowsTheTappedMonthsEntry() throws Exception {
        String user = freshUser();
        LocalDate today = LocalDate.now();
        // One answer last month and one today, drawn as two bars.
        answer(user, "133", today.minusMonths(1).withDayOfMonth(5), 0);
        answer(user, "133", today, 1);
        HomeActivity home = openTile(user, "Mental Wellbeing", "Stress Diary");
        tap(until("the stress diary menu", () -> home.findViewById(R.id.layout_stress_tracker)), R.id.layout_stress_tracker);
        // bars gives -1 while the chart is missing, has no data or is not laid out (width 0).
        until("both bars", () -> bars(home) == 2);
        Spinner events = home.findViewById(R.id.spn_choose_event);
        // as a user picks it: the item is selected once (Robolectric's setSelection(int) calls the listener a second time)
        events.setSelection(2, false);
        until("the conflicts", () -> bars(home) == 1);
        // With one bar left, the chart's centre falls on it and the dialog names its event.
        tapChart(home.findViewById(R.id.bar_chart), 0.5f, 0.5f);
        Dialog detail = shownDialog(null);
        assertEquals("Conflict", ((TextView) detail.findViewById(R.id.tv_event)).getText().toString());
        detail.findViewById(R.id.iv_close).performClick();
        tap(home.findViewById(R.id.tv_from_date), R.id.tv_from_date);
        // Forward a month and the 1st puts the start after every seeded answer, so the tracker
        // reports no data.
        tap(home.findViewById(R.id.calendarView), ">");
        tap(home.findViewById(R.id.calendarView), "1");
        until("nothing from next month on", () -> "No Data.".equals(ShadowToast.getTextOfLatestToast()));

        home.getSupportFragmentManager().popBackStackImmediate();
        tap(until("the stress diary menu", () -> home.findViewById(R.id.layout_mood_map)), R.id.layout_mood_map);
        // One page per month with an answer: last month and this month.
        until("the month pages", () -> pageCount(home, R.id.viewpager_moodmap) == 2);
        // The tap targets this month's page, so the dialog shows today's entry rather than last
        // month's.
        tapChart(page(home, R.id.viewpager_moodmap, monthOf(today)), 0.5f, 1 / 1.05f);
        Dialog mood = shownDialog(detail);
        assertEquals("Conflict", ((TextView) mood.findViewById(R.id.tv_event)).getText().toString());
        // its answers reach half the highest score: mood 6 of 12
        assertEquals("Mood : Could go either way", ((TextView) mood.findViewById(R.id.tv_mood)).getText().toString());
    }

    @Test
    public void stressTrackerInAnArabicLocaleShowsThePickedDateAndNarrowsToIt() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(ARABIC);
        try {
            String user = freshUser();
            LocalDate today = LocalDate.now();
            answer(user, "133", today.minusMonths(1).withDayOfMonth(5), 0);
            answer(user, "133", today, 1);
            HomeActivity home = openTile(user, "Mental Wellbeing", "Stress Diary");
            tap(until("the stress diary menu", () -> home.findViewById(R.id.layout_stress_tracker)), R.id.layout_stress_tracker);
            until("both bars", () -> bars(home) == 2);

            tap(home.findViewById(R.id.tv_from_date), R.id.tv_from_date);
            tap(home.findViewById(R.id.calendarView), "1");
            assertEquals(today.withDayOfMonth(1).toString(), ((TextView) home.findViewById(R.id.tv_from_date)).getText().toString());
            until("this month's bar", () -> bars(home) == 1);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void healthSummaryForNobodySignedInShowsTheCategoriesAlone() throws Exception {
        // An empty user id means nobody is signed in.
        HomeActivity home = openTile("", "General Health", "Health Summary");
        until("the categories", () -> text(root(home), "Lifestyle") != null);
        // The first metric label stays empty because no metrics are chosen.
        assertEquals("", ((TextView) home.findViewById(R.id.health_text_1)).getText().toString());
    }

    @Test
    public void healthSummaryForNobodySignedInStaysOnTheCategoriesWhenAMetricSlotIsTapped() throws Exception {
        HomeActivity home = openTile("", "General Health", "Health Summary");
        until("the categories", () -> text(root(home), "Lifestyle") != null);
        for (int slot : new int[]{R.id.layout_matric_1, R.id.layout_matric_2, R.id.layout_matric_3, R.id.layout_matric_4}) {
            tap(root(home), slot);
        }
        // Runs any fragment transaction a tap queued, so the check below sees the container's
        // current fragment, which must still be the landing page.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof HealthSummaryLandingPageFragment);
    }

    @Test
    public void healthSummaryOfAUserWhoNeverChoseShowsTheFirstFourMetricsThatOpen() throws Exception {
        HomeActivity home = openTile(freshUser(), "General Health", "Health Summary");
        // Waiting on the fourth label means all four are filled before the first is checked.
        until("the first four metrics", () -> "Cholesterol".equals(((TextView) home.findViewById(R.id.health_text_4)).getText().toString()));
        assertEquals("Weight", ((TextView) home.findViewById(R.id.health_text_1)).getText().toString());
        tap(root(home), R.id.layout_matric_1);
        // The first slot opens Weight's figures, which include its target.
        until("the weight's figures", () -> text(root(home), "Target = 70") != null);
    }

    private static int pageCount(HomeActivity home, int pager) {
        ViewPager pages = home.findViewById(pager);
        // -1 keeps "no pager yet" apart from a pager with zero pages, and it never matches the
        // counts 3, 2 or 1 that the tests wait for.
        return pages == null || pages.getAdapter() == null ? -1 : pages.getAdapter().getCount();
    }

    private static int bars(HomeActivity home) {
        BarChart chart = home.findViewById(R.id.bar_chart);
        // As in pageCount, -1 never matches the bar counts 2 or 1 that the tests wait for.
        return chart == null || chart.getData() == null || chart.getWidth() == 0 ? -1 : chart.getData().getEntryCount();
    }

    /** A finger's tap on the pie, two thirds out from its centre at this angle (degrees clockwise from three o'clock). */
    private static void tapSlice(View pie, double degrees) {
        // The radius is half the smaller side less 4 dp. At 400 × 300 px and density 1 it is 150 −
        // 4 = 146, and two thirds of that is about 97.3. At 148 degrees x = 200 + 97.3·cos148° ≈
        // 117.5 and y = 150 + 97.3·sin148° ≈ 201.6. Because screen y grows downward, positive
        // angles turn clockwise.
        float radius = Math.min(pie.getWidth(), pie.getHeight()) / 2f - 4 * pie.getResources().getDisplayMetrics().density;
        float x = pie.getWidth() / 2f + (float) Math.cos(Math.toRadians(degrees)) * radius * 2 / 3;
        float y = pie.getHeight() / 2f + (float) Math.sin(Math.toRadians(degrees)) * radius * 2 / 3;
        // Both events share the down time and position, with the up 50 ms later, so the chart
        // receives a tap and not a drag.
        long now = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
