/*
 * Tests of the discussions shown for one car series. The first test lists series 2011 on the
 * related-discussions screen and checks that its list holds FIRST but not OLDEST. It then logs in,
 * starts a discussion that carries the series id, and finds that discussion at the top after a
 * refresh. The second test opens the series screen straight on its discussions tab and opens one
 * discussion from it. That list is found by shownList, a depth-first search of the view tree.
 */
package cn.com.nordedor.autoexpert.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.InitiateDiscussionActivity;
import cn.com.nordedor.autoexpert.choosecar.RelatedDiscussionActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;

public class SeriesDiscussionsTest extends DiscussAppTest {

    @Test
    public void aSeriesListsItsDiscussionsAndStartsOneAboutIt() {
        home();
        RelatedDiscussionActivity related = Robolectric.buildActivity(RelatedDiscussionActivity.class,
                new Intent().putExtra("series_id", "2011").putExtra("series_name", "朗逸")).setup().get();
        ListView list = (ListView) related.findViewById(R.id.discussionListView);
        // The adapter is checked first because the list has none until its data arrives.
        waitUntil(() -> list.getAdapter() != null && rowWith(list, DiscussionDetailTest.FIRST) >= 0);
        // A result of -1 means no row holds that text, so the list is limited to this series.
        assertEquals(-1, rowWith(list, BrowseDiscussionsTest.OLDEST));

        // starting one needs a login; the series goes with it
        related.findViewById(R.id.addNewBtn).performClick();
        // The first click only leads to the login; the second click, after logging in, opens the
        // new-discussion screen.
        logIn(related, newPhone());
        related.findViewById(R.id.addNewBtn).performClick();
        ActivityController<InitiateDiscussionActivity> initiate = StartDiscussionTest.initiate(related);
        // The series id reaches the new-discussion screen as its default ids.
        assertEquals("2011", initiate.getIntent().getStringExtra("defaultIds"));
        String text = "朗逸的1.5L够用吗？ " + System.nanoTime();
        StartDiscussionTest.content(initiate.get()).setText(text);
        String id = StartDiscussionTest.post(initiate);

        // A manual refresh is needed because the list does not reload by itself when the posted
        // screen ends.
        related.onRefresh();
        waitUntil(() -> rowWith(list, text) == 0);
        click(list, 0);
        // The row opens the detail of the same id that posting returned.
        assertEquals(id, shadowOf(related).getNextStartedActivity().getStringExtra("discussion_id"));
    }

    @Test
    public void theSeriesDiscussionTabOpensADiscussion() {
        home();
        SeriesMainActivity series = Robolectric.buildActivity(SeriesMainActivity.class, new Intent()
                .putExtra(SeriesMainActivity.INTENT_KEY_SERIES_ID, "2402").putExtra(SeriesMainActivity.INTENT_KEY_SERIES_NAME, "秦PLUS")
                .putExtra(SeriesMainActivity.INTENT_KEY_SERIES_INDEX, SeriesMainActivity.INDEX_SERIES_DISCUSSIONS)).setup().get();
        // the tab is chosen 200 ms after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String text = "秦PLUS DM-i 提车一个月，通勤油耗3.8，分享一下用车感受。";
        // A one-element array lets the waiting lambda store the list it finds, since a lambda may
        // only capture effectively final locals.
        ListView[] list = new ListView[1];
        // The view tree is searched again on each check, because the tab's list may not be on
        // screen yet.
        waitUntil(() -> (list[0] = shownList(series.getWindow().getDecorView())) != null
                && list[0].getAdapter() != null && rowWith(list[0], text) >= 0);
        // The row holding the expected text must also show the author name.
        assertTrue(texts(row(list[0], rowWith(list[0], text))).contains("李娜"));
        click(list[0], rowWith(list[0], text));
        Intent detail = shadowOf(series).getNextStartedActivity();
        assertEquals(NewDiscussDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("discussion_id"));
    }

    /** The discussion list of the tab on screen. */
    static ListView shownList(View view) {
        // Both the id and isShown must match, so lists with the same id on tabs that are not on
        // screen are skipped.
        if (view.getId() == R.id.discussionListView && view.isShown()) {
            return (ListView) view;
        }
        // Children are searched in order, depth first, and the first match is returned; null means
        // no shown list exists beneath this view.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
