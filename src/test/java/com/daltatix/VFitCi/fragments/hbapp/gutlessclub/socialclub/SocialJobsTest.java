/*
 * Drives the social club's screens end to end under Robolectric against the backend that
 * Ui.backend() returns, seeding its state tables directly and then checking both what the screens
 * show and the rows the backend keeps. Each test writes a login session into Pref, builds the
 * hosting activity through club(), and then taps, types and waits with Ui's until() polling. The
 * static controller holds the activity built by the most recent club() call, and tests pause or
 * resume the club through it. Seed helpers such as member, asker and post must run before club(),
 * because the screens load their lists when they open. A post added later shows only after an
 * explicit onRefresh.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub;

import static com.daltatix.VFitCi.Ui.backend;
import static com.daltatix.VFitCi.Ui.next;
import static com.daltatix.VFitCi.Ui.type;
import static com.daltatix.VFitCi.Ui.root;
import static com.daltatix.VFitCi.Ui.tap;
import static com.daltatix.VFitCi.Ui.text;
import static com.daltatix.VFitCi.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.ImageEditingScreen;
import com.daltatix.VFitCi.fragments.hbapp.MessageListActivity;
import com.daltatix.VFitCi.fragments.hbapp.UploadPostScreen;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_New_GutlessClubFragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The social club's jobs, run from the gutless club (its hosting activity) as user 12 (Jane):
 * the session is what LoginActivity stores (Pref PREF_USERID, PREF_EMAIL; the club's offer screen
 * already seen). A tall screen, so that list rows are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SocialJobsTest {

    /**
     * Runs before every test, so the backend is obtained before any seed helper or screen load
     * reaches its state.
     */
    @Before
    public void backendUp() {
        backend();
    }

    /** Lets the screens' background loads end inside the test that started them, not in the next one. */
    @org.junit.After
    public void settle() {
        com.daltatix.VFitCi.Ui.settle();
    }

    /**
     * Static so that helpers and SocialRulesTest can reach it. It is rebound on every club(userId,
     * email) call, so pause and resume always act on the latest club.
     */
    static org.robolectric.android.controller.ActivityController<GC_New_GutlessClubFragment> controller;

    /** The gutless club as user 12, with the social club opened from its tab on the feed. */
    static GC_New_GutlessClubFragment club() {
        // Uses the default session of user 12. It then waits until the feed ListView has an
        // adapter and at least one laid-out child, which the tall screen qualifier allows, so
        // callers can find rows by their text straight away.
        GC_New_GutlessClubFragment club = club("12", "jane@example.com");
        // page() fails with an AssertionError if the home page fragment is not attached yet.
        android.widget.ListView feed = page(club, Social_Home_Fragment.class).findViewById(R.id.listView);
        until("the feed", () -> feed.getAdapter() != null && feed.getChildCount() > 0);
        return club;
    }

    /** The gutless club as that user, with the social club opened from its tab. */
    static GC_New_GutlessClubFragment club(String userId, String email) {
        // The session values must be written before buildActivity, so the club's screens see this
        // user when they start. Setting OFFER_SCREEN to "1" marks the offer screen as already
        // seen.
        Pref.setValue(RuntimeEnvironment.getApplication(), Constant.PREF_USERID, userId);
        Pref.setValue(RuntimeEnvironment.getApplication(), Constant.PREF_EMAIL, email);
        Pref.setValue(RuntimeEnvironment.getApplication(), Constant.OFFER_SCREEN, "1");
        // Robolectric's setup() takes the activity through create, start and resume, so its views
        // exist before the tap below.
        controller = Robolectric.buildActivity(GC_New_GutlessClubFragment.class).setup();
        GC_New_GutlessClubFragment club = controller.get();
        // Opening the social club happens through this layout tap. The tabs_social view appears
        // only after that, which is why the method polls for it instead of reading it at once.
        tap(root(club), R.id.layout_social_club);
        until("the social club", () -> club.findViewById(R.id.tabs_social) != null);
        return club;
    }

    /** Taps the club's tab of that title (a tab view takes the tap itself, without a click listener). */
    static void tab(GC_New_GutlessClubFragment club, String title) {
        ((View) text(root(club).findViewById(R.id.tabs_social), title).getParent()).performClick();
    }

    /** The view of the club's page (pager fragment) of that class. */
    static View page(GC_New_GutlessClubFragment club, Class<?> type) {
        // Walks the child fragments of whatever fragment sits in my_dynamic_fragment and returns
        // the view of the first one of the wanted class. That view can still be null if the
        // fragment has not created it yet.
        for (android.support.v4.app.Fragment f : club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        // Fails the test instead of returning null, so a missing page shows up here rather than as
        // a NullPointerException later.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The list row (or post view) that shows this text. */
    static View row(View root, String shown) {
        // Polls until the text appears, then climbs the parents to the enclosing main_layout. The
        // text must lie inside such a view, otherwise the climb runs off the top of the view tree.
        View view = until("the text " + shown, () -> text(root, shown));
        while (view.getId() != R.id.main_layout) view = (View) view.getParent();
        return view;
    }

    /** Ticks the named friends or groups in the share picker that is open, then taps its button. */
    static void pick(String button, String... names) {
        // The condition yields the dialog itself, or null until the latest dialog has a btn_share,
        // so until() hands back the open picker.
        Dialog dialog = until("the picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_share) != null ? ShadowDialog.getLatestDialog() : null);
        // With no names given, only the button is tapped. The share test relies on this to trigger
        // the empty-selection toast.
        for (String name : names) tap(dialog.getWindow().getDecorView(), name);
        tap(dialog.getWindow().getDecorView(), button);
    }

    /**
     * True when social_likes holds a row for this post and user. Any exception is rethrown
     * unchecked so the method can be called inside until() lambdas.
     */
    static boolean liked(String postId, String userId) {
        try {
            return !backend().state.where("social_likes", l -> l.optString("post_id").equals(postId) && l.optString("user_id").equals(userId)).isEmpty();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new club member (no login), as the backend keeps it. */
    static String member(String first, String last) throws Exception {
        // Adds a social_members row whose email is the lowercased first name at example.com, then
        // returns the id the backend assigned to it.
        return backend().state.add("social_members", new JSONObject().put("first_name", first).put("last_name", last)
                .put("email", first.toLowerCase() + "@example.com")).getString("id");
    }

    /** The friendship row between the two as "asker>status", or "none". */
    static String status(String me, String other) {
        try {
            // Matches a row in either direction and reports the first match as "asker>status". For
            // example, "12>0" means user 12 asked and the request is pending, while id + ">1"
            // means the other member asked and user 12 accepted.
            for (JSONObject f : backend().state.where("social_friends", f -> f.optString("user_id").equals(me) && f.optString("friend_id").equals(other)
                    || f.optString("user_id").equals(other) && f.optString("friend_id").equals(me))) {
                return f.optString("user_id") + ">" + f.optString("status");
            }
            return "none";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new club member who has asked user 12 to be friends, as the backend keeps it. */
    static String asker(String first, String last) throws Exception {
        // Defaults the asked member to user 12, the default session user.
        return asker(first, last, "12");
    }

    /**
     * Creates the member, then a pending friend row from the new id to the asked member with
     * status "0". It also adds an unread "friend request" activity whose message is exactly the
     * text the Activity tab tests look for.
     */
    static String asker(String first, String last, String asked) throws Exception {
        String id = member(first, last);
        backend().state.add("social_friends", new JSONObject().put("user_id", id).put("friend_id", asked).put("status", "0"));
        backend().state.add("social_activity", new JSONObject().put("owner_id", asked).put("user_id", id).put("post_id", "")
                .put("message", first + " " + last + " sent you a friend request.").put("created", "2026-12-14 09:00")
                .put("type", "friend request").put("read", "0"));
        return id;
    }

    /** A new post by that person, straight into the backend's state. */
    static String post(String userId, String text) throws Exception {
        // The post has an empty url, friend_ids and group_ids, so it is a plain text post shared
        // with nobody. Its backend id is returned.
        return backend().state.add("social_posts", new JSONObject().put("user_id", userId).put("text", text).put("url", "")
                .put("created", "2026-12-14 10:00").put("friend_ids", "").put("group_ids", "")).getString("id");
    }

    /**
     * The other members' posts and the club's tab titles come from the backend's own seed data, so
     * only the non-friend post by user 14 is added here.
     */
    @Test
    public void clubTabsOpenOnTheFeedOfFriendsPosts() throws Exception {
        // Added before club() loads the feed, so its absence from the feed comes from who the
        // author is and not from timing.
        post("14", "Bob is no friend of Jane.");
        GC_New_GutlessClubFragment club = club();
        for (String tab : new String[]{"Home", "Activity", "Find Friends", "Messenger", "Post"}) {
            assertNotNull(tab, text(root(club), tab));
        }
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Reads Constant.postArrayList, the shared static list the feed fills, rather than the
        // visible rows.
        for (com.daltatix.VFitCi.fragments.hbapp.model.SocialPostDataModel p : Constant.postArrayList) shown.add(p.getText());
        assertTrue(shown.contains("Lunch today: lentil soup.") && shown.contains("Walked to work all week."));
        assertFalse(shown.contains("Bob is no friend of Jane."));
        tab(club, "Messenger");
        // The tabs are indexed in the order listed above, from Home at 0 to Post at 4, so
        // Messenger is 3.
        assertEquals(3, GC_SocialClubFragment.viewPager.getCurrentItem());
    }

    @Test
    public void feedLikesUnlikesSharesAndRefreshes() throws Exception {
        String id = post("13", "Sam's stairs, not the lift.");
        GC_New_GutlessClubFragment club = club();
        // The first tap likes the post. The test then waits for the backend row, since the like is
        // stored asynchronously.
        row(root(club), "Sam's stairs, not the lift.").findViewById(R.id.layout_favorite).performClick();
        until("the like kept", () -> liked(id, "12"));
        // With one like the label uses the singular form, "1 Like".
        assertEquals("1 Like", ((TextView) row(root(club), "Sam's stairs, not the lift.").findViewById(R.id.tv_likes)).getText().toString());
        // The same control toggles, so a second tap removes the like.
        row(root(club), "Sam's stairs, not the lift.").findViewById(R.id.layout_favorite).performClick();
        until("the like dropped", () -> !liked(id, "12"));

        row(root(club), "Sam's stairs, not the lift.").findViewById(R.id.layout_share).performClick();
        // Sharing with nobody picked is refused with a toast, and the picker is still found open
        // by the next pick().
        pick("Share");
        assertEquals("Please Select Friends Or Group For Share", ShadowToast.getTextOfLatestToast());
        // Sharing creates a new post owned by user 12 with the same text. The picked friend and
        // group are stored as the ids asserted below.
        pick("Share", "Tom Ward", "Lunch Walkers");
        until("the share", () -> "Post shared successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject shared = backend().state.where("social_posts", p -> p.optString("user_id").equals("12")
                && p.optString("text").equals("Sam's stairs, not the lift.")).get(0);
        assertEquals("702", shared.getString("friend_ids"));
        assertEquals("1", shared.getString("group_ids"));

        // Added after the feed has loaded, so it appears only because of the onRefresh below.
        post("702", "Tom's late post.");
        // Takes the first child fragment, which relies on the home page being first among the
        // pager's fragments.
        Social_Home_Fragment feed = (Social_Home_Fragment) club.getSupportFragmentManager().findFragmentById(R.id.my_dynamic_fragment)
                .getChildFragmentManager().getFragments().get(0);
        feed.onRefresh();
        until("the refreshed feed", () -> text(root(club), "Tom's late post.") != null);
    }

    @Test
    public void postDetailsTakesACommentAndDeletesOwnPost() throws Exception {
        String id = post("12", "Jane's first salad.");
        GC_New_GutlessClubFragment club = club();
        // The comment control opens SocialPostDetails, and next() returns that started activity.
        row(root(club), "Jane's first salad.").findViewById(R.id.layout_comment).performClick();
        SocialPostDetails details = next(SocialPostDetails.class);
        until("the post", () -> text(root(details), "Jane's first salad.") != null);
        // Sending an empty comment is refused with the toast checked below.
        tap(root(details), R.id.iv_btnsend);
        assertEquals("Enter Comment.", ShadowToast.getTextOfLatestToast());
        type(root(details), R.id.edt_add_comment, "Extra feta next time");
        tap(root(details), R.id.iv_btnsend);
        until("the comment shown", () -> text(details.findViewById(R.id.layout_comments), "Extra feta next time") != null);
        // The stored comment belongs to the session user, 12.
        assertEquals("12", backend().state.find("social_comments", "comment", "Extra feta next time").optString("user_id"));

        // Deleting asks for confirmation first. The positive button confirms it, and the screen
        // then finishes.
        tap(root(details), R.id.iv_delete);
        ((android.support.v7.app.AlertDialog) until("the question", () -> ShadowDialog.getLatestDialog())).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until("the post deleted", () -> details.isFinishing());
        assertEquals("Post deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertNull(backend().state.find("social_posts", "id", id));
        // The deleted post must also leave the shared static feed list, not only the backend.
        for (com.daltatix.VFitCi.fragments.hbapp.model.SocialPostDataModel left : Constant.postArrayList) {
            assertNotEquals(id, left.getPost_id());
        }
    }

    @Test
    public void activityAcceptsAndDeclinesRequestsAndOpensPostOrProfile() throws Exception {
        // Both requests exist before the club opens, so the Activity tab lists them on its first
        // load.
        String ava = asker("Ava", "Stone"), leo = asker("Leo", "Park");
        String postId = post("12", "Jane's bike commute.");
        // told is the object that add() returned. The wait at 244 relies on the backend marking
        // that same object read in place.
        JSONObject told = backend().state.add("social_activity", new JSONObject().put("owner_id", "12").put("user_id", "13")
                .put("post_id", postId).put("message", "Sam Lee commented on your bike post.").put("created", "2026-12-14 11:00")
                .put("type", "comment").put("read", "0"));
        GC_New_GutlessClubFragment club = club();
        tab(club, "Activity");
        // Accepting replaces the request with a "now friends" activity and, as checked below, sets
        // the friend row's status to "1".
        tap(row(root(club), "Ava Stone sent you a friend request."), R.id.tv_accept);
        until("the new friend", () -> text(root(club), "You and Ava Stone are now friends.") != null);
        // Declining removes the activity and, as checked below, deletes the friend row altogether.
        tap(row(root(club), "Leo Park sent you a friend request."), R.id.tv_decline);
        until("the request gone", () -> text(root(club), "Leo Park sent you a friend request.") == null);
        assertEquals("1", backend().state.find("social_friends", "user_id", ava).getString("status"));
        assertNull(backend().state.find("social_friends", "user_id", leo));

        // Tapping a comment activity opens its post, passing the post id as the "postID" extra.
        tap(root(club), "Sam Lee commented on your bike post.");
        SocialPostDetails details = next(SocialPostDetails.class);
        assertEquals(postId, details.getIntent().getStringExtra("postID"));
        until("the activity read", () -> told.optString("read").equals("1"));

        // Tapping the friends activity opens the member's profile in my_profile_fragment, and that
        // profile offers Unfriend.
        tap(root(club), "You and Ava Stone are now friends.");
        until("Ava's profile", () -> text(root(club).findViewById(R.id.my_profile_fragment), "Ava Stone") != null);
        assertNotNull(text(root(club).findViewById(R.id.my_profile_fragment), "Unfriend"));
    }

    @Test
    public void findPeopleSearchesAsYouTypeAndChangesFriendship() throws Exception {
        // One plain member and two who have asked user 12, all sharing a surname so that one
        // search finds exactly these three.
        String zed = member("Zed", "Quill"), yara = asker("Yara", "Quill"), xia = asker("Xia", "Quill");
        GC_New_GutlessClubFragment club = club();
        tab(club, "Find Friends");
        android.widget.ListView people = page(club, Social_FindFriends.class).findViewById(R.id.list_of_friends);
        // More than three rows shows the unfiltered list has loaded before any search.
        until("everyone", () -> people.getAdapter() != null && people.getAdapter().getCount() > 3);
        type(root(club), R.id.edt_search_friend, "quill");
        // The lowercase query still finds the capitalised names.
        until("the matches", () -> people.getAdapter().getCount() == 3 && text(root(club), "Zed Quill") != null);
        type(root(club), R.id.edt_search_friend, "quillx");
        until("no match", () -> text(root(club), "Zed Quill") == null);
        // Restores the three matches for the row actions below.
        type(root(club), R.id.edt_search_friend, "Quill");

        // Following a stranger makes a pending request from user 12, and the button then reads
        // "Request Pending".
        tap(row(root(club), "Zed Quill"), R.id.tv_follow);
        until("the request", () -> status("12", zed).equals("12>0"));
        assertEquals("Request Pending", ((TextView) row(root(club), "Zed Quill").findViewById(R.id.tv_follow)).getText().toString());
        tap(row(root(club), "Zed Quill"), R.id.tv_cancel);
        until("the request withdrawn", () -> status("12", zed).equals("none"));
        // Following a member who has already asked accepts that request instead, giving id + ">1".
        tap(row(root(club), "Yara Quill"), R.id.tv_follow);
        until("the new friend", () -> status("12", yara).equals(yara + ">1"));
        // On a friend the same button unfriends, deleting the row.
        tap(row(root(club), "Yara Quill"), R.id.tv_follow);
        until("unfriended", () -> status("12", yara).equals("none"));
        tap(row(root(club), "Xia Quill"), R.id.tv_decline);
        until("declined", () -> status("12", xia).equals("none"));

        // The request to this member was withdrawn above, so the profile offers "Add to Friend"
        // again.
        tap(root(club), "Zed Quill");
        until("Zed's profile", () -> text(root(club).findViewById(R.id.my_findprofile_fragment), "Zed Quill") != null);
        assertNotNull(text(root(club).findViewById(R.id.my_findprofile_fragment), "Add to Friend"));
    }

    @Test
    public void profileShowsHeaderFriendButtonPostsAndFollowers() throws Exception {
        post("13", "Sam's profile post.");
        GC_New_GutlessClubFragment club = club();
        // Tapping a post's text opens its author's profile in my_home_fragment.
        tap(root(club), "Sam's profile post.");
        View profile = root(club).findViewById(R.id.my_home_fragment);
        until("Sam's profile", () -> text(profile, "sam@example.com") != null);
        assertNotNull(text(profile, "Sam Lee"));
        assertNotNull(text(profile, "Unfriend"));
        assertNotNull(text(profile, "Sam's profile post."));
        // The follower total shown must equal the size of Constant.followersId, the static list
        // the profile fills.
        assertEquals(String.valueOf(Constant.followersId.size()), ((TextView) profile.findViewById(R.id.tv_total_follower)).getText().toString());

        // The followers and following entries open the same screen class. Only its title,
        // "Followers" or "Followings", tells them apart.
        tap(profile, R.id.layout_followers);
        com.daltatix.VFitCi.fragments.hbapp.SocialFollowersScreen followers = next(com.daltatix.VFitCi.fragments.hbapp.SocialFollowersScreen.class);
        assertNotNull(text(root(followers), "Followers"));
        until("Jane among the followers", () -> text(root(followers), "Jane Doe") != null);
        tap(profile, R.id.layout_following);
        com.daltatix.VFitCi.fragments.hbapp.SocialFollowersScreen following = next(com.daltatix.VFitCi.fragments.hbapp.SocialFollowersScreen.class);
        assertNotNull(text(root(following), "Followings"));
        until("Jane among the followed", () -> text(root(following), "Jane Doe") != null);
    }

    @Test
    public void messengerOpensThreadsAndCreatesAGroup() throws Exception {
        GC_New_GutlessClubFragment club = club();
        tab(club, "Messenger");
        View messenger = page(club, Social_New_Messenger_Fragment.class);
        // The messenger opens on the recent conversations.
        until("the recent talk", () -> text(messenger, "Sam Lee") != null);
        // The friend and group entries switch which list the page shows.
        tap(messenger, R.id.layout_friend);
        assertNotNull(text(messenger, "Tom Ward"));
        tap(messenger, "Sam Lee");
        MessageListActivity thread = next(MessageListActivity.class);
        until("Sam's message", () -> text(root(thread), "Walk at noon?") != null);
        // The empty send here is checked at 320: it must not store a message.
        tap(root(thread), R.id.iv_btnsend);
        type(root(thread), R.id.edt_add_comment, "Yes, at the lobby");
        tap(root(thread), R.id.iv_btnsend);
        until("the reply shown", () -> text(thread.findViewById(R.id.chat_list), "Yes, at the lobby") != null);
        assertEquals(1, backend().state.where("social_messages", m -> m.optString("from_id").equals("12")
                && m.optString("to_id").equals("13") && m.optString("message").equals("Yes, at the lobby")).size());
        assertEquals(0, backend().state.where("social_messages", m -> m.optString("message").isEmpty()).size());

        tap(messenger, R.id.layout_group);
        assertNotNull(text(messenger, "Lunch Walkers"));
        // The create dialog validates in order: first the name, then at least one member.
        tap(messenger, R.id.fab);
        Dialog create = until("the new group", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_create) != null ? ShadowDialog.getLatestDialog() : null);
        tap(create.getWindow().getDecorView(), R.id.tv_create);
        assertEquals("Enter Name.", ShadowToast.getTextOfLatestToast());
        type(create.getWindow().getDecorView(), R.id.edt_playlist_name, "Stair Climbers");
        tap(create.getWindow().getDecorView(), R.id.tv_create);
        assertEquals("Select Group member", ShadowToast.getTextOfLatestToast());
        tap(create.getWindow().getDecorView(), "Tom Ward");
        tap(create.getWindow().getDecorView(), R.id.tv_create);
        until("the group made", () -> "Group created successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The member list is the creator followed by the picked friend, joined with commas.
        assertEquals("12,702", backend().state.find("social_groups", "name", "Stair Climbers").getString("members"));
        // After creating the group, the page returns to the recent list, so the group list must be
        // opened again.
        until("the lists again", () -> text(messenger, "Sam Lee") != null);
        tap(messenger, R.id.layout_group);
        tap(messenger, "Stair Climbers");
        // A group thread is started with the "type" extra set to "group".
        assertEquals("group", next(MessageListActivity.class).getIntent().getStringExtra("type"));
    }

    @Test
    public void newPictureGoesThroughEditorAndUploadIntoTheFeed() throws Exception {
        GC_New_GutlessClubFragment club = club();
        tab(club, "Post");
        tap(page(club, Social_Post_Fragment.class), R.id.tv_select);
        // The first tap raises a permission request. The test waits until AppStart.answer grants
        // it, then taps again so the editor opens.
        until("the permission question", () -> com.daltatix.VFitCi.AppStart.answer(club, true));
        tap(page(club, Social_Post_Fragment.class), R.id.tv_select);
        ImageEditingScreen editor = next(ImageEditingScreen.class);
        tap(root(editor), R.id.tv_done);
        // Finishing without a picture is refused.
        assertEquals("No Image.", ShadowToast.getTextOfLatestToast());

        // the picked and cropped picture: one of the app's own (a file's descriptor can't be closed on this JVM)
        android.net.Uri uri = android.net.Uri.parse("android.resource://" + editor.getPackageName() + "/" + R.drawable.no_img);
        // Choosing a photo starts a picker for a result, and the editor then starts a crop. Each
        // is answered in that order with the same resource uri: first as data, then as
        // MediaStore.EXTRA_OUTPUT.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.layout_choose_photo);
        org.robolectric.Shadows.shadowOf(editor).receiveResult(org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new android.content.Intent().setData(uri));
        org.robolectric.Shadows.shadowOf(editor).receiveResult(org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new android.content.Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri));
        tap(root(editor), R.id.tv_done);

        UploadPostScreen upload = next(UploadPostScreen.class);
        type(root(upload), R.id.edt_comment, "Green smoothie, no sugar");
        // The club is paused during the upload and resumed after it finishes. The test expects
        // that resume to land on Home, index 0, showing the new post.
        controller.pause();
        tap(root(upload), R.id.tv_publish);
        until("the post published", () -> upload.isFinishing());
        assertEquals("Post Successfully...", ShadowToast.getTextOfLatestToast());
        JSONObject made = backend().state.find("social_posts", "text", "Green smoothie, no sugar");
        assertEquals("12", made.getString("user_id"));
        controller.resume();
        assertEquals(0, GC_SocialClubFragment.viewPager.getCurrentItem());
        View shown = row(page(club, Social_Home_Fragment.class), "Green smoothie, no sugar");
        // A post with a picture shows its image view.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.image_post).getVisibility());
    }
}
