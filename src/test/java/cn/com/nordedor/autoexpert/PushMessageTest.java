/*
 * Robolectric tests that push messages from the Umeng, Xiaomi and Huawei SDKs become notifications
 * and open the right screens. Each test starts from homeWithFeed, and some also log a user in
 * through loginWithSms. Messages are made with umeng or fed to MiPushClient.deliver or
 * HuaweiPushClient.openNotification. Tapping a notification is imitated by sending its
 * contentIntent or by reading the intents it saved. The checks read the app's started activities
 * and the notification manager's list. meBadge finds the badge over the Me tab by walking the view
 * tree with descendants.
 */
package cn.com.nordedor.autoexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.huawei.push.HuaweiPushClient;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.nordedor.autoexpert.choosecar.AskPriceDetailActivity;
import cn.com.nordedor.autoexpert.choosecar.carranking.CarRankingMainActivity;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.more.MyNoticeListActivity;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.widget.BadgeView;

public class PushMessageTest extends HomeJobsTest {

    @Test
    public void aReplyToAnAskIsNotifiedItsTapOpensTheAskOverHomeAndTheMeBadgeCounts() throws Exception {
        HomeActivity home = homeWithFeed();
        loginWithSms(home, "17713000301");
        // Type "22" with openid "1"; the ask id "1" is expected back as ask_price_id.
        UMessage m = umeng("t-22-1", "22", "1");
        m.extra.put("reply_cnt", "2");
        m.extra.put("discussions_cnt", "1");
        PushAgent.getInstance(home).deliverCustomMessage(m);

        Notification n = onlyNotification(home);
        assertEquals("经销商已回复", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您询价的车有新报价", n.extras.getString(Notification.EXTRA_TEXT));
        // The tap starts two activities in order: the ask first, then home beneath it, carrying
        // the message's push_log_id.
        n.contentIntent.send();
        Intent ask = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(AskPriceDetailActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("1", ask.getStringExtra("ask_price_id"));
        Intent under = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), under.getComponent().getClassName());
        assertEquals("t-22-1", under.getStringExtra("jpush_msg_id"));

        // replies and discussions: 3 on the Me tab
        shadowOf(Looper.getMainLooper()).idle();
        // 2 replies plus 1 discussion give 3 on the badge, read after the looper has run the
        // posted update.
        assertEquals("3", meBadge(home));
    }

    @Test
    public void aXiaomiMessageIsNotifiedAndATapOnItsOwnNotificationOpensTheNotices() {
        HomeActivity home = homeWithFeed();
        loginWithSms(home, "17713000302");
        MiPushMessage m = new MiPushMessage();
        m.setContent("{\"push_log_id\":\"t-3-1\",\"title\":\"新回复\",\"text\":\"有人回复了你的讨论\",\"ticker\":\"新回复\"}");
        m.setExtra(Collections.singletonMap("extra", "{\"content_type\":\"3\",\"discussions_cnt\":1}"));
        // false takes the app's own notification path; the true below takes the path of a tap on
        // the SDK's notification.
        MiPushClient.deliver(home, m, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification opens a stack of intents: the first carries index 3, and the second
        // opens the notices on top of it.
        Intent[] stack = shadowOf(onlyNotification(home).contentIntent).getSavedIntents();
        assertEquals(3, stack[0].getIntExtra("index", -1));
        assertEquals(MyNoticeListActivity.class.getName(), stack[1].getComponent().getClassName());

        // Xiaomi's own notification for another message, tapped: the notices at once
        m.setContent("{\"push_log_id\":\"t-3-2\",\"title\":\"新回复\",\"text\":\"又有人回复了\"}");
        MiPushClient.deliver(home, m, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyNoticeListActivity.class.getName(),
                shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The second message opened the notices directly, so no second notification was added.
        assertEquals(1, notifications(home).size());
    }

    @Test
    public void homeConnectsHuaweiPushAfterTheAgreementRequestsSendItsTokenAndATapOpensTheRankingOverHome() throws Exception {
        HomeActivity home = homeWithFeed();
        List<Request<?>> sent = new ArrayList<>();
        // Every finished request is kept in order; the first one is expected to be the ranking's
        // list request.
        VolleyRequestQueueManager.getInstance().getVolleyRequestQueue(home).addRequestFinishedListener(sent::add);
        // The payload and extra are JSON strings inside JSON, so their quotes are escaped twice.
        HuaweiPushClient.openNotification(home, "[{\"extra\":{\"payload\":\"{\\\"push_log_id\\\":\\\"t-30-1\\\"}\","
                + "\"extra\":\"{\\\"content_type\\\":\\\"30\\\"}\"}}]");
        Intent top = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(CarRankingMainActivity.class.getName(), top.getComponent().getClassName());
        Intent under = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), under.getComponent().getClassName());
        assertEquals("t-30-1", under.getStringExtra("jpush_msg_id"));

        // the ranking's request for its list carries the Huawei token, as every request does
        Robolectric.buildActivity(CarRankingMainActivity.class, top).setup();
        waitUntil(() -> !sent.isEmpty());
        // The body is URL-decoded before the token is matched as 32 lowercase hexadecimal
        // characters.
        String body = URLDecoder.decode(new String(sent.get(0).getBody(), "UTF-8"), "UTF-8");
        assertTrue(body, body.matches(".*\"hms_push_token\":\"[0-9a-f]{32}\".*"));
    }

