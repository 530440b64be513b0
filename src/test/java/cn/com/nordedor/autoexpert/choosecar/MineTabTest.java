/*
 * Robolectric tests of the Me tab. They cover the placeholders and the login redirects for an
 * anonymous user, and completing a new user's profile before any entry opens. They also cover
 * adding a car, badge counts taken from pushed counters, the wallet and order badges, and the
 * call-us dial. Users come from the helpers inherited from AccountJobsTest: an anonymous Me tab, a
 * logged-in phone number, or a member with a nickname. Each call to started() takes the next
 * started activity, so every click is checked against exactly one start.
 */
package cn.com.nordedor.autoexpert.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.nordedor.autoexpert.AccountJobsTest;
import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.discuss.DiscussionDetailTest;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.login.RegistUserInfoActivity;
import cn.com.nordedor.autoexpert.more.MyAccountActivity;
import cn.com.nordedor.autoexpert.more.MyNoticeListActivity;
import cn.com.nordedor.autoexpert.more.SetupActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.special.MyOrderListActivity;

/** The Me tab: profile, counters and badges, each entry, completing the profile, calling us. */
public class MineTabTest extends AccountJobsTest {

    /**
     * Reads the text of a TextView in the activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity and returns its class name.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void anAnonymousUserSeesPlaceholdersAndLogsInFirst() {
        HomeActivity home = meTab();
        assertEquals("点击登录", text(home, R.id.name_tv));
        assertEquals("- -", text(home, R.id.my_account_tv));
        assertEquals("- -", text(home, R.id.my_order_tv));
        // Each of these entries sends an anonymous user to the login screen, checked one click at
        // a time.
        for (int id : new int[] {R.id.my_account_Btn, R.id.my_order_Btn, R.id.my_discuss_Btn, R.id.follow_Btn,
                R.id.my_askprice_Btn, R.id.my_car_Btn, R.id.ll_message, R.id.avatarIv}) {
            home.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), started(home));
        }
        // Settings are the exception and open without a login.
        home.findViewById(R.id.settingBtn).performClick();
        assertEquals(SetupActivity.class.getName(), started(home));
    }

    @Test
    public void aNewUserCompletesTheProfileBeforeAnyEntry() {
        HomeActivity home = loggedIn(newPhone());
        // A new user's balance shows 0.00 once the account data has loaded, replacing the
        // placeholder.
        waitUntil(() -> "0.00".equals(text(home, R.id.my_account_tv)));
        assertEquals("0", text(home, R.id.my_order_tv));
        assertEquals("0", text(home, R.id.my_discuss_tv));
        // Before the profile is complete, an entry opens the profile form instead.
        home.findViewById(R.id.my_account_Btn).performClick();
        RegistUserInfoActivity info = nextActivity(home, RegistUserInfoActivity.class);
        front(info);
        // Submitting an empty nickname is refused with a toast.
        info.findViewById(R.id.submit).performClick();
        assertEquals("昵称不能为空", toast());
        type(info, R.id.nickname, "新车主");
        info.findViewById(R.id.ll_woman).performClick();
        info.findViewById(R.id.submit).performClick();
        // no avatar picked: the dialog offers to pick one or go on without
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmTV).performClick();
        waitUntil(info::isFinishing);
        // The nickname is saved to shared preferences, where the home screen reads it.
        assertEquals("新车主", SharedPreferencesManager.getInstance().getNickname(home));

        backTo(home);
        assertEquals("新车主", text(home, R.id.name_tv));
        // With the profile complete, the entries open their own screens.
        home.findViewById(R.id.my_account_Btn).performClick();
        assertEquals(MyAccountActivity.class.getName(), started(home));
        home.findViewById(R.id.ll_message).performClick();
        assertEquals(MyNoticeListActivity.class.getName(), started(home));
    }

    @Test
    public void aMemberAddsACarToMyCarsThroughThePickers() {
        HomeActivity home = member(newPhone(), "爱车主");
        home.findViewById(R.id.my_car_Btn).performClick();
        MyCarActivity myCar = nextActivity(home, MyCarActivity.class);
        // A new member has no cars, so the empty message shows first.
        waitUntil(() -> myCar.findViewById(R.id.no_data_tv).isShown());
        myCar.findViewById(R.id.add_car_tv).performClick();
        // Picks 比亚迪, then 汉, then the model at position 1 through the pickers.
        DiscussionDetailTest.pickModel(myCar, "比亚迪", "汉", 1);
        waitUntil(() -> visibleTexts(myCar.findViewById(R.id.list_view)).contains("汉"));
    }

    @Test
    public void pushedCountsShowAsBadgesCappedAt99() {
        HomeActivity home = loggedIn("13800138000");
        waitUntil(() -> !"- -".equals(text(home, R.id.my_account_tv)));
        GlobalVariable app = (GlobalVariable) home.getApplication();
        // The counters are set on the application and the push broadcast makes the tab redraw
        // them: 150 is shown as "99+" and 7 as it is.
        app.setReply_cnt(150);
        app.setDiscussions_cnt(7);
        home.sendBroadcast(new Intent("jpush_message_broadcast"));
        // Idling the main looper delivers the broadcast before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("99+", text(home, R.id.askprice_msg_count));
        assertEquals("7", text(home, R.id.txtv_message_count));
        // opening the asks clears their badge
        home.findViewById(R.id.my_askprice_Btn).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.askprice_msg_count).getVisibility());
        // Opening the asks also resets the stored reply count to 0.
        assertEquals(0, app.getReply_cnt());
    }

    @Test
    public void walletAndOrderBadgesCountWhatTheUserHasNotSeen() {
        HomeActivity home = loggedIn("13800138000");
        View wallet = home.findViewById(R.id.unread_account_msg_count), orders = home.findViewById(R.id.unread_order_msg_count);
        // Both badges appear once this account's data has loaded.
        waitUntil(() -> wallet.getVisibility() == View.VISIBLE && orders.getVisibility() == View.VISIBLE);
        // one test drive is booked; the two asks count under 我的询价
        assertEquals("1", text(home, R.id.my_order_tv));
        // with the badges shown, the values keep their room and 设置 can be scrolled to and tapped
        shadowOf(Looper.getMainLooper()).idle();
        // The order count keeps a non-zero width next to the shown badge.
        assertTrue(home.findViewById(R.id.my_order_tv).getWidth() > 0 && home.findViewById(R.id.askprice_msg_count).isShown());
        // The tab is the settings button's grandparent; it is scrolled until the button's
        // rectangle is on screen.
        View setting = home.findViewById(R.id.settingBtn), tab = (View) setting.getParent().getParent();
        setting.requestRectangleOnScreen(new Rect(0, 0, setting.getWidth(), setting.getHeight()), true);
        // The button's bottom, less the tab's scroll offset, must fall within the tab's height, so
        // the button can be reached.
        assertTrue(setting.getHeight() > 0 && setting.getBottom() - tab.getScrollY() <= tab.getHeight());
        setting.performClick();
        assertEquals(SetupActivity.class.getName(), started(home));
        // the order list seen: the Me tab, back on top, counts no new order
        MyOrderListActivity list = org.robolectric.Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        waitUntil(() -> ((android.widget.ListView) list.findViewById(R.id.list_view)).getAdapter().getCount() > 0);
        backTo(home);
        // Back on the Me tab the order badge hides, while the wallet badge stays shown.
        waitUntil(() -> orders.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, wallet.getVisibility());
    }

    @Test
    public void callUsDialsTheNumber() {
        HomeActivity home = meTab();
        home.findViewById(R.id.call_us).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries a tel: number written without hyphens.
        assertTrue(call.getData().toString().startsWith("tel:"));
        assertFalse(call.getData().toString().contains("-"));
    }
}
