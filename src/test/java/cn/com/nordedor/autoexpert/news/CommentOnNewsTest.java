/*
 * Drives the article comment flow end to end under Robolectric: a reader opens an article, is sent
 * to log in by the comment button, writes a comment, and then likes, deletes, replies to or drafts
 * it. openArticle builds on ReadNewsTest's open and pageFinished, writeComment completes whatever
 * composer the last click started and passes its result back to the caller, and rowOf finds the
 * posted comment in the article's list. The order of clicks matters: for an anonymous reader the
 * first comment click starts LoginActivity, and only the click after login opens the composer.
 */
package cn.com.nordedor.autoexpert.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.nordedor.autoexpert.AppTest;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.InformationCommentsBean;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.more.MyNoticeListActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;

public class CommentOnNewsTest extends AppTest {

    /**
     * Opens the article and returns only once its comment list has content beyond the header row.
     */
    static InformationDetailWebViewActivity openArticle(String newsId) {
        InformationDetailWebViewActivity article = ReadNewsTest.open(newsId);
        WebView web = (WebView) article.findViewById(R.id.web_view);
        // The web view must have issued its load before pageFinished can hand that URL to the
        // client's onPageFinished.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        ReadNewsTest.pageFinished(web);
        // A count above 1 means at least one row besides the header at position 0, the same layout
        // rowOf assumes.
        waitUntil(() -> ((ListView) article.findViewById(R.id.list_view)).getAdapter().getCount() > 1);
        return article;
    }

