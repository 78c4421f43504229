/*
 * Robolectric tests that drive HomeActivity's hub screens against an in-process backend reached
 * through Ui.backend(), checking both what the screens show and the rows they write. Each test
 * seeds backend lists such as menus, tiles, users, goals and tracking, then opens a tile as a user
 * would through open or openTile, which also set the home and controller fields that later helpers
 * read. Asynchronous results are awaited with Ui.until, which keeps polling while its supplier
 * returns null or false, and assertions then read views, the latest toast and the backend rows
 * through rows. Preferences, SessionManager values and static Constant fields outlive a test, so
 * some tests restore what they change and the After method settles pending requests before the
 * next test begins.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.next;
import static com.daltatix.VFitCi.Ui.type;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub jobs, each run from HomeActivity: the popup's menu, then a tile of that menu page, as a user
 * reaches them. Each test adds its own menu page with the tile it needs (the shared seed has few tiles).
 * The user is the stored session of user 12 (Jane), as LoginActivity leaves it, unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class HubJobsTest {

    /**
     * Replaced by every openTile call, so a test that opens two tiles works on the second activity
     * and shown() reads its container.
     */
    private HomeActivity home;
    /**
     * Kept beside home so a test can recreate the activity, as a rotation does, and get the new
     * instance from it.
     */
    private org.robolectric.android.controller.ActivityController<HomeActivity> controller;

    @Before
    public void signedIn() throws Exception {
        // Runs before session, which reads user 12's row from this backend's users list.
        backend();
        // Granted up front so the camera and storage steps in the tests go on without a runtime
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Every test starts as user 12; freshUser replaces this session where a test needs a user
        // with no goals or tracking.
        session("12", "jane@example.com");
    }

    /** Lets the screens' background requests end inside the test that started them, not in the next one. */
    @org.junit.After
    public void quiet() {
        // Without this, a reply that is still pending could land in the next test's activity or
        // shared preferences.
        com.daltatix.VFitCi.Ui.settle();
    }

    @Test
    public void mySurveysPagesTheGridAndKeepsTheAnswers() throws Exception {
        // Menu id 2 opens My Surveys; the empty link leaves the tile to its default route.
        open("2", "2", "");
        // The supplier returns the list once at least four survey tiles can be tapped, and null
        // keeps until polling.
        List<View> surveys = until("the survey pages", () -> { List<View> v = clickable(root(home), R.id.main_layout); return v.size() >= 4 ? v : null; });
        // A visible pager indicator shows that the grid has more than one page.
        assertEquals(View.VISIBLE, home.findViewById(R.id.pagerIndicator_mywork).getVisibility());
        surveys.get(0).performClick();
        // The third question's text appears only after the survey's questions have loaded.
        until("the questions", () -> text(root(home), "3. What would help you most?"));
        // Submitting with nothing answered must stop at the validation toast, checked without
        // waiting.
        tap(root(home), R.id.btn_survey_submit);
        assertEquals("Please answer every question.", ShadowToast.getTextOfLatestToast());

        // Answers are picked by their visible text, as a user taps them.
        text(root(home), "2-3").performClick();
        text(root(home), "Drive").performClick();
        text(root(home), "Lift loads").performClick();
        // The only visible EditText at this point is the free-text answer of question three.
        EditText help = (EditText) views(root(home), EditText.class).get(0);
        help.setText("Standing desks & more breaks");
        tap(root(home), R.id.btn_survey_submit);
        until("the saved message", () -> "Survey saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // get(0) throws if the screen saved no answer row for user 12 and survey 131, so a missing
        // save fails here.
        JSONObject saved = rows("survey_answers", a -> a.optString("user_id").equals("12") && a.optString("survey_id").equals("131")).get(0);
        // Each answered question is stored as its id, its type and an answer array: one option id
        // for type 1, two option ids for type 2, and the typed text, ampersand included, for type
        // 3.
        assertEquals("[{\"questionid\":\"2001\",\"questn_type\":\"1\",\"answer\":[\"5002\"]},{\"questionid\":\"2002\",\"questn_type\":\"2\",\"answer\":[\"5006\",\"5004\"]},"
                + "{\"questionid\":\"2003\",\"questn_type\":\"3\",\"answer\":[\"Standing desks & more breaks\"]}]", saved.getJSONArray("data").toString());
        assertEquals("3", saved.optString("score"));
    }

    @Test
    public void myWorkCardsOpenTheirArticleAndStayReadableOffline() throws Exception {
        // Menu id 11 opens My Work.
        open("2", "11", "");
        // Waits for exactly two article cards, whose read-more links are the tap targets.
        List<View> readMore = until("the article cards", () -> { List<View> v = clickable(root(home), R.id.tv_read_more); return v.size() == 2 ? v : null; });
        // The banner address is kept in preferences; only its path suffix is checked, since the
        // host is the backend's.
        assertTrue(Pref.getValue(home, Constant.PREF_MYWORK_BANNER, "").endsWith("/img/mywork_banner.png"));
        // The second card's read-more must open that card's own article, not the first one.
        readMore.get(1).performClick();
        until("the article", () -> text(root(home), "Sleep Well"));

        // The finally block restores the network even when until times out, so later tests do not
        // run offline.
        offline(true);
        try {
            // A new fragment instance loads the list again, now with no network, so the two cards
            // must come from what was kept while online.
            home.getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new MyWorkFragment()).commit();
            until("the cached cards", () -> clickable(root(home), R.id.tv_read_more).size() == 2);
        } finally {
            offline(false);
        }
    }

    @Test
    public void mySurveysClubTileTurnedWhileItLoadsKeepsTheTurnedScreen() throws Exception {
        // This changes the shared hub row for menu 2 into a club page with one tile, so the
        // finally block below puts it back for the other tests.
        JSONObject hub = backend().state.find("hubs", "menu_id", "2");
        hub.put("menu_type", "3").put("tiles", new org.json.JSONArray().put(new JSONObject().put("menu_id", "24").put("title", "Gutless Club")
                .put("image_name", "tile_gutless").put("is_survey", "2").put("link", "").put("hydrawalk_id", "").put("menu_url", "")));
        try {
            open("2", "2", "");
            // Waits until My Surveys is shown with the single club tile, then hands that tile
            // back.
            View club = until("the club tile", () -> { List<View> v = clickable(root(home), R.id.main_layout); return shown() instanceof MySurveyFragment && v.size() == 1 ? v.get(0) : null; });
            // The tile is clicked and the activity is recreated through the controller while the
            // tile's request is still running; the new activity comes back as turned.
            HomeActivity turned = com.daltatix.VFitCi.Ui.whileLoading(club::performClick, () -> controller.recreate().get());
            // Lets the request started before the recreation finish before the container is
            // checked.
            quiet();
            // The recreated activity must still show My Surveys rather than falling back to
            // another screen.
            assertTrue(turned.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof MySurveyFragment);
        } finally {
            hub.put("menu_type", "1").remove("tiles");
        }
    }

    @Test
    public void myFeaturesTilesAndFeatureRouteLikeTheMenuTiles() throws Exception {
        // Opening My Work first leaves its articles kept, which the third feature tile reads
        // later.
        open("2", "11", "");
        until("My Work's article cards", () -> clickable(root(home), R.id.tv_read_more).size() == 2);
        quiet();
        open("2", "9", "");
        // Menu id 9 shows three tile rows, each routed like a menu tile.
        List<View> tiles = until("the tile rows", () -> { List<View> v = clickable(root(home), R.id.main_layout); return v.size() == 3 ? v : null; });
        View feature = home.findViewById(R.id.iv_feature_image);
        assertEquals(View.VISIBLE, feature.getVisibility());
        // The first row goes to My Surveys.
        tiles.get(0).performClick();
        until("My Surveys", () -> shown() instanceof MySurveyFragment);
        home.onBackPressed();
        // After back, the feature image must be shown again before it is tapped.
        until("My Features again", () -> shown() instanceof MyFeaturesFragment && home.findViewById(R.id.iv_feature_image).getVisibility() == View.VISIBLE);
        // The feature image routes to the assessment tools.
        home.findViewById(R.id.iv_feature_image).performClick();
        until("the assessment tools", () -> shown() instanceof AssessmentToolsFragment);
        home.onBackPressed();
        // The third row is taken by index, since that row links to the kept article.
        View article = until("the tile rows again", () -> { List<View> v = clickable(root(home), R.id.main_layout); return v.size() == 3 ? v.get(2) : null; });
        article.performClick();
        // The web screen must load the article body as HTML data, not through a URL, which shows
        // it came from My Work's kept copy.
        until("the article kept from My Work", () -> shown() instanceof com.daltatix.VFitCi.fragments.CommonWeb
                && "<p>Stand up every hour and stretch your back, neck and wrists for two minutes.</p>".equals(
                shadowOf((android.webkit.WebView) home.findViewById(R.id.common_web)).getLastLoadDataWithBaseURL().data));
    }

    @Test
    public void goalsDashboardShowsTheUsersProgressAndOpensTracking() throws Exception {
        // A new user so the dashboard shows only the two goals and three tracking values set
        // below.
        String user = freshUser();
        goal(user, "1", "Steps", "1000", "11000");
        goal(user, "2", "Water", "2", "8");
        // Two steps days of 6000 and 4000 give a latest value of 4000 and a best of 6000, which
        // the waits below expect.
        track(user, "1", "2026-12-01", "6000");
        track(user, "1", "2026-12-02", "4000");
        track(user, "2", "2026-12-02", "8");
        open("2", "6", "");
        // The count line must reflect the two goals of this user.
        until("the goals count", () -> text(root(home), "YOU ARE CURRENTLY TRACKING 2 GOALS"));
        // The steps bar shows the latest day's 4000 with a grouping comma, while the best value
        // further down is shown without one.
        until("the steps bar", () -> text(root(home), "4,000"));
        until("the best steps", () -> text(root(home), "6000"));
        until("the text of the day", () -> text(root(home), "Take the stairs today."));
        tap(root(home), R.id.iv_achieve_wall);
        // The achievement wall's list must hold two rows for this user.
        until("the achievement wall", () -> ((android.widget.ListView) home.findViewById(R.id.lv_achieve_data)).getCount() == 2);
        View logUpdate = until("the goal page", () -> { List<View> v = clickable(root(home), R.id.tv_log_update); return v.isEmpty() ? null : v.get(0); });
        logUpdate.performClick();
        until("tracking", () -> shown() instanceof TrackingFragment && home.findViewById(R.id.setgoal_edt_currentvalue) != null);
        home.onBackPressed();
        // Back on the goal page, the link is taken from the pager alone and only when it is on
        // screen, so a view left behind in another page is not tapped.
        View logAgain = until("the goal page again", () -> {
            View pager = home.findViewById(R.id.pager_dashviewboard);
            List<View> v = pager == null ? new ArrayList<>() : clickable(pager, R.id.tv_log_update);
            return v.isEmpty() || !v.get(0).isShown() ? null : v.get(0);
        });
        logAgain.performClick();
        until("tracking from the goal page again", () -> shown() instanceof TrackingFragment && home.findViewById(R.id.setgoal_edt_currentvalue) != null);
        home.onBackPressed();
        // The steps bar has its own update link, which must also open tracking.
        View update = until("the dashboard again", () -> { List<View> v = clickable(root(home), R.id.tv_step_update); return v.isEmpty() ? null : v.get(0); });
        update.performClick();
        until("tracking from the steps bar", () -> shown() instanceof TrackingFragment && home.findViewById(R.id.setgoal_edt_currentvalue) != null);
        // The static flag marks that tracking was opened from the dashboard.
        assertEquals("1", Constant.FROMDASHBOARD);
        home.onBackPressed();
        until("the dashboard", () -> shown() instanceof HomeWork_OLD_Fragment);
        // Reset by hand because the static field outlives this test.
        Constant.FROMDASHBOARD = "0";
        // The track-new-goal link leads to the goals page.
        tap(root(home), R.id.db_tv_track_new_goal);
        until("the goals page", () -> shown() instanceof MyULGoalFragment);
    }

    @Test
    public void trackingSavesADaysValuesOnlineAndQueuesThemOffline() throws Exception {
        // A new user so the only tracking rows are the ones this test makes.
        String user = freshUser();
        goal(user, "2", "Water", "2", "8");
        goal(user, "3", "Sleep", "6", "8");
        // Menu id 8 opens tracking.
        open("2", "8", "");
        // The first goal row's field is kept to tell when the rows are rebuilt for another day.
        EditText today = until("the goal row", () -> (EditText) home.findViewById(R.id.setgoal_edt_currentvalue));
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Tomorrow is used first to check that future days cannot be picked.
        day.add(java.util.Calendar.DATE, 1);
        tap(root(home), R.id.track_tv_choosedate);
        View calendar = home.findViewById(R.id.calendarView);
        // Skipped when tomorrow is the 1st, since that day sits on next month's page and a "1"
        // found on this page would be the wrong day.
        if (day.get(java.util.Calendar.DATE) > 1) assertTrue(!text(calendar, String.valueOf(day.get(java.util.Calendar.DATE))).isEnabled());
        // Back two days from tomorrow gives yesterday.
        day.add(java.util.Calendar.DATE, -2);
        // If yesterday's day of month is larger than today's, yesterday lies in the previous month
        // (today the 1st, yesterday the 30th or 31st), so the calendar pages back first.
        if (day.get(java.util.Calendar.DATE) > java.util.Calendar.getInstance().get(java.util.Calendar.DATE)) tap(calendar, "<");
        text(calendar, String.valueOf(day.get(java.util.Calendar.DATE))).performClick();
        // Formatted as year-month-day with an English locale so it matches the added_date the
        // backend stores.
        String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(day.getTime());
        // A field instance other than the first one shows the rows were rebuilt for the chosen
        // day.
        EditText value = until("the goal row for the day", () -> home.findViewById(R.id.setgoal_edt_currentvalue) != today
                ? (EditText) home.findViewById(R.id.setgoal_edt_currentvalue) : null);
        value.setText("6");
        tap(root(home), R.id.track_tv_current_value);
        until("the saved message", () -> "Your goals have been updated.".equals(ShadowToast.getTextOfLatestToast()));
        // Yesterday's row for this user must hold the value typed, 6.
        assertEquals("6", rows("tracking", t -> t.optString("user_id").equals(user) && t.optString("added_date").equals(yesterday)).get(0).optString("current"));
        // Sleep was left empty, so no tracking row for metric 3 may exist.
        assertTrue("a goal left empty keeps no value", rows("tracking", t -> t.optString("user_id").equals(user) && t.optString("metric_id").equals("3")).isEmpty());

        offline(true);
        try {
            // The same field is reused offline; the save must be queued, not sent.
            value.setText("7");
            tap(root(home), R.id.track_tv_current_value);
            // One queued request is expected in the local store.
            assertEquals(1, new com.daltatix.VFitCi.fragments.hbapp.db.SurveyDataBase(home).getSyncUrl().size());
        } finally {
            offline(false);
        }
        // While offline the backend still holds the earlier 6.
        assertEquals("6", rows("tracking", t -> t.optString("user_id").equals(user) && t.optString("added_date").equals(yesterday)).get(0).optString("current"));
        // Starting the sync service replays the queue against the backend now that the network is
        // back.
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        until("the queued save", () -> rows("tracking", t -> t.optString("user_id").equals(user) && t.optString("added_date").equals(yesterday)
                && t.optString("current").equals("7")).size() == 1);
        // A replayed request must be removed from the queue.
        until("the emptied queue", () -> new com.daltatix.VFitCi.fragments.hbapp.db.SurveyDataBase(home).getSyncUrl().isEmpty());
    }

    @Test
    public void editProfileKeepsTheFieldsThePhotoAndANewPassword() throws Exception {
        String user = freshUser();
        // Stores a hash of the old password in preferences so the change-password screen has
        // something to check against.
        Pref.setValue(RuntimeEnvironment.getApplication(), Constant.PREF_PASSWORD, com.daltatix.VFitCi.utility.Utils.hashPassword("old-pw"));
        // Menu id 27 starts the edit-profile screen.
        open("2", "27", "");
        // next returns the activity that was started last, cast to the screen expected.
        EditProfileScreen edit = next(EditProfileScreen.class);
        // An empty first name must block the update with the fields toast.
        type(root(edit), R.id.edit_fname, "");
        tap(root(edit), R.id.edit_tv_update);
        assertEquals("Enter all fields.", ShadowToast.getTextOfLatestToast());
        type(root(edit), R.id.edit_fname, "Ada Mae");
        type(root(edit), R.id.edit_lname, "Lovelace");
        type(root(edit), R.id.edit_mobile, "0411111111");
        type(root(edit), R.id.edit_phone, "0222222222");
        ((android.widget.TextView) edit.findViewById(R.id.edit_tv_dob)).setText("1985-3-7");
        ((android.widget.Spinner) edit.findViewById(R.id.edit_spn_gender)).setSelection(2);
        type(root(edit), R.id.edit_department, "Design");
        tap(root(edit), R.id.edit_tv_update);
        // The screen finishes once the update is accepted.
        until("the update", edit::isFinishing);
        assertEquals("Your profile has been successfully updated.", ShadowToast.getTextOfLatestToast());
        JSONObject saved = backend().state.find("users", "id", user);
        // The values are joined into one string so a single assertion covers every field; spinner
        // position 2 is stored as "f".
        assertEquals("Ada Mae 0411111111 0222222222 f Design 1985-3-7", saved.optString("first_name") + " " + saved.optString("mobile") + " "
                + saved.optString("phone") + " " + saved.optString("gender") + " " + saved.optString("departmentname") + " " + saved.optString("dob"));

        // A new instance shows what the screen loads for the saved user.
        EditProfileScreen again = Robolectric.buildActivity(EditProfileScreen.class).setup().get();
        assertEquals("0411111111", ((EditText) again.findViewById(R.id.edit_mobile)).getText().toString());
        // The spinner selects the label that matches the stored "f".
        assertEquals("Female", ((android.widget.Spinner) again.findViewById(R.id.edit_spn_gender)).getSelectedItem());
        tap(root(again), R.id.iv_edit_profile);
        // The photo dialog's camera option must start an image capture for a result.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.iv_camera).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Answers as a camera app does, with a 40 by 40 bitmap in the "data" extra.
        shadowOf(again).receiveResult(camera.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)));
        // Exactly one photo row is kept for this user.
        until("the kept photo", () -> rows("user_photos", p -> p.optString("user_id").equals(user)).size() == 1);

        tap(root(again), R.id.tv_change_password);
        ChangePasswordScreen change = next(ChangePasswordScreen.class);
        // A wrong old password must stop at the toast before any change is sent.
        type(root(change), R.id.edit_old_password, "wrong");
        tap(root(change), R.id.tv_password_submit);
        assertEquals("Please enter correct Old Password.", ShadowToast.getTextOfLatestToast());
        type(root(change), R.id.edit_old_password, "old-pw");
        type(root(change), R.id.edit_new_password, "new-pw");
        type(root(change), R.id.edit_confirmpassword, "new-pw");
        tap(root(change), R.id.tv_password_submit);
        // A successful change goes on to HomeActivity.
        assertNotNull(next(HomeActivity.class));
        // The backend receives the new password as typed.
        assertEquals("new-pw", backend().state.find("users", "id", user).optString("password"));
        String kept = Pref.getValue(change, Constant.PREF_PASSWORD, "");
        // Preferences keep only a hash: the plain text must not appear, yet passwordMatches must
        // accept it.
        assertTrue(kept, !kept.contains("new-pw") && com.daltatix.VFitCi.utility.Utils.passwordMatches("new-pw", kept));
    }

    @Test
    public void postureGridPhotoGoesToAWorkerWithPositionAndNotes() throws Exception {
        // Menu id 25 opens the assessment tools.
        open("2", "25", "");
        until("the assessment tools", () -> shown() instanceof AssessmentToolsFragment);
        tap(root(home), R.id.iv_grid_layout);
        PostureGridActivity grid = next(PostureGridActivity.class);
        // Saving before any photo must stop at the photo toast.
        tap(root(grid), "Save");
        assertEquals("Please take or select a photo.", ShadowToast.getTextOfLatestToast());
        tap(root(grid), "Take Photo");
        camera(grid);
        tap(root(grid), "Save");
        // Saving with a photo opens the shared preview screen, titled by tool.
        ImagePreviewActivity preview = next(ImagePreviewActivity.class);
        assertEquals("Posture Grid", ((android.widget.TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        // Company and worker are picked from their suggestion lists, as a user does.
        pick(preview.findViewById(R.id.edit_spn_company), "Daltatix Health");
        pick(preview.findViewById(R.id.edit_spn_user), "Sam Lee");
        ((android.widget.Spinner) preview.findViewById(R.id.spn_user_position)).setSelection(2);
        tap(root(preview), R.id.btn_image_upload);
        // An upload with no note stops at the note toast.
        assertEquals("Please enter note.", ShadowToast.getTextOfLatestToast());
        type(root(preview), R.id.edt_notes, "Shoulders forward");
        tap(root(preview), R.id.btn_image_upload);
        until("the upload", () -> "The assessment has been sent to Sam.".equals(ShadowToast.getTextOfLatestToast()));
        // Both the preview and the grid screen finish after the upload.
        assertTrue(preview.isFinishing() && grid.isFinishing());
        JSONObject kept = rows("assessments", a -> a.optString("notes").equals("Shoulders forward")).get(0);
        // The session user is stored as manager and the picked worker as user, with company 182,
        // position 2 and the tool's type.
        assertEquals("12 13 182 2 posturegrid", kept.optString("manager_id") + " " + kept.optString("user_id") + " " + kept.optString("company_id")
                + " " + kept.optString("position") + " " + kept.optString("type"));
        // A size above zero shows the photo's bytes were sent.
        assertTrue(Integer.parseInt(kept.optString("size")) > 0);
    }

    @Test
    public void ergonomicMarkersMovedOntoThePhotoAreSaved() throws Exception {
        open("2", "25", "");
        until("the assessment tools", () -> shown() instanceof AssessmentToolsFragment);
        tap(root(home), R.id.iv_ergonomic_layout);
        ErgonomicScreen ergonomic = next(ErgonomicScreen.class);
        tap(root(ergonomic), "Save");
        // Saving before any photo must stop at the toast.
        assertEquals("Please select image and set numbers on it.", ShadowToast.getTextOfLatestToast());
        tap(root(ergonomic), "Take photo");
        camera(ergonomic);
        // The first numbered marker is dragged 30 across and 40 down.
        View marker = ergonomic.findViewById(R.id.no1);
        float x = marker.getX();
        drag(marker, 30, 40);
        // The marker's x must move by the drag's 30, within half a pixel.
        assertEquals(x + 30, marker.getX(), 0.5);
        tap(root(ergonomic), "Save");
        ImagePreviewActivity preview = next(ImagePreviewActivity.class);
        assertEquals("Ergonomic", ((android.widget.TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        // The edited picture reaches the preview through this static field.
        assertNotNull(Constant.imageByte);
    }

    @Test
    public void manualHandlingVideoGoesUpAsAVideo() throws Exception {
        open("2", "25", "");
        until("the assessment tools", () -> shown() instanceof AssessmentToolsFragment);
        tap(root(home), R.id.iv_handling_layout);
        ManualHandlingScreen handling = next(ManualHandlingScreen.class);
        tap(root(handling), "Next");
        // Next is refused until a mode is chosen.
        assertEquals("Please select mode first", ShadowToast.getTextOfLatestToast());
        tap(root(handling), "Guide");
        // The Guide mode hides the overlay.
        assertEquals(View.GONE, handling.findViewById(R.id.overlay).getVisibility());
        tap(root(handling), "Photo / Video");
        // Two dialogs in turn, each answered with its second item, lead to a video recording
        // started for a result.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(handling).getNextStartedActivityForResult();
        assertEquals(VideoCaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        // the recorder's answer: the path of the video it wrote
        java.io.File video = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "videocapture_health.mp4");
        // A 12-byte file stands in for the recording, so the stored size below reads 12.
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // The recorder answers with the file's path in the "path" extra.
        shadowOf(handling).receiveResult(asked.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("path", video.getPath()));
        tap(root(handling), "Next");
        ImagePreviewActivity preview = next(ImagePreviewActivity.class);
        assertEquals("Manual Handling", ((android.widget.TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        pick(preview.findViewById(R.id.edit_spn_company), "Daltatix Health");
        pick(preview.findViewById(R.id.edit_spn_user), "Jane Doe");
        type(root(preview), R.id.edt_notes, "Lifts with a bent back");
        tap(root(preview), R.id.btn_image_upload);
        until("the upload", () -> "The assessment has been sent to Jane.".equals(ShadowToast.getTextOfLatestToast()));
        // The handling screen finishes after the upload.
        assertTrue(handling.isFinishing());
        JSONObject kept = rows("assessments", a -> a.optString("notes").equals("Lifts with a bent back")).get(0);
        // The row is typed analysistool and records the file's 12 bytes.
        assertEquals("analysistool 12", kept.optString("type") + " " + kept.optString("size"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoIsCroppedAdjustedAndPostedToTheClub() throws Exception {
        // ImageView.setImageURI (the cropped picture) needs surefire's --add-opens java.base/java.io (pom.xml)
        // as the social club's post tab (Social_Post_Fragment) opens the editor, inside challenge 7
        Constant.Social_challenge_id = "7";
        // Cleared so the editor acts as opened from the club's post tab, not from the menu.
        com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MenuItemDetailsFragment.fromMyMenu = false;
        // The editor opens its photo dialog when it is set up.
        ImageEditingScreen editor = Robolectric.buildActivity(ImageEditingScreen.class).setup().get();
        // Choosing a photo must start a pick from the gallery.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose_photo).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_PICK, gallery.intent.getAction());
        // A 90 by 60 picture, not square, so a crop step follows.
        java.io.File picked = jpeg(new java.io.File(editor.getCacheDir(), "picked.jpg"), 90, 60);
        shadowOf(editor).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        // the crop screen's answer: the square it wrote to the output it was given
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        // The editor names the file the crop must write through EXTRA_OUTPUT.
        android.net.Uri output = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A 60 by 60 square is written there, as a crop app would.
        jpeg(new java.io.File(output.getPath()), 60, 60);
        shadowOf(editor).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output));
        ((android.widget.SeekBar) editor.findViewById(R.id.seekbar_brightness)).setProgress(90);
        ((android.widget.SeekBar) editor.findViewById(R.id.seekbar_color)).setProgress(20);
        // Done passes the adjusted picture on to the upload screen.
        tap(root(editor), R.id.tv_done);
        UploadPostScreen upload = next(UploadPostScreen.class);
        type(root(upload), R.id.edt_comment, "Lunch walk & salad");
        tap(root(upload), R.id.tv_publish);
        // The toast is awaited since the post is sent in the background.
        until("the post", () -> "Post Successfully...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(upload.isFinishing());
        JSONObject post = rows("social_posts", p -> p.optString("text").equals("Lunch walk & salad")).get(0);
        // The post belongs to user 12 and to challenge 7, set in Constant above.
        assertEquals("12 7", post.optString("user_id") + " " + post.optString("challenge_id"));
        // The stored url starts with "img:".
        assertTrue(post.optString("url").startsWith("img:"));
        // The new post is also added to the static list the club screens read.
        assertTrue(Constant.postArrayList.stream().anyMatch(p -> p.getText().equals("Lunch walk & salad")));
    }

    @Test
    public void chatThreadShowsSendsAndRefreshesOnAPull() throws Exception {
        // A friend message from user 13 to user 12 is seeded before the thread opens.
        backend().state.add("social_messages", new JSONObject().put("from_id", "13").put("to_id", "12").put("type", "friend")
                .put("message", "Lunch at one?").put("created", "2026-12-14 11:00").put("read", "0"));
        // as the social messenger opens a friend's thread (Social_New_Messenger_Fragment)
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra("name", "sam Lee").putExtra("image", "").putExtra("id", "13").putExtra("type", "friend");
        // The intent carries the extras the messenger passes when it opens a friend's thread.
        MessageListActivity chat = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        // The name extra is shown with its first letter upper-cased.
        assertEquals("Sam Lee", ((android.widget.TextView) chat.findViewById(R.id.tv_name)).getText().toString());
        until("the thread", () -> text(root(chat), "Lunch at one?"));
        type(root(chat), R.id.edt_add_comment, "x");
        // Typing and then clearing the field must leave the send button disabled.
        type(root(chat), R.id.edt_add_comment, "");
        assertTrue(!chat.findViewById(R.id.iv_btnsend).isEnabled());
        type(root(chat), R.id.edt_add_comment, "On my way & ready");
        tap(root(chat), R.id.iv_btnsend);
        until("the sent message", () -> text(root(chat), "On my way & ready"));
        // Exactly one row must be stored for the sent message, so a double send would fail here.
        assertEquals(1, rows("social_messages", m -> m.optString("from_id").equals("12") && m.optString("message").equals("On my way & ready")).size());

        // A reply added after the thread loaded appears only after a refresh.
        backend().state.add("social_messages", new JSONObject().put("from_id", "13").put("to_id", "12").put("type", "friend")
                .put("message", "See you at the lift").put("created", "2026-12-14 12:00").put("read", "0"));
        // Calls the refresh callback as a pull on the list does.
        chat.onRefresh();
        until("the answer after a pull", () -> text(root(chat), "See you at the lift"));
    }

    @Test
    public void webScreensLoadTheUsersPage() throws Exception {
        // Each web screen signs the user in through the backend's login address with the session's
        // email, followed by its own page_link.
        String login = backend().url() + "/users/login?ul2=true&email=jane@example.com&force_login=app";
        // Each pair is a menu id and the query suffix its page must add; menu 12's page adds none.
        String[][] screens = {{"12", ""}, {"5", "&page_link=bookings"}, {"4", "&page_link=goals&goals=true"}, {"23", "&page_link=chat_app"},
                {"18", "&page_link=news_update"}};
        for (String[] screen : screens) {
            open("2", screen[0], "");
            // loaded yields the address once a web view has loaded a login page.
            String url = until("the page of menu " + screen[0], this::loaded);
            assertEquals(login + screen[1], url);
            // The backend's page for that address must show the signed-in user.
            assertTrue(url, page(url).contains("Signed in as Jane Doe (jane@example.com)"));
        }
        String wellbeing = login + "&page_link=wellbeing";
        // A tile with is_survey 3 opens its menu_url as given.
        openTile("3", "41", "", wellbeing);
        assertEquals(wellbeing, until("the linked page", this::loaded));
        assertTrue(page(wellbeing).contains("<h1>wellbeing</h1>"));

        // Cleared so the challenge's offers have not been shown yet.
        Pref.setValue(RuntimeEnvironment.getApplication(), Constant.OFFER_SCREEN + "_challenge", "");
        open("2", "7", "step-up");
        String challenge = until("the challenge page", this::loaded);
        // The tile's link becomes the page_name of the challenge page.
        assertEquals(login + "&page_link=challenge&page_name=step-up", challenge);
        assertTrue(page(challenge).contains("<h1>challenge step-up</h1>"));
        android.webkit.WebView web = home.findViewById(R.id.challeges_webview);
        // A finished load (progress 100) opens the offer list.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        OfferListActivity offers = next(OfferListActivity.class);
        tap(root(offers), R.id.tv_offer_close);
        assertTrue(offers.isFinishing());
        // A second finished load must not leave a live offer list, since offers show once.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue("offers show once", next(OfferListActivity.class).isFinishing());
        // the page can go on loading after the user has left the challenge
        DynamicChallengesFragment challengeScreen = null;
        // The challenge fragment is found among the manager's fragments so its detach can be
        // awaited.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DynamicChallengesFragment) challengeScreen = (DynamicChallengesFragment) f;
        }
        DynamicChallengesFragment left = challengeScreen;
        home.onBackPressed();
        until("the challenge left", () -> !left.isAdded());
        // Progress reported after the fragment was detached must start no activity.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- helpers ----

    /** The address the shown web screen loaded (its login page), or null. */
    private String loaded() {
        // Only visible web views are searched, in layout order, and the first login address found
        // is returned.
        for (View web : views(root(home), android.webkit.WebView.class)) {
            String url = shadowOf((android.webkit.WebView) web).getLastLoadedUrl();
            // Returning null makes until keep waiting for a later load.
            if (url != null && url.contains("/users/login")) return url;
        }
        return null;
    }

    /** The page the backend serves at that address. */
    private static String page(String url) throws Exception {
        // Opens a real HTTP connection to the backend and reads the whole body as UTF-8; the
        // stream is closed on return.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }


    /**
     * Writes a bitmap of the given size, filled with one opaque color, as a JPEG at quality 90,
     * and returns the same file for chaining.
     */
    private static java.io.File jpeg(java.io.File file, int width, int height) throws Exception {
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffcc8844);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }


    /** Picks "Take Photo" in the screen's photo dialog and answers the camera as a camera app does: a small picture in "data". */
    private static void camera(android.app.Activity activity) {
        // The photo dialog's first item is Take Photo.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The screen must ask for an image capture, not another intent.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(120, 160, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff336699);
        // Answers with a 120 by 160 picture in "data", as a camera app returns a small capture.
        shadowOf(activity).receiveResult(asked.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("data", photo));
    }

    /** Drags the view by a finger's move of (dx, dy). */
    private static void drag(View view, float dx, float dy) {
        // The touch starts 5 pixels inside the view's position so it lands on the view.
        float x = view.getX() + 5, y = view.getY() + 5;
        // Down at time 0, a move by (dx, dy) at time 10 and up at 20, so the listener sees one
        // whole drag.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Types the name and taps the first suggestion, as a user picks from the list. */
    static void pick(android.widget.AutoCompleteTextView field, String name) {
        // The first wait shows the suggestions have loaded before a name is typed.
        until("suggestions for " + name, () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        // Setting the text filters the suggestions to the typed name.
        field.setText(name);
        // A list on the same adapter serves as the click's parent, since no dropdown is shown in
        // the test.
        android.widget.ListView list = new android.widget.ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        // Filtering can end after setText returns, so the filtered list is awaited.
        until("the suggestion " + name, () -> field.getAdapter().getCount() > 0);
        // Position 0 is the first suggestion left after filtering.
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
    }


    /** The backend's rows of that list that pass the test. */
    static List<JSONObject> rows(String list, java.util.function.Predicate<JSONObject> test) {
        try {
            // JSONException is checked, so it is wrapped to let rows be used inside until
            // suppliers and lambdas.
            return backend().state.where(list, test);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new user of company 182, site 5, signed in (the stored session). */
    static String freshUser() throws Exception {
        // The nanosecond clock makes the email and password unique for each call.
        long n = System.nanoTime();
        JSONObject user = backend().state.add("users", new JSONObject().put("email", "u" + n + "@example.com").put("password", "pw" + n)
                .put("first_name", "Uma").put("last_name", "Test").put("company_id", "182").put("site_id", "5").put("departmentname", "Operations")
                .put("jobtitle", "Planner").put("dob", "1990-01-02").put("gender", "f").put("phone", "0200000009").put("mobile", "0400000009").put("manager", "0"));
        // The new user becomes the stored session, replacing user 12's.
        session(user.getString("id"), user.getString("email"));
        // The id is the one the backend gave the row when it was added.
        return user.getString("id");
    }

    private static void goal(String user, String metric, String name, String initial, String target) throws Exception {
        // The goal's image name is built from its metric id, and its start and end dates span the
        // tracking days the tests use.
        backend().state.add("goals", new JSONObject().put("user_id", user).put("metrics_id", metric).put("goal_name", name).put("image", "goal_" + metric)
                .put("units", "").put("initial", initial).put("goal", target).put("start_date", "2026-11-01").put("end_date", "2027-01-31"));
    }

    private static void track(String user, String metric, String date, String value) throws Exception {
        // One tracking row: a user's value for a metric on a year-month-day date.
        backend().state.add("tracking", new JSONObject().put("user_id", user).put("metric_id", metric).put("added_date", date).put("current", value));
    }


    private android.support.v4.app.Fragment shown() {
        // The fragment in the home container, or null while none is attached.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    static void offline(boolean off) {
        // No active network reads as offline; otherwise a connected Wi-Fi network is set.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(off ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }


    /** The stored session that LoginActivity leaves for this user (prefs and SessionManager). */
    static void session(String id, String email) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Name, company and site come from the backend's row for this id.
        JSONObject user = backend().state.find("users", "id", id);
        // The same values go into both preferences and SessionManager, since the screens read from
        // either.
        Pref.setValue(app, Constant.PREF_USERID, id);
        Pref.setValue(app, Constant.PREF_EMAIL, email);
        Pref.setValue(app, Constant.PREF_FIRST_NAME, user.optString("first_name"));
        Pref.setValue(app, Constant.PREF_LAST_NAME, user.optString("last_name"));
        Pref.setValue(app, Constant.PREF_COMPANY_ID, user.optString("company_id"));
        Pref.setValue(app, Constant.PREF_SITE_ID, user.optString("site_id"));
        SessionManager.setUserSession(app, SessionManager.id, id);
        SessionManager.setUserSession(app, SessionManager.mail, email);
        SessionManager.setUserSession(app, SessionManager.company_id, user.optString("company_id"));
        SessionManager.setUserSession(app, SessionManager.site_id, user.optString("site_id"));
    }

    /**
     * Adds a menu page holding one tile (is_survey, menu_id, link), then opens it as a user does: home,
     * the popup menu, the page, the tile.
     */
    private void open(String isSurvey, String menuId, String link) throws Exception {
        // The empty menu_url leaves the tile to route by its menu id and link.
        openTile(isSurvey, menuId, link, "");
    }

    private void openTile(String isSurvey, String menuId, String link, String menuUrl) throws Exception {
        // A name made unique by the clock so tapping it in the popup finds only this page.
        JSONObject menu = backend().state.add("menus", new JSONObject().put("name", "Hub " + System.nanoTime()));
        // The tile hangs on the new page through page_id and carries the route the test asks for.
        backend().state.add("tiles", new JSONObject().put("page_id", menu.getString("id")).put("menu_id", menuId).put("is_survey", isSurvey)
                .put("title", "tile").put("image_name", "tile_" + menuId).put("menu_url", menuUrl).put("link", link).put("hydrawalk_id", ""));
        // A new HomeActivity each call, replacing home and controller for the rest of the test.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        tap(root(home), R.id.menuitem_menu);
        tap(root(home), menu.getString("name"));
        // Waits for exactly one tappable tile, the one just added; null keeps until polling.
        until("the tile", () -> clickable(root(home), R.id.main_layout).size() == 1 ? true : null);
        clickable(root(home), R.id.main_layout).get(0).performClick();
    }

    /** The shown views with this id that take a tap. */
    static List<View> clickable(View root, int id) {
        List<View> found = new ArrayList<>();
        // Only enabled views with a click listener count as tappable.
        collect(root, v -> v.getId() == id && v.hasOnClickListeners() && v.isEnabled(), found);
        return found;
    }

    static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // Matches any visible view that is an instance of the class, subclasses included.
        collect(root, type::isInstance, found);
        return found;
    }

    private static void collect(View view, java.util.function.Predicate<View> test, List<View> found) {
        // A view that is not visible is skipped along with its whole subtree, so hidden screens
        // never match.
        if (view.getVisibility() != View.VISIBLE) return;
        if (test.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the first match is the first in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), test, found);
        }
    }
}
