// Part of the stand-in backend (see Backend): the endpoints of the gutless club jobs (club home,
// progress, notes, habit tracker answers and scores, meal planner, my menu, steps, shopping list).
package backend;

import backend.Backend.Req;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * register must run after the survey-save route is in the map, because it wraps that handler to
 * add a points page when the survey belongs to a club challenge. Every handler reads and writes
 * State tables, and member() creates a club_members row in the first challenge for a gutless
 * member who has none. A tracker day scores each question in QUESTIONS order. The weight gets
 * weightPoints of its drop below the latest weight in the preceding 119 days: a drop of 0.3 gives
 * 3, 0.7 gives 6 and 1.2 gives 7. weekScores sums seven days per week from the challenge start,
 * for up to ten started weeks. Steps, calories and shopping quantities are summed over date
 * strings, with calories and quantities multiplied by each plan row's multiple.
 */
class ClubApi {
    /** The tracker's questions in the order of the score table's categories (weight first). */
    static final String[] QUESTIONS = {"769", "775", "1252", "1255", "1246", "1253", "1254", "1251", "1247", "774"};
    static final String[] CATEGORIES = {"weight", "water", "plate", "no_food", "fibre_intake", "alcohol_free",
            "ten_thousands_steps", "exercise", "seven_eight_hours_sleep", "non_hungry_score"};

    private final State state;

    ClubApi(State state) {
        this.state = state;
    }

    static void register(State state, Map<String, Backend.Handler> routes) {
        ClubApi api = new ClubApi(state);
        routes.put("/apiv1/gutlessclub/club_new/", api::club);
        routes.put("/apiv1/gutlessclub/progress/", api::progress);
        routes.put("/apiv1/gutlessclub/notes/", api::notes);
        routes.put("/apiv1/gutlessclub/create_note/", api::createNote);
        routes.put("/apiv1/gutlessclub/delete_note_reminder/", r -> {
            state.remove("club_notes", n -> n.optString("id").equals(r.get("note_id")) && n.optString("user_id").equals(r.get("user_id")));
            return new JSONObject().put("success", "true");
        });
        routes.put("/apiv1/surveys/datewise_survey_response/", api::datewiseAnswers);
        routes.put("/apiv1/gutlessclub/tracker_score/", api::trackerScore);
        routes.put("/apiv1/gutlessclub/get_diet_plan/", api::dietPlan);
        routes.put("/apiv1/gutlessclub/save_diet_plan/", api::saveDietPlan);
        routes.put("/apiv1/gutlessclub/meal_items/", api::mealItems);
        routes.put("/apiv1/gutlessclub/menu_list/", api::menuList);
        routes.put("/apiv1/gutlessclub/menu_details/", api::menuDetails);
        routes.put("/apiv1/gutlessclub/menu_post_comment/", r -> {
            if (r.get("comments").trim().isEmpty() || state.find("meal_items", "id", r.get("item_id")) == null) {
                return new JSONObject().put("success", "false");
            }
            state.add("menu_comments", new JSONObject().put("item_id", r.get("item_id")).put("user_id", r.get("user_id"))
                    .put("comments", r.get("comments")).put("created", LocalDate.now().toString()));
            return new JSONObject().put("success", "true");
        });
        routes.put("/apiv1/challenges/challenge_activity/", r -> new JSONArray().put(Api.pick(
                new JSONArray(state.where("challenge_activities", a -> a.optString("challenge_id").equals(r.get("challenge_id")))),
                "id", "challenge_parameter_id", "name", "value")));
        routes.put("/apiv1/challenges/date_wise_steps/", r -> Api.pick(new JSONArray(api.steps(r.get("user_id"), r.get("challenge_id"), r.get("date"))),
                "challenge_parameter_id", "raw_value"));
        routes.put("/apiv1/challenges/submit_challenge_activity/", api::submitSteps);
        routes.put("/apiv1/gutlessclub/user_steps/", r -> {
            JSONObject member = api.member(r.get("user_id"));
            return new JSONObject().put("today_steps", String.valueOf(api.stepsBetween(r.get("user_id"), r.get("challenge_id"), r.get("date"), r.get("date"))))
                    .put("weekly_steps", String.valueOf(api.weekSteps(r.get("user_id"), r.get("challenge_id"), LocalDate.parse(r.get("date")))))
                    .put("device", member == null ? "" : member.optString("device"));
        });
        // The survey save is HubApi's (registered before this class); for the club's tracker survey
        // its answer also carries the club's template: the day's and the week's points.
        Backend.Handler save = routes.get("/apiv1/surveys/save_survey/");
        if (save != null) routes.put("/apiv1/surveys/save_survey/", r -> {
            Object answer = save.handle(r);
            JSONObject challenge = state.find("club_challenges", "survey_id", r.get("survey_id"));
            if (challenge == null || !(answer instanceof JSONObject) || !((JSONObject) answer).optString("Message").contains("saved")) return answer;
            return ((JSONObject) answer).put("template", api.template(r.get("user_id"), challenge, LocalDate.parse(r.get("current_date"))));
        });
        routes.put("/apiv1/gutlessclub/shopping_list/", api::shoppingList);
        routes.put("/apiv1/gutlessclub/shopping_email/", api::shoppingEmail);
    }

