/*
 * Covers following topics: from the empty state of the subscribed news tab into the subscribe
 * centre, on a topic's own page, and how a topic's news list and the subscribed tab show the
 * result. The logged-in home, the news tab and the push dialog come from SubscribeSeriesTest's
 * helpers, while seriesTopic opens a topic page directly for a series. A topic page's subscribe
 * label reads "订阅" when not followed and "点击取消" when followed, and the tests wait on those texts
 * to tell that a subscribe request finished.
 */
package cn.com.nordedor.autoexpert.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.SubscribeDataBean;

public class FollowTopicsTest extends AppTest {

    static TextView text(android.app.Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void aTopicFollowedFromTheCentreWithPushIsLeftOnItsOwnPage() {
        HomeActivity home = SubscribeSeriesTest.loggedInHome("13500001621");
        ListView subscribed = SubscribeSeriesTest.newsTab(home, InformationFragment.SUBSCRIBE_TYPE);
        // Header 1 of the subscribed tab shows its no-subscription block while the reader follows
        // nothing.
        View header = SubscribeSeriesTest.header(subscribed, 1);
        assertEquals(View.VISIBLE, header.findViewById(R.id.no_subscribe_ll).getVisibility());
        header.findViewById(R.id.go_subscribe_centre_view).performClick();
        SubscribeCentreActivity centre = nextActivity(home, SubscribeCentreActivity.class);
        InterestChannelListFragment themes = null;
        // Scans every fragment of the centre and keeps the last InterestChannelListFragment it
        // meets.
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f instanceof InterestChannelListFragment) {
                themes = (InterestChannelListFragment) f;
            }
        }
        ListView list = (ListView) themes.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 2);
        // The bean at position 1 is kept so its isSub flag can be watched after subscribing.
        SubscribeDataBean first = (SubscribeDataBean) list.getAdapter().getItem(1);
        // getView builds a fresh row for position 1, so its subscribe button can be clicked
        // without the row being on screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.subscribe_ll).performClick();
        // Confirming the push dialog subscribes with push turned on, which the topic page then
        // shows as a checked switch.
        SubscribeSeriesTest.pushDialog().findViewById(R.id.comfirm_ll).performClick();
        waitUntil(() -> first.isSub());

        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        ThemeDetailActivity theme = nextActivity(centre, ThemeDetailActivity.class);
        waitUntil(() -> first.getTitle().equals(text(theme, R.id.txtv_title).getText().toString()));
        assertEquals("点击取消", text(theme, R.id.sub_tv).getText().toString());
        assertTrue(((Switch) theme.findViewById(R.id.push_switch)).isChecked());
        theme.findViewById(R.id.subscribe_ll).performClick();
        // Unsubscribing flips the label back to "订阅" and hides the push row, since push applies
        // only to a followed topic.
        waitUntil(() -> "订阅".equals(text(theme, R.id.sub_tv).getText().toString()));
        assertEquals(View.GONE, theme.findViewById(R.id.rl_push).getVisibility());
    }

    /**
     * Opens a topic page the way a series opens it: type "1" with both the series id and the topic
     * id.
     */
    static ThemeDetailActivity seriesTopic(String seriesId, String topicId) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class);
        it.putExtra("type", "1");
        it.putExtra("series_id", seriesId);
        it.putExtra("sub_id", topicId);
        return Robolectric.buildActivity(ThemeDetailActivity.class, it).setup().get();
    }

    @Test
    public void aSeriesTopicListsItsNewsOrSaysThereAreNone() {
        SubscribeSeriesTest.loggedInHome("13500001622");
        ThemeDetailActivity langyi = seriesTopic("2011", "11");
        ListView news = (ListView) langyi.findViewById(R.id.listview);
        // More than three rows means the series topic's news list has loaded.
        waitUntil(() -> news.getAdapter().getCount() > 3);
        assertEquals("订阅", text(langyi, R.id.title_sub_tv).getText().toString());
        langyi.findViewById(R.id.title_subscribe_ll).performClick();
        waitUntil(() -> "点击取消".equals(text(langyi, R.id.title_sub_tv).getText().toString()));

        // The same topic id under series "2402" has no news, so the page shows its no-data block
        // with the message checked below.
        ThemeDetailActivity empty = seriesTopic("2402", "11");
        waitUntil(() -> empty.findViewById(R.id.no_data_ll).getVisibility() == View.VISIBLE);
        assertEquals("很抱歉，没有找到相关的车系资讯", text(empty, R.id.no_data_tv).getText().toString());
    }

    @Test
    public void aTopicsVideoAndThreePictureNewsAreLaidOutAsRows() {
        launchToHome();
        // CR-V's news: a video (4) and one with three pictures (6)
        ThemeDetailActivity crv = seriesTopic("2212", "0");
        ListView news = (ListView) crv.findViewById(R.id.listview);
        // Rows are counted from after the headers, so the news rows sit at `first` and `first +
        // 1`.
        int first = news.getHeaderViewsCount();
        // Exactly headers plus two news plus footers, e.g. one header and one footer give 4.
        waitUntil(() -> news.getAdapter().getCount() == first + 2 + news.getFooterViewsCount());
        View video = news.getAdapter().getView(first, null, news), pictures = news.getAdapter().getView(first + 1, null, news);
        // The video row shows its video marker; the other row is checked by its title only.
        assertEquals(View.VISIBLE, video.findViewById(R.id.v_is_video).getVisibility());
        assertTrue(((TextView) video.findViewById(R.id.title)).getText().toString().endsWith("视频：CR-V四驱版雪地实测"));
        assertEquals("20万级SUV横评：探岳、CR-V谁更值？", ((TextView) pictures.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theSubscribedNewsTabListsTheNewsOfAThemeOnceFollowed() {
        HomeActivity home = SubscribeSeriesTest.loggedInHome("13500001623");
        ListView subscribed = SubscribeSeriesTest.newsTab(home, InformationFragment.SUBSCRIBE_TYPE);
        // Two headers and the footer with no news rows, as the reader follows nothing yet.
        assertEquals(2 + 1, subscribed.getAdapter().getCount()); // two headers and the footer
        Intent it = new Intent(home, ThemeDetailActivity.class);
        // Type "2" opens a theme by its sub_id alone, without a series id.
        it.putExtra("type", "2");
        it.putExtra("sub_id", "1");
        ThemeDetailActivity theme = Robolectric.buildActivity(ThemeDetailActivity.class, it).setup().get();
        waitUntil(() -> "订阅".equals(text(theme, R.id.sub_tv).getText().toString()));
        theme.findViewById(R.id.subscribe_ll).performClick();
        // the theme's news (2 and 5 in the data) reach the tab on the subscription broadcast
        waitUntil(() -> subscribed.getAdapter().getCount() == 2 + 2 + 1);
        assertEquals(View.GONE, SubscribeSeriesTest.header(subscribed, 1).findViewById(R.id.no_subscribe_ll).getVisibility());
        // The footer is at position 4, after the two headers and two news rows, and shows its end
        // text.
        View footer = ((android.widget.HeaderViewListAdapter) subscribed.getAdapter()).getView(4, null, subscribed);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.end_text_layout).getVisibility());
    }
}
