/*
 * Tests subscribing to car series and provides helpers other news tests share. newsTab finds the
 * news list fragment whose "type" argument matches, selects its page by title and waits for its
 * refresh to end; header builds header views through the adapter; pushDialog waits for a showing
 * SetPushDialog. The main test walks subscribe centre, brand, series and topic confirmation, then
 * passes each RESULT_OK back by hand so every screen of the chain finishes, before the centre
 * lists and unsubscribes the series.
 */
package cn.com.nordedor.autoexpert.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarBrandBean;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesBean;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesTypeBean;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.widget.SetPushDialog;

public class SubscribeSeriesTest extends AppTest {

    /** The list of the news tab of the given type, once loaded. */
    static ListView newsTab(HomeActivity home, String type) {
        ReadNewsTest.openNewsTab(home);
        List<Fragment> pages = new ArrayList<>();
        // The tab pages are child fragments of the home screen's fragments, so they are collected
        // one level down.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            pages.addAll(f.getChildFragmentManager().getFragments());
        }
        for (Fragment f : pages) {
            if (f instanceof InformationListFragment && type.equals(f.getArguments().getString("type"))) {
                ViewPager tabs = (ViewPager) home.findViewById(R.id.viewpager);
                for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
                    // Selects the pager page whose title equals the fragment's "title" argument,
                    // bringing that tab on screen.
                    if (tabs.getAdapter().getPageTitle(i).equals(f.getArguments().getString("title"))) {
                        tabs.setCurrentItem(i);
                    }
                }
                ListView list = (ListView) f.getView().findViewById(R.id.listView);
                // The list counts as loaded once its SwipeRefreshLayout exists and has stopped
                // refreshing.
                waitUntil(() -> f.getView().findViewById(R.id.swipeRefreshLayout) != null
                        && !((android.support.v4.widget.SwipeRefreshLayout) f.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
                return list;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** A header view of the list (headers are only children while on screen). */
    static View header(ListView list, int index) {
        // Built through HeaderViewListAdapter because a header is a child of the list only while
        // on screen.
        return ((HeaderViewListAdapter) list.getAdapter()).getView(index, null, list);
    }

    static HomeActivity loggedInHome(String phone) {
        HomeActivity home = launchToHome();
        ReadNewsTest.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
        return home;
    }

    /**
     * Clicks the first row whose item passes the predicate, or fails if none does.
     */
    static void clickRow(ListView list, java.util.function.Predicate<Object> which) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (which.test(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /** The SetPushDialog once it shows. */
    static Dialog pushDialog() {
        // A one-element array lets the lambda store the dialog it finds; the last showing
        // SetPushDialog wins.
        Dialog[] shown = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof SetPushDialog && d.isShowing()) {
                    shown[0] = d;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    @Test
    public void subscribingToASeriesPicksBrandSeriesAndTopicsThenSwipingUnsubscribes() {
        HomeActivity home = loggedInHome("13500001611");
        ListView subscribed = newsTab(home, InformationFragment.SUBSCRIBE_TYPE);
        header(subscribed, 1).findViewById(R.id.my_subscribe_ll).performClick();
        SubscribeCentreActivity centre = nextActivity(home, SubscribeCentreActivity.class);
        ListView mine = (ListView) centre.findViewById(R.id.list);
        // Waits for the header banner to be gone before counting rows.
        waitUntil(() -> header(mine, 0).findViewById(R.id.banner_rl).getVisibility() == View.GONE);
        // Header and footer only, as nothing is subscribed yet.
        assertEquals(2, mine.getAdapter().getCount()); // header and footer: nothing subscribed
        header(mine, 1).findViewById(R.id.add_series_ll).performClick();

        SubscribeChooseBrandOnLineActivity brands = nextActivity(centre, SubscribeChooseBrandOnLineActivity.class);
        ListView brandList = (ListView) brands.findViewById(R.id.brandListView);
        waitUntil(() -> brandList.getAdapter().getCount() > 0);
        clickRow(brandList, o -> "大众".equals(((CarBrandBean) o).getName()));
        SubscribeChooseSeriesOnLineActivity series = nextActivity(brands, SubscribeChooseSeriesOnLineActivity.class);
        ListView seriesList = (ListView) series.findViewById(R.id.carSeriesListView);
        waitUntil(() -> seriesList.getAdapter().getCount() > 0);
        // The series list is matched by id "2011", the same series the topic tests use.
        clickRow(seriesList, o -> "2011".equals(((OpenedSeriesTypeBean) o).getId()));
        SubscribeSeriesConfirmActivity confirm = nextActivity(series, SubscribeSeriesConfirmActivity.class);
        ListView topics = (ListView) confirm.findViewById(R.id.list_view);
        waitUntil(() -> topics.getAdapter().getCount() > 0);
        // The push marker is invisible until a topic is subscribed with push.
        assertEquals(View.INVISIBLE, confirm.findViewById(R.id.is_push_view).getVisibility());
        topics.getAdapter().getView(0, null, topics).findViewById(R.id.subscribe_ll).performClick();
        // the first topic of the series offers push
        Dialog push = pushDialog();
        push.findViewById(R.id.comfirm_ll).performClick();
        waitUntil(() -> !push.isShowing());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.is_push_view).getVisibility());
        // The options item with id 0 ends confirmation with RESULT_OK.
        confirm.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Each result is delivered by hand down the chain, confirm to series to brands, and each
        // screen finishes on receiving it.
        shadowOf(series).receiveResult(confirm.getIntent(), Activity.RESULT_OK, new Intent());
        assertTrue(series.isFinishing());
        shadowOf(brands).receiveResult(series.getIntent(), Activity.RESULT_OK, new Intent());
        assertTrue(brands.isFinishing());

        // the centre reloads on the broadcast: the series is there; its swipe menu unsubscribes
        waitUntil(() -> mine.getAdapter().getCount() == 3);
        ViewGroup row = (ViewGroup) header(mine, 1);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        waitUntil(() -> mine.getAdapter().getCount() == 2);
    }

    @Test
    public void searchFindsASeriesToSubscribeAndAnAnonymousReaderIsAskedToLogIn() {
        launchToHome();
        // No login happens in this test, so the reader stays anonymous.
        SubscribeChooseBrandOnLineActivity brands = Robolectric.buildActivity(SubscribeChooseBrandOnLineActivity.class).setup().get();
        brands.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        SearchSeriesSubscribeActivity search = nextActivity(brands, SearchSeriesSubscribeActivity.class);
        EditText input = (EditText) search.findViewById(R.id.input_et);
        ListView results = (ListView) search.findViewById(R.id.list);
        input.setText("无此车系");
        // The search action on the keyboard runs the query; text alone does not.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no match the results list is hidden and the no-data view shown instead.
        waitUntil(() -> results.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.noData).getVisibility());
        input.setText("朗逸");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> results.getAdapter().getCount() > 2);
        // The results hold rows of more than one kind, so only OpenedSeriesBean rows are matched
        // by id.
        clickRow(results, o -> o instanceof OpenedSeriesBean && "2011".equals(((OpenedSeriesBean) o).getId()));
        SubscribeSeriesConfirmActivity confirm = nextActivity(search, SubscribeSeriesConfirmActivity.class);
        ListView topics = (ListView) confirm.findViewById(R.id.list_view);
        waitUntil(() -> topics.getAdapter().getCount() > 0);
        topics.getAdapter().getView(0, null, topics).findViewById(R.id.subscribe_ll).performClick();
        // Subscribing a topic while anonymous starts the login screen instead.
        nextActivity(confirm, LoginActivity.class);
    }
}
