// Stand-in for the app's backend (the real one is not served here): asking dealers for their lowest
// price. An ask is kept in the store with one quote from each dealer of the city that sells the brand,
// priced from the dealer's discount; my asks, the replies, ratings, reports and leads follow from them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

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
import static stubserver.Store.dbl;
import static stubserver.Store.millis;
import static stubserver.Store.num;
import static stubserver.Store.str;

class AskApi {
    /** The demand pickers of the ask form: field, label, config list of its values. */
    private static final String[][] DEMANDS = {{"plan_buy_date", "购车时间", "plan_buy_dates"},
            {"exterior_color", "外观颜色", "exterior_colors"}, {"in_color", "内饰颜色", "interior_colors"}};

    private final BackendServer server;
    private final Store store;
    private final Catalog catalog;

    AskApi(BackendServer s) {
        server = s;
        store = s.store;
        catalog = s.catalog;
        s.route("/ask-prices/car-ask", Access.SESSION, this::carAsk);
        s.route("/stats/ask-price-count", Access.PUBLIC, r -> obj("ask_price_cnt", String.valueOf(store.table("asks").size())));
        s.route("/ask-prices/send-ask-price", Access.SESSION, this::send);
        s.route("/cities/get-bargain-cities", Access.PUBLIC, this::cities);
        s.route("/ask-prices/check-ask", Access.PUBLIC, this::check);
        s.route("/dealers/ask-dealers", Access.PUBLIC, this::askDealers);
        s.route("/ask-prices/get-ask-list", Access.SESSION, this::myAsks);
        s.route("/ask-prices/get-reply-list", Access.SESSION, this::replies);
        s.route("/ask-prices/detail", Access.SESSION, this::quote);
        s.route("/ask-prices/satisfaction", Access.MEMBER, this::rate);
        s.route("/reply-prices/report", Access.MEMBER, this::report);
        s.route("/ask-prices/booking-insurance", Access.SESSION, r -> lead(r, "insurance_leads", "model_id"));
        s.route("/ask-prices/save-zdlh-clue", Access.SESSION, r -> lead(r, "loan_leads", "product_id"));
        s.route("/ask-prices/del-ask", Access.SESSION, this::delete);
    }

    private JsonObject ask(Req r, String id) {
        JsonObject a = store.find("asks", id);
        if (a == null || !str(a, "user_id").equals(r.userId())) {
            throw new ApiError(4300, "询价不存在");
        }
        return a;
    }

    private long deadline(JsonObject ask) {
        return millis(str(ask, "created_at")) + store.config.get("ask_hours").getAsLong() * 3600 * 1000;
    }

