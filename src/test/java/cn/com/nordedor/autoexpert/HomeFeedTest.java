/*
 * Robolectric tests for the loaded home feed: banners, quick buttons, news and guessed series, and
 * the cache files that let a start without network draw the same feed. Other tests cover
 * pull-to-refresh, the brand list's side bar and brand rows, the search box, the condition menu,
 * the activity dialog and the city popup ad. Each test starts from homeWithFeed. Touches, clicks
 * and text lookups are made by the private helpers at the end, and links are followed through
 * HomeJobsTest.followLink.
 */
package cn.com.nordedor.autoexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import cn.com.nordedor.autoexpert.beans.CarBrandBean;
import cn.com.nordedor.autoexpert.choosecar.ChooseCarConditionActivity;
import cn.com.nordedor.autoexpert.choosecar.ChooseCarResultActivity;
import cn.com.nordedor.autoexpert.choosecar.ChooseCarSeriesListOnLineActivity;
import cn.com.nordedor.autoexpert.choosecar.QueryCarSeriesActivity;
import cn.com.nordedor.autoexpert.choosecar.carranking.CarRankingMainActivity;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;

public class HomeFeedTest extends HomeJobsTest {

    @Test
    public void theFeedShowsTheCitysBannersButtonsNewsAndGuessesAndIsKeptForAStartWithoutNetwork() {
        HomeActivity home = homeWithFeed();
        // Banner titles arrive after the grid adapter that homeWithFeed waits for, so they are
        // awaited separately.
        waitUntil(() -> !ChooseCityTest.bannerTitles(home).isEmpty());
        assertTrue(ChooseCityTest.bannerTitles(home).containsAll(Arrays.asList("年终购车节 询价享双重补贴", "北京车展团购会")));
        assertTrue(visibleTexts(home.findViewById(R.id.brandsLV)).containsAll(Arrays.asList(
                "询底价", "条件选车", "排行榜", "资讯", // quick buttons
                "朗逸12月终端优惠最高1.2万", "比亚迪汉荣耀版正式上市", // hot news
                "朗逸", "秦PLUS", "CR-V"))); // guess you like: the hot series for a user without asks
        // These files are written while the feed loads, and the start without network below draws
        // its feed from them.
        for (String cache : new String[] {"new_buycar_main.ser", "hotSeries.er", "selectCarMenu.er", "SearchAdBannerData.ser"}) {
            assertTrue(cache, new File(home.getFilesDir(), cache).exists());
        }

        // next start with no network: the saved feed is drawn
        RequestQueue queue = VolleyRequestQueueManager.getInstance().getVolleyRequestQueue(home);
        // With the queue stopped no request is sent, so any text the second start shows comes from
        // the cache files; finally starts the queue again so later tests still have network.
        queue.stop();
        try {
            HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitUntil(() -> visibleTexts(again.findViewById(R.id.brandsLV)).containsAll(Arrays.asList("条件选车", "秦PLUS", "比亚迪汉荣耀版正式上市")));
        } finally {
            queue.start();
        }
    }

    @Test
    public void pullingDownLoadsTheFeedAgain() {
        HomeActivity home = homeWithFeed();
        ViewPager banners = (ViewPager) home.findViewById(R.id.bannerVP);
        waitUntil(() -> banners.getAdapter() != null);
        // The adapter object is kept so the check after the pull compares identity: a reload
        // installs a new adapter even when the data is the same.
        PagerAdapter shown = banners.getAdapter();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
        assertNotSame(shown, banners.getAdapter());
    }

    @Test
    public void aBrandOpensItsSeriesAndTheSideBarJumpsToALetter() {
        HomeActivity home = homeWithFeed();
        ListView brands = (ListView) home.findViewById(R.id.brandsLV);
        // the side bar appears once the header has scrolled away
        brands.setSelection(brands.getHeaderViewsCount() + 1);
        waitUntil(() -> home.findViewById(R.id.sideBar).isShown());
        View sideBar = home.findViewById(R.id.sideBar);
        // letters: '*' and the server's keys B, D, F
        touch(sideBar, sideBar.getHeight() * 5 / 8);
        assertEquals("D", ((TextView) home.findViewById(R.id.signText)).getText().toString());
        // The jump is expected to scroll the list so that the first brand under D, "大众", becomes
        // the top row.
        waitUntil(() -> brands.getFirstVisiblePosition() == row(brands, "大众"));

        int vw = row(brands, "大众");
        // The position from row counts header rows, as ListView's item positions do, so it can go
        // straight to performItemClick.
        brands.performItemClick(null, vw, brands.getAdapter().getItemId(vw));
        Intent series = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseCarSeriesListOnLineActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("大众", series.getStringExtra("brand_name"));
        assertEquals(((CarBrandBean) brands.getAdapter().getItem(vw)).getId(), series.getStringExtra("brand_id"));
        assertTrue(series.getBooleanExtra("fromHomeFLg", false));
    }

