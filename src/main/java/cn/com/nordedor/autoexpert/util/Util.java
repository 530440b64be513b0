/*
 * Static helpers shared across the app: login gating, number and time formatting, input checks,
 * fire-and-forget reporting requests, device and network queries, text spans, hashing, file and
 * photo handling, and dialog builders. Most methods stand alone. The reporting calls go through
 * postQuietly or getUrlsQuietly, which queue Volley requests and ignore the responses. File
 * helpers share copy and closeQuietly, which close streams in finally blocks. checkAnony is the
 * login gate; callFun runs it before dialling.
 */
package cn.com.nordedor.autoexpert.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共静态工具方法
 */
public final class Util {

    /**
     * The 10 MB total that removeSerCache compares the .ser files against.
     */
    private static final long SER_CACHE_SIZE = 10L * 1024 * 1024;

    public static long getCurTimeLong() {
        return System.currentTimeMillis();
    }

    /**
     * 已登录返回true；游客则记下登录后要回到的intent，打开登录页，返回false
     */
    public static boolean checkAnony(Context context, Intent beforeLogin) {
        return checkAnony(context, beforeLogin, null, false);
    }

    /**
     * showHint为true时，登录页显示hint提示语
     */
    public static boolean checkAnony(Context context, Intent beforeLogin, String hint, boolean showHint) {
        // Logged-in users pass straight through, with no intent stored and no screen opened.
        if (!SharedPreferencesManager.getInstance().isAnony(context)) {
            return true;
        }
        ((SosocarApplication) context.getApplicationContext()).setLoginBeforeIntent(beforeLogin);
        Intent intent = new Intent(context, LoginActivity.class);
        if (showHint && StringUtils.isNotBlank(hint)) {
            intent.putExtra("hint", hint);
        }
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }

    /**
     * Adding 0.5 before truncation rounds to nearest: 5dp at density 2.75 is 13.75 + 0.5, which
     * gives 14.
     */
    public static int dipTopx(float dp, float density) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * The reverse conversion, rounded the same way: 45px at density 3 gives 15.
     */
    public static int pxTodip(int px, float density) {
        return (int) (px / density + 0.5f);
    }

    /**
     * 元为单位的价格，千分位，不带小数，如 123456.7 → "123,457"
     */
    public static String formatPriceNumber(double price) {
        // The pattern "#,##0" groups thousands and drops every decimal. HALF_UP sends .5 away from
        // zero, so 2.5 becomes "3". Separators come from the default locale.
        DecimalFormat df = new DecimalFormat("#,##0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(price);
    }

    public static String formatNumber(double value, int minFractionDigits, int maxFractionDigits) {
        // Locale.CHINA fixes "." as the decimal point, and grouping is off. For example,
        // formatNumber(3.14159, 1, 2) gives "3.14" and formatNumber(2, 1, 2) gives "2.0".
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.CHINA);
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(minFractionDigits);
        nf.setMaximumFractionDigits(maxFractionDigits);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        return nf.format(value);
    }

