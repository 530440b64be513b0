/*
 * Checks how the app reacts when a signed-in member's server session ends before the city picker
 * asks the server for hot cities. Each test starts from a home screen with a feed and logs in by
 * SMS. It then either changes the server's state with plain HTTP form posts from outside the app,
 * through a second-device login or a logout with the stored token, or leaves the session alone.
 * Finally it opens the picker and checks the dialog shown, the anonymous flag in shared
 * preferences and the intents the picker queued.
 */
package cn.com.nordedor.autoexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.com.nordedor.autoexpert.choosecar.SelectCityActivity;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

public class SessionEndTest extends HomeJobsTest {

    @Test
    public void signedInElsewhereTheMemberIsToldAndSignedOutBackOnHome() throws IOException {
        HomeActivity home = homeWithFeed();
        String phone = "17713000201";
        loginWithSms(home, phone);
        // the same member signs in on another phone
        post(ApiEndpoints.SEND_CODE_URL, "phone", phone, "type", "code_login");
        // The password is the last SMS code the backend recorded for this phone, so this login
        // must follow the SEND_CODE post above; the device id "other-phone" makes it a second
        // device.
        post(ApiEndpoints.LOGIN_URL, "username", "checkCode" + phone, "password", backend().lastSmsCode(phone),
                "deviceId", "other-phone");

        SelectCityActivity picker = openPicker(home);
        AlertDialog sso = waitForDialog();
        assertEquals("您的账号已在其他设备登录，请重新登录", message(sso));
        // Confirming the dialog is what triggers the sign-out checked below; before the click
        // nothing is asserted about the stored session.
        sso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        latestDialog();

        assertTrue(SharedPreferencesManager.getInstance().isAnony(picker));
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The mask only tests that CLEAR_TOP is among the flags, so other flags may be set as
        // well.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The default is false, so a missing "logout" extra fails this check just as a false one
        // does.
        assertTrue(back.getBooleanExtra("logout", false));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLeadsToLogin() throws IOException {
        HomeActivity home = homeWithFeed();
        loginWithSms(home, "17713000202");
        // the session ends on the server (signed out from elsewhere)
        String token = SharedPreferencesManager.getInstance().getToken(home);
        // The app's own token is revoked by a separate client, so the app learns of it only from
        // its next request.
        post(ApiEndpoints.LOGOUT_URL, "access_token", token);

        SelectCityActivity picker = openPicker(home);
        AlertDialog needLogin = waitForDialog();
        assertEquals("您还未登录，点击确定进行登录", message(needLogin));
        needLogin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        latestDialog();

        assertTrue(SharedPreferencesManager.getInstance().isAnony(picker));
        // Only requires a different value; a fresh token or none at all both pass.
        assertNotEquals(token, SharedPreferencesManager.getInstance().getToken(picker));
        // read from the top: login over home's first tab
        assertEquals(LoginActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The -1 default tells a missing "index" extra apart from the first tab, 0.
        assertEquals(0, back.getIntExtra("index", -1));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aLiveMembersSessionAsksNothing() {
        HomeActivity home = homeWithFeed();
        loginWithSms(home, "17713000203");
        SelectCityActivity picker = openPicker(home);
        // The hot-city view showing means the picker's server answer was handled without an
        // interruption.
        waitUntil(() -> picker.findViewById(R.id.hot_city).isShown());
        AlertDialog last = latestDialog();
        // Passes when no dialog exists at all or when the latest one has been dismissed.
        assertFalse(last != null && last.isShowing());
        assertFalse(SharedPreferencesManager.getInstance().isAnony(picker));
    }

    /** The user opens the city picker from home's title; it asks the server for the hot cities. */
    private static SelectCityActivity openPicker(HomeActivity home) {
        home.findViewById(R.id.change_city_main).performClick();
        taskOnTop(home, SelectCityActivity.class);
        // Robolectric only records the start, so the picker is built from the intent home queued;
        // setup() takes it through create, start and resume.
        return Robolectric.buildActivity(SelectCityActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static AlertDialog waitForDialog() {
        // A one-element array lets the lambda store the dialog it saw, since a captured local must
        // be effectively final.
        AlertDialog[] shown = new AlertDialog[1];
        // The positive button is also awaited because getButton returns null until the dialog has
        // been created, and the callers click it.
        waitUntil(() -> (shown[0] = latestDialog()) != null && shown[0].isShowing()
                && shown[0].getButton(AlertDialog.BUTTON_POSITIVE) != null);
        return shown[0];
    }

    private static String message(AlertDialog dialog) {
        // An AlertDialog's message sits in the framework's android.R.id.message view, so the cast
        // to TextView holds for any dialog built with a message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A request of another device. */
    private static String post(String url, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        // params alternate name and value, and an odd count makes params[i + 1] run past the end.
        // For example, ("phone", "17713000201", "type", "code_login") becomes
        // phone=17713000201&type=code_login; only values are URL-encoded.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 and above take the error stream, because getInputStream throws for them;
        // either body is returned as text, and the callers here ignore it.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
