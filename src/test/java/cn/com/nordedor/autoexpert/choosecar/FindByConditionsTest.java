/*
 * Robolectric tests of finding cars by conditions. Tapping options in the condition groups makes
 * the screen recount the matching cars, and the confirm label shows the count. The results page
 * loads series in pages of 20 as it scrolls. The catalogue search counts series by maker. The
 * helper tapOption finds an option by its text inside a group's grid and clicks it.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;

public class FindByConditionsTest extends ResearchTest {

    /** Taps an option of the condition group with the given title. */
    private static void tapOption(ListView groups, String group, String option) {
        // Each group row holds a grid of options, so the row is inflated through the adapter to
        // reach the grid.
        android.view.View row = groups.getAdapter().getView(rowOf(groups, group), null, groups);
        GridView grid = (GridView) row.findViewById(R.id.data_gv);
        // Cells are inflated one by one and matched by their text; the first match is clicked.
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            android.view.View cell = grid.getAdapter().getView(p, null, grid);
            if (viewWithText(cell, option) != null) {
                grid.performItemClick(cell, p, p);
                return;
            }
        }
        // Throws so that a wrong group or option name fails the test at once.
        throw new AssertionError("no option " + option);
    }

    @Test
    public void conditionsCountTheMatchingCarsLiveAndOpenThePagedResults() {
        ChooseCarConditionActivity find = open(ChooseCarConditionActivity.class);
        TextView confirm = (TextView) find.findViewById(R.id.choose_confirm_tv);
        // The count is fetched after the screen opens, so the test waits for the label to appear.
        waitUntil(() -> confirm.getText().toString().startsWith("找到了"));
        String all = confirm.getText().toString();
        ListView groups = (ListView) find.findViewById(R.id.list_view);
        // With no condition the count covers all 21 cars, and the label is kept to check that
        // deselecting restores it.
        assertEquals("找到了21款车，去看看", all);
        tapOption(groups, "级别", "SUV");
        waitUntil(() -> confirm.getText().toString().equals("找到了5款车，去看看"));
        // Tapping a chosen option a second time deselects it, so the count goes back to all 21.
        tapOption(groups, "级别", "SUV");
        waitUntil(() -> confirm.getText().toString().equals(all));
        tapOption(groups, "级别", "MPV");
        waitUntil(() -> confirm.getText().toString().equals("找到了1款车，去看看"));
        // no MPV with 5 seats: nothing to look at
        tapOption(groups, "座位数", "5座");
        waitUntil(() -> confirm.getText().toString().equals("找到了0款车，去看看"));
        // A count of 0 disables the confirm button.
        assertFalse(confirm.isEnabled());
        tapOption(groups, "座位数", "5座");
        waitUntil(() -> confirm.getText().toString().equals("找到了1款车，去看看"));
        tapOption(groups, "级别", "MPV");
        waitUntil(() -> confirm.getText().toString().equals(all));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        ChooseCarResultActivity result = nextActivity(find, ChooseCarResultActivity.class);
        ListView series = (ListView) result.findViewById(R.id.resultLV);
        waitUntil(() -> series.getAdapter() != null && series.getAdapter().getCount() > 2);
        int first = series.getAdapter().getCount();
        assertEquals(20 + 2, first); // a page of 20 series and the two footers
        AbsListView.OnScrollListener scroll = shadowOf(series).getOnScrollListener();
        // Reporting the last rows as visible makes the list load the next page, which here holds
        // the one remaining series (21 in all).
        scroll.onScroll(series, first - 3, 3, first);
        waitUntil(() -> series.getAdapter().getCount() > first);
        assertEquals(21 + 2, series.getAdapter().getCount());
        tapRow(series, "朗逸");
        SeriesMainActivity page = nextActivity(result, SeriesMainActivity.class);
        // The series page is opened with 朗逸's id, 2011.
        assertEquals("2011", page.getIntent().getStringExtra("series_id"));
    }

    @Test
    public void theCatalogueSearchFindsCarsByMaker() {
        ChooseCarActivity find = Robolectric.buildActivity(ChooseCarActivity.class).setup().get();
        TextView confirm = (TextView) find.findViewById(R.id.choose_confirm_text);
        GridView makers = (GridView) find.findViewById(R.id.choose_manufacturer_grid);
        makers.performItemClick(null, 0, 0); // 合资
        // The count is shown at once after the tap, with no wait, and the button is enabled.
        assertEquals("为您找到 7 个适合的车系", confirm.getText().toString());
        assertTrue(confirm.isEnabled());
    }
}
