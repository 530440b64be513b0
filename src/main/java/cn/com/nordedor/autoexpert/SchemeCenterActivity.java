/*
 * Routes app-scheme deep links to the app's screens. onCreate passes the Intent's data Uri to
 * schemeCenterFun, which accepts only the scheme named by R.string.appscheme and then picks a path
 * by whether HomeActivity is running. If it is not running, a logged-in user gets HomeActivity
 * with the target screen stacked above it, built by getSecondIntent, and anyone else lands on the
 * launcher screen. If it is running, the host selects one start* method that copies query
 * parameters into Intent extras and starts the target. The activity finishes itself on every path
 * except a mini program launch with a non-blank path; startScheme is the static entry other code
 * uses to fire such links.
 */
package cn.com.nordedor.autoexpert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.nordedor.autoexpert.choosecar.AskPriceActivity;
import cn.com.nordedor.autoexpert.choosecar.CarConfigActivity;
import cn.com.nordedor.autoexpert.choosecar.CarModelInfoActivity;
import cn.com.nordedor.autoexpert.choosecar.CarPicActivity;
import cn.com.nordedor.autoexpert.choosecar.ChooseCarConditionActivity;
import cn.com.nordedor.autoexpert.choosecar.CountryVIChooseSeriesOnLineActivity;
import cn.com.nordedor.autoexpert.choosecar.FavorListActivity;
import cn.com.nordedor.autoexpert.choosecar.MyAskPriceActivity;
import cn.com.nordedor.autoexpert.choosecar.NewEnergyChooseSeriesOnLineActivity;
import cn.com.nordedor.autoexpert.choosecar.NewQuoteDetailActivity;
import cn.com.nordedor.autoexpert.choosecar.RelatedDiscussionActivity;
import cn.com.nordedor.autoexpert.choosecar.ReviewsListActivity;
import cn.com.nordedor.autoexpert.choosecar.SeriesActivity;
import cn.com.nordedor.autoexpert.choosecar.SeriesReputationListActivity;
import cn.com.nordedor.autoexpert.choosecar.carranking.CarRankingMainActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.more.MyFollowCarActivity;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.OutsideNewsDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.ThemeDetailActivity;
import cn.com.nordedor.autoexpert.push.PushDataManager;
import cn.com.nordedor.autoexpert.reactnative.ReactNativeActivity;
import cn.com.nordedor.autoexpert.secondhandcar.SecondHandCarMainActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.widget.HomeWebView;
import cn.com.nordedor.autoexpert.wxapi.WXHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Description : [scheme分发 注意: 本次参数为保持兼容定义的参数，并非所有参数都生效]
 *
 */
public class SchemeCenterActivity extends Activity {

    /**
     * HOST
     ***/
    // 口碑详情
    public static final String HOST_START_REVIEWS = "model_evaluation";

    /**
     * Query key checked only by startScheme, which drops any non-http(s) link whose value here
     * differs from HOST_START_PARAMETER_PUBLIC_PARAMETER_AK_VALUE; schemeCenterFun never reads it,
     * so links that arrive from outside the app are dispatched without this check.
     */
    public static final String HOST_START_PARAMETER_PUBLIC_PARAMETER_AK = "ak";
    public static final String HOST_START_PARAMETER_PUBLIC_PARAMETER_CHN = "chn";

    /**
     * Expected ak value. startScheme compares it with equalsIgnoreCase, so a value that differs
     * only in letter case is accepted, while a missing ak (null) never matches.
     */
    public static final String HOST_START_PARAMETER_PUBLIC_PARAMETER_AK_VALUE = "42wsf4axd";

    /**
     * Series id key for model_evaluation links. getSecondIntent reads it through this constant,
     * but startReviewsListActivity uses the literal "series_id", so both spellings must stay equal
     * for the two paths to agree.
     */
    public static final String HOST_START_REVIEWS_PARAMETER_SERIES_ID = "series_id";

    // 小程序
    public static final String HOST_START_MINI_PROGRAME_QUOTE_APP = "mina_quote";
    /**
     * Second mini program host; startWxApp tells it apart from mina_quote only by the numeric
     * argument it passes to WXHelper.launchMiniProgram.
     */
    public static final String HOST_START_MINI_PROGRAME_SOSO_APP = "mina_soso";

    /**
     * startWxApp runs this value through Uri.decode after getQueryParameter has already decoded
     * it, so a value encoded twice arrives plain: "%252F" becomes "%2F" and then "/". A blank or
     * missing path launches nothing.
     */
    public static final String HOST_START_MINI_PROGRAME_QUOTE_APP_PARAMETER_PATH = "mina_path";
    /**
     * Decoded twice in the same way as mina_path, but not required: startWxApp forwards it to
     * WXHelper.launchMiniProgram whether or not the link carries it.
     */
    public static final String HOST_START_MINI_PROGRAME_QUOTE_APP_PARAMETER_ALERT_TEXT = "alert_text";

    // 报价详情
    public static final String HOST_START_QUOTEDETAIL = "dealer_evaluation";

    /**
     * Only series_id is always put on the NewQuoteDetailActivity intent, even when it is null;
     * series_name, model_id, year, verified and from_model are added only when non-blank, so the
     * target sees those keys as absent rather than as empty strings.
     */
    public static final String HOST_START_QUOTEDETAIL_PARAMETER_SERIES_ID = "series_id";
    public static final String HOST_START_QUOTEDETAIL_PARAMETER_SERIES_NAME = "series_name";
    public static final String HOST_START_QUOTEDETAIL_PARAMETER_FROM_MODEL = "from_model";
    public static final String HOST_START_QUOTEDETAIL_PARAMETER_MODEL_ID = "model_id";
    public static final String HOST_START_QUOTEDETAIL_PARAMETER_YEAR = "year";
    public static final String HOST_START_QUOTEDETAIL_PARAMETER_VERIFIED = "verified";

    // 车主点评
    public static final String HOST_START_SERIESREPUTATION = "series_judge";

    /**
     * Series id key for series_judge links; startSeriesReputationListActivity reads the literal
     * "series_id" while getSecondIntent reads this constant.
     */
    public static final String HOST_START_SERIESREPUTATION_PARAMETER_SERIES_ID = "series_id";

    // 最新优惠
    public static final String HOST_START_FAVORLIST = "discount";

    /**
     * Host for RelatedDiscussionActivity. startDiscussionsRelations starts nothing when series_id
     * is blank, whereas getSecondIntent builds the intent regardless of it.
     */
    public static final String HOST_START_DISCUSSIONS_RELATIONS = "discussions_relations";
    public static final String HOST_START_DISCUSSIONS_RELATIONS_PARAMETER_SERIES_ID = "series_id";

    public static final String HOST_START_FAVORLIST_PARAMETER_SERIES_ID = "series_id";
    /**
     * The action value is put as an int. When it is blank or missing the extra is 1 directly;
     * otherwise Util.convertToInt receives 1 as its fallback, so "?series_id=7&action=2" yields
     * series_id "7" and action 2.
     */
    public static final String HOST_START_FAVORLIST_PARAMETER_ACTION = "action";

    //车款详情参数
    public static final String HOST_START_SERIES = "series";

