/*
 * Drives the login screens end to end against the test backend and checks the results stored in
 * SharedPreferencesManager. The covered flows are SMS code login, password login, phone
 * verification, reset password, QQ and WeChat sign-in, and phone binding. Most tests start from
 * the me tab, click the name to open LoginActivity, and follow each next started activity in turn.
 * The helper accountLogin reaches password login through the menu's action view. The helper
 * passwordLogin fills the form and ticks the agreement, and bindPhone completes the bind-phone
 * screen with the code the backend last sent. Checks read the shared preferences through prefs, so
 * a test can see the login state from any screen's context.
 */
package cn.com.nordedor.autoexpert.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import cn.com.nordedor.autoexpert.AccountJobsTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

/** Logging in: SMS code, account and password, phone verification, forgot password, QQ and WeChat, bind a phone. */
public class LoginTest extends AccountJobsTest {
    private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();

    private AccountLoginActivity accountLogin(LoginActivity login) {
        // The account login screen is reached by clicking the menu item's action view, not by
        // selecting the menu item.
        shadowOf(login).getOptionsMenu().findItem(R.id.account_login).getActionView().performClick();
        return nextActivity(login, AccountLoginActivity.class);
    }

    private static void passwordLogin(AccountLoginActivity account, String name, String password) {
        type(account, R.id.username, name);
        type(account, R.id.password, password);
        ((CheckBox) account.findViewById(R.id.agrreement_cb)).setChecked(true);
        account.findViewById(R.id.comfirm_btn).performClick();
    }

    @Test
    public void smsLoginFromTheMeTabStoresTheUserAndTellsTheApp() {
        HomeActivity home = meTab();
        String anonymousToken = prefs.getToken(home);
        // The listener is registered before logging in, so both broadcasts the login sends are
        // recorded.
        List<String> got = listen(home, "refresh_bargain_order_status", "broadcast_subscribe_list_change_boradcast");
        home.findViewById(R.id.name_tv).performClick();
        smsLogin(nextActivity(home, LoginActivity.class), "13800138000");

        assertFalse(prefs.isAnony(home));
        // A successful login replaces the token held while anonymous.
        assertNotEquals(anonymousToken, prefs.getToken(home));
        assertEquals("13800138000", prefs.getLoginName(home));
        assertEquals("张先生", prefs.getAskPriceName(home));
        assertTrue(prefs.isMsgPush(home) && prefs.isDiscussionPush(home));
        assertTrue(got.contains("refresh_bargain_order_status") && got.contains("broadcast_subscribe_list_change_boradcast"));
        // The name and bound phone are read on the home screen after returning to it.
        backTo(home);
        assertEquals("张伟", ((TextView) home.findViewById(R.id.name_tv)).getText().toString());
        // The bound phone is masked, keeping its first three and last four digits: 13800138000
        // becomes 138****8000.
        assertEquals("绑定手机：138****8000", ((TextView) home.findViewById(R.id.phone_tv)).getText().toString());
    }

    @Test
    public void smsLoginRefusesAMissingPhoneAWrongCodeAndAnUntickedAgreement() {
        LoginActivity login = front(nextActivity(clickName(meTab()), LoginActivity.class));
        login.findViewById(R.id.ch_sendCheckCode).performClick();
        // An empty number gets the 11-digit prompt. The 10-digit number below gets the message
        // asking for a correct number.
        assertEquals("请输入11位手机号码", toast());
        type(login, R.id.username, "2380013800");
        login.findViewById(R.id.ch_sendCheckCode).performClick();
        assertEquals("请输入正确的手机号码", toast());

        String phone = newPhone();
        type(login, R.id.username, phone);
        login.findViewById(R.id.ch_sendCheckCode).performClick();
        waitForToast("已发送");
        // After a code is sent, the send button stays disabled.
        assertFalse(login.findViewById(R.id.ch_sendCheckCode).isEnabled());
        // The typed code always differs from the one sent: if the backend sent "0000", the test
        // types "1111", otherwise it types "0000".
        type(login, R.id.et_checkCode, backend().lastSmsCode(phone).equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.comfirm_btn).performClick();
        // An unticked agreement is refused before the code is checked.
        assertEquals("请勾选《服务协议&隐私条款》", toast());
        login.findViewById(R.id.agrreement_ll).performClick();
        login.findViewById(R.id.comfirm_btn).performClick();
        waitForToast("验证码错误或已过期");
        // A wrong code keeps the screen open and the user anonymous.
        assertFalse(login.isFinishing());
        assertTrue(prefs.isAnony(login));
    }

