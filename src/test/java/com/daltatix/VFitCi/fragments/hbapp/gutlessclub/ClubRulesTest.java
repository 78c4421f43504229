/*
 * Robolectric tests that seed rows into the backend's state tables, open the gutless club activity
 * as a chosen user, and drive its screens through the Ui and ClubJobsTest helpers. Each test taps
 * and types into views, polls with until until the screen has the wanted text or structure
 * (usually together with settled()), and then checks view visibility, shown text, toasts,
 * scheduled alarms or the rows written back to the backend. The user and club come from the shared
 * preferences and from the tables the backend serves, so each test builds its own member or user
 * and its own rows. After each test, settle() lets background loads finish so they cannot leak
 * into the next test.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.type;
import static com.daltatix.VFitCi.Ui.until;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.ClubJobsTest.answers;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.ClubJobsTest.newMember;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.ClubJobsTest.notesDialog;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.ClubJobsTest.openClub;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.ClubJobsTest.row;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.ClubJobsTest.settled;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.ClubJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.WebviewFragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The rules and error paths that the gutless club's jobs rest on; session set as in ClubJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class ClubRulesTest {

    @Before
    public void backendUp() {
        // Called before each test so the backend exists before any rows are added to its state or
        // any screen asks it for data.
        backend();
    }

    /** Lets the screens' background loads end inside the test that started them, not in the next one. */
    @org.junit.After
    public void settle() {
        com.daltatix.VFitCi.Ui.settle();
    }

    @Test
    public void aUserOutsideTheClubGetsTheChallengesSignUpPageInstead() throws Exception {
        // The user is added only to the users table and gets no club_members row, which is what
        // sends the screen to the sign-up page; nanoTime keeps the email unique across tests that
        // share the backend.
        JSONObject user = backend().state.add("users", row("email", "out" + System.nanoTime() + "@example.com", "first_name", "Ola", "last_name", "Berg"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The activity reads the session from these preference keys, so they are set before it is
        // built.
        Pref.setValue(app, Constant.PREF_USERID, user.getString("id"));
        Pref.setValue(app, Constant.PREF_EMAIL, user.getString("email"));
        Pref.setValue(app, Constant.OFFER_SCREEN, "1");
        GC_New_GutlessClubFragment club = Robolectric.buildActivity(GC_New_GutlessClubFragment.class,
                new Intent(app, GC_New_GutlessClubFragment.class)).setup().get();
        // Polls until a WebviewFragment sits in the dynamic area; asserting at once would race the
        // screen's background load.
        until("the sign-up page", () -> club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment) instanceof WebviewFragment);
        assertEquals(View.VISIBLE, club.findViewById(R.id.my_dynamic_fragment).getVisibility());
        // GUTLESS_URL is a static string in Constant, so this checks its value after the screen
        // has run, with the URL itself as the failure message; the expected tail carries this
        // user's email.
        assertTrue(Constant.GUTLESS_URL, Constant.GUTLESS_URL.endsWith("/users/login?ul2=true&email=" + user.getString("email")
                + "&force_login=app&page_link=challenge&page_name=GutlessSpring"));
        assertEquals(View.INVISIBLE, club.findViewById(R.id.gc_layout_progress).getVisibility());
    }

    @Test
    public void aChallengeNotYetStartedKeepsItsFeaturesHiddenAndBadgesCountOnlyUnreadItems() throws Exception {
        String me = newMember();
        // Rebuilding the object from challenge 31's text gives a separate row, so challenge 31
        // stays as it was for other tests; the copy starts seven days from now and has leaderboard
        // set to "0".
        JSONObject later = backend().state.add("club_challenges", new JSONObject(backend().state.find("club_challenges", "id", "31").toString())
                .put("start", LocalDate.now().plusDays(7).toString()).put("name", "GutlessSummer").put("leaderboard", "0"));
        // Moves the member onto the future challenge and sets user_access to "0".
        backend().state.find("club_members", "user_id", me).put("challenge_id", later.getString("id")).put("user_access", "0");
        // Two unread messages and one read one, so the badge at the end must read "2", not "3".
        backend().state.add("messages", row("from_user", "13", "to_user", me, "subject", "Hi", "read", "0"));
        backend().state.add("messages", row("from_user", "13", "to_user", me, "subject", "Hello", "read", "0"));
        backend().state.add("messages", row("from_user", "13", "to_user", me, "subject", "Seen", "read", "1"));
        // The only social activity row is already read, which is why the social badge is expected
        // to be GONE.
        backend().state.add("social_activity", row("owner_id", me, "user_id", "13", "message", "Seen", "read", "1"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        Pref.setValue(app, Constant.PREF_USERID, me);
        Pref.setValue(app, Constant.OFFER_SCREEN, "1");
        GC_New_GutlessClubFragment club = Robolectric.buildActivity(GC_New_GutlessClubFragment.class,
                new Intent(app, GC_New_GutlessClubFragment.class)).setup().get();
        until("the intro", () -> shown(club, R.id.tv_gc_my_program).startsWith("Gutless Club"));
        assertEquals(View.INVISIBLE, club.findViewById(R.id.gc_layout_progress).getVisibility());
        assertEquals(View.INVISIBLE, club.findViewById(R.id.gc_layout_enter_data).getVisibility());
        assertEquals(View.GONE, club.findViewById(R.id.tv_my_menu).getVisibility());
        assertEquals(View.GONE, club.findViewById(R.id.tv_leaderboard).getVisibility());
        assertEquals("2", shown(club, R.id.tv_total_msgcount));
        assertEquals(View.VISIBLE, club.findViewById(R.id.layout_count).getVisibility());
        assertEquals(View.GONE, club.findViewById(R.id.layout_count_social).getVisibility());
    }

    @Test
    public void aMemberWithoutClubDetailsHasNoWeightGoalOrDailyNeed() throws Exception {
        String me = newMember();
        // With the member's club row removed, the progress screen has no club details to draw a
        // goal from.
        backend().state.remove("club_members", m -> m.optString("user_id").equals(me));
        // Gives the member a weight answer of 85 for today, so the chart has a day to plot even
        // without club details.
        answers(me, LocalDate.now().toString(), "85");
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_progress);
        // settled() is part of the condition so the chart and text below are read only after every
        // load has ended.
        until("the progress", () -> shown(club, R.id.tv_daily_goal).equals("DAILY GOAL: 10000") && settled());
        assertEquals("Progress to goal 0%", shown(club, R.id.tv_progress_text));
        com.github.mikephil.charting.charts.CombinedChart chart = club.findViewById(R.id.gc_diet_chart);
        // Reads the seventh point of the first line set and expects 0, within 0.1.
        assertEquals(0f, chart.getData().getLineData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0.1f);
    }

    @Test
    public void eachMealKeepsItsPortionsAfterAddFoodAndSavesThem() throws Exception {
        String me = newMember();
        String today = LocalDate.now().toString();
        // Two plan rows for today: option 1 with item 101 at one portion, and option 3 with item
        // 104 at three portions.
        backend().state.add("diet_plans", row("user_id", me, "date", today, "option_id", "1", "item_id", "101", "multiple", "1"));
        backend().state.add("diet_plans", row("user_id", me, "date", today, "option_id", "3", "item_id", "104", "multiple", "3"));
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_menu_planner);
        // "1440 Cals" appears only once the day's plan has loaded, so it marks the plan as ready.
        until("the day's plan", () -> text(root(club), "1440 Cals") != null && settled());
        ClubJobsTest.around(root(club), "Breakfast", R.id.layout_add_new_food).performClick();
        until("the breakfast meals", () -> club.findViewById(R.id.list_of_menuItems) != null && settled());
        // Leaves the add-food list without picking anything, so the plan that comes back must
        // still hold the portions it had before.
        club.onBackPressed();
        until("the plan again", () -> text(root(club), "Oat porridge") != null && settled());
        // Each row must still show its own calories after the round trip: 350 for the one-portion
        // breakfast and 1440 for the three-portion meal.
        assertEquals("350 Cals", ((TextView) ClubJobsTest.mealRow(root(club), "Oat porridge").findViewById(R.id.tv_item_calories)).getText().toString());
        assertEquals("1440 Cals", ((TextView) ClubJobsTest.mealRow(root(club), "Grilled fish with greens").findViewById(R.id.tv_item_calories)).getText().toString());
        tap(root(club), R.id.tv_save_todays_menu);
        until("the save", () -> "Data saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // After the save, the backend rows keep multiples 1 and 3, so saving wrote back each
        // meal's own count.
        assertEquals("1", backend().state.where("diet_plans", p -> p.optString("user_id").equals(me) && p.optString("item_id").equals("101")).get(0).optString("multiple"));
        assertEquals("3", backend().state.where("diet_plans", p -> p.optString("user_id").equals(me) && p.optString("item_id").equals("104")).get(0).optString("multiple"));
    }

    @Test
    public void aBlankNoteIsRefusedAndEachReminderTimeKeepsItsOwnAlarm() throws Exception {
        GC_New_GutlessClubFragment club = openClub(newMember());
        tap(root(club), R.id.iv_notify_pin);
        Dialog dialog = notesDialog(club);
        // A note made only of spaces must be refused just like an empty one.
        type(dialog.getWindow().getDecorView(), R.id.edt_note, "   ");
        tap(dialog.getWindow().getDecorView(), R.id.tv_save);
        until("the refusal", () -> "Something went to wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

        // Two days ahead keeps both reminders in the future.
        String day = LocalDate.now().plusDays(2).toString();
        // Two reminders on the same day at different times; each must get its own alarm instead of
        // one replacing the other.
        for (String time : new String[]{"8:30", "18:30"}) {
            Dialog d = notesDialog(club);
            View view = d.getWindow().getDecorView();
            tap(view, R.id.tv_reminder);
            tap(view, R.id.layout_create_new);
            type(view, R.id.edt_note, "Walk at " + time);
            ((CheckBox) d.findViewById(R.id.checkbox)).setChecked(true);
            ((TextView) d.findViewById(R.id.tv_date)).setText(day);
            ((TextView) d.findViewById(R.id.tv_time)).setText(time);
            tap(view, R.id.tv_save);
            // Waits for the toast, for loads to end, and for notesDialog to return a dialog other
            // than d, so the next pass works on a fresh dialog.
            until("the saved reminder", () -> "Reminder saved.".equals(ShadowToast.getTextOfLatestToast()) && settled() && notesDialog(club) != d);
            // Clears the toast so the next pass cannot match this pass's "Reminder saved.".
            ShadowToast.reset();
        }
        // Two scheduled alarms, one for each time.
        assertEquals(2, shadowOf((AlarmManager) club.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void trackerWeightPointsFollowTheDropBelowTheLastWeight() throws Exception {
        String me = newMember();
        // The last weight given is 90, two days back; the cases below compare against it.
        answers(me, LocalDate.now().minusDays(2).toString(), "90");
        GC_New_GutlessClubFragment club = openClub(me);
        tap(root(club), R.id.gc_layout_enter_data);
        // Returns the list only once all ten habit rows exist and loads have ended; until hands
        // back that non-null value.
        ViewGroup rows = until("the habit rows", () -> {
            View r = club.findViewById(R.id.layout_activity);
            return r != null && ((ViewGroup) r).getChildCount() == 10 && settled() ? (ViewGroup) r : null;
        });
        // weight against the last one given (90), as points: a gain scores nothing, a kilo or more 7
        String[][] cases = {{"90.5", "0"}, {"90", "0"}, {"89.95", "1"}, {"89.8", "2"}, {"89.7", "3"}, {"89.6", "4"}, {"89.5", "5"}, {"89.3", "6"}, {"89.05", "6"}, {"89", "7"}, {"85", "7"}};
        for (String[] c : cases) {
            // Each case types over the first row's weight field, and the points total updates from
            // it without a save.
            type(rows.getChildAt(0), R.id.edt_enter_data, c[0]);
            // The typed weight is the failure message; for example, 89.5 is 0.5 below 90 and
            // scores 5, 89.05 is 0.95 below and still scores 6, and 89 is a full kilo below and
            // scores 7.
            assertEquals(c[0], c[1], shown(club, R.id.tv_points));
        }
        // The last case left 7 points; tapping layout_eight in the third row brings the total to
        // 14.
        tap(rows.getChildAt(2), R.id.layout_eight);
        assertEquals("14", shown(club, R.id.tv_points));
    }

    @Test
    public void theScoreTableTurnedWhileItLoadsShowsItsRowsOnceTurned() throws Exception {
        GC_New_GutlessClubFragment club = openClub(newMember());
        tap(root(club), R.id.gc_layout_progress);
        until("the progress", ClubJobsTest::settled);
        // whileLoading taps "view all" and then recreates the activity while the score table is
        // still loading; turned is the recreated activity.
        GC_New_GutlessClubFragment turned = com.daltatix.VFitCi.Ui.whileLoading(() -> tap(root(club), R.id.tv_view_all_score), () -> shown.recreate().get());
        // The table must reach eleven children on the new activity, so a load started before the
        // recreation still fills the screen that is shown afterwards.
        until("the eleven rows", () -> {
            View table = turned.findViewById(R.id.layout_weight);
            return table != null && ((ViewGroup) table).getChildCount() == 11;
        });
    }

    @Test
    public void theFirstCommentOnARecipeWithoutCommentsIsShown() throws Exception {
        // A new recipe with a unique name, so it starts with no comments.
        JSONObject recipe = ClubJobsTest.recipe("Quiet bowl " + System.nanoTime(), "2026-10-01");
        GC_New_GutlessClubFragment club = openClub(newMember());
        // The details fragment takes its recipe id from this static field, so the field is set
        // before the fragment is made.
        GC_MyMenuFragment.MyMenuId = recipe.getString("id");
        // the recipe as the add-meal list's "more" opens it, into the club's screen area
        club.findViewById(R.id.my_dynamic_fragment).setVisibility(View.VISIBLE);
        // Added to the back stack under "MyMenuDetails", the same way the add-meal list opens it.
        club.getSupportFragmentManager().beginTransaction().replace(R.id.my_dynamic_fragment, new GC_MenuItemDetailsFragment())
                .addToBackStack("MyMenuDetails").commit();
        until("the recipe", () -> settled() && recipe.optString("name").equals(shown(club, R.id.tv_title)));
        tap(root(club), R.id.tv_add_comment);
        // Waits until the comment fragment has replaced the details in the dynamic area and has
        // loaded, then returns its list.
        android.support.v7.widget.RecyclerView comments = until("the comments", () ->
                club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment) instanceof GC_MenuItemCommentFragment && settled()
                        ? club.findViewById(R.id.recycler_view) : null);
        type(root(club), R.id.edt_comment, "First!");
        tap(root(club), R.id.iv_btnsend);
        // The list must go from no comments to exactly one, which is the case under test.
        until("the comment", () -> settled() && comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);
        until("its row", () -> text(comments, "First!") != null);
        // The comment must also reach the backend's menu_comments table.
        assertNotNull(backend().state.find("menu_comments", "comments", "First!"));
    }
}
