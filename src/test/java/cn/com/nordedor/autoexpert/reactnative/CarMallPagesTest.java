/*
 * Checks the native bridge that React Native mall pages call: each test opens a page from an
 * outside "autoexpert" link through the scheme centre, takes the bridge module out of the page,
 * and calls its methods as the page's JavaScript would. Results come back through callback lambdas
 * that collect their arguments into lists, and the assertions then read those lists. Login,
 * activity starts and results are driven by hand through Robolectric shadows. The tests depend on
 * the home screen already being launched, because the token and login state they compare against
 * come from the saved preferences.
 */
package cn.com.nordedor.autoexpert.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

public class CarMallPagesTest extends AppTest {

    /**
     * Query parameter added to every link that should open a page; without it, as the last link
     * test shows, no screen is started.
     */
    private static final String AK = "ak=42wsf4axd";

    @Test
    public void carMallLinkOpensTheDefaultPageWithItsBridge() {
        HomeActivity home = launchToHome();
        // The carmall host opens the default mall page, with no bundle or module named in the
        // link.
        ReactNativeActivity mall = openLink("autoexpert://carmall/?" + AK);
        TRNBaseViewController bridge = bridge(mall);
        assertEquals(SharedPreferencesManager.getInstance().getToken(home), bridge.getConstants().get("access_token"));
        // Ending the page from its script has to finish the hosting activity rather than only
        // unmount the script.
        bridge.rnPageFinish();
        assertTrue(mall.isFinishing());
    }

