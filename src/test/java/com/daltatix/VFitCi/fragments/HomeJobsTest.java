/*
 * Tests the jobs reached from the home screen, signed in by writing the stored session directly
 * (signIn) instead of logging in through the screens. The helpers home, open, openThread and
 * openTiles bring up a home whose menu popup has loaded, then reach a fragment in home_container;
 * top reads whichever fragment is showing there, and until polls it because fragment changes and
 * backend replies arrive after the tap. Every test shares one backend whose state the tests add to
 * and read back, so subjects, emails and user ids get a nanoTime suffix to keep each test's rows
 * apart. Alarms, notifications, started activities and services are read from Robolectric's
 * shadows, and the last test in a run leaves the app's AsyncTask work settled by settle.
 */
package com.daltatix.VFitCi.fragments;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.type;
import static com.daltatix.VFitCi.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.Ui;
import com.daltatix.VFitCi.activity.ComposeMessageScreen;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.activity.LoginActivity;
import com.daltatix.VFitCi.activity.RegisterActivity;
import com.daltatix.VFitCi.activity.RegisterSecondActivity;
import com.daltatix.VFitCi.database.DatabaseHandler;
import com.daltatix.VFitCi.fragments.hbapp.New_Survey_Question_Fragment;
import com.daltatix.VFitCi.fragments.hbapp.SyncService;
import com.daltatix.VFitCi.fragments.hbapp.WebviewFragment;
import com.daltatix.VFitCi.fragments.hbapp.db.SurveyDataBase;
import com.daltatix.VFitCi.fragments.hbapp.event.Event_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_New_GutlessClubFragment;
import com.daltatix.VFitCi.model.Reminder_Model;
import com.daltatix.VFitCi.utility.BroadcastManager;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.TablateService;
import com.daltatix.VFitCi.utility.WebFields;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The home jobs: messages, a thread, compose, reminders, my reminders, the inventory survey,
 * results chart, support page, menu tiles, club entry and the background work. Signed-in tests
 * set the stored session that LoginActivity leaves (signIn: user 12 unless said otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The one application instance that prefs, the session, alarms, notifications and started
     * intents are all read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backendUp() {
        // Runs before every test so the backend is up before home's first menu request.
        backend();
    }

    /** Lets the screens' background loads end inside the test that started them, not in the next one. */
    @org.junit.After
    public void settle() {
        // Waits for the AsyncTask pool and the main looper to go quiet twice in a row, so a late
        // load cannot toast or navigate inside the next test.
        com.daltatix.VFitCi.Ui.settle();
    }

    @Test
    public void messagesShowEachBoxWithSearchAndPaging() throws Exception {
        // The inbox loads ten rows per page, so the first page is complete when the adapter holds
        // ten.
        signIn("12", "jane@example.com");
        HomeActivity home = home();
        MessageFragment list = open(home, "Messages", MessageFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.msg_recycler_view);
        until("the inbox's first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        // The expected badge counts unread rows among the ten newest messages to user 12, ordered
        // by numeric id; for example, if three of those ten have read "0", the label must read
        // "Inbox(3)".
        int unread = 0;
        for (JSONObject m : newestFirst(backend().state.where("messages", m -> m.optString("to_user").equals("12"))).subList(0, 10)) {
            if (m.optString("read").equals("0")) unread++;
        }
        assertEquals("Inbox(" + unread + ")", ((TextView) list.getView().findViewById(R.id.msg_tv_inbox)).getText().toString());
        // This subject only appears in the sent box, so it must not show in the inbox.
        assertNull(text(list.getView(), "Roster question"));

        // Scrolling far past the end of the first page must trigger the next page's load.
        rows.scrollBy(0, 3000);
        until("the next page after scrolling", () -> rows.getAdapter().getItemCount() > 10);

        // The search must narrow the list to the one matching row; clearing it afterwards restores
        // the full box before the tab switch.
        type(list.getView(), R.id.edt_search_items, "Week 3");
        until("the search's one hit", () -> rows.getAdapter().getItemCount() == 1 && text(list.getView(), "Week 3 check-in") != null);
        type(list.getView(), R.id.edt_search_items, "");
        tap(list.getView(), R.id.msg_tv_sentbox);
        until("the sent box", () -> text(list.getView(), "Roster question") != null);
        assertNull(text(list.getView(), "Week 1 check-in"));
        // back on the inbox, whose first page is as long as the one paged before: it pages again
        tap(list.getView(), R.id.msg_tv_inbox);
        until("the inbox's first page again", () -> rows.getAdapter().getItemCount() == 10 && text(list.getView(), "Roster question") == null);
        rows.scrollBy(0, 3000);
        until("the next page after scrolling again", () -> rows.getAdapter().getItemCount() > 10);
    }

    @Test
    public void messagesTurnedWhileTheyLoadShowTheInboxOnceTurned() throws Exception {
        signIn("12", "jane@example.com");
        // The controller is kept so the same home can be recreated while its load is held back.
        org.robolectric.android.controller.ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        until("the menus", () -> ((ViewGroup) home.findViewById(R.id.layout_menu_popup)).getChildCount() > 0);
        // a load that fails on its own thread ends the app too
        assertEquals("[]", Ui.crashesWhile(() -> {
            // whileLoading holds the AsyncTask serial queue, opens Messages, waits for a new
            // dialog to show, recreates the activity during the load and only then lets the load
            // run.
            HomeActivity turned = Ui.whileLoading(() -> open(home, "Messages", MessageFragment.class), () -> controller.recreate().get());
            // The fragment is looked up on the recreated activity, since the original one is gone
            // after recreate.
            RecyclerView rows = until("the turned inbox", () -> top(turned) instanceof MessageFragment ? top(turned).getView().findViewById(R.id.msg_recycler_view) : null);
            until("its first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
            // Settling inside crashesWhile keeps the uncaught-exception handler in place until the
            // held load has finished delivering.
            Ui.settle();
        }).toString());
    }

    @Test
    public void aThreadIsShownMarkedReadAnsweredAndDeleted() throws Exception {
        signIn("12", "jane@example.com");
        // The nanoTime suffix makes the subject unique, so tapping it by text finds this thread
        // only.
        String subject = "Shift swap " + System.nanoTime();
        JSONObject m = newThread(subject, "<p>Can you cover Monday?</p>");
        String thread = m.getString("thread_id");
        HomeActivity home = home();
        MessageDetailsFragment details = openThread(home, subject);
        ListView shown = details.getView().findViewById(R.id.list_of_msg);
        // m is the backend's own row, so opening the thread must both list one message and flip
        // its read flag to "1".
        until("the message, marked read", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1 && m.optString("read").equals("1"));

        // The reply dialog must open with the thread's subject filled in, and an empty body is
        // refused without a request.
        tap(details.getView(), R.id.layout_reply);
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals(subject, ((TextView) reply.findViewById(R.id.edt_subject)).getText().toString());
        reply.findViewById(R.id.tv_create).performClick();
        assertEquals("Enter Message.", ShadowToast.getTextOfLatestToast());
        ((TextView) reply.findViewById(R.id.edt_replay)).setText("Yes, I can.");
        reply.findViewById(R.id.tv_create).performClick();
        // The reply must appear as the thread's second message, addressed back to user 13, who
        // sent the first.
        until("the reply in the thread", () -> shown.getAdapter().getCount() == 2);
        List<JSONObject> inThread = backend().state.where("messages", x -> x.optString("thread_id").equals(thread));
        assertEquals("13", inThread.get(1).optString("to_user"));

        // Confirming the delete must return to the list with a success toast and remove every row
        // of the thread on the backend.
        tap(details.getView(), R.id.layout_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the list again", () -> top(home) instanceof MessageFragment);
        assertEquals("Message delete successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend().state.where("messages", x -> x.optString("thread_id").equals(thread)).isEmpty());
    }

    @Test
    public void deletingAThreadTheServerNoLongerHasSaysSomethingWentWrongAndStaysOnIt() throws Exception {
        signIn("12", "jane@example.com");
        String subject = "Parking " + System.nanoTime();
        String thread = newThread(subject, "<p>Level 2 is closed.</p>").getString("thread_id");
        HomeActivity home = home();
        MessageDetailsFragment details = openThread(home, subject);
        ListView shown = details.getView().findViewById(R.id.list_of_msg);
        until("the message", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
        // The thread is removed on the backend while it is still shown, so the app's delete
        // request refers to a thread the server no longer has.
        backend().state.remove("messages", x -> x.optString("thread_id").equals(thread));

        tap(details.getView(), R.id.layout_delete);
        // The count is taken before the confirmation, so the wait ends on a new toast and not on
        // one left from earlier.
        int toasts = ShadowToast.shownToastCount();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the delete's answer", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // After settling, the same details fragment must still be on top, meaning the failed
        // delete did not navigate away.
        Ui.settle();
        assertSame(details, top(home));
    }

    @Test
    public void composeSendsToAManagerPickedFromTheList() throws Exception {
        signIn("12", "jane@example.com");
        HomeActivity home = home();
        MessageFragment list = open(home, "Messages", MessageFragment.class);
        tap(list.getView(), R.id.iv_compose_msg);
        // Compose is started as its own activity, so Ui.next brings it up from the
        // started-activity queue.
        ComposeMessageScreen compose = Ui.next(ComposeMessageScreen.class);
        Spinner managers = compose.findViewById(R.id.spn_managerList);
        // The spinner is expected to hold two entries with the manager at position 1; sending with
        // position 0 selected is refused with "Select manager.".
        until("the managers", () -> managers.getAdapter() != null && managers.getAdapter().getCount() == 2);
        assertEquals("Sam Lee", managers.getAdapter().getItem(1));
        tap(root(compose), R.id.tv_send);
        assertEquals("Select manager.", ShadowToast.getTextOfLatestToast());

        String subject = "Leave request " + System.nanoTime();
        managers.setSelection(1);
        type(root(compose), R.id.edt_subject, subject);
        type(root(compose), R.id.edt_message, "May I take Friday off?");
        tap(root(compose), R.id.tv_send);
        // A successful send finishes compose with a "Success" toast, and the backend row must run
        // from user 12 to user 13.
        until("the sent message", () -> compose.isFinishing());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        JSONObject sent = backend().state.find("messages", "subject", subject);
        assertEquals("12", sent.optString("from_user"));
        assertEquals("13", sent.optString("to_user"));
    }

    @Test
    public void aNewReminderIsSavedWithItsAlarmOnItsDateAndShown() {
        // No sign-in is needed here, as reminders are kept in the local database; the list starts
        // with ten items.
        HomeActivity home = home();
        ReminderNotification reminders = open(home, "Reminders & Notifications", ReminderNotification.class);
        RecyclerView grid = reminders.getView().findViewById(R.id.rv_reminder_list);
        assertEquals(10, grid.getAdapter().getItemCount());
        tap(reminders.getView(), R.id.tv_write_reminder);
        // Adding with no date set is refused before any picker is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_reminder).performClick();
        assertEquals("Enter Date", ShadowToast.getTextOfLatestToast());

        // a time in this minute, as BroadcastManager finds the reminder by the time it fires at
        until("a time early in a minute", () -> Calendar.getInstance().get(Calendar.SECOND) < 50);
        // now and when share the same hour and minute, with when one day later.
        Calendar now = Calendar.getInstance(), when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        addReminder(reminders, "Call the physio", when);
        // The new reminder must add one item, be the last database record with the chosen date and
        // repeat, and set the next alarm within the same minute as when.
        assertEquals(11, grid.getAdapter().getItemCount());
        Reminder_Model saved = new DatabaseHandler(app).getLastInsertedRecord();
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(when.getTime()), saved.getReminder_date());
        assertEquals("Every day", saved.getReminder_repeat());
        assertSameMinute(when, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);

        // one at the same time today: its alarm, now, names it and not tomorrow's
        addReminder(reminders, "Stand up", now);
        // Today's reminder fires before tomorrow's, so it becomes the next scheduled alarm; its
        // PendingIntent must target BroadcastManager.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertSameMinute(now, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BroadcastManager.class.getName(), fired.getComponent().getClassName());
        // Calling onReceive directly with the saved intent stands for the alarm firing, and the
        // notification must name today's reminder rather than tomorrow's.
        new BroadcastManager().onReceive(app, fired);
        assertEquals("Stand up", shownNotificationText());
    }

    /** Adds a reminder, repeated every day, through the add dialog. */
    private void addReminder(ReminderNotification reminders, String name, Calendar when) {
        // Fills the add dialog in order: name, date, time, repeat, then add.
        tap(reminders.getView(), R.id.tv_write_reminder);
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.et_add_reminder)).setText(name);
        add.findViewById(R.id.tv_add_reminder_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after each picker's OK lets the picker's callback, posted to the main looper,
        // update the dialog before the next field is used.
        idle();
        add.findViewById(R.id.tv_add_reminder_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        add.findViewById(R.id.tv_add_reminder_repeat).performClick();
        // The repeat choices open in a popup window, so the Every day row is found through the
        // application's latest popup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.repeat_everyday_tv).performClick();
        add.findViewById(R.id.tv_add_reminder).performClick();
        assertEquals("Successfully reminder added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myRemindersEditsOneWithoutTakingAnotherOnesTime() {
        // Two reminders are put straight into the database, so the screen lists exactly these
        // rows.
        DatabaseHandler db = new DatabaseHandler(app);
        db.addReminder(reminder("Stretch", "12/20/2026", "07:30 AM", "7", "30"));
        db.addReminder(reminder("Water", "12/21/2026", "09:15 AM", "9", "15"));
        HomeActivity home = home();
        MyReminders mine = open(home, "My Reminders", MyReminders.class);
        RecyclerView rows = mine.getView().findViewById(R.id.rv_my_reminder);
        until("the two rows", () -> rows.getChildCount() == 2);
        assertNotNull(text(rows, "20 Dec, 2026 | 07:30 AM | Repeat : Every day"));

        // Only the first row's time is changed, to 18:45.
        rows.getChildAt(0).findViewById(R.id.iv_setting_myreminder).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.tv_selected_reminder_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        first.findViewById(R.id.tv_Set_selected_reminder).performClick();
        idle();

        // Only the second row's date is changed; its time must stay 9:15 and not take the 18:45
        // set on the first.
        rows.getChildAt(1).findViewById(R.id.iv_setting_myreminder).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.tv_selected_reminder_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, Calendar.DECEMBER, 22);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        second.findViewById(R.id.tv_Set_selected_reminder).performClick();

        List<Reminder_Model> all = db.getAllReminders();
        assertEquals("18", all.get(0).getReminder_hour());
        assertEquals("9", all.get(1).getReminder_hour());
        assertEquals("12/22/2026", all.get(1).getReminder_date());
        // The last scheduled alarm must be the second reminder's, on its new date at 9:15.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        Calendar b = Calendar.getInstance();
        b.set(2026, Calendar.DECEMBER, 22, 9, 15);
        assertSameMinute(b, alarms.get(alarms.size() - 1).triggerAtTime);
    }

    @Test
    public void theInventorySurveyRunsItsRulesAndThanksTheUser() throws Exception {
        // before marks where this run's saved answers start, since earlier tests may have saved
        // for user 12 already.
        signIn("12", "jane@example.com");
        HomeActivity home = home();
        int before = saved("12").size();
        // One option, 1 to 4, is given for each of the twenty questions in order.
        takeSurvey(home, new int[]{4, 4, 4, 4, 3, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3});
        tap(root(home), R.id.tv_que_total);
        // Submitting while signed in must show the thank-you page, with the computed levels in the
        // page it loads.
        CommonWeb thanks = until("the thank-you page", () -> top(home) instanceof CommonWeb ? (CommonWeb) top(home) : null);
        assertEquals(home.getString(R.string.thank_you_for_completing), ((TextView) thanks.getView().findViewById(R.id.tv_thanks)).getText().toString());
        String page = shadowOf((WebView) thanks.getView().findViewById(R.id.common_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Base lifestyle habits: 95"));
        // The new row is the first one past before; the four level entries are read back by metric
        // id and must hold exactly these values.
        JSONObject row = saved("12").get(before);
        assertEquals("50", row.optString("survey_id"));
        assertEquals(95, level(row, "251"), 0);
        assertEquals(50, level(row, "252"), 0);
        assertEquals(25, level(row, "253"), 0);
        assertEquals(75, level(row, "254"), 0);
    }

    @Test
    public void loggedOutTheSurveyAsksAnEmailRegistersAnUnknownOneAndPostsTheAnswersAgain() throws Exception {
        // A stored user id of "0" is how a logged-out launch leaves the app, as the launch gate
        // test checks.
        Pref.setValue(app, Constant.PREF_USERID, "0");
        HomeActivity home = home();
        takeSurvey(home, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2});
        tap(root(home), R.id.tv_que_total);
        // Submitting while logged out asks for an email in a dialog; the wait returns the latest
        // dialog once it holds the email field.
        Dialog ask = until("the email question", () -> ShadowDialog.getLatestDialog().findViewById(R.id.edt_email) != null ? ShadowDialog.getLatestDialog() : null);
        ((TextView) ask.findViewById(R.id.edt_email)).setText("not-an-email");
        ask.findViewById(R.id.tv_submit).performClick();
        // A malformed email is refused before any request; an unknown one gets the server's
        // refusal and moves on to registration.
        assertEquals("Enter valid Email.", ShadowToast.getTextOfLatestToast());
        String email = "new" + System.nanoTime() + "@example.com";
        ((TextView) ask.findViewById(R.id.edt_email)).setText(email);
        ask.findViewById(R.id.tv_submit).performClick();
        until("the refusal", () -> "Invalid Email".equals(ShadowToast.getTextOfLatestToast()));

        RegisterActivity register = Ui.next(RegisterActivity.class);
        type(root(register), R.id.res_edt_fname, "Nia");
        type(root(register), R.id.res_edt_lname, "Moss");
        type(root(register), R.id.res_edt_email, email);
        type(root(register), R.id.res_edt_mobile, "0400000011");
        ((TextView) register.findViewById(R.id.res_tv_dob)).setText("1994-05-06");
        ((Spinner) register.findViewById(R.id.res_spn_gender)).setSelection(1);
        type(root(register), R.id.res_edt_password, "pw9");
        type(root(register), R.id.res_edt_confirmpassword, "pw9");
        tap(root(register), R.id.res_tv_register);
        // The work details step is only checked as started, not brought up; the backend row for
        // the email gives the new user's id.
        until("the work details step", () -> started(RegisterSecondActivity.class) != null);
        String id = backend().state.find("users", "email", email).optString("id");
        // the work details step ends on a fresh home, which posts the kept answers
        HomeActivity after = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A fresh home stands in for the one the work details step would open; it must post the
        // kept answers exactly once for the new user.
        until("the posted answers", () -> saved(id).size() == 1);
        assertEquals(100, level(saved(id).get(0), "253"), 0);
        until("the thank-you page", () -> top(after) instanceof CommonWeb);

        // submitting again in the first screen (now signed in) still sends every answer
        tap(root(home), R.id.tv_que_total);
        until("the second post", () -> saved(id).size() == 2);
        assertEquals(20 + 1 + 4, saved(id).get(1).getJSONArray("data").length());
    }

    @Test
    public void resultsChartShowsOneBarPerSavedSurveyAndItsMarker() throws Exception {
        // With no user stored, results must send the user to login instead of showing the chart.
        HomeActivity out = home();
        tap(root(out), R.id.results_menu);
        assertNotNull(started(LoginActivity.class));

        // A user id that begins with 7 and carries a nanoTime suffix, so only the two surveys
        // saved here belong to it.
        String id = "7" + System.nanoTime() % 100000;
        saveSurvey(id, "2026-10-01 08:00:00", "40", "60");
        // The second survey has no mental wellbeing value, which the chart is expected to show as
        // zero.
        saveSurvey(id, "2026-11-01 08:00:00", "80", "");
        signIn(id, "jane@example.com");
        HomeActivity home = home();
        tap(root(home), R.id.results_menu);
        InventoryTracker tracker = until("the chart", () -> top(home) instanceof InventoryTracker ? (InventoryTracker) top(home) : null);
        BarChart chart = tracker.getView().findViewById(R.id.barchart);
        // The wait also requires a laid-out width, so the touch below lands on the drawn chart.
        until("two bars", () -> chart.getData() != null && chart.getData().getEntryCount() == 2 && chart.getWidth() > 0);
        BarDataSet bars = chart.getData().getDataSetByIndex(0);
        // The second bar holds the later survey's 80, and each bar gets its own color.
        assertEquals(80f, bars.getEntryForIndex(1).getY(), 0);
        assertEquals(0xFFC62828, bars.getColor(0));
        assertEquals(0xFF2E7D32, bars.getColor(1));
        assertTrue(((TextView) tracker.getView().findViewById(R.id.tv_description)).getText().toString().startsWith("Base lifestyle habits"));

        // A tap at 90% of the width and 60% of the height falls on the right-hand of the two bars,
        // which shows the marker for the later survey.
        long t = SystemClock.uptimeMillis();
        float x = chart.getWidth() * 0.9f, y = chart.getHeight() * 0.6f;
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The marker is kept in a private field of Chart, so it is read by reflection.
        View marker = (View) field(Chart.class, chart, "mMarker");
        assertEquals("Level: 80.0\nTaken on: 2026-11-01 08:00:00", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());

        // Switching to mental wellbeing redraws the bars: 60 for the first survey and 0 for the
        // one with an empty value.
        tap(tracker.getView(), R.id.tv_mental_wellbeing);
        until("the mental wellbeing bars", () -> chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY() == 60f);
        assertEquals(0f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0);
    }

    @Test
    public void supportOpensTheSupportPageWithTheUsersEmail() throws Exception {
        long n = System.nanoTime();
        // The plus sign makes the encoding visible: an unencoded "+" would read as a space in the
        // query.
        String email = "ann+support" + n + "@example.com";
        signIn("12", email);
        HomeActivity home = home();
        tap(root(home), R.id.support_menu);
        CommonBrowser browser = until("the support page", () -> top(home) instanceof CommonBrowser ? (CommonBrowser) top(home) : null);
        String url = shadowOf((WebView) browser.getView().findViewById(R.id.common_browser)).getLastLoadedUrl();
        // the email URL-encoded, so its "+" survives
        assertEquals(WebFields.support_link + "ann%2Bsupport" + n + "%40example.com&force_login=app&page_link=chat_app&health=1", url);
    }

    @Test
    public void menuTilesRouteByKindAndMenuId() throws Exception {
        // the web link tile's address, on this backend
        backend().state.find("tiles", "menu_id", "42").put("menu_url", backend().url() + "/users/login?ul2=true&force_login=app&page_link=health_news");
        signIn("12", "jane@example.com");
        HomeActivity home = home();
        // The tiles page is added straight to home_container, so its tiles come from the backend
        // for menu id 90.
        PhysicalHealth tiles = openTiles(home, "90");
        tile(tiles, 0).performClick();
        // Without storage permission, tapping the first tile starts an activity for a result with
        // this request code instead of opening the page.
        assertEquals(6645, shadowOf(home).getNextStartedActivityForResult().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        tile(tiles, 0).performClick();
        CommonWeb page = until("the static page", () -> top(home) instanceof CommonWeb ? (CommonWeb) top(home) : null);
        assertEquals("Stretch at Work", ((TextView) page.getView().findViewById(R.id.tv_thanks)).getText().toString());
        // Popping back returns to the tiles page before the next tile is tapped.
        home.getSupportFragmentManager().popBackStackImmediate();

        tile(tiles, 1).performClick();
        until("the web page", () -> top(home) instanceof WebviewFragment);
        // The web link tile leaves its address in Constant.GUTLESS_URL, which the test checks for
        // its page link.
        assertTrue(Constant.GUTLESS_URL, Constant.GUTLESS_URL.contains("page_link=health_news"));
        home.getSupportFragmentManager().popBackStackImmediate();

        tile(tiles, 2).performClick();
        until("the survey", () -> top(home) instanceof New_Survey_Question_Fragment);
        // The survey tile sets Constant.Selected_ID to the survey it opens.
        assertEquals("50", Constant.Selected_ID);
        home.getSupportFragmentManager().popBackStackImmediate();

        tile(tiles, 3).performClick();
        until("the messages", () -> top(home) instanceof MessageFragment);
    }

    @Test
    public void backFromTheDashboardReturnsToThePageThatOpenedIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("12", "jane@example.com");
        HomeActivity home = home();
        PhysicalHealth page = open(home, "Sleep and Fatigue", PhysicalHealth.class);
        // The tile's position is its index among page 17's tiles in the backend's order, which the
        // test takes to be the order they are shown in.
        int at = backend().state.where("tiles", t -> t.optString("page_id").equals("17")).indexOf(backend().state.find("tiles", "menu_id", "12"));
        tile(page, at).performClick();
        until("the dashboard", () -> top(home) instanceof com.daltatix.VFitCi.fragments.hbapp.DashBoardFragment);
        // Back from the dashboard must return to the very fragment instance that opened it, not a
        // new one.
        home.onBackPressed();
        until("the Sleep and Fatigue page", () -> top(home) == page);
    }

    @Test
    public void gutlessClubOpensTheClubForMembersAndTheSignUpPageForOthers() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A user id starting with 8 plus a nanoTime suffix, which the test uses as a non-member.
        signIn("8" + System.nanoTime() % 100000, "kim@example.com");
        HomeActivity home = home();
        tile(openTiles(home, "90"), 4).performClick();
        until("the sign-up page", () -> home.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment) instanceof WebviewFragment);
        // The sign-up address must end with the name of the backend's first club challenge.
        String challenge = backend().state.list("club_challenges").getJSONObject(0).optString("name");
        assertEquals(Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email=kim@example.com&force_login=app&page_link=challenge&page_name=" + challenge,
                Constant.GUTLESS_URL);

        // User 13 is treated as a member, whose tap starts an intent naming
        // GC_New_GutlessClubFragment.
        signIn("13", "sam@example.com");
        HomeActivity member = home();
        tile(openTiles(member, "90"), 4).performClick();
        until("the club", () -> started(GC_New_GutlessClubFragment.class) != null);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheSessionEndsThreeMinutesAfterHomeCloses() {
        signIn("12", "jane@example.com");
        // The sw600dp qualifier makes this run as a tablet; destroying home there must start
        // TablateService.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        Intent started = startedService(TablateService.class);
        Robolectric.buildService(TablateService.class, started).create().startCommand(0, 1);
        // After 179 seconds the session must still hold, and after 181 it must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertEquals("12", Pref.getValue(app, Constant.PREF_USERID, ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With "x" as the fallback, an empty result can't be the fallback, so the user id must be
        // stored as an empty string.
        assertEquals("", Pref.getValue(app, Constant.PREF_USERID, "x"));
        assertEquals("", SessionManager.getUserSession(app, SessionManager.id));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheHomeThatALoginReplacesLeavesTheNewSessionOpen() {
        // The first home is kept so it can be destroyed after login has shown the new one.
        org.robolectric.android.controller.ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        tap(root(first.get()), R.id.menuitem_menu);
        tap(root(first.get()), "Login");
        LoginActivity login = Ui.next(LoginActivity.class);
        type(root(login), R.id.login_edt_email, "jane@example.com");
        type(root(login), R.id.login_edt_password, "secret1");
        tap(root(login), R.id.login_tv_signin);
        Ui.next(HomeActivity.class);
        // the system destroys the old home once the new one is shown
        first.pause().stop().destroy();
        assertNull(startedService(TablateService.class));
        // appIsResume must read "1" once the new home is shown.
        assertEquals("1", HomeActivity.appIsResume);
    }

    @Test
    public void anEventReminderNotifiesAndATapOpensTheEventScreen() {
        // as EventDetailsFragment schedules it
        app.sendBroadcast(new Intent("android.media.action.DISPLAY_NOTIFICATION").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("name", "Team walk").putExtra("title", "Event Reminder"));
        // The broadcast is handled on the main looper, so the test waits for a notification to
        // appear.
        until("the notification", () -> !shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals("Team walk", shownNotificationText());
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The tap opens a stack of intents; the last one, the screen shown on top, must be
        // Event_Home_Screen.
        Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(Event_Home_Screen.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }

    @Test
    public void syncServiceSendsTheQueuedRequestsAndForgetsThem() throws Exception {
        // The message starts unread, so the request queued below is what must mark it read.
        JSONObject m = backend().state.add("messages", new JSONObject().put("from_user", "13").put("to_user", "12").put("subject", "Queued")
                .put("body", "x").put("read", "0").put("sending_date", "2026-12-02 08:00:00"));
        SurveyDataBase queue = new SurveyDataBase(app);
        // The queued entry is the read request's address followed by its JSON body, stored for
        // SyncService to send later.
        queue.addToSync(WebFields.msg_read + new JSONObject().put("message_id", m.getString("id")).put("apik", SessionManager.apik)
                .put("apip", SessionManager.apip), "test");
        home();
        // Bringing up home must start SyncService; its intent is then used to run the service's
        // start command.
        Intent started = until("the sync service", () -> startedService(SyncService.class));
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        // Sending the queued request must both mark the message read and empty the queue.
        until("the queued request sent", () -> m.optString("read").equals("1") && queue.getSyncUrl().isEmpty());
    }

    // ---- helpers ----

    /** The stored session that LoginActivity leaves for a user of company 182, site 5. */
    private void signIn(String id, String email) {
        // Writes both Pref and SessionManager, so screens that read either store see the same
        // signed-in user.
        Pref.setValue(app, Constant.PREF_USERID, id);
        Pref.setValue(app, Constant.PREF_EMAIL, email);
        Pref.setValue(app, Constant.PREF_COMPANY_ID, "182");
        Pref.setValue(app, Constant.PREF_SITE_ID, "5");
        SessionManager.setUserSession(app, SessionManager.id, id);
        SessionManager.setUserSession(app, SessionManager.mail, email);
        SessionManager.setUserSession(app, SessionManager.company_id, "182");
        SessionManager.setUserSession(app, SessionManager.site_id, "5");
    }

    private static void idle() {
        // Runs every task due on the main looper now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A home screen whose menus (and with them the inventory survey) have loaded. */
    private static HomeActivity home() {
        // The popup's children come from the menu load, so their presence marks the menus as
        // loaded.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until("the menus", () -> ((ViewGroup) home.findViewById(R.id.layout_menu_popup)).getChildCount() > 0);
        return home;
    }

    private static Fragment top(HomeActivity home) {
        // The fragment currently shown in home's container, or null if there is none.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private static <T extends Fragment> T open(HomeActivity home, String row, Class<T> type) {
        tap(root(home), R.id.menuitem_menu);
        // Tapping by text waits for the row and climbs to the nearest parent with a click
        // listener.
        tap(root(home), row);
        // Polls until the container shows a fragment of the requested type, then returns it cast.
        return until(row, () -> type.isInstance(top(home)) ? type.cast(top(home)) : null);
    }

    /** A new unread thread from user 13 to user 12, as the backend stores one. */
    private static JSONObject newThread(String subject, String body) throws Exception {
        // The row is stored with read "0", so opening it can be checked to mark it read.
        JSONObject m = backend().state.add("messages", new JSONObject().put("from_user", "13").put("to_user", "12").put("subject", subject)
                .put("body", body).put("read", "0").put("sending_date", "2026-12-01 08:00:00"));
        // Setting thread_id to the row's own id makes it the head of a new thread; m is the stored
        // row itself.
        return m.put("thread_id", m.getString("id"));
    }

    /** The thread of that subject, opened from Messages as a user opens it. */
    private static MessageDetailsFragment openThread(HomeActivity home, String subject) {
        // The subject is tapped on the Messages list, which waits for it to show.
        open(home, "Messages", MessageFragment.class);
        tap(root(home), subject);
        return until("the thread", () -> top(home) instanceof MessageDetailsFragment ? (MessageDetailsFragment) top(home) : null);
    }

    /** The tiles page of that menu id, opened as the popup opens a server menu. */
    private static PhysicalHealth openTiles(HomeActivity home, String menuId) {
        // The same arguments the popup gives a server menu, so PhysicalHealth loads that menu's
        // tiles.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("menu_id", menuId);
        args.putString("menu_name", "Home tiles");
        args.putString("menu_icon", "drawable/menu_general_health");
        args.putString("menu_main_icon", "drawable/general_health_icon");
        PhysicalHealth tiles = new PhysicalHealth();
        tiles.setArguments(args);
        // The commit runs later on the main looper, so callers wait in tile for the view.
        home.getSupportFragmentManager().beginTransaction().add(R.id.home_container, tiles, "physical_health").addToBackStack("physical_health").commit();
        return tiles;
    }

    /** The n-th tile in reading order, once shown. */
    private static View tile(PhysicalHealth tiles, int n) {
        // The tiles are collected afresh on every poll because they are built after the page's
        // load; this returns the n-th once at least n+1 exist.
        return until("tile " + n, () -> {
            List<View> found = new ArrayList<>();
            if (tiles.getView() != null) collect(tiles.getView().findViewById(R.id.root_physicalhealth_data), found);
            return found.size() > n ? found.get(n) : null;
        });
    }

    private static void collect(View view, List<View> found) {
        // Only main_layout views with a click listener count as tiles, in depth-first order,
        // parents before their children.
        if (view.getId() == R.id.main_layout && view.hasOnClickListeners()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Opens the survey from the take button, answers each question with the given option (1-4) and goes on to the last page. */
    private static void takeSurvey(HomeActivity home, int[] options) {
        // Opens the instructions, then starts the questions, which must make the question area
        // visible.
        tap(root(home), R.id.iv_take_menu);
        StartTake take = until("the instructions", () -> top(home) instanceof StartTake ? (StartTake) top(home) : null);
        tap(root(home), R.id.start_take_menu);
        assertEquals(View.VISIBLE, take.getView().findViewById(R.id.cl_que_parent).getVisibility());
        ViewGroup pager = take.getView().findViewById(R.id.question_slider);
        String[] questions = home.getResources().getStringArray(R.array.ques);
        int[] answers = {R.id.tv_ans_1, R.id.tv_ans_2, R.id.tv_ans_3, R.id.tv_ans_4};
        for (int q = 0; q < questions.length; q++) {
            String question = questions[q];
            // Each question is found by its text, then the walk climbs to the pager's direct
            // child, so the answer ids are looked up on that page alone.
            View page = until("the question " + question, () -> text(pager, question));
            while (page.getParent() != pager) page = (View) page.getParent();
            // Next must not be clickable before an answer, except on the last question, which has
            // no next.
            assertFalse("next before an answer", home.findViewById(R.id.iv_next_que).isClickable() && q < questions.length - 1);
            // Option 1 taps tv_ans_1 and option 4 taps tv_ans_4.
            page.findViewById(answers[options[q] - 1]).performClick();
            if (q < questions.length - 1) tap(root(home), R.id.iv_next_que);
        }
        // After the last answer, the total label must read Submit.
        until("the submit step", () -> ((TextView) home.findViewById(R.id.tv_que_total)).getText().toString().equals("Submit"));
    }

    private static List<JSONObject> saved(String userId) {
        try {
            // Wraps the JSON error so this can be called from inside until lambdas.
            return backend().state.where("survey_answers", s -> s.optString("user_id").equals(userId));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double level(JSONObject saved, String metricId) throws Exception {
        JSONArray data = saved.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            // Returns the first string of the first entry with that question id, parsed as a
            // number; for example, an answer of ["80"] gives 80.0.
            if (data.getJSONObject(i).optString("questionid").equals(metricId)) return Double.parseDouble(data.getJSONObject(i).getJSONArray("answer").getString(0));
        }
        // A missing metric fails the test instead of counting as zero.
        throw new AssertionError("no level " + metricId);
    }

    private static void saveSurvey(String userId, String created, String lifestyle, String mental) throws Exception {
        // A saved survey holds two level entries, the second of which may be empty.
        backend().state.add("survey_answers", new JSONObject().put("user_id", userId).put("survey_id", "50").put("created", created)
                .put("data", new JSONArray().put(new JSONObject().put("questionid", "251").put("questn_type", "8").put("answer", new JSONArray().put(lifestyle)))
                        .put(new JSONObject().put("questionid", "252").put("questn_type", "8").put("answer", new JSONArray().put(mental)))));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        // Sorts in place by numeric id, largest first, so the list passed in is changed and
        // returned.
        rows.sort((a, b) -> Long.compare(Long.parseLong(b.optString("id")), Long.parseLong(a.optString("id"))));
        return rows;
    }

    private static Reminder_Model reminder(String name, String date, String time, String hour, String min) {
        Reminder_Model r = new Reminder_Model();
        r.setReminder_name(name);
        r.setReminder_date(date);
        r.setReminder_time(time);
        r.setReminder_repeat("Every day");
        // Each reminder is built with every field the list row shows, and repeats every day.
        r.setReminder_display("n");
        r.setReminder_hour(hour);
        r.setReminder_min(min);
        return r;
    }

    private Intent started(Class<?> type) {
        Intent next;
        // Takes intents off the started-activity queue until one names the class; those skipped
        // are gone, and null means none was found.
        do next = shadowOf(app).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName())));
        return next;
    }

    private Intent startedService(Class<?> type) {
        Intent next;
        do next = shadowOf(app).getNextStartedService();
        while (next != null && !next.getComponent().getClassName().equals(type.getName()));
        return next;
    }

    private String shownNotificationText() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Reads the text of the most recently posted notification.
        return all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void assertSameMinute(Calendar expected, long millis) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        // Both times are formatted to the minute in the default zone, so seconds and milliseconds
        // don't affect the comparison.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(expected.getTime()),
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(at.getTime()));
    }

    private static Object field(Class<?> owner, Object of, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        // The field is private, so access checks are turned off before it is read.
        f.setAccessible(true);
        return f.get(of);
    }
}
