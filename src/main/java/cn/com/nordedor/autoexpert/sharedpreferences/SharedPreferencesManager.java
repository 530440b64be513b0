/*
 * Wraps Android SharedPreferences behind one shared instance, so screens can read and write login
 * details, tokens, settings flags, dialog texts, city choices and cached objects by fixed keys.
 * Most accessors pass a key and a typed default to SharePreferenceUtil, then cast the Object it
 * returns back to the default's type. A few methods open an Editor directly so that several keys
 * are written and committed together. Keys are grouped into named stores such as Login_info,
 * sysInfo, ask_price_dialog_text, AskPriceInfo, city_info and ConfigureCar, and a getter sees a
 * value only when it uses the same store and key as its setter. The only in-memory state is the
 * anonymous flag and two cached tokens, which getToken fills lazily.
 */
package cn.com.nordedor.autoexpert.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.beans.ConfigureCarBean;
import cn.com.nordedor.autoexpert.beans.GetBubbleBean;
import cn.com.nordedor.autoexpert.beans.HomeBean;
import cn.com.nordedor.autoexpert.beans.JPushMessageBean;
import cn.com.nordedor.autoexpert.beans.LoggedUserBean;
import cn.com.nordedor.autoexpert.data.ContrastModelData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SharedPreferencesManager {

    /**
     * Holds the single instance that getInstance creates. The field is volatile, so a thread that
     * sees it non-null also sees a fully constructed object.
     */
    private volatile static SharedPreferencesManager instance = null;

    /**
     * Every call locks on the class, so two threads racing on first use cannot both create an
     * instance. After that, all callers get the same object and therefore share its cached token
     * fields.
     */
    public static SharedPreferencesManager getInstance() {
        synchronized (SharedPreferencesManager.class) {
            if (instance == null) {
                instance = new SharedPreferencesManager();
            }
        }
        return instance;
    }

    /**
     * Writes the user's profile to the Login_info store in one commit, and a null context or bean
     * writes nothing. Each string field is written only when it is not blank, so a bean whose
     * phone is "" or "  " leaves the stored phone in place instead of erasing it. edit_nickname is
     * written every time, so a bean carrying 0 overwrites an earlier 1.
     */
    public void setLoggedUserBean(Context context, LoggedUserBean bean) {
        if (context == null || bean == null) {
            return;
        }
        SharedPreferences.Editor sf = SharePreferenceUtil.getSharedPreferences(context, "Login_info").edit();
        if (StringUtils.isNotBlank(bean.getName())) {
            sf.putString("username", bean.getName());
        }
        if (StringUtils.isNotBlank(bean.getId())) {
            sf.putString("uid", bean.getId());
        }
        if (StringUtils.isNotBlank(bean.getNickname())) {
            sf.putString("nickname", bean.getNickname());
        }
        if (StringUtils.isNotBlank(bean.getAvatar())) {
            sf.putString("avatar", bean.getAvatar());
        }
        if (StringUtils.isNotBlank(bean.getPhone())) {
            sf.putString("phone", bean.getPhone());
        }
        if (StringUtils.isNotBlank(bean.getGender())) {
            sf.putString("gender", bean.getGender());
        }
        sf.putInt("edit_nickname", bean.getEditNickName());
        if (StringUtils.isNotBlank(bean.getCityName())) {
            sf.putString("location_city", bean.getCityName());
        }

        // commit writes synchronously and returns once the values are stored, so reads through the
        // getters right after this call see the new values.
        sf.commit();
    }

    public LoggedUserBean getLoggedUserBean(Context context) {
        LoggedUserBean bean = new LoggedUserBean();
        return bean;
    }
    
    /**
     * Each profile getter and setter pair uses the same key name that setLoggedUserBean writes,
     * and falls back to "" when the key has never been stored.
     */
    public String getUsername(Context context){
		return (String) SharePreferenceUtil.getLogin(context, "username","");
    }

    public void setUsername(Context context,String username){
    	SharePreferenceUtil.putLogin(context, "username", username);
    }
    
    public String getUid(Context context){
		return (String) SharePreferenceUtil.getLogin(context, "uid", "");
    }

    public void setUid(Context context,String uid){
		SharePreferenceUtil.putLogin(context, "uid", uid);
    }
    
    public String getNickname(Context context){
    	return (String) SharePreferenceUtil.getLogin(context, "nickname","");
    }
    
    public void setNickname(Context context,String nickname){
    	SharePreferenceUtil.putLogin(context, "nickname", nickname);
    }
    
    public String getAvatar(Context context){
    	return (String) SharePreferenceUtil.getLogin(context, "avatar", "");
    }
    
    public void setAvatar(Context context,String avatar){
		SharePreferenceUtil.putLogin(context, "avatar", avatar);
    }
    
    public String getPhone(Context context) {
    	return (String) SharePreferenceUtil.getLogin(context, "phone", "");
    }
    
    public void setPhone(Context context,String phone){
    	SharePreferenceUtil.putLogin(context, "phone", phone);
    }
    
    public String getGender(Context context){
    	return (String) SharePreferenceUtil.getLogin(context, "gender", "");
    }
    
    public void setGender(Context context,String gender){
    	SharePreferenceUtil.putLogin(context, "gender", gender);
    }
    
    //昵称是否修改过
    public int getEditNickName(Context context){
    	// The default 0 is boxed to an Integer, so the Object-typed lookup returns an Integer. It is
    	// unboxed to 0 when nothing is stored.
    	return (Integer) SharePreferenceUtil.getLogin(context, "edit_nickname", 0);
    }
    
    /**
     * Stores the flag that getEditNickName reads. setLoggedUserBean also writes this key, so
     * whichever of the two runs last wins.
     */
    public void setEditNickName(Context context,int sign){
    	SharePreferenceUtil.putLogin(context, "edit_nickname", sign);
    }
    
	//匿名标志位
	private boolean anony;
	/**
	 * Reads the flag from storage on every call and copies it into the anony field. With nothing
	 * stored it returns true, so a fresh install counts as anonymous until setAnony(context,
	 * false) runs.
	 */
	public boolean isAnony(Context context) {
		anony=(boolean) SharePreferenceUtil.getLogin(context, "isanony", true);
		return anony;
	}

	/**
	 * Updates the field and the stored value together. getToken asks isAnony which token to
	 * return, so flipping this flag switches the returned token without clearing either cached
	 * token.
	 */
	public void setAnony(Context context, boolean anony) {
		this.anony = anony;
		SharePreferenceUtil.putLogin(context, "isanony", anony);
	}

	
	// 获取token值，匿名获取匿名的token，非匿名时获取登录后的token
	private String accessToken = "";	// 非匿名
	/**
	 * Both caches start empty, and getToken treats an empty cache as not loaded. If the stored
	 * token is also "", storage is read again on every call.
	 */
	private String anonyToken = "";		// 匿名
	
	/**
	 * The anonymous flag picks the token: when anonymous it reads anony_token from the anony_info
	 * store, otherwise it reads access_token through getLogin. Once a cache holds a non-empty
	 * token, that token is returned without touching storage. A new value written by any path
	 * other than setAccessToken or setAnonyToken is therefore not seen until the cache is empty
	 * again.
	 */
	public String getToken(Context context) {
		if (isAnony(context)) {
			if (StringUtils.isEmpty(anonyToken)) {
				anonyToken = (String) SharePreferenceUtil.get(context, "anony_token", "", "anony_info");
			}
			return anonyToken;
		} else {
			if (StringUtils.isEmpty(accessToken)){
				accessToken = (String) SharePreferenceUtil.getLogin(context, "access_token", "");	
			}
			return accessToken;
		}
	}
	
	/**
	 * Updates the cache and storage together. Passing "" empties the cache, so the next getToken
	 * reads storage again.
	 */
	public void setAccessToken(Context context, String accessToken){
		this.accessToken = accessToken;
		SharePreferenceUtil.putLogin(context, "access_token", accessToken);
	}
	
	/**
	 * Keeps the anonymous cache and the anony_info store in step, in the same way setAccessToken
	 * does for the logged-in token.
	 */
	public void setAnonyToken(Context context, String anonyToken) {
		this.anonyToken = anonyToken;
		SharePreferenceUtil.put(context, "anony_token", anonyToken, "anony_info");
	}
	
	/**
	 * Returns the stored city, or a fixed default name when the key is missing or empty, so
	 * callers never get "". A whitespace-only value is returned unchanged, because isEmpty rejects
	 * only null and "".
	 */
	public String getLocationCity(Context context) {
		String cityName = (String) SharePreferenceUtil.getLogin(context, "location_city", "");
		if (StringUtils.isEmpty(cityName)){
			cityName = "\u5317\u4eac";
		}
    	return cityName;	
	}
	
	public void setLocationCity(Context context,String city){
		SharePreferenceUtil.putLogin(context, "location_city", city);
	}
    
	/**
	 * accountLoginName is a separate key from the loginName that setLoginName writes, and writing
	 * one does not change the other.
	 */
	public void setAccountLoginName(Context context,String name){
    	SharePreferenceUtil.putSysInfo(context, "accountLoginName", name);
    }
	
	public String getAccountLoginName(Context context) {
		return (String) SharePreferenceUtil.getSysInfo(context, "accountLoginName", "");
	}	
	
	// 设置询价弹出框文案
	public void setAskPriceDialogText(Context context, List<String> askMoreText, List<String> sendAskPriceText, 
			List<String> fillNameText, List<String> askPriceSuccessText, List<String> askPriceSuccessRecommendText) {
		// All five groups go through one editor and one commit. A list group is written only when
		// its list has exactly the expected size (3, 2 and 2). For example, a four-item
		// askMoreText is skipped entirely and the three stored texts stay as they were. The two
		// success texts need only a non-empty list; they store its first item and ignore the rest.
		SharedPreferences.Editor editor = SharePreferenceUtil.getSharedPreferences(context, "ask_price_dialog_text").edit();
		// 有更多优惠弹窗文案设置
		if (askMoreText != null && !askMoreText.isEmpty() && 3 == askMoreText.size()) {
			editor.putString("ask_price_dialog_text1", askMoreText.get(0));
			editor.putString("ask_price_dialog_text2", askMoreText.get(1));
			editor.putString("ask_price_dialog_text3", askMoreText.get(2));
		}
		// 直接询价弹窗文案设置
		if (sendAskPriceText != null && !sendAskPriceText.isEmpty() && 2 == sendAskPriceText.size()) {
			editor.putString("send_ask_price_dialog_text1", sendAskPriceText.get(0));
			editor.putString("send_ask_price_dialog_text2", sendAskPriceText.get(1));
		}
		// 完善用户信息弹窗文案设置
		if (fillNameText != null && !fillNameText.isEmpty() && 2 == fillNameText.size()) {
			editor.putString("fill_name_dialog_text1", fillNameText.get(0));
			editor.putString("fill_name_dialog_text2", fillNameText.get(1));
		}
		// 询价成功弹窗文案设置
		if (askPriceSuccessText != null && !askPriceSuccessText.isEmpty()) {
			editor.putString("ask_price_success_text", askPriceSuccessText.get(0));
		}
		// 询价成功推荐话术设置
		if (askPriceSuccessRecommendText != null && !askPriceSuccessRecommendText.isEmpty()) {
			editor.putString("ask_price_success_recommend_text", askPriceSuccessRecommendText.get(0));
		}
		editor.commit();
	}
	// 获得有更多优惠弹窗文案
	public List<String> getAskMoreText(Context context) {
		// Always returns a three-item list, with "" for any key not yet written, so callers can
		// index 0 to 2 without checking the size.
		final SharedPreferences preferences = SharePreferenceUtil.getSharedPreferences(context,
				"ask_price_dialog_text");
		List<String> list = new ArrayList<String>();
		list.add(preferences.getString("ask_price_dialog_text1", ""));
		list.add(preferences.getString("ask_price_dialog_text2", ""));
		list.add(preferences.getString("ask_price_dialog_text3", ""));
		return list;
	}
	// 获得直接询价弹窗文案
	public List<String> getSendAskPriceText(Context context) {
		// Always returns two items, in the order setAskPriceDialogText stored them, with "" for
		// any key never written.
		final SharedPreferences preferences = SharePreferenceUtil.getSharedPreferences(context,
				"ask_price_dialog_text");
		List<String> list = new ArrayList<String>();
		list.add(preferences.getString("send_ask_price_dialog_text1", ""));
		list.add(preferences.getString("send_ask_price_dialog_text2", ""));
		return list;
	}
	// 获得完善用户信息弹窗文案
	public List<String> getFillNameText(Context context) {
		// Works like getSendAskPriceText: two items read from the shared dialog-text store, with
		// "" as the fallback for each.
		final SharedPreferences preferences = SharePreferenceUtil.getSharedPreferences(context,
				"ask_price_dialog_text");
		List<String> list = new ArrayList<String>();
		list.add(preferences.getString("fill_name_dialog_text1", ""));
		list.add(preferences.getString("fill_name_dialog_text2", ""));
		return list;
	}
	// 获得询价成功弹窗文案
	public String getAskPriceSuccessText(Context context) {
		// Reads from the store name that setAskPriceDialogText writes to, and returns "" when no
		// success text has been saved.
		return (String) SharePreferenceUtil.get(context, "ask_price_success_text"
				, "", "ask_price_dialog_text");
	}
	// 获得询价成功推荐文案
	public String getAskPriceSuccessRecommendText(Context context) {
		return (String) SharePreferenceUtil.get(context, "ask_price_success_recommend_text", 
				"", "ask_price_dialog_text");
	}
    
    // 保存询价表单姓名
    public void saveAskPriceName(Context context, String name) {
		// Name and phone are separate keys in the AskPriceInfo store, so each setter replaces only
		// its own value.
		SharePreferenceUtil.put(context, "askpricename", name, "AskPriceInfo");
    }
    // 保存询价表单手机号
    public void saveAskPricePhone(Context context, String phone) {
		SharePreferenceUtil.put(context, "askpricephone", phone, "AskPriceInfo");
    }
    // 获得询价表单姓名
    public String getAskPriceName(Context context) {
    	// Both getters return "" until the matching save method has stored a value.
    	return (String) SharePreferenceUtil.get(context, "askpricename", "", "AskPriceInfo");
    }
    // 获得询价表单手机号
    public String getAskPricePhone(Context context) {
    	return (String) SharePreferenceUtil.get(context, "askpricephone", "", "AskPriceInfo");
    }
    
    /**
	 * 保存讨论内容
	 * @param context
	 * @param draft -- 草稿内容
	 */
	public void setDiscussionDraft(Context context, String draft) {
		// The current draft is read first, so that both the toast and the write can depend on
		// whether anything was stored before.
		String temp = getDiscussionDraft(context);
		// The toast appears only on the first non-blank save. With "" stored and a new "hello", it
		// shows the toast and saves. With "hello" stored and a new "hello world", it saves without
		// a toast.
		if (StringUtils.isBlank(temp) && StringUtils.isNotBlank(draft)) {
			// 表示输入的内容，本地还没有缓存过，提示用户信息保存草稿
			Toast.makeText(context, "\u60a8\u7684\u5185\u5bb9\u5df2\u88ab\u4fdd\u5b58\u4e3a\u8349\u7a3f", Toast.LENGTH_SHORT).show();
		}
		// Writes whenever either the old or the new value is non-blank. A blank draft over a
		// stored one overwrites it and so clears the draft, while a blank draft over a blank one
		// writes nothing.
		if (StringUtils.isNotBlank(draft) || StringUtils.isNotBlank(temp)) {
			// 不往本地存储添加空记录
			SharePreferenceUtil.putSysInfo(context, "discussionDraft", draft);
		}
	}
	
	/**
	 * 获取讨论草稿
	 * @return
	 */
	public String getDiscussionDraft(Context context) {
 		return (String) SharePreferenceUtil.getSysInfo(context, "discussionDraft", "");
	}
	
	/**
	 * 从设置中获取分享标志
	 * 
	 * @param context
	 * @return
	 */
	public boolean getShare_car(Context context) {
		// The sharing flags default to false until setBubbleData or setJPushData stores them in
		// sysInfo.
		return (boolean) SharePreferenceUtil.getSysInfo(context, "share_car", false);
	}

	public boolean getShare_car_pic(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "share_car_pic", false);
	}

	public boolean getShare_welfare(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "share_welfare", false);
	}

	public boolean getShare_discuss(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "share_discuss", false);
	}

	public boolean getShare_coupons(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "share_coupons", false);
	}

	/**
	 * Returns true without reading storage, so the share_promotion value written by setBubbleData
	 * and setJPushData is not read here.
	 */
	public boolean getShare_promotion() {
		return true;
	}

	/**
	 * 从设置中获取是否接受某类推送
	 * 
	 * @param context
	 * @return
	 */
	public boolean isMsgPush(Context context) {
		// isMsgPush and isPush are separate keys, and each defaults to false until it is set.
		return (boolean) SharePreferenceUtil.getSysInfo(context, "isMsgPush", false);
	}

	public void setMsgPush(Context context, boolean isPush) {
		SharePreferenceUtil.putSysInfo(context, "isMsgPush", isPush);
	}

	public boolean isPush(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "isPush", false);
	}

	public void setPush(Context context, boolean isPush) {
		SharePreferenceUtil.putSysInfo(context, "isPush", isPush);
	}

	/**
	 * 测试推送
	 * @param context
	 * @return
	 */
	public boolean isTestPush(Context context) {
		// The test, praise, customization, discussion and cheap-car push flags all default to
		// true. They count as enabled until they are explicitly set to false.
		return (boolean) SharePreferenceUtil.getSysInfo(context, "isTest", true);
	}

	public void setTestPush(Context context, boolean isPush) {
		SharePreferenceUtil.putSysInfo(context, "isTest", isPush);
	}
	
	/**
	 * 点赞推送
	 * @param context
	 * @return
	 */
	public boolean isPraisePush(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "isPraise", true);
	}

	public void setPraisePush(Context context, boolean isPush) {
		SharePreferenceUtil.putSysInfo(context, "isPraise", isPush);
	}
	
	/**
	 * 车系推送
	 * @param context
	 * @return
	 */
	public boolean isCustomizationPush(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "isCustomization", true);
	}

	public void setCustomizationPush(Context context, boolean isPush) {
		SharePreferenceUtil.putSysInfo(context, "isCustomization", isPush);
	}
	
	/**
	 * 吐个泡泡推送
	 * 
	 * @param context
	 * @return
	 */
	public boolean isDiscussionPush(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "isDiscussion", true);
	}

	public void setDiscussionPush(Context context, boolean isPush) {
		SharePreferenceUtil.putSysInfo(context, "isDiscussion", isPush);
	}
	
	/**
	 * 低价好车推送
	 * @param context
	 * @return
	 */
	public boolean isCheap_carPush(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "isCheap_car", true);
	}

	public void setCheap_carPush(Context context, boolean isPush) {
		SharePreferenceUtil.putSysInfo(context, "isCheap_car", isPush);
	}
	
	/**
	 * 当前数据库版本
	 * @param context
	 * @return
	 */
	public String getDb_version(Context context) {
		// Returns the string "1.0" when no database version has been stored.
		return (String)SharePreferenceUtil.getSysInfo(context, "db_version", "1.0");
	}

	public void setDb_version(Context context, String db_version) {
		SharePreferenceUtil.putSysInfo(context, "db_version", db_version);
	}
	/**
	 * 桌面是否有快捷图标
	 * @param context
	 * @return
	 */
	public boolean isShortcut(Context context){
		// Stays false until setShortcut(context, true) has run.
		return (boolean) SharePreferenceUtil.getSysInfo(context,"shortcut",false);
		
	}
	
	public void setShortcut(Context context,boolean shortcutFlag){
		SharePreferenceUtil.putSysInfo(context, "shortcut", shortcutFlag);
	}
	
	/**
	 * 是否有新版本
	 * @param context
	 * @param hasUpdate
	 */
	public void setNewUpdate(Context context, boolean hasUpdate){
		// hasUpdate stays false until this setter stores true, and it keeps whatever value was
		// last stored.
		SharePreferenceUtil.putSysInfo(context, "hasUpdate", hasUpdate);
	}
	public boolean isNewUpdate(Context context){
		return (boolean) SharePreferenceUtil.getSysInfo(context, "hasUpdate", false);
	}
	
	/**
	 * The change-city guide flag and the recommend-city dialog flag are separate keys, and both
	 * default to false.
	 */
	public boolean isShowedChangeCityGuide(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "isShowedChangeCityGuide", false);
	}
	
	public void setShowedChangeCityGuide(Context context, boolean isShowed){
		SharePreferenceUtil.putSysInfo(context, "isShowedChangeCityGuide", isShowed);
	} 
	
	public boolean isShowRecommendCityDialog(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "isShowRecommendCityDialog", false);
	}
	
	public void setShowRecommendCityDialog(Context context, boolean isShow){
		SharePreferenceUtil.putSysInfo(context, "isShowRecommendCityDialog", isShow);
	}
	
	/**
	 * 报价详情页经销商询价/降价-弹框
	 * @param context
	 * @param showed
	 */
	public void setQuoteDetailDealerDialogShowed(Context context, boolean showed) {
		SharePreferenceUtil.putSysInfo(context, "QuoteDetailDealerDialogShow", showed);
	}
	
	/**
	 * Stays false until setQuoteDetailDealerDialogShowed(context, true) stores the flag.
	 */
	public boolean isQuoteDetailDealerDialogShowed(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "QuoteDetailDealerDialogShow", false);
	}
	
	/**
	 * 本地保存的版本号
	 * @param context
	 * @return 
	 */
	public int getShareVersionCode(Context context) {
		// Returns -1 when nothing has been stored, so callers can tell a missing value from any
		// stored code. The cast unboxes the Integer that comes back for the int default.
		return (int)(SharePreferenceUtil.getSysInfo(context, "versionCode", -1));
	}
	
	/**
	 * 保存版本号
	 * @param context
	 * @param versionCode
	 */
	public void setShareVersionCode(Context context,int versionCode) {
		
		SharePreferenceUtil.putSysInfo(context, "versionCode", versionCode);
	}
	/**
	 * 保存登陆名 
	 * @param context
	 * @param account
	 */
	public void setLoginName(Context context,String account){
		// loginName is separate from accountLoginName, and both default to "".
		SharePreferenceUtil.putSysInfo(context,"loginName",account);
	}
	
	public String getLoginName(Context context){
		return (String) SharePreferenceUtil.getSysInfo(context,"loginName", "");
	}
	
	/**
	 * 议价单详情页，付款前提示
	 * @param context
	 * @return
	 */
	public boolean getBargainPayTipsShowed(Context context) {
		// Each tip flag below has its own sysInfo key and defaults to false, so the tip counts as
		// not yet shown.
		return (boolean) SharePreferenceUtil.getSysInfo(context, "bargainPayTips", false);
	}
	
	/**
	 * 议价单详情页，付款前提示
	 * @param context
	 * @param showed
	 */
	public void setBargainPayTipsShowed(Context context, boolean showed) {
		SharePreferenceUtil.putSysInfo(context, "bargainPayTips", showed);
	}
	
	/**
	 * 车系详情页，关注操作提示
	 * @param context
	 * @return
	 */
	public boolean getSeriesFollowTipsShowed(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "seriesFollowTips", false);
	}
	
	/**
	 * 车系详情页，关注操作提示
	 * @param context
	 * @param showed
	 */
	public void setSeriesFollowTipsShowed(Context context, boolean showed) {
		SharePreferenceUtil.putSysInfo(context, "seriesFollowTips", showed);
	}
	
	/**
	 * 车型-内外观-车型详情页图片：长按提示保存至手机
	 * @param context
	 * @return
	 */
	public boolean getCarModelInfoTipsShowed(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "carModelInfoTips", false);
	}
	
	/**
	 * 车型-内外观-车型详情页&图片浏览器：长按提示保存至手机
	 * @param context
	 * @param showed
	 */
	public void setCarModelInfoTipsShowed(Context context, boolean showed) {
		SharePreferenceUtil.putSysInfo(context, "carModelInfoTips", showed);
	}
	/**
	 * 记录欢迎页已显示
	 * @param context
	 */
	public void setGuideShowed(Context context) {
			// Only ever stores true; nothing in this class resets the flag.
			SharePreferenceUtil.putSysInfo(context, "guideShowed", true);
	}
	/**
	 * 判断欢迎页是否显示过
	 * @param context
	 */
	public boolean isGuideShowed(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "guideShowed", false);
	}
	
	/**
	 * 保存气泡数据
	 * 
	 * @param context
	 * @param bean
	 */
	public void setBubbleData(Context context, GetBubbleBean bean) {
		// A null bean writes nothing. Six share flags go to the sysInfo store. The first put is
		// committed on its own, and the final commit stores the remaining five, so all six are
		// saved once the method returns.
		if (bean == null){
			return;
		}
		SharedPreferences.Editor prefs = SharePreferenceUtil.getSharedPreferences(context, "sysInfo").edit();
	    prefs.putBoolean("share_car", bean.isShare_car()).commit();
	    prefs.putBoolean("share_car_pic", bean.isShare_car_pic());
	    prefs.putBoolean("share_welfare", bean.isShare_welfare());
	    prefs.putBoolean("share_discuss", bean.isShare_discuss());
	    prefs.putBoolean("share_coupons", bean.isShare_coupons());
	    prefs.putBoolean("share_promotion", bean.isShare_promotion());
	    prefs.commit();
	}

	/**
	 * 保存推送数据
	 * 
	 * @param context
	 * @param bean
	 */
	public void setJPushData(Context context, JPushMessageBean bean) {
		// Writes the same six sysInfo keys as setBubbleData, so whichever of the two ran last
		// decides the values that getShare_car and the other sharing getters return.
		if (bean == null) {
			return;
		}
		SharedPreferences.Editor prefs = SharePreferenceUtil.getSharedPreferences(context, "sysInfo").edit();
		prefs.putBoolean("share_car", bean.isShare_car()).commit();
		prefs.putBoolean("share_car_pic", bean.isShare_car_pic());
		prefs.putBoolean("share_welfare", bean.isShare_welfare());
		prefs.putBoolean("share_discuss", bean.isShare_discuss());
		prefs.putBoolean("share_coupons", bean.isShare_coupons());
		prefs.putBoolean("share_promotion", bean.isShare_promotion());
		prefs.commit();
	}
	/**
	 * The city keys share the city_info store. setCity and getCity pair on "city", which defaults
	 * to "", while the sales, dealer and my-car getters return the caller's defValue when their
	 * key is unset.
	 */
	public void setCity(Context context, String city) {
		SharePreferenceUtil.put(context, "city", city, "city_info");
	}
	public String getCity(Context context) {
		return (String) SharePreferenceUtil.get(context, "city", "", "city_info");
	}
	public String getSalesCity(Context context,String defValue) {
		return (String) SharePreferenceUtil.get(context, "sales_city", defValue, "city_info");
	}
	public void setSalesCity(Context context, String sales_city) {
		SharePreferenceUtil.put(context, "sales_city", sales_city, "city_info");
	}
	public String getDealerCity(Context context,String defValue) {
		return (String) SharePreferenceUtil.get(context, "dealer_city",defValue, "city_info");
	}
	public void setDealerCity(Context context,String dealer_city){
		SharePreferenceUtil.put(context, "dealer_city", dealer_city, "city_info");
	}
	public String getMyCarCity(Context context, String defValue){
		return (String) SharePreferenceUtil.get(context, "my_car_city", defValue, "city_info");
	}
	public void setMyCarCity(Context context, String myCarCity){
		SharePreferenceUtil.put(context, "my_car_city", myCarCity, "city_info");
	}
	/**
	 * 保存搜索框内容
	 * @param context
	 * @param data
	 */
	public void setSearch_placeholder_dynamic(Context context, HomeBean.SearchPlaceHolderDynamic data) {
		// data must not be null, because its getters are called without a check. The four fields
		// are committed in one Editor, so they are stored together.
		SharedPreferences.Editor prefs = SharePreferenceUtil.getSharedPreferences(context, "search_placeholder_dynamic").edit();
		prefs.putString("title", data.getTitle());
		prefs.putString("source_id", data.getSource_id());
		prefs.putString("source_url", data.getSource_url());
		prefs.putBoolean("need_login", data.isNeed_login());
		prefs.commit();
	}
	/**
	 * The inner class is built through a throwaway HomeBean, because a non-static nested class
	 * needs an enclosing instance. Fields that were never saved come back as "" and false.
	 */
	public HomeBean.SearchPlaceHolderDynamic getSearch_placeholder_dynamic(Context context) {
		SharedPreferences preferences = SharePreferenceUtil.getSharedPreferences(context, "search_placeholder_dynamic");
		HomeBean bean = new HomeBean();
		HomeBean.SearchPlaceHolderDynamic data = bean.new SearchPlaceHolderDynamic();
		data.setTitle(preferences.getString("title", ""));
		data.setSource_id(preferences.getString("source_id", ""));
		data.setSource_url(preferences.getString("source_url", ""));
		data.setNeed_login(preferences.getBoolean("need_login", false));
		return data;
	}
	
	public void setShowBarginGuideFlg(Context context,boolean showFlg){
		// The bargain-guide flag and the subscribe-tip flag each live in their own store (guide
		// and model_subscribe), and both default to false.
		SharePreferenceUtil.put(context, "guide_bargain_flg", showFlg,"guide");
	}
	
	public boolean isShowBarginGuideFlg(Context context){
		return (boolean) SharePreferenceUtil.get(context, "guide_bargain_flg", false,"guide");
	}
	/**
	 * 订阅优惠提示框显示标识
	 * @param context
	 * @param showFlg
	 */
	public void setShowSubscribeTipFlg(Context context,boolean showFlg){
		SharePreferenceUtil.put(context, "model_subscribe_flg", showFlg,"model_subscribe");
	}
	
	public boolean isShowSubscribeTipFlg(Context context){
		return (boolean) SharePreferenceUtil.get(context, "model_subscribe_flg", false,"model_subscribe");
	}
	
	/**
	 * 配置车功能，保存车型名称和类型
	 * @param context
	 * @param configureCarBean
	 */
	public void saveConfigureCar(Context context,ConfigureCarBean configureCarBean){
		// configureCarBean must not be null. Type and name are committed together to the
		// ConfigureCar store, and getConfigureCar passes the same store name to read them back.
		SharedPreferences.Editor editor=SharePreferenceUtil.getSharedPreferences(context, "ConfigureCar").edit();
		editor.putInt("type", configureCarBean.getType());
		editor.putString("name", configureCarBean.getName());
		editor.commit();
	}
	/**
	 * 保存配置车总数量
	 * @param count
	 */
	public void saveConfigureCarCount(Context context,int count){
		// The count lives in its own ConfigureCarCount store, so saveConfigureCar leaves it
		// unchanged.
		SharePreferenceUtil.put(context, "count", count, "ConfigureCarCount");
	}
	/**
	 * 获取配置车名字和类型
	 * @param context
	 * @return
	 */
	public ConfigureCarBean getConfigureCar(Context context){
		ConfigureCarBean configureCarBean=new ConfigureCarBean();
		// The defaults 0 and "" describe a car that was never saved. The int cast unboxes the
		// Integer returned for the int default.
		configureCarBean.setType((int)SharePreferenceUtil.get(context, "type", 0, "ConfigureCar"));
		configureCarBean.setName((String)SharePreferenceUtil.get(context, "name", "", "ConfigureCar"));
		return configureCarBean;
	}
	/**
	 * 获取配置车个数
	 * @param context
	 * @return
	 */
	public int getConfigureCarCount(Context context){
		// Returns 0 until saveConfigureCarCount has stored a value.
		return (int) SharePreferenceUtil.get(context, "count", 0, "ConfigureCarCount");
	}
	//获取对比车存储的数据
	public ContrastModelData getContrastModelData(Context context){
		// The comparison data sits in the Login_info store next to the profile keys, and
		// SharePreferenceUtil locates it by the class passed in. Get, save and clear all pass the
		// same store and class, so they address the same entry.
		SharedPreferences preferences = SharePreferenceUtil.getSharedPreferences(context, "Login_info");
		return SharePreferenceUtil.getPreferencesStore(preferences,ContrastModelData.class);
	}
	//保存对比车存储的数据
	public void saveContrastModelData(Context context,ContrastModelData contrastModelData){
		SharedPreferences preferences = SharePreferenceUtil.getSharedPreferences(context, "Login_info");
		SharePreferenceUtil.savePreferencesStore(preferences, contrastModelData);
	}
	//清除对比车数据
	public void clearContrastModelData(Context context){
		SharedPreferences preferences = SharePreferenceUtil.getSharedPreferences(context, "Login_info");
		SharePreferenceUtil.clearPreferencesStore(preferences,ContrastModelData.class);
	}
	/**
	 * 设置资讯频道开关状态
	 * @param context
	 * @param isShowInfomationFlag 开关状态
	 */
	public void setShowInfomationFlag(Context context, boolean isShowInfomationFlag) {
		// The news-channel switch and the third-party account IDs go through getSetings and
		// putSetings. The switch defaults to false and each ID defaults to "".
		SharePreferenceUtil.putSetings(context, "show_infomation_flag", isShowInfomationFlag);
	}
	/**
	 * 获取资讯频道开关状态
	 * @param context
	 * @return
	 */
	public boolean isShowInfomationFlag(Context context){
		return (boolean) SharePreferenceUtil.getSetings(context, "show_infomation_flag", false);
	}
	/**
	 * 获取微信openid 
	 * @param context
	 * @return
	 */
	public String getwxOpenID(Context context) {
		// The WeChat openid, WeChat unionid and QQ openid are independent keys, and setting one
		// leaves the others as they were.
		return (String) SharePreferenceUtil.getSetings(context, "wxOpenID", "");
	}
	/**
	 * 设置微信openid 
	 * @param context
	 */
	public void setwxOpenID(Context context, String wxOpenID) {
		SharePreferenceUtil.putSetings(context, "wxOpenID", wxOpenID);
	}
	/**
	 * 获取微信unionid 
	 * @param context
	 * @return
	 */
	public String getwxUnionID(Context context) {
		return (String) SharePreferenceUtil.getSetings(context, "wxUnionID", "");
	}
	/**
	 * 设置微信unionid 
	 * @param wxUnionID
	 */
	public void setwxUnionID(Context context, String wxUnionID) {
		SharePreferenceUtil.putSetings(context, "wxUnionID", wxUnionID);
	}
	/**
	 * 获取qq openid 
	 * @param context
	 * @return
	 */
	public String getQQOpenID(Context context) {
		return (String) SharePreferenceUtil.getSetings(context, "QQOpenID", "");
	}
	/**
	 * 设置qq openid 
	 * @param context
	 * @param QQOpenID
	 */
	public void setQQOpenID(Context context, String QQOpenID) {
		SharePreferenceUtil.putSetings(context, "QQOpenID", QQOpenID);
	}
	
	/**
	 * 记录首页协议弹窗已显示
	 * @param context
	 */
	public void setHomeAgreementDialogShowed(Context context) {
			// Only ever stores true, under this exact key string. Changing the key makes the
			// dialog count as not shown again, because the new key reads as false.
			SharePreferenceUtil.putSysInfo(context, "homeAgreementDialogShowedVersionCode45", true);
	}
	/**
	 * 获取首页协议弹窗是否已显示
	 * @param context
	 */
	public boolean isHomeAgreementDialogShowed(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "homeAgreementDialogShowedVersionCode45", false);
	}
	/**
	 * isNewsHidden defaults to false. It is a separate key from show_infomation_flag, and neither
	 * one updates the other.
	 */
	public void setIsNewsHidden(Context context, boolean isNewsHidden) {
		SharePreferenceUtil.putSysInfo(context, "isNewsHidden", isNewsHidden);
	}
	
	public boolean isNewsHidden(Context context) {
		return (boolean) SharePreferenceUtil.getSysInfo(context, "isNewsHidden", false);
	}
}
