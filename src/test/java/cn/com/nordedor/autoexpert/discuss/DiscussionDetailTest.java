/*
 * Drives the discussion detail screen end to end against the backend. Each test starts home as a
 * new device and logs in with a fresh phone, so no earlier likes or votes count. Rows are rebuilt
 * through the adapter by row() on every access, so each check reads the adapter's current data and
 * not an old view. A screen started for a result is finished, and its result is handed back with
 * returnResult; pickModel chains three pickers this way, from the models back to the detail. The
 * tests cover likes, votes, replies, deletions, recommended cars, pictures, a draft, a notice, a
 * missing discussion and a compare discussion's shortlist.
 */
package cn.com.nordedor.autoexpert.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.ChooseBrandListActivity;
import cn.com.nordedor.autoexpert.choosecar.ChooseCarModelsListActivity;
import cn.com.nordedor.autoexpert.choosecar.ChooseCarSeriesListActivity;
import cn.com.nordedor.autoexpert.choosecar.ImageExhibitionAty;
import cn.com.nordedor.autoexpert.choosecar.InitiateDiscussionActivity;

public class DiscussionDetailTest extends DiscussAppTest {
    /**
     * This is the start of the discussion whose row is opened from the tab.
     */
    static final String FIRST = "预算15万，家用代步，朗逸和卡罗拉选哪个？老婆更喜欢卡罗拉的外观。";

    static ListView detailList(NewDiscussDetailActivity detail) {
        ListView list = (ListView) detail.findViewById(R.id.discuss_detail_list);
        // The wait lasts until the adapter has at least three rows, which is taken as the sign
        // that the detail has loaded.
        waitUntil(() -> list.getAdapter().getCount() > 2);
        return list;
    }

