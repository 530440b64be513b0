package cn.com.nordedor.autoexpert.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

public class ReadNewsTest extends AppTest {

    /** The news tab as a user opens it; returns the list of its first tab once loaded. */
    static ListView openNewsTab(HomeActivity home) {
        home.findViewById(R.id.rb_infomation).performClick();
        waitUntil(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.viewpager);
        waitUntil(() -> tabs.findViewById(R.id.listView) != null
                && ((ListView) tabs.findViewById(R.id.listView)).getAdapter().getCount() > 2);
        return (ListView) tabs.findViewById(R.id.listView);
    }

    /** Clicks the row of the news with the given id. */
    static void clickNews(ListView list, String newsId) {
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
    static void login(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        login.findViewById(R.id.ch_sendCheckCode).performClick();
        waitUntil(() -> backend().lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_checkCode)).setText(backend().lastSmsCode(phone));
        login.findViewById(R.id.agrreement_ll).performClick();
        login.findViewById(R.id.comfirm_btn).performClick();
        waitUntil(() -> !SharedPreferencesManager.getInstance().isAnony(login));
    }

    /** The page as the WebView would finish loading it. */
    static void pageFinished(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
    }

    @Test
    public void newsTabOpensAnOwnArticleWithItsPageAndComments() {
        HomeActivity home = launchToHome();
        ListView list = openNewsTab(home);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(6, tabs.getAdapter().getCount());
        assertEquals("推荐", tabs.getAdapter().getPageTitle(0));
        clickNews(list, "1");
        InformationDetailWebViewActivity article = nextActivity(home, InformationDetailWebViewActivity.class);
        WebView web = (WebView) article.findViewById(R.id.web_view);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(ApiEndpoints.SERVER_URL + "/h5/news/1", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("apptoken"));
        pageFinished(web);
        waitUntil(() -> article.findViewById(R.id.bottom_layout).getVisibility() == android.view.View.VISIBLE);
    }
}
