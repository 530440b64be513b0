/*
 * Holds process-wide state for the app as its Application subclass. onCreate sets up partner
 * services, a notification channel on Android O and later, and a local broadcast manager. It
 * starts a one-shot location request and installs the Weibo SDK, both only once the home agreement
 * dialog has been shown. City values are loaded lazily from SharedPreferencesManager, and the
 * sales, dealer and my-car cities fall back to getCity(). The image loader, location manager and
 * video cache proxy are created on first use. clearGlobalVariable resets session state, push
 * counters, notifications and serialized files.
 */
package cn.com.nordedor.autoexpert;

import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.LoginBean;
import cn.com.nordedor.autoexpert.data.ContrastModelData;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerKeys;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.push.PushDataManager;
import cn.com.nordedor.autoexpert.push.PushUtil;
import cn.com.nordedor.autoexpert.sharedpreferences.SharePreferenceUtil;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.danikula.videocache.HttpProxyCacheServer;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SosocarApplication extends MultiDexApplication {
    /**
     * Relative folder names under getAppDefaultCacheDir(). For example, the image path becomes
     * "<external cache>/Pictures/".
     */
    public static final String imgCacheDir = Environment.DIRECTORY_PICTURES + File.separator;
    public static final String videoCacheDir = Environment.DIRECTORY_MOVIES + File.separator;
    public static final String downloadCacheDir = Environment.DIRECTORY_DOWNLOADS + File.separator;
    public static final String logCacheDir = "log" + File.separator;
    public static final String BROADCAST_SUBSCRIBE_LIST_CHANGE_BORADCAST = "broadcast_subscribe_list_change_boradcast";
    public ContrastModelData contrastModelData;
    LocalBroadcastManager lbm;
    /**
     * Read only through getAs_db_version(); nothing here changes it.
     */
    private double as_db_version = 1389;

    /**
     * Nothing here sets this, so isShowGuide() returns false.
     */
    private boolean showGuide = false;
    private Intent loginBeforeIntent = null;
    private String salt = "YOUR_SALT";
    private String rettype = "json";

    @Override
    public void onCreate() {
        super.onCreate();

        // Partner services are set up first, before the startup log line and any other setup.
        PartnerManager.getInstance().initCrashReport(this);
        PartnerManager.getInstance().initPush(this);
        PartnerManager.getInstance().initTingyun(this);

        FileUtil.saveLog("autoexpertAPP:嗖嗖买车启动");

        // Kept in a field so that getNm() and clearGlobalVariable() can use it later.
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // update for Android 8 Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PushUtil.createChannel(this, nm);
        }

        lbm = LocalBroadcastManager.getInstance(this);

        startRequestLocation();

        Util.getOverflowMenu(this);
        ABUtil.init(this);


        // The Weibo SDK is installed only after the home agreement dialog has been shown. The same
        // check gates startRequestLocation().
        if (SharedPreferencesManager.getInstance().isHomeAgreementDialogShowed(this)) {
            WbSdk.install(this, new AuthInfo(this, PartnerKeys.WEIBO_APP_KAY, PartnerKeys.WEIBO_REDIRECT_URL, PartnerKeys.WEIBO_SCOPE));
        }

        Debuger.enable();

    }

    NotificationManager nm;


    // 获得app默认缓存目录
    public String getAppDefaultCacheDir() {

        // Every getAppDefaultCache*Path() builds on this path, which ends with a separator so that
        // sub-folder names can be appended directly.
        return this.getExternalCacheDir().toString() + File.separator;
    }

    public String getAppDefaultCacheImagePath() {
        return getAppDefaultCacheDir() + imgCacheDir;
    }

    public String getAppDefaultCacheVideoPath() {
        return getAppDefaultCacheDir() + videoCacheDir;
    }

    public String getAppDefaultCacheDownloadPath() {
        return getAppDefaultCacheDir() + downloadCacheDir;
    }

    public String getAppDefaultCacheLogPath() {
        return getAppDefaultCacheDir() + logCacheDir;
    }

    public NotificationManager getNm() {
        return nm;
    }

    public LocalBroadcastManager getLbm() {
        return lbm;
    }

    public boolean isbImgLoaderLock() {
        return bImgLoaderLock;
    }

    public void setbImgLoaderLock(boolean bImgLoaderLock) {
        this.bImgLoaderLock = bImgLoaderLock;
    }

    public AsyncImageLoader getAsyncImageLoader() {
        // Created once and then reused. clearGlobalVariable() sets it to null, so the next call
        // builds a new loader.
        if (asyncImageLoader == null) {
            asyncImageLoader = new AsyncImageLoader(this);
        }
        return asyncImageLoader;
    }


    private AsyncImageLoader asyncImageLoader = null;
    private boolean bImgLoaderLock = false;
    /**
     * Stays at 1 until a caller supplies the real value through setDensity.
     */
    private float density = 1;
    private int screenWidth;
    private int screenHeight;

    public void setDensity(float density) {
        this.density = density;
    }

    public float getDensity() {
        return density;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public File getSerFileDir() {

        return getApplicationContext().getFilesDir();
    }

    /**
     * Deletes every file in getFilesDir() whose name contains ".ser" anywhere, so "a.ser.bak" is
     * removed too. It then empties the discussion draft held in preferences.
     */
    public void delSerFile() {
        File[] files = this.getSerFileDir().listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains(".ser")) {
                    files[i].delete();
                }
            }
        }
        SharedPreferencesManager.getInstance().setDiscussionDraft(this, "");
    }

    /**
     * Matches by substring rather than by exact name, so every file whose name contains filename
     * is deleted.
     */
    public void delSerFile(String filename) {
        File[] files = this.getSerFileDir().listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains(filename)) {
                    files[i].delete();
                }
            }
        }
    }

    public File getImgCacheDir() {

        return new File(getAppDefaultCacheImagePath());
    }

    /**
     * Removes only the direct entries of the image cache folder and of the "picasso-cache" folder.
     * File.delete does not remove non-empty sub-folders. If a folder is missing, listFiles()
     * returns null and that folder is skipped.
     */
    public void delImgCacheDataFile() {
        File[] files = this.getImgCacheDir().listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }

        // 同时删除 picasso 的缓存文件
        File imgCacheDataPath = new File(getApplicationContext().getCacheDir(), "picasso-cache");
        File[] picasso_files = imgCacheDataPath.listFiles();
        if (picasso_files != null) {
            for (int i = 0; i < picasso_files.length; i++) {
                picasso_files[i].delete();
            }
        }

    }

    public File getVideoCacheDir() {

        return new File(getAppDefaultCacheVideoPath());
    }

    /**
     * Clears the same folder that getVideoCacheProxy() uses as its cache directory.
     */
    public void delVideoCacheDataFile() {
        File[] files = this.getVideoCacheDir().listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    private LocationManagerProxy locationManager;


    public LocationManagerProxy getLocationManager() {
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);
        }
        return locationManager;
    }

    /**
     * Unregisters the listener and destroys the proxy. The field is then set to null, so a later
     * startRequestLocation() or getLocationManager() obtains a fresh instance.
     */
    public void closeLocation() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(locationChangeListener);
            this.locationManager.destroy();
        }
        this.locationManager = null;
    }


    /**
     * Does nothing until the agreement dialog has been shown. The listener calls closeLocation()
     * after its first non-null fix, so each call yields at most one location update.
     */
    public void startRequestLocation() {
        if (SharedPreferencesManager.getInstance().isHomeAgreementDialogShowed(this)) {
            if (this.locationManager == null) {
                this.locationManager = LocationManagerProxy.getInstance(this);
            }
            locationManager.requestLocationData("lbs", -1, 10, locationChangeListener);
        }
    }

    private double longitude = 0;
    private double latitude = 0;
    private String city = "";
    private String sales_city = "";
    private String dealer_city = "";
    private String currentCity = "";
    private String myCarCity = "";
    private String client_secret = "YOUR_CLIENT_SECRET";
    private String umengChannel = "";

    /**
     * Of the callbacks, only the AMapLocation overload acts; the others are empty.
     */
    private AMapLocationListener locationChangeListener = new AMapLocationListener() {

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            FileUtil.saveLog("location:" + aMapLocation);
            if (aMapLocation != null) {
                setLatitude(aMapLocation.getLatitude());
                setLongitude(aMapLocation.getLongitude());

                // currentCity holds the located city. It is kept separate from the user-chosen
                // city returned by getCity().
                currentCity = aMapLocation.getCity();
                closeLocation();
            }
        }
    };

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }


    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    //根据城市名称获得城市ID
    public String getCity_id() {
        String city_id = "";
        DBHelper db = DBHelper.getInstance(this);
        List<CityBean> cityList = db.getCities();
        for (CityBean bean : cityList) {
            if (bean.getName().equals(getCity())) {
                city_id = bean.getId() + "";
                break;
            }
        }
        if (StringUtils.isEmpty(city_id)) {
            city_id = "2";
        }
        return city_id;
    }
    //根据城市名获得城市ID
    public String getCity_id(String city_name) {
        String city_id = "";
        DBHelper db = DBHelper.getInstance(this);
        List<CityBean> cityList = db.getCities();
        for (CityBean bean : cityList) {
            if (bean.getName().equals(city_name)) {
                city_id = bean.getId() + "";
                break;
            }
        }
        if (StringUtils.isEmpty(city_id)) {
            city_id = "2";
        }
        return city_id;
    }

    //根据城市名称获得区县代码
    public String getCity_code(String city) {
        String city_code = "";
        DBHelper db = DBHelper.getInstance(this);
        List<CityBean> cityList = db.getCities();
        for (CityBean bean : cityList) {
            if (bean.getName().equals(city)) {
                city_code = bean.getCode() + "";
                break;
            }
        }
        if (StringUtils.isEmpty(city_code)) {
            city_code = "110000";
        }
        return city_code;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    /**
     * Falls back first to the saved city and then to "北京". The mapped value is written back into
     * the field, so "苏州" becomes "苏州(市区)" on the first call and stays that way. A city stored
     * directly with setCity("苏州") is mapped on the next read.
     */
    public String getCity() {
        //若为空，则恢复上次退出时的城市
        if (StringUtils.isBlank(city)) {
            city = SharedPreferencesManager.getInstance().getCity(this);
        }


        if (StringUtils.isNotBlank(city)) {
            // 处理无锡、苏州，其下有市区
            if ("苏州".equals(city)) {
                city = "苏州(市区)";
            } else if ("无锡".equals(city)) {
                city = "无锡(市区)";
            }
        } else {
            city = "北京"; /// 默认为北京
        }
        return city;
    }

    /**
     * Updates both the field and the preferences, so the choice is restored by getCity() after the
     * field is blanked.
     */
    public void setCity(String city) {
        this.city = city;
        //保存用户选择的城市
        SharedPreferencesManager.getInstance().setCity(this, city);
    }

    public String getSalesCity() {
        //若为空，则恢复上次退出时的城市
        if (StringUtils.isBlank(sales_city)) {
            // When nothing is cached, the current getCity() result is passed to the preferences
            // lookup. getDealerCity and getMyCarCity use the same pattern.
            sales_city = SharedPreferencesManager.getInstance().getSalesCity(this, getCity());
        }
        return sales_city;
    }

    public void setSalesCity(String salesCity) {
        this.sales_city = salesCity;
        //保存用户选择的城市
        SharedPreferencesManager.getInstance().setSalesCity(this, salesCity);
    }

    public String getDealerCity() {
        //若为空，则恢复上次退出时的城市
        if (StringUtils.isBlank(dealer_city)) {
            dealer_city = SharedPreferencesManager.getInstance().getDealerCity(this, getCity());
        }
        return dealer_city;
    }

    public void setDealerCity(String dealer_city) {
        this.dealer_city = dealer_city;
        //保存用户选择的城市
        SharedPreferencesManager.getInstance().setDealerCity(this, dealer_city);
    }

    public String getMyCarCity() {
        //若为空，则恢复上次退出时的城市
        if (StringUtils.isBlank(myCarCity)) {
            myCarCity = SharedPreferencesManager.getInstance().getMyCarCity(this, getCity());
        }
        return myCarCity;
    }

    public void setMyCarCity(String myCarCity) {
        this.myCarCity = myCarCity;
        //保存用户选择的城市
        SharedPreferencesManager.getInstance().setMyCarCity(this, myCarCity);
    }

    private String province;
    private LoginBean.LoginDataBean loginBean;

    public LoginBean.LoginDataBean getLoginBean() {
        return loginBean;
    }

    public void setLoginBean(LoginBean.LoginDataBean bean) {
        loginBean = bean;
    }

    /**
     * With nothing stored, a new HomeActivity intent is returned on each call without being kept.
     */
    public Intent getLoginBeforeIntent() {
        if (loginBeforeIntent == null) {
            return new Intent(getApplicationContext(), HomeActivity.class);
        }
        return loginBeforeIntent;
    }

    public void setLoginBeforeIntent(Intent intent) {
        this.loginBeforeIntent = intent;
    }

    public void clearLoginBeforeIntent() {
        this.loginBeforeIntent = null;
    }

    /**
     * Resets session state. Only city, sales_city, dealer_city and umengChannel are blanked, so
     * getCity and the sales and dealer getters reload from preferences. myCarCity and currentCity
     * keep their values. It also zeroes the push counters, cancels all notifications through nm
     * (set in onCreate), clears "Login_info" and deletes the .ser files.
     */
    public void clearGlobalVariable() {
        city = "";
        sales_city = "";
        dealer_city = "";
        umengChannel = "";
        asyncImageLoader = null;
        bImgLoaderLock = false;

        SharedPreferencesManager.getInstance().setShowSubscribeTipFlg(this, false);

        PushDataManager.getInstance().setReplyCnt(this, 0);
        PushDataManager.getInstance().setDiscussionsCnt(this, 0);
        PushDataManager.getInstance().setGiftUnreadCnt(this, 0);
        PushDataManager.getInstance().setBargainOrderCnt(this, 0);
        PushDataManager.getInstance().setOrderCnt(this, 0);
        PushDataManager.getInstance().setFollowCnt(this, 0);
        PushDataManager.getInstance().setCashesCnt(this, 0);
        PushDataManager.getInstance().setNewsCommentCnt(this, 0);

        nm.cancelAll();

        SharePreferenceUtil.clear(this, "Login_info");

        SharedPreferencesManager.getInstance().saveAskPriceName(this, "");

        this.delSerFile();
    }

    public double getAs_db_version() {
        return as_db_version;
    }

    public boolean isShowGuide() {
        return showGuide;
    }

    /**
     * Reads the UMENG_CHANNEL metadata only while the cached value is blank. If the metadata is
     * absent, "android" is returned and the lookup is repeated on the next call.
     */
    public String getUmengChannel() {
        if (StringUtils.isBlank(umengChannel)) {
            umengChannel = Util.getMetaDataLowerCase(getApplicationContext(), "UMENG_CHANNEL");
        }
        return umengChannel == null ? "android" : umengChannel;
    }


    @Override
    public void onLowMemory() {
        // Stops location updates to release the proxy when memory is low.
        closeLocation();
        FileUtil.saveLog("application onLowMemory()");
        super.onLowMemory();
    }

    /**
     * Loaded from preferences on first access and cached in the public field afterwards.
     */
    public ContrastModelData getContrastModelData() {
        if (contrastModelData == null)
            contrastModelData = SharedPreferencesManager.getInstance().getContrastModelData(this);
        return contrastModelData;
    }

    /**
     * Writes whatever the field holds now. The field is filled only by getContrastModelData() or
     * by direct assignment.
     */
    public void saveContrastModelData() {
        SharedPreferencesManager.getInstance().saveContrastModelData(this, contrastModelData);
    }

    public void clearContrastModelData() {
        // Preferences are cleared first and then the cache is dropped, so the next
        // getContrastModelData() reloads the cleared data.
        SharedPreferencesManager.getInstance().clearContrastModelData(this);
        if (contrastModelData != null)
            contrastModelData = null;
    }

    public boolean isShowInfomationFlag() {
        return SharedPreferencesManager.getInstance().isShowInfomationFlag(this);
    }

    public void setShowInfomationFlag(boolean b) {
        SharedPreferencesManager.getInstance().setShowInfomationFlag(this, b);
    }

    private HttpProxyCacheServer mVideoCacheProxy;

    /**
     * Built once with getVideoCacheDir() as its cache folder, and shared by every later call to
     * getVideoCacheProxyUrl.
     */
    public HttpProxyCacheServer getVideoCacheProxy() {
        if (mVideoCacheProxy == null) {
            mVideoCacheProxy = new HttpProxyCacheServer.Builder(this)
                    .cacheDirectory(getVideoCacheDir())
                    .build();
        }
        return mVideoCacheProxy;
    }

    public String getVideoCacheProxyUrl(String url) {
        return getVideoCacheProxy().getProxyUrl(url);
    }
}
