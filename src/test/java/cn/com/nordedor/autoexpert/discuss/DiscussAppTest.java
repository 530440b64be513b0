package cn.com.nordedor.autoexpert.discuss;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

/** What the discussion jobs share: home with the agreement accepted, a login by SMS code, the texts of list rows. */
abstract class DiscussAppTest extends AppTest {

    /** A phone no other test logs in with, so what the user did starts empty. */
    static String newPhone() {
        return "135" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /**
     * Home on a new device: the tokens the app keeps in memory for the life of its process are
     * dropped (a test runs as a new start), and the backend has not seen the device.
     */
    static HomeActivity home() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesManager.getInstance().setAnonyToken(app, "");
        SharedPreferencesManager.getInstance().setAccessToken(app, "");
        app.getSharedPreferences("device_uuid", Context.MODE_PRIVATE).edit().putString("uuid", UUID.randomUUID().toString()).commit();
        HomeActivity home = launchToHome();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        return home;
    }

    /** Logs in on the login screen the given activity started (or a new one when from is null). */
    static void logIn(Activity from, String phone) {
        LoginActivity login = from == null ? Robolectric.buildActivity(LoginActivity.class).setup().get()
                : nextActivity(from, LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        View send = login.findViewById(R.id.ch_sendCheckCode);
        send.performClick();
        waitUntil(() -> !send.isEnabled());
        ((EditText) login.findViewById(R.id.et_checkCode)).setText(backend().lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.agrreement_cb)).setChecked(true);
        login.findViewById(R.id.comfirm_btn).performClick();
        waitUntil(login::isFinishing);
        assertFalse(SharedPreferencesManager.getInstance().isAnony(login));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list as the adapter draws it (header rows included). */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The texts of the visible text views of a view, shown or not yet attached. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first row (from the top) whose texts contain the text, or -1. */
    static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static void click(ListView list, int i) {
        list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
    }
}
