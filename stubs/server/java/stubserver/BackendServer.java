// Stand-in for the app's backend (the real one is not served here). It answers the app's requests
// under SERVER_URL (/topdeals) on 127.0.0.1, from the app's autodata.db and stubs/server/data/backend.json.
// The same port serves the stand-in of WeChat's OAuth API (WeChatOAuth) under /sns.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class BackendServer {
    public static final String PATH = "/topdeals";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** PUBLIC: any caller; SESSION: an anonymous or user token; MEMBER: a user token. */
    enum Access { PUBLIC, SESSION, MEMBER }

    interface Handler {
        Object handle(Req r);
    }

    /** An HTML page of /h5/KIND/ID built from the data, or null when ID is unknown. */
    interface Page {
        String html(String base, String id);
    }

    /** Answered as {"result":false,"error_code":code,"message":message}. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Upload {
        String name, filename, contentType;
        byte[] bytes;
    }

    private static class Route {
        final Access access;
        final Handler handler;

        Route(Access access, Handler handler) {
            this.access = access;
            this.handler = handler;
        }
    }

    final Store store;
    final Catalog catalog;
    final HomeApi home;
    final CarApi cars;
    final ContentApi content;
    final DealerApi dealers;
    final ReputationApi reputation;
    public final WeChatOAuth weChat = new WeChatOAuth();
    private final String dbPath;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer http;

    public BackendServer() throws IOException {
        this("src/main/assets/autodata.db", "stubs/server/data/backend.json");
    }

    public BackendServer(String dbPath, String dataPath) throws IOException {
        this.dbPath = dbPath;
        catalog = new Catalog(dbPath);
        store = new Store(dataPath);
        new UserApi(this);
        home = new HomeApi(this);
        cars = new CarApi(this);
        content = new ContentApi(this);
        dealers = new DealerApi(this);
        reputation = new ReputationApi(this);
        new AskApi(this);
        new FindApi(this);
        new DiscussApi(this);
        new SubscribeApi(this);
        new SecondCarApi(this);
        new MineApi(this);
    }

    void page(String kind, Page page) {
        pages.put(kind, page);
    }

    void route(String path, Access access, Handler handler) {
        routes.put(path, new Route(access, handler));
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the base URL the app uses as SERVER_URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::serve);
        http.createContext("/sns", weChat::serve);
        http.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code issued for the phone and not yet used, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastCode(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = args.length > 2 ? new BackendServer(args[1], args[2]) : new BackendServer();
        System.out.println("backend stand-in at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    /** Answers one request; requests are handled one at a time, under the store's lock. */
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PATH.length());
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host == null ? baseUrl() : "http://" + host + PATH;
        synchronized (store) {
            serve(ex, path, base);
        }
    }

    private void serve(HttpExchange ex, String path, String base) throws IOException {
        try {
            if ("GET".equals(ex.getRequestMethod()) && serveFile(ex, path, base)) {
                return;
            }
            Route route = routes.get(path);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                System.err.println("stubserver: no endpoint " + ex.getRequestMethod() + " " + path);
                send(ex, 404, envelope(false, 404, "not implemented", null));
                return;
            }
            Req r = new Req(base);
            Matcher accept = Pattern.compile("vnd\\.nordedor\\.v([\\d.]+)\\+json")
                    .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Accept")));
            r.appVersion = accept.find() ? accept.group(1) : "";
            parseBody(ex, r);
            r.session = store.session(r.p("access_token"));
            // A token replaced by a later login of the same user is "logged in elsewhere", except for a new login.
            if (r.session != null && r.session.kicked && !path.equals("/users/login")) {
                send(ex, 200, envelope(false, 2012, "您的账号已在其他设备登录，请重新登录", null));
            } else if (route.access != Access.PUBLIC && (r.session == null
                    || route.access == Access.MEMBER && r.session.anonymous)) {
                send(ex, 401, envelope(false, 401, "您还未登录", null));
            } else {
                send(ex, 200, envelope(true, 0, "", route.handler.handle(r)));
            }
        } catch (ApiError e) {
            send(ex, 200, envelope(false, e.code, e.getMessage(), null));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, envelope(false, 500, "服务器错误", null));
        }
    }

    private static JsonObject envelope(boolean result, int code, String message, Object data) {
        return obj("result", result, "error_code", code, "message", message, "data", data);
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Placeholder images, uploads, H5 pages and the database download and patch. */
    private boolean serveFile(HttpExchange ex, String path, String base) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String page = path.matches("/h5/[^/]+/[^/]+|/model_part/index") ? pageHtml(ex, path, base) : null;
        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", placeholder(name));
        } else if (path.startsWith("/uploads/") && store.uploads.containsKey(name)) {
            Upload u = store.uploads.get(name);
            send(ex, 200, u.contentType, u.bytes);
        } else if (path.matches("/h5/(news|ads)/[^/]+") && store.find(path.split("/")[2], name) != null) {
            JsonObject row = store.find(path.split("/")[2], name);
            String pic = base + "/img/" + Store.str(row, row.has("pic") ? "pic" : "img") + ".png";
            String html = html(Store.str(row, "title"), Store.str(row, row.has("desc") ? "desc" : "content"), pic,
                    "<p>" + Store.str(row, "body") + "</p>");
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (page != null) {
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/files/car_db_update.zip")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(buf)) {
                zip.putNextEntry(new ZipEntry("autodata.db"));
                zip.write(Files.readAllBytes(Paths.get(dbPath)));
            }
            send(ex, 200, "application/zip", buf.toByteArray());
        } else if (path.equals("/files/car_db_patch.zip")) {
            send(ex, 200, "application/zip", catalog.patchZip);
        } else {
            return false;
        }
        return true;
    }

    /** A page of /h5/KIND/ID, or of /model_part/index?model_id=ID (the maintenance manual). */
    private String pageHtml(HttpExchange ex, String path, String base) {
        if (path.startsWith("/model_part/")) {
            String query = String.valueOf(ex.getRequestURI().getQuery());
            Page p = pages.get("model_part");
            return p == null ? null : p.html(base, query.replaceAll(".*model_id=([^&]*).*", "$1"));
        }
        Page p = pages.get(path.split("/")[2]);
        return p == null ? null : p.html(base, path.split("/")[3]);
    }

    /** An app page: the metas the app's share code reads and the wrapper whose height it measures. */
    static String html(String title, String desc, String pic, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title><meta name=\"title\" content=\"" + title + "\"><meta name=\"desc\" content=\""
                + desc + "\"><meta name=\"pic\" content=\"" + pic + "\"></head><body><div id=\"news-detail-wapper\"><h1>"
                + title + "</h1><img src=\"" + pic + "\" width=\"100%\"><p>" + desc + "</p>" + body + "</div></body></html>";
    }

    /** One small solid PNG per name, its colour taken from the name. */
    private byte[] placeholder(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, c.getRGB());
                }
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ImageIO.write(img, "png", buf);
            png = buf.toByteArray();
            images.put(name, png);
        }
        return png;
    }

    private void parseBody(HttpExchange ex, Req r) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return;
        }
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(data, delimiter, headStart);
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(data, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headEnd + 4, next);
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (filename == null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Upload u = new Upload();
                u.filename = filename;
                u.bytes = content;
                int ct = head.toLowerCase().indexOf("content-type:");
                u.contentType = ct < 0 ? "application/octet-stream" : head.substring(ct + 13).split("\r\n")[0].trim();
                u.name = store.saveUpload(u);
                r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(u);
            }
            start = next;
        }
    }

    private static String headerParam(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        return i < 0 ? null : head.substring(i + key.length() + 3, head.indexOf('"', i + key.length() + 3));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A JSON object from key, value pairs; null values are left out of the output. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** One request: its form fields and files, its session, and the base URL the client used. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<Upload>> files = new HashMap<>();
        final String base;
        /** The versionName from the accept header, or "". */
        String appVersion;
        Store.Session session;

        Req(String base) {
            this.base = base;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        JsonObject user() {
            return session == null ? null : session.user;
        }

        String userId() {
            return session == null ? "" : Store.str(session.user, "id");
        }

        /** An image name from the data or an upload path ("/uploads/...") becomes a URL of this server; a full URL stays. */
        String img(String name) {
            return name.startsWith("http") ? name : name.startsWith("/") ? base + name : base + "/img/" + name + ".png";
        }

        /** The user's token, for logout. */
        String token() {
            return p("access_token");
        }

        /** A path of this server ("/h5/...") becomes a full URL; other links stay. */
        String url(String path) {
            return path.startsWith("/") ? base + path : path;
        }

        /** The rows of one page: page is 1-based, limit the page size. */
        <T> List<T> page(List<T> all, int defLimit) {
            int limit = Math.max(1, i("limit", defLimit));
            int from = (Math.max(1, i("page", 1)) - 1) * limit;
            return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + limit));
        }
    }
}
