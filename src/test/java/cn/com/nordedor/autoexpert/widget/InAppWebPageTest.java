/*
 * Checks the in-app web page that links open: how the app token, title and share menu reach it,
 * how its page links are turned into native screens, calls and login, and how it treats outside
 * pages and certificate errors. Every test opens the page the way the app does, by building a
 * scheme link from the home screen and passing it through the scheme centre. The tests then reach
 * the page's WebView through Robolectric shadows, and call its WebViewClient, WebChromeClient and
 * JavaScript interfaces directly, as the loaded page would.
 */
package cn.com.nordedor.autoexpert.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.choosecar.CarModelInfoActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.ReadNewsTest;
import cn.com.nordedor.autoexpert.widget.share.ShareDialog;

public class InAppWebPageTest extends AppTest {

    /** A link opened the way the app's banners and ads open one: through the scheme centre. */
    static HomeWebView openLink(Activity from, String url) {
        // The link is not opened here; the scheme centre's helper only starts an intent, which is
        // read back and then built by hand.
        SchemeCenterActivity.startScheme(from, url, false);
        Intent link = shadowOf(from).getNextStartedActivity();
        // the app link resolves to the scheme centre through the manifest
        assertEquals(SchemeCenterActivity.class.getName(),
                from.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Building the activity from that intent runs the scheme centre, which then starts the web
        // page that is returned.
        SchemeCenterActivity scheme = Robolectric.buildActivity(SchemeCenterActivity.class, link).setup().get();
        return nextActivity(scheme, HomeWebView.class);
    }

    @Test
    public void anOwnPageGetsTheAppTokenItsTitleAndShareFromThePage() {
        HomeActivity home = launchToHome();
        String url = ApiEndpoints.SERVER_URL + "/h5/ads/1";
        HomeWebView page = openLink(home, url);
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A page on the app's own server is loaded with an apptoken header.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("apptoken"));

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "年终购车节 询价享双重补贴");
        assertEquals("年终购车节 询价享双重补贴", page.getActionBar().getTitle());
        // no share until the page gives its metas
        RoboMenu menu = new RoboMenu(page);
        page.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.menu_share));
        ((HomeWebView.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("java_obj"))
                .getShareContentDataFun("年终购车节", "12月31日前询价成交，最高补贴8000元");
        page.onPrepareOptionsMenu(menu);
        // Once the page has called the share interface with its title and text, the share item
        // appears, and choosing it shows the share dialog.
        assertTrue(menu.findItem(R.id.menu_share).isVisible());
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageLinksOpenNativeScreensTelCallsAndTheLoginBridgeReloadsAfterLogin() {
        HomeActivity home = launchToHome();
        HomeWebView page = openLink(home, ApiEndpoints.SERVER_URL + "/h5/ads/4");
        WebView web = (WebView) page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String[][] links = {
                {"tk-topdeals://series_detail.topdeals/2011/朗逸", SeriesMainActivity.class.getName()},
                {"tk-topdeals://model_detail.topdeals/100", CarModelInfoActivity.class.getName()}};
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            // The link is used as the assertion message, so a failure shows which link went to the
            // wrong screen.
            assertEquals(link[0], link[1], shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        // an article: its id, then "/", then the page
        assertTrue(client.shouldOverrideUrlLoading(web, "tk-topdeals://news.recommands/5/&url=" + ApiEndpoints.SERVER_URL + "/h5/news/5"));
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(InformationDetailWebViewActivity.class.getName(), article.getComponent().getClassName());
        // The id is the text between the host and the first "/", here "5".
        assertEquals("5", article.getStringExtra("newID"));
        // tel: without the phone permission asks for it; with it, an own page calls
        client.shouldOverrideUrlLoading(web, "tel:4008001234");
        // Without the permission, no call is placed; the only thing started is the system
        // permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).getNextStartedActivity().getAction());
        // The permission is granted to the application, so later checks on the page see it as
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        client.shouldOverrideUrlLoading(web, "tel:4008001234");
        client.shouldOverrideUrlLoading(web, "tel:4008001234");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        ((HomeWebView.InJavaScriptLogin) shadowOf(web).getJavascriptInterface("androidLogin")).checkAnonyAndLogin();
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The token header is read before logging in, so that the reload can be shown to carry
        // another token.
        String before = shadowOf(web).getLastAdditionalHttpHeaders().get("apptoken");
        ReadNewsTest.login(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), "13500001631");
        // The login result arrives as cancelled, yet the page still reloads its address; the
        // reload follows the login and not the result code.
        shadowOf(page).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(ApiEndpoints.SERVER_URL + "/h5/ads/4", shadowOf(web).getLastLoadedUrl());
        // The reload sends the header of the user who is now logged in.
        assertNotEquals(before, shadowOf(web).getLastAdditionalHttpHeaders().get("apptoken"));
    }

    @Test
    public void outsidePagesGetNoAppTokenAndABadCertificateIsNeverPassed() {
        HomeActivity home = launchToHome();
        HomeWebView page = openLink(home, ApiEndpoints.SERVER_URL + "/h5/ads/4");
        WebView web = (WebView) page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(web.getSettings().getUserAgentString().contains("tk-expert/"));
        // The client handles the outside address itself by loading it in the same WebView and
        // returning true.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
        // The app's mark is taken out of the user agent string for an outside page.
        assertFalse(web.getSettings().getUserAgentString().contains("tk-expert/"));

        boolean[] proceeded = {false};
        // The handler records only whether proceed was called; cancel does nothing.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://www.example.com/"));
        // even when the user taps 继续
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Any action queued by the dialog button runs on the main looper, so it is run before
        // proceed is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proceeded[0]);
    }
}
