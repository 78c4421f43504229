/*
 * Drives the app's start screens the way a user would, against the backend that Ui.backend brings
 * up before every test. Each test either builds its screen directly or follows the activity the
 * previous step started through Ui.next, then types, taps by id or by shown text, and checks
 * toasts, the stored preferences and the backend's rows. Replies come from background requests, so
 * any check that depends on one waits in Ui.until; checks that the screen makes on its own, such
 * as an empty field, are asserted straight away. After every test, Ui.settle drains the AsyncTask
 * pool so that no load delivers into the next test.
 */
package com.daltatix.VFitCi.activity;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.next;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.type;
import static com.daltatix.VFitCi.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatix.VFitCi.AppStart;
import com.daltatix.VFitCi.R;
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

/** The start's jobs: launch gate, home shell, log in, forgot password, register, log out. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Runs before every test so the backend is up before any screen sends a request; if it fails
     * to start, Ui.backend throws IllegalStateException and the test fails.
     */
    @Before
    public void backendUp() {
        backend();
    }

    /** Lets the screens' background loads end inside the test that started them, not in the next one. */
    @org.junit.After
    public void settle() {
        // Ui.settle waits until the AsyncTask pool has no active or queued task and the main
        // looper is idle on two polls in a row, so a single quiet poll between two posts is not
        // enough.
        com.daltatix.VFitCi.Ui.settle();
    }

    @Test
    public void launchGateOpensHomeOnlyWhenBothPermissionsAreAllowed() {
        // setup() takes the splash through create, start and resume; each until retries
        // AppStart.answer, idling the looper between tries, until it returns true, so the two
        // questions are answered in the order they are asked.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        until("the storage question", () -> AppStart.answer(splash, true));
        until("the camera question", () -> AppStart.answer(splash, true));
        // Once both questions are allowed, a logged-out launch is expected to open home and store
        // "0" as the user id.
        assertNotNull(next(HomeActivity.class));
        assertEquals("0", Pref.getValue(splash, Constant.PREF_USERID, ""));

        // With storage denied, a second splash that is refused must finish and show the refusal
        // toast rather than open home.
        org.robolectric.Shadows.shadowOf(splash.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashScreen refused = Robolectric.buildActivity(SplashScreen.class).setup().get();
        until("the storage question", () -> AppStart.answer(refused, false));
        assertTrue(refused.isFinishing());
        assertEquals("Until you grant the permission, we cannot proceed further", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homePopupListsFixedRowsBackendMenusThenLogin() {
        // The popup's server rows arrive from a background load, so the test waits for one of them
        // before it checks the fixed rows; Login is shown and Logout hidden because no user is
        // stored.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(root(home), R.id.menuitem_menu);
        until("the backend's menus", () -> text(root(home), "Mental Wellbeing") != null);
        for (String row : new String[]{"Messages", "Reminders & Notifications", "My Reminders", "Physical Health", "Exit Inventory", "Login"}) {
            assertNotNull(row, text(root(home), row));
        }
        assertNull(text(root(home), "Logout"));
    }

    /**
     * The empty-email check happens on the screen without a request, so its toast is asserted
     * straight away with no wait.
     */
    @Test
    public void logInAdmitsCompany182AndShowsTheServersMessageOtherwise() {
        HomeActivity start = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(root(start), R.id.menuitem_menu);
        tap(root(start), "Login");
        LoginActivity login = next(LoginActivity.class);
        tap(root(login), R.id.login_tv_signin);
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());

        // A wrong password waits for the server's refusal, and the stored user id must still read
        // as empty.
        type(root(login), R.id.login_edt_email, "jane@example.com");
        type(root(login), R.id.login_edt_password, "wrong");
        tap(root(login), R.id.login_tv_signin);
        until("the refusal", () -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Pref.getValue(login, Constant.PREF_USERID, ""));

        // Only the email field is kept from the failed try; retyping the password and tapping
        // again must lead to home with user 12's id and mobile stored.
        type(root(login), R.id.login_edt_password, "secret1");
        tap(root(login), R.id.login_tv_signin);
        HomeActivity home = next(HomeActivity.class);
        assertEquals("12", Pref.getValue(home, Constant.PREF_USERID, ""));
        assertEquals("0400000000", Pref.getValue(home, Constant.PREF_MOBILE, ""));
        // the password is kept as a salted hash, never as typed
        String kept = Pref.getValue(home, Constant.PREF_PASSWORD, "");
        // The kept value must not contain the typed password, yet Utils.passwordMatches must
        // accept it, so the check works without knowing the stored format.
        assertFalse(kept, kept.contains("secret1"));
        assertTrue(com.daltatix.VFitCi.utility.Utils.passwordMatches("secret1", kept));
        tap(root(home), R.id.menuitem_menu);
        until("the Logout row", () -> text(root(home), "Logout") != null);
    }

    @Test
    public void logInAcceptsAPasswordWithHashAndQuestionMark() throws Exception {
        // The nanoTime suffix keeps the email unique across runs against the shared backend state,
        // and the copy of user 12 is made from its string form so the stored user 12 is not
        // changed; the password holds characters that carry meaning in a URL query.
        String email = "lee" + System.nanoTime() + "@example.com";
        String id = backend().state.add("users", new JSONObject(backend().state.find("users", "id", "12").toString())
                .put("email", email).put("password", "Sun#26?x")).getString("id");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(root(login), R.id.login_edt_email, email);
        type(root(login), R.id.login_edt_password, "Sun#26?x");
        tap(root(login), R.id.login_tv_signin);
        // Settling first ensures the login request has fully answered, so a missing toast means no
        // error was shown, not that none had arrived yet.
        com.daltatix.VFitCi.Ui.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        HomeActivity home = next(HomeActivity.class);
        assertEquals(id, Pref.getValue(home, Constant.PREF_USERID, ""));
    }

    @Test
    public void anotherCompanysAccountIsRefusedAndNotKept() {
        // This account is refused with the company message, and the stored user id stays empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(root(login), R.id.login_edt_email, "bob@example.com");
        type(root(login), R.id.login_edt_password, "secret3");
        tap(root(login), R.id.login_tv_signin);
        until("the refusal", () -> "You can not LOGIN with this company...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Pref.getValue(login, Constant.PREF_USERID, ""));
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        // An unregistered email shows the server's message, and the screen finishes anyway.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(root(forgot), R.id.fp_edt_email, "nobody@example.com");
        tap(root(forgot), R.id.fp_iv_gobtn);
        until("the message", () -> "This email address is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void registeringInTwoStepsLeavesTheNewUserLoggedIn() throws Exception {
        // The date of birth is set directly on its TextView instead of through a picker, and the
        // gender spinner is set to position 2.
        RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(root(first), R.id.res_edt_fname, "Ann");
        type(root(first), R.id.res_edt_lname, "Ito");
        type(root(first), R.id.res_edt_email, "ann@example.com");
        type(root(first), R.id.res_edt_mobile, "0400000009");
        ((TextView) first.findViewById(R.id.res_tv_dob)).setText("1991-02-03");
        ((Spinner) first.findViewById(R.id.res_spn_gender)).setSelection(2);
        // Different passwords are rejected on the screen without a request, so the toast is
        // checked right away; correcting the confirmation then submits.
        type(root(first), R.id.res_edt_password, "pw1");
        type(root(first), R.id.res_edt_confirmpassword, "pw2");
        tap(root(first), R.id.res_tv_register);
        assertEquals("Password mismatch", ShadowToast.getTextOfLatestToast());
        type(root(first), R.id.res_edt_confirmpassword, "pw1");
        tap(root(first), R.id.res_tv_register);

        // The second step must already hold the user id that the backend gave the new email.
        RegisterSecondActivity second = next(RegisterSecondActivity.class);
        String userId = Pref.getValue(second, Constant.PREF_USERID, "");
        assertEquals(userId, backend().state.find("users", "email", "ann@example.com").optString("id"));
        // Female, as the profile screen reads it back
        assertEquals("f", backend().state.find("users", "id", userId).optString("gender"));
        // The company field is enabled only once the companies have loaded, so until polls for it
        // before pick types "Dal" and takes the first match.
        pick(until("the companies", () -> second.findViewById(R.id.res_s_spn_company).isEnabled() ? (AutoCompleteTextView) second.findViewById(R.id.res_s_spn_company) : null), "Dal");
        AutoCompleteTextView site = second.findViewById(R.id.res_s_spn_site);
        // Picking a company loads its sites; the test waits for exactly two sites before it picks
        // one.
        until("the sites", () -> site.getAdapter() != null && site.getAdapter().getCount() == 2);
        pick(site, "He");
        type(root(second), R.id.res_s_edt_department, "Design");
        type(root(second), R.id.res_s_edt_job, "Drafter");
        tap(root(second), R.id.res_s_tv_enter);

        // Finishing the second step is expected to save the department on the backend, store
        // company 182 and open home signed in, with Logout in the popup.
        HomeActivity home = next(HomeActivity.class);
        assertEquals("Design", backend().state.find("users", "id", userId).optString("departmentname"));
        assertEquals("182", Pref.getValue(home, Constant.PREF_COMPANY_ID, ""));
        tap(root(home), R.id.menuitem_menu);
        until("the Logout row", () -> text(root(home), "Logout") != null);
    }

    @Test
    public void pickingAnotherCompanyClearsTheSiteUntilOneOfItsOwnIsPicked() throws Exception {
        // A backend user with no company or site is made the session user directly, so the second
        // step can be tested without going through the first.
        JSONObject user = backend().state.add("users", new JSONObject().put("email", "kai" + System.nanoTime() + "@example.com")
                .put("company_id", "").put("site_id", ""));
        SessionManager.setUserSession(RuntimeEnvironment.getApplication(), SessionManager.id, user.getString("id"));
        SessionManager.setUserSession(RuntimeEnvironment.getApplication(), SessionManager.mail, user.getString("email"));
        RegisterSecondActivity second = Robolectric.buildActivity(RegisterSecondActivity.class).setup().get();
        AutoCompleteTextView company = until("the companies", () -> second.findViewById(R.id.res_s_spn_company).isEnabled() ? (AutoCompleteTextView) second.findViewById(R.id.res_s_spn_company) : null);
        AutoCompleteTextView site = second.findViewById(R.id.res_s_spn_site);
        pick(company, "Dal");
        until("the sites", () -> site.getAdapter() != null && site.getAdapter().getCount() == 2);
        pick(site, "He");
        // Picking a different company after a site is chosen must clear that site, so submitting
        // now gives the site toast.
        pick(company, "Nor");
        type(root(second), R.id.res_s_edt_department, "Yard");
        type(root(second), R.id.res_s_edt_job, "Loader");
        tap(root(second), R.id.res_s_tv_enter);
        assertEquals("Enter site name", ShadowToast.getTextOfLatestToast());

        // user is read after the later steps, so these checks depend on state.add returning the
        // very row the backend updates.
        pick(site, "Ri");
        tap(root(second), R.id.res_s_tv_enter);
        next(HomeActivity.class);
        assertEquals("17", user.optString("company_id"));
        assertEquals("9", user.optString("site_id"));
    }

    @Test
    public void logOutWipesTheUserAndAFreshHomeOffersLogin() {
        // logOut must clear the stored user id and start a fresh home whose popup offers Login
        // again.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Pref.setValue(home, Constant.PREF_USERID, "12");
        HomeActivity.logOut(home);
        assertEquals("", Pref.getValue(home, Constant.PREF_USERID, ""));
        HomeActivity fresh = next(HomeActivity.class);
        tap(root(fresh), R.id.menuitem_menu);
        until("the Login row", () -> text(root(fresh), "Login") != null);
    }

    /** Types the start of a name and taps the first suggestion, as a user picks from the list. */
    private static void pick(AutoCompleteTextView field, String start) {
        // Typing the start of a name makes the field filter its adapter; the wait requires the
        // first suggestion to begin with that text, so a stale list from earlier input is not
        // taken.
        field.setText(start);
        until("suggestions for " + start, () -> field.getAdapter() != null && field.getAdapter().getCount() > 0
                && field.getAdapter().getItem(0).toString().startsWith(start));
        // A throwaway ListView hosts the field's adapter because onItemClick needs an AdapterView;
        // the field's text is set to the chosen item first, as the dropdown does, then its
        // listener is called for position 0.
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        field.setText(list.getItemAtPosition(0).toString());
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
    }
}