    /**
     * Both series routes choose SeriesMainActivity or SeriesActivity by ABUtil.isSeriesFlow, and
     * either class receives the same three extras.
     */
    public static final String HOST_START_SERIES_PARAMETER_SERIES_ID = "series_id";
    /**
     * index and emission go through Util.convertToInt with fallback 0 and are always put as ints;
     * "?series_id=12&index=2" yields series_id "12", index 2 and emission 0.
     */
    public static final String HOST_START_SERIES_PARAMETER_INDEX = "index";
    public static final String HOST_START_SERIES_PARAMETER_EMISSION = "emission";

    //车型详情参数
    public static final String HOST_START_MODEL = "model";

    /**
     * Put on the CarModelInfoActivity intent unconditionally, so a link without model_id still
     * opens the screen with a null extra.
     */
    public static final String HOST_START_MODEL_PARAMETER_MODEL_ID = "model_id";


    // 询价
    public static final String HOST_START_ASKPRICE = "require_price";

    /**
     * Added to the AskPriceActivity intent only when non-blank.
     */
    public static final String HOST_START_ASKPRICE_PARAMETER_MODEL_ID = "model_id";
    /**
     * Put as an int only when non-blank and made of digits alone per StringUtils.isNumeric: "3"
     * becomes 3, while "-1" or "2a" add no extra because the minus sign and letters fail that
     * check.
     */
    public static final String HOST_START_ASKPRICE_PARAMETER_TRAIL_PAGE = "trail_page";

    // 选车
    public static final String HOST_START_CHOOSECAR = "choose_car";

    // 内部web
    public static final String HOST_START_WEB = "insideweb";

    public static final String HOST_START_WEB_PARAMETER_URL = "url";
    public static final String HOST_START_WEB_PARAMETER_SHAREFLG = "share_flg";

    public static final String HOST_START_WEB_PARAMETER_HIDENAV = "hideNav";

    /**
     * startScheme appends this to "{appscheme}://insideweb" followed by the Uri.encode'd web
     * address, so the whole address becomes one query value; its own ':', '/', '?' and '=' turn
     * into %3A, %2F, %3F and %3D and cannot split into separate parameters.
     */
    public static final String HOST_START_WEB_SEPARATOR = "/?webviewurl=";
    /**
     * startWebActivity and getSecondIntent read the address back under this key; getQueryParameter
     * undoes the encoding added by startScheme, so HomeWebView receives the original address as
     * its "url" extra.
     */
    public static final String HOST_START_WEB_PARAMETER_WEBVIEWURL = "webviewurl";

    // 资讯
    public static final String HOST_START_INFORMATION = "information";

    // 我的询价
    public static final String HOST_START_MY_INQUIRY = "my_inquiry";

    // 我的关注
    public static final String HOST_START_DESIRED_MODELS = "desired_models";

    // 参数配置
    public static final String HOST_START_PARAMETER = "parameter";

    /**
     * CarConfigActivity always gets series_id, even when null.
     */
    public static final String HOST_START_PARAMETER_PARAMETER_SERIES_ID = "series_id";
    /**
     * model_id is added only when non-blank.
     */
    public static final String HOST_START_PARAMETER_PARAMETER_MODEL_ID = "model_id";
    /**
     * emission is parsed with fallback 0 and always put as an int.
     */
    public static final String HOST_START_PARAMETER_PARAMETER_EMISSION = "emission";

    // 优惠web
    public static final String HOST_START_DISCOUNT_DETAIL = "discount_detail";

    /**
     * Same key text as HOST_START_INFORMATION_DETAIL_PARAMETER_CONTENT_URL; its value goes
     * unchecked to HomeWebView as "url" with share_flg false, the same extras as the insideweb
     * route.
     */
    public static final String HOST_START_DISCOUNT_DETAIL_PARAMETER_URL = "content_url";

    // 车型图集
    public static final String HOST_START_SERIES_PICS = "series_pics";

    /**
     * Put on the CarPicActivity intent unconditionally, even when the link lacks it.
     */
    public static final String HOST_START_SERIES_PICS_PARAMETER_SERIES_ID = "series_id";

    public static final String HOST_START_BARGAIN = "public_haggle";

    public static final String HOST_START_BARGAIN_PARAMETER_SOURCE = "source";
    public static final String HOST_START_BARGAIN_PARAMETER_MODEL_ID = "model_id";
    public static final String HOST_START_BARGAIN_PARAMETER_CITY_ID = "city_id";
    public static final String HOST_START_BARGAIN_PARAMETER_ONEKEY = "onekey_flg";
    public static final String HOST_START_BARGAIN_PARAMETER_ASKPRICE_ID = "ask_price_id";

    public static final String HOST_START_CHEAPCARLIST = "bargain_car";

    public static final String HOST_START_CHEAPCARLIST_PARAMETER_REGION_ID = "region_id";

    // 商城
    public static final String HOST_START_CAR_MALL = "carmall";

    // RN
    public static final String HOST_START_RN = "rn";

    /**
     * The rn route needs both keys non-blank. With bundleName=foo and moduleName=Bar,
     * ReactNativeActivity gets BundleAssetName "foo.jsbundle", JSMainModuleName "foo" and
     * ModuleName "Bar"; if either is missing nothing is started.
     */
    public static final String HOST_START_RN_PARAMETER_BUNDLE_NAME = "bundleName";
    public static final String HOST_START_RN_PARAMETER_MODULE_NAME = "moduleName";

    // 资讯详情
    public static final String HOST_START_INFORMATION_DETAIL = "information_detail";

    /**
     * These keys are shared by information_detail and third_information_detail, which differ only
     * in the target activity. content_url is required; the other values are passed on even when
     * null.
     */
    public static final String HOST_START_INFORMATION_DETAIL_PARAMETER_DETAILE_ID = "detail_id";
    public static final String HOST_START_INFORMATION_DETAIL_PARAMETER_CONTENT_URL = "content_url";
    public static final String HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_URL = "share_url";
    public static final String HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_TITLE = "share_title";
    public static final String HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_DES = "share_des";
    public static final String HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_IMAGE_URL = "image_url";
    public static final String HOST_START_INFORMATION_DETAIL_PARAMETER_MINA_PATH = "mina_path";
    public static final String HOST_START_INFORMATION_DETAIL_PARAMETER_IS_VIDEO = "is_video";


    // 第三方资讯详情
    public static final String HOST_START_THIRD_INFORMATION_DETAIL = "third_information_detail";
    // 专题详情
    public static final String HOST_START_INFO_THEME = "info_theme";

    /**
     * ThemeDetailActivity receives type "2" with sub_id set to theme_id; a blank theme_id starts
     * nothing.
     */
    public static final String HOST_START_INFO_THEME_PARAMETER_THEME_ID = "theme_id";

    // 车系专题详情
    public static final String HOST_START_SERIES_INFO_THEME = "series_info_theme";

    /**
     * Both info_id and series_id must be non-blank; ThemeDetailActivity then receives type "1",
     * series_id, and sub_id set to info_id, so the type extra is what separates the two theme
     * routes.
     */
    public static final String HOST_START_SERIES_INFO_THEME_PARAMETER_INFO_ID = "info_id";
    public static final String HOST_START_SERIES_INFO_THEME_PARAMETER_SERIES_ID = "series_id";

    // 我的车
    public static final String HOST_START_MYCAR = "my_love";

    // 排行榜
    public static final String HOST_START_RANKINGLIST = "car_rank";

    // 二手车
    public static final String HOST_START_SECOND = "second_car";

