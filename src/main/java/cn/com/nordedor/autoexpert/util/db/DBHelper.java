/*
 * Gives the app read access to a prebuilt SQLite catalogue of regions, car brands, series and
 * models, and replaces that database file when an update arrives. One shared helper is built
 * lazily. Each getInstance call first checks that the file under the files directory opens, and
 * copies it from the bundled assets when it does not. The two update routines close that shared
 * helper, then either copy a full database over the file or apply a binary diff with BsPatch in
 * the background and copy the result over it. Query methods open the readable database, map each
 * cursor row into a bean and close the cursor; none of them write.
 */
package cn.com.nordedor.autoexpert.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.CarBrandBean;
import cn.com.nordedor.autoexpert.beans.CarModelsBean;
import cn.com.nordedor.autoexpert.beans.CarModelsTypeBean;
import cn.com.nordedor.autoexpert.beans.CarSeriesBean;
import cn.com.nordedor.autoexpert.beans.CarSeriesTypeBean;
import cn.com.nordedor.autoexpert.beans.CarSubBrandBean;
import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.ContrastCarBean;
import cn.com.nordedor.autoexpert.beans.InquiryCityBean;
import cn.com.nordedor.autoexpert.beans.InquiryProvinceBean;
import cn.com.nordedor.autoexpert.beans.QueryCarSeriesBean;
import cn.com.nordedor.autoexpert.beans.RequirementResultModelsBean;
import cn.com.nordedor.autoexpert.data.ContrastModelData;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.ele.patch.BsPatch;

import org.apache.commons.lang.StringUtils;

/**
 * Instances come only from getInstance because the constructor is private. The instance sits in a
 * static field, so closeDBHelper affects every caller that holds it.
 */
public class DBHelper extends SQLiteOpenHelper {
    /** static instance fields */
    private static DBHelper INSTANCE = null;

    /**
     * Monitor for the creation step in getInstance. createDataBase is guarded by the helper's own
     * monitor through its synchronized modifier instead.
     */
    private static Object lock = new Object();

    /**
     * Context kept from the first getInstance call. It resolves the files directory and the
     * assets, and getModelsByIds uses it to reach the application object. Contexts passed to later
     * getInstance calls are ignored while this instance lives.
     */
    private Context myContext = null;

    /**
     * File name of the live database under the files directory. It is also the name of the bundled
     * asset the database is first copied from, and the patch routine uses it for the patched
     * output in the cache download directory.
     */
    public static final String DBFileName = "autodata.db";

    /**
     * Name of the downloaded update archive, looked for in the same directory as the database.
     * Both update routines read the first entry name from it, and each deletes it on its own
     * success path.
     */
    public static final String DBUpFileName = "car_db_update.zip";

    // version
    private static final int DB_VERSION = 1;

    // table names
    private static final String TBL_NAME_REGIONS = "regions";

    private static final String TBL_NAME_BRANDS = "brands";

    private static final String TBL_NAME_SERIES = "series";

    private static final String TBL_NAME_MODELS = "models";

    // all columns
    private static final String[] ALL_COLUMNS = new String[] { "*" };

    /**
     * Projection for requirementModelsCount, whose single value is then read from column 0.
     */
    private static final String[] ALL_COLUMNS_COUNT = new String[] { "COUNT(*)" };

    // brands columns
    private static final String BRANDS_COLUMN_ID = "id";

    private static final String BRANDS_COLUMN_NAME = "name";

    private static final String BRANDS_COLUMN_LOGO = "logo";

    private static final String BRANDS_COLUMN_PINYIN = "pinyin";

    /**
     * Parent brand id. getBrands treats 0 as a top-level brand, and getSubBrands and getSeries
     * select child rows whose ancestry equals a given brand id. getRequirementResultSeries ranks
     * series by this value.
     */
    private static final String BRANDS_COLUMN_ANCESTRY = "ancestry";

    /**
     * Sort key in getSubBrands and getSeries, ordered ascending before pinyin.
     */
    private static final String BRANDS_COLUMN_IS_IMPORTED = "is_imported";

    private static final String BRANDS_COLUMN_ON_SALE = "on_sale";

    /**
     * getBrands reads this column inside a try, so a failed read sets the count to 0 instead of
     * ending the whole list.
     */
    private static final String BRANDS_COLUMN_ON_SALES_CNT = "sales_cnt";

    // series columns
    private static final String SERIES_COLUMN_ID = "id";

    private static final String SERIES_COLUMN_NAME = "name";

    private static final String SERIES_COLUMN_LOGO = "logo";

    /**
     * Link from a series to its brand row. In getSeries it is joined to brand rows that are
     * children of the requested brand.
     */
    private static final String SERIES_COLUMN_BRAND_ID = "brand_id";

    private static final String SERIES_COLUMN_MIN_PRICE = "min_price";

    private static final String SERIES_COLUMN_MAX_PRICE = "max_price";

    private static final String SERIES_COLUMN_ON_SALE = "on_sale";

    // regions columns
    private static final String REGIONS_COLUMN_ID = "id";

    private static final String REGIONS_COLUMN_NAME = "name";

    private static final String REGIONS_COLUMN_CODE = "code";

    /**
     * Region parent path. getProvinces matches the exact value '1', and getCityByProvince matches
     * values ending in a slash followed by the province id.
     */
    private static final String REGIONS_COLUMN_ANCESTRY = "ancestry";

    /**
     * Region level. getCities keeps level 2 rows and the level 1 rows marked capital, and
     * getProvinceAndCities treats other level 1 rows as province headers.
     */
    private static final String REGIONS_COLUMN_ANCESTRY_DEPTH = "ancestry_depth";

    private static final String REGIONS_COLUMN_LETTER = "letter";

    private static final String REGIONS_COLUMN_SORT = "sort";

    /**
     * A value of 1 makes a level 1 region count as a city of its own, and getProvinceAndCities
     * places it in the leading group.
     */
    private static final String REGIONS_COLUMN_IS_CAPITAL = "is_capital";

    // models columns
    private static final String MODELS_COLUMN_ID = "id";

    private static final String MODELS_COLUMN_BRAND_ID = "brand_id";

    private static final String MODELS_COLUMN_SERIES_ID = "series_id";

    private static final String MODELS_COLUMN_YEAR = "year";

    private static final String MODELS_COLUMN_COUNTRY = "country";

    private static final String MODELS_COLUMN_NAME = "name";

    private static final String MODELS_COLUMN_PRICE = "price";

    private static final String MODELS_COLUMN_LEVEL = "level";

    private static final String MODELS_COLUMN_SPEED = "speed";

    private static final String MODELS_COLUMN_DRIVE_WAY = "drive_way";

    private static final String MODELS_COLUMN_TRANSMISSION = "transmission";

    private static final String MODELS_COLUMN_SEATS = "seats";

    private static final String MODELS_COLUMN_FUEL = "fuel";

    private static final String MODELS_COLUMN_VOLUME = "volume";

    private static final String MODELS_COLUMN_ENGINE = "engine";

    /**
     * Used only as a filter in getModelsE. It is not part of MODELS_COLUMNS, so no bean ever
     * receives it.
     */
    private static final String MODELS_COLUMN_EMISSION = "emission";

    private static final String MODELS_COLUMN_CHIRLD_SEAT = "chirld_seat";

    private static final String MODELS_COLUMN_PRESSURE_TEST = "pressure_test";

    private static final String MODELS_COLUMN_KEYLESS_START = "keyless_start";

    private static final String MODELS_COLUMN_GPS = "gps";

    private static final String MODELS_COLUMN_ESP = "esp";

    private static final String MODELS_COLUMN_UPSLOPE_AUXILIARY = "upslope_auxiliary";

    private static final String MODELS_COLUMN_VISTA_SUNROOF = "vista_sunroof";

    private static final String MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS = "daytime_driving_lights";

    private static final String MODELS_COLUMN_CRUISE_CONTROL = "cruise_control";

    private static final String MODELS_COLUMN_PARKING_ASSIST = "parking_assist";

