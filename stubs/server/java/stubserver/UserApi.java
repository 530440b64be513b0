// Stand-in for the app's backend (the real one is not served here): session and account endpoints
// (/users/...): login, SMS codes, phone and password, third-party links, profile, settings, city, the Me
// page counters and wallet, feedback, call records, click statistics and the A/B client's conditions.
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
        s.route("/users/phone", Access.MEMBER, this::changePhone);
        s.route("/users/update-phone", Access.MEMBER, this::updatePhone);
        s.route("/users/reset-password", Access.PUBLIC, this::resetPassword);
        s.route("/users/password", Access.MEMBER, this::password);
        s.route("/users/set-password-page", Access.MEMBER,
                r -> obj("need_old_password", str(r.user(), "password").isEmpty() ? 0 : 1));
        s.route("/users/logout", Access.SESSION, r -> {
            store.logout(r.token());
            return null;
        });
        s.route("/users/logoff", Access.MEMBER, this::logoff);
        s.route("/users/bind", Access.MEMBER, this::bind);
        s.route("/users/unbind", Access.MEMBER, this::unbind);
        s.route("/users/other-login-list", Access.MEMBER, r -> obj("qq_login", str(r.user(), "qq_openid"),
                "qq_name", str(r.user(), "qq_name"), "wx_login", str(r.user(), "wx_openid"), "wx_name", str(r.user(), "wx_name")));
        s.route("/users/discussion_modify", Access.MEMBER, this::completeProfile);
        s.route("/users/avatar", Access.MEMBER, r -> obj("avatar", r.img(saveAvatar(r))));
        s.route("/users/nick", Access.MEMBER, r -> set(r.user(), "nickname", nick(r.p("nick"))));
        s.route("/users/modify", Access.MEMBER, this::modify);
        s.route("/users/tags", Access.MEMBER, this::tags);
        s.route("/users/set-sms-power", Access.MEMBER, r -> set(r.user(), "sms_power", flag(r, "sms_power")));
        s.route("/users/set-push", Access.MEMBER, r -> set(r.user(), "dis_free", flag(r, "dis_free")));
        s.route("/users/push-setting", Access.MEMBER, r -> r.params.containsKey("discussion")
                ? set(r.user(), "discussion", flag(r, "discussion"))
                : r.params.containsKey("customization") ? set(r.user(), "customization", flag(r, "customization")) : null);
        s.route("/users/account", Access.MEMBER, this::account);
        s.route("/app-feedbacks/submit", Access.SESSION, this::feedback);
        s.route("/users/call-save", Access.MEMBER, r -> record(r, "calls"));
        s.route("/users/call-save/push", Access.SESSION, r -> record(r, "calls"));
        s.route("/index/statistic", Access.PUBLIC, r -> record(r, "clicks"));
        s.route("/tapster/conditions", Access.SESSION, this::conditions);
    }

    /** A nickname or avatar for a user row; anonymous and unknown users get the defaults. */
    static String nickname(JsonObject u) {
        return u == null ? "车友" : str(u, "nickname");
    }

    static String avatar(Req r, JsonObject u) {
        return r.img(u == null || str(u, "avatar").isEmpty() ? "avatar_default" : str(u, "avatar"));
    }

    /** {id, nickname, avatar} of a user, as the comment beans read it. */
    static JsonObject brief(Req r, JsonObject u) {
        return obj("id", str(u, "id"), "nickname", nickname(u), "avatar", avatar(r, u));
    }

    /** Whole days since the user registered. */
    static int days(JsonObject u) {
        return u == null ? 0 : (int) ((System.currentTimeMillis() - Store.millis(str(u, "created_at"))) / 86400000L);
    }

    private static Object set(JsonObject u, String key, Object value) {
        u.add(key, obj("v", value).get("v"));
        return null;
    }

    /** A 0/1 switch value as sent, refused otherwise. */
    private static int flag(Req r, String key) {
        if (!r.p(key).matches("[01]")) {
            throw new ApiError(4010, "参数错误");
        }
        return Integer.parseInt(r.p(key));
    }

    private static String nick(String nick) {
        if (nick.isEmpty() || nick.length() > 12) {
            throw new ApiError(4011, nick.isEmpty() ? "昵称不能为空" : "昵称不能超过12个字");
        }
        return nick;
    }

    /** Keeps the request's own fields (not the common ones) as a row of the table. */
    private Object record(Req r, String table) {
        JsonObject row = obj("user_id", r.userId());
        for (String k : r.params.keySet()) {
            if (!k.matches("access_token|device|device_token|deviceId|osv|osm|dpi|channel|client_secret")) {
                row.addProperty(k, r.p(k));
            }
        }
        store.insert(table, row);
        return null;
    }

    /** The A/B client's conditions: variant "2" for the users listed under a condition in ab_variant_2_users, "1" for the rest. */
    private Object conditions(Req r) {
        JsonObject listed = store.config.getAsJsonObject("ab_variant_2_users"), answer = new JsonObject();
        for (String condition : listed.keySet()) {
            answer.addProperty(condition, Store.has(listed, condition, r.userId()) ? "2" : "1");
        }
        return answer;
    }

    /** CHANGE_PHONE_URL: sends a code to the new phone when the old one is the account's. */
    private Object changePhone(Req r) {
        String phone = r.p("new_phone");
        if (!r.p("old_phone").equals(str(r.user(), "phone"))) {
            throw new ApiError(4012, "原手机号不正确");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(4003, "请输入正确的手机号");
        }
        if (byPhone(phone) != null) {
            throw new ApiError(4013, "该手机号已被注册");
        }
        store.issueCode(phone, "change_phone");
        return null;
    }

    /** UPDATE_PHONE_URL: the code sent to the new phone makes it the account's phone. */
    private Object updatePhone(Req r) {
        if (!store.checkCode(r.p("phone"), r.p("code"))) {
            throw new ApiError(4001, "验证码错误或已过期");
        }
        store.useCode(r.p("phone"));
        r.user().addProperty("phone", r.p("phone"));
        r.user().addProperty("verified", true);
        return null;
    }

    /** RESET_PSW_URL: a forgot-password code sets a new password and logs the user in. */
    private Object resetPassword(Req r) {
        JsonObject user = byPhone(r.p("phone"));
        if (!store.checkCode(r.p("phone"), r.p("code"))) {
            throw new ApiError(4001, "验证码错误或已过期");
        }
        if (user == null) {
            throw new ApiError(4014, "该手机号未注册");
        }
        store.useCode(r.p("phone"));
        user.addProperty("password", password(r.p("password")));
        return loginData(r, store.login(user, r.p("deviceId")));
    }

    private static String password(String p) {
        if (p.length() < 6 || p.length() > 16) {
            throw new ApiError(4015, "密码长度为6-16位");
        }
        return p;
    }

    /** MODIFYPSWURL: the old password must match when the account has one. */
    private Object password(Req r) {
        String old = str(r.user(), "password");
        if (!old.isEmpty() && !old.equals(r.p("old_password"))) {
            throw new ApiError(4016, "原密码错误");
        }
        r.user().addProperty("password", password(r.p("new_password")));
        return null;
    }

    /** LOG_OFF: a code sent to the account's phone deletes the account and ends its sessions. */
    private Object logoff(Req r) {
        String phone = str(r.user(), "phone");
        if (!store.checkCode(phone, r.p("code"))) {
            throw new ApiError(4001, "验证码错误或已过期");
        }
        store.useCode(phone);
        store.delete("users", r.user());
        store.logoutAll(r.user());
        return null;
    }

    /** BIND_PHONE_URL: links a QQ or WeChat openid unless another account has it. */
    private Object bind(Req r) {
        String key = r.p("source").equals("wx") ? "wx" : "qq";
        if (r.p("openid").isEmpty()) {
            throw new ApiError(4017, "授权失败，请重试");
        }
        for (JsonObject other : store.where("users", key + "_openid", r.p("openid"))) {
            if (other != r.user()) {
                return obj("error_code", 1022, "message", "该" + (key.equals("qq") ? "QQ" : "微信") + "已关联其他账号");
            }
        }
        r.user().addProperty(key + "_openid", r.p("openid"));
        r.user().addProperty(key + "_name", r.p("nickname"));
        return obj("error_code", 0, "message", "");
    }

    private Object unbind(Req r) {
        String key = r.p("source").equals("wx") ? "wx" : "qq";
        r.user().addProperty(key + "_openid", "");
        r.user().addProperty(key + "_name", "");
        return null;
    }

    /** The uploaded avatar part becomes the user's avatar; returns its path. */
    private String saveAvatar(Req r) {
        List<BackendServer.Upload> files = r.files.get("avatar");
        if (files == null || files.isEmpty()) {
            throw new ApiError(4018, "请选择头像");
        }
        String path = "/uploads/" + files.get(0).name;
        r.user().addProperty("avatar", path);
        return path;
    }

    /** SAVEUSER_INFO_URL: nickname, gender and an optional avatar complete the profile. */
    private Object completeProfile(Req r) {
        JsonObject u = r.user();
        u.addProperty("nickname", nick(r.p("nick")));
        if (!r.p("gender").matches("[12]")) {
            throw new ApiError(4019, "请选择性别");
        }
        u.addProperty("gender", r.p("gender"));
        if (r.files.containsKey("avatar")) {
            saveAvatar(r);
        }
        u.addProperty("edit_nickname", 0);
        return obj("nick", str(u, "nickname"), "avatar", avatar(r, u), "gender", str(u, "gender"));
    }

    /** MODIFY_GENDER_URL: gender, birthday, ask-price name or tags, whichever is sent. */
    private Object modify(Req r) {
        JsonObject u = r.user();
        if (r.params.containsKey("gender")) {
            if (!r.p("gender").matches("[12]")) {
                throw new ApiError(4019, "请选择性别");
            }
            u.addProperty("gender", r.p("gender"));
        } else if (r.params.containsKey("birthday")) {
            if (!r.p("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                throw new ApiError(4020, "生日格式错误");
            }
            u.addProperty("birthday", r.p("birthday"));
        } else if (r.params.containsKey("appellation")) {
            u.addProperty("appellation", r.p("appellation"));
        } else if (r.params.containsKey("tags")) {
            JsonArray tags = new JsonArray();
            for (String t : r.p("tags").split(",")) {
                if (store.config.getAsJsonArray("user_tags").contains(new JsonPrimitive(t))) {
                    tags.add(t);
                }
            }
            u.add("tags", tags);
        }
        return null;
    }

    /** USER_TAGS_URL: every tag, selected = 1 for the user's. */
    private Object tags(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement t : store.config.getAsJsonArray("user_tags")) {
            list.add(obj("tag_name", t.getAsString(), "selected", list(r.user(), "tags").contains(t) ? 1 : 0));
        }
        return arr(list);
    }

    /** MY_ACCOUNT_URL: the wallet of the user row; its balance and rebate records are seen. */
    private Object account(Req r) {
        JsonObject u = r.user();
        for (JsonObject c : store.where("cash_records", "user_id", r.userId())) {
            if (!str(c, "kind").equals("gift_cashes")) {
                c.addProperty("read", true);
            }
        }
        return obj("cashes", String.format("%.2f", Store.dbl(u, "cashes")), "model_cashes", String.format("%.2f", Store.dbl(u, "model_cashes")),
                "gift_cashes", String.format("%.2f", Store.dbl(u, "gift_cashes")),
                "coupon", String.valueOf(MineApi.coupons(store, r.userId()).size()));
    }

    /** SUBMIT_FEEDBACK_URL: text, contact and 0..n pictures. */
    private Object feedback(Req r) {
        if (r.p("content").isEmpty()) {
            throw new ApiError(4021, "请输入反馈内容");
        }
        JsonArray images = new JsonArray();
        for (BackendServer.Upload u : r.files.getOrDefault("images[]", new ArrayList<>())) {
            images.add("/uploads/" + u.name);
        }
        store.insert("feedbacks", obj("user_id", r.userId(), "content", r.p("content"), "email", r.p("email"),
                "os_version", r.p("os_version"), "images", images, "reply", "", "read", false));
        return null;
    }

    /** LOGIN_URL: anonymous, password, SMS code ("checkCode" + phone), QQ or WeChat. */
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
        } else if (username.equals("qq") || username.equals("wx")) {
            List<JsonObject> linked = store.where("users", username + "_openid", r.p("password"));
            if (r.p("password").isEmpty() || linked.isEmpty()) {
                return obj("error_code", 1030, "message", "该" + (username.equals("qq") ? "QQ" : "微信") + "尚未绑定手机号");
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
        return obj("user_exist", type.equals("register") && user != null, "error_code", 0, "message", "验证码已发送");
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
                discussion += str(n, "type").startsWith("Discussion") ? 1 : 0;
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
        int cashes = 0, gifts = 0, orders = 0;
        for (JsonObject c : store.where("cash_records", "user_id", uid)) {
            boolean gift = str(c, "kind").equals("gift_cashes");
            gifts += gift && !bool(c, "read") ? 1 : 0;
            cashes += !gift && !bool(c, "read") ? 1 : 0;
        }
        for (String table : MineApi.ORDER_TABLES) {
            for (JsonObject o : store.where(table, "user_id", uid)) {
                orders += bool(o, "read") ? 0 : 1;
            }
        }
        return obj("reply_cnt", replies, "discusstion_cnt", discussion, "news_comment_cnt", newsComments,
                "subscribe_news_cnt", subscribed, "follow_flow_cnt", notices, "feedback_cnt", feedback,
                "cashes_cnt", cashes, "gift_unread_cnt", gifts, "bid_order_cnt", 0, "bargain_cnt", 0, "maintenance_cnt", 0,
                "special_order_cnt", orders, "badge", replies + notices + feedback, "share_coupons", false,
                "share_welfare", false, "share_car", false, "share_car_pic", false, "share_discuss", false,
                "share_promotion", false);
    }

    /** MINE_BUBBLE_URL: counters, the user's numbers and the share texts of the Me page. */
    private Object mainPage(Req r) {
        JsonObject u = r.user();
        JsonObject share = store.config.getAsJsonObject("share");
        int orders = 0;
        for (String table : MineApi.ORDER_TABLES) {
            orders += store.where(table, "user_id", r.userId()).size();
        }
        return obj("bubble_data", bubble(r.userId()), "user_data", obj(
                "amount", String.format("%.2f", u.has("cashes") ? u.get("cashes").getAsDouble() : 0),
                "order_cnt", String.valueOf(orders),
                "discussion_cnt", String.valueOf(store.where("discussions", "user_id", r.userId()).size()),
                "birthday", str(u, "birthday"), "appellation", str(u, "appellation")),
                "share", obj("title", str(share, "title"), "desc", str(share, "desc"), "url", r.url(str(share, "url"))));
    }
}
