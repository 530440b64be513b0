// Stand-in for the app's backend (the real one is not served here): app start (version, splash) and
// the home tab (feed, ask-price selections), with the ads that several screens show.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.BackendServer.Access;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.obj;
import static stubserver.Store.bool;
import static stubserver.Store.list;
import static stubserver.Store.num;
import static stubserver.Store.str;

class HomeApi {
    private final BackendServer server;
    private final Store store;
    private final Catalog catalog;

    HomeApi(BackendServer s) {
        server = s;
        store = s.store;
        catalog = s.catalog;
        s.route("/version", Access.PUBLIC, this::version);
        s.route("/index/extra-selection", Access.PUBLIC,
                r -> obj("ask_price_selections", store.config.get("extra_selections")));
        s.route("/index/bargain-list", Access.PUBLIC, this::home);
        s.route("/index/ad", Access.PUBLIC, r -> banner(r, "latest", str(r.user(), "city_id")));
    }

    /** Ads of a slot shown in the region (an ad without region_ids shows everywhere), as HomeBean.AdBean. */
    List<JsonObject> ads(Req r, String slot, String regionId) {
        JsonObject region = catalog.regions.get(regionId);
        String province = region == null ? "" : num(region, "ancestry_depth") == 1 ? regionId
                : str(region, "ancestry").replaceAll(".*/", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject ad : store.where("ads", "slot", slot)) {
            boolean shown = list(ad, "region_ids").size() == 0;
            for (JsonElement id : list(ad, "region_ids")) {
                shown |= id.getAsString().equals(regionId) || id.getAsString().equals(province);
            }
            if (shown) {
                String id = str(ad, "id");
                list.add(obj("img_url", r.img(str(ad, "img")), "url", r.url(str(ad, "url")), "title", str(ad, "title"),
                        "content", str(ad, "content"), "need_login", bool(ad, "need_login"), "need_share", bool(ad, "need_share"),
                        "source_id", "ad_" + id, "source_url", r.url(str(ad, "url")), "is_ad", bool(ad, "is_ad") ? 1 : 0,
                        "exposure_url", new JsonArray(), "click_url", new JsonArray()));
            }
        }
        return list;
    }

    /** An AdBanner of a slot, or null when the slot has no ad for the region. */
    JsonObject adBanner(Req r, String slot, String regionId) {
        List<JsonObject> ads = ads(r, slot, regionId);
        return ads.isEmpty() ? null
                : obj("time_interval", store.config.get("banner_interval").getAsInt(), "type", 1, "ad_list", arr(ads));
    }

    /**
     * VERSION_API: upgrade from the version in the accept header, db update from the db_version field (an older one
     * downloads autodata.db, autodata.db's own gets the patch to the newer catalogue), splash ad.
     */
    private Object version(Req r) {
        JsonObject v = store.config.getAsJsonObject("version");
        boolean known = !r.appVersion.isEmpty();
        boolean patch = r.p("db_version").equals(catalog.dbVersion);
        boolean dbUpdate = patch || !r.p("db_version").isEmpty() && compare(r.p("db_version"), catalog.dbVersion) < 0;
        List<JsonObject> splash = ads(r, "splash", r.p("region_id"));
        JsonObject ad = splash.isEmpty() ? null : splash.get(0);
        return obj("title", str(v, "title"), "upgrade", known && compare(r.appVersion, str(v, "latest")) < 0,
                "force", known && compare(r.appVersion, str(v, "force_below")) < 0, "uninstall", false,
                "download_url", r.url(str(v, "download_url")), "desc", str(v, "desc"), "db_update", dbUpdate,
                "db_download_url", dbUpdate && !patch ? r.url("/files/car_db_update.zip") : "",
                "db_version", patch ? catalog.newerVersion : catalog.dbVersion, "db_patch", patch ? obj("start_version",
                        Integer.parseInt(catalog.dbVersion), "end_version", Integer.parseInt(catalog.newerVersion),
                        "download_url", r.url("/files/car_db_patch.zip"), "hash_file", catalog.newerMd5) : null,
                "is_news_hidden", bool(v, "is_news_hidden"), "splash", ad == null ? null : obj("is_ad", "1",
                        "img_url", str(ad, "img_url"), "video_src", "", "source_id", str(ad, "source_id"),
                        "exposure_url", ad.get("exposure_url"), "click_url", ad.get("click_url"),
                        "time_interval", String.valueOf(v.get("splash_seconds").getAsInt()),
                        "source_url", str(ad, "source_url"), "inmobi", false));
    }

