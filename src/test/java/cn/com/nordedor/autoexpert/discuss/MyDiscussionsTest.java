/*
 * Two tests of the current user's own discussions, split across a started tab and a joined tab.
 * The helper tab switches the pager to a tab and picks that tab's list out of the fragments. The
 * helper noData finds the empty-state view beside a list. The test logs in a brand-new user and
 * sees both tabs empty. It then starts a discussion and sees it as the only row of the started
 * tab. Last, it comments on discussion "4" and finds that discussion on the joined tab of a
 * freshly built screen.
 */
package cn.com.nordedor.autoexpert.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.InitiateDiscussionActivity;

public class MyDiscussionsTest extends DiscussAppTest {

    /** The list of tab i (0 started, 1 joined). */
    static ListView tab(MyDiscussActivity mine, int i) {
        ((ViewPager) mine.findViewById(R.id.vp)).setCurrentItem(i);
        // Lets the page switch settle before the fragment manager is searched for the tab's
        // fragment.
        idle();
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            // Tab numbers are offset by two from the fragments' type argument: tab 0 matches type
            // 2 and tab 1 matches type 3.
            if (f.getArguments().getInt("type") == i + 2) {
                return (ListView) f.getView().findViewById(R.id.list);
            }
        }
        // Reached when no attached fragment carries the matching type, so the test fails here
        // rather than with a null list.
        throw new AssertionError("no tab " + i);
    }

    static View noData(ListView list) {
        // The empty-state view is not inside the list; it is looked up from the list's
        // grandparent.
        return ((View) list.getParent().getParent()).findViewById(R.id.noDataTV);
    }

    @Test
    public void startedAndJoinedDiscussionsOfTheUser() {
        home();
        // A new phone number gives a user with no discussions, so both tabs must first show their
        // empty view.
        logIn(null, newPhone());
        MyDiscussActivity mine = Robolectric.buildActivity(MyDiscussActivity.class).setup().get();
        ListView started = tab(mine, 0);
        waitUntil(() -> noData(started).isShown());
        ListView joined = tab(mine, 1);
        waitUntil(() -> noData(joined).isShown());

        // one started here: the list refreshes
        mine.findViewById(R.id.add_discuss_btn).performClick();
        // The add button on this screen must have started the new-discussion screen; that screen
        // is built from the intent it sent.
        ActivityController<InitiateDiscussionActivity> initiate = StartDiscussionTest.initiate(mine);
        String text = "第一台车买什么好？ " + System.nanoTime();
        StartDiscussionTest.content(initiate.get()).setText(text);
        StartDiscussionTest.post(initiate);
        ListView startedAgain = tab(mine, 0);
        waitUntil(() -> rowWith(startedAgain, text) == 0);
        // Footer views are subtracted so that exactly one real row is counted, the discussion just
        // posted.
        assertEquals(1, startedAgain.getAdapter().getCount() - startedAgain.getFooterViewsCount());

        // one joined by a comment
        NewDiscussDetailActivity detail = Robolectric.buildActivity(NewDiscussDetailActivity.class,
                new Intent().putExtra("discussion_id", "4")).setup().get();
        DiscussionDetailTest.detailList(detail);
        // The comment button opens the send-comment screen, which must show the comment label.
        detail.findViewById(R.id.discuss_comment_tv).performClick();
        NewDiscussSendComment send = nextActivity(detail, NewDiscussSendComment.class);
        assertTrue(visibleTexts(send.getWindow().getDecorView()).contains("评论"));
        ((EditText) send.findViewById(R.id.et_content)).setText("帕萨特空间更大");
        send.findViewById(R.id.tv_send).performClick();
        // The send screen finishing marks the comment as sent.
        waitUntil(send::isFinishing);

        // A new screen is built so the joined list is loaded after the comment exists; the first
        // screen's joined tab was read while it was still empty.
        MyDiscussActivity again = Robolectric.buildActivity(MyDiscussActivity.class).setup().get();
        ListView joinedAgain = tab(again, 1);
        waitUntil(() -> rowWith(joinedAgain, BrowseDiscussionsTest.OLDEST) == 0);
        click(joinedAgain, 0);
        // The top joined row opens the detail of discussion "4", the one that was commented on.
        assertEquals("4", shadowOf(again).getNextStartedActivity().getStringExtra("discussion_id"));
    }
}
