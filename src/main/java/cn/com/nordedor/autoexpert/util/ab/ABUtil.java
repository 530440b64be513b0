/*
 * Decides feature variants for the app by asking an A/B-testing client (Tapster) for a condition
 * string per experiment key. Each is* query goes through getCondition, which builds a client only
 * when a non-blank login token is stored; otherwise it returns the default, so logged-out users
 * always get the default branch. A query compares the returned string with one variant constant,
 * logs the raw condition through FileUtil.saveLog, and returns the result as a boolean. init uses
 * the same token check and server URL to set the client up.
 */
package cn.com.nordedor.autoexpert.util.ab;

import android.content.Context;

import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.nordedor.tapsterlib.Tapster;

import org.apache.commons.lang.StringUtils;

/**
 * AB Test 管理类
 *
 */
public class ABUtil {

    private static final String TAG = "Tapster ABUtil";

    /**
     * 案例四 报价方式
     **/
    private static final String case_foursix = "case_foursix";
    /**
     * Variant values are compared as strings; "1" is the default passed to getCondition, so
     * isBargainWay is true only when the server returns exactly "2".
     */
    private static final String case_foursix_create_bargain = "1";
    private static final String case_foursix_chatroom = "2";

    /**
     * 目标 下单完成
     **/
    private static final String g_order_created = "g_order_created";

    /**
     * 目标 交易完成
     **/
    private static final String g_order_transacted = "g_order_transacted";

    /**
     * 目标 商家确认
     **/
    private static final String g_order_confirmed = "g_order_confirmed";

    /**
     * 目标 支付完成
     **/
    private static final String g_order_paid = "g_order_paid";


    /**
     * 首页样式
     **/
    private static final String c_homepage_style = "c_homepage_style";
    private static final String c_homepage_style_assert_old = "1"; //旧样式
    private static final String c_homepage_style_assert_new = "2"; //新样式

    /**
     * 报价按钮位置
     **/
    private static final String c_bargin_btn_positon = "c_bargin_btn_positon";
    /**
     * "1" is both the default and the tested value, so isBarginButtonFlow is true unless a
     * logged-in user gets a different variant.
     */
    private static final String c_bargin_btn_positon_assert_flow = "1";
    private static final String c_bargin_btn_positon_assert_not_flow = "2";

    /**
     * 询价流程位置
     **/
    private static final String c_ask_price_flow_positon = "c_ask_price_flow_position";
    /**
     * As with the button position, the default and the tested value are the same, so the original
     * flow is the fallback.
     */
    private static final String c_ask_price_flow_positon_assert_a_flow = "1";
    private static final String c_askprice_flow_positon_assert_b_flow = "2";

    /**
     * 用户价格建议弹框
     **/
    private static final String c_user_price_suggestion_dialog_style = "c_user_price_suggestion_dialog_style";
    /**
     * The default is "show", so the dialog appears unless the experiment returns some other value.
     */
    private static final String c_user_price_suggestion_dialog_style_assert_show = "1";      //用户价格建议弹框展示
    private static final String c_user_price_suggestion_dialog_style_assert_not_show = "2";  //用户价格建议弹框不展示

    /**
     * 系列页流程
     **/
    private static final String c_series_index = "c_series_index";
    /**
     * "1" is the default and the tested value, so the original series flow is used whenever no
     * client is available.
     */
    private static final String c_series_index_a_flow = "1";
    private static final String c_series_index_b_flow = "2";

    /**
     * 设置手机型号
     */
    public static void setDeviceName(Context c, String deviceName) {
        Tapster.setDeviceName(c, deviceName);
    }

    /**
     * 获取手机型号
     */
    public static String getDeviceName(Context c) {
        return Tapster.getDeviceName(c);
    }


    /**
     * 获取实例，未登录（token为空）时返回null
     */
    private static Tapster getInstance(Context context) {
        // Returns null when the stored token is blank; getCondition and init both treat null as
        // "not logged in".
        Tapster tapster = null;
        // The cast requires the application context to be a SosocarApplication, or a
        // ClassCastException is thrown.
        final SosocarApplication globalVariable = (SosocarApplication) context
                .getApplicationContext();
        // The server base URL gets a trailing slash appended before it is handed to the client.
        String serverUrl = ApiEndpoints.SERVER_URL + "/";
        if (StringUtils.isNotBlank(SharedPreferencesManager.getInstance().getToken(context))) {
            tapster = Tapster.getInstance(globalVariable, SharedPreferencesManager.getInstance().getToken(context), serverUrl);
        }
        return tapster;
    }

