// Stand-in for the game's server, which is not here: a plain HTTP server on 127.0.0.1 that answers
// every endpoint of the app's api/Url.kt. Profiles, scores, rooms, push registrations and pushes
// live in memory; the menu, the questions, the profile pictures and the version come from the
// files in data/ beside this file (see README, "Stand-ins").
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    /** The system property that api/Url.kt reads the server's address from. */
    public static final String PROPERTY = "puzzlegame.server";
    static final int PAGE_SIZE = 10;

    private static GameServer shared;

    private final File data;
    private HttpServer server;
    private int port;
    public final Map<String, JSONObject> profiles = new LinkedHashMap<>();
    public final List<JSONObject> rooms = new ArrayList<>();
    /** machineIMEI to regId, as pushUiService.php received them. */
    public final Map<String, String> registrations = new HashMap<>();
    /** Each push_user.php call: {id, message}. */
    public final List<String[]> pushes = new ArrayList<>();
    /** Files of data/ that replace the stored ones, by name (e.g. a newer version). */
    public final Map<String, String> files = new HashMap<>();

    public GameServer(File data) throws IOException {
        this.data = data;
        start();
    }

    /** Listens again on the same port after stop(). */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /**
     * One server for the whole process, started on first use from the files in stubs/, with the
     * app pointed at it.
     */
    public static synchronized GameServer shared() throws IOException {
        if (shared == null) {
            shared = new GameServer(new File("stubs/gameserver/data"));
            System.setProperty(PROPERTY, shared.url());
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Forgets what earlier clients stored. */
    public synchronized void reset() {
        profiles.clear();
        rooms.clear();
        registrations.clear();
        pushes.clear();
        files.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(exchange, "image/png", Files.readAllBytes(new File(data, path.substring(1)).toPath()));
                return;
            }
            String endpoint = path.substring(path.lastIndexOf("services/") + "services/".length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            send(exchange, "application/json", reply(endpoint, query, body).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private String reply(String endpoint, Map<String, String> q, String body) throws IOException, JSONException {
        switch (endpoint) {
            case "datajson/status_and_version_Android.json":
                return file("version.json");
            case "datajson/get_menu.json":
                return file("menu.json");
            case "get_image_profile.php":
                return file("profile_images.json");
            case "get_detail.php": {
                JSONArray questions = new JSONObject(file("questions.json")).optJSONArray(q.get("ids"));
                if (questions == null) return failed("201");
                for (int i = 0; i < questions.length(); i++) {
                    questions.getJSONObject(i).put("image", url() + "img/question.png");
                }
                return ok().put("Datarow", questions).toString();
            }
            case "view_profile.php": {
                JSONObject profile = profiles.get(q.get("device_id"));
                if (profile == null) return failed("104");
                return ok().put("name", profile.getString("name")).put("image", profile.getString("image"))
                        .put("win", String.valueOf(profile.getInt("win"))).put("draw", String.valueOf(profile.getInt("draw")))
                        .put("lose", String.valueOf(profile.getInt("lose")))
                        .put("ranking", String.valueOf(ranked().indexOf(profile) + 1)).toString();
            }
            case "add_profile.php":
            case "update_profile.php": {
                // A new profile needs a name.
                JSONObject profile = profile(q.get("device_id"));
                if (!q.containsKey("name") && profile.getString("name").isEmpty()) return failed("106");
                if (q.containsKey("name")) profile.put("name", q.get("name"));
                if (q.containsKey("image")) profile.put("image", q.get("image"));
                return ok().toString();
            }
            case "update_score.php": {
                String type = q.get("type");
                if (!"win".equals(type) && !"draw".equals(type) && !"lose".equals(type)) return failed("301");
                JSONObject profile = profile(q.get("device_id"));
                profile.put(type, profile.getInt(type) + 1);
                return ok().toString();
            }
            case "datajson/get_ranking.json": {
                List<JSONObject> ranked = ranked();
                if (ranked.isEmpty()) return failed("105");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < ranked.size(); i++) {
                    JSONObject p = ranked.get(i);
                    rows.put(new JSONObject().put("ranking", String.valueOf(i + 1)).put("name", p.getString("name"))
                            .put("image", p.getString("image")).put("win", String.valueOf(p.getInt("win"))));
                }
                return ok().put("data", rows).toString();
            }
            case "add_room_play.php": {
                JSONObject room = new JSONObject(body);
                room.put("room_id", String.valueOf(rooms.size() + 1)).put("match", "waiting")
                        .put("taken", false).put("broken", false);
                rooms.add(room);
                return ok().put("room_id", room.getString("room_id")).toString();
            }
            case "get_room_play_page.php": {
                List<JSONObject> open = new ArrayList<>();
                for (int i = rooms.size() - 1; i >= 0; i--) {
                    JSONObject room = rooms.get(i);
                    if (!room.getBoolean("taken") && !room.getBoolean("broken")) open.add(room);
                }
                int from = (Integer.parseInt(q.get("page")) - 1) * PAGE_SIZE;
                if (from < 0 || from >= open.size()) return failed("102");
                JSONArray rows = new JSONArray();
                for (JSONObject room : open.subList(from, Math.min(open.size(), from + PAGE_SIZE))) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"room_id", "gametype", "gamegroup", "name", "image", "number",
                            "device_id", "score", "match"}) {
                        row.put(key, room.getString(key));
                    }
                    rows.put(row);
                }
                return ok().put("Datarow", rows).toString();
            }
            case "get_room_datagame.php": {
                JSONObject room = room(q.get("room_id"));
                if (room == null) return failed("103");
                return ok().put("datagame", room.getString("datagame")).toString();
            }
            case "add_user_room.php":
            case "get_room_error.php": {
                JSONObject room = room(q.get("room_id"));
                boolean join = endpoint.equals("add_user_room.php");
                if (room == null || (join && room.getBoolean("taken"))) return failed("103");
                room.put(join ? "taken" : "broken", true);
                return ok().toString();
            }
            case "pushUiService.php":
                registrations.put(q.get("machineIMEI"), q.get("regId"));
                return ok().toString();
            case "push_user.php":
                pushes.add(new String[]{q.get("id"), q.get("message")});
                return ok().toString();
            default:
                throw new IOException("no endpoint " + endpoint);
        }
    }

    private String file(String name) throws IOException {
        String text = files.containsKey(name) ? files.get(name)
                : new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{base}", url());
    }

    private JSONObject profile(String deviceId) throws JSONException {
        JSONObject profile = profiles.get(deviceId);
        if (profile == null) {
            profile = new JSONObject().put("name", "").put("image", "").put("win", 0).put("draw", 0).put("lose", 0);
            profiles.put(deviceId, profile);
        }
        return profile;
    }

    /** Profiles by wins, most first. */
    private List<JSONObject> ranked() {
        List<JSONObject> ranked = new ArrayList<>(profiles.values());
        ranked.sort((a, b) -> b.optInt("win") - a.optInt("win"));
        return ranked;
    }

    private JSONObject room(String roomId) throws JSONException {
        for (JSONObject room : rooms) {
            if (room.getString("room_id").equals(roomId)) return room;
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Status", "True");
    }

    private static String failed(String errorCode) throws JSONException {
        return new JSONObject().put("Status", "False").put("ErrorCode", errorCode).toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
