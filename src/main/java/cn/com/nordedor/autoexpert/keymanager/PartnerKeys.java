package cn.com.nordedor.autoexpert.keymanager;

/**
 * Third-party app keys. Placeholders only: the real values are issued by each platform and must
 * be filled in for a release build.
 */
public class PartnerKeys {
    public static final String WEIBO_APP_KAY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String WEIBO_SCOPE = "all";
    public static final String TENCENT_KEY = "YOUR_TENCENT_APP_ID";
    public static final String TENCENT_SHARE_DEFAUL_IMG = "YOUR_DEFAULT_SHARE_IMAGE_URL";
    public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
}