    @Test
    public void theBackKeyClosesAPageWhoseScriptDoesNotTakeIt() {
        launchToHome();
        ReactNativeActivity page = openLink("autoexpert://rn/?bundleName=mall&moduleName=Goods&" + AK);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeHandsTheTokenAndNetworkParameters() {
        HomeActivity home = launchToHome();
        TRNBaseViewController bridge = bridge(openLink("autoexpert://carmall/?" + AK));
        List<Object> got = new ArrayList<>();
        // The three callbacks are read straight after these calls, so the bridge has to answer
        // them synchronously and in call order; indexes 0, 1 and 2 below are the token, the
        // environment and the network map.
        bridge.getAccessToken(args -> got.addAll(Arrays.asList(args)));
        bridge.getCurrentDeploymentEnvironment(args -> got.addAll(Arrays.asList(args)));
        bridge.getAppNetworkParas(args -> got.addAll(Arrays.asList(args)));
        assertEquals(SharedPreferencesManager.getInstance().getToken(home), got.get(0));
        // The environment is passed to the script as the string "0", not as a number.
        assertEquals("0", got.get(1));
        Map<?, ?> paras = (Map<?, ?>) got.get(2);
        assertEquals(ApiEndpoints.SERVER_URL, paras.get("domain"));
        assertTrue(((String) paras.get("accept")).startsWith("application/vnd."));
    }

    @Test
    public void bridgeHandsANetworkImageAsBase64OrTheFailure() {
        launchToHome();
        TRNBaseViewController bridge = bridge(openLink("autoexpert://carmall/?" + AK));
        List<Object> images = new ArrayList<>(), failures = new ArrayList<>();
        // The image is fetched over the network from the test backend, so success is awaited with
        // waitUntil instead of being read at once.
        bridge.getNetworkImageBase64(backend().baseUrl() + "/img/goods_1.png", args -> images.add(args[0]), args -> failures.add(args[0]));
        waitUntil(() -> !images.isEmpty());
        byte[] png = android.util.Base64.decode((String) images.get(0), android.util.Base64.DEFAULT);
        // A PNG file starts with one byte followed by the ASCII letters "PNG", so bytes 1 to 3
        // show that the base64 text decodes to the real image.
        assertEquals("PNG", new String(png, 1, 3));
        // A path the backend does not serve has to reach only the failure callback.
        bridge.getNetworkImageBase64(backend().baseUrl() + "/nothing.png", args -> images.add(args[0]), args -> failures.add(args[0]));
        waitUntil(() -> !failures.isEmpty());
        // Still one image: the failed request added nothing to the success list.
        assertEquals(1, images.size());
    }

    @Test
    public void bridgeLinksOpenAppLinksAndWebPagesAndDropForeignOnes() {
        launchToHome();
        ReactNativeActivity mall = openLink("autoexpert://carmall/?" + AK);
        TRNBaseViewController bridge = bridge(mall);

        // A link in the app's own scheme is started as a plain VIEW intent carrying the link
        // unchanged.
        bridge.receiveBtnLinkStr("autoexpert://second_car/?" + AK);
        Intent appLink = shadowOf(mall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, appLink.getAction());
        assertEquals(Uri.parse("autoexpert://second_car/?" + AK), appLink.getData());

        // A web address is not opened directly; it is wrapped in an app link whose host is
        // insideweb and whose webviewurl parameter holds the original address.
        bridge.receiveBtnLinkStr("https://example.com/mall/1");
        Uri web = shadowOf(mall).getNextStartedActivity().getData();
        assertEquals("insideweb", web.getHost());
        assertEquals("https://example.com/mall/1", web.getQueryParameter("webviewurl"));

        // The same app link without the ak parameter is dropped and starts nothing.
        bridge.receiveBtnLinkStr("autoexpert://second_car/");
        assertNull(shadowOf(mall).getNextStartedActivity());
    }

    @Test
    public void bridgeLoginAsksAGuestToLogInAndTellsThePageTheOutcome() {
        launchToHome();
        ReactNativeActivity mall = openLink("autoexpert://carmall/?" + AK);
        TRNBaseViewController bridge = bridge(mall);
        List<Object> answers = new ArrayList<>();

        // a guest who leaves the login screen is told false
        bridge.showLoginViewCallbackFun(args -> answers.add(args[0]));
        LoginActivity login = nextActivity(mall, LoginActivity.class);
        login.finish();
        // The result is delivered by hand because the login screen was never really started for a
        // result.
        shadowOf(mall).receiveResult(login.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList((Object) false), answers);

        // a guest who logs in is told true
        bridge.showLoginViewCallbackFun(args -> answers.add(args[0]));
        login = nextActivity(mall, LoginActivity.class);
        smsLogin(login, "13800138000");
        assertFalse(SharedPreferencesManager.getInstance().isAnony(login));
        // RESULT_CANCELED is sent even after a successful login, so the true answer has to come
        // from the stored login state rather than from the result code.
        shadowOf(mall).receiveResult(login.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList((Object) false, true), answers);

        // a user is told true at once
        bridge.showLoginViewCallbackFun(args -> answers.add(args[0]));
        // A logged-in user gets the answer at once, and no login screen is started.
        assertEquals(Arrays.asList((Object) false, true, true), answers);
        assertNull(shadowOf(mall).getNextStartedActivity());
        // The variant without a callback does not open the login screen for a logged-in user
        // either.
        bridge.showLoginView();
        assertNull(shadowOf(mall).getNextStartedActivity());
    }

    /** The native module the page's JavaScript calls. */
    private static TRNBaseViewController bridge(ReactNativeActivity page) {
        // The package is held in a private field of the activity and exposes the module it
        // created; reflection reaches it without changing the activity.
        TRNBaseViewControllerPackage controllerPackage = ReflectionHelpers.getField(page, "mTRNBaseViewControllerPackage");
        return controllerPackage.mModule;
    }

    /** The page a link opens from outside; the app starts it over its home screen. */
    private static ReactNativeActivity openLink(String link) {
        SchemeCenterActivity scheme = Robolectric.buildActivity(SchemeCenterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        ReactNativeActivity page = nextActivity(scheme, ReactNativeActivity.class);
        // After the page, the scheme centre also starts the home screen, which is how the page
        // ends up on top of it.
        assertEquals(HomeActivity.class.getName(), shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
        return page;
    }
}
