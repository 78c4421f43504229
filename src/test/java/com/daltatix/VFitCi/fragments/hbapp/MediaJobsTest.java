/*
 * Robolectric tests that open the podcast, event and health-matters screens the way a user does,
 * through HomeActivity's menu and the tile with a given menu_id, and then walk one job in each.
 * backendUp registers one-minute clips with Robolectric's media player so that playback can run.
 * settle lets background loads end inside each test. openTile adds the tile to the backend when it
 * is missing and finds its position among page 18's rows. It then waits until that many tile views
 * exist, clicks the one at that position and returns the screen it starts. window, shown and
 * openTile are also used by MediaRulesTest.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.next;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.fragments.hbapp.event.Event_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.healthmatters.HealthMatter_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.podcast.PodcastLandingPageFragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import backend.State;

/**
 * The media jobs: podcasts, events and health matters, each opened as a user does, from its tile
 * under "General Health" in HomeActivity's menu. The user is 12 by the stored session only
 * (Pref PREF_USERID, which is all these screens read).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    @Before
    public void backendUp() {
        // The backend is readied first, because its URL names the clips registered below.
        backend();
        // the device can play the backend's clips (MediaPlayer is Robolectric's here): one minute each
        for (int id = 1; id <= 20; id++) {
            for (String kind : new String[]{".mp3", ".mp4"}) {
                // MediaInfo(60000, 0) gives each clip a 60000 ms duration and no preparation
                // delay, which is where the players' 60000 maximum in MediaRulesTest comes from.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend().url() + "/media/pc_" + id + kind),
                        new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
    }

    /** Lets the screens' background loads end inside the test that started them, not in the next one. */
    @org.junit.After
    public void settle() {
        com.daltatix.VFitCi.Ui.settle();
    }

    @Test
    public void podcastsOpenFromTheirTileAndPlayACategorysItems() throws Exception {
        PodcastLandingPageFragment podcasts = openTile("22", "Podcasts", PodcastLandingPageFragment.class);
        // After the category is opened, the other club's category must not be listed on this
        // tile's screen.
        tap(root(podcasts), "Mindfulness");
        assertNull("another club's category", text(root(podcasts), "Gutless Talks"));
        tap(root(podcasts), "Body scan");
        // The wait returns the title view, and it can do so only once a track is opened and the
        // player is shown.
        TextView title = until("the player", () -> (TextView) podcasts.findViewById(R.id.tv_track_title));
        assertEquals("Body scan", title.getText().toString());
        // Next and then previous step through the category's items in order, so the player comes
        // back to the first track.
        tap(root(podcasts), R.id.iv_next);
        assertEquals("Mindful walking", title.getText().toString());
        tap(root(podcasts), R.id.iv_previous);
        assertEquals("Body scan", title.getText().toString());
    }

    @Test
    public void eventsOpenFromTheirTileAndBookATimeWithAReminderADayBefore() throws Exception {
        Event_Home_Screen events = openTile("29", "Events", Event_Home_Screen.class);
        tap(root(events), "Health Expo");
        // The wait returns the button only once its text reads Book Now, that is, after the
        // event's details have loaded.
        TextView bookNow = until("the details", () -> "Book Now".equals(shown(events, R.id.tv_iamin)) ? (TextView) events.findViewById(R.id.tv_iamin) : null);
        bookNow.performClick();
        // The first dialog offers Book Now; choosing it leads to a second dialog that holds the
        // time spinner.
        tap(window(ShadowDialog.getLatestDialog()), "Book Now");
        Dialog slots = until("the time slots", () -> ShadowDialog.getLatestDialog().findViewById(R.id.spn_time) != null ? ShadowDialog.getLatestDialog() : null);
        Spinner time = slots.findViewById(R.id.spn_time);
        // The first offered slot; its first five characters are the hour and minute in the toast,
        // e.g. "09:00:00" gives "09:00".
        String chosen = time.getAdapter().getItem(0).toString();
        tap(window(slots), R.id.tv_submit);
        until("the booking", () -> ("You are booked in for " + chosen.substring(0, 5) + ".").equals(ShadowToast.getTextOfLatestToast()));
        // After the booking the slot dialog has closed and Book Now is disabled, so the screen
        // cannot book the same event again.
        assertFalse(slots.isShowing());
        assertFalse(events.findViewById(R.id.tv_iamin).isEnabled());
        // The stored join for user 12 and event 1 has status 1, and its time from index 11 on, the
        // part after "yyyy-MM-dd ", equals the chosen slot.
        JSONObject kept = backend().state.where("event_joins", j -> j.optString("user_id").equals("12") && j.optString("event_id").equals("1")).get(0);
        assertEquals("1", kept.optString("join_status"));
        assertEquals(chosen, kept.optString("time").substring(11));
        // the reminder: 9:00 AM on 20 Mar 2027, a day before
        AlarmManager alarms = (AlarmManager) events.getSystemService(Context.ALARM_SERVICE);
        // The expected time is parsed in the default zone and locale, so it matches only an alarm
        // scheduled in that same zone.
        assertEquals(new SimpleDateFormat("dd MMM yyyy h:mm a").parse("19 Mar 2027 9:00 AM").getTime(),
                shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void healthMattersOpenFromTheirTileAndShowACategorysArticle() throws Exception {
        HealthMatter_Home_Screen matters = openTile("13", "Health Matters", HealthMatter_Home_Screen.class);
        tap(root(matters), "Heart Health");
        tap(root(matters), "Know your blood pressure");
        // The created date is filled only once the article has loaded, so the wait marks the end
        // of the load before the title is read.
        until("the article", () -> "2026-11-02".equals(shown(matters, R.id.tv_article_created)));
        // The search is limited to frame_article_details, so the detail's title is read and not
        // the first view in the window with that id.
        assertEquals("Know your blood pressure", ((TextView) matters.findViewById(R.id.frame_article_details).findViewById(R.id.tv_article_title)).getText().toString());
    }

    // ---- helpers, also used by MediaRulesTest ----

    static View window(Dialog dialog) {
        // A dialog's views are not in the activity's hierarchy, so helpers search from the
        // dialog's own decor view.
        return dialog.getWindow().getDecorView();
    }

    /** The text of the first view with that id, or null. */
    static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null while the view is missing, so wait lambdas can call equals on a constant
        // string without failing.
        return view == null ? null : view.getText().toString();
    }

    /**
     * Opens HomeActivity as user 12, its menu, "General Health", and taps the tile of that menu_id
     * (added to page 18 of the backend when missing), with storage allowed as the tiles require.
     */
    static <T extends Activity> T openTile(String menuId, String title, Class<T> screen) throws JSONException {
        State state = backend().state;
        // A tile is added only when page 18 has none with this menu_id, so repeated calls do not
        // duplicate it.
        if (state.where("tiles", t -> t.optString("page_id").equals("18") && t.optString("menu_id").equals(menuId)).isEmpty()) {
            // The added row has the fields a tile row carries, with the title shown on the tile
            // and the lowercased title as its image name.
            state.list("tiles").put(new JSONObject().put("page_id", "18").put("menu_id", menuId).put("is_survey", "2")
                    .put("title", title).put("image_name", title.toLowerCase()).put("menu_url", "").put("link", "").put("hydrawalk_id", ""));
        }
        // The test relies on the menu showing page 18's tiles in the backend's order; e.g. a
        // menu_id third among the rows is clicked as the third tile view.
        List<JSONObject> page = state.where("tiles", t -> t.optString("page_id").equals("18"));
        int index = 0;
        while (!page.get(index).optString("menu_id").equals(menuId)) index++;
        final int at = index;

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Stored after the activity is built and before the menu is tapped, so the screens opened
        // from here read user 12.
        Pref.setValue(home, Constant.PREF_USERID, "12");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(root(home), R.id.menuitem_menu);
        tap(root(home), "General Health");
        List<View> tiles = until("the tiles", () -> {
            List<View> found = new ArrayList<>();
            tiles(root(home), found);
            // Returning null keeps the wait going until index at exists; e.g. at 2 needs three
            // tile views.
            return found.size() > at ? found : null;
        });
        tiles.get(at).performClick();
        // next gives back the activity started by the tile's click, as the requested screen type.
        return next(screen);
    }

    private static void tiles(View view, List<View> found) {
        // A tile is a main_layout view with a click listener; views with that id but no listener
        // are skipped.
        if (view.getId() == R.id.main_layout && view.hasOnClickListeners()) found.add(view);
        if (view instanceof ViewGroup) {
            // The walk is depth-first in child order, so found keeps the tiles in their layout
            // order, which the index above depends on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
