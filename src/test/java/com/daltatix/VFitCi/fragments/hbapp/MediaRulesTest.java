/*
 * Robolectric tests for the podcast, events and health matters screens, each built from its own
 * activity against the test backend with only PREF_USERID set to 12. The tests tap, type and
 * long-press through the real views with the Ui helpers, wait with until for background loads, and
 * check both what the screens show and the rows kept in backend().state. Several tests add rows to
 * State or change a row in place, and some of them remove or restore those rows in finally blocks,
 * since State outlives a single test. The private helpers at the end open an event by searching
 * for its name, answer it, and drive long presses and dialog lists the way a user's finger would.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.next;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.type;
import static com.daltatix.VFitCi.Ui.until;
import static com.daltatix.VFitCi.fragments.hbapp.MediaJobsTest.shown;
import static com.daltatix.VFitCi.fragments.hbapp.MediaJobsTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.event.Event_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.healthmatters.HealthMatter_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.podcast.PC_AudioVideoFragment;
import com.daltatix.VFitCi.fragments.hbapp.podcast.PC_FullscreenVideoActivity;
import com.daltatix.VFitCi.fragments.hbapp.podcast.PodcastLandingPageFragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.State;

/**
 * The rules and branches the podcast, events and health matters jobs rest on, each screen opened
 * from its hosting activity as user 12 (stored session: Pref PREF_USERID only).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @Before
    public void backendUp() {
        // MediaJobsTest's setup is reused, then only the user id is stored, so the screens run as
        // user 12 without the rest of a signed-in session.
        new MediaJobsTest().backendUp();
        Pref.setValue(RuntimeEnvironment.getApplication(), Constant.PREF_USERID, "12");
    }

    /** Lets the screens' background loads end inside the test that started them, not in the next one. */
    @org.junit.After
    public void settle() {
        com.daltatix.VFitCi.Ui.settle();
    }

    // ---- podcasts ----

    @Test
    public void aCategoryFiltersByTypeAndPagesOnScroll() {
        PodcastLandingPageFragment podcasts = Robolectric.buildActivity(PodcastLandingPageFragment.class).setup().get();
        // Tapping the category opens its list, whose first page holds 5 items.
        tap(root(podcasts), "Mindfulness");
        // until returns the RecyclerView only once its adapter holds exactly 5, so the later waits
        // watch this same list.
        RecyclerView list = until("page 1", () -> {
            RecyclerView shown = podcasts.findViewById(R.id.recycler_view_category);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() == 5 ? shown : null;
        });
        // A small scroll reaches the end of the short page; idleFor then advances the main looper
        // 5 seconds so any posted or delayed work from the scroll runs before the wait for page 2,
        // which brings the count to 7.
        list.scrollBy(0, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        until("page 2", () -> list.getAdapter().getItemCount() == 7);

        // The audio and video filters narrow the same list: 4 audio items including Body scan,
        // then 3 videos including Breathing at your desk; the last assert shows the video filter
        // dropped the audio row.
        tap(root(podcasts), R.id.tv_display_audio);
        until("the audio", () -> list.getAdapter().getItemCount() == 4 && text(root(podcasts), "Body scan") != null);
        tap(root(podcasts), R.id.tv_display_video);
        until("the videos", () -> list.getAdapter().getItemCount() == 3 && text(root(podcasts), "Breathing at your desk") != null);
        assertNull(text(root(podcasts), "Body scan"));
    }

    @Test
    public void theGutlessClubOpensItsOwnPodcasts() {
        // The from extra set to gc is what the test changes; the landing page must then show the
        // club's category and not the usual ones.
        PodcastLandingPageFragment podcasts = Robolectric.buildActivity(PodcastLandingPageFragment.class,
                new Intent(RuntimeEnvironment.getApplication(), PodcastLandingPageFragment.class).putExtra("from", "gc")).setup().get();
        until("the club's category", () -> text(root(podcasts), "Gutless Talks") != null);
        assertNull(text(root(podcasts), "Mindfulness"));
    }

    @Test
    public void aFavouriteIsAddedOncePlaysAndIsRemoved() throws Exception {
        PodcastLandingPageFragment podcasts = Robolectric.buildActivity(PodcastLandingPageFragment.class).setup().get();
        tap(root(podcasts), "Mindfulness");
        // Body scan is matched in state as podcast_id 2, so the favourite check looks for that id
        // with user 12.
        longPress(root(podcasts), "Body scan");
        choose(ShadowDialog.getLatestDialog(), "Add to Favourite");
        until("the answer", () -> "Added to your favourites.".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one favourite row after the first add.
        assertEquals(1, backend().state.where("podcast_favourites", f -> f.optString("user_id").equals("12") && f.optString("podcast_id").equals("2")).size());
        longPress(root(podcasts), "Body scan");
        // A second add of the same podcast is answered at once with a toast, with no wait.
        choose(ShadowDialog.getLatestDialog(), "Add to Favourite");
        assertEquals("Allready added to Favourite", ShadowToast.getTextOfLatestToast());

        // the row that was marked keeps its type, so it still plays
        tap(root(podcasts), "Body scan");
        // Tapping the favourited row still plays it; bvp.isPlaying confirms playback started
        // rather than only the title being set.
        until("playback", () -> "Body scan".equals(shown(podcasts, R.id.tv_track_title)) && PC_AudioVideoFragment.bvp.isPlaying());

        // Popping the player returns to the landing page; press waits for layout_favourite because
        // the page may still be building.
        podcasts.getSupportFragmentManager().popBackStack();
        press(podcasts, R.id.layout_favourite);
        // until yields the favourites list once it exists, and longPress then looks for Body scan
        // inside it.
        longPress(until("the favourites", () -> (View) podcasts.findViewById(R.id.list_of_favourite)), "Body scan");
        choose(ShadowDialog.getLatestDialog(), "Remove from Favourite");
        until("the removal", () -> "Successfully removed from favourite".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite row is gone from state, not only from the screen.
        assertTrue(backend().state.where("podcast_favourites", f -> f.optString("user_id").equals("12") && f.optString("podcast_id").equals("2")).isEmpty());
    }

    @Test
    public void playlistsAreCreatedNamedFilledEmptiedAndDeleted() throws Exception {
        PodcastLandingPageFragment podcasts = Robolectric.buildActivity(PodcastLandingPageFragment.class).setup().get();
        tap(root(podcasts), R.id.layout_play_list);
        press(podcasts, R.id.layout_create_new);
        Dialog naming = ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast before anything is sent.
        tap(window(naming), R.id.tv_create);
        assertEquals("Enter Name.", ShadowToast.getTextOfLatestToast());
        type(window(naming), R.id.edt_playlist_name, "Commute mix");
        tap(window(naming), R.id.tv_create);
        until("the new list", () -> text(root(podcasts), "Commute mix") != null);

        // Back on the landing page, the Sleep category supplies the items to add.
        podcasts.getSupportFragmentManager().popBackStack();
        tap(root(podcasts), "Sleep");
        longPress(root(podcasts), "Sleep story");
        choose(ShadowDialog.getLatestDialog(), "Add to Play list");
        // The wait keeps polling until the newest dialog is the showing picker, recognised by its
        // create-new row, and then taps Commute mix in it.
        tap(window(until("the picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_create_new) != null
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null)), "Commute mix");
        until("the answer", () -> "Added to Commute mix.".equals(ShadowToast.getTextOfLatestToast()));
        // a new list from the picker takes the item at once
        longPress(root(podcasts), "Better sleep habits");
        choose(ShadowDialog.getLatestDialog(), "Add to Play list");
        Dialog picker = until("the picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_create_new) != null
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        // Creating a list from the picker both makes Night mix and adds the held item, which the
        // toast confirms.
        tap(window(picker), R.id.layout_create_new);
        Dialog name = ShadowDialog.getLatestDialog();
        type(window(name), R.id.edt_playlist_name, "Night mix");
        tap(window(name), R.id.tv_create);
        until("the answer", () -> "Added to Night mix.".equals(ShadowToast.getTextOfLatestToast()));

        podcasts.getSupportFragmentManager().popBackStack();
        tap(root(podcasts), R.id.layout_play_list);
        // Inside Commute mix, Delete on a track removes it from that list only.
        tap(root(podcasts), "Commute mix");
        longPress(root(podcasts), "Sleep story");
        choose(ShadowDialog.getLatestDialog(), "Delete");
        until("the removal", () -> "Removed from Commute mix.".equals(ShadowToast.getTextOfLatestToast()));
        podcasts.getSupportFragmentManager().popBackStack();
        // Back on the list of playlists, Delete on Night mix removes the playlist itself.
        longPress(root(podcasts), "Night mix");
        choose(ShadowDialog.getLatestDialog(), "Delete");
        until("the deletion", () -> "Play list deleted.".equals(ShadowToast.getTextOfLatestToast()));
        // Final state: Night mix has no row, and Commute mix still exists but holds no tracks,
        // since Sleep story was its only one.
        State state = backend().state;
        assertTrue(state.where("podcast_playlists", l -> l.optString("name").equals("Night mix")).isEmpty());
        String commute = state.where("podcast_playlists", l -> l.optString("name").equals("Commute mix")).get(0).optString("id");
        assertTrue(state.where("podcast_playlist_tracks", t -> t.optString("playlist_id").equals(commute)).isEmpty());
    }

    @Test
    public void searchFindsWordsAcrossCategoriesAndPlaysAFind() {
        PodcastLandingPageFragment podcasts = Robolectric.buildActivity(PodcastLandingPageFragment.class).setup().get();
        tap(root(podcasts), R.id.layout_search);
        EditText words = until("the search field", () -> (EditText) podcasts.findViewById(R.id.edt_podcast_search));
        // Words that match nothing make tv_no_list visible.
        words.setText("no such words");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("no finds", () -> podcasts.findViewById(R.id.tv_no_list).getVisibility() == View.VISIBLE);
        // BREATH in capitals still matches lower-case titles, across categories, giving 2 rows in
        // the search list.
        words.setText("BREATH");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("the finds", () -> text(root(podcasts), "Stretch and breathe") != null);
        assertEquals(2, ((ListView) podcasts.findViewById(R.id.list_of_search)).getAdapter().getCount());
        // Tapping a find opens it in the player under its own title.
        tap(root(podcasts), "Stretch and breathe");
        until("the player", () -> "Stretch and breathe".equals(shown(podcasts, R.id.tv_track_title)));
    }

    @Test
    public void thePlayersPauseSeekTimeAndBarsFollowPlaybackIntoFullScreen() {
        PodcastLandingPageFragment podcasts = Robolectric.buildActivity(PodcastLandingPageFragment.class).setup().get();
        until("the dashboard", () -> text(root(podcasts), "Mindfulness") != null);
        // the featured video's bar follows playback from the first play
        tap(root(podcasts), R.id.btn_PlayPause);
        SeekBar featured = podcasts.findViewById(R.id.seeker_view);
        until("the featured video's length", () -> featured.getMax() == 60000);
        tap(root(podcasts), R.id.iv_featured_audio_2);
        until("playback", () -> "Mindful walking".equals(shown(podcasts, R.id.tv_track_title)) && PC_AudioVideoFragment.bvp.isPlaying());
        // iv_play toggles, so on a playing track it pauses, checked at once.
        tap(root(podcasts), R.id.iv_play);
        assertFalse(PC_AudioVideoFragment.bvp.isPlaying());
        SeekBar bar = podcasts.findViewById(R.id.seekbar_track_time);
        until("the length", () -> bar.getMax() == 60000);
        // Setting 30000 and then calling onStopTrackingTouch acts as a drag released at that
        // point; the time label then reads 0:00:30, half of the 60000 ms length.
        bar.setProgress(30000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        until("the time", () -> "0:00:30".equals(shown(podcasts, R.id.tv_current_progress)));

        // The full-screen button is looked up within frame_podcast, the player's frame, so the tap
        // reaches that player's button.
        tap(podcasts.findViewById(R.id.frame_podcast), R.id.iv_full_screen);
        // next returns the activity the tap started.
        PC_FullscreenVideoActivity full = next(PC_FullscreenVideoActivity.class);
        assertEquals("Mindful walking", shown(full, R.id.tv_title));
        SeekBar fullBar = full.findViewById(R.id.seekbar_track_time_full);
        // Full screen carries on from the place reached: same length on its bar and a position of
        // at least 30000 ms.
        until("the place", () -> fullBar.getMax() == 60000 && fullBar.getProgress() >= 30000);
    }

    @Test
    public void withNoFeaturedVideoTheFeaturedAudioIsStillShownAndPlays() throws Exception {
        // The row is changed in place, and featured is set to video again in finally, so later
        // tests still find a featured video.
        JSONObject video = backend().state.find("podcasts", "id", "1");
        video.put("featured", "");
        try {
            PodcastLandingPageFragment podcasts = Robolectric.buildActivity(PodcastLandingPageFragment.class).setup().get();
            until("the dashboard", () -> text(root(podcasts), "Mindfulness") != null);
            // With no featured video the video area is hidden, yet the first featured audio stays
            // visible and the second still plays.
            assertEquals("the video area", View.GONE, podcasts.findViewById(R.id.layout_video).getVisibility());
            assertEquals("the first featured audio", View.VISIBLE, podcasts.findViewById(R.id.iv_featured_audio_1).getVisibility());
            tap(root(podcasts), R.id.iv_featured_audio_2);
            until("playback", () -> "Mindful walking".equals(shown(podcasts, R.id.tv_track_title)) && PC_AudioVideoFragment.bvp.isPlaying());
        } finally {
            video.put("featured", "video");
        }
    }

    // ---- events ----

    @Test
    public void eventsPageOnScrollAlsoAfterANewSearchAndSearchByWords() {
        Event_Home_Screen events = Robolectric.buildActivity(Event_Home_Screen.class).setup().get();
        RecyclerView list = events.findViewById(R.id.list_of_events);
        until("page 1", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        list.scrollBy(0, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Page 2 is checked through the static arrayOfEvents, whose sixth entry, index 5, is Step
        // Challenge Finale.
        until("page 2", () -> Event_Home_Screen.arrayOfEvents.size() > 5);
        assertEquals("Step Challenge Finale", Event_Home_Screen.arrayOfEvents.get(5).getName());

        // a new search whose first page is as long as the list was at the last page request
        EditText words = events.findViewById(R.id.edt_search_events);
        // An empty search brings back a first page of 5, as long as the list was when page 2 was
        // asked for, and scrolling must still ask for the next page.
        words.setText("");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("page 1 of the new search", () -> list.getAdapter().getItemCount() == 5);
        list.scrollBy(0, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        until("page 2 of the new search", () -> Event_Home_Screen.arrayOfEvents.size() > 5);
        assertEquals("Step Challenge Finale", Event_Home_Screen.arrayOfEvents.get(5).getName());

        // hall matches 2 events, Step Challenge Finale among them; words that match nothing show
        // tv_no_data.
        words.setText("hall");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("the finds", () -> list.getAdapter().getItemCount() == 2 && text(root(events), "Step Challenge Finale") != null);
        words.setText("nothing like this");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("no finds", () -> events.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myEventsAreShownAgainAfterTheMapAndBack() throws Exception {
        State state = backend().state;
        // Six joins for events 1 to 6, one more than a 5-item page, so my events has a second
        // page; the rows are kept for removal in finally.
        List<JSONObject> joins = new ArrayList<>();
        for (int id = 1; id <= 6; id++) {
            joins.add(state.add("event_joins", new JSONObject().put("user_id", "12").put("event_id", String.valueOf(id)).put("join_status", "2")));
        }
        try {
            Event_Home_Screen events = Robolectric.buildActivity(Event_Home_Screen.class).setup().get();
            // Waits for the 5-event first page before switching to the calendar view.
            until("the events", () -> Event_Home_Screen.arrayOfEvents.size() == 5);
            tap(root(events), R.id.layout_event_cal);
            RecyclerView mine = until("my events", () -> {
                RecyclerView shown = events.findViewById(R.id.list_of_myevents);
                return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() == 5 ? shown : null;
            });
            mine.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            until("page 2", () -> mine.getAdapter().getItemCount() > 5);

            // After the map and back, my events loads again from its first page: 5 rows with
            // Health Expo, not the 6 it held before leaving.
            tap(root(events), R.id.layout_event_map);
            until("the map", () -> events.findViewById(R.id.map) != null);
            events.onBackPressed();
            until("my events again", () -> {
                RecyclerView shown = events.findViewById(R.id.list_of_myevents);
                return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() == 5 && text(shown, "Health Expo") != null;
            });
        } finally {
            // joins::contains removes exactly the six rows this test added.
            state.remove("event_joins", joins::contains);
        }
    }

    @Test
    public void theMapMarksEveryLoadedEventAndAMarkerShowsItsEvent() {
        Event_Home_Screen events = Robolectric.buildActivity(Event_Home_Screen.class).setup().get();
        until("the events", () -> Event_Home_Screen.arrayOfEvents.size() == 5);
        tap(root(events), R.id.layout_event_map);
        View map = until("the map", () -> events.findViewById(R.id.map));
        // One marker per loaded event, each found by its name on the map view.
        for (String name : new String[]{"Health Expo", "Lunchtime Run Club", "Flu Shots", "Yoga Morning", "Healthy Cooking"}) {
            until("the marker " + name, () -> text(map, name) != null);
        }
        // Tapping a marker shows the banner with that event's description; replaceAll strips any
        // HTML tags before comparing.
        tap(map, "Flu Shots");
        assertEquals(View.VISIBLE, events.findViewById(R.id.parent_map_banner).getVisibility());
        assertEquals("Free vaccinations for staff.", ((TextView) events.findViewById(R.id.parent_map_banner).findViewById(R.id.tv_event_desc)).getText().toString().trim().replaceAll("<[^>]*>", ""));
    }

    @Test
    public void maybeIsKeptListedInMyEventsAndItsReminderOpensEvents() throws Exception {
        // The nanoTime suffix makes the name unique, so the search in openEvent finds only this
        // event.
        JSONObject event = backend().state.add("events", new JSONObject().put("name", "Quiz Night " + System.nanoTime()).put("description", "<p>Teams of four.</p>")
                .put("date", "12 Jun, 2027").put("start_time", "12:15 PM").put("end_time", "2:00 PM").put("location", "Canteen")
                .put("latitude", "-33.87").put("longitude", "151.21"));
        // answer opens the event, taps Maybe, waits for the toast and checks the button is then
        // disabled.
        Event_Home_Screen events = answer(event, R.id.tv_maybe, "You may come to " + event.optString("name") + ".");

        // Answering schedules an alarm; it must trigger at 11 Jun 2027 12:15 PM, one day before
        // the 12:15 PM start on 12 Jun, parsed in the default time zone.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) events.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // a day before its 12:15 PM start
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy h:mm a").parse("11 Jun 2027 12:15 PM").getTime(), alarm.triggerAtTime);
        // Firing the alarm's PendingIntent and idling the looper lets the reminder be posted; its
        // content intent must open Event_Home_Screen.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf((NotificationManager) events.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Event Reminder", shadowOf(reminder).getContentTitle().toString());
        assertEquals(Event_Home_Screen.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // A maybe answer still lists the event under my events.
        tap(root(events), R.id.layout_event_cal);
        View mine = until("my events", () -> (View) events.findViewById(R.id.list_of_myevents));
        until("the maybe in my events", () -> text(mine, event.optString("name")) != null);
    }

    @Test
    public void imInJoinsAnEventThatHasNoBookings() throws Exception {
        JSONObject event = backend().state.add("events", new JSONObject().put("name", "Step Count " + System.nanoTime()).put("description", "<p>Bring shoes.</p>")
                .put("date", "15 Jun, 2027").put("start_time", "8:00 AM").put("end_time", "9:00 AM").put("location", "Foyer")
                .put("latitude", "-33.87").put("longitude", "151.21"));
        answer(event, R.id.tv_iamin, "You are in for " + event.optString("name") + ".");
        assertEquals("1", backend().state.where("event_joins", j -> j.optString("event_id").equals(event.optString("id"))).get(0).optString("join_status"));
    }

    @Test
    public void aTimeTakenMeanwhileKeepsTheSlotDialogOpen() throws Exception {
        State state = backend().state;
        JSONObject event = state.add("events", new JSONObject().put("name", "Eye Tests " + System.nanoTime()).put("description", "<p>Ten minutes each.</p>")
                .put("date", "14 Jun, 2027").put("start_time", "9:00 AM").put("end_time", "11:00 AM").put("location", "Room 5")
                .put("latitude", "-33.87").put("longitude", "151.21"));
        // Two 10-minute slots, 9:00 and 9:10, make the event bookable.
        JSONObject booking = state.add("event_bookings", new JSONObject().put("event_id", event.getString("id")).put("manager", "Optometrist")
                .put("location", "Room 5").put("date", "14 Jun, 2027").put("durations", "10 min").put("times", "2027-06-14 09:00:00,2027-06-14 09:10:00"));
        Event_Home_Screen events = openEvent(event.getString("name"));
        until("the details", () -> "Book Now".equals(shown(events, R.id.tv_iamin)));
        tap(root(events), R.id.tv_iamin);
        tap(window(ShadowDialog.getLatestDialog()), "Book Now");
        Dialog slots = until("the time slots", () -> ShadowDialog.getLatestDialog().findViewById(R.id.spn_time) != null ? ShadowDialog.getLatestDialog() : null);
        // Before the other booking, the spinner lists both slots.
        assertEquals(2, ((Spinner) slots.findViewById(R.id.spn_time)).getAdapter().getCount());
        // user 13 books 9:00 before this user submits it
        state.add("event_joins", new JSONObject().put("user_id", "13").put("event_id", event.getString("id")).put("join_status", "1")
                .put("booking_id", booking.getString("id")).put("time", "2027-06-14 09:00:00").put("duration", "10 min"));
        // Submitting 9:00 after user 13 took it is refused; the slot dialog stays open and Book
        // Now stays enabled so another time can be chosen.
        tap(window(slots), R.id.tv_submit);
        until("the refusal", () -> "Time not available, Please select different time.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(slots.isShowing());
        assertTrue(events.findViewById(R.id.tv_iamin).isEnabled());
    }

    // ---- health matters ----

    @Test
    public void articlesPageOnScrollAndTheMenuAndFavouritesOpenTheirLists() throws Exception {
        HealthMatter_Home_Screen matters = Robolectric.buildActivity(HealthMatter_Home_Screen.class).setup().get();
        tap(root(matters), "Heart Health");
        until("page 1", () -> text(root(matters), "Stress and the heart") != null);
        // Warning signs is on page 2 only, so it is absent until the scroll.
        assertNull(text(root(matters), "Warning signs"));
        scrollToTheEnd(matters);
        until("page 2", () -> text(root(matters), "Warning signs") != null);

        // The menu's category tap switches the article list to Nutrition.
        tap(root(matters), R.id.layout_hm_menu);
        tap(root(matters), "Nutrition");
        until("the category", () -> text(root(matters), "Five a day") != null);

        tap(root(matters), R.id.layout_hm_favorite);
        // The favourites list shows Favourite as its title, with Walk for your heart and Five a
        // day but not Know your blood pressure.
        until("the favourites", () -> "Favourite".equals(shown(matters, R.id.tv_hm_title_article)) && text(root(matters), "Walk for your heart") != null);
        assertNotNull(text(root(matters), "Five a day"));
        assertNull(text(root(matters), "Know your blood pressure"));
    }

    @Test
    public void aListThatWasLeftNoLongerAnswersTheNextListsScroll() throws Exception {
        HealthMatter_Home_Screen matters = Robolectric.buildActivity(HealthMatter_Home_Screen.class).setup().get();
        // Opening Sleep and going home first leaves a list behind; the scroll on Heart Health must
        // then still bring Heart Health's own page 2.
        tap(root(matters), "Sleep");
        until("the sleep list", () -> text(root(matters), "A regular bedtime") != null);
        tap(root(matters), R.id.layout_hm_home);
        tap(root(matters), "Heart Health");
        until("page 1", () -> text(root(matters), "Stress and the heart") != null);
        scrollToTheEnd(matters);
        until("page 2", () -> text(root(matters), "Warning signs") != null);
    }

    /** Scrolls the shown article list to its end, and tells the window's listeners as the window does. */
    private static void scrollToTheEnd(HealthMatter_Home_Screen matters) throws Exception {
        ScrollView scroll = matters.findViewById(R.id.layout_scroll_article);
        // 100000 is past any content height, and ScrollView clamps the position to its bottom.
        scroll.scrollTo(0, 100000);
        // dispatchOnScrollChanged is not public, so it is reached by reflection; invoking it runs
        // the scroll-changed listeners on this view tree, as a real scroll would.
        java.lang.reflect.Method dispatch = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scroll.getViewTreeObserver());
    }

    @Test
    public void eachSearchStartsAfresh() {
        HealthMatter_Home_Screen matters = Robolectric.buildActivity(HealthMatter_Home_Screen.class).setup().get();
        tap(root(matters), R.id.layout_hm_search);
        EditText words = until("the search field", () -> (EditText) matters.findViewById(R.id.edt_search_article));
        // Opening search first lists every article, Know your blood pressure included.
        until("every article", () -> text(root(matters), "Know your blood pressure") != null);
        words.setText("heart");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Each new search replaces the earlier finds: after bedtime, the heart article is gone.
        until("the finds", () -> text(root(matters), "Walk for your heart") != null && text(root(matters), "Know your blood pressure") == null);
        words.setText("bedtime");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("the new finds", () -> text(root(matters), "A regular bedtime") != null);
        assertNull(text(root(matters), "Walk for your heart"));
    }

    // ---- helpers ----

    /** The events screen, with the event of that name searched for by its name and tapped. */
    private static Event_Home_Screen openEvent(String name) {
        Event_Home_Screen events = Robolectric.buildActivity(Event_Home_Screen.class).setup().get();
        RecyclerView list = events.findViewById(R.id.list_of_events);
        // The search is typed only once the first page is in.
        until("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        EditText words = events.findViewById(R.id.edt_search_events);
        words.setText(name);
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // tap finds the row by its text within the events list.
        tap(list, name);
        return events;
    }

    /** Opens the event, a bookings-free one, answers it with that button and waits for what the app says; the button is then off. */
    private static Event_Home_Screen answer(JSONObject event, int button, String said) {
        Event_Home_Screen events = openEvent(event.optString("name"));
        // "I'm in" is also the layout's text before the details load: wait for the loaded title
        until("the details", () -> event.optString("name").equals(shown(events, R.id.tv_event_title_desc)) && "I'm in".equals(shown(events, R.id.tv_iamin)));
        tap(root(events), button);
        until("the answer", () -> said.equals(ShadowToast.getTextOfLatestToast()));
        // The answered button is disabled afterwards.
        assertFalse(events.findViewById(button).isEnabled());
        return events;
    }

    /** Taps the view of that id once the screen shows it. */
    private static void press(Activity activity, int id) {
        // until returns the view once findViewById finds it, then it is clicked.
        until("the view " + id, () -> (View) activity.findViewById(id)).performClick();
    }

    /**
     * Long-presses the row that shows this text, as a user holds a finger on it; the press must be
     * consumed, or lifting the finger would also tap the row.
     */
    private static void longPress(View root, String shown) {
        View view = until("the text " + shown, () -> text(root, shown));
        while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // The loop climbs from the text view to the nearest long-clickable ancestor, the row;
        // performLongClick returns true only if a listener consumed the press.
        assertTrue("the long press is consumed", view.performLongClick());
    }

    /** Taps the row of the dialog's list that shows this text. */
    private static void choose(Dialog dialog, String shown) {
        // Idling the main looper first lets the dialog lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Support AlertDialogs expose their list through getListView; the app's other dialogs are
        // read from list_of_data.
        ListView list = dialog instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) dialog).getListView()
                : (ListView) dialog.findViewById(R.id.list_of_data);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(shown)) {
                // The child at the same index is passed, which matches row i while the list shows
                // from its top.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // No row matched, so the test fails naming the missing text.
        throw new AssertionError("no row " + shown);
    }
}
