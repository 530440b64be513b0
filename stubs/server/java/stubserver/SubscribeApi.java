// Stand-in for the app's backend (the real one is not served here): news subscriptions. A subscription
// is to a theme (topic kind 2) or to a series topic (topic kind 1, e.g. 新车 of one series); the series and
// theme news pages, the subscription lists, push switches and the series search for subscribing.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.obj;
import static stubserver.Store.num;
import static stubserver.Store.str;

class SubscribeApi {
    private final BackendServer server;
    private final Store store;
    private final Catalog catalog;
    private final ContentApi content;

    SubscribeApi(BackendServer s) {
        server = s;
        store = s.store;
        catalog = s.catalog;
        content = s.content;
        s.route("/user-news-subscribes/get-type-news", Access.PUBLIC, this::seriesNews);
        s.route("/user-news-subscribes/get-news", Access.PUBLIC, this::topicNews);
        s.route("/follow-models/get-news-series-type-list", Access.PUBLIC, this::topics);
        s.route("/user-subscribes/add-user-sub", Access.MEMBER, this::add);
        s.route("/user-subscribes/del-user-sub", Access.MEMBER, this::delete);
        s.route("/user-subscribes/get-user-sub-list", Access.MEMBER, this::mine);
        s.route("/user-subscribes/get-sub-list", Access.MEMBER, this::mySeries);
        s.route("/user-subscribes/edit-user-push", Access.MEMBER, this::push);
        s.route("/user-subscribes/search-list", Access.PUBLIC, this::searchPage);
        s.route("/user-subscribes/search", Access.PUBLIC, this::search);
    }

    private JsonObject topic(String id, int kind) {
        JsonObject t = store.find("topics", id);
        if (t == null || num(t, "kind") != kind) {
            throw new ApiError(4700, "订阅类型不存在");
        }
        return t;
    }

    /** The user's subscription to the topic (and series for kind 1), or null. */
    private JsonObject subscription(String uid, JsonObject topic, String seriesId) {
        for (JsonObject sub : store.where("subscriptions", "user_id", uid)) {
            if (str(sub, "topic_id").equals(str(topic, "id")) && (num(topic, "kind") == 2 || str(sub, "series_id").equals(seriesId))) {
                return sub;
            }
        }
        return null;
    }

    /** SubscribeDataBean of a topic for the user. */
    private JsonObject topicItem(Req r, JsonObject t, String seriesId) {
        JsonObject sub = subscription(r.userId(), t, seriesId);
        return obj("id", str(t, "id"), "title", str(t, "title"), "sub_id", sub == null ? "" : str(sub, "id"),
                "subscribe_cnt", content.subscribers(t, seriesId), "is_sub", sub != null, "pic", r.img(str(t, "pic")),
                "desc", str(t, "desc"), "is_push", sub == null ? 0 : num(sub, "is_push"));
    }

