// Part of the stand-in backend (see Backend): the endpoints of the walking challenge and exercise planner jobs.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class WalkApi {
    /** The habit rows of the weekly overview, in the order of the survey's questions after the steps question. */
    static final String[] HABITS = {"water", "sleep_last_night", "fruit_consume", "vegetables_consume", "intensity_exercise", "non_hungry_score"};

    static void register(State state, Map<String, Backend.Handler> routes) {
        String api = "/apiv1/hydrawalk/";
        routes.put(api + "tracker_score/", r -> trackerScore(state, r));
        // The day's answers (ClubApi) scored as the walking challenge's habit tracker reads them:
        // each answer is an option id worth its option's score, and score_points are the points
        // for the day before's steps. Other surveys keep ClubApi's answer.
        Backend.Handler dayAnswers = routes.get("/apiv1/surveys/datewise_survey_response/");
        routes.put("/apiv1/surveys/datewise_survey_response/", r -> {
            Object answer = dayAnswers == null ? null : dayAnswers.handle(r);
            if (!(answer instanceof JSONObject) || state.find("survey_questions", "id", "1256") == null
                    || !state.find("survey_questions", "id", "1256").optString("survey_id").equals(r.get("survey_id"))) return answer;
            JSONArray data = ((JSONObject) answer).optJSONArray("data");
            for (int i = data == null ? 0 : data.length() - 1; i >= 0; i--) {
                JSONObject row = data.getJSONObject(i), question = state.find("survey_questions", "id", row.optString("question_id"));
                JSONArray options = question == null ? null : question.optJSONArray("options");
                if (options == null || options.length() == 0) data.remove(i);
                for (int o = 0; options != null && o < options.length(); o++) {
                    if (options.getJSONObject(o).optString("id").equals(row.optString("answer"))) row.put("score", options.getJSONObject(o).optString("score"));
                }
            }
            long yesterday = 0;
            for (JSONObject day : stepRows(state, r.get("challenge_id"))) {
                if (day.optString("user_id").equals(r.get("user_id")) && day.optString("date").equals(LocalDate.parse(r.get("date")).minusDays(1).toString())) {
                    yesterday += day.optLong("total_steps");
                }
            }
            return ((JSONObject) answer).put("score_points", String.valueOf(Math.min(10, yesterday / 1000)));
        });
        routes.put(api + "todays_focus/", r -> {
            JSONObject answer = new JSONObject().put("top_content", new JSONArray()).put("bottom_content", new JSONArray()).put("heading_images", new JSONArray());
            for (JSONObject page : state.where("walk_focus", p -> true)) {
                answer.getJSONArray("top_content").put(page.optString("top"));
                answer.getJSONArray("bottom_content").put(page.optString("bottom"));
                answer.getJSONArray("heading_images").put(Api.image(page.optString("image")));
            }
            return answer;
        });
        routes.put(api + "trophy_room/", r -> {
            long steps = steps(state, r.get("challenge_id"), r.get("user_id"));
            JSONArray data = new JSONArray();
            for (JSONObject trophy : state.where("walk_trophies", t -> t.optString("challenge_id").equals(r.get("challenge_id")))) {
                data.put(new JSONObject(trophy.toString()).put("badge_image", Api.image(trophy.optString("badge")))
                        .put("available", steps >= trophy.optLong("steps") ? "1" : "0").put("position", String.valueOf(data.length() + 1)));
            }
            return new JSONObject().put("data", data);
        });
        routes.put(api + "team_leaderboard/", r -> leaderboard(state, r, true));
        routes.put(api + "individual_leaderboard/", r -> leaderboard(state, r, false));
        routes.put(api + "travel_blog/", r -> {
            long steps = steps(state, r.get("challenge_id"), r.get("user_id"));
            JSONArray blog = new JSONArray();
            for (JSONObject entry : state.where("walk_blog", b -> b.optString("challenge_id").equals(r.get("challenge_id")) && b.optLong("min_step") <= steps)) {
                blog.put(new JSONObject(entry.toString()).put("image", Api.image(entry.optString("image"))));
            }
            return blog;
        });

        routes.put(api + "exercise_history/", r -> history(state, r));
        routes.put(api + "exercise_log/", r -> state.add("walk_logs", new JSONObject().put("user_id", r.get("user_id"))
                .put("exercise_id", r.get("exercise_id")).put("duration", r.get("duration")).put("date", r.get("date"))));

        routes.put(api + "my_programs/", r -> {
            JSONArray mine = new JSONArray();
            for (JSONObject program : myPrograms(state, r.get("user_id"))) {
                mine.put(new JSONObject().put("program", new JSONObject().put("id", program.optString("id"))
                        .put("program_name", program.optString("program_name")).put("image", program.optString("image"))));
            }
            return mine;
        });
        routes.put(api + "my_schedule/", r -> schedule(state, r.get("user_id"), r.get("year") + "-" + (r.get("month").length() == 1 ? "0" : "") + r.get("month") + "-"));
        routes.put(api + "create_schedule/", r -> {
            if (state.find("walk_programs", "id", r.get("program_id")) == null || !r.get("date").matches("\\d{4}-\\d{2}-\\d{2}")) {
                return new JSONObject().put("success", "0");
            }
            JSONObject row = r.get("schedule_id").equals("0") ? state.add("walk_schedules", new JSONObject().put("user_id", r.get("user_id")))
                    : state.find("walk_schedules", "id", r.get("schedule_id"));
            if (row == null || !row.optString("user_id").equals(r.get("user_id"))) return new JSONObject().put("success", "0");
            row.put("date", r.get("date")).put("time", URLDecoder.decode(r.get("time"), StandardCharsets.UTF_8))
                    .put("program_id", r.get("program_id")).put("reminder", r.get("reminder"));
            return new JSONObject().put("success", "1");
        });
        routes.put(api + "delete_schedule/", r -> {
            state.remove("walk_schedules", s -> s.optString("id").equals(r.get("id")) && s.optString("user_id").equals(r.get("user_id")));
            return schedule(state, r.get("user_id"), "");
        });

        routes.put(api + "filter_options/", r -> {
            JSONArray creators = new JSONArray(), programs = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (JSONObject program : state.where("walk_programs", p -> true)) {
                programs.put(new JSONObject().put("id", program.optString("id")).put("program_name", program.optString("program_name")));
                if (seen.contains(program.optString("user_id"))) continue;
                seen.add(program.optString("user_id"));
                creators.put(new JSONObject().put("id", program.optString("user_id")).put("name", userName(state, program.optString("user_id"))));
            }
            return new JSONObject().put("category", state.list("walk_categories")).put("difficulty", state.list("walk_difficulties"))
                    .put("user_name", creators).put("equipment_list", state.list("walk_equipment"))
                    .put("body_part_list", state.list("walk_body_parts")).put("program_list", programs);
        });
        routes.put(api + "search_program/", r -> {
            JSONArray found = new JSONArray();
            for (JSONObject p : state.where("walk_programs", p -> matches(p, "category", r.get("category")) && matches(p, "user_id", r.get("user_id"))
                    && matches(p, "difficulty", r.get("difficulty")) && p.optString("program_name").toLowerCase().contains(r.get("program_name").toLowerCase()))) {
                found.put(new JSONObject().put("id", p.optString("id")).put("program_name", p.optString("program_name"))
                        .put("difficulty", name(state, "walk_difficulties", p.optString("difficulty"))).put("category", name(state, "walk_categories", p.optString("category")))
                        .put("is_favourite", p.optString("is_favourite", "0")).put("program_image", p.optString("image"))
                        .put("created_by", new JSONObject().put("name", userName(state, p.optString("user_id"))).put("user_id", p.optString("user_id"))));
            }
            return found;
        });
        routes.put(api + "use_program/", r -> {
            if (state.find("walk_programs", "id", r.get("program_id")) == null) return new JSONObject().put("success", "No such program.");
            if (!myPrograms(state, r.get("user_id")).contains(state.find("walk_programs", "id", r.get("program_id")))) {
                state.add("walk_used", new JSONObject().put("user_id", r.get("user_id")).put("program_id", r.get("program_id")));
            }
            return new JSONObject().put("success", "The program is added to My Programs.");
        });
        // the search names no user, so the flag is kept on the program
        routes.put(api + "favorite_program/", r -> {
            JSONObject program = state.find("walk_programs", "id", r.get("program_id"));
            if (program != null) program.put("is_favourite", r.get("is_favourite"));
            return new JSONObject().put("success", program == null ? "0" : "1");
        });
        routes.put(api + "delete_program/", r -> {
            state.remove("walk_used", u -> u.optString("user_id").equals(r.get("user_id")) && u.optString("program_id").equals(r.get("program_id")));
            state.remove("walk_programs", p -> p.optString("user_id").equals(r.get("user_id")) && p.optString("id").equals(r.get("program_id")));
            return new JSONObject().put("success", "1");
        });
        routes.put(api + "program_exercises/", r -> {
            JSONArray list = new JSONArray();
            JSONObject program = state.find("walk_programs", "id", r.get("program_id"));
            JSONArray rows = program == null ? new JSONArray() : program.getJSONArray("exercises");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject set = rows.getJSONObject(i);
                list.put(new JSONObject().put("exercise", exercise(state, set.optString("id")).put("total_sets", set.optString("default_sets"))
                        .put("reps_per_set", set.optString("default_reps")).put("rest_between_set", set.optString("default_rep_rest"))
                        .put("rep_duration", set.optString("default_duration")).put("rest_before_next_exrcise", set.optString("default_rest"))));
            }
            return list;
        });
        routes.put(api + "create_program/", r -> {
            String name = URLDecoder.decode(r.get("program_name"), StandardCharsets.UTF_8).trim();
            JSONArray exercises = r.params.optJSONArray("exercise");
            if (name.isEmpty() || exercises == null || exercises.length() == 0) return new JSONObject().put("success", "Give the program a name and exercises.");
            JSONObject program = r.get("program_id").equals("0") ? null : state.find("walk_programs", "id", r.get("program_id"));
            if (program == null) {
                JSONObject first = state.find("walk_exercises", "id", exercises.getJSONObject(0).optString("id"));
                program = state.add("walk_programs", new JSONObject().put("user_id", r.get("user_id")).put("image", first == null ? "" : first.optString("image1"))
                        .put("category", first == null ? "" : first.optString("category")).put("difficulty", first == null ? "" : first.optString("dificulty")));
            } else if (!program.optString("user_id").equals(r.get("user_id"))) {
                return new JSONObject().put("success", "Only its creator can change this program.");
            }
            program.put("program_name", name).put("exercises", exercises);
            return new JSONObject().put("success", "The program is saved.").put("id", program.optString("id"));
        });
        routes.put(api + "search_exercise/", r -> {
            JSONArray found = new JSONArray();
            for (JSONObject e : state.where("walk_exercises", e -> matches(e, "category", r.get("category")) && matches(e, "dificulty", r.get("difficulty_id"))
                    && (r.get("equipments_id").isEmpty() || e.optJSONArray("equipment").toString().contains("\"" + r.get("equipments_id") + "\""))
                    && (r.get("bmuscle_id").isEmpty() || e.optJSONArray("body_parts").toString().contains("\"" + r.get("bmuscle_id") + "\""))
                    && (e.optString("name") + " " + e.optString("meta_tags")).toLowerCase().contains(r.get("keyword").toLowerCase().trim())
                    && (!r.get("calorie_burn").matches("\\d+") || e.optLong("default_cal_burn") >= Long.parseLong(r.get("calorie_burn"))))) {
                found.put(exercise(state, e.optString("id")));
            }
            return found;
        });
        routes.put(api + "exercise_details/", r -> {
            JSONObject e = exercise(state, r.get("exercise_id"));
            return new JSONObject().put("exercise", e).put("body_part_data", e.get("body_part_data"))
                    .put("equipment_data", e.get("equipment_data")).put("exercise_step_data", e.get("exercise_step_data"));
        });
        routes.put(api + "program_details/", r -> {
            JSONObject program = state.find("walk_programs", "id", r.get("program_id"));
            if (program == null) return new JSONObject();
            JSONArray data = new JSONArray(), rows = program.getJSONArray("exercises");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject set = rows.getJSONObject(i), e = state.find("walk_exercises", "id", set.optString("id"));
                if (e == null) continue;
                data.put(new JSONObject().put("exercise_id", e.optString("id")).put("total_sets", set.optString("default_sets"))
                        .put("reps_per_set", set.optString("default_reps")).put("rest_between_set", set.optString("default_rep_rest"))
                        .put("rep_duration", set.optString("default_duration")).put("rest_before_next_exrcise", set.optString("default_rest"))
                        .put("video", e.optString("video")).put("exercise", e.optString("name")).put("image", e.optString("image1"))
                        .put("steps", e.getJSONArray("steps")).put("male_commentaries", new JSONArray().put(e.optString("male_commentary")))
                        .put("female_commentaries", new JSONArray().put(e.optString("female_commentary"))));
            }
            return new JSONObject().put("program_data", new JSONObject().put("program_name", program.optString("program_name"))).put("excercise_data", data);
        });
    }

    /** Steps the user walked in the challenge: the club's step submissions and the seeded history. */
    static long steps(State state, String challenge, String user) throws JSONException {
        long total = 0;
        for (JSONObject day : stepRows(state, challenge)) {
            if (day.optString("user_id").equals(user)) total += day.optLong("total_steps");
        }
        return total;
    }

    static List<JSONObject> stepRows(State state, String challenge) throws JSONException {
        List<JSONObject> rows = new ArrayList<>(state.where("walk_steps", s -> s.optString("challenge_id").equals(challenge)));
        rows.addAll(state.where("challenge_steps", s -> s.optString("challenge_id").equals(challenge)));
        return rows;
    }

    /**
     * Ranks the challenge's walkers (or their teams, one per site) by total steps; the arrow type
     * tells the move since yesterday: "2" up, "3" down, "1" the same.
     */
    static JSONObject leaderboard(State state, Backend.Req r, boolean teams) throws JSONException {
        String today = LocalDate.now().toString();
        Map<String, long[]> totals = new LinkedHashMap<>();
        Map<String, List<String>> days = new TreeMap<>();
        for (JSONObject day : stepRows(state, r.get("challenge_id"))) {
            JSONObject user = state.find("users", "id", day.optString("user_id"));
            if (user == null) continue;
            String key = teams ? user.optString("site_id") : user.optString("id");
            long[] t = totals.computeIfAbsent(key, k -> new long[2]);
            t[0] += day.optLong("total_steps");
            if (day.optString("date").compareTo(today) < 0) t[1] += day.optLong("total_steps");
            days.computeIfAbsent(key, k -> new ArrayList<>());
            if (!days.get(key).contains(day.optString("user_id") + day.optString("date"))) days.get(key).add(day.optString("user_id") + day.optString("date"));
        }
        List<String> now = new ArrayList<>(totals.keySet()), before = new ArrayList<>(totals.keySet());
        now.sort((a, b) -> Long.compare(totals.get(b)[0], totals.get(a)[0]));
        before.sort((a, b) -> Long.compare(totals.get(b)[1], totals.get(a)[1]));
        JSONObject me = state.find("users", "id", r.get("user_id"));
        String mine = me == null ? "" : teams ? me.optString("site_id") : me.optString("id");
        JSONArray data = new JSONArray();
        for (int i = 0; i < now.size(); i++) {
            String key = now.get(i);
            JSONObject site = state.find("sites", "id", teams ? key : state.find("users", "id", key).optString("site_id"));
            JSONObject company = state.find("companies", "id", site == null ? "" : site.optString("company_id"));
            int was = before.indexOf(key);
            data.put(new JSONObject().put("pos", String.valueOf(i + 1)).put(teams ? "team_name" : "user_name", teams ? (site == null ? "" : site.optString("name")) : userName(state, key))
                    .put("step_total", String.valueOf(totals.get(key)[0])).put("step_avg", String.valueOf(totals.get(key)[0] / Math.max(1, days.get(key).size())))
                    .put("company", company == null ? "" : company.optString("name")).put("site", site == null ? "" : site.optString("name"))
                    .put("type", was > i ? "2" : was < i ? "3" : "1"));
        }
        return new JSONObject().put(teams ? "my_team_position" : "my_position", String.valueOf(now.indexOf(mine) + 1)).put("data", data);
    }

    /** The week-by-week sums of the habit scores that the user saved for the challenge's survey (HubApi's "survey_answers"), oldest week first. */
    static JSONObject trackerScore(State state, Backend.Req r) throws JSONException {
        Map<String, double[]> weeks = new TreeMap<>();
        List<JSONObject> questions = state.where("survey_questions", q -> q.optString("survey_id").equals(r.get("challenge_id")));
        for (JSONObject saved : state.where("survey_answers", a -> a.optString("user_id").equals(r.get("user_id")) && a.optString("challenge_id").equals(r.get("challenge_id")))) {
            LocalDate date = LocalDate.parse(saved.optString("date"));
            double[] week = weeks.computeIfAbsent(date.minusDays(date.getDayOfWeek().getValue() - 1).toString(), k -> new double[HABITS.length + 1]);
            JSONArray data = saved.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // the first question is the steps row; the habits follow it in order
                for (int h = 1; h < questions.size() && h <= HABITS.length; h++) {
                    JSONArray options = questions.get(h).optJSONArray("options");
                    for (int o = 0; questions.get(h).optString("id").equals(data.getJSONObject(i).optString("questionid")) && options != null && o < options.length(); o++) {
                        if (!data.getJSONObject(i).getJSONArray("answer").toString().contains("\"" + options.getJSONObject(o).optString("id") + "\"")) continue;
                        week[h - 1] += options.getJSONObject(o).optDouble("score", 0);
                        week[HABITS.length] += options.getJSONObject(o).optDouble("score", 0);
                    }
                }
            }
        }
        JSONObject answer = new JSONObject();
        for (int h = 0; h <= HABITS.length; h++) {
            JSONArray row = new JSONArray();
            for (double[] week : weeks.values()) row.put(new JSONObject().put("score", new java.text.DecimalFormat("0.#").format(week[h])));
            answer.put(h < HABITS.length ? HABITS[h] : "week_total", new JSONObject().put("weeks_datas", row));
        }
        return answer;
    }

    static JSONObject history(State state, Backend.Req r) throws JSONException {
        Map<String, Long> byCategory = new TreeMap<>();
        Map<String, Map<String, JSONObject>> byDate = new TreeMap<>();
        List<JSONObject> recent = new ArrayList<>();
        List<JSONObject> mine = myPrograms(state, r.get("user_id"));
        long all = 0;
        for (JSONObject log : state.where("walk_logs", l -> l.optString("user_id").equals(r.get("user_id")))) {
            JSONObject e = state.find("walk_exercises", "id", log.optString("exercise_id"));
            if (e == null) continue;
            String category = name(state, "walk_categories", e.optString("category"));
            byCategory.merge(category, log.optLong("duration"), Long::sum);
            all += log.optLong("duration");
            JSONObject program = null;
            for (JSONObject p : mine) if (program == null && p.getJSONArray("exercises").toString().contains("\"id\":\"" + e.optString("id") + "\"")) program = p;
            if (program == null) continue;
            recent.remove(program);
            recent.add(0, program);
            JSONObject day = byDate.computeIfAbsent(log.optString("date"), k -> new LinkedHashMap<>()).computeIfAbsent(program.optString("id"), k -> new JSONObject());
            final JSONObject p = program;
            day.put("created_date", log.optString("date")).put("categoryname", category).put("program_id", p.optString("id"))
                    .put("program_image", p.optString("image")).put("program_name", p.optString("program_name"))
                    .put("seconds", day.optLong("seconds") + log.optLong("duration"));
            day.put("total_duration", String.valueOf(Math.round(day.getLong("seconds") / 6.0) / 10.0));
        }
        JSONObject pie = new JSONObject();
        for (String category : new String[]{"Strength", "Stability", "Cardio"}) {
            pie.put(category, String.valueOf(all == 0 ? 0 : Math.round(100.0 * byCategory.getOrDefault(category, 0L) / all)));
        }
        JSONArray recentPrograms = new JSONArray();
        for (JSONObject p : recent) {
            recentPrograms.put(new JSONObject().put("program_id", p.optString("id")).put("program_name", p.optString("program_name")).put("program_image", p.optString("image")));
        }
        JSONObject data = new JSONObject();
        for (Map.Entry<String, Map<String, JSONObject>> day : byDate.entrySet()) data.put(day.getKey(), new JSONArray(day.getValue().values()));
        return new JSONObject().put("pie_chart_data", pie).put("recent_program", recentPrograms).put("data", data);
    }

    /** The user's schedules whose date starts so, keyed by date. */
    static JSONObject schedule(State state, String user, String month) throws JSONException {
        JSONObject byDate = new JSONObject();
        for (JSONObject s : state.where("walk_schedules", s -> s.optString("user_id").equals(user) && s.optString("date").startsWith(month))) {
            JSONObject program = state.find("walk_programs", "id", s.optString("program_id"));
            if (!byDate.has(s.optString("date"))) byDate.put(s.optString("date"), new JSONArray());
            byDate.getJSONArray(s.optString("date")).put(new JSONObject().put("pr_name", program == null ? "" : program.optString("program_name"))
                    .put("color", String.format("%06X", (program == null ? 0 : program.optString("program_name").hashCode()) & 0x7f7f7f | 0x303030))
                    .put("schedule_id", s.optString("id")).put("pr_id", s.optString("program_id")).put("date", s.optString("date"))
                    .put("time", s.optString("time")).put("reminder", s.optString("reminder")));
        }
        return byDate;
    }

    /** The programs the user created or took up, in the order of the list. */
    static List<JSONObject> myPrograms(State state, String user) throws JSONException {
        List<String> used = new ArrayList<>();
        for (JSONObject u : state.where("walk_used", u -> u.optString("user_id").equals(user))) used.add(u.optString("program_id"));
        return state.where("walk_programs", p -> p.optString("user_id").equals(user) || used.contains(p.optString("id")));
    }

    /** The exercise as the planner's screens read it, its defaults under both of their names. */
    static JSONObject exercise(State state, String id) throws JSONException {
        JSONObject e = state.find("walk_exercises", "id", id);
        if (e == null) return new JSONObject();
        JSONObject out = new JSONObject(e.toString()).put("category", name(state, "walk_categories", e.optString("category")))
                .put("dificulty", name(state, "walk_difficulties", e.optString("dificulty")));
        JSONArray parts = new JSONArray(), equipment = new JSONArray();
        for (int i = 0; i < e.getJSONArray("body_parts").length(); i++) parts.put(name(state, "walk_body_parts", e.getJSONArray("body_parts").getString(i)));
        for (int i = 0; i < e.getJSONArray("equipment").length(); i++) {
            JSONObject row = state.find("walk_equipment", "id", e.getJSONArray("equipment").getString(i));
            equipment.put(row == null ? "" : row.optString("equipment_name"));
        }
        return out.put("body_part_data", parts).put("equipment_data", equipment).put("exercise_step_data", e.getJSONArray("steps"))
                .put("total_sets", e.optString("default_sets")).put("reps_per_set", e.optString("default_reps"))
                .put("rest_between_set", e.optString("default_rep_rest")).put("rep_duration", e.optString("default_duration"))
                .put("rest_before_next_exrcise", e.optString("default_rest"));
    }

    static boolean matches(JSONObject row, String key, String wanted) {
        return wanted.isEmpty() || row.optString(key).equals(wanted);
    }

    static String name(State state, String list, String id) throws JSONException {
        JSONObject row = state.find(list, "id", id);
        return row == null ? "" : row.optString("name");
    }

    static String userName(State state, String id) throws JSONException {
        JSONObject user = state.find("users", "id", id);
        return user == null ? "" : user.optString("first_name") + " " + user.optString("last_name");
    }
}