    @Test
    public void aGuestsPriceReplyAsksToLogInAndAMessageIsShownOnceAndOnlyForAKnownType() throws Exception {
        HomeActivity home = homeWithFeed();
        PushAgent agent = PushAgent.getInstance(home);
        // The same push_log_id is sent twice and an unknown type "99" once. onlyNotification then
        // requires exactly one notification, so the duplicate must be dropped and the unknown type
        // must not be shown.
        agent.deliverCustomMessage(umeng("t-4-1", "4", "7"));
        agent.deliverCustomMessage(umeng("t-4-1", "4", "7"));
        agent.deliverCustomMessage(umeng("t-99-1", "99", "7"));
        // No one is logged in, so tapping a price reply must lead to the login screen.
        onlyNotification(home).contentIntent.send();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static UMessage umeng(String id, String type, String openid) {
        UMessage m = new UMessage();
        // Every message made here has the same title and text; only the id, type and openid
        // change.
        m.custom = "{\"push_log_id\":\"" + id + "\",\"title\":\"经销商已回复\",\"text\":\"您询价的车有新报价\",\"ticker\":\"新报价\"}";
        m.extra.put("content_type", type);
        m.extra.put("openid", openid);
        return m;
    }

    private static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Notification onlyNotification(Context context) {
        // Fails unless exactly one notification is present, then returns it.
        assertEquals(1, notifications(context).size());
        return notifications(context).get(0);
    }

    /** The text of the badge over the Me tab, or null while it is hidden. */
    private static String meBadge(HomeActivity home) {
        View mine = home.findViewById(R.id.mine_view);
        for (View v : descendants(mine.getRootView())) {
            // The badge is found as a visible BadgeView whose parent's subtree contains the Me
            // tab, so it sits over the tab rather than inside it.
            if (v instanceof BadgeView && v.isShown() && descendants((View) v.getParent()).contains(mine)) {
                return ((BadgeView) v).getText().toString();
            }
        }
        return null;
    }

    private static List<View> descendants(View root) {
        List<View> all = new java.util.ArrayList<>();
        all.add(root);
        // The list grows while it is walked, giving a breadth-first order; an index loop lets
        // views be added during the walk.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) all.get(i)).getChildCount(); c++) {
                    all.add(((ViewGroup) all.get(i)).getChildAt(c));
                }
            }
        }
        return all;
    }
}