    // ---- club home and progress ----

    /** The user's membership row, or null when the user has not joined a club challenge. */
    JSONObject member(String userId) throws JSONException {
        if (state.find("gutless_members", "user_id", userId) == null) return null;
        JSONObject member = state.find("club_members", "user_id", userId);
        // a member whom the club has no details for yet starts in the first challenge, with empty details of their own
        return member != null ? member : state.add("club_members", new JSONObject().put("user_id", userId)
                .put("challenge_id", state.list("club_challenges").getJSONObject(0).optString("id")));
    }

    private Object club(Req r) throws JSONException {
        JSONObject member = member(r.get("user_id"));
        JSONObject challenge = state.find("club_challenges", "id", member == null ? state.list("club_challenges").getJSONObject(0).optString("id") : member.optString("challenge_id"));
        JSONObject answer = new JSONObject().put("registered_user", member == null ? "0" : "1")
                .put("challenge_name", challenge.optString("name")).put("challenge_id", challenge.optString("id"));
        if (member == null) return answer;
        JSONArray top = new JSONArray(), bottom = new JSONArray(), images = new JSONArray();
        for (JSONObject article : state.where("club_articles", a -> a.optString("challenge_id").equals(challenge.optString("id")))) {
            top.put(article.optString("top"));
            bottom.put(article.optString("bottom"));
            images.put(Api.image(article.optString("image")));
        }
        String userId = r.get("user_id");
        return answer.put("future_challenge", LocalDate.parse(challenge.optString("start")).isAfter(LocalDate.now()) ? "1" : "0")
                .put("content", challenge.optString("content")).put("content1", challenge.optString("content1"))
                .put("heading_image", Api.image(challenge.optString("heading"))).put("survey_id", challenge.optString("survey_id"))
                .put("user_access", member.optString("user_access")).put("individual", challenge.optString("individual"))
                .put("leaderboard", challenge.optString("leaderboard"))
                .put("social_badge", String.valueOf(state.where("social_activity", a -> a.optString("owner_id").equals(userId) && a.optString("read").equals("0")).size()))
                .put("total_msg", String.valueOf(state.where("messages", m -> m.optString("to_user").equals(userId) && m.optString("read").equals("0")).size()))
                .put("top_content", top).put("bottom_content", bottom).put("heading_images", images);
    }