    @Test
    public void theAgreementLinkOpensTheAgreement() {
        LoginActivity login = nextActivity(clickName(meTab()), LoginActivity.class);
        login.findViewById(R.id.agreement_tv).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiEndpoints.PRIVACY_AGREEMENT_URL, web.getStringExtra("url"));
    }

    @Test
    public void passwordLoginOfAVerifiedUser() {
        HomeActivity home = meTab();
        AccountLoginActivity account = front(accountLogin(nextActivity(clickName(home), LoginActivity.class)));
        // A wrong password leaves the user anonymous, and the same screen is used for the second
        // try.
        passwordLogin(account, "zhangwei", "wrong-one");
        waitForToast("账号或密码错误");
        assertTrue(prefs.isAnony(home));

        passwordLogin(account, "zhangwei", "abc12345");
        waitUntil(account::isFinishing);
        assertFalse(prefs.isAnony(home));
        // Password login stores the account name, while the phone comes from the account.
        assertEquals("zhangwei", prefs.getAccountLoginName(home));
        assertEquals("13800138000", prefs.getPhone(home));
    }

    @Test
    public void passwordLoginWithNoTokenYetStillAsksForTheAgreement() {
        // With no stored token, an unticked agreement is still refused first, and the token stays
        // empty.
        AccountLoginActivity account = Robolectric.buildActivity(AccountLoginActivity.class).setup().get(); // fresh install: no token
        type(account, R.id.username, "zhangwei");
        type(account, R.id.password, "abc12345");
        account.findViewById(R.id.comfirm_btn).performClick(); // agreement not ticked
        assertEquals("请勾选《服务协议&隐私条款》", toast());
        assertFalse(account.isFinishing());
        assertEquals("", prefs.getToken(account));
    }

    @Test
    public void passwordLoginOfAnUnverifiedUserVerifiesThePhoneFirst() {
        HomeActivity home = meTab();
        AccountLoginActivity account = accountLogin(nextActivity(clickName(home), LoginActivity.class));
        passwordLogin(account, "chenjie", "chen2024");
        // An unverified account is not logged in yet; it is sent to verify its phone, which is
        // filled in from the account.
        RegistActivity regist = nextActivity(account, RegistActivity.class);
        assertTrue(prefs.isAnony(home));
        assertEquals("13600136000", ((TextView) regist.findViewById(R.id.phone_num)).getText().toString());
        regist.findViewById(R.id.regist_btn).performClick();
        RegistCodeActivity code = nextActivity(regist, RegistCodeActivity.class);
        code.findViewById(R.id.confirm_btn).performClick();
        // An empty code is refused before anything is sent.
        assertEquals("请输入验证码", toast());
        type(code, R.id.code, backend().lastSmsCode("13600136000"));
        code.findViewById(R.id.confirm_btn).performClick();
        waitUntil(code::isFinishing);
        // Only a correct code finishes verification and logs the user in with that phone.
        assertEquals("验证成功", toast());
        assertFalse(prefs.isAnony(home));
        assertEquals("13600136000", prefs.getPhone(home));
    }

    @Test
    public void forgotPasswordSetsANewOneAndLogsIn() {
        String phone = newPhone();
        HomeActivity home = loggedIn(phone); // an SMS-only account, no password yet
        AccountLoginActivity account = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        account.findViewById(R.id.reset_psw).performClick();
        RegistActivity regist = nextActivity(account, RegistActivity.class);
        regist.findViewById(R.id.regist_btn).performClick();
        // With no number typed, the reset flow refuses to send a code.
        assertEquals("请输入正确的手机号码", toast());
        type(regist, R.id.phone_num, phone);
        regist.findViewById(R.id.regist_btn).performClick();
        RegistCodeActivity check = nextActivity(regist, RegistCodeActivity.class);
        String code = backend().lastSmsCode(phone);
        type(check, R.id.code, code);
        check.findViewById(R.id.confirm_btn).performClick();
        ResetPswActivity reset = nextActivity(check, ResetPswActivity.class);
        type(reset, R.id.new_psw, "newpass66");
        type(reset, R.id.confirm_psw, "newpass67");
        reset.findViewById(R.id.comfirm_btn).performClick();
        // Mismatched passwords are refused, and the screen stays for a corrected retry.
        assertEquals("两次密码输入不一致", toast());
        type(reset, R.id.confirm_psw, "newpass66");
        reset.findViewById(R.id.comfirm_btn).performClick();
        waitUntil(reset::isFinishing);
        assertFalse(prefs.isAnony(home));
        assertEquals(phone, prefs.getPhone(home));

        // Logging in on a fresh screen with the new password proves the reset stored it.
        AccountLoginActivity again = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        passwordLogin(again, phone, "newpass66");
        waitUntil(again::isFinishing);
    }

    @Test
    public void wechatAnswersThatItIsNotInstalled() {
        LoginActivity login = nextActivity(clickName(meTab()), LoginActivity.class);
        login.findViewById(R.id.img_weixin).performClick();
        // Without WeChat installed, the tap only shows a toast and the user stays anonymous.
        assertEquals("未安装微信客户端，请下载安装", toast());
        assertTrue(prefs.isAnony(login));
    }

    @Test
    public void qqSignInOfANewQqAccountBindsAPhoneAndTheNextSignInLogsInAtOnce() {
        HomeActivity home = meTab();
        LoginActivity login = nextActivity(clickName(home), LoginActivity.class);
        login.findViewById(R.id.img_qq).performClick();
        BindPhoneActivity bind = nextActivity(login, BindPhoneActivity.class);
        // a phone whose account has another QQ already
        type(bind, R.id.username, "13900139000");
        bind.findViewById(R.id.ch_sendCheckCode).performClick();
        // The refusal for a phone already bound to another QQ account appears in an alert dialog,
        // so the test waits until that dialog is showing with the text.
        waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && visibleTexts(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                        .contains("该手机号已绑定其他QQ账号"));

        String phone = newPhone();
        // The QQ openid stored during sign-in must survive the phone binding.
        String openid = prefs.getQQOpenID(home);
        bindPhone(bind, phone);
        assertTrue(login.isFinishing());
        assertFalse(prefs.isAnony(home));
        assertEquals(openid, prefs.getQQOpenID(home));
        assertEquals(phone, prefs.getPhone(home));

        String token = prefs.getToken(home);
        // A second QQ sign-in on a new screen finishes without the bind step and replaces the
        // token.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.img_qq).performClick();
        waitUntil(again::isFinishing);
        assertNotEquals(token, prefs.getToken(home));
        assertEquals(phone, prefs.getLoginName(home));
    }

    @Test
    public void wechatSignInFromTheMeTab() {
        installWeChat();
        HomeActivity home = meTab();
        LoginActivity login = nextActivity(clickName(home), LoginActivity.class);
        login.findViewById(R.id.img_weixin).performClick();
        weChatAgrees(login, "小微");
        String phone = newPhone();
        // A new WeChat account must bind a phone before the login screen finishes.
        bindPhone(nextActivity(login, BindPhoneActivity.class), phone); // a new WeChat account
        assertTrue(login.isFinishing());
        assertFalse(prefs.isAnony(home));
        assertEquals(phone, prefs.getPhone(home));
    }

    /** Binds the phone on the bind-phone screen with the code sent to it. */
    private static void bindPhone(BindPhoneActivity bind, String phone) {
        type(bind, R.id.username, phone);
        bind.findViewById(R.id.ch_sendCheckCode).performClick();
        // The code is read only after the sent toast, since it exists only once the backend has
        // sent it.
        waitForToast("已发送");
        type(bind, R.id.et_checkCode, backend().lastSmsCode(phone));
        bind.findViewById(R.id.comfirm_btn).performClick();
        waitUntil(bind::isFinishing);
    }

    /**
     * Returning the same screen lets the click be chained straight into nextActivity.
     */
    private static HomeActivity clickName(HomeActivity home) {
        home.findViewById(R.id.name_tv).performClick();
        return home;
    }
}
