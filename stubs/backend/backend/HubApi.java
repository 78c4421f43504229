// Part of the stand-in backend (see Backend): the endpoints of the hub jobs (content hubs, surveys, goals, tracking, profile,
// assessment tools, My Menu uploads). The social club's posts and chat are SocialApi's; the web pages are Api's.
package backend;

import backend.Backend.Req;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HubApi {
    private final State state;

    private HubApi(State state) {
        this.state = state;
    }

    static void register(State state, Map<String, Backend.Handler> routes) {
        HubApi api = new HubApi(state);
        routes.put("/apiv1/companies/my_work/", r -> api.hub(r, "11"));
        routes.put("/apiv1/companies/my_features/", r -> api.hub(r, "9"));
        routes.put("/apiv1/companies/work_ready/", r -> api.hub(r, "10"));
        routes.put("/apiv1/companies/monthly_theme/", r -> api.hub(r, "14"));
        routes.put("/apiv1/surveys/my_surveys/", r -> api.hub(r, "2"));
        routes.put("/apiv1/surveys/survey_details/", api::surveyDetails);
        routes.put("/apiv1/surveys/save_survey/", api::saveSurvey);
        routes.put("/apiv1/tracking/selected_goal_list/", api::goals);
        routes.put("/apiv1/tracking/tracking_list/", api::trackingList);
        routes.put("/apiv1/tracking/save_current_value/", api::saveTracking);
        routes.put("/apiv1/dashboard/summary/", api::summary);
        routes.put("/apiv1/dashboard/filter_text/", api::filterText);
        routes.put("/apiv1/dashboard/metric_result/", api::bestSteps);
        routes.put("/apiv1/dashboard/achievements/", api::achievements);
        routes.put("/apiv1/users/update_profile/", api::updateProfile);
        routes.put("/apiv1/users/profile_upload_images/", api::profilePhoto);
        routes.put("/apiv1/users/change_password/", api::changePassword);
        routes.put("/apiv1/assessments/company_names/", r -> Api.pick(state.list("companies"), "id", "name"));
        routes.put("/apiv1/assessments/company_users/", api::companyUsers);
        routes.put("/apiv1/users/user_photo_upload/", api::assessment);
        routes.put("/apiv1/gutlessclub/menu_image_upload/", api::addPost);
        // the hubs' article content (Constant.POST_VIEW) is the post view that the menu tiles read (Api)
        routes.put("/apiv1/posts/post_view/", routes.get("/apiv1/surveys/post_view/"));
    }

    /** A content hub (seed list "hubs", by menu_id): banner, background, feature tile and its articles, surveys or tiles. */
    private Object hub(Req r, String menuId) throws JSONException {
        JSONObject hub = state.find("hubs", "menu_id", menuId);
        if (hub == null) return new JSONObject().put("menu_type", "1");
        JSONObject answer = new JSONObject().put("menu_type", hub.optString("menu_type"))
                .put("backimages", new JSONObject().put("images", Api.image(hub.optString("back"))).put("banner", Api.image(hub.optString("banner"))));
        JSONObject feature = hub.optJSONObject("feature");
        if (feature != null) answer.put("feature_image", withImage(feature));
        if (menuId.equals("2") && hub.optString("menu_type").equals("1")) {
            JSONArray surveys = new JSONArray();
            for (JSONObject survey : state.where("surveys", s -> s.optString("company_id").equals(r.get("company_id")))) {
                surveys.put(new JSONObject().put("surveys_id", survey.optString("id")).put("surveyarticle_id", "")
                        .put("surveys_name", survey.optString("name")).put("image_name", Api.image(survey.optString("image_name"))));
            }
            return answer.put("my_surveys", surveys);
        }
        if (hub.optString("menu_type").equals("1")) {
            JSONArray articles = new JSONArray();
            JSONArray ids = hub.getJSONArray("posts");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject post = state.find("posts", "id", ids.getString(i));
                if (post == null) continue;
                articles.put(new JSONObject().put("posts_id", post.optString("id")).put("surveyarticle_id", post.optString("id"))
                        .put("title", post.optString("title")).put("image_name", Api.image("post_" + post.optString("id")))
                        .put("mobile_sort_description", post.optString("content")));
            }
            return answer.put(hub.optString("list"), articles);
        }
        JSONArray tiles = new JSONArray();
        JSONArray rows = hub.getJSONArray("tiles");
        for (int i = 0; i < rows.length(); i++) tiles.put(withImage(rows.getJSONObject(i)));
        return answer.put("surveyarticle_list", tiles);
    }

    private static JSONObject withImage(JSONObject tile) throws JSONException {
        return new JSONObject(tile.toString()).put("image_name", Api.image(tile.optString("image_name")));
    }

    /** A survey's questions (seed list "survey_questions", in order), or none for an unknown survey. */
    private Object surveyDetails(Req r) throws JSONException {
        // the inventory survey is loaded without an id (HomeActivity)
        JSONObject survey = r.get("surveys_id").isEmpty() ? state.find("surveys", "inventory", "1") : state.find("surveys", "id", r.get("surveys_id"));
        JSONArray questions = new JSONArray();
        if (survey == null) return new JSONObject().put("Message", "No such survey.").put("survey_questions", questions);
        for (JSONObject question : questions(survey)) questions.put(question);
        return new JSONObject().put("surveys_id", survey.optString("id")).put("survey_id", survey.optString("id"))
                .put("name", survey.optString("name")).put("survey_questions", questions);
    }

    /**
     * Keeps a user's answers to a survey for a day (list "survey_answers": user_id, survey_id, date,
     * challenge_id, data, score); for a challenge's tracker a second save on the same day replaces the first.
     */
    private Object saveSurvey(Req r) throws JSONException {
        JSONObject survey = state.find("surveys", "id", r.get("survey_id"));
        if (survey == null) return new JSONObject().put("Message", "No such survey.");
        if (state.find("users", "id", r.get("user_id")) == null) return new JSONObject().put("Message", "Please log in to answer the survey.");
        JSONArray data = r.params.optJSONArray("data");
        if (data == null || data.length() == 0) return new JSONObject().put("Message", "Please answer the survey.");
        int score = 0;
        for (int i = 0; i < data.length(); i++) {
            JSONObject answer = data.getJSONObject(i);
            JSONObject question = null;
            for (JSONObject q : questions(survey)) if (q.optString("id").equals(answer.optString("questionid"))) question = q;
            if (question == null) {
                return new JSONObject().put("Message", "Question " + answer.optString("questionid") + " is not in this survey.");
            }
            JSONArray chosen = answer.optJSONArray("answer");
            JSONArray options = question.optJSONArray("options");
            for (int j = 0; chosen != null && j < chosen.length(); j++) {
                if (options == null || options.length() == 0) {
                    if (question.optString("id").equals("1256")) score += parse(chosen.optString(j));
                    continue;
                }
                JSONObject option = null;
                for (int k = 0; k < options.length(); k++) {
                    if (options.getJSONObject(k).optString("id").equals(chosen.optString(j))) option = options.getJSONObject(k);
                }
                if (option == null) return new JSONObject().put("Message", "Answer " + chosen.optString(j) + " is not an option.");
                score += parse(option.optString("score"));
            }
        }
        String date = r.get("current_date").isEmpty() ? today() : r.get("current_date");
        // a challenge's daily tracker keeps one entry a day; diary entries add up
        if (!r.get("challenge_id").isEmpty()) state.remove("survey_answers", a -> a.optString("user_id").equals(r.get("user_id"))
                && a.optString("survey_id").equals(survey.optString("id")) && a.optString("date").equals(date));
        state.add("survey_answers", new JSONObject().put("user_id", r.get("user_id")).put("survey_id", survey.optString("id"))
                .put("date", date).put("challenge_id", r.get("challenge_id")).put("data", data).put("score", String.valueOf(score)));
        return new JSONObject().put("Message", "Survey saved successfully.").put("score", String.valueOf(score)).put("template", "");
    }

    /** The survey's questions in order: its own list, or the rows of "survey_questions" that name it. */
    private List<JSONObject> questions(JSONObject survey) throws JSONException {
        JSONArray own = survey.optJSONArray("survey_questions");
        if (own == null) return state.where("survey_questions", q -> q.optString("survey_id").equals(survey.optString("id")));
        List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < own.length(); i++) list.add(own.getJSONObject(i));
        return list;
    }

    // ---- goals and tracking: list "goals" (user_id, metrics_id, goal_name, image, units, initial, goal, start_date, end_date),
    // list "tracking" (user_id, metric_id, added_date, current) ----

    private Object goals(Req r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject goal : userGoals(r)) data.put(new JSONObject(goal.toString()).put("image", Api.image(goal.optString("image"))));
        return new JSONObject().put("success", true).put("data", data);
    }

    private Object trackingList(Req r) throws JSONException {
        JSONArray current = new JSONArray();
        for (JSONObject row : state.where("tracking", t -> t.optString("user_id").equals(r.get("user_id")) && t.optString("added_date").equals(r.get("added_date")))) {
            current.put(new JSONObject().put("metric_id", row.optString("metric_id")).put("current", row.optString("current")));
        }
        return new JSONObject().put("success", true).put("data", new JSONObject().put("current_Data", current));
    }

    private Object saveTracking(Req r) throws JSONException {
        JSONArray values = r.params.optJSONArray("goalMetricsData");
        if (values == null || values.length() == 0) return new JSONObject().put("success", false).put("Message", "Nothing to save.");
        for (int i = 0; i < values.length(); i++) {
            JSONObject value = values.getJSONObject(i);
            String user = value.optString("user_id"), metric = value.optString("metric_id"), date = value.optString("added_date");
            if (state.where("goals", g -> g.optString("user_id").equals(user) && g.optString("metrics_id").equals(metric)).isEmpty()) {
                return new JSONObject().put("success", false).put("Message", "No such goal.");
            }
            if (date.compareTo(today()) > 0) return new JSONObject().put("success", false).put("Message", "You can not track a future day.");
        }
        for (int i = 0; i < values.length(); i++) {
            JSONObject value = values.getJSONObject(i);
            // a goal left empty that day comes as currentvalue:null: nothing to keep
            if (value.isNull("currentvalue")) continue;
            String user = value.optString("user_id"), metric = value.optString("metric_id"), date = value.optString("added_date");
            state.remove("tracking", t -> t.optString("user_id").equals(user) && t.optString("metric_id").equals(metric) && t.optString("added_date").equals(date));
            state.add("tracking", new JSONObject().put("user_id", user).put("metric_id", metric).put("added_date", date).put("current", value.optString("currentvalue")));
        }
        return new JSONObject().put("success", true).put("Message", "Your goals have been updated.");
    }

    private Object summary(Req r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject goal : userGoals(r)) {
            String current = latest(goal);
            double initial = number(goal.optString("initial")), target = number(goal.optString("goal"));
            JSONObject row = new JSONObject().put("type", goal.optString("goal_name")).put("icon", Api.image(goal.optString("image")))
                    .put("units", goal.optString("units")).put("initial", goal.optString("initial")).put("target", goal.optString("goal"))
                    .put("percentage", String.valueOf(percent(number(current) - initial, target - initial)))
                    .put("schedule_percentage", String.valueOf(percent(days(goal.optString("start_date"), today()), days(goal.optString("start_date"), goal.optString("end_date")))));
            data.put(row.put(goal.optString("goal_name").equals("Steps") ? "steps" : "current", current));
        }
        return new JSONObject().put("success", true).put("data", data);
    }

    /** The company's text of the day (list "inspirations": company_id, header, description). */
    private Object filterText(Req r) throws JSONException {
        JSONObject text = state.find("inspirations", "company_id", r.get("company_id"));
        if (text == null) return new JSONObject().put("success", false);
        return new JSONObject().put("success", true).put("Message", new JSONObject().put("id", text.optString("id"))
                .put("header", text.optString("header")).put("description", text.optString("description")));
    }

    private Object bestSteps(Req r) throws JSONException {
        JSONObject best = null;
        for (JSONObject goal : userGoals(r)) {
            if (!goal.optString("goal_name").equals("Steps")) continue;
            for (JSONObject row : tracked(goal)) if (best == null || number(row.optString("current")) > number(best.optString("current"))) best = row;
        }
        if (best == null) return new JSONObject().put("success", false);
        return new JSONObject().put("success", true).put("data", new JSONArray().put(new JSONObject().put("name", "Best steps")
                .put("best_steps", best.optString("current")).put("best_steps_date", best.optString("added_date") + " 00:00:00")));
    }

    /** Per goal: tracked once, half way, goal reached, tracked on seven days. */
    private Object achievements(Req r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject goal : userGoals(r)) {
            List<JSONObject> rows = tracked(goal);
            double done = percent(number(latest(goal)) - number(goal.optString("initial")), number(goal.optString("goal")) - number(goal.optString("initial")));
            data.put(new JSONObject().put("type", goal.optString("goal_name")).put("icon", Api.image(goal.optString("image")))
                    .put("rule1", String.valueOf(!rows.isEmpty())).put("rule1text", "First update")
                    .put("rule2", String.valueOf(done >= 50)).put("rule2text", "Half way")
                    .put("rule3", String.valueOf(done >= 100)).put("rule3text", "Goal reached")
                    .put("rule4", String.valueOf(rows.size() >= 7)).put("rule4text", "Seven days tracked"));
        }
        return new JSONObject().put("success", true).put("data", data);
    }

    private List<JSONObject> userGoals(Req r) throws JSONException {
        return state.where("goals", g -> g.optString("user_id").equals(r.get("user_id")));
    }

    private List<JSONObject> tracked(JSONObject goal) throws JSONException {
        return state.where("tracking", t -> t.optString("user_id").equals(goal.optString("user_id"))
                && t.optString("metric_id").equals(goal.optString("metrics_id")) && t.optString("added_date").compareTo(today()) <= 0);
    }

    /** The value of the latest day tracked, or the goal's starting value. */
    private String latest(JSONObject goal) throws JSONException {
        JSONObject last = null;
        for (JSONObject row : tracked(goal)) if (last == null || row.optString("added_date").compareTo(last.optString("added_date")) > 0) last = row;
        return last == null ? goal.optString("initial") : last.optString("current");
    }

    // ---- profile ----

    private Object updateProfile(Req r) throws JSONException {
        JSONObject user = state.find("users", "id", r.get("userid"));
        if (user == null) return new JSONObject().put("Message", "No such user.");
        if (r.get("fname").trim().isEmpty() || r.get("email").trim().isEmpty()) return new JSONObject().put("Message", "Name and email are required.");
        JSONObject other = new Api(state).userByEmail(r.get("email"));
        if (other != null && other != user) return new JSONObject().put("Message", "This email address is already registered.");
        user.put("email", r.get("email").trim()).put("first_name", r.get("fname")).put("last_name", r.get("lname")).put("dob", r.get("dob"))
                .put("gender", Api.gender(r.get("gender"))).put("mobile", r.get("mobile")).put("phone", r.get("phone"))
                .put("departmentname", r.get("departmentname")).put("jobtitle", r.get("jobtitle"));
        return new JSONObject().put("Message", "Your profile has been successfully updated.").put("userid", user.optString("id"))
                .put("name", user.optString("first_name") + " " + user.optString("last_name"));
    }

    /** Keeps the uploaded picture (list "user_photos": user_id, name, data in Base64). */
    private Object profilePhoto(Req r) throws JSONException {
        if (state.find("users", "id", r.get("user_id")) == null || !r.files.containsKey("image")) {
            return new JSONObject().put("Message", "No picture was uploaded.");
        }
        state.remove("user_photos", p -> p.optString("user_id").equals(r.get("user_id")));
        state.add("user_photos", new JSONObject().put("user_id", r.get("user_id")).put("name", r.get("name"))
                .put("data", Base64.getEncoder().encodeToString(r.files.get("image"))));
        return new JSONObject().put("Message", "Your photo has been uploaded.");
    }

    private Object changePassword(Req r) throws JSONException {
        JSONObject user = state.find("users", "id", r.get("user_id"));
        if (user == null) return new JSONObject().put("Message", "No such user.");
        if (r.get("new_pass").isEmpty()) return new JSONObject().put("Message", "Please enter a new password.");
        user.put("password", r.get("new_pass"));
        return new JSONObject().put("Message", "Your password has been changed successfully!");
    }

    // ---- assessment tools ----

    private Object companyUsers(Req r) throws JSONException {
        JSONArray users = new JSONArray();
        for (JSONObject user : state.where("users", u -> u.optString("company_id").equals(r.get("company_id")))) {
            users.put(new JSONObject().put("id", user.optString("id")).put("name", user.optString("first_name") + " " + user.optString("last_name")));
        }
        return users;
    }

    /** Keeps a manager's assessment of a worker (list "assessments"), with the photo or video. */
    private Object assessment(Req r) throws JSONException {
        JSONObject user = state.find("users", "id", r.get("user_id"));
        if (user == null || !user.optString("company_id").equals(r.get("company_id"))) {
            return new JSONObject().put("Message", "Please choose a user of the company.");
        }
        String part = r.files.containsKey("image") ? "image" : "uploadedFile";
        if (!r.files.containsKey(part)) return new JSONObject().put("Message", "No photo or video was uploaded.");
        state.add("assessments", new JSONObject().put("manager_id", r.get("manager_id")).put("user_id", r.get("user_id"))
                .put("company_id", r.get("company_id")).put("position", r.get("position")).put("notes", r.get("notes"))
                .put("type", r.get("type")).put("file", r.get("name")).put("size", String.valueOf(r.files.get(part).length))
                .put("data", Base64.getEncoder().encodeToString(r.files.get(part))));
        return new JSONObject().put("Message", "The assessment has been sent to " + user.optString("first_name") + ".");
    }

    // ---- My Menu photos and videos of a recipe (list "social_posts", beside the social club's posts: user_id, challenge_id, item_id, text, file, size, created) ----

    private Object addPost(Req r) throws JSONException {
        if (state.find("users", "id", r.get("user_id")) == null) return new JSONObject().put("Message", "Please log in to post.");
        String part = r.files.containsKey("file") ? "file" : null;
        if (part == null && r.get("text").trim().isEmpty()) return new JSONObject().put("Message", "Please add a photo, a video or some text.");
        JSONObject post = state.add("social_posts", new JSONObject().put("user_id", r.get("user_id")).put("challenge_id", r.get("challenge_id"))
                .put("item_id", r.get("item_id")).put("text", r.get("text")).put("file", part == null ? "" : r.get("name"))
                .put("size", part == null ? "0" : String.valueOf(r.files.get(part).length))
                .put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date())));
        return new JSONObject().put("Message", "Post Successfully...").put("post_id", post.optString("id"));
    }

    // ---- small helpers ----

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parse(String text) {
        return (int) number(text);
    }

    /** Part of whole in percent, 0..100 (0 when there is no whole). */
    private static int percent(double part, double whole) {
        if (whole == 0) return 0;
        return (int) Math.max(0, Math.min(100, Math.round(100 * part / whole)));
    }

    private static double days(String from, String to) {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            return (day.parse(to).getTime() - day.parse(from).getTime()) / 86400000.0;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