    private Object progress(Req r) throws JSONException {
        String userId = r.get("user_id");
        JSONObject member = member(userId);
        if (member == null) return new JSONObject();
        JSONObject challenge = state.find("club_challenges", "id", member.optString("challenge_id"));
        String stepChallenge = challenge.optString("step_challenge_id");
        LocalDate start = LocalDate.parse(challenge.optString("start")), today = LocalDate.now();
        int weeks = Integer.parseInt(challenge.optString("weeks"));
        long days = weeks * 7L, gone = Math.max(0, Math.min(days, ChronoUnit.DAYS.between(start, today)));
        // weight progress: the share of the way from the start weight to the goal weight
        String latest = latestWeight(userId, challenge.optString("survey_id"), today.plusDays(1));
        String from = member.optString("start_weight"), goal = member.optString("goal_weight");
        long progress = latest.isEmpty() || from.isEmpty() || goal.isEmpty() ? 0 : Math.round(Math.max(0, Math.min(100,
                (Double.parseDouble(from) - Double.parseDouble(latest)) * 100 / (Double.parseDouble(from) - Double.parseDouble(goal)))));
        JSONArray weekData = new JSONArray();
        Map<String, List<String>> scores = weekScores(userId, challenge);
        for (int w = 0; w < 10; w++) weekData.put(w < scores.get("week_total").size() ? scores.get("week_total").get(w) : "");
        // calories: the planned intake per day of the last week (under the day's bmr, and over it) and the bmr line
        JSONArray under = new JSONArray(), bmrs = new JSONArray();
        // without a known daily need (bmr), all that is planned stands under no line
        String bmr = member.optString("bmr");
        int need = bmr.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(bmr);
        for (LocalDate day = today.minusDays(6); !day.isAfter(today); day = day.plusDays(1)) {
            int eaten = planCalories(userId, day.toString());
            under.put(new JSONObject().put("date", day.getDayOfMonth() + "/" + day.getMonthValue())
                    .put("value", eaten == 0 ? "" : String.valueOf(Math.min(eaten, need))).put("over", String.valueOf(Math.max(0, eaten - need))));
            bmrs.put(new JSONObject().put("value", bmr));
        }
        return new JSONObject().put("active_steps", stepChallenge.isEmpty() ? "0" : "1").put("step_challenge_id", stepChallenge)
                .put("today_steps", String.valueOf(stepsBetween(userId, stepChallenge, today.toString(), today.toString())))
                .put("daily_goal", challenge.optString("daily_goal"))
                .put("weekly_steps", String.valueOf(weekSteps(userId, stepChallenge, today)))
                .put("weekly_goal", challenge.optString("weekly_goal")).put("progress", progress + "%")
                .put("weight_metric_id", challenge.optString("weight_metric_id")).put("time_remaining", ((days - gone) * 100 / days) + "%")
                .put("view_all_score", challenge.optString("view_all_score")).put("content", "<p>Calories planned per day against your daily need (" + (bmr.isEmpty() ? "not set yet" : bmr) + ").</p>")
                .put("weekly_steps_metric_id", challenge.optString("weekly_steps_metric_id"))
                .put("steps_metric_id", challenge.optString("steps_metric_id"))
                .put("week_data", weekData).put("under", under).put("bmrs", bmrs);
    }

    // ---- notes and reminders ----

    private Object notes(Req r) throws JSONException {
        JSONArray notes = new JSONArray(), reminders = new JSONArray();
        for (JSONObject note : state.where("club_notes", n -> n.optString("user_id").equals(r.get("user_id")))) {
            if (note.optString("type").equals("reminder")) reminders.put(Api.pick(new JSONArray().put(note), "id", "note", "reminder_at").get(0));
            else notes.put(Api.pick(new JSONArray().put(note), "id", "note").get(0));
        }
        return new JSONObject().put("notes", notes).put("reminder", reminders);
    }

    private Object createNote(Req r) throws JSONException {
        // the app URL-encodes the note and the time into its JSON text
        String note = decode(r.get("note")), at = decode(r.get("reminder_at"));
        if (note.trim().isEmpty()) return new JSONObject().put("success", "");
        state.add("club_notes", new JSONObject().put("user_id", r.get("user_id")).put("challenge_id", r.get("challenge_id"))
                .put("type", r.get("type").equals("reminder") ? "reminder" : "note").put("note", note)
                .put("reminder_at", at.equals("0") ? "" : at));
        return new JSONObject().put("success", r.get("type").equals("reminder") ? "Reminder saved." : "Note saved.");
    }

