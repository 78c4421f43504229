// Part of the stand-in backend (see Backend): its state in memory, one JSON document that starts as
// stubs/backend/seed.json and keeps what the app sends (users, messages, answers, posts, ...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class State {
    public final JSONObject data;

    State(Path seed) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
    }

    /** The named list, made empty when the seed has none. */
    public synchronized JSONArray list(String name) throws JSONException {
        if (!data.has(name)) data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    public synchronized List<JSONObject> where(String list, Predicate<JSONObject> test) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = list(list);
        for (int i = 0; i < all.length(); i++) {
            if (test.test(all.getJSONObject(i))) rows.add(all.getJSONObject(i));
        }
        return rows;
    }

    /** The first row of the list whose key holds the value (text compared, case kept), or null. */
    public synchronized JSONObject find(String list, String key, String value) throws JSONException {
        List<JSONObject> rows = where(list, row -> row.optString(key).equals(value));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds the row under the next free numeric id and returns it. */
    public synchronized JSONObject add(String list, JSONObject row) throws JSONException {
        long max = 0;
        JSONArray all = list(list);
        for (int i = 0; i < all.length(); i++) {
            try {
                max = Math.max(max, Long.parseLong(all.getJSONObject(i).optString("id")));
            } catch (NumberFormatException e) {
                // ids that are not numbers take no part
            }
        }
        row.put("id", String.valueOf(max + 1));
        all.put(row);
        return row;
    }

    public synchronized void remove(String list, Predicate<JSONObject> test) throws JSONException {
        JSONArray all = list(list);
        for (int i = all.length() - 1; i >= 0; i--) {
            if (test.test(all.getJSONObject(i))) all.remove(i);
        }
    }
}
