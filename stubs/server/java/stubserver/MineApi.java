// Stand-in for the app's backend (the real one is not served here): the Me tab's wallet (balance, rebates
// and gift cash with their records, withdrawal), coupons, orders and the garage of the user's own cars.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.obj;
import static stubserver.Store.bool;
import static stubserver.Store.dbl;
import static stubserver.Store.millis;
import static stubserver.Store.str;

class MineApi {
    /** The tables of what the user booked: the orders of MY_ORDER_LIST_URL. */
    static final String[] ORDER_TABLES = {"drives", "insurance_leads", "loan_leads"};
    /** Records shown by the wallet index pages before "more". */
    private static final int INDEX_RECORDS = 3;

    private final BackendServer server;
    private final Store store;

    MineApi(BackendServer s) {
        server = s;
        store = s.store;
        s.route("/users/cashes-index", Access.MEMBER, r -> records(r, "cashes", false));
        s.route("/users/cashes-list", Access.MEMBER, r -> records(r, "cashes", true));
        s.route("/users/model-cashes-index", Access.MEMBER, r -> records(r, "model_cashes", false));
        s.route("/users/model-cashes-list", Access.MEMBER, r -> records(r, "model_cashes", true));
        s.route("/users/gift-cash", Access.MEMBER, r -> records(r, "gift_cashes", false));
        s.route("/users/send-apply-withdraw-code", Access.MEMBER, this::withdrawCode);
        s.route("/users/apply-withdraw", Access.MEMBER, this::withdraw);
        s.route("/coupons/get-list", Access.MEMBER, this::coupons);
        s.route("/total-order/index", Access.MEMBER, this::orders);
        s.route("/new-garage/index", Access.MEMBER, this::garage);
        s.route("/new-garage/store", Access.MEMBER, this::addCar);
        s.route("/new-garage/destroy", Access.MEMBER, this::removeCar);
    }

    /** The user's coupons not used and not expired. */
    static List<JsonObject> coupons(Store store, String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.where("coupons", "user_id", uid)) {
            if (!bool(c, "used") && millis(str(c, "expire_at")) > System.currentTimeMillis()) {
                list.add(c);
            }
        }
        return list;
    }

    /** A wallet page: the balance of the kind and its records, newest first (index: the first few; list: page/limit). */
    private Object records(Req r, String kind, boolean paged) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject rec : store.where("cash_records", "user_id", r.userId())) {
            if (str(rec, "kind").equals(kind)) {
                all.add(rec);
                rec.addProperty("read", true);
            }
        }
        all.sort(ContentApi.NEWEST_FIRST);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rec : paged ? r.page(all, 20) : all.subList(0, Math.min(INDEX_RECORDS, all.size()))) {
            list.add(obj("title", str(rec, "title"), "amount", String.format("%+.2f", dbl(rec, "amount")), "time", str(rec, "created_at")));
        }
        return obj("amount", String.format("%.2f", dbl(r.user(), kind)), "list", arr(list));
    }

    private Object withdrawCode(Req r) {
        if (str(r.user(), "phone").isEmpty()) {
            throw new ApiError(4900, "请先绑定手机号");
        }
        store.issueCode(str(r.user(), "phone"), "withdraw");
        return null;
    }

    /** MY_WITHDRAW_URL: amount (元) out of the balance to an account, with the code sent to the user's phone. */
    private Object withdraw(Req r) {
        JsonObject u = r.user();
        double amount;
        try {
            amount = Double.parseDouble(r.p("amount"));
        } catch (NumberFormatException e) {
            throw new ApiError(4901, "请输入正确的提现金额");
        }
        if (amount <= 0 || amount > dbl(u, "cashes")) {
            throw new ApiError(4902, amount <= 0 ? "请输入正确的提现金额" : "可用余额不足");
        }
        if (r.p("account").isEmpty()) {
            throw new ApiError(4903, "请输入支付宝账号");
        }
        if (!store.checkCode(str(u, "phone"), r.p("code"))) {
            throw new ApiError(4001, "验证码错误或已过期");
        }
        store.useCode(str(u, "phone"));
        u.addProperty("cashes", Math.round((dbl(u, "cashes") - amount) * 100) / 100.0);
        store.insert("cash_records", obj("user_id", Long.parseLong(r.userId()), "kind", "cashes", "title", "提现至 " + r.p("account"),
                "amount", -amount, "read", true));
        return null;
    }

    private Object coupons(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : coupons(store, r.userId())) {
            list.add(obj("title", str(c, "title"), "amount", String.format("%.0f元", dbl(c, "amount")), "desc", str(c, "desc"),
                    "expire_time", str(c, "expire_at").substring(0, 10) + "到期"));
        }
        return arr(list);
    }

    /** MY_ORDER_LIST_URL: what the user booked (test drives, insurance, instalments), newest first; they are seen. */
    private Object orders(Req r) {
        List<JsonObject> all = new ArrayList<>();
        String[][] kinds = {{ORDER_TABLES[0], "试驾预约", "等待销售顾问联系"}, {ORDER_TABLES[1], "车险预约", "保险顾问将在24小时内联系"},
                {ORDER_TABLES[2], "分期购车咨询", "金融顾问将尽快联系"}};
        for (String[] k : kinds) {
            for (JsonObject o : store.where(k[0], "user_id", r.userId())) {
                o.addProperty("read", true);
                JsonObject m = server.catalog.models.get(str(o, "model_id"));
                all.add(obj("title", k[1] + (m == null ? "" : " " + str(server.cars.seriesOf(m), "name") + " " + CarApi.modelName(m)),
                        "status_desc", k[2],
                        "created_at", str(o, "created_at"), "url", ""));
            }
        }
        all.sort((a, b) -> Long.compare(millis(str(b, "created_at")), millis(str(a, "created_at"))));
        return arr(all);
    }

    private Object garage(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : store.where("garage", "user_id", r.userId())) {
            JsonObject m = server.cars.model(str(g, "model_id"));
            list.add(obj("id", str(g, "id"), "series_name", str(server.cars.seriesOf(m), "name"), "model_name", CarApi.modelName(m)));
        }
        return arr(list);
    }

    private Object addCar(Req r) {
        JsonObject m = server.cars.model(r.p("model_id"));
        for (JsonObject g : store.where("garage", "user_id", r.userId())) {
            if (str(g, "model_id").equals(str(m, "id"))) {
                throw new ApiError(4904, "该车型已在车库中");
            }
        }
        store.insert("garage", obj("user_id", Long.parseLong(r.userId()), "model_id", Long.parseLong(str(m, "id"))));
        return null;
    }

    private Object removeCar(Req r) {
        JsonObject g = store.find("garage", r.p("id"));
        if (g == null || !str(g, "user_id").equals(r.userId())) {
            throw new ApiError(4905, "车辆不存在");
        }
        store.delete("garage", g);
        return null;
    }
}
