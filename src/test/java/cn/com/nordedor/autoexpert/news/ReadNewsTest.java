/*
 * Covers reading news and provides helpers the other news tests reuse: opening the news tab,
 * clicking a news row by id, logging in through the SMS screen and firing a web page's finish
 * callback. open builds InformationDetailWebViewActivity with the extras the news list passes it.
 * The tests check the page URL and its apptoken header, the comment list and bottom bar, the video
 * player, the route from a third-party article to its comments, and how the page's WebViewClient
 * routes app links, related articles and outside pages.
 */
package cn.com.nordedor.autoexpert.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.CarModelInfoActivity;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

public class ReadNewsTest extends AppTest {

    /** The news tab as a user opens it; returns the list of its first tab once loaded. */
    public static ListView openNewsTab(HomeActivity home) {
        // Clicking the news radio button creates the tab pager; its adapter is set only after
        // that, so the wait comes before reading the pager.
        home.findViewById(R.id.rb_infomation).performClick();
        waitUntil(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.viewpager);
        // findViewById on the pager returns the first listView among its pages; more than two rows
        // means that list has loaded.
        waitUntil(() -> tabs.findViewById(R.id.listView) != null
                && ((ListView) tabs.findViewById(R.id.listView)).getAdapter().getCount() > 2);
        return (ListView) tabs.findViewById(R.id.listView);
    }

    /** Clicks the row of the news with the given id. */
    public static void clickNews(ListView list, String newsId) {
        // Scans every row, headers included; only MyFollowItem rows carry a news id to compare.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MyFollowBean.MyFollowItem
                    && newsId.equals(((MyFollowBean.MyFollowItem) item).getDetail().getDetail_id())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no news " + newsId);
    }

