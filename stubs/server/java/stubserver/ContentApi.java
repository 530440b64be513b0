// Stand-in for the app's backend (the real one is not served here): news and discussions.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.obj;
import static stubserver.Store.bool;
import static stubserver.Store.list;
import static stubserver.Store.millis;
import static stubserver.Store.num;
import static stubserver.Store.str;

class ContentApi {
    /** The news tab of the user's subscriptions. */
    static final String SUBSCRIBED_TAB = "108";
    private static final Comparator<JsonObject> NEWEST_FIRST =
            (a, b) -> Long.compare(millis(str(b, "created_at")), millis(str(a, "created_at")));

    private final BackendServer server;
    private final Store store;

    ContentApi(BackendServer s) {
        server = s;
        store = s.store;
        s.route("/follow-models/expert-flows", Access.PUBLIC, r -> obj("select_list", store.config.get("news_tabs")));
        s.route("/follow-models/news", Access.PUBLIC, this::news);
        s.route("/discussions/get-list", Access.PUBLIC, this::discussions);
    }

    /** News of the series and themes the user subscribes to, newest first. */
    static List<JsonObject> subscribedNews(Store store, String uid) {
        Set<String> series = new HashSet<>(), topics = new HashSet<>();
        for (JsonObject sub : store.where("subscriptions", "user_id", uid)) {
            (num(sub, "kind") == 1 ? series : topics).add(str(sub, num(sub, "kind") == 1 ? "series_id" : "topic_id"));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : store.table("news")) {
            if (intersects(n, "series_ids", series) || intersects(n, "topic_ids", topics)) {
                list.add(n);
            }
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    private static boolean intersects(JsonObject row, String key, Set<String> ids) {
        for (JsonElement id : list(row, key)) {
            if (ids.contains(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    static boolean isRead(Store store, String uid, JsonObject news) {
        for (JsonObject read : store.where("news_reads", "user_id", uid)) {
            if (str(read, "news_id").equals(str(news, "id"))) {
                return true;
            }
        }
        return false;
    }

    /** INFORMATION_NEWS_URL: one page of a news tab; sort=1 puts unread items first. Listed items count as read. */
    private Object news(Req r) {
        String tab = r.p("type"), uid = r.userId();
        List<JsonObject> all = new ArrayList<>();
        if (tab.equals(SUBSCRIBED_TAB)) {
            all = subscribedNews(store, uid);
        } else {
            for (JsonObject n : store.table("news")) {
                if (tab.isEmpty() || tab.equals(store.config.get("news_all_tab").getAsString()) || str(n, "tab").equals(tab)) {
                    all.add(n);
                }
            }
            all.sort(NEWEST_FIRST);
        }
        if (r.p("sort").equals("1")) {
            all.sort(Comparator.comparing(n -> isRead(store, uid, n)));
        }
        int unread = 0;
        for (JsonObject n : all) {
            unread += isRead(store, uid, n) ? 0 : 1;
        }
        List<JsonObject> flows = new ArrayList<>();
        for (JsonObject n : r.page(all, 20)) {
            boolean read = isRead(store, uid, n);
            flows.add(newsItem(r, n, read));
            if (!read && !uid.isEmpty()) {
                store.insert("news_reads", obj("user_id", uid, "news_id", str(n, "id")));
            }
        }
        return obj("flows", arr(flows), "ad_banner", server.home.adBanner(r, "news_list", ""), "page", r.i("page", 1),
                "unread_cnt", tab.equals(SUBSCRIBED_TAB) ? unread : 0);
    }

    private JsonObject newsItem(Req r, JsonObject n, boolean read) {
        String id = str(n, "id"), url = r.url("/h5/news/" + id);
        JsonArray pics = new JsonArray();
        for (JsonElement p : list(n, "pics")) {
            pics.add(obj("src", r.img(p.getAsString()), "is_gif", false));
        }
        JsonObject series = list(n, "series_ids").size() == 0 ? null
                : server.catalog.series.get(list(n, "series_ids").get(0).getAsString());
        return obj("id", id, "type", 1, "style", pics.size() >= 3 ? 2 : bool(n, "is_video") ? 1 : 0,
                "is_read", read ? 1 : 0, "is_video", bool(n, "is_video"), "video_src", "",
                "img_url", r.img(str(n, "pic")), "title", str(n, "title"), "source_id", "news_" + id, "source_url", "",
                "need_login", false, "need_share", true, "is_ad", 0, "exposure_url", new JsonArray(),
                "click_url", new JsonArray(), "detail", obj("detail_id", id, "detail_url", url,
                        "title", str(n, "title"), "desc", str(n, "desc"), "left_sub_title", str(n, "source"),
                        "right_sub_title", Store.ago(str(n, "created_at")), "left_colored_sub_title", "",
                        "type", str(n, "tab"), "type_id", str(n, "tab"), "name", series == null ? "" : str(series, "name"),
                        "series_id", series == null ? "" : str(series, "id"), "url", url, "is_third", false,
                        "third_url", "", "come_from", str(n, "source"), "from", str(n, "source"),
                        "pic", obj("src", r.img(str(n, "pic")), "is_gif", false), "pics", pics, "keys", new JsonArray(),
                        "mina_path", ""),
                "share", obj("url", url, "desc", str(n, "desc"), "title", str(n, "title")));
    }

    /** DISCUSS_LIST_URL: discussions newest first; days/first_time count the user's days on this list. */
    private Object discussions(Req r) {
        List<JsonObject> all = new ArrayList<>(store.table("discussions"));
        all.sort(NEWEST_FIRST);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : r.page(all, 30)) {
            JsonObject author = store.find("users", str(d, "user_id"));
            Set<String> joined = new HashSet<>();
            joined.add(str(d, "user_id"));
            for (JsonObject c : store.where("discussion_comments", "discussion_id", str(d, "id"))) {
                joined.add(str(c, "user_id"));
            }
            List<JsonObject> series = new ArrayList<>();
            for (JsonElement id : list(d, "series_ids")) {
                JsonObject s = server.catalog.series.get(id.getAsString());
                if (s != null) {
                    series.add(obj("id", str(s, "id"), "name", str(s, "name")));
                }
            }
            list.add(obj("id", str(d, "id"), "type", 0, "time", String.valueOf(millis(str(d, "created_at")) / 1000),
                    "time_desc", Store.ago(str(d, "created_at")), "content", str(d, "content"),
                    "in_user_cnt", String.valueOf(joined.size()), "like_cnt", String.valueOf(num(d, "like_cnt")),
                    "series", arr(series), "user", obj("id", str(author, "id"), "name", str(author, "nickname"),
                            "avatar", r.img(str(author, "avatar").isEmpty() ? "avatar_default" : str(author, "avatar"))),
                    "source_id", "discussion_" + str(d, "id"), "source_url", "", "need_login", false,
                    "click_url", new JsonArray()));
        }
        boolean firstTime = false;
        int days = 0;
        JsonObject u = r.user();
        if (u != null) {
            JsonArray visits = list(u, "discuss_days");
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            firstTime = !visits.toString().contains(today);
            if (firstTime) {
                visits.add(today);
            }
            u.add("discuss_days", visits);
            days = visits.size();
        }
        return obj("list", arr(list), "ad_banner", server.home.adBanner(r, "discuss_list", ""),
                "days", String.valueOf(days), "first_time", firstTime, "page", r.i("page", 1));
    }
}
