// Stand-in for the app's backend (the real one is not served here): session and account endpoints
// (/users/...): login, SMS codes, city, the Me page counters.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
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
import static stubserver.Store.num;
import static stubserver.Store.str;

class UserApi {
    private final Store store;
    private final Catalog catalog;

    UserApi(BackendServer s) {
        store = s.store;
        catalog = s.catalog;
        s.route("/users/login", Access.PUBLIC, this::login);
        s.route("/users/sendcode", Access.PUBLIC, this::sendCode);
        s.route("/users/auth-phone", Access.PUBLIC, this::authPhone);
        s.route("/users/city", Access.SESSION, this::city);
        s.route("/users/hot-city-list", Access.SESSION, this::hotCityList);
        s.route("/users/get-bubble", Access.SESSION, r -> bubble(r.userId()));
        s.route("/users/mainpage", Access.SESSION, this::mainPage);
    }

    /** LOGIN_URL: anonymous, password, SMS code ("checkCode" + phone) or QQ. */
    private Object login(Req r) {
        String username = r.p("username");
        JsonObject user;
        if (username.equals("anonymous")) {
            List<JsonObject> mine = store.where("users", "device_id", r.p("deviceId"));
            user = mine.isEmpty() || r.p("deviceId").isEmpty()
                    ? store.insert("users", obj("anonymous", true, "device_id", r.p("deviceId"), "nickname", "游客"))
                    : mine.get(0);
            return loginData(r, store.login(user, r.p("deviceId")));
        }
        if (username.startsWith("checkCode")) {
            String phone = username.substring("checkCode".length());
            if (!store.checkCode(phone, r.p("password"))) {
                throw new ApiError(4001, "验证码错误或已过期");
            }
            store.useCode(phone);
            user = byPhone(phone);
            if (user == null) {
                user = store.insert("users", obj("phone", phone, "name", phone,
                        "nickname", "车友" + phone.substring(phone.length() - 4), "gender", "", "verified", true,
                        "edit_nickname", 1, "sms_power", 1, "dis_free", 1, "test", 1, "praise", 1, "cheap_car", 1,
                        "discussion", 1, "city_id", r.user() == null ? null : r.user().get("city_id")));
            }
            if (!r.p("qq_login").isEmpty()) {
                user.addProperty("qq_openid", r.p("qq_login"));
                user.addProperty("qq_name", r.p("nickname"));
            }
            if (!r.p("wx_login").isEmpty()) {
                user.addProperty("wx_openid", r.p("wx_login"));
                user.addProperty("wx_unionid", r.p("wx_unionid"));
                user.addProperty("wx_name", r.p("nickname"));
            }
        } else if (username.equals("qq")) {
            List<JsonObject> linked = store.where("users", "qq_openid", r.p("password"));
            if (r.p("password").isEmpty() || linked.isEmpty()) {
                return obj("error_code", 1030, "message", "该QQ尚未绑定手机号");
            }
            user = linked.get(0);
        } else {
            user = byPhone(username);
            if (user == null && !store.where("users", "name", username).isEmpty()) {
                user = store.where("users", "name", username).get(0);
            }
            if (user == null || str(user, "password").isEmpty() || !str(user, "password").equals(r.p("password"))) {
                throw new ApiError(4002, "账号或密码错误");
            }
        }
        if (!r.p("device_name").isEmpty()) {
            user.addProperty("device_name", r.p("device_name"));
        }
        return loginData(r, store.login(user, r.p("deviceId")));
    }

    private JsonObject byPhone(String phone) {
        List<JsonObject> users = store.where("users", "phone", phone);
        return phone.isEmpty() || users.isEmpty() ? null : users.get(0);
    }

    private JsonObject loginData(Req r, Store.Session s) {
        JsonObject u = s.user;
        JsonObject city = catalog.regions.get(str(u, "city_id"));
        return obj("error_code", 0, "token", obj("access_token", s.token), "user", obj(
                "id", str(u, "id"), "name", str(u, "name"), "nickname", str(u, "nickname"),
                "avatar", str(u, "avatar").isEmpty() ? "" : r.img(str(u, "avatar")), "phone", str(u, "phone"),
                "gender", str(u, "gender"), "appellation", str(u, "appellation"),
                "verified", bool(u, "verified") ? "1" : "0", "device_name", str(u, "device_name"),
                "deviceName", str(u, "device_name"), "city_name", city == null ? "" : str(city, "name"),
                "qq_login", str(u, "qq_openid"), "edit_nickname", num(u, "edit_nickname"),
                "sms_power", num(u, "sms_power"), "dis_free", num(u, "dis_free"), "test", num(u, "test"),
                "praise", num(u, "praise"), "cheap_car", num(u, "cheap_car"), "discussion", num(u, "discussion")));
    }

