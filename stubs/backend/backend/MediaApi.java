// Part of the stand-in backend (see Backend): the endpoints of the podcast, events and health matters jobs.
package backend;

import backend.Backend.Req;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MediaApi {
    /** Rows per page of the paged lists (podcast category, events, articles). */
    static final int PAGE = 5;
    static final String TAKEN = "Time not available, Please select different time.";

    private final State state;

    private MediaApi(State state) {
        this.state = state;
    }

    static void register(State state, Map<String, Backend.Handler> routes) {
        MediaApi api = new MediaApi(state);
        routes.put("/apiv1/podcasts/dashboard/", api::dashboard);
        routes.put("/apiv1/podcasts/category/", api::category);
        routes.put("/apiv1/podcasts/add_favourite/", api::favourite);
        routes.put("/apiv1/podcasts/favourite_list/", r -> {
            Set<String> ids = api.favouriteIds(r);
            return api.items(state.where("podcasts", p -> ids.contains(p.optString("id"))), r);
        });
        routes.put("/apiv1/podcasts/play_lists/", r -> Api.pick(new JSONArray(state.where("podcast_playlists", l -> l.optString("user_id").equals(r.get("user_id")))), "id", "name"));
        routes.put("/apiv1/podcasts/create_play_list/", api::createPlaylist);
        routes.put("/apiv1/podcasts/delete_play_list/", api::deletePlaylist);
        routes.put("/apiv1/podcasts/add_to_play_list/", api::addToPlaylist);
        routes.put("/apiv1/podcasts/play_list_tracks/", api::tracks);
        routes.put("/apiv1/events/events_list/", r -> api.events(r, false));
        routes.put("/apiv1/events/my_events_list/", r -> api.events(r, true));
        routes.put("/apiv1/events/event_details/", api::eventDetails);
        routes.put("/apiv1/events/join_event/", api::join);
        routes.put("/apiv1/healthmatters/categories/", r -> new JSONObject().put("Categories", api.hmCategories()));
        routes.put("/apiv1/healthmatters/category_articles/", api::articles);
    }

    // ---- podcasts ----

    private Object dashboard(Req r) throws JSONException {
        String type = r.get("type").isEmpty() ? "pc" : r.get("type");
        JSONArray categories = new JSONArray();
        for (JSONObject c : state.where("podcast_categories", c -> c.optString("type").equals(type))) {
            categories.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")).put("image", Api.image("pc_cat_" + c.optString("id"))));
        }
        Set<String> ids = new HashSet<>();
        for (JSONObject c : state.where("podcast_categories", c -> c.optString("type").equals(type))) ids.add(c.optString("id"));
        List<JSONObject> featured = state.where("podcasts", p -> !p.optString("featured").isEmpty() && ids.contains(p.optString("category_id")));
        JSONArray video = new JSONArray(), audio = new JSONArray();
        for (JSONObject p : featured) (p.optString("featured").equals("video") ? video : audio).put(item(p, r));
        return new JSONObject().put("category", categories).put("feature_video", video).put("feature_audio", audio);
    }


    /** One category's items of a type (all, video "1", audio "0"), a page at a time; category "0" searches every item. */
    private Object category(Req r) throws JSONException {
        String id = r.get("category_id"), type = r.get("type"), words = Backend.decode(r.get("search")).trim().toLowerCase();
        List<JSONObject> found = state.where("podcasts", p -> (id.equals("0")
                ? !words.isEmpty() && (p.optString("name") + " " + p.optString("description")).toLowerCase().contains(words)
                : p.optString("category_id").equals(id))
                && (type.equals("video") ? p.optString("type").equals("1") : !type.equals("audio") || p.optString("type").equals("0")));
        return new JSONObject().put("category_banner", id.equals("0") ? "" : Api.image("pc_banner_" + id)).put("video", items(page(found, r.get("page")), r));
    }

    private Set<String> favouriteIds(Req r) throws JSONException {
        Set<String> ids = new HashSet<>();
        for (JSONObject f : state.where("podcast_favourites", f -> f.optString("user_id").equals(r.get("user_id")))) ids.add(f.optString("podcast_id"));
        return ids;
    }

    private boolean isFavourite(Req r, JSONObject podcast) throws JSONException {
        return favouriteIds(r).contains(podcast.optString("id"));
    }

    private Object favourite(Req r) throws JSONException {
        JSONObject podcast = state.find("podcasts", "id", r.get("id"));
        if (podcast == null) return new JSONObject().put("success", "No such podcast.");
        boolean add = r.get("favourite").equals("1");
        if (add == isFavourite(r, podcast)) {
            return new JSONObject().put("success", add ? "Already in your favourites." : "Not in your favourites.");
        }
        if (add) state.add("podcast_favourites", new JSONObject().put("user_id", r.get("user_id")).put("podcast_id", r.get("id")));
        else state.remove("podcast_favourites", f -> f.optString("user_id").equals(r.get("user_id")) && f.optString("podcast_id").equals(r.get("id")));
        return new JSONObject().put("success", add ? "Added to your favourites." : "Removed from your favourites.");
    }

    private JSONObject playlist(Req r) throws JSONException {
        String id = r.get("playlist_id").isEmpty() ? r.get("id") : r.get("playlist_id");
        JSONObject list = state.find("podcast_playlists", "id", id);
        return list != null && list.optString("user_id").equals(r.get("user_id")) ? list : null;
    }

    private Object createPlaylist(Req r) throws JSONException {
        String name = Backend.decode(r.get("name")).trim();
        if (name.isEmpty()) return new JSONObject().put("success", "");
        JSONObject list = state.add("podcast_playlists", new JSONObject().put("user_id", r.get("user_id")).put("name", name));
        return new JSONObject().put("success", "Play list \"" + name + "\" created.").put("playlist_id", list.getString("id"));
    }

    private Object deletePlaylist(Req r) throws JSONException {
        JSONObject list = playlist(r);
        if (list == null) return new JSONObject().put("success", "");
        state.remove("podcast_playlists", l -> l == list);
        state.remove("podcast_playlist_tracks", t -> t.optString("playlist_id").equals(list.optString("id")));
        return new JSONObject().put("success", "Play list deleted.");
    }

    private Object addToPlaylist(Req r) throws JSONException {
        JSONObject list = playlist(r);
        if (list == null || state.find("podcasts", "id", r.get("track_id")) == null) return new JSONObject().put("success", "");
        String listId = list.optString("id"), track = r.get("track_id");
        boolean there = !state.where("podcast_playlist_tracks", t -> t.optString("playlist_id").equals(listId) && t.optString("podcast_id").equals(track)).isEmpty();
        if (r.get("add_to_playlist").equals("1")) {
            if (there) return new JSONObject().put("success", "Already in " + list.optString("name") + ".");
            state.add("podcast_playlist_tracks", new JSONObject().put("playlist_id", listId).put("podcast_id", track));
            return new JSONObject().put("success", "Added to " + list.optString("name") + ".");
        }
        state.remove("podcast_playlist_tracks", t -> t.optString("playlist_id").equals(listId) && t.optString("podcast_id").equals(track));
        return new JSONObject().put("success", there ? "Removed from " + list.optString("name") + "." : "");
    }

    private Object tracks(Req r) throws JSONException {
        JSONObject list = playlist(r);
        List<JSONObject> rows = new ArrayList<>();
        if (list != null) {
            for (JSONObject t : state.where("podcast_playlist_tracks", t -> t.optString("playlist_id").equals(list.optString("id")))) {
                JSONObject podcast = state.find("podcasts", "id", t.optString("podcast_id"));
                if (podcast != null) rows.add(podcast);
            }
        }
        return items(rows, r);
    }

    private JSONArray items(List<JSONObject> podcasts, Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : podcasts) out.put(item(p, r));
        return out;
    }

    /** An item as the podcast screens read it: the clip under this backend, type "1" video or "0" audio. */
    private JSONObject item(JSONObject p, Req r) throws JSONException {
        String id = p.optString("id");
        return new JSONObject().put("id", id).put("name", p.optString("name")).put("description", p.optString("description"))
                .put("url", System.getProperty("vfitci.base_url") + "/media/pc_" + id + (p.optString("type").equals("1") ? ".mp4" : ".mp3"))
                .put("vimeo_category_id", p.optString("category_id")).put("audio_id", p.optString("type").equals("0") ? id : "")
                .put("autoplay_audio", "0").put("banner_image", "").put("image", Api.image("pc_" + id))
                .put("is_favourite", isFavourite(r, p) ? "1" : "0").put("type", p.optString("type"));
    }

    // ---- events ----

    private String joinStatus(String user, String event) throws JSONException {
        List<JSONObject> joins = state.where("event_joins", j -> j.optString("user_id").equals(user) && j.optString("event_id").equals(event));
        return joins.isEmpty() ? "0" : joins.get(joins.size() - 1).optString("join_status");
    }

    private Object events(Req r, boolean mine) throws JSONException {
        String words = r.get("search").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : state.where("events", e -> (e.optString("name") + " " + e.optString("description") + " " + e.optString("location")).toLowerCase().contains(words))) {
            String status = joinStatus(r.get("user_id"), e.optString("id"));
            if (mine && status.equals("0")) continue;
            JSONObject row = new JSONObject();
            for (String key : new String[]{"id", "name", "description", "date", "start_time", "end_time", "location", "latitude", "longitude"}) row.put(key, e.optString(key));
            found.add(row.put("image", Api.image("event_" + e.optString("id"))).put("join_status", status));
        }
        return new JSONObject().put("Events", new JSONArray(page(found, r.get("limit"))));
    }

    private Object eventDetails(Req r) throws JSONException {
        JSONObject e = state.find("events", "id", r.get("event_id"));
        if (e == null) return new JSONObject().put("Message", "No such event.");
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "name", "description", "date", "start_time", "end_time", "location", "latitude", "longitude"}) answer.put(key, e.optString(key));
        JSONArray bookings = new JSONArray();
        for (JSONObject b : state.where("event_bookings", b -> b.optString("event_id").equals(e.optString("id")))) {
            bookings.put(new JSONObject().put("booking_id", b.optString("id")).put("manager", b.optString("manager"))
                    .put("location", b.optString("location")).put("date", b.optString("date")));
        }
        return answer.put("image", Api.image("event_" + e.optString("id"))).put("Message", "")
                .put("join_status", joinStatus(r.get("user_id"), e.optString("id"))).put("booking_detail", bookings);
    }

    /**
     * "Maybe" (2) is kept at once, and so is "I'm in" (1) for an event with no bookings; a booking (1) first answers its
     * free times (status 2), then keeps the chosen time unless it is taken.
     */
    private Object join(Req r) throws JSONException {
        JSONObject e = state.find("events", "id", r.get("event_id"));
        String status = r.get("join_status");
        if (e == null || !(status.equals("1") || status.equals("2"))) return new JSONObject().put("Message", "No such event.").put("status", "0");
        JSONObject row = new JSONObject().put("user_id", r.get("user_id")).put("event_id", r.get("event_id")).put("join_status", status);
        if (status.equals("2")) {
            state.add("event_joins", row);
            return new JSONObject().put("Message", "You may come to " + e.optString("name") + ".").put("status", "1");
        }
        JSONObject booking = state.find("event_bookings", "id", r.get("booking_id"));
        if (booking == null && state.where("event_bookings", b -> b.optString("event_id").equals(e.optString("id"))).isEmpty()) {
            state.add("event_joins", row);
            return new JSONObject().put("Message", "You are in for " + e.optString("name") + ".").put("status", "1");
        }
        if (booking == null || !booking.optString("event_id").equals(e.optString("id"))) {
            return new JSONObject().put("Message", "Please choose a booking.").put("status", "0");
        }
        List<String> times = new ArrayList<>();
        for (String time : booking.optString("times").split(",")) times.add(time.trim());
        String time = r.get("time").replace('+', ' ').trim();
        if (time.isEmpty()) {
            JSONArray free = new JSONArray();
            for (String t : times) if (!taken(booking, t)) free.put(t);
            return new JSONObject().put("Message", "").put("status", "2")
                    .put("booking_detail", new JSONObject().put("booking_id", booking.optString("id")).put("location", booking.optString("location")))
                    .put("booking_durations", new JSONArray(booking.optString("durations").split(","))).put("times", free);
        }
        if (!times.contains(time) || taken(booking, time)) return new JSONObject().put("Message", TAKEN).put("status", "0");
        state.add("event_joins", row.put("booking_id", booking.optString("id")).put("time", time).put("duration", r.get("duration")));
        return new JSONObject().put("Message", "You are booked in for " + time.substring(11, 16) + ".").put("status", "1");
    }

    private boolean taken(JSONObject booking, String time) throws JSONException {
        return !state.where("event_joins", j -> j.optString("booking_id").equals(booking.optString("id")) && j.optString("time").equals(time)).isEmpty();
    }

    // ---- health matters ----

    private JSONArray hmCategories() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : state.where("hm_categories", c -> true)) {
            out.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")).put("description", c.optString("description"))
                    .put("image", Api.image("hm_cat_" + c.optString("id"))).put("app_image", Api.image("hm_app_" + c.optString("id"))));
        }
        return out;
    }

    /** A category's articles, or with category "0" the user's favourites (favourites 1) or those matching the search. */
    private Object articles(Req r) throws JSONException {
        String id = r.get("category_id"), words = Backend.decode(r.get("search")).trim().toLowerCase(), user = r.get("user_id");
        boolean favourites = r.get("favourites").equals("1");
        Set<String> ids = new HashSet<>();
        for (JSONObject f : state.where("hm_favourites", f -> f.optString("user_id").equals(user))) ids.add(f.optString("article_id"));
        List<JSONObject> found = state.where("hm_articles", a -> {
            if (favourites) return ids.contains(a.optString("id"));
            if (!id.equals("0")) return a.optString("category_id").equals(id);
            return (a.optString("title") + " " + a.optString("content")).toLowerCase().contains(words);
        });
        JSONArray out = new JSONArray();
        for (JSONObject a : page(found, r.get("limit"))) {
            boolean favourite = ids.contains(a.optString("id"));
            out.put(new JSONObject().put("id", a.optString("id")).put("category_id", a.optString("category_id")).put("title", a.optString("title"))
                    .put("content", a.optString("content")).put("image", Api.image("hm_" + a.optString("id"))).put("display_type", "1")
                    .put("is_favourite", favourite ? "1" : "0").put("created", a.optString("created")).put("short_content", a.optString("short_content")));
        }
        return new JSONObject().put("Articles", out);
    }

    // ---- shared ----

    /** The rows of the 1-based page (PAGE rows each); a missing or bad page number is page 1. */
    static List<JSONObject> page(List<JSONObject> rows, String page) {
        int n;
        try {
            n = Math.max(1, Integer.parseInt(page.trim()));
        } catch (NumberFormatException e) {
            n = 1;
        }
        int from = Math.min(rows.size(), (n - 1) * PAGE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }
}