    /** Sends the result an activity set back to the one that started it for a result. */
    static void returnResult(Activity from, Activity to) {
        // The result code and the result intent are read from the finishing activity's shadow.
        ShadowActivity shadow = shadowOf(from);
        // The result is passed back only from an activity that has already finished itself.
        assertTrue(from.isFinishing());
        // The result is matched with the next intent that `to` started for a result, so that
        // intent must be the one that opened `from`.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void aVisitorVotesLikesRepliesAndRecommendsACar() {
        HomeActivity home = home();
        ListView tab = BrowseDiscussionsTest.discussTab(home);
        click(tab, rowWith(tab, FIRST));
        NewDiscussDetailActivity detail = nextActivity(home, NewDiscussDetailActivity.class);
        ListView list = detailList(detail);

        // taking part needs a login
        detail.findViewById(R.id.discuss_comment_tv).performClick();
        logIn(detail, newPhone());

        // a like for a comment; it stays when the list is redrawn after a vote
        String comment = "卡罗拉双擎省油，推荐。";
        row(list, rowWith(list, comment)).findViewById(R.id.comment_prise_btn).performClick();
        // A disabled like button marks the like as stored.
        waitUntil(() -> !row(list, rowWith(list, comment)).findViewById(R.id.comment_prise_btn).isEnabled());
        // The like count is kept so it can be checked again after the vote redraws the list.
        int likes = Integer.parseInt(((TextView) row(list, rowWith(list, comment)).findViewById(R.id.comment_prise_cnt)).getText().toString());

        // a vote for a car others recommended
        int votes = votes(list, rowWith(list, "雷凌"));
        row(list, rowWith(list, "雷凌")).findViewById(R.id.vote_btn).performClick();
        // The button text changes once the vote is stored. After that, the count must be one
        // higher and a thanks dialog must have been shown.
        waitUntil(() -> texts(row(list, rowWith(list, "雷凌"))).contains("已投票"));
        assertEquals(votes + 1, votes(list, rowWith(list, "雷凌")));
        // Any dialog shown so far may carry the thanks text, not only the latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView()).contains("感谢投票")));
        assertEquals(String.valueOf(likes), ((TextView) row(list, rowWith(list, comment)).findViewById(R.id.comment_prise_cnt)).getText().toString());

        // a like for the discussion
        int discussionLikes = Integer.parseInt(((TextView) row(list, rowWith(list, "推荐车型")).findViewById(R.id.prise_text)).getText().toString());
        row(list, rowWith(list, "推荐车型")).findViewById(R.id.prise_btn).performClick();
        waitUntil(() -> !row(list, rowWith(list, "推荐车型")).findViewById(R.id.prise_btn).isEnabled());
        assertTrue(texts(row(list, rowWith(list, "推荐车型"))).contains(String.valueOf(discussionLikes + 1)));

        // a reply to another comment: the reply shows the comment it answers, and can be deleted
        row(list, rowWith(list, "朗逸空间大一点，后排坐着舒服。")).findViewById(R.id.comment_reply_btn).performClick();
        // The reply editor's hint names the author of the comment being answered.
        NewDiscussSendComment send = nextActivity(detail, NewDiscussSendComment.class);
        assertEquals("回复 李娜", ((EditText) send.findViewById(R.id.et_content)).getHint().toString());
        // nanoTime makes the reply text unique, so rowWith can find only this run's reply.
        String reply = "我也觉得朗逸后排宽敞 " + System.nanoTime();
        ((EditText) send.findViewById(R.id.et_content)).setText(reply);
        send.findViewById(R.id.tv_send).performClick();
        // send finishes after posting, and its result must reach the detail for the list to reload
        // with the reply.
        waitUntil(send::isFinishing);
        returnResult(send, detail);
        waitUntil(() -> rowWith(list, reply) > 0);
        List<String> replyRow = texts(row(list, rowWith(list, reply)));
        // The reply row quotes the comment it answers as the name, a colon, then the text.
        assertTrue(replyRow.contains("李娜：朗逸空间大一点，后排坐着舒服。"));
        // A delete action is offered because the logged-in user wrote the reply.
        assertTrue(replyRow.contains("删除"));
        row(list, rowWith(list, reply)).findViewById(R.id.comment_del_btn).performClick();
        // rowWith gives -1 once no row holds the reply text any more.
        waitUntil(() -> rowWith(list, reply) == -1);

        // a recommended car: brand, series, model; it joins the others' cars with a comment naming it
        row(list, rowWith(list, "推荐车型")).findViewById(R.id.other_add_car_btn).performClick();
        // This picks model index 1 of the series; pickModel hands the choice back through all
        // three pickers.
        pickModel(detail, "比亚迪", "汉", 1);
        waitUntil(() -> rowWith(list, "推荐了汉 2024款 DM-i 荣耀版 242KM 旗舰型") > 0);
        // The row of the chosen series must sit above the recommended-cars row.
        assertTrue(rowWith(list, "汉") < rowWith(list, "推荐车型"));
        // The reply deleted earlier must still be gone after this reload.
        assertEquals(-1, rowWith(list, reply));
    }

