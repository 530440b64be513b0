// Stand-in for the app's backend (the real one is not served here): the car catalogue (brands, series,
// models, parameters, pictures, comparison, new-energy and China-VI lists, videos) from autodata.db, with
// the dealer quotes and asks of the store, and the models a user follows.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.obj;
import static stubserver.Store.num;
import static stubserver.Store.str;

class CarApi {
    private final BackendServer server;
    private final Store store;
    private final Catalog catalog;

    CarApi(BackendServer s) {
        server = s;
        store = s.store;
        catalog = s.catalog;
        s.route("/cars/get-opened-brands", Access.PUBLIC, this::brandGroups);
        s.route("/cars/get-opened-series", Access.PUBLIC, r -> seriesGroups(r, true));
        s.route("/cars/series-list", Access.PUBLIC, r -> seriesGroups(r, false));
        s.route("/cars/get-opened-models", Access.PUBLIC, this::models);
        s.route("/cars/get-series", Access.PUBLIC, this::series);
        s.route("/models/detail", Access.PUBLIC, this::modelDetail);
        s.route("/cars/properties", Access.PUBLIC, this::properties);
        s.route("/cars/get-series-pics", Access.PUBLIC, r -> pictures(r, "series", r.p("series_id")));
        s.route("/special-models/car-image-list", Access.PUBLIC, r -> pictures(r, "special", r.p("special_models_id")));
        s.route("/cheap-car/car-image-list", Access.PUBLIC, r -> pictures(r, "cheap", r.p("cheap_car_id")));
        s.route("/cars/diff-model", Access.PUBLIC, this::diffModel);
        s.route("/cars/recommend-model", Access.PUBLIC, this::recommendModel);
        s.route("/new-energy/get-list", Access.PUBLIC, this::newEnergy);
        s.route("/emission/get-list", Access.PUBLIC, this::chinaSix);
        s.route("/cars/video-list", Access.PUBLIC, this::videos);
        s.route("/follow-models/index", Access.MEMBER, this::followedModels);
        s.route("/follow-models/manage", Access.MEMBER, this::manageFollows);
        s.route("/follow-models/series-manage", Access.MEMBER, this::manageSeriesFollows);
        s.page("model-prices", this::pricesPage);
        s.page("model_part", this::manualPage);
        s.page("series", this::seriesPage);
    }

    JsonObject model(String id) {
        JsonObject m = catalog.models.get(id);
        if (m == null) {
            throw new BackendServer.ApiError(4100, "车型不存在");
        }
        return m;
    }

    JsonObject seriesRow(String id) {
        JsonObject s = catalog.series.get(id);
        if (s == null) {
            throw new BackendServer.ApiError(4101, "车系不存在");
        }
        return s;
    }

    JsonObject seriesOf(JsonObject model) {
        return catalog.series.get(str(model, "series_id"));
    }

    /** "2024款 300TSI DSG超越版" */
    static String modelName(JsonObject m) {
        return str(m, "year") + "款 " + str(m, "name");
    }

    String seriesPic(Req r, JsonObject s) {
        return r.img("series_" + str(s, "id"));
    }

    /** {id, name, pic} of a series. */
    JsonObject seriesBrief(Req r, JsonObject s) {
        return obj("id", str(s, "id"), "name", str(s, "name"), "pic", seriesPic(r, s));
    }

    /** The average of the city's dealers (all dealers: city "") in 万 as "13.90", or "暂无". */
    String avgText(JsonObject m, String city) {
        Double avg = dealerAverage(m, city);
        return avg == null ? "暂无" : String.format("%.2f", avg);
    }

    /** The city's dealer quotes (all dealers: city "") for a series' models, as "9.58-13.90万", or "暂无". */
    String dealerRange(JsonObject s, String city) {
        double min = Double.MAX_VALUE, max = 0;
        for (JsonObject m : catalog.modelsOf(str(s, "id"), false)) {
            for (JsonObject q : cityQuotes(m, city)) {
                min = Math.min(min, Store.dbl(q, "price"));
                max = Math.max(max, Store.dbl(q, "price"));
            }
        }
        return max == 0 ? "暂无" : min == max ? String.format("%.2f万", min) : String.format("%.2f-%.2f万", min, max);
    }

    boolean follows(String uid, String modelId) {
        for (JsonObject f : store.where("follows", "user_id", uid)) {
            if (str(f, "model_id").equals(modelId)) {
                return true;
            }
        }
        return false;
    }

    /** {id, name, year, price, series_name, pic} as the compare screen reads it. */
    private JsonObject contrastItem(Req r, JsonObject m) {
        JsonObject s = seriesOf(m);
        return obj("id", str(m, "id"), "name", str(m, "name"), "year", str(m, "year"), "price", Catalog.price(m, "price"),
                "series_name", str(s, "name"), "pic", seriesPic(r, s));
    }