    // 新能源车 车系列表
    public static final String HOST_START_NEW_ENERGY_SERIES_LIST = "new_energy";

    /**
     * Host for CountryVIChooseSeriesOnLineActivity; no query parameters are read for it.
     */
    public static final String HOST_START_COUNTRY_VI_SERIES_LIST = "country_vi";

    /**
     * Prefix for the lines this class writes through FileUtil.saveLog.
     */
    public static final String TAG = SchemeCenterActivity.class.getSimpleName();

    /**
     * Sets no content view; schemeCenterFun either finishes the activity or leaves it to the mini
     * program launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // getData is null when the activity is started without a link; schemeCenterFun then logs
        // "null" and only finishes.
        Uri uri = intent.getData();
        schemeCenterFun(uri);
    }

    /**
     * [scheme中心分发]
     *
     */
    private void schemeCenterFun(Uri uri) {
        // The scheme and host lines are guarded because uri may be null; concatenating the null
        // uri itself just prints "null".
        FileUtil.saveLog(TAG + ":" + "schemeCenterFun():uri:" + uri);
        FileUtil.saveLog(TAG + ":" + "schemeCenterFun():scheme:" + (null != uri ? uri.getScheme() : null));
        FileUtil.saveLog(TAG + ":" + "schemeCenterFun():host:" + (null != uri ? uri.getHost() : null));

        // StringUtils.equals is case-sensitive, so a link whose scheme differs in letter case from
        // this resource string is not dispatched and the activity simply finishes.
        String uri_scheme = getString(R.string.appscheme);

        // 主页面未运行时：已登录则打开主页面及目标页面，未登录则进入启动页

        if (null != uri && StringUtils.equals(uri_scheme, uri.getScheme())) {

            // Cold-start branch: every link that reaches it ends with finish and return, so the
            // start* methods below run only when HomeActivity is reported running.
            if (!Util.isActivityRun(SchemeCenterActivity.this, HomeActivity.class.getName())) {
                // 如果在登录状态
                if (StringUtils.isNotBlank(SharedPreferencesManager.getInstance().getToken(SchemeCenterActivity.this))) {
                    // Home goes first and the target second; startActivities stacks them in that
                    // order, so pressing back on the target returns to HomeActivity instead of
                    // leaving the app.
                    Intent homeIntent = new Intent(SchemeCenterActivity.this, HomeActivity.class);
                    Intent secondIntent = getSecondIntent(uri);
                    // Null when the host has no cold-start target (information, either mini
                    // program host, an unknown host) or a required parameter is missing; then only
                    // HomeActivity opens.
                    if (null != secondIntent) {
                        Intent[] intentArr = new Intent[2];
                        intentArr[0] = homeIntent;
                        intentArr[1] = secondIntent;
                        startActivities(intentArr);
                    } else {
                        startActivity(homeIntent);
                    }
                } else {
                    // Without a token the user gets MainActivity started the way the launcher
                    // starts it; the link's target is dropped, not kept for after login.
                    Intent intent = new Intent(SchemeCenterActivity.this, MainActivity.class);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                }
                // Finishing keeps this routing activity out of the back stack, and the return
                // skips the host dispatch below.
                finish();
                return;
            }

            // 获得HOST
            String host = uri.getHost();

            // A blank host falls through to the finish at the end with nothing started.
            if (StringUtils.isNotBlank(host)) {
                // Mini program links return early and skip the final finish; startWxApp finishes
                // the activity itself only when mina_path is blank.
                if (StringUtils.equals(HOST_START_MINI_PROGRAME_QUOTE_APP, host) || StringUtils.equals(HOST_START_MINI_PROGRAME_SOSO_APP, host)) {//小程序
                    startWxApp(uri);
                    return;
                }

                // These are separate ifs rather than else-ifs; every host constant compared below
                // has a distinct value, so at most one branch runs for any link.
                if (StringUtils.equals(HOST_START_REVIEWS, host)) {//口碑
                    //scheme://model_evaluation/?series_id=
                    startReviewsListActivity(uri);
                }

                if (StringUtils.equals(HOST_START_QUOTEDETAIL, host)) {//最新报价
                    //scheme://dealer_evaluation/?series_id=&model_id=&year=&series_name=&verified=&from_model=
                    startQuoteDetailActivity(uri);
                }

                if (StringUtils.equals(HOST_START_SERIESREPUTATION, host)) {//车型点评
                    //scheme://series_judge/?series_id=
                    startSeriesReputationListActivity(uri);
                }

                if (StringUtils.equals(HOST_START_FAVORLIST, host)) {//最新优惠
                    //scheme://discount/?series_id=&action=
                    startFavorListActivity(uri);
                }

                if (StringUtils.equals(HOST_START_SERIES, host)) {//车款
                    //scheme://series/?series_id=&index=&emission=
                    startSeriesActivity(uri);
                }

                if (StringUtils.equals(HOST_START_MODEL, host)) {//车型
                    //scheme://model/?model_id=
                    startCarModelInfoActivity(uri);
                }

                // 询价
                if (StringUtils.equals(HOST_START_ASKPRICE, host)) {
                    // scheme://require_price/?model_id=&trail_page=
                    startAskPriceActivity(uri);
                }

                // 选车
                if (StringUtils.equals(HOST_START_CHOOSECAR, host)) {
                    // scheme://choose_car/
                    startChooseCarActivity(uri);
                }

                // 网页(web)
                if (StringUtils.equals(HOST_START_WEB, host)) {
                    // scheme://insideweb/?webviewurl=
                    startWebActivity(uri);
                }

                // 首页资讯
                if (StringUtils.equals(HOST_START_INFORMATION, host)) {
                    // scheme://information/
                    startInformationActivity(uri);
                }

                // 我的询价
                if (StringUtils.equals(HOST_START_MY_INQUIRY, host)) {
                    // scheme://my_inquiry/
                    startMyInquiryActivity(uri);
                }

                // 我的关注
                if (StringUtils.equals(HOST_START_DESIRED_MODELS, host)) {
                    // scheme://desired_models/
                    startDesiredModelsActivity(uri);
                }

                // 参数配置
                if (StringUtils.equals(HOST_START_PARAMETER, host)) {
                    // scheme://parameter/?series_id=&model_id=&emission=
                    startParameterActivity(uri);
                }

                // 优惠详情
                if (StringUtils.equals(HOST_START_DISCOUNT_DETAIL, host)) {
                    // scheme://discount_detail/?content_url=
                    startDiscountDetailActivity(uri);
                }

                // 车型图集
                if (StringUtils.equals(HOST_START_SERIES_PICS, host)) {
                    // scheme://series_pics/?series_id=
                    startSeriesPicsActivity(uri);
                }

                // 商城
                if (StringUtils.equals(HOST_START_CAR_MALL, host)) {

                    // carmall opens ReactNativeActivity with no extras, unlike the rn host, which
                    // passes bundle and module names.
                    startCarMallActivity(uri);
                }

                if (StringUtils.equals(HOST_START_RN, host)) {

                    // Starts nothing unless both bundleName and moduleName are present.
                    startReactNativeActivity(uri);
                }
                // 车系口碑
                if (StringUtils.equals(HOST_START_DISCUSSIONS_RELATIONS, host)) {
                    // scheme://discussions_relations/?series_id=
                    startDiscussionsRelations(uri);
                }
                // 二手车
                if (StringUtils.equals(HOST_START_SECOND, host)) {
                    // second_car reads no parameters.
                    startSecondCarActivity(uri);
                }

                // 资讯详情
                if (StringUtils.equals(HOST_START_INFORMATION_DETAIL, host)) {
                    // Starts nothing when content_url is blank.
                    startInformationDetail(uri);
                }

                // 第三方资讯详情
                if (StringUtils.equals(HOST_START_THIRD_INFORMATION_DETAIL, host)) {
                    // Same parameters as information_detail but opens
                    // OutsideNewsDetailWebViewActivity.
                    startThirdInformationDetail(uri);
                }

                // 专题详情
                if (StringUtils.equals(HOST_START_INFO_THEME, host)) {
                    // Starts nothing when theme_id is blank.
                    startInfoThemeDetail(uri);
                }

                // 车系专题详情
                if (StringUtils.equals(HOST_START_SERIES_INFO_THEME, host)) {
                    // Starts nothing unless info_id and series_id are both present.
                    startSeriesInfoThemeDetail(uri);
                }

                // 新能源车 车系列表
                if (StringUtils.equals(HOST_START_NEW_ENERGY_SERIES_LIST, host)) {
                    // new_energy reads no parameters.
                    startNewEnergySeriesList(uri);
                }

                // 排行榜
                if (StringUtils.equals(HOST_START_RANKINGLIST, host)) {
                    // car_rank reads no parameters.
                    startCarRankingActivity(uri);
                }

                // 国六 车系列表
                if (StringUtils.equals(HOST_START_COUNTRY_VI_SERIES_LIST, host)) {
                    // country_vi reads no parameters.
                    startCountryVISeriesList(uri);
                }

            }
        }

        // The started target stays on screen while this activity leaves; the same call also ends
        // the null-uri, wrong-scheme, blank-host and unmatched-host cases.
        finish();
    }

