// Stand-in for the app's backend (the real one is not served here): owners' reviews of a model (purchase
// reviews type 1, usage reviews type 2) with their likes and comments, the series' scores against its level,
// and the expert review articles, from the reputations and reviews of stubs/server/data/backend.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.obj;
import static stubserver.Store.dbl;
import static stubserver.Store.millis;
import static stubserver.Store.num;
import static stubserver.Store.str;

class ReputationApi {
    /** The six scored dimensions the radar chart expects. */
    static final String[] DIMENSIONS = {"空间", "性能", "外观", "内饰", "舒适", "油耗"};

    private final BackendServer server;
    private final Store store;
    private final Catalog catalog;

    ReputationApi(BackendServer s) {
        server = s;
        store = s.store;
        catalog = s.catalog;
        s.route("/word-mouth/series", Access.PUBLIC, this::seriesReviews);
        s.route("/word-mouth/load-list", Access.PUBLIC, this::seriesReviews);
        s.route("/word-mouth/buy-detail", Access.PUBLIC, r -> detail(r, "1"));
        s.route("/word-mouth/use-detail", Access.PUBLIC, r -> detail(r, "2"));
        s.route("/word-mouth/zan", Access.MEMBER, this::like);
        s.route("/word-mouth/comment-list", Access.PUBLIC, this::comments);
        s.route("/word-mouth/comment-add", Access.MEMBER, this::addComment);
        s.route("/cars/reputation-detail", Access.PUBLIC, this::radar);
        s.route("/cars/get-reviews", Access.PUBLIC, this::expertReviews);
        s.page("reputations", this::reviewPage);
        s.page("reviews", this::articlePage);
    }

