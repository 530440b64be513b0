package cn.com.nordedor.autoexpert;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.nordedor.autoexpert.choosecar.SelectCityActivity;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.push.PushDataManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import com.android.volley.RequestQueue;
import stubserver.BackendServer;
import stubserver.TestBackend;

/** Base of the app's tests: the backend, waiting for answers, starting what a screen starts. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /**
     * Each test is a new process for the app, but Robolectric keeps static fields from one test to the next:
     * the app's process-wide singletons start anew.
     */
    @After
    public void resetAppSingletons() throws Exception {
        DBHelper.closeDBHelper();
        RequestQueue queue = (RequestQueue) field(VolleyRequestQueueManager.class, "mQueue")
                .get(VolleyRequestQueueManager.getInstance());
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        for (Class<?> singleton : new Class<?>[] {VolleyRequestQueueManager.class, SharedPreferencesManager.class,
                PushDataManager.class, PartnerManager.class}) {
            field(singleton, "instance").set(null, null);
        }
        field(LocalBroadcastManager.class, "mInstance").set(null, null);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static BackendServer backend() {
        return TestBackend.get();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the next activity the given one starts, and brings it up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T nextActivity(Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** The program's own start on a fresh install: launcher, guide pages, enter, home. */
    protected static HomeActivity launchToHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GuideActivity guide = nextActivity(main, GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.comeinBtn).performClick();
        return nextActivity(guide, HomeActivity.class);
    }

    /** Fills the SMS login screen as a user does: phone, the code sent to it, the agreement, confirm. */
    protected static void smsLogin(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        login.findViewById(R.id.ch_sendCheckCode).performClick();
        waitUntil(() -> backend().lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_checkCode)).setText(backend().lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.agrreement_cb)).setChecked(true);
        login.findViewById(R.id.comfirm_btn).performClick();
        waitUntil(login::isFinishing);
    }

    /** Home as user 5, whom the backend puts in variant 2 of the A/B conditions, once the A/B client has them. */
    protected static HomeActivity variantTwoHome() {
        HomeActivity home = launchToHome();
        smsLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13300133000");
        waitUntil(() -> !ABUtil.isSeriesFlow(home) && !ABUtil.isAskPriceFlow(home));
        return home;
    }

    /** Picks a hot city in the SelectCityActivity the caller started for a result, and hands the choice back. */
    protected static void pickHotCity(Activity caller, String name) {
        IntentForResult toPicker = shadowOf(caller).getNextStartedActivityForResult();
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, toPicker.intent).setup().get();
        GridView hot = (GridView) picker.findViewById(R.id.hot_city).findViewById(R.id.city_gride);
        waitUntil(() -> visibleTexts(hot).contains(name));
        int city = visibleTexts(hot).indexOf(name);
        hot.performItemClick(null, city, city);
        shadowOf(caller).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The texts a person sees in the view tree. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
