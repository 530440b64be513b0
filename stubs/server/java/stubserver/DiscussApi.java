// Stand-in for the app's backend (the real one is not served here): the discussions (车说): lists, search,
// a discussion with its cars (the host's shortlist and others' suggestions), votes, comments and replies,
// likes, and starting one. Data: discussions, discussion_cars, discussion_comments of backend.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.obj;
import static stubserver.Store.bool;
import static stubserver.Store.dbl;
import static stubserver.Store.list;
import static stubserver.Store.millis;
import static stubserver.Store.num;
import static stubserver.Store.str;

class DiscussApi {
    private final BackendServer server;
    private final Store store;
    private final Catalog catalog;

    DiscussApi(BackendServer s) {
        server = s;
        store = s.store;
        catalog = s.catalog;
        s.route("/discussions/get-list", Access.PUBLIC, this::discussions);
        s.route("/discussions/mine", Access.MEMBER, r -> items(r, store.where("discussions", "user_id", r.userId())));
        s.route("/discussions/join", Access.MEMBER, this::joined);
        s.route("/discussions/search-list", Access.PUBLIC, this::search);
        s.route("/discussions/search", Access.PUBLIC, r -> obj("ad", server.home.adBanner(r, "discuss_search", "")));
        s.route("/discussions/relations", Access.PUBLIC, this::related);
        s.route("/discussions/detail", Access.PUBLIC, r -> detail(r, discussion(r.p("discussion_id"))));
        s.route("/discussions/comments", Access.PUBLIC, r -> detail(r, discussion(r.p("discussion_id"))));
        s.route("/discussions/add-comment", Access.MEMBER, this::addComment);
        s.route("/discussions/reply-comment", Access.MEMBER, this::reply);
        s.route("/discussions/add-car", Access.MEMBER, this::addCar);
        s.route("/discussions/add-like", Access.MEMBER, this::like);
        s.route("/discussions/add", Access.MEMBER, this::add);
        s.route("/discussions/zan-car", Access.MEMBER, this::vote);
        s.route("/discussions/own-car", Access.MEMBER, this::ownCar);
        s.route("/discussions/other-cars", Access.PUBLIC, this::otherCars);
        s.route("/comments/zan", Access.MEMBER, this::likeComment);
        s.route("/comments/remove", Access.MEMBER, this::removeComment);
        s.page("discussions", this::page);
    }

    JsonObject discussion(String id) {
        JsonObject d = store.find("discussions", id);
        if (d == null) {
            throw new ApiError(4500, "讨论不存在");
        }
        return d;
    }

    /** The users who started, commented on or suggested a car in the discussion. */
    private Set<String> participants(JsonObject d) {
        Set<String> users = new LinkedHashSet<>();
        users.add(str(d, "user_id"));
        for (JsonObject c : store.where("discussion_comments", "discussion_id", str(d, "id"))) {
            users.add(str(c, "user_id"));
        }
        for (JsonObject c : store.where("discussion_cars", "discussion_id", str(d, "id"))) {
            users.add(str(c, "user_id"));
        }
        return users;
    }

    /** A list row: MyDiscussListBean / RelatedDiscussion / DiscussListDataBean fields. */
    private JsonObject item(Req r, JsonObject d) {
        JsonObject author = store.find("users", str(d, "user_id"));
        List<JsonObject> series = new ArrayList<>();
        for (JsonElement id : list(d, "series_ids")) {
            JsonObject s = catalog.series.get(id.getAsString());
            if (s != null) {
                series.add(obj("id", str(s, "id"), "name", str(s, "name")));
            }
        }
        JsonArray images = new JsonArray();
        for (JsonElement i : list(d, "images")) {
            images.add(r.img(i.getAsString()));
        }
        return obj("id", str(d, "id"), "type", 0, "time", String.valueOf(millis(str(d, "created_at")) / 1000),
                "time_desc", Store.ago(str(d, "created_at")), "content", str(d, "content"),
                "in_user_cnt", String.valueOf(participants(d).size()), "like_cnt", String.valueOf(likeCount(d)),
                "series", arr(series), "images", images,
                "user", obj("id", str(author, "id"), "name", UserApi.nickname(author), "avatar", UserApi.avatar(r, author)),
                "source_id", "discussion_" + str(d, "id"), "source_url", "", "need_login", false, "click_url", new JsonArray());
    }

