package cn.com.nordedor.autoexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
import cn.com.nordedor.autoexpert.choosecar.SeriesReputationListActivity;
import cn.com.nordedor.autoexpert.choosecar.carranking.CarRankingMainActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.more.MyFollowCarActivity;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.OutsideNewsDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.ThemeDetailActivity;
import cn.com.nordedor.autoexpert.reactnative.ReactNativeActivity;
import cn.com.nordedor.autoexpert.secondhandcar.SecondHandCarMainActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

public class AppLinkTest extends HomeJobsTest {

    /**
     * Every link that check sends carries this parameter; without it nothing is started, as the
     * refusal test shows.
     */
    private static final String AK = "ak=42wsf4axd";

    @Test
    public void aQuickButtonOnHomeOpensItsScreenThroughTheLinkCentre() {
        HomeActivity home = homeWithFeed();
        taskOnTop(home);
        GridView buttons = (GridView) home.findViewById(R.id.tableGV);
        // The label's index among the grid's visible texts serves as position and id, which
        // matches the grid only while each cell shows exactly one text.
        int choose = visibleTexts(buttons).indexOf("条件选车");
        buttons.performItemClick(buttons.getChildAt(choose), choose, choose);
        SchemeCenterActivity links = followLink(home);
        assertEquals(ChooseCarConditionActivity.class.getName(),
                shadowOf(links).getNextStartedActivity().getComponent().getClassName());
        // The centre finishes after handing the link on.
        assertTrue(links.isFinishing());
    }

    @Test
    public void aWebAddressFromAnAdOpensInTheAppsWebView() {
        HomeActivity home = homeWithFeed();
        taskOnTop(home);
        home.findViewById(R.id.single_ad_layout).performClick();
        Intent web = shadowOf(followLink(home)).getNextStartedActivity();
        assertEquals(HomeWebView.class.getName(), web.getComponent().getClassName());
        // The expected address is built from the stub backend's base URL, so the check holds
        // wherever that backend runs.
        assertEquals(backend().baseUrl() + "/h5/ads/4", web.getStringExtra("url"));
    }

    @Test
    public void eachHostOpensItsScreenWithTheParametersItReads() {
        HomeActivity home = launchToHome();
        taskOnTop(home);
        // Each expected value's type is the extra's type: ids such as "2011" must be String
        // extras, while index, emission, action and trail_page must be Integer, since the
        // comparison uses equals.
        check("model_evaluation/?series_id=2011", ReviewsListActivity.class, "series_id", "2011");
        // The percent-escaped series_name must arrive decoded, equal to the literal given for it.
        check("dealer_evaluation/?series_id=2011&series_name=%E6%9C%97%E9%80%B8&model_id=30002&year=2025",
                NewQuoteDetailActivity.class, "series_id", "2011", "series_name", "朗逸", "model_id", "30002", "year", "2025");
        check("series_judge/?series_id=2402", SeriesReputationListActivity.class, "series_id", "2402");
        // The same host sets action from the link: 1 when a series_id is given, and 0 when
        // action=0 is passed.
        check("discount/?series_id=2402", FavorListActivity.class, "series_id", "2402", "action", 1);
        check("discount/?action=0", FavorListActivity.class, "action", 0);
        check("series/?series_id=2402&index=2&emission=6", SeriesMainActivity.class,
                "series_id", "2402", "index", 2, "emission", 6);
        check("model/?model_id=30002", CarModelInfoActivity.class, "model_id", "30002");
        check("require_price/?model_id=30002&trail_page=16", AskPriceActivity.class, "model_id", "30002", "trail_page", 16);
        check("choose_car/", ChooseCarConditionActivity.class);
        check("insideweb/?webviewurl=" + Uri.encode("http://example.com/a?b=1"), HomeWebView.class,
                "url", "http://example.com/a?b=1");
        // This host returns to HomeActivity with an index extra of 1.
        check("information/", HomeActivity.class, "index", 1);
        check("my_inquiry/", MyAskPriceActivity.class);
        check("desired_models/", MyFollowCarActivity.class);
        check("parameter/?series_id=2011&model_id=30002&emission=5", CarConfigActivity.class,
                "series_id", "2011", "model_id", "30002", "emission", 5);
        check("discount_detail/?content_url=http%3A%2F%2Fexample.com%2Fd", HomeWebView.class, "url", "http://example.com/d");
        check("series_pics/?series_id=2011", CarPicActivity.class, "series_id", "2011");
        check("carmall/", ReactNativeActivity.class);
        // Worked case: bundleName mall gives BundleAssetName mall.jsbundle and JSMainModuleName
        // mall, and moduleName Home becomes ModuleName.
        check("rn/?bundleName=mall&moduleName=Home", ReactNativeActivity.class,
                "BundleAssetName", "mall.jsbundle", "JSMainModuleName", "mall", "ModuleName", "Home");
        check("discussions_relations/?series_id=2011", RelatedDiscussionActivity.class, "series_id", "2011");
        check("second_car/", SecondHandCarMainActivity.class);
        check("information_detail/?detail_id=5&content_url=" + Uri.encode("http://example.com/n/5"),
                InformationDetailWebViewActivity.class, "newID", "5", "url", "http://example.com/n/5");
        check("third_information_detail/?detail_id=6&content_url=" + Uri.encode("http://example.com/n/6"),
                OutsideNewsDetailWebViewActivity.class, "newID", "6", "url", "http://example.com/n/6");
        // The theme hosts share one screen: info_theme gives type "2" with theme_id as sub_id,
        // series_info_theme gives type "1" with info_id as sub_id plus series_id.
        check("info_theme/?theme_id=3", ThemeDetailActivity.class, "type", "2", "sub_id", "3");
        check("series_info_theme/?info_id=11&series_id=2011", ThemeDetailActivity.class,
                "type", "1", "sub_id", "11", "series_id", "2011");
        check("new_energy/", NewEnergyChooseSeriesOnLineActivity.class);
        check("car_rank/", CarRankingMainActivity.class);
        check("country_vi/", CountryVIChooseSeriesOnLineActivity.class);
        // a link that lacks what its screen needs opens nothing
        check("info_theme/", null);
        // Even when nothing opens, check still requires the centre to finish; a rn link without
        // moduleName is refused.
        check("rn/?bundleName=mall", null);
    }

