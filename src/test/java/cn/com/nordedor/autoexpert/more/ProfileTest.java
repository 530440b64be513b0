/*
 * Exercises a member's personal-info screen: nickname, gender, birthday and ask-price name, then
 * tags and avatar. Each change is checked both on screen and in SharedPreferencesManager.
 * Sub-screens started for a result are built by forResult from the exact intent the profile
 * started, and their result code and data are handed back with receiveResult. The started intent
 * is kept in a one-element array so helpers and lambdas can fill and read it. That the server
 * keeps the values is shown by logging in again, or by opening a fresh profile, and waiting for
 * the same values to return.
 */
package cn.com.nordedor.autoexpert.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.nordedor.autoexpert.AccountJobsTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

/** Editing my profile: avatar, nickname, ask-price name, gender, birthday, tags. */
public class ProfileTest extends AccountJobsTest {
    /**
     * Singleton preference store holding the app's local copy of the profile. Every read passes an
     * activity as context.
     */
    private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the profile the way a user does, from the name on the Me tab, so the activity gets the
     * extras the home screen sets.
     */
    private static PersonalInfoActivity profile(HomeActivity home) {
        home.findViewById(R.id.name_tv).performClick();
        PersonalInfoActivity info = nextActivity(home, PersonalInfoActivity.class);
        return front(info);
    }

    /** Opens what the profile starts for a result, as the user sees it, and hands its result back. */
    private static <T extends Activity> T forResult(Activity from, Class<T> type, Intent[] started) {
        // Takes the next intent off the shadow's queue, so each call must follow exactly one
        // start. The intent is kept in started[0] for the receiveResult call later.
        started[0] = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Depth-first walk from root that clicks every TextView whose text equals text, not only the
     * first. It finds dialog buttons that have no known id.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void nicknameGenderBirthdayAndAskPriceName() {
        // A fresh number, so the re-login at the end can only find the values set by this test.
        String phone = newPhone();
        HomeActivity home = member(phone, "小周");
        PersonalInfoActivity info = profile(home);
        assertEquals("小周", text(info, R.id.nickNameTv));

        Intent[] started = new Intent[1];
        info.findViewById(R.id.modifyNickNameBtn).performClick();
        ModifyNickActivity nick = front(forResult(info, ModifyNickActivity.class, started));
        // Save stays disabled while the text equals the current nickname.
        assertTrue(!nick.findViewById(R.id.tv_save).isEnabled()); // unchanged
        // Fourteen characters, over the 12-character limit the toast names, so the save is refused
        // and the screen stays open.
        type(nick, R.id.et_content, "一个特别特别特别特别长的昵称");
        nick.findViewById(R.id.tv_save).performClick();
        waitForToast("昵称不能超过12个字");
        type(nick, R.id.et_content, "周末开车");
        nick.findViewById(R.id.tv_save).performClick();
        waitUntil(nick::isFinishing);
        // Without this the profile never sees the new nickname. The code and data are whatever the
        // nickname screen set before finishing.
        shadowOf(info).receiveResult(started[0], shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("周末开车", text(info, R.id.nickNameTv));

        info.findViewById(R.id.gender_m).performClick();
        // Waited for rather than asserted, because the gender preference changes only after the
        // update completes.
        waitUntil(() -> "1".equals(prefs.getGender(info)));

        info.findViewById(R.id.modifyBirthBtn).performClick();
        // The date dialog is confirmed by its button text. The test expects a 1990 date and keeps
        // the full value to compare after re-login.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitUntil(() -> text(info, R.id.birthTv).startsWith("1990-"));
        String birthday = text(info, R.id.birthTv);

        info.findViewById(R.id.modifyAskPriceNameBtn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.contentET)).setText("周先生");
        ask.findViewById(R.id.confirmTV).performClick();
        // The ask-price name shows and is stored as soon as the dialog is confirmed, so no wait is
        // needed here.
        assertEquals("周先生", text(info, R.id.askPriceNameTv));
        assertEquals("周先生", prefs.getAskPriceName(info));

        // all of it is the server's now: the next login and the Me tab bring it back
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        smsLogin(login, phone);
        // The new login rewrites the preferences, and they must hold the server's copy of each
        // edit.
        assertEquals("周末开车", prefs.getNickname(home));
        assertEquals("周先生", prefs.getAskPriceName(home));
        assertEquals("1", prefs.getGender(home));
        backTo(home);
        // The birthday is checked through the "birth" extra the Me tab puts on the profile intent.
        // Each retry taps again and consumes one started intent until the refreshed value appears.
        waitUntil(() -> {
            home.findViewById(R.id.name_tv).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            return birthday.equals(next.getStringExtra("birth"));
        });
    }

    @Test
    public void tagsAndAvatar() throws IOException {
        HomeActivity home = member(newPhone(), "小吴");
        PersonalInfoActivity info = profile(home);
        Intent[] started = new Intent[1];
        // the tags come from the server first
        waitUntil(() -> {
            // The click is retried because the label screen only starts once the tag list has
            // loaded. The assignment inside the condition keeps the intent that finally started.
            info.findViewById(R.id.modifyLableBtn).performClick();
            return (started[0] = shadowOf(info).getNextStartedActivity()) != null;
        });
        ChooseMyLabelActivity labels = Robolectric.buildActivity(ChooseMyLabelActivity.class, started[0]).setup().get();
        GridView grid = (GridView) labels.findViewById(R.id.labels_gv);
        // Views for positions 0 and 1 are built directly by the adapter, not taken from the grid's
        // laid-out children.
        TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.contentCB);
        TextView second = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.contentCB);
        first.performClick();
        second.performClick();
        // The expected summary is both tag texts joined by "、", in click order.
        String chosen = first.getText() + "、" + second.getText();
        labels.findViewById(R.id.tv_save).performClick();
        waitUntil(labels::isFinishing);
        shadowOf(info).receiveResult(started[0], shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        assertEquals(chosen, text(info, R.id.myLabelTv));
        // a new visit shows the server's selection
        PersonalInfoActivity again = profile(home);
        waitUntil(() -> text(again, R.id.myLabelTv).equals(chosen));

        // Back on the first profile instance. The avatar picker is only checked by class, and its
        // answer is a file Uri of a 20×20 JPEG.
        info.findViewById(R.id.change_avatar).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(ModifyAvatarPopActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(info.getFilesDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        String before = prefs.getAvatar(info);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The avatar preference changes only once the new photo is handled, and the new value must
        // be a URL starting with http.
        waitUntil(() -> !prefs.getAvatar(info).equals(before));
        assertTrue(prefs.getAvatar(info).startsWith("http"));
    }
}