    /**
     * 主页面未运行时，获取在主页面之上打开的二级界面 Intent
     *
     */
    public Intent getSecondIntent(Uri uri) {
        // Repeats the extras built by the start* methods so that a cold start opens the same
        // screen; a change to any route's extras must be made in both places. It only builds
        // intents, so the PushDataManager counter resets done by startInformationActivity and
        // startMyInquiryActivity do not happen on this path.
        Intent intent = null;
        // 获得HOST
        String host = uri.getHost();

        // A blank host returns null, so the caller opens HomeActivity alone.
        if (StringUtils.isNotBlank(host)) {
            //口碑
            if (StringUtils.equals(HOST_START_REVIEWS, host)) {
                //scheme://model_evaluation/?series_id=
                intent = new Intent(SchemeCenterActivity.this, ReviewsListActivity.class);
                // 车系id
                String series_id = uri.getQueryParameter(HOST_START_REVIEWS_PARAMETER_SERIES_ID);
                // Put even when null, as in startReviewsListActivity.
                intent.putExtra("series_id", series_id);
            }

            //最新报价
            if (StringUtils.equals(HOST_START_QUOTEDETAIL, host)) {
                // Same optional-extra rules as startQuoteDetailActivity.
                intent = new Intent(SchemeCenterActivity.this, NewQuoteDetailActivity.class);

                String series_id = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_SERIES_ID);
                String model_id = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_MODEL_ID);
                String year = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_YEAR);

