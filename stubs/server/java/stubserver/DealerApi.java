// Stand-in for the app's backend (the real one is not served here): dealers, their sales staff, test
// drives and promotions, from the dealers, sales and promotions of stubs/server/data/backend.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.obj;
import static stubserver.Store.bool;
import static stubserver.Store.dbl;
import static stubserver.Store.num;
import static stubserver.Store.str;

class DealerApi {
    private final BackendServer server;
    private final Store store;
    private final Catalog catalog;

    DealerApi(BackendServer s) {
        server = s;
        store = s.store;
        catalog = s.catalog;
        s.route("/dealers/get-list", Access.PUBLIC, this::dealerList);
        s.route("/models/get-sales-list", Access.PUBLIC, this::salesList);
        s.route("/dealers/detail", Access.PUBLIC, this::detail);
        s.route("/sales/home", Access.PUBLIC, this::salesHome);
        s.route("/sales/drive", Access.MEMBER, this::drive);
        s.route("/promotions/index", Access.PUBLIC, this::promotionsIndex);
        s.route("/promotions/all", Access.PUBLIC, r -> obj("promotions", arr(promotionPage(r, r.p("region_id"), r.p("brand_id")))));
        s.route("/promotions/get-list", Access.PUBLIC, this::seriesPromotions);
        s.page("promotions", this::promotionPage);
    }

    JsonObject dealer(String id) {
        JsonObject d = store.find("dealers", id);
        if (d == null) {
            throw new ApiError(4200, "经销商不存在");
        }
        return d;
    }

    /** Whether the dealer sells the series: it lists the series' top brand, or for an imported series the import brand itself. */
    boolean sells(JsonObject dealer, JsonObject series) {
        JsonObject maker = catalog.brands.get(str(series, "brand_id"));
        return Store.has(dealer, "brand_ids", str(num(maker, "is_imported") == 1 ? maker : catalog.topBrandOf(series), "id"));
    }