    private List<JsonObject> newsOf(String seriesId, JsonObject topic) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : store.table("news")) {
            if (topic == null ? Store.has(n, "series_ids", seriesId) : ContentApi.inTopic(n, topic, seriesId)) {
                list.add(n);
            }
        }
        list.sort(ContentApi.NEWEST_FIRST);
        return list;
    }

    /** SERIES_GET_TYPE_NEWS_URL: the series' news, one page. */
    private Object seriesNews(Req r) {
        String sid = str(server.cars.seriesRow(r.p("series_id")), "id");
        return obj("flows", content.flows(r, r.page(newsOf(sid, null), 20)), "page", r.i("page", 1));
    }

    /** THEME_DETAIL_NEWS_LIST: a theme (type 2) or a series topic (type 1; sub_type 0 = all the series' news), with the user's subscription. */
    private Object topicNews(Req r) {
        JsonObject sub = null, series = null, topic = null;
        List<JsonObject> news;
        JsonObject subType;
        if (r.p("type").equals("1")) {
            JsonObject s = server.cars.seriesRow(r.p("series_id"));
            String sid = str(s, "id");
            topic = r.p("sub_type").equals("0") || r.p("sub_type").isEmpty() ? null : topic(r.p("sub_type"), 1);
            news = newsOf(sid, topic);
            List<String> titles = new ArrayList<>();
            for (JsonObject t : store.where("topics", "kind", "1")) {
                JsonObject own = subscription(r.userId(), t, sid);
                if (own != null) {
                    titles.add(str(t, "title"));
                    sub = topic == null || t == topic ? (sub == null ? own : sub) : sub;
                }
            }
            List<JsonObject> models = catalog.modelsOf(sid, true);
            models.sort(Comparator.comparing(m -> Store.dbl(m, "price")));
            series = obj("title", str(s, "name") + (topic == null ? "资讯" : str(topic, "title")), "name", str(s, "name"),
                    "dealer_price", server.cars.dealerRange(s, ""), "pic", server.cars.seriesPic(r, s),
                    "model_id", models.isEmpty() ? "" : str(models.get(0), "id"));
            subType = obj("sub_id", sub == null ? 0 : num(sub, "id"), "title", str(series, "title"),
                    "desc", topic == null ? str(s, "name") + "全部资讯" : str(topic, "desc"), "pic", server.cars.seriesPic(r, s),
                    "subscribe_cnt", topic == null ? store.where("subscriptions", "series_id", sid).size() : content.subscribers(topic, sid),
                    "status", sub != null, "is_push", sub == null ? 0 : num(sub, "is_push"), "title_names", String.join(",", titles));
        } else {
            topic = topic(r.p("sub_type"), 2);
            news = newsOf("", topic);
            sub = subscription(r.userId(), topic, "");
            subType = obj("sub_id", sub == null ? 0 : num(sub, "id"), "title", str(topic, "title"), "desc", str(topic, "desc"),
                    "pic", r.img(str(topic, "pic")), "subscribe_cnt", content.subscribers(topic, ""), "status", sub != null,
                    "is_push", sub == null ? 0 : num(sub, "is_push"), "title_names", str(topic, "title"));
        }
        String url = r.url(news.isEmpty() ? "/h5/ads/20" : "/h5/news/" + str(news.get(0), "id"));
        JsonArray flows = content.flows(r, r.page(news, 20));
        for (JsonElement f : flows) {
            // the theme page draws news in style 0 only, a video marked by is_video
            f.getAsJsonObject().addProperty("style", 0);
        }
        return obj("flows", flows, "page", r.i("page", 1), "sub_type", subType, "series", series,
                "share", obj("url", url, "title", str(subType, "title"), "desc", str(subType, "desc")));
    }

    /** GET_NEWS_SERIES_TYPE_LIST_URL: type 2 every theme with the banner; type 1 the series topics of a series with its push switch. */
    private Object topics(Req r) {
        boolean series = r.p("type").equals("1");
        String sid = series ? str(server.cars.seriesRow(r.p("series_id")), "id") : "";
        List<JsonObject> list = new ArrayList<>();
        int push = 0;
        for (JsonObject t : store.where("topics", "kind", series ? "1" : "2")) {
            JsonObject item = topicItem(r, t, sid);
            push |= num(item, "is_push");
            list.add(item);
        }
        return obj("news_type", arr(list), "ad_banner", series ? null : server.home.adBanner(r, "subscribe_list", ""), "is_push", push);
    }

    /** NEWS_ADD_SUB_URL: subscribes to a theme or a series topic (once). */
    private Object add(Req r) {
        boolean series = r.p("type").equals("1");
        JsonObject t = topic(r.p("sub_type_id"), series ? 1 : 2);
        String sid = series ? str(server.cars.seriesRow(r.p("series_id")), "id") : "";
        if (subscription(r.userId(), t, sid) == null) {
            JsonObject sub = obj("user_id", Long.parseLong(r.userId()), "kind", num(t, "kind"), "topic_id", num(t, "id"),
                    "is_push", r.p("is_push").equals("1") ? 1 : 0);
            if (series) {
                sub.addProperty("series_id", Long.parseLong(sid));
            }
            store.insert("subscriptions", sub);
        }
        return topicItem(r, t, sid);
    }

    private JsonObject mySubscription(Req r, String id) {
        JsonObject sub = store.find("subscriptions", id);
        if (sub == null || !str(sub, "user_id").equals(r.userId())) {
            throw new ApiError(4701, "订阅不存在");
        }
        return sub;
    }

    /** NEWS_DEL_SUB_URL: id = one subscription, or series_id = every topic of the series. */
    private Object delete(Req r) {
        if (!r.p("series_id").isEmpty()) {
            for (JsonObject sub : store.where("subscriptions", "user_id", r.userId())) {
                if (str(sub, "series_id").equals(r.p("series_id"))) {
                    store.delete("subscriptions", sub);
                }
            }
            return obj("id", r.p("series_id"), "title", str(catalog.series.get(r.p("series_id")), "name"), "sub_id", "",
                    "subscribe_cnt", store.where("subscriptions", "series_id", r.p("series_id")).size(), "is_sub", false);
        }
        JsonObject sub = mySubscription(r, r.p("id"));
        store.delete("subscriptions", sub);
        return topicItem(r, store.find("topics", str(sub, "topic_id")), str(sub, "series_id"));
    }

    /** The user's subscribed series, by series id, each with its subscribed topics. */
    private Map<String, List<JsonObject>> subscribedSeries(Req r) {
        Map<String, List<JsonObject>> series = new LinkedHashMap<>();
        List<JsonObject> subs = new ArrayList<>(store.where("subscriptions", "user_id", r.userId()));
        subs.sort(Comparator.comparing(sub -> num(sub, "series_id")));
        for (JsonObject sub : subs) {
            if (num(sub, "kind") == 1) {
                series.computeIfAbsent(str(sub, "series_id"), k -> new ArrayList<>()).add(store.find("topics", str(sub, "topic_id")));
            }
        }
        return series;
    }

    /** GET_USER_SUB_LIST: type 1 my series after lastid (series id), 8 a page; type 2 my themes after lastid (sub_id), 20 a page. */
    private Object mine(Req r) {
        long last = r.p("lastid").matches("\\d+") ? Long.parseLong(r.p("lastid")) : 0;
        List<JsonObject> list = new ArrayList<>();
        if (r.p("type").equals("1")) {
            for (Map.Entry<String, List<JsonObject>> e : subscribedSeries(r).entrySet()) {
                JsonObject s = catalog.series.get(e.getKey());
                if (s != null && Long.parseLong(e.getKey()) > last && list.size() < 8) {
                    List<JsonObject> titles = new ArrayList<>();
                    for (JsonObject t : e.getValue()) {
                        titles.add(obj("title", str(t, "title")));
                    }
                    list.add(obj("id", e.getKey(), "sub_type_id", "0", "name", str(s, "name"), "pic", server.cars.seriesPic(r, s),
                            "type_data", arr(titles)));
                }
            }
        } else {
            for (JsonObject sub : store.where("subscriptions", "user_id", r.userId())) {
                if (num(sub, "kind") == 2 && num(sub, "id") > last && list.size() < 20) {
                    JsonObject t = store.find("topics", str(sub, "topic_id"));
                    list.add(obj("sub_id", num(sub, "id"), "type", 2, "series_id", 0, "sub_type_id", num(t, "id"),
                            "is_push", num(sub, "is_push"), "title", str(t, "title"), "subscribe_cnt", content.subscribers(t, "")));
                }
            }
        }
        return arr(list);
    }

    /** GET_SUB_LIST_URL: my subscribed series with the banner. */
    private Object mySeries(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : subscribedSeries(r).keySet()) {
            JsonObject s = catalog.series.get(id);
            if (s != null) {
                list.add(obj("id", id, "name", str(s, "name"), "pic", server.cars.seriesPic(r, s), "sub_type_id", "0"));
            }
        }
        return obj("series_type", arr(list), "ad_banner", server.home.adBanner(r, "subscribe_list", ""));
    }

    /** NEWS_EDIT_USER_PUSH_URL: is_push of one subscription (id) or of every topic of a series (series_id). */
    private Object push(Req r) {
        if (!r.p("is_push").matches("[01]")) {
            throw new ApiError(4702, "参数错误");
        }
        int push = Integer.parseInt(r.p("is_push"));
        if (!r.p("series_id").isEmpty()) {
            List<JsonObject> subs = new ArrayList<>();
            for (JsonObject sub : store.where("subscriptions", "user_id", r.userId())) {
                if (str(sub, "series_id").equals(r.p("series_id"))) {
                    sub.addProperty("is_push", push);
                    subs.add(sub);
                }
            }
            if (subs.isEmpty()) {
                throw new ApiError(4703, "请先订阅该车系");
            }
            return topicItem(r, store.find("topics", str(subs.get(0), "topic_id")), r.p("series_id"));
        }
        JsonObject sub = mySubscription(r, r.p("id"));
        sub.addProperty("is_push", push);
        return topicItem(r, store.find("topics", str(sub, "topic_id")), str(sub, "series_id"));
    }

    /** USER_SUBSCRIBES_FORWARD_SEARCH_LIST: the banner and the hot series. */
    private Object searchPage(Req r) {
        Set<String> hot = server.cars.hotIds();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : server.cars.hotSeries()) {
            list.add(server.cars.openedSeries(r, s, hot));
        }
        return obj("search_banner", server.home.adBanner(r, "search_banner", ""), "hot_series", arr(list));
    }

    /** USER_SUBSCRIBES_SEARCH: series on sale whose name or brand holds the key, 20 a page. */
    private Object search(Req r) {
        String key = r.p("key");
        if (key.isEmpty()) {
            throw new ApiError(4704, "请输入车系名称");
        }
        Set<String> hot = server.cars.hotIds();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject s : catalog.series.values()) {
            String brand = str(catalog.brands.get(str(s, "brand_id")), "name") + str(catalog.topBrandOf(s), "name");
            if (catalog.onSale(s) && (str(s, "name").toLowerCase().contains(key.toLowerCase()) || brand.contains(key))) {
                all.add(s);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : r.page(all, 20)) {
            list.add(server.cars.openedSeries(r, s, hot));
        }
        return obj("series", arr(list), "page", r.i("page", 1));
    }
}
