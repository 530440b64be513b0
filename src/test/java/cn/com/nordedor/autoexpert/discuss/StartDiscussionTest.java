/*
 * Starts new discussions and provides the helpers the other discussion tests share. The helper
 * initiate builds the new-discussion screen from the intent the previous screen sent. The helper
 * content returns that screen's text box. The helper post taps menu item 0, waits for the screen
 * to finish, and returns the id of the detail screen it opened. One test covers the home list:
 * posting with empty text is refused, a draft is saved on back and restored, and after posting the
 * draft is cleared. The other shows that a search text wins over a saved draft and that an
 * anonymous user is sent to the login screen.
 */
package cn.com.nordedor.autoexpert.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.InitiateDiscussionActivity;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

public class StartDiscussionTest extends DiscussAppTest {

    /** The next activity the given one starts, with its controller (to end it as the system does). */
    static ActivityController<InitiateDiscussionActivity> initiate(Activity from) {
        // Taking the next started intent consumes it. Building from that same intent keeps its
        // extras, such as default text or ids.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(InitiateDiscussionActivity.class.getName(), next.getComponent().getClassName());
        // The controller, not the activity, is returned so that callers can end the screen's
        // lifecycle later.
        return Robolectric.buildActivity(InitiateDiscussionActivity.class, next).setup();
    }

    static EditText content(Activity initiate) {
        return (EditText) initiate.findViewById(R.id.et_discussion_content);
    }

    /** Posts and returns the new discussion's id (the detail the post opens). */
    static String post(ActivityController<InitiateDiscussionActivity> initiate) {
        // Menu item 0 is the post action. With empty text it only shows a toast, as the first test
        // shows.
        shadowOf(initiate.get()).clickMenuItem(0);
        waitUntil(initiate.get()::isFinishing);
        // After finishing, the screen must have opened the new discussion's detail, which carries
        // the id.
        Intent detail = shadowOf(initiate.get()).getNextStartedActivity();
        assertEquals(NewDiscussDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The lifecycle is ended here the way the system would end it after finish.
        initiate.pause().stop().destroy();
        return detail.getStringExtra("discussion_id");
    }

    @Test
    public void fromTheListAfterTheLoginWithTheDraftKeptUntilPosted() {
        HomeActivity home = home();
        ListView tab = BrowseDiscussionsTest.discussTab(home);
        // An anonymous user is asked to log in first, so this click does not yet open the
        // new-discussion screen.
        home.findViewById(R.id.add_discuss_btn).performClick();
        logIn(home, newPhone());

        home.findViewById(R.id.add_discuss_btn).performClick();
        ActivityController<InitiateDiscussionActivity> first = initiate(home);
        shadowOf(first.get()).clickMenuItem(0);
        // Posting empty text is refused with a toast, and the screen stays open.
        assertEquals("请填写讨论内容", ShadowToast.getTextOfLatestToast());
        assertFalse(first.get().isFinishing());
        String text = "落地20万以内，混动SUV推荐哪款？ " + System.nanoTime();
        content(first.get()).setText(text);
        // Going back with unposted text saves it as a draft, which the toast confirms after the
        // screen is destroyed.
        first.get().onBackPressed();
        first.pause().stop().destroy();
        assertEquals("您的内容已被保存为草稿", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.add_discuss_btn).performClick();
        ActivityController<InitiateDiscussionActivity> second = initiate(home);
        // Reopening the screen restores the draft text.
        assertEquals(text, content(second.get()).getText().toString());
        String id = post(second);
        assertEquals(Activity.RESULT_OK, shadowOf(second.get()).getResultCode());
        // the list shows it at the top
        waitUntil(() -> rowWith(tab, text) == 1);
        click(tab, 1);
        assertEquals(id, shadowOf(home).getNextStartedActivity().getStringExtra("discussion_id"));

        // the draft is gone
        home.findViewById(R.id.add_discuss_btn).performClick();
        // After a successful post the draft is cleared, so the next screen opens empty.
        assertEquals("", content(initiate(home).get()).getText().toString());
    }

    @Test
    public void theSearchTextComesBeforeTheDraftAndPostingAsksAnAnonymousUserToLogIn() {
        HomeActivity home = home();
        // A draft is stored directly so the test can check that the default text takes its place.
        SharedPreferencesManager.getInstance().setDiscussionDraft(home, "上次没写完的");
        // as the search screen opens it
        ActivityController<InitiateDiscussionActivity> initiate = Robolectric.buildActivity(InitiateDiscussionActivity.class,
                new Intent().putExtra("defaultText", "卡罗拉双擎")).setup();
        assertEquals("卡罗拉双擎", content(initiate.get()).getText().toString());
        shadowOf(initiate.get()).clickMenuItem(0);
        // Posting as the anonymous user opens the login screen and leaves this screen open.
        assertEquals(LoginActivity.class.getName(), shadowOf(initiate.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(initiate.get().isFinishing());
    }
}
