/*
 * Application subclass that hands session, profile and share settings to the
 * SharedPreferencesManager singleton, and unread counters and bubble data to the PushDataManager
 * singleton. It also passes device details on to Util, analytics calls to PartnerManager, and
 * returns fixed endpoint strings from ApiEndpoints. It holds no state of its own, so every getter
 * reads through to those holders on each call. The only order it sets is in onCreate, where the
 * log directory is chosen before the parent class starts.
 */
package cn.com.nordedor.autoexpert;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.com.nordedor.autoexpert.beans.GetBubbleBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.push.PushDataManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;

/**
 * The application class named in the manifest. Session values are kept by
 * SharedPreferencesManager, unread counters by PushDataManager; this class hands on to them.
 */
public class GlobalVariable extends SosocarApplication {
    @Override
    public void onCreate() {
        // Set before SosocarApplication.onCreate, which already logs.
        if (getExternalCacheDir() != null) {
            // Runs only when external cache storage is available; otherwise the log directory is
            // left unset here.
            FileUtil.setLogDir(getAppDefaultCacheLogPath());
        }
        super.onCreate();
    }

    /**
     * Looked up on each call rather than cached, so every accessor uses whatever instance
     * getInstance returns at that moment.
     */
    private SharedPreferencesManager prefs() {
        return SharedPreferencesManager.getInstance();
    }

    /**
     * Each session accessor passes this application as the Context, so callers need no Activity to
     * read or write these values.
     */
    public String getToken() {
        return prefs().getToken(this);
    }

    public void setAnony_token(String token) {
        prefs().setAnonyToken(this, token);
    }

    public String getUid() {
        return prefs().getUid(this);
    }

    public void setUid(String uid) {
        prefs().setUid(this, uid);
    }

    public void setUsername(String username) {
        prefs().setUsername(this, username);
    }

    public String getNickname() {
        return prefs().getNickname(this);
    }

    public void setNickname(String nickname) {
        prefs().setNickname(this, nickname);
    }

    public String getAvatar() {
        return prefs().getAvatar(this);
    }

    public void setAvatar(String avatar) {
        prefs().setAvatar(this, avatar);
    }

    public String getPhone() {
        return prefs().getPhone(this);
    }

    public void setPhone(String phone) {
        prefs().setPhone(this, phone);
    }

    public boolean isAnony() {
        return prefs().isAnony(this);
    }

    public void setAnony(boolean anony) {
        prefs().setAnony(this, anony);
    }

    public void saveAskPriceName(String name) {
        prefs().saveAskPriceName(this, name);
    }

    public int getEditNickName() {
        return prefs().getEditNickName(this);
    }

    /**
     * Unlike the accessors around it, this one passes no Context to the manager.
     */
    public boolean getShare_promotion() {
        return prefs().getShare_promotion();
    }

    public void setShareVersionCode(int versionCode) {
        prefs().setShareVersionCode(this, versionCode);
    }

    public void setBubbleData(GetBubbleBean bean) {
        PushDataManager.getInstance().setBubbleData(this, bean);
    }

    public String getDevice_name() {
        return Util.getDevice_name(this);
    }

    public String getVersion() {
        return Util.getVersion(this);
    }

    /**
     * Reads the versionCode from this package's own PackageInfo; MainActivity compares it with the
     * stored share version to choose between the guide and the home screen.
     */
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0; // cannot happen for the app's own package
        }
    }

    // Unread counters
    public int getCashes_cnt() {
        // The counter getters read from PushDataManager without a Context, while the matching
        // setters pass this application.
        return PushDataManager.getInstance().getCashesCnt();
    }

    public void setCashes_cnt(int cnt) {
        PushDataManager.getInstance().setCashesCnt(this, cnt);
    }

    public int getOrder_cnt() {
        return PushDataManager.getInstance().getOrderCnt();
    }

    public void setOrder_cnt(int cnt) {
        PushDataManager.getInstance().setOrderCnt(this, cnt);
    }

    public int getReply_cnt() {
        return PushDataManager.getInstance().getReplyCnt();
    }

    public void setReply_cnt(int cnt) {
        PushDataManager.getInstance().setReplyCnt(this, cnt);
    }

    public int getDiscussions_cnt() {
        return PushDataManager.getInstance().getDiscussionsCnt();
    }

    public void setDiscussions_cnt(int cnt) {
        PushDataManager.getInstance().setDiscussionsCnt(this, cnt);
    }

    /**
     * The follow count can be set here but has no getter in this class.
     */
    public void setFollow_cnt(int cnt) {
        PushDataManager.getInstance().setFollowCnt(this, cnt);
    }

    // API addresses
    public String getLoginAPI() {
        // The endpoint getters return the ApiEndpoints constants unchanged, with no choice by user
        // or build made here.
        return ApiEndpoints.LOGIN_URL;
    }

    public String getMineBubbleAPI() {
        return ApiEndpoints.MINE_BUBBLE_URL;
    }

    public String getModifyCityAPI() {
        return ApiEndpoints.MODIFY_CITY_URL;
    }

    public String getMyAccountAPI() {
        return ApiEndpoints.MY_ACCOUNT_URL;
    }

    public String getOpenedBrandsAPI() {
        return ApiEndpoints.OPENED_BRANDS_URL;
    }

    // Analytics
    public void umengEvent(Context context, String eventId) {
        // Forwarded unchanged to the PartnerManager singleton, as are the resume and pause calls
        // below.
        PartnerManager.getInstance().umengEvent(context, eventId);
    }

    public void umengOnResume(Activity activity) {
        PartnerManager.getInstance().umengOnResume(activity);
    }

    public void umengOnPause(Activity activity) {
        PartnerManager.getInstance().umengOnPause(activity);
    }
}
