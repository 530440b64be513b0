// Stand-in for the app's backend (the real one is not served here): the rows of
// stubs/server/data/backend.json plus everything the app sends, kept in memory for the life of the server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {
    static final long CODE_TTL = 10 * 60 * 1000L;

    static class Session {
        String token, deviceId;
        JsonObject user;
        boolean anonymous, kicked;
    }

    final JsonObject config;
    final Map<String, BackendServer.Upload> uploads = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** phone → {type, code, expiry millis} of the last code sent to it. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(String dataPath) throws IOException {
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataPath)), "UTF-8"))
                .getAsJsonObject();
        config = all.getAsJsonObject("config");
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    table(e.getKey()).add(row.getAsJsonObject());
                }
            }
        }
    }

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    JsonObject find(String table, String id) {
        for (JsonObject row : table(table)) {
            if (str(row, "id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (str(row, key).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Adds the row with the next free id and a creation time. */
    JsonObject insert(String table, JsonObject row) {
        long max = 0;
        for (JsonObject r : table(table)) {
            max = Math.max(max, Long.parseLong(str(r, "id")));
        }
        row.addProperty("id", max + 1);
        if (!row.has("created_at")) {
            row.addProperty("created_at", format(System.currentTimeMillis()));
        }
        table(table).add(row);
        return row;
    }

    void delete(String table, JsonObject row) {
        table(table).remove(row);
    }

    /** Ends one session (logout). */
    void logout(String token) {
        sessions.remove(token);
    }

    /** Ends every session of the user (account deletion). */
    void logoutAll(JsonObject user) {
        sessions.values().removeIf(s -> s.user == user);
    }

    Session session(String token) {
        return sessions.get(token);
    }

    /** A new token for the user; a real login kicks the user's older tokens (error 2012 on their next request). */
    Session login(JsonObject user, String deviceId) {
        Session s = new Session();
        s.user = user;
        s.anonymous = bool(user, "anonymous");
        s.deviceId = deviceId;
        if (!s.anonymous) {
            for (Session other : sessions.values()) {
                if (other.user == user) {
                    other.kicked = true;
                }
            }
        }
        s.token = (s.anonymous ? "anon_" : "tok_") + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(s.token, s);
        return s;
    }

    String issueCode(String phone, String type) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, new String[]{type, code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
        System.err.println("stubserver: SMS to " + phone + " (" + type + "): " + code);
        return code;
    }

    boolean checkCode(String phone, String code) {
        String[] c = codes.get(phone);
        return c != null && c[1].equals(code) && Long.parseLong(c[2]) > System.currentTimeMillis();
    }

    void useCode(String phone) {
        codes.remove(phone);
    }

    String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[1];
    }

    String saveUpload(BackendServer.Upload u) {
        String ext = u.filename.contains(".") ? u.filename.substring(u.filename.lastIndexOf('.')) : "";
        String name = "up" + (uploads.size() + 1) + ext;
        uploads.put(name, u);
        return name;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The array under key, or an empty one. */
    static JsonArray list(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Whether the array under key holds the value (compared as text). */
    static boolean has(JsonObject o, String key, String value) {
        for (JsonElement e : list(o, key)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    static double dbl(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s.equals("true") || s.equals("1");
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前" or the date. */
    static String ago(String time) {
        long s = (System.currentTimeMillis() - millis(time)) / 1000;
        return s < 60 ? "刚刚" : s < 3600 ? s / 60 + "分钟前" : s < 86400 ? s / 3600 + "小时前"
                : s < 30 * 86400 ? s / 86400 + "天前" : time.substring(0, 10);
    }
}
