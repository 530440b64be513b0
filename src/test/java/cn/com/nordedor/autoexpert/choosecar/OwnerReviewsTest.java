/*
 * Tests a series' owner reviews. A buying review is opened from the list, liked after an SMS
 * sign-in, and commented on through the send-comment screen, whose result is fed back to the
 * review; its comment list then takes a reply through a popup. Two more tests check the
 * average-price label for a series with no dealer quotes, and the filter that switches the list to
 * using reviews and opens one of them. On-screen counts are read as integers before and after each
 * action, so the assertions hold whatever the counts start at.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.login.LoginActivity;

public class OwnerReviewsTest extends ResearchTest {

    /**
     * Parses the whole text of the TextView as an int, so a label holding anything besides digits
     * throws NumberFormatException.
     */
    private static int count(Activity a, int id) {
        return Integer.parseInt(((TextView) a.findViewById(id)).getText().toString());
    }

    @Test
    public void aBuyingReviewIsLikedAndCommentedOnceSignedInAndItsCommentsTakeReplies() {
        SeriesReputationListActivity reviews = open(SeriesReputationListActivity.class, "series_id", "2001");
        ListView rows = (ListView) reviews.findViewById(R.id.listView);
        // The row is built off-screen by the adapter, so its deal price can be checked before the
        // row is tapped.
        assertTrue(texts(rows.getAdapter().getView(rowOf(rows, "速腾300TSI：底盘扎实的家用车"), null, rows)).contains("成交价：13.9万元"));
        tapRow(rows, "速腾300TSI：底盘扎实的家用车");
        BuyCarReputationActivity review = nextActivity(reviews, BuyCarReputationActivity.class);
        waitForText(review, "低速顿挫");

        // anonymous: liking asks to sign in first
        review.findViewById(R.id.praise_cnt_btn).performClick();
        // While anonymous, tapping like starts the login screen. After signing in there, the same
        // review activity goes on, so its like count is read only now.
        smsLogin(nextActivity(review, LoginActivity.class), "13512340141");
        int likes = count(review, R.id.praise_cnt_tv);
        review.findViewById(R.id.praise_cnt_btn).performClick();
        assertEquals(likes + 1, count(review, R.id.praise_cnt_tv));
        // Once the count has gone up by one, the button is disabled, which blocks a second like.
        assertFalse(review.findViewById(R.id.praise_cnt_btn).isEnabled());

        review.findViewById(R.id.comment_send_text).performClick();
        ShadowActivity.IntentForResult write = shadowOf(review).getNextStartedActivityForResult();
        ReputationSendComment send = Robolectric.buildActivity(ReputationSendComment.class, write.intent).setup().get();
        // Send is disabled while the content is empty.
        assertFalse(send.findViewById(R.id.tv_send).isEnabled());
        ((EditText) send.findViewById(R.id.et_content)).setText("同款，底盘确实稳");
        send.findViewById(R.id.tv_send).performClick();
        waitUntil(send::isFinishing);
        // The count is read after the send screen finishes, and it must rise only once the result
        // is handed to the review, so the increase comes from handling that result.
        int comments = count(review, R.id.comment_cnt_tv);
        shadowOf(review).receiveResult(write.intent, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        assertEquals(comments + 1, count(review, R.id.comment_cnt_tv));

        review.findViewById(R.id.comment_cnt_btn).performClick();
        // The comment list is built from the intent the comments button started, so it shows the
        // same review's comments.
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(review).getNextStartedActivityForResult().intent).setup().get();
        ListView comments2 = (ListView) list.findViewById(R.id.comment_listview);
        rowOf(comments2, "同款，底盘确实稳");
        // comment_reply_layout is looked up on the activity, so the first one in the view tree is
        // clicked. The reply editor is the content of the latest popup window on the application
        // shadow.
        list.findViewById(R.id.comment_reply_layout).performClick();
        View reply = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) reply.findViewById(R.id.comment_reply_content_edit)).setText("油耗多少？");
        reply.findViewById(R.id.comment_reply_send_text).performClick();
        rowOf(comments2, "油耗多少？");
        // The list's result extra cnt holds the new total as a string: the earlier count plus the
        // comment and the reply.
        assertEquals(String.valueOf(comments + 2), shadowOf(list).getResultIntent().getStringExtra("cnt"));
    }

    @Test
    public void aModelNoDealerQuotedShowsNoAveragePrice() {
        SeriesReputationListActivity reviews = open(SeriesReputationListActivity.class, "series_id", "2212");
        // The label is awaited until it has text, since it is filled only after the series data
        // loads.
        waitUntil(() -> reviews.findViewById(R.id.market_price_tv) != null
                && ((TextView) reviews.findViewById(R.id.market_price_tv)).length() > 0);
        assertEquals("成交均价：暂无", ((TextView) reviews.findViewById(R.id.market_price_tv)).getText().toString());
    }

    @Test
    public void theUsingReviewsAreChosenInTheFilterAndOpenTheUsingReview() {
        SeriesReputationListActivity reviews = open(SeriesReputationListActivity.class, "series_id", "2402");
        ListView rows = (ListView) reviews.findViewById(R.id.listView);
        rowOf(rows, "秦PLUS提车一个月，通勤太省钱了");
        RadioGroup type = (RadioGroup) reviews.findViewById(R.id.type_rg);
        // Checking the using-review button takes effect only after confirm. The tapped row then
        // opens the using-review screen with type 2.
        type.check(R.id.usecar_rb);
        reviews.findViewById(R.id.confirm_btn).performClick();
        tapRow(rows, "秦PLUS一年用车：保养便宜");
        UseCarReputationActivity review = nextActivity(reviews, UseCarReputationActivity.class);
        assertEquals("2", review.getIntent().getStringExtra("type"));
        waitForText(review, "12000KM");
        assertTrue(texts(screen(review)).containsAll(java.util.Arrays.asList("3.9L", "4620元")));
        rowOf((ListView) review.findViewById(R.id.listView), "首保免费，二保260元。");
    }
}