    /** SEND_CODE_URL: issues a code for the phone (read it with BackendServer.lastSmsCode). */
    private Object sendCode(Req r) {
        String phone = r.p("phone"), type = r.p("type");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(4003, "请输入正确的手机号");
        }
        JsonObject user = byPhone(phone);
        String bound = type.equals("qq_code_login") ? "qq_openid" : type.equals("wx_code_login") ? "wx_openid" : null;
        if (bound != null && user != null && !str(user, bound).isEmpty()) {
            return obj("user_exist", true, "error_code", 1007,
                    "message", "该手机号已绑定其他" + (bound.startsWith("qq") ? "QQ" : "微信") + "账号");
        }
        if (type.equals("code_logoff") && (r.user() == null || !phone.equals(str(r.user(), "phone")))) {
            throw new ApiError(4005, "请使用账号绑定的手机号");
        }
        store.issueCode(phone, type);
        return obj("user_exist", user != null, "error_code", 0, "message", "验证码已发送");
    }

    /** CHECK_CODE_URL: checks the code; with user_id, the phone becomes that user's verified phone. */
    private Object authPhone(Req r) {
        if (!store.checkCode(r.p("phone"), r.p("code"))) {
            throw new ApiError(4001, "验证码错误或已过期");
        }
        JsonObject user = store.find("users", r.p("user_id"));
        if (user != null) {
            user.addProperty("phone", r.p("phone"));
            user.addProperty("verified", true);
        }
        return null;
    }

    /** MODIFY_CITY_URL: the user's city, also pushed onto the recent cities. */
    private Object city(Req r) {
        JsonObject city = catalog.regions.get(r.p("city_id"));
        if (city == null || !catalog.cities().contains(city)) {
            throw new ApiError(4004, "城市不存在");
        }
        JsonObject u = r.user();
        u.addProperty("city_id", num(city, "id"));
        JsonArray recent = list(u, "recent_city_ids");
        recent.remove(new JsonPrimitive(num(city, "id")));
        JsonArray updated = new JsonArray();
        updated.add(num(city, "id"));
        for (int i = 0; i < recent.size() && updated.size() < store.config.get("recent_city_count").getAsInt(); i++) {
            updated.add(recent.get(i));
        }
        u.add("recent_city_ids", updated);
        return null;
    }

    /** HOT_BROWSER_CITY_URL: the configured hot cities and the user's recent ones. */
    private Object hotCityList(Req r) {
        List<JsonObject> hot = new ArrayList<>(), recent = new ArrayList<>();
        for (JsonElement name : store.config.getAsJsonArray("hot_cities")) {
            JsonObject c = catalog.cityByName(name.getAsString());
            if (c != null) {
                hot.add(obj("id", num(c, "id"), "name", str(c, "name")));
            }
        }
        for (JsonElement id : list(r.user(), "recent_city_ids")) {
            JsonObject c = catalog.regions.get(id.getAsString());
            recent.add(obj("id", num(c, "id"), "name", str(c, "name")));
        }
        return obj("hot_city_list", arr(hot), "recent_city_list", arr(recent));
    }

    /** GET_BUBBLE_URL and the bubble_data of the Me page: unread counters from the user's data. */
    private JsonObject bubble(String uid) {
        Set<String> askIds = new HashSet<>();
        for (JsonObject ask : store.where("asks", "user_id", uid)) {
            askIds.add(str(ask, "id"));
        }
        int replies = 0, discussion = 0, newsComments = 0, notices = 0, feedback = 0;
        for (JsonObject q : store.table("quotes")) {
            replies += askIds.contains(str(q, "ask_id")) && !bool(q, "read") ? 1 : 0;
        }
        for (JsonObject n : store.where("notices", "user_id", uid)) {
            if (!bool(n, "read")) {
                notices++;
                discussion += str(n, "type").equals("Discussion") ? 1 : 0;
                newsComments += str(n, "type").startsWith("NewsComment") ? 1 : 0;
            }
        }
        for (JsonObject f : store.where("feedbacks", "user_id", uid)) {
            feedback += !str(f, "reply").isEmpty() && !bool(f, "read") ? 1 : 0;
        }
        int subscribed = 0;
        for (JsonObject n : ContentApi.subscribedNews(store, uid)) {
            subscribed += ContentApi.isRead(store, uid, n) ? 0 : 1;
        }
        return obj("reply_cnt", replies, "discusstion_cnt", discussion, "news_comment_cnt", newsComments,
                "subscribe_news_cnt", subscribed, "follow_flow_cnt", notices, "feedback_cnt", feedback,
                "cashes_cnt", 0, "gift_unread_cnt", 0, "bid_order_cnt", 0, "bargain_cnt", 0, "maintenance_cnt", 0,
                "special_order_cnt", 0, "badge", replies + notices + feedback, "share_coupons", false,
                "share_welfare", false, "share_car", false, "share_car_pic", false, "share_discuss", false,
                "share_promotion", false);
    }

    /** MINE_BUBBLE_URL: counters, the user's numbers and the share texts of the Me page. */
    private Object mainPage(Req r) {
        JsonObject u = r.user();
        JsonObject share = store.config.getAsJsonObject("share");
        return obj("bubble_data", bubble(r.userId()), "user_data", obj(
                "amount", String.format("%.2f", u.has("cashes") ? u.get("cashes").getAsDouble() : 0),
                "order_cnt", String.valueOf(store.where("asks", "user_id", r.userId()).size()),
                "discussion_cnt", String.valueOf(store.where("discussions", "user_id", r.userId()).size()),
                "birthday", str(u, "birthday"), "appellation", str(u, "appellation")),
                "share", obj("title", str(share, "title"), "desc", str(share, "desc"), "url", r.url(str(share, "url"))));
    }
}