    /** Writes a comment in the composer the activity opened and hands its result back. */
    @SuppressWarnings("unchecked")
    static <T> T writeComment(Activity from, String text) {
        // The caller must already have clicked something that starts the composer from `from`.
        NewCommentSendComment composer = nextActivity(from, NewCommentSendComment.class);
        // Send starts disabled while the text box is empty, so this confirms the composer opened
        // blank before typing.
        assertFalse(composer.findViewById(R.id.tv_send).isEnabled());
        ((EditText) composer.findViewById(R.id.et_content)).setText(text);
        composer.findViewById(R.id.tv_send).performClick();
        // Sending is asynchronous; the composer finishing marks that the post completed and a
        // result was set.
        waitUntil(composer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        Intent result = shadowOf(composer).getResultIntent();
        // Robolectric does not route results between activities, so the composer's result intent
        // is handed to `from` by hand; that delivery is what lets the caller show the new comment.
        shadowOf(from).receiveResult(composer.getIntent(), Activity.RESULT_OK, result);
        // Unchecked cast: the caller picks T, and the extra under "ResultBean" must actually be of
        // that type or the cast fails at the caller's assignment.
        return (T) result.getSerializableExtra("ResultBean");
    }

    /** The list row of the comment with the text (the header is row 0). */
    static int rowOf(ListView list, String text) {
        // Starts at 1 to skip the header; the instanceof check skips any row that is not a comment
        // bean.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof InformationCommentsBean.CommentsListBean
                    && text.equals(((InformationCommentsBean.CommentsListBean) item).getContent())) {
                return i;
            }
        }
        // Thrown as AssertionError so a missing comment fails the test with its text rather than
        // returning an invalid row.
        throw new AssertionError("no comment " + text);
    }

    @Test
    public void anonymousReaderLogsInCommentsThenLikesAndDeletesTheComment() {
        launchToHome();
        InformationDetailWebViewActivity article = openArticle("3");
        // This click, made while anonymous, starts the login screen instead of the composer.
        article.findViewById(R.id.comment_tv).performClick();
        ReadNewsTest.login(nextActivity(article, LoginActivity.class), "13500001601");
        article.findViewById(R.id.comment_tv).performClick();
        // The nanoTime suffix makes the text differ from every other comment, so rowOf matches
        // only this one.
        InformationCommentsBean.CommentsListBean mine = writeComment(article, "卡罗拉更省油 " + System.nanoTime());
        ListView list = (ListView) article.findViewById(R.id.list_view);
        int row = rowOf(list, mine.getContent());
        // performItemClick needs no view here; the row and its adapter id are enough to open the
        // comment's page.
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
        NewCommentDetailActivity detail = nextActivity(article, NewCommentDetailActivity.class);
        TextView likes = (TextView) detail.findViewById(R.id.comment_prise_cnt);
        // The detail page loads its comment asynchronously; the text showing up marks the load as
        // done.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.comment_content)).getText().toString().contains(mine.getContent()));
        // With no likes the counter shows the label "赞"; one click on the like area turns it into
        // "1".
        assertEquals("赞", likes.getText().toString());
        detail.findViewById(R.id.comment_command_ll).performClick();
        assertEquals("1", likes.getText().toString());
        detail.findViewById(R.id.txt_delete_comment).performClick();
        // Deletion only proceeds through the confirm button of the dialog the delete click opens.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        waitUntil(detail::isFinishing);
    }

    @Test
    public void aReplyReachesTheCommenterAsANoticeThatOpensTheThread() {
        launchToHome();
        InformationDetailWebViewActivity article = openArticle("7");
        article.findViewById(R.id.comment_tv).performClick();
        ReadNewsTest.login(nextActivity(article, LoginActivity.class), "13500001602");
        article.findViewById(R.id.comment_tv).performClick();
        InformationCommentsBean.CommentsListBean mine = writeComment(article, "长测保养费用很实在 " + System.nanoTime());

        // another reader replies to it from the comment's page
        ReadNewsTest.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13500001603");
        // The comment page is opened directly with the comment id as a string extra, the form it
        // reads it in.
        Intent it = new Intent(article, NewCommentDetailActivity.class);
        it.putExtra("comment_id", String.valueOf(mine.getId()));
        NewCommentDetailActivity detail = Robolectric.buildActivity(NewCommentDetailActivity.class, it).setup().get();
        waitUntil(() -> ((TextView) detail.findViewById(R.id.comment_content)).getText().toString().contains(mine.getContent()));
        // The delete action stays hidden because the comment belongs to the first reader, not the
        // one now logged in.
        assertEquals(View.GONE, detail.findViewById(R.id.txt_delete_comment).getVisibility());
        detail.findViewById(R.id.advise_layout).performClick();
        // The reply's result bean is not used, so T is just Object.
        CommentOnNewsTest.<Object>writeComment(detail, "同意，比想象中便宜");

        // the commenter logs in again and opens the notice
        ReadNewsTest.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13500001602");
        MyNoticeListActivity notices = Robolectric.buildActivity(MyNoticeListActivity.class).setup().get();
        ListView list = (ListView) notices.findViewById(R.id.noticeListView);
        waitUntil(() -> list.getAdapter().getCount() > 1);
        // Position 0 is clicked on the expectation that the reply's notice heads the list.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        CommentNoticeDetailActivity notice = nextActivity(notices, CommentNoticeDetailActivity.class);
        // The notice page shows the reply in one field and the original comment in another; both
        // are checked.
        waitUntil(() -> ((TextView) notice.findViewById(R.id.comment_content_send)).getText().toString().contains("同意，比想象中便宜"));
        assertTrue(((TextView) notice.findViewById(R.id.comment_content)).getText().toString().contains(mine.getContent()));
    }

    @Test
    public void aCancelledCommentIsKeptAsADraftForTheNextOpening() {
        launchToHome();
        InformationDetailWebViewActivity article = openArticle("6");
        article.findViewById(R.id.comment_tv).performClick();
        ReadNewsTest.login(nextActivity(article, LoginActivity.class), "13500001604");
        article.findViewById(R.id.comment_tv).performClick();
        NewCommentSendComment composer = nextActivity(article, NewCommentSendComment.class);
        ((EditText) composer.findViewById(R.id.et_content)).setText("  还没想好  ");
        // Non-empty text enables send, the counterpart of the disabled state writeComment checks.
        assertTrue(composer.findViewById(R.id.tv_send).isEnabled());
        composer.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(composer).getResultCode());
        // Delivering the cancelled result by hand gives the article the chance to keep the draft
        // it carries.
        shadowOf(article).receiveResult(composer.getIntent(), Activity.RESULT_CANCELED, shadowOf(composer).getResultIntent());

        article.findViewById(R.id.comment_tv).performClick();
        NewCommentSendComment again = nextActivity(article, NewCommentSendComment.class);
        assertEquals("还没想好", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void aReplyToACommentDeletedMeanwhileIsRefusedAndKeptInTheComposer() {
        launchToHome();
        InformationDetailWebViewActivity article = openArticle("5");
        article.findViewById(R.id.comment_tv).performClick();
        ReadNewsTest.login(nextActivity(article, LoginActivity.class), "13500001605");
        article.findViewById(R.id.comment_tv).performClick();
        InformationCommentsBean.CommentsListBean mine = writeComment(article, "汉的续航够用 " + System.nanoTime());
        Intent it = new Intent(article, NewCommentDetailActivity.class);
        it.putExtra("comment_id", String.valueOf(mine.getId()));
        NewCommentDetailActivity detail = Robolectric.buildActivity(NewCommentDetailActivity.class, it).setup().get();
        // The delete action turns visible only once the page has loaded the reader's own comment,
        // so this doubles as a load wait.
        waitUntil(() -> detail.findViewById(R.id.txt_delete_comment).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.advise_layout).performClick();
        NewCommentSendComment composer = nextActivity(detail, NewCommentSendComment.class);

        // the comment goes from another page while the reply is being written
        NewCommentDetailActivity other = Robolectric.buildActivity(NewCommentDetailActivity.class, it).setup().get();
        waitUntil(() -> other.findViewById(R.id.txt_delete_comment).getVisibility() == View.VISIBLE);
        other.findViewById(R.id.txt_delete_comment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        waitUntil(other::isFinishing);

        ((EditText) composer.findViewById(R.id.et_content)).setText("我也觉得");
        composer.findViewById(R.id.tv_send).performClick();
        // The latest dialog right after send is the one shown while the reply is being posted.
        android.app.Dialog sending = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        waitUntil(() -> !sending.isShowing());
        // After the refused post the composer stays open and keeps the typed text, so nothing the
        // reader wrote is lost.
        assertFalse(composer.isFinishing());
        assertEquals("我也觉得", ((EditText) composer.findViewById(R.id.et_content)).getText().toString());
    }
}
