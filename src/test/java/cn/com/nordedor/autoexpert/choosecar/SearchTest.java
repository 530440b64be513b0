/*
 * Exercises the search screen in the three modes chosen by its selected_item extra: series (the
 * default), news and discussions. In series mode, results follow the typed text without a submit,
 * and a series opened from the results is listed again the next time search is opened. In news and
 * discussion modes, the query is submitted through the editor action and the results land in
 * separate list views. The topic list screen, opened with a key extra, is also checked for its
 * rows and for the topic it opens.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.news.AboutThemeListActivity;
import cn.com.nordedor.autoexpert.news.ThemeDetailActivity;

public class SearchTest extends ResearchTest {

    /**
     * Setting the text and then firing the IME search action stands in for the keyboard's search
     * key.
     */
    private static void search(QueryCarSeriesActivity search, String key) {
        EditText input = (EditText) search.findViewById(R.id.input_et);
        input.setText(key);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void seriesAreFoundInTheBundledDatabaseAndTheOpenedOneIsKeptInTheHistory() {
        HomeActivity home = launchToHome();
        home.findViewById(R.id.menu_search).performClick();
        QueryCarSeriesActivity search = nextActivity(home, QueryCarSeriesActivity.class);
        EditText input = (EditText) search.findViewById(R.id.input_et);
        input.setText("xyz");
        // A key that matches nothing must show the no-data view, so the empty state is proven
        // before a real key is typed.
        waitUntil(() -> search.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        // No editor action is fired here: series results come from the text alone, and tapRow
        // waits for the row to appear.
        input.setText("朗");
        ListView series = (ListView) search.findViewById(R.id.list);
        tapRow(series, "朗逸");
        SeriesMainActivity page = nextActivity(search, SeriesMainActivity.class);
        assertEquals("2011", page.getIntent().getStringExtra("series_id"));

        // Opening search again from the same home shows the history in the same list view before
        // any text is typed.
        home.findViewById(R.id.menu_search).performClick();
        QueryCarSeriesActivity again = nextActivity(home, QueryCarSeriesActivity.class);
        ListView history = (ListView) again.findViewById(R.id.list);
        tapRow(history, "朗逸");
        assertEquals(SeriesMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsSearchListsArticlesAndTopicsAndTheTopicListOpensATopic() {
        HomeActivity home = launchToHome();
        // selected_item 1 selects the news mode; home serves only as the intent's context.
        Intent fromNewsTab = new Intent(home, QueryCarSeriesActivity.class).putExtra("selected_item", 1);
        QueryCarSeriesActivity news = Robolectric.buildActivity(QueryCarSeriesActivity.class, fromNewsTab).setup().get();
        search(news, "家用");
        // rowOf waits for the article row. The topic text is then looked for anywhere on screen,
        // because it sits outside the article list.
        rowOf((ListView) news.findViewById(R.id.infomation_list), "15万买家用轿车，卡罗拉和雷凌怎么选？");
        waitForText(news, "家用车导购");
        tap(viewWithText(screen(news), "家用车导购"));
        Intent theme = shadowOf(news).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("2", theme.getStringExtra("sub_id"));

        // The extras are given as key/value pairs, and the topic list is filtered by the key it
        // receives.
        AboutThemeListActivity topics = open(AboutThemeListActivity.class, "key", "车");
        ListView list = (ListView) topics.findViewById(R.id.list);
        rowOf(list, "新能源那些事");
        rowOf(list, "家用车导购");
        tapRow(list, "用车养车");
        ThemeDetailActivity detail = nextActivity(topics, ThemeDetailActivity.class);
        assertEquals("3", detail.getIntent().getStringExtra("sub_id"));
    }

    @Test
    public void discussionSearchListsTheDiscussionsOfTheKey() {
        HomeActivity home = launchToHome();
        // selected_item 2 selects the discussions mode.
        Intent fromDiscussTab = new Intent(home, QueryCarSeriesActivity.class).putExtra("selected_item", 2);
        QueryCarSeriesActivity discuss = Robolectric.buildActivity(QueryCarSeriesActivity.class, fromDiscussTab).setup().get();
        search(discuss, "迈腾");
        ListView list = (ListView) discuss.findViewById(R.id.discuss_list);
        rowOf(list, "迈腾和帕萨特到底差在哪？");
        // rowOfOrNone does not wait, so it can report the other discussion as absent only after
        // rowOf above has waited for the list to fill.
        assertEquals(-1, rowOfOrNone(list, "预算15万"));
        // The prompt to ask a question quotes the search key.
        assertNotNull(viewWithText(screen(discuss), "提问“迈腾”"));
    }

    /**
     * Unlike rowOf, this returns -1 at once instead of waiting, and it expects the list to have an
     * adapter already.
     */
    private static int rowOfOrNone(ListView list, String text) {
        for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount(); p++) {
            if (viewWithText(list.getAdapter().getView(p, null, list), text) != null) {
                return p;
            }
        }
        return -1;
    }
}
