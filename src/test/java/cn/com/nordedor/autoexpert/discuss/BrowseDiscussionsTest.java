/*
 * Checks the discussions tab of home: what its list shows and opens, the once-a-day login offer to
 * an anonymous user, and the cached list that the next start shows. Each test starts home as a new
 * device. discussTab opens the tab and waits until the oldest known discussion has a row, which is
 * taken to mean the list has loaded.
 */
package cn.com.nordedor.autoexpert.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.DiscussListBean;
import cn.com.nordedor.autoexpert.dialog.DiscussLoginDayDialog;
import cn.com.nordedor.autoexpert.login.LoginActivity;

public class BrowseDiscussionsTest extends DiscussAppTest {
    /**
     * This is the text of the last discussion in the loaded list, which is also the last entry of
     * the cache.
     */
    static final String OLDEST = "迈腾和帕萨特到底差在哪？试驾完还是纠结。";
    /**
     * This is the text of an ad row mixed into the feed.
     */
    static final String FEED_AD = "秦PLUS车主都在聊什么？进来看看";

    static ListView discussTab(HomeActivity home) {
        home.findViewById(R.id.rb_discuss).performClick();
        ListView list = (ListView) home.findViewById(R.id.list);
        // The index must be above 0, so a match at row 0 is not accepted.
        waitUntil(() -> rowWith(list, OLDEST) > 0);
        return list;
    }

    @Test
    public void theTabListsDiscussionsAndAdsAndOpensEach() {
        HomeActivity home = home();
        ListView list = discussTab(home);
        assertEquals(HomeActivity.INDEX_DISCUSS, home.getIndex());
        // The discussion's row also shows the name of its author.
        assertTrue(texts(row(list, rowWith(list, OLDEST))).contains("老王聊车"));

        click(list, rowWith(list, OLDEST));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NewDiscussDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("discussion_id"));

        // an ad row goes to its page through the app's scheme
        click(list, rowWith(list, FEED_AD));
        // An ad goes out as a view intent with the insideweb host, and its decoded link ends in
        // the ad's page path.
        Intent ad = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("insideweb", ad.getData().getHost());
        assertTrue(Uri.decode(ad.getData().toString()).endsWith("/h5/discussions/2"));
    }

    @Test
    public void theFirstVisitOfTheDayOffersAnAnonymousUserTheLoginOnce() {
        HomeActivity home = home();
        discussTab(home);
        // Opening the tab alone must raise the dialog, and its days text reads 1 on a first visit.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DiscussLoginDayDialog);
        assertTrue(dialog.isShowing());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.daysTV)).getText().toString());
        TextView confirm = (TextView) dialog.findViewById(R.id.confirmTV);
        assertEquals("立即登录", confirm.getText().toString());
        confirm.performClick();
        // idle runs the main looper, so the dismissal and the start of the login screen are
        // processed before the checks.
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // back on the tab later the same day: no dialog again
        home.findViewById(R.id.rb_buycar).performClick();
        home.findViewById(R.id.rb_discuss).performClick();
        idle();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theListIsCachedAndShownAtTheNextStart() throws Exception {
        HomeActivity home = home();
        ListView list = discussTab(home);
        int rows = list.getAdapter().getCount();

        // The list is serialized to a file in the app's files directory, first a boolean and then
        // the list of beans.
        File cache = new File(home.getFilesDir(), "discusslistnew.ser");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache))) {
            in.readBoolean(); // no more pages
            List<DiscussListBean.DiscussListDataBean> cached = (List<DiscussListBean.DiscussListDataBean>) in.readObject();
            // The adapter holds two more rows than the cache. The cache keeps the list's order,
            // ending with the oldest discussion.
            assertEquals(rows - 2, cached.size());
            assertEquals(OLDEST, cached.get(cached.size() - 1).getContent());
        }

        // The new home gets no agreement tap and no wait, yet the oldest discussion is already
        // listed, so it comes from the cache read at start.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView shown = (ListView) again.findViewById(R.id.list);
        assertNotEquals(-1, rowWith(shown, OLDEST));
    }
}
