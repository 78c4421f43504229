/*
 * Robolectric tests of the social club pages inside the club activity, by default as user 12,
 * built on SocialJobsTest's helpers for seeding posts, members and requests, opening the club,
 * switching tabs and finding rows. Each test adds rows to the backend's state, opens the club,
 * then taps through feed rows, profiles, the activity list and the messenger, and waits with until
 * for text to appear or for a friendship status to change. Results are checked in the shown views,
 * in toasts, in the static Constant.postArrayList that the feed fills, in the backend rows, and in
 * the intents of activities that were started. The tall screen qualifier gives the lists room to
 * lay out their rows.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.next;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.type;
import static com.daltatix.VFitCi.Ui.until;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.SocialJobsTest.asker;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.SocialJobsTest.club;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.SocialJobsTest.member;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.SocialJobsTest.page;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.SocialJobsTest.post;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.SocialJobsTest.row;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.SocialJobsTest.status;
import static com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.SocialJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.MessageListActivity;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_New_GutlessClubFragment;
import com.daltatix.VFitCi.fragments.hbapp.model.SocialPostDataModel;
import com.daltatix.VFitCi.utility.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and branches the social club's jobs rest on, as user 12 unless said (see SocialJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SocialRulesTest {

    @Before
    public void backendUp() {
        // Called before each test so the backend exists before any rows are seeded.
        backend();
    }

    /** Lets the screens' background loads end inside the test that started them, not in the next one. */
    @org.junit.After
    public void settle() {
        // Runs after each test so loads that test started end inside it.
        com.daltatix.VFitCi.Ui.settle();
    }

    /**
     * Reads the text of the TextView with the given id below row; it fails with a cast error if
     * that view is not a TextView, and with a null pointer error if no such view exists.
     */
    static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedCountsSayOneOrManyAndALikedRowStillOpensItsAuthor() throws Exception {
        // post adds a post by the given user and returns its id, which the likes and comments
        // below point to.
        String many = post("702", "Tom's counted post.");
        post("13", "Sam's single comment post.");
        // Two likes and three comments for one post, against none and one for the other, so both
        // the plural and the singular forms get checked.
        for (String who : new String[]{"13", "701"}) {
            backend().state.add("social_likes", new JSONObject().put("post_id", many).put("user_id", who));
        }
        for (int i = 0; i < 3; i++) {
            backend().state.add("social_comments", new JSONObject().put("post_id", many).put("user_id", "13").put("comment", "Nice " + i).put("created", "2026-12-14 10:0" + i));
        }
        String single = backend().state.where("social_posts", p -> p.optString("text").equals("Sam's single comment post.")).get(0).getString("id");
        backend().state.add("social_comments", new JSONObject().put("post_id", single).put("user_id", "702").put("comment", "Agreed").put("created", "2026-12-14 10:05"));
        GC_New_GutlessClubFragment club = club();
        assertEquals("2 Likes", shown(row(root(club), "Tom's counted post."), R.id.tv_likes));
        assertEquals("3 Comments", shown(row(root(club), "Tom's counted post."), R.id.tv_comment));
        // Zero takes the singular form, "0 Like", the same as one.
        assertEquals("0 Like", shown(row(root(club), "Sam's single comment post."), R.id.tv_likes));
        assertEquals("1 Comment", shown(row(root(club), "Sam's single comment post."), R.id.tv_comment));

        // Liking a row updates its count at once, from 0 to 1, without a reload.
        tap(row(root(club), "Sam's single comment post."), R.id.layout_favorite);
        assertEquals("1 Like", shown(row(root(club), "Sam's single comment post."), R.id.tv_likes));
        // A click on the liked row must still open the author's profile, which holds Sam's email.
        row(root(club), "Sam's single comment post.").performClick();
        until("the author's profile", () -> text(root(club).findViewById(R.id.my_home_fragment), "sam@example.com") != null);
    }

    @Test
    public void backFromAProfileTheFeedShowsEveryonesPostsAgain() throws Exception {
        post("702", "Tom's post before the visit.");
        post("13", "Sam's post before the visit.");
        GC_New_GutlessClubFragment club = club();
        row(root(club), "Sam's post before the visit.").performClick();
        until("Sam's profile", () -> text(root(club).findViewById(R.id.my_home_fragment), "sam@example.com") != null);
        // Going back from Sam's profile must bring back the whole feed, not only Sam's posts.
        club.onBackPressed();
        View feed = page(club, Social_Home_Fragment.class);
        until("the feed again", () -> text(feed, "Tom's post before the visit.") != null);
        boolean toms = false;
        // The feed's static list must also hold Tom's post again.
        for (SocialPostDataModel p : Constant.postArrayList) toms |= p.getText().equals("Tom's post before the visit.");
        assertTrue(toms);
    }

    @Test
    public void sharingAPicturePostSendsItsPictureEvenWhenTheGalleryCopyFailsAndATextPostNone() throws Exception {
        // Gives Tom's post a picture URL of the form "img:" plus a name.
        backend().state.find("social_posts", "id", post("702", "Tom's salad picture.")).put("url", "img:tom_salad");
        post("702", "Tom's plain words.");
        GC_New_GutlessClubFragment club = club();
        tap(row(root(club), "Tom's salad picture."), R.id.layout_share);
        // Shares to the friend Sam Lee through the picker dialog.
        SocialJobsTest.pick("Share", "Sam Lee");
        until("the share", () -> "Post shared successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject shared = backend().state.where("social_posts", p -> p.optString("user_id").equals("12")
                && p.optString("text").equals("Tom's salad picture.")).get(0);
        // The shared copy belongs to user 12, carries a URL ending in "/img/tom_salad.png", and
        // names Sam (user 13) in friend_ids.
        assertTrue(shared.getString("url").endsWith("/img/tom_salad.png"));
        assertEquals("13", shared.getString("friend_ids"));

        // Clears the first toast so the second wait needs a new one.
        ShadowToast.reset();
        tap(row(root(club), "Tom's plain words."), R.id.layout_share);
        SocialJobsTest.pick("Share", "Sam Lee");
        until("the text share", () -> "Post shared successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // A post without a picture is shared with an empty URL.
        assertEquals("", backend().state.where("social_posts", p -> p.optString("user_id").equals("12")
                && p.optString("text").equals("Tom's plain words.")).get(0).getString("url"));
    }

    @Test
    public void profileFriendButtonFollowsTheStatus() throws Exception {
        // Zed has no tie to user 12, while Yara has already sent user 12 a request.
        String zed = member("Zed", "Rule"), yara = asker("Yara", "Rule");
        GC_New_GutlessClubFragment club = club();
        tab(club, "Find Friends");
        type(root(club), R.id.edt_search_friend, "Rule");
        ListView people = page(club, Social_FindFriends.class).findViewById(R.id.list_of_friends);
        // Waits for both "Rule" matches, and for Zed's name to be shown, before tapping it.
        until("the matches", () -> people.getAdapter() != null && people.getAdapter().getCount() == 2 && text(root(club), "Zed Rule") != null);
        tap(root(club), "Zed Rule");
        View profile = root(club).findViewById(R.id.my_findprofile_fragment);
        until("Zed's profile", () -> text(profile, "zed@example.com") != null);
        assertEquals("Add to Friend", shown(profile, R.id.tv_follow));
        // With no followers, the followers button shows a toast instead of opening a list.
        tap(profile, R.id.layout_followers);
        assertEquals("No Followers.", ShadowToast.getTextOfLatestToast());
        tap(profile, R.id.tv_follow);
        // status returns the pair's friendship as text; it reads "12>0" after the request, "none"
        // after it is withdrawn, and Yara's id followed by ">1" after her request is accepted.
        until("the request", () -> status("12", zed).equals("12>0"));
        // The button's label follows the backend status, so it is awaited separately from the
        // status.
        until("pending", () -> "Request Pending".equals(shown(profile, R.id.tv_follow)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_cancel).getVisibility());
        tap(profile, R.id.tv_cancel);
        until("the request withdrawn", () -> status("12", zed).equals("none"));
        until("addable again", () -> "Add to Friend".equals(shown(profile, R.id.tv_follow)));

        tap(root(club), "Yara Rule");
        until("Yara's profile", () -> text(profile, "yara@example.com") != null);
        // For an incoming request the profile shows the accept and cancel pair and hides the
        // friend button.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lin_act_cancel).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tv_follow).getVisibility());
        tap(profile, R.id.tv_accept);
        until("friends", () -> status("12", yara).equals(yara + ">1"));
        until("unfriend offered", () -> "Unfriend".equals(shown(profile, R.id.tv_follow)));

        // The post is added after the feed has loaded, so the home page is refreshed by hand
        // before the row is looked up.
        post("12", "Jane's own rule post.");
        tab(club, "Home");
        ((Social_Home_Fragment) childOf(club, Social_Home_Fragment.class)).onRefresh();
        row(root(club), "Jane's own rule post.").performClick();
        View own = root(club).findViewById(R.id.my_home_fragment);
        until("her own profile", () -> text(own, "jane@example.com") != null);
        // On the user's own profile, both the friend button and the accept/cancel pair are hidden.
        assertEquals(View.GONE, own.findViewById(R.id.tv_follow).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.lin_act_cancel).getVisibility());
    }

    @Test
    public void deletingAPostOpenedFromActivityDropsThatPostOnly() throws Exception {
        String mine = post("12", "Jane's post to delete.");
        String sams = post("13", "Sam's newer post.");
        // An unread comment notice about the post user 12 will delete, from Sam.
        backend().state.add("social_activity", new JSONObject().put("owner_id", "12").put("user_id", "13").put("post_id", mine)
                .put("message", "Sam Lee commented on the post to delete.").put("created", "2026-12-14 12:00").put("type", "comment").put("read", "0"));
        GC_New_GutlessClubFragment club = club();
        // Opens and closes the details screen for Sam's post before the activity path opens the
        // other post.
        tap(row(root(club), "Sam's newer post."), R.id.layout_comment);
        next(SocialPostDetails.class).finish();
        tab(club, "Activity");
        tap(root(club), "Sam Lee commented on the post to delete.");
        SocialPostDetails details = next(SocialPostDetails.class);
        // The delete button shows only once the opened post is known to be the user's own.
        until("the delete button", () -> details.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
        tap(root(details), R.id.iv_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The details screen finishes once the delete is done.
        until("deleted", () -> details.isFinishing());
        boolean samsKept = false, mineKept = false;
        // After the delete the feed's list must still hold Sam's post and no longer hold the
        // deleted one.
        for (SocialPostDataModel left : Constant.postArrayList) {
            samsKept |= left.getPost_id().equals(sams);
            mineKept |= left.getPost_id().equals(mine);
        }
        assertTrue(samsKept);
        assertFalse(mineKept);
    }

    @Test
    public void decliningTheOnlyRequestEmptiesTheActivityList() throws Exception {
        String una = member("Una", "Solo");
        // A club row for challenge 31 gives Una access to the social club.
        backend().state.add("club_members", new JSONObject().put("user_id", una).put("challenge_id", "31").put("user_access", "1"));
        // Ivo's request is the only item in Una's activity list.
        asker("Ivo", "Solo", una);
        GC_New_GutlessClubFragment club = club(una, "una@example.com");
        tab(club, "Activity");
        tap(row(root(club), "Ivo Solo sent you a friend request."), R.id.tv_decline);
        View activity = page(club, Social_Activity_Fragment.class);
        until("the request gone", () -> text(activity, "Ivo Solo sent you a friend request.") == null);
        // After the decline, the list view has no rows left at all.
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_of_activity)).getChildCount());
    }

    @Test
    public void messengerBackOnRecentOpensFriendThreads() throws Exception {
        GC_New_GutlessClubFragment club = club();
        tab(club, "Messenger");
        View messenger = page(club, Social_New_Messenger_Fragment.class);
        // Switches to the groups view before the pause and resume.
        tap(messenger, R.id.layout_group);
        until("the groups", () -> text(messenger, "Lunch Walkers") != null);
        // After the activity is paused and resumed, the messenger must come back on the recent
        // talks.
        SocialJobsTest.controller.pause().resume();
        until("the recent talks", () -> text(messenger, "Sam Lee") != null);
        assertEquals(View.VISIBLE, messenger.findViewById(R.id.view_recent).getVisibility());
        tap(messenger, "Sam Lee");
        // A recent talk opened from there is a friend thread, not a group.
        assertEquals("friend", next(MessageListActivity.class).getIntent().getStringExtra("type"));
    }

    @Test
    public void aGroupTappedWhileANewOneIsMadeOpensAndLeavingMeanwhileIsSafe() throws Exception {
        GC_New_GutlessClubFragment club = club();
        tab(club, "Messenger");
        View messenger = page(club, Social_New_Messenger_Fragment.class);
        until("the recent talk", () -> text(messenger, "Sam Lee") != null);
        tap(messenger, R.id.layout_group);
        until("the groups", () -> text(messenger, "Lunch Walkers") != null);
        String name = "Stair Club " + System.nanoTime();
        newGroup(messenger, name);
        // the new group has reached the server, its answer not yet the screen: a shown group is tapped
        for (long end = System.currentTimeMillis() + 30000; backend().state.find("social_groups", "name", name) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // The group's text view may not take clicks itself, so the loop climbs the parents to the
        // first view that has a click listener.
        View group = text(messenger, "Lunch Walkers");
        while (!group.hasOnClickListeners()) group = (View) group.getParent();
        group.performClick();
        // The group that was tapped, not the new one, is the one that opens.
        assertEquals("Lunch Walkers", next(MessageListActivity.class).getIntent().getStringExtra("name"));

        // another group, and the club is left before the server answers
        until("the lists again", () -> text(messenger, "Sam Lee") != null);
        tap(messenger, R.id.layout_group);
        // Holds the background loads until the latch is counted down.
        java.util.concurrent.CountDownLatch go = com.daltatix.VFitCi.Ui.holdLoads();
        newGroup(messenger, name + " 2");
        // The activity is paused, stopped and destroyed while the group creation's load is held
        // back.
        SocialJobsTest.controller.pause().stop().destroy();
        // Releases the held load, which now finishes after the screen is gone; settle() makes it
        // end within this test.
        go.countDown();
        com.daltatix.VFitCi.Ui.settle();
    }

    /** Makes a group of that name with Tom Ward from the groups tab's button. */
    private static void newGroup(View messenger, String name) {
        // The floating button opens the new group dialog.
        tap(messenger, R.id.fab);
        // Waits for the latest dialog to be the one holding the create button, and returns that
        // dialog.
        android.app.Dialog create = until("the new group", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_create) != null ? ShadowDialog.getLatestDialog() : null);
        type(create.getWindow().getDecorView(), R.id.edt_playlist_name, name);
        tap(create.getWindow().getDecorView(), "Tom Ward");
        tap(create.getWindow().getDecorView(), R.id.tv_create);
    }

    /**
     * Returns the first child fragment of the given type from the fragment in the club's dynamic
     * area; it throws an AssertionError when none matches and fails with a null pointer error if
     * the area holds no fragment.
     */
    static Object childOf(GC_New_GutlessClubFragment club, Class<?> type) {
        for (android.support.v4.app.Fragment f : club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