    private JsonArray items(Req r, List<JsonObject> all) {
        all.sort(ContentApi.NEWEST_FIRST);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : r.page(all, 30)) {
            list.add(item(r, d));
        }
        return arr(list);
    }

    /** DISCUSS_LIST_URL: discussions newest first; days/first_time count the user's days on this list. */
    private Object discussions(Req r) {
        JsonArray list = items(r, new ArrayList<>(store.table("discussions")));
        if (r.i("page", 1) == 1) {
            // The feed's ad rows (type 1) go after the third discussion of the first page.
            int at = Math.min(3, list.size());
            for (JsonObject ad : server.home.ads(r, "discuss_feed", str(r.user(), "city_id"))) {
                JsonArray mixed = new JsonArray();
                for (int i = 0; i < list.size(); i++) {
                    if (i == at) {
                        mixed.add(adItem(ad));
                    }
                    mixed.add(list.get(i));
                }
                if (at == list.size()) {
                    mixed.add(adItem(ad));
                }
                list = mixed;
                at++;
            }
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
        return obj("list", list, "ad_banner", server.home.adBanner(r, "discuss_list", ""),
                "days", String.valueOf(days), "first_time", firstTime, "page", r.i("page", 1));
    }

    private static JsonObject adItem(JsonObject ad) {
        return obj("id", ad.get("source_id"), "type", 1, "time", String.valueOf(System.currentTimeMillis() / 1000),
                "source_id", ad.get("source_id"), "source_url", ad.get("source_url"), "need_login", ad.get("need_login"),
                "click_url", ad.get("click_url"), "exposure_url", ad.get("exposure_url"), "img_url", ad.get("img_url"),
                "title", ad.get("title"));
    }

    /** DISCUSS_JOIN_URL: discussions of others the user commented on or suggested a car in. */
    private Object joined(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : store.table("discussions")) {
            if (!str(d, "user_id").equals(r.userId()) && participants(d).contains(r.userId())) {
                list.add(d);
            }
        }
        return items(r, list);
    }

    /** DISCUSS_SEARCH_URL: discussions whose text or series names contain the keyword; the keyword joins the history. */
    private Object search(Req r) {
        String key = r.p("search");
        if (key.isEmpty()) {
            throw new ApiError(4501, "请输入搜索内容");
        }
        ContentApi.remember(store, r, key, "discussion");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : store.table("discussions")) {
            boolean hit = str(d, "content").contains(key);
            for (JsonElement id : list(d, "series_ids")) {
                hit |= str(catalog.series.get(id.getAsString()), "name").contains(key);
            }
            if (hit) {
                list.add(d);
            }
        }
        return items(r, list);
    }

    /** RELATEDDISCUSSIONURL: discussions naming the series, older than lasttime (unix s; "0" = newest). */
    private Object related(Req r) {
        long before = r.p("lasttime").matches("[1-9]\\d*") ? Long.parseLong(r.p("lasttime")) * 1000 : Long.MAX_VALUE;
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject d : store.table("discussions")) {
            if (Store.has(d, "series_ids", r.p("series_id")) && millis(str(d, "created_at")) < before) {
                all.add(d);
            }
        }
        all.sort(ContentApi.NEWEST_FIRST);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : all.subList(0, Math.min(all.size(), Math.max(1, r.i("limit", 10))))) {
            JsonObject i = item(r, d);
            list.add(obj("id", i.get("id"), "time", i.get("time"), "content", i.get("content"), "in_user_cnt", i.get("in_user_cnt"),
                    "user", i.get("user")));
        }
        return arr(list);
    }

    private int likeCount(JsonObject d) {
        return num(d, "like_cnt") + store.where("discussion_likes", "discussion_id", str(d, "id")).size();
    }

    private boolean hasRow(String table, String key, String id, String uid) {
        for (JsonObject row : store.where(table, key, id)) {
            if (str(row, "user_id").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject userBrief(Req r, String uid) {
        JsonObject u = store.find("users", uid);
        return obj("id", uid, "name", UserApi.nickname(u), "avatar", UserApi.avatar(r, u), "days", UserApi.days(u));
    }

    /** A DetailVoteCar: the suggested model, who added it and its votes. */
    private JsonObject car(Req r, JsonObject c) {
        JsonObject m = catalog.models.get(str(c, "model_id")), s = server.cars.seriesOf(m);
        int votes = store.where("discussion_votes", "car_id", str(c, "id")).size();
        return obj("id", str(c, "id"), "is_own", bool(c, "is_own"),
                "can_vote", !r.userId().isEmpty() && !hasRow("discussion_votes", "car_id", str(c, "id"), r.userId()),
                "add_user", userBrief(r, str(c, "user_id")),
                "model", obj("id", str(m, "id"), "name", str(m, "name"), "year", str(m, "year"), "price", dbl(m, "price"),
                        "transmission", str(m, "transmission"), "drive_way", str(m, "drive_way"),
                        "drive_desc", "指导价" + Catalog.price(m, "price") + "万", "on_sale", catalog.onSale(m)),
                "series", obj("id", str(s, "id"), "name", str(s, "name")), "vote_up_cnt", votes, "app_vote_up_cnt", votes,
                "wx_vote_up_cnt", 0);
    }

    private List<JsonObject> cars(Req r, JsonObject d, boolean own) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.where("discussion_cars", "discussion_id", str(d, "id"))) {
            if (bool(c, "is_own") == own) {
                list.add(car(r, c));
            }
        }
        list.sort(Comparator.comparing((JsonObject c) -> -num(c, "vote_up_cnt")));
        return list;
    }

    private int totalVotes(JsonObject d) {
        int n = 0;
        for (JsonObject c : store.where("discussion_cars", "discussion_id", str(d, "id"))) {
            n += store.where("discussion_votes", "car_id", str(c, "id")).size();
        }
        return n;
    }

    /** A DetailComment; type 0 plain, 1 with a car, 2 a reply, 3 a reply to a comment with a car. */
    private JsonObject comment(Req r, JsonObject d, JsonObject c, boolean withParent) {
        JsonObject parent = store.find("discussion_comments", str(c, "parent_id"));
        JsonObject carRow = store.find("discussion_cars", str(c, "car_id"));
        int type = parent != null ? (str(parent, "car_id").isEmpty() ? 2 : 3) : carRow != null ? 1 : 0;
        boolean mine = str(c, "user_id").equals(r.userId()), host = str(d, "user_id").equals(r.userId());
        return obj("id", str(c, "id"), "comment_type", type, "user", userBrief(r, str(c, "user_id")),
                "can_vote", !r.userId().isEmpty() && !hasRow("comment_likes", "comment_id", str(c, "id"), r.userId()),
                "car", carRow == null ? null : car(r, carRow), "content", bool(c, "removed") ? "该评论已被删除" : str(c, "content"),
                "vote_up_cnt", store.where("comment_likes", "comment_id", str(c, "id")).size(),
                "can_remove", !bool(c, "removed") && (mine || host), "create_at", (int) (millis(str(c, "created_at")) / 1000),
                "removed", bool(c, "removed"), "parent", parent == null || !withParent ? null : comment(r, d, parent, false));
    }

    /** DISCUSS_DETAIL_URL (and the answers of its writes): the discussion, its cars and one page of the comments not removed. */
    JsonObject detail(Req r, JsonObject d) {
        List<JsonObject> all = store.where("discussion_comments", "discussion_id", str(d, "id")), comments = new ArrayList<>();
        all.removeIf(c -> bool(c, "removed"));
        all.sort(ContentApi.NEWEST_FIRST);
        for (JsonObject c : r.page(all, 20)) {
            comments.add(comment(r, d, c, true));
        }
        JsonArray images = new JsonArray();
        for (JsonElement i : list(d, "images")) {
            images.add(obj("thumbnail", obj("url", r.img(i.getAsString()), "width", 160, "height", 120),
                    "origin", obj("url", r.img(i.getAsString() + "_big"), "width", 160, "height", 120)));
        }
        List<JsonObject> own = cars(r, d, true), other = cars(r, d, false);
        String url = r.url("/h5/discussions/" + str(d, "id")), title = UserApi.nickname(store.find("users", str(d, "user_id"))) + "的讨论";
        JsonObject share = obj("title", title, "url", url, "des", str(d, "content"), "app_url", url);
        return obj("comments", arr(comments), "content", str(d, "content"), "created_at", str(d, "created_at"),
                "host", str(d, "user_id").equals(r.userId()), "add_car_button", true, "user", userBrief(r, str(d, "user_id")),
                "own_cars", arr(own), "other_cars", arr(other.subList(0, Math.min(3, other.size()))),
                "own_car_cnt", own.size(), "other_car_cnt", other.size(), "share", share, "wx_share", share, "images", images,
                "link_more_car", other.size() > 3, "total_vote_cnt", totalVotes(d), "in_user_cnt", participants(d).size(),
                "status", true, "is_like", hasRow("discussion_likes", "discussion_id", str(d, "id"), r.userId()), "like_cnt", likeCount(d));
    }

    /** A notice for a user about someone else's action on the discussion. */
    private void notify(String uid, Req r, String type, JsonObject d, String content) {
        if (!uid.equals(r.userId())) {
            store.insert("notices", obj("user_id", Long.parseLong(uid), "type", type, "ref_id", num(d, "id"),
                    "actor_user_id", Long.parseLong(r.userId()), "content", content, "read", false));
        }
    }

    private String text(Req r) {
        if (r.p("content").isEmpty()) {
            throw new ApiError(4502, "请输入内容");
        }
        if (r.p("content").length() > 500) {
            throw new ApiError(4503, "内容不能超过500字");
        }
        return r.p("content");
    }

    /** DISCUSS_DETAIL_ADDCOMMENT_URL: discussion_id, content. */
    private Object addComment(Req r) {
        JsonObject d = discussion(r.p("discussion_id"));
        store.insert("discussion_comments", obj("discussion_id", num(d, "id"), "user_id", Long.parseLong(r.userId()), "content", text(r)));
        notify(str(d, "user_id"), r, "DiscussionComment", d, "评论了你的讨论");
        return detail(r, d);
    }

    /** DISCUSS_DETAIL_REPLYCOMMENT_URL: comment_id (the one answered), content. */
    private Object reply(Req r) {
        JsonObject parent = store.find("discussion_comments", r.p("comment_id"));
        if (parent == null || bool(parent, "removed")) {
            throw new ApiError(4504, "该评论已被删除");
        }
        JsonObject d = discussion(str(parent, "discussion_id"));
        store.insert("discussion_comments", obj("discussion_id", num(d, "id"), "user_id", Long.parseLong(r.userId()),
                "content", text(r), "parent_id", num(parent, "id")));
        notify(str(parent, "user_id"), r, "DiscussionComment", d, "回复了你的评论");
        return detail(r, d);
    }

    /** DISCUSS_DETAIL_ADDCAR_URL: discussion_id, model_id, optional content; the host's car joins the shortlist. */
    private Object addCar(Req r) {
        JsonObject d = discussion(r.p("discussion_id")), m = server.cars.model(r.p("model_id"));
        for (JsonObject c : store.where("discussion_cars", "discussion_id", str(d, "id"))) {
            if (str(c, "model_id").equals(str(m, "id"))) {
                throw new ApiError(4505, "该车型已在讨论中");
            }
        }
        boolean host = str(d, "user_id").equals(r.userId());
        JsonObject c = store.insert("discussion_cars", obj("discussion_id", num(d, "id"), "model_id", num(m, "id"),
                "user_id", Long.parseLong(r.userId()), "is_own", host));
        store.insert("discussion_comments", obj("discussion_id", num(d, "id"), "user_id", Long.parseLong(r.userId()),
                "content", r.p("content").isEmpty() ? "推荐了" + str(server.cars.seriesOf(m), "name") + " " + CarApi.modelName(m) : r.p("content"),
                "car_id", num(c, "id")));
        notify(str(d, "user_id"), r, "DiscussionCar", d, "为你推荐了车型");
        return detail(r, d);
    }

    /** DISCUSS_DETAIL_ADDLIKE_URL: discussion_id, once per user. */
    private Object like(Req r) {
        JsonObject d = discussion(r.p("discussion_id"));
        if (hasRow("discussion_likes", "discussion_id", str(d, "id"), r.userId())) {
            throw new ApiError(4506, "您已经赞过了");
        }
        store.insert("discussion_likes", obj("discussion_id", num(d, "id"), "user_id", r.userId()));
        return detail(r, d);
    }

    /** DISCUSSIONS_ADD_URL: content and optional default_ids, model ids (the compare set, shortlisted) or series ids. */
    private Object add(Req r) {
        String content = text(r);
        Set<Long> series = new LinkedHashSet<>();
        List<JsonObject> models = new ArrayList<>();
        for (String id : r.p("default_ids").split(",")) {
            id = id.trim();
            if (catalog.models.containsKey(id)) {
                models.add(catalog.models.get(id));
                series.add(Long.parseLong(str(catalog.models.get(id), "series_id")));
            } else if (!id.isEmpty()) {
                series.add(Long.parseLong(str(server.cars.seriesRow(id), "id")));
            }
        }
        JsonArray seriesIds = new JsonArray();
        series.forEach(seriesIds::add);
        JsonObject d = store.insert("discussions", obj("user_id", Long.parseLong(r.userId()), "content", content,
                "series_ids", seriesIds, "images", new JsonArray(), "like_cnt", 0));
        for (JsonObject m : models) {
            store.insert("discussion_cars", obj("discussion_id", num(d, "id"), "model_id", num(m, "id"),
                    "user_id", Long.parseLong(r.userId()), "is_own", true));
        }
        return obj("id", str(d, "id"));
    }

    private JsonObject carRow(String id) {
        JsonObject c = store.find("discussion_cars", id);
        if (c == null) {
            throw new ApiError(4507, "车型不存在");
        }
        return c;
    }

    /** DISCUSS_DETAIL_VOTECAR_URL: one vote per user per car; answers the refreshed car lists. */
    private Object vote(Req r) {
        JsonObject c = carRow(r.p("discussion_car_id")), d = discussion(str(c, "discussion_id"));
        if (hasRow("discussion_votes", "car_id", str(c, "id"), r.userId())) {
            throw new ApiError(4508, "您已经投过票了");
        }
        store.insert("discussion_votes", obj("car_id", num(c, "id"), "user_id", r.userId()));
        notify(str(d, "user_id"), r, "DiscussionVote", d, "为车型投了一票");
        JsonObject detail = detail(r, d);
        return obj("add_car_button", detail.get("add_car_button"), "link_more_car", detail.get("link_more_car"),
                "in_user_cnt", detail.get("in_user_cnt"), "total_vote_cnt", detail.get("total_vote_cnt"),
                "own_cars", detail.get("own_cars"), "other_cars", detail.get("other_cars"));
    }

    /** DISCUSS_DETAIL_OWNCAR_URL: the host moves a suggested car into (status 1) or out of (0) the shortlist. */
    private Object ownCar(Req r) {
        JsonObject d = discussion(r.p("discussion_id")), c = carRow(r.p("discussion_car_id"));
        if (!str(d, "user_id").equals(r.userId())) {
            throw new ApiError(4509, "只有发起人可以操作");
        }
        if (!str(c, "discussion_id").equals(str(d, "id")) || !r.p("status").matches("[01]")) {
            throw new ApiError(4510, "参数错误");
        }
        c.addProperty("is_own", r.p("status").equals("1"));
        return detail(r, d);
    }

    /** DISCUSS_DETAILALL_ADVISE_URL: every suggested car. */
    private Object otherCars(Req r) {
        JsonObject d = discussion(r.p("discussion_id"));
        return obj("total_vote_cnt", totalVotes(d), "other_car", arr(cars(r, d, false)));
    }

    /** DISCUSS_DETAILVOTE_COMMENT_URL: one like per user. */
    private Object likeComment(Req r) {
        JsonObject c = store.find("discussion_comments", r.p("id"));
        if (c == null || bool(c, "removed")) {
            throw new ApiError(4504, "该评论已被删除");
        }
        if (hasRow("comment_likes", "comment_id", str(c, "id"), r.userId())) {
            throw new ApiError(4506, "您已经赞过了");
        }
        store.insert("comment_likes", obj("comment_id", num(c, "id"), "user_id", r.userId()));
        return null;
    }

    /** DISCUSS_DETAILREMOVE_COMMENT_URL: the author or the host removes a comment. */
    private Object removeComment(Req r) {
        JsonObject c = store.find("discussion_comments", r.p("id"));
        if (c == null || bool(c, "removed")) {
            throw new ApiError(4504, "该评论已被删除");
        }
        if (!str(c, "user_id").equals(r.userId()) && !str(discussion(str(c, "discussion_id")), "user_id").equals(r.userId())) {
            throw new ApiError(4511, "无权删除该评论");
        }
        c.addProperty("removed", true);
        return null;
    }

    private String page(String base, String id) {
        JsonObject d = store.find("discussions", id);
        if (d == null) {
            return null;
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonObject c : store.where("discussion_comments", "discussion_id", id)) {
            if (!bool(c, "removed")) {
                body.append("<li>").append(UserApi.nickname(store.find("users", str(c, "user_id")))).append("：")
                        .append(str(c, "content")).append("</li>");
            }
        }
        String pic = list(d, "images").size() > 0 ? list(d, "images").get(0).getAsString() : "discussion";
        return BackendServer.html(UserApi.nickname(store.find("users", str(d, "user_id"))) + "的讨论", str(d, "content"),
                pic.startsWith("/") ? base + pic : base + "/img/" + pic + ".png", body.append("</ul>").toString());
    }
}
