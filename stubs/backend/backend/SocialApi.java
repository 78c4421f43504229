// Part of the stand-in backend (see Backend): the endpoints of the social club jobs (feed, post
// details, likes and comments, activity, friends, profile, messenger, new posts).
// Friendships are rows user_id -> friend_id, status "0" (asked) or "1" (friends); a person is a
// row of "users" or of "social_members" (club people who have no login here).
package backend;

import backend.Backend.Req;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class SocialApi {
    private final State state;

    private SocialApi(State state) {
        this.state = state;
    }

    static void register(State state, Map<String, Backend.Handler> routes) {
        SocialApi api = new SocialApi(state);
        routes.put("/apiv1/social/user_posts/", api::userPosts);
        routes.put("/apiv1/social/post_details/", api::postDetails);
        routes.put("/apiv1/social/like_comment_post/", api::likeComment);
        routes.put("/apiv1/social/delete_post/", api::deletePost);
        routes.put("/apiv1/social/add_post/", api::addPost);
        routes.put("/apiv1/social/activity/", api::activity);
        routes.put("/apiv1/social/read_activity/", api::readActivity);
        routes.put("/apiv1/social/add_to_friends/", api::addToFriends);
        routes.put("/apiv1/social/search_friends/", api::searchFriends);
        routes.put("/apiv1/social/friends_groups/", api::friendsGroups);
        routes.put("/apiv1/social/create_group/", api::createGroup);
        routes.put("/apiv1/social/get_messages/", api::getMessages);
        routes.put("/apiv1/social/send_message/", api::sendMessage);
    }

    // ---- posts ----

    /** The feed (profile_id is the user: own posts, friends' posts, posts shared with the user) or one person's profile and posts. */
    private Object userPosts(Req r) throws JSONException {
        String me = r.get("user_id"), who = r.get("profile_id");
        List<String> friends = new ArrayList<>(), groups = new ArrayList<>();
        for (JSONObject f : state.where("social_friends", f -> f.optString("status").equals("1"))) {
            if (f.optString("user_id").equals(me)) friends.add(f.optString("friend_id"));
            if (f.optString("friend_id").equals(me)) friends.add(f.optString("user_id"));
        }
        for (JSONObject g : state.where("social_groups", g -> member(g, me))) groups.add(g.optString("id"));
        List<JSONObject> rows = state.where("social_posts", p -> who.equals(me)
                ? p.optString("user_id").equals(me) || friends.contains(p.optString("user_id"))
                || Arrays.asList(p.optString("friend_ids").split(",")).contains(me)
                || !Collections.disjoint(groups, Arrays.asList(p.optString("group_ids").split(",")))
                : p.optString("user_id").equals(who));
        JSONArray posts = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) posts.put(post(rows.get(i), me));
        JSONObject person = person(who);
        JSONObject profile = new JSONObject();
        if (person != null) {
            JSONArray followers = people(state.where("social_friends", f -> f.optString("friend_id").equals(who)
                    || f.optString("user_id").equals(who) && f.optString("status").equals("1")), who);
            JSONArray following = people(state.where("social_friends", f -> f.optString("user_id").equals(who)
                    || f.optString("friend_id").equals(who) && f.optString("status").equals("1")), who);
            profile.put("post_count", String.valueOf(state.where("social_posts", p -> p.optString("user_id").equals(who)).size()))
                    .put("name", name(person)).put("user_photo", Api.image("user_" + who))
                    .put("total_followers", String.valueOf(followers.length())).put("total_following", String.valueOf(following.length()))
                    .put("email", person.optString("email")).put("gender", person.optString("gender")).put("birthday", person.optString("dob"))
                    .put("status", status(me, who)).put("followers", followers).put("following_list", following);
        }
        return new JSONObject().put("profile", profile).put("posts", posts);
    }

    private Object postDetails(Req r) throws JSONException {
        JSONObject row = state.find("social_posts", "id", r.get("post_id"));
        if (row == null) return new JSONObject().put("Message", "This post has been deleted.");
        return new JSONObject().put("posts", post(row, r.get("user_id")));
    }

    /** A like (like=1), an unlike (unlike=1) or a comment (non-empty comment) by user_id on post_id. */
    private Object likeComment(Req r) throws JSONException {
        String me = r.get("user_id");
        JSONObject row = state.find("social_posts", "id", r.get("post_id"));
        if (row == null || person(me) == null) return new JSONObject().put("Message", "This post has been deleted.");
        String id = row.optString("id"), owner = row.optString("user_id");
        if (!r.get("comment").trim().isEmpty()) {
            state.add("social_comments", new JSONObject().put("post_id", id).put("user_id", me)
                    .put("comment", r.get("comment").trim()).put("created", now()));
            tell(owner, me, id, name(person(me)) + " commented on your post.", "comment");
            return new JSONObject().put("Message", "Comment added.");
        }
        state.remove("social_likes", l -> l.optString("post_id").equals(id) && l.optString("user_id").equals(me));
        if (r.get("unlike").equals("1")) return new JSONObject().put("Message", "Post unliked.");
        if (!r.get("like").equals("1")) return new JSONObject().put("Message", "Nothing to do.");
        state.add("social_likes", new JSONObject().put("post_id", id).put("user_id", me));
        tell(owner, me, id, name(person(me)) + " liked your post.", "like");
        return new JSONObject().put("Message", "Post liked.");
    }

    private Object deletePost(Req r) throws JSONException {
        String id = r.get("post_id");
        JSONObject row = state.find("social_posts", "id", id);
        if (row == null) return new JSONObject().put("Message", "This post has been deleted.");
        if (!row.optString("user_id").equals(r.get("user_id"))) {
            return new JSONObject().put("Message", "You can delete only your own posts.");
        }
        state.remove("social_posts", p -> p.optString("id").equals(id));
        state.remove("social_comments", c -> c.optString("post_id").equals(id));
        state.remove("social_likes", l -> l.optString("post_id").equals(id));
        state.remove("social_activity", a -> a.optString("post_id").equals(id));
        return new JSONObject().put("Message", "Post deleted successfully.");
    }

    /**
     * A new post: text with an uploaded picture or video (multipart "file"), text alone (URL-encoded
     * in the path), or a share with friends and groups (form: friend_id, group_id csv, post = the
     * shared picture's URL).
     */
    private Object addPost(Req r) throws JSONException {
        String me = r.get("user_id");
        if (person(me) == null) return new JSONObject().put("Message", "Please log in first.");
        String text = r.get("text");
        if (r.files.isEmpty() && !r.params.has("friend_id")) text = Backend.decode(text);
        boolean share = !r.get("friend_id").isEmpty() || !r.get("group_id").isEmpty();
        if (text.trim().isEmpty() && r.files.isEmpty() && r.get("post").isEmpty()) {
            return new JSONObject().put("Message", "Please write something to post.");
        }
        JSONObject row = state.add("social_posts", new JSONObject().put("user_id", me).put("text", text.trim())
                .put("url", r.get("post")).put("created", now()).put("challenge_id", r.get("challenge_id"))
                .put("friend_ids", r.get("friend_id")).put("group_ids", r.get("group_id")));
        if (!r.files.isEmpty()) {
            String file = r.fileNames.getOrDefault("file", "");
            row.put("url", file.endsWith(".mp4") ? "" : "img:social_post_" + row.optString("id"));
        }
        if (!share) return new JSONObject().put("Message", "Post added successfully.");
        for (String friend : r.get("friend_id").split(",")) {
            tell(friend, me, row.optString("id"), name(person(me)) + " shared a post with you.", "share");
        }
        return new JSONObject().put("Message", "Post shared successfully.");
    }

    // ---- activity and friends ----

    private Object activity(Req r) throws JSONException {
        List<JSONObject> rows = state.where("social_activity", a -> a.optString("owner_id").equals(r.get("user_id")));
        JSONArray out = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject a = rows.get(i);
            out.put(new JSONObject().put("id", a.optString("id")).put("user_id", a.optString("user_id"))
                    .put("post_id", a.optString("post_id")).put("message", a.optString("message"))
                    .put("created", a.optString("created")).put("user_photo", Api.image("user_" + a.optString("user_id")))
                    .put("type", a.optString("type")).put("status", a.optString("status", "0")).put("read", a.optString("read")));
        }
        return out;
    }

    private Object readActivity(Req r) throws JSONException {
        JSONObject a = state.find("social_activity", "id", r.get("activity_id"));
        if (a == null) return new JSONObject().put("Message", "No such activity.");
        a.put("read", "1");
        return new JSONObject().put("Message", "Read.");
    }

    /** status "0" asks friend_id, "1" accepts their request, "2" declines or withdraws a request, "3" unfriends. */
    private Object addToFriends(Req r) throws JSONException {
        String me = r.get("user_id"), other = r.get("friend_id");
        if (person(me) == null || person(other) == null || me.equals(other)) {
            return new JSONObject().put("Message", "No such user.");
        }
        String now = status(me, other);
        switch (r.get("status")) {
            case "0":
                if (!now.equals("0")) return new JSONObject().put("Message", "You are already connected.");
                state.add("social_friends", new JSONObject().put("user_id", me).put("friend_id", other).put("status", "0"));
                tell(other, me, "", name(person(me)) + " sent you a friend request.", "friend request");
                return new JSONObject().put("Message", "Friend request sent.");
            case "1":
                if (!now.equals("3")) return new JSONObject().put("Message", "There is no request to accept.");
                link(other, me).put("status", "1");
                for (JSONObject a : requests(me, other)) {
                    a.put("type", "friend").put("message", "You and " + name(person(other)) + " are now friends.");
                }
                tell(other, me, "", name(person(me)) + " accepted your friend request.", "friend");
                return new JSONObject().put("Message", "You are now friends.");
            case "2":
                if (!now.equals("2") && !now.equals("3")) return new JSONObject().put("Message", "There is no request.");
                JSONObject asked = now.equals("2") ? link(me, other) : link(other, me);
                List<JSONObject> told = requests(me, other);
                told.addAll(requests(other, me));
                state.remove("social_friends", f -> f == asked);
                state.remove("social_activity", told::contains);
                return new JSONObject().put("Message", now.equals("2") ? "Friend request cancelled." : "Friend request declined.");
            case "3":
                if (!now.equals("1")) return new JSONObject().put("Message", "You are not friends.");
                JSONObject friends = link(me, other);
                state.remove("social_friends", f -> f == friends);
                return new JSONObject().put("Message", "You are no longer friends.");
            default:
                return new JSONObject().put("Message", "Unknown status.");
        }
    }

    private Object searchFriends(Req r) throws JSONException {
        String me = r.get("user_id"), search = Backend.decode(r.get("search")).trim().toLowerCase();
        JSONArray out = new JSONArray();
        for (String list : new String[]{"users", "social_members"}) {
            for (JSONObject p : state.where(list, p -> !p.optString("id").equals(me))) {
                if (!name(p).toLowerCase().contains(search)) continue;
                out.put(new JSONObject().put("id", p.optString("id")).put("name", name(p))
                        .put("user_photo", Api.image("user_" + p.optString("id"))).put("follow", status(me, p.optString("id"))));
            }
        }
        return out;
    }

    // ---- messenger ----

    private Object friendsGroups(Req r) throws JSONException {
        String me = r.get("user_id");
        JSONArray friends = new JSONArray(), groups = new JSONArray(), recent = new JSONArray();
        for (JSONObject f : state.where("social_friends", f -> f.optString("status").equals("1")
                && (f.optString("user_id").equals(me) || f.optString("friend_id").equals(me)))) {
            String id = f.optString("user_id").equals(me) ? f.optString("friend_id") : f.optString("user_id");
            JSONObject p = person(id);
            if (p != null) friends.put(new JSONObject().put("friend_id", id).put("name", name(p)).put("photo_filename", Api.image("user_" + id)));
        }
        for (JSONObject g : state.where("social_groups", g -> member(g, me))) {
            groups.put(new JSONObject().put("group_id", g.optString("id")).put("group_name", g.optString("name"))
                    .put("image_name", Api.image("group_" + g.optString("id"))));
        }
        List<JSONObject> talks = state.where("social_messages", m -> m.optString("type").equals("friend")
                && (m.optString("from_id").equals(me) || m.optString("to_id").equals(me)));
        List<String> seen = new ArrayList<>();
        for (int i = talks.size() - 1; i >= 0; i--) {
            JSONObject m = talks.get(i);
            String id = m.optString("from_id").equals(me) ? m.optString("to_id") : m.optString("from_id");
            if (seen.contains(id) || person(id) == null) continue;
            seen.add(id);
            recent.put(new JSONObject().put("id", id).put("name", name(person(id))).put("image", Api.image("user_" + id)));
        }
        return new JSONObject().put("friends", friends).put("group", groups).put("recent", recent);
    }

    private Object createGroup(Req r) throws JSONException {
        String me = r.get("user_id"), name = Backend.decode(r.get("group_name")).trim();
        if (name.isEmpty()) return new JSONObject().put("Message", "Please enter a group name.");
        StringBuilder members = new StringBuilder(me);
        for (String id : r.get("group_users").split(",")) {
            if (status(me, id.trim()).equals("1")) members.append(",").append(id.trim());
        }
        if (members.toString().equals(me)) return new JSONObject().put("Message", "Please choose friends for the group.");
        state.add("social_groups", new JSONObject().put("name", name).put("owner_id", me).put("members", members.toString()));
        return new JSONObject().put("Message", "Group created successfully.");
    }

    /** The thread with a friend (type friend) or a group's thread (type group), after lastId. */
    private Object getMessages(Req r) throws JSONException {
        String me = r.get("from_id"), to = r.get("to_id"), type = r.get("type");
        long after = r.get("lastId").matches("\\d+") ? Long.parseLong(r.get("lastId")) : 0;
        JSONObject group = type.equals("group") ? state.find("social_groups", "id", to) : null;
        if (type.equals("group") && (group == null || !member(group, me))) return new JSONArray();
        JSONArray out = new JSONArray();
        for (JSONObject m : state.where("social_messages", m -> m.optString("type").equals(type) && (type.equals("group")
                ? m.optString("to_id").equals(to)
                : m.optString("from_id").equals(me) && m.optString("to_id").equals(to)
                || m.optString("from_id").equals(to) && m.optString("to_id").equals(me)))) {
            if (Long.parseLong(m.optString("id")) <= after) continue;
            if (m.optString("to_id").equals(me)) m.put("read", "1");
            String created = m.optString("created");
            JSONObject from = person(m.optString("from_id"));
            out.put(new JSONObject().put("id", m.optString("id")).put("fromid", m.optString("from_id"))
                    .put("toid", m.optString("to_id")).put("message", Api.esc(m.optString("message")))
                    .put("read_status", m.optString("read")).put("created_at", created)
                    .put("date", created.substring(0, 10)).put("time", created.substring(11))
                    .put("from_name", from == null ? "" : name(from)));
        }
        return out;
    }

    private Object sendMessage(Req r) throws JSONException {
        String me = r.get("from_id"), to = r.get("to_id"), type = r.get("type");
        if (r.get("message").trim().isEmpty()) return new JSONObject().put("Message", "Please type a message.");
        JSONObject group = type.equals("group") ? state.find("social_groups", "id", to) : null;
        if (type.equals("group") ? group == null || !member(group, me) : person(to) == null) {
            return new JSONObject().put("Message", "No such conversation.");
        }
        state.add("social_messages", new JSONObject().put("from_id", me).put("to_id", to).put("type", type)
                .put("message", r.get("message").trim()).put("created", now()).put("read", "0"));
        return new JSONObject().put("Message", "Message sent.");
    }

    // ---- helpers ----

    /** A post as the app reads it, seen by user me. */
    private JSONObject post(JSONObject row, String me) throws JSONException {
        String id = row.optString("id");
        JSONObject owner = person(row.optString("user_id"));
        JSONArray comments = new JSONArray(), likes = new JSONArray();
        for (JSONObject c : state.where("social_comments", c -> c.optString("post_id").equals(id))) {
            JSONObject by = person(c.optString("user_id"));
            comments.put(new JSONObject().put("id", c.optString("id")).put("comment", Api.esc(c.optString("comment")))
                    .put("username", by == null ? "" : name(by)).put("created", c.optString("created"))
                    .put("user_photo", Api.image("user_" + c.optString("user_id"))));
        }
        boolean mine = false;
        for (JSONObject l : state.where("social_likes", l -> l.optString("post_id").equals(id))) {
            likes.put(l.optString("user_id"));
            mine |= l.optString("user_id").equals(me);
        }
        String url = row.optString("url");
        return new JSONObject().put("post_id", id).put("text", row.optString("text")).put("created", row.optString("created"))
                .put("like_counts", String.valueOf(likes.length())).put("comment_counts", String.valueOf(comments.length()))
                .put("url", url.startsWith("img:") ? Api.image(url.substring(4)) : url).put("my_like", mine ? "1" : "0")
                .put("user_photo", Api.image("user_" + row.optString("user_id"))).put("user_name", owner == null ? "" : name(owner))
                .put("user_id", row.optString("user_id")).put("comments", comments).put("like_users", likes);
    }

    private JSONObject person(String id) throws JSONException {
        JSONObject user = state.find("users", "id", id);
        return user != null ? user : state.find("social_members", "id", id);
    }

    private static String name(JSONObject person) {
        return (person.optString("first_name") + " " + person.optString("last_name")).trim();
    }

    /** The others in these friendship rows of who, as {id, user_photo, user_name}. */
    private JSONArray people(List<JSONObject> links, String who) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject f : links) {
            String id = f.optString("user_id").equals(who) ? f.optString("friend_id") : f.optString("user_id");
            JSONObject p = person(id);
            if (p != null) out.put(new JSONObject().put("id", id).put("user_photo", Api.image("user_" + id)).put("user_name", name(p)));
        }
        return out;
    }

    private JSONObject link(String from, String to) throws JSONException {
        List<JSONObject> rows = state.where("social_friends", f -> f.optString("user_id").equals(from) && f.optString("friend_id").equals(to)
                || f.optString("status").equals("1") && f.optString("user_id").equals(to) && f.optString("friend_id").equals(from));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** As other looks to me: "0" no link, "1" friends, "2" I asked them, "3" they asked me. */
    private String status(String me, String other) throws JSONException {
        JSONObject mine = link(me, other), theirs = link(other, me);
        if (mine != null && mine.optString("status").equals("1")) return "1";
        return mine != null ? "2" : theirs != null ? "3" : "0";
    }

    /** The pending friend-request activities that from sent to owner. */
    private List<JSONObject> requests(String owner, String from) throws JSONException {
        return state.where("social_activity", a -> a.optString("owner_id").equals(owner)
                && a.optString("user_id").equals(from) && a.optString("type").equals("friend request"));
    }

    private static boolean member(JSONObject group, String me) {
        return Arrays.asList(group.optString("members").split(",")).contains(me);
    }

    /** An activity row for owner about what user_id did, unless the owner did it. */
    private void tell(String owner, String by, String postId, String message, String type) throws JSONException {
        if (owner.equals(by) || person(owner) == null) return;
        state.add("social_activity", new JSONObject().put("owner_id", owner).put("user_id", by).put("post_id", postId)
                .put("message", message).put("created", now()).put("type", type).put("read", "0"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
