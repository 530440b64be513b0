/*
 * Robolectric test of a series' expert reviews: a series with evaluations lists them and opens the
 * article, while a series without any shows the empty view.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import cn.com.nordedor.autoexpert.R;

public class ExpertReviewsTest extends ResearchTest {

    @Test
    public void aSeriesListsItsEvaluationsThatOpenTheArticleAndOneWithoutShowsNone() {
        ReviewsListActivity reviews = open(ReviewsListActivity.class, "series_id", "2402");
        ListView list = (ListView) reviews.findViewById(R.id.listView);
        tapRow(list, "秦PLUS DM-i 深度评测：10万级混动标杆");
        // With reviews listed, the empty view stays gone.
        assertEquals(View.GONE, reviews.findViewById(R.id.noDataView).getVisibility());
        Intent article = shadowOf(reviews).getNextStartedActivity();
        assertEquals("1", article.getStringExtra("newID"));
        assertEquals("评测内容", article.getStringExtra("title"));
        // The article URL is the backend's base URL plus /h5/reviews/ and the review id, here 1.
        assertEquals(backend().baseUrl() + "/h5/reviews/1", article.getStringExtra("url"));

        // Series 2001 has no reviews, so once the load ends the empty view is shown.
        ReviewsListActivity none = open(ReviewsListActivity.class, "series_id", "2001");
        waitUntil(() -> none.findViewById(R.id.noDataView).isShown());
    }
}
