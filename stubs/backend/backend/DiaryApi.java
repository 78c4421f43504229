// Part of the stand-in backend (see Backend): the endpoints of the health summary, food diary and stress diary jobs.
package backend;

import backend.Backend.Req;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class DiaryApi {
    private final State state;

    private DiaryApi(State state) {
        this.state = state;
    }

    static void register(State state, Map<String, Backend.Handler> routes) {
        DiaryApi api = new DiaryApi(state);
        routes.put("/apiv1/healthsummary/summary_list/", api::summaryList);
        routes.put("/apiv1/healthsummary/metric_list/", api::metricList);
        routes.put("/apiv1/healthsummary/metric_save/", api::metricSave);
        routes.put("/apiv1/healthsummary/summary_chart/", api::summaryChart);
        routes.put("/apiv1/fooddiary/meals/", r -> api.options(FOOD, "meal", "food_meals"));
        routes.put("/apiv1/fooddiary/rating_chart/", api::foodRatingChart);
        routes.put("/apiv1/fooddiary/satisfaction_chart/", api::foodSatisfaction);
        routes.put("/apiv1/stressdiary/stress_event/", r -> api.options(STRESS, "event", "stress_events"));
        routes.put("/apiv1/stressdiary/stress_track/", api::stressTrack);
        routes.put("/apiv1/stressdiary/mood_map/", api::moodMap);
    }

    // ---- health summary ----

    /** The six categories with their metrics, and the user's four chosen metrics in their order. */
    private Object summaryList(Req r) throws JSONException {
        JSONArray categories = new JSONArray();
        JSONArray all = state.list("hs_categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject category = all.getJSONObject(i);
            JSONArray metrics = new JSONArray();
            for (JSONObject metric : state.where("hs_metrics", m -> m.optString("category_id").equals(category.optString("id")))) {
                metrics.put(new JSONObject().put("id", metric.optString("id")).put("name", metric.optString("name"))
                        .put("icon", Api.image("hs_metric_" + metric.optString("id"))).put("image_name", metric.optString("image_name")));
            }
            categories.put(new JSONObject().put("id", category.optString("id")).put("name", category.optString("name"))
                    .put("description", category.optString("description")).put("icon", Api.image("hs_category_" + category.optString("id")))
                    .put("metrics", metrics));
        }
        JSONArray selected = new JSONArray();
        List<JSONObject> choices = chosen(r.get("user_id"));
        // a user who has never chosen gets the first four metrics, the server's default
        for (int i = 0, none = choices.isEmpty() && state.find("users", "id", r.get("user_id")) != null ? 4 : 0; i < none; i++) {
            choices.add(new JSONObject().put("id", "").put("user_id", r.get("user_id")).put("metric_id", state.list("hs_metrics").getJSONObject(i).optString("id")));
        }
        for (JSONObject choice : choices) {
            JSONObject metric = state.find("hs_metrics", "id", choice.optString("metric_id"));
            selected.put(new JSONObject().put("id", choice.optString("id")).put("user_id", choice.optString("user_id"))
                    .put("metric_id", metric.optString("id")).put("icon", Api.image("hs_metric_" + metric.optString("id")))
                    .put("name", metric.optString("name")).put("color", metric.optString("color"))
                    .put("image_name", metric.optString("image_name")));
        }
        return new JSONObject().put("app_background_images", Api.image("hs_background"))
                .put("health_category", categories).put("selected_metric", selected);
    }

    private List<JSONObject> chosen(String userId) throws JSONException {
        List<String> known = new ArrayList<>();
        for (JSONObject metric : state.where("hs_metrics", m -> true)) known.add(metric.optString("id"));
        List<JSONObject> rows = state.where("hs_selected", s -> s.optString("user_id").equals(userId)
                && known.contains(s.optString("metric_id")));
        rows.sort((a, b) -> Integer.parseInt(a.optString("position")) - Integer.parseInt(b.optString("position")));
        return rows;
    }

    private Object metricList(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = state.list("hs_metrics");
        for (int i = 0; i < all.length(); i++) {
            String id = all.getJSONObject(i).optString("id");
            out.put(new JSONObject().put("id", id).put("name", all.getJSONObject(i).optString("name"))
                    .put("icon", Api.image("hs_metric_" + id)));
        }
        return new JSONObject().put("data", out);
    }

    /** metrics_list "12-1,7-2,3-3,9-4" (metric id - position) replaces the user's four choices. */
    private Object metricSave(Req r) throws JSONException {
        String userId = r.get("user_id");
        List<String[]> pairs = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (String pair : r.get("metrics_list").split(",")) {
            String[] parts = pair.trim().split("-");
            if (parts.length != 2 || state.find("hs_metrics", "id", parts[0]) == null || ids.contains(parts[0])) {
                return new JSONObject().put("success", "false");
            }
            ids.add(parts[0]);
            pairs.add(parts);
        }
        if (pairs.size() != 4 || state.find("users", "id", userId) == null) {
            return new JSONObject().put("success", "false");
        }
        state.remove("hs_selected", s -> s.optString("user_id").equals(userId));
        for (String[] pair : pairs) {
            state.add("hs_selected", new JSONObject().put("user_id", userId).put("metric_id", pair[0]).put("position", pair[1]));
        }
        return new JSONObject().put("success", "true");
    }

    /** The user's readings of one metric, oldest first, with the target and the figures drawn from them. */
    private Object summaryChart(Req r) throws JSONException {
        JSONObject metric = state.find("hs_metrics", "id", r.get("metric_id"));
        if (metric == null) {
            return new JSONObject().put("other_data", new JSONObject());
        }
        List<JSONObject> readings = state.where("hs_readings", v -> v.optString("user_id").equals(r.get("user_id"))
                && v.optString("metric_id").equals(metric.optString("id")));
        String goal = clubMetric(r.get("user_id"), metric.optString("id"), readings);
        if (goal == null) goal = metric.optString("target");
        readings.sort((a, b) -> a.optString("created").compareTo(b.optString("created")));
        JSONArray data = new JSONArray();
        double target = goal.isEmpty() ? 0 : Double.parseDouble(goal), sum = 0, best = 0;
        for (JSONObject reading : readings) {
            double value = Double.parseDouble(reading.optString("value"));
            sum += value;
            // the best result is the reading nearest the target
            best = data.length() == 0 || Math.abs(value - target) < Math.abs(best - target) ? value : best;
            data.put(new JSONObject().put("metrics_name", metric.optString("name")).put("created", reading.optString("created"))
                    .put("value", value).put("color", metric.optString("color")));
        }
        JSONObject other = new JSONObject().put("target", goal);
        if (readings.isEmpty()) {
            other.put("current_score", "").put("date", "").put("best_data", "").put("percentage", "").put("avg", "");
        } else {
            JSONObject last = readings.get(readings.size() - 1);
            double current = Double.parseDouble(last.optString("value"));
            other.put("current_score", number(current)).put("date", last.optString("created")).put("best_data", number(best))
                    .put("percentage", goal.isEmpty() ? "" : Math.round(current * 100 / target) + "%")
                    .put("avg", number(Math.round(sum * 10 / readings.size()) / 10.0));
        }
        return new JSONObject().put("other_data", other)
                .put("description", new JSONObject().put("description", metric.optString("description"))).put("data", data);
    }

    /**
     * A metric that a club challenge names (weight_metric_id, steps_metric_id,
     * weekly_steps_metric_id) reads the club's own records into the readings: the habit tracker's
     * weights, or the steps per day or per week (from Monday). Answers its target (the member's
     * goal weight, the challenge's daily or weekly goal), or null for any other metric.
     */
    private String clubMetric(String userId, String metricId, List<JSONObject> readings) throws JSONException {
        ClubApi club = new ClubApi(state);
        for (JSONObject challenge : state.where("club_challenges", c -> true)) {
            String survey = challenge.optString("survey_id"), steps = challenge.optString("step_challenge_id");
            boolean weight = metricId.equals(challenge.optString("weight_metric_id")), weekly = metricId.equals(challenge.optString("weekly_steps_metric_id"));
            if (!weight && !weekly && !metricId.equals(challenge.optString("steps_metric_id"))) continue;
            Map<String, String> values = new TreeMap<>();
            if (weight) {
                for (JSONObject row : state.where("survey_answers", a -> a.optString("user_id").equals(userId) && a.optString("survey_id").equals(survey))) {
                    String kg = club.answers(userId, survey, row.optString("date")).get(ClubApi.QUESTIONS[0]);
                    if (kg != null && !kg.isEmpty()) values.put(row.optString("date"), kg);
                }
            } else {
                for (JSONObject row : state.where("challenge_steps", a -> a.optString("user_id").equals(userId) && a.optString("challenge_id").equals(steps))) {
                    LocalDate day = LocalDate.parse(row.optString("date")), from = weekly ? day.minusDays(day.getDayOfWeek().getValue() - 1) : day;
                    values.put(from.toString(), String.valueOf(club.stepsBetween(userId, steps, from.toString(), (weekly ? from.plusDays(6) : day).toString())));
                }
            }
            for (Map.Entry<String, String> value : values.entrySet()) {
                readings.add(new JSONObject().put("value", value.getValue()).put("created", value.getKey()));
            }
            JSONObject member = state.find("club_members", "user_id", userId);
            return weight ? (member == null ? "" : member.optString("goal_weight")) : challenge.optString(weekly ? "weekly_goal" : "daily_goal");
        }
        return null;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    // ---- food and stress diaries: read from the answers that SAVE_SURVEY keeps (HubApi, list "survey_answers")
    // to the diary surveys; each question feeds the entry field that its label names ----

    private static final String FOOD = "129", NINETY_MINUTES = "130", STRESS = "133";

    /**
     * The options of the diary question whose label names the field (meal, event), as [{id,name}];
     * the seed's list when the survey has no such question.
     */
    private Object options(String surveyId, String field, String otherwise) throws JSONException {
        JSONObject question = question(surveyId, field);
        return Api.pick(question == null ? state.list(otherwise) : question.getJSONArray("options"), "id", "name");
    }

    private JSONObject question(String surveyId, String field) throws JSONException {
        for (JSONObject question : state.where("survey_questions", q -> q.optString("survey_id").equals(surveyId))) {
            if (question.optString("label").toLowerCase().matches(".*(" + FIELDS.get(field) + ").*")) return question;
        }
        return null;
    }

    private static final Map<String, String> FIELDS = Map.of("meal", "meal", "group", "group|kind of food", "size", "size|portion",
            "appetite", "appetite|hungry|satisf", "energy", "energy|vital", "thoughts", "thought|clear|mind|focus",
            "event", "event|made you", "cause", "cause|made you", "symptoms", "symptom|feel", "coping", "cop|help");

    /**
     * One diary entry per saved answer of the user to the survey, dated from from_date to to_date
     * (either may be ""), oldest first: time (unix seconds, noon UTC of the day), the chosen option
     * ids by field (key "<field>_id"), the answers' text by field, and value, the percentage of the
     * highest score its answers could reach, with per question shares in "graph".
     */
    private List<JSONObject> entries(String surveyId, Req r) throws JSONException {
        List<JSONObject> saved = state.where("survey_answers", a -> a.optString("user_id").equals(r.get("user_id"))
                && a.optString("survey_id").equals(surveyId)
                && (r.get("from_date").isEmpty() || a.optString("date").compareTo(r.get("from_date")) >= 0)
                && (r.get("to_date").isEmpty() || a.optString("date").compareTo(r.get("to_date")) <= 0));
        saved.sort((a, b) -> a.optString("date").compareTo(b.optString("date")));
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject answers : saved) {
            JSONObject entry = new JSONObject().put("date", answers.optString("date"))
                    .put("time", java.time.LocalDate.parse(answers.optString("date")).toEpochDay() * 86400 + 43200);
            for (String field : FIELDS.keySet()) entry.put(field, "");
            JSONArray graph = new JSONArray();
            int score = 0, best = 0;
            JSONArray data = new JSONArray(answers.optString("data"));
            for (int i = 0; i < data.length(); i++) {
                JSONObject question = state.find("survey_questions", "id", data.getJSONObject(i).optString("questionid"));
                if (question == null) continue;
                JSONArray chosen = data.getJSONObject(i).optJSONArray("answer");
                JSONArray options = question.optJSONArray("options");
                List<String> names = new ArrayList<>();
                int got = 0, top = 0;
                for (int j = 0; options != null && j < options.length(); j++) {
                    JSONObject option = options.getJSONObject(j);
                    int points = Integer.parseInt(option.optString("score", "0"));
                    top = question.optString("question_type").equals("multiple") ? top + points : Math.max(top, points);
                    for (int k = 0; chosen != null && k < chosen.length(); k++) {
                        if (option.optString("id").equals(chosen.optString(k))) {
                            names.add(option.optString("name"));
                            got += points;
                            entry.put("option_" + question.optString("id"), option.optString("id"));
                        }
                    }
                }
                if (options == null || options.length() == 0) {
                    for (int k = 0; chosen != null && k < chosen.length(); k++) names.add(chosen.optString(k));
                } else if (top > 0) {
                    score += got;
                    best += top;
                    graph.put(new JSONObject().put("name", String.join(", ", names)).put("value", String.valueOf(got * 100 / top)));
                }
                for (Map.Entry<String, String> field : FIELDS.entrySet()) {
                    if (question.optString("label").toLowerCase().matches(".*(" + field.getValue() + ").*") && entry.optString(field.getKey()).isEmpty()) {
                        entry.put(field.getKey(), String.join(", ", names)).put(field.getKey() + "_id", entry.optString("option_" + question.optString("id")));
                        if (top > 0) entry.put(field.getKey() + "_share", String.valueOf(got * 100 / top));
                    }
                }
            }
            entries.add(entry.put("value", String.valueOf(best == 0 ? 0 : score * 100 / best)).put("graph", graph));
        }
        return entries;
    }

    /** Entries arranged as the diary pages read them: {"<year>":[[],[January's],...,[December's]]}, newest year first. */
    private static JSONObject byMonth(List<JSONObject> entries, String... keys) throws JSONException {
        JSONObject years = new JSONObject();
        for (int i = entries.size() - 1; i >= 0; i--) {
            String year = entries.get(i).getString("date").substring(0, 4);
            if (!years.has(year)) {
                JSONArray months = new JSONArray();
                for (int m = 0; m <= 12; m++) months.put(new JSONArray());
                years.put(year, months);
            }
        }
        for (JSONObject entry : entries) {
            String date = entry.getString("date");
            JSONObject row = new JSONObject();
            for (String key : keys) row.put(key, entry.get(key));
            years.getJSONArray(date.substring(0, 4)).getJSONArray(Integer.parseInt(date.substring(5, 7))).put(row);
        }
        return years;
    }

    private Object foodRatingChart(Req r) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject entry : entries(FOOD, r)) {
            if (r.get("meal").isEmpty() || entry.optString("meal_id").equals(r.get("meal"))) entries.add(entry.put("rating", entry.get("value")).put("image", ""));
        }
        return byMonth(entries, "time", "image", "meal", "group", "size", "rating", "value", "appetite", "energy", "thoughts", "graph");
    }

    /** The 90-minute entries' average appetite, energy and thoughts shares (an entry's value where it has no such question). */
    private Object foodSatisfaction(Req r) throws JSONException {
        List<JSONObject> entries = entries(NINETY_MINUTES, r);
        JSONObject answer = new JSONObject();
        String[][] gauges = {{"Satisfaction", "appetite"}, {"Vitality", "energy"}, {"Clarity", "thoughts"}};
        for (String[] gauge : gauges) {
            int sum = 0;
            for (JSONObject entry : entries) sum += Integer.parseInt(entry.optString(gauge[1] + "_share", entry.optString("value")));
            answer.put(gauge[0], entries.isEmpty() ? 0 : sum / entries.size());
        }
        return answer;
    }

    private Object stressTrack(Req r) throws JSONException {
        JSONArray track = new JSONArray();
        for (JSONObject entry : entries(STRESS, r)) {
            if (r.get("event").isEmpty() || entry.optString("event_id").equals(r.get("event"))) {
                track.put(new JSONObject().put("time", entry.get("time")).put("event", entry.get("event")).put("cause", entry.get("cause"))
                        .put("symptoms", entry.get("symptoms")).put("coping", entry.get("coping")).put("value", entry.get("value")));
            }
        }
        return new JSONObject().put("stress_track", track);
    }

    /** Every stress entry with its mood 1 (least stress) to 12 (most), and the moods' names. */
    private Object moodMap(Req r) throws JSONException {
        List<JSONObject> entries = entries(STRESS, r);
        for (JSONObject entry : entries) entry.put("value", String.valueOf(1 + Integer.parseInt(entry.getString("value")) * 11 / 100));
        return new JSONObject().put("stress_track", byMonth(entries, "time", "event", "cause", "symptoms", "coping", "value"))
                .put("emotions", state.list("stress_emotions"));
    }
}
