// Stand-in for the app's backend (the real one is not served here): news (tabs, feeds, search, videos,
// shares), news comments with their replies and likes, and the user's notices.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.ApiError;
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
    static final Comparator<JsonObject> NEWEST_FIRST =
            Comparator.comparing((JsonObject a) -> millis(str(a, "created_at"))).thenComparing(a -> num(a, "id")).reversed();
    private static final int COMMENT_PAGE = 20;

    private final BackendServer server;
    private final Store store;

    ContentApi(BackendServer s) {
        server = s;
        store = s.store;
        s.route("/follow-models/expert-flows", Access.PUBLIC, r -> obj("select_list", store.config.get("news_tabs")));
        s.route("/follow-models/news", Access.PUBLIC, this::news);
        s.route("/follow-models/search", Access.PUBLIC, this::search);
        s.route("/follow-models/search-list", Access.PUBLIC, this::searchPage);
        s.route("/follow-models/search-topic", Access.PUBLIC, this::searchTopics);
        s.route("/follow-models/detail", Access.PUBLIC, this::video);
        s.route("/follow-models/news-share", Access.PUBLIC, r -> {
            JsonObject n = newsRow(r.p("news_id"));
            n.addProperty("share_cnt", num(n, "share_cnt") + 1);
            return null;
        });
        s.route("/news-comment/news-comment-list", Access.PUBLIC, this::comments);
        s.route("/news-comment/comment", Access.MEMBER, this::comment);
        s.route("/news-comment/reply", Access.MEMBER, this::reply);
        s.route("/news-comment/comment-reply-list", Access.PUBLIC, this::replies);
        s.route("/news-comment/like", Access.MEMBER, this::like);
        s.route("/news-comment/remove-comment", Access.MEMBER, this::remove);
        s.route("/feeds/get-feed-news-comment-info", Access.MEMBER, this::noticeComment);
        s.route("/feeds/index", Access.MEMBER, this::notices);
    }

    JsonObject newsRow(String id) {
        JsonObject n = store.find("news", id);
        if (n == null) {
            throw new ApiError(4600, "资讯不存在");
        }
        return n;
    }

    /** Whether a news item belongs to a topic: a series topic (kind 1) by series and tab, a theme (kind 2) by its topic ids. */
    static boolean inTopic(JsonObject news, JsonObject topic, String seriesId) {
        if (num(topic, "kind") == 1) {
            return Store.has(news, "series_ids", seriesId) && str(news, "tab").equals(str(topic, "tab"));
        }
        return Store.has(news, "topic_ids", str(topic, "id"));
    }

    /** News of the series topics and themes the user subscribes to, newest first. */
    static List<JsonObject> subscribedNews(Store store, String uid) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> subs = store.where("subscriptions", "user_id", uid);
        for (JsonObject n : store.table("news")) {
            for (JsonObject sub : subs) {
                if (inTopic(n, store.find("topics", str(sub, "topic_id")), str(sub, "series_id"))) {
                    list.add(n);
                    break;
                }
            }
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    static boolean isRead(Store store, String uid, JsonObject news) {
        for (JsonObject read : store.where("news_reads", "user_id", uid)) {
            if (str(read, "news_id").equals(str(news, "id"))) {
                return true;
            }
        }
        return false;
    }

    /** Keeps a search keyword in the user's history (the newest once). */
    static void remember(Store store, Req r, String key, String type) {
        for (JsonObject h : store.where("search_history", "user_id", r.userId())) {
            if (str(h, "key").equals(key) && str(h, "type").equals(type)) {
                store.delete("search_history", h);
            }
        }
        store.insert("search_history", obj("user_id", r.userId(), "key", key, "type", type, "session_id", r.token()));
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
        return obj("flows", flows(r, r.page(all, 20)), "ad_banner", server.home.adBanner(r, "news_list", ""), "page", r.i("page", 1),
                "unread_cnt", tab.equals(SUBSCRIBED_TAB) ? unread : 0);
    }

    /** Feed items of the news, marked read for the user. */
    JsonArray flows(Req r, List<JsonObject> news) {
        List<JsonObject> flows = new ArrayList<>();
        for (JsonObject n : news) {
            boolean read = isRead(store, r.userId(), n);
            flows.add(newsItem(r, n, read));
            if (!read && !r.userId().isEmpty()) {
                store.insert("news_reads", obj("user_id", r.userId(), "news_id", str(n, "id")));
            }
        }
        return arr(flows);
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
                        "series_id", series == null ? "" : str(series, "id"), "url", url, "is_third", n.has("third_url"),
                        "third_url", str(n, "third_url"), "come_from", str(n, "source"), "from", str(n, "source"),
                        "pic", obj("src", r.img(str(n, "pic")), "is_gif", false), "pics", pics, "keys", new JsonArray(),
                        "mina_path", ""),
                "share", obj("url", url, "desc", str(n, "desc"), "title", str(n, "title")));
    }

    /** Subscriptions of a topic (kind 2), or of a series topic (kind 1) of the series, plus its base count. */
    int subscribers(JsonObject topic, String seriesId) {
        int n = num(topic, "subscribe_cnt");
        for (JsonObject sub : store.where("subscriptions", "topic_id", str(topic, "id"))) {
            n += num(topic, "kind") == 2 || str(sub, "series_id").equals(seriesId) ? 1 : 0;
        }
        return n;
    }

    private List<JsonObject> themes(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : store.where("topics", "kind", "2")) {
            if (str(t, "title").contains(key) || str(t, "desc").contains(key)) {
                list.add(t);
            }
        }
        return list;
    }

    private JsonObject topicType(JsonObject t) {
        return obj("id", str(t, "id"), "title", str(t, "title"), "subscribe_cnt", String.valueOf(subscribers(t, "")));
    }

    /** INFOMATION_SEARCH_URL: news whose title or summary holds the key, and the matching themes; the key joins the history. */
    private Object search(Req r) {
        String key = r.p("key");
        if (key.isEmpty()) {
            throw new ApiError(4601, "请输入搜索内容");
        }
        remember(store, r, key, "news");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject n : store.table("news")) {
            if (str(n, "title").contains(key) || str(n, "desc").contains(key)) {
                all.add(n);
            }
        }
        all.sort(NEWEST_FIRST);
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject t : themes(key)) {
            topics.add(topicType(t));
        }
        return obj("flows", flows(r, r.page(all, 20)), "topic_type", arr(topics), "page", r.i("page", 1));
    }

    /** INFORMATION_SEARCH_LIST_URL: the search page: ads, hot series, the user's last searches, featured themes. */
    private Object searchPage(Req r) {
        List<JsonObject> hot = new ArrayList<>(), history = new ArrayList<>(), carousel = new ArrayList<>();
        for (JsonObject s : server.cars.hotSeries()) {
            hot.add(obj("id", str(s, "id"), "name", str(s, "name")));
        }
        List<JsonObject> mine = store.where("search_history", "user_id", r.userId());
        for (int i = mine.size() - 1; i >= 0 && history.size() < 10; i--) {
            JsonObject h = mine.get(i);
            history.add(obj("id", str(h, "id"), "key", str(h, "key"), "type", str(h, "type"), "user_id", str(h, "user_id"),
                    "session_id", str(h, "session_id")));
        }
        Set<String> subscribed = new HashSet<>();
        for (JsonObject sub : store.where("subscriptions", "user_id", r.userId())) {
            subscribed.add(str(sub, "topic_id"));
        }
        for (JsonObject t : store.where("topics", "kind", "2")) {
            carousel.add(obj("id", str(t, "id"), "type", "2", "title", str(t, "title"), "desc", str(t, "desc"), "pic", r.img(str(t, "pic")),
                    "level", "", "status", subscribed.contains(str(t, "id")) ? "1" : "0", "subscribe_cnt", String.valueOf(subscribers(t, ""))));
        }
        return obj("ad", server.home.adBanner(r, "news_search", ""), "ad_2", server.home.adBanner(r, "news_search_2", ""),
                "hot", arr(hot), "history", arr(history), "carousel", arr(carousel));
    }

    /** INFORMATION_SEARCH_TOPIC_URL: themes matching the key, one page. */
    private Object searchTopics(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : r.page(themes(r.p("key")), 20)) {
            list.add(topicType(t));
        }
        return obj("page", r.i("page", 1), "topic_type", arr(list));
    }

    /** VIDEOINFO_URL: the renditions of a video news item ([] for an article). */
    private Object video(Req r) {
        JsonObject n = newsRow(r.p("new_id"));
        JsonArray videos = new JsonArray();
        for (JsonElement v : list(n, "videos")) {
            JsonObject o = v.getAsJsonObject();
            videos.add(obj("desc", str(o, "desc"), "type", str(o, "type"), "copies", r.url(str(o, "url"))));
        }
        return obj("pic", r.img(str(n, "pic")), "video", videos);
    }

    private boolean liked(Req r, JsonObject c) {
        for (JsonObject l : store.where("news_comment_likes", "comment_id", str(c, "id"))) {
            if (str(l, "user_id").equals(r.userId())) {
                return true;
            }
        }
        return false;
    }

    private int likes(JsonObject c) {
        return store.where("news_comment_likes", "comment_id", str(c, "id")).size();
    }

    private List<JsonObject> repliesOf(JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : store.where("news_comments", "parent_id", str(c, "id"))) {
            if (!bool(x, "deleted")) {
                list.add(x);
            }
        }
        return list;
    }

    /** CommentsListBean of a top-level comment; type 1 in the hot list, 2 in the new list. */
    private JsonObject commentItem(Req r, JsonObject c, int type) {
        return obj("id", str(c, "id"), "type", type, "user", UserApi.brief(r, store.find("users", str(c, "user_id"))),
                "content", str(c, "content"), "like_cnt", likes(c), "created_at", str(c, "created_at"), "is_like", liked(r, c),
                "reply_cnt", repliesOf(c).size());
    }

    /** RepliesBean; the comment's own id is an int in some beans, so it is sent as a number. */
    private JsonObject replyItem(Req r, JsonObject c) {
        return obj("id", num(c, "id"), "content", bool(c, "deleted") ? "该评论已删除" : str(c, "content"), "created_at", str(c, "created_at"),
                "like_cnt", String.valueOf(likes(c)), "is_like", liked(r, c), "deleted", bool(c, "deleted"),
                "user", UserApi.brief(r, store.find("users", str(c, "user_id"))));
    }

    private List<JsonObject> topComments(String newsId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.where("news_comments", "news_id", newsId)) {
            if (str(c, "parent_id").isEmpty() && !bool(c, "deleted")) {
                list.add(c);
            }
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    /** NEWS_COMMENT_LIST_URL: the most liked comments (page 1) and one page of the newest. */
    private Object comments(Req r) {
        List<JsonObject> all = topComments(str(newsRow(r.p("news_id")), "id")), hot = new ArrayList<>(), fresh = new ArrayList<>();
        if (r.i("page", 1) == 1) {
            List<JsonObject> byLikes = new ArrayList<>(all);
            byLikes.sort(Comparator.comparing(c -> -likes(c)));
            for (JsonObject c : byLikes.subList(0, Math.min(3, byLikes.size()))) {
                if (likes(c) > 0) {
                    hot.add(commentItem(r, c, 1));
                }
            }
        }
        for (JsonObject c : r.page(all, COMMENT_PAGE)) {
            fresh.add(commentItem(r, c, 2));
        }
        int count = 0;
        for (JsonObject c : store.where("news_comments", "news_id", str(newsRow(r.p("news_id")), "id"))) {
            count += bool(c, "deleted") ? 0 : 1;
        }
        return obj("pages", (all.size() + COMMENT_PAGE - 1) / COMMENT_PAGE, "comment_cnt", count,
                "hot_comments", obj("type", 1, "list", arr(hot)), "new_comments", obj("type", 2, "list", arr(fresh)));
    }

    private String text(Req r) {
        if (r.p("content").isEmpty()) {
            throw new ApiError(4602, "评论内容不能为空");
        }
        if (r.p("content").length() > 300) {
            throw new ApiError(4603, "评论不能超过300字");
        }
        return r.p("content");
    }

    private JsonObject commentRow(String id) {
        JsonObject c = store.find("news_comments", id);
        if (c == null || bool(c, "deleted")) {
            throw new ApiError(4604, "该评论已删除");
        }
        return c;
    }

    /** NEWS_COMMENT_URL: a comment on the news. */
    private Object comment(Req r) {
        JsonObject n = newsRow(r.p("news_id"));
        return commentItem(r, store.insert("news_comments", obj("news_id", num(n, "id"), "user_id", Long.parseLong(r.userId()),
                "content", text(r))), 2);
    }

    /** NEWS_COMMENT_REPLY_URL: a reply to a comment (of the comment's thread); its author gets a notice. */
    private Object reply(Req r) {
        JsonObject parent = commentRow(r.p("comment_id"));
        JsonObject top = str(parent, "parent_id").isEmpty() ? parent : store.find("news_comments", str(parent, "parent_id"));
        JsonObject c = store.insert("news_comments", obj("news_id", num(parent, "news_id"), "user_id", Long.parseLong(r.userId()),
                "content", text(r), "parent_id", num(top, "id"), "reply_to_id", num(parent, "id")));
        notice(r, parent, "NewsComment", c, "回复了你的评论");
        return replyItem(r, c);
    }

    private void notice(Req r, JsonObject target, String type, JsonObject ref, String content) {
        if (!str(target, "user_id").equals(r.userId())) {
            store.insert("notices", obj("user_id", num(target, "user_id"), "type", type, "ref_id", num(ref, "id"),
                    "actor_user_id", Long.parseLong(r.userId()), "content", content, "read", false));
        }
    }

    /** NEWS_REPLY_LIST_URL: a comment and one page of its replies, oldest first. */
    private Object replies(Req r) {
        JsonObject c = commentRow(r.p("comment_id"));
        List<JsonObject> all = repliesOf(c), list = new ArrayList<>();
        all.sort(NEWEST_FIRST.reversed());
        for (JsonObject x : r.page(all, COMMENT_PAGE)) {
            list.add(replyItem(r, x));
        }
        return obj("comment", replyItem(r, c), "pages", (all.size() + COMMENT_PAGE - 1) / COMMENT_PAGE, "replies", arr(list));
    }

    /** COMMENT_LIKE_URL: type 1 likes (once; the author gets a notice), type 2 takes the like back. */
    private Object like(Req r) {
        JsonObject c = commentRow(r.p("comment_id"));
        boolean liked = liked(r, c);
        if (r.p("type").equals("1")) {
            if (liked) {
                throw new ApiError(4605, "您已经赞过了");
            }
            store.insert("news_comment_likes", obj("comment_id", num(c, "id"), "user_id", r.userId()));
            notice(r, c, "NewsCommentLike", c, "赞了你的评论");
        } else if (r.p("type").equals("2")) {
            for (JsonObject l : store.where("news_comment_likes", "comment_id", str(c, "id"))) {
                if (str(l, "user_id").equals(r.userId())) {
                    store.delete("news_comment_likes", l);
                }
            }
        } else {
            throw new ApiError(4606, "参数错误");
        }
        return null;
    }

    /** DELETE_COMMENT_URL: the author deletes a comment or reply. */
    private Object remove(Req r) {
        JsonObject c = commentRow(r.p("comment_id"));
        if (!str(c, "user_id").equals(r.userId())) {
            throw new ApiError(4607, "只能删除自己的评论");
        }
        c.addProperty("deleted", true);
        return null;
    }

    /** FEED_NEWS_COMMENT_INFO_URL: the comment a notice is about, the comment of its thread with the news, and the replies after lastid. */
    private Object noticeComment(Req r) {
        JsonObject c = store.find("news_comments", r.p("comment_id"));
        if (c == null) {
            throw new ApiError(4604, "该评论已删除");
        }
        JsonObject top = str(c, "parent_id").isEmpty() ? c : store.find("news_comments", str(c, "parent_id"));
        JsonObject n = newsRow(str(c, "news_id"));
        List<JsonObject> all = repliesOf(top), list = new ArrayList<>();
        all.sort(NEWEST_FIRST.reversed());
        long after = r.p("lastid").isEmpty() ? 0 : Long.parseLong(r.p("lastid"));
        for (JsonObject x : all) {
            if (num(x, "id") > after && list.size() < COMMENT_PAGE) {
                list.add(replyItem(r, x));
            }
        }
        return obj("comment", replyItem(r, c), "reply_comment", obj("comment", replyItem(r, top),
                        "news", obj("new_id", str(n, "id"), "title", str(n, "title"), "url", r.url("/h5/news/" + str(n, "id")),
                                "share_src", r.img(str(n, "pic")), "mina_path", "")),
                "list", arr(list));
    }

    /** WITH_ME_URL: the user's notices, newest first, 30 a page after lastid; a refresh marks them all read. */
    private Object notices(Req r) {
        List<JsonObject> all = store.where("notices", "user_id", r.userId());
        all.sort(NEWEST_FIRST);
        long before = r.p("lastid").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("lastid"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : all) {
            if (num(n, "id") >= before || list.size() >= 30) {
                continue;
            }
            JsonObject actor = store.find("users", str(n, "actor_user_id"));
            String type = str(n, "type"), content;
            boolean deleted, third = false;
            if (type.startsWith("NewsComment")) {
                JsonObject c = store.find("news_comments", str(n, "ref_id"));
                content = str(c, "content");
                deleted = c == null || bool(c, "deleted");
                third = c != null && store.find("news", str(c, "news_id")).has("third_url");
            } else {
                JsonObject d = store.find("discussions", str(n, "ref_id"));
                content = str(d, "content");
                deleted = d == null;
            }
            list.add(obj("id", str(n, "id"), "type", type, "discussion_id", str(n, "ref_id"), "discussion_content", content,
                    "title_detail", UserApi.nickname(actor) + " " + str(n, "content"), "time_desc", Store.ago(str(n, "created_at")),
                    "position", "0", "user", obj("avatar", UserApi.avatar(r, actor), "name", UserApi.nickname(actor)),
                    "is_read", bool(n, "read"), "is_deleted", deleted, "is_third", third));
        }
        if (r.p("lastid").isEmpty()) {
            for (JsonObject n : all) {
                n.addProperty("read", true);
            }
        }
        return arr(list);
    }
}