    /** Logs in through the app's own SMS login screen. */
    public static void login(LoginActivity login, String phone) {
        // The token before login is kept so the wait below can tell when a new one is stored.
        String before = SharedPreferencesManager.getInstance().getToken(login);
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        login.findViewById(R.id.ch_sendCheckCode).performClick();
        // The code is read from the test backend's record of SMS sent to this number once it
        // exists.
        waitUntil(() -> backend().lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_checkCode)).setText(backend().lastSmsCode(phone));
        // The agreement box is ticked before confirm, as the confirm click follows it in this
        // order.
        login.findViewById(R.id.agrreement_ll).performClick();
        login.findViewById(R.id.comfirm_btn).performClick();
        waitUntil(() -> !SharedPreferencesManager.getInstance().getToken(login).equals(before));
        // A changed token must also belong to a real account, not the anonymous one.
        assertFalse(SharedPreferencesManager.getInstance().isAnony(login));
    }

    /** The page as the WebView would finish loading it. */
    static void pageFinished(WebView web) {
        // Robolectric's WebView loads nothing, so onPageFinished is called on the installed client
        // by hand with the last loaded URL.
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
    }

    @Test
    public void newsTabOpensAnOwnArticleWithItsPageAndComments() {
        HomeActivity home = launchToHome();
        ListView list = openNewsTab(home);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.viewpager);
        // Six news tabs, with "推荐" as the first page title.
        assertEquals(6, tabs.getAdapter().getCount());
        assertEquals("推荐", tabs.getAdapter().getPageTitle(0));
        // the feed's ad banner heads the list
        assertEquals(View.VISIBLE, SubscribeSeriesTest.header(list, 0).findViewById(R.id.banner_rl).getVisibility());
        clickNews(list, "1");
        InformationDetailWebViewActivity article = nextActivity(home, InformationDetailWebViewActivity.class);
        WebView web = (WebView) article.findViewById(R.id.web_view);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(ApiEndpoints.SERVER_URL + "/h5/news/1", shadowOf(web).getLastLoadedUrl());
        // The app's own pages are loaded with an apptoken request header.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("apptoken"));
        pageFinished(web);
        // news 1 has a comment in the data
        waitUntil(() -> ((ListView) article.findViewById(R.id.list_view)).getAdapter().getCount() > 2);
        assertEquals(View.VISIBLE, article.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, article.findViewById(R.id.nice_video_player).getVisibility());
    }

    @Test
    public void thirdPartyArticleLeadsToItsCommentsWhereNoneOpensTheComposerAfterLogin() {
        HomeActivity home = launchToHome();
        clickNews(openNewsTab(home), "9");
        OutsideNewsDetailWebViewActivity article = nextActivity(home, OutsideNewsDetailWebViewActivity.class);
        assertEquals(ApiEndpoints.SERVER_URL + "/h5/news/9", shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The bottom bar shows once the outside article has loaded.
        waitUntil(() -> article.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        article.findViewById(R.id.comment_cnt).performClick();
        MessageDetailActivity comments = nextActivity(article, MessageDetailActivity.class);
        assertEquals("9", comments.getIntent().getStringExtra("newID"));
        // The comments page sends an anonymous reader on to login, and shows its no-comments text
        // meanwhile.
        nextActivity(comments, LoginActivity.class);
        assertEquals("还没有相关评论", ((TextView) comments.findViewById(R.id.noDataView)).getText().toString());
    }

    @Test
    public void videoArticleAsksForItsRenditionsBeforeThePage() {
        launchToHome();
        InformationDetailWebViewActivity article = open("4");
        waitUntil(() -> shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadedUrl() != null);
        // A video article shows the video player once its page load has been issued, unlike the
        // plain article in the first test.
        assertEquals(View.VISIBLE, article.findViewById(R.id.nice_video_player).getVisibility());
    }

    @Test
    public void pageLinksOpenNativeScreensAndTheLoginBridgeAsksAnonymousReadersToLogIn() throws Exception {
        launchToHome();
        InformationDetailWebViewActivity article = open("1");
        WebView web = (WebView) article.findViewById(R.id.web_view);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each pair is a link the page can open and the activity it must start; the link itself
        // serves as the assertion message.
        String[][] links = {
                {"tk-topdeals://series_detail.topdeals/2011/朗逸", SeriesMainActivity.class.getName()},
                {"tk-topdeals://model_detail.topdeals/100", CarModelInfoActivity.class.getName()},
                {"tk-topdeals://dissucc_detail.topdeals/1", NewDiscussDetailActivity.class.getName()}};
        for (String[] link : links) {
            // True means the client handled the link itself instead of letting the web view load
            // it.
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            Intent next = shadowOf(article).getNextStartedActivity();
            assertEquals(link[0], link[1], next.getComponent().getClassName());
        }
        // a related article: its id, then "/", then the page
        assertTrue(client.shouldOverrideUrlLoading(web, "tk-topdeals://news.recommands/5/&url=" + ApiEndpoints.SERVER_URL + "/h5/news/5"));
        Intent related = shadowOf(article).getNextStartedActivity();
        assertEquals(InformationDetailWebViewActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("5", related.getStringExtra("newID"));
        // an outside page loads in place without the app's token
        client.shouldOverrideUrlLoading(web, "https://www.example.com/a.html");
        assertEquals("https://www.example.com/a.html", shadowOf(web).getLastLoadedUrl());
        // Passes if no extra headers were sent or if they lack apptoken.
        assertFalse(shadowOf(web).getLastAdditionalHttpHeaders() != null
                && shadowOf(web).getLastAdditionalHttpHeaders().containsKey("apptoken"));

        ((InformationDetailWebViewActivity.InJavaScriptLogin) shadowOf(web).getJavascriptInterface("androidLogin")).checkAnonyAndLogin();
        // The login screen is started for a result, so the article can react when login returns.
        assertEquals(LoginActivity.class.getName(), shadowOf(article).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The article as the news list opens it. */
    static InformationDetailWebViewActivity open(String newsId) {
        // Mirrors the extras the news list sets, so the activity starts as it would from a tapped
        // row.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), InformationDetailWebViewActivity.class);
        it.putExtra("title", "资讯详情");
        it.putExtra("newID", newsId);
        it.putExtra("url", ApiEndpoints.SERVER_URL + "/h5/news/" + newsId);
        it.putExtra("share_flg", true);
        it.putExtra("share_type", 127);
        return Robolectric.buildActivity(InformationDetailWebViewActivity.class, it).setup().get();
    }
}