    @Test
    public void aWebLinkKeepsTheEscapesInItsOwnAddress() {
        HomeActivity home = launchToHome();
        taskOnTop(home);
        // Uri.encode turns the inner %26 into %2526; one decode by the centre must give back %26,
        // not a bare ampersand that would split the query.
        check("insideweb/?webviewurl=" + Uri.encode("http://example.com/s?q=a%26b"), HomeWebView.class,
                "url", "http://example.com/s?q=a%26b");
    }

    @Test
    public void aMiniProgramLinkAsksFirstAndWithoutWeChatSaysSo() {
        HomeActivity home = launchToHome();
        taskOnTop(home);
        SchemeCenterActivity links = open("mina_quote/?mina_path=" + Uri.encode("pages/quote") + "&" + AK);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(ask.getWindow().getDecorView()).contains("即将离开APP跳转到报价小哥小程序"));
        // The centre stays open while the question is up; it finishes only after the confirm
        // button.
        assertFalse(links.isFinishing());
        assertTrue(visibleTexts(ask.getWindow().getDecorView()).contains("确定"));
        ask.findViewById(R.id.confirm_tv).performClick();
        latestDialog();
        // Nothing in this test installs WeChat, which decides the toast shown after confirming.
        assertEquals("未安装微信客户端，请下载安装", ShadowToast.getTextOfLatestToast());
        assertTrue(links.isFinishing());
    }

    @Test
    public void aLinkWithoutTheAppKeyIsRefusedAndALoginLinkAsksAnAnonymousUserToLogIn() {
        HomeActivity home = launchToHome();
        SchemeCenterActivity.startScheme(home, "autoexpert://series/?series_id=2402", false);
        // Without the app key the call starts nothing at all.
        assertNull(shadowOf(home).getNextStartedActivity());

        // With the last argument true and no one logged in, the call starts LoginActivity instead
        // of the link.
        SchemeCenterActivity.startScheme(home, "autoexpert://desired_models/?" + AK, true);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        loginWithSms(home, "17713000101");
        taskOnTop(home);
        // After the SMS login the same call reaches the link centre, which opens
        // MyFollowCarActivity.
        SchemeCenterActivity.startScheme(home, "autoexpert://desired_models/?" + AK, true);
        assertEquals(MyFollowCarActivity.class.getName(),
                shadowOf(followLink(home)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheAppNotRunningALinkStartsTheLauncherOrHomeUnderItsScreen() {
        // a fresh install, nobody signed in: the launcher (the token cache outlives an earlier test's app)
        SharedPreferencesManager.getInstance().setAnonyToken(RuntimeEnvironment.getApplication(), "");
        SchemeCenterActivity links = open("model/?model_id=30002&" + AK);
        // With the token emptied the centre starts MainActivity as a launcher intent, ACTION_MAIN
        // with CATEGORY_LAUNCHER.
        Intent launcher = shadowOf(links).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));

        // signed in (the guide's anonymous login) but home closed since: home with the screen on top of it
        launchToHome();
        links = open("model/?model_id=30002&" + AK);
        // the started list is read from its top
        Intent model = shadowOf(links).getNextStartedActivity();
        assertEquals(CarModelInfoActivity.class.getName(), model.getComponent().getClassName());
        assertEquals("30002", model.getStringExtra("model_id"));
        // HomeActivity was started first, so it is read second.
        assertEquals(HomeActivity.class.getName(), shadowOf(links).getNextStartedActivity().getComponent().getClassName());
        assertTrue(links.isFinishing());
    }

    private static SchemeCenterActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("autoexpert://" + link));
        // setup takes the centre through create, start and resume, so its starts are recorded on
        // its shadow when open returns.
        return Robolectric.buildActivity(SchemeCenterActivity.class, view).setup().get();
    }

    /** Follows the link with home running; the screen it opens and its extras (name, value pairs). */
    private static void check(String link, Class<?> screen, Object... extras) {
        // The key joins an existing query with &, or opens one with ?: choose_car/ becomes
        // choose_car/? followed by the key.
        SchemeCenterActivity links = open(link + (link.contains("?") ? "&" : "?") + AK);
        Intent next = shadowOf(links).getNextStartedActivity();
        // The link is the assertion message, naming which host failed.
        assertTrue(link, links.isFinishing());
        if (screen == null) {
            assertNull(link, next);
            return;
        }
        assertEquals(link, screen.getName(), next.getComponent().getClassName());
        Bundle b = next.getExtras();
        // extras holds name, value pairs, so its length must be even; each name is read from the
        // Bundle with get, so boxed values are compared.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(link + " " + extras[i], extras[i + 1], b.get((String) extras[i]));
        }
    }
}