                String series_name = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_SERIES_NAME);
                String verified = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_VERIFIED);
                String from_model = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_FROM_MODEL);

                intent.putExtra("series_id", series_id);
                if (StringUtils.isNotBlank(series_name)) {
                    intent.putExtra("series_name", series_name);
                }
                if (StringUtils.isNotBlank(model_id)) {
                    intent.putExtra("model_id", model_id);
                }
                if (StringUtils.isNotBlank(year)) {
                    intent.putExtra("year", year);
                }
                if (StringUtils.isNotBlank(verified)) {
                    intent.putExtra("verified", verified);
                }
                if (StringUtils.isNotBlank(from_model)) {
                    intent.putExtra("from_model", from_model);
                }
            }

            // 车型点评
            if (StringUtils.equals(HOST_START_SERIESREPUTATION, host)) {
                intent = new Intent(SchemeCenterActivity.this, SeriesReputationListActivity.class);

                String series_id = uri.getQueryParameter(HOST_START_SERIESREPUTATION_PARAMETER_SERIES_ID);
                intent.putExtra("series_id", series_id);
            }

            // 最新优惠
            if (StringUtils.equals(HOST_START_FAVORLIST, host)) {
                // Same extras as startFavorListActivity, including action defaulting to 1.
                intent = new Intent(SchemeCenterActivity.this, FavorListActivity.class);

                String series_id = uri.getQueryParameter(HOST_START_FAVORLIST_PARAMETER_SERIES_ID);
                String action = uri.getQueryParameter(HOST_START_FAVORLIST_PARAMETER_ACTION);

                intent.putExtra("series_id", series_id);
                if (StringUtils.isNotBlank(action)) {
                    intent.putExtra("action", Util.convertToInt(action, 1));
                } else {
                    intent.putExtra("action", 1);
                }
            }

            // 车款
            if (StringUtils.equals(HOST_START_SERIES, host)) {
                // Created without a class so that ABUtil.isSeriesFlow can choose the target
                // afterwards.
                intent = new Intent();
                if (ABUtil.isSeriesFlow(SchemeCenterActivity.this)) {
                    intent.setClass(SchemeCenterActivity.this, SeriesMainActivity.class);
                } else {
                    intent.setClass(SchemeCenterActivity.this, SeriesActivity.class);
                }

                // 车款id
                String series_id = uri.getQueryParameter(HOST_START_SERIES_PARAMETER_SERIES_ID);
                // Unparseable or missing values become 0, matching startSeriesActivity.
                int index = Util.convertToInt(uri.getQueryParameter(HOST_START_SERIES_PARAMETER_INDEX), 0);
                // 排放标准
                int emission = Util.convertToInt(uri.getQueryParameter(HOST_START_SERIES_PARAMETER_EMISSION), 0);

                intent.putExtra("series_id", series_id);
                intent.putExtra("index", index);
                intent.putExtra("emission", emission);
            }


            // 车型
            if (StringUtils.equals(HOST_START_MODEL, host)) {

                // model_id is put even when missing, as in startCarModelInfoActivity.
                intent = new Intent(SchemeCenterActivity.this, CarModelInfoActivity.class);

                // 车型ID
                String model_id = uri.getQueryParameter(HOST_START_MODEL_PARAMETER_MODEL_ID);
                intent.putExtra("model_id", model_id);
            }

            // 询价
            if (StringUtils.equals(HOST_START_ASKPRICE, host)) {

                // Same rules as startAskPriceActivity; the single combined condition below equals
                // that method's two nested checks.
                intent = new Intent(SchemeCenterActivity.this, AskPriceActivity.class);

                // 车型ID
                String model_id = uri.getQueryParameter(HOST_START_ASKPRICE_PARAMETER_MODEL_ID);
                if (StringUtils.isNotBlank(model_id)) {
                    intent.putExtra("model_id", model_id);
                }
                String trail_page = uri.getQueryParameter(HOST_START_ASKPRICE_PARAMETER_TRAIL_PAGE);
                if (StringUtils.isNotBlank(trail_page) && StringUtils.isNumeric(trail_page)) {
                    intent.putExtra("trail_page", Integer.parseInt(trail_page));
                }

            }

            // 选车
            if (StringUtils.equals(HOST_START_CHOOSECAR, host)) {

                // The choose_car route reads no parameters.
                intent = new Intent(SchemeCenterActivity.this, ChooseCarConditionActivity.class);

            }

            // 网页(web)
            if (StringUtils.equals(HOST_START_WEB, host)) {

                // The address comes from webviewurl and sharing is off, as in startWebActivity.
                intent = new Intent(SchemeCenterActivity.this, HomeWebView.class);

                // URL
                String url = uri.getQueryParameter(HOST_START_WEB_PARAMETER_WEBVIEWURL);
                intent.putExtra("url", url);
                //分享标识
                intent.putExtra("share_flg", false);
            }

            // 资讯
            if (StringUtils.equals(HOST_START_INFORMATION, host)) {
                //do nothing
            }

            // 我的询价
            if (StringUtils.equals(HOST_START_MY_INQUIRY, host)) {

                // Opens MyAskPriceActivity, but the reply counter is not reset here.
                intent = new Intent(SchemeCenterActivity.this, MyAskPriceActivity.class);
            }

            // 我的关注
            if (StringUtils.equals(HOST_START_DESIRED_MODELS, host)) {

                // The desired_models route reads no parameters.
                intent = new Intent(SchemeCenterActivity.this, MyFollowCarActivity.class);
            }

            // 参数配置
            if (StringUtils.equals(HOST_START_PARAMETER, host)) {

                // model_id is optional; series_id and emission are always put.
                intent = new Intent(SchemeCenterActivity.this, CarConfigActivity.class);

                // 车款ID
                String series_id = uri.getQueryParameter(HOST_START_PARAMETER_PARAMETER_SERIES_ID);
                // 车型ID
                String model_id = uri.getQueryParameter(HOST_START_PARAMETER_PARAMETER_MODEL_ID);
                // 排放标准
                int emission = Util.convertToInt(uri.getQueryParameter(HOST_START_PARAMETER_PARAMETER_EMISSION), 0);

                if (StringUtils.isNotBlank(model_id)) {
                    intent.putExtra("model_id", model_id);
                }
                intent.putExtra("series_id", series_id);
                intent.putExtra("emission", emission);

            }

            // 优惠详情
            if (StringUtils.equals(HOST_START_DISCOUNT_DETAIL, host)) {

                // discount_detail reuses HomeWebView with content_url as the address and sharing
                // off.
                intent = new Intent(SchemeCenterActivity.this, HomeWebView.class);

                // URL
                String url = uri.getQueryParameter(HOST_START_DISCOUNT_DETAIL_PARAMETER_URL);
                intent.putExtra("url", url);
                //分享标识
                intent.putExtra("share_flg", false);
            }

            // 车型图集
            if (StringUtils.equals(HOST_START_SERIES_PICS, host)) {

                // series_id is put even when missing.
                intent = new Intent(SchemeCenterActivity.this, CarPicActivity.class);

                // 车系ID
                String series_id = uri.getQueryParameter(HOST_START_SERIES_PICS_PARAMETER_SERIES_ID);
                intent.putExtra("series_id", series_id);
            }

            // 商城
            if (StringUtils.equals(HOST_START_CAR_MALL, host)) {

                // carmall gets no extras here either.
                intent = new Intent(SchemeCenterActivity.this, ReactNativeActivity.class);
            }

            // RN
            if (StringUtils.equals(HOST_START_RN, host)) {
                // intent stays null when either name is blank, so the caller opens only
                // HomeActivity.
                String bundleName = uri.getQueryParameter(HOST_START_RN_PARAMETER_BUNDLE_NAME);
                String moduleName = uri.getQueryParameter(HOST_START_RN_PARAMETER_MODULE_NAME);
                if (StringUtils.isNotBlank(bundleName) && StringUtils.isNotBlank(moduleName)) {
                    intent = new Intent(SchemeCenterActivity.this, ReactNativeActivity.class);
                    intent.putExtra("BundleAssetName", bundleName + ".jsbundle");
                    intent.putExtra("JSMainModuleName", bundleName);
                    intent.putExtra("ModuleName", moduleName);
                }
            }


            //口碑车系
            if (StringUtils.equals(HOST_START_DISCUSSIONS_RELATIONS, host)) {
                String series_id = uri.getQueryParameter(HOST_START_DISCUSSIONS_RELATIONS_PARAMETER_SERIES_ID);
                // Built even when series_id is blank, unlike startDiscussionsRelations.
                intent = new Intent(SchemeCenterActivity.this, RelatedDiscussionActivity.class);
                intent.putExtra("series_id", series_id);
            }

            // 二手车
            if (StringUtils.equals(HOST_START_SECOND, host)) {
                //scheme://second_car/
                intent = new Intent(SchemeCenterActivity.this, SecondHandCarMainActivity.class);
            }

            // 资讯详情
            if (StringUtils.equals(HOST_START_INFORMATION_DETAIL, host)) {

                // Without a non-blank content_url the intent stays null.
                String detail_id = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_DETAILE_ID);
                String content_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_CONTENT_URL);
                String share_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_URL);
                String share_title = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_TITLE);
                String share_des = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_DES);
                String image_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_IMAGE_URL);
                String mina_path = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_MINA_PATH);

                if (StringUtils.isNotBlank(content_url)) {
                    // 跳转资讯详情页面
                    intent = new Intent(SchemeCenterActivity.this, InformationDetailWebViewActivity.class);

                    // The fixed title string is sent regardless of the link's parameters.
                    intent.putExtra("title", "资讯详情");
                    intent.putExtra("newID", detail_id);
                    //URL
                    intent.putExtra("url", content_url);
                    //分享标题
                    intent.putExtra("shareTitle", share_title);
                    //分享链接
                    intent.putExtra("shareUrl", share_url);
                    //分享内容
                    intent.putExtra("content", share_des);
                    //分享图片
                    intent.putExtra("img_url", image_url);
                    //是否有分享
                    intent.putExtra("share_flg", true);
                    //分享标记 全部显示
                    intent.putExtra("share_type", 127);
                    //小程序路径
                    intent.putExtra("mina_path", mina_path);

                }
            }

            // 第三方资讯详情
            if (StringUtils.equals(HOST_START_THIRD_INFORMATION_DETAIL, host)) {

                // Same extras as information_detail; only the target class differs.
                String detail_id = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_DETAILE_ID);
                String content_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_CONTENT_URL);
                String share_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_URL);
                String share_title = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_TITLE);
                String share_des = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_DES);
                String image_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_IMAGE_URL);
                String mina_path = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_MINA_PATH);

                if (StringUtils.isNotBlank(content_url)) {
                    // 跳转资讯详情页面
                    intent = new Intent(SchemeCenterActivity.this, OutsideNewsDetailWebViewActivity.class);

                    intent.putExtra("title", "资讯详情");
                    intent.putExtra("newID", detail_id);
                    //URL
                    intent.putExtra("url", content_url);
                    //分享标题
                    intent.putExtra("shareTitle", share_title);
                    //分享链接
                    intent.putExtra("shareUrl", share_url);
                    //分享内容
                    intent.putExtra("content", share_des);
                    //分享图片
                    intent.putExtra("img_url", image_url);
                    //是否有分享
                    intent.putExtra("share_flg", true);
                    //分享标记 全部显示
                    intent.putExtra("share_type", 127);
                    //小程序路径
                    intent.putExtra("mina_path", mina_path);

                }
            }

            // 专题详情
            if (StringUtils.equals(HOST_START_INFO_THEME, host)) {

                String theme_id = uri.getQueryParameter(HOST_START_INFO_THEME_PARAMETER_THEME_ID);
                // A blank theme_id leaves the intent null.
                if (StringUtils.isNotBlank(theme_id)) {
                    intent = new Intent(SchemeCenterActivity.this, ThemeDetailActivity.class);
                    intent.putExtra("type", "2");
                    intent.putExtra("sub_id", theme_id);
                }
            }

            // 车系专题详情
            if (StringUtils.equals(HOST_START_SERIES_INFO_THEME, host)) {

                String info_id = uri.getQueryParameter(HOST_START_SERIES_INFO_THEME_PARAMETER_INFO_ID);
                String series_id = uri.getQueryParameter(HOST_START_SERIES_INFO_THEME_PARAMETER_SERIES_ID);
                // Both ids are needed; otherwise the intent stays null.
                if (StringUtils.isNotBlank(info_id) && StringUtils.isNotBlank(series_id)) {
                    intent = new Intent(SchemeCenterActivity.this, ThemeDetailActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("series_id", series_id);
                    intent.putExtra("sub_id", info_id);
                }
            }

            // 新能源车 车系列表
            if (StringUtils.equals(HOST_START_NEW_ENERGY_SERIES_LIST, host)) {

                // No parameters read.
                intent = new Intent(SchemeCenterActivity.this, NewEnergyChooseSeriesOnLineActivity.class);
            }

            // 排行榜
            if (StringUtils.equals(HOST_START_RANKINGLIST, host)) {

                // No parameters read.
                intent = new Intent(SchemeCenterActivity.this, CarRankingMainActivity.class);
            }

            // 国六 车系列表
            if (StringUtils.equals(HOST_START_COUNTRY_VI_SERIES_LIST, host)) {

                // No parameters read.
                intent = new Intent(SchemeCenterActivity.this, CountryVIChooseSeriesOnLineActivity.class);
            }
        }

        // Null for the information host, the mini program hosts, any unknown host, and any route
        // whose required parameter is missing.
        return intent;
    }

    /**
     * [口碑列表跳转]
     *
     */
    public void startReviewsListActivity(Uri uri) {
        // Reads the literal "series_id", which matches HOST_START_REVIEWS_PARAMETER_SERIES_ID; the
        // value is put even when null.
        Intent intent = new Intent(SchemeCenterActivity.this, ReviewsListActivity.class);

        // 车系id
        String series_id = uri.getQueryParameter("series_id");
        intent.putExtra("series_id", series_id);

        startActivity(intent);
    }

    /**
     * [最新报价 跳转]
     *
     * @param uri
     */
    public void startQuoteDetailActivity(Uri uri) {
        // series_id is always put, possibly null; the five optional parameters are added only when
        // non-blank, so the target can tell "not given" from a value.
        Intent intent = new Intent(SchemeCenterActivity.this, NewQuoteDetailActivity.class);

        String series_id = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_SERIES_ID);
        String model_id = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_MODEL_ID);
        String year = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_YEAR);

        String series_name = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_SERIES_NAME);
        String verified = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_VERIFIED);
        String from_model = uri.getQueryParameter(HOST_START_QUOTEDETAIL_PARAMETER_FROM_MODEL);

        intent.putExtra("series_id", series_id);
        if (StringUtils.isNotBlank(series_name)) {
            intent.putExtra("series_name", series_name);
        }
        if (StringUtils.isNotBlank(model_id)) {
            intent.putExtra("model_id", model_id);
        }
        if (StringUtils.isNotBlank(year)) {
            intent.putExtra("year", year);
        }
        if (StringUtils.isNotBlank(verified)) {
            intent.putExtra("verified", verified);
        }
        if (StringUtils.isNotBlank(from_model)) {
            intent.putExtra("from_model", from_model);
        }

        startActivity(intent);
    }

    /**
     * [车型点评 跳转]
     *
     */
    public void startSeriesReputationListActivity(Uri uri) {
        // series_id is put even when missing.
        Intent intent = new Intent(SchemeCenterActivity.this, SeriesReputationListActivity.class);

        // 车系id
        String series_id = uri.getQueryParameter("series_id");
        intent.putExtra("series_id", series_id);

        startActivity(intent);
    }

    /**
     * [最新优惠 跳转]
     *
     */
    public void startFavorListActivity(Uri uri) {
        Intent intent = new Intent(SchemeCenterActivity.this, FavorListActivity.class);

        // 车系id
        String series_id = uri.getQueryParameter("series_id");
        String action = uri.getQueryParameter("action");

        intent.putExtra("series_id", series_id);
        // Blank or missing action yields 1; a non-blank value is converted with 1 as the fallback.
        if (StringUtils.isNotBlank(action)) {
            intent.putExtra("action", Util.convertToInt(action, 1));
        } else {
            intent.putExtra("action", 1);
        }

        startActivity(intent);
    }

    /**
     * [跳转车款]
     *
     */
    public void startSeriesActivity(Uri uri) {
        Intent intent = new Intent();
        // The same link can open either series screen depending on ABUtil.isSeriesFlow, and both
        // receive series_id, index and emission.
        if (ABUtil.isSeriesFlow(SchemeCenterActivity.this)) {
            intent.setClass(SchemeCenterActivity.this, SeriesMainActivity.class);
        } else {
            intent.setClass(SchemeCenterActivity.this, SeriesActivity.class);
        }

        // 车款id
        String series_id = uri.getQueryParameter(HOST_START_SERIES_PARAMETER_SERIES_ID);
        // Missing or unparseable index and emission become 0.
        int index = Util.convertToInt(uri.getQueryParameter(HOST_START_SERIES_PARAMETER_INDEX), 0);
        // 排放标准
        int emission = Util.convertToInt(uri.getQueryParameter(HOST_START_SERIES_PARAMETER_EMISSION), 0);

        intent.putExtra("series_id", series_id);
        intent.putExtra("index", index);
        intent.putExtra("emission", emission);

        startActivity(intent);
    }

    /**
     * [车型详情页跳转]
     *
     */
    public void startCarModelInfoActivity(Uri uri) {
        // model_id is put even when missing.
        Intent intent = new Intent(SchemeCenterActivity.this, CarModelInfoActivity.class);

        // 车型ID
        String model_id = uri.getQueryParameter(HOST_START_MODEL_PARAMETER_MODEL_ID);
        intent.putExtra("model_id", model_id);

        startActivity(intent);
    }

    /**
     * [询价跳转]
     *
     */
    public void startAskPriceActivity(Uri uri) {

        Intent intent = new Intent(SchemeCenterActivity.this, AskPriceActivity.class);

        // 车型ID
        String model_id = uri.getQueryParameter(HOST_START_ASKPRICE_PARAMETER_MODEL_ID);
        // Without a model_id the target receives no such key at all.
        if (StringUtils.isNotBlank(model_id)) {
            intent.putExtra("model_id", model_id);
        }
        String trail_page = uri.getQueryParameter(HOST_START_ASKPRICE_PARAMETER_TRAIL_PAGE);
        if (StringUtils.isNotBlank(trail_page)) {
            // Only digit-only trail_page values are parsed and put as an int; others are skipped.
            if (StringUtils.isNumeric(trail_page)) {
                intent.putExtra("trail_page", Integer.parseInt(trail_page));
            }
        }

        startActivity(intent);

    }

    /**
     * [选车跳转]
     *
     */
    public void startChooseCarActivity(Uri uri) {
        // No query parameters are read for choose_car.
        Intent intent = new Intent(SchemeCenterActivity.this, ChooseCarConditionActivity.class);
        startActivity(intent);
    }

    /**
     * [网页跳转]
     *
     */
    public void startWebActivity(Uri uri) {
        Intent intent = new Intent(SchemeCenterActivity.this, HomeWebView.class);

        // URL
        String url = uri.getQueryParameter(HOST_START_WEB_PARAMETER_WEBVIEWURL);
        intent.putExtra("url", url);
        //分享标识
        intent.putExtra("share_flg", false);
        startActivity(intent);
    }

    /**
     * [首页or资讯 跳转]
     *
     */
    public void startInformationActivity(Uri uri) {
        // Opens the running HomeActivity on its information index; FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above it in its task so it comes to the front. On cold start this host opens
        // HomeActivity without that index.
        Intent it = new Intent(SchemeCenterActivity.this, HomeActivity.class);
        it.putExtra("index", HomeActivity.INDEX_INFORMATION);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // After the start, the follow counter held by PushDataManager is set to 0.
        startActivity(it);

        // 信息推送跳转首页标志
        PushDataManager.getInstance().setFollowCnt(SchemeCenterActivity.this, 0);
    }

    /**
     * [我的询价跳转]
     *
     */
    public void startMyInquiryActivity(Uri uri) {

        Intent intent = new Intent();
        intent.setClass(SchemeCenterActivity.this, MyAskPriceActivity.class);
        // After the start, the reply counter held by PushDataManager is set to 0; the cold-start
        // path skips this.
        startActivity(intent);

        // 信息推送跳转我的询价标志
        PushDataManager.getInstance().setReplyCnt(SchemeCenterActivity.this, 0);

    }

    /**
     * [我的关注跳转]
     *
     */
    public void startDesiredModelsActivity(Uri uri) {

        // No parameters are read for desired_models.
        Intent intent = new Intent();
        intent.setClass(SchemeCenterActivity.this, MyFollowCarActivity.class);
        startActivity(intent);
    }

    /**
     * [参数配置跳转]
     *
     */
    public void startParameterActivity(Uri uri) {

        Intent intent = new Intent(SchemeCenterActivity.this, CarConfigActivity.class);

        // 车款ID
        String series_id = uri.getQueryParameter(HOST_START_PARAMETER_PARAMETER_SERIES_ID);
        // 车型ID
        String model_id = uri.getQueryParameter(HOST_START_PARAMETER_PARAMETER_MODEL_ID);
        // 排放标准
        int emission = Util.convertToInt(uri.getQueryParameter(HOST_START_PARAMETER_PARAMETER_EMISSION), 0);

        // model_id is optional; series_id is always put and emission falls back to 0.
        if (StringUtils.isNotBlank(model_id)) {
            intent.putExtra("model_id", model_id);
        }
        intent.putExtra("series_id", series_id);
        intent.putExtra("emission", emission);

        startActivity(intent);

    }

    /**
     * [优惠详情跳转]
     *
     */
    public void startDiscountDetailActivity(Uri uri) {

        // content_url is passed unchecked as the page address, with sharing off.
        Intent intent = new Intent(SchemeCenterActivity.this, HomeWebView.class);

        // URL
        String url = uri.getQueryParameter(HOST_START_DISCOUNT_DETAIL_PARAMETER_URL);
        intent.putExtra("url", url);
        //分享标识
        intent.putExtra("share_flg", false);
        startActivity(intent);
    }

    /**
     * [车款图集跳转]
     *
     */
    public void startSeriesPicsActivity(Uri uri) {

        Intent intent = new Intent(SchemeCenterActivity.this, CarPicActivity.class);

        // 车系ID
        String series_id = uri.getQueryParameter(HOST_START_SERIES_PICS_PARAMETER_SERIES_ID);
        // series_id is put even when missing.
        intent.putExtra("series_id", series_id);

        startActivity(intent);
    }

    /**
     * [商城跳转]
     *
     */
    public void startCarMallActivity(Uri uri) {

        // The car mall route starts ReactNativeActivity without bundle or module extras.
        Intent intent = new Intent(SchemeCenterActivity.this, ReactNativeActivity.class);
        startActivity(intent);
    }

    /**
     * [RN页面跳转]
     *
     */
    public void startReactNativeActivity(Uri uri) {
        String bundleName = uri.getQueryParameter(HOST_START_RN_PARAMETER_BUNDLE_NAME);
        String moduleName = uri.getQueryParameter(HOST_START_RN_PARAMETER_MODULE_NAME);
        // Both names must be non-blank; otherwise nothing is started and the dispatcher just
        // finishes.
        if (StringUtils.isNotBlank(bundleName) && StringUtils.isNotBlank(moduleName)) {
            Intent intent = new Intent(SchemeCenterActivity.this, ReactNativeActivity.class);
            // The asset name is the bundle name plus ".jsbundle", while the JS main module name is
            // the bare bundle name.
            intent.putExtra("BundleAssetName", bundleName + ".jsbundle");
            intent.putExtra("JSMainModuleName", bundleName);
            intent.putExtra("ModuleName", moduleName);
            startActivity(intent);
        }
    }

    //口碑车系
    public void startDiscussionsRelations(Uri uri) {

        String series_id = uri.getQueryParameter(HOST_START_DISCUSSIONS_RELATIONS_PARAMETER_SERIES_ID);
        // A blank series_id starts nothing.
        if (StringUtils.isNotBlank(series_id)) {
            Intent intent = new Intent(SchemeCenterActivity.this, RelatedDiscussionActivity.class);
            intent.putExtra("series_id", series_id);
            startActivity(intent);
        }

    }

    /**
     * [资讯详情跳转]
     *
     */
    public void startInformationDetail(Uri uri) {

        String detail_id = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_DETAILE_ID);
        String content_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_CONTENT_URL);
        String share_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_URL);
        String share_title = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_TITLE);
        String share_des = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_DES);
        String image_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_IMAGE_URL);
        String mina_path = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_MINA_PATH);
        // content_url gates the launch; detail_id, the share fields and mina_path are forwarded
        // even when null.
        if (StringUtils.isNotBlank(content_url)) {
            // 跳转资讯详情页面
            Intent intent = new Intent(SchemeCenterActivity.this, InformationDetailWebViewActivity.class);

            // The title is fixed here and does not come from the link.
            intent.putExtra("title", "资讯详情");
            intent.putExtra("newID", detail_id);
            //URL
            intent.putExtra("url", content_url);
            //分享标题
            intent.putExtra("shareTitle", share_title);
            //分享链接
            intent.putExtra("shareUrl", share_url);
            //分享内容
            intent.putExtra("content", share_des);
            //分享图片
            intent.putExtra("img_url", image_url);
            //是否有分享
            intent.putExtra("share_flg", true);
            //分享标记 全部显示
            intent.putExtra("share_type", 127);
            //小程序路径
            intent.putExtra("mina_path", mina_path);

            startActivity(intent);
        }
    }

    /**
     * [第三方资讯详情]
     *
     */
    public void startThirdInformationDetail(Uri uri) {

        String detail_id = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_DETAILE_ID);
        String content_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_CONTENT_URL);
        String share_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_URL);
        String share_title = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_TITLE);
        String share_des = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_DES);
        String image_url = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_SHARE_IMAGE_URL);
        String mina_path = uri.getQueryParameter(HOST_START_INFORMATION_DETAIL_PARAMETER_MINA_PATH);
        // Same gate and extras as startInformationDetail; only OutsideNewsDetailWebViewActivity
        // differs.
        if (StringUtils.isNotBlank(content_url)) {

            Intent intent = new Intent(SchemeCenterActivity.this, OutsideNewsDetailWebViewActivity.class);

            intent.putExtra("title", "资讯详情");
            intent.putExtra("newID", detail_id);
            //URL
            intent.putExtra("url", content_url);
            //分享标题
            intent.putExtra("shareTitle", share_title);
            //分享链接
            intent.putExtra("shareUrl", share_url);
            //分享内容
            intent.putExtra("content", share_des);
            //分享图片
            intent.putExtra("img_url", image_url);
            //是否有分享
            intent.putExtra("share_flg", true);
            //分享标记 全部显示
            intent.putExtra("share_type", 127);
            //小程序路径
            intent.putExtra("mina_path", mina_path);

            startActivity(intent);

        }
    }

    /**
     * [专题详情跳转]
     *
     */
    public void startInfoThemeDetail(Uri uri) {

        String theme_id = uri.getQueryParameter(HOST_START_INFO_THEME_PARAMETER_THEME_ID);
        // theme_id becomes sub_id with type "2"; a blank theme_id starts nothing.
        if (StringUtils.isNotBlank(theme_id)) {
            Intent intent = new Intent(SchemeCenterActivity.this, ThemeDetailActivity.class);
            intent.putExtra("type", "2");
            intent.putExtra("sub_id", theme_id);

            startActivity(intent);
        }
    }


    /**
     * [车系专题详情跳转]
     *
     */
    public void startSeriesInfoThemeDetail(Uri uri) {

        String info_id = uri.getQueryParameter(HOST_START_SERIES_INFO_THEME_PARAMETER_INFO_ID);
        String series_id = uri.getQueryParameter(HOST_START_SERIES_INFO_THEME_PARAMETER_SERIES_ID);
        // info_id becomes sub_id with type "1" together with series_id; both must be non-blank.
        if (StringUtils.isNotBlank(info_id) && StringUtils.isNotBlank(series_id)) {
            Intent intent = new Intent(SchemeCenterActivity.this, ThemeDetailActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("series_id", series_id);
            intent.putExtra("sub_id", info_id);
            startActivity(intent);
        }
    }


    /**
     * [新能源车跳转]
     *
     */
    public void startNewEnergySeriesList(Uri uri) {

        // No parameters are read for new_energy.
        Intent intent = new Intent(SchemeCenterActivity.this, NewEnergyChooseSeriesOnLineActivity.class);
        startActivity(intent);
    }

    /**
     * [国六车跳转]
     *
     */
    public void startCountryVISeriesList(Uri uri) {

        // No parameters are read for country_vi.
        Intent intent = new Intent(SchemeCenterActivity.this, CountryVIChooseSeriesOnLineActivity.class);
        startActivity(intent);
    }

    /**
     * [二手车跳转]
     *
     */
    public void startSecondCarActivity(Uri uri) {

        // No parameters are read for second_car.
        Intent intent = new Intent(SchemeCenterActivity.this, SecondHandCarMainActivity.class);
        startActivity(intent);
    }

    /**
     * [排行榜跳转]
     *
     */
    public void startCarRankingActivity(Uri uri) {

        // No parameters are read for car_rank.
        Intent intent = new Intent(SchemeCenterActivity.this, CarRankingMainActivity.class);
        startActivity(intent);
    }

    //=======================小程序==========================
    public void startWxApp(Uri uri) {
        // A missing mina_path yields no usable path and leads to the finish below.
        String path = Uri.decode(uri.getQueryParameter(HOST_START_MINI_PROGRAME_QUOTE_APP_PARAMETER_PATH));
        if (StringUtils.isNotBlank(path)) {
            String host = uri.getHost();
            String alert_text = Uri.decode(uri.getQueryParameter(HOST_START_MINI_PROGRAME_QUOTE_APP_PARAMETER_ALERT_TEXT));
            // mina_quote passes 0 and mina_soso passes 1 to WXHelper.launchMiniProgram; the last
            // branch also passes 0 and is reached only when this method is called for another
            // host.
            if (StringUtils.equals(HOST_START_MINI_PROGRAME_QUOTE_APP, host)) {
                WXHelper.launchMiniProgram(this, path, 0, alert_text);
            } else if (StringUtils.equals(HOST_START_MINI_PROGRAME_SOSO_APP, host)) {
                WXHelper.launchMiniProgram(this, path, 1, alert_text);
            } else {
                WXHelper.launchMiniProgram(this, path, 0, alert_text);
            }
        } else {
            // Finish only here; after a launch neither this method nor schemeCenterFun finishes
            // the activity.
            finish();
        }
    }

    /**
     * start scheme
     *
     * @param context context
     * @param uri     uri
     */
    public static void startScheme(Context context, String uri, boolean isNeedLogin) {
        // Static entry for in-app callers; a blank string only gets logged.
        FileUtil.saveLog(TAG + ":" + "startScheme():uri:" + uri);
        if (!StringUtils.isBlank(uri)) {
            Uri tempUri = Uri.parse(uri);

            // When login is required and the user is anonymous per SharedPreferencesManager,
            // LoginActivity opens and the link is dropped rather than replayed after login.
            if (isNeedLogin) {
                if (SharedPreferencesManager.getInstance().isAnony(context)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    return;
                }
            }

            // ACTION_VIEW with the link as data lets the system pick whichever activity handles
            // that scheme.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // http and https are matched ignoring case and wrapped into an insideweb link on the
            // app scheme, so web addresses open in HomeWebView through the dispatcher without
            // needing ak.
            if (StringUtils.equalsIgnoreCase("http", tempUri.getScheme()) || StringUtils.equalsIgnoreCase("https", tempUri.getScheme())) {
                // {scheme}://insideweb/?webviewurl=
                intent.setData(Uri.parse(context.getString(R.string.appscheme) + "://" + HOST_START_WEB + HOST_START_WEB_SEPARATOR + Uri.encode(uri)));
            } else {
                // app的标识验证 ak
                String ak = tempUri.getQueryParameter(HOST_START_PARAMETER_PUBLIC_PARAMETER_AK);
                if (!StringUtils.equalsIgnoreCase(HOST_START_PARAMETER_PUBLIC_PARAMETER_AK_VALUE, ak)) {
                    return;
                }

                // The original string is used as is, not re-encoded.
                intent.setData(Uri.parse(uri));
            }

            // A failure to start, for example when no activity handles the scheme, is printed and
            // logged instead of being thrown to the caller.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                FileUtil.saveLog(TAG + ":" + "startScheme():" + e.toString());
            }
        }
    }

}