    @Test
    public void picturesANoticeAReplyDraftAndADiscussionThatIsGone() {
        home();
        logIn(null, newPhone());
        // The detail is opened directly by id, with no caller; "discussion_id" is the only extra.
        NewDiscussDetailActivity detail = Robolectric.buildActivity(NewDiscussDetailActivity.class,
                new Intent().putExtra("discussion_id", "2")).setup().get();
        ListView list = detailList(detail);

        // the second picture opens the viewer on it
        row(list, 2).findViewById(R.id.v_image).performClick();
        Intent pictures = shadowOf(detail).getNextStartedActivity();
        assertEquals(2, pictures.getStringArrayExtra("picList").length);
        ImageExhibitionAty viewer = Robolectric.buildActivity(ImageExhibitionAty.class, pictures).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.image_exhibition_index)).getText().toString());

        // nothing typed: nothing to send; a comment left unsent comes back the next time
        detail.findViewById(R.id.discuss_comment_tv).performClick();
        NewDiscussSendComment send = nextActivity(detail, NewDiscussSendComment.class);
        // The send button is enabled only once text has been typed.
        assertFalse(send.findViewById(R.id.tv_send).isEnabled());
        ((EditText) send.findViewById(R.id.et_content)).setText("冬天油耗多少");
        assertTrue(send.findViewById(R.id.tv_send).isEnabled());
        // Going back hands the typed text back as the result, and opening the editor again must
        // restore it.
        send.onBackPressed();
        returnResult(send, detail);
        detail.findViewById(R.id.discuss_comment_tv).performClick();
        NewDiscussSendComment again = nextActivity(detail, NewDiscussSendComment.class);
        assertEquals("冬天油耗多少", ((EditText) again.findViewById(R.id.et_content)).getText().toString());

        // from a notice (with a position): the comments come first on screen
        NewDiscussDetailActivity notice = Robolectric.buildActivity(NewDiscussDetailActivity.class,
                new Intent().putExtra("discussion_id", "1").putExtra("position", "2")).setup().get();
        ListView noticeList = detailList(notice);
        // The list never joins a window, so it is laid out by hand for the first visible position
        // to be computed.
        noticeList.layout(0, 0, 480, 800);
        // With the position extra, the first visible row must be the first row that carries the
        // reply action.
        assertEquals(rowWith(noticeList, "回复"), noticeList.getFirstVisiblePosition());

        // a discussion that is gone: the page offers to try again
        NewDiscussDetailActivity gone = Robolectric.buildActivity(NewDiscussDetailActivity.class,
                new Intent().putExtra("discussion_id", "999999")).setup().get();
        // An unknown id must bring up the retry view.
        waitUntil(() -> gone.getWindow().getDecorView().findViewById(R.id.failed_retry_tv) != null);
    }

    /**
     * Opens the detail of an id and waits for it to load; whoever logged in last is the user who
     * acts on it.
     */
    static NewDiscussDetailActivity open(String id) {
        NewDiscussDetailActivity detail = Robolectric.buildActivity(NewDiscussDetailActivity.class,
                new Intent().putExtra("discussion_id", id)).setup().get();
        detailList(detail);
        return detail;
    }

    @Test
    public void aReplyToACarCommentKeepsTheCarWhenTheCommentIsRemoved() {
        home();
        // The phone is kept so the test can log in again later as the same recommender.
        String recommender = newPhone();
        logIn(null, recommender);
        NewDiscussDetailActivity detail = open("3");
        ListView list = (ListView) detail.findViewById(R.id.discuss_detail_list);
        row(list, rowWith(list, "推荐车型")).findViewById(R.id.other_add_car_btn).performClick();
        pickModel(detail, "比亚迪", "宋PLUS", 1);
        // The default name is "车友" plus the phone's digits after the seventh; for example,
        // 13512345678 gives 5678.
        String mine = "车友" + recommender.substring(7);
        waitUntil(() -> rowWith(list, mine) > 0);
        // The text is kept so the same row can be found after logging in again.
        String car = texts(row(list, rowWith(list, mine))).get(4); // 推荐了…

        // A second user replies to the recommender's comment; the recommender then deletes that
        // comment.
        logIn(null, newPhone());
        NewDiscussDetailActivity other = open("3");
        ListView otherList = (ListView) other.findViewById(R.id.discuss_detail_list);
        row(otherList, rowWith(otherList, mine)).findViewById(R.id.comment_reply_btn).performClick();
        NewDiscussSendComment send = nextActivity(other, NewDiscussSendComment.class);
        ((EditText) send.findViewById(R.id.et_content)).setText("宋PLUS油耗怎么样？");
        send.findViewById(R.id.tv_send).performClick();
        waitUntil(send::isFinishing);

        logIn(null, recommender);
        NewDiscussDetailActivity again = open("3");
        ListView againList = (ListView) again.findViewById(R.id.discuss_detail_list);
        // The recommender's own comment row offers the delete action.
        row(againList, rowWith(againList, car)).findViewById(R.id.comment_del_btn).performClick();
        waitUntil(() -> rowWith(againList, car) == -1);

        ListView reopened = (ListView) open("3").findViewById(R.id.discuss_detail_list);
        // On a reopened page the reply must still be listed, marked as answering a deleted
        // comment, and it must keep the car's series.
        List<String> reply = texts(row(reopened, rowWith(reopened, "宋PLUS油耗怎么样？")));
        assertTrue(reply.contains("该评论已被删除"));
        assertTrue(reply.contains("宋PLUS"));
    }

    /**
     * Counts the rows whose texts include the text as a whole string, since List.contains compares
     * whole strings.
     */
    static int count(ListView list, String text) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += texts(row(list, i)).contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theHostOfACompareDiscussionTakesCarsOutOfAndBackIntoTheShortlist() {
        home();
        logIn(null, newPhone());
        // the compare screen hands on its models
        Intent start = new Intent().putExtra("defaultIds", "30031,31001,31112,32112");
        // Four model ids are passed the way the compare screen passes them. StartDiscussionTest
        // posts the discussion and returns its id.
        ActivityController<InitiateDiscussionActivity> initiate = Robolectric.buildActivity(InitiateDiscussionActivity.class, start).setup();
        StartDiscussionTest.content(initiate.get()).setText("这四款怎么选？");
        String id = StartDiscussionTest.post(initiate);

        NewDiscussDetailActivity detail = Robolectric.buildActivity(NewDiscussDetailActivity.class,
                new Intent().putExtra("discussion_id", id)).setup().get();
        ListView list = detailList(detail);
        // All four cars start in the host's shortlist, each with its remove action, under a single
        // shortlist heading.
        assertEquals(4, count(list, "取消中意"));
        assertEquals(1, count(list, "我的中意车型"));
        // Each pass removes one car and waits for the count to drop, ending at 0. `left` is a
        // final copy of n for the lambda.
        for (int n = 3; n >= 0; n--) {
            row(list, rowWith(list, "取消中意")).findViewById(R.id.vote_btn).performClick();
            final int left = n;
            waitUntil(() -> count(list, "取消中意") == left);
        }
        // the detail shows three of them
        assertEquals(3, count(list, "中意"));

        // more than three others' cars: all of them on their own screen, where the host takes one back
        row(list, rowWith(list, "查看全部（4）")).findViewById(R.id.link_ll).performClick();
        NewDiscussDetailAllAdviceActivity all = nextActivity(detail, NewDiscussDetailAllAdviceActivity.class);
        // Idling for 100 ms lets the new screen's delayed work run before its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView allList = (ListView) all.findViewById(R.id.all_advise_list);
        waitUntil(() -> allList.getAdapter() != null && allList.getAdapter().getCount() == 4);
        // Voting in the full list sets an OK result. Finishing and returning that result reloads
        // the detail, where one car is back in the shortlist and three are still shown.
        row(allList, 0).findViewById(R.id.vote_btn).performClick();
        waitUntil(() -> shadowOf(all).getResultCode() == Activity.RESULT_OK);
        all.finish();
        returnResult(all, detail);
        waitUntil(() -> count(list, "取消中意") == 1);
        assertEquals(3, count(list, "中意"));
    }

    /**
     * The count comes from the text that ends in "票" but has no "投"; for example "12票" gives 12. A
     * row without such a text fails the test.
     */
    static int votes(ListView list, int row) {
        for (String t : texts(row(list, row))) {
            if (t.endsWith("票") && !t.contains("投")) {
                return Integer.parseInt(t.substring(0, t.length() - 1));
            }
        }
        throw new AssertionError("no votes in row " + row);
    }

    /** Picks the model at index i of a series of a brand in the three pickers the detail starts for a result. */
    public static void pickModel(Activity from, String brand, String series, int i) {
        // Each picker is the screen its previous one started. Only the brand list is waited for;
        // the series and model lists are read as soon as they open.
        ChooseBrandListActivity brands = nextActivity(from, ChooseBrandListActivity.class);
        ListView brandList = (ListView) brands.findViewById(R.id.brandListView);
        waitUntil(() -> rowWith(brandList, brand) >= 0);
        click(brandList, rowWith(brandList, brand));

        ChooseCarSeriesListActivity seriesScreen = nextActivity(brands, ChooseCarSeriesListActivity.class);
        ListView seriesList = (ListView) seriesScreen.findViewById(R.id.carSeriesListView);
        click(seriesList, rowWith(seriesList, series));
        ChooseCarModelsListActivity models = nextActivity(seriesScreen, ChooseCarModelsListActivity.class);
        ListView modelList = (ListView) models.findViewById(R.id.carModelsListView);
        click(modelList, i);
        // Results go back in reverse order: models to series, series to brands, then brands to the
        // caller, each one handing on the pick.
        returnResult(models, seriesScreen);
        returnResult(seriesScreen, brands);
        returnResult(brands, from);
    }
}
