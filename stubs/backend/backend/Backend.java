// Stand-in for the app's own backend server, which can't be had here: a small HTTP server on
// loopback, with its state in memory (State), seeded from stubs/backend/seed.json. It reads each
// request line as sent (the app puts raw JSON in the path, which java's HttpServer refuses), takes
// the JSON appended to the endpoint path, the query, and form or multipart bodies, and hands them
// to the endpoint's handler (Api), whose answer is computed from the state and the request.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves each loopback connection on its own daemon pool thread, reading the request line and
 * headers byte by byte and the body by its Content-Length. The target is split into a route and
 * parameters: JSON after the first "{" or "%7B", then the query string, then a JSON, form or
 * multipart body, with JSON numbers kept as text. A route matches its handler exactly, or else the
 * greatest lower registered route that ends in "/" and prefixes it. A null answer or a thrown
 * exception gives 404; other answers go out as octet-stream, JSON or HTML, and the connection is
 * always closed. start() builds one instance per class loader and sets vfitci.base_url on every
 * call.
 */
public class Backend {

    /** One request: the endpoint path, every parameter (path JSON, query, form fields) and uploaded files. */
    public static class Req {
        public String method, route;
        public JSONObject params = new JSONObject();
        public Map<String, byte[]> files = new HashMap<>();
        public Map<String, String> fileNames = new HashMap<>();
        /** The request's headers (names in lower case), and a cookie that the answer sets, if any. */
        public Map<String, String> headers = new HashMap<>();
        public String setCookie;

        public String get(String key) {
            return params.optString(key, "");
        }
    }

    /** An endpoint: its answer (JSON, an HTML page, PNG bytes) or null for none. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static Backend running;
    public final State state;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-backend");
        t.setDaemon(true);
        return t;
    });
    private final TreeMap<String, Handler> routes = new TreeMap<>();

    private Backend(Path seed) throws IOException, org.json.JSONException {
        state = new State(seed);
        new Api(state).register(routes);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /**
     * Starts the stand-in once per class loader on a free loopback port, with a fresh state from the seed
     * file, and points the app's setting (Constant.BASE_URL) at it.
     */
    public static synchronized Backend start() throws Exception {
        if (running == null) running = new Backend(Paths.get(System.getProperty("vfitci.seed", "stubs/backend/seed.json")));
        // each test sandbox (class loader) has its own stand-in: the setting names the caller's
        System.setProperty("vfitci.base_url", running.url());
        return running;
    }

    public String url() {
        return "http://localhost:" + server.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            Req req = new Req();
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            req.method = line.substring(0, first);
            String target = line.substring(first + 1, last > first ? last : line.length());
            Map<String, String> headers = req.headers;
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            parseTarget(target, req);
            parseBody(headers.getOrDefault("content-type", ""), body, req);
            Object answer;
            Handler handler = handlerFor(req.route);
            try {
                answer = handler == null ? null : handler.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                answer = null;
            }
            respond(s.getOutputStream(), answer, req.setCookie);
        } catch (Exception e) {
            // the app closed the connection, or sent what no endpoint reads
        }
    }

    private Handler handlerFor(String route) {
        Handler handler = routes.get(route);
        if (handler != null) return handler;
        // web pages whose path goes on after the registered prefix (/challenges/view/<name>)
        Map.Entry<String, Handler> floor = routes.floorEntry(route);
        return floor != null && floor.getKey().endsWith("/") && route.startsWith(floor.getKey()) ? floor.getValue() : null;
    }

    private static void parseTarget(String target, Req req) throws org.json.JSONException {
        int json = -1;
        for (String open : new String[]{"{", "%7B", "%7b"}) {
            int i = target.indexOf(open);
            if (i >= 0 && (json < 0 || i < json)) json = i;
        }
        String rest;
        if (json >= 0) {
            req.route = target.substring(0, json);
            String tail = target.substring(json);
            // raw JSON carries %-escapes too (EditProfileScreen sends spaces as %20); its literal "+" stays
            tail = tail.startsWith("{") ? decode(tail.replace("+", "%2B")).replace("%2B", "+") : decode(tail);
            JSONTokener tokener = new JSONTokener(tail);
            try {
                JSONObject object = (JSONObject) tokener.nextValue();
                copy(object, req.params);
            } catch (Exception e) {
                // not JSON after all: the handler sees no parameters from the path
            }
            int q = tail.indexOf('?', Math.max(0, tail.lastIndexOf('}')));
            rest = q >= 0 ? tail.substring(q + 1) : "";
        } else {
            int q = target.indexOf('?');
            req.route = q >= 0 ? target.substring(0, q) : target;
            rest = q >= 0 ? target.substring(q + 1) : "";
        }
        parseForm(rest, req.params);
    }

    private static void parseBody(String type, byte[] body, Req req) throws org.json.JSONException {
        if (body.length == 0) return;
        if (type.startsWith("multipart/")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), body, req);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) copy(new JSONObject(text), req.params);
            else parseForm(text, req.params);
        }
    }

    private static void parseMultipart(String boundary, byte[] body, Req req) throws org.json.JSONException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                req.files.put(name.group(1), bytes);
                req.fileNames.put(name.group(1), file.group(1));
            } else {
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseForm(String form, JSONObject into) throws org.json.JSONException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** URL-encoded text ('+' for a space) decoded; text that isn't valid encoding stays as it is. */
    static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static void copy(JSONObject from, JSONObject to) throws org.json.JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = from.opt(key);
            // the app's lenient builders turn digit-only values into numbers: the state keeps text
            to.put(key, value instanceof Number ? String.valueOf(value) : value);
        }
    }

    private static void respond(OutputStream out, Object answer, String cookie) throws IOException {
        byte[] body;
        String type;
        int status = 200;
        if (answer == null) {
            status = 404;
            type = "text/plain";
            body = "no such endpoint".getBytes(StandardCharsets.UTF_8);
        } else if (answer instanceof byte[]) {
            type = "application/octet-stream";
            body = (byte[]) answer;
        } else if (answer instanceof JSONObject || answer instanceof JSONArray) {
            type = "application/json";
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            type = "text/html; charset=utf-8";
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + (cookie == null ? "" : "\r\nSet-Cookie: " + cookie + "; Path=/")
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            if (b == '\n') return line.toString(StandardCharsets.UTF_8).replaceAll("\r$", "");
            line.write(b);
        }
        return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }
}