    /** The staff of the dealers that would answer in the city. */
    private List<JsonObject> staff(JsonObject model, String cityId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : server.dealers.dealersFor(model, cityId)) {
            list.addAll(store.where("sales", "dealer_id", str(d, "id")));
        }
        return list;
    }

    /** {type, dealer_cnt, sales_cnt, verify_sales_cnt} of a city for a model; staff of star dealers count as verified. */
    private JsonObject cityCounts(JsonObject model, String cityId) {
        int verified = 0, online = 0;
        for (JsonObject s : staff(model, cityId)) {
            verified += bool(store.find("dealers", str(s, "dealer_id")), "is_star") ? 1 : 0;
            online += bool(s, "online") ? 1 : 0;
        }
        return obj("type", online > 0 ? "sales" : "dealer", "dealer_cnt", server.dealers.dealersFor(model, cityId).size(),
                "sales_cnt", online, "verify_sales_cnt", verified);
    }

    /**
     * status 0: the city has dealers; 1: it has none but another city has (same province first, then the one with
     * the most dealers), with the dialog texts; 2: no dealer anywhere.
     */
    private JsonObject availability(JsonObject model, String cityId) {
        JsonObject counts = cityCounts(model, cityId);
        if (num(counts, "dealer_cnt") > 0) {
            counts.addProperty("status", 0);
            return counts;
        }
        JsonObject city = catalog.regions.get(cityId), best = null;
        for (JsonObject c : catalog.cities()) {
            int n = server.dealers.dealersFor(model, str(c, "id")).size();
            boolean sameProvince = city != null && str(c, "ancestry").equals(str(city, "ancestry")) && num(c, "ancestry_depth") == 2;
            int bestN = best == null ? 0 : server.dealers.dealersFor(model, str(best, "id")).size();
            if (n > 0 && (best == null || sameProvince && !str(best, "ancestry").equals(str(city, "ancestry")) || n > bestN)) {
                best = c;
            }
        }
        if (best == null) {
            return obj("status", 2, "text_0", "该车型暂无经销商报价，我们会尽快引入经销商", "text_1", "知道了");
        }
        int n = server.dealers.dealersFor(model, str(best, "id")).size();
        return obj("status", 1, "text_0", "您选择的城市暂无该车型经销商，周边城市", "text_1", "有" + n + "家经销商可为您报价",
                "text_2", "取消", "text_3", "询价" + str(best, "name"), "city_name", str(best, "name"), "city_id", str(best, "id"),
                "type", str(cityCounts(model, str(best, "id")), "type"), "dealer_cnt", n,
                "sales_cnt", num(cityCounts(model, str(best, "id")), "sales_cnt"),
                "verify_sales_cnt", num(cityCounts(model, str(best, "id")), "verify_sales_cnt"));
    }

    private String userCity(Req r) {
        JsonObject u = r.user();
        return str(u, "city_id").isEmpty() ? "2" : str(u, "city_id");
    }

    private JsonObject lastAsk(Req r) {
        List<JsonObject> mine = store.where("asks", "user_id", r.userId());
        return mine.isEmpty() ? null : mine.get(mine.size() - 1);
    }

    /** CAR_ASK_URL: the ask form for a model, prefilled from the re-asked or the last ask. */
    private Object carAsk(Req r) {
        JsonObject m = server.cars.model(r.p("model_id")), s = server.cars.seriesOf(m);
        JsonObject prior = r.p("ask_price_id").isEmpty() ? lastAsk(r) : ask(r, r.p("ask_price_id"));
        String askCity = r.p("ask_price_id").isEmpty() ? userCity(r) : str(prior, "city_id");
        JsonObject avail = availability(m, askCity);
        int status = !catalog.onSale(m) ? 0 : num(avail, "status") == 2 ? 2 : 1;
        JsonObject demand = prior == null ? new JsonObject() : prior.has("demand") ? prior.getAsJsonObject("demand") : new JsonObject();
        JsonObject pickers = new JsonObject();
        for (String[] d : DEMANDS) {
            JsonArray values = store.config.getAsJsonArray(d[2]), list = new JsonArray();
            int selected = 0;
            for (int i = 0; i < values.size(); i++) {
                list.add(obj("key", i + 1, "value", values.get(i).getAsString()));
                selected = str(demand, d[0]).equals(String.valueOf(i + 1)) ? i : selected;
            }
            pickers.add(d[0], obj("type", d[0], "label_name", d[1], "selected", selected, "select_list", list));
        }
        pickers.add("displacement_loan", obj("type", "displacement_loan", "label_name", "旧车置换", "checked", str(demand, "displacement_loan").equals("1")));
        pickers.add("new_car_loan", obj("type", "new_car_loan", "label_name", "贷款购车", "checked", str(demand, "new_car_loan").equals("1")));
        JsonObject city = catalog.regions.get(userCity(r)), ac = catalog.regions.get(askCity);
        JsonObject counts = cityCounts(m, askCity);
        return obj("status", status, "button_text", status == 0 ? "该车型已停售" : status == 2 ? "暂无经销商报价" : "一键询遍" + str(ac, "name"),
                "model", obj("id", str(m, "id"), "name", CarApi.modelName(m), "price", Catalog.price(m, "price"),
                        "market_price", server.cars.avgText(m, ""), "dealer_avg_price", server.cars.avgText(m, ""),
                        "mark", server.cars.mark(java.util.Collections.singletonList(m))),
                "series", server.cars.seriesBrief(r, s), "city", obj("id", str(city, "id"), "name", str(city, "name")),
                "ask_city", obj("id", str(ac, "id"), "name", str(ac, "name")), "buycar_demand", pickers,
                "ask_to_type", str(counts, "type"), "ask_des", str(ac, "name") + (str(counts, "type").equals("sales")
                        ? num(counts, "sales_cnt") + "位销售顾问在线" : num(counts, "dealer_cnt") + "家经销商在线"),
                "show_verify", num(counts, "verify_sales_cnt") > 0, "ask_price_cnt", String.valueOf(store.table("asks").size()),
                "user_info", obj("buyer_name", prior == null ? str(r.user(), "appellation") : str(prior, "name"),
                        "buyer_mobile", prior == null ? str(r.user(), "phone") : str(prior, "phone")));
    }

    /** SEND_ASK_PRICE_URL: stores the ask and one quote per dealer of the city, or says where dealers are; a buyer who wants a loan gets the instalment offers (show_node 1). */
    private Object send(Req r) {
        JsonObject m = server.cars.model(r.p("model_id")), s = server.cars.seriesOf(m);
        if (!catalog.onSale(m)) {
            throw new ApiError(4301, "该车型已停售");
        }
        String name = r.p("buyer_name").isEmpty() ? str(r.user(), "appellation") : r.p("buyer_name");
        if (name.isEmpty()) {
            throw new ApiError(4302, "请填写您的称呼");
        }
        if (!r.p("buyer_mobile").matches("1\\d{10}")) {
            throw new ApiError(4303, "请输入正确的手机号");
        }
        String cityId = r.p("city_id").isEmpty() ? userCity(r) : r.p("city_id");
        if (catalog.regions.get(cityId) == null) {
            throw new ApiError(4004, "城市不存在");
        }
        JsonObject avail = availability(m, cityId);
        if (num(avail, "status") != 0) {
            return avail;
        }
        JsonObject demand = new JsonObject();
        if (!r.p("buy_car_demand").isEmpty()) {
            try {
                demand = JsonParser.parseString(r.p("buy_car_demand")).getAsJsonObject();
            } catch (JsonSyntaxException | IllegalStateException e) {
                throw new ApiError(4304, "购车需求格式错误");
            }
        }
        if (r.p("loan").equals("1")) {
            demand.addProperty("new_car_loan", "1");
        }
        if (r.p("replace").equals("1")) {
            demand.addProperty("displacement_loan", "1");
        }
        JsonObject ask = store.insert("asks", obj("user_id", r.userId(), "model_id", str(m, "id"), "city_id", cityId,
                "name", name, "phone", r.p("buyer_mobile"), "demand", demand, "verify", r.p("verify").equals("1"),
                "extra_selections", r.p("extra_selections"), "trail_page", r.p("trail_page"), "source", r.p("source")));
        List<JsonObject> dealers = server.dealers.dealersFor(m, cityId);
        for (JsonObject d : dealers) {
            List<JsonObject> staff = store.where("sales", "dealer_id", str(d, "id"));
            JsonObject sales = staff.isEmpty() ? null : staff.get(num(ask, "id") % staff.size());
            double price = Math.round(dbl(m, "price") * (1 - dbl(d, "discount")) * 100) / 100.0;
            store.insert("quotes", obj("ask_id", num(ask, "id"), "dealer_id", num(d, "id"), "sales_id", sales == null ? null : num(sales, "id"),
                    "model_id", num(m, "id"), "price", price, "content", str(d, "quote_note"), "read", false));
        }
        if (r.user() != null && str(r.user(), "appellation").isEmpty()) {
            r.user().addProperty("appellation", name);
        }
        List<JsonObject> cities = new ArrayList<>();
        JsonObject city = catalog.regions.get(cityId);
        for (JsonObject c : catalog.cities()) {
            int n = server.dealers.dealersFor(m, str(c, "id")).size();
            if (n > 0 && !str(c, "id").equals(cityId) && str(c, "ancestry").equals(str(city, "ancestry"))) {
                cities.add(obj("city_id", str(c, "id"), "city_name", str(c, "name"), "desc", n + "家经销商可报价"));
            }
        }
        JsonObject insurance = store.config.getAsJsonObject("insurance");
        List<JsonObject> loans = new ArrayList<>();
        for (JsonElement e : store.config.getAsJsonArray("loan_products")) {
            JsonObject p = e.getAsJsonObject();
            double total = dbl(m, "price") * 10000, first = total * dbl(p, "first_ratio"), months = num(p, "months");
            double monthly = (total - first) * (1 + dbl(p, "rate")) / months;
            loans.add(obj("pic", server.cars.seriesPic(r, s), "car_brand", str(catalog.topBrandOf(s), "name"),
                    "car_series", str(s, "name"), "car_model", CarApi.modelName(m), "model_price", Catalog.price(m, "price") + "万",
                    "first_payment", String.format("%.2f万", first / 10000), "month_payment", String.format("%.0f元", monthly),
                    "product_id", str(p, "id")));
        }
        return obj("status", 0, "ask_price_id", str(ask, "id"), "series", server.cars.seriesBrief(r, s), "series_name", str(s, "name"),
                "recommends", arr(recommends(r, m)), "recom_citys", arr(cities), "insurance", insurance,
                "zdlh_models", arr(loans), "ad_banner", server.home.adBanner(r, "ask_success", cityId),
                "tip_desc", "经销商将在" + store.config.get("ask_hours").getAsInt() + "小时内回复报价", "tip_red_desc", dealers.size() + "家经销商",
                "show_node", str(demand, "new_car_loan").equals("1") ? 1 : 0, "is_push_xcar", false);
    }

    /** Models of other series a buyer of this one might ask about. */
    private List<JsonObject> recommends(Req r, JsonObject m) {
        List<JsonObject> list = new ArrayList<>();
        Set<String> series = new HashSet<>();
        series.add(str(m, "series_id"));
        List<JsonObject> models = new ArrayList<>(catalog.models.values());
        models.sort(Comparator.comparing(o -> Math.abs(dbl(o, "price") - dbl(m, "price"))));
        for (JsonObject o : models) {
            if (list.size() < 3 && catalog.onSale(o) && str(o, "level").equals(str(m, "level")) && series.add(str(o, "series_id"))) {
                JsonObject s = server.cars.seriesOf(o);
                list.add(obj("id", str(o, "id"), "full_name", str(s, "name") + " " + CarApi.modelName(o), "price", Catalog.price(o, "price"),
                        "series", server.cars.seriesBrief(r, s), "source_id", "ask_recommend_" + str(o, "id"), "source_url", "",
                        "need_login", false, "is_ad", 0, "exposure_url", new JsonArray(), "click_url", new JsonArray()));
            }
        }
        return list;
    }

    /** BARGAIN_CITYLIST_URL: provinces and their cities with the model's dealers and staff; municipalities stand alone. */
    private Object cities(Req r) {
        JsonObject m = server.cars.model(r.p("model_id"));
        List<JsonObject> provinces = new ArrayList<>();
        for (JsonObject p : catalog.regions.values()) {
            if (num(p, "ancestry_depth") != 1) {
                continue;
            }
            List<JsonObject> cities = new ArrayList<>();
            for (JsonObject c : catalog.cities()) {
                if (c == p || str(c, "ancestry").equals("1/" + str(p, "id"))) {
                    JsonObject counts = cityCounts(m, str(c, "id"));
                    counts.addProperty("id", str(c, "id"));
                    counts.addProperty("name", str(c, "name"));
                    cities.add(counts);
                }
            }
            if (!cities.isEmpty()) {
                provinces.add(obj("id", num(p, "id"), "name", str(p, "name"), "cities", arr(cities)));
            }
        }
        return arr(provinces);
    }

    /** ASK_PRICE_CHECKASK_URL: the send check without storing anything. */
    private Object check(Req r) {
        JsonObject m = server.cars.model(r.p("model_id"));
        if (catalog.regions.get(r.p("city_id")) == null) {
            throw new ApiError(4004, "城市不存在");
        }
        return availability(m, r.p("city_id"));
    }

    /** ASK_DEALERS_URL: the dealers an ask in the city goes to. */
    private Object askDealers(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : server.dealers.dealersFor(server.cars.model(r.p("model_id")), r.p("city_id"))) {
            list.add(obj("name", str(d, "name"), "address", str(d, "address"), "category", str(d, "category")));
        }
        return arr(list);
    }

    /** GET_ASK_LIST_URL: my asks, newest first; lasttime is the id of the last row of the previous page ("0" first). */
    private Object myAsks(Req r) {
        List<JsonObject> all = store.where("asks", "user_id", r.userId());
        all.sort(Comparator.comparing((JsonObject a) -> millis(str(a, "created_at"))).thenComparing(a -> num(a, "id")).reversed());
        int from = 0;
        for (int i = 0; i < all.size(); i++) {
            from = str(all.get(i), "id").equals(r.p("lasttime")) ? i + 1 : from;
        }
        int limit = Math.max(1, r.i("limit", 20));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : all.subList(Math.min(from, all.size()), Math.min(all.size(), from + limit))) {
            JsonObject m = catalog.models.get(str(a, "model_id"));
            List<JsonObject> quotes = store.where("quotes", "ask_id", str(a, "id"));
            int unread = 0;
            double best = Double.MAX_VALUE;
            for (JsonObject q : quotes) {
                unread += bool(q, "read") ? 0 : 1;
                best = Math.min(best, dbl(q, "price"));
            }
            long end = deadline(a);
            int type = unread > 0 ? 2 : !quotes.isEmpty() ? 3 : end > System.currentTimeMillis() ? 1 : 0;
            double drop = quotes.isEmpty() ? 0 : dbl(m, "price") - best;
            JsonObject content = obj("first_line", type == 3 ? String.valueOf(quotes.size()) : type == 0 ? "暂无经销商报价" : "",
                    "second_line", type == 1 ? String.valueOf(end / 1000) : type == 3 ? String.format("%.2f", best) : "",
                    "unread_cnt", String.valueOf(unread), "time", 0,
                    "extent", String.format("%.2f", Math.abs(drop)), "price_plus", drop >= 0);
            list.add(obj("id", str(a, "id"), "city", str(catalog.regions.get(str(a, "city_id")), "name"),
                    "series_name", str(server.cars.seriesOf(m), "name"), "model_name", CarApi.modelName(m),
                    "created_at", str(a, "created_at"), "content_type", type, "content", content, "del_status", type != 1));
        }
        return obj("list", arr(list), "lasttime", list.isEmpty() ? r.p("lasttime") : str(list.get(list.size() - 1), "id"));
    }

    /** ASK_PRICE_DETAIL_URL: the ask with its quotes, cheapest first; reading marks them read. */
    private Object replies(Req r) {
        JsonObject a = ask(r, r.p("id")), m = catalog.models.get(str(a, "model_id")), s = server.cars.seriesOf(m);
        List<JsonObject> quotes = store.where("quotes", "ask_id", str(a, "id"));
        quotes.sort(Comparator.comparing(q -> dbl(q, "price")));
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject q : quotes) {
            JsonObject sales = store.find("sales", str(q, "sales_id")), d = store.find("dealers", str(q, "dealer_id"));
            double dif = Math.round((dbl(m, "price") - dbl(q, "price")) * 100) / 100.0;
            replies.add(obj("user_type", "sales", "reply_price", obj("id", str(q, "id"), "price", dbl(q, "price"), "dif_price", dif,
                            "read", bool(q, "read"), "droped", dif > 0, "first_content", str(q, "content"), "first_time", str(q, "created_at"),
                            "second_content", str(q, "second_content"), "second_time", str(q, "second_time"),
                            "is_min_price", q == quotes.get(0), "is_new_price", !bool(q, "read"),
                            "is_min_price_des", q == quotes.get(0) ? "最低价" : ""),
                    "user", obj("id", str(sales, "id"), "name", sales == null ? str(d, "name") : str(sales, "name"),
                            "avatar", r.img(sales == null ? "dealer_" + str(d, "id") : str(sales, "avatar")), "phone",
                            sales == null ? str(d, "tel") : str(sales, "phone"), "gender", "", "is_star", bool(d, "is_star"),
                            "is_service", bool(d, "is_service"))));
            q.addProperty("read", true);
        }
        List<JsonObject> demand = new ArrayList<>();
        JsonObject wanted = a.has("demand") ? a.getAsJsonObject("demand") : new JsonObject();
        for (String[] d : DEMANDS) {
            int i = num(wanted, d[0]);
            JsonArray values = store.config.getAsJsonArray(d[2]);
            if (i > 0 && i <= values.size()) {
                demand.add(obj("label_name", d[1], "value", values.get(i - 1).getAsString()));
            }
        }
        if (str(wanted, "new_car_loan").equals("1")) {
            demand.add(obj("label_name", "贷款购车", "value", "是"));
        }
        if (str(wanted, "displacement_loan").equals("1")) {
            demand.add(obj("label_name", "旧车置换", "value", "是"));
        }
        return obj("ask_price_id", str(a, "id"), "city", str(catalog.regions.get(str(a, "city_id")), "name"),
                "brand_name", str(catalog.topBrandOf(s), "name"), "created_at", str(a, "created_at"),
                "limit_time", (int) Math.max(0, (deadline(a) - System.currentTimeMillis()) / 1000),
                "min_price", quotes.isEmpty() ? "" : String.format("%.2f", dbl(quotes.get(0), "price")), "reply_cnt", quotes.size(),
                "sales_cnt", staff(m, str(a, "city_id")).size(), "empty_reply_prices_text", "经销商正在为您核算底价，请耐心等待",
                "empty_bargain_prices_text", "暂无经销商竞价",
                "model", obj("id", str(m, "id"), "name", CarApi.modelName(m), "price", Catalog.price(m, "price"), "status", catalog.onSale(m)),
                "series", server.cars.seriesBrief(r, s), "buycar_demand", arr(demand), "recommends", arr(recommends(r, m)),
                "reply_prices", arr(replies), "btn_list", new JsonArray());
    }

    private JsonObject quoteRow(Req r, String id) {
        JsonObject q = store.find("quotes", id);
        if (q == null || !str(store.find("asks", str(q, "ask_id")), "user_id").equals(r.userId())) {
            throw new ApiError(4305, "报价不存在");
        }
        return q;
    }

    /** QUOTED_PRICE_DETAIL_URL: one quote with its dealer and sales person; marks it read. */
    private Object quote(Req r) {
        JsonObject q = quoteRow(r, r.p("reply_price_id")), m = catalog.models.get(str(q, "model_id"));
        JsonObject d = store.find("dealers", str(q, "dealer_id")), sales = store.find("sales", str(q, "sales_id"));
        q.addProperty("read", true);
        double dif = Math.round((dbl(m, "price") - dbl(q, "price")) * 100) / 100.0;
        JsonArray terms = new JsonArray();
        for (JsonElement t : Store.list(d, "terms")) {
            terms.add(t);
        }
        return obj("type", 1, "satisfaction", num(q, "satisfaction"), "report_status", q.has("report") ? 2 : 0,
                "formula", store.config.get("formula"), "droped", dif > 0, "dif_price", String.format("%.2f", Math.abs(dif)),
                "dif_price_des", dif > 0 ? "比指导价低" + String.format("%.2f", dif) + "万" : dif < 0 ? "比指导价高" + String.format("%.2f", -dif) + "万" : "与指导价持平",
                "first_time", str(q, "created_at"), "first_content", str(q, "content"), "sales_terms", terms,
                "reply_overtime", Store.format(millis(str(q, "created_at")) + 7L * 86400000), "project", store.config.get("finance_projects"),
                "model_des", str(server.cars.seriesOf(m), "name") + " " + CarApi.modelName(m) + " 指导价" + Catalog.price(m, "price") + "万",
                "price", String.format("%.2f", dbl(q, "price")), "model_id", str(m, "id"),
                "second_content", str(q, "second_content"), "second_time", str(q, "second_time"),
                "dealer", obj("id", str(d, "id"), "name", str(d, "name"), "address", str(d, "address"), "lon", str(d, "lon"),
                        "lat", str(d, "lat"), "is_service", bool(d, "is_service"), "is_star", bool(d, "is_star")),
                "user", obj("user_id", str(sales, "id"), "user_name", sales == null ? str(d, "name") : str(sales, "name"),
                        "is_star", bool(d, "is_star"), "is_service", bool(d, "is_service"),
                        "phone", sales == null ? str(d, "tel") : str(sales, "phone"),
                        "avatar", r.img(sales == null ? "dealer_" + str(d, "id") : str(sales, "avatar")), "gender", ""),
                "btn_list", new JsonArray(), "insurance", store.config.get("insurance"));
    }

    /** SATISFACTION_URL: a rating of 1 to 5, once per quote. */
    private Object rate(Req r) {
        JsonObject q = quoteRow(r, r.p("reply_price_id"));
        int n = r.i("satisfaction", 0);
        if (n < 1 || n > 5) {
            throw new ApiError(4306, "请选择评分");
        }
        if (num(q, "satisfaction") > 0) {
            throw new ApiError(4307, "您已评价过该报价");
        }
        q.addProperty("satisfaction", n);
        return null;
    }

    /** QUOTED_PRICE_DETAIL_EXPOSE_URL: a report on the quote, once. */
    private Object report(Req r) {
        JsonObject q = quoteRow(r, r.p("reply_price_id"));
        if (q.has("report")) {
            throw new ApiError(4308, "您已举报过该报价");
        }
        if (r.p("content").isEmpty()) {
            throw new ApiError(4309, "请填写举报内容");
        }
        q.add("report", obj("content", r.p("content"), "type1", r.p("type1"), "type2", r.p("type2"), "created_at", Store.format(System.currentTimeMillis())));
        return null;
    }

    /** BOOKING_INSURANCE_URL and ASK_PRICES_SAVE_ZDLH_CLUE: a lead with a name, a mobile and its subject. */
    private Object lead(Req r, String table, String subject) {
        if (r.p("buyer_name").isEmpty()) {
            throw new ApiError(4302, "请填写您的称呼");
        }
        if (!r.p("buyer_mobile").matches("1\\d{10}")) {
            throw new ApiError(4303, "请输入正确的手机号");
        }
        if (subject.equals("model_id")) {
            server.cars.model(r.p("model_id"));
        } else if (!configHas("loan_products", r.p("product_id"))) {
            throw new ApiError(4310, "金融方案不存在");
        }
        store.insert(table, obj("user_id", r.userId(), "buyer_name", r.p("buyer_name"), "buyer_mobile", r.p("buyer_mobile"),
                subject, r.p(subject), "city_id", r.p("city_id")));
        return null;
    }

    private boolean configHas(String key, String id) {
        for (JsonElement e : store.config.getAsJsonArray(key)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** DEL_ASK_URL: deletes my asks (and their quotes) unless one is still collecting quotes. */
    private Object delete(Req r) {
        List<JsonObject> asks = new ArrayList<>();
        for (String id : r.p("ids").split(",")) {
            if (!id.trim().isEmpty()) {
                asks.add(ask(r, id.trim()));
            }
        }
        if (asks.isEmpty()) {
            throw new ApiError(4311, "请选择要删除的询价");
        }
        for (JsonObject a : asks) {
            if (store.where("quotes", "ask_id", str(a, "id")).isEmpty() && deadline(a) > System.currentTimeMillis()) {
                throw new ApiError(4312, "询价进行中，暂不能删除");
            }
        }
        for (JsonObject a : asks) {
            for (JsonObject q : store.where("quotes", "ask_id", str(a, "id"))) {
                store.delete("quotes", q);
            }
            store.delete("asks", a);
        }
        return null;
    }
}
