/*
 * Robolectric tests that drive the hub screens through their error and validation paths against
 * the test backend: a survey answered offline and then withdrawn on the server, a profile update
 * the server refuses, the password form's field checks, the assessment form's company and user
 * checks, and picture and text posts. Before each test, signedIn grants storage and camera
 * permissions, creates a fresh user and builds HomeActivity, and quiet runs after it. Several
 * tests set static fields on Constant or on fragment classes before opening a screen, the way the
 * app's own screens hand values over. Some of these tests put the statics back in finally blocks
 * so a failed assertion does not carry them into the next test.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.type;
import static com.daltatix.VFitCi.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules and error paths that the hub jobs rest on: the survey's stored copy and the server's refusals, the
 * profile's and password's checks, the assessment form's checks. Each screen is opened as the app opens it (the
 * hub routers' replace into home_container, EditProfile's and AssessmentTools' intents); a fresh signed-in user each.
 */
@RunWith(RobolectricTestRunner.class)
public class HubRulesTest {

    private HomeActivity home;

    @Before
    public void signedIn() throws Exception {
        backend();
        // The permissions are granted before HomeActivity is built, so its startup runs with
        // storage and camera already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The fresh user is created before the activity is built, so HomeActivity starts with that
        // user's stored session.
        HubJobsTest.freshUser();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void quiet() {
        // Teardown goes through a new HubJobsTest instance, so both test classes end each test the
        // same way.
        new HubJobsTest().quiet();
    }

    @Test
    public void aSurveyOpensOfflineFromItsStoredCopyAndShowsTheServersRefusal() throws Exception {
        // The first open is online, so the survey comes from the server; the second open is
        // offline and can only show the question from the copy kept from this load.
        survey("132");
        until("the question", () -> text(root(home), "1. Do you take your breaks away from your desk?"));
        // Back pops the "Survey" entry, so the next open builds a new fragment.
        home.onBackPressed();

        // Offline is switched on inside try/finally, so a failing assertion cannot leave later
        // steps or tests offline.
        HubJobsTest.offline(true);
        try {
            survey("132");
            until("the stored question", () -> text(root(home), "1. Do you take your breaks away from your desk?"));
            text(root(home), "Yes").performClick();
            tap(root(home), R.id.btn_survey_submit);
            // Offline, the submit is turned down at once with a toast, so no wait is needed before
            // the check.
            assertEquals("No Internet.", ShadowToast.getTextOfLatestToast());
        } finally {
            HubJobsTest.offline(false);
        }

        // the survey is withdrawn on the server while the user answers it
        JSONObject withdrawn = backend().state.find("surveys", "id", "132");
        // Removing by identity drops exactly that row, and holding the same object lets finally
        // put it back unchanged.
        backend().state.remove("surveys", s -> s == withdrawn);
        try {
            // This submit runs online again on the still-open fragment; the last assertion shows
            // the refusal keeps the survey in home_container rather than leaving it.
            tap(root(home), R.id.btn_survey_submit);
            until("the refusal", () -> "No such survey.".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof New_Survey_Question_Fragment);
        } finally {
            // The row goes back at the end of the surveys list, so later tests find survey 132
            // again.
            backend().state.list("surveys").put(withdrawn);
        }
    }

    @Test
    public void aRefusedProfileKeepsTheStoredOneAndThePasswordFormChecksItsFields() throws Exception {
        // Stored profile values are set before EditProfileScreen is built; the email read here is
        // the value that must survive the refusal.
        Pref.setValue(home, Constant.PREF_MOBILE, "0400000007");
        Pref.setValue(home, Constant.PREF_DOB, "1990-1-2");
        Pref.setValue(home, Constant.PREF_PASSWORD, "old-pw");
        String email = Pref.getValue(home, Constant.PREF_EMAIL, "");
        EditProfileScreen edit = Robolectric.buildActivity(EditProfileScreen.class).setup().get();
        // The changed email is sent and the test waits for the generic error toast the refusal
        // brings.
        type(root(edit), R.id.edit_email, "sam@example.com");
        tap(root(edit), R.id.edit_tv_update);
        until("the refusal", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // The stored email is still the one read before the update.
        assertEquals(email, Pref.getValue(edit, Constant.PREF_EMAIL, ""));

        ChangePasswordScreen change = Robolectric.buildActivity(ChangePasswordScreen.class).setup().get();
        // Each submit reports only the first failing check, so the fields are filled one at a
        // time: empty old password, then empty new password, then a confirmation (new-pv) that
        // differs from the new one (new-pw).
        tap(root(change), R.id.tv_password_submit);
        assertEquals("Please enter Old Password.", ShadowToast.getTextOfLatestToast());
        type(root(change), R.id.edit_old_password, "old-pw");
        tap(root(change), R.id.tv_password_submit);
        assertEquals("Please enter New Password.", ShadowToast.getTextOfLatestToast());
        type(root(change), R.id.edit_new_password, "new-pw");
        type(root(change), R.id.edit_confirmpassword, "new-pv");
        tap(root(change), R.id.tv_password_submit);
        assertEquals("Please Confirm Password.", ShadowToast.getTextOfLatestToast());
        // The screen stays open after every failed check.
        assertFalse(change.isFinishing());
    }

    @Test
    public void theAssessmentFormNeedsACompanyAndOneOfItsUsers() throws Exception {
        // imageByte is set before the activity is built, and the type extra Ergonomic is passed as
        // an assessment intent passes it.
        Constant.imageByte = new byte[]{1, 2, 3};
        android.content.Intent intent = new android.content.Intent(home, ImagePreviewActivity.class).putExtra("type", "Ergonomic");
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        tap(root(preview), R.id.btn_image_upload);
        // With no company picked, the company check fails before the user check.
        assertEquals("Please select Company.", ShadowToast.getTextOfLatestToast());
        HubJobsTest.pick(preview.findViewById(R.id.edit_spn_company), "Northwind Logistics");
        android.widget.AutoCompleteTextView user = preview.findViewById(R.id.edit_spn_user);
        // The user list fills only after a company is picked, so the wait is for more than its
        // single prompt row.
        until("the company's users", () -> user.getAdapter() != null && user.getAdapter().getCount() > 1);
        // Row 0 is the prompt and row 1 the company's user; joining both into one list string
        // checks them in one assertion.
        assertEquals("[Please select User, Bob Ray]", java.util.Arrays.asList(user.getAdapter().getItem(0), user.getAdapter().getItem(1)) + "");
        // Jane Doe is typed rather than chosen and is not among the company's users, so the upload
        // is still refused for having no user.
        user.setText("Jane Doe");
        tap(root(preview), R.id.btn_image_upload);
        assertEquals("Please select User.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecipePhotoGoesToMyMenuWithTheRecipesId() throws Exception {
        // as GC_MenuItemDetailsFragment hands a camera picture of recipe 77 to UploadPostScreen
        com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MyMenuFragment.MyMenuId = "77";
        // fromMyMenu and MyMenuId 77 are set as the recipe screen sets them; the post's item_id is
        // expected to be 77, and fromMyMenu is set back to false at the end.
        com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MenuItemDetailsFragment.fromMyMenu = true;
        // A 48 by 48 bitmap with an empty POSTPUBLISH_STRING makes this a picture post.
        Constant.POSTPUBLISH_BITMAP = android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888);
        Constant.POSTPUBLISH_STRING = "";
        UploadPostScreen upload = Robolectric.buildActivity(UploadPostScreen.class).setup().get();
        type(root(upload), R.id.edt_comment, "My soup");
        tap(root(upload), R.id.tv_publish);
        until("the post", () -> "Post Successfully...".equals(ShadowToast.getTextOfLatestToast()));
        // Posts are matched on the signed-in user's id; being a fresh user, its first row is this
        // post.
        String me = Pref.getValue(upload, Constant.PREF_USERID, "");
        JSONObject post = HubJobsTest.rows("social_posts", p -> p.optString("user_id").equals(me)).get(0);
        // Item id, text and file joined with spaces give one string to compare: 77, the typed
        // comment, and the stored file name.
        assertEquals("77 My soup sign.jpeg", post.optString("item_id") + " " + post.optString("text") + " " + post.optString("file"));
        com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MenuItemDetailsFragment.fromMyMenu = false;
    }

    @Test
    public void aTextPostThatFailsIsReportedAndCanBeSentAgain() throws Exception {
        // UploadPostScreen with neither a picture nor a video posts the text alone
        Constant.POSTPUBLISH_BITMAP = null;
        // An empty string alongside the null bitmap means neither picture nor video.
        Constant.POSTPUBLISH_STRING = "";
        UploadPostScreen upload = Robolectric.buildActivity(UploadPostScreen.class).setup().get();
        // nanoTime makes the text unique, so the final count sees only this test's post.
        String text = "Stairs, not the lift " + System.nanoTime();
        type(root(upload), R.id.edt_comment, text);
        // The real address is kept so finally can restore it whatever the outcome.
        String address = Constant.SOCIAL_ADD_POST;
        // a server that can't take the post: it answers with an error status
        Constant.SOCIAL_ADD_POST = Constant.BASE_URL + "/apiv1/social/no_such_endpoint/";
        try {
            tap(root(upload), R.id.tv_publish);
            until("the error", () -> "Something went to wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Constant.SOCIAL_ADD_POST = address;
        }
        // After the error the screen stays open with the typed text, so the same tap sends it
        // again.
        assertFalse(upload.isFinishing());
        tap(root(upload), R.id.tv_publish);
        until("the post", () -> "Post Successfully...".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one row: the request to the wrong endpoint stored nothing.
        assertEquals(1, HubJobsTest.rows("social_posts", p -> p.optString("text").equals(text)).size());
    }

    /** Opens the survey as the hub routers do: Selected_ID, then New_Survey_Question_Fragment into home_container. */
    private void survey(String id) {
        // Selected_ID and Survey_From_Where are set before the fragment is made, the order the hub
        // routers use.
        Constant.Selected_ID = id;
        Constant.Survey_From_Where = "";
        // Replacing with a back stack entry lets onBackPressed return from the survey.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new New_Survey_Question_Fragment())
                .addToBackStack("Survey").commit();
    }
}