    private static final String MODELS_COLUMN_LEATHER_SEAT = "leather_seat";

    private static final String MODELS_COLUMN_AUTO_AIR = "auto_air";

    /**
     * A value of 1 marks a model as listed. getModels, getModelsE, the search methods and the
     * advanced-search methods filter on it. getCarModelById, getTheNewestCarModel, getModel,
     * requirementModels and requirementModelsCount do not.
     */
    private static final String MODELS_COLUMN_ON_SALE = "on_sale";

    private static final String[] BRANDS_COLUMNS = new String[] { BRANDS_COLUMN_ID, BRANDS_COLUMN_NAME,
            BRANDS_COLUMN_LOGO, BRANDS_COLUMN_PINYIN, BRANDS_COLUMN_ON_SALES_CNT, };

    /**
     * Projection for getSubBrands, which reads only id and name.
     */
    private static final String[] SUBBRANDS_COLUMNS = new String[] { BRANDS_COLUMN_ID, BRANDS_COLUMN_NAME };

    /**
     * Projection for getSeriesById.
     */
    private static final String[] SERIES_COLUMNS = new String[] { SERIES_COLUMN_ID, SERIES_COLUMN_BRAND_ID,
            SERIES_COLUMN_NAME, SERIES_COLUMN_LOGO, SERIES_COLUMN_MIN_PRICE, SERIES_COLUMN_MAX_PRICE };

    /**
     * Projection for the single-table model queries. It must hold every column those methods look
     * up by name, because getColumnIndex returns -1 for a column left out of the projection.
     */
    private static final String[] MODELS_COLUMNS = new String[] { MODELS_COLUMN_ID, MODELS_COLUMN_BRAND_ID,
            MODELS_COLUMN_SERIES_ID, MODELS_COLUMN_YEAR, MODELS_COLUMN_NAME, MODELS_COLUMN_PRICE,
            MODELS_COLUMN_COUNTRY, MODELS_COLUMN_FUEL, MODELS_COLUMN_LEVEL, MODELS_COLUMN_TRANSMISSION,
            MODELS_COLUMN_SPEED, MODELS_COLUMN_SEATS, MODELS_COLUMN_VOLUME, MODELS_COLUMN_ENGINE,
            MODELS_COLUMN_DRIVE_WAY, MODELS_COLUMN_CHIRLD_SEAT, MODELS_COLUMN_PRESSURE_TEST,
            MODELS_COLUMN_KEYLESS_START, MODELS_COLUMN_GPS, MODELS_COLUMN_ESP, MODELS_COLUMN_UPSLOPE_AUXILIARY,
            MODELS_COLUMN_VISTA_SUNROOF, MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS, MODELS_COLUMN_CRUISE_CONTROL,
            MODELS_COLUMN_PARKING_ASSIST, MODELS_COLUMN_LEATHER_SEAT, MODELS_COLUMN_AUTO_AIR };

    private DBHelper(Context context) {
        // Passes a full path under the files directory as the database name. The helper therefore
        // opens the same file that checkDataBase tests and copyDataBase writes.
        super(context, getDBDir(context) + DBFileName, null, DB_VERSION);
        this.myContext = context;
    }

