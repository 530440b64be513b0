// Stand-in for the app's backend (the real one is not served here): the used-car valuation request. The
// pickers list the whole catalogue of autodata.db (models no longer sold included); a request is kept as a
// lead and answered with an estimate depreciated from the guide price by age and mileage.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.obj;
import static stubserver.Store.dbl;
import static stubserver.Store.num;
import static stubserver.Store.str;

class SecondCarApi {
    private final BackendServer server;
    private final Store store;
    private final Catalog catalog;

    SecondCarApi(BackendServer s) {
        server = s;
        store = s.store;
        catalog = s.catalog;
        s.route("/second-car/selling-intention", Access.PUBLIC, r -> obj("selling_intention", store.config.get("selling_intentions")));
        s.route("/second-car/brands", Access.PUBLIC, this::brands);
        s.route("/second-car/city", Access.PUBLIC, this::cities);
        s.route("/second-car/series", Access.PUBLIC, this::series);
        s.route("/second-car/models", Access.PUBLIC, this::models);
        s.route("/second-car/car-info", Access.SESSION, this::valuation);
    }

    /** SECOND_HAND_CAR_BRANDS_URL: every top brand by pinyin initial. */
    private Object brands(Req r) {
        List<JsonObject> brands = new ArrayList<>();
        for (JsonObject b : catalog.brands.values()) {
            if (num(b, "ancestry") == 0) {
                brands.add(b);
            }
        }
        brands.sort(Comparator.comparing(b -> str(b, "pinyin")));
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject b : brands) {
            groups.computeIfAbsent(Catalog.initial(b), k -> new ArrayList<>()).add(obj("id", str(b, "id"), "name", str(b, "name"),
                    "logo", r.img("brand_" + str(b, "id")), "pinyin", str(b, "pinyin")));
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            result.add(obj("key", g.getKey(), "list", arr(g.getValue())));
        }
        return result;
    }

    /** SECOND_HAND_CAR_CITYS_URL: provinces by letter with their cities; a municipality has none (it is picked itself). */
    private Object cities(Req r) {
        Map<String, List<JsonObject>> groups = new java.util.TreeMap<>();
        for (JsonObject p : catalog.regions.values()) {
            if (num(p, "ancestry_depth") != 1) {
                continue;
            }
            List<JsonObject> cities = new ArrayList<>();
            for (JsonObject c : catalog.regions.values()) {
                if (str(c, "ancestry").equals("1/" + str(p, "id"))) {
                    cities.add(obj("id", str(c, "id"), "name", str(c, "name")));
                }
            }
            groups.computeIfAbsent(str(p, "letter"), k -> new ArrayList<>()).add(obj("id", str(p, "id"), "name", str(p, "name"),
                    "letter", str(p, "letter"), "is_capital", num(p, "is_capital"), "cities", arr(cities)));
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            result.add(obj("key", g.getKey(), "provinces", arr(g.getValue())));
        }
        return result;
    }

    /** SECOND_HAND_CAR_SERIES_URL: the brand's series by sub-brand. */
    private Object series(Req r) {
        if (catalog.brands.get(r.p("brand_id")) == null) {
            throw new ApiError(4800, "品牌不存在");
        }
        JsonArray result = new JsonArray();
        for (JsonObject b : catalog.brandFamily(r.p("brand_id"))) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : catalog.seriesOfBrand(str(b, "id"))) {
                list.add(obj("id", str(s, "id"), "name", str(s, "name")));
            }
            if (!list.isEmpty()) {
                result.add(obj("brand_name", str(b, "name"), "series", arr(list)));
            }
        }
        return result;
    }

    /** SECOND_HAND_MODELS_URL: the series' models by year, newest first. */
    private Object models(Req r) {
        List<JsonObject> models = catalog.modelsOf(str(server.cars.seriesRow(r.p("series_id")), "id"), false);
        models.sort(Comparator.comparing((JsonObject m) -> str(m, "year")).reversed().thenComparing(m -> dbl(m, "price")));
        Map<String, List<JsonObject>> years = new LinkedHashMap<>();
        for (JsonObject m : models) {
            years.computeIfAbsent(str(m, "year"), k -> new ArrayList<>()).add(obj("id", str(m, "id"), "name", str(m, "name"), "year", str(m, "year")));
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> y : years.entrySet()) {
            result.add(obj("year", y.getKey(), "list", arr(y.getValue())));
        }
        return result;
    }

    /** SECOND_HAND_INFO_URL: keeps the lead and estimates the price now and for the next three years. */
    private Object valuation(Req r) {
        JsonObject m = server.cars.model(r.p("model_id")), cfg = store.config.getAsJsonObject("depreciation");
        if (catalog.regions.get(r.p("city_id")) == null) {
            throw new ApiError(4004, "城市不存在");
        }
        Calendar plate = Calendar.getInstance(), now = Calendar.getInstance();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M");
            f.setLenient(false);
            plate.setTime(f.parse(r.p("month")));
        } catch (ParseException e) {
            throw new ApiError(4801, "请选择上牌时间");
        }
        double mileage;
        try {
            mileage = Double.parseDouble(r.p("mileage"));
        } catch (NumberFormatException e) {
            throw new ApiError(4802, "请输入行驶里程数");
        }
        if (mileage <= 0 || plate.after(now)) {
            throw new ApiError(4803, mileage <= 0 ? "行驶里程应大于0" : "上牌时间不能晚于当前月份");
        }
        if (r.p("owner_name").isEmpty()) {
            throw new ApiError(4804, "请输入车主姓名");
        }
        if (!r.p("phone").matches("1[34578]\\d{9}")) {
            throw new ApiError(4303, "请输入正确的手机号");
        }
        if (!r.p("selling_intention").isEmpty() && !intention(r.p("selling_intention"))) {
            throw new ApiError(4805, "请选择卖车意向");
        }
        int months = (now.get(Calendar.YEAR) - plate.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - plate.get(Calendar.MONTH);
        double value = estimate(m, cfg, months, mileage);
        store.insert("used_car_leads", obj("user_id", r.userId(), "model_id", str(m, "id"), "city_id", r.p("city_id"),
                "month", r.p("month"), "mileage", mileage, "owner_name", r.p("owner_name"), "phone", r.p("phone"),
                "selling_intention", r.p("selling_intention"), "estimate", Math.round(value * 100) / 100.0));
        List<JsonObject> future = new ArrayList<>();
        double yearly = mileage / Math.max(1, months) * 12;
        for (int y = 1; y <= 3; y++) {
            Calendar at = (Calendar) now.clone();
            at.add(Calendar.YEAR, y);
            future.add(obj("month", at.get(Calendar.YEAR) + "-" + (at.get(Calendar.MONTH) + 1),
                    "price", Math.round(estimate(m, cfg, months + 12 * y, mileage + yearly * y) * 100) / 100.0));
        }
        return obj("model_name", str(server.cars.seriesOf(m), "name") + " " + CarApi.modelName(m),
                "high_prices", String.format("%.2f", value * 1.05), "good_prices", String.format("%.2f", value),
                "low_prices", String.format("%.2f", value * 0.92), "future_prices", arr(future));
    }

    private boolean intention(String id) {
        for (com.google.gson.JsonElement e : store.config.getAsJsonArray("selling_intentions")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Guide price (万) × (1 - first-year loss) × (1 - yearly loss)^(years - 1) × (1 - loss per 万 km beyond the usual). */
    private static double estimate(JsonObject m, JsonObject cfg, int months, double mileage) {
        double years = months / 12.0, usual = dbl(cfg, "km_per_year") * years;
        double value = dbl(m, "price") * (1 - dbl(cfg, "first_year")) * Math.pow(1 - dbl(cfg, "per_year"), Math.max(0, years - 1));
        return Math.max(value * 0.1, value * (1 - dbl(cfg, "per_10000km") * Math.max(0, mileage - usual)));
    }
}
