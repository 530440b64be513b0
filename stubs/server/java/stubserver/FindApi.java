// Stand-in for the app's backend (the real one is not served here): finding cars by conditions over the
// models of autodata.db, and the four rankings (sales from series_sales, price cuts from the dealer quotes,
// electric range and fuel consumption from model_specs).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.ToDoubleFunction;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.obj;
import static stubserver.Store.dbl;
import static stubserver.Store.num;
import static stubserver.Store.str;

class FindApi {
    /** The condition groups: type, label, model column ("config" = the 0/1 feature columns). */
    private static final String[][] GROUPS = {{"level", "级别", "level"}, {"country", "国别", "country"}, {"fuel", "能源", "fuel"},
            {"transmission", "变速箱", "transmission"}, {"seats", "座位数", "seats"}, {"car_struct", "车身结构", "car_struct"},
            {"config", "配置", ""}};
    private static final String[][] FEATURES = {{"vista_sunroof", "全景天窗"}, {"keyless_start", "无钥匙启动"}, {"gps", "GPS导航"},
            {"cruise_control", "定速巡航"}, {"rear_camera", "倒车影像"}, {"leather_seat", "真皮座椅"}, {"esp", "ESP"}};
    /** The price slider's top tick, meaning "no upper bound". */
    private static final int NO_LIMIT = 101;
    private static final int PAGE = 20;

    private final BackendServer server;
    private final Store store;
    private final Catalog catalog;

    FindApi(BackendServer s) {
        server = s;
        store = s.store;
        catalog = s.catalog;
        s.route("/find/condition", Access.PUBLIC, this::condition);
        s.route("/find/find", Access.PUBLIC, r -> {
            Map<String, String> filter = filter(r.params);
            return obj("num", matches(filter).size(), "url", url(filter));
        });
        s.route("/find/get-result-data", Access.PUBLIC, this::result);
        s.route("/top-rank/get-sales-list", Access.PUBLIC, r -> ranking(r, "sales"));
        s.route("/top-rank/get-reduction-price-list", Access.PUBLIC, r -> ranking(r, "reduction"));
        s.route("/top-rank/get-electric-life-list", Access.PUBLIC, r -> ranking(r, "electric"));
        s.route("/top-rank/get-fuel-list", Access.PUBLIC, r -> ranking(r, "fuel"));
    }

    /** The options of a group, id ("1", "2"...) → label, from the distinct values of the models on sale. */
    private Map<String, String> options(String[] group) {
        Map<String, String> map = new LinkedHashMap<>();
        if (group[0].equals("config")) {
            for (int i = 0; i < FEATURES.length; i++) {
                map.put(String.valueOf(i + 1), FEATURES[i][1]);
            }
            return map;
        }
        TreeSet<String> values = new TreeSet<>();
        for (JsonObject m : catalog.models.values()) {
            if (catalog.onSale(m) && !str(m, group[2]).isEmpty()) {
                values.add(str(m, group[2]));
            }
        }
        for (String v : values) {
            String label = group[0].equals("country") ? str(store.config.getAsJsonObject("countries"), v)
                    : group[0].equals("seats") ? v + "座" : v;
            map.put(group[0].equals("country") || group[0].equals("seats") ? v : String.valueOf(map.size() + 1), label);
        }
        return map;
    }

    /** The selection in params (ids, or labels as the home menu sends them), as type → "id,id". */
    private Map<String, String> filter(Map<String, String> params) {
        Map<String, String> filter = new LinkedHashMap<>();
        int min = parse(params.get("min_price"), 0), max = parse(params.get("max_price"), NO_LIMIT);
        filter.put("min_price", String.valueOf(Math.max(0, Math.min(min, NO_LIMIT))));
        filter.put("max_price", String.valueOf(Math.max(min, Math.min(max, NO_LIMIT))));
        for (String[] g : GROUPS) {
            String v = params.get(g[0]);
            if (v == null || v.trim().isEmpty()) {
                continue;
            }
            Map<String, String> options = options(g);
            List<String> ids = new ArrayList<>();
            for (String part : v.split(",")) {
                for (Map.Entry<String, String> o : options.entrySet()) {
                    if ((o.getKey().equals(part.trim()) || o.getValue().equals(part.trim())) && !ids.contains(o.getKey())) {
                        ids.add(o.getKey());
                    }
                }
            }
            if (!ids.isEmpty()) {
                filter.put(g[0], String.join(",", ids));
            }
        }
        return filter;
    }

    private static int parse(String s, int def) {
        try {
            return s == null ? def : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The opaque url the client hands back: the filter as a query string. */
    private static String url(Map<String, String> filter) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, String> e : filter.entrySet()) {
            parts.add(e.getKey() + "=" + e.getValue());
        }
        return String.join("&", parts);
    }