    /** GET_SERIES_URL: the series page for a city, its models (emission=1: China VI only) and the user's follows. */
    private Object series(Req r) {
        JsonObject s = seriesRow(r.p("series_id"));
        String sid = str(s, "id"), uid = r.userId(), city = r.p("city_id");
        List<JsonObject> models = catalog.modelsOf(sid, true);
        if (r.p("emission").equals("1")) {
            models.removeIf(m -> !str(m, "emission").equals("国VI"));
        }
        models.sort(Comparator.comparing(m -> m.get("price").getAsDouble()));
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        Set<String> years = new java.util.TreeSet<>(Collections.reverseOrder());
        int followed = 0;
        for (JsonObject m : models) {
            boolean follow = follows(uid, str(m, "id"));
            followed += follow ? 1 : 0;
            years.add(str(m, "year"));
            groups.computeIfAbsent(str(m, "engine").split(" ")[0], k -> new ArrayList<>()).add(obj("id", str(m, "id"),
                    "name", str(m, "name"), "year", str(m, "year"), "price", Catalog.price(m, "price"),
                    "dealer_avg_price", avgText(m, city), "transmission", str(m, "transmission"), "drive_way", str(m, "drive_way"),
                    "hot_degree", Math.min(5, store.where("asks", "model_id", str(m, "id")).size() + store.where("follows", "model_id", str(m, "id")).size()),
                    "mark", mark(Collections.singletonList(m)), "is_follow", follow, "btn_list", new JsonArray()));
        }
        JsonArray modelGroups = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            modelGroups.add(obj("volume", g.getKey(), "list", arr(g.getValue())));
        }
        List<JsonObject> pics = new ArrayList<>(), promotions = new ArrayList<>();
        for (JsonObject p : server.dealers.promotions(sid, city)) {
            JsonObject item = server.dealers.promotionItem(r, p);
            pics.add(obj("id", str(p, "id"), "type", 1, "pic", r.img(str(p, "img")), "source_id", "promotion_" + str(p, "id"),
                    "source_url", r.url("/h5/promotions/" + str(p, "id")), "need_login", false,
                    "exposure_url", new JsonArray(), "click_url", new JsonArray()));
            promotions.add(obj("id", str(p, "id"), "type", 1, "title", str(p, "title"), "img_url", r.img(str(p, "img")),
                    "url", item.get("url"), "content", str(p, "title"), "car_series", str(s, "name"), "series_id", sid,
                    "source_id", "promotion_" + str(p, "id"), "source_url", item.get("url"), "need_login", false,
                    "exposure_url", new JsonArray(), "click_url", new JsonArray(), "dealer", item.get("dealer")));
        }
        int picCnt = 0;
        for (JsonObject p : store.where("pictures", "owner_id", sid)) {
            picCnt += num(p, "count");
            pics.add(obj("id", str(p, "id"), "type", 2, "pic", r.img("pic_" + sid + "_" + str(p, "id") + "_1"),
                    "source_id", "series_pic_" + str(p, "id"), "source_url", "", "need_login", false,
                    "exposure_url", new JsonArray(), "click_url", new JsonArray()));
        }
        List<JsonObject> ads = new ArrayList<>();
        for (JsonObject ad : server.home.ads(r, "series_ad", city)) {
            ads.add(obj("id", ad.get("source_id"), "type", 3, "pic", ad.get("img_url"), "source_id", ad.get("source_id"),
                    "source_url", ad.get("source_url"), "need_login", ad.get("need_login"),
                    "exposure_url", new JsonArray(), "click_url", new JsonArray()));
        }
        List<JsonObject> menu = new ArrayList<>();
        for (JsonObject b : store.table("series_menu")) {
            menu.add(obj("btn_title", str(b, "title"), "btn_img", r.img(str(b, "img")), "img_md5", "series_menu_" + str(b, "id"),
                    "link_url", str(b, "link_url").replace("{series_id}", sid), "source_id", "series_menu_" + str(b, "id"),
                    "is_login", Store.bool(b, "is_login"), "index", num(b, "index")));
        }
        List<JsonObject> news = seriesNews(sid);
        JsonObject overall = server.reputation.overall(sid);
        String url = r.url("/h5/series/" + sid);
        return obj("series", obj("pic", arr(pics), "ad_list", arr(ads), "series_pic", seriesPic(r, s),
                        "pic_cnt", String.valueOf(picCnt), "time_interval", store.config.get("banner_interval").getAsInt() * 1000,
                        "timeInterval", store.config.get("banner_interval").getAsInt() * 1000, "total_follow", followed),
                "guidance_price", Catalog.priceRange(s), "dealer_price", dealerRange(s, city), "years", strings(years),
                "models", modelGroups, "promotions", arr(promotions), "series_menu_lists", arr(menu),
                "series_news", news.isEmpty() ? null : obj("title", str(news.get(0), "title"), "cnt", String.valueOf(news.size()),
                        "src", r.img(str(news.get(0), "pic"))),
                "overall_reputation", overall, "overallReputation", overall,
                "share", obj("title", str(s, "name") + " 报价_参数_图片", "desc", str(s, "name") + " 指导价" + Catalog.priceRange(s),
                        "url", url, "mina_path", "", "share_pic", seriesPic(r, s)));
    }

    static JsonArray strings(java.util.Collection<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /** News tagged with the series, newest first. */
    List<JsonObject> seriesNews(String seriesId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : store.table("news")) {
            if (Store.has(n, "series_ids", seriesId)) {
                list.add(n);
            }
        }
        list.sort((a, b) -> Long.compare(Store.millis(str(b, "created_at")), Store.millis(str(a, "created_at"))));
        return list;
    }

    /** The quotes of a model's dealers in a city, cheapest first. */
    List<JsonObject> cityQuotes(JsonObject m, String cityId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : store.where("quotes", "model_id", str(m, "id"))) {
            JsonObject d = store.find("dealers", str(q, "dealer_id"));
            if (d != null && (cityId.isEmpty() || str(d, "city_id").equals(cityId))) {
                list.add(q);
            }
        }
        list.sort(Comparator.comparing(q -> Store.dbl(q, "price")));
        return list;
    }

    /** MODELS_DETAIL_URL: the model, its quotes in the city and a cost estimate from the formula. */
    private Object modelDetail(Req r) {
        JsonObject m = model(r.p("model_id")), s = seriesOf(m), f = store.config.getAsJsonObject("formula");
        String city = r.p("city_id");
        List<JsonObject> quotes = cityQuotes(m, city);
        List<JsonObject> dealers = server.dealers.dealersFor(m, city);
        double guide = Store.dbl(m, "price") * 10000, naked = quotes.isEmpty() ? guide : Store.dbl(quotes.get(0), "price") * 10000;
        JsonObject purchase = f.getAsJsonObject("purchase"), commerce = f.getAsJsonObject("commerce");
        double tax = naked / (1 + purchase.get("vat").getAsDouble()) * 0.10;
        double traffic = f.getAsJsonObject("traffic").get(num(m, "seats") > 6 ? "_6_" : "_6").getAsDouble();
        double vehicle = vehicleTax(f, Store.dbl(m, "volume"));
        double must = tax + f.get("license").getAsDouble() + traffic + vehicle;
        double insurance = commerce.get("third").getAsDouble() + commerce.getAsJsonObject("lost").get("num").getAsDouble()
                + naked * commerce.getAsJsonObject("lost").get("rate").getAsDouble() + naked * commerce.get("theft").getAsDouble()
                + naked * commerce.getAsJsonObject("glass").get("in").getAsDouble();
        JsonArray config = new JsonArray();
        String[][] basic = {{"level", "级别"}, {"engine", "发动机"}, {"transmission", "变速箱"}, {"drive_way", "驱动方式"},
                {"fuel", "能源类型"}, {"seats", "座位数"}, {"emission", "环保标准"}};
        for (int i = 0; i < basic.length; i++) {
            config.add(obj("id", String.valueOf(i + 1), "name", basic[i][1], "value", str(m, basic[i][0]).isEmpty() ? "-" : str(m, basic[i][0])));
        }
        String url = r.url("/h5/series/" + str(s, "id"));
        int min = quotes.isEmpty() ? 0 : (int) Math.round(Store.dbl(quotes.get(0), "price") * 10000);
        return obj("model", obj("id", str(m, "id"), "name", str(m, "name"), "year", str(m, "year"),
                        "model_prices_url", r.url("/h5/model-prices/" + str(m, "id") + "-" + city), "model_basic_config", config,
                        "on_sale", catalog.onSale(m) ? "1" : "0", "guide_price", Catalog.price(m, "price"), "market_price", avgText(m, city),
                        "rule", "经销商报价为本地区经销商近30天的最低报价，仅供参考", "is_follow", follows(r.userId(), str(m, "id")),
                        "mark", mark(Collections.singletonList(m)), "dealer_exist", !dealers.isEmpty(), "dealer_cnt", dealers.size(),
                        "min_price", min, "format_min_price", min == 0 ? "暂无" : String.format("%.2f万", min / 10000.0),
                        "dealer_avg_price", dealerAverage(m, city) == null ? "暂无" : money(dealerAverage(m, city) * 10000)),
                "series", seriesBrief(r, s), "brand_name", str(catalog.topBrandOf(s), "name"),
                "estimated_price", obj("total", money(naked + must + insurance), "naked_price", money(naked),
                        "must_cost", money(must), "insurance", money(insurance),
                        "estimated_rule", "全款购车估算：裸车价+购置税+上牌费+交强险+车船税+商业险，实际以当地为准"),
                "formula", f, "btn_list", new JsonArray(), "cost", "", "advertise", "",
                "share", obj("title", str(s, "name") + " " + modelName(m), "desc", "指导价" + Catalog.price(m, "price") + "万",
                        "url", url, "mina_path", "", "share_pic", seriesPic(r, s)));
    }

    private static double vehicleTax(JsonObject f, double volume) {
        JsonObject v = f.getAsJsonObject("vehicle");
        String key = volume > 4 ? "_40_" : volume > 3 ? "_40" : volume > 2.5 ? "_30" : volume > 2 ? "_25" : volume > 1.6 ? "_20"
                : volume > 1 ? "_16" : "_1";
        return v.get(key).getAsDouble();
    }

    private static String money(double yuan) {
        return String.format("%,d", Math.round(yuan));
    }

    /** The parameter rows: key, label, model column (a 0/1 column shows ● or -). */
    private static final String[][][] PARAMS = {
            {{"基本参数"}, {"p_1", "厂商指导价(万)", "price"}, {"p_11", "经销商报价(万)", ""}, {"p_2", "级别", "level"},
                    {"p_3", "车身结构", "car_struct"}, {"p_4", "座位数", "seats"}, {"p_5", "能源类型", "fuel"}, {"p_6", "环保标准", "emission"}},
            {{"发动机与变速箱"}, {"p_21", "发动机", "engine"}, {"p_22", "排量(L)", "volume"}, {"p_23", "变速箱", "transmission"},
                    {"p_24", "驱动方式", "drive_way"}},
            {{"安全配置"}, {"p_31", "ESP车身稳定", "esp"}, {"p_32", "胎压监测", "pressure_test"}, {"p_33", "儿童座椅接口", "chirld_seat"},
                    {"p_34", "安全气囊", "srs"}, {"p_35", "上坡辅助", "upslope_auxiliary"}},
            {{"舒适配置"}, {"p_41", "无钥匙启动", "keyless_start"}, {"p_42", "定速巡航", "cruise_control"}, {"p_43", "全景天窗", "vista_sunroof"},
                    {"p_44", "真皮座椅", "leather_seat"}, {"p_45", "自动空调", "auto_air"}, {"p_46", "倒车影像", "rear_camera"},
                    {"p_47", "GPS导航", "gps"}, {"p_48", "电动座椅", "eletrically_adjustable_seats"}}};

    private static final Set<String> FLAGS = new HashSet<>(java.util.Arrays.asList("esp", "pressure_test", "chirld_seat", "srs",
            "upslope_auxiliary", "keyless_start", "cruise_control", "vista_sunroof", "leather_seat", "auto_air", "rear_camera",
            "gps", "eletrically_adjustable_seats"));

    /** PROPERTIES_URL: the parameter table of a series' models (type=series) or of the listed models. */
    private Object properties(Req r) {
        List<JsonObject> models = new ArrayList<>();
        if (r.p("type").equals("series")) {
            models = catalog.modelsOf(seriesRow(r.p("car_id")).get("id").getAsString(), true);
            if (r.p("emission").equals("1")) {
                models.removeIf(m -> !str(m, "emission").equals("国VI"));
            }
            models.sort(Comparator.comparing((JsonObject m) -> !str(m, "id").equals(r.p("model_id"))));
        } else {
            for (String id : r.p("car_id").split(",")) {
                if (!id.trim().isEmpty()) {
                    models.add(model(id.trim()));
                }
            }
        }
        if (models.isEmpty()) {
            throw new BackendServer.ApiError(4102, "暂无车型参数");
        }
        JsonArray categories = new JsonArray(), cars = new JsonArray();
        for (String[][] cat : PARAMS) {
            JsonObject props = new JsonObject();
            for (int i = 1; i < cat.length; i++) {
                props.addProperty(cat[i][0], cat[i][1]);
            }
            categories.add(obj("category_name", cat[0][0], "properties", props));
        }
        for (JsonObject m : models) {
            JsonObject props = new JsonObject();
            for (String[][] cat : PARAMS) {
                for (int i = 1; i < cat.length; i++) {
                    String col = cat[i][2], v = col.isEmpty() ? avgText(m, "") : str(m, col);
                    props.addProperty(cat[i][0], FLAGS.contains(col) ? (num(m, col) == 1 ? "●" : "-")
                            : col.equals("price") ? Catalog.price(m, "price") : v.isEmpty() ? "-" : v);
                }
            }
            cars.add(obj("id", str(m, "id"), "name", modelName(m), "series_name", str(seriesOf(m), "name"), "properties", props));
        }
        return obj("property_list", categories, "cars", cars);
    }

    /** CarPicActivity's gallery: the picture rows of a series (or special / cheap car), by category. */
    private Object pictures(Req r, String owner, String id) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : store.where("pictures", "owner_id", id)) {
            if (str(p, "owner").equals(owner)) {
                rows.add(p);
            }
        }
        if (rows.isEmpty()) {
            throw new BackendServer.ApiError(4103, "暂无图片");
        }
        JsonObject s = owner.equals("series") ? catalog.series.get(id) : null;
        JsonArray categories = new JsonArray();
        for (JsonObject p : rows) {
            JsonArray pics = new JsonArray();
            for (int i = 1; i <= num(p, "count"); i++) {
                String name = "pic_" + id + "_" + str(p, "id") + "_" + i;
                pics.add(obj("smallpic", r.img(name), "bigpic", r.img(name + "_big"),
                        "share_url", s == null ? "" : r.url("/h5/series/" + id),
                        "share_title", (s == null ? "" : str(s, "name") + " ") + str(p, "category") + "图片"));
            }
            categories.add(obj("name", str(p, "category"), "count", str(p, "count"), "pics", pics));
        }
        return obj("categories", categories);
    }

    /** CONTRAST_MODEL_URL: the compare set, the source model's series and the models compared with it most. */
    private Object diffModel(Req r) {
        List<JsonObject> pk = new ArrayList<>();
        Set<String> ids = new java.util.LinkedHashSet<>();
        for (String id : (r.p("model_ids") + "," + r.p("src_model_id")).split(",")) {
            if (!id.trim().isEmpty() && catalog.models.containsKey(id.trim())) {
                ids.add(id.trim());
            }
        }
        for (String id : ids) {
            pk.add(contrastItem(r, catalog.models.get(id)));
        }
        if (ids.size() > 1) {
            store.insert("compares", obj("user_id", r.userId(), "model_ids", String.join(",", ids)));
        }
        JsonObject src = catalog.models.get(r.p("src_model_id"));
        List<JsonObject> similar = new ArrayList<>();
        if (src != null) {
            for (JsonObject m : catalog.modelsOf(str(src, "series_id"), true)) {
                if (!ids.contains(str(m, "id"))) {
                    similar.add(contrastItem(r, m));
                }
            }
        }
        List<JsonObject> recommends = new ArrayList<>();
        for (JsonObject m : recommendations(src, ids)) {
            recommends.add(contrastItem(r, m));
        }
        int shown = Math.min(4, recommends.size());
        if (src != null) {
            // the first "换一批" brings the recommendations after the ones shown here, the compare set left out
            store.table("recommend_turns").removeIf(t -> str(t, "id").equals(str(src, "id")));
            store.table("recommend_turns").add(obj("id", str(src, "id"), "offset", shown, "exclude", String.join(",", ids)));
        }
        return obj("similar_models", src == null ? null : obj("title", str(seriesOf(src), "name") + "其他车型", "models", arr(similar)),
                "recommends", arr(recommends.subList(0, shown)), "pk_models", arr(pk));
    }

    /** Models of other series compared with the source most often, then same-level models, closest price first. */
    private List<JsonObject> recommendations(JsonObject src, Set<String> exclude) {
        List<JsonObject> list = new ArrayList<>();
        if (src == null) {
            return list;
        }
        Map<String, Integer> together = new HashMap<>();
        for (JsonObject c : store.table("compares")) {
            List<String> set = java.util.Arrays.asList(str(c, "model_ids").split(","));
            if (set.contains(str(src, "id"))) {
                for (String id : set) {
                    together.merge(id, 1, Integer::sum);
                }
            }
        }
        double price = Store.dbl(src, "price");
        for (JsonObject m : catalog.models.values()) {
            if (catalog.onSale(m) && !str(m, "series_id").equals(str(src, "series_id")) && !exclude.contains(str(m, "id"))
                    && (together.containsKey(str(m, "id")) || str(m, "level").equals(str(src, "level")))) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparing((JsonObject m) -> -together.getOrDefault(str(m, "id"), 0))
                .thenComparing(m -> Math.abs(Store.dbl(m, "price") - price)));
        return list;
    }

    /** CONTRAST_RECOMMENDMODEL_URL: the next three recommendations for the model, turning on each call. */
    private Object recommendModel(Req r) {
        JsonObject src = model(r.p("model_id"));
        JsonObject turn = store.find("recommend_turns", str(src, "id"));
        if (turn == null) {
            turn = obj("id", str(src, "id"), "offset", 0, "exclude", "");
            store.table("recommend_turns").add(turn);
        }
        List<JsonObject> all = recommendations(src, new HashSet<>(java.util.Arrays.asList(str(turn, "exclude").split(","))));
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < Math.min(3, all.size()); i++) {
            list.add(contrastItem(r, all.get((num(turn, "offset") + i) % all.size())));
        }
        turn.addProperty("offset", all.isEmpty() ? 0 : (num(turn, "offset") + 3) % all.size());
        return arr(list);
    }

    /** Series grouped by the pinyin initial of their top brand, in brand order. */
    private JsonArray byInitial(List<JsonObject> items, Map<JsonObject, JsonObject> brandOf) {
        items.sort(Comparator.comparing((JsonObject i) -> str(brandOf.get(i), "pinyin")));
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject i : items) {
            groups.computeIfAbsent(Catalog.initial(brandOf.get(i)), k -> new ArrayList<>()).add(i);
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            result.add(obj("key", g.getKey(), "key_name", g.getKey(), "list", arr(g.getValue())));
        }
        return result;
    }

    /** The electric range of a model in km from model_specs, 0 when it has none. */
    int endurance(JsonObject m) {
        JsonObject spec = store.find("model_specs", str(m, "id"));
        return spec == null ? 0 : num(spec, "endurance");
    }

    /** NEW_ENERGY_LIST_URL: series with an electric-range model (EV or plug-in), by initial. */
    private Object newEnergy(Req r) {
        List<JsonObject> items = new ArrayList<>();
        Map<JsonObject, JsonObject> brandOf = new HashMap<>();
        for (JsonObject s : catalog.series.values()) {
            JsonObject best = null;
            for (JsonObject m : catalog.modelsOf(str(s, "id"), true)) {
                if (endurance(m) > 0 && (best == null || endurance(m) > endurance(best))) {
                    best = m;
                }
            }
            if (best != null && catalog.onSale(s)) {
                JsonObject item = obj("series_id", str(s, "id"), "model_id", str(best, "id"), "fuel", str(best, "fuel"),
                        "endurance", endurance(best) + "km", "name", str(s, "name"), "pic", seriesPic(r, s), "dealer_price", dealerRange(s, ""));
                items.add(item);
                brandOf.put(item, catalog.topBrandOf(s));
            }
        }
        return byInitial(items, brandOf);
    }

    /** CAR_COUNTRY_VI_LIST: series with China VI models on sale, by initial. */
    private Object chinaSix(Req r) {
        List<JsonObject> items = new ArrayList<>();
        Map<JsonObject, JsonObject> brandOf = new HashMap<>();
        for (JsonObject s : catalog.series.values()) {
            double min = Double.MAX_VALUE, max = 0;
            for (JsonObject m : catalog.modelsOf(str(s, "id"), true)) {
                if (str(m, "emission").equals("国VI")) {
                    min = Math.min(min, Store.dbl(m, "price"));
                    max = Math.max(max, Store.dbl(m, "price"));
                }
            }
            if (max > 0 && catalog.onSale(s)) {
                JsonObject item = obj("series_id", str(s, "id"), "name", str(s, "name"), "pic", seriesPic(r, s),
                        "dealer_price", dealerRange(s, ""), "min_price", String.format("%.2f", min), "max_price", String.format("%.2f", max));
                items.add(item);
                brandOf.put(item, catalog.topBrandOf(s));
            }
        }
        return byInitial(items, brandOf);
    }

    /** VEDIO_LIST_URL: the series' video news, newest first. */
    private Object videos(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : seriesNews(r.p("series_id"))) {
            if (Store.bool(n, "is_video")) {
                list.add(n);
            }
        }
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject n : r.page(list, 20)) {
            page.add(obj("detail", obj("detail_id", str(n, "id"), "detail_url", r.url("/h5/news/" + str(n, "id")),
                    "title", str(n, "title"), "pic", r.img(str(n, "pic")), "left_sub_title", str(n, "source"),
                    "right_sub_title", Store.ago(str(n, "created_at")))));
        }
        return arr(page);
    }

    /** MY_FOLLOWCAR_URL: the followed models, latest first. */
    private Object followedModels(Req r) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> follows = store.where("follows", "user_id", r.userId());
        for (int i = follows.size() - 1; i >= 0; i--) {
            JsonObject m = catalog.models.get(str(follows.get(i), "model_id"));
            if (m != null) {
                list.add(obj("model_id", str(m, "id"), "img_url", seriesPic(r, seriesOf(m)),
                        "name", str(seriesOf(m), "name") + " " + modelName(m), "guide_price", Catalog.price(m, "price"),
                        "dealer_avg_price", avgText(m, ""), "mark", mark(Collections.singletonList(m))));
            }
        }
        return arr(list);
    }

    private void follow(String uid, String modelId) {
        if (!follows(uid, modelId)) {
            store.insert("follows", obj("user_id", uid, "model_id", model(modelId).get("id")));
        }
    }

    private void unfollow(String uid, String modelId) {
        for (JsonObject f : store.where("follows", "user_id", uid)) {
            if (str(f, "model_id").equals(modelId)) {
                store.delete("follows", f);
            }
        }
    }

    /** FOLLOW_MODELS_URL: follow_ids and unfollow_ids, comma lists. */
    private Object manageFollows(Req r) {
        if (r.p("follow_ids").isEmpty() && r.p("unfollow_ids").isEmpty()) {
            throw new BackendServer.ApiError(4104, "请选择车型");
        }
        for (String id : r.p("follow_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                follow(r.userId(), id.trim());
            }
        }
        for (String id : r.p("unfollow_ids").split(",")) {
            unfollow(r.userId(), id.trim());
        }
        return null;
    }

    /** SERIES_FOLLOW_MANAGE_URL: follow_ids replaces the user's follows within the series. */
    private Object manageSeriesFollows(Req r) {
        String sid = str(seriesRow(r.p("series_id")), "id");
        Set<String> wanted = new HashSet<>();
        for (String id : r.p("follow_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                if (!str(model(id.trim()), "series_id").equals(sid)) {
                    throw new BackendServer.ApiError(4105, "车型不属于该车系");
                }
                wanted.add(id.trim());
            }
        }
        for (JsonObject m : catalog.modelsOf(sid, false)) {
            if (wanted.contains(str(m, "id"))) {
                follow(r.userId(), str(m, "id"));
            } else {
                unfollow(r.userId(), str(m, "id"));
            }
        }
        return null;
    }

    /** model_prices_url: the model's dealer quotes in the city ("/h5/model-prices/MODEL-CITY"). */
    private String pricesPage(String base, String id) {
        JsonObject m = catalog.models.get(id.split("-")[0]);
        if (m == null) {
            return null;
        }
        StringBuilder rows = new StringBuilder("<table width=\"100%\"><tr><th>经销商</th><th>报价(万)</th></tr>");
        for (JsonObject q : cityQuotes(m, id.contains("-") ? id.split("-", 2)[1] : "")) {
            rows.append("<tr><td>").append(str(store.find("dealers", str(q, "dealer_id")), "name")).append("</td><td>")
                    .append(String.format("%.2f", Store.dbl(q, "price"))).append("</td></tr>");
        }
        return BackendServer.html(str(seriesOf(m), "name") + " " + modelName(m) + " 经销商报价", "指导价" + Catalog.price(m, "price") + "万",
                base + "/img/series_" + str(m, "series_id") + ".png", rows.append("</table>").toString());
    }

    /** MAINTAIN_MANUAL_WAP_URL: a maintenance schedule from the model's engine. */
    private String manualPage(String base, String id) {
        JsonObject m = catalog.models.get(id);
        if (m == null) {
            return null;
        }
        boolean ev = str(m, "fuel").equals("电动");
        double litres = Math.max(3.5, Store.dbl(m, "volume") * 2.5);
        StringBuilder rows = new StringBuilder("<table width=\"100%\"><tr><th>里程(km)</th><th>项目</th></tr>");
        for (int km = 5000; km <= 60000; km += km == 5000 ? 5000 : 10000) {
            rows.append("<tr><td>").append(km).append("</td><td>").append(ev ? "检查电池、冷却液与制动系统"
                    : String.format("更换机油(%.1fL)与机油滤清器", litres) + (km % 20000 == 0 ? "，更换空气滤清器" : "")
                    + (km % 40000 == 0 ? "，更换火花塞与制动液" : "")).append("</td></tr>");
        }
        return BackendServer.html(str(seriesOf(m), "name") + " " + modelName(m) + " 保养手册", str(m, "engine"),
                base + "/img/series_" + str(m, "series_id") + ".png", rows.append("</table>").toString());
    }

    /** The share page of a series: its price range and models. */
    private String seriesPage(String base, String id) {
        JsonObject s = catalog.series.get(id);
        if (s == null) {
            return null;
        }
        StringBuilder rows = new StringBuilder("<ul>");
        for (JsonObject m : catalog.modelsOf(id, true)) {
            rows.append("<li>").append(modelName(m)).append(" ").append(Catalog.price(m, "price")).append("万</li>");
        }
        return BackendServer.html(str(s, "name"), "指导价 " + Catalog.priceRange(s), base + "/img/series_" + id + ".png",
                rows.append("</ul>").toString());
    }

    /** Top brands with an on-sale model, grouped by the initial of their pinyin (home page and OPENED_BRANDS_URL). */
    JsonArray brandGroups(Req r) {
        Set<String> open = new HashSet<>();
        for (JsonObject m : catalog.models.values()) {
            JsonObject s = catalog.series.get(str(m, "series_id"));
            if (catalog.onSale(m) && s != null && catalog.topBrandOf(s) != null) {
                open.add(str(catalog.topBrandOf(s), "id"));
            }
        }
        List<JsonObject> brands = catalog.topBrands();
        brands.sort(Comparator.comparing(b -> str(b, "pinyin")));
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject b : brands) {
            if (open.contains(str(b, "id"))) {
                groups.computeIfAbsent(Catalog.initial(b), k -> new ArrayList<>()).add(obj("id", str(b, "id"),
                        "name", str(b, "name"), "logo", r.img("brand_" + str(b, "id")), "pinyin", str(b, "pinyin"),
                        "sales_cnt", num(b, "sales_cnt"), "bargain_cnt", brandAsks(str(b, "id"))));
            }
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            result.add(obj("key", g.getKey(), "list", arr(g.getValue())));
        }
        return result;
    }

    private int brandAsks(String brandId) {
        int n = 0;
        for (JsonObject a : store.table("asks")) {
            JsonObject m = catalog.models.get(str(a, "model_id"));
            JsonObject s = m == null ? null : catalog.series.get(str(m, "series_id"));
            n += s != null && str(catalog.topBrandOf(s), "id").equals(brandId) ? 1 : 0;
        }
        return n;
    }

    /** The configured hot series that are on sale. */
    List<JsonObject> hotSeries() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : store.config.getAsJsonArray("hot_series_ids")) {
            JsonObject s = catalog.series.get(id.getAsString());
            if (s != null && catalog.onSale(s)) {
                list.add(s);
            }
        }
        return list;
    }

    List<JsonObject> seriesAsks(String seriesId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : store.table("asks")) {
            JsonObject m = catalog.models.get(str(a, "model_id"));
            if (m != null && str(m, "series_id").equals(seriesId)) {
                list.add(a);
            }
        }
        return list;
    }

    /** The average quote of the city's dealers (all dealers: city "") for a model in 万, or null without quotes. */
    Double dealerAverage(JsonObject model, String city) {
        List<JsonObject> quotes = cityQuotes(model, city);
        double sum = 0;
        for (JsonObject q : quotes) {
            sum += q.get("price").getAsDouble();
        }
        return quotes.isEmpty() ? null : sum / quotes.size();
    }

    /** 1 = some dealer quotes below the guide price, 2 = no quotes yet (ask for the floor price), 0 = otherwise. */
    int mark(List<JsonObject> models) {
        boolean quoted = false;
        for (JsonObject m : models) {
            Double avg = dealerAverage(m, "");
            if (avg != null && avg < m.get("price").getAsDouble()) {
                return 1;
            }
            quoted |= avg != null;
        }
        return quoted ? 0 : 2;
    }

    /** OPENED_SERIES_URL (series with an on-sale model) and SERIES_URL (series on sale) of parent_brand_id, by sub-brand. */
    private Object seriesGroups(Req r, boolean withOpenModels) {
        Set<String> hot = hotIds();
        JsonArray result = new JsonArray();
        for (JsonObject brand : catalog.brandFamily(r.p("parent_brand_id"))) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : catalog.seriesOfBrand(str(brand, "id"))) {
                List<JsonObject> models = catalog.modelsOf(str(s, "id"), true);
                if (catalog.onSale(s) && (!withOpenModels || !models.isEmpty())) {
                    list.add(openedSeries(r, s, hot));
                }
            }
            if (!list.isEmpty()) {
                result.add(obj("brand_name", str(brand, "name"), "series", arr(list)));
            }
        }
        return result;
    }

    /** OpenedSeriesBean of a series (hot: the ids of the hot series). */
    JsonObject openedSeries(Req r, JsonObject s, Set<String> hot) {
        boolean ecar = false;
        for (JsonObject m : catalog.modelsOf(str(s, "id"), true)) {
            ecar |= str(m, "fuel").equals("电动");
        }
        return obj("id", str(s, "id"), "name", str(s, "name"), "pic", r.img("series_" + str(s, "id")),
                "price", Catalog.priceRange(s), "brand_name", str(catalog.brands.get(str(s, "brand_id")), "name"),
                "is_hot", hot.contains(str(s, "id")), "is_promotion", !server.dealers.promotions(str(s, "id"), "").isEmpty(),
                "is_ecar", ecar, "btn_list", new JsonArray());
    }

    Set<String> hotIds() {
        Set<String> hot = new HashSet<>();
        for (JsonObject s : hotSeries()) {
            hot.add(str(s, "id"));
        }
        return hot;
    }

    /** OPENED_MODELS_URL: the on-sale models of series_id by engine ("1.5T", "电动"), cheapest first. */
    private Object models(Req r) {
        List<JsonObject> models = catalog.modelsOf(r.p("series_id"), true);
        models.sort(Comparator.comparing(m -> m.get("price").getAsDouble()));
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject m : models) {
            Double avg = dealerAverage(m, "");
            groups.computeIfAbsent(str(m, "engine").split(" ")[0], k -> new ArrayList<>()).add(obj("id", str(m, "id"),
                    "name", str(m, "year") + "款 " + str(m, "name"), "price", m.get("price").getAsDouble(),
                    "transmission", str(m, "transmission"), "drive_way", str(m, "drive_way"),
                    "guide_price", Catalog.price(m, "price"),
                    "dealer_avg_price", avg == null ? "暂无" : String.format("%.2f万", avg), "mark", mark(Collections.singletonList(m))));
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            result.add(obj("volume", g.getKey(), "list", arr(g.getValue())));
        }
        return result;
    }
}