    /** The reviews of a model of one type, newest first. */
    private List<JsonObject> reviews(String modelId, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : store.where("reputations", "model_id", modelId)) {
            if (str(v, "type").equals(type)) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparing((JsonObject v) -> millis(str(v, "created_at"))).reversed());
        return list;
    }

    private List<JsonObject> seriesReviewRows(String seriesId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : store.table("reputations")) {
            JsonObject m = catalog.models.get(str(v, "model_id"));
            if (m != null && str(m, "series_id").equals(seriesId)) {
                list.add(v);
            }
        }
        return list;
    }

    /** The average score of the reviews on one dimension (all dimensions when dim is null), 0 without reviews. */
    private static double average(List<JsonObject> reviews, String dim) {
        double sum = 0;
        int n = 0;
        for (JsonObject v : reviews) {
            JsonObject scores = v.getAsJsonObject("scores");
            for (String d : dim == null ? DIMENSIONS : new String[]{dim}) {
                sum += dbl(scores, d);
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** Rank (1 = best) of the series' score among the series of its level that have reviews. */
    private int rank(String seriesId, String dim) {
        String level = level(seriesId);
        double own = average(seriesReviewRows(seriesId), dim);
        int rank = 1;
        for (JsonObject s : catalog.series.values()) {
            List<JsonObject> rows = seriesReviewRows(str(s, "id"));
            if (!rows.isEmpty() && level(str(s, "id")).equals(level) && average(rows, dim) > own) {
                rank++;
            }
        }
        return rank;
    }

    private String level(String seriesId) {
        List<JsonObject> models = catalog.modelsOf(seriesId, false);
        return models.isEmpty() ? "" : str(models.get(0), "level");
    }

    /** GET_SERIES_URL's overall_reputation {score, rank, level_name}, or null when the series has no review. */
    JsonObject overall(String seriesId) {
        List<JsonObject> rows = seriesReviewRows(seriesId);
        return rows.isEmpty() ? null : obj("score", String.format("%.1f", average(rows, null)), "rank", String.valueOf(rank(seriesId, null)),
                "level_name", level(seriesId), "levelName", level(seriesId));
    }

    /** PUBLIC_PRAISE_URL: the series' score per dimension and its rank in its level. */
    private Object radar(Req r) {
        String sid = str(server.cars.seriesRow(r.p("series_id")), "id");
        List<JsonObject> rows = seriesReviewRows(sid);
        if (rows.isEmpty()) {
            return null;
        }
        List<JsonObject> props = new ArrayList<>();
        for (String d : DIMENSIONS) {
            props.add(obj("name", d, "score", average(rows, d), "rank", rank(sid, d)));
        }
        return obj("level_name", level(sid), "overall_rank", obj("score", average(rows, null), "rank", rank(sid, null)),
                "property", arr(props));
    }

    private JsonObject modelItem(Req r, JsonObject m) {
        List<JsonObject> rows = new ArrayList<>(store.where("reputations", "model_id", str(m, "id")));
        rows.sort(Comparator.comparing((JsonObject v) -> millis(str(v, "created_at"))).reversed());
        return obj("id", str(m, "id"), "name", str(m, "name"), "price", Catalog.price(m, "price"), "market_price",
                // the list writes "暂无" itself for an empty average
                server.cars.dealerAverage(m, "") == null ? "" : server.cars.avgText(m, ""),
                "score", rows.isEmpty() ? "暂无" : String.format("%.1f", average(rows, null)),
                "advantage", rows.isEmpty() ? "" : str(rows.get(0), "advantage"),
                "shortcoming", rows.isEmpty() ? "" : str(rows.get(0), "shortcoming"), "year", str(m, "year"),
                "is_follow", server.cars.follows(r.userId(), str(m, "id")));
    }

    /**
     * SERIESREPUTATION_INDEX_URL / _LIST_URL: the reviews of a model and type, one page; without model_id the
     * series' model with the most reviews, without type the purchase reviews when there are any.
     */
    private Object seriesReviews(Req r) {
        JsonObject m;
        if (!r.p("model_id").isEmpty()) {
            m = server.cars.model(r.p("model_id"));
        } else {
            String sid = str(server.cars.seriesRow(r.p("series_id")), "id");
            List<JsonObject> models = catalog.modelsOf(sid, false);
            if (models.isEmpty()) {
                throw new ApiError(4400, "暂无车型");
            }
            models.sort(Comparator.comparing((JsonObject o) -> -store.where("reputations", "model_id", str(o, "id")).size()));
            m = models.get(0);
        }
        String type = r.p("type").isEmpty() ? (reviews(str(m, "id"), "1").isEmpty() && !reviews(str(m, "id"), "2").isEmpty() ? "2" : "1") : r.p("type");
        List<JsonObject> all = reviews(str(m, "id"), type), list = new ArrayList<>();
        for (JsonObject v : r.page(all, 10)) {
            JsonObject city = catalog.regions.get(str(v, "city_id"));
            list.add(obj("title", str(v, "title"), "user_name", UserApi.nickname(store.find("users", str(v, "user_id"))),
                    "city_name", str(city, "name"), "date", str(v, "created_at").substring(0, 10),
                    "price", str(v, "price"), "mileage", str(v, "mileage")));
        }
        Set<String> years = new TreeSet<>(Comparator.reverseOrder());
        List<JsonObject> models = new ArrayList<>();
        for (JsonObject o : catalog.modelsOf(str(m, "series_id"), false)) {
            years.add(str(o, "year"));
            models.add(modelItem(r, o));
        }
        return obj("cnt", all.size(), "list", arr(list), "model", modelItem(r, m),
                "years", obj("select_list", CarApi.strings(years), "selected", str(m, "year")),
                "models", obj("select_list", arr(models), "selected", str(m, "id")),
                "types", obj("select_list", arr(List.of(obj("type", "1", "name", "购车口碑"), obj("type", "2", "name", "用车口碑"))),
                        "selected", type),
                "market_price_rule", "成交均价为车主口碑中填写的购车价格的平均值",
                "score_rule", "综合评分为车主对空间、性能、外观、内饰、舒适、油耗六项评分的平均值");
    }

    private JsonObject review(String id, String type) {
        JsonObject v = store.find("reputations", id);
        if (v == null || !str(v, "type").equals(type)) {
            throw new ApiError(4401, "口碑不存在");
        }
        return v;
    }

    private boolean liked(Req r, JsonObject v) {
        for (JsonObject l : store.where("reputation_likes", "reputation_id", str(v, "id"))) {
            if (str(l, "user_id").equals(r.userId())) {
                return true;
            }
        }
        return false;
    }

    /** BUY_CAR_REPUTATION_URL / USER_CAR_REPUTATION_URL: the page-th review (1-based) of the model; counts a view. */
    private Object detail(Req r, String type) {
        List<JsonObject> all = reviews(str(server.cars.model(r.p("model_id")), "id"), type);
        int page = r.i("page", 1);
        if (page < 1 || page > all.size()) {
            throw new ApiError(4401, "口碑不存在");
        }
        JsonObject v = all.get(page - 1);
        v.addProperty("browse_cnt", num(v, "browse_cnt") + 1);
        JsonArray content = new JsonArray(), images = new JsonArray();
        JsonObject scores = v.getAsJsonObject("scores");
        for (JsonElement e : Store.list(v, "content")) {
            JsonObject c = e.getAsJsonObject();
            content.add(obj("type", 0, "name", str(c, "name"), "score", dbl(scores, str(c, "name")), "desc", str(c, "desc"),
                    "smallpic", "", "bigpic", ""));
        }
        for (JsonElement e : Store.list(v, "images")) {
            JsonObject img = obj("smallpic", r.img(e.getAsString()), "bigpic", r.img(e.getAsString() + "_big"));
            images.add(img);
            content.add(obj("type", 1, "name", "车主图片", "score", 0, "desc", "", "smallpic", img.get("smallpic"), "bigpic", img.get("bigpic")));
        }
        JsonObject m = catalog.models.get(str(v, "model_id"));
        String url = r.url("/h5/reputations/" + str(v, "id"));
        JsonObject share = obj("url", url, "desc", str(v, "advantage"), "title", str(server.cars.seriesOf(m), "name") + "车主口碑：" + str(v, "title"));
        JsonObject d = obj("id", str(v, "id"), "user_name", UserApi.nickname(store.find("users", str(v, "user_id"))),
                "browse_cnt", str(v, "browse_cnt"), "review_cnt", String.valueOf(store.where("reputation_comments", "reputation_id", str(v, "id")).size()),
                "like_cnt", store.where("reputation_likes", "reputation_id", str(v, "id")).size() + num(v, "like_cnt"),
                "can_zan", !liked(r, v), "content", content, "share", share);
        if (type.equals("1")) {
            d.addProperty("city_name", str(catalog.regions.get(str(v, "city_id")), "name"));
            d.addProperty("date", str(v, "created_at").substring(0, 10));
            d.addProperty("price", str(v, "price"));
            d.addProperty("mast_satisfaction", str(v, "advantage"));
            d.addProperty("mast_dissatisfied", str(v, "shortcoming"));
            d.add("images", images);
        } else {
            d.addProperty("mileage", str(v, "mileage"));
            d.addProperty("average_oil", str(v, "average_oil"));
            d.addProperty("free_maintenance_cnt", str(v, "free_maintenance_cnt"));
            d.addProperty("toll_maintenance_cnt", str(v, "toll_maintenance_cnt"));
            d.addProperty("total_cost", str(v, "total_cost"));
        }
        return d;
    }

    /** PRAISEREPUTATION_URL: one like per user. */
    private Object like(Req r) {
        JsonObject v = review(r.p("id"), r.p("type"));
        if (liked(r, v)) {
            throw new ApiError(4402, "您已经赞过了");
        }
        store.insert("reputation_likes", obj("reputation_id", num(v, "id"), "user_id", r.userId()));
        return obj("like_cnt", String.valueOf(store.where("reputation_likes", "reputation_id", str(v, "id")).size() + num(v, "like_cnt")));
    }

    /** COMMENT_LIST_URL: the review's comments, newest first. */
    private Object comments(Req r) {
        JsonObject v = review(r.p("id"), r.p("type"));
        List<JsonObject> all = store.where("reputation_comments", "reputation_id", str(v, "id"));
        all.sort(Comparator.comparing((JsonObject c) -> millis(str(c, "created_at"))).thenComparing(c -> num(c, "id")).reversed());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : r.page(all, 20)) {
            JsonObject u = store.find("users", str(c, "user_id"));
            list.add(obj("name", UserApi.nickname(u), "avatar", UserApi.avatar(r, u), "content", str(c, "content"),
                    "created_at", str(c, "created_at")));
        }
        return obj("cnt", all.size(), "list", arr(list));
    }

    /** ADD_REPUTATIONCOMMENT_URL: a comment by the user; returns the new count. */
    private Object addComment(Req r) {
        JsonObject v = review(r.p("id"), r.p("type"));
        if (r.p("content").isEmpty()) {
            throw new ApiError(4403, "评论内容不能为空");
        }
        store.insert("reputation_comments", obj("reputation_id", num(v, "id"), "user_id", r.userId(), "content", r.p("content")));
        return obj("review_cnt", String.valueOf(store.where("reputation_comments", "reputation_id", str(v, "id")).size()));
    }

    /** GET_REVIEWS_URL: the series' expert reviews, newest first; lasttime is the publish time (s) of the last one. */
    private Object expertReviews(Req r) {
        List<JsonObject> all = store.where("reviews", "series_id", str(server.cars.seriesRow(r.p("series_id")), "id"));
        all.sort(Comparator.comparing((JsonObject v) -> millis(str(v, "created_at"))).reversed());
        long last = r.p("lasttime").matches("[1-9]\\d*") ? Long.parseLong(r.p("lasttime")) * 1000 : Long.MAX_VALUE;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : all) {
            if (millis(str(v, "created_at")) < last && list.size() < Math.max(1, r.i("limit", 20))) {
                list.add(obj("new_id", str(v, "id"), "title", str(v, "title"), "wap_url", r.url("/h5/reviews/" + str(v, "id")),
                        "publish_at", str(v, "created_at").substring(0, 10), "source", str(v, "source"), "src", r.img(str(v, "pic"))));
            }
        }
        int cursor = list.isEmpty() ? 0 : (int) (millis(str(store.find("reviews", str(list.get(list.size() - 1), "new_id")), "created_at")) / 1000);
        return obj("lasttime", cursor, "list", arr(list));
    }

    private String reviewPage(String base, String id) {
        JsonObject v = store.find("reputations", id);
        if (v == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (JsonElement e : Store.list(v, "content")) {
            body.append("<h3>").append(str(e.getAsJsonObject(), "name")).append("</h3><p>").append(str(e.getAsJsonObject(), "desc")).append("</p>");
        }
        return BackendServer.html(str(v, "title"), str(v, "advantage"), base + "/img/series_" + str(server.cars.seriesOf(catalog.models.get(str(v, "model_id"))), "id") + ".png",
                body.toString());
    }

    private String articlePage(String base, String id) {
        JsonObject v = store.find("reviews", id);
        return v == null ? null : BackendServer.html(str(v, "title"), str(v, "source"), base + "/img/" + str(v, "pic") + ".png",
                "<p>" + str(v, "body") + "</p>");
    }
}