    /** Compares dotted versions ("3.2" < "3.10"). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** INDEX_BARGAINLIST_URL: the home page for the region, from the catalogue, the ads and the user's asks. */
    private Object home(Req r) {
        String region = r.p("region_id"), uid = r.userId();
        JsonObject cfg = store.config;
        List<JsonObject> buttons = new ArrayList<>();
        for (JsonObject b : store.table("buttons")) {
            buttons.add(obj("btn_title", str(b, "title"), "btn_img", r.img(str(b, "img")), "img_md5", md5(r.img(str(b, "img"))),
                    "is_login", bool(b, "is_login"), "link_url", r.url(str(b, "link_url")),
                    "defaultType", num(b, "default_type"), "source_id", "btn_" + str(b, "id"),
                    "exposure_url", new JsonArray(), "click_url", new JsonArray()));
        }
        List<JsonObject> hot = new ArrayList<>(), indexHot = new ArrayList<>();
        for (JsonObject s : server.cars.hotSeries()) {
            hot.add(obj("id", str(s, "id"), "name", str(s, "name")));
            indexHot.add(obj("id", str(s, "id"), "name", str(s, "name"), "pic", r.img("series_" + str(s, "id")),
                    "flow_cnt", String.valueOf(server.cars.seriesAsks(str(s, "id")).size()),
                    "mark", server.cars.mark(catalog.modelsOf(str(s, "id"), true))));
        }
        // "Guess you like": the series the user asked about, newest first, else the hot series.
        Set<JsonObject> guessed = new LinkedHashSet<>();
        List<JsonObject> asks = store.where("asks", "user_id", uid);
        for (int i = asks.size() - 1; i >= 0; i--) {
            JsonObject m = catalog.models.get(str(asks.get(i), "model_id"));
            if (m != null) {
                guessed.add(catalog.series.get(str(m, "series_id")));
            }
        }
        if (guessed.isEmpty()) {
            guessed.addAll(server.cars.hotSeries());
        }
        List<JsonObject> guess = new ArrayList<>();
        for (JsonObject s : guessed) {
            guess.add(obj("id", str(s, "id"), "name", str(s, "name"), "pic", r.img("series_" + str(s, "id")),
                    "source_id", "guess_" + str(s, "id"), "source_url", "", "need_login", false, "is_ad", 0,
                    "exposure_url", new JsonArray(), "click_url", new JsonArray()));
        }
        Set<String> askers = new HashSet<>();
        double saved = 0;
        for (JsonObject q : store.table("quotes")) {
            JsonObject m = catalog.models.get(str(q, "model_id"));
            saved += m == null ? 0 : Math.max(0, Double.parseDouble(str(m, "price")) - q.get("price").getAsDouble()) * 10000;
        }
        for (JsonObject a : store.table("asks")) {
            askers.add(str(a, "user_id"));
        }
        List<JsonObject> active = ads(r, "home_active", region), aecs = ads(r, "home_aecs", region);
        return obj("brands", server.cars.brandGroups(r), "btn_lists", arr(buttons),
                "select_car_menu", cfg.get("select_car_menu"), "hot_series", arr(hot), "index_hot_series", arr(indexHot),
                "user_click_series", arr(guess), "active", active.isEmpty() ? null : active.get(0),
                "ad_list", arr(ads(r, "home_banner", region)), "main_ad_01_list", arr(ads(r, "home_main_01", region)),
                "aecs", obj("ad_list", arr(aecs), "time_interval", cfg.get("banner_interval"), "type", 1),
                "search_banner", banner(r, "search_banner", region), "search_banner_2", banner(r, "search_banner_2", region),
                "index_suspension", banner(r, "index_suspension", region),
                "search_placeholder", cfg.get("search_placeholder"),
                "search_placeholder_dynamic", cfg.get("search_placeholder_dynamic"),
                "quick_ask_btn", cfg.get("quick_ask_btn"), "ask_price_dialog", cfg.get("ask_price_dialog"),
                "time_interval", cfg.get("banner_interval"),
                "coupon", obj("available", !MineApi.coupons(store, uid).isEmpty(), "coupon_cnt", MineApi.coupons(store, uid).size()),
                "final_column", obj("people_cnt", String.valueOf(askers.size()), "save_money", String.valueOf(Math.round(saved))),
                "has_ask", !asks.isEmpty(), "lists", new JsonArray(), "general_lists", new JsonArray(),
                "fun_block_show", false, "has_bargain_alert", false, "have_bargain_lists", false);
    }

    /** An AdBanner that is always present, its ad_list possibly empty. */
    private JsonObject banner(Req r, String slot, String region) {
        JsonObject b = adBanner(r, slot, region);
        return b != null ? b : obj("time_interval", store.config.get("banner_interval"), "type", 1, "ad_list", new JsonArray());
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
