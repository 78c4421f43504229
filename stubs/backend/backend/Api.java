// Part of the stand-in backend (see Backend): the endpoints the app calls, each answering in the
// JSON shape that the app's parsing code reads, computed from the state and the request.
package backend;

import backend.Backend.Req;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Api {
    private final State state;

    Api(State state) {
        this.state = state;
    }

    void register(Map<String, Backend.Handler> routes) {
        routes.put("/apiv1/users/login/", this::login);
        routes.put("/apiv1/users/forgot/", this::forgot);
        routes.put("/apiv1/users/new/", this::register);
        routes.put("/apiv1/surveys/companies_list/", r -> new JSONObject().put("companies_list", pick(state.list("companies"), "id", "name")));
        routes.put("/apiv1/surveys/sites_list/", r -> new JSONObject().put("sites_list",
                pick(new JSONArray(state.where("sites", s -> s.optString("company_id").equals(r.get("company_id")))), "id", "name")));
        routes.put("/apiv1/users/update_work_details/", this::updateWork);
        routes.put("/apiv1/companies/get_ci_menus/", r -> pick(state.list("menus"), "id", "name"));
        routes.put("/apiv1/companies/get_health_wellbeing/", this::tiles);
        routes.put("/apiv1/surveys/post_view/", this::postView);
        routes.put("/users/login", this::page);
        routes.put("/users/blank_page", r -> html("Signed out", "<p>You can close this page.</p>"));
        routes.put("/challenges/view/", this::join);
        routes.put("/img/", r -> png(r.route));
        // podcast clips: the app's own placeholder video or sound, by the clip's kind
        routes.put("/media/", r -> java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/raw",
                r.route.endsWith(".mp4") ? "home_page_video.mp4" : "squat_male.wav")));
        HomeApi.register(state, routes);
        HubApi.register(state, routes);
        ClubApi.register(state, routes);
        SocialApi.register(state, routes);
        WalkApi.register(state, routes);
        MediaApi.register(state, routes);
        DiaryApi.register(state, routes);
    }

    private Object login(Req r) throws JSONException {
        JSONObject user = userByEmail(r.get("email"));
        if (user == null || !user.optString("password").equals(r.get("password"))) {
            return new JSONObject().put("Message", "Invalid email or password.");
        }
        if (!r.get("DeviceToken").isEmpty()) user.put("device_token", r.get("DeviceToken"));
        JSONObject answer = profile(user);
        answer.put("Message", "You have successfully logged in.");
        return answer;
    }

    private Object forgot(Req r) throws JSONException {
        return new JSONObject().put("Message", userByEmail(r.get("email")) == null
                ? "This email address is not registered." : "A new password has been sent to " + r.get("email") + ".");
    }

    private Object register(Req r) throws JSONException {
        if (userByEmail(r.get("email")) != null) {
            return new JSONObject().put("Message", "This email address is already registered.");
        }
        JSONObject user = state.add("users", new JSONObject()
                .put("email", r.get("email")).put("password", r.get("password"))
                .put("first_name", r.get("fname")).put("last_name", r.get("lname"))
                .put("dob", r.get("dob")).put("gender", gender(r.get("gender")))
                .put("phone", r.get("phone")).put("mobile", r.get("mobile"))
                .put("company_id", "").put("site_id", "").put("departmentname", "").put("jobtitle", ""));
        return new JSONObject().put("Message", "You have successfully registered.").put("userid", user.getString("id"));
    }

    private Object updateWork(Req r) throws JSONException {
        JSONObject user = state.find("users", "id", r.get("user_id"));
        if (user == null) return new JSONObject().put("Message", "No such user.");
        user.put("company_id", r.get("company_id")).put("site_id", r.get("site_id"))
                .put("departmentname", r.get("department")).put("jobtitle", r.get("job_title"));
        return new JSONObject().put("Message", "Your profile has been successfully updated.");
    }

    private Object tiles(Req r) throws JSONException {
        JSONArray tiles = new JSONArray();
        for (JSONObject tile : state.where("tiles", t -> t.optString("page_id").equals(r.get("page_id")))) {
            JSONObject shown = new JSONObject(tile.toString()).put("image_name", image(tile.optString("image_name")));
            // a web tile names a page of this backend by its path
            if (tile.optString("menu_url").startsWith("/")) shown.put("menu_url", System.getProperty("vfitci.base_url") + tile.optString("menu_url"));
            tiles.put(shown);
        }
        return new JSONObject().put("surveyarticle_list", tiles)
                .put("backimages", new JSONObject().put("images", image("back_" + r.get("page_id"))));
    }

    private Object postView(Req r) throws JSONException {
        JSONObject post = state.find("posts", "id", r.get("id"));
        if (post == null) return new JSONObject().put("success", "false").put("Message", "No such page.");
        return new JSONObject().put("success", "true").put("Message", new JSONObject().put("Post", post));
    }

    /** The web pages that the app's web screens open after signing the user in by email. */
    private Object page(Req r) throws JSONException {
        JSONObject user = userByEmail(r.get("email"));
        String who = user == null ? "Guest" : user.optString("first_name") + " " + user.optString("last_name");
        String link = r.get("page_link").isEmpty() ? "dashboard" : r.get("page_link");
        String name = r.get("page_name").isEmpty() ? "" : " " + r.get("page_name");
        // the browser keeps who signed in, for the challenge's join link
        if (user != null) r.setCookie = "email=" + java.net.URLEncoder.encode(user.optString("email"), java.nio.charset.StandardCharsets.UTF_8);
        String join = user != null && link.equals("challenge") ? "<p><a href=\"/challenges/view/" + esc(r.get("page_name")) + "\">Join the challenge</a></p>" : "";
        return html(link.replace('_', ' ') + name, "<p>Signed in as " + esc(who) + " (" + esc(r.get("email")) + ").</p>" + join);
    }

    /** A club challenge's page: the user whom the sign-in page's cookie names joins it. */
    private Object join(Req r) throws JSONException {
        String name = r.route.substring("/challenges/view/".length());
        java.util.regex.Matcher cookie = java.util.regex.Pattern.compile("(?:^|;\\s*)email=([^;]*)").matcher(r.headers.getOrDefault("cookie", ""));
        JSONObject user = cookie.find() ? userByEmail(java.net.URLDecoder.decode(cookie.group(1), java.nio.charset.StandardCharsets.UTF_8)) : null;
        JSONObject challenge = state.find("club_challenges", "name", name);
        if (user == null || challenge == null) return html("Challenge " + name, "<p>Sign in to join the challenge.</p>");
        String id = user.optString("id");
        if (state.find("gutless_members", "user_id", id) == null) state.add("gutless_members", new JSONObject().put("user_id", id));
        if (state.find("club_members", "user_id", id) == null) state.add("club_members", new JSONObject().put("user_id", id).put("challenge_id", challenge.optString("id")));
        return html("Challenge " + name, "<p>You have joined the challenge.</p>");
    }

    // ---- helpers shared by the endpoints ----

    JSONObject userByEmail(String email) throws JSONException {
        List<JSONObject> users = state.where("users", u -> u.optString("email").equalsIgnoreCase(email.trim()));
        return users.isEmpty() ? null : users.get(0);
    }

    JSONObject profile(JSONObject user) throws JSONException {
        JSONObject company = state.find("companies", "id", user.optString("company_id"));
        JSONObject site = state.find("sites", "id", user.optString("site_id"));
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "email", "first_name", "last_name", "departmentname", "jobtitle", "site_id",
                "company_id", "dob", "gender", "phone", "mobile"}) {
            answer.put(key, user.optString(key));
        }
        return answer.put("companyname", company == null ? "" : company.optString("name"))
                .put("sitename", site == null ? "" : site.optString("name"))
                .put("photo_filename", image("user_" + user.optString("id")));
    }

    /** The gender as the profile screen reads it back: its lower-case first letter ("M", "Male" or "m" is "m"). */
    static String gender(String sent) {
        return sent.isEmpty() ? "" : sent.substring(0, 1).toLowerCase();
    }

    static JSONArray pick(JSONArray rows, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject();
            for (String key : keys) row.put(key, rows.getJSONObject(i).optString(key));
            out.put(row);
        }
        return out;
    }

    /** The URL under which this backend serves a plain picture of that name. */
    static String image(String name) {
        return System.getProperty("vfitci.base_url") + "/img/" + name + ".png";
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>"
                + body + "</body></html>";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 32x32 PNG of one colour, taken from the name, so that each picture tells itself apart. */
    static byte[] png(String name) {
        int rgb = name.hashCode() & 0x7f7f7f;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < 32; y++) {
                    z.write(0);
                    for (int x = 0; x < 32; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(32).putInt(32).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
