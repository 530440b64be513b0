/*
 * Drives the car ranking screen and two series lists through the helpers of the research test
 * base. The ranking test reads the first tab's list and opens its level filter, then picks one
 * level. It checks that a series outside that level leaves every row, then moves through the other
 * three tabs via the radio group and waits for each tab's list to fill. Last, it opens a series
 * page from a row. The list of a tab is found only after that tab's fragment has built its view,
 * so each lookup waits instead of reading the activity at once.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.carranking.CarRankingFuelFragment;
import cn.com.nordedor.autoexpert.choosecar.carranking.CarRankingMainActivity;
import cn.com.nordedor.autoexpert.choosecar.carranking.CarRankingNewEnergyFragment;
import cn.com.nordedor.autoexpert.choosecar.carranking.CarRankingReducePriceFragment;
import cn.com.nordedor.autoexpert.choosecar.carranking.CarRankingSalesFragment;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;

public class RankingsAndListsTest extends ResearchTest {

    /** The grid of a filter menu that offers the option. */
    private static GridView menuWith(View view, String option) {
        // The search is depth-first. A grid matches only when one of its adapter items, turned
        // into a string, equals the option exactly. If no item matches, the grid's own children
        // are still searched.
        if (view instanceof GridView && ((GridView) view).getAdapter() != null) {
            GridView grid = (GridView) view;
            for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                if (option.equals(String.valueOf(grid.getAdapter().getItem(p)))) {
                    return grid;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = menuWith(((ViewGroup) view).getChildAt(i), option);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * These are the fragment classes by tab position, in the order of the radio group. rankingOf
     * uses the index to choose whose list to return, so index 0 is the sales tab.
     */
    private static final Class<?>[] TABS = {CarRankingSalesFragment.class, CarRankingReducePriceFragment.class,
            CarRankingNewEnergyFragment.class, CarRankingFuelFragment.class};

    /** The list of the ranking tab, once its page is built. */
    private static ListView rankingOf(CarRankingMainActivity ranking, int tab) {
        // A one-element array lets the lambda hand the view back. If more than one fragment of the
        // class has a view, the last one in the manager's list wins.
        View[] list = new View[1];
        waitUntil(() -> {
            for (Fragment f : ranking.getSupportFragmentManager().getFragments()) {
                // getView stays null until the fragment has created its view, so the wait retries
                // until the tab's page has been built.
                if (TABS[tab].isInstance(f) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.listview);
                }
            }
            return list[0] != null;
        });
        return (ListView) list[0];
    }

    @Test
    public void theRankingsListSeriesPerTabAndTheLevelFilterNarrowsThem() {
        CarRankingMainActivity ranking = open(CarRankingMainActivity.class);
        ListView sales = rankingOf(ranking, 0);
        assertTrue(rowOf(sales, "秦PLUS") < rowOf(sales, "宋PLUS"));
        // The walk climbs from the list to the first ancestor that holds the filter label, because
        // the label is outside the list itself.
        View salesPage = (View) sales.getParent();
        while (viewWithText(salesPage, "级别") == null) {
            salesPage = (View) salesPage.getParent();
        }
        tap(viewWithText(salesPage, "级别"));
        // The grid is looked up after the tap, from the same ancestor that held the label.
        GridView levels = menuWith(salesPage, "SUV");
        // This finds the option's adapter position, which performItemClick then takes as both the
        // position and the id.
        int suv = 0;
        while (!"SUV".equals(levels.getAdapter().getItem(suv))) {
            suv++;
        }
        levels.performItemClick(null, suv, suv);
        // The wait lasts until the first row shows the expected series, so the check below runs on
        // the filtered reply and not on the list from before.
        waitUntil(() -> sales.getAdapter().getCount() > 0 && viewWithText(sales.getAdapter().getView(0, null, sales), "宋PLUS") != null);
        // Every row is built through the adapter, including rows off screen, and none of them may
        // show the series that the level filter should drop.
        for (int p = 0; p < sales.getAdapter().getCount(); p++) {
            assertTrue(viewWithText(sales.getAdapter().getView(p, null, sales), "秦PLUS") == null);
        }
        RadioGroup tabs = (RadioGroup) ranking.findViewById(R.id.rg);
        // These are tabs 1 to 3. Checking a radio button must also move the pager to the same
        // index, and this is asserted before that tab's list is read.
        for (int tab = 1; tab < 4; tab++) {
            tabs.check(tabs.getChildAt(tab).getId());
            assertEquals(tab, ((ViewPager) ranking.findViewById(R.id.vp)).getCurrentItem());
            ListView list = rankingOf(ranking, tab);
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        }
        // sales is still the filtered list of tab 0, so this tap opens the series page from that
        // list's row.
        tapRow(sales, "宋PLUS");
        SeriesMainActivity page = nextActivity(ranking, SeriesMainActivity.class);
        assertEquals("宋PLUS", page.getIntent().getStringExtra("series_name"));
    }

    @Test
    public void theNewEnergyAndChinaSixListsOpenTheirSeries() {
        NewEnergyChooseSeriesOnLineActivity energy = open(NewEnergyChooseSeriesOnLineActivity.class);
        ListView list = (ListView) energy.findViewById(R.id.list_view);
        // This rowOf only waits for the list to fill with a known row; the series id comes from
        // the tapped row.
        rowOf(list, "雅阁");
        tapRow(list, "汉");
        assertEquals("2401", nextActivity(energy, SeriesMainActivity.class).getIntent().getStringExtra("series_id"));

        // The second list follows the same pattern, but its series page is checked by the series
        // name instead of the id.
        CountryVIChooseSeriesOnLineActivity six = open(CountryVIChooseSeriesOnLineActivity.class);
        ListView sixList = (ListView) six.findViewById(R.id.list_view);
        rowOf(sixList, "宝马X3");
        tapRow(sixList, "宝马3系");
        assertEquals("宝马3系", nextActivity(six, SeriesMainActivity.class).getIntent().getStringExtra("series_name"));
    }
}