    @Test
    public void theSearchBoxConditionsAndActivityOpenTheirScreens() {
        HomeActivity home = homeWithFeed();
        TextView search = (TextView) home.findViewById(R.id.tv_search);
        // The hint comes from the loaded feed and is also passed on as the query screen's title.
        assertEquals("秦PLUS 荣耀版 限时优惠", search.getHint().toString());
        home.findViewById(R.id.ll_search).performClick();
        Intent query = shadowOf(home).getNextStartedActivity();
        assertEquals(QueryCarSeriesActivity.class.getName(), query.getComponent().getClassName());
        assertEquals("search_ph_2402", query.getStringExtra("source_id"));
        assertEquals("秦PLUS 荣耀版 限时优惠", query.getStringExtra("title"));

        // a price range lists its cars; the slot after the shown ones offers all conditions
        View menu = home.findViewById(R.id.ll_select_car_menu_root);
        // clickText matches by prefix, so this clicks any label that starts with the price range.
        clickText(menu, "10-15万");
        Intent result = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseCarResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("min_price=10&max_price=15", result.getStringExtra("find_url"));
        clickText(menu, "更多条件");
        assertEquals(ChooseCarConditionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the activity dialog of a fresh load asks a user without an account to log in
        Dialog active = ShadowDialog.getLatestDialog();
        assertTrue(active.isShowing());
        // The user is still anonymous here, so tapping the picture must lead to the login screen.
        active.findViewById(R.id.pic).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        active.findViewById(R.id.close_btn).performClick();
        assertFalse(active.isShowing());
    }

    @Test
    public void theCitysPopupAdFollowsItsLinkAndCloses() {
        HomeActivity home = homeWithFeed();
        View popup = home.findViewById(R.id.popup_ad_rl);
        assertFalse(popup.isShown());
        // Sichuan has a popup ad: pick Chengdu
        home.findViewById(R.id.change_city_main).performClick();
        pickHotCity(home, "成都");

        waitUntil(popup::isShown);
        // The task list is set before the tap, so the app sees itself running with home on top
        // when the link is handled.
        taskOnTop(home);
        popup.performClick();
        assertEquals(CarRankingMainActivity.class.getName(),
                shadowOf(followLink(home)).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.popup_ad_close_view).performClick();
        assertFalse(popup.isShown());
    }

    private static void clickText(View root, String text) {
        // A prefix match, so a label with more text after the one given also counts.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            root.performClick();
            return;
        }
        // After a click, only that branch stops: siblings are still searched, so every matching
        // label gets clicked.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static int row(ListView list, String brand) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Header and footer rows are not CarBrandBean, so they are skipped but still counted
            // in i.
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CarBrandBean && brand.equals(((CarBrandBean) item).getName())) {
                return i;
            }
        }
        // Fails the test with the brand's name when no row holds it.
        throw new AssertionError(brand);
    }

    private static void touch(View v, float y) {
        long t = SystemClock.uptimeMillis();
        // Only a press is sent; the assertion on the letter right after it expects the side bar to
        // react to the press itself.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
    }

    /** A pull down the list. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // A press at y=50, moves every 60 px down to 1200 with growing times, then the release at
        // 1200: a drag of 1150 px.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int y = 60; y <= 1200; y += 60) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        // Refreshing must already be set at the release, before the listener is called below.
        assertTrue(((SwipeRefreshLayout) v).isRefreshing());
        // SwipeRefreshLayout tells its listener once its circle has moved into place, an animation that does
        // not run here: do what it does then.
        try {
            // The private field is read by name, so renaming it in the support library fails here
            // with IllegalStateException.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
