// Stand-in for the app's backend (the real one is not served here): the car catalogue and the cities,
// read from the app's own autodata.db so that every id agrees with the app; and the newer catalogue
// (autodata.db at the next db_version) with the bsdiff patch that brings the app's database to it.
package stubserver;

import com.google.gson.JsonObject;

import io.sigpipe.jbsdiff.Diff;
import io.sigpipe.jbsdiff.InvalidHeaderException;

import org.apache.commons.compress.compressors.CompressorException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.Store.num;
import static stubserver.Store.str;

class Catalog {
    final Map<String, JsonObject> regions, brands, series, models;
    final String dbVersion;
    /** The newer catalogue's db_version and MD5, and the zip of the BSDIFF40 patch from autodata.db to it. */
    final String newerVersion, newerMd5;
    final byte[] patchZip;

    Catalog(String dbPath) throws IOException {
        if (!Files.isRegularFile(Paths.get(dbPath))) {
            throw new FileNotFoundException(dbPath);
        }
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dbPath)) {
            regions = load(c, "regions");
            brands = load(c, "brands");
            series = load(c, "series");
            models = load(c, "models");
            List<JsonObject> versions = new ArrayList<>(load(c, "db_versions").values());
            dbVersion = versions.isEmpty() ? "1.0" : str(versions.get(versions.size() - 1), "version");
        } catch (SQLException e) {
            throw new IOException(e);
        }
        newerVersion = String.valueOf(Integer.parseInt(dbVersion) + 1);
        byte[] newer = newer(dbPath, newerVersion);
        ByteArrayOutputStream patch = new ByteArrayOutputStream(), zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            Diff.diff(Files.readAllBytes(Paths.get(dbPath)), newer, patch);
            out.putNextEntry(new ZipEntry("autodata.patch"));
            out.write(patch.toByteArray());
            newerMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(newer)));
        } catch (CompressorException | InvalidHeaderException | NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        patchZip = zip.toByteArray();
    }

    /** A copy of the catalogue at the given db_version. */
    private static byte[] newer(String dbPath, String version) throws IOException {
        Path copy = Files.createTempFile("autodata", ".db");
        try {
            Files.copy(Paths.get(dbPath), copy, StandardCopyOption.REPLACE_EXISTING);
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + copy);
                 PreparedStatement update = c.prepareStatement("UPDATE db_versions SET version = ?")) {
                update.setString(1, version);
                update.executeUpdate();
            }
            return Files.readAllBytes(copy);
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            Files.delete(copy);
        }
    }

    /** All rows of a table, each as a JSON object of its columns, keyed by id (or row number). */
    private static Map<String, JsonObject> load(Connection c, String table) throws SQLException {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        try (ResultSet rs = c.createStatement().executeQuery("SELECT * FROM " + table)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                JsonObject row = new JsonObject();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    if (v instanceof Number) {
                        row.addProperty(md.getColumnName(i), (Number) v);
                    } else if (v != null) {
                        row.addProperty(md.getColumnName(i), v.toString());
                    }
                }
                rows.put(row.has("id") ? str(row, "id") : String.valueOf(rows.size()), row);
            }
        }
        return rows;
    }

    /** Cities a user can pick: depth-2 regions and the municipalities (capital provinces). */
    List<JsonObject> cities() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : regions.values()) {
            if (num(r, "ancestry_depth") == 2 || num(r, "ancestry_depth") == 1 && num(r, "is_capital") == 1) {
                list.add(r);
            }
        }
        return list;
    }

    JsonObject cityByName(String name) {
        for (JsonObject r : cities()) {
            if (str(r, "name").equals(name)) {
                return r;
            }
        }
        return null;
    }

    boolean onSale(JsonObject row) {
        return !row.has("on_sale") || num(row, "on_sale") == 1;
    }

    /** Top brands (not sub-brands), on sale. */
    List<JsonObject> topBrands() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : brands.values()) {
            if (num(b, "ancestry") == 0 && onSale(b)) {
                list.add(b);
            }
        }
        return list;
    }

    /** The brand itself and its sub-brands. */
    List<JsonObject> brandFamily(String brandId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : brands.values()) {
            if (str(b, "id").equals(brandId) || str(b, "ancestry").equals(brandId)) {
                list.add(b);
            }
        }
        return list;
    }

    /** The top brand a series belongs to. */
    JsonObject topBrandOf(JsonObject s) {
        JsonObject b = brands.get(str(s, "brand_id"));
        return b == null || num(b, "ancestry") == 0 ? b : brands.get(str(b, "ancestry"));
    }

    List<JsonObject> seriesOfBrand(String subBrandId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : series.values()) {
            if (str(s, "brand_id").equals(subBrandId)) {
                list.add(s);
            }
        }
        return list;
    }

    List<JsonObject> modelsOf(String seriesId, boolean onSaleOnly) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : models.values()) {
            if (str(m, "series_id").equals(seriesId) && (!onSaleOnly || onSale(m))) {
                list.add(m);
            }
        }
        return list;
    }

    /** "10.98-15.98万" from the series' price range. */
    static String priceRange(JsonObject s) {
        String min = price(s, "min_price"), max = price(s, "max_price");
        return min.equals(max) ? min + "万" : min + "-" + max + "万";
    }

    static String price(JsonObject row, String key) {
        return String.format("%.2f", Double.parseDouble(str(row, key).isEmpty() ? "0" : str(row, key)));
    }

    static String initial(JsonObject brand) {
        String p = str(brand, "pinyin");
        return p.isEmpty() ? "#" : p.substring(0, 1).toUpperCase();
    }
}