    public static int convertToInt(String value, int defaultValue) {
        try {
            // trim allows surrounding spaces. Null, empty text, decimals such as "1.5" and values
            // beyond the int range all return defaultValue.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int doubleCompare(double d1, double d2) {
        // Unlike ==, Double.compare puts NaN above every value and treats -0.0 as less than 0.0.
        return Double.compare(d1, d2);
    }

    /**
     * 发布时间的友好显示。time为秒（或毫秒）时间戳，或"yyyy-MM-dd HH:mm:ss"
     */
    public static String getCreateTime(String time) {
        if (StringUtils.isBlank(time)) {
            return "";
        }
        long millis;
        // Digit-only strings are timestamps, and values below 100000000000 are taken as seconds.
        // So a 10-digit value is multiplied by 1000, and a 13-digit value is used as milliseconds.
        // Signs or decimal points make it fall through to date parsing.
        if (StringUtils.isNumeric(time.trim())) {
            millis = Long.parseLong(time.trim());
            if (millis < 100000000000L) {
                millis = millis * 1000;
            }
        } else {
            try {
                millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time.trim()).getTime();
            } catch (ParseException e) {
                // Text that matches neither form is returned unchanged rather than as "".
                return time;
            }
        }
        // A time in the future gives a negative diff and falls into the "刚刚" branch.
        long diff = System.currentTimeMillis() - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            // Integer division floors the value: 119 s shows "1分钟前", and 150 minutes shows "2小时前".
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // From 24 hours on, a time in the current calendar year shows month, day and time, and a
        // time in an earlier year shows the full date.
        String pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 秒级时间戳按pattern格式化
     */
    public static String changeDate(String seconds, String pattern) {
        try {
            // The input is seconds, multiplied by 1000 for Date. Only NumberFormatException is
            // caught, so non-numeric text returns "".
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 剩余秒数 → "HH:mm:ss"
     */
    public static String secToTime(long seconds) {
        // Negative counts are clamped to zero. For example, 3725 gives "01:02:05". Hours do not
        // wrap at 24, so 90000 gives "25:00:00".
        seconds = Math.max(0, seconds);
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 剩余秒数 → "X小时XX分XX秒"
     */
    public static String secToTimeZn(long seconds) {
        seconds = Math.max(0, seconds);
        // Same split as secToTime but with unpadded hours: 3725 gives "1小时02分05秒".
        return String.format(Locale.CHINA, "%d小时%02d分%02d秒", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static boolean isChinese(String str) {
        // Every character must be in the CJK unified range. An empty string fails because + needs
        // at least one character, and any digit or punctuation makes the whole check false.
        return str != null && str.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * 11位，1开头，第二位3、4、5、7、8
     */
    public static boolean isMobile(String number) {
        // matches needs the whole string to fit, so spaces or a leading country code make it fail.
        return StringUtils.isNotBlank(number) && number.matches("[1][34578]\\d{9}");
    }

    /**
     * 11位，1开头
     */
    public static boolean isMobileNumber(String number) {
        // The looser check accepts any second digit, so 12345678901 passes here but not isMobile.
        return StringUtils.isNotBlank(number) && number.matches("1\\d{10}");
    }

    /**
     * 定位城市名规范成城市库中的名字："上海市"→"上海"，苏州、无锡 → "(市区)"
     */
    public static String resetCityName(String cityName) {
        if (StringUtils.isBlank(cityName)) {
            return cityName;
        }
        // startsWith lets both "苏州市" and "苏州" map to the same entry.
        if (cityName.startsWith("苏州")) {
            return "苏州(市区)";
        } else if (cityName.startsWith("无锡")) {
            return "无锡(市区)";
        }
        // Every other name loses its last character, whatever that character is, so a
        // one-character name becomes "".
        return cityName.substring(0, cityName.length() - 1);
    }

    /**
     * 点击统计，结果不处理
     */
    public static void httpStatistic(String sourceId, String name, String phone, boolean needLogin, Context context) {
        // A blank sourceId sends nothing.
        if (StringUtils.isBlank(sourceId)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("source_id", sourceId);
        // defaultString turns null into "", so every parameter is always present in the request.
        params.put("name", StringUtils.defaultString(name));
        params.put("phone", StringUtils.defaultString(phone));
        params.put("need_login", needLogin ? "1" : "0");
        postQuietly(context, ApiEndpoints.STATISTIC_URL, params);
    }

    /**
     * 资讯分享成功后上报
     */
    public static void httpNewsShare(String newsId, Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("news_id", newsId);
        postQuietly(context, ApiEndpoints.NEWS_SHARE_URL, params);
    }

    /**
     * 广告曝光：逐个请求第三方曝光地址
     */
    public static void httpAdExposureFun(ArrayList<String> urls, Context context) {
        getUrlsQuietly(urls, context);
    }

    /**
     * 广告点击：逐个请求第三方点击监测地址
     */
    public static void httpAdClickFun(ArrayList<String> urls, Context context) {
        getUrlsQuietly(urls, context);
    }

    /**
     * Sends one GET per non-blank URL. Responses are discarded, and each failure is only written
     * to the log with its URL. A null list sends nothing.
     */
    private static void getUrlsQuietly(List<String> urls, Context context) {
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            if (StringUtils.isBlank(url)) {
                continue;
            }
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    FileUtil.saveLog("Util|ad track fail:" + url);
                }
            });
            VolleyRequestQueueManager.getInstance().addRequest(context, request, false);
        }
    }

    /**
     * The reporting calls share this method: it POSTs params through GsonRequest into
     * BaseJsonBean, with empty listeners so success and error are both ignored.
     */
    private static void postQuietly(Context context, String url, Map<String, String> params) {
        GsonRequest<BaseJsonBean> request = new GsonRequest<BaseJsonBean>(context, Request.Method.POST, url,
                BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean response) {
            }
        }, new GsonErrorListener() {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(context, request, false);
    }

    /**
     * 拨打电话：需登录（游客先去登录，登录后回到beforeLogin），上报通话记录后打开拨号界面
     */
    public static void callFun(Activity activity, String phone, Map<String, String> params, Intent beforeLogin) {
        // Guests are sent to the login screen, and nothing is reported or dialled.
        if (!checkAnony(activity, beforeLogin)) {
            return;
        }
        // params is copied so that adding "phone" does not change the caller's map. params must
        // not be null, or the HashMap constructor throws NullPointerException.
        Map<String, String> map = new HashMap<String, String>(params);
        map.put("phone", phone);
        postQuietly(activity, ApiEndpoints.CALL_SAVE_URL, map);
        // ACTION_DIAL only opens the dialer with the number filled in, so it needs no CALL_PHONE
        // permission. The report is queued first and not waited for.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static String addUrlParameter(String url, String key, String value) {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        // Only the value is encoded, and the key is appended as is. For example, ("a.html", "id",
        // "x y") gives "a.html?id=x%20y". A URL that already contains "?" gets "&" instead.
        return url + (url.contains("?") ? "&" : "?") + key + "=" + Uri.encode(value);
    }

    /**
     * 是否自家服务器的页面（同主机，或同一主域下的子域名）
     */
    public static boolean isSosoAppUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // URLs without a host, such as relative paths, are never treated as the app's own.
        if (host == null) {
            return false;
        }
        // Both sides are lowercased because host names are compared without regard to case.
        host = host.toLowerCase(Locale.US);
        for (String server : new String[]{ApiEndpoints.SERVER_URL, ApiEndpoints.testIp}) {
            String own = Uri.parse(server).getHost();
            if (own == null) {
                continue;
            }
            own = own.toLowerCase(Locale.US);
            if (host.equals(own)) {
                return true;
            }
            // Subdomain rule: for a named own host with at least two dots, such as
            // api.example.com, any host ending in ".example.com" matches, for example
            // m.example.com. IP addresses and two-label hosts such as example.com match only
            // exactly.
            int dot = own.indexOf('.');
            if (!own.matches("[0-9.]+") && dot > 0 && own.indexOf('.', dot + 1) > 0
                    && host.endsWith(own.substring(dot))) {
                return true;
            }
        }
        return false;
    }

    public static String getVersion(Context context) {
        try {
            // Returns "" when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUserAgentString(Context context) {
        // A single line built from the app version name, the Android release, the brand and the
        // model.
        return "tk-expert/" + getVersion(context) + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.BRAND + " " + Build.MODEL + ")";
    }

    /**
     * 设备唯一标识：首次生成后保存，之后不变
     */
    public static String getUuidFun(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
        // The id is read first, so it is generated only once until app data is cleared. It lives
        // in its own preference file, so clearing other files keeps it.
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // With a usable ANDROID_ID, the UUID is name-based on its bytes, so regenerating on
            // the same device gives the same value. A blank ID or the excluded constant falls back
            // to a random UUID.
            uuid = (StringUtils.isNotBlank(androidId) && !"9774d56d682e549c".equals(androidId)
                    ? UUID.nameUUIDFromBytes(androidId.getBytes()) : UUID.randomUUID()).toString();
            // apply writes in the background, but the new value is visible to later reads at once.
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * 用户给设备起的名字，没有时为型号
     */
    public static String getDevice_name(Context context) {
        String name = null;
        // Settings.Global exists only from API 17, so earlier systems go straight to the model.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            name = Settings.Global.getString(context.getContentResolver(), "device_name");
        }
        return StringUtils.isNotBlank(name) ? name : Build.MODEL;
    }

    public static String getMetaDataLowerCase(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Returns null when the app has no meta-data or no such key. Non-string values, such
            // as numbers, are converted to text before lowercasing.
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key)).toLowerCase(Locale.US);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 有实体菜单键的机型也在ActionBar显示溢出菜单
     */
    public static void getOverflowMenu(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            // Sets the cached hardware-menu-key flag to false through reflection. If the field is
            // missing or inaccessible, the exception is only logged.
            Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            field.setAccessible(true);
            field.setBoolean(config, false);
        } catch (Exception e) {
            FileUtil.saveLog("Util|getOverflowMenu:" + e);
        }
    }

    /**
     * 只有前台页面才弹网络错误提示
     */
    public static boolean isShowVollyErrorToast(Context context) {
        return isTopActivity(context);
    }

    /**
     * context所在的Activity是否为当前任务栈顶
     */
    public static boolean isTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Compares class names, so any instance of the same Activity class on top counts, and a
        // non-Activity context never matches.
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && context.getClass().getName().equals(tasks.get(0).topActivity.getClassName());
    }

    /**
     * 本应用任务栈中是否有className这个Activity
     */
    public static boolean isActivityRun(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks the top and base activity of up to 100 tasks. An activity in the middle of a task
        // is not found.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if ((task.topActivity != null && className.equals(task.topActivity.getClassName()))
                        || (task.baseActivity != null && className.equals(task.baseActivity.getClassName()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWifiEnable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // True only for a connected Wi-Fi network, not merely for Wi-Fi being switched on;
        // getWifiState reports the radio state.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * WifiManager.WIFI_STATE_*，3 为已打开
     */
    public static int getWifiState(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns WIFI_STATE_UNKNOWN when the Wi-Fi service is unavailable.
        return wm == null ? WifiManager.WIFI_STATE_UNKNOWN : wm.getWifiState();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active or the service is missing; both callers treat
        // null as disconnected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static Drawable buildBackgroundDrawable(Context context, String backgroundColor, String strokeColor) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable gd = new GradientDrawable();
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name and throws
        // IllegalArgumentException otherwise. The corners are 2dp, and the 1dp stroke is added
        // only when strokeColor is given.
        gd.setColor(Color.parseColor(backgroundColor));
        gd.setCornerRadius(dipTopx(2, density));
        if (StringUtils.isNotBlank(strokeColor)) {
            gd.setStroke(dipTopx(1, density), Color.parseColor(strokeColor));
        }
        return gd;
    }

    /**
     * 在文字前依次加图标
     */
    public static void addLeftImageBySpannable(TextView textView, List<Drawable> drawables, int width, int height) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Icons go in list order, each as one placeholder character, before the existing text,
        // which keeps its spans.
        for (Drawable d : drawables) {
            sb.append(imageSpanText(d, width, height));
        }
        sb.append(textView.getText());
        textView.setText(sb);
    }

    public static void addLeftImageBySpannable2(TextView textView, Drawable drawable, int width, int height) {
        textView.setText(new SpannableStringBuilder(imageSpanText(drawable, width, height)).append(textView.getText()));
    }

    public static void addRightImageBySpannable2(TextView textView, Drawable drawable, int width, int height) {
        textView.setText(new SpannableStringBuilder(textView.getText()).append(imageSpanText(drawable, width, height)));
    }

    private static SpannableString imageSpanText(Drawable drawable, int width, int height) {
        // setBounds fixes the icon size in pixels. The placeholder "i" is drawn as the image, and
        // ALIGN_BOTTOM puts the image's bottom on the line's bottom.
        drawable.setBounds(0, 0, width, height);
        SpannableString ss = new SpannableString("i");
        ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static void modifyForeColorBySpannable(TextView textView, int start, int end, int color) {
        // The current text is copied with its existing spans, and the color is added over [start,
        // end). Indexes outside the text throw IndexOutOfBoundsException.
        SpannableString ss = new SpannableString(textView.getText());
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    /**
     * text中所有关键字（不分大小写）标成color色
     */
    public static SpannableString matcherSearchText(int color, String text, ArrayList<String> keys) {
        SpannableString ss = new SpannableString(text);
        for (String key : keys) {
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            // Pattern.quote treats each key literally, so "c++" or "." match as typed. For
            // example, in "Audi A4" the key "a" colors the "A" in both words.
            Matcher m = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE).matcher(text);
            while (m.find()) {
                ss.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * 高版本系统CheckBox/RadioButton的文字紧贴按钮图，左边补5dp
     */
    public static void checkBoxOrRadioButtonAddPaddingInHighAPI(Context context, CompoundButton button) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Each call adds 5dp to the current left padding, so calling it twice adds 10dp.
            button.setPadding(button.getPaddingLeft() + dipTopx(5, context.getResources().getDisplayMetrics().density),
                    button.getPaddingTop(), button.getPaddingRight(), button.getPaddingBottom());
        }
    }

    public static String MD5(String str) {
        try {
            // Returns the lowercase hex digest of the UTF-8 bytes, 32 characters long. Returns
            // null when str is null or hashing fails.
            return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads the file 8 KB at a time, so large files are never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff makes the byte unsigned, so a negative byte prints as two hex digits; for
            // example, -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * 缓存文件名：url的MD5
     */
    public static String convertUrlToFileName(String url) {
        // The same URL always gives the same 32-character name, and a null url gives null.
        return MD5(url);
    }

    public static boolean isFileExists(String path) {
        return StringUtils.isNotBlank(path) && new File(path).exists();
    }

    /**
     * 复制文件，目标目录不存在时创建；失败只记日志
     */
    public static void copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(to);
            // Missing parent directories are created first. A bare file name has no parent and
            // skips this step.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            copy(in, out);
        } catch (IOException e) {
            FileUtil.saveLog("Util|copyFile fail:" + from + " -> " + to + " " + e);
        } finally {
            closeQuietly(in);
            // Both streams are closed even when opening or copying fails, and a partly written
            // target may be left behind.
            closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Only flushes, because the callers close both streams themselves.
        out.flush();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * .ser缓存总大小超过10M时，删掉最久未修改的40%
     */
    public static void removeSerCache(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        List<File> serFiles = new ArrayList<File>();
        long size = 0;
        for (File f : files) {
            // Any regular file whose name contains ".ser" counts, not only names ending with it.
            // Subdirectories are skipped.
            if (f.isFile() && f.getName().contains(".ser")) {
                serFiles.add(f);
                size += f.length();
            }
        }
        if (size > SER_CACHE_SIZE) {
            File[] sorted = serFiles.toArray(new File[serFiles.size()]);
            Arrays.sort(sorted, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Sorts the oldest modification time first, so the loop below deletes the
                    // oldest files.
                    return f1.lastModified() < f2.lastModified() ? -1 : (f1.lastModified() == f2.lastModified() ? 0 : 1);
                }
            });
            // Deletes 40% of the files rounded down, plus one: 10 files give (int)(4 + 1) = 5, and
            // 3 files give (int)(1.2 + 1) = 2. Deletion goes by count, so the remaining size can
            // still be above 10 MB.
            int remove = (int) (0.4 * sorted.length + 1);
            for (int i = 0; i < remove && i < sorted.length; i++) {
                sorted[i].delete();
            }
        }
    }

    /**
     * 7.0以上用FileProvider（authority：包名.fileprovider）
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a provider declared by the app. FileProvider throws
            // IllegalArgumentException for a file outside that provider's configured paths.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 选图返回的Uri → 文件路径；拿不到路径时把内容复制到缓存目录
     */
    public static String getPhotoPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form "type:rest", and split[1] is the part after the colon.
            // For external-storage ids it is resolved under the primary external storage
            // directory; for media ids it is the image row's _ID.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1) {
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                path = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else {
            path = queryDataColumn(context, uri, null, null);
        }
        // A path is returned only if the file can actually be read. Otherwise the content is
        // copied through the content resolver.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // The timestamp in the name stops copies from overwriting each other, and the copies
            // stay in the cache directory.
            File tmp = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(tmp);
            copy(in, out);
            return tmp.getAbsolutePath();
        } catch (Exception e) {
            FileUtil.saveLog("Util|getPhotoPath fail:" + uri + " " + e);
            // On failure, returns whatever path was resolved earlier, which may be null.
            return path;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor c = null;
        try {
            // Queries only the DATA column. Any error, such as the column missing, is logged and
            // gives null.
            c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            FileUtil.saveLog("Util|queryDataColumn:" + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 系统裁剪，按outputX:outputY比例裁剪，结果写到output
     */
    public static Intent getCropImageIntent(Uri input, int outputX, int outputY, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        // The grants let the crop app read the input and write the output when these are content
        // Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The aspect ratio equals the output size, so 300x300 crops to a square.
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is written to output rather than returned
        // inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    public static Dialog getCustomAlertDialog(Context context, int layoutId, int styleId) {
        Dialog dialog = new Dialog(context, styleId);
        // Returns the dialog without showing it; the caller calls show().
        dialog.setContentView(layoutId);
        return dialog;
    }

    /**
     * 删除确认框：取消关闭，确定交给onConfirm（由它关闭）
     */
    public static AlertDialog getDelDialog(Context context, String message, View.OnClickListener onConfirm) {
        View view = View.inflate(context, R.layout.del_dialog_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        ((TextView) view.findViewById(R.id.contentTV)).setText(message);
        view.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // onConfirm receives the clicked view, not the dialog, so it needs its own reference to
        // the returned dialog to dismiss it.
        view.findViewById(R.id.confirmTV).setOnClickListener(onConfirm);
        return dialog;
    }

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with plain text labelled "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 关掉ActionBar显示/隐藏动画（隐藏接口，反射调用）
     */
    public static void disableABCShowHideAnimation(ActionBar actionBar) {
        try {
            // getMethod finds only public methods of the runtime class. When the method is
            // missing, the exception is logged and the animation stays on.
            actionBar.getClass().getMethod("setShowHideAnimationEnabled", boolean.class).invoke(actionBar, false);
        } catch (Exception e) {
            FileUtil.saveLog("Util|disableABCShowHideAnimation:" + e);
        }
    }
}
