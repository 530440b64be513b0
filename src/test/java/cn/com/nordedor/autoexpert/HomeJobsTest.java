package cn.com.nordedor.autoexpert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

/** What the home jobs' tests share: the home screen with the agreement accepted, a member, the task list. */
abstract class HomeJobsTest extends AppTest {

    /** Home after a fresh install, the agreement accepted and the feed loaded. */
    static HomeActivity homeWithFeed() {
        HomeActivity home = launchToHome();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        waitUntil(() -> home.findViewById(R.id.tableGV) != null
                && ((GridView) home.findViewById(R.id.tableGV)).getAdapter() != null);
        return home;
    }

    /** The activity manager's task list outlives a test: leave it empty, as for an app that is not running. */
    @After
    public void noTasks() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
    }

    /** What the device's activity manager reports: a task of the app with HomeActivity at its root and top on top. */
    static void taskOnTop(Activity top) {
        taskOnTop(top, top.getClass());
    }

    static void taskOnTop(Context context, Class<? extends Activity> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(context, HomeActivity.class);
        task.topActivity = new ComponentName(context, top);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Logs the phone's user in through the app's SMS-code login screen, opened from the given screen. */
    static void loginWithSms(Activity from, String phone) {
        Intent it = new Intent(from, LoginActivity.class);
        smsLogin(Robolectric.buildActivity(LoginActivity.class, it).setup().get(), phone);
        waitUntil(() -> !SharedPreferencesManager.getInstance().isAnony(from));
    }

    /** The app link the screen just started: it must resolve to SchemeCenterActivity, which then runs. */
    static SchemeCenterActivity followLink(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        ResolveInfo target = from.getPackageManager().resolveActivity(next[0], 0);
        assertEquals(SchemeCenterActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(SchemeCenterActivity.class, next[0]).setup().get();
    }

    /** Runs what is posted (a dialog button's listener) and gives the latest dialog. */
    static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