    private static String getCondition(Context context, String key, String defaultValue) {
        Tapster tapster = getInstance(context);
        // With no client the default is returned unchanged: for example, a logged-out user calling
        // isBarginButtonFlow gets "1" and so true.
        return tapster != null ? tapster.getCondition(key, defaultValue) : defaultValue;
    }

    /**
     * 初始化
     */
    public static void init(Context context) {

        // getInstance is used here only as a token test, so Tapster.init runs only for logged-in
        // users; the instance it builds is not kept.
        if (null != getInstance(context)) {
            SosocarApplication globalVariable = (SosocarApplication) context
                    .getApplicationContext();
            String serverUrl = ApiEndpoints.SERVER_URL + "/";
            Tapster.init(context, SharedPreferencesManager.getInstance().getToken(context), serverUrl);
        }

    }

    /**
     * 上报目标（当前未实现）
     */
    private static void updateGoal(Context context, String goalName) {

    }

    /**
     * 目标 下单完成
     */
    public static void goalOrderCreatedArchived(Context context) {
        updateGoal(context, g_order_created);

    }

    /**
     * 目标 支付完成
     */
    public static void goalOrderPaidArchived(Context context) {
        updateGoal(context, g_order_paid);
    }

    /**
     * 目标 商家确认
     */
    public static void goalOrderConfirmedArchived(Context context) {
        updateGoal(context, g_order_confirmed);
    }

    /**
     * 目标 交易完成
     */
    public static void goalOrderTransactedArchived(Context context) {
        updateGoal(context, g_order_transacted);

    }

    /**
     * 案例四 报价是否走聊天室方式
     */
    public static boolean isBargainWay(Context context) {
        boolean is_confirm = false;
        String condition = getCondition(context, case_foursix, case_foursix_create_bargain);
        // Any value other than "2", including the default "1", leaves is_confirm false.
        if (condition.equals(case_foursix_chatroom)) {
            is_confirm = true;
        }

        // The raw condition is logged on both outcomes, so the log shows which variant was
        // actually served.
        FileUtil.saveLog("ABTest condition case_foursix:" + condition);
        return is_confirm;
    }

    /**
     * 首页是否使用新样式
     */
    public static boolean isHomepageStyleNew(Context context) {
        // Returns true without consulting the experiment, so every caller gets the new homepage
        // style.
        return true;
    }

    /**
     * 报价按钮是否为flow模式
     */
    public static boolean isBarginButtonFlow(Context context) {

        String condition = getCondition(context, c_bargin_btn_positon, c_bargin_btn_positon_assert_flow);

        boolean ret = false;
        // Only the exact string "1" counts as flow mode; "2" or any unknown variant gives false.
        if (condition.equals(c_bargin_btn_positon_assert_flow)) {
            ret = true;
        }

        FileUtil.saveLog("ABTest condition c_bargin_btn_positon:" + condition);
        return ret;
    }

    /**
     * 询价是否走原有流程
     */
    public static boolean isAskPriceFlow(Context context) {
        String condition = getCondition(context, c_ask_price_flow_positon, c_ask_price_flow_positon_assert_a_flow);

        boolean ret = false;
        if (condition.equals(c_ask_price_flow_positon_assert_a_flow)) {
            ret = true;
        }

        // The log label says c_ask_price_positon, but the key that was queried is
        // c_ask_price_flow_position.
        FileUtil.saveLog("ABTest condition c_ask_price_positon:" + condition);
        return ret;
    }

    /**
     * 是否展示用户价格建议弹框
     */
    public static boolean isUserPriceSuggestionDialogShow(Context context) {
        String condition = getCondition(context, c_user_price_suggestion_dialog_style, c_user_price_suggestion_dialog_style_assert_show);

        boolean ret = false;
        // Any returned value other than "1" hides the dialog.
        if (condition.equals(c_user_price_suggestion_dialog_style_assert_show)) {
            ret = true;
        }

        FileUtil.saveLog("ABTest condition c_user_price_suggestion_dialog_style:" + condition);
        return ret;

    }

    /**
     * 系列页是否走原有流程
     */
    public static boolean isSeriesFlow(Context context) {
        String condition = getCondition(context, c_series_index, c_series_index_a_flow);

        boolean ret = false;
        // Only "1" keeps the original series flow; everything else selects the other flow.
        if (condition.equals(c_series_index_a_flow)) {
            ret = true;
        }

        FileUtil.saveLog("ABTest condition c_series_index:" + condition);
        return ret;

    }

}