    /** Dealers of the city (all cities when cityId is empty) that sell the model's brand. */
    List<JsonObject> dealersFor(JsonObject model, String cityId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : store.table("dealers")) {
            if ((cityId.isEmpty() || str(d, "city_id").equals(cityId)) && sells(d, server.cars.seriesOf(model))) {
                list.add(d);
            }
        }
        return list;
    }

    /** The dealer's top brand names, "大众/丰田". */
    String brandNames(JsonObject d) {
        List<String> names = new ArrayList<>();
        for (JsonElement id : Store.list(d, "brand_ids")) {
            names.add(str(catalog.brands.get(id.getAsString()), "name"));
        }
        return String.join("/", names);
    }

    /** Distance in km from the caller's lon/lat as "3.2", or "0.0" when the caller has no position (the app adds "km"). */
    static String distance(Req r, JsonObject d) {
        double lat = parse(r.p("lat")), lon = parse(r.p("lon").isEmpty() ? r.p("lng") : r.p("lon"));
        if (lat == 0 && lon == 0) {
            return "0.0";
        }
        double dLat = Math.toRadians(dbl(d, "lat") - lat), dLon = Math.toRadians(dbl(d, "lon") - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(dbl(d, "lat"))) * Math.pow(Math.sin(dLon / 2), 2);
        return String.format("%.1f", 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The sales person's average rating (1-5) over the quotes rated, 0 without ratings. */
    double satisfaction(JsonObject sales) {
        double sum = 0;
        int n = 0;
        for (JsonObject q : store.where("quotes", "sales_id", str(sales, "id"))) {
            if (num(q, "satisfaction") > 0) {
                sum += num(q, "satisfaction");
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** DEALERS_LIST_URL: with lon (a series' quote list) or without (the dealers and their staff). */
    private Object dealerList(Req r) {
        JsonObject series = server.cars.seriesRow(r.p("series_id"));
        List<JsonObject> dealers = new ArrayList<>();
        for (JsonObject d : store.where("dealers", "city_id", r.p("city_id"))) {
            if (sells(d, series)) {
                dealers.add(d);
            }
        }
        if (!r.params.containsKey("lon")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : dealers) {
                List<JsonObject> sales = new ArrayList<>();
                for (JsonObject s : store.where("sales", "dealer_id", str(d, "id"))) {
                    sales.add(obj("user_id", str(s, "id"), "name", str(s, "name"), "phone", str(s, "phone"),
                            "avatar", r.img(str(s, "avatar")), "satisfaction", (int) Math.round(satisfaction(s)), "is_star", bool(d, "is_star")));
                }
                list.add(obj("id", str(d, "id"), "name", str(d, "name"), "address", str(d, "address"), "tel", str(d, "tel"),
                        "category", str(d, "category"), "brand_name", brandNames(d), "distance", distance(r, d),
                        "lon", str(d, "lon"), "lat", str(d, "lat"), "is_star", bool(d, "is_star"), "trust", bool(d, "trust"),
                        "sales", arr(sales)));
            }
            return arr(list);
        }
        List<JsonObject> models = catalog.modelsOf(str(series, "id"), true);
        models.sort(Comparator.comparing(m -> dbl(m, "price")));
        List<JsonObject> modelItems = new ArrayList<>(), seriesDealers = new ArrayList<>();
        Map<String, List<JsonObject>> years = new LinkedHashMap<>();
        double sum = 0;
        int quoted = 0;
        for (JsonObject m : models) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject d : dealers) {
                items.add(dealerItem(r, d, m));
            }
            for (JsonObject q : server.cars.cityQuotes(m, r.p("city_id"))) {
                sum += dbl(q, "price");
                quoted++;
            }
            modelItems.add(modelItem(r, m, items));
            years.computeIfAbsent(str(m, "year"), k -> new ArrayList<>()).add(obj("id", str(m, "id"), "name", str(m, "name"), "checked", false));
        }
        for (JsonObject d : dealers) {
            seriesDealers.add(dealerItem(r, d, null));
        }
        seriesDealers.sort(Comparator.comparing(i -> str(i, "quote_price").equals("暂无") ? Double.MAX_VALUE : Double.parseDouble(str(i, "quote_price"))));
        JsonArray yearList = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> y : years.entrySet()) {
            yearList.add(obj("year", y.getKey(), "checked", false, "models", arr(y.getValue())));
        }
        return obj("average_desc", quoted == 0 ? "本地暂无经销商报价" : String.format("本地经销商平均报价%.2f万", sum / quoted),
                "has_dealer_price", quoted > 0, "transact_desc", "近期已有" + server.cars.seriesAsks(str(series, "id")).size() + "人询价",
                "model", modelItems.isEmpty() ? null : modelItems.get(0), "models", arr(modelItems), "dealers", arr(seriesDealers),
                "search", obj("verified", arr(List.of(obj("text", "全部", "status", 0, "checked", true),
                        obj("text", "认证经销商", "status", 1, "checked", false))), "years", yearList));
    }

    private JsonObject modelItem(Req r, JsonObject m, List<JsonObject> dealers) {
        String avg = server.cars.avgText(m, "");
        return obj("id", str(m, "id"), "name", CarApi.modelName(m), "price", Catalog.price(m, "price"),
                "dealer_format_price", avg.equals("暂无") ? "暂无报价" : avg + "万", "dealer_price", avg,
                "market_price", avg, "dealer_format_price_color", !avg.equals("暂无") && Double.parseDouble(avg) < dbl(m, "price"),
                "dealers", arr(dealers));
    }

    /** A dealer row with its lowest quote for the model (or for any model of the series when model is null). */
    private JsonObject dealerItem(Req r, JsonObject d, JsonObject model) {
        Double best = null;
        for (JsonObject q : store.where("quotes", "dealer_id", str(d, "id"))) {
            JsonObject m = catalog.models.get(str(q, "model_id"));
            if (m != null && (model == null || m == model) && (best == null || dbl(q, "price") < best)) {
                best = dbl(q, "price");
            }
        }
        boolean below = best != null && model != null && best < dbl(model, "price");
        return obj("id", str(d, "id"), "name", str(d, "name"), "address", str(d, "address"), "avatar", r.img("dealer_" + str(d, "id")),
                "tel", str(d, "tel"), "category", str(d, "category"), "brand_name", brandNames(d),
                "distance", distance(r, d),
                "lon", str(d, "lon"), "lat", str(d, "lat"), "quote_price", best == null ? "暂无" : String.format("%.2f", best),
                "is_vip", bool(d, "is_vip"), "is_star", bool(d, "is_star"), "is_service", bool(d, "is_service"),
                "trust", bool(d, "trust"), "recommend", bool(d, "is_vip"), "quote_price_color", below,
                "order_range", String.valueOf(store.where("quotes", "dealer_id", str(d, "id")).size()));
    }

    /** DEALER_SALES_LIST_URL: the staff of the dealers selling the model in the city (type=all: anywhere). */
    private Object salesList(Req r) {
        JsonObject m = server.cars.model(r.p("model_id"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : dealersFor(m, r.p("type").equals("all") ? "" : r.p("city_id"))) {
            for (JsonObject s : store.where("sales", "dealer_id", str(d, "id"))) {
                list.add(obj("view_type", 2, "id", str(s, "id"), "user_id", str(s, "id"), "name", str(s, "name"),
                        "avatar", r.img(str(s, "avatar")), "phone", str(s, "phone"), "is_star", bool(d, "is_star"),
                        "is_service", bool(d, "is_service"), "satisfaction", satisfaction(s), "distance", distance(r, d),
                        "dealer", obj("id", str(d, "id"), "name", str(d, "name"), "category", str(d, "category").equals("4S店") ? 1 : 2)));
            }
        }
        return arr(list);
    }

    /** DEALERS_DETAIL_URL: the dealer for the map. */
    private Object detail(Req r) {
        JsonObject d = dealer(r.p("dealer_id"));
        return obj("name", str(d, "name"), "address", str(d, "address"), "lat", str(d, "lat"), "lon", str(d, "lon"),
                "is_service", bool(d, "is_service"), "is_star", bool(d, "is_star"), "vip", bool(d, "is_vip"), "is_vip", bool(d, "is_vip"));
    }

    JsonObject sales(String id) {
        JsonObject s = store.find("sales", id);
        if (s == null) {
            throw new ApiError(4201, "销售顾问不存在");
        }
        return s;
    }

    /** GET_SALESHOME_URL: the sales person, the dealer and the models it sells (test-drive pickers). */
    private Object salesHome(Req r) {
        JsonObject s = sales(r.p("sales_id")), d = dealer(str(s, "dealer_id"));
        int quotes = store.where("quotes", "sales_id", str(s, "id")).size();
        List<JsonObject> brands = new ArrayList<>();
        for (JsonElement bid : Store.list(d, "brand_ids")) {
            List<JsonObject> series = new ArrayList<>();
            for (JsonObject sub : catalog.brandFamily(bid.getAsString())) {
                for (JsonObject se : catalog.seriesOfBrand(str(sub, "id"))) {
                    if (!sells(d, se)) {
                        continue;
                    }
                    List<JsonObject> models = new ArrayList<>();
                    for (JsonObject m : catalog.modelsOf(str(se, "id"), true)) {
                        models.add(obj("id", str(m, "id"), "name", CarApi.modelName(m)));
                    }
                    if (!models.isEmpty()) {
                        series.add(obj("name", str(se, "name"), "models", arr(models)));
                    }
                }
            }
            if (!series.isEmpty()) {
                brands.add(obj("name", str(catalog.brands.get(bid.getAsString()), "name"), "series", arr(series)));
            }
        }
        return obj("user", obj("name", str(s, "name"), "avatar", r.img(str(s, "avatar")), "phone", str(s, "phone"),
                        "satisfaction", String.valueOf(satisfaction(s)), "rate", quotes == 0 ? "暂无" : "已报价" + quotes + "次",
                        "is_service", bool(d, "is_service"), "is_star", bool(d, "is_star"), "dealer_id", str(d, "id"),
                        "dealer_name", str(d, "name"), "brand_name", brandNames(d), "distance", distance(r, d)),
                "brands", arr(brands));
    }

    /** SALES_DRIVE_URL: a test drive of a model the sales person's dealer sells. */
    private Object drive(Req r) {
        JsonObject s = sales(r.p("sales_id")), m = server.cars.model(r.p("model_id"));
        if (!sells(dealer(str(s, "dealer_id")), server.cars.seriesOf(m))) {
            throw new ApiError(4202, "该经销商不销售此车型");
        }
        store.insert("drives", obj("user_id", r.userId(), "sales_id", str(s, "id"), "model_id", str(m, "id"), "phone", str(r.user(), "phone")));
        return null;
    }

    /** Promotions not expired, of the series (any when empty) in the region (a province takes its cities; any when empty or 0). */
    List<JsonObject> promotions(String seriesId, String regionId) {
        List<JsonObject> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject p : store.table("promotions")) {
            JsonObject city = catalog.regions.get(str(p, "region_id"));
            boolean inRegion = regionId.isEmpty() || regionId.equals("0") || str(p, "region_id").equals(regionId)
                    || city != null && str(city, "ancestry").endsWith("/" + regionId);
            if (Store.millis(str(p, "expire_at")) > now && inRegion && (seriesId.isEmpty() || str(p, "series_id").equals(seriesId))) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparing(p -> Store.millis(str(p, "expire_at"))));
        return list;
    }

    /** FavorListContentBean of a promotion. */
    JsonObject promotionItem(Req r, JsonObject p) {
        JsonObject d = store.find("dealers", str(p, "dealer_id"));
        long days = (Store.millis(str(p, "expire_at")) - System.currentTimeMillis()) / 86400000L;
        String url = r.url("/h5/promotions/" + str(p, "id"));
        return obj("title", str(p, "title"), "img_url", r.img(str(p, "img")), "url", url,
                "expire_str", days < 1 ? "今天截止" : "剩余" + days + "天", "city", str(catalog.regions.get(str(p, "region_id")), "name"),
                "dealer", obj("id", str(d, "id"), "name", str(d, "name"), "address", str(d, "address"),
                        "category", str(d, "category"), "trust", bool(d, "trust")),
                "share", obj("url", url, "desc", str(d, "name"), "title", str(p, "title")));
    }

    private List<JsonObject> promotionPage(Req r, String regionId, String brandId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : promotions("", regionId)) {
            JsonObject s = catalog.series.get(str(p, "series_id"));
            if (brandId.isEmpty() || brandId.equals("0") || s != null && str(catalog.topBrandOf(s), "id").equals(brandId)) {
                list.add(promotionItem(r, p));
            }
        }
        return r.page(list, 30);
    }

    /** PROMOTIONS_INDEX_URL: the region and brand spinners ("全部" first) and the first page. */
    private Object promotionsIndex(Req r) {
        List<JsonObject> regions = new ArrayList<>(), brands = new ArrayList<>();
        regions.add(obj("id", "0", "name", "全部", "default_show", r.p("region_id").isEmpty()));
        brands.add(obj("id", "0", "name", "全部", "default_show", true));
        List<String> brandIds = new ArrayList<>();
        for (JsonObject p : promotions("", "")) {
            JsonObject s = catalog.series.get(str(p, "series_id"));
            String bid = str(catalog.topBrandOf(s), "id");
            if (!brandIds.contains(bid)) {
                brandIds.add(bid);
                brands.add(obj("id", bid, "name", str(catalog.brands.get(bid), "name"), "default_show", false));
            }
        }
        for (JsonObject c : catalog.cities()) {
            regions.add(obj("id", str(c, "id"), "name", str(c, "name"), "default_show", str(c, "id").equals(r.p("region_id"))));
        }
        return obj("regions", arr(regions), "brands", arr(brands), "promotions", arr(promotionPage(r, r.p("region_id"), "")));
    }

    /** GET_LIST_URL: the series' promotions, or others as recommendations when it has none. */
    private Object seriesPromotions(Req r) {
        JsonObject s = server.cars.seriesRow(r.p("series_id"));
        List<JsonObject> own = new ArrayList<>(), others = new ArrayList<>();
        for (JsonObject p : promotions(str(s, "id"), "")) {
            own.add(promotionItem(r, p));
        }
        if (own.isEmpty()) {
            for (JsonObject p : promotions("", "")) {
                others.add(promotionItem(r, p));
            }
        }
        return obj("list", arr(r.page(own, 30)), "recommend_list", arr(r.page(others, 30)), "is_recommend", own.isEmpty(),
                "title", own.isEmpty() ? str(s, "name") + "暂无优惠，为您推荐其他优惠" : str(s, "name") + "最新优惠");
    }

    private String promotionPage(String base, String id) {
        JsonObject p = store.find("promotions", id);
        if (p == null) {
            return null;
        }
        JsonObject d = store.find("dealers", str(p, "dealer_id"));
        return BackendServer.html(str(p, "title"), str(d, "name") + " 活动截止" + str(p, "expire_at").substring(0, 10),
                base + "/img/" + str(p, "img") + ".png", "<p>" + str(d, "address") + "</p><p><a href=\"tel:" + str(d, "tel") + "\">"
                        + str(d, "tel") + "</a></p>");
    }
}