    private static Map<String, String> parseUrl(String url) {
        Map<String, String> params = new HashMap<>();
        for (String pair : url.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private boolean modelMatches(JsonObject m, Map<String, String> filter) {
        double price = dbl(m, "price");
        int max = Integer.parseInt(filter.get("max_price"));
        if (!catalog.onSale(m) || price < Integer.parseInt(filter.get("min_price")) || max < NO_LIMIT && price > max) {
            return false;
        }
        for (String[] g : GROUPS) {
            if (!filter.containsKey(g[0])) {
                continue;
            }
            List<String> ids = Arrays.asList(filter.get(g[0]).split(","));
            if (g[0].equals("config")) {
                for (String id : ids) {
                    if (num(m, FEATURES[Integer.parseInt(id) - 1][0]) != 1) {
                        return false;
                    }
                }
            } else {
                boolean any = false;
                for (Map.Entry<String, String> o : options(g).entrySet()) {
                    any |= ids.contains(o.getKey()) && (g[0].equals("country") || g[0].equals("seats")
                            ? str(m, g[2]).equals(o.getKey()) : str(m, g[2]).equals(o.getValue()));
                }
                if (!any) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Series with a matching model, by name. */
    private List<JsonObject> matches(Map<String, String> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : catalog.series.values()) {
            for (JsonObject m : catalog.modelsOf(str(s, "id"), true)) {
                if (modelMatches(m, filter)) {
                    list.add(s);
                    break;
                }
            }
        }
        return list;
    }

    /** FIND_CONDITION: the groups, the default menus and the selection restored from params. */
    private Object condition(Req r) {
        Map<String, String> filter = filter(parseUrl(r.p("params")));
        JsonArray groups = new JsonArray(), typeList = new JsonArray();
        for (String[] g : GROUPS) {
            JsonObject data = new JsonObject();
            for (Map.Entry<String, String> o : options(g).entrySet()) {
                data.addProperty(o.getKey(), o.getValue());
            }
            groups.add(obj("name", g[1], "type", g[0], "data", data));
            if (filter.containsKey(g[0])) {
                typeList.add(obj(g[0], CarApi.strings(Arrays.asList(filter.get(g[0]).split(",")))));
            }
        }
        return obj("init", obj("low", Integer.parseInt(filter.get("min_price")), "heigh", Integer.parseInt(filter.get("max_price")),
                        "car_result", matches(filter).size(), "url", url(filter), "type_list", typeList),
                "list", groups, "default_list", store.config.get("select_car_menu"));
    }

    /** FIND_GET_RESULT_DATA: one page of the matching series, with the chips of the filter. */
    private Object result(Req r) {
        Map<String, String> filter = filter(parseUrl(r.p("params")));
        List<JsonObject> all = matches(filter);
        List<JsonObject> series = new ArrayList<>();
        List<String> hot = new ArrayList<>();
        for (JsonObject s : server.cars.hotSeries()) {
            hot.add(str(s, "id"));
        }
        int page = Math.max(1, r.i("page", 1));
        for (JsonObject s : all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE))) {
            series.add(obj("pic", server.cars.seriesPic(r, s), "url", r.url("/h5/series/" + str(s, "id")), "name", str(s, "name"),
                    "min_price", Catalog.price(s, "min_price"), "max_price", Catalog.price(s, "max_price"),
                    "series_id", str(s, "id"), "isStar", hot.contains(str(s, "id"))));
        }
        List<JsonObject> chips = new ArrayList<>();
        int max = Integer.parseInt(filter.get("max_price"));
        if (!filter.get("min_price").equals("0") || max < NO_LIMIT) {
            chips.add(obj("id", filter.get("min_price") + "-" + max, "type", "price",
                    "name", max < NO_LIMIT ? filter.get("min_price") + "-" + max + "万" : filter.get("min_price") + "万以上"));
        }
        for (String[] g : GROUPS) {
            if (filter.containsKey(g[0])) {
                Map<String, String> options = options(g);
                for (String id : filter.get(g[0]).split(",")) {
                    chips.add(obj("id", id, "name", options.get(id), "type", g[0]));
                }
            }
        }
        return obj("pages", (all.size() + PAGE - 1) / PAGE, "series", arr(series), "findConditions", arr(chips));
    }

    /** Sub-brand import flag of a series: "1" imported, "0" made in China. */
    private String imported(JsonObject s) {
        return String.valueOf(num(catalog.brands.get(str(s, "brand_id")), "is_imported"));
    }

    private String level(JsonObject s) {
        List<JsonObject> models = catalog.modelsOf(str(s, "id"), false);
        return models.isEmpty() ? "" : str(models.get(0), "level");
    }

    private JsonObject range(String key, String value) {
        for (JsonElement e : store.config.getAsJsonArray(key)) {
            if (str(e.getAsJsonObject(), "key").equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean within(JsonObject range, String minKey, String maxKey, double v) {
        return range == null || str(range, minKey).isEmpty() || v >= dbl(range, minKey) && (str(range, maxKey).isEmpty() || v < dbl(range, maxKey));
    }

    private double consumption(JsonObject m) {
        JsonObject spec = store.find("model_specs", str(m, "id"));
        return spec == null ? 0 : dbl(spec, "consumption");
    }

    /** The four rankings: the same filter lists every time, then the top 50 series of the filtered metric. */
    private Object ranking(Req r, String kind) {
        JsonObject prices = range("price_ranges", r.p("prices")), volume = range("volume_ranges", r.p("volume"));
        List<JsonObject> rows = new ArrayList<>();
        Map<JsonObject, Double> metric = new HashMap<>();
        for (JsonObject s : catalog.series.values()) {
            if (!catalog.onSale(s) || !r.p("is_imported").isEmpty() && !imported(s).equals(r.p("is_imported"))
                    || !r.p("level").isEmpty() && !level(s).equals(r.p("level")) || !within(prices, "min_price", "max_price", dbl(s, "min_price"))) {
                continue;
            }
            List<JsonObject> models = catalog.modelsOf(str(s, "id"), true);
            JsonObject item = obj("id", str(s, "id"), "name", str(s, "name"), "pic", server.cars.seriesPic(r, s),
                    "price", Catalog.priceRange(s), "level", level(s));
            double value = 0;
            if (kind.equals("sales")) {
                for (JsonObject row : store.where("series_sales", "series_id", str(s, "id"))) {
                    boolean inPeriod = r.p("year").isEmpty() ? str(row, "year").equals(latest()[0]) && str(row, "month").equals(latest()[1])
                            : str(row, "year").equals(r.p("year")) && (r.p("month").isEmpty() || str(row, "month").equals(r.p("month")));
                    value += inPeriod ? num(row, "cnt") : 0;
                }
                item.addProperty("sales_auto", String.valueOf((int) value));
            } else if (kind.equals("reduction")) {
                double bestCut = 0, quote = 0;
                for (JsonObject m : models) {
                    for (JsonObject q : store.where("quotes", "model_id", str(m, "id"))) {
                        if (dbl(m, "price") - dbl(q, "price") > bestCut) {
                            bestCut = dbl(m, "price") - dbl(q, "price");
                            quote = dbl(q, "price");
                        }
                    }
                }
                value = bestCut;
                item.addProperty("reduction_price", String.format("%.2f", bestCut));
                item.addProperty("quote_price", String.format("%.2f", quote));
                item.addProperty("customize_gain", quote == 0 ? "" : String.format("%.1f%%", bestCut / (quote + bestCut) * 100));
            } else if (kind.equals("electric")) {
                for (JsonObject m : models) {
                    boolean ev = str(m, "fuel").equals("电动");
                    if (server.cars.endurance(m) > value && (r.p("fuel").isEmpty() || r.p("fuel").equals(ev ? "纯电动" : "插电混动"))) {
                        value = server.cars.endurance(m);
                        item.addProperty("fuel", ev ? "纯电动" : "插电混动");
                    }
                }
                item.addProperty("endurance", (int) value + "km");
            } else {
                value = Double.MAX_VALUE;
                for (JsonObject m : models) {
                    if (consumption(m) > 0 && consumption(m) < value && within(volume, "min_volume", "max_volume", dbl(m, "volume"))) {
                        value = consumption(m);
                    }
                }
                item.addProperty("displacement", String.format("%.1fL/100km", value));
                value = value == Double.MAX_VALUE ? 0 : -value;
            }
            if (value != 0) {
                rows.add(item);
                metric.put(item, value);
            }
        }
        rows.sort(Comparator.comparingDouble((ToDoubleFunction<JsonObject>) metric::get).reversed());
        return obj("date", dates(), "fuel", CarApi.strings(Arrays.asList("全部", "纯电动", "插电混动")), "level", levels(),
                "volume", store.config.get("volume_ranges"), "prices", store.config.get("price_ranges"),
                "type", arr(List.of(obj("name", "全部", "value", ""), obj("name", "国产", "value", "0"), obj("name", "进口", "value", "1"))),
                "top", arr(rows.subList(0, Math.min(50, rows.size()))));
    }

    /** The newest [year, month] of series_sales. */
    private String[] latest() {
        String[] best = {"", ""};
        for (JsonObject row : store.table("series_sales")) {
            if (num(row, "year") * 100 + num(row, "month") > parse(best[0], 0) * 100 + parse(best[1], 0)) {
                best = new String[]{str(row, "year"), str(row, "month")};
            }
        }
        return best;
    }

    /** The years of series_sales, newest first, each with "全年" then its months, newest first. */
    private JsonArray dates() {
        Map<String, TreeSet<Integer>> years = new java.util.TreeMap<>(Comparator.reverseOrder());
        for (JsonObject row : store.table("series_sales")) {
            years.computeIfAbsent(str(row, "year"), k -> new TreeSet<>(Comparator.reverseOrder())).add(num(row, "month"));
        }
        JsonArray dates = new JsonArray();
        for (Map.Entry<String, TreeSet<Integer>> y : years.entrySet()) {
            JsonArray months = new JsonArray();
            months.add("全年");
            for (int m : y.getValue()) {
                months.add(String.valueOf(m));
            }
            dates.add(obj("year", y.getKey(), "month", months));
        }
        return dates;
    }

    private JsonArray levels() {
        TreeSet<String> levels = new TreeSet<>();
        for (JsonObject m : catalog.models.values()) {
            levels.add(str(m, "level"));
        }
        JsonArray a = new JsonArray();
        a.add("全部");
        for (String l : levels) {
            a.add(l);
        }
        return a;
    }
}