    // ---- habit tracker: the answers that the survey save keeps (HubApi), read per day ----

    /** The user's answers to the survey on that day, as the survey save keeps them: question id to answer text. */
    Map<String, String> answers(String userId, String surveyId, String date) throws JSONException {
        Map<String, String> answers = new LinkedHashMap<>();
        for (JSONObject row : state.where("survey_answers", a -> a.optString("user_id").equals(userId)
                && a.optString("survey_id").equals(surveyId) && a.optString("date").equals(date))) {
            JSONArray data = row.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject answer = data.getJSONObject(i);
                JSONArray chosen = answer.optJSONArray("answer");
                answers.put(answer.optString("questionid"), chosen != null ? chosen.optString(0) : answer.optString("answer"));
            }
        }
        return answers;
    }

    /** The last weight the user gave before that day, or "". */
    String latestWeight(String userId, String surveyId, LocalDate before) throws JSONException {
        String weight = "";
        for (LocalDate day = before.minusDays(1); day.isAfter(before.minusDays(120)) && weight.isEmpty(); day = day.minusDays(1)) {
            String answer = answers(userId, surveyId, day.toString()).get("769");
            if (answer != null) weight = answer;
        }
        return weight;
    }

    private Object datewiseAnswers(Req r) throws JSONException {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, String> answer : answers(r.get("user_id"), r.get("survey_id"), r.get("date")).entrySet()) {
            String score = answer.getKey().equals("769") ? "" : String.format(java.util.Locale.US, "%.2f", Double.parseDouble(answer.getValue()));
            data.put(new JSONObject().put("question_id", answer.getKey()).put("answer", answer.getValue()).put("score", score));
        }
        return new JSONObject().put("weight", latestWeight(r.get("user_id"), r.get("survey_id"), LocalDate.parse(r.get("date")))).put("data", data);
    }

    /** Points for a weight drop, as the tracker counts them. */
    static int weightPoints(double drop) {
        if (drop <= 0) return 0;
        if (drop >= 1) return 7;
        if (drop > 0.5) return 6;
        return (int) Math.ceil(drop * 10 - 1e-9);
    }

    /** The day's points per tracker question (weight first): the habits' answers, and the weight's drop as points. */
    int[] dayPoints(String userId, String survey, LocalDate day) throws JSONException {
        Map<String, String> answers = answers(userId, survey, day.toString());
        int[] points = new int[QUESTIONS.length];
        for (int q = 0; q < QUESTIONS.length; q++) {
            String answer = answers.get(QUESTIONS[q]);
            if (answer == null || answer.isEmpty()) continue;
            if (q > 0) points[q] = (int) Double.parseDouble(answer);
            else {
                String before = latestWeight(userId, survey, day);
                if (!before.isEmpty()) points[q] = weightPoints(Double.parseDouble(before) - Double.parseDouble(answer));
            }
        }
        return points;
    }

    /** Each category's score per week of the challenge so far (week_total last), up to ten weeks. */
    Map<String, List<String>> weekScores(String userId, JSONObject challenge) throws JSONException {
        Map<String, List<String>> scores = new LinkedHashMap<>();
        for (String category : CATEGORIES) scores.put(category, new ArrayList<>());
        scores.put("week_total", new ArrayList<>());
        LocalDate start = LocalDate.parse(challenge.optString("start")), today = LocalDate.now();
        for (int week = 0; week < 10 && !start.plusWeeks(week).isAfter(today); week++) {
            int[] sums = new int[QUESTIONS.length];
            for (int d = 0; d < 7; d++) {
                int[] points = dayPoints(userId, challenge.optString("survey_id"), start.plusWeeks(week).plusDays(d));
                for (int q = 0; q < QUESTIONS.length; q++) sums[q] += points[q];
            }
            int total = 0;
            for (int q = 0; q < QUESTIONS.length; q++) {
                scores.get(CATEGORIES[q]).add(String.valueOf(sums[q]));
                total += sums[q];
            }
            scores.get("week_total").add(String.valueOf(total));
        }
        return scores;
    }

    /** The page shown after the tracker's save: that day's points and its week's total. */
    String template(String userId, JSONObject challenge, LocalDate day) throws JSONException {
        int points = 0;
        for (int p : dayPoints(userId, challenge.optString("survey_id"), day)) points += p;
        int week = (int) (ChronoUnit.DAYS.between(LocalDate.parse(challenge.optString("start")), day) / 7);
        List<String> totals = weekScores(userId, challenge).get("week_total");
        String weekTotal = week >= 0 && week < totals.size() ? totals.get(week) : String.valueOf(points);
        return Api.html("Entry saved", "<p>Points for " + day + ": " + points + "</p><p>Week " + (week + 1) + " so far: " + weekTotal + "</p>");
    }

    private Object trackerScore(Req r) throws JSONException {
        JSONObject challenge = state.find("club_challenges", "id", r.get("challenge_id"));
        if (challenge == null) return new JSONObject();
        JSONObject answer = new JSONObject();
        for (Map.Entry<String, List<String>> category : weekScores(r.get("user_id"), challenge).entrySet()) {
            JSONArray weeks = new JSONArray();
            for (String score : category.getValue()) weeks.put(new JSONObject().put("score", score));
            answer.put(category.getKey(), new JSONObject().put("weeks_datas", weeks));
        }
        return answer;
    }

    // ---- meal planner and meal items ----

    int planCalories(String userId, String date) throws JSONException {
        int sum = 0;
        for (JSONObject row : state.where("diet_plans", p -> p.optString("user_id").equals(userId) && p.optString("date").equals(date))) {
            JSONObject item = state.find("meal_items", "id", row.optString("item_id"));
            if (item != null) sum += Integer.parseInt(item.optString("calories")) * Integer.parseInt(row.optString("multiple"));
        }
        return sum;
    }

    private Object dietPlan(Req r) throws JSONException {
        String userId = r.get("user_id");
        JSONObject member = member(userId);
        java.util.Set<String> days = new java.util.TreeSet<>();
        for (JSONObject row : state.where("diet_plans", p -> p.optString("user_id").equals(userId))) days.add(row.optString("date"));
        JSONObject options = new JSONObject();
        JSONArray all = state.list("meal_options");
        for (int i = 0; i < all.length(); i++) {
            JSONObject option = all.getJSONObject(i);
            JSONArray selected = new JSONArray();
            for (JSONObject row : state.where("diet_plans", p -> p.optString("user_id").equals(userId)
                    && p.optString("date").equals(r.get("date")) && p.optString("option_id").equals(option.optString("id")))) {
                JSONObject item = state.find("meal_items", "id", row.optString("item_id"));
                if (item == null) continue;
                selected.put(new JSONObject().put("id", item.optString("id")).put("name", item.optString("name"))
                        .put("calories", item.optString("calories")).put("multiple", row.optString("multiple")).put("meal_id", row.optString("id")));
            }
            options.put(option.optString("name"), new JSONObject().put("option_id", option.optString("id")).put("selected_values", selected));
        }
        return new JSONObject().put("bmr", member == null ? "" : member.optString("bmr")).put("quick_plan", new JSONArray(days)).put("options", options);
    }

    private Object saveDietPlan(Req r) throws JSONException {
        String userId = r.get("user_id"), date = r.get("date");
        JSONArray rows = r.params.optJSONArray("save_data");
        if (date.isEmpty() || rows == null) return new JSONObject().put("success", "false");
        state.remove("diet_plans", p -> p.optString("user_id").equals(userId) && p.optString("date").equals(date));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            state.add("diet_plans", new JSONObject().put("user_id", userId).put("date", date).put("option_id", row.optString("option_id"))
                    .put("item_id", row.optString("item_id")).put("multiple", row.optString("multiple")));
        }
        return new JSONObject().put("success", "true");
    }

    static final String[] ITEM_KEYS = {"id", "name", "created", "description", "servings", "duration", "difficulty", "nutrition",
            "calories", "protein", "fat_total", "fat_saturated", "carbohydrates", "sodium", "sugars", "dietary_fibre"};

    JSONObject item(JSONObject row, String... more) throws JSONException {
        JSONObject item = new JSONObject();
        for (String key : ITEM_KEYS) item.put(key, row.optString(key));
        for (String key : more) item.put(key, row.optString(key));
        return item.put("image_name", Api.image(row.optString("image_name")));
    }

    private Object mealItems(Req r) throws JSONException {
        String key = decode(r.get("search_key")).toLowerCase();
        JSONArray items = new JSONArray();
        List<String> recent = new ArrayList<>();
        for (JSONObject row : state.where("diet_plans", p -> p.optString("user_id").equals(r.get("user_id")))) recent.add(row.optString("item_id"));
        for (JSONObject row : state.where("meal_items", m -> m.optString("option_id").equals(r.get("option_id")))) {
            if (r.get("section").equals("recent") && !recent.contains(row.optString("id"))) continue;
            if (!row.optString("name").toLowerCase().contains(key)) continue;
            items.put(item(row));
        }
        return new JSONObject().put("items", items);
    }

    private Object menuList(Req r) throws JSONException {
        String key = decode(r.get("search_key")).toLowerCase();
        int page = Math.max(1, Integer.parseInt(r.get("limit").isEmpty() ? "1" : r.get("limit")));
        List<JSONObject> found = state.where("meal_items", m -> m.optString("name").toLowerCase().contains(key));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
            items.put(item(found.get(i), "campaign_id"));
        }
        return new JSONObject().put("items", items);
    }

    private Object menuDetails(Req r) throws JSONException {
        JSONObject row = state.find("meal_items", "id", r.get("item_id"));
        if (row == null) return new JSONObject();
        if (!r.get("climit").isEmpty()) {
            int page = Integer.parseInt(r.get("climit"));
            List<JSONObject> all = state.where("menu_comments", c -> c.optString("item_id").equals(r.get("item_id")));
            JSONArray comments = new JSONArray();
            for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
                JSONObject comment = all.get(i);
                JSONObject user = state.find("users", "id", comment.optString("user_id"));
                comments.put(new JSONObject().put("id", comment.optString("id")).put("comments", comment.optString("comments"))
                        .put("item_id", comment.optString("item_id")).put("created", comment.optString("created"))
                        .put("name", user == null ? "" : user.optString("first_name") + " " + user.optString("last_name"))
                        .put("image", Api.image("user_" + comment.optString("user_id"))));
            }
            return new JSONObject().put("menu_item_comments", comments);
        }
        JSONArray posts = new JSONArray();
        // the recipe photos that users uploaded (kept by HubApi's post upload in "social_posts")
        for (JSONObject post : state.where("social_posts", p -> p.optString("item_id").equals(r.get("item_id")) && !p.optString("file").isEmpty())) {
            JSONObject user = state.find("users", "id", post.optString("user_id"));
            JSONObject company = user == null ? null : state.find("companies", "id", user.optString("company_id"));
            posts.put(new JSONObject().put("url", Api.image("post_file_" + post.optString("id"))).put("overlay_type", "image").put("item_name", row.optString("name"))
                    .put("username", user == null ? "" : user.optString("first_name") + " " + user.optString("last_name"))
                    .put("company_name", company == null ? "" : company.optString("name")));
        }
        return item(row, "campaign_id").put("video", row.optString("video")).put("ingredients", row.optJSONArray("ingredients"))
                .put("methods", row.optJSONArray("methods")).put("posts", posts);
    }

    // ---- steps ----

    List<JSONObject> steps(String userId, String challengeId, String date) throws JSONException {
        return state.where("challenge_steps", s -> s.optString("user_id").equals(userId) && s.optString("challenge_id").equals(challengeId)
                && s.optString("date").equals(date));
    }

    int stepsBetween(String userId, String challengeId, String from, String to) throws JSONException {
        int sum = 0;
        for (JSONObject row : state.where("challenge_steps", s -> s.optString("user_id").equals(userId) && s.optString("challenge_id").equals(challengeId)
                && s.optString("date").compareTo(from) >= 0 && s.optString("date").compareTo(to) <= 0)) {
            sum += Integer.parseInt(row.optString("raw_value"));
        }
        return sum;
    }

    /** Steps from the week's Monday to that day. */
    int weekSteps(String userId, String challengeId, LocalDate day) throws JSONException {
        return stepsBetween(userId, challengeId, day.minusDays(day.getDayOfWeek().getValue() - 1).toString(), day.toString());
    }

    private Object submitSteps(Req r) throws JSONException {
        String userId = r.get("user_id"), challengeId = r.get("challenge_id"), date = r.get("date");
        String[] other = r.get("otheractivity").split("=");
        String parameter = other[0], value = other.length > 1 ? other[1] : r.get("total_steps");
        if (!value.matches("\\d+")) return new JSONObject().put("total_steps", "").put("Message", "Steps must be a whole number.");
        // the day's figure for that activity is replaced by the one sent
        state.remove("challenge_steps", s -> s.optString("user_id").equals(userId) && s.optString("challenge_id").equals(challengeId)
                && s.optString("date").equals(date) && s.optString("challenge_parameter_id").equals(parameter));
        state.add("challenge_steps", new JSONObject().put("user_id", userId).put("challenge_id", challengeId).put("date", date)
                .put("challenge_parameter_id", parameter).put("raw_value", value).put("total_steps", value));
        return new JSONObject().put("total_steps", String.valueOf(stepsBetween(userId, challengeId, date, date)));
    }

    // ---- shopping list ----

    /** The ingredients of every planned meal in the date range, summed per name and measure. */
    JSONArray shopping(String userId, String from, String to) throws JSONException {
        Map<String, double[]> totals = new LinkedHashMap<>();
        for (JSONObject row : state.where("diet_plans", p -> p.optString("user_id").equals(userId)
                && p.optString("date").compareTo(from) >= 0 && p.optString("date").compareTo(to) <= 0)) {
            JSONObject item = state.find("meal_items", "id", row.optString("item_id"));
            JSONArray needs = item == null ? null : item.optJSONArray("shopping");
            for (int i = 0; needs != null && i < needs.length(); i++) {
                JSONObject need = needs.getJSONObject(i);
                totals.computeIfAbsent(need.optString("name") + "|" + need.optString("measure"), k -> new double[1])[0] +=
                        Double.parseDouble(need.optString("quantity")) * Integer.parseInt(row.optString("multiple"));
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, double[]> total : totals.entrySet()) {
            String[] key = total.getKey().split("\\|", -1);
            double q = total.getValue()[0];
            list.put(new JSONObject().put("name", key[0]).put("measure", key[1])
                    .put("quantity", q == Math.rint(q) ? String.valueOf((long) q) : String.valueOf(q)));
        }
        return list;
    }

    private Object shoppingList(Req r) throws JSONException {
        return shopping(r.get("user_id"), r.get("start_date"), r.get("end_date"));
    }

    private Object shoppingEmail(Req r) throws JSONException {
        if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new JSONObject().put("message", "Please enter a valid email address.");
        }
        JSONArray list = shopping(r.get("user_id"), r.get("start_date"), r.get("end_date"));
        state.add("club_emails", new JSONObject().put("to", r.get("email")).put("subject", "Shopping list " + r.get("start_date") + " - " + r.get("end_date"))
                .put("items", list));
        return new JSONObject().put("message", "The shopping list has been sent to " + r.get("email") + ".");
    }

    static String decode(String text) {
        return java.net.URLDecoder.decode(text, java.nio.charset.StandardCharsets.UTF_8);
    }
}
