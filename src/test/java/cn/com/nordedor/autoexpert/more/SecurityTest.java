/*
 * Covers the account-security screens reached from the profile: setting and then changing a
 * password, moving the account to a new phone with an SMS code, and deleting the account. Each
 * flow first provokes a refusal (a mismatch, a wrong old value, a wrong code, a missing code) and
 * checks its toast. It then completes with correct input and proves the effect through a later
 * login or the stored preferences. SMS codes are read from the test backend, and each account uses
 * a number from newPhone.
 */
package cn.com.nordedor.autoexpert.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.nordedor.autoexpert.AccountJobsTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.login.AccountLoginActivity;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.login.MotifyPhoneActivity;
import cn.com.nordedor.autoexpert.login.MotifyPswActivity;
import cn.com.nordedor.autoexpert.login.RegistCodeActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

/** Account security: the password, the phone, deleting the account. */
public class SecurityTest extends AccountJobsTest {
    private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();

    /**
     * The same two taps a user makes: the name on the Me tab opens the profile, and its safe_rl
     * row opens the security screen.
     */
    private static SafeActivity safe(HomeActivity home) {
        home.findViewById(R.id.name_tv).performClick();
        PersonalInfoActivity info = nextActivity(home, PersonalInfoActivity.class);
        info.findViewById(R.id.safe_rl).performClick();
        return nextActivity(info, SafeActivity.class);
    }

    private static MotifyPswActivity passwordPage(SafeActivity safe) {
        safe.findViewById(R.id.modifyPwdBtn).performClick();
        MotifyPswActivity psw = front(nextActivity(safe, MotifyPswActivity.class));
        // The tests check the visibility of rl_oldPswLayout only after this wait for the page's
        // root layout.
        waitUntil(() -> psw.findViewById(R.id.ll_rootLayout).getVisibility() == View.VISIBLE);
        return psw;
    }

    @Test
    public void setAndChangeThePassword() {
        String phone = newPhone();
        SafeActivity safe = safe(member(phone, "小孙"));
        MotifyPswActivity psw = passwordPage(safe);
        // an SMS-only account has no old password to give
        assertEquals(View.GONE, psw.findViewById(R.id.rl_oldPswLayout).getVisibility());
        type(psw, R.id.new_psw, "first123");
        // The confirmation differs from the new password by one character. The mismatch toast is
        // read at once, without waiting.
        type(psw, R.id.confirm_psw, "first124");
        psw.findViewById(R.id.comfirm_btn).performClick();
        assertEquals("两次密码输入不一致", toast());
        type(psw, R.id.confirm_psw, "first123");
        psw.findViewById(R.id.comfirm_btn).performClick();
        waitUntil(psw::isFinishing);
        assertEquals("修改成功", toast());

        // Opened again after a password was set, the page now shows the old-password row.
        MotifyPswActivity again = passwordPage(safe);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_oldPswLayout).getVisibility());
        // A wrong old password is refused after a round trip, hence waitForToast instead of an
        // immediate toast read.
        type(again, R.id.old_psw, "wrong999");
        type(again, R.id.new_psw, "second123");
        type(again, R.id.confirm_psw, "second123");
        again.findViewById(R.id.comfirm_btn).performClick();
        waitForToast("原密码错误");
        type(again, R.id.old_psw, "first123");
        again.findViewById(R.id.comfirm_btn).performClick();
        waitUntil(again::isFinishing);

        // Proves the change: a password login with the second password must succeed and close the
        // login screen. The agreement box has to be ticked before the click.
        AccountLoginActivity account = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(account, R.id.username, phone);
        type(account, R.id.password, "second123");
        ((android.widget.CheckBox) account.findViewById(R.id.agrreement_cb)).setChecked(true);
        account.findViewById(R.id.comfirm_btn).performClick();
        waitUntil(account::isFinishing);
    }

    @Test
    public void changeThePhoneWithACodeSentToTheNewOne() {
        String phone = newPhone();
        HomeActivity home = member(phone, "小钱");
        SafeActivity safe = safe(home);
        safe.findViewById(R.id.modifyPhonesBtn).performClick();
        MotifyPhoneActivity change = front(nextActivity(safe, MotifyPhoneActivity.class));
        String newPhone = newPhone();
        // Not this fresh account's number, so the change is refused before any code is sent.
        type(change, R.id.old_phone, "13800138000");
        type(change, R.id.new_phone, newPhone);
        change.findViewById(R.id.comfirm_btn).performClick();
        waitForToast("原手机号不正确");
        type(change, R.id.old_phone, phone);
        change.findViewById(R.id.comfirm_btn).performClick();
        // Only with the right old number does the code page open, and its label shows the code
        // went to the new phone.
        RegistCodeActivity code = front(nextActivity(change, RegistCodeActivity.class));
        assertEquals("验证码已发送至" + newPhone, ((TextView) code.findViewById(R.id.phone_code)).getText().toString());
        // A code that surely differs from the real one: "1111" when the backend sent "0000",
        // otherwise "0000".
        type(code, R.id.code, backend().lastSmsCode(newPhone).equals("0000") ? "1111" : "0000");
        code.findViewById(R.id.confirm_btn).performClick();
        waitForToast("验证码错误或已过期");
        type(code, R.id.code, backend().lastSmsCode(newPhone));
        code.findViewById(R.id.confirm_btn).performClick();
        waitUntil(code::isFinishing);
        // Success rewrites the stored phone, read here with home as context.
        assertEquals(newPhone, prefs.getPhone(home));
        backTo(home);
        // The label keeps the first three characters and everything from index 7 on, with four
        // asterisks between. An 11-digit number therefore shows its first three and last four
        // digits.
        assertEquals("绑定手机：" + newPhone.substring(0, 3) + "****" + newPhone.substring(7),
                ((TextView) home.findViewById(R.id.phone_tv)).getText().toString());
    }

    @Test
    public void deletingTheAccount() {
        String phone = newPhone();
        HomeActivity home = member(phone, "小郑");
        SafeActivity safe = safe(home);
        safe.findViewById(R.id.log_off_rl).performClick();
        LogOffApplyActivity apply = nextActivity(safe, LogOffApplyActivity.class);
        apply.findViewById(R.id.apply_tv).performClick();
        LogOffActivity logOff = nextActivity(apply, LogOffActivity.class);
        assertEquals("绑定手机：" + phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) logOff.findViewById(R.id.phone_tv)).getText().toString());
        // Applying without a code is refused at once.
        logOff.findViewById(R.id.apply_tv).performClick();
        assertEquals("请输入验证码", toast());
        // The code is sent asynchronously, so the test waits for the sent toast before reading the
        // code from the backend.
        logOff.findViewById(R.id.ch_sendCheckCode).performClick();
        waitForToast("已发送");
        type(logOff, R.id.et_checkCode, backend().lastSmsCode(phone));
        logOff.findViewById(R.id.apply_tv).performClick();
        // Success opens the success screen and leaves the app anonymous with an empty nickname.
        nextActivity(logOff, LogOffSucceedActivity.class);
        assertTrue(prefs.isAnony(home));
        assertEquals("", prefs.getNickname(home));

        // the account is gone: the same phone starts over as a new user
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        smsLogin(login, phone);
        // The same phone comes back as a new user. The default nickname is "车友" plus the
        // characters from index 7, and getEditNickName returns 1.
        assertEquals("车友" + phone.substring(7), prefs.getNickname(home));
        assertEquals(1, prefs.getEditNickName(home));
    }
}
