package cn.com.nordedor.autoexpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.login.RegistUserInfoActivity;
import cn.com.nordedor.autoexpert.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/** Helpers of the account jobs' tests: the Me tab, an SMS login as a user does it, fresh phones, WeChat's part. */
public abstract class AccountJobsTest extends AppTest {
    private static int phones = 0;

    /** A phone no user has yet. */
    protected static String newPhone() {
        return String.format("177%04d%04d", (int) (System.currentTimeMillis() / 1000 % 10000), phones++);
    }

    /** Home with the agreement accepted and the Me tab shown. */
    protected static HomeActivity meTab() {
        HomeActivity home = launchToHome();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        ((ViewPager) home.findViewById(R.id.ptr_viewpager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Me tab → login by SMS → back on the Me tab. */
    protected static HomeActivity loggedIn(String phone) {
        HomeActivity home = meTab();
        home.findViewById(R.id.name_tv).performClick();
        smsLogin(nextActivity(home, LoginActivity.class), phone);
        backTo(home);
        return home;
    }

    /** A new user, logged in by SMS, who completed the profile (nickname, female) from the Me tab. */
    protected static HomeActivity member(String phone, String nickname) {
        HomeActivity home = loggedIn(phone);
        home.findViewById(R.id.my_account_Btn).performClick();
        RegistUserInfoActivity info = nextActivity(home, RegistUserInfoActivity.class);
        type(info, R.id.nickname, nickname);
        info.findViewById(R.id.ll_woman).performClick();
        info.findViewById(R.id.submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        waitUntil(info::isFinishing);
        backTo(home);
        return home;
    }

    /** The user comes back to the activity (pause, resume), as when the screen on top of it closes. */
    protected static void backTo(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity is the one on top of the task, as the device reports it (error messages show only there). */
    protected static <T extends Activity> T front(T a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return a;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says the text. */
    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** WeChat is installed on the device (the package the WeChat SDK looks for). */
    protected static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * WeChat's part of the sign-in the activity asked for: its user (the nickname) agrees, and WeChat answers the
     * app's WXEntryActivity through the SDK's channel with the request's transaction and a code of the OAuth stand-in.
     */
    protected static void weChatAgrees(Activity from, String nickname) {
        SendAuth.Req req = new SendAuth.Req(shadowOf(from).getNextStartedActivity().getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = req.transaction;
        resp.state = req.state;
        resp.code = backend().weChat.authorize(nickname);
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = from.getPackageName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(from, answer);
        nextActivity(from, WXEntryActivity.class);
    }

    /** Collects the local broadcasts of the given actions. */
    protected static List<String> listen(Context context, String... actions) {
        final List<String> got = new ArrayList<>();
        for (String action : actions) {
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    got.add(intent.getAction());
                }
            }, new IntentFilter(action));
        }
        return got;
    }
}
