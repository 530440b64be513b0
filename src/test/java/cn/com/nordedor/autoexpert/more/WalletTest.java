/*
 * Exercises the Me-tab money and message screens of an account that has seeded data. It compares
 * the wallet summary with each detail page, makes a withdrawal that lowers the balance, and checks
 * the order list, the latest offers and the notice list. Figures on the summary are captured first
 * and then serve as the expected values of detail screens that fill in later, so most checks wait
 * on loaded text. Amounts are parsed from labels with amount.
 */
package cn.com.nordedor.autoexpert.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import cn.com.nordedor.autoexpert.AccountJobsTest;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.choosecar.LatestAdActivity;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.beans.MyNoticeBaseBean.MyNoticeBean;
import cn.com.nordedor.autoexpert.news.CommentNoticeDetailActivity;
import cn.com.nordedor.autoexpert.special.MyOrderListActivity;

/** Wallet, orders, the latest offers, and my notices of a user with data (13800138000). */
public class WalletTest extends AccountJobsTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Parses what follows the first full-width colon: "可用余额：12.5" gives 12.5. With no colon,
     * indexOf gives -1 and the whole text is parsed.
     */
    private static double amount(String text) {
        return Double.parseDouble(text.substring(text.indexOf('：') + 1));
    }

    @Test
    public void walletCountsBalanceAndWithdrawal() {
        HomeActivity home = loggedIn("13800138000");
        home.findViewById(R.id.my_account_Btn).performClick();
        MyAccountActivity account = nextActivity(home, MyAccountActivity.class);
        // The coupon count ends in "张" only once the summary has loaded, so this wait guards the
        // reads of balance and cash below.
        waitUntil(() -> text(account, R.id.coupon_cnt).endsWith("张"));
        double balance = Double.parseDouble(text(account, R.id.balance_cnt));
        String cash = text(account, R.id.cash_cnt);

        account.findViewById(R.id.my_cash_layout).performClick();
        MyCashActivity cashes = nextActivity(account, MyCashActivity.class);
        // Each detail page must repeat the summary's figure after its own prefix.
        waitUntil(() -> text(cashes, R.id.amount_tv).equals("返款金额：" + cash));
        account.findViewById(R.id.my_cash_gifts_layout).performClick();
        MyCashGiftActivity gifts = nextActivity(account, MyCashGiftActivity.class);
        waitUntil(() -> text(gifts, R.id.amount_tv).equals("赠送现金：" + text(account, R.id.cash_gifts_cnt)));
        account.findViewById(R.id.coupon_layout).performClick();
        CouponListActivity coupons = nextActivity(account, CouponListActivity.class);
        // A label such as "3张" without its unit gives 3, the row count the coupon list must reach.
        int couponCount = Integer.parseInt(text(account, R.id.coupon_cnt).replace("张", ""));
        waitUntil(() -> ((ListView) coupons.findViewById(R.id.list_view)).getAdapter().getCount() == couponCount);

        account.findViewById(R.id.my_balance_layout).performClick();
        MyBalanceActivity mine = front(nextActivity(account, MyBalanceActivity.class));
        waitUntil(() -> text(mine, R.id.amount_tv).startsWith("可用余额："));
        // The 0.001 tolerance absorbs rounding in the parsed doubles.
        assertEquals(balance, amount(text(mine, R.id.amount_tv)), 0.001);
        mine.findViewById(R.id.withdraw_tv).performClick();
        // Withdrawing with all three fields empty is refused at once.
        assertEquals("请填写提现金额、支付宝账号和验证码", toast());
        mine.findViewById(R.id.withdraw_code_tv).performClick();
        waitForToast("验证码已发送");
        // 5 is withdrawn, so the shown balance must drop by exactly 5, for example from 100.0 to
        // 95.0.
        type(mine, R.id.withdraw_amount_et, "5");
        type(mine, R.id.withdraw_account_et, "zhangwei@alipay.test");
        type(mine, R.id.withdraw_code_et, backend().lastSmsCode("13800138000"));
        mine.findViewById(R.id.withdraw_tv).performClick();
        waitForToast("提现申请已提交");
        waitUntil(() -> Math.abs(amount(text(mine, R.id.amount_tv)) - (balance - 5)) < 0.001);
        // The newest record is item 0, a map whose "title" names the withdrawal target.
        ListView records = (ListView) mine.findViewById(R.id.records_list);
        @SuppressWarnings("unchecked")
        Map<String, String> newest = (Map<String, String>) records.getAdapter().getItem(0);
        assertEquals("提现至 zhangwei@alipay.test", newest.get("title"));
    }

    @Test
    public void ordersAndLatestOffersOpenFromTheMeTab() {
        HomeActivity home = loggedIn("13800138000");
        home.findViewById(R.id.my_order_Btn).performClick();
        MyOrderListActivity orders = nextActivity(home, MyOrderListActivity.class);
        ListView booked = (ListView) orders.findViewById(R.id.list_view);
        // the user's one order: a test drive of a 速腾
        waitUntil(() -> booked.getAdapter().getCount() > 0);
        // Exactly one order is expected once the list has loaded.
        assertEquals(1, booked.getAdapter().getCount());
        assertEquals("试驾预约 速腾 2024款 300TSI DSG超越版", ((Map<?, ?>) booked.getAdapter().getItem(0)).get("title"));
        home.findViewById(R.id.latest_Btn).performClick();
        LatestAdActivity latest = nextActivity(home, LatestAdActivity.class);
        ListView offers = (ListView) latest.findViewById(R.id.list_view);
        // the offer for every city and the one for the user's city, 北京
        waitUntil(() -> offers.getAdapter().getCount() > 0);
        assertEquals(2, offers.getAdapter().getCount());
        // The all-cities offer comes before the city one.
        assertEquals("年终购车节：询价成交最高补贴8000元", offers.getAdapter().getItem(0));
        assertEquals("北京车展团购会：到店即送保养", offers.getAdapter().getItem(1));
    }

    @Test
    public void noticesOpenTheCommentOrTheDiscussion() {
        HomeActivity home = loggedIn("13800138000");
        home.findViewById(R.id.ll_message).performClick();
        MyNoticeListActivity notices = nextActivity(home, MyNoticeListActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.noticeListView);
        // The adapter may still be null at first. More than one item must load, because the loop
        // needs a notice of each kind.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        boolean comment = false, discussion = false;
        // Stops as soon as one notice of each kind has been checked.
        for (int i = 0; i < list.getAdapter().getCount() && !(comment && discussion); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not MyNoticeBean are skipped.
            if (!(item instanceof MyNoticeBean)) {
                continue;
            }
            MyNoticeBean bean = (MyNoticeBean) item;
            // A type starting with "NewsComment" counts as a comment notice, anything else as a
            // discussion.
            boolean isComment = bean.getType().startsWith("NewsComment");
            // Once a kind has been checked, further notices of that kind are skipped.
            if (isComment ? comment : discussion) {
                continue;
            }
            // The row view is built by the adapter directly, not taken from the list's children.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            Intent next = shadowOf(notices).getNextStartedActivity();
            if (isComment) {
                assertEquals(CommentNoticeDetailActivity.class.getName(), next.getComponent().getClassName());
                // For comments the id goes under "comment_id", though it comes from
                // getDiscussion_id.
                assertEquals(bean.getDiscussion_id(), next.getStringExtra("comment_id"));
                comment = true;
            } else if (!bean.is_deleted()) {
                assertEquals(NewDiscussDetailActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(bean.getDiscussion_id(), next.getStringExtra("discussion_id"));
                discussion = true;
            }
        }
        // Fails unless one notice of each kind was opened and checked.
        assertTrue(comment && discussion);
    }
}
