/*
 * Checks the settings screen for anonymous and logged-in users: which rows show, where each entry
 * leads, cache clearing, notification switches, QQ and WeChat bindings, and logout. Navigation is
 * asserted by reading the next started intent from the activity's shadow, through opens or
 * nextIntent, without running the target. Changes that go through the server are awaited with
 * waitUntil. They are then confirmed from SharedPreferencesManager, from the test backend's stored
 * user values, or from a fresh SMS login that reloads the account.
 */
package cn.com.nordedor.autoexpert.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import cn.com.nordedor.autoexpert.AccountJobsTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.widget.HomeWebView;
import stubserver.TestBackend;

/** Settings: the entries, clearing the caches, push and SMS switches, QQ/WeChat bindings, logout. */
public class SettingsTest extends AccountJobsTest {
    private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();

    /**
     * Opens settings from the Me tab's settingBtn and returns the SetupActivity that home started.
     */
    private static SetupActivity setup(HomeActivity home) {
        home.findViewById(R.id.settingBtn).performClick();
        return nextActivity(home, SetupActivity.class);
    }

    /**
     * Clicks the view and returns the class name of the next started activity. The click must
     * start one: if not, getNextStartedActivity gives null and the call throws.
     */
    private static String opens(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logoutGoesHomeAsAFreshAnonymousUser() {
        HomeActivity home = meTab();
        // Saved before logging in, so the end can check that logout brings back this same
        // anonymous token.
        String anonymousToken = prefs.getToken(home);
        home.findViewById(R.id.name_tv).performClick();
        smsLogin(nextActivity(home, LoginActivity.class), newPhone());
        backTo(home);
        SetupActivity setup = setup(home);
        // Listening starts before logout, so both broadcasts that logout sends are collected. The
        // wait below ends once two have arrived.
        List<String> got = listen(home, "broadcast_subscribe_list_change_boradcast", "home_order_tip_broadcast");
        setup.findViewById(R.id.btn_exit_login).performClick();
        // Logout only happens after the dialog's confirm button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        // The intent back to home may start later, so nextIntent waits for it.
        // FLAG_ACTIVITY_CLEAR_TOP makes the existing home the target.
        Intent back = nextIntent(setup);
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(prefs.isAnony(home));
        assertEquals("", prefs.getNickname(home));
        waitUntil(() -> got.size() == 2);
        backTo(home);
        assertEquals("点击登录", ((TextView) home.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(anonymousToken, prefs.getToken(home));
    }

    private static Intent nextIntent(Activity a) {
        final Intent[] next = new Intent[1];
        // Polls until some activity has started, and writes the intent through the array so the
        // lambda can set it. The intent is consumed, so the next getNextStartedActivity sees the
        // one after it.
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void anAnonymousUserHasNoBindingsNoticesOrLogout() {
        SetupActivity setup = setup(meTab());
        // An anonymous user sees none of the three account rows, but the general entries still
        // open their screens.
        assertEquals(View.GONE, setup.findViewById(R.id.bind_account).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.notice_layout).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.btn_exit_login).getVisibility());
        assertEquals(BussinessActivity.class.getName(), opens(setup, R.id.business_layout));
        assertEquals(FeedbackActivity.class.getName(), opens(setup, R.id.feedback_layout));
        assertEquals(AboutActivity.class.getName(), opens(setup, R.id.about_layout));
        setup.findViewById(R.id.agreement_tv).performClick();
        Intent web = shadowOf(setup).getNextStartedActivity();
        assertEquals(HomeWebView.class.getName(), web.getComponent().getClassName());
        // The agreement link opens the in-app web view with the privacy URL in its "url" extra.
        assertEquals(ApiEndpoints.PRIVACY_AGREEMENT_URL, web.getStringExtra("url"));
    }

    @Test
    public void clearingTheCachesEmptiesThem() throws IOException {
        HomeActivity home = meTab();
        // 300 × 1024 = 307,200 zero bytes, written before settings opens so the size computed on
        // opening counts them. Clearing must delete this file.
        File cached = new File(home.getFilesDir(), "cached_list.ser");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        }
        SetupActivity setup = setup(home);
        TextView size = (TextView) setup.findViewById(R.id.cache_size);
        // The size label fills in after opening. "0.0MB" is the empty reading, so the wait needs a
        // non-zero MB value.
        waitUntil(() -> size.getText().toString().endsWith("MB") && !size.getText().toString().equals("0.0MB"));
        setup.findViewById(R.id.cache_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
        // The toast and the zeroed label both appear only when clearing has finished.
        waitUntil(() -> "清理完毕".equals(toast()) && size.getText().toString().equals("0.0MB"));
        assertFalse(cached.exists());
    }

    @Test
    public void pushAndSmsSwitchesAreKeptByTheServer() {
        String phone = newPhone();
        // A logged-in user, so the bindings and notice rows are shown and open their screens.
        HomeActivity home = loggedIn(phone);
        SetupActivity setup = setup(home);
        assertEquals(AccountBindActivity.class.getName(), opens(setup, R.id.bind_account));
        setup.findViewById(R.id.notice_layout).performClick();
        NoticePushActivity push = nextActivity(setup, NoticePushActivity.class);
        CheckBox sms = (CheckBox) push.findViewById(R.id.msg_switch);
        CheckBox discussion = (CheckBox) push.findViewById(R.id.discussion_switch);
        // A new account starts with both switches on.
        assertTrue(sms.isChecked() && discussion.isChecked());
        // turning SMS off asks first
        push.findViewById(R.id.msg_switch_layout).performClick();
        // Still checked right after the tap: the switch only flips once the dialog is confirmed
        // and the change goes through.
        assertTrue(sms.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
        waitUntil(() -> !sms.isChecked());
        // The discussion switch turns off without a dialog.
        push.findViewById(R.id.discussion_switch_layout).performClick();
        waitUntil(() -> !discussion.isChecked());
        assertFalse(prefs.isMsgPush(home) || prefs.isDiscussionPush(home));
        CheckBox customization = (CheckBox) push.findViewById(R.id.customization_switch);
        push.findViewById(R.id.customization_switch_layout).performClick();
        waitUntil(() -> !customization.isChecked());
        // The customization switch is checked on the backend: the stored value for this phone
        // becomes "0".
        assertEquals("0", TestBackend.userValue(phone, "customization"));

        // the next login brings the same switches back from the server
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After re-login both switches stay off, while the overall push flag stays on.
        smsLogin(login, phone);
        assertFalse(prefs.isMsgPush(home) || prefs.isDiscussionPush(home));
        assertTrue(prefs.isPush(home));
    }

    @Test
    public void qqIsLinkedAndUnlinkedAndWechatNeedsItsApp() {
        HomeActivity home = loggedIn(newPhone());
        AccountBindActivity accounts = accounts(home);
        TextView qq = (TextView) accounts.findViewById(R.id.txt_qq);
        Switch qqSwitch = (Switch) accounts.findViewById(R.id.bind_qq_switch);
        // An unbound QQ row binds on a single tap. The label then carries the account name in "（",
        // the switch turns on, and the WeChat label stays plain.
        accounts.findViewById(R.id.rl_qq).performClick();
        waitUntil(() -> qq.getText().toString().startsWith("腾讯QQ（") && "绑定成功".equals(toast()));
        assertTrue(qqSwitch.isChecked());
        assertEquals("微信", ((TextView) accounts.findViewById(R.id.txt_wx)).getText().toString());

        // A tap on a bound QQ row asks before unlinking.
        accounts.findViewById(R.id.rl_qq).performClick();
        assertTrue(qqSwitch.isChecked()); // held until the user confirms
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        waitUntil(() -> qq.getText().toString().equals("腾讯QQ") && !qqSwitch.isChecked());
        // Unlinking clears the stored QQ openid to an empty string.
        assertEquals("", prefs.getQQOpenID(home));

        // Without the WeChat app the tap only shows a toast, read at once.
        accounts.findViewById(R.id.rl_wx).performClick();
        assertEquals("未安装微信客户端，请下载安装", toast());
    }

    @Test
    public void wechatIsLinkedWithWechatsAnswer() {
        // WeChat must look installed before logging in. weChatAgrees then supplies WeChat's answer
        // with the nickname the label check expects.
        installWeChat();
        AccountBindActivity accounts = accounts(loggedIn(newPhone()));
        accounts.findViewById(R.id.rl_wx).performClick();
        weChatAgrees(accounts, "微信小张");
        TextView wx = (TextView) accounts.findViewById(R.id.txt_wx);
        // The test matches the exact label string, with the WeChat nickname inside the brackets.
        waitUntil(() -> wx.getText().toString().equals("微信（微信小张)") && "绑定成功".equals(toast()));
        assertTrue(((Switch) accounts.findViewById(R.id.bind_weixin_switch)).isChecked());
    }

    private static AccountBindActivity accounts(HomeActivity home) {
        // Setup's bind_account row is shown only to logged-in users, so home must belong to one.
        SetupActivity setup = setup(home);
        setup.findViewById(R.id.bind_account).performClick();
        return nextActivity(setup, AccountBindActivity.class);
    }
}