    /**
     * Uses double-checked creation. The unlocked null test skips the lock once the instance
     * exists. The second test inside the lock stops two threads that both saw null from building
     * two helpers.
     */
    public static DBHelper getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new DBHelper(context);
                }
            }
        }
        // createDataBase runs on every call, so a database file deleted or damaged between calls
        // is restored from assets on the next call. Exceptions are printed and the instance is
        // still returned. The Error thrown by createDataBase is not an Exception, so it passes
        // through this catch to the caller.
        try {
            INSTANCE.createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return INSTANCE;
    }

    /**
     * Closes the shared helper and clears the static reference, so the next getInstance builds a
     * new helper and checks the file again. Both update routines call this before they replace the
     * file. If no helper exists, the field is simply left null.
     */
    public static void closeDBHelper() {
        if (INSTANCE != null) {
            INSTANCE.close();
        }

        INSTANCE = null;
    }

    public synchronized void createDataBase() throws IOException {
        // When the file exists and opens read-only, the method does nothing.
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            try {
                File dir = new File(getDBDir(myContext));
                // The files directory normally exists already; mkdirs covers the case where it
                // does not, so the output stream in copyDataBase can create the file.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File dbf = new File(getDBDir(myContext) + DBFileName);
                // A file that reaches this point exists but failed to open read-only, so it is
                // removed before the asset copy rewrites that path.
                if (dbf.exists()) {
                    dbf.delete();
                }
                copyDataBase();
            } catch (IOException e) {
                // Rethrowing as an Error means the failure is not swallowed by getInstance's catch
                // of Exception and reaches the caller.
                throw new Error("数据库创建失败");
            }
        }
    }

    /**
     * Returns the files directory with a trailing separator so a file name can be appended
     * directly. For example, /data/x/files becomes /data/x/files/, and adding DBFileName gives
     * /data/x/files/autodata.db.
     */
    public static String getDBDir(Context context) {
        return context.getFilesDir() + File.separator;
    }

    /**
     * The database counts as present only when the file exists and SQLite can open it read-only.
     * An open failure is printed and the result is false.
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        boolean exists = false;
        File dbf = new File(getDBDir(myContext) + DBFileName);
        if (dbf.exists()) {
            try {
                checkDB = SQLiteDatabase.openDatabase(getDBDir(myContext) + DBFileName, null,
                        SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            if (checkDB != null) {
                // The test connection is closed at once so it does not stay open beside the
                // helper's own connection.
                checkDB.close();
            }
            exists = (checkDB == null ? false : true);
        }
        return exists;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring bytestream.
     * */
    public void copyDataBase() throws IOException {
        // 打开本地的db文件作为输入流
        InputStream myInput = myContext.getAssets().open(DBFileName);
        // 将assets中的数据库文件复制到刚创建的数据库文件中
        // 打开空数据库文件
        String outFileName = getDBDir(myContext) + DBFileName;
        // Opening the output stream creates or truncates the file at the database path, so any
        // earlier content there is overwritten from the start.
        OutputStream myOutput = new FileOutputStream(outFileName);
        // 传输bytestream
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, and the loop stops on any value not above 0. Only the
        // count of bytes actually read is written, so the last chunk, usually shorter than 1024
        // bytes, is not padded.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // 关闭流
        myOutput.flush();
        // Closing the output before the input matters little here, but both must close for the
        // file to be complete and the asset handle released.
        myOutput.close();
        myInput.close();

    }

    /**
     * Replaces the database with a full copy. The first entry name of the update archive is joined
     * to the application's cache download path, and that file is copied over the database path.
     * The archive and the copied file are then deleted. Nothing happens if the archive is missing.
     * Any exception, such as an archive with no entries making get(0) throw, is printed and ends
     * the method.
     */
    public static void upDataBase(Context context) {
        // The shared helper is closed first so no open connection holds the old file while it is
        // overwritten; the next getInstance opens the new file.
        closeDBHelper();
        File dbupf = new File(getDBDir(context) + DBUpFileName);
        try {
            if (dbupf.exists()) {
                String upDbName = ZipUtils.getEntriesNames(dbupf).get(0);
                FileUtil.saveLog(upDbName);
                File upDb = new File(((SosocarApplication) context.getApplicationContext())
                        .getAppDefaultCacheDownloadPath() + upDbName);
                // Checks the entry name through canonical paths. A name such as ../x would resolve
                // outside the cache download directory, and the method then throws before copying
                // anything.
                if (!isInsideDir(((SosocarApplication) context.getApplicationContext())
                        .getAppDefaultCacheDownloadPath(), upDb)) {
                    throw new IOException("Invalid entry name: " + upDbName);
                }
                Util.copyFile(((SosocarApplication) context.getApplicationContext()).getAppDefaultCacheDownloadPath()
                        + upDbName, getDBDir(context) + DBFileName);
                // The archive and the extracted file are removed only when copyFile returns
                // normally.
                dbupf.delete();
                upDb.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a binary diff to the database, and only when the MD5 of the downloaded archive
     * differs from md5. With equal hashes it returns at once and leaves the archive in place.
     * Otherwise the first entry name gives the diff file in the cache download directory. When
     * that file and the current database both exist, the database is copied to oldDB.db and
     * BsPatch builds the new database in the background. The method returns before patching ends;
     * the callbacks replace and clean up.
     */
    public static void upDataBaseForPatch(Context context, final String md5) {
        closeDBHelper();
        final String diffZipPath = getDBDir(context) + DBUpFileName;
        final File diffZipPathF = new File(diffZipPath);
        // StringUtils.equals treats two nulls as equal, so a null md5 together with a null hash
        // result also skips the update.
        if (!StringUtils.equals(Util.getFileMD5(new File(diffZipPath)), md5)) {
            // 校验更新文件，一致直接返回
            try {
                if (diffZipPathF.exists()) {
                    String diffDbName = ZipUtils.getEntriesNames(diffZipPathF).get(0);
                    final String diffDbPath = ((SosocarApplication) context.getApplicationContext())
                            .getAppDefaultCacheDownloadPath()
                            + diffDbName;
                    FileUtil.saveLog(diffDbPath);
                    final File diffDbPathF = new File(diffDbPath);
                    // Applies the same canonical-path containment check as upDataBase, run before
                    // any file under that name is read.
                    if (!isInsideDir(((SosocarApplication) context.getApplicationContext())
                            .getAppDefaultCacheDownloadPath(), diffDbPathF)) {
                        throw new IOException("Invalid entry name: " + diffDbName);
                    }
                    // If the diff file or the current database is missing, the method ends without
                    // patching and without deleting the archive.
                    if (diffDbPathF.exists()) {
                        final String oldDbPath = getDBDir(context) + DBFileName;
                        if (new File(oldDbPath).exists()) {
                            // ====================合并数据库====================
                            // create fake old db.
                            Util.copyFile(oldDbPath, ((SosocarApplication) context.getApplicationContext())
                                    .getAppDefaultCacheDownloadPath()
                                    + "oldDB.db");
                            // Patching reads a copy, not the live file, so the live database stays
                            // untouched until onSuccess copies the result over it.
                            String newDbPath = ((SosocarApplication) context.getApplicationContext())
                                    .getAppDefaultCacheDownloadPath()
                                    + DBFileName;
                            BsPatch.init(context);
                            BsPatch.workAsync(((SosocarApplication) context.getApplicationContext())
                                    .getAppDefaultCacheDownloadPath()
                                    + "oldDB.db", newDbPath, diffDbPath, new BsPatch.BsPatchListener() {

                                @Override
                                public void onSuccess(String oldPath, String newPath, String patchPath) {
                                    // The patched output replaces the live database, and the
                                    // archive, the diff file and the output are then deleted.
                                    Util.copyFile(newPath, oldDbPath);
                                    FileUtil.saveLog("DBHelper|upDataBase|数据库升级成功");
                                    diffZipPathF.delete();
                                    diffDbPathF.delete();
                                    new File(newPath).delete();
                                }

                                @Override
                                public void onFail(String oldPath, String newPath, String patchPath, Exception e) {
                                    // On failure the archive and the diff file are deleted so
                                    // neither is used again, and the live database keeps its
                                    // previous contents.
                                    diffZipPathF.delete();
                                    diffDbPathF.delete();
                                    FileUtil.saveLog("DBHelper|upDataBase|数据库升级失败:" + e.toString());
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test. A separator is
     * appended to the base so that a sibling whose name only starts with the base is rejected.
     * With base /c/dl, /c/dl/a.db passes but /c/dl2/a.db does not. The base directory itself also
     * fails, since it lacks the trailing separator.
     */
    private static boolean isInsideDir(String baseDir, File file) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Left empty because the tables come from the bundled asset copy, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty, so a version change runs no migration. The file is only replaced whole, by
     * copyDataBase or by the update routines.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 查询所有城市
     * 
     * @return
     */
    public List<CityBean> getCities() {
        // Reads every region ordered by letter then sort, and keeps city-level rows: every depth 2
        // row plus depth 1 rows flagged capital. Rows at other depths are read and discarded.
        List<CityBean> cities = new ArrayList<CityBean>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(TBL_NAME_REGIONS, ALL_COLUMNS, null, null, null, null, REGIONS_COLUMN_LETTER + " ASC,"
                + REGIONS_COLUMN_SORT + " ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    CityBean cityBean = new CityBean();
                    cityBean.setId(c.getInt(c.getColumnIndex(REGIONS_COLUMN_ID)));
                    cityBean.setName(c.getString(c.getColumnIndex(REGIONS_COLUMN_NAME)));
                    cityBean.setCode(c.getString(c.getColumnIndex(REGIONS_COLUMN_CODE)));
                    cityBean.setAncetry(c.getString(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY)));
                    cityBean.setAncetry_depth(c.getInt(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY_DEPTH)));
                    cityBean.setLetter(c.getString(c.getColumnIndex(REGIONS_COLUMN_LETTER)));
                    cityBean.setIs_capital(c.getInt(c.getColumnIndex(REGIONS_COLUMN_IS_CAPITAL)));
                    // For example, a depth 1 row with is_capital 0 is a province and is skipped,
                    // while a depth 1 row with is_capital 1 is kept as a city.
                    if (cityBean.getAncetry_depth() == 2
                            || (cityBean.getAncetry_depth() == 1 && cityBean.getIs_capital() == 1)) {
                        cities.add(cityBean);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        return cities;
    }

    /**
     * 查询省和城市
     * 
     * @return
     */
    public List<InquiryProvinceBean> getProvinceAndCities() {
        // Builds a two-level list. First comes a pseudo-province named 直辖市 holding the depth 1
        // capital rows. The real provinces follow, each with the rows that come after it in sort
        // order.
        List<InquiryProvinceBean> resultList = new ArrayList<InquiryProvinceBean>();
        // 将直辖市加入这个特例
        InquiryProvinceBean hotProvince = new InquiryProvinceBean();
        List<InquiryCityBean> hotCityList = new ArrayList<InquiryCityBean>();
        hotProvince.setName("直辖市");

        List<InquiryProvinceBean> provinceList = new ArrayList<InquiryProvinceBean>();
        // Points at the city list of the most recent province row. Rows are read in sort order, so
        // each city row must come after its province. The first non-capital row must be a depth 1
        // row, otherwise cities is still null when a city is added.
        List<InquiryCityBean> cities = null;

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db
                .query(TBL_NAME_REGIONS, ALL_COLUMNS, null, null, null, null, REGIONS_COLUMN_SORT + " ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    int id = c.getInt(c.getColumnIndex(REGIONS_COLUMN_ID));
                    String name = c.getString(c.getColumnIndex(REGIONS_COLUMN_NAME));
                    c.getString(c.getColumnIndex(REGIONS_COLUMN_CODE));
                    c.getString(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY));
                    int ancestry_depth = c.getInt(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY_DEPTH));

                    c.getString(c.getColumnIndex(REGIONS_COLUMN_LETTER));
                    int is_capital = c.getInt(c.getColumnIndex(REGIONS_COLUMN_IS_CAPITAL));
                    // Depth 1 capital rows go to the leading group and never open a province of
                    // their own.
                    if (ancestry_depth == 1 && is_capital == 1) {
                        InquiryCityBean cityBean = new InquiryCityBean();
                        cityBean.setName(name);
                        cityBean.setId(String.valueOf(id));
                        hotCityList.add(cityBean);
                    } else {
                        // A depth 1 row starts a new province and switches cities to its empty
                        // list. Every deeper row is added to that list until the next province
                        // row.
                        if (ancestry_depth == 1) {
                            InquiryProvinceBean provinceBean = new InquiryProvinceBean();
                            provinceBean.setId(id);
                            provinceBean.setName(name);
                            cities = new ArrayList<InquiryCityBean>();
                            provinceBean.setCities(cities);
                            provinceList.add(provinceBean);
                        } else {
                            InquiryCityBean cityBean = new InquiryCityBean();
                            cityBean.setName(name);
                            cityBean.setId(String.valueOf(id));
                            cities.add(cityBean);
                        }
                    }

                } while (c.moveToNext());
            }
            c.close();
        }
        // 处理特殊的直辖市的排序
        ArrayList<InquiryCityBean> rList = new ArrayList<InquiryCityBean>();
        // Indexing by name lets the four named cities be pulled out in a fixed order: 北京, 上海, 天津,
        // 重庆. Rows that share a name collapse to the last one read.
        HashMap<String, InquiryCityBean> hMap = new HashMap<String, InquiryCityBean>();
        for (InquiryCityBean bean : hotCityList) {
            hMap.put(bean.getName(), bean);
        }
        if (hMap.containsKey("北京")) {
            rList.add(hMap.get("北京"));
            hMap.remove("北京");
        }
        if (hMap.containsKey("上海")) {
            rList.add(hMap.get("上海"));
            hMap.remove("上海");
        }

        if (hMap.containsKey("天津")) {
            rList.add(hMap.get("天津"));
            hMap.remove("天津");
        }
        if (hMap.containsKey("重庆")) {
            rList.add(hMap.get("重庆"));
            hMap.remove("重庆");
        }
        // Any remaining capital rows follow in HashMap iteration order, which is not the database
        // sort order.
        if (hMap != null && hMap.size() > 0) {
            Iterator<Map.Entry<String, InquiryCityBean>> it = hMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, InquiryCityBean> entry = it.next();
                rList.add(entry.getValue());
            }
        }
        hotProvince.setCities(rList);
        // The pseudo-province is always first in the result, even when it has no cities.
        resultList.add(hotProvince);

        resultList.addAll(provinceList);
        return resultList;
    }

    /**
     * 获取所有品牌
     * 
     * @return
     */
    public List<CarBrandBean> getBrands() {
        // Returns the top-level brands (ancestry 0) that are on sale, sorted by pinyin ascending,
        // with each integer id turned into a string.
        List<CarBrandBean> carBrands = new ArrayList<CarBrandBean>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(TBL_NAME_BRANDS, ALL_COLUMNS, BRANDS_COLUMN_ANCESTRY + " = 0 " + "And on_sale = 1", null,
                null, null, BRANDS_COLUMN_PINYIN + " ASC");
        if (c != null) {
            FileUtil.saveLog(c.toString());
            if (c.moveToFirst()) {
                do {
                    CarBrandBean carBrandBean = new CarBrandBean();

                    carBrandBean.setId("" + c.getInt(c.getColumnIndex(BRANDS_COLUMN_ID)));
                    carBrandBean.setName(c.getString(c.getColumnIndex(BRANDS_COLUMN_NAME)));
                    carBrandBean.setLogo(c.getString(c.getColumnIndex(BRANDS_COLUMN_LOGO)));
                    carBrandBean.setPinyin(c.getString(c.getColumnIndex(BRANDS_COLUMN_PINYIN)));
                    try {
                        // getColumnIndex returns -1 when the column is absent, and reading index
                        // -1 throws. The catch then sets the count to 0, so a database file
                        // without this column still yields its brands.
                        carBrandBean.setSales_cnt(c.getInt(c.getColumnIndex(BRANDS_COLUMN_ON_SALES_CNT)));
                    } catch (Exception e) {
                        carBrandBean.setSales_cnt(0);
                    }
                    carBrands.add(carBrandBean);
                } while (c.moveToNext());
            }
            c.close();

        }

        return carBrands;
    }

    /**
     * 获取子品牌by ancestryId
     * 
     * @return
     */
    public List<CarSubBrandBean> getSubBrands(String ancestryId) {
        // Returns the on-sale child brands of ancestryId, ordered by imported flag then pinyin. A
        // null or empty id returns an empty list without opening the database. The id is written
        // into the WHERE text, so a bare numeric id such as 12 is expected.
        List<CarSubBrandBean> carSubBrands = new ArrayList<CarSubBrandBean>();
        if (StringUtils.isNotEmpty(ancestryId)) {

            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(TBL_NAME_BRANDS, SUBBRANDS_COLUMNS, BRANDS_COLUMN_ANCESTRY + " = " + ancestryId
                    + " AND " + BRANDS_COLUMN_ON_SALE + " = 1", null, null, null, BRANDS_COLUMN_IS_IMPORTED + " ASC ,"
                    + BRANDS_COLUMN_PINYIN + " ASC");
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        CarSubBrandBean carSubBrandBean = new CarSubBrandBean();

                        carSubBrandBean.setId("" + c.getInt(c.getColumnIndex(BRANDS_COLUMN_ID)));
                        carSubBrandBean.setName(c.getString(c.getColumnIndex(BRANDS_COLUMN_NAME)));
                        carSubBrands.add(carSubBrandBean);
                    } while (c.moveToNext());

                }
                c.close();
            }

        }
        return carSubBrands;
    }

    /**
     * 获取车系列表by brandId
     * 
     * @param brandId
     * @return
     */
    public List<CarSeriesBean> getSeries(String brandId) {
        // Returns on-sale series whose brand is an on-sale child of brandId, joining the two
        // tables on series.brand_id = brands.id. Results are ordered by the child brand's import
        // flag, then its pinyin, then series min price. A null or empty brandId gives an empty
        // list without a query.
        List<CarSeriesBean> carSeries = new ArrayList<CarSeriesBean>();

        if (StringUtils.isNotEmpty(brandId)) {

            SQLiteDatabase db = getReadableDatabase();
            String selection = TBL_NAME_BRANDS + "." + BRANDS_COLUMN_ANCESTRY + "=" + brandId + " AND "
                    + TBL_NAME_SERIES + "." + SERIES_COLUMN_BRAND_ID + "=" + TBL_NAME_BRANDS + "." + BRANDS_COLUMN_ID
                    + " AND " + TBL_NAME_BRANDS + "." + BRANDS_COLUMN_ON_SALE + "= 1 AND " + TBL_NAME_SERIES + "."
                    + SERIES_COLUMN_ON_SALE + "= 1";
            Cursor c = db.query(TBL_NAME_BRANDS + "," + TBL_NAME_SERIES, ALL_COLUMNS, selection, null, null, null,
                    BRANDS_COLUMN_IS_IMPORTED + " ASC ," + BRANDS_COLUMN_PINYIN + " ASC ," + SERIES_COLUMN_MIN_PRICE
                            + " ASC");
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        CarSeriesTypeBean carSeriesBean = new CarSeriesTypeBean();

                        carSeriesBean.setId("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_ID)));
                        carSeriesBean.setBrand_id("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_BRAND_ID)));
                        carSeriesBean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
                        carSeriesBean.setLogo(c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO)));
                        // Prices become text through concatenation with a double, so 12.5 gives
                        // "12.5" and 10 gives "10.0". The search methods instead format prices
                        // with Util.formatNumber.
                        carSeriesBean.setMin_price("" + c.getDouble(c.getColumnIndex(SERIES_COLUMN_MIN_PRICE)));
                        carSeriesBean.setMax_price("" + c.getDouble(c.getColumnIndex(SERIES_COLUMN_MAX_PRICE)));

                        carSeries.add(carSeriesBean);
                    } while (c.moveToNext());

                }
                c.close();
            }

        }

        return carSeries;
    }

    /**
     * 根据品牌或者车系名称模糊查询
     * 
     * @param selection
     * @return
     */
    public List<QueryCarSeriesBean> queryCarSeries(String selection) {
        // Runs a substring search. The term is wrapped as %term% and bound twice, matching the
        // series name or the brand name, with brand and series both on sale. Binding keeps the
        // term out of the SQL text, though % or _ inside it still act as LIKE wildcards.
        List<QueryCarSeriesBean> list = new ArrayList<QueryCarSeriesBean>();

        SQLiteDatabase db = getReadableDatabase();

        // 直接查车系表,若查不到数据,再去查车型表
        String querySql = "select b.id,a.name brand_name,b.name name " + ",b.min_price,b.max_price,b.logo logo "
                + "from brands a, series b " + "where (b.name like ? " + "or a.name like ?) "
                + "and a.id = b.brand_id " + "and a.on_sale=1 " + "and b.on_sale=1";
        Cursor c = db.rawQuery(querySql, new String[] { "%" + selection + "%", "%" + selection + "%" });
        if (c != null && c.moveToFirst()) {
            do {
                QueryCarSeriesBean bean = new QueryCarSeriesBean();
                bean.setId("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_ID)));
                bean.setBrand_name(c.getString(c.getColumnIndex("brand_name")));
                bean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
                bean.setMax_price("" + Util.formatNumber(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MAX_PRICE)), 2, 2));
                bean.setMin_price("" + Util.formatNumber(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MIN_PRICE)), 2, 2));
                bean.setLogo(c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO)));
                list.add(bean);

            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        // An empty result triggers a search on model names, and that list replaces this one. A
        // term found only in a model name therefore still returns its series.
        if (list == null || list.isEmpty()) {
            list = queryCarSeriesByModelSelection(selection);
        }
        return list;
    }

    /**
     * 查询车系时,若车系表未查询到信息,查车型表确认是否有车型通过了上架审核
     * 
     * @param selection
     * @return
     */
    public List<QueryCarSeriesBean> queryCarSeriesByModelSelection(String selection) {
        // Finds series that have at least one on-sale model whose name contains the term, within
        // on-sale brands and series. Grouping by b.id returns each series once even when several
        // of its models match.
        List<QueryCarSeriesBean> list = new ArrayList<QueryCarSeriesBean>();

        SQLiteDatabase db = getReadableDatabase();
        String querySql = "select b.id,a.name brand_name,b.name name "
                + ",b.min_price,b.max_price,b.logo logo "
                + "from brands a, series b, models c "
                + "where c.name like ? "
                + "and a.id = b.brand_id "
                + "and b.id=c.series_id "
                + "and a.on_sale=1 "
                + "and b.on_sale=1 "
                + "and c.on_sale=1 " + "group by b.id";
        Cursor c = db.rawQuery(querySql, new String[] { "%" + selection + "%" });
        if (c != null && c.moveToFirst()) {
            do {
                QueryCarSeriesBean bean = new QueryCarSeriesBean();
                bean.setId("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_ID)));
                bean.setBrand_name(c.getString(c.getColumnIndex("brand_name")));
                bean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
                bean.setMax_price("" + Util.formatNumber(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MAX_PRICE)), 2, 2));
                bean.setMin_price("" + Util.formatNumber(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MIN_PRICE)), 2, 2));
                bean.setLogo(c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO)));
                list.add(bean);

            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    /**
     * 查询车系--通过车系id
     * 
     * @param id
     * @return
     */
    public QueryCarSeriesBean queryCarSeriesById(String id) {
        // Returns null when the id has no series row, or when the series or its brand is not on
        // sale. Otherwise it maps the first row, formatting prices as in the search methods.
        QueryCarSeriesBean bean = null;
        SQLiteDatabase db = getReadableDatabase();
        String querySql = "select b.id,a.name brand_name,b.name name "
                + ",b.min_price,b.max_price,b.logo logo " + "from brands a, series b " + "where b.id = ? "
                + "and a.id = b.brand_id " + "and a.on_sale=1 " + "and b.on_sale=1";
        Cursor c = db.rawQuery(querySql, new String[] { id });
        if (c != null) {
            if (c.moveToFirst()) {
                bean = new QueryCarSeriesBean();
                bean.setId("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_ID)));
                bean.setBrand_name(c.getString(c.getColumnIndex("brand_name")));
                bean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
                bean.setMax_price("" + Util.formatNumber(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MAX_PRICE)), 2, 2));
                bean.setMin_price("" + Util.formatNumber(c.getDouble(c.getColumnIndex(SERIES_COLUMN_MIN_PRICE)), 2, 2));
                bean.setLogo(c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO)));
            }
            c.close();
        }

        return bean;
    }

    /**
     * 根据车型Id查询车型
     * 
     * @param modelId
     * @return
     */
    public CarModelsBean getCarModelById(String modelId) {
        // Loads one model by id regardless of on_sale and returns null when no row matches.
        // getModel does the same but returns an empty bean instead of null.
        CarModelsBean bean = null;
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.query(TBL_NAME_MODELS, MODELS_COLUMNS, "id=" + modelId, null, null, null, null);

        if (c.moveToFirst()) {
            bean = new CarModelsBean();
            bean.setId("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_ID)));
            bean.setBrand_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID)));
            bean.setSeries_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
            bean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
            bean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
            bean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
            bean.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
            bean.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
            bean.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
            bean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
            bean.setSpeed(c.getString(c.getColumnIndex(MODELS_COLUMN_SPEED)));
            bean.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
            bean.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
            bean.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
            bean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
            bean.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
            bean.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
            bean.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
            bean.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
            bean.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
            bean.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
            bean.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
            bean.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
            bean.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
            bean.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
            bean.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
            bean.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));
        }
        c.close();

        return bean;
    }

    /**
     * 根据车型Id查询车型
     * 
     * @param ids
     * @return
     */
    public List<ContrastCarBean> getModelsByIds(String ids) {

        // ids is a comma-separated list placed into an IN clause, for example "3,1,2". Rows are
        // joined to their series, keyed by model id, then emitted in the order of ids, so the
        // result follows the caller's order rather than the database's. Ids without a row are
        // dropped, and an id listed twice yields the same bean twice.
        List<ContrastCarBean> list = new ArrayList<ContrastCarBean>();

        Map<String, ContrastCarBean> map = null;
        SQLiteDatabase db = getReadableDatabase();
        // Columns are read by position: 0 model id, 1 model name, 2 price, 3 year, 4 series logo,
        // 5 series name, 6 series id. The two tables both have name and id columns, so these
        // cannot be looked up by name. Any change to the select list must change the indexes
        // below.
        Cursor c = db.rawQuery("select m.id, m.name ,m.price ,m.year,s.logo, s.name,s.id from models m ,series s "
                + "where m.id in ( " + ids + " ) and " + "m." + MODELS_COLUMN_SERIES_ID + " = s." + SERIES_COLUMN_ID,
                null);

        if (c != null) {
            // Beans whose model id appears in the application's selected-model list are marked
            // checked, so the returned list carries the current selection.
            ContrastModelData contrastModelData = ((SosocarApplication) myContext.getApplicationContext())
                    .getContrastModelData();
            List<String> selectedModelIdList = contrastModelData.getSelectedModelIdList();

            map = new HashMap<String, ContrastCarBean>();
            if (c.moveToFirst()) {
                do {
                    ContrastCarBean bean = new ContrastCarBean();
                    bean.setModelsId(c.getString(0));
                    bean.setModelsName(c.getString(1));
                    bean.setPrice(c.getDouble(2));
                    bean.setYear(c.getString(3));
                    bean.setLogo(c.getString(4));
                    bean.setSeriesName(c.getString(5));
                    bean.setSeriesId(c.getString(6));

                    if (selectedModelIdList.contains(bean.getModelsId())) {
                        bean.setChecked(true);
                    }
                    map.put(bean.getModelsId(), bean);
                } while (c.moveToNext());
            }
            c.close();
        }
        if (map != null && !map.isEmpty()) {
            // StringUtils.split drops empty tokens, so "1,,2" gives 1 and 2. Tokens are not
            // trimmed, so "1, 2" yields " 2", which matches no key and is dropped.
            String[] strIds = StringUtils.split(ids, ",");
            for (String id : strIds) {
                if (map.containsKey(id)) {
                    list.add(map.get(id));
                }
            }
        }

        return list;
    }

    /**
     * 根据车系Id查询车系中的最新车型
     * 
     * @param seriesId
     * @return
     */
    public CarModelsBean getTheNewestCarModel(String seriesId) {
        // Sorts the series' models by year descending then price ascending and takes the first
        // row, giving the cheapest model of the latest year; on_sale is not checked. With no model
        // the bean comes back empty, never null.
        CarModelsBean bean = new CarModelsBean();
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.query(TBL_NAME_MODELS, MODELS_COLUMNS, "series_id=" + seriesId, null, null, null, MODELS_COLUMN_YEAR
                + " DESC ," + MODELS_COLUMN_PRICE + " ASC");

        if (c.moveToFirst()) {
            bean.setId("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_ID)));
            bean.setBrand_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID)));
            bean.setSeries_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
            bean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
            bean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
            bean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
            bean.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
            bean.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
            bean.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
            bean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
            // Speed is read as text here. getModels, getModelsE, getModel and requirementModels
            // read it as an integer and then convert it.
            bean.setSpeed(c.getString(c.getColumnIndex(MODELS_COLUMN_SPEED)));
            bean.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
            bean.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
            bean.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
            bean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
            bean.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
            bean.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
            bean.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
            bean.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
            bean.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
            bean.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
            bean.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
            bean.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
            bean.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
            bean.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
            bean.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
            bean.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));
        }
        c.close();

        return bean;
    }

    /**
     * 查询车型
     * 
     * @param seriesId
     * @return
     */
    public List<CarModelsBean> getModels(String seriesId) {
        // Returns the on-sale models of one series, ordered by engine ascending, year descending
        // and price ascending. Each row becomes a CarModelsTypeBean, stored in a list typed as
        // CarModelsBean.
        List<CarModelsBean> list = new ArrayList<CarModelsBean>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.query(TBL_NAME_MODELS, MODELS_COLUMNS, MODELS_COLUMN_SERIES_ID + "=" + seriesId + " AND "
                + MODELS_COLUMN_ON_SALE + "= 1", null, null, null, MODELS_COLUMN_ENGINE + " ASC," + MODELS_COLUMN_YEAR
                + " DESC," + MODELS_COLUMN_PRICE + " ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    CarModelsTypeBean bean = new CarModelsTypeBean();
                    bean.setId("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_ID)));
                    bean.setBrand_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID)));
                    bean.setSeries_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
                    bean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
                    bean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
                    bean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
                    bean.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
                    bean.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
                    bean.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
                    bean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
                    // Speed is read as an integer and concatenated, giving text such as "6".
                    bean.setSpeed("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SPEED)));
                    bean.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
                    bean.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
                    bean.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
                    bean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
                    bean.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
                    bean.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
                    bean.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
                    bean.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
                    bean.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
                    bean.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
                    bean.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
                    bean.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
                    bean.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
                    bean.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
                    bean.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
                    bean.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));

                    list.add(bean);
                } while (c.moveToNext());
            }
            c.close();
        }

        return list;
    }

    /**
     * 查询车型
     * 
     * @param seriesId
     * @param emission
     *            1-取国VI排放的车型, 其他值-取全部车型
     * @return
     */
    public List<CarModelsBean> getModelsE(String seriesId, int emission) {
        // Behaves like getModels, except emission 1 adds a filter that keeps models whose emission
        // text contains 国VI; any other value behaves exactly like getModels. The two branches
        // build the whole WHERE text separately, so a change to the base condition must be made in
        // both.
        List<CarModelsBean> list = new ArrayList<CarModelsBean>();
        SQLiteDatabase db = getReadableDatabase();

        String whereString = MODELS_COLUMN_SERIES_ID + "=" + seriesId + " AND " + MODELS_COLUMN_ON_SALE + "= 1";
        if (emission == 1)
            whereString = MODELS_COLUMN_SERIES_ID + "=" + seriesId + " AND " + MODELS_COLUMN_ON_SALE + "=1" + " AND "
                    + MODELS_COLUMN_EMISSION + " like '%国VI%'";

        Cursor c = db.query(TBL_NAME_MODELS, MODELS_COLUMNS, whereString, null, null, null, MODELS_COLUMN_ENGINE
                + " ASC," + MODELS_COLUMN_YEAR + " DESC," + MODELS_COLUMN_PRICE + " ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    CarModelsTypeBean bean = new CarModelsTypeBean();
                    bean.setId("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_ID)));
                    bean.setBrand_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID)));
                    bean.setSeries_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
                    bean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
                    bean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
                    bean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
                    bean.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
                    bean.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
                    bean.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
                    bean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
                    bean.setSpeed("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SPEED)));
                    bean.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
                    bean.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
                    bean.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
                    bean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
                    bean.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
                    bean.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
                    bean.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
                    bean.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
                    bean.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
                    bean.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
                    bean.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
                    bean.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
                    bean.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
                    bean.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
                    bean.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
                    bean.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));

                    list.add(bean);
                } while (c.moveToNext());
            }
            c.close();
        }

        return list;
    }

    /**
     * 查询车型
     * 
     * @param modelId
     * @return
     */
    public CarModelsBean getModel(String modelId) {
        // Loads a model by id into a new bean, with no on_sale check. Unlike getCarModelById it
        // never returns null; the bean is empty when the id has no row.
        CarModelsBean bean = new CarModelsBean();
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.query(TBL_NAME_MODELS, MODELS_COLUMNS, MODELS_COLUMN_ID + "=" + modelId, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {

                bean.setId("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_ID)));
                bean.setBrand_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID)));
                bean.setSeries_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
                bean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
                bean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
                bean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
                bean.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
                bean.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
                bean.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
                bean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
                bean.setSpeed("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SPEED)));
                bean.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
                bean.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
                bean.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
                bean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
                bean.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
                bean.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
                bean.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
                bean.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
                bean.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
                bean.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
                bean.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
                bean.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
                bean.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
                bean.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
                bean.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
                bean.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));
            }
            c.close();
        }

        return bean;
    }

    /**
     * 高级搜索查询车型
     * 
     * @param sqlString
     *            查询条件
     * @return
     */
    public List<CarModelsBean> requirementModels(String sqlString) {
        // Uses sqlString unchanged as the WHERE clause, and null selects every model. No on_sale
        // filter is added, so any such condition must be in sqlString.
        List<CarModelsBean> list = new ArrayList<CarModelsBean>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        c = db.query(TBL_NAME_MODELS, MODELS_COLUMNS, sqlString, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    CarModelsBean bean = new CarModelsBean();
                    bean.setId("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_ID)));
                    bean.setBrand_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID)));
                    bean.setSeries_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
                    bean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
                    bean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
                    bean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
                    bean.setCountry(c.getInt(c.getColumnIndex(MODELS_COLUMN_COUNTRY)));
                    bean.setFuel(c.getString(c.getColumnIndex(MODELS_COLUMN_FUEL)));
                    bean.setLevel(c.getString(c.getColumnIndex(MODELS_COLUMN_LEVEL)));
                    bean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));
                    bean.setSpeed("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SPEED)));
                    bean.setSeats(c.getInt(c.getColumnIndex(MODELS_COLUMN_SEATS)));
                    bean.setVolume(c.getDouble(c.getColumnIndex(MODELS_COLUMN_VOLUME)));
                    bean.setEngine(c.getString(c.getColumnIndex(MODELS_COLUMN_ENGINE)));
                    bean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
                    bean.setChirld_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_CHIRLD_SEAT)));
                    bean.setPressure_test(c.getInt(c.getColumnIndex(MODELS_COLUMN_PRESSURE_TEST)));
                    bean.setKeyless_start(c.getInt(c.getColumnIndex(MODELS_COLUMN_KEYLESS_START)));
                    bean.setGps(c.getInt(c.getColumnIndex(MODELS_COLUMN_GPS)));
                    bean.setEsp(c.getInt(c.getColumnIndex(MODELS_COLUMN_ESP)));
                    bean.setUpslope_auxiliary(c.getInt(c.getColumnIndex(MODELS_COLUMN_UPSLOPE_AUXILIARY)));
                    bean.setVista_sunroof(c.getInt(c.getColumnIndex(MODELS_COLUMN_VISTA_SUNROOF)));
                    bean.setDaytime_driving_lights(c.getInt(c.getColumnIndex(MODELS_COLUMN_DAYTIME_DRIVING_LIGHTS)));
                    bean.setCruise_control(c.getInt(c.getColumnIndex(MODELS_COLUMN_CRUISE_CONTROL)));
                    bean.setParking_assist(c.getInt(c.getColumnIndex(MODELS_COLUMN_PARKING_ASSIST)));
                    bean.setLeather_seat(c.getInt(c.getColumnIndex(MODELS_COLUMN_LEATHER_SEAT)));
                    bean.setAuto_air(c.getInt(c.getColumnIndex(MODELS_COLUMN_AUTO_AIR)));

                    list.add(bean);
                } while (c.moveToNext());
            }
            c.close();
        }

        return list;
    }

    /**
     * 高级搜索, 统计与条件匹配的车型数
     * 
     * @param sqlString
     *            查询条件
     * @return
     */
    public int requirementModelsCount(String sqlString) {
        // Counts matching models under the same clause rules as requirementModels, so the two
        // agree when given the same text.
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        c = db.query(TBL_NAME_MODELS, ALL_COLUMNS_COUNT, sqlString, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }

        return count;
    }

    /**
     * 高级搜索，计算符合条件的车系数
     * 
     * @param sqlString
     *            查询条件
     * @return
     */
    public int requirementSeriesCount(String sqlString) {
        // Counts distinct series among on-sale models, appending sqlString with AND when it is not
        // blank. For example, "price < 20" gives WHERE on_sale = 1 AND price < 20. An OR inside
        // sqlString binds more loosely than this AND, so such a clause needs its own parentheses.
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        String sql = "SELECT COUNT(DISTINCT " + MODELS_COLUMN_SERIES_ID + ") FROM " + TBL_NAME_MODELS + " WHERE "
                + MODELS_COLUMN_ON_SALE + " = 1";
        if (StringUtils.isNotBlank(sqlString)) {
            sql += " AND " + sqlString;
        }

        c = db.rawQuery(sql, null);
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }

        return count;
    }

    /**
     * 高级搜索查询车型
     * 
     * @param sqlString
     *            查询条件
     * @return
     */
    public ArrayList<RequirementResultModelsBean> getRequirementResultModels(String sqlString, int limit, int offset) {
        // Builds one page of advanced-search results in three steps: the distinct series ids of
        // matching on-sale models, then each series row, then that series' matching on-sale
        // models. sqlString must be a non-empty condition because it is joined with AND.
        ArrayList<RequirementResultModelsBean> data = new ArrayList<RequirementResultModelsBean>();
        ArrayList<Integer> seriesIDs = new ArrayList<Integer>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        // 根据limit和offset 获取seriesID
        // 查询时，非展示信息均要加上on_sale = 1，所以，此处也要加上on_sale ＝ 1
        c = db.query(true, TBL_NAME_MODELS, new String[] { MODELS_COLUMN_SERIES_ID }, sqlString + " AND "
                + MODELS_COLUMN_ON_SALE + " = 1", null, null, null, null, String.valueOf(offset + "," + limit));
        // The limit text is "offset,limit", which SQLite reads as skip offset rows, then take
        // limit rows. Offset 20 and limit 10 give "20,10", the 21st to 30th distinct ids.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    seriesIDs.add(c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
                } while (c.moveToNext());
            }
            c.close();
        }

        // --------------------------------
        // 根据上面得到的seriesIDs，获取相关结果车系信息
        for (int i = 0; i < seriesIDs.size(); i++) {
            // A series that is not on sale yields no row and is left out, so a page can hold fewer
            // entries than the ids fetched.
            c = db.query(TBL_NAME_SERIES, ALL_COLUMNS, SERIES_COLUMN_ID + " = " + String.valueOf(seriesIDs.get(i))
                    + " AND " + SERIES_COLUMN_ON_SALE + " = 1", null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    RequirementResultModelsBean resultBean = new RequirementResultModelsBean();
                    CarSeriesBean carSeriesBean = new CarSeriesBean();
                    carSeriesBean.setId("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_ID)));
                    carSeriesBean.setBrand_id("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_BRAND_ID)));
                    carSeriesBean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
                    carSeriesBean.setLogo(c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO)));

                    resultBean.setCarSeriesBean(carSeriesBean);
                    data.add(resultBean);
                }
                c.close();
            }
        }

        // -----------------------------------
        // 根据seriesID和条件查询语句，获取车型列表, 在每个series上获取车型
        for (int i = 0; i < data.size(); i++) {
            RequirementResultModelsBean resultBean = data.get(i);
            ArrayList<CarModelsBean> list = new ArrayList<CarModelsBean>();
            // sqlString is parenthesized here, so an OR inside it stays within the condition.
            // Models come newest year first, then cheapest.
            c = db.query(TBL_NAME_MODELS, ALL_COLUMNS, MODELS_COLUMN_SERIES_ID + " = "
                    + resultBean.getCarSeriesBean().getId() + " AND (" + sqlString + ") AND " + MODELS_COLUMN_ON_SALE
                    + " = 1", null, null, null, MODELS_COLUMN_YEAR + " DESC," + MODELS_COLUMN_PRICE + " ASC");
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Only id, brand, series, year, name, price, speed, drive way and
                        // transmission are filled; the other fields keep the bean's defaults.
                        CarModelsBean carModelsBean = new CarModelsBean();

                        carModelsBean.setId("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_ID)));
                        carModelsBean.setBrand_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_BRAND_ID)));
                        carModelsBean.setSeries_id("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
                        carModelsBean.setYear(c.getString(c.getColumnIndex(MODELS_COLUMN_YEAR)));
                        carModelsBean.setName(c.getString(c.getColumnIndex(MODELS_COLUMN_NAME)));
                        carModelsBean.setPrice(c.getDouble(c.getColumnIndex(MODELS_COLUMN_PRICE)));
                        carModelsBean.setSpeed("" + c.getInt(c.getColumnIndex(MODELS_COLUMN_SPEED)));
                        carModelsBean.setDrive_way(c.getString(c.getColumnIndex(MODELS_COLUMN_DRIVE_WAY)));
                        carModelsBean.setTransmission(c.getString(c.getColumnIndex(MODELS_COLUMN_TRANSMISSION)));

                        list.add(carModelsBean);
                    } while (c.moveToNext());
                    // setCarModelsBeans runs only when at least one model row was read; otherwise
                    // the bean's model list is never set here.
                    resultBean.setCarModelsBeans(list);
                }
                c.close();
            }

        }

        return data;
    }

    /**
     * 高级搜索查询车系
     * 
     * @param sqlString
     *            查询条件
     * @return
     */
    public ArrayList<CarSeriesBean> getRequirementResultSeries(String sqlString, int limit, int offset) {
        // score小为比较靠前
        // 查询时，非展示信息均要加上on_sale = 1，所以，此处也要加上on_sale ＝ 1
        String orderRule = "case " + "b." + BRANDS_COLUMN_ANCESTRY + " when '568' then 1 when '567' then 2 "
                + "when '566' then 3 when '565' then 4 when '582' then 5 "
                + "when '581' then 6 when '584' then 7 when '574' then 8 "
                + "when '663' then 9 when '587' then 10 when '577' then 11 "
                + "when '571' then 12 when '569' then 13 when '572' then 14 "
                + "when '578' then 15 when '589' then 16 when '590' then 17 "
                + "when '693' then 18 when '586' then 19 when '657' then 20 "
                + "when '591' then 21 when '593' then 22 when '602' then 23 "
                + "when '606' then 24 when '580' then 25 when '630' then 26 "
                + "when '628' then 27 when '633' then 28 when '636' then 29 "
                + "when '573' then 30 when '624' then 31 when '620' then 32 "
                + "when '611' then 33 when '612' then 34 when '623' then 35 "
                + "when '632' then 36 when '631' then 37 else 38 end";

        // The CASE expression ranks each series by its brand's ancestry. Every listed ancestry id
        // has a fixed rank from 1 to 37 and any other value gets 38, with lower ranks first. Ties
        // are ordered by brand pinyin descending. Rows are grouped by series id so each series
        // appears once, then paged with "offset,limit" as in getRequirementResultModels.
        ArrayList<CarSeriesBean> data = new ArrayList<CarSeriesBean>();
        ArrayList<Integer> seriesIDs = new ArrayList<Integer>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        // The two LEFT JOINs carry no ON clause; the join conditions sit in the WHERE text with
        // on_sale and sqlString. sqlString must therefore be non-empty, and it can refer to the
        // aliases a, b and c.
        c = db.query(true, TBL_NAME_MODELS + " as a" + " LEFT JOIN " + TBL_NAME_BRANDS + " as b" + " LEFT JOIN "
                + TBL_NAME_SERIES + " as c", new String[] { "a." + MODELS_COLUMN_SERIES_ID,
                "a." + MODELS_COLUMN_BRAND_ID, "b." + BRANDS_COLUMN_ANCESTRY, "b." + BRANDS_COLUMN_ID,
                "c." + SERIES_COLUMN_NAME, "c." + SERIES_COLUMN_ID }, "a." + MODELS_COLUMN_BRAND_ID + " = "
                + "b." + BRANDS_COLUMN_ID + " AND " + "c." + SERIES_COLUMN_ID + " = " + "a." + MODELS_COLUMN_SERIES_ID
                + " AND " + "a." + MODELS_COLUMN_ON_SALE + " = 1 AND " + sqlString, null, "a."
                + MODELS_COLUMN_SERIES_ID, null, orderRule + ", b." + BRANDS_COLUMN_PINYIN + " DESC", String
                .valueOf(offset + "," + limit));

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // The result column for a.series_id is named series_id, so it is found by the
                    // bare column name.
                    seriesIDs.add(c.getInt(c.getColumnIndex(MODELS_COLUMN_SERIES_ID)));
                } while (c.moveToNext());
            }
            c.close();
        }

        // --------------------------------
        for (int i = 0; i < seriesIDs.size(); i++) {
            // Series rows are loaded in ranked order, and an off-sale series is dropped, so a page
            // may be shorter than limit.
            c = db.query(TBL_NAME_SERIES, ALL_COLUMNS, SERIES_COLUMN_ID + " = " + String.valueOf(seriesIDs.get(i))
                    + " AND " + SERIES_COLUMN_ON_SALE + " = 1", null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    CarSeriesBean carSeriesBean = new CarSeriesBean();
                    carSeriesBean.setId("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_ID)));
                    carSeriesBean.setBrand_id("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_BRAND_ID)));
                    carSeriesBean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
                    carSeriesBean.setLogo(c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO)));
                    // Prices are read as text here, while getSeries and getSeriesById convert a
                    // double.
                    carSeriesBean.setMin_price(c.getString(c.getColumnIndex(SERIES_COLUMN_MIN_PRICE)));
                    carSeriesBean.setMax_price(c.getString(c.getColumnIndex(SERIES_COLUMN_MAX_PRICE)));

                    data.add(carSeriesBean);
                }
                c.close();
            }

        }

        return data;
    }

    public CarSeriesBean getSeriesById(String series_id) {
        // Loads a series by id with no on_sale check and returns an empty bean when no row
        // matches. The logo is concatenated with "", so a NULL logo becomes the text "null".
        CarSeriesBean bean = new CarSeriesBean();
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.query(TBL_NAME_SERIES, SERIES_COLUMNS, SERIES_COLUMN_ID + "=" + series_id, null, null, null, null);
        if (c.moveToFirst()) {
            bean.setId("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_ID)));
            bean.setBrand_id("" + c.getInt(c.getColumnIndex(SERIES_COLUMN_BRAND_ID)));
            bean.setLogo("" + c.getString(c.getColumnIndex(SERIES_COLUMN_LOGO)));
            bean.setName(c.getString(c.getColumnIndex(SERIES_COLUMN_NAME)));
            bean.setMax_price("" + c.getDouble(c.getColumnIndex(SERIES_COLUMN_MAX_PRICE)));
            bean.setMin_price("" + c.getDouble(c.getColumnIndex(SERIES_COLUMN_MIN_PRICE)));
        }
        c.close();

        return bean;
    }

    /**
     * 查询数据库的版本信息
     * 
     * @return
     */
    public String getDbVersion() {
        // Reads the version column of the first db_versions row. "1.0" is returned when the table
        // is empty or the query throws, for example when the table is missing. The finally block
        // closes the cursor on both paths.
        String version = "1.0";
        Cursor c = null;
        try {

            SQLiteDatabase db = getReadableDatabase();

            String table = "db_versions";
            String[] columns = new String[] { "version" };
            c = db.query(table, columns, null, null, null, null, null);

            if (c.moveToFirst()) {
                version = c.getString(c.getColumnIndex("version"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return version;
    }

    public String getDbMD5() {
        // Hashes the same file path that the helper opens and the update routines overwrite, so
        // the value changes after a successful update.
        return Util.getFileMD5(new File(getDBDir(myContext) + DBFileName));
    }

    /**
     * 查询省级信息
     * 
     * @return
     */
    public List<CityBean> getProvinces() {
        // Returns the regions whose ancestry is exactly '1', ordered by letter then sort, with no
        // depth or capital filter.
        List<CityBean> cities = new ArrayList<CityBean>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(TBL_NAME_REGIONS, ALL_COLUMNS, REGIONS_COLUMN_ANCESTRY + "='1'", null, null, null,
                REGIONS_COLUMN_LETTER + " ASC," + REGIONS_COLUMN_SORT + " ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    CityBean cityBean = new CityBean();
                    cityBean.setId(c.getInt(c.getColumnIndex(REGIONS_COLUMN_ID)));
                    cityBean.setName(c.getString(c.getColumnIndex(REGIONS_COLUMN_NAME)));
                    cityBean.setCode(c.getString(c.getColumnIndex(REGIONS_COLUMN_CODE)));
                    cityBean.setAncetry(c.getString(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY)));
                    cityBean.setAncetry_depth(c.getInt(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY_DEPTH)));
                    cityBean.setLetter(c.getString(c.getColumnIndex(REGIONS_COLUMN_LETTER)));
                    cityBean.setIs_capital(c.getInt(c.getColumnIndex(REGIONS_COLUMN_IS_CAPITAL)));
                    cities.add(cityBean);
                } while (c.moveToNext());
            }
            c.close();
        }

        return cities;
    }

    /**
     * 根据省id查询城市信息
     * 
     * @param proID
     * @return
     */
    public List<CityBean> getCityByProvince(String proID) {
        List<CityBean> cities = new ArrayList<CityBean>();

        SQLiteDatabase db = getReadableDatabase();
        // LIKE '%/' plus proID matches ancestry values ending in a slash followed by that id. With
        // proID 12, "1/12" matches, but "1/112" and "1/12/5" do not. Results are ordered by code
        // then sort.
        Cursor c = db.query(TBL_NAME_REGIONS, ALL_COLUMNS, REGIONS_COLUMN_ANCESTRY + " like '%/" + proID + "'", null,
                null, null, REGIONS_COLUMN_CODE + " ASC," + REGIONS_COLUMN_SORT + " ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    CityBean cityBean = new CityBean();
                    cityBean.setId(c.getInt(c.getColumnIndex(REGIONS_COLUMN_ID)));
                    cityBean.setName(c.getString(c.getColumnIndex(REGIONS_COLUMN_NAME)));
                    cityBean.setCode(c.getString(c.getColumnIndex(REGIONS_COLUMN_CODE)));
                    cityBean.setAncetry(c.getString(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY)));
                    cityBean.setAncetry_depth(c.getInt(c.getColumnIndex(REGIONS_COLUMN_ANCESTRY_DEPTH)));
                    cityBean.setLetter(c.getString(c.getColumnIndex(REGIONS_COLUMN_LETTER)));
                    cityBean.setIs_capital(c.getInt(c.getColumnIndex(REGIONS_COLUMN_IS_CAPITAL)));
                    cities.add(cityBean);
                } while (c.moveToNext());
            }
            c.close();
        }

        return cities;
    }

}
