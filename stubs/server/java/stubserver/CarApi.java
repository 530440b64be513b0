// Stand-in for the app's backend (the real one is not served here): the car catalogue (brands, series,
// models) from autodata.db, with the dealer quotes and asks of the store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
    private final Store store;
    private final Catalog catalog;

    CarApi(BackendServer s) {
        store = s.store;
        catalog = s.catalog;
        s.route("/cars/get-opened-brands", Access.PUBLIC, this::brandGroups);
        s.route("/cars/hot-brands", Access.PUBLIC, this::hotBrands);
        s.route("/cars/get-opened-series", Access.PUBLIC, r -> seriesGroups(r, true));
        s.route("/cars/series-list", Access.PUBLIC, r -> seriesGroups(r, false));
        s.route("/cars/get-opened-models", Access.PUBLIC, this::models);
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

    /** HOT_BRANDS_URL: the top brands by sales. */
    private Object hotBrands(Req r) {
        List<JsonObject> brands = catalog.topBrands();
        brands.sort(Comparator.comparing((JsonObject b) -> num(b, "sales_cnt")).reversed());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : brands.subList(0, Math.min(brands.size(), store.config.get("hot_brand_count").getAsInt()))) {
            list.add(obj("id", str(b, "id"), "name", str(b, "name"), "logo", r.img("brand_" + str(b, "id"))));
        }
        return arr(list);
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

    /** The dealers' average quote for a model in 万, or null without quotes. */
    private Double dealerAverage(JsonObject model) {
        List<JsonObject> quotes = store.where("quotes", "model_id", str(model, "id"));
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
            Double avg = dealerAverage(m);
            if (avg != null && avg < m.get("price").getAsDouble()) {
                return 1;
            }
            quoted |= avg != null;
        }
        return quoted ? 0 : 2;
    }

    /** OPENED_SERIES_URL (series with an on-sale model) and SERIES_URL (series on sale) of parent_brand_id, by sub-brand. */
    private Object seriesGroups(Req r, boolean withOpenModels) {
        Set<String> hot = new HashSet<>();
        for (JsonObject s : hotSeries()) {
            hot.add(str(s, "id"));
        }
        JsonArray result = new JsonArray();
        for (JsonObject brand : catalog.brandFamily(r.p("parent_brand_id"))) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : catalog.seriesOfBrand(str(brand, "id"))) {
                List<JsonObject> models = catalog.modelsOf(str(s, "id"), true);
                if (catalog.onSale(s) && (!withOpenModels || !models.isEmpty())) {
                    boolean ecar = false;
                    for (JsonObject m : models) {
                        ecar |= str(m, "fuel").equals("电动");
                    }
                    list.add(obj("id", str(s, "id"), "name", str(s, "name"), "pic", r.img("series_" + str(s, "id")),
                            "price", Catalog.priceRange(s), "brand_name", str(brand, "name"), "is_hot", hot.contains(str(s, "id")),
                            "is_promotion", !store.where("promotions", "series_id", str(s, "id")).isEmpty(),
                            "is_ecar", ecar, "btn_list", new JsonArray()));
                }
            }
            if (!list.isEmpty()) {
                result.add(obj("brand_name", str(brand, "name"), "series", arr(list)));
            }
        }
        return result;
    }

    /** OPENED_MODELS_URL: the on-sale models of series_id by engine ("1.5T", "电动"), cheapest first. */
    private Object models(Req r) {
        List<JsonObject> models = catalog.modelsOf(r.p("series_id"), true);
        models.sort(Comparator.comparing(m -> m.get("price").getAsDouble()));
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject m : models) {
            Double avg = dealerAverage(m);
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
