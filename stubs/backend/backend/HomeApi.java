// Part of the stand-in backend (see Backend): the endpoints of the home jobs (messages, reminders, inventory survey, results chart, menu tiles).
package backend;

import backend.Backend.Req;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class HomeApi {
    private static final int PAGE = 10;

    static void register(State state, Map<String, Backend.Handler> routes) {
        HomeApi api = new HomeApi(state);
        routes.put("/apiv1/surveys/message_sent/", api::messages);
        routes.put("/apiv1/surveys/message_detail/", api::thread);
        routes.put("/apiv1/surveys/message_read/", api::read);
        routes.put("/apiv1/surveys/message_replynew/", api::reply);
        routes.put("/apiv1/surveys/message_delete/", api::delete);
        routes.put("/apiv1/surveys/managers_list/", api::managers);
        routes.put("/apiv1/surveys/message_composenew/", api::compose);
        // the inventory survey's save; HubApi registers the other surveys' save, save_survey
        routes.put("/apiv1/surveys/savesurveynew/", api::saveSurvey);
        routes.put("/apiv1/surveys/display_graph/", api::graph);
        // the club's challenge (ClubApi's list club_challenges) and whether the user has joined it
        routes.put("/apiv1/gutlessclub/club/", r -> new JSONObject()
                .put("challenge_name", state.list("club_challenges").length() == 0 ? "" : state.list("club_challenges").getJSONObject(0).optString("name"))
                .put("registered_user", state.find("gutless_members", "user_id", r.get("user_id")) == null ? "0" : "1"));
    }

    private final State state;

    private HomeApi(State state) {
        this.state = state;
    }

    // ---- messages: one row per message, a thread is the messages sharing a thread_id ----

    /** The inbox (to the user) or, with box "sent", the sent box; newest first, PAGE rows per page "limit". */
    private Object messages(Req r) throws JSONException {
        boolean sent = r.get("box").equals("sent");
        String search = URLDecoder.decode(r.get("search"), StandardCharsets.UTF_8).toLowerCase();
        List<JSONObject> rows = state.where("messages", m -> m.optString(sent ? "from_user" : "to_user").equals(r.get("user_id"))
                && (m.optString("subject") + " " + m.optString("body")).toLowerCase().contains(search));
        rows.sort((a, b) -> Long.compare(Long.parseLong(b.optString("id")), Long.parseLong(a.optString("id"))));
        int page = Math.max(1, Integer.parseInt(r.get("limit").isEmpty() ? "1" : r.get("limit")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) out.put(row(rows.get(i)));
        return new JSONObject().put("messages", out);
    }

    private Object thread(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject m : state.where("messages", m -> m.optString("thread_id").equals(r.get("thread_id")))) out.put(row(m));
        return new JSONObject().put("messages", out);
    }

    private Object read(Req r) throws JSONException {
        JSONObject m = state.find("messages", "id", r.get("message_id"));
        if (m != null) m.put("read", "1");
        return new JSONObject().put("success", m != null);
    }

    /** A reply goes to the other person of the thread, whoever the app names as to_user. */
    private Object reply(Req r) throws JSONException {
        JSONObject first = state.find("messages", "thread_id", r.get("thread_id"));
        if (first == null || r.get("body").isEmpty()) return new JSONObject().put("success", false).put("Message", "No such message.");
        String to = first.optString("from_user").equals(r.get("user_id")) ? first.optString("to_user") : first.optString("from_user");
        send(r.get("user_id"), to, r.get("subject"), r.get("body"), r.get("thread_id"));
        return new JSONObject().put("success", true).put("Message", "Your reply has been sent.").put("thread_id", r.get("thread_id"));
    }

    private Object delete(Req r) throws JSONException {
        boolean found = state.find("messages", "thread_id", r.get("thread_id")) != null;
        state.remove("messages", m -> m.optString("thread_id").equals(r.get("thread_id")));
        return new JSONObject().put("success", found).put("Message", found ? "Message deleted." : "No such message.");
    }

    /** The managers of the user's company, the user left out. */
    private Object managers(Req r) throws JSONException {
        JSONObject user = state.find("users", "id", r.get("user_id"));
        String company = user == null ? "-" : user.optString("company_id");
        return new JSONObject().put("managers_list", Api.pick(new JSONArray(state.where("users", u -> u.optString("manager").equals("1")
                && u.optString("company_id").equals(company) && !u.optString("id").equals(r.get("user_id")))), "id", "first_name", "last_name"));
    }

    private Object compose(Req r) throws JSONException {
        if (state.find("users", "id", r.get("user_id")) == null || state.find("users", "id", r.get("to_user")) == null
                || r.get("subject").isEmpty() || r.get("body").isEmpty()) {
            return new JSONObject().put("success", "false").put("Message", "The message could not be sent.");
        }
        JSONObject m = send(r.get("user_id"), r.get("to_user"), r.get("subject"), r.get("body"), "");
        return new JSONObject().put("success", "true").put("Message", "Message sent.").put("thread_id", m.optString("thread_id"));
    }

    private JSONObject send(String from, String to, String subject, String body, String thread) throws JSONException {
        JSONObject m = state.add("messages", new JSONObject().put("from_user", from).put("to_user", to).put("subject", subject)
                .put("body", body).put("read", "0").put("sending_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return m.put("thread_id", thread.isEmpty() ? m.optString("id") : thread);
    }

    private JSONObject row(JSONObject m) throws JSONException {
        JSONObject from = state.find("users", "id", m.optString("from_user"));
        JSONObject to = state.find("users", "id", m.optString("to_user"));
        JSONObject site = from == null ? null : state.find("sites", "id", from.optString("site_id"));
        return new JSONObject().put("message_id", m.optString("id")).put("thread_id", m.optString("thread_id"))
                .put("user_id", m.optString("from_user")).put("from_user", m.optString("from_user")).put("to_user", m.optString("to_user"))
                .put("sender", name(from)).put("receiver_name", name(to)).put("site_name", site == null ? "" : site.optString("name"))
                .put("subject", m.optString("subject")).put("body", m.optString("body")).put("read", m.optString("read"))
                .put("sending_date", m.optString("sending_date"))
                .put("user_profile", Api.image("user_" + m.optString("from_user"))).put("receiver_profile", Api.image("user_" + m.optString("to_user")));
    }

    private static String name(JSONObject user) {
        return user == null ? "" : user.optString("first_name") + " " + user.optString("last_name");
    }

    // ---- the inventory survey and its results ----

    /**
     * Keeps the answers of the user (by id, or by a known email when logged out). An unknown email
     * gets status "2", so that the app registers the user first. The thank-you page lists the
     * levels that the app's rules computed (the answers of the computed questions, the metric ids).
     */
    private Object saveSurvey(Req r) throws JSONException {
        JSONObject user = state.find("users", "id", r.get("user_id"));
        if (user == null && !r.get("email").isEmpty()) user = new Api(state).userByEmail(r.get("email"));
        if (user == null) return new JSONObject().put("status", "2").put("Message", "Invalid Email");
        JSONArray data = r.params.optJSONArray("data");
        if (data == null || data.length() == 0) return new JSONObject().put("status", "0").put("Message", "No answers were sent.");
        state.add("survey_answers", new JSONObject().put("user_id", user.optString("id")).put("survey_id", r.get("survey_id"))
                .put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("data", data));
        StringBuilder levels = new StringBuilder();
        for (JSONObject metric : state.where("metrics", m -> true)) {
            levels.append("<li>").append(Api.esc(metric.optString("name"))).append(": ").append(Api.esc(answer(data, metric.optString("id")))).append("</li>");
        }
        return new JSONObject().put("status", "1").put("Message", "Survey saved successfully.")
                .put("template", Api.html("Thank you", "<p>Your levels:</p><ul>" + levels + "</ul>"));
    }

    /** One bar per inventory survey that the user saved: the level that its rule gave for the metric. */
    private Object graph(Req r) throws JSONException {
        JSONObject metric = state.find("metrics", "id", r.get("metric_id"));
        JSONArray bars = new JSONArray();
        JSONObject inventory = state.find("surveys", "inventory", "1");
        for (JSONObject saved : state.where("survey_answers", s -> s.optString("user_id").equals(r.get("user_id"))
                && s.optString("survey_id").equals(inventory.optString("id")))) {
            String value = answer(saved.getJSONArray("data"), r.get("metric_id"));
            double level = value.isEmpty() ? 0 : Double.parseDouble(value);
            bars.put(new JSONObject().put("metrics_name", metric == null ? "" : metric.optString("name")).put("created", saved.optString("created"))
                    .put("value", value).put("color", level >= 75 ? "#2E7D32" : level >= 50 ? "#F9A825" : "#C62828"));
        }
        return new JSONObject().put("description", new JSONObject().put("description", metric == null ? "" : metric.optString("description")))
                .put("data", bars);
    }

    /** The first answer given to the question, or "". */
    private static String answer(JSONArray data, String questionId) throws JSONException {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject entry = data.getJSONObject(i);
            JSONArray answer = entry.optJSONArray("answer");
            if (entry.optString("questionid").equals(questionId) && answer != null && answer.length() > 0) found.add(answer.optString(0));
        }
        return found.isEmpty() ? "" : found.get(0);
    }
}
